/*
 * Keeps the "view" value from a JSON object as the string viewed, which the setter can change
 * later. A null object leaves it null, and a JSON error is rethrown wrapped.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class AppGuide extends BaseManager{

    private String viewed;

    public AppGuide(JSONObject obj) throws WrappedException {
        if (obj != null) {
            try {
                viewed = get(obj, "view");
            } catch (JSONException e) {
                throw new WrappedException(e);
            }
        }
    }

    public String getViewed() {
        return viewed;
    }

    public void setViewed(String viewed) {
        this.viewed = viewed;
    }
}
