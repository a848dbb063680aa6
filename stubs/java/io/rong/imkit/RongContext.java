// Stands in for the RongCloud IM SDK (not served): the kit's context (the application context it
// was initialised with) holding the app's listeners and providers, the message providers by
// content class, the conversations open on screen, the event bus and a background executor.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.MessageSummaryItemProvider;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RongContext extends ContextWrapper {
    private static RongContext sInstance;

    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> templates = new ConcurrentHashMap<>();
    private final Deque<ConversationInfo> currentConversations = new ConcurrentLinkedDeque<>();
    RongIM.OnSendMessageListener onSendMessageListener;
    RongIM.ConversationBehaviorListener conversationBehaviorListener;
    RongIM.ConversationListBehaviorListener conversationListBehaviorListener;
    RongIM.LocationProvider locationProvider;
    RongIM.IGroupMembersProvider groupMembersProvider;
    private RongIM.RequestPermissionsListener requestPermissionsListener;
    private volatile UserInfo currentUserInfo;

    private RongContext(Context base) {
        super(base);
    }

    /** A new application object gets a new kit context that keeps the old one's listeners and providers. */
    static synchronized void init(Context app) {
        RongContext old = sInstance;
        if (old != null && old.getBaseContext() == app)
            return;
        RongContext rc = new RongContext(app);
        if (old != null) {
            rc.templates.putAll(old.templates);
            rc.onSendMessageListener = old.onSendMessageListener;
            rc.conversationBehaviorListener = old.conversationBehaviorListener;
            rc.conversationListBehaviorListener = old.conversationListBehaviorListener;
            rc.locationProvider = old.locationProvider;
            rc.groupMembersProvider = old.groupMembersProvider;
            rc.requestPermissionsListener = old.requestPermissionsListener;
        }
        sInstance = rc;
    }

    /** Null until RongIM.init has run. */
    public static RongContext getInstance() {
        return sInstance;
    }

    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public void executorBackground(Runnable runnable) {
        background.execute(runnable);
    }

    public RongIM.OnSendMessageListener getOnSendMessageListener() {
        return onSendMessageListener;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public RongIM.LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public void setRequestPermissionListener(RongIM.RequestPermissionsListener listener) {
        requestPermissionsListener = listener;
    }

    public RongIM.RequestPermissionsListener getRequestPermissionListener() {
        return requestPermissionsListener;
    }

    /** Whether sends attach the current user's info to their contents: the app never asks the kit to. */
    public boolean getUserInfoAttachedState() {
        return false;
    }

    public UserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
    }

    /** The provider registered for this content class, or null. */
    @SuppressWarnings("unchecked")
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> contentClass) {
        return templates.get(contentClass);
    }

    void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        if (provider instanceof MessageSummaryItemProvider) {
            templates.put(((MessageSummaryItemProvider) provider).getContentClass(), provider);
            return;
        }
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null)
            throw new IllegalArgumentException(provider.getClass() + " has no @ProviderTag");
        templates.put(tag.messageContent(), provider);
    }

    /**
     * The conversations open on screen, the most recently resumed first; the conversation fragment
     * adds and removes its own entry.
     */
    public Deque<ConversationInfo> getCurrentConversationList() {
        return currentConversations;
    }
}
