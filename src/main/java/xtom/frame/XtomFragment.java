package xtom.frame;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xtom.frame.download.Downloader;
import xtom.frame.net.NetRequest;
import xtom.frame.net.RequestManager;
import xtom.frame.util.LogUtil;
import xtom.frame.util.ToastUtil;

/**
 * XtomFragmentActivity 的 Fragment 版本：子类在 super.onCreate 之前调用 setContentView，
 * onCreate 中依次调用 addTokenManager、findView、setListener，onCreateView 返回该布局。
 */
public abstract class XtomFragment extends Fragment
{
    protected Context mappContext;
    /**
     * getClass() gives the runtime class, so the log tag is the concrete subclass's simple name,
     * not XtomFragment.
     */
    protected String TAG = getLogTag();
    public Downloader fileWorker;
    /** setContentView 填充的根布局 */
    protected View rootView;

    private RequestManager netWorker;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only the application context is kept, so toasts shown after a failure do not hold on to
        // the activity.
        mappContext = getActivity().getApplicationContext();
        fileWorker = new Downloader(getActivity());
        // These run in onCreate, before onCreateView, so findView must look views up through
        // rootView; getView() is still null at this point.
        addTokenManager();
        findView();
        setListener();
    }

    /**
     * 填充布局，须在 super.onCreate 之前调用，findView 中通过 rootView 查找控件
     */
    public void setContentView(int layoutResID)
    {
        // Inflated with a null parent, so the root's layout_* attributes from XML are not applied.
        // The same view is reused every time onCreateView runs.
        rootView = LayoutInflater.from(getActivity()).inflate(layoutResID, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Without setContentView there is no layout, and the default Fragment implementation
        // returns null.
        if (rootView == null)
            return super.onCreateView(inflater, container, savedInstanceState);
        // 重建视图时根布局仍挂在旧的父容器上，先移除
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // When the view is rebuilt, the kept root is still in its old container. Adding a view
        // that already has a parent throws, so it is detached first.
        if (parent != null)
            parent.removeView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        // The request manager is created only on the first request, so it may be null here.
        if (netWorker != null)
            netWorker.reset();
        if (fileWorker != null)
            fileWorker.cancel();
        super.onDestroy();
    }

    protected abstract void addTokenManager();

    protected abstract void findView();

    protected abstract void setListener();

    /**
     * 调用此方法发起联网请求
     */
    public void getDataFromServer(NetRequest request)
    {
        // One manager and one callback per fragment, created lazily and reused for every later
        // request.
        if (netWorker == null) {
            netWorker = new RequestManager(getActivity());
            netWorker.setListener(new FragmentNetCallback());
        }
        netWorker.submit(request);
    }

    protected void callBackForGetDataFailed(int dataType, NetRequest request)
    {
        // The request's id is passed on as requestType.
        callBackForGetDataFailed(dataType, request.getId());
    }

    /**
     * 失败类型 -2/-3/-4 提示无网络，其余忽略
     */
    protected void callBackForGetDataFailed(int dataType, int requestType)
    {
        // Any other failure type shows nothing; subclasses override this to handle those.
        switch (dataType)
        {
        case -2:
        case -3:
        case -4:
            ToastUtil.showToast(mappContext, "无网络连接，请检查网络设置");
            break;
        }
    }

    protected abstract void callBackForGetDataSuccess(NetRequest request, Object data);

    protected abstract void callAfterDataBack(NetRequest request);

    protected abstract void callBeforeDataBack(NetRequest request);

    protected void log_d(String str)
    {
        LogUtil.logDebug(TAG, str);
    }

    protected void log_i(String str)
    {
        LogUtil.logInfo(TAG, str);
    }

    protected void log_w(String str)
    {
        LogUtil.logWarn(TAG, str);
    }

    protected boolean isNull(String str)
    {
        // Whitespace-only strings do not count as empty.
        return str == null || "".equals(str);
    }

    private String getLogTag()
    {
        return this.getClass().getSimpleName();
    }

    private class FragmentNetCallback implements RequestManager.RequestListener
    {
        @Override
        public void onPreExecute(RequestManager task, NetRequest request)
        {
            callBeforeDataBack(request);
        }

        @Override
        public void onPostExecute(RequestManager task, NetRequest request)
        {
            callAfterDataBack(request);
        }

        @Override
        public void onExecuteSuccess(RequestManager task, NetRequest request, Object result)
        {
            callBackForGetDataSuccess(request, result);
        }

        @Override
        public void onExecuteFailed(RequestManager task, NetRequest request, int failedType)
        {
            callBackForGetDataFailed(failedType, request);
        }
    }
}
