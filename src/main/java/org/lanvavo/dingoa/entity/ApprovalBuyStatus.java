/*
 * Parses the integer "status" from a JSON object into a public field. A null object leaves it 0,
 * and a JSON error is rethrown wrapped.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class ApprovalBuyStatus extends BaseManager{

    public int status;

    public ApprovalBuyStatus(JSONObject obj) throws WrappedException {
        if (obj != null) {
            try {
                status = getInt(obj, "status");
            } catch (JSONException e) {
                throw new WrappedException(e);
            }
        }
    }
}
