/*
 * Work tab of the home page. onCreate registers a local receiver for the work.change broadcast and
 * asks the application to fetch today's work. loadWorks re-reads works, sent works, notes and apps
 * from the local databases and feeds the "today" and "all" adapters. It runs on resume, on
 * becoming visible, on each broadcast and after the app list returns OK, but only while the tab is
 * not hidden. showList points the RecyclerView at one adapter according to showAll, and onDestroy
 * unregisters the receiver.
 */
package org.lanvavo.dingoa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.lanvavo.dingoa.BaseSimpleFragment;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.ApplicationListActivity;
import org.lanvavo.dingoa.adapter.AllWorkRecyclerListAdapter;
import org.lanvavo.dingoa.adapter.DayWorkListAdapter;
import org.lanvavo.dingoa.db.AppDbClient;
import org.lanvavo.dingoa.db.NoteDBClient;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.dialog.CreatWorkDialog;
import org.lanvavo.dingoa.entity.App;
import org.lanvavo.dingoa.entity.NoteInfo;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.util.AppUtil;

/**
 * 首页的工作标签：“今日”为 DayWorkListAdapter（应用格、笔记、我发起的、要做的、关注/抄送的），
 * “全部”为 AllWorkRecyclerListAdapter。工作来自本地工作表（WorkDBClient，由
 * DingdingApplication.getTodayWork 从服务器取回后写入），笔记来自 NoteDBClient。
 */
public class WorkFragment extends BaseSimpleFragment {

    /**
     * 本地还没有应用表时的应用：存入应用表，应用列表按它显示全部应用并调整顺序（saveAppOrder），
     * 今日页应用格显示前 7 个，第 8 个为“更多应用”
     */
    private static final String[] DEFAULT_APPS = {"记事", "任务", "签到", "汇报", "请假", "报销",
            "通用审批", "发布公告", "设置考勤", "客户管理", "盯盘"};

    /**
     * Request code that matches the app-list result in onActivityResult.
     */
    private static final int REQUEST_APPS = 1;

    private TextView todayTab, allTab;
    private RecyclerView recyclerView;
    private DayWorkListAdapter dayAdapter;
    private AllWorkRecyclerListAdapter allAdapter;
    private ArrayList<App> apps;
    private boolean showAll;
    /**
     * Mirrors onHiddenChanged and starts false, so the first resume loads. While hidden,
     * broadcasts and results are ignored because showing the tab reloads anyway.
     */
    private boolean hidden;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_work);
        super.onCreate(savedInstanceState);
        // 从服务器取今日工作，写入本地工作表后发 work.change，本页显示着就重新读出
        LocalBroadcastManager.getInstance(mappContext).registerReceiver(workChangeReceiver,
                new IntentFilter("org.lanvavo.dingoa.work.change"));
        // Called after the receiver is registered, so the broadcast sent once the work is stored
        // is not missed.
        getApplicationContext().getTodayWork();
    }

    private BroadcastReceiver workChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!hidden)
                loadWorks();
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate. Without it the broadcast manager would keep
        // calling into a destroyed fragment.
        LocalBroadcastManager.getInstance(mappContext).unregisterReceiver(workChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hidden)
            loadWorks();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden)
            loadWorks();
    }

    private void loadWorks() {
        String uid = getUser().getId();
        WorkDBClient workDb = WorkDBClient.get(mappContext, uid);
        ArrayList<WorkList> works = workDb.select_notdel(uid, true);
        if (works == null)
            works = new ArrayList<WorkList>();
        ArrayList<WorkList> dolist = new ArrayList<WorkList>();
        ArrayList<WorkList> cclist = new ArrayList<WorkList>();
        for (WorkList work : works) {
            // Filed works are left out of the to-do and watch lists but remain in works, which
            // feeds the "all" list.
            if (work.is_filed == 1)
                continue;
            // 执行人是自己的为要做的，其余（我安排的、抄送我的）为关注的
            if (uid.equals(work.do_uid)) {
                dolist.add(work);
            } else {
                cclist.add(work);
            }
        }
        ArrayList<WorkList> sendlist = workDb.select_sent(uid);
        // An empty list instead of null keeps the size() and get(0) calls below from failing.
        if (sendlist == null)
            sendlist = new ArrayList<WorkList>();
        ArrayList<NoteInfo> notes = NoteDBClient.get(mappContext, uid).select_sorttime(uid);
        loadApps(uid);

        // Both adapters are created together, so allAdapter is never null once dayAdapter exists.
        // Later loads only replace their data.
        if (dayAdapter == null) {
            dayAdapter = new DayWorkListAdapter(this, dolist, sendlist, cclist, uid, false);
            dayAdapter.setbtoday(true);
            dayAdapter.setAppItemListener(appItemListener);
            dayAdapter.setnewworklisener(addListener);
            // 今日页不带电台、课程行
            dayAdapter.setEverydayRadio(null);
            dayAdapter.setAcCourseFirst(null);
            allAdapter = new AllWorkRecyclerListAdapter(getActivity(), works, null, uid);
        } else {
            dayAdapter.setDoListData(dolist);
            dayAdapter.setCcListData(cclist);
            dayAdapter.setSendListData(sendlist);
            allAdapter.setListData(works);
        }
        // These setters run on every load, the first one included, so apps, notes and names always
        // reflect the latest read.
        dayAdapter.setmMyAppItems(apps);
        dayAdapter.setNoteworkinfos(notes);
        // Passes the first row returned by select_sent, or null when there are none.
        dayAdapter.setSendWork(sendlist.size() > 0 ? sendlist.get(0) : null);
        // Formats today's date followed by the weekday name, in the Chinese locale.
        dayAdapter.setNowdatastr(new SimpleDateFormat("yyyy-MM-dd EEE", Locale.CHINA).format(new Date()));
        dayAdapter.setnote_names(getApplicationContext().getnote_names());
        allAdapter.setnote_names(getApplicationContext().getnote_names());
        showList();
    }

    private void loadApps(String uid) {
        // If the app table returns null, the default apps are saved with their 1-based position as
        // a string, for example the third default with "3". Later loads then read them from the
        // table. An empty but non-null result is not replaced.
        apps = AppDbClient.get(mappContext, uid).select(uid);
        if (apps == null) {
            apps = new ArrayList<App>();
            for (int i = 0; i < DEFAULT_APPS.length; i++)
                apps.add(new App(DEFAULT_APPS[i], String.valueOf(i + 1)));
            AppDbClient.get(mappContext, uid).insert(apps, uid);
        }
    }

    private void showList() {
        todayTab.setSelected(!showAll);
        allTab.setSelected(showAll);
        RecyclerView.Adapter adapter = showAll ? allAdapter : dayAdapter;
        // The adapter is set only when switching tabs. Tapping the tab already shown just redraws
        // the current adapter.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /** 应用格：任一应用打开应用列表，在那里打开应用或调整顺序 */
    private View.OnClickListener appItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ApplicationListActivity.class);
            // Passes the current app list to the app list screen. Its OK result triggers a reload
            // in onActivityResult.
            intent.putParcelableArrayListExtra("apps", apps);
            intent.putExtra("loadedallworks", true);
            startActivityForResult(intent, REQUEST_APPS);
        }
    };

    /** “添加”：新建工作的菜单（发任务、发公告、签到、更多应用） */
    private View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new CreatWorkDialog(getActivity(), new CreatWorkDialog.CreatSelListener() {
                @Override
                public void new_work() {
                    AppUtil.sendTask(getActivity(), getUser());
                }

                @Override
                public void new_gg() {
                    AppUtil.sendGongGao(getActivity(), getUser().getId());
                }

                @Override
                public void new_qiandao() {
                    AppUtil.sendQianDao(getActivity(), getUser().getId());
                }

                @Override
                public void new_more() {
                    // appItemListener never reads its view argument, so passing null opens the app
                    // list the same way.
                    appItemListener.onClick(null);
                }
            }).show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 应用顺序已由应用列表保存，重新读出
        if (requestCode == REQUEST_APPS && resultCode == android.app.Activity.RESULT_OK && !hidden) {
            // While hidden the reload is skipped, and onHiddenChanged reloads when the tab is
            // shown again.
            loadWorks();
        }
    }

    @Override
    protected void findView() {
        todayTab = (TextView) rootView.findViewById(R.id.work_today);
        allTab = (TextView) rootView.findViewById(R.id.work_all);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.work_list);
    }

    @Override
    protected void setListener() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        todayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs does not re-read the databases. It only swaps which adapter is
                // shown.
                showAll = false;
                showList();
            }
        });
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAll = true;
                showList();
            }
        });
    }
}
