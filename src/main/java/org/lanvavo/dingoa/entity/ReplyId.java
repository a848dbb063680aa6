/*
 * Parses a reply_id string from a JSON object and exposes it through getId.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class ReplyId extends BaseManager{
	private String reply_id;
	public ReplyId(JSONObject item) throws WrappedException {
		super();
		if(item != null){
			try{
				this.reply_id = get(item,"reply_id");
				// Hands the toString text, such as "reply [reply_id=42]", to log_i; a null item
				// skips this step.
				log_i(toString());
			}catch(JSONException e){
				throw new WrappedException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "reply [reply_id=" + reply_id + "]";
	}

	public String getId() {
		return reply_id;
	}


}
