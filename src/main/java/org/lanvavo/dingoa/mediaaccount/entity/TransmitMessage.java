package org.lanvavo.dingoa.mediaaccount.entity;

/**
 * 转发消息: the title, text and image of an item forwarded to chat, sent as Gson text in the
 * message extra.
 */
public class TransmitMessage {

    /**
     * Gson uses these field names as JSON keys, so renaming a field changes the sent text.
     */
    private String title;
    private String content;
    private String imgUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
