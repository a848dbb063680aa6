/*
 * The page calls native code through JsApi, handler maps method names to the hooks below, and
 * answers go back through completion handlers that JsApi holds by method name. loadUrl installs
 * the clients that track loading state and show a reload overlay on failure. Requests made for the
 * page carry id 999, and each server callback checks that id, so only those replies are passed
 * back to the page as raw JSON. findView must run before loadUrl or any reply, since it creates
 * the bridge object.
 */
package org.lanvavo.dingoa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdUser;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.util.BaseUtil;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;
import xtom.frame.NetConfig;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;

/**
 * 网页页面的基类：布局中的 webview（DSBridge 的 DWebView）加载 url，网页通过 JsApi 调用本地方法，
 * 由 handler 分发到下面的钩子（h5openWebView、setTitleFromH5、onH5StartGiveParams、h5NetRequest……），
 * 其余方法交给 otherMothdForH5。h5NetRequest 代网页向服务器发请求，结果原样回给网页。
 */
public abstract class BaseWebActivity extends BaseActivity implements JsApi.JsAndroidBridge {

    /** 代网页发出的请求 */
    private static final int H5_NET_REQUEST = 999;

    /**
     * Bound in findView from the webview id; the lifecycle methods check it for null, the loading
     * methods do not.
     */
    protected DWebView webView;
    /**
     * The address used by reloadUrl; loadUrl does not store its argument here, so a subclass or
     * changeUrlAndReload must set it for reloads to work.
     */
    protected String url;
    /**
     * Created in findView with this activity as its bridge, so page calls land in handler.
     */
    protected JsApi jsApi;
    /**
     * Null when no user is logged in at creation.
     */
    protected AllUserDBClient allUserDBClient;
    /** 为 true 时创建页面时检查录音权限（网页内录音） */
    protected boolean needRecord = true;
    /**
     * Only set when needRecord is true at creation; otherwise it stays false.
     */
    protected boolean isRecordEnable;
    /** 关闭页面时先让网页保存草稿，保存完后再关闭 */
    protected boolean isNeedFinish;
    /** 网页上传文件的类别与对象名前缀 */
    protected String uploadFileCategory;
    /**
     * Set together with uploadUid by init_filetype.
     */
    protected String uploadKeytype;
    protected String uploadUid;
    /** 审批页的进入来源 */
    protected String approveEntry;

    /**
     * Set by either error callback during the current load and cleared when a load starts, so it
     * describes only the latest page.
     */
    private boolean loadError;
    /**
     * True once the latest load has finished, even if it failed.
     */
    private boolean pageFinished;
    /**
     * Guards callH5DraftCache so the page is asked to save at most once per activity.
     */
    private boolean draftCacheCalled;
    /**
     * The reload overlay while it is shown, else null; used to avoid adding a second one.
     */
    private View loadErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = getLoginUser();
        // Without a logged-in user there is no contacts database handle.
        if (user != null) {
            allUserDBClient = AllUserDBClient.get(this, user.getId());
        }
        if (needRecord) {
            // needRecord is read here, during onCreate, so a subclass must change it before
            // super.onCreate runs, for example in its own field initializer.
            isRecordEnable = BaseUtil.isHasRecordPermission(this);
        }
    }

    @Override
    protected void findView() {
        webView = (DWebView) findViewById(R.id.webview);
        // The bridge object must exist before loadUrl, which registers it with the web view.
        jsApi = new JsApi(this);
        jsApi.setJsAndroidBridge(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the webView.onPause call in stopAudioPlayonPause.
        if (webView != null)
            webView.onResume();
    }

    @Override
    protected void onPause() {
        // The page is paused before the activity's own pause work.
        stopAudioPlayonPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null)
            webView.destroy();
        super.onDestroy();
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    public DWebView getWebView() {
        return webView;
    }

    public User getLoginUser() {
        return getApplicationContext().getLoginUser();
    }

    // ---------------- 加载网页 ----------------

    protected void loadUrl(String url) {
        // Clears any old overlay and state so a reload starts fresh; onPageStarted repeats the
        // reset.
        hideLoadError();
        loadError = false;
        pageFinished = false;
        // Bridge and clients are set again on each call, so the latest ones replace earlier ones.
        webView.setJavascriptInterface(jsApi);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reset on every start, so an error seen on an earlier page does not linger.
                loadError = false;
                pageFinished = false;
                onWebPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageFinished = true;
                // Error callbacks set loadError before the page finishes, so the overlay is shown
                // at finish time, and subclasses still get onWebPageFinished afterwards.
                if (loadError) {
                    loadUrlFailed();
                }
                onWebPageFinished(view, url);
            }

            // Both error overloads, newer and older, only flag the failure and leave the display
            // to onPageFinished.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                loadError = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output is logged only when NetConfig.enabled; returning false lets
                // the default console handling run too.
                if (NetConfig.enabled)
                    Log.d("ddjsbridge", consoleMessage.message() + " ,line:" + consoleMessage.lineNumber());
                return false;
            }
        });
        webView.loadUrl(url);
    }

    protected void onWebPageStarted(WebView view, String url) {
    }

    protected void onWebPageFinished(WebView view, String url) {
    }

    /** 网页加载失败：在网页位置显示重新加载 */
    protected void loadUrlFailed() {
        // At most one overlay exists at a time, and without a parent there is nowhere to put one.
        if (loadErrorView != null || webView.getParent() == null)
            return;
        // Inflated without a parent; the layout params are given when it is added below.
        loadErrorView = LayoutInflater.from(this).inflate(R.layout.layout_loadurl_error, null);
        // The reload button calls reloadUrl, which loads the url field.
        loadErrorView.findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reloadUrl();
            }
        });
        ((ViewGroup) webView.getParent()).addView(loadErrorView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void hideLoadError() {
        // Removes the overlay from the parent it was added to and forgets it, so loadUrlFailed can
        // add a fresh one later.
        if (loadErrorView != null) {
            ((ViewGroup) loadErrorView.getParent()).removeView(loadErrorView);
            loadErrorView = null;
        }
    }

    public boolean isLoadError() {
        return loadError;
    }

    /** 网页已加载完成 */
    public boolean isFinish() {
        return pageFinished;
    }

    protected void reloadUrl() {
        // Does nothing when isNull reports the url empty.
        if (!isNull(url)) {
            loadUrl(url);
        }
    }

    protected void changeUrlAndReload(JSONObject jsonObject) {
        // A missing url key yields an empty string, which is stored and then checked by reloadUrl.
        url = getJsonString(jsonObject, "url");
        reloadUrl();
    }

    /** 停止网页中的声音（离开页面或返回时） */
    protected void stopAudioPlayonPause() {
        // Relies on webView.onPause to pause page playback; onResume calls webView.onResume in
        // turn.
        if (webView != null)
            webView.onPause();
    }

    /**
     * 关闭前让网页保存草稿（网页的 h5DraftCache）：已加载完成且尚未调用过时调用并返回 true，
     * 网页保存完后若 isNeedFinish 则再关闭页面
     */
    protected boolean callH5DraftCache() {
        // Returns false when the page was already asked, has not finished loading, or failed to
        // load; a false result means no draft request was sent.
        if (draftCacheCalled || !pageFinished || loadError)
            return false;
        draftCacheCalled = true;
        // No arguments are sent, and the close waits for the page's reply, so if the page never
        // answers the activity stays open.
        webView.callHandler("h5DraftCache", null, new OnReturnValue() {

            @Override
            public void onValue(String retValue) {
                // isNeedFinish decides whether the page's reply also closes the activity.
                if (isNeedFinish)
                    finish();
            }
        });
        return true;
    }

    // ---------------- 网页调用的分发 ----------------

    @Override
    public void handler(String method, JSONObject jsonObject) {
        // Dispatch is by exact method name; names not listed fall through to otherMothdForH5, and
        // chooseSomeone also ends up there by default.
        if ("h5openWebView".equals(method)) {
            h5openWebView(jsonObject);
        } else if ("h5SetTitle".equals(method)) {
            // A missing title becomes an empty string.
            setTitleFromH5(getJsonString(jsonObject, "title"));
        } else if ("h5Start".equals(method)) {
            onH5StartGiveParams();
        } else if ("h5createAppreveParams".equals(method)) {
            h5createAppreveParams();
        } else if ("h5GetGroupInfor".equals(method)) {
            h5GetGroupInfor(jsonObject);
        } else if ("changeUrlAndReload".equals(method)) {
            changeUrlAndReload(jsonObject);
        } else if ("reloadUrl".equals(method)) {
            reloadUrl();
        } else if ("h5NetRequest".equals(method)) {
            h5NetRequest(jsonObject);
        } else if ("chooseSomeone".equals(method)) {
            chooseSomeone(jsonObject);
        } else if ("closeCurrentActivity".equals(method)) {
            closeCurrentActivity();
        } else {
            otherMothdForH5(method, jsonObject);
        }
    }

    /** 其他网页调用，子类按方法名处理 */
    public void otherMothdForH5(String method, JSONObject jsonObject) {
    }

    /** 网页要求在新页面打开 url */
    protected void h5openWebView(JSONObject object) {
        // Opens another instance of the concrete subclass, so the new page gets the same native
        // handling; the url goes in the weburl extra and is empty when absent.
        Intent intent = new Intent(this, getClass());
        intent.putExtra("weburl", getJsonString(object, "url"));
        startActivity(intent);
        rightInLeftOut();
    }

    protected void setTitleFromH5(String title) {
        setTitle(title);
    }

    /** 网页启动时取参数（h5Start），子类用 setH5StartParams 回给网页 */
    protected void onH5StartGiveParams() {
        // The default replies with an empty JSON object, so the page's start call still gets an
        // answer.
        setH5StartParams(new JSONObject());
    }

    /** 审批网页取参数（h5createAppreveParams），子类用 setH5StartParams 回给网页 */
    protected void h5createAppreveParams() {
        setH5StartParams(new JSONObject());
    }

    protected void setH5StartParams(JSONObject params) {
        // Answers both pending calls with the same params, so whichever of h5Start or
        // h5createAppreveParams the page made receives them; a handler that is not held is
        // skipped.
        CompletionHandler start = jsApi.getCompleteHandler("h5Start");
        if (start != null)
            start.complete(params.toString());
        CompletionHandler approve = jsApi.getCompleteHandler("h5createAppreveParams");
        if (approve != null)
            approve.complete(params.toString());
    }

    /** 网页取团队信息：回给网页本地库中 workgroup_id 的团队 */
    protected void h5GetGroupInfor(JSONObject jsonObject) {
        CompletionHandler handler = jsApi.getCompleteHandler("h5GetGroupInfor");
        // Looks the team up by the requested workgroup_id and the logged-in user's id.
        Group group = GroupListDBClient.get(this).select(getJsonString(jsonObject, "workgroup_id"),
                getLoginUser().getId());
        // With no pending reply or no such team, the page gets no answer.
        if (handler == null || group == null)
            return;
        JSONObject info = new JSONObject();
        try {
            info.put("workgroup_id", group.getGroup_id());
            info.put("workgroup_name", group.getNickname());
            info.put("workgroup_avatar", group.getgroup_avatar());
            // group_type is sent as text, e.g. 2 becomes "2".
            info.put("group_type", String.valueOf(group.getGroup_type()));
            info.put("company_id", group.getCompany_id());
        } catch (JSONException e) {
        }
        // A failed put is ignored, so the page may receive a partial object.
        handler.complete(info.toString());
    }

    /** 网页选一个人，默认交给 otherMothdForH5 */
    protected void chooseSomeone(JSONObject args) {
        // A subclass either overrides this or handles "chooseSomeone" in otherMothdForH5.
        otherMothdForH5("chooseSomeone", args);
    }

    public void closeCurrentActivity() {
        finish();
    }

    /**
     * 代网页请求 {method, args}：向接口根 + method 提交 args 中的参数（加上 token、v），
     * 返回的 json 原样回给网页
     */
    protected void h5NetRequest(JSONObject jsonObject) {
        HashMap<String, String> params = new HashMap<String, String>();
        JSONObject args = getJSONObject(jsonObject, "args");
        if (args != null) {
            Iterator<String> keys = args.keys();
            // optString turns numbers and booleans into text, e.g. {"page":1} becomes page="1";
            // nested objects are sent as their JSON text.
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, args.optString(key));
            }
        }
        // Added after args, so a token or v key sent by the page is overwritten.
        params.put("token", getToken());
        params.put("v", getVersionString());
        // addSysWebService prefixes the page's method path with the service root; id 999 tags the
        // request for answerH5NetRequest.
        getDataFromServer(new NetRequest(H5_NET_REQUEST, addSysWebService(getJsonString(jsonObject, "method")), params) {

            @Override
            public Object parse(JSONObject json) throws WrappedException {
                // Parsed as a bare BaseResult, so both envelope styles pass through with their raw
                // text kept.
                return new BaseResult(json);
            }
        });
    }

    private void answerH5NetRequest(NetRequest request, String json) {
        // This page's other requests share these callbacks; only replies with id 999 go to the
        // page.
        if (request.getId() != H5_NET_REQUEST)
            return;
        CompletionHandler handler = jsApi.getCompleteHandler("h5NetRequest");
        // If the page has no pending h5NetRequest call, the reply is dropped.
        if (handler != null)
            handler.complete(json);
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        // Success and failure both pass the full raw reply, so the page reads status itself.
        answerH5NetRequest(request, result.getJsonString());
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        answerH5NetRequest(request, result.getJsonString());
    }

    @Override
    public void callBackForServerData(NetRequest request, String json) {
        // Replies delivered as raw text are forwarded unchanged.
        answerH5NetRequest(request, json);
    }

    @Override
    protected void callBackForGetDataFailed(int type, int requestId) {
        // Parent handling runs first; then a network failure on a page request is answered in the
        // old envelope shape, {"status":0,"msg":...}, so the page treats it like a server failure.
        super.callBackForGetDataFailed(type, requestId);
        if (requestId == H5_NET_REQUEST) {
            CompletionHandler handler = jsApi.getCompleteHandler("h5NetRequest");
            if (handler != null)
                handler.complete("{\"status\":0,\"msg\":\"" + NO_NETWORK + "\"}");
        }
    }

    // ---------------- 其他 ----------------

    /**
     * 打开选人页（SelUserActivity），结果在 onActivityResult(requestCode) 的 "sel_users" 中
     */
    protected void startSelAcvity(int maxnum, ArrayList<String> haved_ids, ArrayList<DdUser> userselList,
            String titlestr, boolean sel_group, int requestCode, String maxnum_toast, boolean force_multisel) {
        Intent intent = new Intent(this, SelUserActivity.class);
        intent.putExtra("maxnum", maxnum);
        intent.putStringArrayListExtra("haved_ids", haved_ids);
        // userselList is left out entirely when null rather than sent empty.
        if (userselList != null)
            intent.putParcelableArrayListExtra("userselList", userselList);
        intent.putExtra("titlestr", titlestr);
        intent.putExtra("sel_group", sel_group);
        intent.putExtra("maxnum_toast", maxnum_toast);
        intent.putExtra("force_multisel", force_multisel);
        startActivityForResult(intent, requestCode);
        rightInLeftOut();
    }

    /** 网页上传文件：对象名前缀（如 "approve/"）与用户 */
    protected void init_filetype(String keytype, String uid) {
        // Only stores the prefix and user; uploadFileCategory is not touched.
        uploadKeytype = keytype;
        uploadUid = uid;
    }

    protected void setApproveEntry(String entry) {
        approveEntry = entry;
    }

    /** 从底部进入 */
    protected void bottomIn() {
        // overridePendingTransition applies to the transition just requested, so call bottomIn
        // right after starting an activity and bottomOut right after finish.
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /** 向底部退出 */
    protected void bottomOut() {
        overridePendingTransition(R.anim.none, R.anim.bottom_out);
    }

    /** 颜色串："0xAARRGGBB" 或 Color.parseColor 接受的 "#RRGGBB" 等 */
    protected int parseColor(String color) {
        // Hex with 0x is parsed as a long because full ARGB values such as "0xFF336699" exceed int
        // range, and the cast keeps the low 32 bits as the color; without alpha digits, e.g.
        // "0x336699", alpha is 0 and the color is fully transparent.
        if (color.startsWith("0x") || color.startsWith("0X"))
            return (int) Long.parseLong(color.substring(2), 16);
        // Other strings go to Color.parseColor, which throws IllegalArgumentException on text it
        // does not know.
        return Color.parseColor(color);
    }

    protected String get(JSONObject jsonObject, String key) throws JSONException {
        // Unlike getJsonString, a missing or JSON null value gives null here; other values come
        // back as text.
        return jsonObject.isNull(key) ? null : jsonObject.getString(key);
    }

    /** 字符串值，没有时为空串 */
    protected String getJsonString(JSONObject jsonObject, String key) {
        // A null object, a missing key or JSON null each give "".
        return jsonObject == null || jsonObject.isNull(key) ? "" : jsonObject.optString(key);
    }

    protected int getJsonInt(JSONObject jsonObject, String key) {
        // A null object gives 0, and so does a missing key.
        return jsonObject == null ? 0 : jsonObject.optInt(key);
    }

    /**
     * Like getJSONArray below, a null object, a missing key or a value of another type gives null.
     */
    protected JSONObject getJSONObject(JSONObject jsonObject, String key) {
        return jsonObject == null ? null : jsonObject.optJSONObject(key);
    }

    protected JSONArray getJSONArray(JSONObject jsonObject, String key) {
        return jsonObject == null ? null : jsonObject.optJSONArray(key);
    }
}
