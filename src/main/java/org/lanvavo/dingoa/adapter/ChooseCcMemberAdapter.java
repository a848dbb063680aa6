/*
 * Lists SimpleUser rows for a ChooseCcMembersActivity, using each user's admin_flag (1 = chosen)
 * as its selection state. Binding shows the user's note name in place of the nickname when one
 * matches the client id. It also shows either a rounded avatar image or a coloured oval with the
 * last two nickname characters, plus a CheckBox. Checkbox changes and row taps both flip
 * admin_flag and report the user through changeCcUsers. When s is "多选" the checkbox is hidden and
 * a row tap finishes the activity instead. The list setters do not call notifyDataSetChanged.
 */
package org.lanvavo.dingoa.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.ChooseCcMembersActivity;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;

public class ChooseCcMemberAdapter extends RecyclerView.Adapter<ChooseCcMemberAdapter.ViewHolder> {

    /**
     * Holds the row's views; the constructor looks up only the checkbox, the avatar image, the
     * coloured avatar, its image and text, and the name.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View color_avatar;
        ImageView color_img;
        ImageView avator;
        TextView avatar_name;
        TextView name;
        CheckBox chioce;
        View view_emp;
        View bottomview;
        ImageView lineimg, lastimg;

        public ViewHolder(View itemView) {
            super(itemView);
            chioce = (CheckBox) itemView.findViewById(R.id.chioce);
            avator = (ImageView) itemView.findViewById(R.id.list_member_img);
            color_avatar = (View) itemView.findViewById(R.id.color_avatar);
            color_img = (ImageView) itemView.findViewById(R.id.color_img);
            avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
            name = (TextView) itemView.findViewById(R.id.list_member_name);

        }
    }


    private ChooseCcMembersActivity mContext;
    private LayoutInflater mInflater;

    /**
     * Optional note names, matched to users by comparing the uid of each note name with the user's
     * client id.
     */
    private ArrayList<NoteName> note_names;
    /**
     * Shows the headtest drawable while loading, for an empty URI and on failure; caches in memory
     * and on disk, decodes as RGB_565 and rounds corners with radius 6.
     */
    private DisplayImageOptions options;
    private ArrayList<SimpleUser> userList;
    /**
     * Mode string, read with equals on every bind and tap, so it must not be null; "多选" hides the
     * checkbox and makes row taps close the activity.
     */
    private String s = null;

    /**
     * Replaces the backing list without notifying, so rows keep showing old data until the caller
     * triggers a refresh.
     */
    public void setList(ArrayList<SimpleUser> list) {
        this.userList = list;
    }
     public void setnote_names(ArrayList<NoteName> note_names){
         this.note_names = note_names;
     }

    public ChooseCcMemberAdapter(ChooseCcMembersActivity context, ArrayList<SimpleUser> list,String s) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        userList = list;
        this.s = s;
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.listitem_ccmember, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SimpleUser user = userList.get(position);
        setData_2(holder, user, position);
        holder.itemView.setTag(R.id.TAG, user);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return userList == null ? 0 : userList.size();
    }


    private void setData_2(ViewHolder viewholder, final SimpleUser user, int index) {
        setDataText(viewholder, user, index);
        // The user tag is what homeclicklistener reads back on a tap; the index is stored
        // alongside it.
        viewholder.itemView.setTag(R.id.index, index);
        viewholder.itemView.setTag(R.id.TAG, user);
        viewholder.itemView.setOnClickListener(homeclicklistener);
    }

    private void setDataText(ViewHolder viewholder, final SimpleUser user, int index) {
        String u = null;
        // The nickname is kept unchanged for the avatar initials, while name_1 may be replaced by
        // a note name for the displayed name.
        String nickname = user.getNickname();
        String name_1 = user.getNickname();
        String client_id = user.getClient_id();

        // a note name set for this user replaces the nickname
        if (note_names != null && note_names.size() > 0) {
            Iterator<NoteName> iterator = note_names.iterator();
            while (iterator.hasNext()) {
                NoteName notename = iterator.next();
                // The first matching note name wins; each note name needs a non-null uid, because
                // equals is called on it.
                if (notename.getuid().equals(client_id)){
                    name_1 = notename.getnote_name();
                    break;
                }
            }
        }

        viewholder.name.setText(name_1);

        // The checked state is set before the new listener is attached. The recycled row's old
        // listener is removed first, so it does not fire for its previous user.
        viewholder.chioce.setOnCheckedChangeListener(null);
        if (user.getadmin_flag() == 1) {
            viewholder.chioce.setChecked(true);
        } else {
            viewholder.chioce.setChecked(false);
        }
        // The listener writes the new state back into the shared SimpleUser, so the flag survives
        // recycling and is read again on the next bind.
        viewholder.chioce.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    user.setadmin_flag(1);
                    mContext.changeCcUsers(user, true);
                }else{
                    user.setadmin_flag(0);
                    mContext.changeCcUsers(user, false);
                }
            }
        });
        // The checkbox is never made visible again here, which holds because s is fixed for the
        // adapter's lifetime.
        if (s.equals("多选")){
            viewholder.chioce.setVisibility(View.GONE);
        }

        u = user.getusercode();
        if (user.getis_activated() == 0) {
        }

        // The avatar view carries both the image URL and the user, so code that receives the view
        // can recover either.
        viewholder.avator.setTag(user.getAvatar());
        viewholder.avator.setTag(R.id.TAG, user);

        // An avatar URL that is null or empty falls back to the coloured oval with initials.
        if (!isNull(user.getAvatar())) {
            ImageLoader.getInstance().displayImage(user.getAvatar(), viewholder.avator, options, null);
            viewholder.avator.setVisibility(View.VISIBLE);
            viewholder.color_avatar.setVisibility(View.GONE);
        } else {
            viewholder.avator.setVisibility(View.GONE);
            viewholder.color_avatar.setVisibility(View.VISIBLE);
            // Fallback order for the color key: usercode, then mobile, then client id. The last
            // character picks the color, a non-digit bg_oval_0. For example "13800001234" gives 4,
            // which selects bg_oval_4.
            String tempstr = u;
            if (isNull(tempstr))
                tempstr = user.getmobile();
            if (isNull(tempstr))
                tempstr = user.getClient_id();
            switch (Math.max(0, Character.digit(tempstr.charAt(tempstr.length() - 1), 10))) {
                case 0:
                    viewholder.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    viewholder.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    viewholder.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    viewholder.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    viewholder.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    viewholder.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    viewholder.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    viewholder.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    viewholder.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    viewholder.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
            }
            // Only the last two characters are shown; for example, "abcd" becomes "cd". The
            // nickname must not be null.
            int length = nickname.length();
            if (length > 2) {
                nickname = nickname.substring(length - 2);
            }
            viewholder.avatar_name.setText(nickname);
        }
    }

    /**
     * Handles row taps. In "多选" mode a tap finishes the activity. Otherwise it toggles admin_flag
     * between 0 and 1, reports the change and rebinds all rows so each checkbox matches its flag.
     * The rebind does not report the change twice, because setDataText detaches the old checkbox
     * listener before setting the state.
     */
    private View.OnClickListener homeclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser user = (SimpleUser) v.getTag(R.id.TAG);
            if (s.equals("多选")){
                mContext.finish();
            }else {
                if (user.getadmin_flag() == 0) {
                    user.setadmin_flag(1);
                    mContext.changeCcUsers(user, true);
                } else {
                    user.setadmin_flag(0);
                    mContext.changeCcUsers(user, false);
                }
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Opens a private chat with the user tagged on the view, then records a "linkman_user_chat"
     * analytics event.
     */
    private View.OnClickListener chatclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SimpleUser user = (SimpleUser) v.getTag(R.id.TAG);
            DingdingApplication
                    .startPrivateChat(mContext, user.getClient_id(), user.getNickname());

            MobclickAgent.onEvent(mContext, "linkman_user_chat");

        }
    };


    /**
     * Treats both null and the empty string as no value.
     */
    protected boolean isNull(String attribute) {
        if (attribute == null || "".equals(attribute)) {
            return true;
        }
        return false;
    }

}
