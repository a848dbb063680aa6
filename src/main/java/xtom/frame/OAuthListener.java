/*
 * Callback interface invoked when the OAuth token becomes usable again.
 */
package xtom.frame;

public interface OAuthListener {
	
	/**
	 * Token恢复可用
	 */
	void onGetOAuthToken();

}
