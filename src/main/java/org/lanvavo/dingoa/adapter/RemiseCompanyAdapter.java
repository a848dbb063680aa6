/*
 * Shows company members as rows of a list and lets the user toggle one member as selected. getView
 * inflates a row once through get(), which caches a ViewHolder2 under R.id.TAG. setData_2 then
 * fills the row and stores its position under R.id.index, so the one shared click listener can
 * find the row's user. Remark names passed to setnote_names replace nicknames and are written back
 * into the user list. A tap calls the owning ManageCompanyActivity's clearAllSel and clearAdmin
 * before marking the tapped user, then redraws the list.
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

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.ManageCompanyActivity;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.BaseContextAdapter;
import xtom.frame.view.XtomListView;

/**
 * 公司成员备选
 */
public class RemiseCompanyAdapter extends BaseContextAdapter {

    private ArrayList<NoteName> note_names;
    /**
     * One listener instance serves every row, including recycled ones, because it reads the row
     * position from the view's R.id.index tag rather than capturing it.
     */
    private View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickindex(v);
        }
    };
    private ArrayList<SimpleUser> userList;
    private ManageCompanyActivity mActivity;
    private XtomListView mListView;
    /**
     * Id of the current user, read once at construction; clickindex compares it with the client id
     * of each tapped row.
     */
    String myId;
    DisplayImageOptions options;

    public RemiseCompanyAdapter(Context context, ArrayList<SimpleUser> userList, XtomListView listView) {
        super(context);
        this.userList = userList;
        // The context must be a ManageCompanyActivity, or this cast throws ClassCastException and
        // the adapter is never built.
        mActivity = (ManageCompanyActivity) context;
        mListView = listView;
        myId = mActivity.getUser_2().getId();
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Avatars show headtest while loading, for an empty URI and on failure, use RGB_565 (2
        // bytes per pixel instead of 4), are cached in memory and on disk, and get corners rounded
        // with radius 6.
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

    /**
     * Only swaps the reference; rows change after the next notifyDataSetChanged.
     */
    public void setList(ArrayList<SimpleUser> userList) {
        this.userList = userList;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a position.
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
        // Recycled rows already carry their holder from get(), so only new rows pay for inflation
        // and findViewById.
        if (convertView == null) {
            convertView = get();
        }
        SimpleUser su = userList.get(position);
        setData_2(convertView, su, position);
        // The untagged slot holds the user, separate from the keyed tags R.id.TAG (holder) and
        // R.id.index (position).
        convertView.setTag(su);
        return convertView;
    }

    private View get() {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_companymember_sel, null);
        final ViewHolder2 holder = new ViewHolder2();
        findViewText2(holder, view);
        view.setTag(R.id.TAG, holder);
        return view;
    }

    private void setData_2(View view, SimpleUser user, int position) {
        ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
        setDataText(holder, user, position);
        // Rewritten on every bind because a recycled view may now show a different position than
        // when it was created.
        view.setTag(R.id.index, position);
        view.setOnClickListener(clicklistener);
    }

    private void setDataText(ViewHolder2 holder, SimpleUser user, int position) {
        String name = user.getNickname();
        String bakname = null;
        // The first note name whose uid equals the user's client id wins; it is also stored on the
        // user and put back into userList, so the remark outlives this bind.
        if (note_names != null && note_names.size() > 0) {
            for (NoteName nm : note_names) {
                if (nm.getuid().equals(user.getClient_id())) {
                    bakname = nm.getnote_name();
                    name = bakname;
                    user.setnote_nickname(bakname);
                    userList.set(position, user);
                    break;
                }
            }
        }
        holder.name.setText(name);
        holder.view_emp.setVisibility(View.GONE);
        // The last row swaps the divider for lastimg and bottomview; with 5 users only position 4
        // takes this branch.
        if (position == getCount() - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
            holder.bottomview.setVisibility(View.VISIBLE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
            holder.bottomview.setVisibility(View.GONE);
        }
        // A leader_flag of 0 hides the badge and any other value shows it.
        if (user.getLeader_flag() == 0) {
            holder.leader_img.setVisibility(View.GONE);
        } else {
            holder.leader_img.setVisibility(View.VISIBLE);
            holder.leader_img.setImageResource(R.drawable.company_lead);
        }
        // A nonzero is_added overrides admin_flag; for example admin_flag 0 with is_added 2 gives
        // grade 2 and the creator badge.
        int grade = user.getadmin_flag();
        int newadd = user.getis_added();
        if (newadd != 0) {
            grade = newadd;
        }
        freshAdminFlag(holder, grade);

        String code = user.getusercode();
        // Unactivated users get a fixed notice on the id line; for everyone else that line is
        // hidden, and code serves only as the colour key below.
        if (user.getis_activated() == 0) {
            holder.user_id.setText("该用户还未下载注册盯盯 ");
            holder.user_id.setVisibility(View.VISIBLE);
        } else {
            holder.user_id.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether or not
        // a row is selected.
        if (user.isSel()) {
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
            // Without an avatar URL, a coloured circle with the name's letters stands in for the
            // picture.
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            // Colour key falls back from user code to mobile to client id, taking the first that
            // isNull rejects.
            String changecode = code;
            if (isNull(changecode))
                changecode = user.getmobile();
            if (isNull(changecode))
                changecode = user.getClient_id();
            // The last character of the key picks the colour, a non-digit bg_oval_0. An empty key
            // throws. Example: key "13800001237" ends in 7 and gives bg_oval_7.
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
            // The circle shows the last two characters of the nickname, e.g. "abcd" becomes "cd";
            // names of two characters or fewer are shown whole.
            String avatar_name = user.getNickname();
            int tuncate_length = 2;
            int cut_name_length = avatar_name.length();
            if (cut_name_length > tuncate_length) {
                avatar_name = avatar_name.substring((cut_name_length - tuncate_length));
            }
            holder.avatar_name.setText(avatar_name);
        }
        holder.avator.setTag(R.id.TAG, user);
    }

    private void freshAdminFlag(ViewHolder2 holder, int adminflag) {
        // Only grade 2 shows the creator badge; every other grade hides it.
        if (adminflag == 2) {
            holder.guanli_img.setVisibility(View.VISIBLE);
            holder.guanli_img.setImageResource(R.drawable.company_creater);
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
        ImageView leader_img;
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
        holder.leader_img = (ImageView) view.findViewById(R.id.leader_img);
        holder.guanli_img = (ImageView) view.findViewById(R.id.guanli_img);
        holder.bottomview = view.findViewById(R.id.bottomview);
        holder.color_avatar = view.findViewById(R.id.color_avatar);
        holder.color_img = (ImageView) view.findViewById(R.id.color_img);
        holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
    }

    /**
     * Position comes from the R.id.index tag. Tapping one's own row only shows a dialog. Tapping a
     * selected row just clears isSel, leaving admin_flag as it is. Tapping an unselected row first
     * runs the activity's clearAllSel and clearAdmin, then marks the row selected with admin_flag
     * 2, which makes the creator badge show on the next bind.
     */
    public void clickindex(View view) {
        int pos = (Integer) view.getTag(R.id.index);
        ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
        String clent_id = userList.get(pos).getClient_id();
        if (myId.equals(clent_id)) {
            mActivity.showAskDialog("不能选择自己！");
            return;
        } else {
            if (userList.get(pos).isSel()) {// 点击取消
                userList.get(pos).setSel(false);
            } else {// 点击
                mActivity.clearAllSel();
                mActivity.clearAdmin();
                userList.get(pos).setSel(true);
                userList.get(pos).setadmin_flag(2);
            }
        }
        // Rebinds every visible row so selection marks and badges reflect the new flags.
        notifyDataSetChanged();
    }
}
