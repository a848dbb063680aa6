/*
 * Lets the user edit a group's member list in one of three modes, chosen by the "type" extra:
 * remove members (1), pick up to five leaders (2) or hand the group to another member (3). The
 * members arrive through the intent. They are sorted with higher admin flags first and then by
 * initial letter, and shown through an adapter built for the mode. The save button opens a
 * confirmation dialog, which sends request 322, 323 or 325 through getDataFromServer_OAuth. On
 * success, the matching callback updates the local user database, sends a LocalBroadcastManager
 * broadcast and, for 323 and 325, finishes the screen.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.DelGroupMemberAdapter;
import org.lanvavo.dingoa.adapter.RemiseGroupAdapter;
import org.lanvavo.dingoa.adapter.SetGroupMemberAdapter;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.GroupAuth;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.view.RefreshLoadmoreLayout;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

public class ManageGroupActivity extends BaseCompatActivity {
    private RefreshLoadmoreLayout layout;
    private ProgressBar progressbar;
    private XtomListView userListView;
    private DelGroupMemberAdapter adapter;
    private SetGroupMemberAdapter adapter_set;
    private RemiseGroupAdapter adapter_remise;

    private ImageButton back;

    private ImageButton right;
    private TextView title;
    private Button savebtn;

    private ArrayList<SimpleUser> userList;
    private Group groupinfo;
    /**
     * The current user's role in this group, read from the local user database in onCreate and
     * handed to the removal adapter.
     */
    private String role;
    private GroupAuth groupauth;

    private AlertDialog dlg;
    /**
     * Mode from the intent: 1 remove, 2 set leaders, 3 transfer. Any other value gets no adapter,
     * and the save button then does nothing.
     */
    private int type = 0;

    /**
     * Member picked for a transfer. The 325 success handler reads it for the database update and
     * the broadcast, so it must be set before that request is sent.
     */
    private SimpleUser remiseUser = null;

    /**
     * Positions in the sorted userList of up to five chosen leaders. A value of -1 marks an empty
     * slot.
     */
    private int[] selindexs;
    /**
     * Comma-joined client ids sent with request 323. It is kept as a field so the success handler
     * can update roles and broadcast the same ids.
     */
    private String member_uids;

    private boolean isdepartment;
    private ArrayList<NoteName> note_names;

    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupmember_m);

        // Note names are passed to every adapter so that rows can show a member's note name.
        note_names = getApplicationContext().getnote_names();

        String uid = getUser_2().getId();
        AllUserDBClient instance = AllUserDBClient.get(mContext,uid);
        // groupinfo must already be filled from the intent extras here, and role must be known
        // before filllist hands it to the removal adapter.
        role = instance.getRole(uid, groupinfo.getGroup_id());
        filllist();
        // The broadcast manager is only used later, in the server callbacks and the removal task.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        dlg = null;
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    // 获取传递参数信息
    @Override
    protected void getExras() {
        type = mIntent.getIntExtra("type", 0);
        groupinfo = mIntent.getParcelableExtra("groupinfo");
        groupauth = mIntent.getParcelableExtra("groupauth");
        userList = mIntent.getParcelableArrayListExtra("members");

        isdepartment = mIntent.getBooleanExtra("isdepartment", false);
    }

    // 实施各种业务操作
    public void delete_member(final String uids) {
        // Builds request 322 with the group id and a comma-separated uid list. The response is
        // parsed into a BaseResult wrapped in a GResult, and the outcome comes back through
        // callBackForServerSucess or callBackForServerFailed.
        String url = addCompanyWebService("members/remove");

        HashMap<String, String> pramsDelGroup = new HashMap<>();
        pramsDelGroup.put("node_id", groupinfo.getGroup_id());
        pramsDelGroup.put("uids", uids);

        NetRequest request = new NetRequest(322, url, pramsDelGroup) {
            @Override
            public Object parse(JSONObject job) throws WrappedException {
                return new GResult<BaseResult>(job) {
                    @Override
                    public BaseResult parse(JSONObject job) throws WrappedException {
                        return new BaseResult(job);
                    }
                };
            }
        };

        getDataFromServer_OAuth(request);
    }

    public void set_admin_member() {
        String url = addCompanyWebService("leaders");

        HashMap<String, String> pramsDelGroup = new HashMap<>();
        pramsDelGroup.put("node_id", groupinfo.getGroup_id());

        // Collects the client id of every filled slot, skipping -1. For example, {0, 3, -1, -1,
        // -1} gives "id0,id3," before the trailing comma is trimmed.
        int len = selindexs.length;
        member_uids = "";
        for (int i = 0; i < len; i++) {
            if (selindexs[i] >= 0) {
                member_uids += userList.get(selindexs[i]).getClient_id() + ",";
            }
        }
        // The trailing comma is dropped. When no slot is filled, member_uids stays empty and is
        // sent as an empty uid list, which the success handler treats as clearing all leaders.
        if (member_uids.endsWith(",")) {
            int length = member_uids.length();
            member_uids = member_uids.substring(0, length - 1);
        }
        pramsDelGroup.put("uids", member_uids);

        NetRequest request = new NetRequest(323, url, pramsDelGroup) {
            @Override
            public Object parse(JSONObject job) throws WrappedException {
                return new GResult<BaseResult>(job) {
                    @Override
                    public BaseResult parse(JSONObject job) throws WrappedException {
                        return new BaseResult(job);
                    }
                };
            }
        };

        getDataFromServer_OAuth(request);
    }

    // 填充数据列表
    private void filllist() {
        log_w("filllist  --");
        // The list is shown and the spinner hidden before sorting, because the data is already in
        // memory from the intent.
        layout.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);

        //排序userList
        sortlist();

        layout.refreshSuccess();

        // On the first call each mode builds its adapter; later calls only swap in the list and
        // redraw.
        if (type == 1) {
            if (adapter == null) {
                adapter = new DelGroupMemberAdapter(this, userList,
                        userListView);
                adapter.setGroupAuth(groupauth);
                adapter.setnote_names(note_names);
                adapter.setRole(role);
                userListView.setAdapter(adapter);
            } else {
                adapter.setGroupAuth(groupauth);
                adapter.setList(userList);
                adapter.setRole(role);
                adapter.notifyDataSetChanged();
            }
        } else if (type == 2) {
            if (adapter_set == null) {
                adapter_set = new SetGroupMemberAdapter(this, userList,
                        userListView);

                // Five slots, all starting empty. They are filled after sortlist, so the positions
                // match the rows the adapter shows.
                selindexs = new int[5];

                for (int i = 0; i < 5; i++) {
                    selindexs[i] = -1;
                }

                int count = 0;

                int len = 0;
                // Because admins sort first, flagged members take the leading positions. For
                // example, flags [1, 1, 0, 0] give {0, 1, -1, -1, -1}. Counting stops once five
                // slots are used.
                for (SimpleUser user : userList) {
                    if (user.getadmin_flag() == 1) {
                        selindexs[count] = len;
                        count++;
                        if (count >= 5) break;
                    }
                    len++;
                }

                adapter_set.setselindex(selindexs);
                adapter_set.setnote_names(note_names);
                userListView.setAdapter(adapter_set);
            } else {
                adapter_set.setList(userList);
                adapter_set.notifyDataSetChanged();
            }
        } else if (type == 3) {
            if (adapter == null) {
                adapter_remise = new RemiseGroupAdapter(this, userList,
                        userListView);
                adapter_remise.setIsDepartment(isdepartment);
                adapter_remise.setnote_names(note_names);
                userListView.setAdapter(adapter_remise);
            } else {
                adapter_remise.setList(userList);
                adapter_remise.notifyDataSetChanged();
            }
        }
    }

    private void sortlist() {
        // A null list or a single member needs no sorting.
        if (userList == null || userList.size() < 2) return;

        // Each member gets a letter key from its note nickname, or from its nickname when the note
        // name is empty. This key is the secondary sort key.
        for (SimpleUser user : userList) {
            String pinyin = user.getnote_nickname();
            if (isNull(pinyin)) pinyin = user.getNickname();
            user.setCharindex(BaseUtil.getLetter(pinyin));
        }

        // 管理员标记高的在前，其余按首字母排序
        Collections.sort(userList, new Comparator<SimpleUser>() {
            @Override
            public int compare(SimpleUser u2, SimpleUser u1) {
                // The parameters arrive as (u2, u1). Returning -1 puts u2 first, so the higher
                // admin flag wins, and on a tie the smaller letter wins. For example, flag 1 with
                // "B" comes before flag 0 with "A", and among two flag-0 members "A" comes before
                // "C".
                int flag = 1;
                if (u1.getadmin_flag() < u2.getadmin_flag()) {
                    flag = -1;
                } else if (u1.getadmin_flag() == u2.getadmin_flag()) {
                    String a = u1.getCharindex();
                    String b = u2.getCharindex();
                    if (a.compareTo(b) > 0) {
                        flag = -1;
                    } else if (a.compareTo(b) >= 0) {
                        flag = 0;
                    }
                }
                return flag;
            }
        });
    }

    // 处理服务器返回结果
    @Override
    public void callBackForServerSucess(final NetRequest request, final BaseResult result) {
        switch (request.getId()) {
            case 322:
                // delIndexs holds the users confirmed for removal, and the task removes them from
                // the database and the list only after the server accepts.
                if (!delIndexs.isEmpty()) {
                    new UpdateGroupUserListTask().execute();
                }
                break;
            case 323:
                ToastUtil.showLongToast(mappContext, "设置成功");

                // Existing leaders are cleared first, so that afterwards only the newly chosen
                // uids hold the leader role in the local database.
                if (!TextUtils.isEmpty(member_uids)) {
                    String[] uids = member_uids.split(",");

                    String mine_uid = getUser_2().getId();
                    AllUserDBClient instance = AllUserDBClient.get(mappContext,mine_uid);
                    instance.clearLeader(mine_uid, groupinfo.getGroup_id());
                    instance.setRole(mine_uid, uids, groupinfo.getGroup_id(), "leader");
                } else {
                    String mine_uid = getUser_2().getId();
                    AllUserDBClient instance = AllUserDBClient.get(mappContext,mine_uid);
                    instance.clearLeader(mine_uid, groupinfo.getGroup_id());
                }

                // Other screens learn the new leader ids from this broadcast; the extra can be an
                // empty string.
                Intent setadminintent = new Intent("org.lanvavo.dingoa.setadmin");
                setadminintent.putExtra("member_uids", member_uids);
                broadcastManager.sendBroadcast(setadminintent);
                finish();
                break;
            case 325:
                ToastUtil.showLongToast(mappContext, "转让成功");

                // After a transfer the current user is stored as employee and the chosen member as
                // admin, so the local roles match the server.
                String mine_uid = getUser_2().getId();
                String[] uids = new String[]{mine_uid};

                AllUserDBClient allinstance = AllUserDBClient.get(mappContext,mine_uid);
                allinstance.setRole(mine_uid, uids, groupinfo.getGroup_id(), "employee");

                String rs_uids[] = new String[]{remiseUser.getClient_id()};
                allinstance.setRole(mine_uid, rs_uids, groupinfo.getGroup_id(), "admin");

                Intent remisegroupintent = new Intent("org.lanvavo.dingoa.remisegroup");
                remisegroupintent.putExtra("remiseUser", remiseUser);
                broadcastManager.sendBroadcast(remisegroupintent);

                // The caller receives RESULT_OK with remise_group set to true.
                Intent rintent = new Intent();
                rintent.putExtra("remise_group", true);
                setResult(Activity.RESULT_OK, rintent);
                finish();
                break;
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        // For all three requests a failure only shows the server's message; no local state is
        // changed.
        switch (request.getId()) {
            case 322:
            case 323:
            case 325:
                ToastUtil.showLongToast(mappContext, result.getMsg());
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int requestId, int resultCode) {
        super.callBackForGetDataFailed(requestId, resultCode);
        switch (resultCode) {
            default:
                break;
        }
    }

    // 获取控件实例
    @Override
    protected void findView() {
        userListView = (XtomListView) findViewById(R.id.teammember_listview);

        progressbar = (ProgressBar) findViewById(R.id.teammember_progress);

        title = (TextView) findViewById(R.id.title);

        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);

        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);

        savebtn = (Button) findViewById(R.id.savebtn);
    }

    // 为控件添加监听事件
    @Override
    protected void setListener() {
        // Title and button text follow the mode, and department groups get a different transfer
        // title.
        if (type == 1) {
            title.setText("移除成员");
            savebtn.setText("移除");
        } else if (type == 2) {
            title.setText("设置管理员");
            savebtn.setText("保存设置");
        } else if (type == 3) {
            title.setText("转让团队");
            savebtn.setText("保存设置");
            if (isdepartment) title.setText("转让队长");
        }

        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        savebtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                operation();
            }
        });
        // The right button is hidden, and paging and pull-to-refresh are turned off, because the
        // whole list comes from the intent.
        right.setVisibility(View.GONE);

        userListView.finishLoadmore();
        userListView.setLoadmoreable(false);

        layout.setLoadmoreable(false);
        layout.setRefreshable(false);
    }

    private void operation() {

        if (type == 1) {
            // show() runs before the window content is replaced, because AlertDialog installs its
            // own layout when first shown and would override an earlier setContentView.
            dlg = new AlertDialog.Builder(this).create();
            dlg.show();
            dlg.setCanceledOnTouchOutside(true);
            Window window = dlg.getWindow();
            window.setWindowAnimations(R.style.dialog_style);
            window.setContentView(R.layout.dialog_my2);

            TextView name = (TextView) window.findViewById(R.id.msg);
            name.setText("确定将选中成员移除吗 ？");

            TextView cancel = (TextView) window.findViewById(R.id.cancel);
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            TextView ok = (TextView) window.findViewById(R.id.ok);
            ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    doWhenDeleteMembersOptionClick();
                }
            });
        } else if (type == 2) {
            listdialog();
        } else if (type == 3) {
            // The chosen position and its user are stored in fields, because the dialog's confirm
            // listener and the 325 success handler read them later.
            int len = adapter_remise.getselindex();
            if (len > 0) {
                remiseIndex = len;
                remiseUser = userList.get(len);
                remiseGroupMakeshureDialog();
            }
        }
    }

    private void doWhenDeleteMembersOptionClick() {
        // The selection is copied into delIndexs before the adapter's selection is cleared, so the
        // removed users are still known when the server replies.
        ArrayList<SimpleUser> users = adapter.getSelIndexList();
        if (!users.isEmpty()) {
            delIndexs.clear();
            for (SimpleUser user : users) {
                delIndexs.add(user);
            }
            adapter.clearSelIndexList();

            // The ids are joined with a comma between them and none after the last. For example,
            // users a, b and c give "a,b,c".
            String uids = "";
            int index = 0;
            for (SimpleUser user : delIndexs) {
                uids += user.getClient_id();
                index++;
                if (index != delIndexs.size()) {
                    uids += ",";
                }
            }

            delete_member(uids);
        }
    }

    @Override
    protected void callBeforeDataBack(NetRequest req) {
        switch (req.getId()) {
            case 322:
            case 323:
            case 325:
                // Each of the three requests shows a progress dialog while in flight;
                // callAfterDataBack cancels it.
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest req) {
        switch (req.getId()) {
            case 322:
            case 323:
            case 325:
                cancelProgressDialog();
                break;
        }
    }

    protected void listdialog() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        dlg.setCanceledOnTouchOutside(true);
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my2);

        TextView name = (TextView) window.findViewById(R.id.msg);
        name.setText("确定保存该设置 ？");

        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The adapter's current slots are read only when the user confirms, replacing the
                // initial ones built in filllist.
                selindexs = adapter_set.getselindex();
                set_admin_member();
            }
        });
    }

    /**
     * Position in userList of the member chosen for transfer, set in operation and read by the
     * confirm listener.
     */
    private int remiseIndex = 0;
    /**
     * Users in the latest confirmed removal. This list is shared by the click handler, the 322
     * success handler and UpdateGroupUserListTask, and its contents are replaced on each confirmed
     * removal.
     */
    private ArrayList<SimpleUser> delIndexs = new ArrayList<>();

    private void remiseGroupMakeshureDialog() {
        dlg = new AlertDialog.Builder(this).create();

        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);

        TextView text_dialog_content = (TextView) window
                .findViewById(R.id.msg);

        if (isdepartment) {
            text_dialog_content.setText("确定转让队长?");
        } else {
            text_dialog_content.setText("确定转让团队?");
        }

        TextView text_dialog_cancel = (TextView) window
                .findViewById(R.id.cancel);
        text_dialog_cancel.setText("取消");
        text_dialog_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView text_dialog_ok = (TextView) window.findViewById(R.id.ok);
        text_dialog_ok.setText("确定");
        text_dialog_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // remiseIndex points at the same member stored in remiseUser, so the request and
                // the success handler agree on who receives the group.
                remiseGroupToUser(userList.get(remiseIndex));
            }
        });
    }

    private void remiseGroupToUser(final SimpleUser user) {
        String new_uid = user.getClient_id();

        String url = addCompanyWebService("transfer");

        HashMap<String, String> param = new HashMap<>();
        // The group is sent as "id" here, not "node_id" as in the other two requests.
        param.put("id", groupinfo.getGroup_id());
        param.put("new_uid", new_uid);

        NetRequest request = new NetRequest(325, url,
                param) {

            @Override
            public Object parse(JSONObject job) throws WrappedException {
                return new GResult<BaseResult>(job) {
                    @Override
                    public BaseResult parse(JSONObject job) throws WrappedException {
                        return new BaseResult(job);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);
    }

    /**
     * Removes confirmed members from the local user database off the main thread, then from the
     * shown list, redraws and broadcasts the removed users.
     */
    private class UpdateGroupUserListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            showProgressDialog("请稍后");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each removed user is stamped with this group's id before the list is passed to
            // deleteUsers.
            for (SimpleUser user : delIndexs) {
                user.setGroup_id(groupinfo.getGroup_id());
            }
            String mine_uid = getUser_2().getId();
            AllUserDBClient instance_del = AllUserDBClient.get(mappContext,mine_uid);
            instance_del.deleteUsers(mine_uid, delIndexs);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread after the database work, so userList and the
            // adapter are only changed here.
            cancelProgressDialog();
            getApplicationContext().get_alluser();
            for (SimpleUser user : delIndexs) {
                userList.remove(user);
            }
            adapter.notifyDataSetChanged();

            Intent intent = new Intent("org.lanvavo.dingoa.delgroupuser");
            // Listeners receive the full list of removed users under "delid".
            intent.putParcelableArrayListExtra("delid", delIndexs);
            broadcastManager.sendBroadcast(intent);
        }
    }
}
