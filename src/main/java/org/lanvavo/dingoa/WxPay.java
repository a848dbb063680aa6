/*
 * Starts a WeChat payment from a server-prepared order and reports the outcome to a PayListener.
 * pay builds the API client with the order's appid, checks the app and its registration, registers
 * a broadcast receiver for the result action, and sends the PayReq. The receiver closes the
 * progress dialog and calls success only for code 0. onDestroy unregisters the receiver and drops
 * the client, listener and context, after which pay returns at once.
 */
package org.lanvavo.dingoa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.lanvavo.dingoa.entity.WxPayOrderInfo;
import org.lanvavo.dingoa.interface2.PayListener;

import xtom.frame.util.ToastUtil;

/**
 * 微信支付：用订单里的 appid 注册并发起 PayReq，结果由支付回调页以广播
 * "org.lanvavo.dingoa.wxpay.result"（arrcode：0 成功，-1 失败，-2 取消）送回。
 */
public class WxPay {
	public static final String ACTION_RESULT = "org.lanvavo.dingoa.wxpay.result";

	private Context mContext;
	private PayListener mListener;
	private IWXAPI api;
	private boolean registered;

	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!ACTION_RESULT.equals(intent.getAction()) || mListener == null) {
				return;
			}
			mListener.cancelPayProgressDialog();
			// A missing extra falls back to -2 and, like every non-zero code, counts as a failure.
			int errorCode = intent.getIntExtra("arrcode", -2);
			if (errorCode == 0) {
				mListener.doWhenPaySuccess();
			} else {
				mListener.doWhenPayFailed();
			}
		}
	};

	public WxPay(Context context, PayListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}

	public void pay(WxPayOrderInfo order) {
		if (mContext == null || order == null) {
			return;
		}
		// The client is created from the first order's appid and then reused, while registerApp
		// still runs on every call.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(mContext, order.getAppid());
		}
		if (!api.isWXAppInstalled()) {
			ToastUtil.showLongToast(mContext, "请先安装微信");
			if (mListener != null) {
				mListener.doWhenPayFailed();
			}
			return;
		}
		if (!api.registerApp(order.getAppid())) {
			if (mListener != null) {
				mListener.doWhenPayFailed();
			}
			return;
		}
		registerResultReceiver();
		PayReq req = new PayReq();
		req.appId = order.getAppid();
		req.partnerId = order.getPartid();
		req.prepayId = order.getPrepayid();
		req.packageValue = order.getPackageName();
		req.nonceStr = order.getNoncestr();
		req.timeStamp = order.getTimestamp();
		req.sign = order.getSign();
		if (mListener != null) {
			mListener.showPayProgressDialog("等待支付");
		}
		// When the request cannot be sent, no result broadcast arrives, so the progress dialog is
		// closed here.
		if (!api.sendReq(req) && mListener != null) {
			mListener.cancelPayProgressDialog();
			mListener.doWhenPayFailed();
		}
	}

	private void registerResultReceiver() {
		if (registered) {
			return;
		}
		IntentFilter filter = new IntentFilter(ACTION_RESULT);
		// From API 33 an export flag must be given; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts sent from within this app.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(resultReceiver, filter);
		}
		registered = true;
	}

	public void onDestroy() {
		if (registered && mContext != null) {
			try {
				// Unregistering an unknown receiver throws IllegalArgumentException, which is
				// ignored.
				mContext.unregisterReceiver(resultReceiver);
			} catch (IllegalArgumentException e) {
			}
		}
		registered = false;
		if (api != null) {
			api.detach();
		}
		api = null;
		mListener = null;
		mContext = null;
	}
}
