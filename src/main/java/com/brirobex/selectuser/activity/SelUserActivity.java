/*
 * Runs a screen for picking users from a group tree and returns the picks to the caller. Users and
 * groups come from intent extras, or from the SelectUserHolder singleton when both extras are
 * absent. If the holder is empty too, the activity registers itself and onalldata_getted fills the
 * root list later. Each drill-down into a group adds a SelMemberFragment, kept in step with the
 * fragment back stack. In single-select mode the first pick returns at once; in multi-select mode
 * picks build up in a horizontal avatar strip and return on confirm. Each change goes out as a
 * local "changesel" broadcast, and results go to EventBus and to setResult under "sel_users".
 */
package com.brirobex.selectuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brirobex.selectuser.R;
import com.brirobex.selectuser.SelectUserHolder;
import com.brirobex.selectuser.adapter.UserAvatarAdapter;
import com.brirobex.selectuser.callback.AllDataCallback;
import com.brirobex.selectuser.callback.SelectCallback;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;
import com.brirobex.selectuser.fragment.SelMemberFragment;

import java.util.ArrayList;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

import xtom.frame.BaseCompatActivity;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class SelUserActivity extends BaseCompatActivity implements AllDataCallback, SelectCallback {
    private RecyclerView mRecyclerView;
    private ProgressBar progressbar;
    private UserAvatarAdapter mAdapter;
    /**
     * The current selection. The avatar adapter and every fragment are handed this same list
     * object, so code edits it in place and then calls fill_list or fill_list2 to redraw the
     * strip.
     */
    private ArrayList<DdUser> userselList;
    /**
     * Names of groups marked fully selected; change_groupselList keeps them unique, and each new
     * fragment receives this list.
     */
    private ArrayList<String> groupselList = new ArrayList<>();
    private Button confirm_btn;
    private UserAvatarAdapter.OnItemClickListener avatarItemClickListener;
    /**
     * Users listed directly at the root level; getAllGroupUsers uses them when the group is null.
     */
    private ArrayList<DdUser> ddusers;
    /**
     * Flat list of every group. A group's remark holds its parent group's name, or "0" for a
     * top-level group after cal_data; its avatar is matched against group names in the same way.
     */
    private ArrayList<DdGroup> ddGroups;
    private int list_type = 0;//1单选2多选
    private boolean selme = false;
    private boolean first_me;
    private int maxnum = 0; //多选时的最大数量
    private String maxnum_toast;
    private boolean force_multisel;
    private boolean for_task;
    /**
     * One fragment per open level: index 0 is the root, the last is the one on screen. onKeyBack
     * removes the last entry whenever it pops the back stack.
     */
    private ArrayList<SelMemberFragment> selMemberFragments = new ArrayList<>();
    private ArrayList<String> filterUidList;
    private ArrayList<String> haved_ids; //上次选中的id
    private String titlestr;
    private boolean hide_noactive;
    private ImageView yinying;

    private boolean bottomStyle;
    private String filter_sel_str;
    private String tipsmsg;
    /**
     * Count of distinct member id keys across top-level groups and root users, set by cal_data and
     * shown by the root fragment.
     */
    private int all_user_size;

    private boolean sel_group; //点击群时直接返回该群

    private View bottom_lay;

    @Override
    protected void findView() {
        this.mRecyclerView = (RecyclerView) this.findViewById(R.id.id_recyclerview);
        this.progressbar = (ProgressBar) this.findViewById(R.id.progressbar);
        this.confirm_btn = (Button) this.findViewById(R.id.confirm_btn);
        this.bottom_lay = this.findViewById(R.id.bottom_lay);
        this.yinying = (ImageView) findViewById(R.id.yinying);
    }

    @Override
    protected void getExras() {
        // A missing extra becomes an empty list, so later code can call size and add on it without
        // a null check.
        this.userselList = this.mIntent.getParcelableArrayListExtra("userselList");
        if (this.userselList == null) {
            this.userselList = new ArrayList<>();
        }
        // These two stay null when absent; onCreate treats both being null as the signal to load
        // from SelectUserHolder.
        this.ddusers = this.mIntent.getParcelableArrayListExtra("ddUsers");
        this.ddGroups = this.mIntent.getParcelableArrayListExtra("ddGroups");
        this.haved_ids = this.mIntent.getStringArrayListExtra("haved_ids");
        this.filterUidList = this.mIntent.getStringArrayListExtra("filterUidList");
        this.hide_noactive = this.mIntent.getBooleanExtra("hide_noactive", false);
        this.titlestr = this.mIntent.getStringExtra("titlestr");
        // maxnum defaults to 1, so a caller that sets no limit gets single-select. Example: maxnum
        // 5 gives list_type 2; maxnum 1 with force_multisel gives list_type 2 with a cap of one.
        this.maxnum = this.mIntent.getIntExtra("maxnum", 1);
        this.maxnum_toast = this.mIntent.getStringExtra("maxnum_toast");
        this.force_multisel = this.mIntent.getBooleanExtra("force_multisel", false);
        this.selme = this.mIntent.getBooleanExtra("selme", false);
        this.first_me = this.mIntent.getBooleanExtra("first_me", false);
        this.for_task = this.mIntent.getBooleanExtra("for_task", false);
        this.sel_group = this.mIntent.getBooleanExtra("sel_group", false);
        this.bottomStyle = this.mIntent.getBooleanExtra("bottom_in_out", false);
        this.filter_sel_str = this.mIntent.getStringExtra("filter_sel_str");
        this.tipsmsg = this.mIntent.getStringExtra("tipsmsg");
        if (this.maxnum > 1) { //多选模式
            this.list_type = 2;
        } else {
            this.list_type = 1;
        }
        if (this.force_multisel) {
            this.list_type = 2;
        }
    }

    @Override
    protected void setListener() {
        this.confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelUserActivity.this.confirm_back();
            }
        });

        // Tapping an avatar in the strip deselects that user. The user is removed from userselList
        // before oneUserSel runs, so fill_list can notify a removal at the same position.
        this.avatarItemClickListener = new UserAvatarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position, which means the view no longer has an adapter position, is
                // ignored.
                if (position < 0) return;
                DdUser user = SelUserActivity.this.userselList.get(position);
                // Users in filterUidList cannot be removed from the strip.
                if (SelUserActivity.this.is_filter_user(user)) return; //不可选人员
                SelUserActivity.this.userselList.remove(position);
                SelUserActivity.this.oneUserSel(false, position, user);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        };
    }

    @Override
    protected void addTokenManager() {

    }

    /**
     * Confirm action for multi-select. With an empty selection nothing is posted and the result
     * has no "sel_users" extra, but it still carries RESULT_OK.
     */
    private void confirm_back() {
        Intent data = new Intent();
        if (userselList != null && userselList.size() > 0) {
            EventBus.getDefault().post(this.userselList); //同时发送广播通知
            data.putParcelableArrayListExtra("sel_users", userselList);
        }
        this.setResult(RESULT_OK, data);
        this.finish();
    }

    //-----直接选中确定了------
    protected void selone_tipsmsg(ArrayList<DdUser> userselList, String tips) {
        if (userselList != null && userselList.size() > 0) {
            EventBus.getDefault().post(userselList); //同时发送广播通知
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("sel_users", userselList);
        this.setResult(RESULT_OK, data);
        this.finish();
    }

    /**
     * Return path for single-select, reached from oneUserSel. The branch depends on whether
     * tipsmsg was passed in the intent.
     */
    private void selone_back() {
        if (isNull(this.tipsmsg)) {
            if (userselList != null && userselList.size() > 0) {
                EventBus.getDefault().post(userselList); //同时发送广播通知
            }
            Intent data = new Intent();
            data.putParcelableArrayListExtra("sel_users", userselList);
            this.setResult(RESULT_OK, data);
            this.finish();
        } else {
            selone_tipsmsg(userselList, tipsmsg);
        }
    }
    //-----添加联系人Fragment到Activity中------
    private void addLianxiFragment(ArrayList<DdGroup> groups, ArrayList<DdUser> users, boolean first, DdGroup selgroup) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!first) { //点击部门群时
            transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in, R.anim.back_left_in, R.anim.back_right_out);
        }
        SelMemberFragment lianxiFragment = new SelMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("list_type", list_type);
        bundle.putBoolean("selme", selme);
        bundle.putBoolean("first_me", first_me);
        bundle.putBoolean("sel_group", sel_group);
        // The custom title is applied only to the root level.
        if (first && !isNull(titlestr))
            bundle.putString("titlestr", titlestr);
        if (this.filterUidList != null)
            bundle.putStringArrayList("filterUidList", filterUidList);
        bundle.putBoolean("hide_noactive", hide_noactive);
        bundle.putInt("maxnum", maxnum);
        if (!isNull(this.maxnum_toast))
            bundle.putString("maxnum_toast", maxnum_toast);
        bundle.putBoolean("first", first);
        bundle.putBoolean("bottomStyle", bottomStyle);
        if (!isNull(this.filter_sel_str)) {
            bundle.putString("filter_sel_str", filter_sel_str);
        }
        lianxiFragment.setArguments(bundle);

        lianxiFragment.setSelectedUsers(this.userselList);
        lianxiFragment.setSelectedUids(this.haved_ids);
        lianxiFragment.setGroups(groups);
        lianxiFragment.setUsers(users);
        lianxiFragment.setSelectedGroupIds(this.groupselList);
        lianxiFragment.setExtraClickListener(groupuselsellistener);
        lianxiFragment.setLeftClickListener(backlistener);
        lianxiFragment.setGroup(selgroup);
        // Only the root level, which has no group, shows the total user count.
        if (selgroup == null) //根部门时设置总人数
            lianxiFragment.setTotalUserCount(this.all_user_size);
        // A drill-down needs at least one fragment already in selMemberFragments, because the last
        // entry is the one that gets hidden.
        if (!first) {
            int len = this.selMemberFragments.size();
            SelMemberFragment fFragment = selMemberFragments.get(len - 1);
            transaction.hide(fFragment);
            transaction.add(R.id.fragment_container, lianxiFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            transaction.replace(R.id.fragment_container, lianxiFragment);
            transaction.commit();
        }
        // The fragment is appended after commit, so list order matches back-stack depth.
        this.selMemberFragments.add(lianxiFragment);
    }

    @Override
    public void oneUserSel(boolean add, int position, DdUser ddUser) {
        log_w("sel num =" + this.userselList.size() + ", add=" + add);
        if (this.list_type == 1) {
            selone_back();//直接返回
        } else {
            // Because sendBroadcast is overridden below, this goes through LocalBroadcastManager
            // and reaches only receivers in this process.
            Intent intent = new Intent("com.brirobex.selectuser.changesel");
            intent.putExtra("ddUser", ddUser);
            intent.putExtra("add", add);
            this.sendBroadcast(intent);

            fill_list(add, position);
        }

    }

    /**
     * The first call builds the adapter over userselList, so the whole list appears and no
     * per-item notify is needed. Later calls animate a single insert or removal at position, and
     * an insert also scrolls the strip to show the new avatar.
     */
    private void fill_list(boolean add, int position) {

        if (this.mAdapter == null) {
            this.mAdapter = new UserAvatarAdapter(this, this.userselList);
            this.mAdapter.setItemClickListener(this.avatarItemClickListener);
            this.mRecyclerView.setAdapter(this.mAdapter);
            this.mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            if (add) {
                this.mAdapter.notifyItemInserted(position);
                this.mRecyclerView.smoothScrollToPosition(position);
            } else {
                this.mAdapter.notifyItemRemoved(position);
            }
        }
        this.setconfirm_btn();
    }

    /**
     * Full redraw, used after bulk changes such as selecting a whole group or loading data, where
     * positions of single items are unknown.
     */
    private void fill_list2() {
        if (this.mAdapter == null) {
            this.mAdapter = new UserAvatarAdapter(this, this.userselList);
            this.mAdapter.setItemClickListener(this.avatarItemClickListener);
            this.mRecyclerView.setAdapter(this.mAdapter);
            this.mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        } else
            this.mAdapter.notifyDataSetChanged();

        this.setconfirm_btn();
    }

    /**
     * Sets the confirm label to the plain text when nothing is picked, or to the text with the
     * count in parentheses. Example: 3 selected users give the label followed by "(3)".
     */
    private void setconfirm_btn() {

        int size = 0;
        if (this.userselList != null)
            size = this.userselList.size();
        if (size > 0)
            this.confirm_btn.setText("确定(" + size + ")");
        else
            this.confirm_btn.setText("确定");

    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }

    @Override
    protected void callBackForGetDataSuccess(NetRequest request, Object jObj) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate. The lines after it read mRecyclerView,
        // bottom_lay and list_type, which are filled only by findView and getExras.
        setContentView(R.layout.activity_seluser);
        super.onCreate(savedInstanceState);
        // Only multi-select uses the avatar strip, laid out horizontally.
        if (list_type == 2) {
            this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
        // Single-select returns on the first pick, so the bottom bar with the strip and confirm
        // button, and its shadow, are hidden.
        if (list_type == 1) {
            this.bottom_lay.setVisibility(View.GONE);
            this.yinying.setVisibility(View.GONE);
        }
        // With neither list in the extras, data comes from the holder. The holder's selection is
        // used only when the extras gave no preselected users.
        if (this.ddGroups == null && this.ddusers == null) {
            SelectUserHolder holder = SelectUserHolder.getInstance();
            this.ddGroups = holder.getGroups();
            this.ddusers = holder.getUsers();
            if (this.userselList.isEmpty() && holder.getSelectedUsers() != null)
                this.userselList = holder.getSelectedUsers();
            this.cal_data();
            // If the holder has no data yet, the activity registers for onalldata_getted. That
            // callback updates fragment index 0, which is added at the end of this method.
            if (this.ddGroups == null && this.ddusers == null)
                holder.setListener(this);
        } else
            this.cal_data();
        // A preselected list needs the strip built; otherwise only the confirm label is set.
        if (this.userselList != null && this.userselList.size() > 0)
            this.fill_list2();
        else
            this.setconfirm_btn();
        // The root level is added even while groups and users are still null, so the late-data
        // callback has a fragment to fill.
        this.addLianxiFragment(this.ddGroups, this.ddusers, true, null);
    }

    @Override
    protected void onDestroy() {
        // The holder singleton is cleared after the base teardown, so its lists are not picked up
        // by the next picker screen.
        this.selMemberFragments.clear();
        this.selMemberFragments = null;
        super.onDestroy();
        SelectUserHolder.getInstance().clear();
    }

    @Override
    protected boolean onKeyBack() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        //非第一次, 回退到上一个Fragment中
        if (count > 0) {
            log_w("back to list " + count);
            fm.popBackStack();
            int len = this.selMemberFragments.size();
            this.selMemberFragments.remove(len - 1);
            return true;
        } else {
            this.finish();
        }
        return false;
    }

    /**
     * Click handler for a group row. The view's tag must hold the DdGroup. In sel_group mode the
     * group itself becomes the result under "sel_group" and is also posted to EventBus. Otherwise
     * it opens a new level holding the group's direct users and its child groups, meaning those
     * whose remark equals the tapped group's name.
     */
    private View.OnClickListener groupuselsellistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DdGroup groupT = (DdGroup) v.getTag();
            if (SelUserActivity.this.sel_group) {
                EventBus.getDefault().post(groupT);
                Intent data = new Intent();
                data.putExtra("sel_group", groupT);
                SelUserActivity.this.setResult(RESULT_OK, data);
                SelUserActivity.this.finish();
            } else {
                String query4sql = groupT.getGroupName();
                ArrayList<DdGroup> remark_groups = new ArrayList<>();
                for (DdGroup group : SelUserActivity.this.ddGroups) {
                    if (group.getRemark().equals(query4sql)) {
                        remark_groups.add(group);
                    }
                }
                // With no child groups, null is passed rather than an empty list.
                if (remark_groups.size() == 0) remark_groups = null;
                SelUserActivity.this.addLianxiFragment(remark_groups, groupT.getUsers(), false, groupT);
            }
        }
    };


    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * The fragment's back button behaves the same as the hardware back key.
     */
    private View.OnClickListener backlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SelUserActivity.this.onKeyBack();
        }
    };

    @Override
    public void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public boolean allselGroup(boolean add, DdGroup group) {
        String query4sql;
        if (group != null) {
            query4sql = group.getGroupName();
        } else {
            query4sql = "0";
        }
        Intent intent = null;
        if (add) {
            ArrayList<DdUser> groupusers = this.getAllGroupUsers(group, false);
            if (groupusers != null && groupusers.size() > 0) {
                // First check: the group alone must fit the cap, before counting users already
                // picked.
                if (groupusers.size() > this.maxnum) {
                    String toast = "最多只能选择" + this.maxnum + "个成员";
                    if (this.isNull(this.maxnum_toast))
                        ToastUtil.showLongToast(mContext, toast);
                    else
                        ToastUtil.showLongToast(mContext, this.maxnum_toast);
                    return false;
                }
                // Counts the group's users not yet selected. If all are already in the selection,
                // the group is only marked and broadcast; the strip does not change.
                int not_exist_cnt = 0;
                for (DdUser user : groupusers) {
                    if (!this.found_user_insel(this.userselList, user))
                        not_exist_cnt++;
                }//end for
                if (not_exist_cnt == 0) {
                    this.change_groupselList(add, query4sql);
                    intent = new Intent("com.brirobex.selectuser.changesel");
                    intent.putParcelableArrayListExtra("ddUsers", groupusers);
                    intent.putExtra("add", add);
                    this.sendBroadcast(intent);
                    return true;
                }
                int now_selctedsize = this.userselList.size();
                // Second check against the cap after the additions. Example: maxnum 10 with 6
                // already picked and a 5-user group holding 2 of them gives 3 new, 6+3=9, allowed;
                // with 5 new it is 11 and rejected.
                if (now_selctedsize + not_exist_cnt > this.maxnum) {
                    String toast = "最多只能选择" + this.maxnum + "个成员";
                    if (this.isNull(this.maxnum_toast))
                        ToastUtil.showLongToast(mContext, toast);
                    else
                        ToastUtil.showLongToast(mContext, this.maxnum_toast);
                    return false;
                }
                // Only missing users are appended, so existing picks keep their order in the
                // strip.
                for (DdUser user : groupusers) {
                    if (!this.found_user_insel(this.userselList, user)) {
                        this.userselList.add(user);
                    }
                }//end for for

                this.fill_list2();
                this.change_groupselList(add, query4sql);
                //send broadcast
                intent = new Intent("com.brirobex.selectuser.changesel");
                intent.putParcelableArrayListExtra("ddUsers", groupusers);
                intent.putExtra("add", add);
                this.sendBroadcast(intent);
            }
        } else {
            // Deselecting removes each of the group's users that is in the selection; users not in
            // it are skipped by change_from_sel.
            ArrayList<DdUser> groupusers = this.getAllGroupUsers(group, false);
            if (groupusers != null && groupusers.size() > 0) {
                for (DdUser user : groupusers) {
                    this.change_from_sel(false, user);
                }//end for for
                this.fill_list2();
                this.change_groupselList(false, query4sql);
                //send broadcast
                intent = new Intent("com.brirobex.selectuser.changesel");
                intent.putParcelableArrayListExtra("ddUsers", groupusers);
                intent.putExtra("add", add);
                this.sendBroadcast(intent);
            }
        }

        return true;
    }

    /**
     * Builds the list of users for a group. It starts with the group's own users, or ddusers at
     * the root. It then adds the users of every group in ddGroups whose remark or avatar equals
     * the group's name, or equals "0" at the root. Users after the first step are added through
     * addtoUserlist, so duplicates found in more than one group appear once. Users in
     * filterUidList are left out unless ignore_filter is set. It calls getRemark().equals on each
     * group, so cal_data must already have replaced empty remarks.
     */
    public ArrayList<DdUser> getAllGroupUsers(DdGroup group, boolean ignore_filter) {
        ArrayList<DdUser> result = new ArrayList<>();
        String query4sql;
        if (group != null) {
            ArrayList<DdUser> users = group.getUsers();
            if (users != null && users.size() > 0) {
                for (DdUser user : users) {
                    if (ignore_filter) result.add(user);
                    else if (!is_filter_user(user))
                        result.add(user);
                }
            }
            query4sql = group.getGroupName();
        } else {
            if (this.ddusers != null && this.ddusers.size() > 0) {
                for (DdUser user : this.ddusers) {
                    if (ignore_filter) result.add(user);
                    else if (!is_filter_user(user))
                        result.add(user);
                }
            }
            query4sql = "0";
        }

        if (this.ddGroups != null && this.ddGroups.size() > 0) {
            for (DdGroup mg : this.ddGroups) {
                if (mg.getRemark().equals(query4sql)) {
                    ArrayList<DdUser> group_users = mg.getUsers();
                    if (group_users != null && group_users.size() > 0) {
                        for (DdUser user : group_users) {
                            if (ignore_filter) addtoUserlist(result, user);
                            else if (!is_filter_user(user))
                                addtoUserlist(result, user);
                        }
                    }
                } else if (query4sql.equals(mg.getAvatar())) {
                    ArrayList<DdUser> group_users = mg.getUsers();
                    if (group_users != null && group_users.size() > 0) {
                        for (DdUser user : group_users) {
                            if (ignore_filter) addtoUserlist(result, user);
                            else if (!is_filter_user(user))
                                addtoUserlist(result, user);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Linear scan of filterUidList by exact user id; an empty or missing filter list lets every
     * user through.
     */
    private boolean is_filter_user(DdUser user) {
        if (this.filterUidList != null && this.filterUidList.size() > 0) {
            String uid = user.getUserId();
            for (String fid : this.filterUidList) {
                if (fid.equals(uid))
                    return true;
            }
        }
        return false;
    }

    /**
     * @param add        true 时加入已选群列表, false 时移除
     * @param group_name 所传入的群名称
     */
    private void change_groupselList(boolean add, String group_name) {
        if (this.ddGroups != null && this.ddGroups.size() > 0) {
            for (DdGroup mg : this.ddGroups) {
                if (mg.getGroupName().equals(group_name)) {
                    if (add) {
                        if (!this.groupselList.contains(mg.getGroupName()))
                            this.groupselList.add(mg.getGroupName());
                    } else
                        this.groupselList.remove(mg.getGroupName());
                } else if (mg.getRemark().equals(group_name)) {
                    if (add) {
                        if (!this.groupselList.contains(mg.getGroupName()))
                            this.groupselList.add(mg.getGroupName());  //所传入的群名称的子群也选中
                    } else
                        this.groupselList.remove(mg.getGroupName());
                } else if (group_name.equals(mg.getAvatar())) {
                    if (add) {
                        if (!this.groupselList.contains(mg.getGroupName()))
                            this.groupselList.add(mg.getGroupName());  //所传入的群名称的子群也选中
                    }
                    else
                        this.groupselList.remove(mg.getGroupName());
                }

            }
        }
    }


    /**
     * Same group scope as getAllGroupUsers but returns keys as a set, using the mobile number when
     * the id is empty or "0". The group must be non-null, since query4sql.equals is called during
     * the scan, and ddGroups must be non-null too.
     */
    public HashSet<String> getAllGroupUserIds(DdGroup group) {
        HashSet<String> result = new HashSet<>();
        String query4sql = null;
        if (group != null) {
            ArrayList<DdUser> users = group.getUsers();
            if (users != null && users.size() > 0) {
                for (DdUser user : users) {
                    result.add(this.getUserIdorMoboile(user));
                }
            }
            query4sql = group.getGroupName();
        }
        for (DdGroup mg : this.ddGroups) {
            if (mg.getRemark().equals(query4sql)) {
                ArrayList<DdUser> group_users = mg.getUsers();
                if (group_users != null && group_users.size() > 0) {
                    for (DdUser user : group_users) {
                        result.add(this.getUserIdorMoboile(user));
                    }
                }
            } else if (query4sql.equals(mg.getAvatar())) {
                ArrayList<DdUser> group_users = mg.getUsers();
                if (group_users != null && group_users.size() > 0) {
                    for (DdUser user : group_users) {
                        result.add(this.getUserIdorMoboile(user));
                    }
                }
            }
        }
        return result;
    }

    private String getUserIdorMoboile(DdUser user) {
        String userid = user.getUserId();
        // Example: a user with id "0" and a mobile number is keyed by that mobile number.
        if (TextUtils.isEmpty(userid) || "0".equals(userid)) {
            userid = user.getMobile();
        }
        return userid;
    }

    /**
     * The match rule is shared with found_user_insel and change_from_sel: a positive id matches by
     * id, an id of 0 or an empty id matches by mobile, and a negative id never matches.
     * Integer.parseInt throws NumberFormatException for non-empty ids that are not numeric.
     */
    private void addtoUserlist(ArrayList<DdUser> userlist, DdUser user) {
        // An empty list cannot hold a duplicate, so the user is added without parsing the id.
        if (userlist.size() > 0) {
            String userid = user.getUserId();
            int uid_int = TextUtils.isEmpty(userid) ? 0 : Integer.parseInt(userid);
            String user_mobile = user.getMobile();
            boolean find = false;
            for (DdUser eu : userlist) {
                if (uid_int > 0 && userid.equals(eu.getUserId())) {
                    find = true;
                    break;
                } else if (uid_int == 0 && user_mobile.equals(eu.getMobile())) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                userlist.add(user);//添加到同等级中
            }
        } else
            userlist.add(user);//添加到同等级中
    }

    // ---------- AllDataCallback----------
    @Override
    public void onalldata_getted(ArrayList<DdUser> users, ArrayList<DdGroup> groups, ArrayList<DdUser> selectUsers) {
        this.ddGroups = groups;
        this.ddusers = users;
        // A null selection keeps the current userselList.
        if (selectUsers != null) {
            this.userselList = selectUsers;
            this.fill_list2();
        }
        this.cal_data();
        SelMemberFragment firstGroup = this.selMemberFragments.get(0);
        firstGroup.setUsers(this.ddusers);
        firstGroup.setSelectedUsers(this.userselList);
        if (this.ddGroups != null && this.ddGroups.size() > 0) {
            ArrayList<DdGroup> groupsT = new ArrayList<>();
            for (DdGroup group : this.ddGroups) {
                if (group.getRemark().equals("0")) { //无上级的部门
                    groupsT.add(group);
                }
            }
            firstGroup.setGroups(groupsT);
        }
        firstGroup.setTotalUserCount(this.all_user_size);
        firstGroup.refresh();
    }

    /**
     * Uses the same id-or-mobile match rule as addtoUserlist; allselGroup uses it to count and
     * skip users already picked.
     */
    private boolean found_user_insel(ArrayList<DdUser> userselList, DdUser user) {
        String userid = user.getUserId();
        int uid_int = TextUtils.isEmpty(userid) ? 0 : Integer.parseInt(userid);
        String user_mobile = user.getMobile();
        for (DdUser eu : userselList) {
            if (uid_int > 0 && userid.equals(eu.getUserId())) {
                return true;
            } else if (uid_int == 0 && user_mobile.equals(eu.getMobile())) {
                return true;
            }
        }
        return false;
    }

    /**
     * find_index is incremented only after an entry fails to match, so on a match it holds that
     * entry's index. Example: a selection [A, B, C] and a user matching B give find_index 1, and
     * remove(1) deletes B. With add set, the user is appended only when no entry matched.
     */
    private void change_from_sel(boolean add, DdUser user) {
        String userid = user.getUserId();
        int uid_int = TextUtils.isEmpty(userid) ? 0 : Integer.parseInt(userid);
        String user_mobile = user.getMobile();
        boolean find = false;
        int find_index = 0;
        for (DdUser eu : this.userselList) {
            if (uid_int > 0 && userid.equals(eu.getUserId())) {
                find = true;
                break;
            } else if (uid_int == 0 && user_mobile.equals(eu.getMobile())) {
                find = true;
                break;
            }
            find_index++;
        }
        if (add) {
            if (!find) {
                this.userselList.add(user);//添加到同等级中
            }
        } else {
            if (find)
                this.userselList.remove(find_index);//从当前人员列表中移除
        }
    }

    /**
     * Prepares the group tree. It fills id keys and member id sets, then replaces an empty remark
     * or avatar with "0". Groups are then sorted into top (remark "0"), middle (avatar "0") and
     * child (both set). The other steps here expect remark and avatar never to be null.
     */
    private void cal_data() {
        ArrayList<DdGroup> top_group = new ArrayList<>();
        ArrayList<DdGroup> admin_group = new ArrayList<>();
        ArrayList<DdGroup> child_group = new ArrayList<>();
        HashSet<String> alluserid = new HashSet<>();
        if (this.ddGroups != null && this.ddGroups.size() > 0) {
            for (DdGroup group : this.ddGroups) {
                ArrayList<DdUser> users = group.getUsers();
                if (users != null && users.size() > 0) {
                    for (DdUser user : users) {
                        user.initIdKey();
                    }
                }

                group.collectMemberIds();
                if (TextUtils.isEmpty(group.getRemark())) {
                    group.setRemark("0");
                }

                if (TextUtils.isEmpty(group.getAvatar())) {
                    group.setAvatar("0");
                }
                if ("0".equals(group.getRemark())) {
                    top_group.add(group);
                } else if ("0".equals(group.getAvatar())) {
                    admin_group.add(group);
                } else {
                    child_group.add(group);
                }

            }
        }
        // Child member ids are merged into middle groups before middle ids are merged into top
        // groups, so top groups end up with grandchildren too. Example: top T {a}, middle M with
        // remark T {b}, child C with remark M {c} gives M {b,c}, then T {a,b,c}. In the reverse
        // order T would get only {a,b}.
        if (admin_group.size() > 0) {
            for (DdGroup group : admin_group) {
                this.add_child_to_parent(child_group, group);
            }
        }

        if (top_group.size() > 0) {
            for (DdGroup group : top_group) {
                this.add_child_to_parent(admin_group, group);
            }
        }
        top_group.clear();
        admin_group.clear();
        child_group.clear();

        // For each group, records which selected users' id keys are among its member ids, so lists
        // can show partly selected groups. A group's set is created the first time it needs one.
        if (this.ddGroups != null && this.ddGroups.size() > 0 && this.userselList != null && this.userselList.size() > 0) {
            for (DdUser user : this.userselList) {
                user.initIdKey();
            }
            for (DdGroup group : this.ddGroups) {
                HashSet<String> group_ids = group.getMemberIds();
                if (group_ids != null && group_ids.size() > 0) {
                    for (DdUser user : this.userselList) {
                        if (group_ids.contains(user.getIdKey())) {
                            HashSet<String> groupselectids = group.getSelectedIds();
                            if (groupselectids == null) {
                                groupselectids = new HashSet<>();
                                group.setSelectedIds(groupselectids);
                            }
                            groupselectids.add(user.getIdKey());
                        }
                    }
                }
            }
        }
        // The total counts distinct keys across the merged top-group sets and the root users. A
        // user listed in several groups is counted once.
        if (this.ddGroups != null && this.ddGroups.size() > 0) {
            for (DdGroup group : this.ddGroups) {
                if ("0".equals(group.getRemark()) && group.getMemberIds() != null) {
                    alluserid.addAll(group.getMemberIds());
                }
            }
        }
        if (this.ddusers != null && this.ddusers.size() > 0) {
            for (DdUser bean : this.ddusers) {
                bean.initIdKey();
                alluserid.add(bean.getIdKey());
            }
        }

        this.all_user_size = alluserid.size();
        alluserid.clear();
    }

    /**
     * Merges the member ids of each group in the list whose remark equals the given group's name
     * into the given group's own set, creating that set if it is null.
     */
    private void add_child_to_parent(ArrayList<DdGroup> parent_group, DdGroup child) {
        if (parent_group.size() > 0) {
            for (DdGroup group : parent_group) {
                if (group.getRemark().equals(child.getGroupName())) {
                    HashSet<String> mids = child.getMemberIds();
                    HashSet<String> amids = group.getMemberIds();
                    if (mids == null) {
                        mids = new HashSet<>();
                        child.setMemberIds(mids);
                    }
                    if (amids != null) {
                        mids.addAll(amids);
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        // The exit animation is overridden right after super.finish when the screen was opened to
        // slide in from the bottom.
        super.finish();
        if (bottomStyle)
            this.overridePendingTransition(R.anim.none, R.anim.bottom_out);
    }
}
