/*
 * Holds a team's id and name parsed from a JSON object. The constructor fills both fields and logs
 * the result, and the two getters expose them afterwards.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class SaveTeam extends BaseManager {
    private String tid;
    private String team_name;

    /**
     * A null object leaves both fields null. Any JSONException from the inherited get helper is
     * rethrown wrapped in WrappedException.
     */
    public SaveTeam(JSONObject json) throws WrappedException {
        if (json == null) return;
        try {
            tid = get(json, "id");
            team_name = get(json, "team_name");
            log_i(toString());
        } catch (JSONException e) {
            throw new WrappedException(e);
        }
    }

    @Override
    public String toString() {
        return "SaveTeam [tid=" + tid + "]";
    }

    /**
     * Returns tid, which the constructor reads from the JSON key "id".
     */
    public String getTeam_id() {
        return tid;
    }

    public String getTeam_name() {
        return team_name;
    }
}
