/*
 * Builds one row of member avatars followed by a trailing add cell, with the row width given by
 * column. getUserCount caps the avatars at column - 1 so the add cell always fits, and getCount
 * adds that cell, so the count is always at least 1. Avatar cells carry their SimpleUser as tag
 * and use the listener from setImgListener; the add cell has a null tag and uses the one from
 * setAddListener. Listeners are attached in getView, so they should be set before the grid binds
 * its cells.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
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
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.BaseContextAdapter;

/**
 * 团队主页的一行成员头像：最多 column - 1 个头像，最后一格是“+”添加成员。
 * 点头像走 imgListener，点“+”走 addListener。
 */
public class GroupmemGridAdapter extends BaseContextAdapter {
    private ArrayList<SimpleUser> users;
    private int column;
    private View.OnClickListener imgListener;
    private View.OnClickListener addListener;
    private DisplayImageOptions options;

    public GroupmemGridAdapter(Context context, ArrayList<SimpleUser> users, int column) {
        super(context);
        this.users = users;
        this.column = column;
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
    }

    public void setUsers(ArrayList<SimpleUser> users) {
        this.users = users;
    }

    public void setImgListener(View.OnClickListener imgListener) {
        this.imgListener = imgListener;
    }

    public void setAddListener(View.OnClickListener addListener) {
        this.addListener = addListener;
    }

    /**
     * With column 5 and 8 users, min(8, 4) gives 4 avatars; with 2 users it gives 2. With column 1
     * or 0, max(0, …) gives 0, so only the add cell is shown.
     */
    private int getUserCount() {
        int size = users == null ? 0 : users.size();
        return Math.max(0, Math.min(size, column - 1));
    }

    @Override
    public int getCount() {
        return getUserCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no user behind it, so its position returns null.
        return position < getUserCount() ? users.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_groupmem_grid, parent, false);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.groupmem_avatar);
        TextView add = (TextView) convertView.findViewById(R.id.groupmem_add);
        // Both views get their visibility set in each branch, because a recycled cell may have
        // been either kind before.
        if (position < getUserCount()) {
            SimpleUser user = users.get(position);
            avatar.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(user.getAvatar(), avatar, options, null);
            convertView.setTag(user);
            convertView.setOnClickListener(imgListener);
        } else {
            avatar.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);
            // Clearing the tag keeps a stale user from reaching addListener in a recycled cell.
            convertView.setTag(null);
            convertView.setOnClickListener(addListener);
        }
        return convertView;
    }
}
