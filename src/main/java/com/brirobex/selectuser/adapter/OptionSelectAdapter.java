/*
 * Binds a list of DdCommonOption rows into a RecyclerView that is split into groups by groupId, in
 * either single-select or multi-select mode. In single-select mode the row whose id equals
 * currentOption is highlighted. In multi-select mode a checkbox shows whether the row's id appears
 * in selectedOptions. Every row's clickable layout carries its option as a tag and shares one
 * click listener, so the caller reads the tapped option back from the view. Icons come from a
 * drawable resource when one is set, or else are loaded from a URL through the shared ImageLoader.
 */
package com.brirobex.selectuser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.selectuser.R;
import com.brirobex.selectuser.entity.DdCommonOption;

import java.util.ArrayList;
import java.util.Iterator;

public class OptionSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context                 context;
    private LayoutInflater          inflater;
    private ArrayList<DdCommonOption> options;
    /**
     * Read only in multi-select mode; entries are matched to rows by id, not by object identity.
     */
    private ArrayList<DdCommonOption> selectedOptions;
    /**
     * Read only in single-select mode; null means no row is highlighted.
     */
    private DdCommonOption          currentOption;
    private View.OnClickListener clickListener;
    private boolean                 multiSelect;

    /**
     * A value of 0 for either colour means the layout's own text colour is kept (see
     * setTextColorIfSet).
     */
    private int                     normalColor;
    private int                     selectedColor;
    /**
     * Used only when greater than 0; otherwise the marker keeps whatever image the layout gives
     * it.
     */
    private int                     selectedIcon;

    private DisplayImageOptions imageOptions;

    public OptionSelectAdapter(Context context,
                               ArrayList<DdCommonOption> options,
                               ArrayList<DdCommonOption> selectedOptions,
                               DdCommonOption cur,
                               boolean multiSelect,
                               View.OnClickListener clickListener,
                               int normalColor,
                               int selectedColor,
                               int selectedIcon) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The lists are stored as references, so the caller must call a notify method after
        // changing them for the rows to update.
        this.options = options;
        this.selectedOptions = selectedOptions;
        this.currentOption = cur;
        this.multiSelect = multiSelect;
        this.clickListener = clickListener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.selectedIcon = selectedIcon;

        // Caching in memory and on disk applies only to icons loaded by URL; resource icons skip
        // the loader.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.listitem_commentsel, parent, false);
        OptionViewHolder holder = new OptionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OptionViewHolder opholder = (OptionViewHolder) holder;
        bindOption(opholder, position);
    }

    private void bindOption(OptionViewHolder holder, int position) {
        final DdCommonOption option = options.get(position);

        // A header shows at the first row and wherever groupId differs from the row before. For
        // groupIds [1,1,2], headers appear at positions 0 and 2, so a group's items must be
        // contiguous or that group gets several headers.
        if (position == 0) {
            holder.topView.setVisibility(View.VISIBLE);
        }
        else {
            DdCommonOption lastOption = options.get(position - 1);
            if (option.getGroupId() != lastOption.getGroupId()) {
                holder.topView.setVisibility(View.VISIBLE);
            }
            else {
                holder.topView.setVisibility(View.GONE);
            }
        }
        // divider only between items of the same group
        boolean showDivide = false;
        // The last row never gets a divider, because it has no next row. For groupIds [1,1,2],
        // only position 0 shows one.
        if (position < options.size() - 1) {
            DdCommonOption nextOption = options.get(position + 1);
            if (option.getGroupId() != nextOption.getGroupId()) {
                showDivide = false;
            }
            else {
                showDivide = true;
            }
        }
        if (showDivide) {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
        else {
            holder.dividerLine.setVisibility(View.GONE);
        }

        // In single-select mode the checkbox is hidden and the left pad takes its place, so names
        // stay indented.
        if(!multiSelect){
            holder.checkImage.setVisibility(View.GONE);
            holder.leftPad.setVisibility(View.VISIBLE);
            boolean isSelected = false;
            if (currentOption != null && currentOption.getId() == option.getId() ) {
                isSelected = true;
                setTextColorIfSet(holder.nameText, selectedColor);
                if (selectedIcon > 0) {
                    holder.lastSelectedImage.setImageResource(selectedIcon);
                }
                holder.lastSelectedImage.setVisibility(View.VISIBLE);
            }
            // Both states are set on every bind because recycled holders keep the colour and
            // marker of their previous row. INVISIBLE keeps the marker's space, so unselected
            // names line up with the selected one.
            if (!isSelected) {
                setTextColorIfSet(holder.nameText, normalColor);
                holder.lastSelectedImage.setVisibility(View.INVISIBLE);
            }
        }
        else {
            holder.checkImage.setVisibility(View.VISIBLE);
            holder.leftPad.setVisibility(View.GONE);
            holder.lastSelectedImage.setVisibility(View.GONE);

            // A linear scan by id, so each bind costs time in proportion to the size of
            // selectedOptions; a null or empty list leaves every row unchecked.
            boolean isSelected = false;
            int id = option.getId();
            if(selectedOptions != null && selectedOptions.size() > 0 ){
                Iterator iterator = selectedOptions.iterator();
                while (iterator.hasNext()){
                    if ( id == ((DdCommonOption) iterator.next()).getId()) {
                        isSelected = true;
                        break;
                    }
                }
            }

            if (isSelected) {
                holder.checkImage.setImageResource(R.drawable.selbox_y);
            }
            else {
                holder.checkImage.setImageResource(R.drawable.selbox_n);
            }
        }

        // The tag is how the shared clickListener learns which option was tapped.
        holder.showLayout.setTag(option);
        holder.showLayout.setOnClickListener(clickListener);
        // A resource id above 0 wins over any URL; the URL is used only when no resource is set,
        // and with neither the icon is removed from the layout.
        if (option.getImageRes() > 0) {
            holder.opImage.setVisibility(View.VISIBLE);
            holder.opImage.setImageResource(option.getImageRes());
        }
        else {
            if (!TextUtils.isEmpty(option.getImageUrl())) {
                ImageLoader.getInstance().displayImage(option.getImageUrl(), holder.opImage, imageOptions, null);
                holder.opImage.setVisibility(View.VISIBLE);
            }
            else {
                holder.opImage.setVisibility(View.GONE);
            }
        }
        holder.nameText.setText(option.getName());
    }

    private void setTextColorIfSet(TextView v, int color) {
        if (color != 0) {
            v.setTextColor(color);
        }
    }

    @Override
    public int getItemCount() {
        // A null options list shows as an empty list instead of failing.
        return options == null ? 0 : options.size();
    }


    /**
     * Caches the view lookups once per inflated row so each bind only sets state.
     */
    private static class OptionViewHolder extends RecyclerView.ViewHolder {
        View        topView;
        View        showLayout;
        ImageView   checkImage;
        View        leftPad;
        TextView    nameText;
        ImageView   opImage;
        ImageView   lastSelectedImage;
        ImageView   dividerLine;

        public OptionViewHolder(View itemView) {
            super(itemView);
            topView = itemView.findViewById(R.id.topview);
            showLayout = itemView.findViewById(R.id.showlay);
            checkImage = (ImageView) itemView.findViewById(R.id.selimg);
            leftPad = itemView.findViewById(R.id.leftpad);
            nameText = (TextView) itemView.findViewById(R.id.nametxt);
            opImage = (ImageView) itemView.findViewById(R.id.op_img);
            lastSelectedImage = (ImageView) itemView.findViewById(R.id.lastseledimg);
            dividerLine = (ImageView) itemView.findViewById(R.id.devideline);
        }
    }

}
