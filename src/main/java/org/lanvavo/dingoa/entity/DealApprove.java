/*
 * Parses an approval action from JSON into three public string fields: id, approve_status and
 * to_uid. Null input leaves all three null, and a JSONException is rethrown wrapped.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class DealApprove extends BaseManager{
	public String id;//审批id
	public String approve_status;
	public String to_uid; //转审uid
	
	public DealApprove(JSONObject items) throws WrappedException{
		if(items!=null){
			try{
				id = get(items, "id");
				approve_status = get(items, "approve_status");
				to_uid = get(items, "to_uid");
				
			}catch (JSONException e) {
				throw new WrappedException(e);
			}
		}
	}
}
