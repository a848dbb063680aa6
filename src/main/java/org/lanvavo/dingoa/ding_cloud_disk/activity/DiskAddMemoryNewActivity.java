/*
 * Lets the user pay for a fixed disk capacity expansion and shows the current expansion period. On
 * create it sends two requests: request 526 fetches pay info, which is read as raw JSON to fill
 * the reminder and period texts, and request 378 fetches the wallet balance, which is cached in
 * prefs. Confirming with the agreement ticked opens a pay-type dialog. Its choice is stored in
 * rechargeType and sent as request 527. The reply then starts Alipay on a worker thread, a WeChat
 * PayReq answered by broadcast, or a wallet payment that re-queries the wallet with isFirstInto
 * cleared. Each success path posts EventBusBean("7") and closes the screen after 800 ms.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseFragmentActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.alipay.PayResult;
import org.lanvavo.dingoa.ding_cloud_disk.entity.DiskPayInfo;
import org.lanvavo.dingoa.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingoa.entity.AlipayOrderInfo;
import org.lanvavo.dingoa.entity.DingCoin;
import org.lanvavo.dingoa.entity.WxPayOrderInfo;
import org.lanvavo.dingoa.messagearrive.FragmentDialogArrivePaySelType;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * 盯盘扩容新页面
 */
public class DiskAddMemoryNewActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private FrameLayout title;
    private TextView addMemoryRemindTv;
    private TextView addMemoryTimeTv;
    private TextView addMemoryMoneyTv;
    private ImageView addMemoryAgreeIv;
    private TextView addMemoryProtocolTv;
    private Button addMemoryConfirmBt;

    String expiration;
    String end_data;
    /**
     * diskId and diskType are sent as disk_id and disk_type with the pay-info and pay requests,
     * and are passed on to the record screen.
     */
    String diskId;
    String diskType;

    String status = "";

    /**
     * 充值，购买方式 1支付宝，2微信，3钱包余额
     */
    private int rechargeType = 3;
    /**
     * 是否同意协议
     */
    boolean isAgree;

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title = (FrameLayout) findViewById(R.id.title);
        addMemoryRemindTv = (TextView) findViewById(R.id.addMemoryRemindTv);
        addMemoryTimeTv = (TextView) findViewById(R.id.addMemoryTimeTv);
        addMemoryMoneyTv = (TextView) findViewById(R.id.addMemoryMoneyTv);
        addMemoryAgreeIv = (ImageView) findViewById(R.id.addMemoryAgreeIv);
        addMemoryProtocolTv = (TextView) findViewById(R.id.addMemoryProtocolTv);
        addMemoryConfirmBt = (Button) findViewById(R.id.addMemoryConfirmBt);
    }

    @Override
    protected void getExras() {
        expiration = mIntent.getStringExtra("expiration");
        end_data = mIntent.getStringExtra("end_data");
        diskId = mIntent.getStringExtra("diskId");
        diskType = mIntent.getStringExtra("diskType");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
        addMemoryAgreeIv.setOnClickListener(this);
        addMemoryConfirmBt.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_disk_add_memory_new);
        super.onCreate(savedInstanceState);

        text_title.setText("盯盘扩容");
        button_title_right.setText("扩容记录");

        // The agreement starts accepted. isAgree and the icon's selected state must always change
        // together, as onClick does.
        addMemoryAgreeIv.setSelected(true);
        isAgree = true;

        // Index 22 is the opening 《, so only the bracketed agreement title, up to the end of the
        // text, is clickable. Changing the leading text means the 22 must move with it.
        SpannableStringBuilder builder = new SpannableStringBuilder("同意为该企业购/团队/个人购买，已阅读并确认《盯盯盯盘补充协议》");
        builder.setSpan(new DiskAddMemoryNewActivity.Clickable() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, DingCloudDiskProtocolActivity.class);
                intent.putExtra("isReplenish", true);
                startActivity(intent);
            }
        }, 22, "同意为该企业购/团队/个人购买，已阅读并确认《盯盯盯盘补充协议》".length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        addMemoryProtocolTv.setText(builder);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        addMemoryProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Receives the WeChat payment outcome. It is unregistered in onDestroy, so the two calls
        // must stay paired.
        registerReceiver(resultReceiver, new IntentFilter("org.lanvavo.dingoa.wxpay.result"));

        // The two requests run independently. Their replies are routed by id 526 and 378 in the
        // callbacks below, and their order of arrival is not fixed.
        getPayInfo();
        get_my_wallet();
    }

    /**
     * 查询扩容支付信息
     */
    private void getPayInfo() {
        // The reply is handled as raw JSON under id 526 in callBackForServerData.
        // callBackForServerSucess has no 526 case, so the BaseResult built here is not read there.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getUser_2().getId());
        params.put("disk_type", diskType);
        params.put("disk_id", diskId);

        NetRequest request = new NetRequest(526, "https://disk.example/app/dingpan/payInfo", params) {
            @Override
            public BaseResult parse(JSONObject jobject) throws WrappedException {
                return new BaseResult(jobject);
            }
        };
        getDataFromServer(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;

            case R.id.button_title_right:
                Intent recordIntent = new Intent(this, AddMemoryRecordActivity.class);
                recordIntent.putExtra("diskId", diskId);
                recordIntent.putExtra("diskType", diskType);
                startActivity(recordIntent);
                break;

            // Toggles the agreement and colours the confirm button to match: gray when unticked,
            // green when ticked.
            case R.id.addMemoryAgreeIv:
                if (isAgree) {
                    addMemoryAgreeIv.setSelected(false);
                    isAgree = false;
                    addMemoryConfirmBt.setBackgroundResource(R.drawable.shape_gray_bg_23);
                } else {
                    addMemoryAgreeIv.setSelected(true);
                    isAgree = true;
                    addMemoryConfirmBt.setBackgroundResource(R.drawable.shape_green_bg_23);
                }
                break;

            case R.id.addMemoryConfirmBt:
                // Taps while the agreement is unticked do nothing and show no message.
                if (isAgree) {
                    showPaySeldialog();
                }
                break;
        }
    }

    /**
     * Stays true for the wallet query made on create. parseRechargeArriveData clears it before
     * re-querying after a wallet payment, so that later 378 success means the purchase went
     * through.
     */
    boolean isFirstInto = true;

    /**
     * Receives the chosen pay type from the dialog. It is stored before goPay because
     * parseRechargeArriveData reads rechargeType, not the request, to decide how to finish the
     * payment.
     */
    FragmentDialogArrivePaySelType.PaySelListener paySelListener = new FragmentDialogArrivePaySelType.PaySelListener() {
        @Override
        public void pay(int tag) {
            rechargeType = tag;
            goPay(tag);
        }
    };

    // 显示支付方式选择框
    private void showPaySeldialog() {
        FragmentDialogArrivePaySelType paySelType = new FragmentDialogArrivePaySelType();
        Bundle bundle = new Bundle();

        // The amount shown is fixed at 1000 and is only displayed. goPay sends capacity and years,
        // not this amount.
        double amount = 1000;

        bundle.putString("money", BaseUtil.formatXiaoshu1wei(amount));
        paySelType.setArguments(bundle);
        paySelType.show(getSupportFragmentManager(), "paySelTypeDialogFragment");
        paySelType.setPaySelListener(paySelListener);
    }

    /**
     * 查询我的电子钱包
     */
    private void get_my_wallet() {
        // Request 378. Its reply is parsed into an MResult<DingCoin> and handled in
        // callBackForServerSucess, both on create and after a wallet payment.
        String url = addSysWebService("system_service.php?action=get_my_wallet");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("v", getVersionString());

        NetRequest req = new NetRequest(378, url, params) {
            @Override
            public Object parse(JSONObject jobject) throws WrappedException {
                return new MResult<DingCoin>(jobject) {
                    @Override
                    public DingCoin parse(JSONObject jsonObject) throws WrappedException {
                        DingCoin coin = new DingCoin(jsonObject);
                        return coin;
                    }
                };
            }
        };
        getDataFromServer(req);
    }

    /**
     * Sends request 527 with the chosen pay type and fixed values capacity 100 and years 1. The
     * reply is read from raw JSON by parseRechargeArriveData, since callBackForServerSucess has no
     * 527 case.
     */
    private void goPay(int rechargeType) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getUser_2().getId());
        params.put("paytype", String.valueOf(rechargeType));
        params.put("devicetype", "2");
        params.put("capacity", "100");
        params.put("disk_type", diskType);
        params.put("disk_id", diskId);
        params.put("years", "1");

        NetRequest request = new NetRequest(527, "https://disk.example/app/dingpan/pay", params) {
            @Override
            public Object parse(JSONObject jobject) throws WrappedException {
                return new MResult<WxPayOrderInfo>(jobject) {

                    @Override
                    public WxPayOrderInfo parse(JSONObject jsonObject)
                            throws WrappedException {
                        WxPayOrderInfo wxPayOrder = new WxPayOrderInfo(jsonObject);
                        return wxPayOrder;
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        // Each of the three request ids shows the same wait dialog, which callAfterDataBack closes
        // for the same ids. A new request id needs a case in both methods.
        switch (request.getId()) {
            case 378: // 查询钱包
                showProgressDialog("请稍后");
                break;

            case 526:
                showProgressDialog("请稍后");
                break;

            case 527:
                showProgressDialog("请稍后");
                break;

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 378: // 查询钱包
                cancelProgressDialog();
                break;

            case 526:
                cancelProgressDialog();
                break;

            case 527:
                cancelProgressDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void callBackForServerData(NetRequest request, String json) {
        switch (request.getId()) {
            case 526:
                JSONObject object = null;
                try {
                    object = new JSONObject(json);
                    // A missing errcode throws JSONException, which is only printed. A non-zero
                    // errcode or null data leaves the reminder and period texts as laid out.
                    int errcode = object.getInt("errcode");
                    if (errcode == 0) {
                        if (!object.isNull("data")) {
                            // Gson maps the data object onto DiskPayInfo. Its status picks which
                            // reminder text is shown.
                            DiskPayInfo diskPayInfo = new Gson().fromJson(object.getString("data"), DiskPayInfo.class);
                            log_i(diskPayInfo.toString());

                            /*
                             * 1 有记录可用且在到期提醒时效
                             * 2 已失效或过期
                             *
                             * */
                            if (2 == diskPayInfo.getStatus()) {
                                addMemoryRemindTv.setVisibility(View.VISIBLE);
                                addMemoryRemindTv.setText("你的盯盘扩容已到期，盯盘扩容服务已停止，\n" +
                                        "请及时续费使用。");
                            } else if (1 == diskPayInfo.getStatus()) {
                                addMemoryRemindTv.setVisibility(View.VISIBLE);
                                addMemoryRemindTv.setText("你的盯盘扩容将于" + diskPayInfo.getStartDate() + "到期，\n" +
                                        "到期后您的盯盘扩容将无法使用，请及时续费使用");
                            } else {
                                // Any status other than 1 or 2 hides the reminder.
                                addMemoryRemindTv.setVisibility(View.GONE);
                            }
                            // The period is shown for every status as start and end joined by a
                            // dash, for example start A and end B give "A-B".
                            addMemoryTimeTv.setText(diskPayInfo.getStartDate() + "-" + diskPayInfo.getEndDate());

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            case 527:
                parseRechargeArriveData(json);
                break;
        }
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {

        switch (request.getId()) {
            case 378: // 查询钱包
                // Only false after a wallet payment. The toast and delayed finish are queued
                // before the balance is parsed, so they happen even if coin_num is not a number.
                if (!isFirstInto) {
                    ToastUtil.showLongToast(this, "扩容成功！");

                    addMemoryConfirmBt.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 800);
                }

                MResult<DingCoin> mResult = (MResult<DingCoin>) result;
                // Only the first DingCoin of the result is used.
                DingCoin coin = mResult.getObjects().get(0);

                try {
                    double num = Double.parseDouble(coin.getCoin_num());
                    String coinNum;
                    // A zero balance is stored as "0.00". Other values go through
                    // BaseUtil.formatDouble3.
                    if (num == 0) {
                        coinNum = "0.00";
                    } else {
                        coinNum = BaseUtil.formatDouble3(num);
                    }

                    // The balance is cached per user, for example user id 42 gives the key
                    // coin_num_42.
                    String key = "coin_num_" + getUser_2().getId();
                    PrefsUtil.putString2(mContext, key, coinNum);
                } catch (NumberFormatException nfe) {
                    // An unparsable coin_num returns early and leaves the cached balance
                    // unchanged.
                    return;
                }
                break;
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }


    /**
     * Completes a payment from the request 527 reply, using the rechargeType saved by the dialog
     * listener.
     */
    private void parseRechargeArriveData(String json) {
        try {
            JSONObject object = new JSONObject(json);
            int errcode = object.getInt("errcode");
            if (errcode == 0) {
                JSONObject data = null;
                // data may be an object or an array whose first element is used. An empty array or
                // any other type leaves data null, and that null is still passed to the order
                // constructors below.
                if (object.has("data")) {
                    if (object.get("data") instanceof JSONObject) {
                        data = object.getJSONObject("data");
                    } else if (object.get("data") instanceof JSONArray && object.getJSONArray("data").length() > 0) {
                        JSONArray array = object.getJSONArray("data");
                        data = array.getJSONObject(0);
                    }

                    // Pay types 1 and 2 need order data and run only when the reply has a data
                    // key. Type 3 is handled below whether or not data is present.
                    switch (rechargeType) {
                        case 1: // 支付宝
                            AlipayOrderInfo alipayOrder = new AlipayOrderInfo(data);
                            // PayTask.payV2 blocks, so it runs on AlipayThread and reports back
                            // through alipayHandler.
                            AlipayThread aliThread = new AlipayThread(alipayOrder.getResult());
                            aliThread.start();
                            break;

                        case 2: // 微信
                            // 生成订单，调起微信支付界面
                            msgApi = WXAPIFactory.createWXAPI(this, null);
                            WxPayOrderInfo wxPayOrder = new WxPayOrderInfo(data);
                            dealWithWxOrderPay(wxPayOrder);
                            break;

                        default:
                            break;
                    }
                }
                // For wallet payment no client SDK step follows. Clearing isFirstInto makes the
                // next 378 reply report success, close the screen and cache the new balance.
                if (3 == rechargeType) {
                    isFirstInto = false;
                    get_my_wallet();
                    // The same event "7" is posted on every success path: the Alipay handler, the
                    // WeChat receiver and here.
                    EventBus.getDefault().post(new EventBusBean("7"));
                }

            } else {
                // A failed reply shows the server's msg when present, otherwise a generic failure
                // text.
                String errmsg = "";
                if (object.has("msg")) {
                    errmsg = object.getString("msg");
                } else {
                    errmsg = "请求失败";
                }
                ToastUtil.showLongToast(this, errmsg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*********************************************
     * * 微信支付
     *********************************************/
    private IWXAPI msgApi;

    /**
     * Payment is sent only if registerApp succeeds. Otherwise a warning is logged, no dialog is
     * shown and the user gets no message.
     */
    private void dealWithWxOrderPay(WxPayOrderInfo wxPayOrder) {
        if (msgApi.registerApp(wxPayOrder.getAppid())) {
            PayReq req = new PayReq();
            // This wait dialog stays open until resultReceiver gets the WeChat result and calls
            // cancelProgressDialog.
            showProgressDialog("等待支付");
            req.appId = wxPayOrder.getAppid();
            req.partnerId = wxPayOrder.getPartid();
            req.prepayId = wxPayOrder.getPrepayid();
            req.packageValue = wxPayOrder.getPackageName();
            req.nonceStr = wxPayOrder.getNoncestr();
            req.timeStamp = wxPayOrder.getTimestamp();
            req.sign = wxPayOrder.getSign();

            System.out.println(req.appId + "," + req.partnerId + "," + req.prepayId
                    + "," + req.packageValue + "," + req.nonceStr + "," + req.timeStamp
                    + "," + req.sign);
            msgApi.sendReq(req);
        } else {
            log_w("--registerApp失败");
        }
    }


    /*********************************************
     * * 支付宝支付
     *********************************************/
    private AlipayHandler alipayHandler = new AlipayHandler(this);

    /**
     * Created by a field initializer while the activity is constructed on the main thread. Its
     * no-argument Handler constructor binds it to that thread's looper, so handleMessage may
     * update views and finish the activity.
     */
    private class AlipayHandler extends Handler {
        /**
         * Must equal AlipayThread.SDK_PAY_FLAG. Messages with any other what value are ignored.
         */
        private static final int SDK_PAY_FLAG = 1;
        private Context context;

        public AlipayHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by payV2 in AlipayThread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Success mirrors the WeChat and wallet paths: a toast, event "7", then
                        // finish after 800 ms.
                        ToastUtil.showLongToast(mContext, "扩容成功！");
                        EventBus.getDefault().post(new EventBusBean("7"));

                        addMemoryConfirmBt.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 800);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtil.showLongToast(mContext, "已取消支付！");
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // The pending status only shows a short notice and leaves the screen open,
                        // as the cancel and failure branches do.
                        Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值判断为支付失败
                        ToastUtil.showLongToast(mContext, "支付失败！");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Runs the blocking Alipay call off the main thread. Its result map goes back to the main
     * thread through alipayHandler.
     */
    private class AlipayThread extends Thread {
        private static final int SDK_PAY_FLAG = 1;
        private String orderInfo;

        private AlipayThread(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        @Override
        public void run() {
            PayTask alipay = new PayTask(DiskAddMemoryNewActivity.this.mContext);
            Map<String, String> result = alipay.payV2(orderInfo, true); // orderInfo为服务器提供的完整信息，直接传递即可
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            alipayHandler.sendMessage(msg);
        }
    }

    /**
     * Handles the broadcast that carries the WeChat payment result back to this screen.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("org.lanvavo.dingoa.wxpay.result")) {
                cancelProgressDialog();
                // A missing arrcode defaults to -2 and is reported as cancelled. Codes other than
                // 0, -1 and -2 only close the wait dialog.
                int errorCode = intent.getIntExtra("arrcode", -2);

                switch (errorCode) {
                    case 0:
                        ToastUtil.showLongToast(mContext, "扩容成功！");
                        EventBus.getDefault().post(new EventBusBean("7"));
                        addMemoryConfirmBt.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 800);
                        break;
                    case -1:
                        ToastUtil.showLongToast(mContext, "支付失败！");
                        break;
                    case -2:
                        ToastUtil.showLongToast(mContext, "已取消支付！");
                        break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Mirrors the registerReceiver in onCreate. A receiver left registered would keep a
        // reference to the destroyed activity.
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    /**
     * Span base for the agreement link. It keeps the click behaviour but draws the text in the
     * disk_protocol colour.
     */
    abstract class Clickable extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);//去掉下划线
            ds.setColor(getResources().getColor(R.color.disk_protocol));
        }
    }
}
