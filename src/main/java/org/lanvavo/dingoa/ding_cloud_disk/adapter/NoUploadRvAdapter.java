/*
 * Lists local FileInfo records in a RecyclerView, one row per entry with no extra rows. Each row
 * shows the name, size text, time and an icon chosen from the record's stored type code. The
 * selectUpload flag, fixed at construction, decides whether rows show their extra-operation
 * button. Taps on a row and on that button go to the two callbacks of OnItemClickSomeThingListener
 * with the row position, which equals the list index.
 */
package org.lanvavo.dingoa.ding_cloud_disk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.FileInfo;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.util.TimeUtil;

public class NoUploadRvAdapter extends RecyclerView.Adapter  {

    ArrayList<FileInfo> datas;
    Context context;
    OnItemClickSomeThingListener onItemClickSomeThingListener;
    /**
     * When true, rows hide the extra-operation button. It is set only in the constructor, so
     * changing mode needs a new adapter.
     */
    boolean selectUpload;

    public NoUploadRvAdapter(Context context, ArrayList<FileInfo> datas,boolean selectUpload) {
        this.context=context;
        this.datas=datas;
        this.selectUpload=selectUpload;
    }

    /**
     * Keeps the passed list itself and redraws all rows.
     */
    public void setDatas(ArrayList<FileInfo> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_disk_file_rv,parent,false);
        ViewHolder viewHolder=new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder= (ViewHolder) holder;


        // Position maps straight to the list index because this adapter adds no header row.
        FileInfo fileInfo=datas.get(position);

        viewHolder.fileName.setText(fileInfo.getName());
        viewHolder.fileSizeAndTime.setText(fileInfo.getSizeString()+" "+ TimeUtil.TransLongTimeAndDateToS(fileInfo.getTime()));
        // The icon comes from the type already stored in FileInfo rather than from the name. Any
        // code without a branch, such as 5, falls to file_other.
        if(fileInfo.getType()==1)
            viewHolder.fileTypeImg.setImageResource(R.drawable.file_word);
        else if(fileInfo.getType()==2)
            viewHolder.fileTypeImg.setImageResource(R.drawable.file_excel);
        else if(fileInfo.getType()==3)
            viewHolder.fileTypeImg.setImageResource(R.drawable.file_ppt);
        else if(fileInfo.getType()==4)
            viewHolder.fileTypeImg.setImageResource(R.drawable.file_pdf);
        else if(fileInfo.getType()==6)
            viewHolder.fileTypeImg.setImageResource(R.drawable.file_mp3);
        else if(fileInfo.getType()==7)
            viewHolder.fileTypeImg.setImageResource(R.drawable.file_video);
        else if(fileInfo.getType()==8)
            viewHolder.fileTypeImg.setImageResource(R.drawable.file_txt);
        else
            viewHolder.fileTypeImg.setImageResource(R.drawable.file_other);

        // Visibility is set in both branches because a recycled holder may keep the state from an
        // earlier bind.
        if(selectUpload)
            viewHolder.moreOpe.setVisibility(View.GONE);
        else
            viewHolder.moreOpe.setVisibility(View.VISIBLE);
        // The handler is attached even in select mode, but a GONE view receives no taps, so it
        // fires only when the button is shown.
        viewHolder.moreOpe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickSomeThingListener!=null){
                    onItemClickSomeThingListener.clickItemOpeListener(position);
                }
            }
        });

        // The listener is read at tap time, so one set after binding still receives the position.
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
        // A null list counts as empty, so no row is bound and datas.get is never reached.
        return datas==null?0:datas.size();
    }


    /**
     * Caches the child views, including the extra-operation button, when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView fileTypeImg;
        public TextView fileName;
        public TextView fileSizeAndTime;
        public ImageView moreOpe;
        public ImageView mineDiskLine;

        public ViewHolder(View itemView) {
            super(itemView);

            this.rootView=itemView;
            fileTypeImg=(ImageView)itemView.findViewById(R.id.fileTypeImg);
            fileName=(TextView)itemView.findViewById(R.id.fileName);
            fileSizeAndTime=(TextView) itemView.findViewById(R.id.fileSizeAndTime);
            moreOpe=(ImageView) itemView.findViewById(R.id.moreOpe);
            mineDiskLine=(ImageView) itemView.findViewById(R.id.mineDiskLine);

        }
    }

    public interface OnItemClickSomeThingListener {
        /**
         * clickItemListener fires for a tap anywhere on the row and clickItemOpeListener for the
         * button; both receive the list index.
         */
        void clickItemListener(int position);
        void clickItemOpeListener(int position);

    }


}
