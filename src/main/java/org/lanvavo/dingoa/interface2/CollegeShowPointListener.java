package org.lanvavo.dingoa.interface2;

/**
 * 学院页通知宿主重新检查是否显示红点；宿主 Activity 必须实现。
 */
public interface CollegeShowPointListener {
    /**
     * The implementer decides on the red dot itself; nothing is returned.
     */
    void doCheck();
}
