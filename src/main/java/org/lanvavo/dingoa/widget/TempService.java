/*
 * Turns home-screen widget taps into app screens. onStartCommand reads the "action" extra; the
 * four create actions check the stored "automaticlogin" preference and send logged-out users to
 * the launcher through gotoApp, and everyone else to a prefilled activity. The list-item action
 * unpacks the extras Bundle and picks a detail or list screen from its "category" string, while
 * manual refresh shows a toast or asks the application to reload today's work. Every branch except
 * refresh records an "android_widget" Umeng event, and the service calls stopSelf at the end of
 * each command except the two early returns in the list-item branch.
 */
package org.lanvavo.dingoa.widget;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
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
import org.lanvavo.dingoa.activity.SendTaskActivityNew;
import org.lanvavo.dingoa.activity.TaskInfoActivity;
import org.lanvavo.dingoa.activity.TouPiaoActivity;
import org.lanvavo.dingoa.attendance.AttendanceManagementActivity;
import org.lanvavo.dingoa.attendance.AttendanceSignActionActivity;
import org.lanvavo.dingoa.crm.AddCustomerActivity;
import org.lanvavo.dingoa.crm.CRMActivity;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * Has no fields, so nothing carries over between starts; each command is handled only from its
 * Intent and from the shared preferences.
 */
public class TempService extends Service {
    @Override
    public void onCreate() {
        Log.i("service", "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.w("service", "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("service", "onBind");
        // Returning null means binding gives callers no interface, so the service is driven only
        // by start commands that reach onStartCommand.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The result of the superclass call is ignored; this method returns its own restart flag
        // at the end.
        super.onStartCommand(intent, flags, startId);
        // A null or unknown action matches no branch below, so no activity starts and no event is
        // logged; only stopSelf runs.
        String action = intent.getStringExtra("action");
        Log.i("service", "onStartCommand  action =" + action);
        // One map is reused by whichever branch runs; each branch puts a single "entry" value into
        // it before calling onEvent.
        HashMap<String, String> eventMap = new HashMap<>();
        if ("org.lanvavo.dingoa.action.APPWIDGET_CREATE_CALL".equals(action)) {
            //判断用户是否已经登录
            String autoLogin = PrefsUtil.getString2(this, "automaticlogin");
            // Counts as logged out when the preference is missing, empty or exactly "off"; for
            // example "on" passes, while "" and "off" route to gotoApp. The same test is repeated
            // in the report, task, sign and refresh branches.
            boolean isLoggedOut = TextUtils.isEmpty(autoLogin) || "off".equals(autoLogin);
            if(isLoggedOut){
                gotoApp();
            }else{
                // Opens the member picker in single-choice mode (list_type 1, choiceType 1). The
                // from_widget flags let that screen tell it was opened by a widget call.
                Intent intentCall = new Intent(this, SelMemberFragmentActivity.class);
                intentCall.putExtra("list_type", 1);
                intentCall.putExtra("choiceType", 1);
                intentCall.putExtra("titlestr", "选择轻呼对象");
                intentCall.putExtra("hide_noactive", true);
                intentCall.putExtra("from_widget_call",true);
                intentCall.putExtra("from_widget",true);

                // FLAG_ACTIVITY_NEW_TASK is required because a Service is not an Activity context,
                // and Android refuses to start an activity from it without this flag. CLEAR_TOP
                // reuses an existing instance of the target and finishes any activities stacked
                // above it.
                intentCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentCall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentCall);
            }

            // The event is logged whether or not the user was logged in, so it counts widget taps
            // rather than completed actions.
            eventMap.put("entry", "light_call");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget", eventMap);
        } else if ("org.lanvavo.dingoa.action.APPWIDGET_CREATE_REPORT".equals(action)) {
            String autoLogin = PrefsUtil.getString2(this, "automaticlogin");
            boolean isLoggedOut = TextUtils.isEmpty(autoLogin) || "off".equals(autoLogin);
            if(isLoggedOut){
                gotoApp();
            }else{
                // The report flow first goes through the group picker, which is told the target
                // through fromtype "report".
                Intent intentReport = new Intent(this,SelGroupActivity.class);
                intentReport.putExtra("fromtype", "report");
                intentReport.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentReport.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentReport);
            }
            eventMap.put("entry", "workreport");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget", eventMap);
        } else if ("org.lanvavo.dingoa.action.APPWIDGET_CREATE_TASK".equals(action)) {
            String autoLogin = PrefsUtil.getString2(this, "automaticlogin");
            boolean isLoggedOut = TextUtils.isEmpty(autoLogin) || "off".equals(autoLogin);
            if(isLoggedOut){
                gotoApp();
            }else{
                // Fills the recipient extras with the stored userId, nickName and userAvatar, so
                // the new task opens already addressed to the current user.
                Intent intentCreateTask = new Intent(this, SendTaskActivityNew.class);
                intentCreateTask.putExtra("entry", "10");
                intentCreateTask.putExtra("sendtota", true);
                intentCreateTask.putExtra("sendtouserid", PrefsUtil.getString2(this,"userId"));
                intentCreateTask.putExtra("sendtousername",PrefsUtil.getString2(this, "nickName"));
                intentCreateTask.putExtra("sendtouseravatar", PrefsUtil.getString2(this, "userAvatar"));
                intentCreateTask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentCreateTask.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentCreateTask);
            }
            eventMap.put("entry", "task");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget", eventMap);
        } else if ("org.lanvavo.dingoa.action.APPWIDGET_CREATE_SIGN".equals(action)) {
            String autoLogin = PrefsUtil.getString2(this, "automaticlogin");
            boolean isLoggedOut = TextUtils.isEmpty(autoLogin) || "off".equals(autoLogin);
            if(isLoggedOut){
                gotoApp();
            }else{
                // Uses the same group picker as the report flow, but marks it with
                // from_widget_sign instead of a fromtype value.
                Intent intentSign = new Intent(this, SelGroupActivity.class);
                intentSign.putExtra("from_widget_sign",true);
                intentSign.putExtra("from_widget", true);
                intentSign.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentSign.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentSign);
            }
            eventMap.put("entry", "workgroup_sign");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget", eventMap);
        } else if ("org.lanvavo.dingoa.action.APPWIDGET_JUMP_LOGO".equals(action)) {
            // Has no login check because the launcher screen handles both logged-in and logged-out
            // users.
            gotoApp();
            eventMap.put("entry", "others");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget", eventMap);
        } else if ("org.lanvavo.dingoa.action.APPWIDGET_REFRESH_MANUAL".equals(action)) {
            // 若未登录，则提示
            String autoLogin = PrefsUtil.getString2(this, "automaticlogin");
            // Refresh is the only branch that logs no Umeng event; when logged out it shows a
            // toast and starts nothing.
            boolean isLoggedOut = TextUtils.isEmpty(autoLogin) || "off".equals(autoLogin);
            if (isLoggedOut) {
                ToastUtil.showLongToast(this, "登陆后，才可同步数据");
            } else {
                // The widget is put into its loading view before DingdingApplication is asked to
                // fetch today's work. The cast below requires the application class to be
                // DingdingApplication.
                WorksRemoteViews worksRemoteViews = new WorksRemoteViews(this);
                worksRemoteViews.loading();
                ((DingdingApplication)getApplicationContext()).getTodayWork();
            }
        } else if ("org.lanvavo.dingoa.action.APPWIDGET_JUMP_LISTITEM".equals(action)) {
            Bundle bd = intent.getExtras();
            if(null == bd){
                // Returns before stopSelf and before the event is logged, so an item with no
                // extras records nothing.
                return START_STICKY_COMPATIBILITY;
            }
            // Missing numbers default to 0, missing booleans to false and missing strings to null.
            String entry = bd.getString("category");
            int id = bd.getInt("id", 0);
            long creattime = bd.getLong("work_creattime", 0);
            boolean bmultiwork = bd.getBoolean("bmultiwork");
            int multi_task_id = bd.getInt("multi_task_id", 0);
            String workContent = bd.getString("workcontent");
            String workgroupId = bd.getString("workgroup_id");
            String teamId = bd.getString("team_id");
            boolean bmultiReport = bd.getBoolean("bmultireport");
            String periodSummaryName = bd.getString("period_summary_name");
            // An item with neither an id nor a creation time is ignored, except category "18",
            // whose customer-manager path needs no id. For example, id 0, creattime 0 and category
            // "7" returns here; id 0, creattime 0 and category "18" goes on.
            if (0 == id && 0 == creattime && !entry.equals("18")) {
                return START_STICKY_COMPATIBILITY;
            }
            if ("6".equals(entry)) {// 审批
                Intent intent_approve_detail = new Intent(this, ApproveDetailNewActivity.class);
                intent_approve_detail.putExtra("approve_id", id);
                intent_approve_detail.putExtra("work_creattime", creattime);
                // The multi-task id is forwarded as the String copy_from_uid only when it is
                // positive; 0 means the item has none.
                if(multi_task_id>0) {
                    intent_approve_detail.putExtra("copy_from_uid", String.valueOf(multi_task_id));
                }
                intent_approve_detail.putExtra("from_widget",true);
                intent_approve_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_approve_detail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_approve_detail);
            } else if ("7".equals(entry)) {// 汇报
                // bmultireport chooses between the list of new reports and the detail of the
                // single report with this id.
                if(bmultiReport){
                    Intent multiReportIntent = new Intent(this, ReportListActivity2.class);
                    multiReportIntent.putExtra("titlestr", "新的汇报");
                    multiReportIntent.putExtra("multi_wait_report", true);
                    multiReportIntent.putExtra("type", 1);
                    multiReportIntent.putExtra("from_widget",true);
                    multiReportIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    multiReportIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(multiReportIntent);
                }else{
                    Intent intent_report_info = new Intent(this, ReportInfoNewActivity.class);
                    intent_report_info.putExtra("report_id", id);
                    intent_report_info.putExtra("work_creattime", creattime);
                    if(multi_task_id>0)
                        intent_report_info.putExtra("copy_from_uid", String.valueOf(multi_task_id));
                    intent_report_info.putExtra("from_widget",true);
                    intent_report_info.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent_report_info.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent_report_info);
                }
            } else if ("8".equals(entry)) {// 记事
                Intent intent_note_info = new Intent(this, NoteActivity.class);
                intent_note_info.putExtra("entry", "1");
                // The note screen takes its id as a String, while the approval and report screens
                // take it as an int.
                intent_note_info.putExtra("nId", String.valueOf(id));
                intent_note_info.putExtra("type", "3");
                intent_note_info.putExtra("work_creattime", creattime);
                intent_note_info.putExtra("from_widget",true);
                intent_note_info.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_note_info.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_note_info);
            } else if ("11".equals(entry)) {// okr
                Intent intent_okr_info = new Intent(this, OKRInfoActivity.class);
                intent_okr_info.putExtra("entry", "1");
                intent_okr_info.putExtra("okr_id", String.valueOf(id));
                intent_okr_info.putExtra("work_creattime", creattime);
                intent_okr_info.putExtra("from_widget",true);
                intent_okr_info.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_okr_info.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_okr_info);
            } else if ("12".equals(entry)) {// 投票
                Intent intent_vote_info = new Intent(this, TouPiaoActivity.class);
                intent_vote_info.putExtra("vote_id", String.valueOf(id));
                intent_vote_info.putExtra("work_creattime", creattime);
                intent_vote_info.putExtra("from_widget",true);
                intent_vote_info.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_vote_info.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_vote_info);
            } else if ("9".equals(entry)) {// 公告
                Intent intent_gonggao_info = new Intent(this, GongGaoInfoActivity.class);
                // Passes the item's workgroup_id extra as groupid beside the int id.
                intent_gonggao_info.putExtra("id", id);
                intent_gonggao_info.putExtra("groupid", workgroupId);
                intent_gonggao_info.putExtra("work_creattime", creattime);
                intent_gonggao_info.putExtra("from_widget",true);
                intent_gonggao_info.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_gonggao_info.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent_gonggao_info);
            } else if ("16".equals(entry)){// 考勤审批
                // Category "16" passes a String id and a fixed sign_type of 10, and sets neither
                // work_creattime nor from_widget, unlike the other detail screens.
                Intent gotoDetail = new Intent(this, AttendanceManagementActivity.class);
                gotoDetail.putExtra("id",String.valueOf(id));
                gotoDetail.putExtra("sign_type",10);
                gotoDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                gotoDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gotoDetail);
            }else if ("17".equals(entry)) {
                // Logs its own Umeng event through BaseUtil in addition to the shared one logged
                // after the switch.
                BaseUtil.setUmengEvent(this,"480_kaoqin_jinru");
                Intent gotoDetail = new Intent(this,AttendanceSignActionActivity.class);
                // The item's fields are remapped: id becomes team_id, the team_id extra becomes
                // group_id and workgroup_id becomes schedule_id. For example id 5, team_id "a" and
                // workgroup_id "b" give team_id "5", group_id "a" and schedule_id "b".
                gotoDetail.putExtra("team_id", String.valueOf(id));
                gotoDetail.putExtra("group_id", teamId);
                gotoDetail.putExtra("schedule_id", workgroupId);
                gotoDetail.putExtra("from", 0);
                gotoDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                gotoDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gotoDetail);
            } else if ("18".equals(entry)) {// 客户提醒
                // A period_summary_name of "customer_manager" starts the add-customer flow; the
                // customer_manager_v3_red preference is set to true before either screen opens.
                if(periodSummaryName!=null&&periodSummaryName.equals("customer_manager")){//添加客户
                    PrefsUtil.putBoolean2(TempService.this,"customer_manager_v3_red",true);
                    //如果某用户已经有公司了，那么再添加客户的时候，默认就是在这个公司下的客户
                    if(PrefsUtil.getBoolean2(this,PrefsUtil.getString2(this,"userId")+"hascompany")){
                        AddCustomerActivity.startActionFromService(this,null,"today");
                    }else{
                        CRMActivity.startActionFromservie(this,null,getResources().getString(R.string.add_customer),"today","1","person","");
                    }
                }else{
                    // Otherwise the company group for the stored userId is read from the local
                    // group database. If one exists, CRM opens in company scope with that group;
                    // if not, it opens in person scope with null, with the item id as a String in
                    // both cases.
                    String userId = PrefsUtil.getString2(this, "userId");
                    GroupListDBClient client = GroupListDBClient.get(this);
                    Group company = client.getCompany(userId);
                    if (company != null) {
                        CRMActivity.startActionFromservie(this, company,getResources().getString(R.string.customer_company), "1", "2", "company",String.valueOf(id));
                    } else {
                        CRMActivity.startActionFromservie(this, null, getResources().getString(R.string.customer_mine), "1", "2", "person",String.valueOf(id));
                    }
                }
            }else {
                // Reached by any category not matched above.
                if (bmultiwork) {// 若是最新工作
                    // With a positive id, the detail screen is keyed by multi_task_id, not by id;
                    // otherwise the multi-work list is loaded from the database for the item's
                    // creation time.
                    if (id > 0) {// 有工作Id,则跳转新的详情界面，若否则显示最新工作列表界面
                        Intent gotoDetail = new Intent(this, MultiworkListActivity2.class);
                        gotoDetail.putExtra("multi_work_id", String.valueOf(multi_task_id));
                        gotoDetail.putExtra("workcontent", workContent);
                        gotoDetail.putExtra("from_widget",true);
                        gotoDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        gotoDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(gotoDetail);
                    } else {
                        Intent gotoMulti = new Intent(this, MultiworkListActivity.class);
                        gotoMulti.putExtra("work_creattime", creattime);
                        gotoMulti.putExtra("load_db", true);// 从数据库中加载数据
                        gotoMulti.putExtra("from_widget",true);
                        gotoMulti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        gotoMulti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(gotoMulti);
                    }
                } else {
                    // Ordinary work items open the task detail with the int id and the creation
                    // time.
                    Intent intent_task_info = new Intent(this, TaskInfoActivity.class);
                    intent_task_info.putExtra("work_id", id);
                    intent_task_info.putExtra("work_creattime", creattime);
                    intent_task_info.putExtra("from_widget",true);
                    intent_task_info.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent_task_info.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent_task_info);
                }
            }
            // Every list-item tap is logged as "others", the same entry the logo tap uses.
            eventMap.put("entry", "others");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget", eventMap);
        }
        // Runs for every action, including unknown ones, so the service does not stay alive after
        // its one start. START_STICKY_COMPATIBILITY only matters if the process is killed before
        // this line.
        stopSelf();
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Brings the app up the way the home-screen icon would. Any exception while getting or
     * starting the launch intent is caught, so onStartCommand still reaches stopSelf.
     */
    private void gotoApp(){
        try {
            Intent startIntent = getPackageManager().getLaunchIntentForPackage("org.lanvavo.dingoa");
            // setFlags replaces any flags on the returned intent. NEW_TASK is needed from a
            // service context, and RESET_TASK_IF_NEEDED brings an existing task to the front when
            // the app is already running.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // ACTION_MAIN with CATEGORY_LAUNCHER matches the launcher's own intent, so an existing
            // task is resumed rather than a second copy being stacked on it.
            startIntent.setAction(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(startIntent);
        } catch (Exception e) {

        }
    }

}
