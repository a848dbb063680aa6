/*
 * Shows a fixed row of seven category cards in a RecyclerView. Position 0 is an all-categories
 * card, and positions 1 to 6 each map to one CollegeTypeNum count, one VIP flag and one preference
 * key from "one" to "six". A card's new badge shows when the count passed in through
 * setCollegeTypeNum is greater than the count saved under that key; the first bind that finds
 * nothing saved stores the current count as a baseline instead. Tapping a card saves the current
 * count, hides the badge and forwards the position to the registered OnItemClickTypeListener.
 * Badges and VIP marks stay hidden until setCollegeTypeNum supplies a non-null value.
 */
package org.lanvavo.dingoa.schoolCollege.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zyp.cardview.YcCardView;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.schoolCollege.entity.CollegeTypeNum;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.util.PrefsUtil;

public class CollegeTypeRvAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Holds the latest per-category counts and VIP flags. It stays null until setCollegeTypeNum
     * gets a non-null value.
     */
    CollegeTypeNum collegeTypeNum;

    public CollegeTypeRvAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null is ignored, so the previous counts stay in place and no redraw is triggered.
     */
    public void setCollegeTypeNum(CollegeTypeNum collegeTypeNum) {
        if (collegeTypeNum != null) {
            this.collegeTypeNum = collegeTypeNum;
            // Rebinds all seven cards, so badges and VIP marks are recomputed against the new
            // counts.
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_college_type_rv, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder builds only this adapter's ViewHolder, so the cast matches every
        // holder this method receives.
        final ViewHolder viewHolder = (ViewHolder) holder;
        // New layout params are built on every bind, so a recycled card never keeps the left
        // margin set for another position.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        if (position==0){
            // Only the first card gets an 11dp left margin, passed through BaseUtil.dip2px. Every
            // other card gets a zero margin.
            layoutParams.setMargins(BaseUtil.dip2px(context,11f),0,0,0);
            viewHolder.cardview.setLayoutParams(layoutParams);
        }else{
            layoutParams.setMargins(BaseUtil.dip2px(context,0f),0,0,0);
            viewHolder.cardview.setLayoutParams(layoutParams);
        }
        // The all-categories card never shows the new badge or the VIP mark.
        if (position == 0) {                //全部类型
            viewHolder.collegeType.setImageResource(R.drawable.college_type_all_icon);
            viewHolder.collegeTypeNew.setVisibility(View.GONE);
            viewHolder.collegeVip.setVisibility(View.GONE);
        } else if (position == 1) {        //类型1
            viewHolder.collegeType.setImageResource(R.drawable.college_type_guanli_icon);
            // -1 is the default passed in, so it marks a key with no saved count yet.
            final int num = PrefsUtil.getIntWithDefault(context, "one", -1);
            // On first sighting, the badge is hidden and the current count is saved as the
            // baseline, so later rises in the count can be detected. If no counts have arrived
            // yet, nothing is saved and the key stays unset.
            if (num == -1) {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                if (collegeTypeNum != null) {
                    PrefsUtil.putInt2(context, "one", collegeTypeNum.getOne());
                }
            } else if (collegeTypeNum != null && collegeTypeNum.getOne() > num) {
                viewHolder.collegeTypeNew.setVisibility(View.VISIBLE);
            } else {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
            }

            // The VIP mark follows isVipOne and stays hidden while no counts are set.
            if (collegeTypeNum != null) {
                if (collegeTypeNum.isVipOne()) {
                    viewHolder.collegeVip.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.collegeVip.setVisibility(View.GONE);
                }
            } else {
                viewHolder.collegeVip.setVisibility(View.GONE);
            }
        } else if (position == 2) {        //类型2
            viewHolder.collegeType.setImageResource(R.drawable.college_type_yingxiao_icon);
            final int num = PrefsUtil.getIntWithDefault(context, "two", -1);
            if (num == -1) {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                if (collegeTypeNum != null) {
                    PrefsUtil.putInt2(context, "two", collegeTypeNum.getTwo());
                }
            } else if (collegeTypeNum != null && collegeTypeNum.getTwo() > num) {
                viewHolder.collegeTypeNew.setVisibility(View.VISIBLE);
            } else {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
            }

            if (collegeTypeNum != null) {
                if (collegeTypeNum.isVipTwo()) {
                    viewHolder.collegeVip.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.collegeVip.setVisibility(View.GONE);
                }
            } else {
                viewHolder.collegeVip.setVisibility(View.GONE);
            }
        } else if (position == 3) {        //类型3
            final int num = PrefsUtil.getIntWithDefault(context, "three", -1);
            viewHolder.collegeType.setImageResource(R.drawable.college_type_qinggan_icon);
            if (num == -1) {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                if (collegeTypeNum != null) {
                    PrefsUtil.putInt2(context, "three", collegeTypeNum.getThree());
                }
            } else if (collegeTypeNum != null && collegeTypeNum.getThree() > num) {
                viewHolder.collegeTypeNew.setVisibility(View.VISIBLE);
            } else {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
            }

            if (collegeTypeNum != null) {
                if (collegeTypeNum.isVipThree()) {
                    viewHolder.collegeVip.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.collegeVip.setVisibility(View.GONE);
                }
            } else {
                viewHolder.collegeVip.setVisibility(View.GONE);
            }
        } else if (position == 4) {
            viewHolder.collegeType.setImageResource(R.drawable.college_type_zhichang_icon);
            final int num = PrefsUtil.getIntWithDefault(context, "four", -1);
            if (num == -1) {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                if (collegeTypeNum != null) {
                    PrefsUtil.putInt2(context, "four", collegeTypeNum.getFour());
                }
            } else if (collegeTypeNum != null && collegeTypeNum.getFour() > num) {
                viewHolder.collegeTypeNew.setVisibility(View.VISIBLE);
            } else {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
            }

            if (collegeTypeNum != null) {
                if (collegeTypeNum.isVipFour()) {
                    viewHolder.collegeVip.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.collegeVip.setVisibility(View.GONE);
                }
            } else {
                viewHolder.collegeVip.setVisibility(View.GONE);
            }
        } else if (position == 5) {
            viewHolder.collegeType.setImageResource(R.drawable.college_type_jinrong_icon);
            final int num = PrefsUtil.getIntWithDefault(context, "five", -1);
            if (num == -1) {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                if (collegeTypeNum != null) {
                    PrefsUtil.putInt2(context, "five", collegeTypeNum.getFive());
                }
            } else if (collegeTypeNum != null && collegeTypeNum.getFive() > num) {
                viewHolder.collegeTypeNew.setVisibility(View.VISIBLE);
            } else {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
            }

            if (collegeTypeNum != null) {
                if (collegeTypeNum.isVipFive()) {
                    viewHolder.collegeVip.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.collegeVip.setVisibility(View.GONE);
                }
            } else {
                viewHolder.collegeVip.setVisibility(View.GONE);
            }
        } else if (position == 6) {
            viewHolder.collegeType.setImageResource(R.drawable.college_type_guo_icon);
            final int num = PrefsUtil.getIntWithDefault(context, "six", -1);
            if (num == -1) {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
                if (collegeTypeNum != null) {
                    PrefsUtil.putInt2(context, "six", collegeTypeNum.getSix());
                }
            } else if (collegeTypeNum != null && collegeTypeNum.getSix() > num) {
                viewHolder.collegeTypeNew.setVisibility(View.VISIBLE);
            } else {
                viewHolder.collegeTypeNew.setVisibility(View.GONE);
            }

            if (collegeTypeNum != null) {
                if (collegeTypeNum.isVipSix()) {
                    viewHolder.collegeVip.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.collegeVip.setVisibility(View.GONE);
                }
            } else {
                viewHolder.collegeVip.setVisibility(View.GONE);
            }
        }

        // A new listener is created on every bind and captures this bind's position and holder, so
        // a click acts on the card currently shown there.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, a click does nothing: the count is not saved and
                // the badge stays.
                if (onItemClickTypeListener != null) {
                    // Saving the current count makes it the new baseline, so the badge stays
                    // hidden on later binds until the count grows past it again. Position 0 has no
                    // key and goes straight to the listener.
                    if (position == 1) {
                        if (collegeTypeNum != null) {
                            PrefsUtil.putInt2(context, "one", collegeTypeNum.getOne());
                        }
                        // Hiding the badge here updates the visible card right away, without
                        // waiting for a rebind.
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    } else if (position == 2) {
                        if (collegeTypeNum != null) {
                            PrefsUtil.putInt2(context, "two", collegeTypeNum.getTwo());
                        }
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    } else if (position == 3) {
                        if (collegeTypeNum != null) {
                            PrefsUtil.putInt2(context, "three", collegeTypeNum.getThree());
                        }
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    } else if (position == 4) {
                        if (collegeTypeNum != null) {
                            PrefsUtil.putInt2(context, "four", collegeTypeNum.getFour());
                        }
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    } else if (position == 5) {
                        if (collegeTypeNum != null) {
                            PrefsUtil.putInt2(context, "five", collegeTypeNum.getFive());
                        }
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    } else if (position == 6) {
                        if (collegeTypeNum != null) {
                            PrefsUtil.putInt2(context, "six", collegeTypeNum.getSix());
                        }
                        viewHolder.collegeTypeNew.setVisibility(View.GONE);
                    }
                    // Called after the baseline is saved, so the listener runs with the badge
                    // already cleared.
                    onItemClickTypeListener.clickTypeListener(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixed at seven cards, one for each branch from 0 to 6 in onBindViewHolder.
        return 7;
    }

    /**
     * Holds the card's icon, new badge, VIP mark and the card container whose margin is set per
     * position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView collegeType;//课程类型icon
        public ImageView collegeTypeNew;//新标签
        public ImageView collegeVip;//专属
        public YcCardView cardview;//卡片布局

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.collegeType = (ImageView) rootView.findViewById(R.id.collegeType);
            this.collegeTypeNew = (ImageView) rootView.findViewById(R.id.collegeTypeNew);
            this.collegeVip = (ImageView) rootView.findViewById(R.id.collegeVip);
            this.cardview = (YcCardView) rootView.findViewById(R.id.cardview);
        }
    }

    /**
     * Receives card taps. It is null until setOnItemClickListener is called.
     */
    OnItemClickTypeListener onItemClickTypeListener;

    public interface OnItemClickTypeListener {
        /**
         * Receives the tapped card's adapter position: 0 for all categories, and 1 to 6 for the
         * individual categories.
         */
        void clickTypeListener(int position);
    }

    /**
     * Replaces any earlier listener. Passing null turns off both click reporting and the badge
     * clearing done on click.
     */
    public void setOnItemClickListener(OnItemClickTypeListener onItemClickTypeListener) {
        this.onItemClickTypeListener = onItemClickTypeListener;
    }
}
