/*
 * Binds a list of image paths to RecyclerView cells, each with the picture and a delete badge
 * shown only while del_able is true. onBindViewHolder loads http paths as they are and other paths
 * as file URIs, and puts the path as tag on both views for the click listeners. It also records
 * which ImageView currently shows each position in imageViews. getAllImageView reads that map to
 * give one view per picture, in order. A change made through setdel_able shows only in cells that
 * are bound again.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;

/**
 * 任务详情里的图片格：每格一张图，路径放在图片和删除按钮的 tag 里。点图片交给
 * setOnItemDelLitener2 的监听（查看大图），编辑状态下点右上角的删除交给 setOnItemDelLitener 的监听。
 * 路径是 http 地址或本地文件路径。
 */
public class PictureAdapter3 extends RecyclerView.Adapter<PictureAdapter3.ViewHolder> {

    private Context mContext;
    private ArrayList<String> mPics;
    private boolean del_able;
    private View.OnClickListener delListener;
    private View.OnClickListener showListener;
    private DisplayImageOptions options;
    /** 每个位置当前绑定的图片，查看大图时做动画起点 */
    private SparseArray<ImageView> imageViews = new SparseArray<ImageView>();

    public PictureAdapter3(Context context, ArrayList<String> pics, boolean del_able) {
        this.mContext = context;
        this.mPics = pics;
        this.del_able = del_able;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.res_icon_placeholder)
                .showImageOnFail(R.drawable.res_icon_placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    public void setOnItemDelLitener(View.OnClickListener listener) {
        this.delListener = listener;
    }

    public void setOnItemDelLitener2(View.OnClickListener listener) {
        this.showListener = listener;
    }

    public void setdel_able(boolean del_able) {
        this.del_able = del_able;
    }

    /**
     * 按图片顺序，每张图一个 ImageView；还没显示过的位置给一个未显示的 ImageView。
     */
    public ArrayList<ImageView> getAllImageView() {
        // With 3 pictures and only positions 0 and 2 bound, this gives [view0, new ImageView,
        // view2]. The filler views are not attached to any layout.
        ArrayList<ImageView> list = new ArrayList<ImageView>();
        int size = mPics == null ? 0 : mPics.size();
        for (int i = 0; i < size; i++) {
            ImageView view = imageViews.get(i);
            list.add(view != null ? view : new ImageView(mContext));
        }
        return list;
    }

    @Override
    public int getItemCount() {
        return mPics == null ? 0 : mPics.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_picture3, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = mPics.get(position);
        // A recycled holder's img may still be recorded under its old position. Removing that
        // entry first, by identity, stops one ImageView from standing for two pictures.
        for (int i = 0; i < imageViews.size(); i++) {
            if (imageViews.valueAt(i) == holder.img) {
                imageViews.removeAt(i);
                break;
            }
        }
        imageViews.put(position, holder.img);
        String uri = path.startsWith("http") ? path : "file://" + path;
        ImageLoader.getInstance().displayImage(uri, holder.img, options);
        // The listeners read the path from the tag to know which picture was tapped.
        holder.img.setTag(path);
        holder.img.setOnClickListener(showListener);
        holder.del.setTag(path);
        holder.del.setOnClickListener(delListener);
        // Visibility is set on every bind because holders are recycled.
        holder.del.setVisibility(del_able ? View.VISIBLE : View.GONE);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        ImageView del;

        ViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.picture_img);
            del = (ImageView) itemView.findViewById(R.id.picture_del);
        }
    }
}
