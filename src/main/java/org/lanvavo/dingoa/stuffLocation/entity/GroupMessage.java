package org.lanvavo.dingoa.stuffLocation.entity;

import com.google.gson.Gson;

/**
 * 定位组消息: the group a location request message belongs to, sent as the message's extra.
 */
public class GroupMessage {

    /**
     * Gson writes the field names groupId and groupName as the JSON keys, so renaming a field
     * changes the extra text.
     */
    private String groupId;
    private String groupName;

    public GroupMessage(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    /**
     * The extra text of a location request, e.g. {"groupId":"12","groupName":"外勤"}.
     */
    public static String toJson(String groupId, String groupName) {
        return new Gson().toJson(new GroupMessage(groupId, groupName));
    }
}
