/*
 * Gives the two page base classes, which extend different framework activities, one shared set of
 * behaviour through default methods. Implementers supply getApplicationContext, getBaseHelper and
 * the two result callbacks. Everything else delegates to the application object for session data,
 * to BaseActivityHelper for requests, token recovery and dialogs, or to the image loader and the
 * OSS client. Many defaults cast this to Activity, so only Activity subclasses can implement it.
 * addSysWebService reads its server roots from SysInitInfo and uses built-in roots until
 * getSysInit has stored that info.
 */
package org.lanvavo.dingoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.ddjni.JniUtils;
import com.brirobex.filemanager.OssClientManager;
import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zxing.encoding.EncodingHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.Position;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.MD5;

import xtom.frame.OAuthListener;
import xtom.frame.TokenListener;
import xtom.frame.net.NetRequest;

/**
 * BaseFragmentActivity（XtomFragmentActivity 一支，BaseActivity 继承它）与 BaseCompatActivity
 * （XtomCompatActivity 一支）的父类不同，两者共用的页面方法写在这里：会话与用户、服务器地址、
 * 签名参数、对话框、图片加载、OSS 文件、状态栏与切换动画。需要状态的部分（令牌暂存、对话框实例）
 * 在各页面持有的 BaseActivityHelper 中。
 */
public interface BaseActivitySupport extends TokenListener, OAuthListener {

    /** 应用对象 */
    DingdingApplication getApplicationContext();

    /** 本页面的请求与对话框状态 */
    BaseActivityHelper getBaseHelper();

    /**
     * The helper calls this for status 1 replies, except for a login reply that instead triggers
     * the resend of parked requests.
     */
    void callBackForServerSucess(NetRequest request, BaseResult result);

    /**
     * The helper calls this for status 0 replies whose error_code is neither of the two
     * token-expiry codes.
     */
    void callBackForServerFailed(NetRequest request, BaseResult result);

    /** 新接口（errcode/msg/data）的原始返回 */
    default void callBackForServerData(NetRequest request, String json) {
    }

    /** 登录请求成功、用户已保存后调用 */
    default void onLoginsuc() {
    }

    /** 登录令牌恢复可用：重发暂存的请求 */
    @Override
    default void onGetToken() {
        // This is reached because addTokenManager registered the page as a listener. The helper
        // swaps in the new token and resends this page's parked requests.
        getBaseHelper().onGetToken();
    }

    /** OAuth 令牌恢复可用：重发暂存的请求 */
    @Override
    default void onGetOAuthToken() {
        getBaseHelper().onGetOAuthToken();
    }

    /** OAuth 接口（组织网关）：带上 access_token 发送，令牌过期时暂存并刷新后重发 */
    default void getDataFromServer_OAuth(NetRequest request) {
        // Unless the request has null params, it gets the current access_token attached and may be
        // parked until a refresh.
        getBaseHelper().getDataFromServer_OAuth(request);
    }

    // ---------------- 会话与用户 ----------------

    default String getToken() {
        // This is the same lookup as the helper's private getToken, and it returns null when there
        // is no login user.
        User user = getApplicationContext().getLoginUser();
        return user == null ? null : user.getToken();
    }

    default User getUser_2() {
        return getApplicationContext().getUser_2();
    }

    default User getCurrentUser() {
        return getApplicationContext().getCurrentUser();
    }

    default SysInitInfo getSysInitInfo() {
        return getApplicationContext().getSysInitInfo();
    }

    default Position getPosition() {
        return getApplicationContext().getPosition();
    }

    default String getVersionString() {
        // This value is sent as v or lastloginversion, so changing it changes what every page
        // reports to the server.
        return "7.4.1";
    }

    /**
     * 没有登录用户时（例如从通知、桌面小部件直接打开）从应用的启动页重新进入（自动登录或登录页）
     * 并关闭本页，返回 true
     */
    default boolean checkLoginStatus() {
        // A non-null user lets the page continue: false is returned and nothing else happens.
        if (getUser_2() != null)
            return false;
        Activity activity = (Activity) this;
        Intent start = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Even without a launch intent, the page still finishes and true is returned, so callers
        // should stop their setup on true.
        if (start != null)
            activity.startActivity(start);
        activity.finish();
        return true;
    }

    /** 获取系统初始化信息（请求 1） */
    default void getSysInit() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("lastloginversion", getVersionString());
        // No token key is added, so the helper sends this at once without the expiry check, and it
        // can run before anyone is logged in.
        getBaseHelper().getDataFromServer(new NetRequest(1, addSysWebService("index.php?action=get_init"), map) {

            @Override
            public Object parse(JSONObject json) throws xtom.frame.error.WrappedException {
                return new MResult<SysInitInfo>(json) {

                    @Override
                    public SysInitInfo parse(JSONObject json) throws xtom.frame.error.WrappedException {
                        return new SysInitInfo(json);
                    }
                };
            }
        });
    }

    // ---------------- 服务器地址与签名 ----------------

    /**
     * 完整地址原样返回；get_init 固定走默认接口根；webservice.php? 开头的接在网站根
     * （sys_web_root）后，其余接在接口根（sys_web_service）后，初始化信息还没有时用默认地址。
     */
    default String addSysWebService(String url) {
        // Absolute addresses are checked first, so a full URL is never prefixed, even if it
        // contains one of the paths below.
        if (url.startsWith("http://") || url.startsWith("https://"))
            return url;
        // The init request always uses the fixed root, so it never depends on the SysInitInfo it
        // is meant to fetch.
        if (url.equals("index.php?action=get_init"))
            return "https://dd.service.example/web/webservice/" + url;
        SysInitInfo sysinit = getSysInitInfo();
        // Example: login's webservice.php?m=Webservice&c=Public&a=login joins sys_web_root, while
        // system_service.php?action=get_user_list joins sys_web_service. Each falls back to its
        // built-in root when SysInitInfo or that field is null.
        if (url.startsWith("webservice.php?")) {
            if (sysinit == null || sysinit.getSys_web_root() == null)
                return "https://dd.service.example/" + url;
            return sysinit.getSys_web_root() + url;
        }
        if (sysinit == null || sysinit.getSys_web_service() == null)
            return "https://dd.service.example/web/webservice/" + url;
        return sysinit.getSys_web_service() + url;
    }

    default String addCRMWebService(String api) {
        // This builder and the three below ignore SysInitInfo and always prefix a fixed root.
        return "https://crmv3.service.example/" + api;
    }

    default String addWebSignService(String api) {
        return "http://kaoqin.service.example/" + api;
    }

    default String addCompanyWebService(String api) {
        return "https://gateway.service.example/v1/organization/" + api;
    }

    /** 资讯流接口 */
    default String addWebInfoService(String api) {
        return "https://info.service.example/" + api;
    }

    /** 考勤接口的公共签名参数 */
    default HashMap<String, String> setSignCommonData(HashMap<String, String> param, String path) {
        return BaseUtil.setSignCommonData(param, path);
    }

    /**
     * 分享链接的签名：对参数串（如 "a=card&category=3&id=..&m=Share&v=.."）取小写 MD5
     */
    default String getUrlParamSignature(String params) {
        // getInstance is called first for its effect; its return value is not used.
        JniUtils.getInstance(getApplicationContext());
        // Lowercasing under a fixed locale keeps the signature the same whatever the device
        // language.
        return JniUtils.getJniMd5String(params).toLowerCase(Locale.ENGLISH);
    }

    /**
     * 企业学院接口的公共参数：sign = MD5("YOUR_SIGN_KEY|接口路径|秒级时间戳|v1")，
     * 与 timestamp、version、user_id 一起返回
     */
    default HashMap<String, String> setAcademyCommData(String path) {
        // The timestamp is in seconds, so 12345678 ms becomes 12345. It is computed once so the
        // signed string and the timestamp parameter match.
        long timestamp = System.currentTimeMillis() / 1000L;
        // The parts are joined with | in a fixed order: key, path, timestamp, version. Any change
        // to that order or separator changes the sign.
        String signstr = "YOUR_SIGN_KEY|" + path + "|" + timestamp + "|v1";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sign", new MD5().getMD5Str(signstr));
        params.put("timestamp", String.valueOf(timestamp));
        params.put("version", "v1");
        // This requires a logged-in user, since getUser_2 is dereferenced.
        params.put("user_id", getUser_2().getId());
        return params;
    }

    // ---------------- 对话框 ----------------

    default void showProgressDialog(String text) {
        getBaseHelper().showProgressDialog(text, false);
    }

    default void showProgressDialog(int text) {
        // The resource id is resolved to text here because the helper takes only strings.
        getBaseHelper().showProgressDialog(((Activity) this).getString(text), false);
    }

    default void showProgressDialog(String text, boolean cancelable) {
        getBaseHelper().showProgressDialog(text, cancelable);
    }

    /** 使用指定进度动画的进度框 */
    default void showProgressDialogNew(String text, int progressRes) {
        getBaseHelper().showProgressDialog(text, false);
        // Order matters: the dialog must exist before its animation resource is set, and
        // showProgressDialog is what creates it.
        getBaseHelper().setProgressResource(progressRes);
    }

    default void cancelProgressDialog() {
        getBaseHelper().cancelProgressDialog();
    }

    /** 提示框，关闭后在配置中记下 tipsType 已读 */
    default void showTextDialog(String text, String tipsType) {
        getBaseHelper().showTextDialog(text, tipsType);
    }

    default void showTextDialog(int text) {
        getBaseHelper().showTextDialog(text);
    }

    default void cancelTextDialog() {
        getBaseHelper().cancelTextDialog();
    }

    /** 只有一个确定按钮的提示 */
    default void showAskDialog(String msg) {
        // The button has a null listener, so tapping it only closes the dialog.
        new AlertDialog.Builder((Activity) this).setMessage(msg)
                .setPositiveButton("确定", null).show();
    }

    /**
     * 团队/公司二维码名片：二维码内容为 erweima，显示头像与名称
     */
    default void creatteamdialog(String erweima, String headstr, String name, View erweimalay,
            AlertDialog dlg, Group group) {
        Activity activity = (Activity) this;
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(true);
        // show comes before setContentView on the window, because an AlertDialog builds its own
        // content when first shown and would replace a layout set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_creatteamsuc);
        ImageView img = (ImageView) window.findViewById(R.id.iv_qr_image);
        ImageView team_img = (ImageView) window.findViewById(R.id.avatar);
        TextView title_txt = (TextView) window.findViewById(R.id.avatar_name);
        window.findViewById(R.id.sharelay).setVisibility(View.GONE);
        try {
            // An encoding failure is only logged, and the dialog then shows without a QR image.
            img.setImageBitmap(EncodingHandler.createQRCode(erweima, 165, 37));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        title_txt.setText(name);
        // Example: an empty headstr with a group of type 2 shows the company drawable. A null
        // group or any other type shows the group drawable.
        if (headstr != null && !"".equals(headstr)) {
            loadImage(headstr, team_img);
        } else {
            team_img.setImageResource(group != null && group.getGroup_type() == 2
                    ? R.drawable.creat_company : R.drawable.group_head);
        }
    }

    // ---------------- 图片 ----------------

    default void loadImage(String url, ImageView imageview) {
        // Images are cached on disk only, with the memory cache off and no listener attached.
        ImageLoader.getInstance().displayImage(url, imageview,
                new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build(), null);
    }

    /** 圆角图片，defres 为加载中、地址为空和失败时显示的图 */
    default void loadImageround(String url, int defres, ImageView imageview) {
        loadImageround(url, defres, imageview, null);
    }

    default void loadImageround(String url, int defres, ImageView imageview, ImageLoadingListener listener) {
        // defres covers loading, an empty URL and failure, and the corners are rounded with radius
        // 6.
        DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
                .showImageOnLoading(defres).showImageForEmptyUri(defres).showImageOnFail(defres)
                .displayer(new RoundedBitmapDisplayer(6)).cacheInMemory(false).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(url, imageview, optionsRound, listener);
    }

    /** 圆角图片，loadingId 为加载中显示的图 */
    default void loadImageround_all(String url, int loadingId, ImageView imageview) {
        // Only the loading image is set here, so an empty URL or a failure shows no placeholder,
        // unlike loadImageround.
        DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingId).displayer(new RoundedBitmapDisplayer(6))
                .cacheInMemory(false).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(url, imageview, optionsRound, null);
    }

    default void startToShowPicAnimationActivity(int position, ArrayList<ImageInfos> imageUrlList) {
        ShowPicAnimationActivity.startAcvity((Activity) this, position, imageUrlList);
    }

    default ImageInfos getImageInfos(ImageView v, String url, String urlThumb) {
        if (v != null) {
            Rect fromBounds = new Rect();
            v.invalidate();
            v.getGlobalVisibleRect(fromBounds);
        }
        return new ImageInfos(url, urlThumb);
    }

    // ---------------- OSS 文件 ----------------

    default OSSAsyncTask sendFileToOss(String keytype, String filePath,
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        // The object key is generated from keytype and the local path, so each upload gets a new
        // name. The caller learns the outcome only through completedCallback.
        return OssClientManager.getInstance(getApplicationContext()).asyncUpload(filePath,
                getOSSFileName(keytype, filePath), completedCallback);
    }

    default OSSAsyncTask getFileFromOss(String path,
            OSSCompletedCallback<GetObjectRequest, GetObjectResult> completedCallback) {
        // The download is asynchronous; the returned task is the only handle for cancelling it,
        // and the data arrives through completedCallback.
        return OssClientManager.getInstance(getApplicationContext()).asyncDownload(path, completedCallback);
    }

    /**
     * 上传对象名：keytype + 时间串 + 18位随机串 + "_" + 用户id + 扩展名
     */
    default String getOSSFileName(String keytype, String fileName) {
        // Because of pos > 0, "photo.jpg" yields ".jpg", while "notes" or ".nomedia" yields an
        // empty extension.
        int pos = fileName.lastIndexOf(".");
        String ext = pos > 0 ? fileName.substring(pos) : "";
        // This requires a logged-in user, since the user's id is part of the key.
        return keytype + BaseUtil.getnowdaytimestrForOss() + BaseUtil.getRandomString(18) + "_"
                + getUser_2().getId() + ext;
    }

    /**
     * 与 DayWorkListAdapter 相同：不以 /、file:、http: 开头且至少五个字符的，视为已上传的 oss 文件。
     */
    default boolean isUploadedOssFile(String url) {
        return url.length() >= 5 && !url.startsWith("/") && !url.startsWith("file:") && !url.startsWith("http:");
    }

    // ---------------- 状态栏与切换动画 ----------------

    /** 在 flags 上加上（或去掉）状态栏深色文字，返回新的 flags */
    default int setStatusBarDarkFont(int flags, boolean statusBarDark) {
        // The flags come from the caller and the combined value comes back, so setStatusBar can
        // pass it straight to setSystemUiVisibility.
        return BaseUtil.setStatusBarDarkFont((Activity) this, flags, statusBarDark);
    }

    /**
     * Like the two methods below, this must be called right after startActivity or finish for the
     * transition to apply.
     */
    default void leftInRightOut() {
        ((Activity) this).overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    default void rightInLeftOut() {
        ((Activity) this).overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Zero for both resources turns the transition animation off.
     */
    default void turnNoAnimation() {
        ((Activity) this).overridePendingTransition(0, 0);
    }
}
