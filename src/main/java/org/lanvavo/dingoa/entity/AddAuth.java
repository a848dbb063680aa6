package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class AddAuth extends BaseManager{

    private String add_auth_id;
    private String remove_auth_id;

    /**
     * A null object leaves both ids null. A JSONException from either read is rethrown as
     * WrappedException, so no partly filled object reaches the caller.
     */
    public AddAuth(JSONObject jsonObject) throws WrappedException {
        if (jsonObject != null) {
            try {
                add_auth_id = get(jsonObject, "add_auth_id");
                remove_auth_id = get(jsonObject, "remove_auth_id");
            } catch (JSONException e) {
                throw new WrappedException(e);
            }
        }
    }

    public String getadd_auth_id() {
        return add_auth_id;
    }

    public String getremove_auth_id() {
        return remove_auth_id;
    }
}
