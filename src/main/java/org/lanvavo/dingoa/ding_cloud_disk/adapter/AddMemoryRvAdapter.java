/*
 * Shows storage expansion records as RecyclerView rows, one row per AddMemoryRecord in the list.
 * Each row shows the creation time, the capacity with a "G" suffix and the start and end dates
 * stacked around a separator. It also shows a status label whose text and colour depend on the
 * record's expiration string. The list can be swapped at any time through setDatas, and a null
 * list gives an empty view.
 */
package org.lanvavo.dingoa.ding_cloud_disk.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.entity.AddMemoryRecord;
import org.lanvavo.dingoa.util.TimeUtil;

public class AddMemoryRvAdapter extends RecyclerView.Adapter {
    /**
     * Replaced by the constructor argument, so it can end up null; getItemCount reports zero rows
     * in that case.
     */
    ArrayList<AddMemoryRecord> datas = new ArrayList<>();
    Context context;

    public AddMemoryRvAdapter(Context context, ArrayList<AddMemoryRecord> listInfos) {
        this.context = context;
        datas = listInfos;
    }

    /**
     * Swaps the list reference and redraws every row; passing null leaves the view empty rather
     * than failing.
     */
    public void setDatas(ArrayList<AddMemoryRecord> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cloudView;
        // Inflating against the parent with attachToRoot false keeps the parent's layout params
        // and lets RecyclerView attach the row itself.
        cloudView = LayoutInflater.from(context).inflate(R.layout.item_add_momory_rv, parent, false);
        RecyclerView.ViewHolder holder = new ViewHolder(cloudView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        ViewHolder holder = (ViewHolder) recyclerHolder;
        AddMemoryRecord record = datas.get(position);

        holder.addTime.setText(TimeUtil.TransLongTimeAndDateToS(record.getCreateTimeLong()));
        holder.addSize.setText(record.getCapacity() + "G");
        // Start and end dates go on three lines, with the separator on the middle one.
        holder.startAndEndTime.setText(record.getStartDate() + "\n至\n" + record.getEndDate());
        // Status rule: an empty expiration shows a normal label in gray. "0" shows the
        // expired-and-renew label in red. Any other value is a day count, so "5" becomes "5天后到期"
        // in red.
        if (TextUtils.isEmpty(record.getExpiration())) {
            holder.status.setText("正常");
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.gray88));
        } else {
            if ("0".equals(record.getExpiration())) {
                holder.status.setText("已过期，续费");
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.disk_red1));
            } else {
                holder.status.setText(record.getExpiration() + "天后到期");
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.disk_red1));
            }
        }
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with a null list.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Looks up each row's child views once at inflation, so binding a recycled row needs no
     * further findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public ImageView mineDiskLine;
        public TextView addTime;
        public TextView addSize;
        public TextView startAndEndTime;
        public TextView status;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.addTime = (TextView) rootView.findViewById(R.id.addTime);
            this.addSize = (TextView) rootView.findViewById(R.id.addSize);
            this.startAndEndTime = (TextView) rootView.findViewById(R.id.startAndEndTime);
            this.status = (TextView) rootView.findViewById(R.id.status);
            this.mineDiskLine = (ImageView) rootView.findViewById(R.id.mineDiskLine);
        }
    }


    //=============================设置监听=================================

    OnItemClickSomeThingListener onItemClickSomeThingListener;

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    public interface OnItemClickSomeThingListener {
        void clickItemListener(String groupID);
    }
}
