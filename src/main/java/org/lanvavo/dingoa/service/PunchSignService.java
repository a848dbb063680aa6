/*
 * Runs one attendance punch in the background. A start intent supplies the user, task and schedule
 * ids, and a chat tip also supplies a punch log id, require time and work date. The service asks
 * the application for a location fix and waits for the location broadcast. It then requests the
 * task detail, picks and classifies the punch log to act on, checks place and Wi‑Fi, and submits
 * the punch. Both requests share one RequestManager whose listener routes responses by request id,
 * 430 for detail and 398 for punch. isStart blocks overlapping runs until endPunchSign clears it
 * and stops the service.
 */
package org.lanvavo.dingoa.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseFragmentActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.attendance.AttErrorDialogActivity;
import org.lanvavo.dingoa.attendance.AttSignSuccessDialogActivity;
import org.lanvavo.dingoa.attendance.AttendanceSignDetailEntity;
import org.lanvavo.dingoa.attendance.AttendanceSignDetailLocationEntity;
import org.lanvavo.dingoa.attendance.Wifi;
import org.lanvavo.dingoa.entity.Position;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.ActivityStack;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.net.RequestManager;
import xtom.frame.BaseManager;
import xtom.frame.util.LogUtil;
import xtom.frame.util.ToastUtil;

/**
 * 自动打卡 服务
 */
public class PunchSignService extends Service{

    /**
     * 自动打卡 服务
     * 传参：  userId 及考勤组taskId
     */
    private static final String ACTION_FOO = "org.lanvavo.dingoa.service.action.FOO";
    /**
     * Intent extra keys for the user id, task id and schedule id, written by the static start
     * helpers and read back in onHandleIntent.
     */
    private static final String EXTRA_PARAM1 = "org.lanvavo.dingoa.service.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "org.lanvavo.dingoa.service.extra.PARAM2";
    private static final String EXTRA_PARAM3 = "org.lanvavo.dingoa.service.extra.PARAM3";
    private static final String TAG = "PunchSignService 自动打卡";
    /**
     * Action used by startChatPunchTips; a run started with it sets isChatTipsPunch, which is what
     * makes failure codes 6 and 7 reachable.
     */
    private static final String ACTION_CHAT_TIPS = "org.lanvavo.dingoa.service.action.ChatPunch";

    private String userid;
    private String taskid;
    private String scheduleId;
    private BroadcastReceiver mReceiver;
    private int loc_status;
    private Position position;
    /**
     * Read from every start intent in onStartCommand, even one that arrives while a run is active;
     * it turns on Wi‑Fi matching, the one-hour window, silent failures and the EventBus done
     * message.
     */
    private boolean isAutoPunch;
    /**
     * Filled by getCurWifiInfo with the SSID and the upper-cased BSSID, or with empty strings when
     * Wi‑Fi is off.
     */
    private String wifiCode, wifiName;
    /**
     * Makes only the first successful location broadcast of a run request the task detail;
     * handleActionFoo resets it to false.
     */
    private boolean isGetDetail;
    private AttendanceSignDetailEntity signDetailInfo;
    private String detailId;    //详细信息id
    private String requreTime;  //当前需要考勤时间
    private String workDate;
    private RequestManager netWorker;
    /**
     * Indexed by the doPunchFailed code: 0 photo needed, 1 out of range, 2 punch failed, 3 no
     * network, 4 location failed, 5 attendance over today, 6 rule expired, 7 already punched.
     */
    private String[] fileMsgs = {"需要添加照片备注才能打卡哟~","打卡失败，不在考勤范围内",
            "打卡失败","无网络连接，请检查网络设置","定位失败，您可能禁止了盯盯应用的定位权限，请在安全设置中开启",
            "今日考勤已结束","该打卡规则已过期","您已经打过卡了"};
    //0 上班 1下班 2ORWORK 与考勤组任务有关
    private final String WORKSTART = "0";
    private final String WORKEND = "1";
    private final String WORKFREE = "2";
    //0 无效 1有效 2迟到 3早退
    private final String PUNCHEMPTY = "0";
    private final String PUNCHNORMAL = "1";
    private final String PUNCHELATE = "2";  //迟到
    private final String PUNCHEARLY = "3";  //早退
    private final String TYPENULL = "-1";   //下班打卡时无下次打卡类型
    private AttendanceSignDetailEntity.PunchLogs currentPunch; //当前要 打卡的数据实体
    /**
     * Set during classification in freshSignInfoView and passed to the success dialog; 4 ends the
     * run with code 5, and 0 ends a chat tip run with code 6.
     */
    private int signStatus = 1; // 0 三种状态以外 1正常 2迟到 3早退 4无效
    private boolean isStart = false;    //定位开始
    private boolean isChatTipsPunch;    //消息触发的打卡操作标记

    /**
     * Starts a manual punch; no isautopunch extra is added, so onStartCommand reads it as false.
     */
    public static void startActionFoo(Context context, String userid,String taskId, String scheduleId){
        Intent intent = new Intent(context, PunchSignService.class);
        intent.setAction(ACTION_FOO);
        intent.putExtra(EXTRA_PARAM1, userid);
        intent.putExtra(EXTRA_PARAM2, taskId);
        intent.putExtra(EXTRA_PARAM3, scheduleId);
        context.startService(intent);
    }

    public static void startActionFoo(Context context, String userid,String taskId, String scheduleId, boolean isAutoPunch){
        Intent intent = new Intent(context, PunchSignService.class);
        intent.setAction(ACTION_FOO);
        intent.putExtra(EXTRA_PARAM1, userid);
        intent.putExtra(EXTRA_PARAM2, taskId);
        intent.putExtra(EXTRA_PARAM3, scheduleId);
        intent.putExtra("isautopunch", isAutoPunch);
        context.startService(intent);
    }

    /**
     * detailId lets freshSignInfoView prefer the punch log whose id matches the tapped chat tip.
     */
    public static void startChatPunchTips(Context context, String userid,String taskId, String scheduleId,
                                          String detailId, String requreTime, String workDate){
        Intent intent = new Intent(context, PunchSignService.class);
        intent.setAction(ACTION_CHAT_TIPS);
        intent.putExtra(EXTRA_PARAM1, userid);
        intent.putExtra(EXTRA_PARAM2, taskId);
        intent.putExtra(EXTRA_PARAM3, scheduleId);
        intent.putExtra("detail_id", detailId);
        intent.putExtra("require_time", requreTime);
        intent.putExtra("work_date", workDate);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.logDebug(TAG, "onStartCommand");
        // A null intent counts as not automatic.
        isAutoPunch = intent != null && intent.getBooleanExtra("isautopunch", false);
        // While a run is active the new intent's data is dropped: an auto start posts a punchDelay
        // "5" message on EventBus and a manual start only shows a "busy" toast.
        if(!isStart){
            onHandleIntent(intent);
        }else{
            if(isAutoPunch){
                JSONObject mj = new JSONObject();
                try {
                    mj.put("punchDelay", "5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(mj);
            }else{
                ToastUtil.showLongToast(getApplicationContext(), "正在打卡，请稍后再试");
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 自启动时取 intent 传递的数据
     */
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Set for every non-null intent before the action check, so an intent with another
            // action clears it without starting a run.
            isChatTipsPunch = ACTION_CHAT_TIPS.equals(action);
            if (ACTION_FOO.equals(action)) {
                final String userid = intent.getStringExtra(EXTRA_PARAM1);
                final String taskId = intent.getStringExtra(EXTRA_PARAM2);
                final String scheduleId= intent.getStringExtra(EXTRA_PARAM3);
                // Clears the chat tip fields so a manual run never reuses an earlier tip's
                // detailId.
                detailId = null; requreTime = null; workDate =null;
                handleActionFoo(userid, taskId, scheduleId);
            }else if(ACTION_CHAT_TIPS.equals(action)){
                final String userid = intent.getStringExtra(EXTRA_PARAM1);
                final String taskId = intent.getStringExtra(EXTRA_PARAM2);
                final String scheduleId= intent.getStringExtra(EXTRA_PARAM3);
                detailId = intent.getStringExtra("detail_id");
                requreTime = intent.getStringExtra("require_time");
                workDate = intent.getStringExtra("work_date");
                handleActionFoo(userid, taskId, scheduleId);
            }
        }
    }

    private void handleActionFoo(String userid, String taskid,String scheduleId) {
        this.taskid = taskid;
        this.userid = userid;
        this.scheduleId = scheduleId;
        // Set before the location request so any start arriving during the asynchronous steps is
        // turned away in onStartCommand.
        isStart = true;
        isGetDetail = false;
        get_loc_M();

    }

    private void get_loc_M() {
        // Drops the previous run's results so the detail parse, scope check and success dialog
        // read only this run's data.
        signDetailInfo = null;
        currentPunch = null;
        position = null;
        // Shows a spinner on the top activity only if it is a BaseActivity or
        // BaseFragmentActivity; doPunchFailed and doPunchSuccess hide it.
        showProgressdialog(getApplicationContext());
        boolean isloc_per = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Without fine location permission no fix is requested and the run ends with code 4, the
        // location failure message.
        if(!isloc_per){
            doPunchFailed(4);
        }else{
            ((DingdingApplication) getApplicationContext()).nowgetlocation();
            loc_status = 1;
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the service's whole lifetime and unregistered in onDestroy, so it is in
        // place before the first get_loc_M call.
        IntentFilter intentFilter = new IntentFilter("org.lanvavo.dingoa.location");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action=intent.getAction();
                if ("org.lanvavo.dingoa.location".equals(action)) {
                    boolean suc=intent.getBooleanExtra("success", false);
                    LogUtil.logDebug(TAG,"org.lanvavo.dingoa.location suc ="+suc);
                    if(suc){
                        // The position is taken from the application on every successful
                        // broadcast, but the detail request is sent only once per run.
                        position=((DingdingApplication) getApplicationContext()).getPosition();
                        if (!isGetDetail){
                            getSignDetail(userid, taskid);
                            isGetDetail = true;
                        }
                    }else{
                        //定位失败
                        doPunchFailed(4);
                    }
                }
            }
        };
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Creates the shared RequestManager and its listener on first use; every response then reaches
     * OnTaskExecuteListener, which dispatches by request id.
     */
    private void getDataFromServer2(NetRequest request) {
        if (netWorker == null) {
            netWorker = new RequestManager(this, 5);
            netWorker.setListener(new OnTaskExecuteListener());
        }
        netWorker.submit(request);
    }

    /**
     * 提交签到打卡
     */
    private void sendPunchDataToServer(){

        // Without a position no coordinates can be sent, so the run ends with code 4.
        if(position == null) {
            doPunchFailed(4);
            return;
        }
        // Refreshes the Wi‑Fi fields so mac and ssid describe the connection at submit time.
        getCurWifiInfo();
        LogUtil.logDebug(TAG, "sendPunchDataToServer");
        HashMap<String, String> params = new HashMap<>();
        params = BaseUtil.setSignCommonData(params, "settings/schedule/punch");
        params.put("user_id", userid);
        params.put("httptype", "attendance");
        params.put("device_id",BaseManager.getDeviceId(DingdingApplication.getmAppContext()));
        // The caption falls back to the site name when the location name is null or empty.
        params.put("caption", isNull(position.getLocationName())? position.getSitename():position.getLocationName());
        params.put("address", position.getSitename());
        params.put("latitude", position.getLat());
        params.put("longitude", position.getLng());
        params.put("task_id", taskid);
        //wifi mac and ssid
        params.put("mac", wifiCode);
        params.put("ssid", wifiName);
        params.put("images", "");
        params.put("remark", "");
        // Request id 398 routes the response to doWhenSignPunchDone.
        NetRequest request = new NetRequest(398, "https://attendance.example/settings/schedule/punch",
                params) {

            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }
        };
        getDataFromServer2(request);
    }

    private void doWhenSignPunchDone(String jsonString){
        LogUtil.logDebug(TAG, "doWhenSignPunchDone"+jsonString);
        try {
            JSONObject jo= new JSONObject(jsonString);
            // errcode 0 means the punch was accepted; any other value ends the run with code 2.
            if(jo.getInt("errcode")== 0){
                //打卡成功
                doPunchSuccess();
            }else{
                doPunchFailed(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取打卡详情
     */
    private void getSignDetail(String userId, String taskId){
        LogUtil.logDebug(TAG, "getSignDetail: 请求打卡详情");
        HashMap<String, String> params = new HashMap<>();
        params=BaseUtil.setSignCommonData(params,"settings/schedule/taskDetail");
        params.put("user_id", userId);
        params.put("task_id",taskId);

        // Request id 430 routes the response to doWhenGetSignDetailParse.
        NetRequest request = new NetRequest(430,
                "https://attendance.example/settings/schedule/taskDetail",
                params) {

            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new MResult<BaseResult>(json){

                    @Override
                    public BaseResult parse(JSONObject json) throws WrappedException {
                        return new BaseResult(json);
                    }

                };
            }
        };

        getDataFromServer2(request);

    }

    /**
     * 解析数据，拿到打卡详情
     */
    private void doWhenGetSignDetailParse(String jsonString){
        LogUtil.logDebug(TAG, "doWhenGetSignDetailParse: "+jsonString);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
            // Errors or a data field that is not an object end the punch as failed.
            if(jsonObject.getInt("errcode") == 0
                    && jsonObject.has("data") && jsonObject.get("data") instanceof JSONObject){
                //成功解析数据
                JSONObject datJb = jsonObject.getJSONObject("data");
                //考勤组是否已删除
                if("1".equals(datJb.getString("schedule_deleted"))){
                    show_dialog(DingdingApplication.getmAppContext(), "该考勤组已被管理员删除，将不再支持考勤打卡，仅可查看历史考勤记录");
                    return;
                }else if ("0".equals(datJb.getString("schedule_enabled"))){
                    show_dialog(DingdingApplication.getmAppContext(), "该考勤组已被管理员停用，停用期间将不再支持考勤打卡，仅可查看历史考勤记录");
                    return;
                }
                //员工是否已不再属于本考勤组
                if (datJb.getInt("participant_status") == 0){
                    show_dialog(DingdingApplication.getmAppContext(), "您已被管理员移出该考勤组，将不再支持考勤打卡，仅可查看历史考勤记录");
                    return;
                }
                // This try also wraps freshSignInfoView, so a mapping error or any runtime
                // exception in the selection and scope check (a null log list, an unparseable
                // position) ends the run with code 2.
                Gson gson = new Gson();
                try {
                     signDetailInfo = gson.fromJson(datJb.toString(),
                            AttendanceSignDetailEntity.class);
                    freshSignInfoView(signDetailInfo);
                } catch (Exception e) {
                    doPunchFailed(2);
                }
            }else{
                doPunchFailed(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拿到签到详情进行数据计算 进行签到
     */
    private void freshSignInfoView(AttendanceSignDetailEntity signInfo) {
        //考勤组是否已删除
        if("1".equals(signInfo.getSchedule_deleted())){
            show_dialog(DingdingApplication.getmAppContext(), "该考勤组已被管理员删除，将不再支持考勤打卡，仅可查看历史考勤记录");
            return;
        }else if ("0".equals(signInfo.getSchedule_enabled())){
            show_dialog(DingdingApplication.getmAppContext(), "该考勤组已被管理员停用，停用期间将不再支持考勤打卡，仅可查看历史考勤记录");
            return;
        }
        //员工是否已不再属于本考勤组
        if (signInfo.getParticipant_status() == 0){
            show_dialog(DingdingApplication.getmAppContext(), "您已被管理员移出该考勤组，将不再支持考勤打卡，仅可查看历史考勤记录");
            return;
        }

        List<AttendanceSignDetailEntity.PunchLogs> punchLogs = signInfo.getList();

        // Times are compared in milliseconds against BaseUtil.TransLongTime of the work date plus
        // a space plus the entry's require time.
        long curTime = System.currentTimeMillis();

        //获取 当前要打的卡
        currentPunch = null;
        // Entries are read in list order; an entry matching detailId or of type "2" replaces any
        // earlier choice. Otherwise, only while nothing is chosen, an entry is taken if its time
        // is now or later, or if it is past with next_type "-1", or if it is past, unpunched and
        // its next_time is still ahead. Example: entries 09:00 start punched and 18:00 end, now
        // 12:00: the first is skipped and the 18:00 entry is chosen.
        for (int i=0; i<punchLogs.size(); i++){
            AttendanceSignDetailEntity.PunchLogs pt = punchLogs.get(i);

            if(detailId != null && detailId.equals(pt.getId()))
                currentPunch = pt;  //优先消息打卡

            if("2".equals(pt.getType()))
                currentPunch = pt;

            if(currentPunch == null){
                //未打卡 或 下班未打卡
                if(curTime <= BaseUtil.TransLongTime(signInfo.getWork_time() + " " + pt.getRequire_time())){
                    //此打卡点小于当前时间，上班打卡
                    currentPunch = pt;
                }else{
                    //大于当前时间 下班打卡
                    if(TYPENULL.equals(pt.getNext_type()))
                        //上班 且无效（此处只判断无下班打卡类型）
                        currentPunch = pt;
                    else if(!isNull(pt.getNext_time()) && curTime < BaseUtil.TransLongTime(pt.getNext_time())
                            && PUNCHEMPTY.equals(pt.getStatus()))
                        //下班且未打卡
                        currentPunch = pt;
                }

            }
        }

        //如 果是自动打卡，判断 该打卡点 是否可以打卡（距离上班时间过远则不能打卡）
        if(currentPunch == null){
            doPunchFailed(isAutoPunch ? -1 : 5);
            return;
        }
        // Automatic punches only act on type "0" entries within one hour (3,600,000 ms) of the
        // scheduled time: scheduled 09:00 allows 08:05 (55 minutes) but not 07:50 (70 minutes).
        if(isAutoPunch){
            // currentPunch is not null here; the check above ends the punch when no entry matched.
            if(!PUNCHEMPTY.equals(currentPunch.getType())){
                //不属于上班打卡
                doPunchFailed(-1);  //未进行提示，静默失败
                return;
            }
            //判断前后一小时
            if(Math.abs(curTime
                    - BaseUtil.TransLongTime(signInfo.getWork_time() + " " + currentPunch.getRequire_time()))
                    > 3600*1000){
                doPunchFailed(-1);  //未进行提示，静默失败
                return;
            }
        }

        //如果需要拍照 提示拍照
        if(PUNCHNORMAL.equals(currentPunch.getPhoto())){
            doPunchFailed(0);
            return;
        }
        //确定是否迟到 早退
        signStatus = 0;
        if(WORKFREE.equals(currentPunch.getType()))
            signStatus = 1;
        else if(curTime <= BaseUtil.TransLongTime(signInfo.getWork_time() + " " + currentPunch.getRequire_time())){
            //当前打卡时间在上班打卡时间之前
            if(WORKSTART.equals(currentPunch.getType())) signStatus = 1;    //正常
            else if(WORKEND.equals(currentPunch.getType())) signStatus = 3; //早退
        } else if(PUNCHEMPTY.equals(currentPunch.getStatus())){
            //未打卡
            if(WORKSTART.equals(currentPunch.getType()))
                signStatus = 2;
            else if(WORKEND.equals(currentPunch.getType()))  signStatus = 1;
        }else if(TYPENULL.equals(currentPunch.getNext_type())){
            //无效
            signStatus = 4;
            if(WORKSTART.equals(currentPunch.getType()) && !PUNCHEMPTY.equals(currentPunch.getStatus())){
                //上班已打卡且类型无效
            }else if(WORKEND.equals(currentPunch.getType()) && PUNCHNORMAL.equals(currentPunch.getStatus())){
                //下班为有效打卡但类型无效
            }
        }

        //判断是否在考勤范围内
        if(signStatus == 4){ //类型无效
            doPunchFailed(5);
        }else if(isChatTipsPunch && signStatus == 0){ //消息打卡且类型无效
            doPunchFailed(6);
        }else if(isChatTipsPunch && !PUNCHEMPTY.equals(currentPunch.getStatus())){ //消息打卡且已经打卡
            doPunchFailed(7);
        }else{
            if(isInSignPunchScop(currentPunch)){
                sendPunchDataToServer();
            }else{
                doPunchFailed(1);
            }
        }

    }

    /**
     * 打卡成功后调用，提示打卡成功
     */
    private void doPunchSuccess(){
        // Opens the success dialog activity with the current HH:mm, schedule caption, signStatus
        // and punch type; -2 lies outside the message range, so no toast follows.
        LogUtil.logDebug(TAG, "打卡成功"+ signDetailInfo.getSchedule_caption());
        hideProgressdialog();
        AttSignSuccessDialogActivity.startAction(getApplicationContext(), BaseUtil.getTimeStrFormat("HH:mm"),
                signDetailInfo.getSchedule_caption(), signStatus, currentPunch.getType());
        endPunchSign(-2);
    }

    /**
     * Ends every run: clears isStart so new starts are accepted and stops the service; the code is
     * only logged.
     */
    private void endPunchSign(int code){
        isStart = false;
        stopSelf();
        //自动打卡时发送 eventbus
        if(isAutoPunch){
            LogUtil.logError(TAG, "自动打卡结束"+code);
            JSONObject mj = new JSONObject();
            try {
                mj.put("autopunch", "done");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(mj);
        }
    }

    /**
     * 打卡失败后 调用   提示失败原因
     * @param code 失败原因在 fileMsgs 中的下标，超出范围时不提示
     */
    private void doPunchFailed(int code){
        hideProgressdialog();
        // Codes outside 0..7, such as -1, end the run without a toast.
        if(code<fileMsgs.length && code >=0)
            ToastUtil.showLongToast(DingdingApplication.getmAppContext(), fileMsgs[code]);
        endPunchSign(code);
    }

    /**
     * 计算是否在打卡范围内
     */
    private boolean isInSignPunchScop(AttendanceSignDetailEntity.PunchLogs currentPunch){
        boolean inScope = false;
        //自由打卡
        if(1 == currentPunch.getFree_address())
            return true;

        List<AttendanceSignDetailLocationEntity> locationEntities = currentPunch.getLocation();
        // For automatic punches on Wi‑Fi, the BSSID must match some location's Wi‑Fi mac ignoring
        // case or the check fails; off Wi‑Fi, wifiCode is empty and this step is skipped.
        if(isAutoPunch) //如果是自动签到，需要判断 wifi
        {
            getCurWifiInfo();
            if(!isNull(wifiCode) && locationEntities != null){
                boolean isWifiScope = false;
                for (AttendanceSignDetailLocationEntity location : locationEntities) {
                    List<Wifi> wifis = location.getWifi();
                    if(wifis == null || wifis.isEmpty())
                        continue;
                    for (Wifi wifi : wifis) {
                        if(!isNull(wifi.mac) && wifi.mac.equalsIgnoreCase(wifiCode)){
                            isWifiScope = true;
                            break;
                        }
                    }
                }
                if(!isWifiScope){
                    return inScope;
                }
            }
        }

        LatLng locLatlng,signLatlng;
        if(locationEntities != null){
            for (AttendanceSignDetailLocationEntity location : locationEntities) {
                signLatlng = null; locLatlng =null;
                try {
                    // Missing or unparseable coordinates leave signLatlng null, and that location
                    // then counts as in range.
                    signLatlng = new LatLng(Double.parseDouble(location.getLatitude()),
                            Double.parseDouble(location.getLongitude()));
                } catch (Exception e) {
                }
                    //有打卡 但无打卡坐标，直接返回true
                if(signLatlng == null){
                    return true;
                }
                if(position != null){
                    locLatlng = new LatLng(Double.parseDouble(position.getLat()),
                            Double.parseDouble(position.getLng()));
                    if(locLatlng != null){
                        // Straight-line distance in metres between the fix and the location.
                        float distance = AMapUtils.calculateLineDistance(locLatlng,signLatlng);
                        // The scope field is read in hundreds of metres and defaults to 3 (300 m)
                        // when empty or not an integer; scope "5" with a distance of 420 m passes
                        // because 420 <= 500.
                        int scopes=3;
                        String meter=location.getScope();
                        if(!isNull(meter)){
                            try{
                                scopes=Integer.parseInt(meter);
                            }catch (Exception ex){

                            }
                        }
                        if(distance<=scopes*100){
                            return true;
                        }
                    }
                }
            }
        }
        return inScope;
    }

    @SuppressLint("WifiManagerLeak")
    public void getCurWifiInfo(){

        // When Wi‑Fi is off, both fields become empty strings, which turns off the Wi‑Fi match in
        // isInSignPunchScop.
        WifiManager wfm = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if(wfm.isWifiEnabled()){
            WifiInfo info = wfm.getConnectionInfo();
            wifiName = isNull(info.getSSID())?"":info.getSSID();
            String mac = info.getBSSID();
            // The BSSID is upper-cased; the match in isInSignPunchScop also ignores case.
            wifiCode = isNull(mac) ? "" : mac.toUpperCase();
        }else{
            wifiName = ""; wifiCode = "";
        }
    }

    /**
     * Treats null and the empty string alike.
     */
    private boolean isNull(String str){
        if(str == null || str.isEmpty()) return true;
        else return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logDebug(TAG, "onDestroy: 打卡结束");
        // Unregisters the receiver registered in onCreate.
        if(mReceiver != null){
            unregisterReceiver(mReceiver);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding returns null.
        return null;
    }

    private class OnTaskExecuteListener implements RequestManager.RequestListener{

        @Override
        public void onPreExecute(RequestManager requestManager, NetRequest requset) {

        }

        @Override
        public void onPostExecute(RequestManager requestManager, NetRequest requset) {
        }

        /**
         * Both requests' parse methods produce the result read here; an id other than 398 or 430
         * is ignored.
         */
        @Override
        public void onExecuteSuccess(RequestManager requestManager, NetRequest requset, Object result) {
            BaseResult baseResult = (BaseResult) result;
             switch (requset.getId()) {
                case 398:
                    doWhenSignPunchDone(baseResult.getJsonString());
                    break;
                 case 430:
                     doWhenGetSignDetailParse(baseResult.getJsonString());
                     break;
            }

        }

        @Override
        public void onExecuteFailed(RequestManager requestManager, NetRequest requset, int failedType) {
            doPunchFailed(3);

        }

    }

    /**
     * Only the top activity's dialog is cancelled, matching the way showProgressdialog opened it.
     */
    private void hideProgressdialog() {
        if (ActivityStack.getTopActivity() instanceof BaseActivity) {
            ((BaseActivity) ActivityStack.getTopActivity())
                    .cancelProgressDialog();
        } else if (ActivityStack.getTopActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) ActivityStack.getTopActivity())
                    .cancelProgressDialog();
        }
    }
    private boolean showProgressdialog(Context context) {
        if (ActivityStack.getTopActivity() instanceof BaseActivity) {
            ((BaseActivity) ActivityStack.getTopActivity())
                    .showProgressDialog("");
        } else if (ActivityStack.getTopActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) ActivityStack.getTopActivity())
                    .showProgressDialog("", true);
        }
        return true;
    }
    private AlertDialog progressDialog;

    /**
     * Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK; the run is then
     * ended with code -3, which shows no toast.
     */
    private void show_dialog(final Context context,String tishi) {
        startActivity(new Intent(context, AttErrorDialogActivity.class).putExtra("message",tishi)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        endPunchSign(-3);
    }
}
