/*
 * Drives a home-screen widget that lists today's work and offers shortcut buttons. onUpdate builds
 * a WorksRemoteViews, wires its click and list intents, picks the empty-state text from the saved
 * login flag and pushes it to the widgets. onReceive matches the incoming action against the
 * ACTION_* strings: the logo opens the app's launcher screen, refresh shows a loading state and
 * asks the application object for today's work, the four create buttons open pickers, and a
 * list-row click opens a detail screen chosen by the row's category. onEnabled and onDisabled send
 * one analytics event each.
 */
package org.lanvavo.dingoa.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.ApproveDetailNewActivity;
import org.lanvavo.dingoa.activity.GongGaoInfoActivity;
import org.lanvavo.dingoa.activity.MultiworkListActivity;
import org.lanvavo.dingoa.activity.MultiworkListActivity2;
import org.lanvavo.dingoa.activity.NoteActivity;
import org.lanvavo.dingoa.activity.OKRInfoActivity;
import org.lanvavo.dingoa.activity.ReportInfoNewActivity;
import org.lanvavo.dingoa.activity.ReportListActivity2;
import org.lanvavo.dingoa.activity.SelGroupActivity;
import org.lanvavo.dingoa.activity.SelMemberFragmentActivity;
import org.lanvavo.dingoa.activity.TaskInfoActivity;
import org.lanvavo.dingoa.activity.TouPiaoActivity;
import org.lanvavo.dingoa.attendance.AttendanceManagementActivity;
import org.lanvavo.dingoa.crm.AddCustomerActivity;
import org.lanvavo.dingoa.crm.CRMActivity;
import org.lanvavo.dingoa.crm.StoreCRMFollowListActivity;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * 窗口小部件
 */
public class WorksAppWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "WorksAppWidgetProvider";

    /**
     * Action names that onReceive compares against the received intent's action. WorksRemoteViews
     * puts these same strings into an "action" extra on the click intents it sends to TempService.
     */
    public static final String ACTION_JUMP_LOGO = "org.lanvavo.dingoa.action.APPWIDGET_JUMP_LOGO";
    public static final String ACTION_REFRESH_MANUAL = "org.lanvavo.dingoa.action.APPWIDGET_REFRESH_MANUAL";
    public static final String ACTION_CREATE_CALL = "org.lanvavo.dingoa.action.APPWIDGET_CREATE_CALL";
    public static final String ACTION_CREATE_REPORT = "org.lanvavo.dingoa.action.APPWIDGET_CREATE_REPORT";
    public static final String ACTION_CREATE_TASK = "org.lanvavo.dingoa.action.APPWIDGET_CREATE_TASK";
    public static final String ACTION_CREATE_SIGN = "org.lanvavo.dingoa.action.APPWIDGET_CREATE_SIGN";

    /**
     * onReceive only logs this action and does no refresh work.
     */
    public static final String ACTION_REFRESH_AUTO = "org.lanvavo.dingoa.action.APPWIDGET_REFRESH_AUTO";
    public static final String ACTION_JUMP_LISTITEM = "org.lanvavo.dingoa.action.APPWIDGET_JUMP_LISTITEM";


    public static final String EXT_DATA = "ext_data";

    /**
     * Handles both the custom widget actions and the system widget broadcasts. Custom actions are
     * routed by the if/else chain, and every path that does not return early ends in
     * super.onReceive.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // This is the only comparison that ignores case. Every later branch uses a case-sensitive
        // equals.
        if (ACTION_JUMP_LOGO.equalsIgnoreCase(intent.getAction())) {
            //打开主menu
            gotoApp(context);

        } else if (ACTION_REFRESH_MANUAL.equals(intent.getAction())) {
            //手动刷新
            String autoEnable = PrefsUtil.getString2(context, "automaticlogin");
            // The user counts as logged out when the "automaticlogin" preference is missing, empty
            // or exactly "off". Any other value, for example "on", counts as logged in. The same
            // test is repeated in each create branch and in onUpdate.
            boolean notLogin = TextUtils.isEmpty(autoEnable) || "off".equals(autoEnable);
            if (notLogin) {
                // A logged-out refresh only shows a toast. The return also skips super.onReceive,
                // which has nothing to handle for a custom action.
                ToastUtil.showLongToast(context, "登陆后，才可同步数据");
                return;
            } else {
                //开始loading
                WorksRemoteViews remoteViews = new WorksRemoteViews(context);
                // The refresh button is swapped for the loading indicator before the fetch starts.
                // loadComplete in WorksRemoteViews is the call that swaps it back.
                remoteViews.loading();

                ((DingdingApplication) context.getApplicationContext()).getTodayWork();
            }

        } else if (ACTION_CREATE_CALL.equals(intent.getAction())) {
            //创建打电话
            String autoEnable = PrefsUtil.getString2(context, "automaticlogin");
            // For the create shortcuts, a logged-out user is sent to the app's launcher screen
            // instead of to the picker.
            boolean notLogin = TextUtils.isEmpty(autoEnable) || "off".equals(autoEnable);
            if (notLogin) {
                gotoApp(context);
                return;
            } else {
                // Opens the member picker configured for choosing who to call, with list_type 1,
                // choiceType 1 and inactive members hidden. The two from_widget flags let the
                // picker know it was started from the widget.
                Intent intent2See = new Intent(context, SelMemberFragmentActivity.class);
                intent2See.putExtra("list_type", 1);
                intent2See.putExtra("choiceType", 1);
                intent2See.putExtra("titlestr", "选择轻呼对象");
                intent2See.putExtra("hide_noactive", true);
                intent2See.putExtra("from_widget_call", true);
                intent2See.putExtra("from_widget", true);
                // FLAG_ACTIVITY_NEW_TASK is required because a broadcast receiver's context is not
                // an activity. CLEAR_TOP removes any activities stacked above an existing instance
                // of the picker.
                intent2See.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent2See);
            }

        } else if (ACTION_CREATE_REPORT.equals(intent.getAction())) {
            //创建汇报
            String autoEnable = PrefsUtil.getString2(context, "automaticlogin");
            boolean notLogin = TextUtils.isEmpty(autoEnable) || "off".equals(autoEnable);
            if (notLogin) {
                gotoApp(context);
                return;
            } else {
                // Reports start from the group picker, with fromtype "report" selecting that flow.
                Intent intent2See = new Intent(context, SelGroupActivity.class);
                intent2See.putExtra("fromtype", "report");
                intent2See.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent2See);
            }

        } else if (ACTION_CREATE_TASK.equals(intent.getAction())) {
            //创建任务
            String autoEnable = PrefsUtil.getString2(context, "automaticlogin");
            boolean notLogin = TextUtils.isEmpty(autoEnable) || "off".equals(autoEnable);
            if (notLogin) {
                gotoApp(context);
                return;
            } else {
                // Tasks reuse the member picker, this time with list_type 2, the executor title
                // and the task flags. This distinguishes it from the call picker above.
                Intent intent2See = new Intent(context, SelMemberFragmentActivity.class);
                intent2See.putExtra("list_type", 2);
                intent2See.putExtra("selme", true);
                intent2See.putExtra("first_me", false);
                intent2See.putExtra("for_task", true);
                intent2See.putExtra("entry", "1");
                intent2See.putExtra("titlestr", "执行人");
                intent2See.putExtra("from_widget", true);
                intent2See.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent2See);
            }

        } else if (ACTION_CREATE_SIGN.equals(intent.getAction())) {
            //创建签到
            String autoEnable = PrefsUtil.getString2(context, "automaticlogin");
            boolean notLogin = TextUtils.isEmpty(autoEnable) || "off".equals(autoEnable);
            if (notLogin) {
                gotoApp(context);
                return;
            } else {
                // Sign-in shares the group picker with reports and is told apart only by the
                // from_widget_sign extra.
                Intent intent2See = new Intent(context, SelGroupActivity.class);
                intent2See.putExtra("from_widget_sign", true);
                intent2See.putExtra("from_widget", true);
                intent2See.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent2See);
            }

        } else if (ACTION_REFRESH_AUTO.equals(intent.getAction())) {
            Log.d(TAG, "-- APPWIDGET_REFRESH_AUTO --");
            //自动刷新

        } else if (ACTION_JUMP_LISTITEM.equals(intent.getAction())) {
            Log.d(TAG, "-- ACTION_JUMP_LISTITEM --");
            // A row click with no extras is ignored.
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            String category = bundle.getString("category");
            // Missing numeric extras default to 0, and missing booleans default to false.
            int id = bundle.getInt("id", 0);
            long work_creattime = bundle.getLong("work_creattime", 0);
            boolean bMultiWork = bundle.getBoolean("bmultiwork");
            int multi_task_id = bundle.getInt("multi_task_id", 0);
            String workcontent = bundle.getString("workcontent");
            String workgroup_id = bundle.getString("workgroup_id");
            String team_id = bundle.getString("team_id");
            String period_summary_name = bundle.getString("period_summary_name");
            boolean bMultiReport = bundle.getBoolean("bmultireport");

            // A row needs a nonzero id or a nonzero creation time. With both at 0 there is nothing
            // to open, so nothing is started.
            if (id == 0 && work_creattime == 0) {
                return;
            }

            // category is matched as a string in the order 6, 7, 8, 11, 12, 9, 16, 17, 18. Only
            // when none of these match does bMultiWork decide the target. A null category or any
            // other value falls through to that test.
            if ("6".equals(category)) {
                //审批
                Intent intent0 = new Intent(context, ApproveDetailNewActivity.class);
                intent0.putExtra("approve_id", id);
                intent0.putExtra("work_creattime", work_creattime);
                // copy_from_uid is added only for a positive multi_task_id, sent as a string. For
                // example, 42 becomes "42".
                if (multi_task_id > 0) {
                    intent0.putExtra("copy_from_uid", String.valueOf(multi_task_id));
                }
                intent0.putExtra("from_widget", true);
                intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent0);

            } else if ("7".equals(category)) {
                //汇报
                if (bMultiReport) {
                    // With bmultireport set, the report list opens in place of a single report,
                    // and the row id is not passed.
                    Intent intent0 = new Intent(context, ReportListActivity2.class);
                    intent0.putExtra("titlestr", "新的汇报");
                    intent0.putExtra("multi_wait_report", true);
                    intent0.putExtra("type", 1);
                    intent0.putExtra("from_widget", true);
                    intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent0);
                } else {
                    Intent intent0 = new Intent(context, ReportInfoNewActivity.class);
                    intent0.putExtra("report_id", id);
                    intent0.putExtra("work_creattime", work_creattime);
                    if (multi_task_id > 0) {
                        intent0.putExtra("copy_from_uid", String.valueOf(multi_task_id));
                    }
                    intent0.putExtra("from_widget", true);
                    intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent0);
                }

            } else if ("8".equals(category)) {
                //笔记
                Intent intent1 = new Intent(context, NoteActivity.class);
                intent1.putExtra("entry", "1");
                // Each target screen reads its own key and type. Here the id is sent as a string
                // under "nId", while the announcement and task branches send it as an int.
                intent1.putExtra("nId", String.valueOf(id));
                intent1.putExtra("type", "3");
                intent1.putExtra("work_creattime", work_creattime);
                intent1.putExtra("from_widget", true);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent1);

            } else if ("11".equals(category)) {
                //OKR,考核
                Intent intent1 = new Intent(context, OKRInfoActivity.class);
                intent1.putExtra("entry", "1");
                intent1.putExtra("okr_id", String.valueOf(id));
                intent1.putExtra("work_creattime", work_creattime);
                intent1.putExtra("from_widget", true);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent1);

            } else if ("12".equals(category)) {
                //投票
                Intent intent1 = new Intent(context, TouPiaoActivity.class);
                intent1.putExtra("vote_id", String.valueOf(id));
                intent1.putExtra("work_creattime", work_creattime);
                intent1.putExtra("from_widget", true);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent1);

            } else if ("9".equals(category)) {
                //公告
                Intent intent2 = new Intent(context, GongGaoInfoActivity.class);
                intent2.putExtra("id", id);
                intent2.putExtra("groupid", workgroup_id);
                intent2.putExtra("work_creattime", work_creattime);
                intent2.putExtra("from_widget", true);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent2);

            } else if ("16".equals(category)) {
                //管理员考勤管理
                Intent intent1 = new Intent(context, AttendanceManagementActivity.class);
                // Both attendance categories open the same screen and differ by sign_type: 10 here
                // and 9 for category 17. Unlike most other branches, they do not send
                // work_creattime or from_widget.
                intent1.putExtra("id", String.valueOf(id));
                intent1.putExtra("sign_type", 10);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent1);

            } else if ("17".equals(category)) {
                //统计考勤
                BaseUtil.setUmengEvent(context, "480_kaoqin_jinru");
                Intent intent1 = new Intent(context, AttendanceManagementActivity.class);
                intent1.putExtra("id", String.valueOf(id));
                intent1.putExtra("team_id", team_id);
                intent1.putExtra("has_bottom_line", true);
                intent1.putExtra("sign_type", 9);
                intent1.putExtra("entrance", "0");
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent1);

            } else if ("18".equals(category)) {
                //客户跟踪
                if (period_summary_name != null && period_summary_name.equals("customer_manager")) {
                    //v3客户管理
                    PrefsUtil.putBoolean2(context, "customer_manager_v3_red", true);
                    // The company flag is a boolean stored under the user id followed by
                    // "hascompany". For user id "abc", the key is "abchascompany". A true value
                    // opens the add-customer screen; otherwise the CRM screen opens with the
                    // add-customer title.
                    boolean company_version = PrefsUtil.getBoolean2(context, PrefsUtil.getString2(context, "userId") + "hascompany");
                    if (company_version) {
                        AddCustomerActivity.startActionFromService(context, null, "today");
                    } else {
                        CRMActivity.startActionFromservie(context, null, context.getResources().getString(R.string.add_customer), "today", "1", "person", "");
                    }
                } else {
                    Intent intent1 = new Intent(context, StoreCRMFollowListActivity.class);
                    // This follow-up list gets only NEW_TASK, without CLEAR_TOP.
                    context.startActivity(intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }

            } else if (bMultiWork) {
                // A positive id opens the multi-work list by multi_task_id, not by id. Otherwise
                // the other list opens and is loaded from the local database by creation time.
                if (id > 0) {
                    //多人任务(多人事务)
                    Intent intent3 = new Intent(context, MultiworkListActivity2.class);
                    intent3.putExtra("multi_work_id", String.valueOf(multi_task_id));
                    intent3.putExtra("workcontent", workcontent);
                    intent3.putExtra("from_widget", true);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent3);
                } else {
                    //多人转单（多人事务）
                    Intent intent3 = new Intent(context, MultiworkListActivity.class);
                    intent3.putExtra("work_creattime", work_creattime);
                    intent3.putExtra("load_db", true);
                    intent3.putExtra("from_widget", true);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent3);
                }

            } else {
                //工作任务/日程
                Intent intent2 = new Intent(context, TaskInfoActivity.class);
                // This is the default for any row that is neither a listed category nor
                // multi-work. For example, category null, bmultiwork false and id 15 opens the
                // task screen with work_id 15.
                intent2.putExtra("work_id", id);
                intent2.putExtra("work_creattime", work_creattime);
                intent2.putExtra("from_widget", true);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent2);
            }

        } else {
            // System widget broadcasts also reach this branch, because none of them match a custom
            // action. The line below still hands them on.
            System.out.println("Unknown Recevicer: " + intent.getAction());
        }
        // AppWidgetProvider's own onReceive dispatches the system widget broadcasts to onUpdate,
        // onDeleted, onEnabled and onDisabled.
        super.onReceive(context, intent);
    }

    /**
     * Builds the full widget view and pushes it. Click intents and the list adapter are bound
     * before the empty-state text is chosen.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d(TAG, "onUpdate()");

        // On API levels below 14, the method returns without pushing any view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.e(TAG, "Not support version less than 14!!!");
            return;
        }

        // The constructor reads the ids of every instance of this provider. The set_empty_* calls
        // below push the view to those ids right away.
        WorksRemoteViews remoteViews = new WorksRemoteViews(context);
        remoteViews.setOnLogoClickPendingIntent();
        remoteViews.setOnRefreshClickPendingIntent();
        remoteViews.setOnWorkTypeClickPendingIntent();
        remoteViews.bindListViewAdapter();

        String autoEnable = PrefsUtil.getString2(context, "automaticlogin");
        boolean notLogin = TextUtils.isEmpty(autoEnable) || "off".equals(autoEnable);
        // The logged-out check sets which text view the list shows when it has no rows.
        if (notLogin) {
            remoteViews.set_empty_notlogin();
        } else {
            remoteViews.set_empty_nowork();
        }

        // This second push targets only the ids this update was called for.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Called when the first instance of the widget is added. It sends the analytics event
     * "add_android_widget" with action "widget_add".
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "widget_add");
        MobclickAgent.onEvent(context, "add_android_widget", map);
    }

    /**
     * Called when the last instance is removed. It sends the same event id as onEnabled,
     * distinguished by action "widget_delete".
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "widget_delete");
        MobclickAgent.onEvent(context, "add_android_widget", map);
    }

    /**
     * 跳转应用
     */
    private void gotoApp(Context context) {
        try {

            // Builds the app's launcher intent and starts it as the main launcher entry in a new
            // or reset task. Any exception, including a missing launch intent, is caught and only
            // logged.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("org.lanvavo.dingoa");
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Exception e =" + e);
        }
    }
}
