/*
 * Holds one shared session state: expired and active flags, the last activity time, and
 * TokenListener callbacks. A static lock guards the flags and the list. checkExpiry marks the
 * session expired after twenty idle minutes past setLastTime, and setExpired(false) clears it.
 */
package xtom.frame;

import java.util.ArrayList;
import java.util.Iterator;

public class SessionManager extends BaseManager {
	private boolean expired;
	private boolean active;
	private long lastTime;
	private long timestamp = 0L;
	
	private static Object lock = new Object();
	private static SessionManager instance;
	private ArrayList<TokenListener> listeners;

	private SessionManager() {
		this.expired = false;
		this.active = false;
	}

	/** 获取单例 */
	public static SessionManager getInstance() {
		if (instance == null)
			instance = new SessionManager();
		return instance;
	}

	/** 添加账户授权侦听器 */
	public void addListener(TokenListener listener) {
		synchronized (lock) {
			if (listeners == null)
				listeners = new ArrayList<TokenListener>();
			listeners.add(listener);
		}
	}

	/** 移除账户授权侦听器 */
	public void removeListener(TokenListener listener) {
		synchronized (lock) {
			if (listeners == null || listeners.size() == 0)
				return;
			// Removes only the first entry that is the same object by ==; an absent listener
			// leaves the list unchanged.
			int index = 0;
			boolean hasListener = false;
			Iterator<TokenListener> iterator = listeners.iterator();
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
	public void dispatchToken(TokenListener listener) {
		synchronized (lock) {
			if (listeners == null || listeners.size() == 0)
				return;
			for (TokenListener l : new ArrayList<TokenListener>(listeners))
				l.onGetToken();
		}
	}

	public boolean isExpired() {
		synchronized (lock) {
			return expired;
		}
	}

	public void setExpired(boolean expired) {
		synchronized (lock) {
			if (!expired) {
				timestamp = System.currentTimeMillis();
				this.expired = false;
			} else {
				// A true request within 1000 ms of the last change is ignored: after
				// setExpired(false) at t=5000, setExpired(true) at t=5600 does nothing, and at
				// t=6200 it takes effect.
				if (System.currentTimeMillis() - timestamp < 1000)
					return;
				timestamp = System.currentTimeMillis();
				this.expired = expired;
			}
		}
	}

	public boolean isActive() {
		synchronized (lock) {
			return active;
		}
	}

	public void setActive(boolean active) {
		synchronized (lock) {
			this.active = active;
		}
	}
	
	public void setLastTime(long time){
		lastTime = time;
	}
	
	public void checkExpiry(){
		synchronized (lock) {
			// While setLastTime has never been called, lastTime is 0, so the first check marks the
			// session expired; this method only sets the flag and never clears it.
			if(System.currentTimeMillis() - lastTime > 1200000){//超过20分钟
				expired = true;
			}
		}
	}
	
}
