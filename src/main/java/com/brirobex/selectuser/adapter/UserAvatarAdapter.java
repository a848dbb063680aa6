/*
 * Shows a row of user avatars in a RecyclerView. When a user has an avatar URL, it is loaded with
 * rounded corners through the shared ImageLoader. Otherwise a coloured oval is shown, with its
 * colour picked from the last character of the user's code, mobile or id, and with the last two
 * characters of the alias or name drawn on it. An optional OnItemClickListener receives the click
 * and long-click positions.
 */
package com.brirobex.selectuser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brirobex.selectuser.R;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;

public class UserAvatarAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private ArrayList<DdUser> users;
    private int count = 0;
    private OnItemClickListener clickListener ;
    /**
     * Shows the headtest drawable while an image loads, for an empty URL and on failure, and
     * rounds the loaded bitmap's corners with radius 6.
     */
    DisplayImageOptions imageOptions;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((AvatarViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAvatarViewHolder(parent, viewType);
    }


    public UserAvatarAdapter(Context context, ArrayList<DdUser> users){
        inflater = LayoutInflater.from(context);
        this.users = users;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
    }
    /**
     * Both callbacks receive the row's current layout position, taken when the touch happens.
     */
    public interface OnItemClickListener{
        public void onItemClick(View view,int position);
        public void onItemLongClick(View view,int position);
    }
    public void setItemClickListener(OnItemClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * Every viewType uses the same avatar layout.
     */
    public AvatarViewHolder createAvatarViewHolder(ViewGroup parent, int viewType) {
	    int res = R.layout.item_avatar_34;
        View itemView = inflater.inflate(res, parent, false);
        return new AvatarViewHolder(itemView);
    }

    public void bindUser(AvatarViewHolder holder, int position) {
        final DdUser user = users.get(position);
        // The user is stored under the usertag key so other code can read it from the avatar view.
        holder.avatarImage.setTag(R.id.usertag, user);
        if (!isEmptyString(user.getAvatar())) {
            ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avatarImage, imageOptions, null);
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.colorAvatar.setVisibility(View.GONE);
        }
        else {
            holder.avatarImage.setVisibility(View.INVISIBLE);
            holder.colorAvatar.setVisibility(View.VISIBLE);
            // Fallback order for the colour key: code, then mobile, then id, each used only if the
            // one before is null or empty.
            String name = user.getCode();
            if(isEmptyString(name)){
                name = user.getMobile();
            }
            if (isEmptyString(name)) {
                name = user.getId();
            }
            // the last digit picks the background colour
            char lastChar = name.substring(name.length() -1).charAt(0);
            // A last digit gives its own value, for example "u1027" gives 7 and bg_oval_7; any
            // other last character gives its char code modulo 10.
            switch (Character.isDigit(lastChar) ? Character.digit(lastChar, 10) : lastChar % 10) {
                case 0:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder.colorImage.setImageResource(R.drawable.bg_oval_9);
                    break;
                default:
                    break;
            }
            // The alias is preferred over the name. Only the last two characters are kept, so
            // "Wang Lei" shows as "ei", while a name of one or two characters is shown whole.
            String cutname;
            if (!isEmptyString(user.getAlias())) {
                cutname = user.getAlias();
            }
            else {
                cutname = user.getName();
            }
            int len = cutname.length();
            if (len > 2) {
                cutname = cutname.substring(len - 2);
            }
            holder.nameText.setText(cutname);
        }
        // Listeners are attached only if a clickListener was set before this row was bound;
        // setting it later affects only rows bound afterwards.
        if(clickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // reflects the row's current place after any inserts or removals.
                    int pos = holder.getLayoutPosition();
                    clickListener.onItemClick(holder.itemView,pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    clickListener.onItemLongClick(holder.itemView,pos);
                    // Returning false leaves the long press unconsumed, so the plain click
                    // callback can fire after onItemLongClick as well.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Unlike OptionSelectAdapter, there is no null check here, so users must be non-null.
        return users.size();
    }

    /**
     * Only null and "" count as empty; a string of spaces is treated as a real value.
     */
    protected boolean isEmptyString(String nameStr) {
        if (null == nameStr || "".equals(nameStr)) {
            return true;
        }
        return false;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    class AvatarViewHolder extends RecyclerView.ViewHolder{
        ImageView avatarImage;
        View colorAvatar;
        ImageView colorImage;
        TextView nameText;
        public AvatarViewHolder(View itemView) {
            super(itemView);
            this.avatarImage = (ImageView)itemView.findViewById(R.id.mem_avatar);
            this.colorAvatar = itemView.findViewById(R.id.color_avatar);
            this.colorImage = (ImageView)itemView.findViewById(R.id.color_img);
            this.nameText = (TextView)itemView.findViewById(R.id.avatar_name);
        }
    }

}
