/*
 * Shows upload records held as UploadFileData in a RecyclerView. Each row's status text and
 * buttons are derived from the record's success, failure and progress fields. The cancel and retry
 * buttons post "event_upload_file_cancel" or "event_upload_file_retry" with the record on the
 * RxBus singleton, and whatever subscribes to those events drives the upload. Progress changes
 * come back through update, which finds the row by objectKey and redraws only that row.
 */
package org.lanvavo.dingoa.ding_cloud_disk.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.FileTypeUtils2;
import com.brirobex.filemanager.FileUtils2;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.service.UploadFileData;
import org.lanvavo.dingoa.ding_cloud_disk.service.UploadFileManager;
import org.lanvavo.dingoa.rxbus.RxBus;
import org.lanvavo.dingoa.util.TimeUtil;

import xtom.frame.util.ToastUtil;

public class SendRecordRvAdapter extends RecyclerView.Adapter<SendRecordRvAdapter.ViewHolder> {

    /**
     * Replaced with the caller's list by the constructor and by setDatas. It may become null,
     * which getItemCount and getmDatas treat as empty.
     */
    private List<UploadFileData> mDatas = new ArrayList<>();
    private Context context;

    public SendRecordRvAdapter(Context context,List<UploadFileData> mDatas) {
        this.context=context;
        this.mDatas = mDatas;
    }



    public void setDatas(List<UploadFileData> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(context).inflate(R.layout.item_send_record_rv,parent,false);
        ViewHolder viewHolder=new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final ViewHolder viewHolder=holder;
        final UploadFileData folderOrFileBean=mDatas.get(position);
        // Each record's bundle must hold "size" and "upload_time" as strings that Long.parseLong
        // accepts, or binding throws NumberFormatException.
        viewHolder.fileSizeAndTime.setText(FileUtils2.formatFileSize(Long.parseLong(folderOrFileBean.bundle.get("size")))+"  "+
                TimeUtil.TransLongTimeAndDateToS(Long.parseLong(folderOrFileBean.bundle.get("upload_time"))));

             viewHolder.fileName.setText(folderOrFileBean.bundle.get("name"));


            // The icon code is computed from the stored name, and codes without a branch, such as
            // 5, use file_other.
            int fileType= FileTypeUtils2.getFileType(folderOrFileBean.bundle.get("name"));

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


         // Success is checked before failure, so a record with both flags at 1 shows as completed.
         // Only when neither flag is 1 does progress decide between waiting and in progress.
         if(folderOrFileBean.isSuccess==1){
             viewHolder.fileSentResult.setText("上传完成");
             viewHolder.fileSendClose.setVisibility(View.GONE);
             viewHolder.fileFailRetry.setVisibility(View.GONE);
         }else if(folderOrFileBean.isFailure==1){
             viewHolder.fileSentResult.setText("上传失败");
             viewHolder.fileFailRetry.setVisibility(View.VISIBLE);
             viewHolder.fileSendClose.setVisibility(View.GONE);
         }else {
             // Progress 0 means the upload has not started, so the waiting status is shown and
             // neither button is offered.
             if(folderOrFileBean.progress==0){
                 viewHolder.fileSentResult.setText("等待上传");
                 viewHolder.fileFailRetry.setVisibility(View.GONE);
                 viewHolder.fileSendClose.setVisibility(View.GONE);
             }else {
                 NumberFormat numberFormat=NumberFormat.getInstance();
                 numberFormat.setMaximumFractionDigits(0);
                 // The percentage is progress times 100 over totel, cut to a whole number. For
                 // example, progress 512 of totel 2048 gives 25, shown after the in-progress
                 // label.
                 viewHolder.fileSentResult.setText("上传中 "+(int)(folderOrFileBean.progress*100/folderOrFileBean.totel)+"%");
                 // Only a running upload offers cancel, and only a failed one offers retry.
                 viewHolder.fileSendClose.setVisibility(View.VISIBLE);
                 viewHolder.fileFailRetry.setVisibility(View.GONE);
             }
         }


        // The button hides itself at once, so a second tap cannot post another cancel before the
        // row is rebound.
        viewHolder.fileSendClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.fileSendClose.setVisibility(View.GONE);
                RxBus.getInstance().post("event_upload_file_cancel",folderOrFileBean);
            }
        });

        viewHolder.fileFailRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no active network, no retry event is posted and the user gets a long toast
                // instead.
                if(!hasNetWork())
                    ToastUtil.showLongToast(context,"无网络连接，请检查网络设置");
                else {
                    // The upload manager is initialized with this record's "user_id" before the
                    // retry event is posted, so that step is done before any subscriber acts on
                    // the event.
                    UploadFileManager.getInstance().init(context,folderOrFileBean.bundle.get("user_id"));
                    RxBus.getInstance().post("event_upload_file_retry", folderOrFileBean);
                }
            }
        });
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as no
     * network here, as does a network that is not available.
     */
    public boolean hasNetWork() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkinfo = cm.getActiveNetworkInfo();
        return  (netWorkinfo != null && netWorkinfo.isAvailable());

    }



    /**
     * Swaps in the new record at the row whose objectKey matches and redraws only that row. A
     * record with an unknown key is ignored, not appended.
     */
    public void update(UploadFileData uploadFileData){
        int index= findCurrentPosition(uploadFileData.objectKey);
        if(index!=-1){
            mDatas.set(index,uploadFileData);
            notifyItemChanged(index);
        }
    }


    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public List<UploadFileData> getmDatas() {
        // A null list yields a new empty list on each call, so changes made to that list do not
        // reach the adapter.
        return mDatas==null?new ArrayList<UploadFileData>():mDatas;
    }

    /**
     * A linear scan that returns the first index whose objectKey equals key, or -1 when none
     * matches or the list is null or empty. TextUtils.equals treats two nulls as equal.
     */
    public int findCurrentPosition(String key){
        if(mDatas==null|| mDatas.isEmpty())
            return -1;
        for (int n=0;n<mDatas.size();n++){
             if(TextUtils.equals(mDatas.get(n).objectKey,key))
                 return n;
        }
        return -1;
    }


    private OnItemClickSomeThingListener onItemClickSomeThingListener;


    public interface OnItemClickSomeThingListener {
        /**
         * The callback is keyed by the record's objectKey rather than by a row position.
         */
        void clickItemListener(String objectKey);

    }

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }


    /**
     * A non-static inner class that caches the status text, cancel and retry views once per
     * inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView fileTypeImg;
        public TextView fileName;
        public TextView fileSizeAndTime;
        public TextView fileSentResult;
        public ImageView fileSendClose;
        public TextView  fileFailRetry;
        public ImageView mineDiskLine;

        public ViewHolder(View itemView) {
            super(itemView);

            this.rootView=itemView;
            fileTypeImg=(ImageView)itemView.findViewById(R.id.fileTypeImg);
            fileName=(TextView)itemView.findViewById(R.id.fileName);
            fileSizeAndTime=(TextView) itemView.findViewById(R.id.fileSizeAndTime);
            fileSentResult=(TextView) itemView.findViewById(R.id.fileSentResult);
            fileSendClose=(ImageView) itemView.findViewById(R.id.fileSendClose);
            fileFailRetry=(TextView) itemView.findViewById(R.id.fileFailRetry);
            mineDiskLine=(ImageView) itemView.findViewById(R.id.mineDiskLine);

        }
    }

}
