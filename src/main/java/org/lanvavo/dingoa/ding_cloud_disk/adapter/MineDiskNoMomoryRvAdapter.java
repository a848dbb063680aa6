/*
 * Shows the user's cloud-disk listing in a RecyclerView, with one fixed extra row on top that
 * opens the files waiting to be uploaded. The caller hands in a list of FolderOrFileBean items,
 * which setDatas can replace later. The adapter maps adapter position p to list index p-1. Each
 * bound row reports taps through OnItemClickSomeThingListener with the raw adapter position, so
 * the receiver must treat 0 as the pending-upload row and subtract one for list entries.
 */
package org.lanvavo.dingoa.ding_cloud_disk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.brirobex.filemanager.FileTypeUtils2;
import com.brirobex.filemanager.FileUtils2;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingoa.util.TimeUtil;

public class MineDiskNoMomoryRvAdapter extends RecyclerView.Adapter  {

    /**
     * The caller's own list, not a copy. It may be null, in which case only the fixed top row is
     * shown.
     */
    ArrayList<FolderOrFileBean> datas;
    DisplayImageOptions options;
    Context context;
    OnItemClickSomeThingListener onItemClickSomeThingListener;

    public MineDiskNoMomoryRvAdapter(Context context, ArrayList<FolderOrFileBean> datas) {
        this.context=context;
        this.datas=datas;

        // Images are decoded at RGB_565, two bytes per pixel, and kept in both the memory and disk
        // caches.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();


    }

    /**
     * Swaps in the new list reference and redraws every row; the fixed top row stays at position
     * 0.
     */
    public void setDatas(ArrayList<FolderOrFileBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_mine_disk_no_momory_rv,parent,false);
        ViewHolder viewHolder=new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder= (ViewHolder) holder;


        // the first row is the fixed entry for files waiting to be uploaded
        if(position ==0 ){
            viewHolder.fileTypeImg.setImageResource(R.drawable.folder_icon);
            viewHolder.fileSizeAndTime.setVisibility(View.GONE);
            viewHolder.fileName.setText("待上传文件");

        }else {

            // The index is shifted by one because position 0 is taken by the fixed row: with three
            // items there are four rows, and position 3 reads datas.get(2).
            FolderOrFileBean folderOrFileBean=datas.get(position-1);
            // Only type "0" is drawn as a file with a size and time line; any other value, null
            // included, falls to the folder branch.
            if("0".equals(folderOrFileBean.getType())){
                viewHolder.fileSizeAndTime.setVisibility(View.VISIBLE);
                viewHolder.fileName.setText(folderOrFileBean.getName());
                int fileType=FileTypeUtils2.getFileType(folderOrFileBean.getName());
                // The icon code is computed from the name alone, and codes without a branch here,
                // such as 5, get the generic file_other icon.
                if(fileType==1)
                    viewHolder.fileTypeImg.setImageResource(R.drawable.file_word);
                else if(fileType==2)
                    viewHolder.fileTypeImg.setImageResource(R.drawable.file_excel);
                else if(fileType==3)
                    viewHolder.fileTypeImg.setImageResource(R.drawable.file_ppt);
                else if(fileType==4)
                    viewHolder.fileTypeImg.setImageResource(R.drawable.file_pdf);
                else if(fileType==6)
                    viewHolder.fileTypeImg.setImageResource(R.drawable.file_mp3);
                else if(fileType==7)
                    viewHolder.fileTypeImg.setImageResource(R.drawable.file_video);
                else if(fileType==8)
                    viewHolder.fileTypeImg.setImageResource(R.drawable.file_txt);
                else
                    viewHolder.fileTypeImg.setImageResource(R.drawable.file_other);
                // Size and time share one label, separated by a single space.
                viewHolder.fileSizeAndTime.setText(FileUtils2.formatFileSize(folderOrFileBean.getSizeLong())+ " "+TimeUtil.TransLongTimeAndDateToS(folderOrFileBean.getTimeLong()));
            }else {
                // Hidden here because a recycled holder may last have shown a file row with this
                // line visible.
                viewHolder.fileSizeAndTime.setVisibility(View.GONE);
                viewHolder.fileTypeImg.setImageResource(R.drawable.folder_icon);
                viewHolder.fileName.setText(folderOrFileBean.getName());
            }
        }



        // The listener is read when the tap happens, not at bind time, so one set after binding
        // still receives taps. The value passed is the adapter position, not the list index.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickSomeThingListener!=null){
                    onItemClickSomeThingListener.clickItemListener(position);
                }
            }
        });
    }




    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    @Override
    public int getItemCount() {
        // One more than the list size to make room for the fixed top row; a null list still yields
        // that single row, which never touches datas.
        return datas==null?1:datas.size()+1;
    }


    /**
     * Looks up the row's child views once when the row is inflated, so rebinding only sets their
     * content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView fileTypeImg;
        public TextView fileName;
        public TextView fileSizeAndTime;
        public ImageView mineDiskLine;

        public ViewHolder(View itemView) {
            super(itemView);

            this.rootView=itemView;
            fileTypeImg=(ImageView)itemView.findViewById(R.id.fileTypeImg);
            fileName=(TextView)itemView.findViewById(R.id.fileName);
            fileSizeAndTime=(TextView) itemView.findViewById(R.id.fileSizeAndTime);
            mineDiskLine=(ImageView) itemView.findViewById(R.id.mineDiskLine);

        }
    }

    public interface OnItemClickSomeThingListener {
        /**
         * Receives the tapped adapter position, where 0 is the pending-upload row and n is
         * datas.get(n-1).
         */
        void clickItemListener(int position);

    }


}
