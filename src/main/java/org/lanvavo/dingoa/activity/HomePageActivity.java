/*
 * Shows a friend's profile and lets the user send a message, see the tasks they share, or open
 * friend settings. Profile fields arrive as intent extras, and getExras fills gaps from the local
 * address book. If the name is still empty, onCreate asks the server, whose reply overwrites the
 * fields and redraws through showUser. showUser is the only method that renders the profile
 * fields, so each change to them ends by calling it. A result from the settings screen either
 * closes this page after the friend is removed or updates the note name in place.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.OneUser;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;

/**
 * 用户主页：头像、昵称（有备注名时显示备注名）、盯盯号、手机、职位、单位。资料取自调用方传来的
 * useravatorstr、usernamestr……，只传了 useridstr 时取本地通讯录，再没有时按 id 查询（get_user_list，113）。
 * 可发消息（单聊）、看与此人往来的任务（HomeWorkActivity），右上角进入好友设置（HomePageSetting），
 * 删除好友后关闭本页。
 */
public class HomePageActivity extends BaseActivity {
    /**
     * Request code for HomePageSetting; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_SETTING = 2;

    private ImageButton left;
    private Button right;
    private TextView title;
    private ImageView avatar;
    private TextView name, notename, usercode, mobile, job, company;
    private Button sendmsg;
    private View tasks;

    /**
     * Profile fields, with usercodestr read from the "usercode" extra; the local record or the
     * server reply may replace any of them.
     */
    private String useridstr, useravatorstr, useravatar_large, usernamestr, usercodestr, usermobile, userjob, usercompany;
    /**
     * Note name the current user gave this person; when set, it is shown as the main name and used
     * as the chat title.
     */
    private String note_nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_homepage);
        super.onCreate(savedInstanceState);
        // The server lookup is made only when usernamestr is still empty after the intent extras
        // and the local address book.
        if (isNull(usernamestr))
            getDdUserInfo(useridstr);
    }

    @Override
    protected void getExras() {
        useridstr = mIntent.getStringExtra("useridstr");
        useravatorstr = mIntent.getStringExtra("useravatorstr");
        useravatar_large = mIntent.getStringExtra("useravatar_large");
        usernamestr = mIntent.getStringExtra("usernamestr");
        usercodestr = mIntent.getStringExtra("usercode");
        usermobile = mIntent.getStringExtra("usermobile");
        userjob = mIntent.getStringExtra("userjob");
        usercompany = mIntent.getStringExtra("usercompany");
        // The local lookup needs a signed-in user. It fills the name, avatars and user code but
        // not mobile, job or company, which stay as the intent gave them.
        if (isNull(usernamestr) && getUser_2() != null) {
            OneUser one = AllUserDBClient.get(mappContext, getUser_2().getId()).getOnesUer(getUser_2().getId(), useridstr);
            if (one != null) {
                usernamestr = one.getNickname();
                useravatorstr = one.getAvatar();
                useravatar_large = one.getAvatar_large();
                usercodestr = one.getusercode();
            }
        }
        // Read even when the name came from elsewhere, so a note name set earlier shows at once.
        note_nickname = getApplicationContext().getnote_name(useridstr);
    }

    @Override
    protected void findView() {
        left = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        avatar = (ImageView) findViewById(R.id.homepage_avatar);
        name = (TextView) findViewById(R.id.homepage_name);
        notename = (TextView) findViewById(R.id.homepage_notename);
        usercode = (TextView) findViewById(R.id.homepage_usercode);
        mobile = (TextView) findViewById(R.id.homepage_mobile);
        job = (TextView) findViewById(R.id.homepage_job);
        company = (TextView) findViewById(R.id.homepage_company);
        sendmsg = (Button) findViewById(R.id.homepage_sendmsg);
        tasks = findViewById(R.id.homepage_tasks);
    }

    @Override
    protected void setListener() {
        title.setText(R.string.homepage_title);
        right.setText(R.string.setting);
        showUser();
        // Compares the signed-in id with the shown id; a null useridstr makes isme false.
        boolean isme = getUser_2() != null && getUser_2().getId().equals(useridstr);
        // 自己的主页不能给自己发消息、设备注
        sendmsg.setVisibility(isme ? View.GONE : View.VISIBLE);
        tasks.setVisibility(isme ? View.GONE : View.VISIBLE);
        right.setVisibility(isme ? View.GONE : View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current note name and real name; the settings result comes back
                // through onActivityResult under REQUEST_SETTING.
                Intent intent = new Intent(mContext, HomePageSetting.class);
                intent.putExtra("to_uid", useridstr);
                intent.putExtra("notename", note_nickname);
                intent.putExtra("name", usernamestr);
                startActivityForResult(intent, REQUEST_SETTING);
            }
        });
        // 与此人往来的任务
        tasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HomeWorkActivity.class);
                intent.putExtra("userid", useridstr);
                intent.putExtra("username", usernamestr);
                startActivity(intent);
            }
        });
        sendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat title follows the same rule as the displayed name: the note name first,
                // otherwise the nickname.
                DingdingApplication.startPrivateChat(mContext, useridstr, isNull(note_nickname) ? usernamestr : note_nickname);
            }
        });
    }

    private void showUser() {
        // With note name "Boss" and nickname "Amy", the main line shows "Boss" and the second line
        // formats "Amy" through homepage_nickname. Without a note name, the main line shows "Amy"
        // and the second line is blank.
        name.setText(isNull(note_nickname) ? usernamestr : note_nickname);
        notename.setText(isNull(note_nickname) ? "" : getString(R.string.homepage_nickname, usernamestr));
        usercode.setText(isNull(usercodestr) ? "" : getString(R.string.mine_usercode, usercodestr));
        mobile.setText(usermobile);
        job.setText(userjob);
        company.setText(usercompany);
        // The large avatar is preferred and the small one is the fallback; res_icon_placeholder is
        // passed as the placeholder image.
        loadImageround(isNull(useravatar_large) ? useravatorstr : useravatar_large, R.drawable.res_icon_placeholder, avatar);
    }

    /**
     * Searches the user list by id, sending it as both keyword and uid with page 0, under request
     * id 113; the reply is parsed as a list of SimpleUser.
     */
    private void getDdUserInfo(String userid) {
        String loadurl = addSysWebService("system_service.php?action=get_user_list");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("keyword", userid);
        params.put("uid", userid);
        params.put("page", "0");
        getDataFromServer(new NetRequest(113, loadurl, params) {

            @Override
            public Object parse(JSONObject obj) throws WrappedException {
                return new MResult<SimpleUser>(obj) {

                    @Override
                    public SimpleUser parse(JSONObject obj) throws WrappedException {
                        return new SimpleUser(obj);
                    }
                };
            }
        });
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        // Takes only the first match and copies every field, including mobile, job and company,
        // which the local record does not supply; an empty list leaves the page unchanged. The
        // request id is not checked because 113 is the only request this screen sends.
        ArrayList<SimpleUser> list = ((MResult<SimpleUser>) result).getObjects();
        if (list != null && list.size() > 0) {
            SimpleUser su = list.get(0);
            usernamestr = su.getNickname();
            useravatorstr = su.getAvatar();
            useravatar_large = su.getAvatar_large();
            usercodestr = su.getusercode();
            usermobile = su.getmobile();
            userjob = su.getjob();
            usercompany = su.getcompany();
            showUser();
        }
    }

    /**
     * A failed lookup is ignored, and the page keeps whatever the extras and the local record
     * gave.
     */
    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (requestCode == REQUEST_SETTING && resultCode == RESULT_OK && data != null) {
            String setting_type = data.getStringExtra("setting_type");
            if ("remove_friend".equals(setting_type)) {
                finish();
            } else if ("edit_nickname".equals(setting_type)) {
                // The new note name is shown at once; an empty one sets the main line back to the
                // nickname.
                note_nickname = data.getStringExtra("note_nickname");
                showUser();
            }
        }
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
