/*
 * Holds the size value read as a string from a JSON object's size key; a null object leaves it
 * null, and a JSONException is rethrown as WrappedException.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class GroupFilesSize extends BaseManager {

    private String size;

    public GroupFilesSize(JSONObject o) throws WrappedException {
        if (o != null) {
            try {
                this.size = get(o, "size");
            } catch (JSONException err) {
                throw new WrappedException(err);
            }
        }
    }

    public String getSize() {
        return size;
    }
}
