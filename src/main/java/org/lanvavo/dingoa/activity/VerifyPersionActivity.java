/*
 * Sends either a friend request or a request to join a group, carrying the text typed in the
 * message box as the attachment. getExras reads the intent once into fields, setListener picks the
 * page title and which request the send button fires from bgroup, and the two request methods post
 * form parameters through getDataFromServer. Each request shows a progress dialog until its answer
 * comes back. On success the page toasts and closes; on failure it toasts the server message and
 * stays open so the user can send again.
 */
package org.lanvavo.dingoa.activity;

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
import org.lanvavo.dingoa.entity.NoticeId;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 填写验证信息后发出申请。bgroup 为 false 时加 uid 为好友（add_invite，请求 111）；为 true 时申请加入
 * 团队/部门/企业 uid（members，请求 341，部门另带 company_id、parent_id）。origin 为来源，附言为输入的验证信息。
 * 发送成功后关闭。
 */
public class VerifyPersionActivity extends BaseActivity {
    private ImageButton back;
    private TextView title;
    private Button send;
    private EditText msgEdit;

    /**
     * Read once from the intent. False, the default when the extra is absent, means a friend
     * request.
     */
    private boolean bgroup;
    private String uid;
    /**
     * Sent only when greater than zero, so the default 0 leaves the origin parameter out of both
     * requests.
     */
    private int origin;
    /**
     * Only the value 1 adds company_id and parent_id to the join request.
     */
    private int type;
    private String company_id, parent_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and msgEdit, which is assigned only in
        // findView, is used right after it.
        setContentView(R.layout.activity_verifypersion);
        super.onCreate(savedInstanceState);
        // When checkLoginStatus returns true, the greeting is not filled in.
        if (checkLoginStatus())
            return;
        // Prefills a greeting with the user's nickname. For the nickname 小王 the text is 我是小王, four
        // characters, so the cursor goes to index 4, after the last character, and typing
        // continues the greeting.
        String hello = "我是" + getUser_2().getNickname();
        msgEdit.setText(hello);
        msgEdit.setSelection(hello.length());
    }

    @Override
    protected void getExras() {
        bgroup = mIntent.getBooleanExtra("bgroup", false);
        uid = mIntent.getStringExtra("uid");
        origin = mIntent.getIntExtra("origin", 0);
        type = mIntent.getIntExtra("type", 0);
        company_id = mIntent.getStringExtra("company_id");
        parent_id = mIntent.getStringExtra("parent_id");
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        send = (Button) findViewById(R.id.button_title_right);
        msgEdit = (EditText) findViewById(R.id.verify_msg);
    }

    @Override
    protected void setListener() {
        // This depends on bgroup, so getExras must have run before this.
        title.setText(bgroup ? "申请加入" : "好友验证");
        send.setText("发送");
        send.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bgroup) {
                    applyJoin();
                } else {
                    addFriend();
                }
            }
        });
    }

    private void addFriend() {
        String url = addSysWebService("system_service.php?action=add_invite");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("to_uid", uid);
        // Always marked as not a recommendation from this screen.
        params.put("is_recommend", "0");
        if (origin > 0) {
            params.put("origin", String.valueOf(origin));
        }
        // Surrounding whitespace is trimmed, and an empty box still sends an empty attachment.
        params.put("attachment", msgEdit.getText().toString().trim());
        // Id 111 is the one callBackForServerSucess switches on for this reply, which is parsed
        // into a list of NoticeId.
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

    private void applyJoin() {
        String url = addSysWebService("members");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        // For a join request, the target id held in uid goes out as workgroup_id.
        params.put("workgroup_id", uid);
        if (type == 1) {
            params.put("company_id", company_id);
            params.put("parent_id", parent_id);
        }
        if (origin > 0) {
            params.put("origin", String.valueOf(origin));
        }
        params.put("attachment", msgEdit.getText().toString().trim());
        params.put("v", getVersionString());
        // Id 341 routes the reply to the second case of callBackForServerSucess. Only success or
        // failure matters here, so a plain BaseResult is parsed.
        getDataFromServer(new NetRequest(341, url, params) {
            @Override
            public Object parse(JSONObject jo) throws WrappedException {
                return new MResult<BaseResult>(jo) {
                    @Override
                    public BaseResult parse(JSONObject jo) throws WrappedException {
                        return new BaseResult(jo);
                    }
                };
            }
        });
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        // Paired with cancelProgressDialog in callAfterDataBack.
        showProgressDialog("请稍后");
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        cancelProgressDialog();
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        switch (request.getId()) {
            case 111:
                MResult<NoticeId> invite = (MResult<NoticeId>) result;
                // The first returned notice id, if any, is handed to the application. An empty or
                // missing list skips that step, but the request still counts as sent.
                if (invite.getObjects() != null && invite.getObjects().size() > 0) {
                    getApplicationContext().add_invite_after(invite.getObjects().get(0).getId());
                }
                ToastUtil.showLongToast(mappContext, "请求已发送");
                finish();
                break;
            case 341:
                ToastUtil.showLongToast(mappContext, "申请已发送");
                finish();
                break;
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        // The page stays open here and keeps the typed message for a retry.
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
