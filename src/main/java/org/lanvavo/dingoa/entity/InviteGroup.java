/*
 * Turns one JSON object describing a group into string fields, mapping server keys onto
 * differently named fields and deriving a joined flag. All parsing happens in the constructor,
 * which logs a short id/name summary through log_i. Any JSONException is rethrown as
 * WrappedException, and a null object leaves every field null. Only create_nickname can be changed
 * after construction.
 */
package org.lanvavo.dingoa.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.error.WrappedException;
import xtom.frame.BaseManager;

public class InviteGroup extends BaseManager{
	private String id;
	private String uid;
	private String group_avatar;
	private String group_avatar_large;
	private String group_name;
	private String group_pinyin;
	private String create_mobile;
	private String is_added;
	private String group_code;
	private String create_nickname;
	private String city_name;

	/**
	 * Several fields come from keys with other names: group_avatar from "avatar_thumb", group_name
	 * from "fullname", create_mobile from "mobile" and city_name from "location".
	 */
	public InviteGroup(JSONObject json) throws WrappedException{
		try {
			if (null != json){
				id = get(json, "id");
				uid = get(json, "uid");
				group_avatar = get(json, "avatar_thumb");
				group_avatar_large = get(json, "group_avatar_large");
				group_name = get(json, "fullname");
				group_pinyin = get(json, "group_pinyin");
				create_mobile = get(json, "mobile");
				//1 为已加入 0 为未加入
				String intime = get(json, "joined_at");
				if (!TextUtils.isEmpty(intime)){
					is_added = "1";
				}else {
					is_added = "0";
				}
				group_code = get(json, "group_code");
				create_nickname = get(json,"create_nickname");
				city_name = get(json,"location");
				log_i(this.toString());
			}
		} catch (JSONException e) {
			throw new WrappedException(e);
		}
	
	}
	
	@Override
	public String toString() {
		return "InviteGroup [id=" + id + ", group_name=" + group_name + "]";
	}
	public String getid(){
		return id;
	}
	public String getuid(){
		return uid;
	}
	public String getgroup_avatar(){
		return group_avatar;
	}
	public String getgroup_avatar_large(){
		return group_avatar_large;
	}
	public String getgroup_pinyin(){
		return group_pinyin;
	}
	public String getgroup_name(){
		return group_name;
	}
	public String getcreate_mobile(){
		return create_mobile;
	}
	public String getis_added(){
		return is_added;
	}
	public String getgroup_code(){
		return group_code;
	}

	public String getcreate_nickname(){return create_nickname;}

	public String getcity_name(){return city_name;}

	public void setCreate_nickname(String create_nickname) {
		this.create_nickname = create_nickname;
	}
}
