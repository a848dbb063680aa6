/*
 * Backs a channel-editing RecyclerView whose adapter positions run as my header, myItems, other
 * header, otherItems, so a position maps to a list index by subtracting 1 (my channels) or
 * myItems.size() + 2 (other channels). Both lists are held by reference and changed in place by
 * clicks and drags, and each change is followed by a notify call so types are derived again from
 * the new sizes. isEditMode is flipped by the header button or switched on by a long press, and
 * decides whether tapping a my-channel reports to the listener or moves it out. Drag reordering
 * arrives from an ItemTouchHelper through onItemMove.
 */
package org.lanvavo.dingoa.infostream.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.InfoTab;
import org.lanvavo.dingoa.infostream.helper.OnItemMoveListener;

/**
 * 频道编辑：第 0 行“我的频道”标题（带编辑/完成按钮），然后是我的频道，再是“更多频道”标题和其余频道。
 * 类型 0 我的标题、1 我的频道、2 更多标题、3 更多频道。
 * 非编辑状态点我的频道回调 OnMyChannelItemClickListener（位置为我的频道中的序号）；
 * 编辑状态下点我的频道移到更多频道，长按开始拖动排序；点更多频道加到我的频道末尾。
 * 前 cannot_drag_num 个我的频道不能移走或拖动。
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemMoveListener {

    /**
     * The position passed is the index within myItems, not the adapter position.
     */
    public interface OnMyChannelItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Both header types use HeaderHolder and both channel types use ChannelHolder.
     */
    private static final int TYPE_MY_HEADER = 0;
    private static final int TYPE_MY = 1;
    private static final int TYPE_OTHER_HEADER = 2;
    private static final int TYPE_OTHER = 3;

    private Context context;
    private ItemTouchHelper itemTouchHelper;
    /**
     * The lists are shared with the caller and changed in place, so the caller sees the edited
     * order and membership.
     */
    private List<InfoTab> myItems;
    private List<InfoTab> otherItems;
    private RecyclerView recyclerView;
    private boolean isEditMode = false;
    /**
     * The my-channel whose name equals this is drawn in the app colour, unless it is fixed.
     */
    private String selTabName;
    /**
     * Number of leading myItems that can't be tapped away or dragged; 0 leaves every my-channel
     * movable.
     */
    private int cannot_drag_num;
    private OnMyChannelItemClickListener onMyChannelItemClickListener;

    public ChannelAdapter(Context context, ItemTouchHelper itemTouchHelper, List<InfoTab> myItems,
                          List<InfoTab> otherItems, RecyclerView recyclerView) {
        this.context = context;
        this.itemTouchHelper = itemTouchHelper;
        this.myItems = myItems;
        this.otherItems = otherItems;
        this.recyclerView = recyclerView;
    }

    public void setSelTabName(String selTabName) {
        this.selTabName = selTabName;
    }

    public void setCannot_drag_num(int cannot_drag_num) {
        this.cannot_drag_num = cannot_drag_num;
    }

    public void setOnMyChannelItemClickListener(OnMyChannelItemClickListener listener) {
        this.onMyChannelItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 my channels: 0 is my header, 1..3 are my channels, 4 is the other header,
        // 5 and up are other channels.
        if (position == 0) {
            return TYPE_MY_HEADER;
        } else if (position <= myItems.size()) {
            return TYPE_MY;
        } else if (position == myItems.size() + 1) {
            return TYPE_OTHER_HEADER;
        }
        return TYPE_OTHER;
    }

    @Override
    public int getItemCount() {
        // The two headers are always counted, so both titles show even when a list is empty.
        return myItems.size() + otherItems.size() + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_MY_HEADER || viewType == TYPE_OTHER_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_channel_header, parent, false));
        }
        return new ChannelHolder(inflater.inflate(R.layout.item_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_MY_HEADER) {
            HeaderHolder h = (HeaderHolder) holder;
            h.title.setText("我的频道");
            h.edit.setVisibility(View.VISIBLE);
            h.edit.setText(isEditMode ? "完成" : "编辑");
            // Everything is redrawn because the header label and every my-channel's tap behaviour
            // depend on isEditMode.
            h.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isEditMode = !isEditMode;
                    notifyDataSetChanged();
                }
            });
        } else if (type == TYPE_OTHER_HEADER) {
            HeaderHolder h = (HeaderHolder) holder;
            h.title.setText("更多频道");
            h.edit.setVisibility(View.GONE);
        } else if (type == TYPE_MY) {
            final ChannelHolder h = (ChannelHolder) holder;
            InfoTab tab = myItems.get(position - 1);
            h.name.setText(tab.getName());
            // Fixed channels are grey whether or not they are selected, so a selected fixed tab
            // still shows grey.
            boolean fixed = position - 1 < cannot_drag_num;
            boolean selected = tab.getName().equals(selTabName);
            h.name.setTextColor(ContextCompat.getColor(context, fixed ? R.color.grayAA
                    : (selected ? R.color.appcolor : R.color.gray33)));
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind, because earlier
                    // moves can shift this holder without rebinding it; NO_POSITION (-1) becomes
                    // -2 and is rejected.
                    int index = h.getAdapterPosition() - 1;
                    if (index < 0 || index >= myItems.size()) {
                        return;
                    }
                    if (!isEditMode) {
                        if (onMyChannelItemClickListener != null) {
                            onMyChannelItemClickListener.onItemClick(v, index);
                        }
                    } else if (index >= cannot_drag_num) {
                        // The removed channel goes to the front of the other list; both sections
                        // and the other header shift, hence the full refresh.
                        otherItems.add(0, myItems.remove(index));
                        notifyDataSetChanged();
                    }
                }
            });
            h.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int index = h.getAdapterPosition() - 1;
                    // Returning false for fixed channels lets the long press pass without starting
                    // a drag.
                    if (index < cannot_drag_num) {
                        return false;
                    }
                    if (!isEditMode) {
                        // A long press enters edit mode by itself; only row 0 is rebound to show
                        // the done label, and the other rows still read isEditMode when tapped.
                        isEditMode = true;
                        notifyItemChanged(0);
                    }
                    // Drags start only here, since the callback turns off long-press dragging.
                    itemTouchHelper.startDrag(h);
                    return true;
                }
            });
        } else {
            final ChannelHolder h = (ChannelHolder) holder;
            // Example: with 3 my channels, adapter position 5 is otherItems index 0.
            InfoTab tab = otherItems.get(position - myItems.size() - 2);
            h.name.setText(tab.getName());
            h.name.setTextColor(ContextCompat.getColor(context, R.color.gray33));
            // Clears a long-click listener that a recycled holder may carry from a my-channel
            // binding.
            h.itemView.setOnLongClickListener(null);
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = h.getAdapterPosition() - myItems.size() - 2;
                    if (index < 0 || index >= otherItems.size()) {
                        return;
                    }
                    // An added channel goes to the end of myItems whether or not edit mode is on.
                    myItems.add(otherItems.remove(index));
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 拖动排序只在我的频道之间进行（ItemDragHelperCallback 保证同类且不进入前面固定的位置）
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Turn adapter positions into myItems indexes by dropping the header.
        int from = fromPosition - 1;
        int to = toPosition - 1;
        // Moves that touch a header or the other section are ignored.
        if (from < 0 || to < 0 || from >= myItems.size() || to >= myItems.size()) {
            return;
        }
        // Adjacent swaps shift the item one step at a time and keep the others in order; from 1 to
        // 3 turns [a,b,c,d] into [a,c,d,b].
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(myItems, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(myItems, i, i - 1);
            }
        }
        // The move is reported with the unadjusted adapter positions, which ItemTouchHelper is
        // animating.
        notifyItemMoved(fromPosition, toPosition);
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView edit;

        HeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.channel_header_title);
            edit = (TextView) itemView.findViewById(R.id.channel_header_edit);
        }
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {
        TextView name;

        ChannelHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.channel_name);
        }
    }
}
