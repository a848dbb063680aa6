/*
 * One callback fired once the guide overlay has finished showing.
 */
package org.lanvavo.dingoa.interface2;

/**
 * 引导层显示完毕的回调。
 */
public interface IGuideViewShowListener {
    void finishShow();
}
