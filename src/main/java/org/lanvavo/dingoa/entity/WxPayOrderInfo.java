package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;

/**
 * 微信支付订单: the order the server prepared for a WeChat payment (appid, partner id, prepay id,
 * package, nonce, timestamp, sign).
 */
public class WxPayOrderInfo extends BaseManager {
	private String appid;
	private String partid; // 商户号
	private String prepayid;
	private String packageName;
	private String noncestr;
	private String timestamp;
	private String sign;

	public WxPayOrderInfo(JSONObject json) {
		if (json != null) {
			try {
				appid = get(json, "appid");
				partid = get(json, "partnerid");
				// The server key is "partnerid", not "partid".
				prepayid = get(json, "prepayid");
				packageName = get(json, "package");
				noncestr = get(json, "noncestr");
				timestamp = get(json, "timestamp");
				sign = get(json, "sign");
				log_i(toString());
			} catch (JSONException e) {
				// callers build it without a try, as they do AlipayOrderInfo: log only
				e.printStackTrace();
				// The object is still built, and fields after the failing key stay null, so check
				// values such as prepayid before using them.
				log_e("parse WxPayOrderInfo json error");
			}
		}
	}

	@Override
	public String toString() {
		// Only appid and prepayid go into the log line.
		return "WxPayOrderInfo [appid=" + appid + ", prepayid=" + prepayid + "]";
	}

	public String getAppid() {
		return appid;
	}

	public String getPartid() {
		return partid;
	}

	public String getPrepayid() {
		return prepayid;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}
}
