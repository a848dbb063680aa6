package org.lanvavo.dingoa.interface2;

import org.lanvavo.dingoa.entity.Group;

/**
 * 选人页中选择团队/部门的回调。
 */
public interface MyGroupSelListener {
    /** 进入一个团队，列出其成员 */
    void selGroup(Group groupinfo);

    /** 整个团队全选 */
    void allselGroup(Group groupinfo);
}
