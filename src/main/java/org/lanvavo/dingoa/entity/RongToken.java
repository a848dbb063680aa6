/*
 * Turns the get_rc_token response into a one-string holder: the constructor reads rc_token, logs
 * it through toString, and rethrows any JSONException as WrappedException.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 融云token: the answer of get_rc_token (request 267), used to reconnect the chat.
 */
public class RongToken extends BaseManager {
	private String rc_token;

	/**
	 * A null object skips every read and leaves rc_token null.
	 */
	public RongToken(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				rc_token = get(json, "rc_token");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "RongToken [rc_token=" + rc_token + "]";
	}

	public String getrc_token() {
		return rc_token;
	}
}
