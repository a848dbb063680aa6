// Stands in for the RongCloud IM SDK (not served): a conversation as one row of a conversation
// list: its type and target, the latest message's content and sender, and the unread count shown.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIConversation {
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final MessageContent messageContent;
    private final String senderId;
    private int unReadMessageCount;

    private UIConversation(Conversation conversation) {
        conversationType = conversation.getConversationType();
        targetId = conversation.getTargetId();
        Message latest = conversation.getLatestMessage();
        messageContent = latest == null ? null : latest.getContent();
        senderId = latest == null ? null : latest.getSenderUserId();
        unReadMessageCount = conversation.getUnreadMessageCount();
    }

    public static UIConversation obtain(Conversation conversation) {
        return new UIConversation(conversation);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public String getConversationSenderId() {
        return senderId;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
        this.unReadMessageCount = unReadMessageCount;
    }
}
