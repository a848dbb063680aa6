/*
 * Backs a sortable department list with one fixed tip row at the top followed by one row per
 * Group. Row positions are offset by one from list indexes, so position p shows departlist.get(p -
 * 1). The list is held by reference, so a drag takes effect by reordering it and notifying the
 * adapter.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Group;

/**
 * 部门排序列表：第 0 行是提示，之后每行一个部门（位置 = 部门序号 + 1）。
 * 最后一个部门显示 lastimg 和 bottomview、不显示 lineimg，其余相反；拖动时由页面交换这些标记。
 */
public class DepartmentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEWTYPE_TIP = 0;
    private static final int VIEWTYPE_DEPARTMENT = 1;

    private Context mContext;
    private ArrayList<Group> departlist;

    public DepartmentRecyclerAdapter(Context context, ArrayList<Group> departlist) {
        this.mContext = context;
        this.departlist = departlist;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the tip, and every later position is a department.
        return position == 0 ? VIEWTYPE_TIP : VIEWTYPE_DEPARTMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == VIEWTYPE_TIP) {
            return new ViewHolder0(inflater.inflate(R.layout.item_department_sort_tip, parent, false));
        }
        return new ViewHolder1(inflater.inflate(R.layout.item_department_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tip row has no data to bind.
        if (!(holder instanceof ViewHolder1)) {
            return;
        }
        ViewHolder1 h = (ViewHolder1) holder;
        Group group = departlist.get(position - 1);
        h.name.setText(group.getNickname());
        // With 3 departments the rows are positions 1 to 3. Only position 3 equals the size, so
        // only that row gets the last-row markers.
        boolean last = position == departlist.size();
        h.lastimg.setVisibility(last ? View.VISIBLE : View.GONE);
        h.lineimg.setVisibility(last ? View.GONE : View.VISIBLE);
        h.bottomview.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the tip row, which shows even when the list is null or empty.
        return (departlist == null ? 0 : departlist.size()) + 1;
    }

    static class ViewHolder0 extends RecyclerView.ViewHolder {
        ViewHolder0(View itemView) {
            super(itemView);
        }
    }

    /**
     * Public fields give code outside the adapter access to a held row's views.
     */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        public TextView name;
        public View lastimg;
        public View lineimg;
        public View bottomview;

        public ViewHolder1(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.department_sort_name);
            lastimg = itemView.findViewById(R.id.department_sort_lastimg);
            lineimg = itemView.findViewById(R.id.department_sort_lineimg);
            bottomview = itemView.findViewById(R.id.department_sort_bottomview);
        }
    }
}
