/*
 * Backs a multiple-choice list of titles. Tapping a row toggles its index in sel_indexs and
 * redraws the list, and getSel_indexs reports the checked indices. The selection lives only in
 * this adapter, not in the ListView's own choice state, and each row's checkmark is set from it on
 * every bind.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.ArrayList;

import xtom.frame.BaseContextAdapter;

/**
 * 通讯录合并的选择列表：每行一个标题，点一行切换勾选，getSel_indexs 按行序返回勾选的行号。
 */
public class MergeSelAdapter extends BaseContextAdapter {
    private String[] titles;
    /**
     * Holds checked row positions in tap order. Each click toggles its index, so the list never
     * holds duplicates.
     */
    private ArrayList<Integer> sel_indexs = new ArrayList<Integer>();

    public MergeSelAdapter(Context context, String[] titles) {
        super(context);
        this.titles = titles;
    }

    /**
     * 勾选的行号，由小到大
     */
    public int[] getSel_indexs() {
        int[] indexs = new int[sel_indexs.size()];
        int j = 0;
        // Scanning 0 to count-1 returns the indices sorted: taps on 3 and then 1 give [1, 3]. The
        // array is sized from sel_indexs, so every stored index must be below getCount.
        for (int i = 0; i < getCount(); i++) {
            if (sel_indexs.contains(i)) {
                indexs[j++] = i;
            }
        }
        return indexs;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        CheckedTextView textView = (CheckedTextView) convertView;
        textView.setText(titles[position]);
        textView.setChecked(sel_indexs.contains(position));
        // The position is boxed to an Integer tag that the click listener reads back.
        textView.setTag(position);
        textView.setOnClickListener(clickListener);
        return convertView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer index = (Integer) v.getTag();
            if (sel_indexs.contains(index)) {
                // index is an Integer, so this calls remove(Object) and drops that value. Passing
                // an int would remove by position instead.
                sel_indexs.remove(index);
            } else {
                sel_indexs.add(index);
            }
            // The redraw lets getView call setChecked again from the updated list.
            notifyDataSetChanged();
        }
    };
}
