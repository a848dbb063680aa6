/*
 * Abstract AppCompat base activity that registers itself in ActivityStack, sends network requests
 * through one RequestManager created on first use, and turns that manager's callbacks into
 * abstract hooks. In onCreate it registers the activity, creates the Downloader and then calls
 * addTokenManager. The hooks getExras, findView and setListener run only when setContentView(int)
 * is called. A request's result flows through CompatNetCallback to callBeforeDataBack, then to
 * callBackForGetDataSuccess or callBackForGetDataFailed, and then to callAfterDataBack. onDestroy
 * unregisters the activity, resets the request manager and cancels downloads.
 */
package xtom.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import org.lanvavo.dingoa.FloatPlayManager;

import xtom.frame.download.Downloader;
import xtom.frame.net.NetRequest;
import xtom.frame.net.RequestManager;
import xtom.frame.util.LogUtil;
import xtom.frame.util.ToastUtil;

@SuppressLint("Override")
public abstract class XtomCompatActivity extends AppCompatActivity
{
    public Downloader fileWorker;
    /**
     * Read only when the RequestManager is first created in getDataFromServer, so setNewst has an
     * effect only if called before the first request.
     */
    private boolean isRunNewst = false;
    protected Context mappContext;
    protected Activity mContext;
    protected boolean isDestroyed = false;
    protected InputMethodManager mInputMethodManager;
    protected Intent mIntent;

    /**
     * Set during construction from getClass(), so it holds the concrete subclass's simple name.
     */
    public String TAG = getLogTag();

    private LayoutInflater mLayoutInflater;

    protected XtomCompatActivity()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mIntent = this.getIntent();
        ActivityStack.addActivity(this);
        mContext = this;
        mappContext = this.getApplicationContext();
        mInputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        fileWorker = new Downloader(this);
        // Runs after the context fields and the Downloader are set, so implementations can use
        // them.
        addTokenManager();
    }
    
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The view hooks run after the layout is inflated, so findView can look up its views. The
        // other setContentView overloads do not run them.
        init();
    }

    protected abstract void addTokenManager();

    @Override
    protected void onDestroy()
    {
        isDestroyed = true;
        super.onDestroy();
        ActivityStack.removeActivity(this);
        stopNetThread();
        // fileWorker is created in onCreate, so this line relies on onCreate having run.
        fileWorker.cancel();
    }

    @Override
    public void finish()
    {
        // isDestroyed also changes here, so isDestroyed() reports true from the moment finishing
        // starts, before onDestroy runs.
        isDestroyed = true;
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // b starts as true, so a hook that returns true marks the key as handled and skips the
        // default handling. For example, if onKeyBack returns false, the normal back behaviour
        // runs.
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
        // The activity has one RequestManager, made on the first request and reused afterwards.
        // Its listener and enabled flag are fixed at that point.
        if (netWorker == null){
            netWorker = new RequestManager(mContext);
            netWorker.setEnabled(isRunNewst);
            netWorker.setListener(new CompatNetCallback());
        }
        netWorker.submit(request);
    }

    public void setNewst(boolean isNewstRun)
    {
        isRunNewst = isNewstRun;
    }

    /**
     * 当没有网络连接时，在此回调方法中可以对客户提示无网络之类的消息<br>
     */
    protected void noNetWork(NetRequest request){
        // The no-network overloads pass the call down from the request, to its id, to the version
        // with no arguments, which shows the NO_NETWORK toast. A subclass overrides whichever
        // level it needs.
        noNetWork(request.getId());
    }
    
    protected void noNetWork(int requestId)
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
    
    protected void callBackForGetDataFailed(int dataType, int requestId){
        // failure types reported by RequestManager
        switch (dataType)
        {
        // Codes -4 and -2 show the data-parse message and -3 shows the HTTP message. Any other
        // code shows nothing.
        case -4:
            ToastUtil.showToast(mContext, FAILED_GETDATA_DATAPARSE);
            break;
        case -3:
            ToastUtil.showToast(mContext, FAILED_GETDATA_HTTP);
            break;
        case -2:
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
        // Also true when no request has ever been made, because netWorker is then still null.
        return netWorker == null || netWorker.isIdle();
    }

    protected abstract void callBackForGetDataSuccess(NetRequest request, Object data);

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

    @Override
    public LayoutInflater getLayoutInflater()
    {
        // Created once and cached, so every later call returns the same inflater.
        if (mLayoutInflater == null)
            mLayoutInflater = LayoutInflater.from(this);
        return mLayoutInflater;
    }

    @SuppressLint("Override")
    private void stopNetThread()
    {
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
        // getActiveNetworkInfo returns null when there is no active network, and that counts here
        // as having no network.
        return info != null && info.isAvailable();
    }

    private class CompatNetCallback implements RequestManager.RequestListener{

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
            // dropped without a callback.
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
    protected void addFloatPlayView() {
        FloatPlayManager instance = FloatPlayManager.getInstance();
        instance.addFloatPlayView(this);
    }
}
