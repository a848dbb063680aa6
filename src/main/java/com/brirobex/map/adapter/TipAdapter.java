/*
 * Supplies RecyclerView rows for a list of input tips, one row per Tip, using the same row layout
 * as the POI list. bindTip shows the tip's name and its address, falling back to the district when
 * the address is empty. The selection icon is hidden on every row. Each row's position is stored
 * as its tag for the one shared click listener, and getItemCount returns 0 for a null or empty
 * list.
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

import com.amap.api.services.help.Tip;
import com.brirobex.map.R;

import java.util.List;

/**
 * Tip列表Adapter
 */
public class TipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    /**
     * The list is kept as given, so callers change it in place and then refresh the adapter.
     */
    private List<Tip> tips;
    public TipAdapter(Context context, List<Tip> tips) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tips = tips;
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the POI row layout; TipViewHolder looks up the same view ids.
        return new TipViewHolder(inflater.inflate(R.layout.map_poi_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTip((TipViewHolder) holder, position);
    }

    private void bindTip(TipViewHolder holder, int position) {
        String name;
        String address;
        {
            // Positions map straight to list indexes; there is no header row here.
            Tip tip = this.tips.get(position);
            name = tip.getName();
            address = tip.getAddress();
            // When the tip has no address, the district fills the second line instead.
            if (TextUtils.isEmpty(address)) {
                address = tip.getDistrict();
            }
        }
        holder.nameView.setText(name);
        holder.addressView.setText(address);
        // GONE rather than INVISIBLE, so the icon takes no space in tip rows.
        holder.selectIcon.setVisibility(View.GONE);
        // The click listener reads this tag to find which tip was tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing on
        // size().
        if (this.tips == null || this.tips.size() == 0) {
            size += 0;
        } else {
            size += this.tips.size();
        }
        return size;
    }


    private static class TipViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView addressView;
        ImageView selectIcon;
        View rootView;

        public TipViewHolder(View rootView) {
            super(rootView);
            this.nameView = (TextView) rootView.findViewById(R.id.poi_name);
            this.addressView = (TextView) rootView.findViewById(R.id.poi_address);
            this.selectIcon = (ImageView) rootView.findViewById(R.id.poi_select);
            this.rootView = rootView.findViewById(R.id.itemview);
        }
    }


}
