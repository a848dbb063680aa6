/*
 * Wraps one Alipay payment: pay runs the blocking payV2 call on a new thread and posts the result
 * map to a main-thread Handler, where dealWithResult maps resultStatus to one PayListener
 * callback. onDestroy drops pending results and the references, after which a running payment
 * reports nothing.
 */
package org.lanvavo.dingoa;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.lanvavo.dingoa.interface2.PayListener;

/**
 * 支付宝支付：在子线程调起 PayTask.payV2，按 resultStatus 回调 PayListener。
 * 9000 成功，8000/6004 结果未知（支付中），其余（含 6001 取消）失败。
 */
public class Alipay {
	private static final int SDK_PAY_FLAG = 1;

	private Activity mActivity;
	private PayListener mListener;
	private Handler mHandler;

	public Alipay(Activity activity, PayListener listener) {
		this.mActivity = activity;
		this.mListener = listener;
		// Bound to the main looper, so the listener is called on the main thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SDK_PAY_FLAG) {
					dealWithResult((Map<String, String>) msg.obj);
				}
			}
		};
	}

	/**
	 * @param orderInfo 服务器签好名的完整订单串
	 */
	public void pay(final String orderInfo) {
		// Without an Activity nothing is reported at all; an empty order fails at once without
		// starting a thread.
		if (mActivity == null) {
			return;
		}
		if (TextUtils.isEmpty(orderInfo)) {
			if (mListener != null) {
				mListener.doWhenPayFailed();
			}
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// Fields are read into locals because onDestroy may null them while the thread
				// runs.
				Activity activity = mActivity;
				if (activity == null) {
					return;
				}
				PayTask alipay = new PayTask(activity);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Handler handler = mHandler;
				if (handler != null) {
					Message msg = handler.obtainMessage(SDK_PAY_FLAG, result);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void dealWithResult(Map<String, String> result) {
		if (mListener == null) {
			return;
		}
		// A null map or a missing status counts as failure.
		String resultStatus = result == null ? null : result.get("resultStatus");
		if (TextUtils.equals(resultStatus, "9000")) {
			mListener.doWhenPaySuccess();
		} else if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
			mListener.doWhenPaying();
		} else {
			mListener.doWhenPayFailed();
		}
	}

	public void onDestroy() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = null;
		mListener = null;
		mActivity = null;
	}
}
