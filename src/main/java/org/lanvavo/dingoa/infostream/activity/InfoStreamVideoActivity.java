/*
 * Hosts a video detail page in the inherited web view and links it to native comment input,
 * sharing, dwell-time tracking and a swipe-back gesture. Static starters build the page url from
 * an id and author id on either the info-stream or the media host, and pass it as the "weburl"
 * extra with flags for source, push and channel. onCreate reads the id back out of the inherited
 * url, inflates the comment bar, installs the share listener and attaches the gesture detector. H5
 * calls reach otherMothdForH5, and the comment bar and share callbacks answer them through
 * completion handlers taken from jsApi. onResume opens a timing interval that addTime in onPause
 * adds to a per-day, per-channel total in preferences, and finish sends push launches back to the
 * first page.
 */
package org.lanvavo.dingoa.infostream.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brirobex.share.DdShareCallBack;
import com.brirobex.share.DdShareManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.CommonWebActivity;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingoa.mediaaccount.activity.TransmitActivity;
import org.lanvavo.dingoa.mediaaccount.entity.MediaContent;
import org.lanvavo.dingoa.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.dingoa.util.CountInfoUtil;
import org.lanvavo.dingoa.util.H5UrlFactory;
import org.lanvavo.dingoa.util.KeyBoardListener;

import wendu.dsbridge.CompletionHandler;

import xtom.frame.ActivityStack;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * Also acts as the gesture listener for its own detector and as the web view's touch listener, so
 * touches on the page can feed a right-swipe close.
 */
public class InfoStreamVideoActivity extends CommonWebActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {

    /**
     * From the fromPushBackground extra; in finish it only reopens the first page when none is in
     * the stack, with no toInfo extra and no broadcast.
     */
    private boolean fromPushBackground;
    /**
     * Set only by the push starters; finish then either opens the first page with toInfo or
     * broadcasts locally.
     */
    private boolean frompush;
    /**
     * Only the (id, channel) starter supplies this extra; when it is null or empty, onResume
     * starts no timer and addTime returns at once.
     */
    private String channelId;
    /**
     * Zero means no timing interval is open, and addTime then records nothing.
     */
    private long startTime = 0;
    /**
     * Parsed from the url in onCreate and sent with share reports and the deletion broadcast.
     */
    private String infoid;
    private static int sourceType;
    /**
     * Present only for push starters; when set, onCreate reports the click once per creation.
     */
    private String broadcast_id;

    //底部评论输入框
    private ViewStub viewStub_input;
    /**
     * Root of the inflated stub; shown by udpUIRunnable and hidden with GONE after a send or a
     * dismiss.
     */
    private View input_bottom;
    /**
     * Tapping this area dismisses the bar and answers H5 with send set to 0.
     */
    private View view_bottom;
    private EditText et_sendmessage;
    private TextView btn_send;
    /**
     * Last h5GetInputMessage payload; udpUIRunnable reads replyName from it.
     */
    private JSONObject jo;
    //handler机制使消息异步传递
    private Handler handler = new Handler();
    /**
     * "0" from the info-stream starters, "1" from the media ones; the push and channel starters
     * set none, so it stays null. It is copied into the in-app share payload.
     */
    private String source_type;
    /**
     * 创建手势检测器
     */
    private GestureDetector detector = new GestureDetector(this);
    /**
     * Pixel thresholds from setMinDistance; still zero until it runs, which onFling checks.
     */
    private int minDistance;
    private int minVelocity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Put into the intent before super.onCreate so it is already present when the base class's
        // onCreate runs.
        getIntent().putExtra("web_intop", true);
        super.onCreate(savedInstanceState);
        //init底部评论输入框
        init_bottom_view();

        //添加键盘弹出监听
        KeyBoardListener keyboardlistener = KeyBoardListener.getInstance(this);
        keyboardlistener.init();
        // Only a url of the form "<video detail page>?id=<x>" yields an id; the text after
        // "?id=" up to the first "&" is taken as the id, so further query parameters such as
        // "&author_id=" or "&media=" are not part of infoid.
        if (url.startsWith(H5UrlFactory.getH5InfoStreamFullHttpUrl("videoDetail/videoDetail.html") + "?id=")) {
            int len = (H5UrlFactory.getH5InfoStreamFullHttpUrl("videoDetail/videoDetail.html") + "?id=").length();
            // Example: with prefix P?id= and url P?id=42&author_id=7&media=1, the substring is
            // 42&author_id=7&media=1 and the split keeps 42.
            infoid = url.substring(len).split("&")[0];
        } else {
            // Taken for any other url, including the channel starter with an empty id, whose url
            // then lacks ?id=; the page is then reloaded with this fixed id and an empty author
            // id.
            infoid = "111111111111111111111111111111111";
            url = getUrlFormId(infoid,"");
        }

        channelId = getIntent().getStringExtra("channelId");

        //第三方平台分享结果监听
        initMplatformActionListener();

        frompush = getIntent().getBooleanExtra("frompush", false);
        fromPushBackground = getIntent().getBooleanExtra("fromPushBackground", false);
        broadcast_id = getIntent().getStringExtra("broadcast_id");

        if (!isNull(broadcast_id)) {
            // Sends a click report for the push broadcast before the page is used.
            saveBdMsgClickNum();
        }

        // 获取此页面的来源（推荐或者媒体）
        source_type = getIntent().getStringExtra("source_type");

        //给webView添加触摸事件,用于返回手势效果
        webView.setOnTouchListener(this);

        //最小移动距离，最小速度
        setMinDistance();
    }

    //进入页面开始计时，退出页面结束计时
    @Override
    protected void onResume() {
        super.onResume();

        // Only pages opened with a channel are timed; startTime opens the interval that addTime
        // closes in onPause.
        if (!isNull(channelId)) {
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the visible interval each time the page leaves the foreground.
        addTime();
    }


    /**
     * Appends media=1 or media=0 to the info-stream url. With an Activity it starts for result
     * with request code 1, otherwise plainly; the new-task flag lets a non-Activity context start
     * it.
     */
    public static void startActivity(Context context, String id,String authorId,boolean media) {

        Intent intent = new Intent(context, InfoStreamVideoActivity.class);

        if (media) {
            intent.putExtra("weburl", getUrlFormId(id,authorId)+"&media=1");
        } else {
            intent.putExtra("weburl", getUrlFormId(id,authorId)+"&media=0");
        }

        intent.putExtra("source_type", "0");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Same as the info-stream starter, but builds the url on the media host and marks source_type
     * as "1".
     */
    public static void startMediaActivity(Context context, String id,String authorId,boolean media) {

        Intent intent = new Intent(context, InfoStreamVideoActivity.class);

        if (media) {
            intent.putExtra("weburl", getUrlFormId_Media(id,authorId)+"&media=1");
        } else {
            intent.putExtra("weburl", getUrlFormId_Media(id,authorId)+"&media=0");
        }

        intent.putExtra("source_type", "1");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 进入详情页面，直接进入评论界面
     */
    public static void startActivityForComment(Context context, String id,String authorId) {

        Intent intent = new Intent(context, InfoStreamVideoActivity.class);

        intent.putExtra("source_type", "0");

        intent.putExtra("weburl", getUrlFormId(id,authorId)+"&type=comment&media=1");

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Media-host version of the comment starter, with source_type "1".
     */
    public static void startActivityForMediaComment(Context context, String id,String authorId) {

        Intent intent = new Intent(context, InfoStreamVideoActivity.class);

        intent.putExtra("source_type", "1");

        intent.putExtra("weburl", getUrlFormId_Media(id,authorId)+"&type=comment&media=1");

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Sets no source_type or media parameter; frompush and broadcast_id drive the click report in
     * onCreate and the redirect in finish. Always uses context.startActivity.
     */
    public static void startActivityFromPush(Context context, String id,String authorId, String broadcastId) {

        Intent intent = new Intent(context, InfoStreamVideoActivity.class);
        intent.putExtra("weburl", getUrlFormId(id,authorId));
        intent.putExtra("frompush", true);
        intent.putExtra("broadcast_id", broadcastId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Same as startActivityFromPush, but the url is built on the media host.
     */
    public static void startMediaActivityFromPush(Context context, String id,String authorId, String broadcastId) {

        Intent intent = new Intent(context, InfoStreamVideoActivity.class);
        intent.putExtra("weburl", getUrlFormId_Media(id,authorId));
        intent.putExtra("frompush", true);
        intent.putExtra("broadcast_id", broadcastId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }



    /**
     * Builds <info-stream detail page>?id=<id>&author_id=<authorId>. An empty or null id leaves
     * id= empty, and a null authorId becomes the text null through concatenation. Example: id 42
     * and author 7 give ...?id=42&author_id=7.
     */
    public static String getUrlFormId(String id,String authorId) {
        String result = H5UrlFactory.getH5InfoStreamFullHttpUrl("videoDetail/videoDetail.html");
        result = result + "?id=";
        if (!TextUtils.isEmpty(id)) {
            result = result + id;
        }
        result = result + "&author_id="+authorId;
        return result;
    }

    /**
     * Same shape as getUrlFormId, but starts from the media host url.
     */
    public static String getUrlFormId_Media(String id,String authorId) {
        String result = H5UrlFactory.getH5MediaHttpUrl("videoDetail/videoDetail.html");
        result = result + "?id=";
        if (!TextUtils.isEmpty(id)) {
            result = result + id;
        }
        result = result + "&author_id="+authorId;
        return result;
    }

    /**
     * Channel starter: adds ?id= only for a non-empty id and no author_id or media parameter. It
     * sets no flags or source_type, and only its channel extra turns on dwell timing.
     */
    public static void startActivity(Context context, String id,String channel) {

        Intent intent = new Intent(context, InfoStreamVideoActivity.class);

        String url = H5UrlFactory.getH5InfoStreamFullHttpUrl("videoDetail/videoDetail.html");
        if (!TextUtils.isEmpty(id)) {
            url = url + "?id="+id;
        }

        intent.putExtra("weburl",url);

        intent.putExtra("channelId",channel);

        context.startActivity(intent);
    }


    /**
     * 上报广播消息的点击
     */

    private void saveBdMsgClickNum() {
        // Sends the user token and broadcast id; the response is parsed into a BaseResult inside
        // an MResult.
        String url = addSysWebService("system_service.php?action=click_message_broadcast");

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("token", getUser_2().getToken());
        params.put("broadcast_id", broadcast_id);

        NetRequest request = new NetRequest(404, url, params) {
            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject jo) throws WrappedException {
                        return new BaseResult(jo);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    //覆盖finish方法
    @Override
    public void finish() {
        // Push launch: with no FirstPageActivity in the stack, open it with toInfo and finish
        // here; the early return keeps super.finish from running twice.
        if (frompush) {
            //判断主页面是否已经加载了
            if (ActivityStack.getTopActivityOf(FirstPageActivity.class) == null) {
                Intent intent = new Intent(mContext, FirstPageActivity.class);
                intent.putExtra("toInfo", true);
                startActivity(intent);
                super.finish();
                return;
            } else {
                // When the first page exists, the go-to-recommend action is broadcast locally,
                // then the final super.finish closes this page.
                Intent intent = new Intent("org.lanvavo.dingoa.school.h5goRecommendInfo");
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
            }
        } else if (fromPushBackground) {
            //判断主页面是否已经加载了
            if (ActivityStack.getTopActivityOf(FirstPageActivity.class) == null) {
                Intent intent = new Intent(mContext, FirstPageActivity.class);
                startActivity(intent);
                super.finish();
                return;
            }
        }

        super.finish();
    }

    /**
     * 查找Views
     */
    @Override
    protected void findView() {
        super.findView();
        // init_bottom_view inflates this stub, so it must be found before that call.
        viewStub_input = (ViewStub) findViewById(R.id.viewstub_input);
    }

    @Override
    protected void initwebparame() {
        super.initwebparame();
        //设置腾讯x5的视频播放参数
        if (webView != null && webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏；不设置默认false，
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗；不设置默认true，
            data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放；不设置默认：1
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * 处理H5调用的其他方法
     */
    @Override
    public void otherMothdForH5(String method, JSONObject jo) {
        if ("h5GetInputMessage".endsWith(method)) {
            // Keeps the payload for udpUIRunnable, then posts it through handler from a new
            // thread, so the bar is shown on the handler's thread.
            this.jo = jo;
            new Thread() {
                @Override
                public void run() {
                    handler.post(udpUIRunnable);
                }
            }.start();
            //资讯流视频，资讯流，媒体 资讯详情页面资讯被删除
        } else if ("h5InforFlowDetailEmpty".equals(method)) {
            h5InforFlowDetailEmpty();
        } else if ("h5MediaOpenPersonVC".equals(method)) { // 点击头像
            h5MediaOpenPersonVC(jo);
        } else if ("h5RefreshMediaData".equals(method)) { // 通知上一页面刷新
            // Only sets the result code for the starter; the page stays open.
            setResult(PersonalMediaActivity.RESULTCODE_REFRESH);
        } else {
            // Any method not handled here goes to the base class.
            super.otherMothdForH5(method, jo);
        }
    }

    private void h5MediaOpenPersonVC(JSONObject jo) {
        // Does nothing without detailid. Opens the profile as TYPE_OWN when the id equals the
        // current user's id, otherwise as TYPE_OTHWERS; a JSON error is only logged.
        if (jo.has("detailid")) {
            String userid = null;
            try {
                userid = jo.getString("detailid");
                Intent intent = new Intent(this, PersonalMediaActivity.class);
                if (userid.equals(getUser_2().getId())) {
                    startActivity(intent.putExtra("userid", userid).putExtra("type", PersonalMediaActivity.TYPE_OWN));
                } else {
                    startActivity(intent.putExtra("userid", userid).putExtra("type", PersonalMediaActivity.TYPE_OTHWERS));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void init_bottom_view() {
        //control the input board
        input_bottom = viewStub_input.inflate();
        view_bottom = (View) input_bottom.findViewById(R.id.view_bottom);
        et_sendmessage = (EditText) input_bottom.findViewById(R.id.et_sendmessage);
        btn_send = (TextView) input_bottom.findViewById(R.id.btn_send);
        // The watcher turns the send button on and off as the text length changes.
        et_sendmessage.addTextChangedListener(watcher);

        view_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getWindow().peekDecorView();
                if (view != null) {
                    // Uses the decor view's token to close the soft keyboard; skipped when no
                    // decor view exists yet.
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                input_bottom.setVisibility(View.GONE);
                et_sendmessage.setText("");
                JSONObject json = new JSONObject();
                try {
                    json.put("send", "0");
                    json.put("inputMsg", et_sendmessage.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Answers the pending h5GetInputMessage call so H5 learns the input was closed
                // without sending.
                jsApi.getCompleteHandler_h5GetInputMessage().complete(json.toString());
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String reply = et_sendmessage.getText().toString().trim();
                // trim makes whitespace-only text count as empty; it then shows a toast and leaves
                // H5 unanswered, with the bar still open.
                if (isNull(reply)) {
                    ToastUtil.showLongToast(mContext, "回复不能为空");
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        // The untrimmed text is sent, so leading and trailing spaces reach H5.
                        json.put("inputMsg", et_sendmessage.getText().toString());
                        json.put("send", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsApi.getCompleteHandler_h5GetInputMessage().complete(json.toString());
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    input_bottom.setVisibility(View.GONE);
                    et_sendmessage.setText("");
                }
            }
        });
    }


    @Override
    protected void shareToMedia(MediaContent mediaContent) {
        // Hands the content to TransmitActivity under the "media" extra.
        Intent intent = new Intent(this, TransmitActivity.class);
        intent.putExtra("media", mediaContent);
        startActivity(intent);
    }


    // 应用内分享
    @Override
    protected void shareToDd() {
        // The payload marks infocategory 2, adds infoid only when shareId is set, and adds
        // source_type. A JSON failure skips setDdsendinfo and sharing still goes ahead.
        ShareMessageContent shareMessageContent = ShareMessageContent.obtain(shareTitle, shareUrl, shareImageurl);
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("infocategory", 2);
            if (shareId != null) {
                jobj.put("infoid", shareId);
            }
            jobj.put("source_type", source_type);
            shareMessageContent.setDdsendinfo(jobj.toString());
        } catch (JSONException e) {
        }

        DdShareManager.startShare2(mContext, shareMessageContent, getUser_2().getId(), 39, "分享", "分享", false, ddShareCallBack);
    }

    /**
     * After an in-app send, answers the H5 share call with share_type 1 and success, then reports
     * the share; both happen only when H5 holds a share handler.
     */
    private DdShareCallBack ddShareCallBack = new DdShareCallBack() {
        @Override
        public void onSendMessage() {
            //告诉h5，不同的方式分享成功
            CompletionHandler completionShare = jsApi.getCompleteHandler_h5ShowShareView();
            if (completionShare != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("share_type", 1);
                    json.put("share_result", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                completionShare.complete(json.toString());

                //根据资讯id上报分享
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "2");
                // Reports the id parsed in onCreate, not shareId.
                params.put("item_id", infoid); // 文章id
                params.put("share_type", "1"); // 2：朋友圈 3：微信好友 4：QQ好友 1：应用内分享

                NetRequest request = new NetRequest(420, "http://api.example/flow/system/click", params) {
                    @Override
                    public Object parse(JSONObject jo) throws WrappedException {
                        return new MResult<BaseResult>(jo) {
                            @Override
                            public BaseResult parse(JSONObject jo) throws WrappedException {
                                BaseResult result = new BaseResult(jo);
                                return result;
                            }
                        };
                    }
                };
                getDataFromServer(request);
            }
        }
    };

    /**
     * 资讯被删除，将资讯的id广播出去  new Intent("org.lanvavo.dingoa.infoflow.empty");
     */
    private void h5InforFlowDetailEmpty() {
        // Sent locally with the parsed infoid whenever H5 says the detail is empty.
        Intent intent = new Intent("org.lanvavo.dingoa.infoflow.empty");
        intent.putExtra("infoid", infoid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Left empty, so titles sent from the page are not applied.
     */
    @Override
    protected void setTitleFromH5(String title) {
    }

    @Override
    protected void h5openWebView(JSONObject jo) {
        // Links opened from this page load in a plain CommonWebActivity.
        h5openWebView(jo, CommonWebActivity.class, null);
    }

    //记录频道停留时长

    private void addTime() {

        // Pages without a channel never record time.
        if (isNull(channelId)) {
            return;
        }
        // Zero means onResume opened no interval.
        if (startTime != 0) {
            long finishTime = System.currentTimeMillis();


            long inTime = finishTime - startTime;

            //停留不足100ms不记录
            if (inTime < 100) {
                // Intervals under 100 ms are dropped, and the start is moved to now.
                startTime = finishTime;
                return;
            }

            // Preferences hold {dateStr: {channelId: millis}}. Example: stored {"D":{"5":3000}},
            // today D, channel 5 and inTime 2000 give {"D":{"5":5000}}.
            String dateStr = CountInfoUtil.getTodayStr();
            //每次退出时记录一次，按渠道累加时间
            String infoTimeJsonStr = PrefsUtil.getString2(mappContext, "infoTimeJsonStr");


            try {
                JSONObject jsonObject;
                if (!isNull(infoTimeJsonStr)) {
                    jsonObject = new JSONObject(infoTimeJsonStr);
                    if (jsonObject != null && jsonObject.has(dateStr)) {
                        JSONObject jsonTodayImfoTimeJsonS = jsonObject.getJSONObject(dateStr);

                        if (jsonTodayImfoTimeJsonS.has(channelId)) {
                            //渠道之和加本次
                            long inChanneTime = jsonTodayImfoTimeJsonS.getLong(channelId);
                            inChanneTime += inTime;
                            jsonTodayImfoTimeJsonS.put(channelId, inChanneTime);
                        } else {
                            jsonTodayImfoTimeJsonS.put(channelId, inTime);
                        }
                        infoTimeJsonStr = jsonObject.toString();
                        PrefsUtil.putString2(mappContext, "infoTimeJsonStr", infoTimeJsonStr);
                        // Leaves once today's total is saved, without running the final startTime
                        // update.
                        return;
                    }
                }

                //没有今天的记录时，只保存今天的时长
                jsonObject = new JSONObject();
                JSONObject jsonInfoTimeJsonS = new JSONObject();
                jsonInfoTimeJsonS.put(channelId, inTime);
                jsonObject.put(dateStr, jsonInfoTimeJsonS);
                infoTimeJsonStr = jsonObject.toString();
                PrefsUtil.putString2(mappContext, "infoTimeJsonStr", infoTimeJsonStr);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after a fresh entry for today is written, or after a JSON error.
            startTime = finishTime;
        }
    }

    Runnable udpUIRunnable = new Runnable() {

        @Override
        public void run() {
            //更新界面UI
            try {

                // get may throw JSONException, which is only logged, so no bar appears.
                final String replyName = get(jo, "replyName");

                // Shows the bar only if it is hidden, after 200 ms; it focuses the field and uses
                // replyName as the hint.
                if (input_bottom.getVisibility() == View.GONE) {
                    input_bottom.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            input_bottom.setVisibility(View.VISIBLE);
                            et_sendmessage.setFocusable(true);
                            et_sendmessage.setFocusableInTouchMode(true);
                            et_sendmessage.requestFocus();
                            et_sendmessage.setHint(replyName);
                        }
                    }, 200);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    //Edittext 输入内容监听
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text disables send. At 200 characters or more a toast warns, but send stays
            // enabled.
            int length = s.length();
            if (length == 0) {
                btn_send.setEnabled(false);
            } else if (length >= 200) {
                ToastUtil.showLongToast(mContext, "评论不能超过200字");
                btn_send.setEnabled(true);
            } else {
                btn_send.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 第三方平台分享结果处理
     */
    private void initMplatformActionListener() {
        // Replaces the inherited mplatformActionListener, so onCreate must call this before any
        // third-party share starts.
        mplatformActionListener = new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                String name = platform.getName();
                String type = "";
                // Maps the three known platform names to codes 4, 3 and 2; any other name sends an
                // empty share_type.
                if ("QQ".equals(name)) {
                    //分享到QQ好友的时候
                    type = "4";
                } else if ("Wechat".equals(name)) {
                    //分享到微信好友的时候
                    type = "3";
                } else if ("WechatMoments".equals(name)) {
                    //分享到朋友圈的时候
                    type = "2";
                }
                //根据资讯id上报分享
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "2");
                params.put("item_id", infoid); // 文章id
                params.put("share_type", type); // 2：朋友圈 3：微信好友 4：QQ好友
                // Unlike the in-app report, this one also carries the user id.
                params.put("user_id", getUser_2().getId());

                NetRequest request = new NetRequest(420, "http://api.example/flow/system/click", params) {
                    @Override
                    public Object parse(JSONObject jo) throws WrappedException {
                        return new MResult<BaseResult>(jo) {
                            @Override
                            public BaseResult parse(JSONObject jo) throws WrappedException {
                                BaseResult result = new BaseResult(jo);
                                return result;
                            }
                        };
                    }
                };
                getDataFromServer(request);
                // The report is sent first, then H5 is told the share succeeded.
                shareResult(platform, true);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Errors and cancels only answer H5 with a failure and send no report.
                shareResult(platform, false);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                shareResult(platform, false);
            }

            // Unknown platform names give share_type 0, and result maps to 1 or 0; nothing is sent
            // when H5 holds no share handler.
            private void shareResult(Platform platform, boolean result) {

                // 告诉h5，不同方式分享成功
                CompletionHandler handler = jsApi.getCompleteHandler_h5ShowShareView();
                if (handler != null) {
                    int shareType = 0;
                    String name = platform.getName();
                    if ("QQ".equals(name)) {
                        //分享到QQ好友的时候
                        shareType = 4;
                    } else if ("Wechat".equals(name)) {
                        //分享到微信好友的时候
                        shareType = 3;
                    } else if ("WechatMoments".equals(name)) {
                        //分享到朋友圈的时候
                        shareType = 2;
                    }
                    JSONObject json = new JSONObject();
                    try {
                        json.put("share_type", shareType);
                        json.put("share_result", result ? 1 : 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handler.complete(json.toString());
                }
            }
        };
    }

    //===================== 设置手势返回功能===========================
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Zero means setMinDistance has not run yet.
        if (minDistance == 0) {
            setMinDistance();
        }

        // Closes on a fling ending more than minDistance px to the right of its start whose
        // horizontal speed beats minVelocity px/s in either sign. Example: at density 3, over 390
        // px and 195 px/s.
        if ((e2.getX() - e1.getX()) > minDistance && Math.abs(velocityX) > minVelocity) {
            this.finish();
        }
        // The value is not used, since onTouch ignores what the detector returns.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 执行onTouchEvent(event)才会调用onFling()、onScroll()等
        this.detector.onTouchEvent(event);
        // Returning false leaves every touch to the web view; the detector only watches.
        return false;
    }


    private void setMinDistance() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // Converts 130 dp and 65 dp to pixels with rounding: density 2.0 gives 260 and 130, and
        // density 1.5 gives (int)195.5 = 195 and (int)98.0 = 98.
        minDistance = (int) (130 * dm.density + 0.5f);
        minVelocity = (int) (65 * dm.density + 0.5f);
    }

}
