/*
 * Profile page for a user who is not yet a friend, with buttons to send a friend request or an SMS
 * invitation. All shown data comes from intent extras, and nothing is loaded. The add button sends
 * one add_invite request (id 111). On success it records the returned notice id with the
 * application, disables the button and changes its label; on failure it shows the server's
 * message. The invite button hands an SMS draft to the system messaging app.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.NoticeId;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 还不是好友的用户主页（新的好友、搜索结果）：头像、昵称、手机通讯录里的名字、来源（fromstr）。
 * 可加为好友（add_invite，111）；手机联系人还没有注册时可短信邀请（ishidemessageinvite 为 true 时不显示）。
 */
public class HomePageActivity2 extends BaseActivity {
    private ImageButton left;
    private TextView title;
    private ImageView avatar;
    private TextView name, phonename, usercode, mobile, from;
    private Button add, invite;

    private String useridstr, useravatorstr, usernamestr, userphonenamestr, usermobile, usercodestr, fromstr;
    /**
     * Sent as the "origin" parameter of the friend request; defaults to 3 when the caller gives
     * none.
     */
    private int origin;
    /**
     * ishidemessageinvite hides the SMS button; iscontactsadd allows the phone-contact name to be
     * shown.
     */
    private boolean ishidemessageinvite, iscontactsadd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_homepage2);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        useridstr = mIntent.getStringExtra("useridstr");
        useravatorstr = mIntent.getStringExtra("useravatorstr");
        usernamestr = mIntent.getStringExtra("usernamestr");
        userphonenamestr = mIntent.getStringExtra("userphonenamestr");
        usermobile = mIntent.getStringExtra("usermobile");
        usercodestr = mIntent.getStringExtra("usercode");
        fromstr = mIntent.getStringExtra("fromstr");
        origin = mIntent.getIntExtra("origin", 3);
        ishidemessageinvite = mIntent.getBooleanExtra("ishidemessageinvite", false);
        iscontactsadd = mIntent.getBooleanExtra("iscontactsadd", false);
    }

    @Override
    protected void findView() {
        left = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        avatar = (ImageView) findViewById(R.id.homepage_avatar);
        name = (TextView) findViewById(R.id.homepage_name);
        phonename = (TextView) findViewById(R.id.homepage_phonename);
        usercode = (TextView) findViewById(R.id.homepage_usercode);
        mobile = (TextView) findViewById(R.id.homepage_mobile);
        from = (TextView) findViewById(R.id.homepage_from);
        add = (Button) findViewById(R.id.homepage_add);
        invite = (Button) findViewById(R.id.homepage_invite);
    }

    @Override
    protected void setListener() {
        title.setText(R.string.homepage_title);
        name.setText(usernamestr);
        // 从手机通讯录加来的显示通讯录里的名字
        phonename.setText(iscontactsadd && !isNull(userphonenamestr) ? getString(R.string.homepage_phonename, userphonenamestr) : "");
        usercode.setText(isNull(usercodestr) ? "" : getString(R.string.mine_usercode, usercodestr));
        mobile.setText(usermobile);
        from.setText(isNull(fromstr) ? "" : getString(R.string.homepage_from, fromstr));
        loadImageround(useravatorstr, R.drawable.res_icon_placeholder, avatar);
        // Without a user id there is no account to add, so only the SMS invite can be offered.
        add.setVisibility(isNull(useridstr) ? View.GONE : View.VISIBLE);
        // The invite also needs a mobile number. For example, a phone contact with a number but no
        // id shows only the invite button.
        invite.setVisibility(ishidemessageinvite || isNull(usermobile) ? View.GONE : View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addlianxiren();
            }
        });
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An smsto URI with the mobile number opens a draft to that number. The body joins
                // share_invite_tile, formatted with the sender's nickname, and
                // share_invite_content.
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", usermobile, null));
                smsIntent.putExtra("sms_body", String.format(getResources().getString(R.string.share_invite_tile),
                        getUser_2().getNickname()) + getResources().getString(R.string.share_invite_content));
                startActivity(smsIntent);
            }
        });
    }

    private void addlianxiren() {
        String url = addSysWebService("system_service.php?action=add_invite");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        // is_recommend is always "0" from this page, and to_uid is the user whose profile is
        // shown.
        params.put("origin", String.valueOf(origin));
        params.put("is_recommend", "0");
        params.put("to_uid", useridstr);
        getDataFromServer(new NetRequest(111, url, params) {
            @Override
            public Object parse(JSONObject jo) throws WrappedException {
                return new MResult<NoticeId>(jo) {
                    @Override
                    public NoticeId parse(JSONObject jo) throws WrappedException {
                        return new NoticeId(jo);
                    }
                };
            }
        });
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        // Reads the first NoticeId of the reply; the request id is not checked because 111 is the
        // only request sent here.
        NoticeId noticeId = (NoticeId) ((MResult) result).getObjects().get(0);
        getApplicationContext().add_invite_after(noticeId.getId());
        // Disabling the button prevents a second request for the same user while the page stays
        // open.
        add.setEnabled(false);
        add.setText(R.string.homepage_added);
        ToastUtil.showToast(mappContext, "请求成功!");
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        // Shows the server's message in a long toast; the add button stays enabled, so the user
        // can retry.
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

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }
}
