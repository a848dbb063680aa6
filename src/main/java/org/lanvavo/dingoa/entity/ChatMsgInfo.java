/*
 * LitePal-persisted record of one chat message: content text, extra data, chat type, target id,
 * and push content and data. All are held as plain fields with getters and setters and no
 * validation or defaults applied.
 */
package org.lanvavo.dingoa.entity;

import org.litepal.crud.LitePalSupport;

public class ChatMsgInfo extends LitePalSupport {

    private String contentstr;
    private String extra;
    /**
     * Primitive int, so an instance never given a type holds 0 rather than null.
     */
    private int chat_type;
    private String chat_targetId;
    private String pushcontent;
    private String pushdata;

    public String getContentstr() {
        return contentstr;
    }

    public void setContentstr(String contentstr) {
        this.contentstr = contentstr;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getChat_type() {
        return chat_type;
    }

    public void setChat_type(int chat_type) {
        this.chat_type = chat_type;
    }

    public String getChat_targetId() {
        return chat_targetId;
    }

    public void setChat_targetId(String chat_targetId) {
        this.chat_targetId = chat_targetId;
    }

    public String getPushcontent() {
        return pushcontent;
    }

    public void setPushcontent(String pushcontent) {
        this.pushcontent = pushcontent;
    }

    public String getPushdata() {
        return pushdata;
    }

    public void setPushdata(String pushdata) {
        this.pushdata = pushdata;
    }
}
