/*
 * Wraps the is_same and sign_id values from a JSON response. A null object leaves both null, and a
 * JSONException is rethrown as WrappedException.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

/**
 * 封装 返回的sign
 */
public class Sign extends BaseManager {

    private String is_same;
    private String sign_id;

    public Sign(JSONObject json) throws WrappedException {
        if (json == null)
            return;
        try {
            is_same = get(json, "is_same");
            sign_id = get(json, "sign_id");
        } catch (JSONException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Returns the raw is_same string as read, not a boolean.
     */
    public String issame() {
        return is_same;
    }

    public String getSign_id() {
        return sign_id;
    }
}
