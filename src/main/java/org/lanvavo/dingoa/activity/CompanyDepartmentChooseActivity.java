/*
 * Lists the direct child departments of a company, read from the local group database for the
 * current user, sorted with GroupUtil, in a pull-to-refresh XRecyclerView. Tapping a department
 * opens CompanyDepartmentHomeActivity, which receives the member list, the selected members, the
 * company id and the role passed to this screen. The right title button opens EditNameActivity for
 * a name and then creates a department under groupinfo on the server; the reply is stored in the
 * database and appended to the list. A local broadcast "org.lanvavo.dingoa.delgroupuser" removes
 * users from the held member list, and a member-list request (id 123) replaces that list and
 * rebroadcasts it.
 */
package org.lanvavo.dingoa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatUIContorlActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.CompanyMemberRecyclerAdapter;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.util.GroupUtil;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class CompanyDepartmentChooseActivity extends BaseCompatUIContorlActivity {
    private View emptyLayout;
    private TextView emptyView, title;
    private ProgressBar progressbar;
    private ImageButton back, right;

    private Group groupinfo;
    private ArrayList<SimpleUser> userList;
    private ArrayList<SimpleUser> selectMemberList;
    private String groupidstr, role;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    private LocalBroadcastManager broadcastManager;

    private CompanyMemberRecyclerAdapter adapter;
    /**
     * Starts empty but is replaced by the database result, which may be null; later code checks
     * for that before adding.
     */
    private ArrayList<Group> departlist = new ArrayList<Group>();
    /**
     * The same request code is used both for naming a new department and for opening an existing
     * one.
     */
    private final int ADD_DEPARTMENT_RESULT = 1;
    /**
     * Set by showright; showPopupMenu acts only once it is true.
     */
    private boolean right_add = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companyzmember);
        // Fills the list from the local database before the receiver is registered; this needs
        // findView to have bound mRecyclerView and progressbar, and getExras to have set
        // groupidstr.
        getDepartmentList(groupinfo);
        mFilter = new IntentFilter("org.lanvavo.dingoa.delgroupuser");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    private void handleEvent(Intent intent) {
        String actionname = intent.getAction();
        if ("org.lanvavo.dingoa.delgroupuser".equals(actionname)) {
            // Users are matched to the held members by client_id, and the adapter is refreshed
            // with what remains.
            ArrayList<SimpleUser> list = intent.getParcelableArrayListExtra("delid");
            if (!list.isEmpty() && userList != null) {
                for (SimpleUser user : list) {
                    for (int i = 0; i < userList.size(); i++) {
                        if (userList.get(i).getClient_id().equals(user.getClient_id())) {
                            userList.remove(i);
                        }
                    }
                }
                adapter.setList(userList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover a destroy that happens before onCreate registered the receiver.
        if (broadcastManager != null && mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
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

    @Override
    protected void getExras() {
        groupinfo = getIntent().getParcelableExtra("groupinfo");
        role = getIntent().getStringExtra("role");
        userList = mIntent.getParcelableArrayListExtra("members");
        selectMemberList = mIntent.getParcelableArrayListExtra("selmembers");
        groupidstr = mIntent.getStringExtra("companyid");
    }

    /**
     * Reads the direct children of groupidstr for the current user from the local database. No
     * network is used. Each child is marked with group_type 1, the same value given to departments
     * created in case 330. filllist then runs even when the result is empty or null, so that a
     * pull-to-refresh always ends.
     */
    private void getDepartmentList(Group group) {
        departlist = GroupListDBClient.get(mappContext).selectDirectChildGroup(
                getUser_2().getId(), groupidstr);
        if (departlist != null && departlist.size() > 0) {
            for (Group g : departlist) {
                g.setGroup_type(1);
            }
        }
        filllist();
    }

    /**
     * Requests the members of workgroup groupidstr with the user's token under id 123; the reply
     * is handled in callBackForServerSucess.
     */
    private void getClientList() {
        String url = addSysWebService("system_service.php?action=get_workgroup_member_list");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getUser_2().getToken());
        params.put("workgroup_id", groupidstr);
        NetRequest request = new NetRequest(123, url, params) {
            @Override
            public Object parse(JSONObject response) throws WrappedException {
                return new GResult<SimpleUser>(response) {
                    @Override
                    public SimpleUser parse(JSONObject jo) throws WrappedException {
                        return new SimpleUser(jo);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);
    }

    /**
     * Swaps the progress bar back for the list and ends the refresh. The adapter is created once
     * with the department click listener; later calls only hand it the new departlist and refresh
     * it.
     */
    private void filllist() {
        mRecyclerView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        sortlist();
        mRecyclerView.refreshSuccess();
        if (adapter == null) {
            adapter = new CompanyMemberRecyclerAdapter(this, departlist, null, 0, 1);
            adapter.setgroupclicklistener(onItemClickListener);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setgroupList(departlist);
            adapter.notifyDataSetChanged();
        }
    }

    private void sortlist() {
        GroupUtil.sortGrouplist(departlist);
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        switch (request.getId()) {
            case 123: {
                // Replaces the held members, then broadcasts them with the group id as
                // "org.lanvavo.dingoa.groupusers" for other listeners.
                userList = (ArrayList<SimpleUser>) ((GResult<SimpleUser>) result).getObjects();
                filllist();
                Intent intent = new Intent("org.lanvavo.dingoa.groupusers");
                intent.putParcelableArrayListExtra("groupusers",
                        userList);
                intent.putExtra("groupid", groupidstr);
                broadcastManager.sendBroadcast(intent);
                exittxt.setText("");
            }
            break;
            case 330: {
                // The created group takes its name and parent id from the parameters that were
                // sent and its creation time from the server's current time. It is stored in the
                // local database before being appended, so that a later refresh from the database
                // still contains it.
                GResult<Group> gresult = ((GResult<Group>) result);
                Group group = gresult.getObjects().get(0);
                String name = (String) request.getParams().get("name");
                String parent_id = (String) request.getParams().get("parent_id");
                group.setNickname(name);
                group.setParent_id(parent_id);
                group.setGroup_type(1);
                group.setCreated_at(gresult.getCurrent_time());
                GroupListDBClient.get(mappContext).insert(group, getUser_2().getId());
                if (departlist == null) {
                    departlist = new ArrayList<Group>();
                }
                departlist.add(group);
                filllist();
                ToastUtil.showLongToastRes(this, R.string.creat_suc);
                workGroupChanged();
            }
            break;
            case 331: {
                // Replaces the whole department list with the returned groups.
                GResult<Group> gresult = ((GResult<Group>) result);
                List<Group> list = gresult.getObjects();
                departlist.clear();
                departlist.addAll(list);
                filllist();
            }
            break;
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        switch (request.getId()) {
            // The member-list request always shows its message; other requests show one only when
            // the message is not empty.
            case 123:
                ToastUtil.showLongToast(mContext, result.getMsg());
                break;

            default:
                if (!isNull(result.getMsg())) {
                    ToastUtil.showLongToast(mContext, result.getMsg());
                }
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int evt, int failedCode) {
        super.callBackForGetDataFailed(evt, failedCode);
    }

    @Override
    protected void findView() {
        super.findView();
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (TextView) findViewById(R.id.emptyview);
        emptyLayout = findViewById(R.id.empty_layout);
        mRecyclerView.setEmptyView(emptyLayout);
        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
    }

    @Override
    protected void setListener() {
        hideSearchlayout();
        findViewById(R.id.top_temp_layout).setVisibility(View.VISIBLE);
        title.setText("选择部门");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });
        emptyView.setText(R.string.nosearch_content);
        right.setVisibility(View.VISIBLE);
        // Switches the right button to the add icon and enables it through right_add.
        showright();
        mRecyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Pull-to-refresh hides the list, shows the progress bar and reloads from the local
        // database; load-more is disabled above, so onLoadMore stays empty.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                mRecyclerView.setVisibility(View.GONE);
                progressbar.setVisibility(View.VISIBLE);
                getDepartmentList(groupinfo);
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        switch (request.getId()) {

        }
    }

    /**
     * Both branches close the progress dialog, so it closes after every request.
     */
    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 123:
                cancelProgressDialog();
                break;
            default:
                cancelProgressDialog();
                break;
        }
    }

    private void showPopupMenu() {
        if (right_add)
            add_member();
    }

    private void showright() {
        right.setImageResource(R.drawable.chat_add);
        right_add = true;

    }

    /**
     * Opens EditNameActivity in type 5 with department title and hint strings; the entered name
     * comes back in onActivityResult under "newname".
     */
    private void add_member() {
        Intent intent = new Intent(mappContext, EditNameActivity.class);
        intent.putExtra("titlestr", "设置部门名称");
        intent.putExtra("titlehintstr", "部门名称");
        intent.putExtra("type", 5);
        startActivityForResult(intent, ADD_DEPARTMENT_RESULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Since the department click listener uses the same request code, RESULT_OK from either
        // screen reaches this branch and reads "newname".
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_DEPARTMENT_RESULT:
                    String name = data.getStringExtra("newname");
                    addNewDepartment(name, groupinfo);
                    break;

                default:
                    break;
            }
        }
    }

    private OnClickListener onItemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked department is read from the view's R.id.TAG tag, set by the adapter.
            Group group = (Group) v.getTag(R.id.TAG);

            Intent intent = new Intent(mappContext, CompanyDepartmentHomeActivity.class);
            intent.putParcelableArrayListExtra("members", userList);
            intent.putParcelableArrayListExtra("selmembers", selectMemberList);
            intent.putExtra("companyid", groupidstr);
            intent.putExtra("role", role);
            intent.putExtra("groupinfo", group);
            intent.putExtra("isaddmode", true);
            startActivityForResult(intent, ADD_DEPARTMENT_RESULT);
        }
    };

    @Override
    public void noNetWork() {
        super.noNetWork();
        // Ends the pull-to-refresh spinner in its failed state when no network is available.
        mRecyclerView.refreshFail();
    }

    /**
     * Creates a department under the given parent group with id 330; it copies the parent's lng,
     * lat and location into the request, and case 330 in callBackForServerSucess handles the
     * reply.
     */
    private void addNewDepartment(String name, Group group) {
        String methodname = "departments";
        String url = addCompanyWebService(methodname);
        HashMap<String, String> params = new HashMap<>();
        params.put("parent_id", group.getGroup_id());
        params.put("name", name);
        params.put("lng", group.getlng());
        params.put("lat", group.getlat());
        params.put("location", group.getlocation());
        NetRequest request = new NetRequest(330, url, params) {
            @Override
            public Object parse(JSONObject response) throws WrappedException {
                return new GResult<Group>(response) {
                    @Override
                    public Group parse(JSONObject jo) throws WrappedException {
                        return new Group(jo);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);
    }
}
