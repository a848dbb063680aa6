/*
 * Abstract FragmentActivity base that registers itself in ActivityStack, sends requests through
 * one RequestManager created on first use, and turns that manager's callbacks into abstract hooks.
 * onCreate runs addTokenManager and then getExras, findView and setListener, all before
 * super.onCreate, and no Downloader is created. A request's result flows through
 * FragmentNetCallback to callBeforeDataBack, then to the success or failure hook, and then to
 * callAfterDataBack. getHashParams and getHashFiles each return a reused map that is emptied on
 * every call. onDestroy unregisters the activity and resets the request manager.
 */
package xtom.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;

import org.lanvavo.dingoa.FloatPlayManager;

import xtom.frame.net.NetRequest;
import xtom.frame.net.RequestManager;
import xtom.frame.util.LogUtil;
import xtom.frame.util.ToastUtil;

public abstract class XtomFragmentActivity extends FragmentActivity
{
    protected Context mappContext;
    protected Activity mContext;
    protected boolean isDestroyed = false;
    protected InputMethodManager mInputMethodManager;

    /**
     * Set during construction from getClass(), so it holds the concrete subclass's simple name.
     */
    private String TAG = getLogTag();

    private LayoutInflater mLayoutInflater;
    private HashMap<String, String> params;
    private HashMap<String, String> files;

    protected Intent mIntent;

    protected XtomFragmentActivity()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Registration and every hook run ahead of super.onCreate. No setContentView call comes
        // before findView here, so that hook has no layout set up by this class.
        ActivityStack.addActivity(this);
        mContext = this;
        mappContext = this.getApplicationContext();
        mIntent = this.getIntent();
        mInputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        addTokenManager();
        init();
        super.onCreate(savedInstanceState);
    }

    protected abstract void addTokenManager();

    @Override
    protected void onDestroy()
    {
        isDestroyed = true;
        super.onDestroy();
        ActivityStack.removeActivity(this);
        stopNetThread();
    }

    @Override
    public void finish()
    {
        // isDestroyed also changes here, so isDestroyed() reports true as soon as finishing
        // starts, before onDestroy runs.
        isDestroyed = true;
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // b starts as true, so a hook that returns true marks the key as handled and skips the
        // default handling. If the hook returns false, the normal handling runs.
        boolean b = true;
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            if (!onKeyBack())
                b = super.onKeyDown(keyCode, event);
            break;
        case KeyEvent.KEYCODE_MENU:
            if (!onKeyMenu())
                b = super.onKeyDown(keyCode, event);
            break;
        default:
            b = super.onKeyDown(keyCode, event);
            break;
        }
        return b;
    }

    private void init()
    {
        getExras();
        findView();
        setListener();
    }

    /**
     * 调用此方法发起联网请求
     */
    public void getDataFromServer(NetRequest request)
    {
        // The activity has one RequestManager, made on the first request and reused. Only its
        // listener is set, so it keeps its default enabled state.
        if (netWorker == null){
            netWorker = new RequestManager(mContext);
            netWorker.setListener(new FragmentNetCallback());
        }
        netWorker.submit(request);
    }

    /**
     * 当没有网络连接时，在此回调方法中可以对客户提示无网络之类的消息<br>
     */
    protected void noNetWork(NetRequest request){
        // The no-network overloads pass the call down from the request, to its id, to the version
        // with no arguments, which shows the NO_NETWORK toast.
        noNetWork(request.getId());
    }
    
    protected void noNetWork(int requestType)
    {
        noNetWork();
    }

    protected void noNetWork()
    {
        ToastUtil.showToast(mappContext, NO_NETWORK);
    }

    protected static final String NO_NETWORK = "无网络连接，请检查网络设置";

    /**
     * 刷新方法
     */
    public void fresh()
    {
    }

    /**
     * 获取数据失败后调用：<br>
     * Activity重写此方法接收失败类型以提示不同消息。<br>
     */
    protected void callBackForGetDataFailed(int dataType, NetRequest request)
    {
        callBackForGetDataFailed(dataType, request.getId());
    }
    
    protected void callBackForGetDataFailed(int dataType, int requestType)
    {
        // failure types reported by RequestManager
        switch (dataType)
        {
        // Code -3 shows the HTTP message, while -2 and -4 show the data-parse message. Any other
        // code shows nothing.
        case -3:
            ToastUtil.showToast(mContext, FAILED_GETDATA_HTTP);
            break;
        case -2:
            ToastUtil.showToast(mContext, FAILED_GETDATA_DATAPARSE);
            break;
        case -4:
            ToastUtil.showToast(mContext, FAILED_GETDATA_DATAPARSE);
            break;
        }
    }

    protected static final String FAILED_GETDATA_DATAPARSE = "无网络连接，请检查网络设置";
    protected static final String FAILED_GETDATA_HTTP = "无网络连接，请检查网络设置";

    protected abstract boolean onKeyBack();

    protected abstract boolean onKeyMenu();

    protected abstract void getExras();

    protected abstract void findView();

    protected abstract void setListener();

    protected void log_v(String str)
    {
        LogUtil.logVerbose(TAG, str);
    }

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

    protected void log_e(String str)
    {
        LogUtil.logError(TAG, str);
    }

    protected void println(Object str)
    {
        LogUtil.printToConsole(str);
    }

    protected boolean isNull(String str)
    {
        return str == null || "".equals(str);
    }

    protected boolean isNetTasksFinished()
    {
        // Also true when no request has ever been made, because netWorker is then null.
        return netWorker == null || netWorker.isIdle();
    }

    public HashMap<String, String> getHashParams()
    {
        // Returns the same map instance on every call, emptied first. A caller still holding an
        // earlier result sees its entries disappear on the next call.
        if (params == null)
            params = new HashMap<String, String>();
        else
            params.clear();
        return params;
    }

    protected abstract void callBackForGetDataSuccess(NetRequest request,
            Object data);

    /**
     * Activity重写此方法释放开始联网前建立的网络状态标识<br>
     */
    protected abstract void callAfterDataBack(NetRequest request);

    /**
     * Activity重写此方法建立开始联网前建立的网络状态标识，以标记联网开始，如添加进度条等<br>
     */
    protected abstract void callBeforeDataBack(NetRequest request);

    @Override
    public boolean isDestroyed()
    {
        return isDestroyed;
    }

    public HashMap<String, String> getHashFiles()
    {
        // Works like getHashParams: one reused map that is emptied on every call.
        if (files == null)
            files = new HashMap<String, String>();
        else
            files.clear();
        return files;
    }

    @Override
    public LayoutInflater getLayoutInflater()
    {
        // Created once and cached, so every later call returns the same inflater.
        if (mLayoutInflater == null)
            mLayoutInflater = LayoutInflater.from(this);
        return mLayoutInflater;
    }

    private void stopNetThread()
    {
        // The reset runs only if a request was made.
        if (netWorker != null)
            netWorker.reset();
    }

    private RequestManager netWorker;

    private String getLogTag() 
    {
        return this.getClass().getSimpleName();
    }

    public boolean hasNetWork()
    {
        ConnectivityManager connectivity = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and that counts as
        // having no network.
        return info != null && info.isAvailable();
    }

    private class FragmentNetCallback implements RequestManager.RequestListener{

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
            // Only failure types -4, -3 and -2 reach callBackForGetDataFailed. Any other type is
            // dropped.
            switch(failedType){
                case -4:
                case -3:
                case -2:
                    callBackForGetDataFailed(failedType, request);
                    break;
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // addFloatPlayView is also called from onAttachedToWindow, so the floating view is
        // requested on every resume and again when the window attaches.
        addFloatPlayView();
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        addFloatPlayView();
    }

    /**
     * Protected, so a subclass can override it to change or skip how the floating player is
     * attached.
     */
    protected void addFloatPlayView()
    {
        FloatPlayManager instance = FloatPlayManager.getInstance();
        instance.addFloatPlayView(this);
    }

}
