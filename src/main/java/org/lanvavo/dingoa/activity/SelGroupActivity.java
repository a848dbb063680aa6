/*
 * Shows the signed-in user's work groups in a sorted list and turns a tap on one group into the
 * next step of whichever flow opened the screen. The list comes from groups passed in the intent,
 * from a background read of the local group table narrowed through AllUserDBClient, or from
 * group-list broadcasts that are applied once user loading has also finished. Every fill goes
 * through filllist, which can drop groups of type 1, sorts by a letter key built from each
 * nickname and feeds GroupListAdapter. The tap handler records the group as recent, then returns
 * it to the caller, forwards it to another screen, or opens a member picker whose answer is
 * relayed back. A title-bar popup offers joining, creating or scanning for a team, and scanning
 * first asks for camera permission.
 */
package org.lanvavo.dingoa.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.share.entity.Recent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.GroupListAdapter;
import org.lanvavo.dingoa.attendance.AttendanceManagementActivity;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.db.RecentDbClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.view.OptionPopupMenu_New;
import org.lanvavo.dingoa.view.RefreshLoadmoreLayout;

import xtom.frame.ActivityStack;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SelGroupActivity extends BaseActivity {
    private XtomListView userListView;
    private View emptyview;
    private ProgressBar progressbar;
    /**
     * The list shown by the adapter; replaced by the database task, by handleEvent or by
     * comGroups, and edited in place by removeDepartment and the pinyin sort.
     */
    private ArrayList<Group> groupList;
    private GroupListAdapter adapter;
    private RefreshLoadmoreLayout layout;
    private ImageButton back;
    private ImageButton right;
    private TextView title;
    /**
     * Chooses the action taken when a group is tapped; getExras defaults it to "1", which returns
     * the group as this activity's result.
     */
    private String fromtype;
    private SimpleUser user;
    private String entry;
    /**
     * Groups handed in by the caller; when present they are shown as given and pull-to-refresh is
     * turned off.
     */
    private ArrayList<Group> comGroups;
    private AllUserDBClient alluserClient;
    private boolean fromSetSignRule;
    private boolean from_widget_sign;
    private boolean from_widget_report;
    private boolean from_widget;
    /**
     * True while a group load started here or by a refresh is in progress; reset by
     * getGroupDBList_done and by the mygrouplist broadcast.
     */
    private boolean getting_group;
    private OptionPopupMenu_New mPopupMenu;
    private boolean noDepartment;
    /**
     * Approval type passed on to the adapter and to SendApproveNewActivity; getExras defaults it
     * to 7, and 8 also makes a tap return the group and changes the title.
     */
    private int approve_type;
    private String approve_title;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_selgroup);
        super.onCreate(savedInstanceState);
        // When the login check reports true, setup stops here, so no receiver is registered and
        // onDestroy has nothing to unregister.
        if (checkLoginStatus()) {
            return;
        }
        mGroupClient = GroupListDBClient.get(mappContext);
        mFilter = new IntentFilter("org.lanvavo.dingoa.mygrouplist");
        mFilter.addAction("org.lanvavo.dingoa.closelastpage");
        mFilter.addAction("org.lanvavo.dingoa.alluserlist");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);

        alluserClient = AllUserDBClient.get(mappContext, getUser_2().getId());
        // Without groups from the caller, the list is read from the database in the background,
        // unless the application context reports a group fetch already running; then no task
        // starts and groupList is filled only by a later broadcast in handleEvent.
        if (comGroups == null) {
            layout.setRefreshable(true);
            getting_group = getApplicationContext().getting_group();
            if (!getting_group) {
                getting_group = true;
                new LoadGroupDBTask().execute();
            }
        } else {
            // Caller-supplied groups skip the database and go straight to the empty-or-fill
            // decision.
            layout.setRefreshable(false);
            groupList = comGroups;
            getGroupDBList_done();
        }
        // The sign-rule flow reloads from the database even when comGroups were passed, and turns
        // refresh back on.
        if (fromSetSignRule) {
            layout.setRefreshable(true);
            getting_group = getApplicationContext().getting_group();
            if (!getting_group) {
                getting_group = true;
                new LoadGroupDBTask().execute();
            }
        }
    }

    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    private GroupListDBClient mGroupClient;
    private LocalBroadcastManager broadcastManager;
    /**
     * Last unfiltered group list from a mygrouplist broadcast, kept so a later alluserlist
     * broadcast can filter it once user data is ready.
     */
    private ArrayList<Group> tempAllGroupList;

    /**
     * Group and user lists can arrive in either order, so the filtered list is rebuilt by
     * whichever of the two broadcasts comes last: the group broadcast applies it only if users are
     * not still loading, and the user broadcast applies it only if a group list was already
     * received and groups are not still loading.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingoa.mygrouplist".equals(action)) {
            log_w("org.lanvavo.dingoa.mygrouplist  ---");
            tempAllGroupList = intent.getParcelableArrayListExtra("grouplist");
            if (!getApplicationContext().isGettingUser()) {
                groupList = getRealDepartmentFromAllGroups(tempAllGroupList);
                filllist();
            }
            // Cleared whether or not the list was applied, since the group fetch itself has ended.
            getting_group = false;
        }
        if ("org.lanvavo.dingoa.closelastpage".equals(action)) {
            finish();
        }
        if ("org.lanvavo.dingoa.alluserlist".equals(action)) {
            if (tempAllGroupList != null && !getApplicationContext().isGettingGroup()) {
                groupList = getRealDepartmentFromAllGroups(tempAllGroupList);
                filllist();
            }
        }
    }

    @Override
    protected boolean onKeyBack() {
        checkfinish();
        finish();
        return true;
    }

    /**
     * When opened from a widget and no FirstPageActivity is on the activity stack, one is started
     * before this screen finishes so the user lands on the first page.
     */
    private void checkfinish() {
        if (from_widget) {
            Activity a = ActivityStack.getTopActivityOf(FirstPageActivity.class);
            if (a == null) {
                Intent intent = new Intent(mContext, FirstPageActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void getExras() {
        from_widget_sign = mIntent.getBooleanExtra("from_widget_sign", false);
        from_widget_report = mIntent.getBooleanExtra("from_widget_report", false);
        from_widget = mIntent.getBooleanExtra("from_widget", false);
        comGroups = mIntent.getParcelableArrayListExtra("comGroups");
        fromtype = mIntent.getStringExtra("fromtype");
        // A missing fromtype falls back to "1", the plain return-the-selection mode.
        if (fromtype == null) {
            fromtype = "1";
        }
        approve_type = mIntent.getIntExtra("approve_type", 7);
        approve_title = mIntent.getStringExtra("approve_title");
        user = mIntent.getParcelableExtra("user");
        entry = mIntent.getStringExtra("entry");
        fromSetSignRule = mIntent.getBooleanExtra("fromSetSignRule", false);
        signRuleType = mIntent.getIntExtra("SignRuleType", 0);
        noDepartment = mIntent.getBooleanExtra("noDepartment", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销广播

        if (broadcastManager != null && mReceiver != null) {
            // Guarded because onCreate can return before the receiver and manager are set.
            broadcastManager.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Reads the group table off the main thread and hands the result to getGroupDBList_done on the
     * main thread.
     */
    private class LoadGroupDBTask extends AsyncTask<Void, Void, Void> {
        boolean loading = false;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // 在这里写调用耗时方法代码
            if (!loading) {
                // Writes the shared groupList field from the worker thread; it is read only after
                // onPostExecute.
                groupList = getRealDepartment();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // 执行完了该干啥，及时更新界面
            loading = false;
            getGroupDBList_done();
        }
    }

    /**
     * Ends a load: an empty or null list shows the empty view and hides both the list and the
     * progress bar, otherwise the list is filled.
     */
    private void getGroupDBList_done() {
        getting_group = false;
        log_w("getGroupDBList_done  --");
        if (groupList == null || groupList.isEmpty()) {
            emptyview.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
            progressbar.setVisibility(View.GONE);
        } else {
            filllist();
        }
    }

    private void filllist() {
        int groupinfoType = 0;
        // In no-department mode groups of type 1 are removed and the adapter gets info type 1
        // instead of 0; the type is fixed when the adapter is first built.
        if (noDepartment) {
            groupinfoType = 1;
            removeDepartment();
        }
        log_w("filllist  --");
        layout.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        layout.refreshSuccess();
        // Sorting happens before the adapter sees the list, so both a new adapter and an update
        // show the sorted order.
        sortgroupsbypinyin();
        if (adapter == null) {
            adapter = new GroupListAdapter(this, groupList, groupinfoType, approve_type);
            adapter.setseloneclicklistener(seloneclickListener);
            userListView.setAdapter(adapter);
        } else {
            // Later fills reuse the adapter and only swap its list and redraw.
            adapter.setgroupList(groupList);
            adapter.notifyDataSetChanged();
        }
        userListView.setEmptyView(emptyview);
    }

    private void removeDepartment() {
        if (groupList != null && groupList.size() > 0) {
            // Removal goes through the iterator, so the list can shrink while it is walked.
            Iterator<Group> it = groupList.iterator();
            while (it.hasNext()) {
                Group g = it.next();
                if (g.getGroup_type() == 1) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Every tap first stores the group as a recent entry; the widget checks then run on their own,
     * so a widget screen and the fromtype action can both start. The sign-rule flow takes
     * precedence over all fromtype branches, and an unknown fromtype does nothing beyond the
     * recent entry.
     */
    private View.OnClickListener seloneclickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Group obj = (Group) v.getTag(R.id.TAG);
                    RecentDbClient.inserRecent(mappContext, new Recent(obj), getUser_2().getId());
                    if (from_widget_report) {
                        check_widget_report(obj);
                    }
                    if (from_widget_sign) {
                        check_widget_sign(obj);
                    }
                    if (fromSetSignRule) {
                        Intent qiandao = new Intent(mappContext, AttendanceManagementActivity.class);
                        qiandao.putExtra("groupinfo", obj);
                        qiandao.putExtra("sign_type", 0);
                        // Passes on a depth count one higher than received; with no incoming value
                        // this gives 1 + 1 = 2.
                        qiandao.putExtra("count_before", getIntent().getIntExtra("count_before", 1) + 1);
                        qiandao.putExtra("rule_type", signRuleType);
                        startActivity(qiandao);
                    } else if (fromtype.equals("1") || approve_type == 8) {
                        Intent intent = new Intent();// 创建Intent对象
                        intent.putExtra("selgroup", obj);// 装入你要传递的值
                        intent.putExtra("group_id", obj.getGroup_id());// 装入你要传递的值
                        setResult(RESULT_OK, intent);    //返回值
                        finish();
                    } else if (fromtype.equals("report")) {
                        goToReportTypeActivity(obj);
                    } else if (fromtype.equals("approve")) {
                        geToSendApproveNewActivity(obj, approve_type, approve_title);
                    } else if (fromtype.equals("approveHomePage")) {
                        goToApproveTypeActivity(obj);
                    } else if (fromtype.equals("sendGongGao")) {
                        Intent sendgonggao = new Intent(mContext, SendGonggaoActivity.class);
                        sendgonggao.putExtra("workgroup_id", obj.getGroup_id());
                        sendgonggao.putExtra("easemob_groupid", obj.geteasemob_groupid());
                        sendgonggao.putExtra("groupname", obj.getNickname());
                        sendgonggao.putExtra("groupavatar", obj.getgroup_avatar());
                        startActivity(sendgonggao);
                    } else if (fromtype.equals("sendOKR")) {
                        Intent SendOKR = new Intent(mappContext, SendOKRActivity.class);
                        SendOKR.putExtra("workgroup_id", obj.getGroup_id());
                        SendOKR.putExtra("entry", "1");
                        startActivity(SendOKR);
                    } else if (fromtype.equals("sendVote")) {
                        Intent SendVote = new Intent(mappContext, SendTouPiaoActivity.class);
                        SendVote.putExtra("workgroup_id", obj.getGroup_id());
                        SendVote.putExtra("entry", "1");
                        startActivity(SendVote);
                    } else if (fromtype.equals("qiandao")) {
                        Intent qiandao = new Intent(mContext, QianDaoActivity.class);
                        qiandao.putExtra("groupname", obj.getShort_nameOrNick_name());
                        qiandao.putExtra("groupid", obj.getGroup_id());
                        startActivity(qiandao);
                    } else if (fromtype.equals("choosegroupmember")) {
                        Intent intent = new Intent(mContext, SelMemberFragmentActivity.class);
                        intent.putExtra("list_type", 1);
                        intent.putExtra("choiceType", 1);
                        ArrayList<String> filterUidList = new ArrayList<String>(1);
                        filterUidList.add(getUser_2().getId());
                        intent.putStringArrayListExtra("filterUidList", filterUidList);
                        intent.putExtra("groupinfo", obj);
                        startActivityForResult(intent, 12);
                    }
                }
            };

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult bs) {
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult bs) {
    }

    @Override
    protected void callBackForGetDataFailed(int TASKID, int HTTPCODE) {

    }

    @Override
    protected void findView() {
        userListView = findViewById(R.id.listview);
        emptyview = findViewById(R.id.emptyview);
        progressbar = findViewById(R.id.teammember_progress);
        layout = findViewById(R.id.refreshLoadmoreLayout);
        back = findViewById(R.id.button_title_left);
        right = findViewById(R.id.button_title_right);
        title = findViewById(R.id.text_title);
    }

    @Override
    protected void setListener() {
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout parent) {
                // A refresh hides the list, shows the progress bar and asks the application
                // context to reload groups; the list comes back through the mygrouplist broadcast,
                // which also clears getting_group.
                layout.setVisibility(View.GONE);
                progressbar.setVisibility(View.VISIBLE);
                getApplicationContext().get_workgroup_list();
                getting_group = true;
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout parent) {
            }
        });
        // Load-more is turned off on both the layout and the list, so only pull-to-refresh reloads
        // data.
        layout.setLoadmoreable(false);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkfinish();
                finish();
            }
        });


        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });
        // The menu button gets its listener but starts hidden.
        right.setVisibility(View.GONE);
        if (approve_type == 8) {
            title.setText("选择需要设置的团队");
        } else {
            title.setText("选择团队");
        }
        userListView.setLoadmoreable(false);
        userListView.setnofootview(true);
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {

    }

    @Override
    protected void callAfterDataBack(NetRequest request) {

    }

    /**
     * Opens report-type selection for the chosen group, forwarding the optional user and using
     * entry "3" when the caller gave none.
     */
    private void goToReportTypeActivity(Group info) {
        Intent intent = new Intent(mappContext, ReportTypeActivity.class);
        if (user != null) {
            intent.putExtra("user", user);
        }
        intent.putExtra("title", "汇报类型");
        if (entry == null) {
            intent.putExtra("entry", "3");
        } else {
            intent.putExtra("entry", entry);
        }
        intent.putExtra("fromgroup", false);
        intent.putExtra("groupinfo", info);
        intent.putExtra("workgroup_id", info.getGroup_id());
        intent.putExtra("workgroup_name", info.getNickname());
        startActivity(intent);
    }

    /**
     * Same extras as goToReportTypeActivity, sent to the approval-type screen.
     */
    private void goToApproveTypeActivity(Group info) {
        Intent intent = new Intent(mappContext, ApproveTypeActivity.class);
        if (user != null) {
            intent.putExtra("user", user);
        }
        intent.putExtra("title", "审批类型");
        if (entry == null) {
            intent.putExtra("entry", "3");
        } else {
            intent.putExtra("entry", entry);
        }
        intent.putExtra("fromgroup", false);
        intent.putExtra("groupinfo", info);
        intent.putExtra("workgroup_id", info.getGroup_id());
        intent.putExtra("workgroup_name", info.getNickname());
        startActivity(intent);
    }

    /**
     * Unlike the two methods above, the entry is always "3", and the approval type and title from
     * the intent are forwarded.
     */
    private void geToSendApproveNewActivity(Group info, int TYPE, String Title) {
        Intent intent = new Intent(mContext, SendApproveNewActivity.class);
        if (user != null) {
            intent.putExtra("user", user);
        }
        intent.putExtra("approve_type", TYPE);
        intent.putExtra("title", Title);
        intent.putExtra("entry", "3");
        intent.putExtra("fromgroup", false);
        intent.putExtra("groupinfo", info);
        intent.putExtra("workgroup_id", info.getGroup_id());
        intent.putExtra("workgroup_name", info.getNickname());
        startActivity(intent);
    }

    private void check_widget_sign(Group obj) {
        if (from_widget_sign) {
            Intent qiandao = new Intent(mappContext, QianDaoActivity.class);
            qiandao.putExtra("groupid", obj.getGroup_id());
            // Uses the short name when present and falls back to the nickname when isNull reports
            // it empty.
            String showname = obj.getShort_name();
            if (isNull(showname)) {
                qiandao.putExtra("groupname", obj.getNickname());
            } else {
                qiandao.putExtra("groupname", showname);
            }
            startActivity(qiandao);
        }
    }

    /**
     * Starts report-type selection for the widget flow with a fixed entry of "3" and no user
     * extra.
     */
    private void check_widget_report(Group obj) {
        if (from_widget_report) {
            Intent pop_allow_just_one_mem = new Intent(mappContext, ReportTypeActivity.class);
            pop_allow_just_one_mem.putExtra("title", "汇报类型");
            pop_allow_just_one_mem.putExtra("entry", "3");
            pop_allow_just_one_mem.putExtra("fromgroup", false);
            pop_allow_just_one_mem.putExtra("groupinfo", obj);
            pop_allow_just_one_mem.putExtra("workgroup_id", obj.getGroup_id());
            pop_allow_just_one_mem.putExtra("workgroup_name", obj.getNickname());
            startActivity(pop_allow_just_one_mem);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //判断权限申请的结果
        if (requestCode == 100) {
            // Request code 100 matches the camera request made by qrcodeListener; on a grant the
            // scan screen opens, otherwise a toast asks the user to enable the permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mContext, CaptureActivity.class);
                mContext.startActivity(intent);
            } else {
                ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void jointeam() {
        Intent jointeam = new Intent(mappContext, JoinTeamActivity.class);
        startActivity(jointeam);
    }

    /**
     * Counts groups whose getback1 equals the current user id, stopping at 3; at 3 a toast
     * refuses, otherwise the create screen gets the remaining allowance, for example 2 matches
     * give cancreatnum 3 - 2 = 1.
     */
    public void creatteam() {
        int num = 0;
        String userid = getUser_2().getId();
        if (groupList != null && groupList.size() > 0) {
            for (Group group : groupList) {
                if (userid.equals(group.getback1())) {
                    num++;
                    if (num >= 3) {
                        break;
                    }
                }
            }
        }
        if (num >= 3) {
            ToastUtil.showLongToast(mappContext, "最多只能创建3个团队!");
        } else {
            Intent creatteam = new Intent(mappContext, CreatTeamNameActivity.class);
            creatteam.putExtra("cancreatnum", 3 - num);
            startActivity(creatteam);
        }
    }

    private void showPopupMenu() {
        if (mPopupMenu == null) {
            // The popup is built once with three options and reused on later taps.
            mPopupMenu = new OptionPopupMenu_New(this, 3);
            mPopupMenu.setoptiontxt_1(R.string.join_team);
            mPopupMenu.setoptiontxt_2(R.string.add_team);
            mPopupMenu.setoptiontxt_3(R.string.cap_qrcode2);
            mPopupMenu.setop1lisner(jointeamListener);
            mPopupMenu.setop2lisner(creatteamListener);
            mPopupMenu.setop3lisner(qrcodeListener);
        }
        PopupWindow pw = mPopupMenu.getpopwindow();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts 10 dp to pixels with rounding, for example density 2.0 gives (int) 20.5 = 20,
        // and shows the popup that many pixels higher than the button's bottom edge.
        int marginPixels = (int) (10 * dm.density + 0.5f);
        pw.showAsDropDown(right, 0, 0 - marginPixels);
    }

    private View.OnClickListener jointeamListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            jointeam();
        }
    };

    private View.OnClickListener creatteamListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            creatteam();
        }
    };

    private View.OnClickListener qrcodeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            // Without camera permission a request with code 100 is made and the scan screen is
            // opened later by onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //如果没有授权，则请求授权
                ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, 100);
            } else {
                //有授权，直接开启摄像头
                Intent intent = new Intent(mappContext, CaptureActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Reads the user's cached groups from the group table and narrows them with
     * getRealDepartmentFromAllGroups; called from the background task.
     */
    private ArrayList<Group> getRealDepartment() {
        ArrayList<Group> groupList = mGroupClient.select(getUser_2().getId());
        return getRealDepartmentFromAllGroups(groupList);
    }

    @NonNull
    private ArrayList<Group> getRealDepartmentFromAllGroups(ArrayList<Group> groupList) {
        // Creates the user database client on demand so the method works even if onCreate has not
        // assigned it.
        if (alluserClient == null) {
            alluserClient = AllUserDBClient.get(mappContext, getUser_2().getId());
        }
        groupList = alluserClient.getJoinedGroups(getUser_2().getId(), groupList);
        return groupList;
    }

    private Comparator<Group> comparator_pinyin = new Comparator<Group>() {
        @Override
        public int compare(Group o1, Group o2) {
            // Returns -1, 0 or 1 from comparing o2 with o1 and flipping the sign, which gives
            // ascending order: for "a" and "b", "b".compareTo("a") is positive, so the result is
            // -1 and "a" comes first.
            return o2.getPinyin().compareTo(o1.getPinyin()) > 0 ? -1 : ((o2.getPinyin().compareTo(o1.getPinyin()) == 0) ? 0 : 1);
        }
    };

    private void sortgroupsbypinyin() {
        // Lists of zero or one group are left as they are, and their pinyin keys are not set.
        if (groupList != null && groupList.size() > 1) {
            for (Group obj : groupList) {
                // Each key is rebuilt from the nickname on every fill before sorting.
                obj.setPinyin(BaseUtil.getLetter2(obj.getNickname()));
            }
            Collections.sort(groupList, comparator_pinyin);
        }
    }

    /**
     * Sign-rule type from the intent, passed on as rule_type when a group is picked in the
     * sign-rule flow.
     */
    private int signRuleType;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relays the member picker's result, with its added users and group, back to this
        // activity's caller and closes; other results leave the screen open.
        if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                ArrayList<SimpleUser> add_users = data.getParcelableArrayListExtra("add_users");
                Group groupinfo = (Group) data.getParcelableExtra("groupinfo");
                Intent intent = new Intent();// 创建Intent对象
                intent.putParcelableArrayListExtra("add_users", add_users);
                intent.putExtra("groupinfo", groupinfo);// 装入你要传递的值
                setResult(RESULT_OK, intent);    //返回值
                finish();
            }
        }
    }
}
