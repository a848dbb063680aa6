/*
 * Shows a list of FolderOrFileBean entries as RecyclerView rows and reports taps back to the
 * caller. Each row uses the shared item_disk_folder_rv layout, shows only the entry's name and
 * hides the extra-action icon. A tap on a row is passed on as that row's position to the one
 * optional listener. The list is given at construction and can be replaced later through setDatas.
 */
package org.lanvavo.dingoa.ding_cloud_disk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.entity.FolderOrFileBean;

public class UploadDiskCatalogRvAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList<FolderOrFileBean> datas ;  //数据
    /**
     * Stays null until setOnItemClickSomeThingListener is called, and taps are dropped while it is
     * null.
     */
    OnItemClickSomeThingListener onItemClickSomeThingListener; //点击事件

    public UploadDiskCatalogRvAdapter(Context context, ArrayList<FolderOrFileBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setDatas(ArrayList<FolderOrFileBean> datas) {
        this.datas = datas;
        // Rebinds every row, so the replaced list is shown in full at once.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_disk_folder_rv, parent, false);
        return new ViewHolder(view);
    }

    //viewholder的点击事件
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // The layout's extra-action icon is hidden on every bind, so recycled rows never show it
        // for upload-target entries.
        holder.moreOpe.setVisibility(View.GONE);
        holder.fileName.setText(datas.get(position).getName());

        // A new listener replaces the old one on each bind, so a recycled row reports the position
        // it was last bound to.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemClickSomeThingListener) {
                    onItemClickSomeThingListener.clickItemListener(position);
                }
            }
        });
    }

    //接口
    public interface OnItemClickSomeThingListener {
        void clickItemListener(int position);
    }

    //接口便于点击事件
    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built with null and filled later
        // through setDatas.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Finds the row's views once from item_disk_folder_rv. Binding uses only rootView, fileName
     * and moreOpe, so the other views keep whatever the layout gives them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ImageView fileTypeImg;
        public TextView fileName,fileSizeAndTime;
        public ImageView moreOpe,mineDiskLine;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.fileTypeImg = (ImageView) rootView.findViewById(R.id.fileTypeImg);
            this.fileName = (TextView) rootView.findViewById(R.id.fileName);
            this.fileSizeAndTime= (TextView) rootView.findViewById(R.id.fileSizeAndTime);
            this.moreOpe = (ImageView) rootView.findViewById(R.id.moreOpe);
            this.mineDiskLine = (ImageView) rootView.findViewById(R.id.mineDiskLine);

        }
    }

}
