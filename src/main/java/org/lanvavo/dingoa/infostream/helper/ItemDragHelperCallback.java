/*
 * Drives drag reordering for an ItemTouchHelper: getMovementFlags decides which holders may move
 * and in which directions, and onMove forwards each accepted step to the adapter when it
 * implements OnItemMoveListener. canNotDropNumber is compared with raw adapter positions, so
 * header rows before the data count toward it. Swiping and long-press dragging are both off, so a
 * drag begins only when code calls startDrag.
 */
package org.lanvavo.dingoa.infostream.helper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 网格拖动排序。拖动由适配器调用 ItemTouchHelper.startDrag 开始（不用长按自动开始），
 * 只能在同一种条目之间移动，前 canNotDropNumber 个位置既不能拖走也不能放入。
 * 适配器实现 OnItemMoveListener 来移动数据。
 */
public class ItemDragHelperCallback extends ItemTouchHelper.Callback {

    private int canNotDropNumber = 0;

    public void setCanNotDropNumber(int canNotDropNumber) {
        this.canNotDropNumber = canNotDropNumber;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags keep holders in the first canNotDropNumber positions from being dragged.
        if (viewHolder.getAdapterPosition() < canNotDropNumber) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Grids allow dragging in all four directions; other layouts only up and down.
        if (manager instanceof GridLayoutManager || manager instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // 不同类型的条目（如“我的频道”和“更多频道”）之间不能交换
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Rejects holders with no position (-1) and targets inside the locked leading range.
        if (from < 0 || to < 0 || to < canNotDropNumber) {
            return false;
        }
        if (recyclerView.getAdapter() instanceof OnItemMoveListener) {
            ((OnItemMoveListener) recyclerView.getAdapter()).onItemMove(from, to);
            // True lets ItemTouchHelper treat the step as done and carry on from the new position.
            return true;
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
