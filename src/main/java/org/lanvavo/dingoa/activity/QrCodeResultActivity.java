/*
 * Turns a scanned QR string into one of three outcomes. A string starting with the system website
 * URL plus "?usercode=" starts a user lookup by that code (request 113), and the first user found
 * has their profile fields passed to HomePageActivity. A string starting with the URL plus
 * "?group_code=" goes straight to GroupPageActivity2. Anything else, or a failed lookup, is shown
 * as plain text. Both redirecting outcomes finish this page, so going back skips it.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 扫码结果 qrcodestr。个人名片码（网站地址?usercode=）按盯盯号查出用户（get_user_list，请求 113）后进入其主页；
 * 团队码（网站地址?group_code=）打开该团队的预览页；其他内容原样显示。
 */
public class QrCodeResultActivity extends BaseActivity {
    private ImageButton back;
    private TextView title;
    private TextView resultText;
    private String qrcodestr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before super.onCreate. The code after super.onCreate reads qrcodestr
        // and resultText, which only getExras and findView assign, so that code depends on the
        // base onCreate having run them against the inflated layout.
        setContentView(R.layout.activity_qrcoderesult);
        super.onCreate(savedInstanceState);
        // A missing extra becomes "", so startsWith and setText below never receive null.
        if (qrcodestr == null) {
            qrcodestr = "";
        }
        String websiteurl = getSysInitInfo() == null ? null : getSysInitInfo().getsys_website_url();
        String pattern_user = websiteurl + "?usercode=";
        String pattern_group = websiteurl + "?group_code=";
        // The null check matters because concatenation turns a null URL into the literal prefix
        // "null?usercode=", and text starting with that would otherwise be taken as a user code.
        // Example: with site URL W, scanning W?usercode=8812 looks up "8812".
        if (websiteurl != null && qrcodestr.startsWith(pattern_user)) {
            getUserList(qrcodestr.substring(pattern_user.length()));
        } else if (websiteurl != null && qrcodestr.startsWith(pattern_group)) {
            Intent intent = new Intent(mContext, GroupPageActivity2.class);
            intent.putExtra("groupcode", qrcodestr.substring(pattern_group.length()));
            intent.putExtra("fromstr", "扫描二维码");
            startActivity(intent);
            finish();
        } else {
            resultText.setText(qrcodestr);
        }
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        showProgressDialog("请稍后");
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        cancelProgressDialog();
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        // Only the user lookup is handled. A null or empty user list keeps the page open with a
        // not-found message instead of leaving.
        if (request.getId() != 113) {
            return;
        }
        ArrayList<SimpleUser> list = ((MResult<SimpleUser>) result).getObjects();
        if (list == null || list.size() == 0) {
            resultText.setText("没有找到该用户");
            return;
        }
        SimpleUser user = list.get(0);
        Intent intent = new Intent(mContext, HomePageActivity.class);
        intent.putExtra("useravatorstr", user.getAvatar());
        intent.putExtra("useravatar_large", user.getAvatar_large());
        intent.putExtra("usernamestr", user.getNickname());
        intent.putExtra("useridstr", user.getClient_id());
        intent.putExtra("usercode", user.getusercode());
        intent.putExtra("usermobile", user.getmobile());
        intent.putExtra("userjob", user.getjob());
        intent.putExtra("usercompany", user.getcompany());
        startActivity(intent);
        finish();
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        // Any failed request shows the server's message and falls back to displaying the raw
        // scanned text.
        ToastUtil.showLongToast(mappContext, result.getMsg());
        resultText.setText(qrcodestr);
    }

    @Override
    protected void getExras() {
        qrcodestr = mIntent.getStringExtra("qrcodestr");
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        resultText = (TextView) findViewById(R.id.qrcode_result_text);
    }

    @Override
    protected void setListener() {
        title.setText("扫描结果");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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
