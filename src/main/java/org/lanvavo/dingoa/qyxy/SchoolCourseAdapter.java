/*
 * Binds a course player list with two item types. Type 1 is a header drawn from SchoolCourseInfo,
 * with covers, the HTML intro, price, player controls and a horizontal strip of classmate avatars.
 * Type 2 draws one SchoolCourseComment per row. Clickable children are registered on the view
 * holder, so the hosting screen handles their clicks through the adapter's child click listener.
 * The playback speed and its listener are stored on the adapter and pushed into the speed view
 * each time the header binds. The avatar list given to setAvatarDataList feeds a nested
 * AvatarAdapter.
 */
package org.lanvavo.dingoa.qyxy;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.lanvavo.dingoa.GlideApp;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.view.PlayerSpeedSelTextView;

public class SchoolCourseAdapter extends BaseMultiItemQuickAdapter<SchoolPlayerItem, BaseViewHolder> {

    /**
     * Context for Glide loads, dp conversions, the intro image getter and the nested layout
     * manager.
     */
    private final Activity mActivity;

    /**
     * Starts null. It must be set before the header binds, because binding calls isEmpty on it.
     */
    private List<SchoolCourseComment> avatarDataList;

    /**
     * Stays 0 until set, and is copied into the speed view on each header bind.
     */
    private float audioSpeed;

    private PlayerSpeedSelTextView.OnSpeedChangeListener speedChangeListener;

    public SchoolCourseAdapter(List<SchoolPlayerItem> data, Activity context) {
        super(data);
        this.mActivity = context;

        // SchoolPlayerItem.getItemType must return 1 or 2 to pick these layouts; convert switches
        // on the same values.
        addItemType(1, R.layout.school_player_head);
        addItemType(2, R.layout.school_player_item);
    }

    public void setAvatarDataList(List<SchoolCourseComment> avatarDataList) {
        this.avatarDataList = avatarDataList;
        // Rebinds all rows so that the header's avatar strip, and whether it shows, follow the new
        // list.
        notifyDataSetChanged();
    }

    public float getAudioSpeed() {
        return audioSpeed;
    }

    /**
     * Does not refresh the list; the new speed shows on the next header bind.
     */
    public void setAudioSpeed(float audioSpeed) {
        this.audioSpeed = audioSpeed;
    }

    public void setSpeedChangeListener(PlayerSpeedSelTextView.OnSpeedChangeListener speedChangeListener) {
        this.speedChangeListener = speedChangeListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, SchoolPlayerItem item) {
        switch (item.getItemType()) {
            case 1:
                final TextView tx = (TextView) helper.getView(R.id.course_info);
                // The intro text view carries the info_cover view as its tag before the image
                // getter receives it.
                tx.setTag(helper.getView(R.id.info_cover));

                SchoolCourseIntroImageGetter imgGetter = new SchoolCourseIntroImageGetter(tx, mActivity);
                // After images in the intro load, the height is checked again against 300 dp. At
                // or above that height the more layout and the follow view are shown; below it
                // both are hidden.
                imgGetter.setFinishListener(new SchoolCourseIntroImageGetter.onIMageLoadFinishListener() {
                    @Override
                    public void finish() {
                        if (tx.getHeight() >= BaseUtil.dip2px(mActivity, 300)) {
                            helper.setVisible(R.id.more_layout, true);
                            helper.getView(R.id.info_follow).setVisibility(View.VISIBLE);
                        } else {
                            helper.setVisible(R.id.more_layout, false);
                            helper.getView(R.id.info_follow).setVisibility(View.GONE);
                        }
                    }

                });

                SchoolCourseInfo cInfo = item.getHeadInfo();
                // The intro is HTML: inline images go through imgGetter, and the tag handler
                // removes the text inside style elements. The subscriber count is shown as text
                // with "人订阅" appended.
                helper.setText(R.id.cover_title, cInfo.getSubject_title())
                        .setText(R.id.course_info, Html.fromHtml(cInfo.getCourse_intro(), imgGetter, new SchoolCourseIntroHtmlTag()))
                        .setText(R.id.cover_price, cInfo.getPosted_price())
                        .setText(R.id.sub_num, cInfo.getSubscribe_num() + "人订阅");

                // Posted so the height is read after the new text is laid out, which covers intros
                // whose size does not change with image loads. The same 300 dp rule applies.
                tx.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tx.getHeight() >= BaseUtil.dip2px(mActivity, 300)) {
                            helper.setVisible(R.id.more_layout, true);
                            helper.setVisible(R.id.info_follow, true);
                        } else {
                            helper.setVisible(R.id.more_layout, false);
                            helper.setVisible(R.id.info_follow, false);
                        }
                    }
                });

                helper.getView(R.id.content_tips);

                PlayerSpeedSelTextView speedPlay = helper.getView(R.id.speed_play);
                speedPlay.setSelSpeed(audioSpeed);
                speedPlay.setSpeedChangeListener(speedChangeListener);

                helper.addOnClickListener(R.id.play_1v1)
                        .addOnClickListener(R.id.player_pre)
                        .addOnClickListener(R.id.player_play)
                        .addOnClickListener(R.id.player_next)
                        .addOnClickListener(R.id.video_play)
                        .addOnClickListener(R.id.pull_all)
                        .addOnClickListener(R.id.hide_all)
                        .addOnClickListener(R.id.sub_layout)
                        .addOnClickListener(R.id.mates_layout)
                        .addOnClickListener(R.id.timer_close_play);
                ((ImageButton) helper.getView(R.id.player_pre)).setEnabled(!TextUtils.equals("0", cInfo.getPrev_cid()));
                ((ImageButton) helper.getView(R.id.player_next)).setEnabled(!TextUtils.equals("0", cInfo.getNext_cid()));

                // The video button shows only when isvideo is "1".
                helper.setVisible(R.id.video_play, TextUtils.equals("1", cInfo.getIsvideo()));

                // A purchased course (is_pay "1") hides the price and shows the arrow. Any other
                // value, null included, shows the price.
                if (TextUtils.equals("1", cInfo.getIs_pay())) {
                    helper.getView(R.id.cover_price).setVisibility(View.GONE);
                    helper.getView(R.id.right_arrow).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.cover_price).setVisibility(View.VISIBLE);
                    helper.getView(R.id.right_arrow).setVisibility(View.GONE);
                }

                ImageView cover = helper.getView(R.id.ico_cover);

                GlideApp.with(mActivity).load(cInfo.getSubject_cover())
                        .placeholder(R.drawable.pictures_no)
                        .into(cover);

                ImageView coverGround = helper.getView(R.id.info_course);

                GlideApp.with(mActivity).load(cInfo.getCourse_cover())
                        .placeholder(R.drawable.pictures_no)
                        .into(coverGround);

                View matesLayout = helper.getView(R.id.mates_layout);
                // An empty avatar list hides the whole classmates row.
                if (avatarDataList.isEmpty()) {
                    matesLayout.setVisibility(View.GONE);
                } else {
                    matesLayout.setVisibility(View.VISIBLE);
                }

                RecyclerView mates = helper.getView(R.id.mateslist);
                // A new horizontal layout manager and a new AvatarAdapter are created on every
                // header bind, both sharing the avatarDataList reference.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mates.setLayoutManager(linearLayoutManager);
                mates.setAdapter(new AvatarAdapter(R.layout.player_mates_avatar_img, avatarDataList));
                break;
            case 2:
                SchoolCourseComment cmt = item.getCommentInfo();

                // create_time is in seconds and is multiplied by 1000 as a long, so "1500000000"
                // gives 1500000000000 ms. A non-numeric value makes Long.parseLong throw.
                helper.setText(R.id.user_name, cmt.getNickname())
                        .setText(R.id.num_zan, cmt.getZan_num())
                        .setText(R.id.commit_date, BaseUtil.getTimeStrFormat(1000 * Long.parseLong(cmt.getCreate_time()), "yyyy-MM-dd HH:mm"))
                        .setText(R.id.content, cmt.getContent())
                        .setVisible(R.id.top_line, 1 == helper.getLayoutPosition() ? false : true);

                View ico_zan = helper.getView(R.id.ico_zan);

                // The like icon carries the count view as its tag, so code given only the icon can
                // reach the count.
                ico_zan.setTag((TextView) helper.getView(R.id.num_zan));

                // The icon is selected when is_zan is "1".
                ico_zan.setSelected(TextUtils.equals("1", cmt.getIs_zan()));

                // Both the icon and its surrounding layout report clicks through the adapter's
                // child click listener.
                helper.addOnClickListener(R.id.ico_zan).addOnClickListener(R.id.zan_layout);

                ImageView avatar = helper.getView(R.id.ico_avatar);
                GlideApp.with(mActivity).load(cmt.getImage_url())
                        .circleCrop()
                        .placeholder(R.drawable.play_avatar_default)
                        .into(avatar);

                break;
        }


    }

    /**
     * Draws one circular avatar per comment in the header's classmate strip. Being an inner class,
     * it uses the outer adapter's activity.
     */
    class AvatarAdapter extends BaseQuickAdapter<SchoolCourseComment, BaseViewHolder> {

        public AvatarAdapter(@LayoutRes int layoutResId, @Nullable List<SchoolCourseComment> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SchoolCourseComment item) {
            ImageView coverRound = helper.getView(R.id.color_img);
            try {
                // Gives each avatar an 18 dp right margin. If the layout params are not
                // FrameLayout params, the exception is ignored and only the image loads.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverRound.getLayoutParams();
                layoutParams.setMargins(0, 0, BaseUtil.dip2px(mActivity, 18), 0);
                coverRound.setLayoutParams(layoutParams);
            } catch (Exception e) {
            }
            GlideApp.with(mActivity).load(item.getImage_url())
                    .circleCrop()
                    .placeholder(R.drawable.play_avatar_default)
                    .into(coverRound);
        }

    }

}
