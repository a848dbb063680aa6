/*
 * Reads the single "is_show" string from a JSON object and exposes it through a getter. A null
 * object leaves the value null, and a JSON error is rethrown wrapped.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class AcShow extends BaseManager{

    private String is_show;

    public AcShow(JSONObject obj) throws WrappedException {
        if (obj != null) {
            try {
                is_show = get(obj, "is_show");
            } catch (JSONException e) {
                throw new WrappedException(e);
            }
        }
    }

    public String getIs_show() {
        return is_show;
    }
}
