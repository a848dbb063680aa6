/*
 * Recovers a password through a chain of requests, each started from the success callback of the
 * one before. The steps are: send an SMS code (2); verify it (3) to get a temp token; reset the
 * password with that token (363); log in with the new password (5). After login, the credentials
 * are saved and LoginActivity is brought back with type changpwdfinish. Any failure shows the
 * server message and the chain stops there.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.TempToken;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 找回密码：手机号收短信验证码（请求 2），校验（3）换 temp_token，以 temp_token 设新密码
 * （reset_password，请求 363），再用新密码登录（5），成功后通知登录页（type changpwdfinish）进入首页。
 */
public class ForgetPassword1Activity extends BaseActivity {
    private ImageButton left;
    private TextView title;
    private EditText phone, code, password;
    private TextView send;
    private Button submit;

    /**
     * These are set only when the form passes its checks, so the reset and login steps use the
     * values that were submitted even if the fields change afterwards.
     */
    private String mobile, newpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forgetpassword1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        left = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        phone = (EditText) findViewById(R.id.forget_phone);
        code = (EditText) findViewById(R.id.forget_code);
        password = (EditText) findViewById(R.id.forget_password_new);
        send = (TextView) findViewById(R.id.forget_send);
        submit = (Button) findViewById(R.id.forget_submit);
    }

    @Override
    protected void setListener() {
        title.setText(R.string.forget_title);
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
                    // The code is requested only when isPhoneMobile accepts the number. The two
                    // string arguments are passed as they stand.
                    getCode(p, "1", "102");
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String p = phone.getText().toString().trim();
                // The phone number is checked again on submit, since it can be edited after the
                // code was sent.
                if (!BaseUtil.isPhoneMobile(mappContext, p)) {
                    return;
                }
                String c = code.getText().toString().trim();
                // The password is not trimmed: " abc " is sent with its spaces. Only the blank
                // check trims it.
                String pw = password.getText().toString();
                if (isNull(c)) {
                    ToastUtil.showLongToastRes(mappContext, R.string.register_code_empty);
                } else if (isNull(pw.trim())) {
                    ToastUtil.showLongToastRes(mappContext, R.string.nopassword);
                } else {
                    mobile = p;
                    newpassword = pw;
                    verifyCode(p, c);
                }
            }
        });
    }

    private void resetPassword(String temp_token) {
        // The temp token from step 3 and the stored newpassword are sent, and the response is
        // parsed as a plain BaseResult since only success matters.
        String url = addSysWebService("webservice.php?m=Webservice&c=Public&a=reset_password");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("temp_token", temp_token);
        params.put("password", newpassword);
        params.put("v", getVersionString());
        getDataFromServer(new NetRequest(363, url, params) {

            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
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
            // The token from the verification result starts the reset step.
            TempToken token = ((MResult<TempToken>) result).getObjects().get(0);
            resetPassword(token.getTemp_token());
            break;
        case 363:
            // The login result comes back here as request 5.
            login(mobile, newpassword);
            break;
        case 5:
            User user = ((MResult<User>) result).getObjects().get(0);
            RegisterActivity.saveLogin(mappContext, user, mobile, newpassword, 5);
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("type", "changpwdfinish");
            // With CLEAR_TOP and SINGLE_TOP, an existing LoginActivity in the task has the screens
            // above it closed and receives this intent instead of a new instance being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        ToastUtil.showLongToast(mappContext, result.getMsg());
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        // Sending the code runs without a blocking dialog, while every later step shows one until
        // callAfterDataBack cancels it.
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
