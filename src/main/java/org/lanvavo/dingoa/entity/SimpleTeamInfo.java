/*
 * Builds a team summary from JSON by mapping the keys id, team_name, image, image_large and
 * distance onto fields, then logs it. A null object leaves every field null, and any JSONException
 * is rethrown as WrappedException.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class SimpleTeamInfo extends BaseManager {
    private String id;
    private String team_name;
    private String avatar;
    private String avatar_big;
    private String distance;

    public SimpleTeamInfo(JSONObject json) throws WrappedException {
        if (json == null) return;
        try {
            id = get(json, "id");
            team_name = get(json, "team_name");
            // The JSON key "image" fills the avatar field, and "image_large" fills avatar_big.
            avatar = get(json, "image");
            avatar_big = get(json, "image_large");
            // distance is kept as the raw string from the JSON, with no numeric parsing.
            distance = get(json, "distance");
            log_i(toString());
        } catch (JSONException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Prints only id, team_name and avatar; avatar_big and distance are not included.
     */
    @Override
    public String toString() {
        return "TeamInfo [id=" + id + ", team_name=" + team_name + ", avatar=" + avatar
                + "]";
    }

    public String getTeam_name() {
        return team_name;
    }

    public void setTeam_name(String team_name) {
        this.team_name = team_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
