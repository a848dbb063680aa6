/*
 * Asks for a nickname and sends it to the save_user web service. On success it stores the nickname
 * on the current user and in preferences, then opens the first page. The save button checks the
 * trimmed text, and saveuserinfo builds the request. The base class's callbacks then show and hide
 * the progress dialog and route the result to the success or failure handler. breg is only
 * forwarded to the first page as "fromRegister".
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
import org.lanvavo.dingoa.entity.Avatarpath;
import org.lanvavo.dingoa.entity.User;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * 完善资料：短信注册后（breg）或登录用户还没有昵称时填写昵称，保存（save_user，is_reg 1）后进入首页。
 */
public class PersonalInfoActivity extends BaseActivity {
    private ImageButton left;
    private TextView title;
    private EditText nickname;
    private Button save;
    private boolean breg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personalinfo);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        breg = mIntent.getBooleanExtra("breg", false);
    }

    @Override
    protected void findView() {
        left = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        nickname = (EditText) findViewById(R.id.personal_nickname);
        save = (Button) findViewById(R.id.personal_save);
    }

    @Override
    protected void setListener() {
        title.setText(R.string.personal_title);
        // The left title button is made invisible, leaving save as the only action in the title
        // area and form.
        left.setVisibility(View.INVISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nic = nickname.getText().toString().trim();
                // Whitespace-only input is empty after trim, so it only raises a toast and no
                // request is sent.
                if (isNull(nic)) {
                    ToastUtil.showLongToastRes(mappContext, R.string.personal_nickname_empty);
                } else {
                    saveuserinfo(nic);
                }
            }
        });
    }

    private void saveuserinfo(String nic) {
        // The URL is built on the system web-service base and targets the User controller's
        // save_user action.
        String url = addSysWebService("webservice.php?m=Webservice&c=User&a=save_user");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("nickname", nic);
        // corporation is always sent empty and is_reg as "1" from this screen.
        params.put("corporation", "");
        params.put("is_reg", "1");
        params.put("v", getVersionString());
        // The callbacks below do not check the request id, since this is the only request the
        // screen sends.
        getDataFromServer(new NetRequest(96, url, params) {

            @Override
            public Object parse(JSONObject json) throws WrappedException {
                // The response is parsed into an MResult of Avatarpath, although the success
                // handler does not read it.
                return new MResult<Avatarpath>(json) {

                    @Override
                    public Avatarpath parse(JSONObject json) throws WrappedException {
                        return new Avatarpath(json);
                    }
                };
            }
        });
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        showProgressDialog(R.string.personal_saving);
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        cancelProgressDialog();
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        // The nickname is read again from the text field, trimmed the same way as on submit,
        // because the result carries no copy of it.
        String nic = nickname.getText().toString().trim();
        User user = getUser_2();
        user.setNickname(nic);
        // The name is stored both on the object from getUser_2 and under the "nickName" preference
        // key.
        PrefsUtil.putString2(mContext, "nickName", nic);
        Intent intent = new Intent(mContext, FirstPageActivity.class);
        intent.putExtra("fromRegister", breg);
        startActivity(intent);
        // Finishing means that pressing back on the first page does not return to this form.
        finish();
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        // The server's message is shown as it is; the field keeps its text, so saving can be
        // retried.
        ToastUtil.showLongToast(mappContext, result.getMsg());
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
