/*
 * Holds one page's request state and dialogs, and decides for each outgoing request whether to
 * send it now or park it until a fresh token arrives. Requests that carry a token key are checked
 * against the shared SessionManager. OAuth requests get the current access_token attached and are
 * parked unless TokenManager reports status 2. Parked requests wait in failedTasks or
 * failedAuthTasks until onGetToken or onGetOAuthToken rewrites their token and resends them
 * through the Sender. Server replies come back through callBackForGetDataSuccess, which can also
 * park a request when the server reports an expired token.
 */
package org.lanvavo.dingoa;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import org.lanvavo.dingoa.dialog.DxProgressDialog;
import org.lanvavo.dingoa.dialog.DxTextDialog;
import org.lanvavo.dingoa.entity.User;

import xtom.frame.SessionManager;
import xtom.frame.TokenManager;
import xtom.frame.net.NetRequest;

/**
 * 页面基类（BaseFragmentActivity、BaseCompatActivity）的请求与对话框状态，每个页面一个。
 * 带 token 的请求先经 SessionManager 检查，登录令牌过期时暂存，由 DingdingApplication.getMyToken
 * 取新令牌，SessionManager.dispatchToken 后换上新 token 重发；OAuth 请求带上 access_token，
 * 过期时暂存并由 DingdingApplication.getOAuthToken 刷新，TokenManager.dispatchOAuthToken 后重发。
 * 返回结果按 status / error_code 分发给页面。
 */
public class BaseActivityHelper {

    /** 宿主页面的直接发送（Xtom 基类的 getDataFromServer），不经令牌检查 */
    public interface Sender {
        /**
         * Implementations must bypass BaseActivityHelper.getDataFromServer; otherwise send would
         * call back into this helper and recurse without end.
         */
        void send(NetRequest request);
    }

    /**
     * 返回登录用户的请求：登录 5、QQ 275、微信 276、QQ/微信注册 277/278、短信登录 360、短信注册 362
     */
    private static final int[] LOGIN_IDS = {5, 275, 276, 277, 278, 360, 362};

    private final Activity activity;
    private final BaseActivitySupport page;
    private final Sender sender;
    /**
     * Both managers are process-wide singletons, so the expired, active, refreshing and paused
     * flags are shared by every page. The two parked lists belong to this page alone.
     */
    private SessionManager mtokenmanager = SessionManager.getInstance();
    private TokenManager mOAuthTokenManager = TokenManager.getInstance();
    private ArrayList<NetRequest> failedTasks = new ArrayList<NetRequest>();
    private ArrayList<NetRequest> failedAuthTasks = new ArrayList<NetRequest>();
    private DxProgressDialog progressDialog;
    private DxTextDialog textDialog;

    public BaseActivityHelper(BaseActivitySupport page, Sender sender) {
        // The page must be an Activity as well as a BaseActivitySupport, or this cast fails at
        // construction.
        this.activity = (Activity) page;
        this.page = page;
        this.sender = sender;
    }

    private DingdingApplication getApplication() {
        return (DingdingApplication) activity.getApplicationContext();
    }

    private String getToken() {
        User user = getApplication().getLoginUser();
        // This is null when nobody is logged in, and token_expired then treats the token as not
        // yet refreshed.
        return user == null ? null : user.getToken();
    }

    /** 页面创建时登记为两种令牌的监听者 */
    public void addTokenManager() {
        mtokenmanager.addListener(page);
        // Until this runs, the page gets no onGetToken or onGetOAuthToken calls, so its parked
        // requests would never be resent.
        mOAuthTokenManager.addListener(page);
    }

    /** 页面销毁时注销监听、关闭对话框 */
    public void release() {
        mtokenmanager.removeListener(page);
        mOAuthTokenManager.removeListener(page);
        // Dismissing both dialogs here keeps them from outliving the destroyed activity's window.
        cancelProgressDialog();
        cancelTextDialog();
    }

    /** 默认状态栏：白底深色文字（API 23 起） */
    public void setStatusBar() {
        // Dark status-bar text needs API 23, so below that the theme's status bar is left as it
        // is.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.getWindow().setStatusBarColor(Color.WHITE);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    page.setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true));
        }
    }

    /**
     * 带 token 参数的请求：超过20分钟未活动或服务器报过期时先暂存，等新令牌后重发
     */
    public void getDataFromServer(NetRequest request) {
        // Only requests that carry a token key are checked. A request with null params or no token
        // is sent at once.
        if (request.getParams() != null && request.getParams().containsKey("token")) {
            // checkExpiry refreshes the expiry state before isExpired reads it.
            mtokenmanager.checkExpiry();
            if (mtokenmanager.isExpired()) {
                token_expired(request);
                return;
            }
        }
        sender.send(request);
    }

    public void getDataFromServer_OAuth(NetRequest request) {
        if (request.getParams() == null) {
            sender.send(request);
            return;
        }
        int access_status = mOAuthTokenManager.checkTokenStatus(activity);
        String access_token = mOAuthTokenManager.getAccessToken(activity);
        // An empty or null token is not attached. Such a request, if parked, has no access_token
        // key until onGetOAuthToken fills one in.
        if (access_token != null && !"".equals(access_token)) {
            request.getParams().put("access_token", access_token);
        }
        // 2 = access_token 有效；否则先暂存（已带上当前令牌，便于判断是否已被别处刷新）
        if (access_status != 2) {
            access_token_expired(request);
        } else {
            sender.send(request);
        }
    }

    private void token_expired(NetRequest request) {
        // The request is parked before any check, so even the immediate-resend path below goes
        // through the list and onGetToken.
        failedTasks.add(request);
        String reqToken = request.getParams().get("token");
        String crtToken = getToken();
        // 请求里的 token 与当前的不同：别的请求已经换过令牌，直接重发
        if (crtToken != null && !crtToken.equals(reqToken)) {
            onGetToken();
        } else {
            // Setting the shared expired flag makes token-bearing requests from every page park
            // until a new token arrives.
            mtokenmanager.setExpired(true);
            // 同时过期的多个请求只取一次令牌
            if (!mtokenmanager.isActive()) {
                mtokenmanager.setActive(true);
                // Nothing is sent here; the resend waits for the page's onGetToken listener call.
                getApplication().getMyToken("", "");
            }
        }
    }

    private void access_token_expired(NetRequest request) {
        // Both this method and onGetOAuthToken touch the list only while holding its lock, so
        // adding and draining never interleave.
        synchronized (failedAuthTasks) {
            failedAuthTasks.add(request);
        }
        String reqToken = request.getParams().get("access_token");
        String crtToken = mOAuthTokenManager.getAccessToken(activity);
        // This is the same test as in token_expired: a stored access_token that differs from the
        // request's means someone has already refreshed it.
        if (crtToken != null && !crtToken.equals(reqToken)) {
            onGetOAuthToken();
        } else {
            mOAuthTokenManager.setRefreshing(true);
            // While TokenManager is paused, no refresh is started, and the request stays parked
            // with refreshing set.
            if (!mOAuthTokenManager.isPaused()) {
                getApplication().getOAuthToken(true);
            }
        }
    }

    /** 登录令牌恢复可用：换上新 token 重发暂存的请求 */
    public void onGetToken() {
        if (failedTasks.size() > 0) {
            // The list is copied and then cleared before resending, so a request that fails again
            // and is re-added lands in the fresh list, not the one being iterated.
            ArrayList<NetRequest> tasks = new ArrayList<NetRequest>(failedTasks);
            failedTasks.clear();
            for (NetRequest request : tasks) {
                HashMap<String, String> params = request.getParams();
                // Only an existing token key is replaced; a request without one is resent
                // unchanged.
                if (params.get("token") != null) {
                    params.put("token", getToken());
                }
                sender.send(request);
            }
        }
    }

    /** OAuth 令牌恢复可用：换上新 access_token 重发暂存的请求 */
    public void onGetOAuthToken() {
        ArrayList<NetRequest> tasks;
        synchronized (failedAuthTasks) {
            if (failedAuthTasks.size() == 0)
                return;
            tasks = new ArrayList<NetRequest>(failedAuthTasks);
            // The list is drained while the lock is held, and the sends happen after the lock is
            // released.
            failedAuthTasks.clear();
        }
        for (NetRequest request : tasks) {
            // 暂存时还没有令牌的请求也带上
            request.getParams().put("access_token", mOAuthTokenManager.getAccessToken(activity));
            sender.send(request);
        }
    }

    /**
     * 新接口的结果交给 callBackForServerData；旧接口 status 1 成功，0 时 error_code 200 为登录令牌
     * 过期、1401 为 OAuth 令牌过期（都暂存重发），其余为失败
     */
    public void callBackForGetDataSuccess(NetRequest request, Object data) {
        // The cast requires every parse to return a BaseResult or a subclass such as MResult.
        BaseResult baseresult = (BaseResult) data;
        if (baseresult.isNewApi()) {
            page.callBackForServerData(request, baseresult.getJsonString());
            return;
        }
        // A status other than 0 or 1 matches no case, so no page callback runs for it.
        switch (baseresult.getStatus()) {
        case 0:
            // Example: status 0 with error_code 200 parks and retries the request, and error_code
            // 1401 does the same through the OAuth path. Any other code goes to
            // callBackForServerFailed.
            if (baseresult.getError_code() == 200) {
                token_expired(request);
            } else if (baseresult.getError_code() == 1401) {
                access_token_expired(request);
            } else {
                page.callBackForServerFailed(request, baseresult);
            }
            break;
        case 1:
            if (isLoginRequest(request.getId())) {
                MResult<?> result = (MResult<?>) baseresult;
                if (result.getObjects().size() > 0) {
                    // Only the first object is stored. An empty list still counts as success and
                    // leaves the stored user unchanged.
                    getApplication().setUser((User) result.getObjects().get(0));
                }
                page.onLoginsuc();
                // 重新登录换来的新 token：先重发暂存的请求
                if (failedTasks.size() > 0) {
                    // On this path the page is not sent callBackForServerSucess for the login
                    // itself; it learns of the login only through onLoginsuc.
                    onGetToken();
                } else {
                    page.callBackForServerSucess(request, baseresult);
                }
            } else {
                page.callBackForServerSucess(request, baseresult);
            }
            break;
        }
    }

    private boolean isLoginRequest(int id) {
        for (int loginId : LOGIN_IDS) {
            if (loginId == id)
                return true;
        }
        return false;
    }

    /** 请求失败：关闭进度框 */
    public void callBackForGetDataFailed() {
        // Only the progress dialog is closed; an open text dialog stays.
        cancelProgressDialog();
    }

    // ---------------- 对话框 ----------------

    public void showProgressDialog(String text, boolean cancelable) {
        if (progressDialog == null) {
            // The dialog is created once and reused, so later calls only change its text and
            // cancelability.
            progressDialog = new DxProgressDialog(activity);
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.setText(text);
        progressDialog.show();
    }

    public void setProgressResource(int resourceId) {
        // This must follow showProgressDialog, which is where the dialog is first created.
        progressDialog.setProgressResource(activity, resourceId);
    }

    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    public void showTextDialog(String text, String tipsType) {
        // Each call builds a new dialog and overwrites the reference, so cancelTextDialog reaches
        // only the latest one.
        textDialog = new DxTextDialog(activity);
        textDialog.setText(text, tipsType);
    }

    public void showTextDialog(int text) {
        textDialog = new DxTextDialog(activity);
        textDialog.setText(text);
    }

    public void cancelTextDialog() {
        if (textDialog != null) {
            textDialog.cancel();
            // The reference is cleared after cancel, so a second cancel does nothing.
            textDialog = null;
        }
    }
}
