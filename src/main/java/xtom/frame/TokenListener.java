/*
 * Callback interface invoked when the session token becomes usable again.
 */
package xtom.frame;

public interface TokenListener {
	
	/**
	 * Token恢复可用
	 */
	void onGetToken();

}
