/*
 * Reads task_do_num from JSON as an int, exposed by getdo_num; null input leaves it 0, and a
 * JSONException is rethrown wrapped.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class DoNum extends BaseManager{
	
	private int task_do_num;
	
	public DoNum(JSONObject items ) throws WrappedException{
		if(items!=null){
			try{
				task_do_num = getInt(items,"task_do_num");
			}catch(JSONException e){
				throw new WrappedException(e);
			}
		}
	}
	public int getdo_num(){
		return task_do_num;
	}
}
