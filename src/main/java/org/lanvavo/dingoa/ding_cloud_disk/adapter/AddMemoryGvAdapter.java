/*
 * Grid adapter for the expansion options in which one cell is marked as chosen. The caller reports
 * taps through setSelectedPos, which redraws the grid. getView then restyles every cell, recycled
 * or new, from selectedPos.
 */
package org.lanvavo.dingoa.ding_cloud_disk.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;

import xtom.frame.BaseContextAdapter;

/**
 * 扩容页的选项格子（容量、年限）：每格一个文字，选中的一格高亮，默认选中第一格。
 */
public class AddMemoryGvAdapter extends BaseContextAdapter {
    private ArrayList<String> datas;
    /**
     * A position outside the list, such as -1, leaves no cell highlighted.
     */
    private int selectedPos = 0;

    public AddMemoryGvAdapter(Context context, ArrayList<String> datas) {
        super(context);
        this.datas = datas;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so getItem and getView, which read datas directly, are
        // reached only for a non-null list.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_memory_gv, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.add_memory_gv_txt);
        textView.setText(datas.get(position));
        // Selected state, background and text colour are set on every call, because a recycled
        // cell may still show the previous cell's state.
        boolean selected = position == selectedPos;
        textView.setSelected(selected);
        textView.setBackgroundColor(ContextCompat.getColor(mContext, selected ? R.color.appcolor : R.color.white));
        textView.setTextColor(ContextCompat.getColor(mContext, selected ? R.color.white : R.color.gray33));
        return convertView;
    }
}
