/*
 * Fills a ListView of ranked users, each row showing a display name, a usercode, the
 * executive_power value and a rank badge. getView reuses convertView when one is passed and
 * otherwise inflates a row through get, which stores a ViewHolder under the R.id.TAG key; setData
 * then binds the RankList at that position. Display names come from the optional note-name list
 * when a uid matches. Avatars are either loaded with Universal Image Loader or drawn as a coloured
 * circle holding the end of the nickname, and tapping an avatar opens HomePageActivity for that
 * user.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.HomePageActivity;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.RankList;

import xtom.frame.BaseContextAdapter;
import xtom.frame.view.XtomListView;

public class RanklListAdapter extends BaseContextAdapter {

    /**
     * Offset added to the row position before indexing rankinfos and computing the rank; at 0, row
     * p shows item p.
     */
    private static final int First_item_index = 0;

    private List<RankList> rankinfos;

    private BaseActivity activity;
    DisplayImageOptions options;
    private XtomListView listView;
    /**
     * Id of the logged-in user, read once in the constructor and used to colour that user's own
     * rank number.
     */
    private String myuserid;
    private int avator_size = 0;
    private ArrayList<NoteName> note_names;

    public RanklListAdapter(Context context, List<RankList> infos,
                            XtomListView listView) {
        super(context);
        this.activity = (BaseActivity) context;
        rankinfos = infos;
        this.listView = listView;
        // The context must be a BaseActivity with a user available, since both the cast and
        // getUser_2().getId() run here.
        myuserid = activity.getUser_2().getId();
        // 根据屏幕大小决定头像的大小
        try {
            DisplayMetrics metric = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            // Converts 58 dp to pixels with rounding; density 2.0, for example, gives (int)(116 +
            // 0.5) = 116. If reading the display metrics throws, 72 is used instead.
            avator_size = (int) (58 * metric.density + 0.5f);
        } catch (Exception e) {
            avator_size = 72;
        }

        // Shared image options: the headtest drawable while loading, for an empty URI and on
        // failure, memory and disk caching, and corners rounded by 6.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
    }

    /**
     * Replaces the note-name list that setData consults; it is read at bind time, so new names
     * appear once rows are redrawn.
     */
    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return rankinfos == null ? 0 : rankinfos.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return null and 0 for every position; setData binds rows straight
        // from rankinfos.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ViewHolder, so only a fresh row is inflated; setData
        // then resets the row's fields for the new position.
        if (convertView == null) {
            convertView = get(0);
        }
        setData(convertView, position);
        return convertView;
    }

    private void setData(View v, int p) {
        log_w("setData  position =" + p);
        // The holder is stored under R.id.TAG, while the plain tag set at the end of this method
        // holds the RankList, so the two never overwrite each other.
        final ViewHolder v_h = (ViewHolder) v.getTag(R.id.TAG);
        RankList info = rankinfos.get(p + First_item_index);
        String name = info.nickname;
        String userid = info.uid;
        // The first note name whose uid equals this row's uid replaces the nickname; with no
        // match, or with a null or empty list, the nickname stays.
        if (note_names != null && note_names.size() > 0) {
            for (NoteName nameobj : note_names) {
                if (nameobj.getuid().equals(userid)) {
                    name = nameobj.getnote_name();
                    break;
                }
            }
        }
        v_h.name.setText(name);
        v_h.rank.setText(info.executive_power);
        // When isNull reports no usercode, the row shows a red notice text and always uses the
        // image avatar, which falls back to the headtest drawable set in the options.
        if (isNull(info.usercode)) {
            v_h.usercode.setText("该用户还未下载注册盯盯");
            v_h.usercode.setTextColor(0xFFFF6B6B);
            v_h.avatar.setVisibility(View.VISIBLE);
            v_h.color_avatar.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(info.avatar, v_h.avatar, options, null);
        } else {
            v_h.usercode.setText(info.usercode);
            v_h.usercode.setTextColor(0xFF7D7D7D);
            if (!isNull(info.avatar)) {
                ImageLoader.getInstance().displayImage(info.avatar, v_h.avatar, options, null);
                v_h.avatar.setVisibility(View.VISIBLE);
                v_h.color_avatar.setVisibility(View.GONE);
            } else {
                // With a usercode but no avatar, a colored circle is chosen by the last digit of
                // usercode; a last character that is not a digit picks bg_oval_0.
                v_h.avatar.setVisibility(View.INVISIBLE);
                v_h.color_avatar.setVisibility(View.VISIBLE);
                // For example, usercode "10027" ends in '7' and selects bg_oval_7.
                String last_one = info.usercode.substring(info.usercode.length() - 1);
                switch (Math.max(0, Character.digit(last_one.charAt(0), 10))) {
                    case 0:
                        v_h.color_img.setImageResource(R.drawable.bg_oval_0);
                        break;
                    case 1:
                        v_h.color_img.setImageResource(R.drawable.bg_oval_1);
                        break;
                    case 2:
                        v_h.color_img.setImageResource(R.drawable.bg_oval_2);
                        break;
                    case 3:
                        v_h.color_img.setImageResource(R.drawable.bg_oval_3);
                        break;
                    case 4:
                        v_h.color_img.setImageResource(R.drawable.bg_oval_4);
                        break;
                    case 5:
                        v_h.color_img.setImageResource(R.drawable.bg_oval_5);
                        break;
                    case 6:
                        v_h.color_img.setImageResource(R.drawable.bg_oval_6);
                        break;
                    case 7:
                        v_h.color_img.setImageResource(R.drawable.bg_oval_7);
                        break;
                    case 8:
                        v_h.color_img.setImageResource(R.drawable.bg_oval_8);
                        break;
                    case 9:
                        v_h.color_img.setImageResource(R.drawable.bg_oval_9);
                        break;
                }
                // The circle shows at most the last two characters of the nickname, so "abcd"
                // becomes "cd", while shorter names are shown whole.
                String name_show = info.nickname;
                int len = name_show.length();
                if (len > 2) {
                    name_show = name_show.substring(len - 2);
                }
                v_h.avatar_name.setText(name_show);
            }
        }
        // The click listener goes on whichever avatar view is visible, with the RankList as its
        // tag so the listener can read the uid.
        if (v_h.avatar.getVisibility() == View.VISIBLE) {
            v_h.avatar.setTag(info);
            v_h.avatar.setOnClickListener(avatarclicklistener);
        } else {
            v_h.color_avatar.setTag(info);
            v_h.color_avatar.setOnClickListener(avatarclicklistener);
        }
        // Indexes 0, 1 and 2 show the power_1 to power_3 images and hide the number. From index 3
        // on, the number index+1 is shown instead, so p = 5 shows "6", in blue for the logged-in
        // user's row and gray for any other row.
        final int index = p + First_item_index;
        if (index == 0) {
            v_h.plimg.setImageResource(R.drawable.power_1);
            v_h.plimg.setVisibility(View.VISIBLE);
            v_h.no_index.setVisibility(View.INVISIBLE);
            v_h.notxt.setVisibility(View.INVISIBLE);
        } else if (index == 1) {
            v_h.plimg.setImageResource(R.drawable.power_2);
            v_h.plimg.setVisibility(View.VISIBLE);
            v_h.no_index.setVisibility(View.INVISIBLE);
            v_h.notxt.setVisibility(View.INVISIBLE);
        } else if (index == 2) {
            v_h.plimg.setImageResource(R.drawable.power_3);
            v_h.plimg.setVisibility(View.VISIBLE);
            v_h.no_index.setVisibility(View.INVISIBLE);
            v_h.notxt.setVisibility(View.INVISIBLE);
        } else {
            v_h.plimg.setVisibility(View.GONE);
            v_h.no_index.setVisibility(View.VISIBLE);
            v_h.notxt.setVisibility(View.VISIBLE);
            v_h.no_index.setText(String.valueOf(index + 1));
            if (myuserid.equals(info.uid)) {
                v_h.no_index.setTextColor(0xFF71BCDF);
                v_h.notxt.setTextColor(0xFF71BCDF);
            } else {
                v_h.no_index.setTextColor(0xFFA4A5A5);
                v_h.notxt.setTextColor(0xFFA4A5A5);
            }
        }
        // The plain tag holds the row's RankList, separate from the holder stored under R.id.TAG.
        v.setTag(info);
    }

    /**
     * Inflates one row and caches its child views in a ViewHolder under R.id.TAG, so later binds
     * skip the findViewById lookups.
     */
    private View get(int index) {
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.listitem_powerchart, null);
        ViewHolder v_h = new ViewHolder();
        findView(v_h, v);
        v.setTag(R.id.TAG, v_h);
        return v;
    }

    private static class ViewHolder {
        TextView name;
        TextView usercode;
        TextView rank;
        TextView no_index;
        TextView notxt;
        ImageView avatar;
        ImageView plimg;
        ImageView color_img;
        View color_avatar;
        TextView avatar_name;
    }

    private void findView(ViewHolder v_h, View v) {
        v_h.name = (TextView) v.findViewById(R.id.name);
        v_h.usercode = (TextView) v.findViewById(R.id.usercode);
        v_h.rank = (TextView) v.findViewById(R.id.rank);
        v_h.no_index = (TextView) v.findViewById(R.id.no_index);
        v_h.notxt = (TextView) v.findViewById(R.id.notxt);
        v_h.avatar = (ImageView) v.findViewById(R.id.avatar);
        v_h.plimg = (ImageView) v.findViewById(R.id.plimg);
        v_h.color_avatar = (View) v.findViewById(R.id.color_avatar);
        v_h.color_img = (ImageView) v.findViewById(R.id.color_img);
        v_h.avatar_name = (TextView) v.findViewById(R.id.avatar_name);
    }

    /**
     * Opens HomePageActivity for the tapped user, passing the uid from the view's RankList tag as
     * the "useridstr" extra.
     */
    private View.OnClickListener avatarclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            RankList info = (RankList) v.getTag();
            Intent intent = new Intent(mContext, HomePageActivity.class);
            intent.putExtra("useridstr", info.uid);
            mContext.startActivity(intent);
        }
    };
}
