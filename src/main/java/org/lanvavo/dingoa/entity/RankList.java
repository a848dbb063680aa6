/*
 * Holds one ranking entry for a user: ids, nickname, avatar links and an executive_power value,
 * all kept as strings parsed from a JSON object.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class RankList extends BaseManager {
	public String uid;
	public String usercode;
	public String nickname;
	public String avatar;
	public String avatar_large;
	public String executive_power;
	public RankList(JSONObject item) throws WrappedException {
		super();
		// A null item leaves all six fields null.
		if(item != null){
			try{
				uid = get(item,"uid");
				usercode = get(item,"usercode");
				nickname = get(item,"nickname");
				avatar = get(item,"avatar");
				avatar_large = get(item,"avatar_large");
				executive_power = get(item,"executive_power");
			} catch (JSONException e) {
				throw new WrappedException(e);
			}
			
		}
	}
	
	
}
