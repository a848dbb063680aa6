/*
 * Holds a user read from JSON: uid, nickname, avatar and is_receipt are copied as strings at
 * construction and exposed read-only through getters.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class CallUser extends BaseManager {
	
	private String uid;
	private String nickname;
	private String avatar;
	private String is_receipt;
	
	/**
	 * Null input leaves every field null; a JSONException from any read is rethrown wrapped, so no
	 * half-filled instance is returned.
	 */
	public CallUser(JSONObject items ) throws WrappedException{
		if(items!=null){
			try{
				uid = get(items,"uid");
				nickname = get(items,"nickname");
				avatar = get(items,"avatar");
				is_receipt = get(items,"is_receipt");
			}catch(JSONException e){
				throw new WrappedException(e);
			}
		}
	}
	public String getuid(){
		return uid;
	}
	public String getnickname(){
		return nickname;
	}
	public String getavatar(){
		return avatar;
	}
	public String getis_receipt(){
		return is_receipt;
	}
}
