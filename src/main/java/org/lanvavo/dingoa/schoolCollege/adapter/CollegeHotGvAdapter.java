/*
 * Adapts a list of CollegeContentBean to a grid. Each cell inflates item_college_gv_course, sets
 * the title and loads the cover through Universal Image Loader with shared display options.
 * getCount reads the same list that getView indexes into, so the list must not change without
 * notifying the adapter.
 */
package org.lanvavo.dingoa.schoolCollege.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.schoolCollege.entity.CollegeContentBean;

import xtom.frame.BaseContextAdapter;

/**
 * 学院首页“热门”两列格子：每格封面和标题。点击由外面的 GridView 处理。
 */
public class CollegeHotGvAdapter extends BaseContextAdapter {
    /**
     * The caller's list is held by reference; edits to it need notifyDataSetChanged on this
     * adapter.
     */
    protected ArrayList<CollegeContentBean> datas;
    protected DisplayImageOptions options;

    public CollegeHotGvAdapter(Context context, ArrayList<CollegeContentBean> datas) {
        super(context);
        this.datas = datas;
        // One placeholder covers loading, empty URI and failure. RGB_565 uses 2 bytes per pixel
        // instead of 4, and covers are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_grid_image_default)
                .showImageForEmptyUri(R.drawable.pic_grid_image_default).showImageOnFail(R.drawable.pic_grid_image_default)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid instead of throwing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are. Title and image are both set on every bind, so no
        // content from the previous item stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_college_gv_course, parent, false);
        }
        CollegeContentBean bean = datas.get(position);
        ImageView pic = (ImageView) convertView.findViewById(R.id.college_gv_pic);
        TextView title = (TextView) convertView.findViewById(R.id.college_gv_title);
        title.setText(bean.getTitle());
        ImageLoader.getInstance().displayImage(bean.getImg(), pic, options, null);
        return convertView;
    }
}
