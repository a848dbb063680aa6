/*
 * Runs phone verification as a chain of requests, each started from the previous one's success
 * callback. The send button requests an SMS code (2). The next button verifies it (3) and keeps
 * the returned temporary token, and that success looks the phone up (351). In bind mode the
 * lookup's outcome, with the token and any existing user id, goes back to the caller as the
 * activity result. Otherwise an existing number returns to LoginActivity, and a new one is
 * registered by SMS (362), saved as logged in and sent to PersonalInfoActivity. The fields mobile
 * and mToken carry state across these asynchronous steps.
 */
package org.lanvavo.dingoa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.TempToken;
import org.lanvavo.dingoa.entity.UidInfo;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.ActivityStack;
import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * 手机号注册：发短信验证码（请求 2），校验（3）换 temp_token，按手机号查用户（351）。
 * type 为 bind 时（第三方登录未绑定手机）把手机号、是否已注册、temp_token、已有用户 id 交回登录页
 * （phonenumber、phonehasexist、temp_token、exist_uid）；否则新号码短信注册（reg_sms，362）后去完善资料，
 * 已注册的号码回登录页（hasphone）。
 */
public class RegisterActivity extends BaseActivity {
    private ImageButton left;
    private TextView title;
    private EditText phone, code;
    private TextView send;
    private Button next;

    /**
     * type is only compared with "bind"; any other value, including null, means plain
     * registration.
     */
    private String type;
    private String mobile;
    /**
     * Set when verification succeeds. bindBack and registerSMS read it, and both run only after
     * request 351, which is issued only from that success, so it is set by then.
     */
    private TempToken mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        type = mIntent.getStringExtra("type");
    }

    @Override
    protected void findView() {
        left = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        phone = (EditText) findViewById(R.id.register_phone);
        code = (EditText) findViewById(R.id.register_code);
        send = (TextView) findViewById(R.id.register_send);
        next = (Button) findViewById(R.id.register_next);
    }

    private boolean isBind() {
        return "bind".equals(type);
    }

    @Override
    protected void setListener() {
        title.setText(isBind() ? R.string.register_bind_title : R.string.register_title);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String p = phone.getText().toString().trim();
                if (BaseUtil.isPhoneMobile(mappContext, p)) {
                    // The trimmed number is sent only if BaseUtil accepts it. Success of request 2
                    // just shows a toast saying the code was sent.
                    getCode(p, "1", "102");
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String p = phone.getText().toString().trim();
                if (!BaseUtil.isPhoneMobile(mappContext, p)) {
                    return;
                }
                String c = code.getText().toString().trim();
                if (isNull(c)) {
                    ToastUtil.showLongToastRes(mappContext, R.string.register_code_empty);
                    return;
                }
                // The number is fixed here, before verification, because the later callbacks read
                // this field and not the input box.
                mobile = p;
                verifyCode(p, c);
            }
        });
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        switch (request.getId()) {
        case 2:
            ToastUtil.showLongToastRes(mappContext, R.string.dialog_identifying_tips);
            break;
        case 3:
            // Only the first returned token is kept. The flow continues only from the phone
            // lookup's callback, so it must be issued here.
            mToken = ((MResult<TempToken>) result).getObjects().get(0);
            getUserByPhone(mobile, "1");
            break;
        case 351:
            // A successful lookup means the number is already registered.
            UidInfo uidInfo = ((MResult<UidInfo>) result).getObjects().get(0);
            if (isBind()) {
                bindBack(true, uidInfo.getUid());
            } else {
                ToastUtil.showLongToastRes(mappContext, R.string.register_phone_exist);
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("hasphone", mobile);
                // If LoginActivity is already in the task, CLEAR_TOP closes the pages above it so
                // that existing login page receives the number in hasphone.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            break;
        case 362:
            User user = ((MResult<User>) result).getObjects().get(0);
            // logintype 360 records an SMS login with an empty password. The tracked pages are
            // then closed and the profile page opens with breg set to true.
            saveLogin(mappContext, user, mobile, "", 360);
            ActivityStack.finishAll();
            Intent intent = new Intent(mContext, PersonalInfoActivity.class);
            intent.putExtra("breg", true);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        // For the phone lookup, failure is the "not registered" answer rather than an error, so
        // the flow continues instead of showing the message.
        if (request.getId() == 351) {
            // 号码还没有注册
            if (isBind()) {
                bindBack(false, "");
            } else {
                registerSMS();
            }
        } else {
            ToastUtil.showLongToast(mappContext, result.getMsg());
        }
    }

    /**
     * When exist is false, uid is empty.
     */
    private void bindBack(boolean exist, String uid) {
        Intent data = new Intent();
        data.putExtra("phonenumber", mobile);
        data.putExtra("phonehasexist", exist);
        data.putExtra("temp_token", mToken.getTemp_token());
        data.putExtra("exist_uid", uid);
        setResult(RESULT_OK, data);
        finish();
    }

    private void registerSMS() {
        String url = addSysWebService("webservice.php?m=Webservice&c=Public&a=reg_sms");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("temp_token", mToken.getTemp_token());
        // device_type is fixed at "2", and the channel falls back to "未知" when no channel name is
        // stored.
        params.put("device_type", "2");
        params.put("device_sn", BaseManager.getDeviceSn(mContext));
        params.put("mobile_type", Build.MODEL);
        String channelName = PrefsUtil.getString2(mappContext, "ChannelName");
        if (isNull(channelName)) {
            channelName = "未知";
        }
        params.put("channel_name", channelName);
        params.put("v", getVersionString());
        // The parser wraps the JSON in an MResult of User. Case 362 reads it as a list and takes
        // the first entry.
        getDataFromServer(new NetRequest(362, url, params) {

            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new MResult<User>(json) {

                    @Override
                    public User parse(JSONObject json) throws WrappedException {
                        return new User(json);
                    }
                };
            }
        });
    }

    /**
     * 注册或重设密码后登录成功：与登录页相同地保存自动登录所需的用户信息，并登录 IM。
     * logintype 为 5（密码登录，保存 password）或 360（短信，无密码，自动登录用 temppwd）。
     */
    static void saveLogin(Context context, User user, String mobile, String password, int logintype) {
        // Every logintype except 5 counts as a third-party style login. For example, 360 stores
        // isthirdtypelogin true, dinglogintype 360 and password "".
        PrefsUtil.putBoolean2(context, "isthirdtypelogin", logintype != 5);
        PrefsUtil.putInt2(context, "dinglogintype", logintype);
        // The saved username falls back to the phone number when the server gave none, while
        // edit_username always stores the phone number.
        String username = TextUtils.isEmpty(user.getUsername()) ? mobile : user.getUsername();
        PrefsUtil.putString2(context, "edit_username", mobile);
        PrefsUtil.putString2(context, "automaticlogin", "on");
        PrefsUtil.putString2(context, "password", password);
        PrefsUtil.putString2(context, "userId", user.getId());
        PrefsUtil.putString2(context, "username", username);
        PrefsUtil.putString2(context, "nickName", user.getNickname());
        PrefsUtil.putString2(context, "userJob", user.getUserjob());
        PrefsUtil.putString2(context, "userAvatar", user.getAvatar());
        PrefsUtil.putString2(context, "teamId", user.getTeamid());
        PrefsUtil.putString2(context, "teamName", user.getTeamname());
        PrefsUtil.putString2(context, "temppwd", user.getRand_password());
        PrefsUtil.putString2(context, "user_secret", user.getUser_secret());
        ((DingdingApplication) context.getApplicationContext()).Logineasemob();
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        // The code request (2) runs without a progress dialog and every other request shows one.
        // callAfterDataBack cancels the dialog in all cases.
        if (request.getId() != 2)
            showProgressDialog(R.string.register_waiting);
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        cancelProgressDialog();
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }
}
