// Stands in for the RongCloud IM SDK (not served): @-mentions in the conversation input. Typing "@"
// in a group conversation's input calls the app's IMentionedInputListener; mentionMember puts the
// member's name after the cursor of the input that is attached (the open conversation's).
package io.rong.imkit.mention;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongMentionManager {
    private static final RongMentionManager sInstance = new RongMentionManager();
    private IMentionedInputListener listener;
    private EditText input;
    private Conversation.ConversationType conversationType;
    private String targetId;

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count == 1 && s.charAt(start) == '@' && conversationType == Conversation.ConversationType.GROUP
                    && listener != null)
                listener.onMentionedInput(conversationType, targetId);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public static RongMentionManager getInstance() {
        return sInstance;
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        this.listener = listener;
    }

    /** Inserts "name " at the cursor of the attached input. */
    public void mentionMember(UserInfo userInfo) {
        if (input == null || userInfo == null || userInfo.getName() == null)
            return;
        int cursor = Math.max(input.getSelectionStart(), 0);
        String text = userInfo.getName() + " ";
        input.getEditableText().insert(cursor, text);
        input.setSelection(cursor + text.length());
    }

    /** Follows this input (called by RongExtension when a conversation's input is set up). */
    public void attachInput(EditText editText, Conversation.ConversationType type, String targetId) {
        detachInput(input);
        input = editText;
        conversationType = type;
        this.targetId = targetId;
        editText.addTextChangedListener(watcher);
    }

    public void detachInput(EditText editText) {
        if (editText == null || editText != input)
            return;
        editText.removeTextChangedListener(watcher);
        input = null;
    }
}
