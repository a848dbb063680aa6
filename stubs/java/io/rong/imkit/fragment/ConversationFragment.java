// Stands in for the RongCloud IM SDK (not served): the conversation screen, a support Fragment for
// the conversation named by its URI (rong://<package>/conversation/<type name>?targetId=...). It
// lists the conversation's messages from the stand-in's store (the newest 20, older ones when
// scrolled to the top) through the registered message providers, follows the messages posted on
// the event bus (sent, received, inserted, recalled, upload progress, failures), marks the
// conversation read while it is shown, and hosts the input (RongExtension): typing and sending
// text, switching to the voice button, and the extension modules' plugins.
package io.rong.imkit.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.model.Event;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import io.rong.sight.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ConversationFragment extends UriFragment implements AbsListView.OnScrollListener {
    private static final int PAGE = 20;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private AutoRefreshListView listView;
    private MessageListAdapter adapter;
    private RongExtension extension;
    private ConversationInfo shownInfo;
    private boolean loadingOlder;
    private boolean noOlder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getUri();
        if (uri != null) {
            conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
            targetId = uri.getQueryParameter("targetId");
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversation, container, false);
        listView = (AutoRefreshListView) view.findViewById(R.id.rc_list);
        extension = (RongExtension) view.findViewById(R.id.rc_extension);
        adapter = onResolveAdapter(getActivity());
        adapter.setOnItemHandlerListener(new MessageListAdapter.OnItemHandlerListener() {
            @Override
            public boolean onWarningViewClick(int position, Message data, View v) {
                // In this stub a tap on the warning icon does nothing and returns false. In the
                // SDK, tapping the warning icon of a failed message asks whether to resend it.
                return false;
            }

            @Override
            public void onReadReceiptStateClick(Message message) {
                ConversationFragment.this.onReadReceiptStateClick(message);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        extension.attach(this, conversationType, targetId);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        shownInfo = ConversationInfo.obtain(conversationType, targetId);
        RongContext.getInstance().getCurrentConversationList().addFirst(shownInfo);
        loadLatest();
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
    }

    @Override
    public void onPause() {
        RongContext.getInstance().getCurrentConversationList().remove(shownInfo);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        extension.detach();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (extension != null)
            extension.onActivityPluginResult(requestCode, resultCode, data);
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** True when the back press was used up (it closed the plugin board). */
    public boolean onBackPressed() {
        return extension != null && extension.collapse();
    }

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    public void onWarningDialog(String content) {
        if (getActivity() == null)
            return;
        new AlertDialog.Builder(getActivity()).setMessage(content).setPositiveButton(android.R.string.ok, null).show();
    }

    public void onReadReceiptStateClick(Message message) {
    }

    /** Sends the typed text as a TextMessage; blank text is not sent. A failed send is explained in a dialog. */
    public void onSendToggleClick(View v, String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()))
            return;
        Message message = Message.obtain(targetId, conversationType, TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                if (isAdded())
                    onWarningDialog(getString(errorCode == RongIMClient.ErrorCode.NOT_CONNECTED
                            ? R.string.rc_send_not_connected : R.string.rc_send_failed));
            }
        });
    }

    /** Switches the input between the text box and the hold-to-talk button. */
    public void onSwitchToggleClick(View v, ViewGroup inputBottomBar) {
        EditText edit = (EditText) inputBottomBar.findViewById(R.id.rc_edit_text);
        View voice = inputBottomBar.findViewById(R.id.rc_audio_input_toggle);
        boolean toVoice = voice.getVisibility() != View.VISIBLE;
        voice.setVisibility(toVoice ? View.VISIBLE : View.GONE);
        edit.setVisibility(toVoice ? View.GONE : View.VISIBLE);
        if (v instanceof TextView)
            ((TextView) v).setText(toVoice ? R.string.rc_keyboard : R.string.rc_voice);
        boolean showSend = !toVoice && edit.getText().length() > 0;
        inputBottomBar.findViewById(R.id.rc_send_toggle).setVisibility(showSend ? View.VISIBLE : View.GONE);
        inputBottomBar.findViewById(R.id.rc_plugin_toggle).setVisibility(showSend ? View.GONE : View.VISIBLE);
        if (!toVoice)
            edit.requestFocus();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** At the top of a full list, loads the previous page of messages. */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0 && totalItemCount > 0 && visibleItemCount < totalItemCount && !loadingOlder && !noOlder)
            loadOlder();
    }

    private void loadLatest() {
        int count = Math.max(PAGE, adapter.getCount());
        RongIMClient.getInstance().getLatestMessages(conversationType, targetId, count,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        noOlder = messages.size() < count;
                        Collections.reverse(messages);
                        adapter.setMessages(messages);
                        listView.setSelection(adapter.getCount() - 1);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    private void loadOlder() {
        loadingOlder = true;
        int oldest = adapter.getItem(0).getMessageId();
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, oldest, PAGE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        loadingOlder = false;
                        noOlder = messages.size() < PAGE;
                        Collections.reverse(messages);
                        adapter.addOlder(messages);
                        listView.setSelection(messages.size());
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        loadingOlder = false;
                    }
                });
    }

    private boolean isMine(Message message) {
        return message != null && message.getConversationType() == conversationType
                && targetId != null && targetId.equals(message.getTargetId());
    }

    public void onEventMainThread(Message message) {
        if (!isMine(message) || adapter == null)
            return;
        if (adapter.addOrUpdate(message))
            listView.setSelection(adapter.getCount() - 1);
        if (message.getMessageDirection() == Message.MessageDirection.RECEIVE && isResumed())
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
    }

    public void onEventMainThread(Event.OnReceiveMessageProgressEvent event) {
        if (adapter != null && isMine(event.getMessage()))
            adapter.setProgress(event.getMessage(), event.getProgress());
    }

    public void onEventMainThread(Event.OnMessageSendErrorEvent event) {
        Message message = event.getMessage();
        if (adapter != null && isMine(message)) {
            message.setSentStatus(Message.SentStatus.FAILED);
            adapter.addOrUpdate(message);
        }
    }

    /** A changed user name shows at once. */
    public void onEventMainThread(UserInfo userInfo) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
