/*
 * Shows one department or sub-department node of a company tree: its direct child departments and
 * its members, with a search box, a pull-to-refresh list and a title-bar menu. On creation it
 * reads the current user's role across the node's ancestor chain, loads members and children from
 * the local databases, and registers for local broadcasts that trigger reloads. Menu actions open
 * other screens for results or send numbered network requests, and the success callbacks update
 * the in-memory lists, the local database and other screens through broadcasts. Each refresh path
 * ends in filllist, which sorts the lists, recomputes membership and creates or updates the shared
 * adapter.
 */
package org.lanvavo.dingoa.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatUIContorlActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.CompanyMemberRecyclerAdapter;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.AddMember;
import org.lanvavo.dingoa.entity.GUser;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.GroupUtil;
import org.lanvavo.dingoa.view.OptionPopupMenu_New;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class CompanyDepartmentHomeActivity extends
        BaseCompatUIContorlActivity {

    /**
     * Value of the "type" extra for a node opened as a top-level department; it is also the
     * default when the extra is absent.
     */
    public static final int TYPE_DEPARTMENT = 0;
    /**
     * Value of the "type" extra when this screen is opened for a child group from the list;
     * setDepartmentLeader and filterData behave differently for it.
     */
    public static final int TYPE_CHILDGROUP = 1;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; each screen launched
     * for a result uses a distinct one.
     */
    private final int INVITE_MEMBER_RESULT = 1;
    private final int MANAMGE_CHILD_RESULT = 5;
    private final int ADD_DEPART_RESULT = 6;
    private final int MEMBER_CHANGE = 7;
    /**
     * userList holds the members shown for this node; selectMembersList holds the members picked
     * before entering add mode and is what the save button moves here.
     */
    private ArrayList<SimpleUser> userList, selectMembersList, companyManagersList, companyLeadersList;
    /**
     * The users in the most recent invite request, kept so that a manager's invite success
     * (request 344) can insert them into the local member table.
     */
    private ArrayList<SimpleUser> adduserss;

    /**
     * Users returned by the member picker, sent under "delid" in the remove.members broadcast
     * after an invite succeeds.
     */
    private ArrayList<SimpleUser> seluserss;

    /**
     * Id of the displayed node, copied from groupinfo in getExras; used as the node id in database
     * queries and requests and parsed to an int in several places.
     */
    private String groupidstr;
    private OptionPopupMenu_New mPopupMenu;
    /**
     * The most recently built dialog; shared by all dialog builders and the delayed runnables that
     * dismiss it.
     */
    private AlertDialog dlg;
    private ProgressBar progressbar;
    private View emptyLayout;
    private TextView emptyView;
    private Group groupinfo;

    private TextView title;
    private ImageButton back;

    private ImageButton right;
    private CompanyMemberRecyclerAdapter adapter;
    private ArrayList<SimpleUser> filterDateList;
    private ArrayList<Group> filterGrouplist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set by filterData: true while a non-empty search query is applied, false when the box is
     * cleared.
     */
    private boolean showfilter = false;
    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;


    private Button saveBtn;
    private ArrayList<Group> departlist;
    /**
     * The highest role the user holds on this node or any ancestor; the code compares it with
     * "admin" and "leader" and passes it to BaseUtil.isManager to choose menus and request types.
     */
    private String my_admin_flag;
    /**
     * True when the screen is opened to pick a target department for moving members: the title
     * button creates a department, the save button moves selectMembersList here, and the search
     * bar is hidden.
     */
    private boolean isAddMode = false;
    /**
     * Whether the current user is among userList; recomputed in sortlist and changed by the join
     * (341) and leave (342) callbacks.
     */
    private boolean hasJoin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companyzmember);
        departlist = new ArrayList<Group>();
        String client_id = getUser_2().getId();
        // All groups stored for this user; they are walked upward from this node to build the
        // ancestor id list for the role query.
        ArrayList<Group> alllist = GroupListDBClient.get(mappContext).select(client_id);
        ArrayList<String> node_ids = new ArrayList<String>();
        addParentGroupId(alllist, node_ids, groupidstr);
        AllUserDBClient pl_usersDB = AllUserDBClient.get(mContext, client_id);
        // Example: for nodes "5" (parent "3") and "3" (parent "0"), node_ids is ["5", "3"], so a
        // role held on the parent department also counts here.
        my_admin_flag = pl_usersDB.get_max_role(client_id, node_ids, client_id);
        getCompanyManagers();
        getClientList();
        // Loads child departments and, through filllist, builds the adapter; this also shows the
        // title-bar controls because groupinfo is non-null here.
        getDepartmentList(groupinfo);
        // The four actions are handled in handleEvent; the receiver is removed again in onDestroy
        // so it does not outlive the activity.
        mFilter = new IntentFilter("org.lanvavo.dingoa.delgroupuser");
        mFilter.addAction("org.lanvavo.dingoa.setleader");
        mFilter.addAction("org.lanvavo.dingoa.workgroup.changed");
        mFilter.addAction("org.lanvavo.dingoa.alluserlist");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context,
                                  Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);

    }


    /**
     * Recursively adds node_id and then each ancestor's id to node_ids, stopping at a null parent
     * or the root parent "0". If node_id is missing from alllist, parent_id stays null and the
     * walk ends without adding anything. The walk does not track visited ids, so it relies on the
     * stored parent links having no cycle.
     */
    private void addParentGroupId(ArrayList<Group> alllist, ArrayList<String> node_ids, String node_id) {
        if (alllist == null || alllist.size() == 0) {
            return;
        }
        String parent_id = null;
        for (Group group : alllist) {
            if (group.getGroup_id().equals(node_id)) {
                node_ids.add(group.getGroup_id());
                parent_id = group.getParent_id();
                break;
            }
        }
        if (isNull(parent_id) || "0".equals(parent_id)) {
            return;
        } else {
            addParentGroupId(alllist, node_ids, parent_id);
        }
    }

    /**
     * Picks the company id: the group's own company id, or the group's own id when its type is 2
     * (a company per the inline comment).
     */
    private void getCompanyManagers() {
        String company_id = groupinfo.getCompany_id();
        if (groupinfo != null) {
            if (groupinfo.getGroup_type() == 2) { //公司
                company_id = groupinfo.getGroup_id();
            }
        }
    }

    /**
     * Member-related broadcasts reload userList from the local database and redraw; a workgroup
     * change reloads the child departments, which redraws through getDepartmentList itself.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingoa.delgroupuser".equals(action)) {
            getClientList();
            filllist();
        } else if ("org.lanvavo.dingoa.setleader".equals(action)) {
            getClientList();
            filllist();
        } else if ("org.lanvavo.dingoa.workgroup.changed".equals(action)) {
            getDepartmentList(groupinfo);
        } else if ("org.lanvavo.dingoa.alluserlist".equals(action)) {
            getClientList();
            filllist();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate; the null checks cover a destroy that happens
        // before registration ran.
        if (broadcastManager != null && mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        // Returning true marks the back key as handled after closing the screen.
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void getExras() {
        // groupinfo must be present in the intent, because its id is read right away. The
        // "members" list read here is replaced by the database query in getClientList during
        // onCreate.
        groupinfo = getIntent().getParcelableExtra("groupinfo");
        companyLeadersList = mIntent.getParcelableArrayListExtra("companyleaders");
        userList = mIntent.getParcelableArrayListExtra("members");
        selectMembersList = mIntent.getParcelableArrayListExtra("selmembers");
        groupidstr = groupinfo.getGroup_id();
        isAddMode = mIntent.getBooleanExtra("isaddmode", false);
        type = mIntent.getIntExtra("type", TYPE_DEPARTMENT);
    }

    /**
     * Reads the node's direct children from the local group table, tags each with group type 1 so
     * the adapter treats them as sub-departments, and redraws. The group argument only decides
     * whether the title-bar controls are refreshed.
     */
    private void getDepartmentList(Group group) {
        departlist = GroupListDBClient.get(this).selectDirectChildGroup(getUser_2().getId(), groupidstr);
        if (group != null) {
            showRight();
        }

        if (departlist != null && departlist.size() > 0) {
            for (Group group2 : departlist) {
                group2.setGroup_type(1);
            }
        }
        filllist();
    }

    private int type;

    /**
     * Replaces userList with the node's members from the local user database; callers must call
     * filllist afterwards for the list to show the change.
     */
    private void getClientList() {
        userList = AllUserDBClient.get(mappContext, getUser_2().getId()).getGroupUers_s(getUser_2()
                .getId(), groupidstr);
    }

    /**
     * Shared redraw path: ends any pull-to-refresh, swaps the progress bar for the list and sorts.
     * The first call builds the adapter with listeners, group info, membership and note names, and
     * its last argument depends on isAddMode; later calls only push the current lists and
     * membership flag into the existing adapter.
     */
    private void filllist() {
        log_w("filllist  --");
        mRecyclerView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        mRecyclerView.refreshSuccess();
        sortlist();
        if (adapter == null) {
            if (isAddMode) {
                adapter = new CompanyMemberRecyclerAdapter(
                        CompanyDepartmentHomeActivity.this, departlist, userList, 0, 1);
            } else {
                adapter = new CompanyMemberRecyclerAdapter(
                        CompanyDepartmentHomeActivity.this, departlist, userList, 0, 0);
            }
            adapter.setgroupclicklistener(childGroupClickListener);
            adapter.setGroupinfo(groupinfo);
            adapter.setMyhomeclicklistener(homeClickListener);
            adapter.setInGroup(hasJoin);
            ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
            adapter.setnote_names(note_names);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setInGroup(hasJoin);
            adapter.setList(userList);
            adapter.setgroupList(departlist);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Reloads members from the database if userList is null, sorts both lists with GroupUtil and
     * recomputes hasJoin. Example: if the current user's id is "42" and one member has client id
     * "42", hasJoin becomes true; with no match, or an empty list, it stays false.
     */
    private void sortlist() {
        if (userList == null) {
            userList = new ArrayList<SimpleUser>();
            ArrayList<SimpleUser> users = AllUserDBClient.get(mappContext, getUser_2().getId()).getGroupUers_s(getUser_2().getId(), groupinfo.getGroup_id());
            if (users != null) {
                userList.addAll(users);
            }
        }
        GroupUtil.sortUserlist(userList);
        hasJoin = false;
        for (SimpleUser user : userList) {
            if (user.getClient_id().equals(getUser_2().getId())) {
                hasJoin = true;
            }
        }
        GroupUtil.sortGrouplist(departlist);
    }

    /**
     * Switches the title-bar icon and save button between add mode and normal mode. The search
     * layout is shown only in normal mode. The runnable after the move-success dialog calls this
     * again, so the UI follows the isAddMode flip done in the 339 callback.
     */
    private void showRight() {
        right.setImageResource(isAddMode ? R.drawable.chat_add : R.drawable.more_option);
        saveBtn.setVisibility(isAddMode ? View.VISIBLE : View.GONE);
        if (!isAddMode) {
            showSearchlayoutDepartment();
        }
        findViewById(R.id.top_temp_layout).setVisibility(isAddMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void callBackForServerSucess(NetRequest netRequest,
                                        BaseResult baseResult) {
        // Each case handles a response by the request id given when it was built in this class
        // (330 create department, 339 move, 341 join, 342 leave, 344/519 invite, 511 apply) or one
        // of the list loads 331 and 334.
        switch (netRequest.getId()) {
            // Creating a department: takes the first returned group and copies the name and parent
            // id from the request parameters onto it. It marks it as a sub-department (type 1),
            // stamps the server's current time as its creation time, stores it locally, appends it
            // to the child list and redraws.
            case 330:
                @SuppressWarnings("unchecked")
                GResult<Group> getNEWGroup_ = (GResult<Group>) baseResult;
                Group newgroup = getNEWGroup_.getObjects().get(0);
                String name = (String) netRequest.getParams().get("name");
                String parent_id = (String) netRequest.getParams().get("parent_id");
                newgroup.setNickname(name);
                newgroup.setParent_id(parent_id);
                newgroup.setGroup_type(1);
                newgroup.setCreated_at(getNEWGroup_.getCurrent_time());
                // 数据库同步添加
                GroupListDBClient.get(mappContext).insert(newgroup, getUser_2().getId());
                if (departlist == null) {
                    departlist = new ArrayList<Group>();
                }
                departlist.add(newgroup);
                filllist();
                ToastUtil.showLongToastRes(this, R.string.creat_suc);
                workGroupChanged();
                break;
            case 331:
                // Replaces the child list in place with the server's groups, which assumes
                // departlist is non-null at this point.
                GResult<Group> getGroups = (GResult<Group>) baseResult;
                departlist.clear();
                departlist.addAll(getGroups.getObjects());
                filllist();
                break;

            case 334:
                GResult<SimpleUser> getUser = (GResult<SimpleUser>) baseResult;
                userList = getUser.getObjects();
                filllist();
                break;
            // Moving members: in add mode shows a success dialog and leaves add mode; the dialog's
            // runnable later calls showRight to swap the controls back. Each moved user is stored
            // locally as an employee of this node, and broadcasts ask other screens to re-read the
            // member table and drop the moved users ("delid").
            case 339:
                if (isAddMode) {
                    success_dialog("移动成功!");
                    isAddMode = !isAddMode;
                }
                if (selectMembersList != null) {
                    userList.addAll(selectMembersList);
                    filllist();
                    String myClient_id = getUser_2().getId();
                    AllUserDBClient db = AllUserDBClient.get(mappContext, myClient_id);
                    int intnode_id = Integer.valueOf(groupidstr);
                    for (SimpleUser user : selectMembersList) {
                        GUser user_new = new GUser(user);
                        user_new.node_id = intnode_id;
                        user_new.role = "employee";
                        db.insert(user_new, myClient_id);
                    }
                    broadcastManager.sendBroadcast(new Intent("org.lanvavo.dingoa.groupuser.readdb"));
                    Intent intent2 = new Intent("org.lanvavo.dingoa.remove.members");
                    intent2.putParcelableArrayListExtra("delid", selectMembersList);
                    broadcastManager.sendBroadcast(intent2);
                }
                break;
            // Invite success for both request ids. Only when the user's role counts as manager are
            // the invitees stored locally as employees; for others the list is just reloaded from
            // the database, and remove.members is sent with the picker's selection.
            case 519:
            case 344:
                ToastUtil.showLongToastRes(this, R.string.invite_suc);
                if (BaseUtil.isManager(my_admin_flag)) {
                    if (adduserss != null && adduserss.size() > 0) {
                        String client_id2 = getUser_2().getId();
                        AllUserDBClient db = AllUserDBClient.get(mappContext, client_id2);
                        int gid2 = Integer.valueOf(groupidstr);
                        for (SimpleUser user : adduserss) {
                            GUser user_new = new GUser(user);
                            user_new.node_id = gid2;
                            user_new.role = "employee";
                            db.insert(user_new, client_id2);
                        }
                    }
                }
                getClientList();
                filllist();
                Intent intent1 = new Intent("org.lanvavo.dingoa.remove.members");
                intent1.putParcelableArrayListExtra("delid", seluserss);
                broadcastManager.sendBroadcast(intent1);

                break;

            // Leaving: finds the current user's index in userList (pos counts every visited entry,
            // so removepos is the real position), removes it and redraws. It deletes the
            // membership row locally and signals the group change; quit_dialog then closes this
            // screen with RESULT_OK after two seconds.
            case 342:
                hasJoin = false;
                quit_dialog("退出成功");
                String client_id2 = getUser_2().getId();
                int removepos = -1;
                int pos = -1;
                for (SimpleUser user : userList) {
                    pos++;
                    if (client_id2.equals(user.getClient_id())) {
                        removepos = pos;
                        break;
                    }
                }
                if (removepos != -1) {
                    userList.remove(removepos);
                    filllist();
                }
                AllUserDBClient.get(mappContext, client_id2).deleteFromGroup(client_id2, client_id2, groupinfo.getGroup_id());
                workGroupChanged();
                break;
            // Join response: users without admin or leader role only get the "application sent"
            // toast. For admin or leader, a GUser for the current user is built as an activated
            // employee of this node, stored locally and appended to userList. Membership is then
            // set on the adapter explicitly after filllist.
            case 341:
                if (!"admin".equals(my_admin_flag) && !"leader".equals(my_admin_flag)) {
                    ToastUtil.showLongToast(this, "申请成功");
                    break;
                }
                ToastUtil.showLongToast(this, "加入成功");
                //成员
                GUser user = new GUser();
                String client_id3 = getUser_2().getId();
                user.uid = Integer.valueOf(client_id3);
                user.avatar = getUser_2().getAvatarbig();
                user.avatar_thumb = getUser_2().getAvatar();
                user.role = "employee";
                user.nickname = getUser_2().getNickname();
                user.node_id = Integer.valueOf(groupidstr);
                user.mobile = getUser_2().getMobile();
                user.is_activated = 1;     //是否激活
                AllUserDBClient.get(mappContext, client_id3).insert(user, client_id3);
                if (userList == null) {
                    userList = new ArrayList<SimpleUser>();
                }
                SimpleUser userItem = new SimpleUser(user);
                userItem.setRole("employee");
                userItem.setmobile(getUser_2().getMobile());
                userItem.setusercode(getUser_2().getusercode());
                userList.add(userItem);
                filllist();
                workGroupChanged();
                hasJoin = true;
                adapter.setInGroup(hasJoin);
                adapter.notifyDataSetChanged();
                break;
            case 511:
                ToastUtil.showLongToast(this, "申请成功");
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest netRequest,
                                        BaseResult baseResult) {
        // Failures of the listed requests always toast the server message; any other request
        // toasts it only when the message is non-empty.
        switch (netRequest.getId()) {
            case 334:
            case 339:
            case 342:
            case 344:
            case 511:
            case 519:
                ToastUtil.showLongToast(mContext, baseResult.getMsg());
                break;
            default:
                if (!isNull(baseResult.getMsg())) {
                    ToastUtil.showLongToast(mContext, baseResult.getMsg());
                }
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int errorCode, int requestID) {
        super.callBackForGetDataFailed(errorCode, requestID);
    }

    @Override
    protected void findView() {
        super.findView();
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (TextView) findViewById(R.id.emptyview);
        emptyLayout = findViewById(R.id.empty_layout);
        // The empty layout is shown by the list whenever the adapter has no rows; filterData sets
        // it again and changes its text between "no members" and "no search results".
        mRecyclerView.setEmptyView(emptyLayout);

        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.button_title_left);

        right = (ImageButton) findViewById(R.id.button_title_right);

        saveBtn = (Button) findViewById(R.id.savebtn);

    }

    /**
     * Runs with groupinfo already set; the title falls back to a fixed department label when the
     * group has no nickname. Add mode hides the search layout before showRight, which in add mode
     * does not re-show it.
     */
    @Override
    protected void setListener() {
        hideTopTextShowEdit();
        exittxt.setHint("搜索");
        title.setText(groupinfo == null || isNull(groupinfo.getNickname()) ? "部门" : groupinfo.getNickname());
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
        right.setVisibility(View.VISIBLE);
        if (isAddMode) {
            hideSearchlayout();
            saveBtn.setText("确定");
        }
        showRight();
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doWhenSaveSelectMembers();
            }
        });
        mRecyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Pull-to-refresh hides the list and shows the progress bar; both lists are reloaded from
        // local databases, and filllist, reached through getDepartmentList, reverses the
        // visibility and ends the refresh.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mRecyclerView.setVisibility(View.GONE);
                progressbar.setVisibility(View.VISIBLE);
                getClientList();
                getDepartmentList(groupinfo);
            }

            @Override
            public void onLoadMore() {

            }
        });
        exittxt.addTextChangedListener(watcher);
    }

    /**
     * Nothing is sent when no members were selected; otherwise the move request 339 is issued for
     * this node.
     */
    private void doWhenSaveSelectMembers() {
        if (selectMembersList != null && !selectMembersList.isEmpty()) {
            moveMember(selectMembersList);
        }
    }

    /**
     * Main-thread handler used to dismiss result dialogs two seconds after they are shown.
     */
    private Handler handler = new Handler();

    /**
     * 保存成功提示
     */
    protected void show(String str) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_delete_success);
        if (!isNull(str)) {
            TextView title = (TextView) window.findViewById(R.id.title);
            title.setText(str);
        }
        handler.postDelayed(runnable, 2000);
    }

    /**
     * Confirmation for leaving; only the OK button sends the leave request 342, and both buttons
     * dismiss the dialog first.
     */
    protected void showExitDepartmentDialog() {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText("确定要退出" + groupinfo.getNickname() + "?");
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                doWhenExitDepartmentClick();
            }
        });
    }

    /**
     * Shown to users without admin or leader role before they apply to join; OK sends application
     * request 511 instead of joining directly.
     */
    protected void showJoinDepartmentDialog() {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText("将向管理员申请加入" + groupinfo.getNickname());
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                applyJoinDepartmentClick();
            }
        });
    }

    /**
     * Direct join used for admin or leader roles: posts this node and the user's own id as "uids"
     * to the members endpoint as request 341. The response is parsed only as a generic result.
     */
    private void doWhenJoinDepartmentClick() {
        String url = addCompanyWebService("members");
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("node_id", groupidstr);
        maps.put("uids", getUser_2().getId());
        getDataFromServer_OAuth(new NetRequest(341, url, maps) {

            @Override
            public Object parse(JSONObject jsonobj) throws WrappedException {
                return new GResult<BaseResult>(jsonobj) {
                    @Override
                    public BaseResult parse(JSONObject jsonobj) throws WrappedException {
                        return new BaseResult(jsonobj);
                    }
                };
            }
        });
    }

    /**
     * Join application for other roles: posts just the node id to the applications endpoint as
     * request 511; the success handler only shows a toast, so local lists stay unchanged.
     */
    private void applyJoinDepartmentClick() {
        String url = addCompanyWebService("applications");
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("node_id", groupidstr);
        getDataFromServer_OAuth(new NetRequest(511, url, maps) {

            @Override
            public Object parse(JSONObject jsonobj) throws WrappedException {
                return new GResult<BaseResult>(jsonobj) {
                    @Override
                    public BaseResult parse(JSONObject jsonobj) throws WrappedException {
                        return new BaseResult(jsonobj);
                    }
                };
            }
        });
    }

    /**
     * Leave request 342 for the displayed node; the local list and database are updated only in
     * the success callback.
     */
    private void doWhenExitDepartmentClick() {
        String url = addCompanyWebService("members/leave");
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("node_id", groupinfo.getGroup_id());
        getDataFromServer_OAuth(new NetRequest(342, url, maps) {

            @Override
            public Object parse(JSONObject jsonobj) throws WrappedException {
                return new GResult<BaseResult>(jsonobj) {
                    @Override
                    public BaseResult parse(JSONObject jsonobj) throws WrappedException {
                        return new BaseResult(jsonobj);
                    }
                };
            }
        });
    }

    /**
     * Run two seconds after success_dialog or show: closes the dialog and refreshes the title-bar
     * controls, which matters after a move has turned add mode off.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
            }
            showRight();
        }
    };

    /**
     * Run two seconds after quit_dialog: closes the dialog and finishes with RESULT_OK, so the
     * opening screen can react to the user having left.
     */
    private Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            dlg.dismiss();
            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Non-cancelable success dialog; the user cannot dismiss it before the delayed runnable does.
     */
    protected void success_dialog(String str) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_delete_success);
        if (!isNull(str)) {
            TextView title = (TextView) window.findViewById(R.id.title);
            title.setText(str);
        }
        handler.postDelayed(runnable, 2000);
    }

    protected void quit_dialog(String str) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_delete_success);
        if (!isNull(str)) {
            TextView title = (TextView) window.findViewById(R.id.title);
            title.setText(str);
        }
        handler.postDelayed(runnable1, 2000);
    }

    /**
     * Blocking progress dialog for the leave, invite and apply requests; callAfterDataBack cancels
     * it for the same ids.
     */
    @Override
    protected void callBeforeDataBack(NetRequest netRequest) {
        switch (netRequest.getId()) {
            case 342:
            case 344:
            case 511:
            case 519:
                showProgressDialog("请稍候");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest netRequest) {
        switch (netRequest.getId()) {
            case 123:
            case 342:
            case 344:
            case 511:
            case 519:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    /**
     * In add mode the title button creates a department directly. Otherwise admin or leader roles
     * get the five-option menu and everyone else the two-option menu.
     */
    private void showPopupMenu() {
        if (isAddMode) {
            add_new_department();
        } else {
            if ("admin".equals(my_admin_flag) || "leader".equals(my_admin_flag)) {
                showPopupMenu_3();
            } else {
                showPopupMenu_2();
            }
        }
    }

    /**
     * The menu is built once and reused, but the join/leave label is set on every show because
     * hasJoin can change between uses.
     */
    private void showPopupMenu_3() {
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(this, 5);
            mPopupMenu.setoptiontxt_1("邀请成员");
            mPopupMenu.setoptiontxt_2("移除成员");
            mPopupMenu.setoptiontxt_3(hasJoin ? "退出部门" : "加入部门");
            mPopupMenu.setoptiontxt_4("设置部门领导");
            mPopupMenu.setoptiontxt_5(R.string.manager_department_child);
            mPopupMenu.setop1lisner(addListener);
            mPopupMenu.setop2lisner(deleteListener);
            mPopupMenu.setop3lisner(addExitDepartmentListener);
            mPopupMenu.setop4lisner(setLeaderListener);
            mPopupMenu.setop5lisner(managerChildrenListener);
        }
        mPopupMenu.setoptiontxt_3(hasJoin ? "退出部门" : "加入部门");
        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    /**
     * Reduced menu: invite plus join/leave; the label is refreshed on each show for the same
     * reason as in showPopupMenu_3.
     */
    private void showPopupMenu_2() {
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(this, 2);
            mPopupMenu.setoptiontxt_1("邀请成员");
            mPopupMenu.setoptiontxt_2(hasJoin ? "退出部门" : "加入部门");
            mPopupMenu.setop1lisner(addListener);
            mPopupMenu.setop2lisner(addExitDepartmentListener);
        }
        mPopupMenu.setoptiontxt_2(hasJoin ? "退出部门" : "加入部门");
        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    /**
     * Asks EditNameActivity for a name; the result arrives as ADD_DEPART_RESULT and becomes create
     * request 330 with this node as parent.
     */
    private void add_new_department() {
        Intent intent = new Intent(mappContext, EditNameActivity.class);
        intent.putExtra("titlestr", "设置部门名称");
        intent.putExtra("titlehintstr", "部门名称");
        intent.putExtra("type", 5);
        startActivityForResult(intent, ADD_DEPART_RESULT);
    }

    private android.view.View.OnClickListener homeClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mappContext, GroupHomePageActivity.class);
            intent.putExtra("groupidstr", groupidstr);
            intent.putExtra("type", groupinfo.getGroup_type());
            startActivity(intent);
        }
    };


    /**
     * Opens this same activity for the tapped child group (stored in the row's tag), carrying the
     * members, leaders, selection and add mode along. A move started here can then continue on any
     * sub-department.
     */
    private android.view.View.OnClickListener childGroupClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Group object = (Group) v.getTag(R.id.TAG);
            Intent intent = new Intent(mappContext, CompanyDepartmentHomeActivity.class);
            intent.putParcelableArrayListExtra("members", userList);
            intent.putParcelableArrayListExtra("companyleaders", companyLeadersList);
            intent.putParcelableArrayListExtra("selmembers", selectMembersList);
            intent.putExtra("admin_flag", my_admin_flag);
            intent.putExtra("companyid", groupidstr);
            intent.putExtra("type", TYPE_CHILDGROUP);
            intent.putExtra("isaddmode", isAddMode);
            intent.putExtra("groupinfo", object);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    /**
     * Limits a node to 100 direct children: the message differs for a department (type 1) and a
     * company (type 2). Under the limit it opens the name editor like add_new_department.
     */
    private View.OnClickListener addDepListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            if (groupinfo.getGroup_type() == 1 && departlist != null && departlist.size() >= 100) {
                ToastUtil.showLongToast(mappContext, "每个部门最多可设置100个子部门");
            } else if (groupinfo.getGroup_type() == 2 && departlist != null && departlist.size() >= 100) {
                ToastUtil.dismissToast();
                ToastUtil.showLongToast(mappContext, "每个公司最多可设置100个部门");
            } else {
                Intent intent = new Intent(mContext, EditNameActivity.class);
                intent.putExtra("titlestr", "设置部门名称");
                intent.putExtra("titlehintstr", "部门名称");
                intent.putExtra("type", 5);
                startActivityForResult(intent, ADD_DEPART_RESULT);
            }
        }
    };

    /**
     * 删除部门
     */
    private View.OnClickListener delDepListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * 邀请同事
     */
    private View.OnClickListener addListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            add_member();
        }
    };


    /**
     * 删除同事
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            // With no members there is nothing to remove, so a toast is shown instead of opening
            // the removal screen.
            if (userList == null || userList.isEmpty()) {
                ToastUtil.showLongToast(mContext, "暂无同事");
            } else {
                deletemember();
            }

        }
    };

    /**
     * Already a member: confirm, then leave. Not a member: admin or leader roles join at once with
     * request 341, and others confirm an application (511).
     */
    private View.OnClickListener addExitDepartmentListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            if (hasJoin) {
                showExitDepartmentDialog();
            } else {
                if ("admin".equals(my_admin_flag) || "leader".equals(my_admin_flag)) {
                    doWhenJoinDepartmentClick();
                } else {
                    showJoinDepartmentDialog();
                }
            }
        }
    };

    private View.OnClickListener setLeaderListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            if (userList == null || userList.isEmpty()) {
                ToastUtil.showLongToast(mContext, "暂无同事");
            } else {
                setDepartmentLeader();
            }

        }
    };

    private View.OnClickListener managerChildrenListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            managerChildGroup();
        }
    };

    /**
     * Opens the child-department manager for a result; on RESULT_OK the child list is reloaded
     * from the local database.
     */
    private void managerChildGroup() {
        Intent intent = new Intent(mappContext, CompanyDepartmentActivity.class);
        intent.putParcelableArrayListExtra("members", userList);
        intent.putExtra("admin_flag", my_admin_flag);
        intent.putExtra("companyid", groupidstr);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("type", TYPE_CHILDGROUP);
        startActivityForResult(intent, MANAMGE_CHILD_RESULT);
    }

    /**
     * The screen type passed to ManageCompanyActivity depends on whether this node was opened as a
     * department or a child group; MEMBER_CHANGE reloads members on return.
     */
    private void setDepartmentLeader() {
        Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("companyid", groupidstr);
        intent.putParcelableArrayListExtra("members", userList);
        intent.putExtra("type", type == TYPE_DEPARTMENT ? 6 : 9);
        intent.putExtra("admin_flag", my_admin_flag);
        startActivityForResult(intent, MEMBER_CHANGE);
    }

    /**
     * 添加同事
     */
    private void add_member() {
        Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);
        intent.putExtra("list_type", 2);
        intent.putExtra("team_add", true);
        intent.putExtra("type", 1);
        intent.putExtra("groupinfo", groupinfo);
        ArrayList<String> userInfoList = new ArrayList<String>();
        for (SimpleUser simpleuser : userList) {
            userInfoList.add(simpleuser.getClient_id());
        }
        intent.putStringArrayListExtra("haved_ids", userInfoList);
        intent.putExtra("from_path", "GroupMemberActivity");
        startActivityForResult(intent, INVITE_MEMBER_RESULT);
    }

    /**
     * 删除成员
     */
    private void deletemember() {
        Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("companyid", groupidstr);
        intent.putParcelableArrayListExtra("members", userList);
        intent.putExtra("type", 7);
        startActivity(intent);
    }

    /**
     * Only RESULT_OK results are handled; a cancelled child screen leaves the lists unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case INVITE_MEMBER_RESULT:
                    seluserss = data.getParcelableArrayListExtra("add_users");
                    addMember(seluserss);
                    break;
                case MANAMGE_CHILD_RESULT:
                    getDepartmentList(groupinfo);
                    break;
                case ADD_DEPART_RESULT:
                    String newdep_name = data.getStringExtra("newname");
                    addNewDepartment(newdep_name, groupinfo);
                    break;
                case MEMBER_CHANGE:
                    getClientList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 新建部门
     */
    @SuppressWarnings("unchecked")
    private void addNewDepartment(String name, Group group) {
        String url = addCompanyWebService("departments");
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("parent_id", group.getGroup_id());
        maps.put("name", name);
        maps.put("lng", group.getlng());
        maps.put("lat", group.getlat());
        maps.put("location", group.getlocation());
        getDataFromServer_OAuth(new NetRequest(330, url, maps) {

            @Override
            public Object parse(JSONObject jsonobj) throws WrappedException {
                return new GResult<Group>(jsonobj) {
                    @Override
                    public Group parse(JSONObject jsonobj) throws WrappedException {
                        return new Group(jsonobj);
                    }
                };
            }
        });

    }

    /**
     * 移动成员到当前部门
     *
     * @param adduser 要移动的成员
     */
    private void moveMember(ArrayList<SimpleUser> adduser) {
        // An empty or null selection sends nothing.
        if (adduser == null || adduser.size() == 0) {
            return;
        }
        String invite_uids = "";
        String invite_mobiles = "";
        String url;
        // Registered users (client id not "0") go into "uids"; unregistered contacts go into
        // "phone" as nickname|mobile|char index. Example: users "12" and "34" plus one contact
        // give uids "12,34" and one phone entry.
        for (SimpleUser user : adduser) {
            if (user.getClient_id().equals("0")) {
                invite_mobiles = invite_mobiles + user.getuser_nickname() + "|" + user.getmobile() + "|" + user.getCharindex() + ",";
            } else {
                invite_uids = invite_uids + user.getClient_id() + ",";
            }
        }
        // Each loop appends a trailing comma, so the last one is trimmed; an empty string stays
        // empty and is then left out of the request.
        if (invite_uids.length() > 0 && invite_uids.endsWith(",")) {
            invite_uids = invite_uids.substring(0, invite_uids.length() - 1);
        }
        if (invite_mobiles.length() > 0 && invite_mobiles.endsWith(",")) {
            invite_mobiles = invite_mobiles.substring(0, invite_mobiles.length() - 1);
        }
        url = addCompanyWebService("members");
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("node_id", groupinfo.getGroup_id());
        if (!isNull(invite_uids)) {
            maps.put("uids", invite_uids);
        }
        if (!isNull(invite_mobiles)) {
            maps.put("phone", invite_mobiles);
        }
        getDataFromServer_OAuth(new NetRequest(339, url, maps) {

            @Override
            public Object parse(JSONObject jsonobj) throws WrappedException {
                return new GResult<AddMember>(jsonobj) {

                    @Override
                    public AddMember parse(JSONObject jsonobj)
                            throws WrappedException {
                        return new AddMember(jsonobj);
                    }
                };
            }
        });

    }

    /**
     * Invites the picked users to this node. Manager roles send request 344 and others 519 to the
     * same endpoint, so the success handler can decide whether to write the invitees to the local
     * database. Unlike moveMember, contacts are sent only by mobile number under "mobiles".
     */
    private void addMember(ArrayList<SimpleUser> adduser) {
        if (adduser == null || adduser.size() == 0) {
            return;
        }
        String url;
        int postflag;
        if (BaseUtil.isManager(my_admin_flag)) {
            postflag = 344;
            url = addCompanyWebService("applications/invite");
        } else {
            postflag = 519;
            url = addCompanyWebService("applications/invite");
        }
        // Remembered for the 344 success handler, which stores these users locally.
        adduserss = adduser;
        String invite_uids = "";
        String invite_mobiles = "";
        for (SimpleUser user : adduser) {
            if (user.getClient_id().equals("0")) {
                invite_mobiles = invite_mobiles + user.getmobile() + ",";
            } else {
                invite_uids = invite_uids + user.getClient_id() + ",";
            }
        }
        if (invite_uids.length() > 0 && invite_uids.endsWith(",")) {
            invite_uids = invite_uids.substring(0, invite_uids.length() - 1);
        }
        if (invite_mobiles.length() > 0 && invite_mobiles.endsWith(",")) {
            invite_mobiles = invite_mobiles.substring(0, invite_mobiles.length() - 1);
        }

        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("node_id", groupinfo.getGroup_id());
        if (!isNull(invite_uids)) {
            maps.put("uids", invite_uids);
        }
        if (!isNull(invite_mobiles)) {
            maps.put("mobiles", invite_mobiles);
        }
        getDataFromServer_OAuth(new NetRequest(postflag, url, maps) {

            @Override
            public Object parse(JSONObject jsonobj) throws WrappedException {
                return new GResult<AddMember>(jsonobj) {

                    @Override
                    public AddMember parse(JSONObject jsonobj)
                            throws WrappedException {
                        return new AddMember(jsonobj);
                    }
                };
            }
        });
    }

    /**
     * Filters members by note name, nickname or mobile containing the query, or by the first
     * letter of the char index starting with the lowercased query. Child groups are filtered by
     * nickname or first letter. An empty query points the adapter back at the full lists
     * themselves, not copies.
     */
    private void filterData(CharSequence filterStr) {
        filterDateList = new ArrayList<SimpleUser>();
        filterDateList.clear();
        filterGrouplist = new ArrayList<Group>();
        filterGrouplist.clear();
        /**
         * 当输入框为空的时候
         */
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = userList;
            filterGrouplist = departlist;
            emptyView.setText(R.string.no_members);
            showfilter = false;
        } else {
            emptyView.setText(R.string.nosearch_content);
            for (SimpleUser simpleuser : userList) {
                String user_name = simpleuser.getNickname();
                String chuname = BaseUtil.getfirstLetter(simpleuser
                        .getCharindex());
                String note_name = simpleuser.getnote_nickname();
                String mobile = simpleuser.getmobile();
                if ((note_name != null && note_name.contains(filterStr)) || user_name
                        .indexOf(filterStr.toString()) != -1
                        || chuname
                        .startsWith(filterStr.toString()
                                .toLowerCase())
                        || (!isNull(mobile) && mobile.contains(filterStr))) {
                    filterDateList.add(simpleuser);
                }
            }
            // departlist can be null here, unlike userList, so it is checked before filtering
            // groups.
            if (departlist != null) {
                for (Group group : departlist) {
                    String user_name = group.getNickname();
                    String chuname = BaseUtil.getfirstLetter(group
                            .getCharindex());
                    if (user_name
                            .indexOf(filterStr.toString()) != -1
                            || chuname
                            .startsWith(filterStr.toString()
                                    .toLowerCase())) {
                        filterGrouplist.add(group);
                    }
                }
            }
            showfilter = true;
        }
        mRecyclerView.setEmptyView(emptyLayout);
        mRecyclerView.reset();
        if (adapter != null) {
            adapter.setList(filterDateList);
            // The adapter's group list is replaced only for department screens; on child-group
            // screens it keeps showing all child groups while members are filtered.
            if (type == TYPE_DEPARTMENT) {
                adapter.setgroupList(filterGrouplist);
            }
            if (TextUtils.isEmpty(filterStr)) {
                adapter.setInSearch(false);
            } else {
                adapter.setInSearch(true);
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Re-runs filterData on every keystroke in the search box; the other two callbacks do nothing.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            filterData(s.toString());
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Ends a pending pull-to-refresh in the failed state when the base class reports no network.
     */
    @Override
    public void noNetWork() {
        super.noNetWork();
        mRecyclerView.refreshFail();
    }
}
