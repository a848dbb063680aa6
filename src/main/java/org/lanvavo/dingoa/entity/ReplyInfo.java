/*
 * Holds one reply: the author's uid, nickname and avatar, the reply text and its creation time,
 * all as strings.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class ReplyInfo extends BaseManager{
	public String uid;
    public String nickname;
	public String avatar;
	public String content_reply;
	public String create_time;
	public ReplyInfo(JSONObject item) throws WrappedException {
		super();
		// A null item leaves all five fields null.
		if(item != null){
			try{
				uid = get(item,"uid");
				nickname = get(item,"nickname");
				avatar = get(item,"avatar");
				content_reply = get(item,"content_reply");
				create_time = get(item,"create_time");
			}catch(JSONException e){
				throw new WrappedException(e);
			}
			
		}
	}

	/**
	 * Fills the same five fields straight from the arguments in declaration order, building a
	 * reply without any JSON.
	 */
	public ReplyInfo(String uid, String nickname, String avatar,String content_reply,String create_time) {
		super();
		this.uid = uid;
		this.nickname = nickname;
		this.avatar = avatar;
		this.content_reply = content_reply;
		this.create_time = create_time;
	}


	

}
