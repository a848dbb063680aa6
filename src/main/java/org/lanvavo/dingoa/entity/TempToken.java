package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 临时token: the answer of the SMS code check (request 3). It stands in for the password in the
 * SMS login and in the register calls.
 */
public class TempToken extends BaseManager {
	private String temp_token;

	/**
	 * A null object leaves temp_token null. Otherwise the token also reaches log_i through
	 * toString, so it appears in the log.
	 */
	public TempToken(JSONObject json) throws WrappedException {
		if (json != null) {
			try {
				temp_token = get(json, "temp_token");
				log_i(toString());
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "TempToken [temp_token=" + temp_token + "]";
	}

	public String getTemp_token() {
		return temp_token;
	}
}
