package org.lanvavo.dingoa.interface2;

/**
 * 首页人员定位分组被删除时的监听。列表适配器只保存它，目前没有回调方法被调用。
 */
public interface ILocationGroupDeleteListener {
}
