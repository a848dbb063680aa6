/*
 * Binds CollegeSubjectBean entries to RecyclerView rows, each showing a cover image, a title, a
 * bought label, a price and a count line. The keytype chooses both the price suffix and the
 * wording of the count. A tap reports the subject's id and title to the registered
 * OnItemClickSubjectListener. setDatas replaces the list and redraws, and a null list gives zero
 * rows.
 */
package org.lanvavo.dingoa.schoolCollege.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.schoolCollege.entity.CollegeSubjectBean;
import org.lanvavo.dingoa.schoolCollege.util.UIUtil;
import org.lanvavo.dingoa.schoolCollege.view.RoundImageView;

public class TypeCourseRvAdapter extends RecyclerView.Adapter {
    Context context;
    ArrayList<CollegeSubjectBean> datas;
    DisplayImageOptions options;

    public TypeCourseRvAdapter(Context context, ArrayList<CollegeSubjectBean> datas) {
        this.context = context;
        this.datas = datas;
        // Shared load options use two-byte RGB_565 pixels and cache in memory and on disk. The
        // same options are reused for every row's image.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Swaps the list reference and redraws every row. Null is accepted and shows nothing.
     */
    public void setDatas(ArrayList<CollegeSubjectBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_type_course_rv, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final CollegeSubjectBean collegeSubjectBean = datas.get(position);
        // The divider above a row is hidden on the first row only. It is set both ways because
        // holders are reused.
        if (position == 0) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        viewHolder.courseTitle.setText(collegeSubjectBean.getTitle());
        ImageLoader.getInstance().displayImage(collegeSubjectBean.getImg(),viewHolder.coursePic,options,null);
        // Only an is_bought equal to 1 shows the bought label.
        if (1 == collegeSubjectBean.getIs_bought()) {
            viewHolder.courseLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.courseLabel.setVisibility(View.GONE);
        }
        // Keytype "2" shows the price with "/年" and the count with "人订阅". Any other keytype, null
        // included, shows the bare price and the count with "人购买".
        if ("2".equals(collegeSubjectBean.getKeytype())) {
            viewHolder.coursePrice.setText("¥" + UIUtil.getPriceNo0(collegeSubjectBean.getPrice()) + "/年");
            viewHolder.courseSubscribe.setText(collegeSubjectBean.getCount() + "人订阅");
        } else {
            viewHolder.coursePrice.setText("¥" + UIUtil.getPriceNo0(collegeSubjectBean.getPrice()));
            viewHolder.courseSubscribe.setText(collegeSubjectBean.getCount() + "人购买");
        }
        // Captures the bean bound now, so a tap reports this row's id and title. Taps do nothing
        // while no listener is set.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickSubjectListener != null) {
                    onItemClickSubjectListener.clickTitleSubjectListener(collegeSubjectBean.getId(), collegeSubjectBean.getTitle());
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public RoundImageView coursePic;//课程图片
        public ImageView courseLabel;  //已购标签
        public TextView courseTitle;//课程标题
        public TextView courseSubscribe;//课程订阅数
        public TextView coursePrice;//课程价格
        public View line;//主题content线

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.line = (View) rootView.findViewById(R.id.line);
            this.coursePic = (RoundImageView) rootView.findViewById(R.id.coursePic);
            this.courseLabel = (ImageView) rootView.findViewById(R.id.courseLabel);
            this.courseTitle = (TextView) rootView.findViewById(R.id.courseTitle);
            this.courseSubscribe = (TextView) rootView.findViewById(R.id.courseSubscribe);
            this.coursePrice = (TextView) rootView.findViewById(R.id.coursePrice);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so that case lays out as empty.
        return datas == null ? 0 : datas.size();
    }

    OnItemClickSubjectListener onItemClickSubjectListener;

    public interface OnItemClickSubjectListener {
        /**
         * Receives the tapped subject's id and title, both as stored on the bean.
         */
        void clickTitleSubjectListener(String id, String title);
    }

    public void setOnItemClickSubjectListener(OnItemClickSubjectListener onItemClickSubjectListener) {
        this.onItemClickSubjectListener = onItemClickSubjectListener;
    }
}
