/*
 * Wraps one is_recommend string parsed from a JSON object, exposed through a getter and a setter.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class RecommendResult extends BaseManager {

	protected String is_recommend;
	
	public RecommendResult(JSONObject json) throws WrappedException{
		super();
		// With a null json the value stays null until setIs_recommend is called.
		if(json != null){
			try{
				is_recommend = get(json,"is_recommend");
			}catch(JSONException e){
				throw new WrappedException(e);
			}
		}
	}
	
	

	public String getIs_recommend() {
		return is_recommend;
	}



	public void setIs_recommend(String is_recommend) {
		this.is_recommend = is_recommend;
	}



	
	
}
