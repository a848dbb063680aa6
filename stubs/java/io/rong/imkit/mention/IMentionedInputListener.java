// Stands in for the RongCloud IM SDK (not served): told when "@" is typed in a group conversation's
// input; returning true means the app handles the mention itself.
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

public interface IMentionedInputListener {
    boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
