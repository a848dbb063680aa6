/*
 * One row of a multi-type list adapter: either a head row with course info or an item row with a
 * comment.
 */
package org.lanvavo.dingoa.qyxy;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SchoolPlayerItem implements MultiItemEntity {

    public static final int HEAD = 1;
    public static final int ITEM = 2;

    private SchoolCourseInfo headInfo;
    private SchoolCourseComment commentInfo;
    /**
     * One of HEAD or ITEM, fixed at construction; the adapter picks a layout by it.
     */
    private int itemType;

    public SchoolPlayerItem(int type) {
        itemType = type;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public SchoolCourseInfo getHeadInfo() {
        return headInfo;
    }

    public void setHeadInfo(SchoolCourseInfo headInfo) {
        this.headInfo = headInfo;
    }

    public SchoolCourseComment getCommentInfo() {
        return commentInfo;
    }

    public void setCommentInfo(SchoolCourseComment commentInfo) {
        this.commentInfo = commentInfo;
    }
}
