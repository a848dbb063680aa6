/*
 * Shows the local teams and friends as one single-choice list and hands the pick back to the
 * caller, or opens a chat with it. onCreate starts LoadDBTask, which reads both tables off the
 * main thread and then calls filllist to build or refresh the adapter. A tap goes from the
 * adapter's click listener to selected, which either starts the conversation or packs the choice,
 * plus any forwarded message, into the result Intent. groupList and userList are shared between
 * the task and filllist.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.LianxirenRecyclerAdapter;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.db.PersionDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;

/**
 * 选择一个对象（团队/企业/部门或一位盯盯好友），列表为本地库里的团队和好友（联系人列表的单选模式）。
 * 选中后返回 selgroup（Group）或 seluser（SimpleUser）；带 forward_msg（要转发的消息）打开时，
 * 原样以 messageItem 返回。fromgreetingcard 为 true 时（贺卡页打开，不等结果）直接进入与所选对象的会话。
 */
public class SelOneActivity extends BaseSimpleActivity {

    private ImageButton back;
    private TextView title;
    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * Filled in getExras and passed back unchanged as messageItem, so the caller gets back the
     * message it asked to forward.
     */
    private Parcelable forward_msg;
    private boolean fromgreetingcard;

    /**
     * Start empty so filllist and the empty-view count work even when a database read returns
     * null.
     */
    private ArrayList<Group> groupList = new ArrayList<Group>();
    private ArrayList<SimpleUser> userList = new ArrayList<SimpleUser>();
    private LianxirenRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // recyclerView is used right after super.onCreate without being looked up here, so the
        // layout must be set first and findView must have run by the time super returns.
        setContentView(R.layout.activity_selone);
        super.onCreate(savedInstanceState);
        // When checkLoginStatus reports true, the page stops here and no list is loaded.
        if (checkLoginStatus())
            return;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        new LoadDBTask().execute();
    }

    private class LoadDBTask extends AsyncTask<Void, Void, Void> {
        private String uid;

        @Override
        protected void onPreExecute() {
            // The user id is read on the main thread before the background work starts, and
            // doInBackground only uses this copy.
            uid = getUser_2().getId();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ArrayList<Group> groups = GroupListDBClient.get(mappContext).select(uid);
            // A null result keeps the previous list (empty at first) instead of replacing it with
            // null.
            if (groups != null) {
                groupList = groups;
            }
            ArrayList<SimpleUser> users = PersionDBClient.get(mappContext).select();
            if (users != null) {
                userList = users;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, so touching the adapter and views here is allowed.
            filllist();
        }
    }

    private void filllist() {
        // The adapter is created once, with userList as its data and groupList set separately;
        // later calls only swap the lists and notify.
        if (adapter == null) {
            adapter = new LianxirenRecyclerAdapter(this, userList, 4, 0);
            adapter.setnote_names(getApplicationContext().getnote_names());
            adapter.setgroupList(groupList);
            adapter.setseloneclicklistener(seloneClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setList(userList);
            adapter.setgroupList(groupList);
            adapter.notifyDataSetChanged();
        }
        // The empty view shows only when both lists are empty, for example 0 groups + 0 users = 0;
        // 1 group + 0 users hides it.
        emptyView.setVisibility(groupList.size() + userList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private View.OnClickListener seloneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter puts the Group or SimpleUser on the row under R.id.TAG; a tag of any
            // other type is ignored.
            Object obj = v.getTag(R.id.TAG);
            if (obj instanceof Group) {
                selected((Group) obj, null);
            } else if (obj instanceof SimpleUser) {
                selected(null, (SimpleUser) obj);
            }
        }
    };

    /**
     * Exactly one argument is non-null, and the click listener decides which.
     */
    private void selected(Group group, SimpleUser user) {
        if (fromgreetingcard) {
            if (group != null) {
                // A team's short name is preferred; when it is empty the nickname is used as the
                // chat title.
                String name = isNull(group.getShort_name()) ? group.getNickname() : group.getShort_name();
                RongIM.getInstance().startGroupChat(mContext, group.getGroup_id(), name);
            } else {
                DingdingApplication.startPrivateChat(mContext, user.getClient_id(), user.getNickname());
            }
            // The greeting-card path finishes without setResult, because that caller is not
            // waiting for a result.
            finish();
            return;
        }
        Intent data = new Intent();
        if (group != null) {
            data.putExtra("selgroup", group);
        } else {
            data.putExtra("seluser", user);
        }
        if (forward_msg != null) {
            data.putExtra("messageItem", forward_msg);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        recyclerView = (RecyclerView) findViewById(R.id.selone_list);
        emptyView = findViewById(R.id.selone_empty);
    }

    @Override
    protected void getExras() {
        forward_msg = mIntent.getParcelableExtra("forward_msg");
        fromgreetingcard = mIntent.getBooleanExtra("fromgreetingcard", false);
    }

    @Override
    protected void setListener() {
        title.setText("选择");
        finishOnClick(back);
    }
}
