/*
 * Carries a workgroup id and three strings (member uids, workmate uids and phone usernames) parsed
 * from a JSON object. They are held in public fields and have no getters.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class AddMember extends BaseManager {

    public String workgroup_id;
    public String add_member_uids;
    public String add_workmate_uids;
    public String phone_usernames;

    /**
     * Fields stay null when the object is null, and a JSONException is rethrown as
     * WrappedException.
     */
    public AddMember(JSONObject obj) throws WrappedException {
        if (obj != null) {
            try {
                workgroup_id = get(obj, "workgroup_id");
                add_member_uids = get(obj, "add_member_uids");
                add_workmate_uids = get(obj, "add_workmate_uids");
                phone_usernames = get(obj, "phone_usernames");
            } catch (JSONException e) {
                throw new WrappedException(e);
            }
        }
    }
}
