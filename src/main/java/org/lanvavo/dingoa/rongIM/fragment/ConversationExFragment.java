/*
 * Extends the RongIM conversation screen with message-arrival sending, a resend prompt for failed
 * messages and a group read-receipt screen. onResolveAdapter stores the custom adapter in
 * mMsgAdapter, and onCreateView gives it an item handler after super.onCreateView returns. That
 * handler records the tapped failed message in warnmsg, and the resend dialog's listener reads it
 * later. onStart creates the floating arrive widget aMCSUtil, and onSendToggleClick checks that
 * widget to send text either as an arrive message or through the parent's normal path.
 */
package org.lanvavo.dingoa.rongIM.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

import com.brirobex.commonview.dialog.CommonDialog;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.MediaMessageContent;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.NoReadPeopleActivity;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.messagearrive.ArriveMessageChatSendUtil;
import org.lanvavo.dingoa.messagearrive.ArriveMessageSendModeDialog;
import org.lanvavo.dingoa.messagearrive.GuideArriveMsgUtil;
import org.lanvavo.dingoa.rongIM.FileMessageSender;
import org.lanvavo.dingoa.rongIM.adapter.MessageListExAdapter2;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.util.PrefsUtil;

public class ConversationExFragment extends ConversationFragment {

    private AutoRefreshListView mList; // 列表
    private MessageListExAdapter2 mMsgAdapter; // 列表适配器
    private RongExtension mRongExtension; // 扩展输入区域
    private View audioInputToggle; // 语音切换按钮
    private ArriveMessageChatSendUtil aMCSUtil; // 悬浮窗
    private EditText editText; // 输入框
    private View mVoiceInputToggle;
    private View mButtonAdd;
    private ImageView pw_greetingcard; // 贺卡图标
    private View redtip; // 小红点
    /**
     * Message whose warning icon was tapped last; onWarningViewClick sets it before opening the
     * dialog, and the resend button reads it, so it must be assigned before that button can run.
     */
    private Message warnmsg;
    /**
     * The first button (cancel) does nothing; the second deletes the failed message by id and
     * resends it.
     */
    private CommonDialog.ButtonListener commonDialogInterface = new CommonDialog.ButtonListener() {

        @Override
        public void sel_button_1() {
        }

        @Override
        public void sel_button_2() {
            // 重发消息
            RongIM.getInstance().deleteMessages(new int[]{warnmsg.getMessageId()}, new RongIMClient.ResultCallback<Boolean>() {

                // The resend runs only in this success callback and only when the deletion reports
                // true, so a failed or refused delete never produces a second copy.
                @Override
                public void onSuccess(Boolean aBoolean) {
                    // 删除完成才重新发送
                    if (aBoolean) {
                        // The id is reset to 0 because the old id points at the record that was
                        // just deleted.
                        warnmsg.setMessageId(0);
                        if (warnmsg.getContent() instanceof ImageMessage) {
                            ImageMessage image = (ImageMessage) warnmsg.getContent();
                            // An image with a remote URI that does not start with "file" goes out
                            // through plain sendMessage; a null or local file URI goes through
                            // sendImageMessage instead.
                            if (image.getRemoteUri() != null && !image.getRemoteUri().toString().startsWith("file")) {
                                RongIM.getInstance().sendMessage(warnmsg, null, null, (IRongCallback.ISendMediaMessageCallback) null);
                            } else {
                                RongIM.getInstance().sendImageMessage(warnmsg, null, null, (RongIMClient.SendImageMessageCallback) null);
                            }
                        } else if (warnmsg.getContent() instanceof FileMessage) {
                            // Files use the app's FileMessageSender, built with the failed
                            // message's sender id.
                            FileMessageSender fileMessageSender = new FileMessageSender(getContext(), warnmsg.getSenderUserId());
                            fileMessageSender.sendMediaMessage(warnmsg, null, null);
                        } else if (warnmsg.getContent() instanceof LocationMessage) {
                            RongIM.getInstance().sendLocationMessage(warnmsg, null, null, (IRongCallback.ISendMessageCallback) null);
                        } else if (warnmsg.getContent() instanceof MediaMessageContent) {
                            MediaMessageContent mediaMessageContent = (MediaMessageContent) warnmsg.getContent();
                            // Other media that already has a media URL is sent as is; without one
                            // it goes through sendMediaMessage.
                            if (mediaMessageContent.getMediaUrl() != null) {
                                RongIM.getInstance().sendMessage(warnmsg, null, null, (IRongCallback.ISendMediaMessageCallback) null);
                            } else {
                                RongIM.getInstance().sendMediaMessage(warnmsg, null, null, (IRongCallback.ISendMediaMessageCallback) null);
                            }
                        } else {
                            // Every remaining content type is resent as a plain message.
                            RongIM.getInstance().sendMessage(warnmsg, null, null, (IRongCallback.ISendMessageCallback) null);
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }

            });
        }
    };

    /**
     * Looks up the input-area views inside the parent's layout, so it must run after
     * super.onCreateView has inflated it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        pw_greetingcard = (ImageView) view.findViewById(R.id.pw_greetingcard);

        mRongExtension = (RongExtension) view.findViewById(R.id.rc_extension);
        // 扩展输入区域按钮
        mVoiceInputToggle = view.findViewById(R.id.rc_audio_input_toggle);
        mButtonAdd = view.findViewById(R.id.rc_plugin_toggle);
        redtip = view.findViewById(R.id.redtip);
        editText = (EditText) view.findViewById(R.id.rc_edit_text);
        audioInputToggle = view.findViewById(R.id.rc_audio_input_toggle);

        mList = (AutoRefreshListView) view.findViewById(R.id.rc_list);

        checkShowGreetingCardTips();

        // 输入框监听
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing hides the greeting-card icon and red dot; clearing the box calls
                // checkShowGreetingCardTips, which hides them as well, so both stay hidden either
                // way.
                if (s.length() > 0) {
                    pw_greetingcard.setVisibility(View.GONE);
                    redtip.setVisibility(View.GONE);
                } else {
                    checkShowGreetingCardTips();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // mMsgAdapter is set only by onResolveAdapter; if it is still null at this point, no item
        // handler is attached and warning or receipt clicks fall back to the parent.
        setAdapterOnItemHandlerListener(mMsgAdapter);

        // The field is cleared once wired, so later code cannot reach the adapter through it.
        mMsgAdapter = null;

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // 群发助手或者贺卡群不显示消息抵达悬浮图标
        boolean show = false;
        // show becomes true only for a group that the local group table finds and
        // BaseUtil.isSpecialGroup accepts; in that case the floating widget is not created.
        if (getConversationType() == Conversation.ConversationType.GROUP) {
            String userid = PrefsUtil.getString2(getContext(), "userId");
            Group group = GroupListDBClient.get(getContext()).select(getTargetId(), userid);

            if (group != null && BaseUtil.isSpecialGroup(getContext(), group.getGroup_usercode())) {
                show = true;
            }
        }

        // 聊天加载悬浮窗口
        if (!show && aMCSUtil == null) {
            aMCSUtil = new ArriveMessageChatSendUtil(editText, mRongExtension);
            // 设置会话信息
            aMCSUtil.setConversationInfo(getTargetId(), getConversationType());
            aMCSUtil.show(getActivity());
        }

        // 群聊时显示消息抵达引导
        if (getConversationType() == Conversation.ConversationType.GROUP) {
            // The group guide is requested on every onStart for group conversations, whether or
            // not the widget was created.
            GuideArriveMsgUtil.getInstance().showGuideGroupChat(getActivity());
        }
    }

    // 隐藏贺卡图标和小红点
    private void checkShowGreetingCardTips() {
        pw_greetingcard.setVisibility(View.GONE);
        redtip.setVisibility(View.GONE);
    }

    @Override
    public void onWarningDialog(String content) {
        // Only a conversation whose URI ends in "chatroom" skips the parent's warning dialog; the
        // URI and its path must be present, or this call fails.
        if (!getUri().getLastPathSegment().equals("chatroom")) {
            super.onWarningDialog(content);
        }
    }

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        // The adapter is kept in the field so onCreateView can attach the item handler to it
        // afterwards.
        mMsgAdapter = new MessageListExAdapter2(context);

        return mMsgAdapter;
    }

    private void setAdapterOnItemHandlerListener(MessageListExAdapter2 adapter) {
        if (adapter != null) {
            adapter.setOnItemHandlerListener(new MessageListAdapter.OnItemHandlerListener() {
                @Override
                public boolean onWarningViewClick(int position, Message data, View v) {
                    // The message is stored before the dialog opens because the dialog's resend
                    // button works on warnmsg, not on the click position.
                    warnmsg = data;
                    // 重发消息
                    new CommonDialog(getActivity(), "您需要重发此消息吗?", null, "取消", "重新发送", 0xff8a8a8a, 0xff2dc4b9, false, commonDialogInterface).show();

                    // Returning true reports the warning click as handled.
                    return true;
                }

                @Override
                public void onReadReceiptStateClick(Message message) {
                    // Calls this fragment's override, so group messages open the unread-people
                    // screen.
                    ConversationExFragment.this.onReadReceiptStateClick(message);
                }
            });
        }
    }

    @Override
    public void onReadReceiptStateClick(Message message) {
        // Group messages open NoReadPeopleActivity with the message and its target id as the group
        // id; other conversation types do nothing.
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            Intent intent = new Intent(getActivity(), NoReadPeopleActivity.class);
            intent.putExtra("message", message);
            intent.putExtra("groupidstr", message.getTargetId());
            getActivity().startActivity(intent);

            Log.w("ConversationFragment", "onReadReceiptStateClick: ");
            return;
        }
    }

    public RongExtension getmRongExtension() {
        return mRongExtension;
    }

    /**
     * Any visibility other than VISIBLE (GONE or INVISIBLE) on the voice toggle counts as edit
     * mode.
     */
    public boolean isInEditMode() {
        return mVoiceInputToggle.getVisibility() != View.VISIBLE;
    }

    /**
     * Text goes to ArriveMessageSendModeDialog only when the widget exists, arrive mode is
     * selected and the text is not blank; for example "  " trims to empty and falls through to
     * super.onSendToggleClick.
     */
    @Override
    public void onSendToggleClick(View v, String text) {
        // 着陆状态发送消息
        if (aMCSUtil != null && aMCSUtil.isArriveSelected()
                && !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())
                ) {

            // 获取未阅读的列表
            ArrayList<SimpleUser> noReadList = new ArrayList<>();
            // A group conversation targets its members minus the current user; any other type
            // targets only the conversation's target id.
            if (Conversation.ConversationType.GROUP == getConversationType()) {
                // 群聊时，需要从群成员
                noReadList = getNoreadList(v.getContext());
            } else {
                // 点对点消息，只需要为对方发送消息抵达
                noReadList.add(new SimpleUser(getTargetId(), "", ""));
            }

            // 添加消息抵达消息
            ArriveMessageSendModeDialog.getInstance(getActivity())
                    .setMessageContent(text)
                    .setInfo_id("")
                    .setInfo_type(-1)
                    .setNoReadPeopleList(getActivity(), noReadList)
                    .setTargetId(getTargetId())
                    .setConversationType(getConversationType())
                    .sendArriveMessageToserver(getActivity());
        } else {
            super.onSendToggleClick(v, text);
        }
        // 隐藏弹窗
        if (aMCSUtil != null && aMCSUtil.isShow(getActivity())) {
            // After either send path, a showing widget has its mode dialog destroyed and arrive
            // mode deselected, so the next send is normal unless it is chosen again.
            ArriveMessageSendModeDialog.getInstance(getActivity()).destoryView();
            aMCSUtil.setSelected(false);
        }
    }

    // 获取未阅读列表
    @NonNull
    private ArrayList<SimpleUser> getNoreadList(Context context) {
        // The current user id comes from preferences and is used both to open the user database
        // and to filter the result.
        String userid = PrefsUtil.getString2(context, "userId");
        ArrayList<SimpleUser> noReadList = new ArrayList<>();

        if (Conversation.ConversationType.GROUP == getConversationType()) {
            try {
                // Group members come from the local user database; any exception is swallowed, and
                // the list is returned as built so far, possibly empty.
                noReadList.addAll(AllUserDBClient.get(context, userid).getGroupUers_s(userid, getTargetId()));

                // 去除掉自己
                Iterator<SimpleUser> iterator = noReadList.iterator();
                // Only the first entry whose client id matches the current user is removed; break
                // stops the loop there.
                while (iterator.hasNext()) {
                    if (userid.equals(iterator.next().getClient_id())) {
                        iterator.remove();
                        break;
                    }
                }
            } catch (Exception e) {
            }
        } else {
            // 点对点消息，只需要为对方发送
            noReadList.add(new SimpleUser(getTargetId(), "", ""));
        }
        return noReadList;
    }

    @Override
    public void onSwitchToggleClick(View v, ViewGroup inputBottomBar) {
        // After the parent switches input mode, a voice toggle with visibility 8 (View.GONE)
        // closes the mode chooser.
        super.onSwitchToggleClick(v, inputBottomBar);

        // 语音切换按钮隐藏时，收起模式选择框
        if (8 == audioInputToggle.getVisibility()) {
            ArriveMessageSendModeDialog.getInstance(getActivity()).hideModeChooseView();
        }
    }

    // 屏蔽父类的滚动处理
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Event handler: a payload with a "qiandao" key scrolls the list to its last item; other
     * payloads are ignored.
     */
    public void onEventMainThread(JSONObject jsonObject) {
        if (jsonObject.has("qiandao")) {
            mList.setSelection(mList.getCount());
        }
    }

}
