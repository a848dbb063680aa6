package org.lanvavo.dingoa.interface2;

import org.lanvavo.dingoa.entity.Group;

/**
 * 成员列表中选中/取消选中一个人时回调。
 */
public interface MyChangeSelListener {
    /**
     * @param isSel    true 为选中，false 为取消
     * @param position 成员在列表中的位置
     */
    void oneUserSel(boolean isSel, int position);

    /**
     * 整个组全部选中时回调；选人页面各自重写，默认不处理。
     */
    default void allUsersel(Group group) {
    }
}
