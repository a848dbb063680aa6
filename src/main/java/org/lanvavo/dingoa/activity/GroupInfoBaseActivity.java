/*
 * Base screen for group, team and department details. A confirmation dialog picks one of three
 * requests: leave a department (342), dissolve a team (242) or leave a team (127). A progress
 * dialog is shown while 127, 242 and 342 run. On success the handler sends a removal broadcast,
 * deletes local records, returns a result Intent carrying a "type" extra and a "quit_team" flag,
 * and finishes. setListener must run before any success callback, because that callback uses the
 * database clients it creates, and subclasses must set groupinfo before a request is sent.
 */
package org.lanvavo.dingoa.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.GroupAuth;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * Subclasses fill groupid, groupinfo, role and type. listdialog_2 and the request methods read
 * these fields when the user confirms.
 */
public class GroupInfoBaseActivity extends BaseCompatActivity {

    /**
     * Broadcasts and notification settings use groupid, while requests and database deletes use
     * groupinfo.getGroup_id(). The two are kept in separate fields, so both must be set.
     */
    protected String groupid;
    protected ArrayList<SimpleUser> userList;
    protected Group groupinfo;
    protected GroupAuth groupauth;
    /**
     * Only the exact value "admin" turns the non-department action into a team dissolve.
     */
    protected String role;
    /**
     * Only the value 1 selects the department path, and it takes priority over role.
     */
    public int type;
    protected GroupListDBClient mGroupClient;
    protected AllUserDBClient alluserdb;
    /**
     * Kept in a field so the click listeners can dismiss the dialog.
     */
    protected AlertDialog dlg;
    /**
     * Created lazily on the first removal broadcast.
     */
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void findView() {

    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        // Every success branch below except 179 calls mGroupClient, so it must be initialised here
        // first.
        mGroupClient = GroupListDBClient.get(mappContext);
        alluserdb = AllUserDBClient.get(mappContext, getUser_2().getId());
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {

        // These are the three request ids this class sends itself, and only they get a progress
        // dialog.
        switch (request.getId()) {
            case 127:
            case 242:
            case 342:
                showProgressDialog("请稍候");
                break;
        }

    }

    @Override
    protected void callAfterDataBack(NetRequest request) {

        // Uses the same ids as callBeforeDataBack, so each progress dialog that was shown gets
        // cancelled.
        switch (request.getId()) {
            case 127:
            case 242:
            case 342:
                cancelProgressDialog();
                break;
        }

    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        switch (request.getId()) {

            // Department leave (342) and team leave (127) share one path. Both remove the current
            // user from the group in the user database, but only 127 also deletes the group row.
            case 342:
            case 127:
                send_del_broadcast();

                ToastUtil.showLongToastRes(mappContext,  request.getId()== 127 ?
                        R.string.quit_team_ok : R.string.quit_success );

                if (request.getId() == 127) {
                    mGroupClient.delete(groupinfo, getUser_2().getId());
                }
                String uid2 = getUser_2().getId();
                AllUserDBClient udb = AllUserDBClient.get(mappContext, uid2);
                // The current user's id goes in both id arguments, so the user removes their own
                // membership.
                udb.deleteFromGroup(uid2, uid2, groupinfo.getGroup_id());
                // Sent as a separate local broadcast so group lists refresh, in addition to the
                // removal broadcast.
                Intent intent = new Intent("org.lanvavo.dingoa.workgroup.changed");//更新列表
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                Bundle data = new Bundle();
                data.putString("type", "quit_team");
                // The caller reads "type" and "quit_team" from the result to decide how to update
                // its own view.
                mIntent.putExtras(data);
                mIntent.putExtra("quit_team", true);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            case 179:
                // Stores the first object of the result list, so an empty list makes get(0) throw.
                groupauth = (GroupAuth) ((MResult<GroupAuth>) result).getObjects()
                        .get(0);

                break;
            case 242:
                // Dissolve success runs the application's group cleanup before the broadcast and
                // local delete. The result type is "remove_team" instead of "quit_team".
                getApplicationContext().removegroupafter(groupinfo.getGroup_id());

                send_del_broadcast();

                ToastUtil.showLongToast(mappContext, "解散成功");
                mGroupClient.delete(groupinfo, getUser_2().getId());
                Bundle bundle = new Bundle();
                bundle.putString("type", "remove_team");
                mIntent.putExtras(bundle);
                mIntent.putExtra("quit_team", true);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            // Handled in the same way as 242.
            case 326: {
                getApplicationContext().removegroupafter(groupinfo.getGroup_id());

                send_del_broadcast();

                ToastUtil.showLongToast(mappContext, "解散成功");
                mGroupClient.delete(groupinfo, getUser_2().getId());
                Bundle removeBundle = new Bundle();
                removeBundle.putString("type", "remove_team");
                mIntent.putExtras(removeBundle);
                mIntent.putExtra("quit_team", true);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            }
            // Like the leave path, but it always deletes the group row and always shows the
            // quit_success text.
            case 327: {
                send_del_broadcast();

                ToastUtil.showLongToastRes(mappContext, R.string.quit_success);
                mGroupClient.delete(groupinfo, getUser_2().getId());
                Bundle quitBundle = new Bundle();
                quitBundle.putString("type", "quit_team");
                mIntent.putExtras(quitBundle);
                mIntent.putExtra("quit_team", true);
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            }
        }
    }

    /**
     * Failures give no feedback here, so the activity stays open with its state unchanged.
     */
    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * show() is called before setContentView so the custom layout replaces the dialog's default
     * content inside the created window.
     */
    protected void listdialog_2() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(true);
        Window window = dlg.getWindow();
        // 设置窗口动画
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my2);

        TextView msg = (TextView) window.findViewById(R.id.msg);
        // The message is chosen in the same order as the action in the OK listener: department
        // first, then admin dissolve, then team leave.
        if (type == 1)
            msg.setText("确定要退出部门 ？");
        else if ("admin".equals(role))
            msg.setText("确定要解散团队 ？");
        else
            msg.setText("确定要退出团队 ？");

        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts, so only the progress dialog
                // stays visible.
                dlg.dismiss();
                if (type == 1)
                    quit_department();
                else {
                    if ("admin".equals(role))
                        remove_group();
                    else
                        quit_group();
                }

            }
        });
    }

    public void quit_group() {
        // Sends id 127, which gives the team-leave toast and also deletes the group from
        // GroupListDBClient on success.
        String url = null, method = "members/leave";
        url = addCompanyWebService(method);
        Map<String, String> params = new HashMap<String, String>();
        params.put("node_id", groupinfo.getGroup_id());
        NetRequest request = new NetRequest(127,
                url, params) {

            @Override
            public Object parse(JSONObject json) throws WrappedException {
                // The whole response is wrapped in a GResult whose per-item parse builds a plain
                // BaseResult. No extra data is read.
                return new GResult<BaseResult>(json) {

                    @Override
                    public BaseResult parse(JSONObject json)
                            throws WrappedException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);
    }

    public void quit_department() {
        // Uses the same endpoint and node_id parameter as quit_group. Only the id 342 differs, and
        // it changes the success toast and skips the group-row delete.
        String url = null, method = "members/leave";
        url = addCompanyWebService(method);
        Map<String, String> params = new HashMap<String, String>();
        params.put("node_id", groupinfo.getGroup_id());
        NetRequest request = new NetRequest(342,
                url, params) {

            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new GResult<BaseResult>(json) {

                    @Override
                    public BaseResult parse(JSONObject json)
                            throws WrappedException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);
    }

    public void remove_group() {
        // The dissolve endpoint takes the group id under "id" instead of "node_id".
        String url = null, method = "teams/dissolve";
        url = addCompanyWebService(method);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", groupinfo.getGroup_id());
        NetRequest request = new NetRequest(242, url,
                params) {

            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new GResult<BaseResult>(json) {

                    @Override
                    public BaseResult parse(JSONObject json)
                            throws WrappedException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);
    }

    /**
     * Passing true adds groupid to the application's disabled set, and false removes it. The same
     * flag is then passed to setConverstionNotif for the GROUP conversation.
     */
    protected void addorremove_hxdisable(boolean add) {
        DingdingApplication app = getApplicationContext();
        if (add) {
            app.addHxDisabledGroups(groupid);
        } else {
            app.removeHxDisabledGroup(groupid);
        }
        DingdingApplication.setConverstionNotif(Conversation.ConversationType.GROUP, groupid, add);
    }

    /**
     * Listeners receive the removed group under the "teamid" extra.
     */
    private void send_del_broadcast() {
        if(broadcastManager==null)
            broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        Intent intent = new Intent("org.lanvavo.dingoa.removegroup");
        intent.putExtra("teamid", groupid);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Passes a child screen's OK result up to this screen's caller with a type tag: "addmember"
     * for request 1 and "remisegroup" for request 3. It assumes data is not null whenever the
     * result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 1:
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("type", "addmember");
                    data.putExtras(bundle3);
                    setResult(RESULT_OK, data);
                    finish();
                    break;

                case 3:
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("type", "remisegroup");
                    data.putExtras(bundle2);
                    setResult(RESULT_OK, data);
                    finish();
                    break;

            }
        }
    }

}
