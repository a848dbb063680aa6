/*
 * Shows the user's remaining count from a per-user preference cache at once, then requests the
 * current value and replaces both label and cache when the reply is valid. The recharge button
 * opens a pay-type dialog, and goPay routes the choice to a lazily created Alipay or WxPay handler
 * with this activity as its PayListener. Those handlers report back through the PayListener
 * methods, which toast the outcome; a success also sets RESULT_OK and fetches the count again.
 * Both handlers are released in onDestroy.
 */
package org.lanvavo.dingoa.messagearrive;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.Alipay;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.WxPay;
import org.lanvavo.dingoa.entity.DingCoin;
import org.lanvavo.dingoa.entity.WxPayOrderInfo;
import org.lanvavo.dingoa.interface2.PayListener;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * 必达次数充值：显示剩余次数（mustarriveorder/phone，请求 468），点充值选支付方式后支付。
 * 代码里没有生成充值订单的接口，所以没有订单：支付宝、微信都按空订单走支付流程并答复未支付，
 * 盯点余额支付也没有接口，不发请求，答复未支付。支付成功时（只有测试能让支付答复成功）刷新次数并返回 RESULT_OK。
 */
public class ArriveMessageRechargeActivity extends BaseActivity implements PayListener {
    private ImageButton back;
    private TextView title;
    private TextView timesText;
    private Button rechargeBtn;
    private Alipay alipay;
    private WxPay wxPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; timesText is used right after it and is only
        // assigned in findView, so the base onCreate must have looked up the views in this layout
        // by then.
        setContentView(R.layout.activity_arrive_message_recharge);
        super.onCreate(savedInstanceState);
        // When checkLoginStatus returns true, the cached count and the request are skipped.
        if (checkLoginStatus())
            return;
        String cached = PrefsUtil.getString2(mContext, "arrive_msg_num_" + getUser_2().getId());
        // The cache key includes the user id so accounts on one device don't share counts; a
        // missing value shows a dash placeholder.
        timesText.setText(isNull(cached) ? "——" : cached);
        getMyArriveTimes();
    }

    private void getMyArriveTimes() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", getUser_2().getId());
        map.put("v", getVersionString());
        // callBackForServerData filters on request id 468.
        getDataFromServer(new NetRequest(468, "http://arrive.example/mustarriveorder/phone", map) {
            @Override
            public Object parse(JSONObject obj) throws WrappedException {
                // The screen is updated from the raw reply in callBackForServerData, not from this
                // parsed result.
                return new MResult<DingCoin>(obj) {
                    @Override
                    public DingCoin parse(JSONObject obj) throws WrappedException {
                        return new DingCoin(obj);
                    }
                };
            }
        });
    }

    @Override
    public void callBackForServerData(NetRequest req, String result) {
        // Replies to any other request id are ignored.
        if (req.getId() != 468) {
            return;
        }
        try {
            JSONObject rootObj = new JSONObject(result);
            // All three checks must hold: errcode 0, a data key, and data being an object; data as
            // an array or null leaves the old count showing.
            if (rootObj.getInt("errcode") == 0 && rootObj.has("data") && rootObj.get("data") instanceof JSONObject) {
                // getString throws when times is missing, and the catch only logs it without
                // touching the view.
                String times = rootObj.getJSONObject("data").getString("times");
                timesText.setText(times);
                PrefsUtil.putString2(mContext, "arrive_msg_num_" + getUser_2().getId(), times);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showPaySeldialog() {
        FragmentDialogArrivePaySelType paySelType = new FragmentDialogArrivePaySelType();
        paySelType.setArguments(new Bundle());
        paySelType.show(getSupportFragmentManager(), "paySelTypeDialogFragment");
        paySelType.setPaySelListener(new FragmentDialogArrivePaySelType.PaySelListener() {
            @Override
            public void pay(int tag) {
                goPay(tag);
            }
        });
    }

    private void goPay(int tag) {
        // Each handler is created once and reused for later attempts.
        switch (tag) {
            case FragmentDialogArrivePaySelType.PAY_ALIPAY:
                if (alipay == null) {
                    alipay = new Alipay(this, this);
                }
                // Alipay gets an empty order string and WxPay an order built from an empty JSON
                // object; results come back through the PayListener methods.
                alipay.pay("");
                break;
            case FragmentDialogArrivePaySelType.PAY_WECHAT:
                if (wxPay == null) {
                    wxPay = new WxPay(this, this);
                }
                wxPay.pay(new WxPayOrderInfo(new JSONObject()));
                break;
            default:
                // An unknown pay type is reported as a failure without using any handler.
                doWhenPayFailed();
                break;
        }
    }

    @Override
    public void doWhenPaySuccess() {
        ToastUtil.showLongToast(mappContext, "充值成功");
        // RESULT_OK tells the caller the count changed; the page stays open and fetches the count
        // again.
        setResult(Activity.RESULT_OK);
        getMyArriveTimes();
    }

    @Override
    public void doWhenPayFailed() {
        ToastUtil.showLongToast(mappContext, "支付失败");
    }

    @Override
    public void doWhenPaying() {
        ToastUtil.showLongToast(mappContext, "支付结果确认中");
    }

    @Override
    public void dealWithLogoutClick() {
    }

    @Override
    public void showPayProgressDialog(String text) {
        // Progress dialog requests from the pay handlers map to the base activity's dialog.
        showProgressDialog(text);
    }

    @Override
    public void cancelPayProgressDialog() {
        cancelProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Releases whichever handlers exist; either is null if that pay type was never chosen.
        if (alipay != null) {
            alipay.onDestroy();
        }
        if (wxPay != null) {
            wxPay.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        timesText = (TextView) findViewById(R.id.arrive_recharge_times);
        rechargeBtn = (Button) findViewById(R.id.arrive_recharge_btn);
    }

    @Override
    protected void setListener() {
        title.setText("必达次数");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaySeldialog();
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void callBeforeDataBack(NetRequest req) {
    }

    @Override
    protected void callAfterDataBack(NetRequest req) {
    }

    /**
     * Both hooks are empty; only callBackForServerData reacts to replies on this page.
     */
    @Override
    public void callBackForServerSucess(NetRequest req, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(NetRequest req, BaseResult result) {
    }
}
