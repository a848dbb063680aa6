/*
 * Lists group members and tracks one chosen row in the adapter field sel_index instead of in
 * per-user flags. Position 0 is special: sel_index 0 means nothing is chosen, that row gets a top
 * spacer, and it never shows the selection mark. Each bind derives a badge grade from is_added,
 * overriding admin_flag, so clickindex moves badges by rewriting is_added on the old and new rows
 * and redrawing. Rows are built and bound as in a holder pattern, with the holder under R.id.TAG
 * and the position under R.id.index.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.BaseContextAdapter;
import xtom.frame.view.XtomListView;

public class RemiseGroupAdapter extends BaseContextAdapter {

    private ArrayList<NoteName> note_names;
    /**
     * Position of the chosen row, where 0 stands for no choice; so setDataText never marks row 0.
     */
    private int sel_index = 0;
    private boolean isdepartment = false;
    /**
     * Position comes from the view's R.id.index tag, so one listener works for all rows, recycled
     * or not.
     */
    private View.OnClickListener clicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag(R.id.index);
            clickindex(index);
        }
    };
    private ArrayList<SimpleUser> userList;
    private BaseCompatActivity mActivity;
    private XtomListView mListView;
    DisplayImageOptions options;

    public RemiseGroupAdapter(Context context, ArrayList<SimpleUser> userList, XtomListView listView) {
        super(context);
        this.userList = userList;
        // The context must be a BaseCompatActivity, or this cast throws ClassCastException.
        mActivity = (BaseCompatActivity) context;
        mListView = listView;
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Avatars use headtest while loading, for an empty URI and on failure, RGB_565 pixels,
        // memory and disk caching, and corners of radius 6.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    /**
     * Replaces the reference only; sel_index is kept, so it may point past the end of a shorter
     * list.
     */
    public void setList(ArrayList<SimpleUser> userList) {
        this.userList = userList;
    }

    public int getselindex() {
        return sel_index;
    }

    /**
     * Changes the chosen position without touching any is_added flag or redrawing the list.
     */
    public void setselindex(int sel) {
        sel_index = sel;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return userList == null ? 0 : userList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated; recycled ones already hold their ViewHolder2.
        if (convertView == null) {
            convertView = get();
        }

        SimpleUser su = userList.get(position);
        setData_2(convertView, su, position);
        convertView.setTag(su);

        return convertView;
    }

    private View get() {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_groupmember_sel, null);
        final ViewHolder2 holder = new ViewHolder2();
        findViewText2(holder, view);
        view.setTag(R.id.TAG, holder);
        return view;
    }

    private void setData_2(View view, SimpleUser user, int position) {
        ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
        setDataText(holder, user, position);
        // Refreshed on every bind since a recycled view may now stand for another position.
        view.setTag(R.id.index, position);
        view.setOnClickListener(clicklistener);
    }

    private void setDataText(ViewHolder2 holder, SimpleUser user, int position) {
        String name = user.getNickname();
        String bakname = null;
        // The first matching note name replaces the nickname for display only; the user object is
        // left unchanged.
        if (note_names != null && note_names.size() > 0) {
            for (NoteName nm : note_names) {
                if (nm.getuid().equals(user.getClient_id())) {
                    bakname = nm.getnote_name();
                    name = bakname;
                    break;
                }
            }
        }
        holder.name.setText(name);
        // Only the first row gets the top spacer view_emp.
        if (position == 0)
            holder.view_emp.setVisibility(View.VISIBLE);
        else
            holder.view_emp.setVisibility(View.GONE);
        // The last row, e.g. position 4 of 5, shows lastimg and bottomview in place of the
        // divider.
        if (position == getCount() - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
            holder.bottomview.setVisibility(View.VISIBLE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
            holder.bottomview.setVisibility(View.GONE);
        }

        // A nonzero is_added overrides admin_flag; after clickindex sets is_added 2 on a row, that
        // row shows the creator badge whatever its admin_flag.
        int grade = user.getadmin_flag();
        int newadd = user.getis_added();
        if (newadd != 0) {
            grade = newadd;
        }
        freshAdminFlag(holder, grade);

        String code = user.getusercode();
        // The id line is visible only for unactivated users; for activated users the text is set
        // but the view stays GONE.
        if (user.getis_activated() == 0) {
            holder.user_id.setText("该用户还未下载注册盯盯 ");
            holder.user_id.setVisibility(View.VISIBLE);
        } else {
            String muimiao = "盯盯号: " + code;
            holder.user_id.setText(muimiao);
            holder.user_id.setVisibility(View.GONE);
        }
        // Requiring sel_index != 0 keeps row 0 unmarked, because 0 doubles as "nothing chosen".
        if (sel_index == position && sel_index != 0) {
            holder.sel_img.setVisibility(View.VISIBLE);
        } else {
            holder.sel_img.setVisibility(View.INVISIBLE);
        }
        String avatar = user.getAvatar();
        holder.avator.setTag(avatar);
        if (!isNull(avatar)) {
            ImageLoader.getInstance().displayImage(avatar, holder.avator, options, null);
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        } else {
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            // Same colour rule as the company adapter.
            String changecode = code;
            // Colour key falls back from user code to mobile to client id.
            if (isNull(changecode))
                changecode = user.getmobile();
            if (isNull(changecode))
                changecode = user.getClient_id();
            int last_count = Math.max(0, Character.digit(changecode.charAt(changecode.length() - 1), 10));
            switch (last_count) {
                case 0:
                    holder.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holder.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
            }
            // Keeps the last two characters, e.g. "abcd" gives "cd"; shorter names are used whole.
            String avatar_name = user.getNickname();
            int tuncate_length = 2;
            int cut_name_length = avatar_name.length();
            if (cut_name_length > tuncate_length) {
                avatar_name = avatar_name.substring((cut_name_length - tuncate_length));
            }
            holder.avatar_name.setText(avatar_name);
        }
        // Holds the row's user on the avatar view; freshViewHolderGuanliImg reads it back from
        // here.
        holder.avator.setTag(R.id.TAG, user);
    }

    private void freshAdminFlag(ViewHolder2 holder, int adminflag) {
        // Grade 2 shows the creator badge and 1 the admin badge; any other value, including the 3
        // that clickindex gives row 0, hides it.
        if (adminflag == 2) {
            holder.guanli_img.setVisibility(View.VISIBLE);
            holder.guanli_img.setImageResource(R.drawable.company_creater);
        } else if (adminflag == 1) {
            holder.guanli_img.setVisibility(View.VISIBLE);
            holder.guanli_img.setImageResource(R.drawable.company_gunali);
        } else {
            holder.guanli_img.setVisibility(View.GONE);
        }
    }

    private static class ViewHolder2 {
        TextView name;
        TextView user_id;
        ImageView avator;
        ImageView sel_img;
        View view_emp;
        ImageView lineimg;
        ImageView lastimg;
        ImageView guanli_img;
        View bottomview;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;
    }

    private void findViewText2(ViewHolder2 holder, View view) {
        holder.name = (TextView) view.findViewById(R.id.list_member_name);
        holder.user_id = (TextView) view.findViewById(R.id.list_member_id);
        holder.avator = (ImageView) view.findViewById(R.id.list_member_img);
        holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
        holder.view_emp = view.findViewById(R.id.view_emp);
        holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
        holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
        holder.guanli_img = (ImageView) view.findViewById(R.id.guanli_img);
        holder.bottomview = view.findViewById(R.id.bottomview);
        holder.color_avatar = view.findViewById(R.id.color_avatar);
        holder.color_img = (ImageView) view.findViewById(R.id.color_img);
        holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
    }

    /**
     * Trace with nothing chosen: tapping 3 sets row 0 is_added 3 (badge hidden) and row 3 is_added
     * 2 (creator badge). Tapping 5 then resets row 3 to 0 and sets row 5 to 2, while row 0 keeps
     * 3. Tapping 5 again clears rows 0 and 5, and sel_index returns to 0. Tapping row 0 while
     * nothing is chosen only zeroes its is_added.
     */
    private void clickindex(int index) {
        int fv = mListView.getFirstVisiblePosition();
        int vc = mListView.getLastVisiblePosition();
        if (sel_index == index) {
            userList.get(0).setis_added(0);
            userList.get(sel_index).setis_added(0);
            sel_index = 0;
        } else {
            // Row 0 gets 3 only when leaving the no-choice state; any previously chosen row gets
            // 0, so its own admin_flag shows again.
            userList.get(sel_index).setis_added(sel_index == 0 ? 3 : 0);
            userList.get(index).setis_added(2);
            sel_index = index;
        }
        // Rebinds visible rows so the badges and mark follow the new is_added values and
        // sel_index.
        notifyDataSetChanged();
    }

    // 刷新管理员标识
    private void freshViewHolderGuanliImg(ViewHolder2 holder) {
        // Reads the user stored on the avatar at the end of setDataText and looks only at
        // admin_flag, ignoring is_added: 1 shows the admin badge, anything else hides it.
        SimpleUser su = (SimpleUser) holder.avator.getTag(R.id.TAG);
        if (su.getadmin_flag() == 1) {
            holder.guanli_img.setVisibility(View.VISIBLE);
            holder.guanli_img.setImageResource(R.drawable.company_gunali);
        } else {// 普通成员
            holder.guanli_img.setVisibility(View.GONE);
        }
    }

    public void setIsDepartment(boolean isdepart) {
        isdepartment = isdepart;
    }
}
