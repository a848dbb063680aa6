/*
 * Message list adapter that only passes the context on to the library's MessageListAdapter and
 * adds no behaviour of its own.
 */
package org.lanvavo.dingoa.rongIM.adapter;

import android.content.Context;

import io.rong.imkit.widget.adapter.MessageListAdapter;

/**
 * 会话页（ConversationExFragment）的消息列表适配器；失败消息的重发和群回执的点击由
 * setOnItemHandlerListener 交给会话页。
 */
public class MessageListExAdapter2 extends MessageListAdapter {

    public MessageListExAdapter2(Context context) {
        super(context);
    }
}
