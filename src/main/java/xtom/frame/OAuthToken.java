/*
 * Holds one OAuth token set, built either from a JSON token response or from stored values, and
 * works out absolute expiry times in epoch milliseconds. The JSON constructor wraps parse errors
 * in WrappedException. A null JSON object leaves every field at its default.
 */
package xtom.frame;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.error.WrappedException;

public class OAuthToken extends BaseManager {
	private String uid;
	private String accessToken;
	private String refreshToken;
	private int expiresIn;
	// 过期时间使用毫秒表示
	private long accessExpireTime;

	private long refreshExpireTime;

	public OAuthToken(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				accessToken = get(json, "access_token");
				expiresIn = getInt(json, "expires_in");
				refreshToken = get(json, "refresh_token");

				long lastTime = System.currentTimeMillis();
				// The expiry is now plus expires_in times 900. For example, expires_in 7200 puts
				// the access expiry 6,480,000 ms after now.
				accessExpireTime = lastTime + expiresIn * 900;// 毫秒
				// The long literal makes the 30-day span, 2,592,000,000 ms, be computed in long
				// arithmetic rather than int.
				refreshExpireTime = lastTime + (30l * 24 * 60 * 60 * 1000);

				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			} 
		}
	}

	/**
	 * The JSON constructor never sets uid. It is set only here or through setUid.
	 */
	public OAuthToken(String uid,String accessToken,String refreshToken,long accessExpireTime,long refreshExpireTime) {
		this.uid = uid;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.accessExpireTime = accessExpireTime;
		this.refreshExpireTime = refreshExpireTime;
	}

	@Override
	public String toString() {
		return "OAuthToken [access_token=" + accessToken + "]";
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public long getAccessExpireTime() {
		return accessExpireTime;
	}

	public long getRefreshExpireTime() {
		return refreshExpireTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
