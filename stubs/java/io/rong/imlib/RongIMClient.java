// Stands in for the RongCloud IM SDK (not served; its cloud can't be had). RongIMClient keeps, for
// the run, an in-memory message store per user and does the client's work on this device:
// - connect(token) makes the token's user the current one (the token is "<userId>" or
//   "<userId>:<anything>", as the replacement backend issues it); an empty token fails with
//   PARAMETER_ERROR. On connect the messages that arrived for that user while someone else was
//   connected go to the receive listener, with the number still to come as "left".
// - Sends store the message in the sender's conversation and deliver a decoded copy
//   (encode -> byte[] constructor) to the receivers: for one-to-one types (private, system,
//   customer service, public service) the target user, for groups, discussions and chat rooms
//   every other user whose store already holds that conversation (the stand-in knows no
//   memberships). Received copies count as unread when their @MessageTag says ISCOUNTED.
// - Conversation lists, latest and history messages, unread counts and read marks, deletes,
//   inserts, recalls and sent-status changes read and change the current user's store.
// Callbacks and listeners run on the main thread, after the call returns. The store lasts as long
// as the application object (init with another one starts empty). Live location sharing needs a
// location server: every conversation's sharing stays idle, and no listener ever hears of it.
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.location.RealTimeLocationType;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.MediaMessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RongIMClient {

    public enum ErrorCode {
        /**
         * The SDK's error codes carry other numbers than these, so compare constants, not getValue
         * results.
         */
        PARAMETER_ERROR(1), NOT_CONNECTED(2), MEDIA_UPLOAD_FAILED(3), NOT_IN_DISCUSSION(4),
        NOT_IN_GROUP(5), NOT_IN_CHATROOM(6), REJECTED_BY_BLACKLIST(7), FORBIDDEN_IN_GROUP(8),
        FORBIDDEN_IN_CHATROOM(9), KICKED_FROM_CHATROOM(10);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);

        public static class Result<T> {
            public T t;
        }
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            /**
             * The SDK has more statuses (for example NETWORK_UNAVAILABLE,
             * KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT); none of them is ever reported
             * here.
             */
            CONNECTED("Connect Success."), CONNECTING("Connecting..."), DISCONNECTED("Disconnected");

            private final String message;

            ConnectionStatus(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    /**
     * Typing notices need the cloud; none is ever reported.
     */
    public interface TypingStatusListener {
    }

    public interface RealTimeLocationListener {
        void onStatusChange(RealTimeLocationConstant.RealTimeLocationStatus status);

        void onReceiveLocation(double latitude, double longitude, String userId);

        void onReceiveLocationWithType(double latitude, double longitude,
                                       RealTimeLocationType type, String userId);

        void onError(RealTimeLocationConstant.RealTimeLocationErrorCode errorCode);

        void onParticipantsJoin(String userId);

        void onParticipantsQuit(String userId);
    }

    /** One user's messages, by conversation, plus what arrived while another user was connected. */
    private static final class Box {
        final LinkedHashMap<String, Conv> convs = new LinkedHashMap<>();
        final List<Message> pending = new ArrayList<>();
    }

    private static final class Conv {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        int unread;

        Conv(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private static final RongIMClient sInstance = new RongIMClient();
    private static OnReceiveMessageListener sReceiveListener;
    private static ConnectionStatusListener sStatusListener;

    private final Map<String, Box> boxes = new HashMap<>();
    /** The conversations whose (idle) live location sharing was started. */
    private final Set<String> locationSessions = new HashSet<>();
    private Context appContext;
    private String currentUserId;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private int nextMessageId = 1;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    /**
     * Called by RongIM.init. Another application object than before means another run of the
     * app: the store starts empty and no one is connected (the listeners stay set).
     */
    public static void init(Context context) {
        RongIMClient client = sInstance;
        synchronized (client) {
            Context app = context.getApplicationContext();
            if (client.appContext == app)
                return;
            client.appContext = app;
            client.boxes.clear();
            client.currentUserId = null;
            client.status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        }
        synchronized (client.locationSessions) {
            client.locationSessions.clear();
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sStatusListener = listener;
    }

    public static void setTypingStatusListener(TypingStatusListener listener) {
    }

    // ---- connection

    public static RongIMClient connect(String token, final ConnectCallback callback) {
        final RongIMClient client = sInstance;
        if (token == null || token.trim().length() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onError(ErrorCode.PARAMETER_ERROR);
                }
            });
            return client;
        }
        // Any non-blank token is accepted and onTokenIncorrect is never called, while the SDK
        // checks the token with its server.
        int colon = token.indexOf(':');
        final String userId = colon > 0 ? token.substring(0, colon) : token;
        synchronized (client) {
            client.currentUserId = userId;
            client.box(userId);
        }
        client.changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        post(new Runnable() {
            @Override
            public void run() {
                if (!userId.equals(client.getCurrentUserId()))
                    return;
                client.changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                if (callback != null)
                    callback.onSuccess(userId);
                client.deliverPending(userId);
            }
        });
        return client;
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    public synchronized ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    private void changeStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        synchronized (this) {
            if (status == newStatus)
                return;
            status = newStatus;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (sStatusListener != null)
                    sStatusListener.onChanged(newStatus);
            }
        });
    }

    private void deliverPending(String userId) {
        List<Message> arrived;
        synchronized (this) {
            Box box = box(userId);
            arrived = new ArrayList<>(box.pending);
            box.pending.clear();
        }
        for (int i = 0; i < arrived.size(); i++) {
            if (sReceiveListener != null)
                sReceiveListener.onReceived(arrived.get(i), arrived.size() - 1 - i);
        }
    }

    // ---- sending

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        send(message, false, callback);
    }

    /**
     * A media content without a media URL is "uploaded" first: with no file server, its URL
     * becomes its local file.
     */
    public void sendMediaMessage(final Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMediaMessageCallback callback) {
        send(message, true, callback);
    }

    /**
     * Stores the message as sending, then on the main thread: onAttached, for a media message the
     * upload (callback is then an ISendMediaMessageCallback), and the result.
     */
    private void send(final Message message, final boolean media, final IRongCallback.ISendMessageCallback callback) {
        final ErrorCode attachError = attach(message);
        post(new Runnable() {
            @Override
            public void run() {
                if (attachError != null) {
                    if (callback != null)
                        callback.onError(message, attachError);
                    return;
                }
                if (callback != null)
                    callback.onAttached(message);
                Uri uploaded = null;
                if (media) {
                    if (message.getContent() instanceof MediaMessageContent) {
                        MediaMessageContent content = (MediaMessageContent) message.getContent();
                        // The SDK sets the uploaded file's remote URL; here receivers get the
                        // sender's local Uri as media URL.
                        if (content.getMediaUrl() == null)
                            uploaded = content.getLocalPath();
                    }
                    // The SDK reports upload progress step by step; here onProgress comes once, at
                    // 100, before the result.
                    if (callback != null)
                        ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(message, 100);
                }
                ErrorCode error = complete(message, uploaded);
                if (callback == null)
                    return;
                if (error == null)
                    callback.onSuccess(message);
                else
                    callback.onError(message, error);
            }
        });
    }

    /**
     * Stores the message as sending and hands the upload to the caller through onAttached; the
     * caller then reports a failure through the uploader or sends the message again, uploaded.
     */
    public void sendMediaMessage(final Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMediaMessageCallbackWithUploader callback) {
        final ErrorCode attachError = attach(message);
        post(new Runnable() {
            @Override
            public void run() {
                if (attachError != null) {
                    if (callback != null)
                        callback.onError(message, attachError);
                    return;
                }
                if (callback != null)
                    callback.onAttached(message, new IRongCallback.MediaMessageUploader(message, callback));
            }
        });
    }

    void failUpload(final Message message, final IRongCallback.ISendMediaMessageCallbackWithUploader callback) {
        synchronized (this) {
            message.setSentStatus(Message.SentStatus.FAILED);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onError(message, ErrorCode.MEDIA_UPLOAD_FAILED);
            }
        });
    }

    /**
     * Puts a message the current user sends into the store as sending; a message that is already
     * stored (same id) is replaced in place. Contents not tagged ISPERSISTED are not stored.
     */
    private ErrorCode attach(Message message) {
        if (message == null || message.getContent() == null || message.getConversationType() == null
                || message.getConversationType() == Conversation.ConversationType.NONE
                || TextUtils.isEmpty(message.getTargetId()))
            return ErrorCode.PARAMETER_ERROR;
        synchronized (this) {
            if (currentUserId == null)
                return ErrorCode.NOT_CONNECTED;
            message.setSenderUserId(currentUserId);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSentStatus(Message.SentStatus.SENDING);
            message.setSentTime(System.currentTimeMillis());
            message.setContent(message.getContent());
            if (message.getUId() == null)
                message.setUId(UUID.randomUUID().toString());
            if (isFlagged(message.getContent(), MessageTag.ISPERSISTED)) {
                Conv conv = conv(box(currentUserId), message.getConversationType(), message.getTargetId(), true);
                int index = indexOf(conv, message.getMessageId());
                if (index >= 0) {
                    conv.messages.set(index, message);
                } else {
                    message.setMessageId(nextMessageId++);
                    conv.messages.add(message);
                }
            }
        }
        return null;
    }

    /** Marks an attached message sent and delivers it; fails while not connected. */
    private synchronized ErrorCode complete(Message message, Uri uploadedUrl) {
        if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            message.setSentStatus(Message.SentStatus.FAILED);
            return ErrorCode.NOT_CONNECTED;
        }
        if (uploadedUrl != null && message.getContent() instanceof MediaMessageContent)
            ((MediaMessageContent) message.getContent()).setMediaUrl(uploadedUrl);
        message.setSentStatus(Message.SentStatus.SENT);
        Conversation.ConversationType type = message.getConversationType();
        String sender = message.getSenderUserId();
        if (isOneToOne(type)) {
            if (!message.getTargetId().equals(sender))
                deliver(message, message.getTargetId(), sender);
        } else {
            for (Map.Entry<String, Box> entry : boxes.entrySet()) {
                if (!entry.getKey().equals(sender)
                        && entry.getValue().convs.containsKey(key(type, message.getTargetId())))
                    deliver(message, entry.getKey(), message.getTargetId());
            }
        }
        return null;
    }

    private static boolean isOneToOne(Conversation.ConversationType type) {
        return type != Conversation.ConversationType.GROUP && type != Conversation.ConversationType.DISCUSSION
                && type != Conversation.ConversationType.CHATROOM;
    }

    /** Gives the receiver a decoded copy, in its conversation with convTargetId. */
    private void deliver(Message sent, String receiverId, String convTargetId) {
        final Message copy = new Message();
        copy.setConversationType(sent.getConversationType());
        copy.setTargetId(convTargetId);
        copy.setSenderUserId(sent.getSenderUserId());
        copy.setMessageDirection(Message.MessageDirection.RECEIVE);
        copy.setSentStatus(Message.SentStatus.RECEIVED);
        copy.setSentTime(sent.getSentTime());
        copy.setUId(sent.getUId());
        copy.setExtra(sent.getExtra());
        copy.setContent(decode(sent.getContent()));
        Box box = box(receiverId);
        if (isFlagged(copy.getContent(), MessageTag.ISPERSISTED)) {
            Conv conv = conv(box, copy.getConversationType(), convTargetId, true);
            copy.setMessageId(nextMessageId++);
            conv.messages.add(copy);
            if (isFlagged(copy.getContent(), MessageTag.ISCOUNTED))
                conv.unread++;
        }
        if (receiverId.equals(currentUserId) && status == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (sReceiveListener != null)
                        sReceiveListener.onReceived(copy, 0);
                }
            });
        } else {
            box.pending.add(copy);
        }
    }

    /** The content as a receiver rebuilds it from the encoded bytes. */
    private static MessageContent decode(MessageContent content) {
        try {
            MessageContent copy = content.getClass().getConstructor(byte[].class).newInstance((Object) content.encode());
            if (copy.getUserInfo() == null)
                copy.setUserInfo(content.getUserInfo());
            return copy;
        } catch (ReflectiveOperationException e) {
            return content;
        }
    }

    private static boolean isFlagged(MessageContent content, int flag) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag != null && (tag.flag() & flag) == flag;
    }

    // ---- reading and changing the current user's store

    public void getConversationList(final ResultCallback<List<Conversation>> callback) {
        final List<Conversation> list = new ArrayList<>();
        synchronized (this) {
            Box box = currentBox();
            if (box != null) {
                for (Conv conv : box.convs.values())
                    list.add(snapshot(conv));
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        result(callback, list);
    }

    public void getConversation(Conversation.ConversationType type, String targetId,
                                ResultCallback<Conversation> callback) {
        Conversation conversation;
        synchronized (this) {
            Conv conv = currentConv(type, targetId);
            conversation = conv == null ? null : snapshot(conv);
        }
        result(callback, conversation);
    }

    private static Conversation snapshot(Conv conv) {
        Conversation conversation = new Conversation(conv.type, conv.targetId);
        conversation.setUnreadMessageCount(conv.unread);
        if (!conv.messages.isEmpty())
            conversation.setLatestMessage(conv.messages.get(conv.messages.size() - 1));
        return conversation;
    }

    /** The newest count messages, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    /** Up to count messages older than the one with oldestMessageId (-1: the newest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, ResultCallback<List<Message>> callback) {
        List<Message> list = new ArrayList<>();
        synchronized (this) {
            Conv conv = currentConv(type, targetId);
            if (conv != null) {
                int end = oldestMessageId < 0 ? conv.messages.size() : indexOf(conv, oldestMessageId);
                for (int i = end - 1; i >= 0 && list.size() < count; i--)
                    list.add(conv.messages.get(i));
            }
        }
        result(callback, list);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        synchronized (this) {
            Conv conv = currentConv(type, targetId);
            if (conv != null)
                conv.unread = 0;
        }
        result(callback, true);
    }

    /** True when every id was found and removed. */
    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        int removed = 0;
        synchronized (this) {
            Box box = currentBox();
            if (box != null && messageIds != null) {
                for (int id : messageIds) {
                    for (Conv conv : box.convs.values()) {
                        int index = indexOf(conv, id);
                        if (index >= 0) {
                            conv.messages.remove(index);
                            removed++;
                            break;
                        }
                    }
                }
            }
        }
        result(callback, messageIds != null && removed == messageIds.length);
    }

    /** Removes the conversation and its messages; true when it existed. */
    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (this) {
            Box box = currentBox();
            removed = box != null && box.convs.remove(key(type, targetId)) != null;
        }
        result(callback, removed);
    }

    /**
     * Adds a message to the current user's conversation on this device only (nothing is sent),
     * sent by senderUserId; it is not counted as unread.
     */
    public Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                 MessageContent content, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        synchronized (this) {
            if (currentUserId == null || content == null || TextUtils.isEmpty(targetId)) {
                error(callback, currentUserId == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR);
                return null;
            }
            String sender = senderUserId == null ? currentUserId : senderUserId;
            boolean mine = sender.equals(currentUserId);
            message.setSenderUserId(sender);
            message.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
            message.setSentStatus(mine ? Message.SentStatus.SENT : Message.SentStatus.RECEIVED);
            message.setSentTime(System.currentTimeMillis());
            message.setUId(UUID.randomUUID().toString());
            if (isFlagged(content, MessageTag.ISPERSISTED)) {
                message.setMessageId(nextMessageId++);
                conv(box(currentUserId), type, targetId, true).messages.add(message);
            }
        }
        result(callback, message);
        return message;
    }

    public void setMessageSentStatus(int messageId, Message.SentStatus sentStatus, ResultCallback<Boolean> callback) {
        Message message;
        synchronized (this) {
            message = findCurrent(messageId);
            if (message != null)
                message.setSentStatus(sentStatus);
        }
        result(callback, message != null);
    }

    /**
     * Takes the current user's choice for the conversation; the stand-in posts no notifications of
     * its own, so nothing follows from it.
     */
    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        synchronized (this) {
            if (currentUserId == null) {
                error(callback, ErrorCode.NOT_CONNECTED);
                return;
            }
        }
        result(callback, status);
    }

    /** Marks a sent group or discussion message as one whose readers are tracked. */
    public void sendReadReceiptRequest(Message message, OperationCallback callback) {
        boolean ok;
        synchronized (this) {
            Message stored = message == null ? null : findCurrent(message.getMessageId());
            ok = stored != null && !isOneToOne(stored.getConversationType())
                    && stored.getMessageDirection() == Message.MessageDirection.SEND;
            if (ok) {
                ReadReceiptInfo info = stored.getReadReceiptInfo();
                if (info == null) {
                    info = new ReadReceiptInfo();
                    stored.setReadReceiptInfo(info);
                }
                info.setIsReadReceiptMessage(true);
            }
        }
        final boolean success = ok;
        final OperationCallback cb = callback;
        post(new Runnable() {
            @Override
            public void run() {
                if (cb == null)
                    return;
                if (success)
                    cb.onSuccess();
                else
                    cb.onError(ErrorCode.PARAMETER_ERROR);
            }
        });
    }

    /**
     * Replaces a message the current user sent, in every store that holds it, with a notice that
     * it was recalled; the callback gets the current user's changed copy.
     */
    public void recallMessage(Message message, ResultCallback<Message> callback) {
        Message mine = null;
        synchronized (this) {
            Message stored = message == null ? null : findCurrent(message.getMessageId());
            if (stored != null && stored.getMessageDirection() == Message.MessageDirection.SEND) {
                String name = stored.getContent().getUserInfo() != null && stored.getContent().getUserInfo().getName() != null
                        ? stored.getContent().getUserInfo().getName() : stored.getSenderUserId();
                for (Box box : boxes.values()) {
                    for (Conv conv : box.convs.values()) {
                        for (Message m : conv.messages) {
                            // The SDK replaces recalled content with a RecallNotificationMessage;
                            // here it becomes an InformationNotificationMessage with fixed text.
                            if (stored.getUId().equals(m.getUId()))
                                m.setContent(InformationNotificationMessage.obtain(
                                        m == stored ? "你撤回了一条消息" : name + "撤回了一条消息"));
                        }
                    }
                }
                mine = stored;
            }
        }
        if (mine == null)
            error(callback, ErrorCode.PARAMETER_ERROR);
        else
            result(callback, mine);
    }

    // ---- live location sharing (no location server: sessions stay idle)

    /** Starts the conversation's sharing; IS_ON_GOING when it was started already. */
    public RealTimeLocationConstant.RealTimeLocationErrorCode getRealTimeLocation(Conversation.ConversationType type,
                                                                                 String targetId) {
        synchronized (locationSessions) {
            return locationSessions.add(key(type, targetId))
                    ? RealTimeLocationConstant.RealTimeLocationErrorCode.RC_REAL_TIME_LOCATION_SUCCESS
                    : RealTimeLocationConstant.RealTimeLocationErrorCode.RC_REAL_TIME_LOCATION_IS_ON_GOING;
        }
    }

    /** With no location server no one joins or shares: every session stays idle. */
    public RealTimeLocationConstant.RealTimeLocationStatus getRealTimeLocationCurrentState(
            Conversation.ConversationType type, String targetId) {
        return RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE;
    }

    /** Nothing is ever reported to it (see getRealTimeLocationCurrentState). */
    public void addRealTimeLocationListener(Conversation.ConversationType type, String targetId,
                                            RealTimeLocationListener listener) {
    }

    /** Ends the session; as it was idle, no listener hears of it. */
    public void quitRealTimeLocation(Conversation.ConversationType type, String targetId) {
        synchronized (locationSessions) {
            locationSessions.remove(key(type, targetId));
        }
    }

    // ---- helpers

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    private Box box(String userId) {
        Box box = boxes.get(userId);
        if (box == null) {
            box = new Box();
            boxes.put(userId, box);
        }
        return box;
    }

    private Box currentBox() {
        return currentUserId == null ? null : box(currentUserId);
    }

    private static Conv conv(Box box, Conversation.ConversationType type, String targetId, boolean create) {
        Conv conv = box.convs.get(key(type, targetId));
        if (conv == null && create) {
            conv = new Conv(type, targetId);
            box.convs.put(key(type, targetId), conv);
        }
        return conv;
    }

    private Conv currentConv(Conversation.ConversationType type, String targetId) {
        Box box = currentBox();
        return box == null ? null : conv(box, type, targetId, false);
    }

    private static int indexOf(Conv conv, int messageId) {
        if (messageId <= 0)
            return -1;
        for (int i = 0; i < conv.messages.size(); i++) {
            if (conv.messages.get(i).getMessageId() == messageId)
                return i;
        }
        return -1;
    }

    private Message findCurrent(int messageId) {
        Box box = currentBox();
        if (box == null)
            return null;
        for (Conv conv : box.convs.values()) {
            int index = indexOf(conv, messageId);
            if (index >= 0)
                return conv.messages.get(index);
        }
        return null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private <T> void result(final ResultCallback<T> callback, final T value) {
        if (callback == null)
            return;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(value);
            }
        });
    }

    private void error(final ResultCallback<?> callback, final ErrorCode code) {
        if (callback == null)
            return;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code);
            }
        });
    }
}
