/*
 * Shows the members and sub-departments of a company group so the user can pick a colleague or a
 * department for customer (CRM) work. A background task fills departlist and userList from the
 * local databases; filllist sorts the users and hands both lists to one adapter. The search box
 * narrows those lists, and tapping a row either opens CRMActivity or, in choose mode, works out
 * the chosen user's target department and posts the user on EventBus. Every open instance
 * subscribes to SimpleUser events and finishes when one arrives, so a pick made after drilling
 * into nested copies of this screen closes all of them.
 */
package org.lanvavo.dingoa.crm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatUIContorlActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.CompanyDepartmentActivity;
import org.lanvavo.dingoa.activity.CompanyDepartmentHomeActivity;
import org.lanvavo.dingoa.adapter.CompanyMemberRecyclerAdapter;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.BaseManager;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.error.WrappedException;

/**
 * Two modes, kept in chooseType: TYPE_DEPARTMENT browses departments and people to view their
 * customers, and TYPE_MANAMGE picks a person to assign something to.
 */
public class CRMChooseSomeoneActivity extends BaseCompatUIContorlActivity {
    private Group groupinfo;
    private String companyid;
    private boolean isCompanyManager;
    private boolean isCompanyCharger;
    private CompanyMemberRecyclerAdapter adapter;
    private ProgressBar progressbar;
    private View emptyLayout;
    private TextView emptyView;
    private String tipMsg;
    private ImageButton back;
    private ImageButton right;
    private Button rightBtn;
    private TextView title;
    private String type;
    private String category;
    private String titleStr;
    /**
     * Built by sortlist: company leaders who are not admins, plus every admin; passed to the
     * department screens opened by rightBtn.
     */
    private ArrayList<SimpleUser> userLeaderList;
    /**
     * Users currently listed; filled off the main thread by GetAllDataTask or replaced by the
     * member-list response (request 320).
     */
    private ArrayList<SimpleUser> userList = new ArrayList<>();
    /**
     * Filtered users shown while searching; rebuilt from userList on every text change.
     */
    private ArrayList<SimpleUser> filterDateList = new ArrayList<>();
    private boolean showfilter = false;
    /**
     * Departments currently listed; also the count sent by send_depart_num.
     */
    private ArrayList<Group> departlist = new ArrayList<>();
    private ArrayList<Group> filterGrouplist = new ArrayList<>();
    private ArrayList<Group> mSubDepartmentLists;
    private ArrayList<Group> mFirstDepartmentLists;
    /**
     * Read from the "chose_type" extra in getExras; compared with the two constants below
     * throughout.
     */
    private int chooseType = TYPE_DEPARTMENT;
    public static final int TYPE_DEPARTMENT = 0;
    public static final int TYPE_MANAMGE = 1;
    private AlertDialog dlg;
    /**
     * Opens the screen with empty tip and title, so doWhenClickUserItem passes "" on as the tip
     * and no confirmation dialog is shown.
     */
    public static void startAction(Context ctx,Group groupinfo,String type,String category,int choose_type ){
        startAction(ctx,groupinfo,type,category,choose_type,"","");
    }

    /**
     * The extra keys here must match the ones read in getExras; choose_type goes under
     * "chose_type".
     */
    public static void startAction(Context ctx,Group groupinfo,String type,String category,int choose_type,String tipsmsg,String title){
        Intent intent = new Intent(ctx,CRMChooseSomeoneActivity.class);
        intent.putExtra("groupinfo",groupinfo);
        intent.putExtra("type",type);
        intent.putExtra("title",title);
        intent.putExtra("category",category);
        intent.putExtra("chose_type",choose_type);
        intent.putExtra("tipsmsg",tipsmsg);
        ctx.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Its onPreExecute sets progressbar visible straight away, so findView must already have
        // assigned progressbar when this task starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companyzmember);
        new GetAllDataTask().execute();
        // Registered here and unregistered in onDestroy, so every live instance receives the
        // SimpleUser posted by chooseUserDone.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(SimpleUser user) {
        finish();
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected void getExras() {
        // The passed group is only used for its id; the row is reloaded from the local group table
        // for the current user, and with no group the user's company row is used instead. Either
        // lookup may return null, and GetAllDataTask then loads nothing.
        groupinfo = getIntent().getParcelableExtra("groupinfo");
        if(groupinfo != null){
            groupinfo = GroupListDBClient.get(mContext).select(groupinfo.getGroup_id(),this.getUser_2().getId());
        }else{
            groupinfo = GroupListDBClient.get(mContext).getCompany(this.getUser_2().getId());
        }
        // Falls back to department mode when the extra is absent.
        chooseType = mIntent.getIntExtra("chose_type",TYPE_DEPARTMENT);
        type = getIntent().getStringExtra("type");
        category = getIntent().getStringExtra("category");
        tipMsg = getIntent().getStringExtra("tipsmsg");
        titleStr = getIntent().getStringExtra("title");
    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        // Ends the list's refresh state so the indicator does not keep spinning without a network.
        mRecyclerView.refreshFail();
    }

    /**
     * Asks the server for the members of companyid under request id 320; the result is handled in
     * callBackForServerSucess. companyid is only set once GetAllDataTask has run.
     */
    private void getClientList() {
        String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_company_member_list");
        HashMap<String, String> clientMap = new HashMap<String, String>();
        clientMap.put("token", this.getUser_2().getToken());
        clientMap.put("workgroup_id", companyid);
        clientMap.put("v", this.getVersionString());
        NetRequest request = new NetRequest(320, url, clientMap) {
            @Override
            public Object parse(JSONObject jo) throws WrappedException {
                return new MResult<SimpleUser>(jo) {
                    @Override
                    public SimpleUser parse(JSONObject jo) throws WrappedException {
                        return new SimpleUser(jo);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    /**
     * Runs on the main thread after the lists change: reveals the list, sorts users, then binds
     * both lists to the adapter.
     */
    private void filllist() {
        log_w("filllist  --");
        mRecyclerView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        mRecyclerView.refreshSuccess();
        sortlist();
        // The adapter is created once with the lists themselves; later calls only swap in the
        // current lists and refresh.
        if (adapter == null) {
            adapter = new CompanyMemberRecyclerAdapter(this, departlist, userList, -1, 0);
            adapter.setgroupclicklistener(groupItemClick);
            adapter.setItemCanClick(true);
            adapter.setfromcrm(true);
            // Department mode hides the row arrows; choose mode keeps them.
            adapter.setHideArrow(chooseType == TYPE_DEPARTMENT?true:false);
            ArrayList<NoteName> mListGropnames = getApplicationContext().getnote_names();
            adapter.setnote_names(mListGropnames);
            mRecyclerView.setAdapter(adapter);
            log_w("filllist  --end");
        } else {
            adapter.setList(userList);
            adapter.setgroupList(departlist);
            adapter.notifyDataSetChanged();
        }
        // With neither users nor departments there is nothing to search, so the search bar is
        // hidden.
        if(userList.isEmpty() && departlist.isEmpty()){
            hideSearchlayout();
        }
        send_depart_num();

    }


    /**
     * Local broadcast of how many departments are listed for this workgroup.
     */
    private void send_depart_num() {
        Intent I = new Intent();
        I.setAction("org.lanvavo.dingoa.company.departnum");
        I.putExtra("num", departlist != null ? departlist.size() : 0);
        I.putExtra("workgroup_id", companyid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(I);
    }


    /**
     * Sets each user's admin and leader flags from the local database, collects leaders into
     * userLeaderList and computes the sort letter, then orders userList. Flags and letters are
     * only set when there are at least two users; a single user needs no comparison.
     */
    private void sortlist() {
        ArrayList<SimpleUser> AdminList = new ArrayList<SimpleUser>();
        if (userLeaderList == null) {
            userLeaderList = new ArrayList<SimpleUser>();
        }
        userLeaderList.clear();
        if (userList != null && userList.size() >= 2) {
            for (SimpleUser N : userList) {
                // Admin flag is looked up at company level, using companyid.
                N.setadmin_flag(AllUserDBClient.get(mContext,this.getUser_2().getId()).getUserInGroupAdminFlag(this.getUser_2().getId(),N.getClient_id(), companyid));
                // A company-level leader flag above zero sends the user to the else branch, which
                // forces leader flag 4 so they sort above everyone with a lower flag.
                if(AllUserDBClient.get(mContext,this.getUser_2().getId()).getUserInGroupLeaderFlag(this.getUser_2().getId(),N.getClient_id(), companyid) <= 0){
                    for (SimpleUser N2 : AdminList) {
                        if (N.getClient_id().equals(N2.getClient_id()) && N.getLeader_flag() == 0) {
                            if (isCompanyManager && groupinfo.getGroup_type() == 2) {
                                // 公司内部部门主管
                                N.setLeader_flag(2);
                            }
                            if(N.getadmin_flag()== 0)
                                userLeaderList.add(N);
                            break;
                        }
                    }
                    // Unless the viewer leads a company-type group, a user with no leader flag yet
                    // gets the leader flag held in the current group.
                    if (!(isCompanyManager && groupinfo.getGroup_type() == 2)) {
                        if (N.getLeader_flag() == 0)
                        N.setLeader_flag(AllUserDBClient.get(mContext, this.getUser_2().getId()).getUserInGroupLeaderFlag(this.getUser_2().getId(), N.getClient_id(), groupinfo.getGroup_id()));
                    }
                }else{
                    N.setLeader_flag(4);
                    if(N.getadmin_flag()==0)
                    userLeaderList.add(N);
                }

                // Admins always join userLeaderList here; the earlier branches add only
                // non-admins, so nobody is added twice.
                if(N.getadmin_flag() > 0) {
                    userLeaderList.add(N);
                }
                // The sort letter comes from the note nickname when one is set, otherwise from the
                // nickname.
                String nickname = N.getnote_nickname();
                if (isNull(nickname)) nickname = N.getNickname();
                N.setCharindex(BaseUtil.getLetter(nickname));
            }
        }
        if (userList != null)
            Collections.sort(userList, new Comparator<SimpleUser>() {
                @Override
                public int compare(SimpleUser lhs, SimpleUser rhs) {
                    if (lhs.getLeader_flag() < rhs.getLeader_flag()) {
                        return 1;
                    } else if (lhs.getLeader_flag() == rhs.getLeader_flag()) {
                        if (lhs.getadmin_flag() < rhs.getadmin_flag()) {
                            return 1;
                        }else if (rhs.getadmin_flag() == lhs.getadmin_flag()) {// 地位相同时进行sort操作
                            String str1 = rhs.getCharindex();
                            String str2 = lhs.getCharindex();
                            if (str1.compareTo(str2) > 0) {
                                return -1;
                            } else if (str1.compareTo(str2) < 0) {
                                return 1;
                            } else {
                                return 0;
                            }
                        } else {
                            return -1;
                        }
                    } else {
                        return -1;
                    }
                }
            });


    }

    @Override
    protected void findView() {
        super.findView();
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (TextView) findViewById(R.id.emptyview);
        emptyLayout = findViewById(R.id.empty_layout);
        // The empty layout stands in for the list whenever the adapter has no rows.
        mRecyclerView.setEmptyView(emptyLayout);

        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        rightBtn =  (Button)findViewById(R.id.button_title_right_txt);
    }

    @Override
    protected void setListener() {
        hideTopTextShowEdit();
        exittxt.setHint("搜索部门/员工");
        exittxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Focus moves off the search field onto the back button, so the field does not start out
        // focused.
        exittxt.clearFocus();
        back.requestFocus();
       // The value 1 is TYPE_MANAMGE, so only choose mode shows the caller's title.
       if(chooseType == 1){
           title.setText(getIntent().getStringExtra("title"));
       }else{
           title.setText(R.string.crm_choose_department_next);
       }

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A company-type group (type 2) opens the company department screen keyed by its
                // own id. Any other group opens the department home screen with type 0 when its
                // parent is the company itself, else 1.
                if (groupinfo.getGroup_type() == 2) {
                    Intent intent = new Intent(mContext, CompanyDepartmentActivity.class);
                    intent.putExtra("companyid", groupinfo.getGroup_id());
                    intent.putExtra("groupinfo", groupinfo);
                    // userLeaderList is filled by sortlist inside filllist, which onPostExecute
                    // runs before it shows this button.
                    intent.putParcelableArrayListExtra("companyleaders", userLeaderList);
                    intent.putExtra("admin_flag", 2);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(mappContext, CompanyDepartmentHomeActivity.class);
                    intent.putExtra("groupinfo", groupinfo);
                    intent.putExtra("type", groupinfo.getParent_id().equals(groupinfo.getCompany_id()) ? 0 : 1);
                    intent.putParcelableArrayListExtra("companyleaders", userLeaderList);
                    intent.putExtra("admin_flag", 2);
                    intent.putExtra("companyid", companyid);
                    intent.putExtra("isaddmode", false);
                    startActivity(intent);
                }
            }
        });

        // Sets the text shown when the unfiltered list is empty; filterData later replaces it
        // whenever the search text changes.
        emptyView.setText(chooseType==TYPE_MANAMGE ? R.string.no_members:R.string.no_department);
        right.setVisibility(View.GONE);
        // 是否允许上拉加载更多
        mRecyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // A refresh reloads the departments under groupinfo with request 331. Pull-to-refresh is
        // turned off below, so the gesture itself does not start it.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                progressbar.setVisibility(View.VISIBLE);
                getDepartmentList(groupinfo);
            }

            @Override
            public void onLoadMore() {
            }
        });
        mRecyclerView.setPullRefreshEnabled(false);
        exittxt.addTextChangedListener(watcher);
        functionBtn.setVisibility(View.GONE);
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        switch (request.getId()) {
            case 320:
                break;

        }
    }
    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 320:
                // Closes the progress dialog once the member request finishes, whatever its
                // result.
                cancelProgressDialog();
                break;

        }
    }

    @Override
    protected void callBackForGetDataFailed(int code, int num) {
        super.callBackForGetDataFailed(code, num);
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        switch (request.getId()) {

            case 320:
                MResult<SimpleUser> mr = (MResult<SimpleUser>) result;
                // The list is replaced rather than appended to, so repeated responses do not
                // duplicate users.
                userList.clear();
                userList.addAll(mr.getObjects());
                filllist();
                // Clearing the search text fires the watcher, so filterData("") puts the full
                // lists back in the adapter.
                exittxt.setText("");
                break;

            case 330:
                // 创建部门成功
                ToastUtil.showLongToastRes(this, R.string.creat_suc);
                // 工作组有改变，发通知告诉主页更新
                    workGroupChanged();
                getDepartmentList(groupinfo);

                break;
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        switch (request.getId()) {


            case 320:
                // The member request always shows the server message; other requests show it only
                // when it is not empty.
                ToastUtil.showLongToast(mContext, result.getMsg());
                break;

            default:
                if (!isNull(result.getMsg())) {
                    ToastUtil.showLongToast(mContext, result.getMsg());
                }
                break;
        }

    }

    /**
     * Fetches the child departments of the given group under request id 331.
     */
    private void getDepartmentList(Group groupinfo) {
        String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_department_list");
        HashMap<String, String> clientMap = new HashMap<String, String>();
        clientMap.put("token", this.getUser_2().getToken());
        clientMap.put("parent_id", groupinfo.getGroup_id());
        clientMap.put("v", this.getVersionString());
        NetRequest request = new NetRequest(331, url, clientMap) {
            @Override
            public Object parse(JSONObject jo) throws WrappedException {
                return new MResult<Group>(jo) {
                    @Override
                    public Group parse(JSONObject jo) throws WrappedException {
                        return new Group(jo);
                    }
                };
            }
        };
        getDataFromServer(request);
    }



    /**
     * Loads everything from the local databases off the main thread, then fills the list on the
     * main thread. It writes the shared departlist and userList fields, which only filllist reads
     * afterwards.
     */
    private class GetAllDataTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            if (groupinfo != null) {
                // companyid is the group's company, or the group's own id when the group is itself
                // a company (type 2).
                companyid = groupinfo.getCompany_id();
                if (groupinfo != null && groupinfo.getGroup_type() == 2) {
                    companyid = groupinfo.getGroup_id();
                }
                isCompanyManager = AllUserDBClient.get(mContext, getUser_2().getId()).isUserLeaderInGroup(getUser_2().getId(), getUser_2().getId(), companyid);
                isCompanyCharger = AllUserDBClient.get(mContext,getUser_2().getId()).isUserManagerInGroup(getUser_2().getId(),getUser_2().getId(),companyid);
                departlist.clear();
                userList.clear();
                // A leader of this group, of any group above it, or of the company sees the
                // group's direct members and direct sub-departments.
                if (isCompanyManager || isGroupLeader(groupinfo)) {
                    // 从本地直接获取
                    ArrayList<SimpleUser> childUsers = AllUserDBClient.get(mContext, getUser_2().getId()).getGroupUers_s(getUser_2().getId(), groupinfo.getGroup_id());
                    if (childUsers != null)
                        userList.addAll(childUsers);

                    // 获取该部门下的子部门
                    ArrayList<Group> childGroup = GroupListDBClient.get(mContext).selectDirectChildGroup(getUser_2().getId(), groupinfo.getGroup_id());
                    if (childGroup != null)
                        departlist.addAll(childGroup);
                } else {
                    // 获取当前用户所在的部门
                    ArrayList<Group> firstGrouplist = GroupListDBClient.get(mContext).selectDepartments(groupinfo.getRealCompany_id(), getUser_2().getId());
                     ArrayList<Group> AllGrouplist = AllUserDBClient.get(mappContext,getUser_2().getId()).getJoinedGroups(getUser_2().getId(), firstGrouplist);
                    ArrayList<Group> grouplist = new ArrayList<>();
                    ArrayList<Group> realgroupList = new ArrayList<>();
                    ArrayList<Group> groupparent = new ArrayList<>();

                    // Keeps only the joined groups the current user leads.
                    for (Group g : AllGrouplist) {
                        if (AllUserDBClient.get(mappContext,getUser_2().getId()).isUserLeaderInGroup(getUser_2().getId(), getUser_2().getId(),g.getGroup_id())) {
                            grouplist.add(g);
                        }
                    }
                    // 将grouplist中的可能的 子父关系的剔除
                    if(grouplist.size()> 0){
                        ArrayList<Group> needremoveList = new ArrayList<>();
                        needremoveList.addAll(grouplist);
                      // Removes every nested group, so only the topmost led groups stay. For
                      // example, with led groups A and A's child B, B is removed and A stays.
                      for(Group group : grouplist){
                          for(Group needremoveGroup: grouplist){
                              if(isSubGroup(needremoveGroup,group)){
                                  needremoveList.remove(needremoveGroup);
                              }
                          }
                      }
                        // The topmost led groups become the department list, and their members are
                        // gathered into userList.
                        departlist.clear();
                        departlist.addAll(needremoveList);
                        for(Group group:departlist){
                            ArrayList<SimpleUser> childUsers = AllUserDBClient.get(mContext, getUser_2().getId()).getGroupUers_s(getUser_2().getId(), group.getGroup_id());
                            if (childUsers != null)
                                userList.addAll(childUsers);
                        }
                        //userList的重复数据的合并group_id
                        Collections.sort(userList, new Comparator<SimpleUser>(){
                            @Override
                            public int compare(SimpleUser lhs, SimpleUser rhs) {
                                return lhs.getClient_id().compareTo(rhs.getClient_id());
                            }
                        });
                        // A user found in several led groups is kept once, with group ids joined
                        // by commas. Example: a user in g1 and g2 ends up with group_id "g1,g2".
                        // HashMap order is arbitrary, but sortlist reorders the list in filllist.
                        ListIterator<SimpleUser> li = userList.listIterator();
                        HashMap<String,SimpleUser> hm = new HashMap<>();
                        SimpleUser value = null;
                        while(li.hasNext()){
                            SimpleUser cur = li.next();
                            if(hm.containsKey(cur.getClient_id())){
                                value  = hm.get(cur.getClient_id());
                                value.setGroup_id(value.getGroup_id() +"," +cur.getGroup_id());
                                hm.put(cur.getClient_id(),value);

                            }else{
                                hm.put(cur.getClient_id(),cur);
                            }
                        }
                        userList.clear();
                        // userList is rebuilt from the map values, one per client id.
                        for(String  key : hm.keySet()){
                            userList.add(hm.get(key));
                        }
                    }else{
                        // 普通员工从本地获取
                        realgroupList.clear();
                        departlist.clear();
                        // A member who leads nothing sees the groups they joined, minus any group
                        // that is the parent of another joined group. Example: joined A and its
                        // child B leaves only B.
                        departlist.addAll(AllGrouplist);
                         for(Group g:AllGrouplist){
                              for(Group gg:departlist){
                                  if(g.getParent_id().equals(gg.getGroup_id())){
                                      // The inner loop breaks right after the removal, so
                                      // departlist is never changed while it is being iterated.
                                      departlist.remove(gg);
                                      break;
                                  }
                              }
                          }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            filllist();
            // The department-management button is shown only in department mode to users the
            // company-level manager check approved.
            if(isCompanyCharger
                    && chooseType == TYPE_DEPARTMENT
                    ) rightBtn.setVisibility(View.VISIBLE);
        }


    }

    private TextWatcher watcher = new TextWatcher() {

        // Only the final text matters, so the other two callbacks do nothing.
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            filterData(s.toString());
        }
    };

    /**
     * Empty text restores the full lists. Any other text keeps rows whose name contains the text
     * (case-sensitive), or whose first letters from BaseUtil.getfirstLetter start with the text in
     * lower case. Example: "zh" matches a name containing "zh" or letters beginning with "zh".
     */
    private void filterData(String s) {
        filterDateList.clear();
        filterGrouplist.clear();
        if (TextUtils.isEmpty(s)) {
            if (userList != null)
                filterDateList.addAll(userList);
            if (departlist != null)
                filterGrouplist.addAll(departlist);
            // In search mode the empty text says nothing was found; an empty query shows the
            // no-members text.
            emptyView.setText(R.string.no_members);
            showfilter = false;
        } else {
            emptyView.setText(R.string.nosearch_content);
            if(departlist != null){                
                for (Group g : departlist) {
                    String nickname = g.getNickname();
                    String charindex = BaseUtil.getfirstLetter(g.getCharindex());
                    if ((nickname.indexOf(s.toString()) != -1) || charindex.startsWith(s.toString().toLowerCase())) {
                        filterGrouplist.add(g);
                    }
                }
            }
            
            if (userList != null) {
                for (SimpleUser u : userList) {
                    String nickname = u.getNickname();
                    String charindex = BaseUtil.getfirstLetter(u.getCharindex());
                    if ((nickname.indexOf(s.toString()) != -1) || charindex.startsWith(s.toString().toLowerCase())) {
                        filterDateList.add(u);
                    }
                }
            }
            showfilter = true;
        }
        mRecyclerView.setEmptyView(emptyLayout);
        if(adapter != null){
            // Only the adapter's lists change; userList and departlist stay whole, so clearing the
            // query brings everything back.
            adapter.setList(filterDateList);
            adapter.setgroupList(filterGrouplist);
            adapter.notifyDataSetChanged();
        }
    }

    private OnClickListener groupItemClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The adapter stores the row's Group or SimpleUser under R.id.TAG; other tags are
            // ignored.
            BaseManager tag = (BaseManager) v.getTag(R.id.TAG);
            if (tag instanceof Group) {
                // 点击部门
                Group group = (Group) tag;
                doWhenClickGroupItem(group);
            } else if (tag instanceof SimpleUser) {
                // 点击人
                SimpleUser user = (SimpleUser) tag;
                doWhenClickUserItem(user);
            }
        }
    };

    private void doWhenClickUserItem(SimpleUser user) {
        // In choose mode a missing tip becomes "", so chooseUserDone skips the confirmation
        // dialog.
        if(chooseType == TYPE_MANAMGE){
           if(isNull(tipMsg)){
               chooseUserDone(user,"");
           }else{
               chooseUserDone(user,tipMsg);
           }
        }else{
            // In department mode the tapped person's customers open in CRMActivity, with mode 0
            // and their client id.
            CRMActivity.startAction(mContext, groupinfo,"客户",type,category, 0,user.getClient_id());
        }
    }


    /**
     * Returns the company departments, for the current user's company, that the given client has
     * joined.
     */
    private ArrayList<Group> getRealDepartmentFromAllGroups(String client_id){
        ArrayList<Group> firstGrouplist = GroupListDBClient.get(mContext).selectDepartments(groupinfo.getRealCompany_id(), getUser_2().getId());
        return  AllUserDBClient.get(mappContext,getUser_2().getId()).getJoinedGroups(getUser_2().getId(),client_id,firstGrouplist);
    }
    //客户多个分配时
    private void chooseUserDone(SimpleUser user,String tipMsg) {
        ArrayList<Group> realGrouplist = new ArrayList<>();
        ArrayList<Group> needremoveList = new ArrayList<>();
        ArrayList<Group> grouplist = new ArrayList<>();
        realGrouplist.clear();
        needremoveList.clear();
        grouplist.clear();
        // Starts from every company department the chosen user belongs to.
        realGrouplist.addAll(getRealDepartmentFromAllGroups(user.getClient_id()));
        needremoveList.addAll(realGrouplist);
        // Drops the first joined group found that is the parent of each joined group, leaving the
        // lowest groups. Example: joined A and its child B leaves B.
        for(Group group: realGrouplist){
            for(Group needremoveGroup:needremoveList){
                if(group.getParent_id().equals(needremoveGroup.getGroup_id())){
                    needremoveList.remove(needremoveGroup);
                    break;
                }
            }
        }
        // People who are not company managers are limited to their own topmost led groups and
        // the departments below them.
        if(!isCompanyManager){
            // Only the chosen user's groups that the current user leads count here.
            for (Group g : realGrouplist) {
                if (AllUserDBClient.get(mContext,getUser_2().getId()).isUserLeaderInGroup(getUser_2().getId(), getUser_2().getId(),g.getGroup_id())) {
                    grouplist.add(g);
                }
            }
            ArrayList<Group> needremoveList2 = new ArrayList<>();
            needremoveList2.addAll(grouplist);
            // For each led group, drops the first descendant found, leaving the topmost led
            // groups.
            for(Group g: grouplist){
                for(Group needremoveGroup:needremoveList2){
                    if(isSubGroup(needremoveGroup,g)){
                        needremoveList2.remove(needremoveGroup);
                        break;
                    }
                }
            }
            Log.d(TAG, "chooseUserDone: "+needremoveList2.size());
            ArrayList<Group> hahaList= new ArrayList<>();
            // Candidates are rebuilt from the lowest groups: only those equal to, or below, a
            // topmost led group survive. If the current user leads none of them, the list ends up
            // empty.
            hahaList.addAll(needremoveList);
            needremoveList.clear();
            for(Group haha:hahaList){
                for(Group real:needremoveList2){
                    // isSubGroup is false when the ids are equal, so a candidate equal to a led
                    // group itself is checked separately and kept.
                    if(haha.getGroup_id().equals(real.getGroup_id()) || isSubGroup(haha,real)){
                        needremoveList.add(haha);
                        break;
                    }
                }
            }
        }
        // Several candidates need an explicit choice on the chooser screen, which gets the tip as
        // well.
        if (needremoveList.size() > 1) {
            AddCustomerChooseDepartmentActivity.startAction(mContext, user, needremoveList,tipMsg);
        } else {
            if(isNull(tipMsg)){
                // With no candidate the current group's id is used. Posting the user closes every
                // open instance through onCloseEvent.
                user.setcompany(needremoveList.size()>0?needremoveList.get(0).getGroup_id():groupinfo.getGroup_id());
                EventBus.getDefault().post(user);
            }else{
                // With a tip the user is first asked to confirm; at most one candidate exists at
                // this point.
                selone_tipsmsg(user,tipMsg);
            }
        }
    }

    private void doWhenClickGroupItem(Group group) {
        // Choose mode drills into the tapped department by opening another copy of this screen
        // with the same type, category, tip and title.
        if (chooseType == TYPE_MANAMGE) {
            startAction(mContext, group, type,category, chooseType,tipMsg,titleStr);
        } else {
            // Department mode opens the department's customers in CRMActivity with mode 2 and no
            // client id.
            CRMActivity.startAction(mContext, group, "客户", type,category,2,"");
        }
    }
    /**
     * Confirmation dialog whose message is the tip followed by fixed text and the user's nickname.
     */
    protected void selone_tipsmsg(final SimpleUser user,String tip) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        // Tapping outside dismisses the dialog and assigns nothing.
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window win = dlg.getWindow();
        win.setWindowAnimations(R.style.dialog_style);
        win.setContentView(R.layout.dialog_my4);
        TextView textView = (TextView) win.findViewById(R.id.msg);
        String msg = tip+"分配给"+user.getNickname()+"吗？";
        if (!isNull(msg))
            textView.setText(msg);
        TextView cancelView = (TextView) win.findViewById(R.id.cancel);
        cancelView.setText("取消");
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        TextView okView = (TextView) win.findViewById(R.id.ok);
        okView.setText("确定");
        okView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
              // Runs the choice again with an empty tip, so the second pass posts the user instead
              // of showing the dialog again.
              chooseUserDone(user,"");
            }
        });
    }

    /**
     * True only when needcheckGroup sits strictly below belongsGroup. It climbs parents through
     * the local group table and stops at a null row, an empty or "0" parent, or matching ids.
     * Example: C under B under A gives isSubGroup(C, A) true via B, while isSubGroup(A, A) is
     * false.
     */
    private boolean isSubGroup(Group needcheckGroup,Group belongsGroup){
        if(needcheckGroup !=null && !isNull(needcheckGroup.getParent_id()) && !needcheckGroup.getParent_id().equals("0")  && !needcheckGroup.getGroup_id().equals(belongsGroup.getGroup_id())){
            if(needcheckGroup.getParent_id().equals(belongsGroup.getGroup_id()))
                return  true;
            else
                return isSubGroup(GroupListDBClient.get(mContext).select(needcheckGroup.getParent_id(),getUser_2().getId()),belongsGroup);
        }else{
            return false;
        }
    }

    /**
     * True when the current user leads the group or any group above it, climbing parents through
     * the local table until a null row or an empty or "0" parent.
     */
    private boolean isGroupLeader(Group needcheckGroup){
        if(needcheckGroup !=null && AllUserDBClient.get(mContext,getUser_2().getId()).isUserLeaderInGroup(getUser_2().getId(), getUser_2().getId(),needcheckGroup.getGroup_id())){
            return true;
        }else if (needcheckGroup !=null && !isNull(needcheckGroup.getParent_id()) && !needcheckGroup.getParent_id().equals("0") ) {
            return isGroupLeader(GroupListDBClient.get(mContext).select(needcheckGroup.getParent_id(),getUser_2().getId())) ;
        }else
            return false;
    }


}
