/*
 * Represents one added-content entry with its text, creation time and nickname. It is built either
 * from a JSON object or directly from three strings, and getters expose every field except id.
 */
package org.lanvavo.dingoa.entity;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.BaseManager;
import xtom.frame.error.WrappedException;

public class AddContent extends BaseManager{

    private String id;
    private String add_content;
    private String create_time;
    private String nickname;

    /**
     * Reads id, add_content, create_time and nickname. With a null object all four stay null, and
     * a JSON error is rethrown wrapped.
     */
    public AddContent(JSONObject jsonObject) throws WrappedException {
        if (jsonObject != null) {
            try {
                id = get(jsonObject, "id");
                add_content = get(jsonObject, "add_content");
                create_time = get(jsonObject, "create_time");
                nickname = get(jsonObject, "nickname");
            } catch (JSONException e) {
                throw new WrappedException(e);
            }
        }
    }

    /**
     * Takes no id, so an entry built this way keeps a null id.
     */
    public AddContent(String content, String create_time, String nickname){
        this.add_content = content;
        this.create_time = create_time;
        this.nickname = nickname;
    }

    public String getadd_content() {
        return add_content;
    }

    public String getcreate_time() {
        return create_time;
    }

    public String getnickname() {
        return nickname;
    }
}
