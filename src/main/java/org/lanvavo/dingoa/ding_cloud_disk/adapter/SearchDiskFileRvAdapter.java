/*
 * Shows cloud-disk search results in a RecyclerView and colors the part of each name that matches
 * the current keyword. setDatas replaces the result list and the keyword in one step and then
 * redraws. Binding tries an exact-case match first and falls back to a case-insensitive search.
 * Folders (type "1") get a folder icon without the size line, and everything else is drawn as a
 * file. Row and button taps go to OnItemClickSomeThingListener with the row position.
 */
package org.lanvavo.dingoa.ding_cloud_disk.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

public class SearchDiskFileRvAdapter extends RecyclerView.Adapter  {

    /**
     * Starts empty, so rows can be counted before setDatas is called. setDatas can still store
     * null here, which getItemCount treats as empty.
     */
    ArrayList<FolderOrFileBean> datas=new ArrayList<>();
    Context context;
    OnItemClickSomeThingListener onItemClickSomeThingListener;
    /**
     * Starting value until the constructor sets it. When it is null or empty, names are shown
     * without highlighting.
     */
    String keyword="";
    public SearchDiskFileRvAdapter(Context context,String keyword) {
        this.context=context;
        this.keyword=keyword;
    }

    /**
     * Both values are swapped before the single redraw, so no row is drawn with the new list and
     * the old keyword.
     */
    public void setDatas(ArrayList<FolderOrFileBean> datas,String keyword) {
        this.datas = datas;
        this.keyword=keyword;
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
        FolderOrFileBean folderOrFileBean=datas.get(position);
        // TextUtils.isEmpty covers both a null and an empty keyword, so neither reaches contains
        // or indexOf below.
        if(TextUtils.isEmpty(keyword)){
            viewHolder.fileName.setText(folderOrFileBean.getName());
        }else {
            // Exact-case match, where only the first occurrence is colored. For the name
            // "Report.doc" and the keyword "port", start is 2 and the span covers indices 2 to 6,
            // the letters "port".
            if(folderOrFileBean.getName().contains(keyword)){
                int start=folderOrFileBean.getName().indexOf(keyword);
                SpannableStringBuilder builder = new SpannableStringBuilder(folderOrFileBean.getName());
                ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(context,R.color.appcolor));
                // With EXCLUSIVE_INCLUSIVE, text inserted at the span's end would take the color
                // and text inserted at its start would not. The text is not edited after this
                // point.
                builder.setSpan(redSpan, start, keyword.length()+start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                viewHolder.fileName.setText(builder);
            }else {

                // case-insensitive match of the keyword
                String lowerCaseKeyWord=keyword.toLowerCase();
                String lowerCaseWord=folderOrFileBean.getName().toLowerCase();
                int start=lowerCaseWord.indexOf(lowerCaseKeyWord);
                SpannableStringBuilder builder = new SpannableStringBuilder(folderOrFileBean.getName());
                ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(context,R.color.appcolor));
                builder.setSpan(redSpan, start, keyword.length()+start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                viewHolder.fileName.setText(builder);

            }
        }


        // Only type "1" is a folder; any other value, null included, is drawn as a file.
        if("1".equals(folderOrFileBean.getType())){
            viewHolder.fileSizeAndTime.setVisibility(View.GONE);
            viewHolder.fileTypeImg.setImageResource(R.drawable.folder_icon);
        }else {
            // As in the disk listing, the icon code is computed from the name, and codes without a
            // branch use file_other.
            int fileType= FileTypeUtils2.getFileType(folderOrFileBean.getName());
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

            // Made visible again because a recycled holder may last have shown a folder, which
            // hides this line.
            viewHolder.fileSizeAndTime.setVisibility(View.VISIBLE);
            viewHolder.fileSizeAndTime.setText(FileUtils2.formatFileSize(folderOrFileBean.getSizeLong())+" "+ TimeUtil.TransLongTimeAndDateToS(folderOrFileBean.getTimeLong()));
        }
        // Both handlers read the listener at tap time and pass the row position, which is the
        // index into datas.
        viewHolder.moreOpe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickSomeThingListener!=null){
                    onItemClickSomeThingListener.clickItemOpeListener(position);
                }
            }
        });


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
        // A null list from setDatas shows no rows instead of failing in onBindViewHolder.
        return datas==null?0:datas.size();
    }


    /**
     * Caches the child views, including the extra-operation button, once per inflated row.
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
         * clickItemListener receives taps on the whole row and clickItemOpeListener taps on the
         * extra-operation button.
         */
        void clickItemListener(int position);
        void clickItemOpeListener(int position);

    }


}
