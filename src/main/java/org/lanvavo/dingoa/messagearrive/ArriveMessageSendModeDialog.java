/*
 * Holds one process-wide instance that collects what to send through chained setters. Either
 * sendMessageDialog shows a confirmation or the caller calls sendArriveMessageToserver directly,
 * and the fields are read only when sending happens. The remaining count is cached in preferences
 * under a key built from the stored userId, and freshArriveNumber refreshes it. A count of zero or
 * less turns the send into a recharge prompt. destoryView clears the content of one send but keeps
 * targetId, conversationType and info_type, so each caller must set those again.
 */
package org.lanvavo.dingoa.messagearrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.network.AbsNetWorkCallBack;
import org.lanvavo.dingoa.network.BaseResult_New;
import org.lanvavo.dingoa.network.NetWorkBuilder;
import org.lanvavo.dingoa.rongIM.activity.ChatActivity;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;

/**
 * 必达消息的发送（单例）：先用 set 方法给出内容、未读的人、会话与来源，再调用 sendArriveMessageToserver，
 * 或由 sendMessageDialog 弹出确认框后发送。剩余必达次数（偏好 arrive_msg_num_用户id，freshArriveNumber
 * 从 mustarriveorder/phone 刷新）不足时改为提示充值（ArriveMessageRechargeActivity）。
 * 输入框中的新消息作为带必达标记（extra 的 arrive_message）的文字消息发到会话；
 * 代码里没有把必达提醒（短信/电话）交给服务器的接口，这部分不发请求。
 */
public class ArriveMessageSendModeDialog {
    /**
     * volatile is what makes the double-checked locking in getInstance work, so another thread
     * never sees a half-built instance.
     */
    private static volatile ArriveMessageSendModeDialog singleton = null;

    private Context context;
    private String messageContent;
    private ArrayList<SimpleUser> noReadPeopleList = new ArrayList<SimpleUser>();
    private int info_type;
    private String info_id;
    private Message conversationMessage;
    private String targetId;
    private Conversation.ConversationType conversationType;
    private EditText inputView;
    private AlertDialog dialog;

    private ArriveMessageSendModeDialog(Context context) {
        // Only the application context is kept, because the instance outlives any one screen;
        // dialogs are built from the Activity passed to each call instead.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used to create the instance, and later contexts are
     * ignored.
     */
    public static ArriveMessageSendModeDialog getInstance(Context context) {
        if (singleton == null) {
            synchronized (ArriveMessageSendModeDialog.class) {
                if (singleton == null) {
                    singleton = new ArriveMessageSendModeDialog(context);
                }
            }
        }
        return singleton;
    }

    public ArriveMessageSendModeDialog setMessageContent(String messageContent) {
        this.messageContent = messageContent;
        return this;
    }

    public ArriveMessageSendModeDialog setNoReadPeopleList(ArrayList<SimpleUser> list) {
        // A null list is replaced with an empty one, so the field is never null.
        this.noReadPeopleList = list == null ? new ArrayList<SimpleUser>() : list;
        return this;
    }

    /**
     * The context argument is not used, and this behaves the same as the one-argument form.
     */
    public ArriveMessageSendModeDialog setNoReadPeopleList(Context context, ArrayList<SimpleUser> list) {
        return setNoReadPeopleList(list);
    }

    /**
     * 来源：-1 输入框的新消息，0 已发出的一条消息
     */
    public ArriveMessageSendModeDialog setInfo_type(int info_type) {
        this.info_type = info_type;
        return this;
    }

    public ArriveMessageSendModeDialog setInfo_id(String info_id) {
        this.info_id = info_id;
        return this;
    }

    public ArriveMessageSendModeDialog setConversationMessage(Message message) {
        this.conversationMessage = message;
        // A null message clears conversationMessage but leaves the previous targetId and
        // conversationType in place.
        if (message != null) {
            this.targetId = message.getTargetId();
            this.conversationType = message.getConversationType();
        }
        return this;
    }

    public ArriveMessageSendModeDialog setTargetId(String targetId) {
        this.targetId = targetId;
        return this;
    }

    public ArriveMessageSendModeDialog setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
        return this;
    }

    /**
     * 会话输入框（发送后清空）
     */
    void setInputView(EditText inputView) {
        this.inputView = inputView;
    }

    private String getUid() {
        return PrefsUtil.getString2(context, "userId");
    }

    /**
     * 剩余必达次数（缓存值，没有时为 0）
     */
    private int getArriveNumber() {
        try {
            // The key is per user, for example uid "42" gives "arrive_msg_num_42". A stored "3"
            // returns 3, while a missing value (null) or non-numeric text makes parseInt throw
            // NumberFormatException and yields 0.
            return Integer.parseInt(PrefsUtil.getString2(context, "arrive_msg_num_" + getUid()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 确认框：给未读的人发必达消息（内容等可在弹出后再设置，按发送时才读取）
     */
    public ArriveMessageSendModeDialog sendMessageDialog(final Activity activity) {
        // Any dialog already showing is dismissed first, so the field tracks only one. The count
        // in the text is read now, but content and target are read only when Send is tapped.
        hideModeChooseView();
        dialog = new AlertDialog.Builder(activity)
                .setTitle("发送必达消息")
                .setMessage("将提醒未读的人，剩余必达次数 " + getArriveNumber())
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        sendArriveMessageToserver(activity);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        return this;
    }

    public void sendArriveMessageToserver(final Activity activity) {
        // This check comes before anything is sent; for example a cached count of 0 shows the
        // recharge dialog and sends nothing.
        if (getArriveNumber() <= 0) {
            showRechargeDialog(activity);
            return;
        }
        // Every condition must hold. With info_type left at its default 0, a conversationMessage
        // set, or content "   ", nothing is sent, and the cached count is never decremented here.
        if (info_type == -1 && conversationMessage == null && targetId != null && messageContent != null
                && messageContent.trim().length() > 0) {
            TextMessage text = TextMessage.obtain(messageContent);
            JSONObject extra = new JSONObject();
            try {
                extra.put("arrive_message", "[必达]");
            } catch (JSONException e) {
            }
            text.setExtra(extra.toString());
            // The text doubles as the push content, and push data is null; the callback ignores
            // attach, success and error.
            RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, text), messageContent, null,
                    new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(Message message) {
                        }

                        @Override
                        public void onSuccess(Message message) {
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        }
                    });
            // The box is cleared right after the message is handed to RongIM, without waiting for
            // onSuccess.
            if (inputView != null) {
                inputView.setText("");
            }
        }
        // 必达提醒（短信/电话）要交给必达服务器，代码里没有这个接口，这里不发请求。
    }

    private void showRechargeDialog(final Activity activity) {
        // The shared dialog field now points to this dialog, so hideModeChooseView dismisses
        // whichever dialog was shown last.
        dialog = new AlertDialog.Builder(activity)
                .setMessage("必达次数不足，请先充值")
                .setPositiveButton("充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The activity is started for a result under
                        // ChatActivity.REQUEST_CODE_ARRIVE_RECHARGE, so the calling activity gets
                        // it back in onActivityResult.
                        activity.startActivityForResult(new Intent(activity, ArriveMessageRechargeActivity.class),
                                ChatActivity.REQUEST_CODE_ARRIVE_RECHARGE);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
    }

    /**
     * 从服务器刷新剩余必达次数（mustarriveorder/phone，请求 468）
     */
    public void freshArriveNumber(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", getUid());
        map.put("v", "7.4.1");
        // parse wraps the whole response in BaseResult_New, and NetWorkBuilder passes only its
        // "data" object to onSuccess when the result is a success.
        NetWorkBuilder.get().getDataFromServer(new NetRequest(468, "http://arrive.example/mustarriveorder/phone", map) {
            @Override
            public Object parse(JSONObject response) throws WrappedException {
                return BaseResult_New.fromJsonObject(response.toString(), com.google.gson.JsonObject.class);
            }
        }, new AbsNetWorkCallBack<com.google.gson.JsonObject>() {
            @Override
            public void onSuccess(NetRequest request, com.google.gson.JsonObject data) {
                // Only a present, non-null times value overwrites the cache; for example data
                // {"times":5} stores "5". A failure or a missing times keeps the old value.
                if (data != null && data.has("times") && !data.get("times").isJsonNull()) {
                    PrefsUtil.putString2(ArriveMessageSendModeDialog.this.context,
                            "arrive_msg_num_" + getUid(), data.get("times").getAsString());
                }
            }

            @Override
            public void onFailure(NetRequest request, BaseResult_New error) {
            }
        });
    }

    /**
     * 收起确认框
     */
    public void hideModeChooseView() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is nulled even when the dialog was not showing, so a later call never touches
        // a dialog that was already dismissed.
        dialog = null;
    }

    /**
     * 离开会话时收起确认框并清掉这次的内容
     */
    public void destoryView() {
        hideModeChooseView();
        messageContent = null;
        conversationMessage = null;
        noReadPeopleList = new ArrayList<SimpleUser>();
        info_id = null;
        inputView = null;
    }
}
