// Stands in for the RongCloud IM SDK (not served): a conversation as one row of the kit's
// conversation list. The stand-in kit shows no conversation list, so none is ever made and there is
// nothing to give.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

/**
 * Every getter gives null and setUnReadMessageCount keeps nothing, unlike the SDK's row, which
 * holds its conversation's values.
 */
public class UIConversation {

    public Conversation.ConversationType getConversationType() {
        return null;
    }

    public String getConversationTargetId() {
        return null;
    }

    public MessageContent getMessageContent() {
        return null;
    }

    public String getConversationSenderId() {
        return null;
    }

    public void setUnReadMessageCount(int unReadMessageCount) {
    }
}
