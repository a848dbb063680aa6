/*
 * Keeps the app's OAuth token pair in memory, loading it lazily from preferences and writing it
 * back on save. checkTokenStatus classifies the stored token by its two expiry times. Each getter
 * loads the token first, so it works right after a cold start. OAuthListener callbacks and the
 * refreshing and paused flags share one static lock, and setRefreshing(true) is throttled to once
 * per second after the last change.
 */
package xtom.frame;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import xtom.frame.util.PrefsUtil;

/**
 * 统一Token管理器
 */
public class TokenManager extends BaseManager {
	private boolean refreshing = false;
	private boolean paused = false;
	private long lastTime;
	private OAuthToken token;

	private static Object lock = new Object();
	private static TokenManager instance;
	private ArrayList<OAuthListener> listeners;

	private TokenManager() {}

	/** 获取单例 */
	public static TokenManager getInstance() {
		if (instance == null)
			instance = new TokenManager();
		return instance;
	}

	/** 添加账户授权侦听器 */
	public void addListener(OAuthListener listener) {
		synchronized (lock) {
			if (listeners == null)
				listeners = new ArrayList<OAuthListener>();
			listeners.add(listener);
		}
	}

	/** 移除账户授权侦听器 */
	public void removeListener(OAuthListener listener) {
		synchronized (lock) {
			if (listeners == null || listeners.size() == 0)
				return;
			// Removes only the first entry that is the same object by ==; an absent listener
			// changes nothing.
			int index = 0;
			boolean hasListener = false;
			Iterator<OAuthListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				if (iterator.next() == listener) {
					hasListener = true;
					break;
				}
				index++;
			}
			if (hasListener)
				listeners.remove(index);
		}
	}

	/** 分发账户授权Token */
	public void dispatchOAuthToken(OAuthListener listener) {
		synchronized (lock) {
			if (listeners == null || listeners.size() == 0)
				return;
			// Each listener runs while holding the lock; iteration is over a copy, so a callback
			// may add or remove listeners.
			for (OAuthListener l : new ArrayList<OAuthListener>(listeners))
				l.onGetOAuthToken();
		}
	}

	public void setRefreshing(boolean refresh) {
		synchronized (lock) {
			if (!refresh) {
				lastTime = System.currentTimeMillis();
				refreshing = false;
			} else {
				// A true request within 1000 ms of the last change is ignored: if refreshing was
				// cleared at t=2000, it cannot be set again until t=3000 or later.
				if (System.currentTimeMillis() - lastTime < 1000)
					return;
				lastTime = System.currentTimeMillis();
				refreshing = refresh;
			}
		}
	}

	public boolean isPaused() {
		synchronized (lock) {
			return paused;
		}
	}

	public void setPaused(boolean paused) {
		synchronized (lock) {
			this.paused = paused;
		}
	}
	
	/** 校验Token */
	public int checkTokenStatus(Context context) {
		// Result codes: 0 when no token is stored or the refresh expiry has passed, 1 when only
		// the access expiry has passed, 2 when both are still ahead; with access expiry 100 and
		// refresh expiry 200, now=150 gives 1.
		int status = 0;
		synchronized (lock) {
			loadToken(context);
			if (token != null) {
				long now = System.currentTimeMillis();
				if (now > token.getRefreshExpireTime()) {
					status = 0;
				} else if (now > token.getAccessExpireTime()) {
					status = 1;
				} else {
					status = 2;
				}
			}
		}
		return status;
	}

	public OAuthToken loadToken(Context context) {
		// Preferences are read only while no token is cached; a stored pair with an empty access
		// or refresh string is not loaded, so the method returns null.
		if (token == null) {
			String uid = PrefsUtil.getString2(context, "access_uid");
			String accessToken = PrefsUtil.getString2(context, "access_token");
			String refreshToken = PrefsUtil.getString2(context, "refresh_token");
			long expiresTime = PrefsUtil.getLong2(context, "expires_time");
			long refreshTime = PrefsUtil.getLong2(context, "expires_refresh_time");
			if(!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
				token = new OAuthToken(uid, accessToken, refreshToken, expiresTime, refreshTime);	
			}
		}
		return token;
	}

	public void saveToken(Context context, OAuthToken token) {
		// Passing null clears only the cached token; the preferences keep their values, so the
		// next loadToken reads the old pair back.
		this.token = token;
		if (token != null) {
			PrefsUtil.putString2(context, "access_uid", token.getUid());
			PrefsUtil.putString2(context, "access_token", token.getAccessToken());
			PrefsUtil.putString2(context, "refresh_token", token.getRefreshToken());
			PrefsUtil.putLong2(context, "expires_time", token.getAccessExpireTime());
			PrefsUtil.putLong2(context, "expires_refresh_time", token.getRefreshExpireTime());
		}
	}

	public String getAccessToken(Context context) {
		String accessToken = null;
		loadToken(context);
		if (token != null) {
			accessToken = token.getAccessToken();
		}
		return accessToken;
	}

	public String getRefreshToken(Context context) {
		String refreshToken = null;
		loadToken(context);
		if (token != null) {
			refreshToken = token.getRefreshToken();
		}
		return refreshToken;
	}

	public String getUid(Context context) {
		String uid = null;
		loadToken(context);
		if (token != null) {
			uid = token.getUid();
		}
		return uid;
	}

	/**
	 * Empty strings and zero times are written so that loadToken's emptiness check rejects them
	 * and it returns null afterwards.
	 */
	public void clearToken(Context context) {
		PrefsUtil.putString2(context, "access_uid", "");
		PrefsUtil.putString2(context, "access_token", "");
		PrefsUtil.putString2(context, "refresh_token", "");
		PrefsUtil.putLong2(context, "expires_time", 0);
		PrefsUtil.putLong2(context, "expires_refresh_time", 0);
		token = null;
	}

}
