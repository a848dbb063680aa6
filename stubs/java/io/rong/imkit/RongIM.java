// Stands in for the RongCloud IM SDK (not served; its cloud can't be had). RongIM is the kit's
// entry point over the stand-in client (RongIMClient, which keeps the messages):
// - init(context) sets up the kit: its context, the built-in message providers and the default
//   extension module; connect goes to the client and tells the extension modules.
// - Sends pass the app's OnSendMessageListener (onSend may change or drop the message, onSent hears
//   the result) and post the message on the event bus when it is stored and when its send ends, so
//   the open conversation screen shows it.
//   Received messages are posted on the bus too, handed to the extension modules and to the app's
//   receive listener. Inserts and recalls are posted as well.
// - startConversation and its variants open the app's conversation screen with the intent it reads:
//   ACTION_VIEW on rong://<package>/conversation/<type name>?targetId=...&title=...
// - registerMessageTemplate adds the app's own row providers, by the content class of their
//   @ProviderTag.
// - User and group info is cached by RongUserInfoManager; discussions live on the cloud, which is
//   not here, so none is known.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.MessageSummaryItemProvider;
import io.rong.imkit.widget.provider.NotificationSummaryItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CSCustomServiceInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;

public class RongIM {

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation conversation);

        boolean onConversationClick(Context context, View view, UIConversation conversation);
    }

    /** Group members come from the app's servers; the stand-in never asks for them. */
    public interface IGroupMembersProvider {
        void getGroupMembers(String groupId, IGroupMemberCallback callback);
    }

    /**
     * Has no members in this stub. The SDK's callback declares onGetGroupMembersResult, through
     * which the app hands back the list of members.
     */
    public interface IGroupMemberCallback {
    }

    /** Asked by the location plugin; the app sends the chosen place back through the callback. */
    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            void onSuccess(LocationMessage message);
        }
    }

    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface RequestPermissionsListener {
        void onPermissionRequest(String[] permissions, int requestCode);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupInfoProvider {
        Group getGroupInfo(String groupId);
    }

    /** The send errors, with the same values as the client's error codes. */
    public enum SentMessageErrorCode {
        UNKNOWN(-1), PARAMETER_ERROR(1), NOT_CONNECTED(2), MEDIA_UPLOAD_FAILED(3), NOT_IN_DISCUSSION(4),
        NOT_IN_GROUP(5), NOT_IN_CHATROOM(6), REJECTED_BY_BLACKLIST(7), FORBIDDEN_IN_GROUP(8),
        FORBIDDEN_IN_CHATROOM(9), KICKED_FROM_CHATROOM(10);

        private final int value;

        SentMessageErrorCode(int value) {
            this.value = value;
        }

        public static SentMessageErrorCode setValue(int value) {
            for (SentMessageErrorCode code : values()) {
                if (code.value == value)
                    return code;
            }
            return UNKNOWN;
        }
    }

    private static final RongIM sInstance = new RongIM();
    private static volatile RongIMClient.OnReceiveMessageListener sReceiveListener;

    private RongIM() {
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    /**
     * Sets up the kit: its context, the providers of the built-in message types, the default
     * extension module, and the client's receive listener (the app's listener, then a bus post,
     * then the modules). Init with another application object (another run of the app) starts
     * with an empty store and cache and keeps what was registered.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        RongContext old = RongContext.getInstance();
        if (old != null && old.getBaseContext() == app)
            return;
        RongContext.init(app);
        RongIMClient.init(app);
        RongUserInfoManager.getInstance().init(app);
        if (old != null)
            return;
        RongContext rc = RongContext.getInstance();
        Class<?>[] summarised = {TextMessage.class, ImageMessage.class, FileMessage.class, VoiceMessage.class,
                LocationMessage.class, RichContentMessage.class, SightMessage.class};
        for (Class<?> c : summarised)
            rc.registerMessageTemplate(new MessageSummaryItemProvider(c.asSubclass(MessageContent.class)));
        rc.registerMessageTemplate(new NotificationSummaryItemProvider());
        // Here the package name serves as the app key handed to the extension modules. The SDK's
        // init(Context) reads the app key from the manifest's RONG_CLOUD_APP_KEY meta-data
        // instead.
        String appKey = app.getPackageName();
        RongExtensionManager.getInstance().init(appKey);
        RongExtensionManager.getInstance().registerExtensionModule(new DefaultExtensionModule());
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                RongIMClient.OnReceiveMessageListener appListener = sReceiveListener;
                boolean handled = appListener != null && appListener.onReceived(message, left);
                EventBus.getDefault().post(message);
                for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules())
                    module.onReceivedMessage(message);
                return handled;
            }
        });
    }

    public static RongIMClient connect(final String token, final RongIMClient.ConnectCallback callback) {
        return RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                if (callback != null)
                    callback.onTokenIncorrect();
            }

            @Override
            public void onSuccess(String userId) {
                for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules())
                    module.onConnect(token);
                if (callback != null)
                    callback.onSuccess(userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(errorCode);
            }
        });
    }

    // ---- listeners and providers

    /** Adds the app's provider for the content class its @ProviderTag names: it draws their rows. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        RongContext.getInstance().conversationBehaviorListener = listener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        RongContext.getInstance().conversationListBehaviorListener = listener;
    }

    public static void setLocationProvider(LocationProvider provider) {
        RongContext.getInstance().locationProvider = provider;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
        RongUserInfoManager.getInstance().setGroupInfoProvider(provider, isCacheGroupInfo);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        RongContext.getInstance().onSendMessageListener = listener;
    }

    public void setGroupMembersProvider(IGroupMembersProvider provider) {
        RongContext.getInstance().groupMembersProvider = provider;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        RongContext.getInstance().setCurrentUserInfo(userInfo);
        refreshUserInfoCache(userInfo);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
        if (userInfo != null)
            EventBus.getDefault().post(userInfo);
    }

    public void refreshGroupInfoCache(Group group) {
        RongUserInfoManager.getInstance().setGroupInfo(group);
        if (group != null)
            EventBus.getDefault().post(group);
    }

    /** No discussion is ever known (see getDiscussion), so there is none to cache. */
    public void refreshDiscussionCache(Discussion discussion) {
    }

    /** Discussions live on the cloud, which is not here: every one fails with NOT_IN_DISCUSSION. */
    public void getDiscussion(String discussionId, final RongIMClient.ResultCallback<Discussion> callback) {
        if (callback == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(RongIMClient.ErrorCode.NOT_IN_DISCUSSION);
            }
        });
    }

    // ---- state and store

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    /** Server time minus local time: the stand-in's server is this device's clock. */
    public long getDeltaTime() {
        return 0L;
    }

    public void getConversation(Conversation.ConversationType type, String targetId,
                                RongIMClient.ResultCallback<Conversation> callback) {
        RongIMClient.getInstance().getConversation(type, targetId, callback);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getLatestMessages(type, targetId, count, callback);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status, callback);
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, callback);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, callback);
    }

    public Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                 MessageContent content) {
        return insertMessage(type, targetId, senderUserId, content, null);
    }

    public Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                 MessageContent content, final RongIMClient.ResultCallback<Message> callback) {
        return RongIMClient.getInstance().insertMessage(type, targetId, senderUserId, content,
                new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        EventBus.getDefault().post(message);
                        if (callback != null)
                            callback.onSuccess(message);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (callback != null)
                            callback.onError(errorCode);
                    }
                });
    }

    /** Replaces a message the current user sent with a recall notice, wherever it was delivered. */
    public void recallMessage(Message message) {
        RongIMClient.getInstance().recallMessage(message, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message recalled) {
                EventBus.getDefault().post(recalled);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    // ---- sending

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        Message filtered = filterSend(message);
        if (filtered != null)
            RongIMClient.getInstance().sendMessage(filtered, pushContent, pushData, new Relay(callback));
    }

    /** Sends a media message whose file is already uploaded (no upload step). */
    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMediaMessageCallback callback) {
        sendMessage(message, pushContent, pushData, (IRongCallback.ISendMessageCallback) callback);
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, RongIMClient.SendMessageCallback callback) {
        sendMessage(type, targetId, content, pushContent, pushData, callback, null);
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final RongIMClient.SendMessageCallback callback,
                            final RongIMClient.ResultCallback<Message> resultCallback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                if (resultCallback != null)
                    resultCallback.onSuccess(message);
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null)
                    callback.onSuccess(message.getMessageId());
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(message.getMessageId(), errorCode);
            }
        });
    }

    public void sendLocationMessage(Message message, String pushContent, String pushData,
                                    IRongCallback.ISendMessageCallback callback) {
        sendMessage(message, pushContent, pushData, callback);
    }

    /** Uploads (with no file server: takes the local file as the image's URL) and sends. */
    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 IRongCallback.ISendMediaMessageCallback callback) {
        Message filtered = filterSend(message);
        if (filtered != null)
            RongIMClient.getInstance().sendMediaMessage(filtered, pushContent, pushData, new Relay(callback));
    }

    public void sendImageMessage(Message message, String pushContent, String pushData,
                                 final RongIMClient.SendImageMessageCallback callback) {
        sendMediaMessage(message, pushContent, pushData, new IRongCallback.ISendMediaMessageCallback() {
            @Override
            public void onAttached(Message message) {
                if (callback != null)
                    callback.onAttached(message);
            }

            @Override
            public void onProgress(Message message, int progress) {
                if (callback != null)
                    callback.onProgress(message, progress);
            }

            @Override
            public void onCanceled(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                if (callback != null)
                    callback.onSuccess(message);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(message, errorCode);
            }
        });
    }

    /** The app's onSend may replace or drop the message. */
    private Message filterSend(Message message) {
        RongContext rc = RongContext.getInstance();
        if (rc != null && rc.onSendMessageListener != null)
            message = rc.onSendMessageListener.onSend(message);
        return message;
    }

    /** Posts the message on the bus at each step, tells the app's onSent, then the caller. */
    private static final class Relay implements IRongCallback.ISendMediaMessageCallback {
        private final IRongCallback.ISendMessageCallback callback;

        Relay(IRongCallback.ISendMessageCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAttached(Message message) {
            EventBus.getDefault().post(message);
            if (callback != null)
                callback.onAttached(message);
        }

        @Override
        public void onProgress(Message message, int progress) {
            if (callback instanceof IRongCallback.ISendMediaMessageCallback)
                ((IRongCallback.ISendMediaMessageCallback) callback).onProgress(message, progress);
        }

        @Override
        public void onCanceled(Message message) {
            if (callback instanceof IRongCallback.ISendMediaMessageCallback)
                ((IRongCallback.ISendMediaMessageCallback) callback).onCanceled(message);
        }

        @Override
        public void onSuccess(Message message) {
            sent(message, null);
            if (callback != null)
                callback.onSuccess(message);
        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            sent(message, SentMessageErrorCode.setValue(errorCode.getValue()));
            if (callback != null)
                callback.onError(message, errorCode);
        }

        private static void sent(Message message, SentMessageErrorCode errorCode) {
            RongContext rc = RongContext.getInstance();
            if (rc != null && rc.onSendMessageListener != null)
                rc.onSendMessageListener.onSent(message, errorCode);
            EventBus.getDefault().post(message);
        }
    }

    // ---- opening the app's screens

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startGroupChat(Context context, String groupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, groupId, title);
    }

    public void startCustomerServiceChat(Context context, String customerServiceId, String title,
                                         CSCustomServiceInfo info) {
        startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE, customerServiceId,
                title != null || info == null ? title : info.getNickName());
    }

    /**
     * Opens rong://<package>/publicServiceProfile/<type name>?targetId=... if the app has a screen
     * for it; otherwise nothing happens.
     */
    public void startPublicServiceProfile(Context context, Conversation.ConversationType type, String targetId) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("publicServiceProfile").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) != null)
            context.startActivity(intent);
    }
}
