/*
 * Shows up to 100 of the latest messages of one IM system conversation in a two-line list, with
 * the text content on top and the send time below. Loading the list also clears that
 * conversation's unread status. Subclasses choose the conversation and the title by overriding
 * getNoticeSender and getNoticeTitle, as TeamNoticeActivity does. notices backs the adapter, so
 * loadNotices refills it in place and notifies the adapter instead of replacing the list.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.net.NetRequest;

/**
 * 系统通知：列出 IM 系统会话 system_notice 的消息（新的在前），打开时清除该会话的未读数。
 */
public class SystemNoticeActivity extends BaseActivity {
    private ImageButton left;
    private TextView title;
    private ListView listView;
    private TextView emptytxt;
    /**
     * This list is shared with the ArrayAdapter. It must be changed in place and never reassigned,
     * or the adapter stops seeing updates.
     */
    private ArrayList<Message> notices = new ArrayList<Message>();
    private ArrayAdapter<Message> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadNotices runs after super.onCreate, and its callbacks need adapter and emptytxt to be
        // set by then.
        setContentView(R.layout.activity_systemnotice);
        super.onCreate(savedInstanceState);
        loadNotices();
    }

    /** IM 系统会话的发送者 id */
    protected String getNoticeSender() {
        return "system_notice";
    }

    protected int getNoticeTitle() {
        return R.string.system_notice_title;
    }

    private void loadNotices() {
        // Asks for at most 100 messages of the SYSTEM conversation whose target id is the sender
        // id. On success the whole list is replaced, and a null result leaves it empty.
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, getNoticeSender(), 100,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        notices.clear();
                        if (messages != null)
                            notices.addAll(messages);
                        adapter.notifyDataSetChanged();
                        emptytxt.setVisibility(notices.size() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // On error, whatever the list held before is kept and the empty text is
                        // shown.
                        emptytxt.setVisibility(View.VISIBLE);
                    }
                });
        // Runs right after the request is issued, not inside its callback, so clearing the unread
        // status is requested even when loading fails.
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, getNoticeSender(), null);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        left = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        listView = (ListView) findViewById(R.id.notice_list);
        emptytxt = (TextView) findViewById(R.id.emptytxt);
    }

    @Override
    protected void setListener() {
        title.setText(getNoticeTitle());
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The default binding would put each Message's toString into text1. getView overwrites
        // text1 with the text content and fills text2 with the formatted send time.
        adapter = new ArrayAdapter<Message>(mContext, android.R.layout.simple_list_item_2, android.R.id.text1, notices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Message message = getItem(position);
                String content = "";
                // Messages whose content is not a TextMessage show an empty first line.
                if (message.getContent() instanceof TextMessage)
                    content = ((TextMessage) message.getContent()).getContent();
                ((TextView) view.findViewById(android.R.id.text1)).setText(content);
                ((TextView) view.findViewById(android.R.id.text2)).setText(BaseUtil.TransLongTimeAndDate(message.getSentTime()));
                return view;
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }
}
