/*
 * Feeds a RecyclerView that shows a date header followed by one row per RadioItemlistBean, so
 * adapter position p always maps to datas index p-1. getItemViewType picks a row kind from the
 * item's audio_type string, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills it and colours the row by its isPlaying string. Taps are not acted on
 * here; they are forwarded with the data index to an OnItemClickSomeThingListener, which decides
 * what playing or opening details means. setDatas swaps the list and triggers a full rebind.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.RadioItemlistBean;

/**
 * 电台adapter
 */
public class RadioStationRvAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; only the
     * header is chosen by position, and the other four are chosen by the item's audio_type.
     */
    static final int TYPE_HEADER = 1;    //说明是带有Header的
    static final int TYPE_NORMAL = 2;
    static final int TYPE_HISTORY_TITLE = 3;
    static final int TYPE_HISTORY_NORMAL = 4;
    static final int TYPE_HOT = 5;

    /**
     * Items for the rows after the header; row 0 is the header, so the item count is this size
     * plus one.
     */
    ArrayList<RadioItemlistBean> datas = new ArrayList<>();
    Context context;

    /**
     * Header texts, set once in the constructor and written into the header row each time position
     * 0 is bound.
     */
    String month;
    String day;

    public RadioStationRvAdapter(Context context, String month, String day, ArrayList<RadioItemlistBean> datas) {
        this.context = context;
        this.month = month;
        this.day = day;
        this.datas = datas;
    }

    /**
     * Swaps in a new list and asks the RecyclerView to rebind every row; a null list still leaves
     * the header, because getItemCount then returns 1.
     */
    public void setDatas(ArrayList<RadioItemlistBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return TYPE_HEADER;
        }else{
            RadioItemlistBean radioItemlistBean = datas.get(position-1);
            if("4".equals(radioItemlistBean.getAudio_type())){
                return TYPE_HISTORY_TITLE;
            }else if("3".equals(radioItemlistBean.getAudio_type())){
                return TYPE_HISTORY_NORMAL;
            }else if("1".equals(radioItemlistBean.getAudio_type())){
                return TYPE_HOT;
            }else{
                return TYPE_NORMAL;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the header plus one row per item; with null datas only the header is shown.
        return datas == null ? 1 : datas.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each of the five codes getItemViewType can return maps to its own layout and holder
        // class; onBindViewHolder later tells the rows apart by holder class rather than by view
        // type.
        RecyclerView.ViewHolder recyclerHolder = null;
        View view = null;
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(context).inflate(R.layout.item_everyday_radio_title_rv, parent, false);
            recyclerHolder = new ViewHolderHeader(view);
        } else if (viewType == TYPE_NORMAL) {
            view = LayoutInflater.from(context).inflate(R.layout.item_radio_normal_rv, parent, false);
            recyclerHolder = new ViewHolderNormal(view);
        } else if (viewType == TYPE_HOT) {
            view = LayoutInflater.from(context).inflate(R.layout.item_radio_hot_rv, parent, false);
            recyclerHolder = new ViewHolderHot(view);
        } else if (viewType == TYPE_HISTORY_TITLE) {
            view = LayoutInflater.from(context).inflate(R.layout.item_radio_history_title_rv, parent, false);
            recyclerHolder = new ViewHolderHistoryTitle(view);
        } else if (viewType == TYPE_HISTORY_NORMAL) {
            view = LayoutInflater.from(context).inflate(R.layout.item_radio_history_normal_rv, parent, false);
            recyclerHolder = new ViewHolderHistoryNormal(view);
        }
        return recyclerHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Branches on holder class; data rows read datas at position-1 because position 0 is taken
        // by the header.
        if (holder instanceof ViewHolderHeader) {
            ViewHolderHeader viewHolderHeader = (ViewHolderHeader) holder;
            viewHolderHeader.todayMonthTv.setText(month);
            viewHolderHeader.todayDataTv.setText(day);
        }else if (holder instanceof ViewHolderHot){
            ViewHolderHot viewHolderHot = (ViewHolderHot) holder;
            final RadioItemlistBean radioItemlistBean = datas.get(position-1);
            viewHolderHot.itemTitleTv.setText(radioItemlistBean.getTitle());
            // isPlaying "1" highlights the row and shows the pause icon, "2" keeps the highlight
            // but shows the play icon, and anything else restores the white background, gray title
            // and play icon. Each branch sets all three properties, so a recycled holder never
            // keeps the look of its previous item.
            if("1".equals(radioItemlistBean.getIsPlaying())){
                viewHolderHot.itemLl.setBackgroundColor(context.getResources().getColor(R.color.radio_play_bg));
                viewHolderHot.itemTitleTv.setTextColor(context.getResources().getColor(R.color.appcolor));
                viewHolderHot.itemPlayIv.setImageResource(R.drawable.radio_pause_icon);
            }else if("2".equals(radioItemlistBean.getIsPlaying())){
                viewHolderHot.itemLl.setBackgroundColor(context.getResources().getColor(R.color.radio_play_bg));
                viewHolderHot.itemTitleTv.setTextColor(context.getResources().getColor(R.color.appcolor));
                viewHolderHot.itemPlayIv.setImageResource(R.drawable.radio_play_icon);
            }else {
                viewHolderHot.itemLl.setBackgroundColor(context.getResources().getColor(R.color.white));
                viewHolderHot.itemTitleTv.setTextColor(context.getResources().getColor(R.color.gray55));
                viewHolderHot.itemPlayIv.setImageResource(R.drawable.radio_play_icon);
            }
            // position and the item are captured at bind time, so the listener receives the data
            // index (position-1) and the isPlaying value the row was drawn with; a tap on adapter
            // row 4, for example, reports index 3.
            viewHolderHot.itemPlayIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickSomeThingListener != null){
                        onItemClickSomeThingListener.clickItemPlayListener(position-1, radioItemlistBean.getIsPlaying());
                    }
                }
            });
        }else if (holder instanceof ViewHolderNormal) {
            ViewHolderNormal viewHolderNormal = (ViewHolderNormal) holder;
            final RadioItemlistBean radioItemlistBean = datas.get(position-1);
            viewHolderNormal.itemTitleTv.setText(radioItemlistBean.getTitle());
            if("1".equals(radioItemlistBean.getIsPlaying())){
                viewHolderNormal.itemLl.setBackgroundColor(context.getResources().getColor(R.color.radio_play_bg));
                viewHolderNormal.itemTitleTv.setTextColor(context.getResources().getColor(R.color.appcolor));
                viewHolderNormal.itemPlayIv.setImageResource(R.drawable.radio_pause_icon);
            }else if("2".equals(radioItemlistBean.getIsPlaying())){
                viewHolderNormal.itemLl.setBackgroundColor(context.getResources().getColor(R.color.radio_play_bg));
                viewHolderNormal.itemTitleTv.setTextColor(context.getResources().getColor(R.color.appcolor));
                viewHolderNormal.itemPlayIv.setImageResource(R.drawable.radio_play_icon);
            }else {
                viewHolderNormal.itemLl.setBackgroundColor(context.getResources().getColor(R.color.white));
                viewHolderNormal.itemTitleTv.setTextColor(context.getResources().getColor(R.color.gray55));
                viewHolderNormal.itemPlayIv.setImageResource(R.drawable.radio_play_icon);
            }
            // Normal rows are the only kind that show the description and accept a tap on the
            // whole row.
            viewHolderNormal.itemBrifeTv.setText(radioItemlistBean.getTitledesc());
            // A row tap passes the item's cid, sid, title, audio_type and isPlaying together with
            // the data index, so the listener can open details without reading datas itself.
            viewHolderNormal.itemLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickSomeThingListener != null){
                        onItemClickSomeThingListener.clickItemIntoDetailsListener(position-1, radioItemlistBean.getCid(), radioItemlistBean.getSid(),
                                radioItemlistBean.getTitle(), radioItemlistBean.getAudio_type(), radioItemlistBean.getIsPlaying());
                    }
                }
            });
            // The play icon has its own listener, which reports only the index and the play state.
            viewHolderNormal.itemPlayIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickSomeThingListener != null){
                        onItemClickSomeThingListener.clickItemPlayListener(position-1, radioItemlistBean.getIsPlaying());
                    }
                }
            });
        }else if(holder instanceof ViewHolderHistoryTitle){
            // No text is bound here, so the history title row shows whatever its layout holds.
            ViewHolderHistoryTitle viewHolderHeader = (ViewHolderHistoryTitle) holder;
        }else if(holder instanceof ViewHolderHistoryNormal){
            ViewHolderHistoryNormal viewHolderHistoryNormal = (ViewHolderHistoryNormal) holder;
            final RadioItemlistBean radioItemlistBean = datas.get(position-1);
            viewHolderHistoryNormal.itemTitleTv.setText(radioItemlistBean.getTitle());
            // History entries show the item's date alongside the title.
            viewHolderHistoryNormal.itemTimeTv.setText(radioItemlistBean.getDate());
            if("1".equals(radioItemlistBean.getIsPlaying())){
                viewHolderHistoryNormal.itemLl.setBackgroundColor(context.getResources().getColor(R.color.radio_play_bg));
                viewHolderHistoryNormal.itemTitleTv.setTextColor(context.getResources().getColor(R.color.appcolor));
                viewHolderHistoryNormal.itemPlayIv.setImageResource(R.drawable.radio_pause_icon);
            }else if("2".equals(radioItemlistBean.getIsPlaying())){
                viewHolderHistoryNormal.itemLl.setBackgroundColor(context.getResources().getColor(R.color.radio_play_bg));
                viewHolderHistoryNormal.itemTitleTv.setTextColor(context.getResources().getColor(R.color.appcolor));
                viewHolderHistoryNormal.itemPlayIv.setImageResource(R.drawable.radio_play_icon);
            }else {
                viewHolderHistoryNormal.itemLl.setBackgroundColor(context.getResources().getColor(R.color.white));
                viewHolderHistoryNormal.itemTitleTv.setTextColor(context.getResources().getColor(R.color.gray55));
                viewHolderHistoryNormal.itemPlayIv.setImageResource(R.drawable.radio_play_icon);
            }
            // Like hot rows, history entries respond only through the play icon, with no row-level
            // tap.
            viewHolderHistoryNormal.itemPlayIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickSomeThingListener != null){
                        onItemClickSomeThingListener.clickItemPlayListener(position-1, radioItemlistBean.getIsPlaying());
                    }
                }
            });
        }
    }

    /**
     * Receiver for row and play-icon taps; it stays null until setOnItemClickSomeThingListener is
     * called, and each click checks for null, so taps before then do nothing.
     */
    OnItemClickSomeThingListener onItemClickSomeThingListener;

    public void setOnItemClickSomeThingListener(OnItemClickSomeThingListener onItemClickSomeThingListener) {
        this.onItemClickSomeThingListener = onItemClickSomeThingListener;
    }

    /**
     * Both callbacks carry the index into datas, not the adapter position, plus the item's
     * isPlaying string as it was when the row was bound.
     */
    public interface OnItemClickSomeThingListener {
        void clickItemIntoDetailsListener(int pos, String cid, String sid, String title, String audioType, String isPlaying);
        void clickItemPlayListener(int pos, String isPlaying);
    }

    /**
     * Holder for position 0, holding the month and day texts.
     */
    public static class ViewHolderHeader extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView todayDataTv;
        public TextView todayMonthTv;

        public ViewHolderHeader(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.todayDataTv = (TextView) rootView.findViewById(R.id.todayDataTv);
            this.todayMonthTv = (TextView) rootView.findViewById(R.id.todayMonthTv);
        }

    }

    /**
     * Holder for normal rows: title, description, play icon, and the row container whose
     * background marks the play state.
     */
    public static class ViewHolderNormal extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView itemTypeTv;
        public TextView itemTitleTv;
        public TextView itemBrifeTv;
        public ImageView itemPlayIv;
        public LinearLayout itemLl;

        public ViewHolderNormal(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.itemTypeTv = (TextView) rootView.findViewById(R.id.itemTypeTv);
            this.itemTitleTv = (TextView) rootView.findViewById(R.id.itemTitleTv);
            this.itemBrifeTv = (TextView) rootView.findViewById(R.id.itemBrifeTv);
            this.itemPlayIv = (ImageView) rootView.findViewById(R.id.itemPlayIv);
            this.itemLl = (LinearLayout) rootView.findViewById(R.id.itemLl);
        }

    }

    /**
     * Holder for hot rows; it matches the normal holder but has no description text.
     */
    public static class ViewHolderHot extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView itemTypeTv;
        public TextView itemTitleTv;
        public ImageView itemPlayIv;
        public LinearLayout itemLl;

        public ViewHolderHot(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.itemTypeTv = (TextView) rootView.findViewById(R.id.itemTypeTv);
            this.itemTitleTv = (TextView) rootView.findViewById(R.id.itemTitleTv);
            this.itemPlayIv = (ImageView) rootView.findViewById(R.id.itemPlayIv);
            this.itemLl = (LinearLayout) rootView.findViewById(R.id.itemLl);
        }

    }

    /**
     * Holder for the history section title row.
     */
    public static class ViewHolderHistoryTitle extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView historyTitle;

        public ViewHolderHistoryTitle(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.historyTitle = (TextView) rootView.findViewById(R.id.historyTitle);
        }

    }

    /**
     * Holder for history entries, with a time text in place of the description.
     */
    public static class ViewHolderHistoryNormal extends RecyclerView.ViewHolder {

        public View rootView;
        public TextView itemTitleTv;
        public TextView itemTimeTv;
        public ImageView itemPlayIv;
        public LinearLayout itemLl;

        public ViewHolderHistoryNormal(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.itemTitleTv = (TextView) rootView.findViewById(R.id.itemTitleTv);
            this.itemTimeTv = (TextView) rootView.findViewById(R.id.itemTimeTv);
            this.itemPlayIv = (ImageView) rootView.findViewById(R.id.itemPlayIv);
            this.itemLl = (LinearLayout) rootView.findViewById(R.id.itemLl);
        }

    }

}
