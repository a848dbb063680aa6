/*
 * Supplies RecyclerView rows for place search results, in three layouts chosen by flags. In tip
 * mode there is one row, built from the tip alone. In search mode each row is one PoiItem. In
 * normal mode row 0 is the current location item and row n is items[n-1]. getItemCount and bindPoi
 * must agree on this mapping. Each row stores its position as the view tag, and the one shared
 * click listener reads it back; selectedIndex picks the single row whose check icon shows.
 */
package com.brirobex.map.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Tip;
import com.brirobex.map.R;
import com.brirobex.map.entity.PoiInfo;

import java.util.List;

/**
 * Poi列表Adapter
 */
public class PoiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    private List<PoiItem> items;                  //Poi列表数据
    private PoiInfo locationItem;                 //定位项
    private Tip tip;                              //推荐项数据
    /**
     * Compared with adapter positions, not list indexes. In normal mode 0 is the location row, and
     * 3 marks items.get(2).
     */
    private int selectedIndex = 0;                //当前选中的索引，默认为0，即locationItem被选中
    private boolean searchMode = false;           //当前是否为搜索模式，在搜索模式下无定位项，直接列出items
    /**
     * Checked before searchMode in both bindPoi and getItemCount, so it wins when both are set.
     */
    private boolean tipMode;                      //当前是否为推荐项模式


    public PoiAdapter(Context context, List<PoiItem> items, PoiInfo locationItem) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.locationItem = locationItem;
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The caller has to refresh the list after this call, because row counts and content depend on
     * tipMode.
     */
    public void setTip(Tip tip, boolean tipMode) {
        this.tip = tip;
        this.tipMode = tipMode;
    }

    public Tip getTip() {
        return tip;
    }

    public boolean isTipMode() {
        return tipMode;
    }

    public PoiInfo getLocationItem() {
        return locationItem;
    }

    public void setItems(List<PoiItem> items) {
        this.items = items;
    }

    public void setLocationItem(PoiInfo locationItem) {
        this.locationItem = locationItem;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PoiViewHolder(inflater.inflate(R.layout.map_poi_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPoi((PoiViewHolder) holder, position);
    }

    private void bindPoi(PoiViewHolder holder, int position) {
        String name;
        String address;
        if (tipMode) {                       //搜索推荐项模式
            // In tip mode the position is ignored and the single row always shows this tip; an
            // empty tip address falls back to its district.
            Tip tip = this.tip;
            name = tip.getName();
            address = tip.getAddress();
            if (TextUtils.isEmpty(address)) {
                address = tip.getDistrict();
            }
        } else if (searchMode) {             //搜索模式
            PoiItem poiItem = items.get(position);
            poiItem.getLatLonPoint();
            name = poiItem.getTitle();
            address = poiItem.getSnippet();
        } else {                             //正常模式
            // Row 0 is fixed to the location item; its name is shown on the second line, under the
            // fixed label "[位置]".
            if (position == 0) {            //定位项
                PoiInfo poiInfo = locationItem;
                poiInfo.getPoint();
                name = "[位置]";
                address = poiInfo.getName();
            } else {                        //列表项
                // Shifted by one to skip the location row: with 5 items, position 5 reads
                // items.get(4).
                PoiItem poiItem = items.get(position - 1);
                poiItem.getLatLonPoint();
                name = poiItem.getTitle();
                address = poiItem.getSnippet();
                // The address falls back first to the area name and then to the title, so the
                // second line is never left blank by a missing snippet.
                if (isEmpty(address)) {
                    address = poiItem.getAdName();
                }
                if (isEmpty(address)) {
                    address = name;
                }
            }
        }
        holder.nameView.setText(name);
        holder.addressView.setText(address);
        if (position == selectedIndex) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.INVISIBLE);
        }
        // The tag carries the adapter position to clickListener, which receives only the row's
        // View.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        // Starts at 1. Tip mode keeps it, and normal mode with a null items list keeps only the
        // location row.
        int size = 1;
        if (tipMode) {                                              //推荐项模式
            size = 1;                                               //推荐项模式下只有一个item
        } else if (searchMode) {                                    //搜索模式
            size = items.size();                                    //搜索模式不用添加定位项
        } else {                                                    //正常模式
            // With 5 POIs this returns 6: one location row plus the five items.
            if (items != null) size = items.size() + 1;                  //+1是之前加上的定位位置坐标项，默认为选中项
        }
        return size;
    }

    /**
     * 检查字符串是否为Empty，null也算作Empty
     */
    protected boolean isEmpty(String string) {
        return string == null || "".equals(string);
    }

    private static class PoiViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView addressView;
        ImageView selectIcon;
        View rootView;

        public PoiViewHolder(View rootView) {
            super(rootView);
            this.nameView = (TextView) rootView.findViewById(R.id.poi_name);
            this.addressView = (TextView) rootView.findViewById(R.id.poi_address);
            this.selectIcon = (ImageView) rootView.findViewById(R.id.poi_select);
            this.rootView = rootView.findViewById(R.id.itemview);
        }
    }


}
