/*
 * Renders the items of a folder as RecyclerView rows from the item_disk_file_rv layout, hiding
 * that layout's extra-operations icon on every bind. Beans typed "0" are files, shown with a
 * name-based type icon and a size-and-time line. Any other type, null included, shows as a folder.
 * A row tap passes the row's bound position to the listener set through
 * setOnItemClickSomeThingListener, and taps made before a listener is registered do nothing.
 */
package org.lanvavo.dingoa.ding_cloud_disk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.FileTypeUtils2;
import com.brirobex.filemanager.FileUtils2;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingoa.util.TimeUtil;

public class FolderDetailsRvAdapter  extends RecyclerView.Adapter{
    Context context;
    ArrayList<FolderOrFileBean> datas;

    OnItemClickSomeThingListener onItemClickSomeThingListener;

    public FolderDetailsRvAdapter(Context context, ArrayList<FolderOrFileBean> datas) {
        this.context=context;
        this.datas=datas;
    }

    /**
     * Replaces the list reference and rebinds every row; a null list shows nothing, because
     * getItemCount returns 0 for it.
     */
    public void setDatas(ArrayList<FolderOrFileBean> datas) {
        this.datas=datas;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View  view=LayoutInflater.from(context).inflate(R.layout.item_disk_file_rv,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder=(ViewHolder) viewHolder;
        // Hidden on each bind rather than once in the holder, so any bind hides the icon whatever
        // the recycled holder showed before.
        holder.moreOpe.setVisibility(View.GONE);

        FolderOrFileBean folderOrFileBean=datas.get(position);
        // Putting the literal first tolerates a null type, which is then treated as a folder.
        if("0".equals(folderOrFileBean.getType())){//文件
            // Both branches set this line's visibility, since a recycled holder keeps whatever
            // visibility its previous row left.
            holder.fileSizeAndTime.setVisibility(View.VISIBLE);
            holder.fileName.setText(folderOrFileBean.getName());
            // The int code from getFileType picks the icon. Codes 1, 2, 3, 4, 6, 7 and 8 are
            // mapped, and any other value, 5 included, shows file_other.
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
            // Joins the formatted size and the formatted time with one space into a single line.
            holder.fileSizeAndTime.setText(FileUtils2.formatFileSize(folderOrFileBean.getSizeLong())+" "+TimeUtil.TransLongTimeAndDateToS(folderOrFileBean.getTimeLong()));

        }else{//文件夹
            holder.fileSizeAndTime.setVisibility(View.GONE);
            holder.fileTypeImg.setImageResource(R.drawable.folder_icon);
            holder.fileName.setText(folderOrFileBean.getName());
        }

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

    /**
     * Callbacks a host implements; here a row tap calls clickItemListener with the bound position.
     */
    public interface  OnItemClickSomeThingListener{
        void clickItemListener(int position);
        void clickItemOpeListener(int position);
    }

    @Override
    public int getItemCount() {
        return datas==null?0:datas.size();
    }



    /**
     * Resolves the row widgets, moreOpe included, once per holder, so binding only sets their
     * content.
     */
    public  static class ViewHolder extends RecyclerView.ViewHolder{
        public View rootView;
        public ImageView fileTypeImg;
        public TextView fileName;
        public TextView fileSizeAndTime;
        public ImageView moreOpe;
        public ImageView mineDiskLine;


        public ViewHolder(final View view) {
            super(view);
            this.rootView=view;
            fileTypeImg= (ImageView) view.findViewById(R.id.fileTypeImg) ;
            fileName= (TextView) view.findViewById(R.id.fileName) ;
            fileSizeAndTime= (TextView) view.findViewById(R.id.fileSizeAndTime) ;
            moreOpe= (ImageView) view.findViewById(R.id.moreOpe) ;
            mineDiskLine= (ImageView) view.findViewById(R.id.mineDiskLine) ;
        }
    }



}
