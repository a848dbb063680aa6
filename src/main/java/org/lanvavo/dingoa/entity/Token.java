/*
 * Wraps the get_token response in a one-field holder: the constructor reads token, logs it through
 * toString, and turns a JSONException into WrappedException; a null object leaves token null.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 会话token: the answer of get_token (request 166), used to refresh an expired session.
 */
public class Token extends BaseManager {
	private String token;

	public Token(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				token = get(json, "token");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "Token [token=" + token + "]";
	}

	public String getToken() {
		return token;
	}
}
