/*
 * Implemented by adapters; receives adapter positions from ItemDragHelperCallback.onMove.
 */
package org.lanvavo.dingoa.infostream.helper;

/**
 * 拖动排序：适配器移动数据中的条目。
 */
public interface OnItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
