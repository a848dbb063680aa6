/*
 * Receives named calls from web pages over the DSBridge JavaScript interface and relays each one
 * to a single native bridge on the main thread. Every exposed method funnels into call with its
 * own name as a string. call first records the page's CompletionHandler in a map keyed by that
 * name, then runs or posts a dispatch Runnable. Native code later looks up the handler by the same
 * name, through getCompleteHandler or a named getter, and completes it with the result, so the
 * string key is what ties a page request to its eventual reply. The bridge must be set with
 * setJsAndroidBridge before a dispatch runs, or that call is skipped while its handler stays
 * stored.
 */
package org.lanvavo.dingoa;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.HashMap;

import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;

/**
 * 网页（DSBridge）调用的本地方法。每个方法记下网页传来的回调（之后由页面通过 getCompleteHandler_xxx
 * 取出并 complete 结果），再把方法名与参数在主线程交给 JsAndroidBridge（BaseWebActivity 或
 * DsWebActivity）处理。
 */
public class JsApi {

    /** 处理网页调用的页面 */
    public interface JsAndroidBridge {
        /**
         * Runs on the main thread, since call either runs it inline when already there or posts it
         * to the main looper. method is the exact string the exposed method passed, such as
         * "h5SetTitle", and jsonObject is never null: a missing argument arrives as an empty
         * JSONObject.
         */
        void handler(String method, JSONObject jsonObject);
    }

    /**
     * Read when each dispatch runs, not when the page calls, so a bridge set between a post and
     * its execution still receives that call; while it is null, calls are skipped without any
     * error reaching the page.
     */
    private JsAndroidBridge jsAndroidBridge;
    /**
     * Holds one handler per method name: a repeat call to the same method replaces the stored
     * handler with the newer one. For example, two chooseSomeone calls before the first is
     * answered leave only the second handler reachable here. This class never removes entries, so
     * a handler stays retrievable after it has been completed, until the next call of that name.
     */
    private HashMap<String, CompletionHandler> handlers = new HashMap<String, CompletionHandler>();
    /**
     * Bound to the main looper. It is used both to post dispatches and, in call, as the reference
     * looper for deciding whether the current thread already is the main thread.
     */
    private Handler mainHandler;

    public JsApi(Context context) {
        // Requires a non-null Context; only a Handler on its main looper is kept, not the Context
        // itself.
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Replacing the bridge redirects later dispatches, including ones already posted but not yet
     * run, because the Runnable reads this field at run time.
     */
    public void setJsAndroidBridge(JsAndroidBridge jsAndroidBridge) {
        this.jsAndroidBridge = jsAndroidBridge;
    }

    /** 网页对 method 的最近一次调用的回调，没有时为 null */
    public CompletionHandler getCompleteHandler(String method) {
        // Generic lookup over the same map the named getters read, and the only way back to
        // handlers of methods without a dedicated getter, such as info or h5NetRequest. Returns
        // the handler of the latest call of that name, or null when the page has not called it
        // yet.
        return handlers.get(method);
    }

    /**
     * Shared path for every exposed method. Example: a page calls h5GetLocationInfo from the
     * WebView's background thread; the handler goes into the map under "h5GetLocationInfo", the
     * Runnable is posted, and later the main thread calls handler("h5GetLocationInfo", args) on
     * the bridge, whose code can then fetch the reply handler via
     * getCompleteHandler_h5GetLocationInfo().
     */
    private void call(final String method, final JSONObject args, CompletionHandler handler) {
        // Must come before dispatch: with the order reversed, an inline dispatch on the main
        // thread could look up the handler before it was stored and get null or the one from an
        // earlier call.
        handlers.put(method, handler);
        // method and args are final so this Runnable can capture them; the bridge field is
        // deliberately not captured but read inside run.
        Runnable dispatch = new Runnable() {

            @Override
            public void run() {
                // A call skipped here still leaves its handler in the map. A null args is replaced
                // with a fresh empty JSONObject, so bridge code can use optString and similar
                // lookups without its own null check.
                if (jsAndroidBridge != null)
                    jsAndroidBridge.handler(method, args == null ? new JSONObject() : args);
            }
        };
        // Comparing loopers tells whether the caller is already on the main thread. If so,
        // dispatch runs synchronously before call returns; otherwise it is queued on the main
        // looper and runs later, in the order calls were posted.
        if (Looper.myLooper() == mainHandler.getLooper())
            dispatch.run();
        else
            mainHandler.post(dispatch);
    }

    // ---------------- 网页调用的方法 ----------------

    @JavascriptInterface public void buyCollegeVipSuccess(JSONObject args, CompletionHandler handler) { call("buyCollegeVipSuccess", args, handler); }
    /**
     * These methods, from buyCollegeVipSuccess down to zwx, share one shape: the string passed to
     * call matches the method's own name, which is both the name the page uses and the key the
     * bridge and getters rely on. Changing a method name without changing its string, or the
     * reverse, splits the JavaScript name from the lookup key.
     */
    @JavascriptInterface public void changeUrlAndReload(JSONObject args, CompletionHandler handler) { call("changeUrlAndReload", args, handler); }
    @JavascriptInterface public void checkManyPersons(JSONObject args, CompletionHandler handler) { call("checkManyPersons", args, handler); }
    @JavascriptInterface public void chooseManyPersons(JSONObject args, CompletionHandler handler) { call("chooseManyPersons", args, handler); }
    @JavascriptInterface public void chooseSomeone(JSONObject args, CompletionHandler handler) { call("chooseSomeone", args, handler); }
    @JavascriptInterface public void closeCurrentActivity(JSONObject args, CompletionHandler handler) { call("closeCurrentActivity", args, handler); }
    @JavascriptInterface public void collegePaySuccess(JSONObject args, CompletionHandler handler) { call("collegePaySuccess", args, handler); }
    @JavascriptInterface public void goAnswer(JSONObject args, CompletionHandler handler) { call("goAnswer", args, handler); }
    @JavascriptInterface public void h5AddCustomer(JSONObject args, CompletionHandler handler) { call("h5AddCustomer", args, handler); }
    @JavascriptInterface public void h5AddFriend(JSONObject args, CompletionHandler handler) { call("h5AddFriend", args, handler); }
    /**
     * Each h5Audio method stores its own handler under its own name; only h5AudioCurrentPlayItem
     * and h5AudioProgress have named getters below, the rest are reachable only through
     * getCompleteHandler.
     */
    @JavascriptInterface public void h5AudioCurrentPlayItem(JSONObject args, CompletionHandler handler) { call("h5AudioCurrentPlayItem", args, handler); }
    @JavascriptInterface public void h5AudioPause(JSONObject args, CompletionHandler handler) { call("h5AudioPause", args, handler); }
    @JavascriptInterface public void h5AudioPlayList(JSONObject args, CompletionHandler handler) { call("h5AudioPlayList", args, handler); }
    @JavascriptInterface public void h5AudioPlayNext(JSONObject args, CompletionHandler handler) { call("h5AudioPlayNext", args, handler); }
    @JavascriptInterface public void h5AudioPlayPrevious(JSONObject args, CompletionHandler handler) { call("h5AudioPlayPrevious", args, handler); }
    @JavascriptInterface public void h5AudioProgress(JSONObject args, CompletionHandler handler) { call("h5AudioProgress", args, handler); }
    @JavascriptInterface public void h5AudioSeekToTime(JSONObject args, CompletionHandler handler) { call("h5AudioSeekToTime", args, handler); }
    @JavascriptInterface public void h5AudioSetPlayRate(JSONObject args, CompletionHandler handler) { call("h5AudioSetPlayRate", args, handler); }
    @JavascriptInterface public void h5AudioStop(JSONObject args, CompletionHandler handler) { call("h5AudioStop", args, handler); }
    @JavascriptInterface public void h5ChatWithDingding(JSONObject args, CompletionHandler handler) { call("h5ChatWithDingding", args, handler); }
    @JavascriptInterface public void h5chooseAllUsers(JSONObject args, CompletionHandler handler) { call("h5chooseAllUsers", args, handler); }
    @JavascriptInterface public void h5ChooseStudyPersons(JSONObject args, CompletionHandler handler) { call("h5ChooseStudyPersons", args, handler); }
    @JavascriptInterface public void h5ConnectCustomer(JSONObject args, CompletionHandler handler) { call("h5ConnectCustomer", args, handler); }
    @JavascriptInterface public void h5CourseIsDownloaded(JSONObject args, CompletionHandler handler) { call("h5CourseIsDownloaded", args, handler); }
    @JavascriptInterface public void h5createAppreveParams(JSONObject args, CompletionHandler handler) { call("h5createAppreveParams", args, handler); }
    @JavascriptInterface public void h5CustomerFollowEnd(JSONObject args, CompletionHandler handler) { call("h5CustomerFollowEnd", args, handler); }
    @JavascriptInterface public void h5DownloadCourse(JSONObject args, CompletionHandler handler) { call("h5DownloadCourse", args, handler); }
    @JavascriptInterface public void h5FinishActivity(JSONObject args, CompletionHandler handler) { call("h5FinishActivity", args, handler); }
    @JavascriptInterface public void h5GetAutoApprovalTeam(JSONObject args, CompletionHandler handler) { call("h5GetAutoApprovalTeam", args, handler); }
    @JavascriptInterface public void h5GetCustomerInfo(JSONObject args, CompletionHandler handler) { call("h5GetCustomerInfo", args, handler); }
    @JavascriptInterface public void h5GetDefaultInfo(JSONObject args, CompletionHandler handler) { call("h5GetDefaultInfo", args, handler); }
    @JavascriptInterface public void h5GetDefaultPeople(JSONObject args, CompletionHandler handler) { call("h5GetDefaultPeople", args, handler); }
    @JavascriptInterface public void h5GetGroupInfor(JSONObject args, CompletionHandler handler) { call("h5GetGroupInfor", args, handler); }
    @JavascriptInterface public void h5GetInputMessage(JSONObject args, CompletionHandler handler) { call("h5GetInputMessage", args, handler); }
    @JavascriptInterface public void h5GetLocationInfo(JSONObject args, CompletionHandler handler) { call("h5GetLocationInfo", args, handler); }
    @JavascriptInterface public void h5getMobLinkParams(JSONObject args, CompletionHandler handler) { call("h5getMobLinkParams", args, handler); }
    @JavascriptInterface public void h5GetTeamCreater(JSONObject args, CompletionHandler handler) { call("h5GetTeamCreater", args, handler); }
    @JavascriptInterface public void h5GetUserList(JSONObject args, CompletionHandler handler) { call("h5GetUserList", args, handler); }
    @JavascriptInterface public void h5goRecommendInfo(JSONObject args, CompletionHandler handler) { call("h5goRecommendInfo", args, handler); }
    @JavascriptInterface public void h5GotoHomePage(JSONObject args, CompletionHandler handler) { call("h5GotoHomePage", args, handler); }
    @JavascriptInterface public void h5GotoMyDownload(JSONObject args, CompletionHandler handler) { call("h5GotoMyDownload", args, handler); }
    @JavascriptInterface public void h5GreetingCardOpenSelectPersonVC(JSONObject args, CompletionHandler handler) { call("h5GreetingCardOpenSelectPersonVC", args, handler); }
    @JavascriptInterface public void h5GreetingCardSystemMessageOpenSelectPersonVC(JSONObject args, CompletionHandler handler) { call("h5GreetingCardSystemMessageOpenSelectPersonVC", args, handler); }
    @JavascriptInterface public void h5InforFlowDetailEmpty(JSONObject args, CompletionHandler handler) { call("h5InforFlowDetailEmpty", args, handler); }
    @JavascriptInterface public void h5JudgeHasTeam(JSONObject args, CompletionHandler handler) { call("h5JudgeHasTeam", args, handler); }
    @JavascriptInterface public void h5ListItemPosition(JSONObject args, CompletionHandler handler) { call("h5ListItemPosition", args, handler); }
    @JavascriptInterface public void h5MediaOpenPersonVC(JSONObject args, CompletionHandler handler) { call("h5MediaOpenPersonVC", args, handler); }
    @JavascriptInterface public void h5NetReqParamsEncrypt(JSONObject args, CompletionHandler handler) { call("h5NetReqParamsEncrypt", args, handler); }
    /**
     * h5NetRequest has no named getter; its reply handler is found with
     * getCompleteHandler("h5NetRequest"), while h5NetReqParamsEncrypt above does have one.
     */
    @JavascriptInterface public void h5NetRequest(JSONObject args, CompletionHandler handler) { call("h5NetRequest", args, handler); }
    @JavascriptInterface public void h5OpenArticleDetailVC(JSONObject args, CompletionHandler handler) { call("h5OpenArticleDetailVC", args, handler); }
    @JavascriptInterface public void h5OpenMoreAttentionVC(JSONObject args, CompletionHandler handler) { call("h5OpenMoreAttentionVC", args, handler); }
    @JavascriptInterface public void h5OpenSearchVC(JSONObject args, CompletionHandler handler) { call("h5OpenSearchVC", args, handler); }
    @JavascriptInterface public void h5OpenVideoDetailVC(JSONObject args, CompletionHandler handler) { call("h5OpenVideoDetailVC", args, handler); }
    @JavascriptInterface public void h5openWebView(JSONObject args, CompletionHandler handler) { call("h5openWebView", args, handler); }
    /**
     * Its handler is read back by getH5PayCourseCoupon at the end of the class, not by a
     * getCompleteHandler_ method.
     */
    @JavascriptInterface public void h5PayCourseCoupon(JSONObject args, CompletionHandler handler) { call("h5PayCourseCoupon", args, handler); }
    @JavascriptInterface public void h5PayforAli(JSONObject args, CompletionHandler handler) { call("h5PayforAli", args, handler); }
    @JavascriptInterface public void h5PayforWx(JSONObject args, CompletionHandler handler) { call("h5PayforWx", args, handler); }
    @JavascriptInterface public void h5RefreshCompleted(JSONObject args, CompletionHandler handler) { call("h5RefreshCompleted", args, handler); }
    @JavascriptInterface public void h5RefreshMediaData(JSONObject args, CompletionHandler handler) { call("h5RefreshMediaData", args, handler); }
    @JavascriptInterface public void h5RevocationTransferDialog(JSONObject args, CompletionHandler handler) { call("h5RevocationTransferDialog", args, handler); }
    @JavascriptInterface public void h5SaveSelectedSubtype(JSONObject args, CompletionHandler handler) { call("h5SaveSelectedSubtype", args, handler); }
    @JavascriptInterface public void h5SearchDataCompleted(JSONObject args, CompletionHandler handler) { call("h5SearchDataCompleted", args, handler); }
    @JavascriptInterface public void h5SendCustomerData(JSONObject args, CompletionHandler handler) { call("h5SendCustomerData", args, handler); }
    @JavascriptInterface public void h5SendMsgToApp(JSONObject args, CompletionHandler handler) { call("h5SendMsgToApp", args, handler); }
    @JavascriptInterface public void h5SendTaskDelayApprove(JSONObject args, CompletionHandler handler) { call("h5SendTaskDelayApprove", args, handler); }
    @JavascriptInterface public void h5SetBuyStatus(JSONObject args, CompletionHandler handler) { call("h5SetBuyStatus", args, handler); }
    @JavascriptInterface public void h5SetLocationFunction(JSONObject args, CompletionHandler handler) { call("h5SetLocationFunction", args, handler); }
    @JavascriptInterface public void h5SetTitle(JSONObject args, CompletionHandler handler) { call("h5SetTitle", args, handler); }
    @JavascriptInterface public void h5SetTitleInfo(JSONObject args, CompletionHandler handler) { call("h5SetTitleInfo", args, handler); }
    @JavascriptInterface public void h5SetTitleName(JSONObject args, CompletionHandler handler) { call("h5SetTitleName", args, handler); }
    @JavascriptInterface public void h5SetTitleRight(JSONObject args, CompletionHandler handler) { call("h5SetTitleRight", args, handler); }
    @JavascriptInterface public void h5share_lesson(JSONObject args, CompletionHandler handler) { call("h5share_lesson", args, handler); }
    @JavascriptInterface public void h5ShareAction(JSONObject args, CompletionHandler handler) { call("h5ShareAction", args, handler); }
    @JavascriptInterface public void h5ShowAddressPicker(JSONObject args, CompletionHandler handler) { call("h5ShowAddressPicker", args, handler); }
    @JavascriptInterface public void h5ShowAttentionButton(JSONObject args, CompletionHandler handler) { call("h5ShowAttentionButton", args, handler); }
    @JavascriptInterface public void h5ShowinforFlowShareView(JSONObject args, CompletionHandler handler) { call("h5ShowinforFlowShareView", args, handler); }
    @JavascriptInterface public void h5ShowShareView(JSONObject args, CompletionHandler handler) { call("h5ShowShareView", args, handler); }
    @JavascriptInterface public void h5Start(JSONObject args, CompletionHandler handler) { call("h5Start", args, handler); }
    @JavascriptInterface public void h5StopLeftDefalt(JSONObject args, CompletionHandler handler) { call("h5StopLeftDefalt", args, handler); }
    @JavascriptInterface public void h5UniversalPopup(JSONObject args, CompletionHandler handler) { call("h5UniversalPopup", args, handler); }
    @JavascriptInterface public void h5workAttendanceLocation(JSONObject args, CompletionHandler handler) { call("h5workAttendanceLocation", args, handler); }
    @JavascriptInterface public void h5XYGetPlayAudioInfo(JSONObject args, CompletionHandler handler) { call("h5XYGetPlayAudioInfo", args, handler); }
    @JavascriptInterface public void h5XYPlayAudio(JSONObject args, CompletionHandler handler) { call("h5XYPlayAudio", args, handler); }
    @JavascriptInterface public void h5XYReturnPlayView(JSONObject args, CompletionHandler handler) { call("h5XYReturnPlayView", args, handler); }
    /**
     * info and the methods after it have no named getters; native code answers them with
     * getCompleteHandler and the method name.
     */
    @JavascriptInterface public void info(JSONObject args, CompletionHandler handler) { call("info", args, handler); }
    @JavascriptInterface public void reloadUrl(JSONObject args, CompletionHandler handler) { call("reloadUrl", args, handler); }
    @JavascriptInterface public void showMenuList(JSONObject args, CompletionHandler handler) { call("showMenuList", args, handler); }
    @JavascriptInterface public void zwx(JSONObject args, CompletionHandler handler) { call("zwx", args, handler); }

    // ---------------- 页面取回调 ----------------

    public CompletionHandler getCompleteHandler_chooseManyPersons() { return handlers.get("chooseManyPersons"); }
    /**
     * Each getter reads the map under a fixed key that must match the string used by the
     * corresponding call above. Like getCompleteHandler, it returns null until the page has called
     * that method, and after repeated calls returns only the newest handler.
     */
    public CompletionHandler getCompleteHandler_chooseSomeone() { return handlers.get("chooseSomeone"); }
    public CompletionHandler getCompleteHandler_h5AudioCurrentPlayItem() { return handlers.get("h5AudioCurrentPlayItem"); }
    public CompletionHandler getCompleteHandler_h5AudioProgress() { return handlers.get("h5AudioProgress"); }
    public CompletionHandler getCompleteHandler_h5chooseAllUsers() { return handlers.get("h5chooseAllUsers"); }
    public CompletionHandler getCompleteHandler_h5ChooseStudyPersons() { return handlers.get("h5ChooseStudyPersons"); }
    public CompletionHandler getCompleteHandler_h5CourseIsDownloaded() { return handlers.get("h5CourseIsDownloaded"); }
    public CompletionHandler getCompleteHandler_h5GetAutoApprovalTeam() { return handlers.get("h5GetAutoApprovalTeam"); }
    public CompletionHandler getCompleteHandler_h5GetCustomerInfo() { return handlers.get("h5GetCustomerInfo"); }
    public CompletionHandler getCompleteHandler_h5GetDefaultInfo() { return handlers.get("h5GetDefaultInfo"); }
    public CompletionHandler getCompleteHandler_h5GetDefaultPeople() { return handlers.get("h5GetDefaultPeople"); }
    public CompletionHandler getCompleteHandler_h5GetInputMessage() { return handlers.get("h5GetInputMessage"); }
    public CompletionHandler getCompleteHandler_h5GetLocationInfo() { return handlers.get("h5GetLocationInfo"); }
    public CompletionHandler getCompleteHandler_h5getMobLinkParams() { return handlers.get("h5getMobLinkParams"); }
    public CompletionHandler getCompleteHandler_h5GetTeamCreater() { return handlers.get("h5GetTeamCreater"); }
    /**
     * Returns the handler of the most recent h5NetReqParamsEncrypt call; an earlier call still
     * waiting for its reply can no longer be reached through this class.
     */
    public CompletionHandler getCompleteHandler_h5NetReqParamsEncrypt() { return handlers.get("h5NetReqParamsEncrypt"); }
    public CompletionHandler getCompleteHandler_h5PayforAli() { return handlers.get("h5PayforAli"); }
    public CompletionHandler getCompleteHandler_h5PayforWx() { return handlers.get("h5PayforWx"); }
    public CompletionHandler getCompleteHandler_h5RevocationTransferDialog() { return handlers.get("h5RevocationTransferDialog"); }
    public CompletionHandler getCompleteHandler_h5ShowAddressPicker() { return handlers.get("h5ShowAddressPicker"); }
    public CompletionHandler getCompleteHandler_h5ShowShareView() { return handlers.get("h5ShowShareView"); }
    public CompletionHandler getCompleteHandler_h5UniversalPopup() { return handlers.get("h5UniversalPopup"); }
    public CompletionHandler getCompleteHandler_h5workAttendanceLocation() { return handlers.get("h5workAttendanceLocation"); }
    public CompletionHandler getCompleteHandler_h5XYGetPlayAudioInfo() { return handlers.get("h5XYGetPlayAudioInfo"); }
    /**
     * Reads the key stored by h5PayCourseCoupon and behaves exactly like the getCompleteHandler_
     * getters above despite its different name.
     */
    public CompletionHandler getH5PayCourseCoupon() { return handlers.get("h5PayCourseCoupon"); }
}
