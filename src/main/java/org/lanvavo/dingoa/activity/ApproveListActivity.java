/*
 * Shows a paged, pull-to-refresh list of approvals for either a workgroup or a single user in an
 * XRecyclerView. onCreate sends a sync request (id 221) built from a locally stored approve id and
 * the local database's latest deal time, then requests the first list page. getApproveList sends
 * request 216 when groupid is set and 217 otherwise, tagged with the refresh or load-more
 * description. The server callbacks read that tag to replace or append to approvelist, the single
 * list the adapter renders. current_page is shared by the loading listener, the request builders
 * and the failure callback, and local broadcasts update or remove rows in place.
 */
package org.lanvavo.dingoa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatUIContorlActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.ApprovejlRecyclerAdapter;
import org.lanvavo.dingoa.db.ApproveDBClient;
import org.lanvavo.dingoa.entity.Approve;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.util.SearchLayoutController;
import org.lanvavo.dingoa.util.TempDataUtil;

import xtom.frame.ActivityStack;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class ApproveListActivity extends BaseCompatUIContorlActivity {
    private ImageButton back, right;
    private TextView title, emptyview;
    private ApprovejlRecyclerAdapter adapter;
    /**
     * The adapter is built on this same list instance, so the callbacks change it with clear,
     * addAll and remove and then call notifyDataSetChanged rather than assigning a new list.
     */
    private ArrayList<Approve> approvelist = new ArrayList<Approve>();
    /**
     * Zero-based page sent as the "page" parameter: set to 0 on refresh, incremented before a
     * load-more request and decremented again if that request fails.
     */
    private int current_page = 0;
    /**
     * A non-empty groupid selects the workgroup list. Otherwise userid selects whose list is
     * shown, and myid is the signed-in user's id.
     */
    private String groupid, userid, myid;
    private ProgressBar progressbar;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private ArrayList<NoteName> note_names;
    private LocalBroadcastManager broadcastManager;

    /**
     * True when the shown user is the signed-in user. gotoSearch then hands the search page null
     * instead of the loaded list.
     */
    private boolean mylist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approvelist);

        myid = getUser_2().getId();
        // Calling equals on myid keeps a null userid from throwing, and a null userid leaves
        // mylist false.
        if (myid.equals(userid)) {
            mylist = true;
        }

        getApprovedata();
        getApproveList("刷新");
        // One receiver handles both the deal and close actions, and handleEvent tells them apart
        // by action string.
        mFilter = new IntentFilter("org.lanvavo.dingoa.approve.deal");
        // 对本地广播过滤
        mFilter.addAction("org.lanvavo.dingoa.approve.close");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // 注册本地广播监听器
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        // Registered here and unregistered in onDestroy, so the receiver lives only as long as
        // this activity.
        broadcastManager.registerReceiver(mReceiver, mFilter);
        // Kept in a field and handed to the adapter when it is created in the first successful
        // list callback.
        note_names = getApplicationContext().getnote_names();
    }

    /**
     * Runs only when a user is signed in. It sends request 221 with page 0, the stored max approve
     * id and the largest deal time in this user's local approve table.
     */
    private void getApprovedata() {
        if (getUser_2() != null) {
            String uid = getUser_2().getId();
            ApproveDBClient apidb = ApproveDBClient.get(this, uid);

            // The preference key ends with the user id, so each account on the device keeps its
            // own stored id.
            int id = PrefsUtil.getInt2(this, "maxapprove4_id_" + uid);
            String maxdeal_time = apidb.getmaxdeal_time(uid);

            String url = addSysWebService("system_service.php?action=get_approve_data_v2");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", getUser_2().getToken());
            params.put("v", getVersionString());
            params.put("page", "0");
            params.put("approve_id", id + "");
            // A missing deal time, or one that starts with "0", is sent as an empty deal_time
            // instead of its value.
            if (maxdeal_time == null || maxdeal_time.startsWith("0"))
                params.put("deal_time", "");
            else
                params.put("deal_time", maxdeal_time);

            // This replaces the "v" value put a few lines above, so the request carries only this
            // value.
            params.put("v", isNull("7.4.1") ? "1.0.0" : "7.4.1");
            // The parse override turns each JSON item of the response into an Approve inside an
            // MResult, which callBackForServerSucess later casts back.
            NetRequest request = new NetRequest(221, url, params) {
                @Override
                public Object parse(JSONObject jsonObject) throws WrappedException {
                    MResult<Approve> result = new MResult<Approve>(jsonObject) {
                        @Override
                        public Approve parse(JSONObject jsonObject) throws WrappedException {
                            Approve app = new Approve(jsonObject);
                            return app;
                        }
                    };
                    return result;
                }

            };
            getDataFromServer(request);
        }
    }

    /**
     * Handles both local broadcasts on the main thread and changes rows of approvelist in place,
     * then redraws the adapter.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.dingoa.approve.deal".equals(action)) {
            String approve_id = intent.getStringExtra("approve_id");
            String approve_status = intent.getStringExtra("approve_status");
            int app_id = 0;
            // An approve_id that is not numeric leaves app_id at 0, so only an item whose id is 0
            // could match.
            try {
                app_id = Integer.parseInt(approve_id);
            } catch (NumberFormatException e) {

            }
            if (approvelist != null && approvelist.size() > 0) {
                // Only the first item with a matching id gets the new status, then the loop stops.
                for (Approve app : approvelist) {
                    if (app.id == app_id) {
                        app.setapprove_status(approve_status);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if ("org.lanvavo.dingoa.approve.close".equals(action)) {
            // The close broadcast carries no id. The item to drop is whichever one the adapter
            // reports as being closed, and nothing happens if it reports null.
            Approve approve = adapter.getCloseApprove();
            if (approve != null) {
                approvelist.remove(approve);
                adapter.notifyDataSetChanged();
                // The search bar is shown only while the list still has items, so removing the
                // last row hides it.
                SearchLayoutController.getInstance().setSearchLayoutVisibility(getWindow(),approvelist != null && !approvelist.isEmpty());
            }

        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before super.onDestroy, so no broadcast reaches a destroyed
        // activity.
        if (mReceiver != null)
            broadcastManager.unregisterReceiver(mReceiver);

        super.onDestroy();
    }

    /**
     * Picks the endpoint from groupid and passes the description tag through unchanged. The tag
     * decides later whether the result replaces or extends the list.
     */
    private void getApproveList(String refreshstr) {
        if (!isNull(groupid)) {// groupid不为空放表示查询工作组的列表
            getGroupApproveList(refreshstr);
        } else {
            getUserApproveList(refreshstr);
        }

    }

    // 获取工作组的审批列表
    private void getGroupApproveList(String refreshstr) {
        String url = addSysWebService("system_service.php?action=get_workgroup_approve_list_v2");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("v", getVersionString());
        params.put("workgroup_id", groupid);
        params.put("page", current_page + "");
        params.put("keyword", "");

        // The fourth constructor argument is the description that the callbacks read back with
        // req.getDescription().
        NetRequest request = new NetRequest(216, url, params, refreshstr) {
            @Override
            public Object parse(JSONObject jsonObject) throws WrappedException {
                MResult<Approve> result = new MResult<Approve>(jsonObject) {
                    @Override
                    public Approve parse(JSONObject jsonObject) throws WrappedException {
                        Approve app = new Approve(jsonObject);
                        return app;
                    }
                };
                return result;
            }

        };
        // The result arrives in callBackForServerSucess or callBackForServerFailed under id 216.
        getDataFromServer(request);
    }

    // 获取用户的审批列表
    private void getUserApproveList(String refreshstr) {

        String url = addSysWebService("system_service.php?action=get_user_approve_list_v2");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("v", getVersionString());
        params.put("user_id", userid);
        params.put("page", current_page + "");
        params.put("keyword", "");

        // Same shape as the workgroup request, but it uses id 217 and filters by user_id instead
        // of workgroup_id.
        NetRequest request = new NetRequest(217, url, params, refreshstr) {
            @Override
            public Object parse(JSONObject jsonObject) throws WrappedException {
                MResult<Approve> result = new MResult<Approve>(jsonObject) {
                    @Override
                    public Approve parse(JSONObject jsonObject) throws WrappedException {
                        Approve app = new Approve(jsonObject);
                        return app;
                    }
                };
                return result;
            }

        };
        getDataFromServer(request);
    }

    /**
     * Handles ids 216 and 217 together, since both return a list of Approve. A refresh replaces
     * the list; a load-more appends to it.
     */
    @Override
    public void callBackForServerSucess(NetRequest req, BaseResult result) {
        switch (req.getId()) {
            case 216:// 获取工作组的审批列表
            case 217:
                ArrayList<Approve> approves = (ArrayList<Approve>) ((MResult<Approve>) result).getObjects();

                // A refresh clears the old rows and re-enables load-more, in case an earlier empty
                // page had turned it off.
                if ("刷新".equals(req.getDescription())) {
                    mRecyclerView.refreshSuccess();
                    mRecyclerView.setLoadingMoreEnabled(true);
                    approvelist.clear();
                    approvelist.addAll(approves);
                }
                if ("加载更多".equals(req.getDescription())) {
                    mRecyclerView.loadmoreComplete();
                    // An empty page ends paging. For example, if page 3 returns 0 items, load-more
                    // stays off until the next refresh turns it back on.
                    if (approves.size() > 0) {
                        approvelist.addAll(approves);
                    } else {
                        mRecyclerView.setLoadingMoreEnabled(false);
                    }
                }
                SearchLayoutController.getInstance().setSearchLayoutVisibility(getWindow(),approvelist != null && !approvelist.isEmpty());
                // The adapter is created on the first successful response, with the shared list
                // and myid. Later responses only notify it.
                if (adapter == null) {
                    adapter = new ApprovejlRecyclerAdapter(mContext, approvelist, myid);
                    adapter.setnote_names(note_names);
                    mRecyclerView.setAdapter(adapter);
                    setListEmptyView();
                } else {
                    adapter.notifyDataSetChanged();
                }

                break;
            // The sync response is cast to a list of Approve here but not stored.
            case 221:
                ArrayList<Approve> applist = (ArrayList<Approve>) ((MResult<Approve>) result).getObjects();
                break;
            default:
                break;
        }

    }

    /**
     * Only list requests react to failure: a refresh stops its spinner, and a load-more stops and
     * rolls back its page.
     */
    @Override
    public void callBackForServerFailed(NetRequest req, BaseResult result) {
        switch (req.getId()) {
            case 216:// 获取工作组的审批列表
            case 217:
                if ("刷新".equals(req.getDescription())) {
                    mRecyclerView.refreshFail();
                }
                if ("加载更多".equals(req.getDescription())) {
                    mRecyclerView.loadmoreComplete();
                    // This undoes the increment from onLoadMore. For example, after page 2 fails,
                    // current_page returns to 1, so the next scroll asks for page 2 again.
                    current_page--;
                }
                ToastUtil.showLongToast(mappContext, result.getMsg());
                break;
        }
    }

    /**
     * If no FirstPageActivity is in the activity stack, one is started before this page finishes.
     * Returning true marks the back key as handled.
     */
    @Override
    protected boolean onKeyBack() {
        if (ActivityStack.getTopActivityOf(FirstPageActivity.class) == null) {
            Intent intent = new Intent(mContext, FirstPageActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        // Returning false leaves the menu key to default handling.
        return false;
    }

    @Override
    protected void findView() {
        super.findView();
        View searchLayall = findViewById(R.id.searchlayall);
        // Gives the search area a fixed light background on this page.
        searchLayall.setBackgroundColor(Color.parseColor("#F8F8F8"));
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        emptyview = (TextView) findViewById(R.id.emptyview);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void getExras() {
        // Both extras may be absent. groupid is checked with isNull, and userid only through the
        // equals call in onCreate.
        groupid = mIntent.getStringExtra("groupid");
        userid = mIntent.getStringExtra("userid");
    }

    @Override
    protected void setListener() {
        title.setText(R.string.approve_history);
        right.setVisibility(View.GONE);
        // search_lay and mRecyclerView are not declared here, so they come from the base class
        // after super.findView.
        search_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSearch();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull-down refresh always restarts from page 0 with the refresh tag.
                current_page = 0;
                getApproveList("刷新");
            }

            @Override
            public void onLoadMore() {
                // The page is incremented before the request is sent, so the request carries the
                // new page number.
                current_page++;
                getApproveList("加载更多");
            }
        });
        // The empty text stays blank until the first list response, when callAfterDataBack fills
        // it in.
        emptyview.setText("");
    }

    @Override
    protected void callBeforeDataBack(NetRequest req) {
        switch (req.getId()) {

        }

    }

    /**
     * Runs after 216 or 217 completes on either path. It hides the progress bar and sets the
     * empty-list text from a format string filled with the history title.
     */
    @Override
    protected void callAfterDataBack(NetRequest req) {
        switch (req.getId()) {
            case 216:// 获取工作组的审批列表
            case 217:
                progressbar.setVisibility(View.GONE);
                emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getString(R.string.approve_history)));
                break;
        }
    }
    /**
     * Hands the search page the loaded list through TempDataUtil, or null when this is the
     * signed-in user's own list.
     */
    private void gotoSearch() {
        Intent intent = new Intent(mappContext, SearchApproveActivity.class);
        if (mylist) {
            TempDataUtil.getInstance().setApproveArrayList(null);
        }else {
            TempDataUtil.getInstance().setApproveArrayList(approvelist);
        }
        startActivity(intent);
    }
    @Override
    public void noNetWork() {
        super.noNetWork();
        // Without a network, the refresh spinner is stopped as if the refresh had failed.
        mRecyclerView.refreshFail();
    }
    /**
     * Loads the user's approvals from the local database on a background thread and assigns the
     * result to approvelist as a new list. onPostExecute then builds the adapter with the read
     * marker hidden, or notifies an existing one.
     */
    private class LoadWorkListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            log_w("LoadWorkListTask  doInBackground");
            String userid = getUser_2().getId();
            ApproveDBClient apdb = ApproveDBClient.get(mappContext, userid);
            approvelist = apdb.select_nodel(userid);
            // The database order is reversed only when there are at least two rows; a null or
            // single-row result is left as is.
            if (approvelist != null && approvelist.size() > 1) {
                Collections.reverse(approvelist);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getString(R.string.approve_history)));
            progressbar.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new ApprovejlRecyclerAdapter(mContext, approvelist, myid);
                adapter.setnote_names(note_names);
                adapter.setnotshowread(true);
                mRecyclerView.setAdapter(adapter);
                setListEmptyView();
            } else {
                adapter.notifyDataSetChanged();
            }


        }
    }
}
