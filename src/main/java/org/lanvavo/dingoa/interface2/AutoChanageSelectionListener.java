package org.lanvavo.dingoa.interface2;

import android.view.View;

/**
 * 联系人列表引导：某一行的引导位置确定后回调，由宿主画出高亮引导。
 */
public interface AutoChanageSelectionListener {
    /**
     * @param position  行位置
     * @param anchor    行视图
     * @param target    要高亮的视图
     * @param direction 1 和其他值对应不同的高亮形状
     */
    void autoChange(int position, View anchor, View target, int direction);
}
