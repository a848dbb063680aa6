/*
 * Callers of NetWorkBuilder.getDataFromServer implement this class; NetWorkBuilder picks onSuccess
 * or onFailure from isSuccess or a network failure.
 */
package org.lanvavo.dingoa.network;

import xtom.frame.net.NetRequest;

/**
 * NetWorkBuilder 的回调：成功时给出解析好的 data，失败（服务器返回失败或网络错误）时给出结果。
 */
public abstract class AbsNetWorkCallBack<T> {

    public abstract void onSuccess(NetRequest request, T data);

    public abstract void onFailure(NetRequest request, BaseResult_New error);
}
