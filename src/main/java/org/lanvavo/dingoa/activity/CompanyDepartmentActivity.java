/*
 * Shows the direct sub-departments of a company or department from the local group database. At
 * company level it adds an entry counting members who belong to no department. getDepartmentList
 * builds both lists and filllist hands them to one adapter, creating it on first use and
 * refreshing it afterwards. The same pair runs again after a sort returns RESULT_OK. Clicking a
 * department opens its home page, clicking the extra entry opens the unassigned members, and the
 * sort button shows only for managers when there are at least two departments. No network requests
 * are made, so the request callbacks are empty.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseCompatUIContorlActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.CompanyMemberRecyclerAdapter;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.net.NetRequest;

/**
 * 部门列表：企业（或部门）groupinfo 的下一级部门（本地库）。点部门进入部门主页。
 * 在企业一级时另列“未分配部门成员”（members 中不在任何部门里的人）。
 * 管理员/负责人（role，或 admin_flag 为 admin/leader）在有两个以上部门时可排序，排序后返回 RESULT_OK。
 */
public class CompanyDepartmentActivity extends BaseCompatUIContorlActivity {
    /**
     * The request code for DepartmentSortActivity. onActivityResult reloads only for this code
     * together with RESULT_OK.
     */
    private static final int SORT_RESULT = 1;

    private ImageButton back;
    private TextView title;
    private Button right;

    private String companyid;
    private Group groupinfo;
    private String role;
    /**
     * This is kept only when the "admin_flag" extra is a String; an extra of any other type, or
     * none, leaves it null.
     */
    private String admin_flag;
    /**
     * Compared with CompanyDepartmentHomeActivity.TYPE_CHILDGROUP to choose the title; it is 0
     * when the extra is missing.
     */
    private int type;
    /**
     * Either passed in or loaded from the local database the first time getDepartmentList needs
     * it. It is used to find the members who are in no department.
     */
    private ArrayList<SimpleUser> members;
    private ArrayList<SimpleUser> companyLeadersList;

    private ArrayList<Group> departlist = new ArrayList<Group>();
    private ArrayList<SimpleUser> ungroupedList = new ArrayList<SimpleUser>();
    private CompanyMemberRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companydepartment);
        // When checkLoginStatus returns true, setup stops here and no list is built.
        if (checkLoginStatus())
            return;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        hideSearchlayout();
        setListEmptyView();
        getDepartmentList();
    }

    private String getParentId() {
        // A passed group takes precedence over the companyid extra as the parent whose child
        // departments are listed.
        return groupinfo != null ? groupinfo.getGroup_id() : companyid;
    }

    private boolean isCompany() {
        // A missing groupinfo or a group_type of 2 counts as company level, which turns on the
        // unassigned-members entry.
        return groupinfo == null || groupinfo.getGroup_type() == 2;
    }

    private boolean canManage() {
        return "admin".equals(role) || "leader".equals(role) || "admin".equals(admin_flag) || "leader".equals(admin_flag);
    }

    private void getDepartmentList() {
        String uid = getUser_2().getId();
        // departlist is replaced with a new list on every load. That is why filllist passes the
        // new reference to the adapter on refresh instead of only notifying it.
        departlist = GroupListDBClient.get(mappContext).selectDirectChildGroup(uid, getParentId());
        if (departlist == null) {
            departlist = new ArrayList<Group>();
        }
        ungroupedList = new ArrayList<SimpleUser>();
        if (isCompany()) {
            AllUserDBClient userDB = AllUserDBClient.get(mappContext, uid);
            if (members == null) {
                // Members are loaded only when none were passed, and only once; later reloads
                // reuse them.
                members = userDB.getGroupUers_s(uid, getParentId());
            }
            // Collects the member ids of every department under the parent. A person in several
            // departments appears more than once, which does not affect the contains check.
            ArrayList<String> inDepartment = new ArrayList<String>();
            ArrayList<Group> departments = GroupListDBClient.get(mappContext).selectDepartments(getParentId(), uid);
            if (departments != null) {
                for (Group department : departments) {
                    ArrayList<String> ids = userDB.getGroupUers_uid(uid, department.getGroup_id());
                    if (ids != null) {
                        inDepartment.addAll(ids);
                    }
                }
            }
            if (members != null) {
                for (SimpleUser user : members) {
                    // For example, members A, B and C, with A in one department and C in another,
                    // leave B as the only unassigned member, so the extra entry counts 1.
                    if (!inDepartment.contains(user.getClient_id())) {
                        ungroupedList.add(user);
                    }
                }
            }
        }
        filllist();
    }

    private void filllist() {
        if (adapter == null) {
            // The adapter gets an empty member list and the unassigned count. Later refreshes
            // update only the groups and that count through setgroupList and setNosortnum.
            adapter = new CompanyMemberRecyclerAdapter(this, departlist, new ArrayList<SimpleUser>(), ungroupedList.size(), 1);
            adapter.setGroupinfo(groupinfo);
            adapter.setnote_names(getApplicationContext().getnote_names());
            adapter.setgroupclicklistener(departmentClickListener);
            adapter.setUngroupedListener(ungroupedClickListener);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setgroupList(departlist);
            adapter.setNosortnum(ungroupedList.size());
            adapter.notifyDataSetChanged();
        }
        // Sorting needs at least two departments. INVISIBLE hides the button but keeps its space
        // in the title bar.
        right.setVisibility(canManage() && departlist.size() > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    private View.OnClickListener departmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each department row carries its Group under the R.id.TAG tag.
            Group department = (Group) v.getTag(R.id.TAG);
            Intent intent = new Intent(mappContext, CompanyDepartmentHomeActivity.class);
            intent.putExtra("groupinfo", department);
            // The type is 0 when the current parent id equals the department's company id, meaning
            // this page lists the company's top level; otherwise it is 1.
            intent.putExtra("type", getParentId().equals(department.getCompany_id()) ? 0 : 1);
            intent.putExtra("companyid", department.getCompany_id());
            intent.putParcelableArrayListExtra("companyleaders", companyLeadersList);
            startActivity(intent);
        }
    };

    private View.OnClickListener ungroupedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mappContext, CompanyMembersUngroupedActivity.class);
            intent.putExtra("groupinfo", groupinfo);
            intent.putExtra("role", role);
            intent.putExtra("companyid", getParentId());
            // Passes the unassigned members computed at the last load, not a fresh query.
            intent.putParcelableArrayListExtra("members", ungroupedList);
            startActivity(intent);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SORT_RESULT && resultCode == Activity.RESULT_OK) {
            // The list is reloaded from the database rather than read from the sort page's result.
            // Setting RESULT_OK here means this page's own caller also receives RESULT_OK when it
            // closes.
            getDepartmentList();
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    protected void getExras() {
        companyid = mIntent.getStringExtra("companyid");
        groupinfo = mIntent.getParcelableExtra("groupinfo");
        role = mIntent.getStringExtra("role");
        Object flag = mIntent.getExtras() == null ? null : mIntent.getExtras().get("admin_flag");
        admin_flag = flag instanceof String ? (String) flag : null;
        type = mIntent.getIntExtra("type", 0);
        members = mIntent.getParcelableArrayListExtra("members");
        companyLeadersList = mIntent.getParcelableArrayListExtra("companyleaders");
    }

    @Override
    protected void findView() {
        // super.findView runs first, so the base class's own view lookups are kept before the
        // title bar views are found.
        super.findView();
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        right = (Button) findViewById(R.id.button_title_right);
    }

    @Override
    protected void setListener() {
        title.setText(type == CompanyDepartmentHomeActivity.TYPE_CHILDGROUP ? "子部门" : "部门");
        right.setText("排序");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sort page receives the departments currently shown.
                Intent intent = new Intent(mappContext, DepartmentSortActivity.class);
                intent.putParcelableArrayListExtra("departlist", departlist);
                startActivityForResult(intent, SORT_RESULT);
            }
        });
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

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }
}
