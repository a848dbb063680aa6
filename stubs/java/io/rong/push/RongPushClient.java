// Stands in for the RongCloud IM SDK's push client (not served). There is no push service here;
// only the conversation types that push notices carry are used.
package io.rong.push;

public class RongPushClient {

    public enum ConversationType {
        NONE(0), PRIVATE(1), DISCUSSION(2), GROUP(3), CHATROOM(4), CUSTOMER_SERVICE(5), SYSTEM(6),
        APP_PUBLIC_SERVICE(7), PUBLIC_SERVICE(8);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The type with this value (the same values as the IM conversation types), else NONE. */
        public static ConversationType setValue(int value) {
            for (ConversationType type : values()) {
                if (type.value == value)
                    return type;
            }
            return NONE;
        }
    }
}
