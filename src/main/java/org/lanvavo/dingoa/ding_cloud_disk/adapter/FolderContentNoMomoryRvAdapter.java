/*
 * Shows the items of a folder as RecyclerView rows, one per FolderOrFileBean, drawing files and
 * folders differently. A bean whose type is "0" is a file: it gets an icon chosen from its name
 * plus a size-and-time line. Any other type, null included, is a folder, shown with a folder icon
 * and no second line. Tapping a row reports its position to the registered
 * OnItemClickSomeThingListener. The host owns the list and swaps it through setDatas.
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

public class FolderContentNoMomoryRvAdapter extends RecyclerView.Adapter{
    Context context;
    ArrayList<FolderOrFileBean> datas;
    OnItemClickSomeThingListener onItemClickSomeThingListener;
    /**
     * Built once in the constructor. RGB_565 stores 2 bytes per pixel instead of the 4 used by
     * ARGB_8888, and images are cached both in memory and on disk.
     */
    DisplayImageOptions options;

    public FolderContentNoMomoryRvAdapter(Context context, ArrayList<FolderOrFileBean> datas) {
        this.context=context;
        this.datas=datas;
        options =new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void setDatas(ArrayList<FolderOrFileBean> datas) {
        this.datas=datas;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_mine_disk_no_momory_rv,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder=(ViewHolder) viewHolder;
        FolderOrFileBean folderOrFileBean=datas.get(position);
        // Putting the literal first keeps a null type from throwing; such a bean simply lands in
        // the folder branch.
        if("0".equals(folderOrFileBean.getType())){//文件
            // Visibility is set in both branches because holders are recycled. Without this, a
            // file bound into a holder last used for a folder would keep its line hidden, and a
            // folder would show stale text.
            holder.fileSizeAndTime.setVisibility(View.VISIBLE);
            holder.fileName.setText(folderOrFileBean.getName());
            // getFileType derives an int code from the file name. Codes 1, 2, 3, 4, 6, 7 and 8
            // each have their own icon, and every other code, 5 included, falls through to
            // file_other.
            int type = FileTypeUtils2.getFileType(folderOrFileBean.getName());
            if (type == 1) {
                holder.fileTypeImg.setImageResource(R.drawable.file_word);
            } else if (type == 2) {
                holder.fileTypeImg.setImageResource(R.drawable.file_excel);
            } else if (type == 3) {
                holder.fileTypeImg.setImageResource(R.drawable.file_ppt);
            } else if (type == 4) {
                holder.fileTypeImg.setImageResource(R.drawable.file_pdf);
            } else if (type == 6) {
                holder.fileTypeImg.setImageResource(R.drawable.file_mp3);
            } else if (type == 7) {
                holder.fileTypeImg.setImageResource(R.drawable.file_video);
            } else if (type == 8) {
                holder.fileTypeImg.setImageResource(R.drawable.file_txt);
            }else{
                holder.fileTypeImg.setImageResource(R.drawable.file_other);
            }
            // Builds one line from the formatted size, a single space and the formatted time, both
            // taken from the bean's long fields.
            holder.fileSizeAndTime.setText(FileUtils2.formatFileSize(folderOrFileBean.getSizeLong())+" "+TimeUtil.TransLongTimeAndDateToS(folderOrFileBean.getTimeLong()));

        }else{//文件夹
            holder.fileSizeAndTime.setVisibility(View.GONE);
            holder.fileTypeImg.setImageResource(R.drawable.folder_icon);
            holder.fileName.setText(folderOrFileBean.getName());
        }

        // Each bind sets a new listener that replaces the holder's previous one, so a recycled
        // holder reports the position it was last bound with rather than an earlier one.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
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

    public interface  OnItemClickSomeThingListener{
        void clickItemListener(int position);
    }

    @Override
    public int getItemCount() {
        return datas==null?0:datas.size();
    }



    /**
     * Caches the four row widgets once per holder, so binding never calls findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public View rootView;
        public ImageView fileTypeImg;
        public TextView fileName;
        public TextView fileSizeAndTime;
        public ImageView mineDiskLine;


        public ViewHolder(final View view) {
            super(view);
            this.rootView=view;
            fileTypeImg= (ImageView) view.findViewById(R.id.fileTypeImg) ;
            fileName= (TextView) view.findViewById(R.id.fileName) ;
            fileSizeAndTime= (TextView) view.findViewById(R.id.fileSizeAndTime) ;
            mineDiskLine= (ImageView) view.findViewById(R.id.mineDiskLine) ;
        }
    }



}
