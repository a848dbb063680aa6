/*
 * Hosts an H5 page and answers its bridge calls for audio playback, Alipay and WeChat payment,
 * coupon selection and navigation, on top of what CommonWebActivity already handles. Bridge calls
 * arrive through otherMothdForH5 and are answered later through CompletionHandler objects taken
 * from jsApi, including from the two payment listeners, onActivityResult and onNewIntent. Each
 * instance takes a sequence number from preferences in onCreate, and the static helpers use it to
 * find instances in ActivityStack. Shared "playinfo_*" preference keys record which instance last
 * reported playing audio: h5XYPlayAudio writes them, h5XYGetPlayAudioInfo and h5XYReturnPlayView
 * read them, and onDestroy clears them only when this instance owns them. Local pause, resume and
 * stop broadcasts are relayed to the page's JavaScript between onCreate and onDestroy.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.Alipay;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.WxPay;
import org.lanvavo.dingoa.coupon.activity.MyCouponActivity;
import org.lanvavo.dingoa.entity.WxPayOrderInfo;
import org.lanvavo.dingoa.interface2.PayListener;
import org.lanvavo.dingoa.qyxy.QyxyWebActivity;
import org.lanvavo.dingoa.schoolCollege.activity.CourseTypeListActivity;

import wendu.dsbridge.CompletionHandler;

import xtom.frame.ActivityStack;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;

/**
 * 主要作为校园 web，
 */
public class SchoolWebActivity extends CommonWebActivity {

    /**
     * Stays at its default until setActivity_id runs in onCreate; it is the key matched by
     * getActivityById and finishAboveId and stored under playinfo_activity_id.
     */
    private int activity_id;
    public int getActivity_id() {
        return activity_id;
    }
    /**
     * Reads the last issued number from the "activity_id" preference, adds one and writes it back,
     * so each new instance gets the next number; e.g. a stored 7 gives this page 8 and leaves 8
     * stored.
     */
    private void setActivity_id() {
        activity_id = PrefsUtil.getInt2(mappContext, "activity_id");
        activity_id = activity_id + 1;
        PrefsUtil.putInt2(mappContext, "activity_id", activity_id);
    }
    /**
     * 从Activity栈中找出id对应的SchoolWebActivity子类对象
     *
     * @return 找不到返回null
     */
    public static SchoolWebActivity getActivityById(int id) {
        // Scans every activity in ActivityStack list order and returns the first SchoolWebActivity
        // whose id matches; activities of other types are skipped.
        ArrayList<Activity> array = ActivityStack.getActivities();
        for (Activity act : array) {
            if (act instanceof SchoolWebActivity) {
                SchoolWebActivity peopleAct = (SchoolWebActivity)act;
                if(peopleAct.getActivity_id() == id){
                    return peopleAct;
                }
            }
        }
        return null;
    }

    /**
     * 从Activity栈中找出id对应的SchoolWebActivity子类对象，并结束该对象以上的Activity对象
     *
     */
    public static void finishAboveId(int id) {
        // The first pass only checks that the id is present, so nothing is finished for an unknown
        // id; without it the reverse loop below would finish every activity in the list.
        ArrayList<Activity> array = ActivityStack.getActivities();// 栈中Activity
        boolean isExist = false;
        for (Activity act : array) {
            if (act instanceof SchoolWebActivity) {
                SchoolWebActivity peopleAct = (SchoolWebActivity)act;
                if(peopleAct.getActivity_id() == id){
                    isExist = true;
                    break;
                }
            }
        }
        if(isExist){
            // Walks from the end of the list backward, finishing each activity until it reaches
            // the matching page, which is left open; e.g. for [A, S(5), B, C] and id 5 it finishes
            // C, then B, and returns.
            for (int i = array.size() - 1; i >= 0; i--) {
                Activity act = array.get(i);
                if (act instanceof SchoolWebActivity) {
                    SchoolWebActivity peopleAct = (SchoolWebActivity)act;
                    if(peopleAct.getActivity_id() == id){
                        return;
                    }
                }
                // Reached by activities of any other type and by SchoolWebActivity instances with
                // a different id.
                act.finish();
            }

        }
    }


    /**
     * Created on the first payment request of each kind and released in onDestroy; audioRecordUtil
     * is fetched from AudioController.getInstance by whichever audio method runs first.
     */
    private Alipay alipay;
    private WxPay wxPay;
    private AudioController audioRecordUtil;

    /**
     * from_notify and fromPush come from the launch intent; they decide whether onDestroy and
     * finish bring FirstPageActivity back.
     */
    private boolean from_notify = false;
    /**
     * When the launch intent carries this extra, onCreate reports the click to the server through
     * saveBdMsgClickNum.
     */
    private String broadcast_id;
    private boolean fromPush ;
    /**
     * Filter and receiver for the play Pause, Resume and Stop actions; the receiver forwards each
     * one to a JavaScript handler of this page.
     */
    protected IntentFilter mFilter_school;
    protected BroadcastReceiver mReceiver_school;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is assigned before any bridge call can store it under playinfo_activity_id.
        setActivity_id();
        mFilter_school = new IntentFilter("org.lanvavo.dingoa.play.Pause");
        mFilter_school.addAction("org.lanvavo.dingoa.play.Resume");
        mFilter_school.addAction("org.lanvavo.dingoa.play.Stop");
        mReceiver_school = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("org.lanvavo.dingoa.play.Pause".equals(action)) {
                    // Stop is mapped to the same htmlAudioPause handler as Pause; only Resume
                    // calls htmlAudioPlay.
                    webView.callHandler("htmlAudioPause", null);
                } else if ("org.lanvavo.dingoa.play.Resume".equals(action)) {
                    webView.callHandler("htmlAudioPlay", null);
                }else if("org.lanvavo.dingoa.play.Stop".equals(action)){
                    webView.callHandler("htmlAudioPause", null);
                }
            }
        };
        // Registered with the local broadcast manager held in the inherited broadcastManager
        // field, which onDestroy uses to unregister the same receiver.
        broadcastManager = LocalBroadcastManager.getInstance(SchoolWebActivity.this);
        broadcastManager.registerReceiver(mReceiver_school, mFilter_school);

        from_notify = getIntent().getBooleanExtra("from_notify", false);
        fromPush = getIntent().getBooleanExtra("fromPush", false);
        log_i("SchoolWebActivity---------fromPush: " + fromPush);

        broadcast_id = getIntent().getStringExtra("broadcast_id");
        // The click is reported only when a broadcast_id extra was supplied.
        if(!isNull(broadcast_id)){
            saveBdMsgClickNum();
        }
    }

    @Override
    protected void initwebparame() {
        super.initwebparame();
        // The video parameters are passed only when the X5 extension is present; otherwise the
        // parent's setup is left as it is.
        if (webView != null && webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", true);
            data.putBoolean("supportLiteWnd", false);
            data.putInt("DefaultVideoScreen", 1);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }
    @Override
    public void finish() {
        // Before a page opened from a push closes, it starts FirstPageActivity with toCollege when
        // none is in the stack; otherwise it sends the toCollege action to the existing one.
        // super.finish runs in either case.
        if(fromPush){//当进入页面是从推送起来时
            Activity ac = ActivityStack.getTopActivityOf(FirstPageActivity.class);

            if(ac == null){//不存在第一页
                Intent intent = new Intent(mContext, FirstPageActivity.class);
                intent.putExtra("toCollege", true);
                startActivity(intent);
                log_i("fromPush----------------ac == null");
            }else{//存在第一页
                Intent intent = new Intent("org.lanvavo.dingoa.school.toCollege");// 值为action
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
                log_i("fromPush----------------ac != null");
            }
        }
        super.finish();
    }
    @Override
    protected void onDestroy() {
        // For pages opened from a notification, FirstPageActivity is started only when none is in
        // the stack; unlike finish, no toCollege extra is added.
        if(from_notify){
            if(ActivityStack.getTopActivityOf(FirstPageActivity.class) == null)
                startActivity(new Intent(mContext, FirstPageActivity.class));
        }

        // Lets each payment helper release its resources and drops the reference.
        if (alipay != null) {
            alipay.onDestroy();
            alipay = null;
        }
        if(wxPay != null){
            wxPay.onDestroy();
            wxPay = null;
        }
        if(broadcastManager != null){
            broadcastManager.unregisterReceiver(mReceiver_school);
        }

        //如果是自己页面的话，移除保存
        if(PrefsUtil.getBoolean2(mappContext, "playinfo_isPlaying")
                && PrefsUtil.getInt2(mappContext,
                "playinfo_activity_id" ) == activity_id){
            PrefsUtil.remove2(mappContext, "playinfo_isPlaying");
            PrefsUtil.remove2(mappContext, "playinfo_audioName");
            PrefsUtil.remove2(mappContext, "playinfo_audioImage");
            PrefsUtil.remove2(mappContext, "playinfo_activity_id");
        }
        super.onDestroy();
    }



    @Override
    protected void h5openWebView(JSONObject jsonObject) {
        // Routes the new page to QyxyWebActivity when the url contains either path fragment; a
        // missing url key leaves isQyxy false, so it falls back to SchoolWebActivity.
        boolean isQyxy = false;
        try {
            String url = jsonObject.getString("url");
            if(url.contains("orderDetail/orderDetail.html?order_number=")
                    || url.contains("company_college/qyxy/v1/")){
                isQyxy = true;
            }
        } catch (JSONException e) {
        }
        if(isQyxy){
            h5openWebView(jsonObject, QyxyWebActivity.class, null);
        }else{
            h5openWebView(jsonObject, SchoolWebActivity.class, null);
        }
    }

    @Override
    public void otherMothdForH5(String host, JSONObject jsonObject) {
        // The parent handles its own hosts first; any host not matched here or there is ignored.
        super.otherMothdForH5(host, jsonObject);
        if ("h5XYPlayAudio".equals(host)) {// 播放声音
            h5XYPlayAudio(jsonObject);
        } else if ("h5XYGetPlayAudioInfo".equals(host)) {// 获取正在播放声音的信息
            h5XYGetPlayAudioInfo();
        } else if ("h5XYReturnPlayView".equals(host)) {// 回到播放界面
            h5XYReturnPlayView();
        }else if ("h5AudioPlayList".equals(host)) {// 播放列表
            log_w("mlp_0524 SchoolWebActivity h5AudioPlayList , jsonObject=" + jsonObject.toString());
            h5AudioPlayList(jsonObject);
        }else if ("h5AudioProgress".equals(host)) {// 获取播放进度
            h5AudioProgress();
        }else if ("h5AudioPause".equals(host)) {// 暂停播放
            log_w("mlp_0524 SchoolWebActivity h5AudioPause");
            h5AudioPause();
        }else if ("h5AudioStop".equals(host)) {// 停止播放
            log_w("mlp_0524 SchoolWebActivity h5AudioStop");
            h5AudioStop();
        }else if ("h5AudioSetPlayRate".equals(host)) {// 设置播放速度
            h5AudioSetPlayRate(jsonObject);
        }else if ("h5AudioPlayNext".equals(host)) {// 播放下一个
            h5AudioPlayNext();
        }else if ("h5AudioPlayPrevious".equals(host)) {// 播放上一个
            h5AudioPlayPrevious();
        }else if ("h5AudioSeekToTime".equals(host)) {// 跳转到制定的时间
            h5AudioSeekToTime(jsonObject);
        }else if ("h5AudioCurrentPlayItem".equals(host)) {// 获取当前播放音频信息
            h5AudioCurrentPlayItem();
        }else if ("h5PayforAli".equals(host)) {// 支付宝支付
            h5PayforAli(jsonObject);
        }else if ("h5PayforWx".equals(host)) {// 微信支付
            h5PayforWx(jsonObject);
        } else if("h5goRecommendInfo".equals(host)){
            h5goRecommendInfo(jsonObject);
        }else if("collegePaySuccess".equals(host)){//课程支付成功发送广播
            collegePaySuccess();
        }else if("buyCollegeVipSuccess".equals(host)){
            buyCollegeVipSuccess(jsonObject);
        }else if("h5PayCourseCoupon".equals(host)){// 课程支付使用优惠券返回选中优惠券信息
            h5PayCourseCoupon(jsonObject);
        }
    }

    private void h5PayCourseCoupon( JSONObject jsonObject) {
        // Opens the coupon list for a result with request code 1 and from = 1. The chosen coupon
        // returns through onActivityResult when the result code is RESULTCODE_COUPONUSE, or
        // through onNewIntent with flag "coupon".
        try {
            String keytype = get(jsonObject, "keytype");
            String keyid = get(jsonObject, "keyid");
            Intent intent = new Intent(SchoolWebActivity.this, MyCouponActivity.class);
            intent.putExtra("keytype", keytype);
            intent.putExtra("keyid",keyid);
            intent.putExtra("from",1);
            startActivityForResult(intent,1);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void buyCollegeVipSuccess(JSONObject jsonObject){
        //回到课程类型列表
        try {
            // collegeId must parse as an int to become selectedPos; a missing key or a non-numeric
            // value is swallowed before startActivity, so nothing opens and this page stays.
            String college_id = get(jsonObject, "collegeId");
            Intent intent = new Intent(SchoolWebActivity.this,CourseTypeListActivity.class);
            intent.putExtra("selectedPos",Integer.parseInt(college_id));
            startActivity(intent);
            finish();
        }catch (Exception e){
        }
    }

    private void collegePaySuccess(){
        // Only broadcasts the college pay success action; this class does not react to it itself.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.dingoa.college.pay.success");
        broadcastManager.sendBroadcast(intent);
    }

    //H5数据传递到点播列表
    private void h5AudioPlayList(JSONObject jsonObject){
        // Builds an AudioInfo2 list from the playlist array and hands it to the controller with
        // the start index, speed and source; a JSONException aborts before anything plays.
        try {
            ArrayList<AudioInfo2> data = new ArrayList<AudioInfo2>();

            JSONArray items = jsonObject.getJSONArray("playlist");
            //当前播放
            String index = this.get(jsonObject, "currentIndex");
            //播放速度
            String playrate = this.get(jsonObject, "playRate");
            //播放来源
            String audioSource = this.get(jsonObject, "audioSource");
            // An empty playRate and a playRate of "0" both end up as 1.0; e.g. "1.5" gives 1.5 and
            // "" gives 0.0, which becomes 1.0.
            float speed = 0.0f;
            if(!TextUtils.isEmpty(playrate)){
                speed = Float.parseFloat(playrate);
            }
            if(speed == 0.0f){
                speed = 1.0f;
            }
            boolean isClosedVip = false;
            // When getUser_2().getId() equals "3", every item in the list gets its vip flag set to
            // 0.
            if ("3".equals(getUser_2().getId())) {
                isClosedVip = true;
            }
            // An empty currentIndex starts playback at the first item.
            int position = 0;
            if(!isNull(index))
                position = Integer.parseInt(index);
            if (items != null && items.length() > 0) {
                int length = items.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = items.getJSONObject(i);
                    AudioInfo2 audio = new AudioInfo2(item);
                    // Each item records the inherited url of the page that queued it.
                    audio.setPageUrl(url);
                    if(isClosedVip)//非会员试听
                        audio.setVipFlag(0);
                    data.add(audio);
                }
            }
            if(audioRecordUtil == null)
                audioRecordUtil = AudioController.getInstance(SchoolWebActivity.this);
            audioRecordUtil.playList(data, position, speed, audioSource);
        }catch (JSONException e) {
        }
    }

    // 获取播放进度
    private void h5AudioProgress() {
        // Both values stay 0 unless the saved source is "Academy". Integer division by 1000
        // truncates, e.g. 95500 becomes 95.
        long currentPosition = 0;
        long duration = 0;
        if(audioRecordUtil == null)
            audioRecordUtil = AudioController.getInstance(SchoolWebActivity.this);

        String audioSource = PrefsUtil.getString2(SchoolWebActivity.this,"playaudioSource");
        if("Academy".equals(audioSource)){
            currentPosition = audioRecordUtil.getCurrentPosition() / 1000;
            duration = audioRecordUtil.getDuration()  / 1000;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("progress", String.valueOf(currentPosition));
            json.put("duration", String.valueOf(duration));
            // isPausing is the inverse of the "audio_isPlaying" preference, not a value read from
            // the controller.
            json.put("isPausing", !PrefsUtil.getBoolean2(SchoolWebActivity.this, "audio_isPlaying"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is sent only if the page registered a handler for this call.
        CompletionHandler complete = jsApi.getCompleteHandler_h5AudioProgress();
        if (complete != null) {
            complete.complete(json.toString());
        }
    }

    // 播放下一个
    private void h5AudioPlayNext() {
        // Every audio method fetches the controller the same lazy way, so they work whichever
        // bridge call arrives first.
        if(audioRecordUtil == null)
            audioRecordUtil = AudioController.getInstance(SchoolWebActivity.this);
        audioRecordUtil.playNext();
    }

    // 播放上一个
    private void h5AudioPlayPrevious() {
        if(audioRecordUtil == null)
            audioRecordUtil = AudioController.getInstance(SchoolWebActivity.this);
        audioRecordUtil.playPrevious();
    }

    //停下来
    private void h5AudioPause(){
        if(audioRecordUtil == null)
            audioRecordUtil = AudioController.getInstance(SchoolWebActivity.this);
        audioRecordUtil.pausePlayback();
    }

    //播放
    private void h5AudioPlay(){
        if(audioRecordUtil == null)
            audioRecordUtil = AudioController.getInstance(SchoolWebActivity.this);
        audioRecordUtil.resumePlayback();
    }

    //停止播放，置空状态
    private void h5AudioStop(){
        if(audioRecordUtil == null)
            audioRecordUtil = AudioController.getInstance(SchoolWebActivity.this);
        // Unlike pausePlayback, this resets the controller, as its own comment states.
        audioRecordUtil.stopAndReset();
    }

    // 设置播放速度
    private void h5AudioSetPlayRate(JSONObject jsonObject) {
        try {
            // A missing or unparsable playRate is swallowed and leaves the current speed
            // unchanged.
            String playrate = this.get(jsonObject, "playRate");
            float speed = Float.parseFloat(playrate);
            if(audioRecordUtil == null)
                audioRecordUtil = AudioController.getInstance(SchoolWebActivity.this);
            audioRecordUtil.setSpeed(speed);
        } catch (Exception e) {
        }
    }

    //拖放进度条
    //{seekPercent:"0.4"}
    private void h5AudioSeekToTime(JSONObject jsonObject){
        try {
            // seekPercent is a fraction that is scaled by 100, e.g. "0.4" becomes 40.0 for
            // seekToPercent; parse errors are swallowed and leave the position unchanged.
            String seekPercent = this.get(jsonObject, "seekPercent");
            float seek = Float.parseFloat(seekPercent);
            if(audioRecordUtil == null)
                audioRecordUtil = AudioController.getInstance(SchoolWebActivity.this);
            //设置进度
            audioRecordUtil.seekToPercent(seek * 100);
        } catch (Exception e) {
        }
    }

    // 获取当前播放音频信息
    private void h5AudioCurrentPlayItem() {
        AudioInfo2 currentItem = null;
        // For any source other than "Academy", the reply is an empty item with isPausing false.
        String audioSource = PrefsUtil.getString2(SchoolWebActivity.this,"playaudioSource");
        if("Academy".equals(audioSource)){//目前状态只有这里支持
            if(audioRecordUtil == null)
                audioRecordUtil = AudioController.getInstance(SchoolWebActivity.this);
            currentItem = audioRecordUtil.getCurrentItem();
        }

        final JSONObject json = new JSONObject();
        // The empty reply keeps the same four keys as a real one, so the page reads the same shape
        // either way.
        if (currentItem == null) {
            try {
                json.put("url", "");
                json.put("title", "");
                json.put("isPausing", false);
                json.put("extraInfo", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String value = json.toString();
            CompletionHandler complete = jsApi.getCompleteHandler_h5AudioCurrentPlayItem();
            if (complete != null) {
                complete.complete(value);
            }
        } else {
            try {
                json.put("url", currentItem.getUrl());
                json.put("title", currentItem.getTitle());
                json.put("extraInfo", currentItem.getExtraInfo());
                json.put("isPausing", !PrefsUtil.getBoolean2(SchoolWebActivity.this, "audio_isPlaying"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String value = json.toString();
            log_w("h5AudioCurrentPlayItem =" + value);
            CompletionHandler complete = jsApi.getCompleteHandler_h5AudioCurrentPlayItem();
            if (complete != null) {
                complete.complete(value);
            }
        }
    }

    // 支付宝支付
    private void h5PayforAli(JSONObject jsonObject) {
        try {
            // orderInfo is passed unchanged; the outcome reaches the page through payListener_ali.
            // An exception before pay is swallowed, and the page then gets no reply.
            String orderInfo = this.get(jsonObject, "orderInfo");
            if(alipay == null)
                alipay = new Alipay(SchoolWebActivity.this,payListener_ali);
            alipay.pay(orderInfo);
        } catch (Exception e) {
        }
    }

    //微信支付
    private void h5PayforWx(JSONObject jsonObject) {
        // The whole bridge object is turned into the order; the outcome reaches the page through
        // payListener_wx.
        WxPayOrderInfo orderInfo = new WxPayOrderInfo(jsonObject);
        if(wxPay == null)
            wxPay = new WxPay(SchoolWebActivity.this, payListener_wx);
        wxPay.pay(orderInfo);
    }

    //播放，或停止播放
    private void h5XYPlayAudio(JSONObject jsonObject){
        try{
            // If any of the three keys is missing or has the wrong type, the exception is
            // swallowed and nothing is recorded.
            boolean isPlaying = jsonObject.getBoolean("isPlaying");
            String audioName = jsonObject.getString("audioName");
            String audioImage = jsonObject.getString("audioImage");

            boolean isSaveplaying = PrefsUtil.getBoolean2(mappContext, "playinfo_isPlaying");
            //记录新的或停止
            if(isPlaying && isSaveplaying){//关闭上次播放的
                int save_activity_id = PrefsUtil.getInt2(mappContext, "playinfo_activity_id");
                if (save_activity_id > 0) {
                    SchoolWebActivity actvity = getActivityById(save_activity_id);
                    if(actvity != null){
                        actvity.getWebView().callHandler("h5XYStopPlayAudio", null);
                    }
                }
            }

            // true makes this page the recorded owner under all four keys; false clears them no
            // matter which page owned them.
            if(isPlaying){
                PrefsUtil.putBoolean2(mappContext, "playinfo_isPlaying", isPlaying);
                PrefsUtil.putString2(mappContext, "playinfo_audioName", audioName);
                PrefsUtil.putString2(mappContext, "playinfo_audioImage", audioImage);
                PrefsUtil.putInt2(mappContext, "playinfo_activity_id", activity_id);
            }else{
                PrefsUtil.remove2(mappContext, "playinfo_isPlaying");
                PrefsUtil.remove2(mappContext, "playinfo_audioName");
                PrefsUtil.remove2(mappContext, "playinfo_audioImage");
                PrefsUtil.remove2(mappContext, "playinfo_activity_id");
            }
        }catch(Exception e){
        }
    }

    private void h5goRecommendInfo(JSONObject jsonObject){
        // The broadcast is sent first, then this page and the topmost WorkStoreActivity, if there
        // is one, are finished.
        Intent intent = new Intent("org.lanvavo.dingoa.school.h5goRecommendInfo");// 值为action
        LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
        finish();

        Activity ac = ActivityStack.getTopActivityOf(WorkStoreActivity.class);
        if(ac != null){
            ac.finish();
        }
    }

    //获取播放声音的信息
    private void h5XYGetPlayAudioInfo(){
        // The reply reflects whichever page last recorded playback, not only this page; on a
        // JSONException the handler receives an empty string.
        try{
            JSONObject json = new JSONObject();
            boolean isPlaying = PrefsUtil.getBoolean2(mappContext, "playinfo_isPlaying");
            json.put("isPlaying", isPlaying);
            if(isPlaying){
                String audioName = PrefsUtil.getString2(mappContext, "playinfo_audioName");
                String audioImage = PrefsUtil.getString2(mappContext, "playinfo_audioImage");
                json.put("audioName", audioName);
                json.put("audioImage", audioImage);
            }else{
                json.put("audioName", "");
                json.put("audioImage", "");
            }

            String jsonStr = json.toString();
            CompletionHandler complete = jsApi.getCompleteHandler_h5XYGetPlayAudioInfo();
            if (complete != null) {
                complete.complete(jsonStr);
            }
        }catch(JSONException e){
            CompletionHandler complete = jsApi.getCompleteHandler_h5XYGetPlayAudioInfo();
            if (complete != null) {
                complete.complete("");
            }
        }
    }

    //回到正在播放的界面
    private void h5XYReturnPlayView(){
        // Returns to the recorded playing page by finishing everything above it; if that page is
        // no longer in the stack, finishAboveId does nothing.
        int save_activity_id = PrefsUtil.getInt2(mappContext, "playinfo_activity_id" );
        if (save_activity_id > 0) {
            finishAboveId(save_activity_id);
        }
    }

    /**
     * Each payment outcome answers the h5PayforAli handler with one result code, and the outcome
     * is dropped if the page registered no handler. The dialog callbacks go to this activity's
     * progress dialog.
     */
    private PayListener payListener_ali = new PayListener() {
        /**
         * 支付成功
         */
        @Override
        public void doWhenPaySuccess() {
            CompletionHandler complete = jsApi.getCompleteHandler_h5PayforAli();
            if (complete != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("result", 1);// 0：支付失败，1：支付成功，2重新登录，3支付结果未知
                    complete.complete(json.toString());
                } catch (JSONException e) {
                }
            }
        }

        /**
         * 支付失败
         */
        @Override
        public void doWhenPayFailed() {
            CompletionHandler complete = jsApi.getCompleteHandler_h5PayforAli();
            if (complete != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("result", 0);// 0：支付失败，1：支付成功，2重新登录，3支付结果未知
                    complete.complete(json.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void dealWithLogoutClick() {// 重新登录
            CompletionHandler complete = jsApi.getCompleteHandler_h5PayforAli();
            if (complete != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("result", 2);// 0：支付失败，1：支付成功，2重新登录，3支付结果未知
                    complete.complete(json.toString());
                } catch (JSONException e) {
                }
            }
        }

        /**
         * 未知
         */
        @Override
        public void doWhenPaying() {
            CompletionHandler complete = jsApi.getCompleteHandler_h5PayforAli();
            if (complete != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("result", 3);// 0：支付失败，1：支付成功，2重新登录，3支付结果未知
                    complete.complete(json.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void showPayProgressDialog(String msg) {
            showProgressDialog(msg);
        }
        @Override
        public void cancelPayProgressDialog() {
            cancelProgressDialog();
        }
    };

    /**
     * Mirrors payListener_ali but replies on the h5PayforWx handler, so the two payment flows
     * never answer each other's call.
     */
    private PayListener payListener_wx = new PayListener() {
        /**
         * 支付成功
         */
        @Override
        public void doWhenPaySuccess() {
            CompletionHandler complete = jsApi.getCompleteHandler_h5PayforWx();
            if (complete != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("result", 1);// 0：支付失败，1：支付成功，2重新登录，3支付结果未知
                    complete.complete(json.toString());
                } catch (JSONException e) {
                }
            }
        }

        /**
         * 支付失败
         */
        @Override
        public void doWhenPayFailed() {
            CompletionHandler complete = jsApi.getCompleteHandler_h5PayforWx();
            if (complete != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("result", 0);// 0：支付失败，1：支付成功，2重新登录，3支付结果未知
                    complete.complete(json.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void dealWithLogoutClick() {// 重新登录
            CompletionHandler complete = jsApi.getCompleteHandler_h5PayforWx();
            if (complete != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("result", 2);// 0：支付失败，1：支付成功，2重新登录，3支付结果未知
                    complete.complete(json.toString());
                } catch (JSONException e) {
                }
            }
        }

        /**
         * 未知
         */
        @Override
        public void doWhenPaying() {
            CompletionHandler complete = jsApi.getCompleteHandler_h5PayforWx();
            if (complete != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("result", 3);// 0：支付失败，1：支付成功，2重新登录，3支付结果未知
                    complete.complete(json.toString());
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void showPayProgressDialog(String msg) {
            showProgressDialog(msg);
        }
        @Override
        public void cancelPayProgressDialog() {
            cancelProgressDialog();
        }
    };

    private void saveBdMsgClickNum(){
        // Sends the user's token and broadcast_id to the click_message_broadcast action; the
        // response is parsed into an MResult wrapping a BaseResult and handed to
        // getDataFromServer.
        String url = addSysWebService("system_service.php?action=click_message_broadcast");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getUser_2().getToken());
        params.put("broadcast_id",broadcast_id);

        NetRequest request = new NetRequest(404, url, params) {
            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json)
                            throws WrappedException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    /*
     * 播放页面不添加悬浮播放窗
     */
    @Override
    protected void addFloatPlayView(){
        // Matching is by substring, so any url containing either path counts as a play page.
        if ( !url.contains("academy/v17/playAudio/playAudio.html")
                && !url.contains("academy/v17/playAudio/playVideo.html") ) {
            super.addFloatPlayView();
        }
    }
    /**
     * The result code the coupon screen must return for the selection to be forwarded; it is
     * public and not final.
     */
    public static int RESULTCODE_COUPONUSE = 100;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code; the coupon's id and money extras
        // are forwarded as strings.
        if(resultCode == RESULTCODE_COUPONUSE){//使用优惠券
            CompletionHandler completeHandler = jsApi.getH5PayCourseCoupon();
            if (completeHandler != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("id", data.getStringExtra("id"));// id：优惠券Id， money优惠券金额
                    json.put("money", data.getStringExtra("money"));// 优惠券金额
                    completeHandler.complete(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A second way back from the coupon screen, used when this activity is re-delivered an
        // intent with flag "coupon"; it sends the page the same reply shape as onActivityResult.
        String flag = intent.getStringExtra("flag");
        if("coupon".equals(flag)){
            CompletionHandler completeHandler = jsApi.getH5PayCourseCoupon();
            if (completeHandler != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("id", intent.getStringExtra("id"));// id：优惠券Id， money优惠券金额
                    json.put("money", intent.getStringExtra("money"));// 优惠券金额
                    completeHandler.complete(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
