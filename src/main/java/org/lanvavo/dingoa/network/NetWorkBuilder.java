/*
 * Each call builds its own RequestManager on the application context and submits the request.
 * Network failures become a BaseResult_New holding a fixed message. A parsed result goes to
 * onSuccess with its data when isSuccess is true, and to onFailure otherwise.
 */
package org.lanvavo.dingoa.network;

import org.lanvavo.dingoa.DingdingApplication;

import xtom.frame.net.NetRequest;
import xtom.frame.net.RequestManager;

/**
 * 不依附页面的请求入口：请求的 parse 返回 BaseResult_New，结果在发起线程上交给回调。
 */
public class NetWorkBuilder {

    private static NetWorkBuilder instance;

    private NetWorkBuilder() {
    }

    public static synchronized NetWorkBuilder get() {
        if (instance == null)
            instance = new NetWorkBuilder();
        return instance;
    }

    public void getDataFromServer(NetRequest request, final AbsNetWorkCallBack callBack) {
        // A new manager is created per call, so requests do not share a listener.
        RequestManager manager = new RequestManager(DingdingApplication.getmAppContext());
        manager.setListener(new RequestManager.RequestListener() {

            @Override
            public void onPreExecute(RequestManager who, NetRequest request) {
            }

            @Override
            public void onPostExecute(RequestManager who, NetRequest request) {
            }

            @Override
            public void onExecuteFailed(RequestManager who, NetRequest request, int errorCode) {
                // The error code is dropped, and every network failure reports the same fixed
                // message.
                callBack.onFailure(request, new BaseResult_New("无网络连接，请检查网络设置"));
            }

            @Override
            public void onExecuteSuccess(RequestManager who, NetRequest request, Object result) {
                // This cast works only if the request's parse returns a BaseResult_New; any other
                // result type throws ClassCastException here.
                BaseResult_New resultNew = (BaseResult_New) result;
                if (resultNew.isSuccess())
                    callBack.onSuccess(request, resultNew.getData());
                else
                    callBack.onFailure(request, resultNew);
            }
        });
        manager.submit(request);
    }
}
