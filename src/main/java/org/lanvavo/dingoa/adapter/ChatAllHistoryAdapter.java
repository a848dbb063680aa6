/*
 * Renders conversations into the two-line platform list row. The first line is a display name from
 * getTitle and the second is the unread count. Rows are reused through convertView, and each bind
 * looks up both text views again.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import org.lanvavo.dingoa.DingdingApplication;

import java.util.List;

import xtom.frame.BaseContextAdapter;

/**
 * 会话列表：每行会话的名称（备注名、同事名或群名，都没有时为 id）和未读数。
 */
public class ChatAllHistoryAdapter extends BaseContextAdapter {
    private List<Conversation> conversationList;

    public ChatAllHistoryAdapter(Context context, List<Conversation> conversationList) {
        super(context);
        this.conversationList = conversationList;
    }

    @Override
    public int getCount() {
        return conversationList == null ? 0 : conversationList.size();
    }

    @Override
    public Object getItem(int position) {
        return conversationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Conversation conversation = conversationList.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getTitle(conversation));
        int unread = conversation.getUnreadMessageCount();
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(unread > 0 ? String.valueOf(unread) : "");
        return convertView;
    }

    public String getTitle(Conversation conversation) {
        // The application context must be a DingdingApplication, or this cast fails.
        DingdingApplication app = (DingdingApplication) mContext.getApplicationContext();
        String id = conversation.getTargetId();
        // Private conversations resolve the target id as a user, and every other type resolves it
        // as a group. A missing entry, or a name that isNull treats as empty, falls back to the
        // raw target id.
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo user = app.findUserById(id);
            if (user != null && !isNull(user.getName()))
                return user.getName();
        } else {
            Group group = app.findGroupById(id);
            if (group != null && !isNull(group.getName()))
                return group.getName();
        }
        return id;
    }
}
