// Stands in for the RongCloud IM SDK (not served): events posted on the SDK's event bus about file
// transfers, upload progress and failed sends; the conversation screen follows them.
package io.rong.imkit.model;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class Event {

    public static class FileMessageEvent {
        private final Message message;
        private final int progress;

        /** callBackType and errorCode are taken for the SDK's signature; nothing reads them here. */
        public FileMessageEvent(Message message, int progress, int callBackType, RongIMClient.ErrorCode errorCode) {
            this.message = message;
            this.progress = progress;
        }

        public Message getMessage() {
            return message;
        }

        public int getProgress() {
            return progress;
        }
    }

    public static class OnReceiveMessageProgressEvent {
        private Message message;
        private int progress;

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }
    }

    public static class OnMessageSendErrorEvent {
        private final Message message;

        /** The screen only marks the message failed; the error code is not kept. */
        public OnMessageSendErrorEvent(Message message, RongIMClient.ErrorCode errorCode) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }
}
