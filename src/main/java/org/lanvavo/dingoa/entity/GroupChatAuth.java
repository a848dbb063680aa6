/*
 * Reads id and easemob_groupid from a JSON object into public fields, leaving both null when the
 * object is null and wrapping any JSONException in WrappedException.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class GroupChatAuth extends BaseManager {
    public String id;
    public String easemob_groupid;

    public GroupChatAuth(JSONObject o) throws WrappedException {
        if (o != null) {
            try {
                this.id = get(o, "id");
                this.easemob_groupid = get(o, "easemob_groupid");
            } catch (JSONException err) {
                throw new WrappedException(err);
            }
        }
    }
}
