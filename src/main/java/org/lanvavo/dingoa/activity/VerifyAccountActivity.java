/*
 * Asks the user to confirm the account behind a phone number by entering its password. It shows
 * the mobile number from the intent and, when given, the account's nickname and round avatar. The
 * number and the typed password go to the inherited login call. Any success response closes the
 * screen with RESULT_OK; a failure shows the server message and leaves the screen open for another
 * try. A progress dialog covers each request.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.UidInfo;

import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 新设备登录验证：登录页短信登录时设备校验（verify_device）未通过后打开，显示手机号对应的账号
 * （uidInfo），输入该账号的登录密码验证（登录请求 5），通过后返回 RESULT_OK，登录页再以 temp_token 登录。
 */
public class VerifyAccountActivity extends BaseActivity {
    private ImageButton left;
    private TextView title;
    private ImageView avatar;
    private TextView nickname, mobile;
    private EditText password;
    private Button verify;

    private String user_mobile;
    private UidInfo uidInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_verifyaccount);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        user_mobile = mIntent.getStringExtra("user_mobile");
        // uidInfo may be missing; then only the mobile number is shown.
        uidInfo = mIntent.getParcelableExtra("uidInfo");
    }

    @Override
    protected void findView() {
        left = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        avatar = (ImageView) findViewById(R.id.verify_avatar);
        nickname = (TextView) findViewById(R.id.verify_nickname);
        mobile = (TextView) findViewById(R.id.verify_mobile);
        password = (EditText) findViewById(R.id.verify_password);
        verify = (Button) findViewById(R.id.verify_ok);
    }

    @Override
    protected void setListener() {
        title.setText(R.string.verify_title);
        mobile.setText(user_mobile);
        if (uidInfo != null) {
            nickname.setText(uidInfo.getNickname());
            loadImageround(uidInfo.getAvatar(), R.drawable.res_icon_placeholder, avatar);
        }
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the title button finishes the screen without setting a result.
                finish();
            }
        });
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A password made only of whitespace is rejected, but a non-blank password is sent
                // untrimmed, exactly as typed.
                String pw = password.getText().toString();
                if (isNull(pw.trim())) {
                    ToastUtil.showLongToastRes(mappContext, R.string.nopassword);
                } else {
                    login(user_mobile, pw);
                }
            }
        });
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        // The request id is not checked, so the success of any request closes the screen as
        // verified.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        ToastUtil.showLongToast(mappContext, result.getMsg());
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        // Paired with callAfterDataBack, which cancels this dialog.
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
