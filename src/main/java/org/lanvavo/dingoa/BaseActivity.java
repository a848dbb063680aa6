/*
 * Builds and sends the public login-related requests for a page: password, QQ, WeChat and SMS
 * login, sending and verifying SMS codes, and user lookup by keyword or by mobile. Each method
 * fills a HashMap of form parameters, resolves the endpoint with addSysWebService and passes a
 * NetRequest to getDataFromServer. The numeric request id is how the result callbacks tell the
 * replies apart. Each request's parse override wraps the JSON in a BaseResult or a typed MResult.
 * The SMS flow needs an order: getCode, then verifyCode, whose TempToken is then passed to login
 * with LoginType.SMS.
 */
package org.lanvavo.dingoa;

import android.os.Build;

import com.meituan.android.walle.WalleChannelReader;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.TempToken;
import org.lanvavo.dingoa.entity.UidInfo;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.rxbus.RxManager;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;

/**
 * 应用大多数页面的基类：BaseFragmentActivity 加上登录相关请求（登录、验证码、按手机号查用户）
 * 与页面的 RxBus 订阅。
 */
public abstract class BaseActivity extends BaseFragmentActivity {

    /** 第三方与短信登录方式 */
    public enum LoginType {
        /**
         * The type picks both the request id and the parameter set in login; a null type means
         * password login.
         */
        QQLOGIN, WECHATLOGIN, SMS
    }

    /** 为 true 时不取定位 */
    public boolean donotgetloc = false;

    /** 页面内的 RxBus 订阅，销毁时取消 */
    protected RxManager mRxManager = new RxManager();

    @Override
    protected void onDestroy() {
        // Subscriptions are cancelled before the framework tears the activity down, so bus events
        // no longer reach a destroyed page.
        mRxManager.clear();
        super.onDestroy();
    }

    /** 账号密码登录（请求 5） */
    public void login(String username, String password) {
        // The null type selects the password branch, which never reads unionid.
        login(username, password, null, null);
    }

    /**
     * 登录：type 为 null 时账号密码登录（请求 5，a=login）；QQLOGIN 以 openid 登录（275，a=login_qq）；
     * WECHATLOGIN 以 openid、unionid 登录（276，a=login_weixin）；SMS 以验证短信换来的 temp_token
     * 登录（360，a=login）。返回 MResult&lt;User&gt;，成功后登录用户已保存。
     */
    public void login(String account, String password, LoginType type, String unionid) {
        HashMap<String, String> params = new HashMap<String, String>();
        int id;
        String action;
        // For example, WECHATLOGIN gives id 276 and action login_weixin, and sends openid plus
        // unionid. The account argument carries the openid for both third-party types and the temp
        // token for SMS.
        if (type == LoginType.QQLOGIN) {
            id = 275;
            action = "login_qq";
            params.put("openid", account);
        } else if (type == LoginType.WECHATLOGIN) {
            id = 276;
            action = "login_weixin";
            params.put("openid", account);
            params.put("unionid", unionid);
        } else if (type == LoginType.SMS) {
            id = 360;
            action = "login";
            params.put("temp_token", account);
        } else {
            id = 5;
            action = "login";
            params.put("username", account);
            params.put("password", password);
        }
        // These device fields are added after the branch for every login type, so a new type only
        // needs its own id, action and credentials.
        params.put("device_type", "2");
        params.put("device_sn", BaseManager.getDeviceSn(mappContext));
        params.put("mobile_type", Build.MODEL);
        // The channel is read from the APK's channel info, and the given name is used when the APK
        // carries none.
        params.put("channel_name", WalleChannelReader.getChannel(mappContext, "360市场"));
        params.put("v", getVersionString());
        // The chosen action is appended to the Public webservice path, which addSysWebService
        // joins to the site root. Ids 5, 275, 276 and 360 are listed in
        // BaseActivityHelper.LOGIN_IDS, which is what makes that helper store the returned user.
        getDataFromServer(new NetRequest(id, addSysWebService("webservice.php?m=Webservice&c=Public&a=" + action), params) {

            @Override
            public Object parse(JSONObject json) throws WrappedException {
                // The anonymous MResult subclass tells the result how to turn each JSON item into
                // a User.
                return new MResult<User>(json) {

                    @Override
                    public User parse(JSONObject json) throws WrappedException {
                        return new User(json);
                    }
                };
            }
        });
    }

    /** 发送短信验证码（请求 2）：type 为用途，sms_type 为短信模板 */
    public void getCode(String mobile, String type, String sms_type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("type", type);
        params.put("sms_type", sms_type);
        params.put("v", getVersionString());
        // Only the status matters for this reply, so it is parsed as a plain BaseResult with no
        // entity list.
        getDataFromServer(new NetRequest(2, addSysWebService("webservice.php?m=Webservice&c=Public&a=send_code"), params) {

            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }
        });
    }

    /** 校验短信验证码（请求 3），返回 MResult&lt;TempToken&gt; */
    public void verifyCode(String mobile, String code) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("v", getVersionString());
        // The TempToken returned here is what login with LoginType.SMS expects as its account
        // argument.
        getDataFromServer(new NetRequest(3, addSysWebService("webservice.php?m=Webservice&c=Public&a=verify_code"), params) {

            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new MResult<TempToken>(json) {

                    @Override
                    public TempToken parse(JSONObject json) throws WrappedException {
                        return new TempToken(json);
                    }
                };
            }
        });
    }

    /** 按手机号、盯盯号或名字查用户（请求 113，get_user_list 第一页），返回 MResult&lt;SimpleUser&gt; */
    public void getUserList(String keyword) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Unlike the other requests here, this one carries the login token and no version. A token
        // key is what makes BaseActivityHelper check expiry before sending.
        params.put("token", getToken());
        params.put("keyword", keyword);
        params.put("uid", getUser_2().getId());
        // The page is fixed at "0", so callers only ever get that one page.
        params.put("page", "0");
        getDataFromServer(new NetRequest(113, addSysWebService("system_service.php?action=get_user_list"), params) {

            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new MResult<SimpleUser>(json) {

                    @Override
                    public SimpleUser parse(JSONObject json) throws WrappedException {
                        return new SimpleUser(json);
                    }
                };
            }
        });
    }

    /** 按手机号查用户（请求 351），返回 MResult&lt;UidInfo&gt;，没有该用户时失败 */
    public void getUserByPhone(String mobile, String type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("type", type);
        params.put("v", getVersionString());
        // The result type is UidInfo, not User, so the callback must cast to MResult of UidInfo.
        getDataFromServer(new NetRequest(351, addSysWebService("webservice.php?m=Webservice&c=Public&a=get_user_by_mobile"), params) {

            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new MResult<UidInfo>(json) {

                    @Override
                    public UidInfo parse(JSONObject json) throws WrappedException {
                        return new UidInfo(json);
                    }
                };
            }
        });
    }
}
