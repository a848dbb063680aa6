// Stands in for the RongCloud IM SDK (not served): the callbacks of message sends. onAttached comes
// once the message is in the local store, then onSuccess or onError. A send with an uploader hands
// the file upload to the caller, who reports a failure through the MediaMessageUploader.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public interface IRongCallback {

    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }

    interface ISendMediaMessageCallback extends ISendMessageCallback {
        void onProgress(Message message, int progress);

        void onCanceled(Message message);
    }

    interface ISendMediaMessageCallbackWithUploader {
        void onAttached(Message message, MediaMessageUploader uploader);

        void onProgress(Message message, int progress);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);

        void onCanceled(Message message);
    }

    /**
     * Given to onAttached of a send with an uploader: error marks the message failed. (An upload
     * that succeeds is followed by the caller sending the message again with its URL.)
     */
    class MediaMessageUploader {
        private final Message message;
        private final ISendMediaMessageCallbackWithUploader callback;

        MediaMessageUploader(Message message, ISendMediaMessageCallbackWithUploader callback) {
            this.message = message;
            this.callback = callback;
        }

        /**
         * The SDK's uploader also has update, success and cancel; this one offers only error.
         */
        public void error() {
            RongIMClient.getInstance().failUpload(message, callback);
        }
    }
}
