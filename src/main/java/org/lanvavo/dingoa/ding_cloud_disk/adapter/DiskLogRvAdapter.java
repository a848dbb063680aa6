/*
 * Lists disk log entries, one row per DiskLog, showing who acted, the entry's content and a
 * formatted time. setDatas replaces the backing list and refreshes every row, and getItemCount
 * treats a null list as empty.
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
import org.lanvavo.dingoa.ding_cloud_disk.entity.DiskLog;
import org.lanvavo.dingoa.util.TimeUtil;

public  class DiskLogRvAdapter extends RecyclerView.Adapter{
    Context context;
    ArrayList<DiskLog> datas;
    OnItemClickSomeThingListener onItemClickSomeThingListener;

    public DiskLogRvAdapter(Context context, ArrayList<DiskLog> datas) {
        this.context=context;
        this.datas=datas;
    }

    public void setDatas(ArrayList<DiskLog> datas) {
        this.datas=datas;
        this.notifyDataSetChanged();
    }

    /**
     * Every row shares one layout and one holder class, so no view-type override is needed and
     * onBindViewHolder can cast without checking.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View  view=LayoutInflater.from(context).inflate(R.layout.item_disk_log_rv,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // RecyclerView only passes positions below getItemCount, so datas.get stays in range as
        // long as the list is not shrunk without a notify call.
        ViewHolder holder=(ViewHolder) viewHolder;
        DiskLog log=datas.get(position);

        holder.opeName.setText(log.getNickname());
        holder.fileName.setText(log.getContent());
        // TimeUtil turns the entry's long timestamp into display text.
        holder.opeTime.setText(TimeUtil.TransLongTimeAndDateToS(log.getTimeLong()));

    }



    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    public interface  OnItemClickSomeThingListener{
        void clickItemListener(String content);
    }

    @Override
    public int getItemCount() {
        return datas==null?0:datas.size();
    }



    /**
     * Looks up the row widgets once, when the holder is created; a lookup returns null for an id
     * missing from the inflated layout.
     */
    public  static class ViewHolder extends RecyclerView.ViewHolder{
        public View rootView;
        public TextView opeName;
        public TextView opeType;
        public TextView fileName;
        public TextView opeTime;
        public ImageView mineDiskLine;


        public ViewHolder(View view) {
            super(view);
            this.rootView=view;
            opeName= (TextView) view.findViewById(R.id.opeName) ;
            opeType= (TextView) view.findViewById(R.id.opeType);
            fileName= (TextView) view.findViewById(R.id.fileName) ;
            opeTime= (TextView) view.findViewById(R.id.opeTime) ;
            mineDiskLine= (ImageView) view.findViewById(R.id.mineDiskLine) ;
        }
    }



}
