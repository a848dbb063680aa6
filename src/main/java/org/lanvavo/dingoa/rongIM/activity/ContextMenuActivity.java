/*
 * Builds the menu from the message's content type and its direction, then returns the chosen
 * action code together with the same message. The order of the addItem calls is the order of the
 * menu.
 */
package org.lanvavo.dingoa.rongIM.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import org.lanvavo.dingoa.BaseFloatActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.OKRMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.OKRNewMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.ShareMessageContent;

/**
 * 长按消息的菜单（extra "message"）。选中一项后以该项的结果码返回，并带回同一条消息（extra
 * "message"），由会话页（ChatActivity，请求码 33）执行：1 复制，2 删除，3 转发，4 转为任务，
 * 5 撤回，6 发送必达消息，7 存到盯盘，8 转发文件。点菜单外关闭，不返回结果。
 */
public class ContextMenuActivity extends BaseFloatActivity {
    public static final int RESULT_COPY = 1;
    public static final int RESULT_DELETE = 2;
    public static final int RESULT_FORWARD = 3;
    public static final int RESULT_TO_TASK = 4;
    public static final int RESULT_RECALL = 5;
    public static final int RESULT_ARRIVE = 6;
    public static final int RESULT_SAVE_DISK = 7;
    public static final int RESULT_FORWARD_FILE = 8;

    private Message message;
    private LinearLayout menuList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_context_menu);
        menuList = (LinearLayout) findViewById(R.id.chat_menu_list);

        // A missing message or content closes the menu without setting a result.
        message = getIntent().getParcelableExtra("message");
        if (message == null || message.getContent() == null) {
            finish();
            return;
        }
        MessageContent content = message.getContent();
        // mine is true only for messages this side sent.
        boolean mine = message.getMessageDirection() == Message.MessageDirection.SEND;
        // A sent text in a private chat gets copy, forward, to-task, arrive, delete and recall. A
        // received text in a group gets copy, forward, to-task and delete.
        if (content instanceof TextMessage) {
            addItem("复制", RESULT_COPY);
            addItem("转发", RESULT_FORWARD);
            addItem("转为任务", RESULT_TO_TASK);
            // An arrive message goes to the other person of a one-to-one chat.
            if (mine && message.getConversationType() == Conversation.ConversationType.PRIVATE)
                addItem("必达", RESULT_ARRIVE);
        } else if (content instanceof FileMessage) {
            // Files use their own forward code, RESULT_FORWARD_FILE, and not RESULT_FORWARD.
            addItem("存到盯盘", RESULT_SAVE_DISK);
            addItem("转发", RESULT_FORWARD_FILE);
        } else if (content instanceof ImageMessage || content instanceof ExMessageContent
                || content instanceof OKRMessageContent || content instanceof OKRNewMessageContent
                || content instanceof ShareMessageContent) {
            // A received image gets only forward and delete; content types not listed here get
            // delete, plus recall if mine.
            addItem("转发", RESULT_FORWARD);
        }
        // Delete is offered for every message.
        addItem("删除", RESULT_DELETE);
        if (mine)
            addItem("撤回", RESULT_RECALL);
    }

    /**
     * Each item returns its own code and puts the original message back under the same "message"
     * key.
     */
    private void addItem(String text, final int resultCode) {
        TextView item = (TextView) getLayoutInflater().inflate(R.layout.chat_context_menu_item, menuList, false);
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("message", message);
                // The result is set before finish so it reaches the caller.
                setResult(resultCode, data);
                finish();
            }
        });
        menuList.addView(item);
    }
}
