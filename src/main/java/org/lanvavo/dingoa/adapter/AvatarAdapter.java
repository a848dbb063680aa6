/*
 * Shows each SimpleUser in the shared list as a rounded avatar with a nickname, and forwards taps
 * and long presses to a single optional listener. The list is held by reference and setuserList
 * only swaps it, so the caller must notify the adapter after any change. Positions are read at tap
 * time rather than at bind time, so they stay correct after earlier items are removed.
 */
package org.lanvavo.dingoa.adapter;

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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.SimpleUser;

/**
 * 选人页底部已选成员的横向头像条：每格头像和名字，点一格回调 OnItemClickLitener（通常是去掉该人）。
 * 列表与页面共用同一个对象，页面改动后通知刷新。
 */
public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.ViewHolder> {

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private Context mContext;
    private ArrayList<SimpleUser> userList;
    private OnItemClickLitener mOnItemClickLitener;
    private DisplayImageOptions options;

    public AvatarAdapter(Context context, ArrayList<SimpleUser> userList) {
        this.mContext = context;
        this.userList = userList;
        // The loading state, an empty URL and a failed load all show headtest. RGB_565 uses 2
        // bytes per pixel against 4 for ARGB_8888, halving bitmap memory, and the corners are
        // rounded with radius 6.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
    }

    public void setuserList(ArrayList<SimpleUser> userList) {
        this.userList = userList;
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        this.mOnItemClickLitener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_avatar, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SimpleUser user = userList.get(position);
        holder.name.setText(user.getNickname());
        ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avatar, options, null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION, which is -1, while
                    // the item is being removed, so the listener must check for it.
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemLongClick(holder.itemView, holder.getAdapterPosition());
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return userList == null ? 0 : userList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar_img);
            name = (TextView) itemView.findViewById(R.id.avatar_name_txt);
        }
    }
}
