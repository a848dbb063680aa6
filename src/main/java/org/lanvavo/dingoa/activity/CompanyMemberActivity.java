/*
 * Shows the member list of one group, department or company, with search filtering and a
 * role-dependent menu for inviting members, setting leaders and marking departed staff. The list
 * comes from a hand-off through TempDataUtil, the local user database or server replies, and is
 * kept in step with changes made on other screens through local broadcasts that handleEvent
 * applies in place. Inviting runs add_member, then onActivityResult, then addMember, which sends
 * request 321; callBackForServerSucess then merges the new users, writes them to the database and
 * broadcasts a reload. Sorting, the adapter and the search box all work on the shared userList.
 */
package org.lanvavo.dingoa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.CompanyMemberAdapter;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.AddMember;
import org.lanvavo.dingoa.entity.GUser;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.GroupAuth;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.GroupUtil;
import org.lanvavo.dingoa.util.TempDataUtil;
import org.lanvavo.dingoa.view.OptionPopupMenu_New;
import org.lanvavo.dingoa.view.RefreshLoadmoreLayout;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * Member list screen; type selects which group id the adapter gets (0 and 2 use groupidstr, 1 uses
 * the group's parent id), and role together with type decides what the title-bar right button
 * does.
 */
public class CompanyMemberActivity extends BaseCompatActivity {
    private ImageButton back;
    private ImageButton right;
    public int type;
    private CompanyMemberAdapter adapter;
    protected Toolbar toolbar;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private TextView title;
    private String role;
    private EditText exittxt;
    private GroupAuth groupauth;
    private RefreshLoadmoreLayout layout;
    protected AppBarLayout barLayout;
    protected XRecyclerView mRecyclerView;
    private ProgressBar progressbar;
    private BroadcastReceiver mReceiver;
    private String groupidstr;
    private Group groupinfo;
    private TextView emptyView;
    private View emptyLayout;
    /**
     * Set only by showright, for non-managers or when type is not 2; it makes the right button
     * open the invite screen directly instead of a popup.
     */
    private boolean right_add = false; //右侧按钮是否是添加成员
    private OptionPopupMenu_New mPopupMenu;
    /**
     * Users from the last invite batch, kept so that a successful request 321 can append them to
     * the list and the database without a reload.
     */
    private ArrayList<SimpleUser> adduserss;
    /**
     * Master member list; sorting, filtering, broadcasts and every screen this one opens all read
     * this same object.
     */
    private ArrayList<SimpleUser> userList = new ArrayList<SimpleUser>();
    /**
     * Result of the last search; when the query is empty it is userList itself, not a copy.
     */
    private ArrayList<SimpleUser> filterDateList;//根据输入框输入值的改变来过滤搜索
    /**
     * True only while a non-empty query is applied to a non-empty list.
     */
    private boolean showfilter = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_companymember);

        // userList here is whatever getExras took from TempDataUtil; when that hand-off was null
        // or empty the members are read from the local database for groupidstr instead.
        if (userList == null || userList.size() == 0) {
            getUserListFromDB();
        }

        // filllist uses progressbar and mRecyclerView, so the views must already be bound by
        // findView before this call.
        filllist();

        // showright must run before any tap on the right button, because showPopupMenu branches on
        // the right_add flag it sets.
        showright();

        // The five actions are changes made on other screens (removals, admin or leader changes,
        // group handling, note names); the receiver applies them to this list while the screen
        // lives.
        mFilter = new IntentFilter(
                "org.lanvavo.dingoa.delgroupuser");
        mFilter.addAction("org.lanvavo.dingoa.setadmin");
        mFilter.addAction("org.lanvavo.dingoa.remisegroup");
        mFilter.addAction("org.lanvavo.dingoa.change.notename");
        mFilter.addAction("org.lanvavo.dingoa.setleader");


        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                handleEvent(intent);


            }
        };
        // Registered on the app context's local manager and removed in onDestroy, so broadcasts
        // stop reaching a destroyed screen.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);

    }

    private void getUserListFromDB() {
        // The database client is looked up per current user id, and the members are read for that
        // user and groupidstr.
        String myid = getUser_2().getId();
        AllUserDBClient userDBClient = AllUserDBClient.get(mappContext, myid);
        // Replaces userList with a new object; the adapter keeps the old list until filllist
        // passes this one through setList.
        userList = userDBClient.getGroupUers_s(getUser_2().getId(), groupidstr);

    }

    // 处理事件
    private void handleEvent(Intent intent) {

        // Each branch changes userList in place and refreshes the adapter, except setleader, which
        // reloads from the database through filllist.
        String action = intent.getAction();


        if ("org.lanvavo.dingoa.delgroupuser".equals(action)) {
            ArrayList<SimpleUser> deluserlist = intent
                    .getParcelableArrayListExtra("delid");
            // Members are matched by client id, so a removed user that is not in the list changes
            // nothing.
            if (!deluserlist.isEmpty()) {
                for (SimpleUser user : deluserlist) {
                    for (int i = 0; i < userList.size(); i++) {
                        if (userList.get(i).getClient_id().equals(user.getClient_id())) {
                            userList.remove(i);
                        }
                    }
                }

                adapter.notifyDataSetChanged();
            }
        } else if ("org.lanvavo.dingoa.setadmin".equals(action)) {

            // member_uids is a comma-separated list of client ids; an empty or missing value
            // leaves memArray_uid null, so no one is treated as a leader.
            String member_uids = intent.getStringExtra("member_uids");
            String[] memArray_uid = null;

            if (!TextUtils.isEmpty(member_uids)) {
                memArray_uid = member_uids.split(",");
            }
            boolean isleader = false;
            for (SimpleUser user : userList) {
                // Reset for each user so one match does not carry over to the next user.
                isleader = false;
                if (memArray_uid != null) {
                    for (String id : memArray_uid) {

                        if (user.getClient_id().equals(id)) {
                            isleader = true;
                            break;
                        }
                    }
                }

                // For example, with "5,9" users 5 and 9 get admin flag 1 and role leader, and
                // every other user is demoted to flag 0 and employee unless their flag is 2, which
                // is never changed here.
                if (isleader) {
                    user.setadmin_flag(1);
                    user.setRole("leader");
                } else {
                    if (user.getadmin_flag() != 2) {
                        user.setadmin_flag(0);
                        user.setRole("employee");
                    }
                }
            }
            // Resorted because the role changes can move users to another position in the order.
            GroupUtil.sortUserlist(userList);
            adapter.notifyDataSetChanged();
        } else if ("org.lanvavo.dingoa.remisegroup".equals(action)) {
            // 此处无需更新列表
        } else if ("org.lanvavo.dingoa.change.notename".equals(action)) {
            //更新列表备注
            String to_uid = intent.getStringExtra("to_uid");

            String note_nickname = intent.getStringExtra("note_nickname");

            // Only the first user with a matching client id gets the new note nickname.
            if (userList != null && userList.size() > 0) {
                for (SimpleUser simpleUser : userList) {
                    if (simpleUser.getClient_id().equals(to_uid)) {
                        simpleUser.setnote_nickname(note_nickname);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } else if ("org.lanvavo.dingoa.setleader".equals(action)) {
            //重新从数据库加载成员列表
            getUserListFromDB();
            // filllist sorts again and passes the new list object to the existing adapter through
            // setList.
            GroupUtil.sortUserlist(userList);
            filllist();
        }

    }


    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    protected void onDestroy() {

        // Both are set in onCreate; the null check covers a destroy that happens before
        // registration.
        if (broadcastManager != null && mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }

        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        // Back closes the screen directly and returns true to report the key as handled.
        finish();

        return true;
    }


    @Override
    protected boolean onKeyMenu() {
        return false;
    }


    @Override
    protected void getExras() {
        // The members are taken from the TempDataUtil singleton and the slot is cleared, so a
        // later screen does not pick up this list again.
        groupinfo = getIntent().getParcelableExtra("groupinfo");
        userList = TempDataUtil.getInstance().getUserList();
        TempDataUtil.getInstance().setUserList(null);
        groupidstr = mIntent.getStringExtra("groupid");
        // The group id extra wins; the id from groupinfo is used only when the extra is absent or
        // empty.
        if (isNull(groupidstr) && groupinfo != null) {
            groupidstr = groupinfo.getGroup_id();
        }

        // type defaults to 0 and role may be null; both decide the adapter's group id, the right
        // button and the popup menu.
        type = mIntent.getIntExtra("type", 0);
        role = mIntent.getStringExtra("role");
    }


    /**
     * Maps the current user's admin flag in this group to two rights passed on to
     * ManageCompanyActivity: flag 0 or no groupinfo grants neither, 1 grants member removal only,
     * 2 grants removal and admin setting.
     */
    private void getGroupAuth() {
        if (groupauth == null) {
            groupauth = new GroupAuth();
        }
        if (groupinfo == null) {
            groupauth.setRemove_member_auth_id("0");
            groupauth.setSet_admin_auth_id("0");
        } else {
            switch (groupinfo.getAdmin_flag()) {
                case 0:
                    groupauth.setRemove_member_auth_id("0");
                    groupauth.setSet_admin_auth_id("0");
                    break;
                case 1:
                    groupauth.setRemove_member_auth_id("1");
                    groupauth.setSet_admin_auth_id("0");
                    break;
                case 2:
                    groupauth.setRemove_member_auth_id("1");
                    groupauth.setSet_admin_auth_id("1");
                    break;
                // Any other flag leaves the rights as they were, which is a fresh GroupAuth on the
                // first call.
                default:
                    break;
            }
        }
    }


    /**
     * Hides the progress bar, ends the recycler's refresh state and sorts userList; the adapter is
     * built on the first call only, later calls hand it the current list.
     */
    private void filllist() {

        log_w("filllist  --");
        progressbar.setVisibility(View.GONE);
        mRecyclerView.refreshSuccess();
        GroupUtil.sortUserlist(userList);
        if (adapter == null) {
            adapter = new CompanyMemberAdapter(this, userList, type);
            if (type == 0) {
                adapter.setgroupId(groupidstr);
            } else if (type == 1) {
                // Type 1 needs groupinfo to be non-null, since its parent id is read here.
                adapter.setgroupId(groupinfo.getParent_id());
            } else if (type == 2) {
                adapter.setgroupId(groupidstr);
            }
            // Note names from the application context let the adapter show users' remark names.
            ArrayList<NoteName> group_note_names = getApplicationContext().getnote_names();
            adapter.setnote_names(group_note_names);

            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setList(userList);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult req) {

        // Requests 123, 320 and 334 return a full member list; 321 and 344 are invitations.
        switch (request.getId()) {
            case 123:
            case 320:
            case 334:
                // The reply replaces the whole list, and the new list is broadcast with the group
                // id so other screens holding this group's members can update.
                userList = ((MResult<SimpleUser>) req).getObjects();
                filllist();
                Intent intent = new Intent("org.lanvavo.dingoa.groupusers");
                intent.putParcelableArrayListExtra("groupusers", userList);
                intent.putExtra("groupid", groupidstr);
                broadcastManager.sendBroadcast(intent);
                // Clearing the search box fires the text watcher with an empty query, which resets
                // the adapter to the new full list.
                exittxt.setText("");
                break;

            case 321:
            case 344:

                ToastUtil.showLongToastRes(this, R.string.invite_suc);

                // Invites that include phone numbers reload all users through the application
                // instead of merging locally, since those users have no client id yet.
                if (request.getParams().containsKey("mobiles")) {
                    getApplicationContext().get_alluser();
                } else if (BaseUtil.isManager(role)) {
                    if (adduserss != null && adduserss.size() > 0) {
                        userList.addAll(adduserss);
                        filllist();

                        // Each invited user is stored as an employee of this group;
                        // Integer.valueOf expects groupidstr to be a numeric id.
                        String myid = getUser_2().getId();
                        AllUserDBClient userDBClient = AllUserDBClient.get(mappContext, myid);
                        int groupid = Integer.valueOf(groupidstr);
                        for (SimpleUser user : adduserss) {
                            GUser guser = new GUser(user);
                            guser.node_id = groupid;
                            guser.role = "employee";
                            userDBClient.insert(guser, myid);
                        }
                        //重新加载群组数据
                        Intent intent_reg = new Intent("org.lanvavo.dingoa.groupuser.readdb");
                        // Tells other screens to reload this group's members from the database
                        // just written.
                        broadcastManager.sendBroadcast(intent_reg);
                    }
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult req) {

        switch (request.getId()) {
            case 123:
            case 320:
            case 334:
                // Both request groups show the server's message as a long toast.
                ToastUtil.showLongToast(mContext, req.getMsg());
                break;
            case 321:
            case 344:
                ToastUtil.showLongToast(mContext, req.getMsg());
                break;
            default:
                break;
        }

    }


    @Override
    protected void callBackForGetDataFailed(int method, int flag) {
        super.callBackForGetDataFailed(method, flag);

    }

    @Override
    protected void findView() {
        barLayout = (AppBarLayout) findViewById(R.id.app_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Zero elevation keeps the toolbar flat against the layout below.
        getSupportActionBar().setElevation(0.0F);
        mRecyclerView = (XRecyclerView) findViewById(R.id.list);
        // The member list is loaded in one piece, so load-more is disabled; pull-to-refresh is
        // disabled in setListener.
        mRecyclerView.setLoadingMoreEnabled(false);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (TextView) findViewById(R.id.emptyview);
        emptyLayout = findViewById(R.id.empty_layout);
        // The recycler view shows emptyLayout when it has no rows; emptyView's text changes
        // between no members and no search results.
        mRecyclerView.setEmptyView(emptyLayout);
        title = (TextView) findViewById(R.id.title);

        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        exittxt = (EditText) findViewById(R.id.exittxt);

    }


    @Override
    protected void setListener() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });
        emptyView.setText(R.string.no_members);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setPullRefreshEnabled(false);
        // Attaches the search watcher; every change in the search box reruns filterData.
        set_filter(userList);

    }


    /**
     * Opens the department screen with the current members and closes this one without a
     * transition animation.
     */
    public void turnToDepartment(View view) {
        Intent intent = new Intent(mContext, CompanyDepartmentActivity.class);
        // Brings an existing department screen to the front rather than stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("companyid", groupidstr);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("role", role);
        intent.putParcelableArrayListExtra("members", userList);
        intent.putExtra("type", 0);
        startActivity(intent);
        finish();
        turnNoAnimation();
    }


    @Override
    protected void callBeforeDataBack(NetRequest request) {


        switch (request.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {


        // The progress dialog is dismissed after list requests 123 and 320 and invite requests 321
        // and 344.
        switch (request.getId()) {

            case 123:
            case 320:
                cancelProgressDialog();
                break;
            case 321:
            case 344:
                cancelProgressDialog();
                break;

            default:
                break;
        }
    }

    /**
     * The right button either opens the invite screen directly or shows a popup menu chosen by
     * role and type.
     */
    private void showPopupMenu() {

        //右侧按钮是邀请成员时  直接弹出邀请成员页面
        if (right_add) {
            add_member();
        } else {
            //管理员
            if (BaseUtil.isManager(role) && type == 2) {
                showPopupMenu_3();
            } else {
                showPopupMenu_1();
            }
        }
    }

    /**
     * Picks the right button's icon, and for anyone but a manager at type 2 marks the button as a
     * direct invite button.
     */
    private void showright() {
        if (BaseUtil.isManager(role) && type == 2) {
            //管理员
            right.setImageResource(R.drawable.more_option);
        } else {
            //普通成员
            right.setImageResource(R.drawable.chat_add);
            right_add = true;
        }
    }


    /**
     * The popup is built once and cached in mPopupMenu, then reused on later taps, shown under the
     * right button and raised by 20 pixels.
     */
    private void showPopupMenu_1() {
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(this, 1);
            mPopupMenu.setoptiontxt_1("邀请成员");
            mPopupMenu.setop1lisner(addListener);
        }

        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    /**
     * Three options for invite, set leader and set departed employees; the second label depends on
     * type.
     */
    private void showPopupMenu_3() {
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(this, 3);
            mPopupMenu.setoptiontxt_1("邀请成员");
            mPopupMenu.setoptiontxt_2(type == 1 ? "设置部门领导" : "设置企业领导");

            mPopupMenu.setoptiontxt_3("设置离职员工");
            mPopupMenu.setop1lisner(addListener);
            mPopupMenu.setop2lisner(leaderListener);
            mPopupMenu.setop3lisner(deleteListener);
        }

        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    /**
     * Each menu listener closes the popup before starting its action.
     */
    private View.OnClickListener addListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            mPopupMenu.dimiss();
            add_member();
        }
    };
    private View.OnClickListener deleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            mPopupMenu.dimiss();
            deletemember();
        }
    };

    private View.OnClickListener remiseListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            mPopupMenu.dimiss();
            remiseGroup();
        }
    };

    private View.OnClickListener leaderListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            mPopupMenu.dimiss();
            setleader();
        }
    };

    /**
     * Opens the member picker and passes the client ids already in the list as haved_ids; the
     * picked users come back through onActivityResult with request code 1.
     */
    private void add_member() {
        Intent intent = new Intent(mappContext,SelMemberFragmentActivity.class);
        intent.putExtra("list_type",2);
        intent.putExtra("team_add", true);
        intent.putExtra("type", type);
        intent.putExtra("groupinfo", groupinfo);
        ArrayList<String> haved_ids = new ArrayList<String>();
        for (SimpleUser simpleuser : userList) {
            haved_ids.add(simpleuser.getClient_id());

        }
        intent.putStringArrayListExtra("haved_ids", haved_ids);
        intent.putExtra("from_path","GroupMemberActivity");
        startActivityForResult(intent, 1);
    }

    /**
     * Opens ManageCompanyActivity in mode 3 with the members and current rights; getGroupAuth is
     * not called here, so groupauth may still be null.
     */
    private void remiseGroup() {
        Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        intent.putParcelableArrayListExtra("members", userList);
        intent.putExtra("type", 3);
        intent.putExtra("groupauth", groupauth);

        startActivityForResult(intent, 3);

    }

    /**
     * Opens ManageCompanyActivity in mode 1 with fresh rights; no result is read back, and
     * removals reach this screen through the delgroupuser broadcast.
     */
    private void deletemember() {
        getGroupAuth();
        Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        intent.putParcelableArrayListExtra("members", userList);
        intent.putExtra("type", 1);
        intent.putExtra("role", role);
        intent.putExtra("groupauth", groupauth);

        startActivity(intent);
    }

    /**
     * Computes the management mode: type 1 gives 6 when the group's parent is the company itself
     * and 9 for a deeper department, any other type gives 4. Needs groupinfo to be non-null.
     */
    private void setleader() {
        getGroupAuth();
        Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
        int group_type = 0;
        if (type == 1) {
            if (groupinfo.getParent_id().equals(groupinfo.getCompany_id())) {
                group_type = 6;
            } else {
                group_type = 9;
            }
        } else {
            group_type = 4;
        }

        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("companyid", groupinfo.getCompany_id());
        intent.putParcelableArrayListExtra("members", userList);
        intent.putExtra("type", group_type);
        intent.putExtra("groupauth", groupauth);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the member picker's result is handled; cancelled results and other request codes
        // are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    ArrayList<SimpleUser> users = data.getParcelableArrayListExtra("add_users");

                    addMember(users);
                }
                break;

                default:
                    break;
            }

        }
    }


    /**
     * Resets each picked user to a plain employee and splits them into client ids and phone
     * numbers for one invite request.
     */
    private void addMember(ArrayList<SimpleUser> users) {

        // Nothing is sent when no users are picked.
        if (users == null || users.size() == 0)
            return;

        for (SimpleUser u : users) {
            u.setRole("employee");

            u.setadmin_flag(0);
            u.setLeader_flag(0);
        }
        adduserss = users;
        String ids_r = "";
        String mobiles_r = "";
        for (SimpleUser usesr : users) {
            // A client id of "0" marks someone without an account, who is invited by mobile
            // number.
            if (usesr.getClient_id().equals("0")) {
                mobiles_r += usesr.getmobile() + ",";
            } else {
                ids_r += usesr.getClient_id() + ",";
            }
        }

        // For example, picks with ids 12, "0" (mobile m1) and 7 give "12,7," and "m1,", which are
        // trimmed to "12,7" and "m1".
        if (ids_r.length() > 0) {
            if (ids_r.endsWith(",")) {
                ids_r = ids_r.substring(0, ids_r.length() - 1);
            }
        }

        if (mobiles_r.length() > 0) {
            if (mobiles_r.endsWith(",")) {
                mobiles_r = mobiles_r.substring(0, mobiles_r.length() - 1);
            }
        }

        String url = addCompanyWebService("applications/invite");
        HashMap<String, String> params = new HashMap<String, String>();
        // groupinfo's group id takes precedence over the id from the extras.
        params.put("node_id", groupinfo != null ? groupinfo.getGroup_id() : groupidstr);
        // Each key is sent only when it has values, which lets the success callback check for the
        // mobiles key.
        if (!isNull(ids_r)) {
            params.put("uids", ids_r);
        }
        if (!isNull(mobiles_r)) {
            params.put("mobiles", mobiles_r);
        }

        // Id 321 ties the reply to the invite branches of the success, failure and after-data
        // callbacks.
        NetRequest request = new NetRequest(321, url, params) {
            @Override
            public Object parse(JSONObject jsonobj) throws WrappedException {
                return new GResult<AddMember>(jsonobj) {
                    @Override
                    public AddMember parse(JSONObject jsonObj) throws WrappedException {
                        return new AddMember(jsonObj);
                    }
                };
            }
        };
        getDataFromServer_OAuth(request);
    }


    //根据输入的值来过滤列表
    private void set_filter(final ArrayList<SimpleUser> allmember_list) {
        // Only onTextChanged is used; the watcher filters against the current userList field at
        // each change.
        exittxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                filterData(s.toString());


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Filters userList by a substring match on nickname or note nickname and hands the result to
     * the adapter; userList itself is never shortened.
     */
    private void filterData(String filterStr) {
        filterDateList = new ArrayList<SimpleUser>();
        filterDateList.clear();
        // With no members, the adapter and the empty-view text are left untouched.
        if (userList == null || userList.size() == 0) {
            showfilter = false;
            return;
        }
        // An empty query shows the full list again and restores the no-members empty text.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = userList;
            //当过滤值为空时  显示 no_members
            emptyView.setText(R.string.no_members);
            showfilter = false;
        } else {
            //当过滤列表无结果时   没有搜索结果
            emptyView.setText(R.string.nosearch_content);

            for (SimpleUser sortModel : userList) {
                String name = sortModel.getNickname();
                String notename = sortModel.getnote_nickname();
                // String.contains is case-sensitive, so "an" does not match "Anna" but does match
                // "Joanne".
                if (name.contains(filterStr) || notename.contains(filterStr)) {
                    filterDateList.add(sortModel);
                }
            }
            showfilter = true;
        }
        // Set again so the recycler view checks the empty view against the new adapter contents.
        mRecyclerView.setEmptyView(emptyLayout);
        if (adapter != null) {
            adapter.setList(filterDateList);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        // Besides the base class's handling, ends the recycler's refresh state as failed.
        mRecyclerView.refreshFail();
    }

}
