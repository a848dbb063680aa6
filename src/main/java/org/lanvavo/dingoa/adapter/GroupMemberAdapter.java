/*
 * Shows each member of a user list as a row with avatar, display name and an account-code line,
 * and opens that member's home page on tap. getView picks the name through getShowName, which
 * prefers a note name from the list given to setnote_names over the nickname. Each row stores its
 * SimpleUser as the view tag, so the one shared click listener can read it back and copy the
 * user's fields into the HomePageActivity intent. setList only swaps the reference, so nothing is
 * redrawn until notifyDataSetChanged is called.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.HomePageActivity;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.BaseContextAdapter;
import xtom.frame.view.XtomListView;

/**
 * 团队成员列表：头像、名字（有备注名时用备注名）和盯盯号，未激活的用户显示未注册。
 * 点一行打开该成员的主页。
 */
public class GroupMemberAdapter extends BaseContextAdapter {
    private ArrayList<SimpleUser> userList;
    private XtomListView mListView;
    private String groupId;
    private ArrayList<NoteName> note_names;
    private DisplayImageOptions options;

    public GroupMemberAdapter(Context context, ArrayList<SimpleUser> userList, XtomListView listView) {
        super(context);
        this.userList = userList;
        this.mListView = listView;
        // One placeholder serves for loading, empty uri and failure, so a row never shows a blank
        // avatar. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and the corners
        // are rounded with radius 6.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
    }

    public void setgroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    public void setList(ArrayList<SimpleUser> userList) {
        this.userList = userList;
    }

    public ArrayList<SimpleUser> getUserList() {
        return userList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows. getItem and getView index the list directly, because they
        // are only called for positions below this count.
        return userList == null ? 0 : userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The first entry whose uid equals the user's client id and whose note name is not empty wins.
     * An entry for the same uid with an empty note name is skipped and the search goes on. A user
     * with a null client id always gets the nickname.
     */
    private String getShowName(SimpleUser user) {
        if (note_names != null) {
            for (NoteName n : note_names) {
                if (user.getClient_id() != null && user.getClient_id().equals(n.getuid()) && !isNull(n.getnote_name())) {
                    return n.getnote_name();
                }
            }
        }
        return user.getNickname();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled without a holder, so every field below is set again on each call. This
        // overwrites whatever the previous user left in the row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_member, parent, false);
        }
        SimpleUser user = userList.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.group_member_avatar);
        TextView name = (TextView) convertView.findViewById(R.id.group_member_name);
        TextView code = (TextView) convertView.findViewById(R.id.group_member_code);
        name.setText(getShowName(user));
        // An is_activated value of 0 shows the not-registered text in place of the code; any other
        // value shows the code.
        if (user.getis_activated() == 0) {
            code.setText("该用户还未下载注册盯盯");
        } else {
            code.setText("盯盯号: " + user.getusercode());
        }
        ImageLoader.getInstance().displayImage(user.getAvatar(), avatar, options, null);
        // The tag is how the click listener finds the user, so a recycled row must get the new
        // user here.
        convertView.setTag(user);
        convertView.setOnClickListener(itemClickListener);
        return convertView;
    }

    /**
     * One listener instance serves all rows. It passes the nickname, not the note name shown in
     * the row.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser user = (SimpleUser) v.getTag();
            Intent intent = new Intent(mContext, HomePageActivity.class);
            intent.putExtra("useravatorstr", user.getAvatar());
            intent.putExtra("useravatar_large", user.getAvatar_large());
            intent.putExtra("usernamestr", user.getNickname());
            intent.putExtra("useridstr", user.getClient_id());
            intent.putExtra("usercode", user.getusercode());
            intent.putExtra("usermobile", user.getmobile());
            intent.putExtra("userjob", user.getjob());
            intent.putExtra("usercompany", user.getcompany());
            mContext.startActivity(intent);
        }
    };
}
