// Stands in for the RongCloud IM SDK (not served): the conversation screen's list of messages,
// oldest first. Each row shows the time (when 5 minutes or more passed since the row before), the
// sender's name, the content as drawn by the provider registered for its class, and the send state
// (upload progress while sending, a warning icon when failed, a read-receipt link on tracked group
// messages), laid out per the provider's @ProviderTag. Clicks go to the app's behaviour listener
// first, then to the provider; the warning and read-receipt links go to the item handler.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.sight.R;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private static final long TIME_GAP = 5 * 60 * 1000L;
    private final Context context;
    private final List<UIMessage> items = new ArrayList<>();
    private OnItemHandlerListener itemHandlerListener;

    public interface OnItemHandlerListener {
        boolean onWarningViewClick(int position, Message data, View v);

        void onReadReceiptStateClick(Message message);
    }

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemHandlerListener(OnItemHandlerListener listener) {
        itemHandlerListener = listener;
    }

    /** Replaces the rows with these messages, oldest first. */
    public void setMessages(List<Message> messages) {
        items.clear();
        addOlder(messages);
    }

    /** Puts these older messages (oldest first) above the rows. */
    public void addOlder(List<Message> messages) {
        List<UIMessage> older = new ArrayList<>();
        for (Message m : messages)
            older.add(UIMessage.obtain(m));
        items.addAll(0, older);
        notifyDataSetChanged();
    }

    /** Updates the row of this message (same store id, or same unique id), else appends it; true when appended. */
    public boolean addOrUpdate(Message message) {
        int position = findPosition(message);
        boolean added = position < 0;
        if (added)
            items.add(UIMessage.obtain(message));
        else
            items.get(position).setMessage(message);
        notifyDataSetChanged();
        return added;
    }

    public void setProgress(Message message, int progress) {
        int position = findPosition(message);
        if (position >= 0) {
            items.get(position).setProgress(progress);
            notifyDataSetChanged();
        }
    }

    private int findPosition(Message message) {
        for (int i = 0; i < items.size(); i++) {
            Message m = items.get(i).getMessage();
            if (message.getMessageId() > 0 ? m.getMessageId() == message.getMessageId()
                    : message.getUId() != null && message.getUId().equals(m.getUId()))
                return i;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getMessageId();
    }

    private static final class RowHolder {
        final IContainerItemProvider.MessageProvider provider;
        final TextView time;
        final TextView title;
        final FrameLayout content;
        final ProgressBar progress;
        final View warning;
        final TextView readReceipt;
        View contentView;

        RowHolder(View row, IContainerItemProvider.MessageProvider provider) {
            this.provider = provider;
            time = (TextView) row.findViewById(R.id.rc_time);
            title = (TextView) row.findViewById(R.id.rc_title);
            content = (FrameLayout) row.findViewById(R.id.rc_content);
            progress = (ProgressBar) row.findViewById(R.id.rc_progress);
            warning = row.findViewById(R.id.rc_warning);
            readReceipt = (TextView) row.findViewById(R.id.rc_read_receipt);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UIMessage item = items.get(position);
        final Message message = item.getMessage();
        final MessageContent content = message.getContent();
        RongContext rc = RongContext.getInstance();
        final IContainerItemProvider.MessageProvider provider =
                rc == null || content == null ? null : rc.getMessageTemplate(content.getClass());
        View row = convertView;
        RowHolder holder = row == null ? null : (RowHolder) row.getTag();
        if (holder == null || holder.provider != provider) {
            row = LayoutInflater.from(context).inflate(R.layout.rc_item_message, parent, false);
            holder = new RowHolder(row, provider);
            if (provider != null) {
                holder.contentView = provider.newView(context, holder.content);
                holder.content.addView(holder.contentView);
            }
            row.setTag(holder);
        }
        ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
        boolean mine = message.getMessageDirection() == Message.MessageDirection.SEND;

        long previous = position == 0 ? 0 : items.get(position - 1).getSentTime();
        holder.time.setVisibility(message.getSentTime() - previous >= TIME_GAP ? View.VISIBLE : View.GONE);
        holder.time.setText(DateFormat.format("MM-dd HH:mm", message.getSentTime()));
        ((LinearLayout) row).setGravity(tag != null && tag.centerInHorizontal() ? Gravity.CENTER_HORIZONTAL
                : mine ? Gravity.END : Gravity.START);

        final UserInfo sender = senderInfo(message);
        // The sender's name stands where the SDK shows a portrait image, and is hidden whenever
        // there is no provider or its tag turns showPortrait off.
        holder.title.setVisibility(tag != null && tag.showPortrait() ? View.VISIBLE : View.GONE);
        holder.title.setText(sender.getName() != null ? sender.getName() : sender.getUserId());
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.ConversationBehaviorListener l = behaviourListener();
                if (l != null)
                    l.onUserPortraitClick(v.getContext(), message.getConversationType(), sender);
            }
        });
        holder.title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                RongIM.ConversationBehaviorListener l = behaviourListener();
                return l != null && l.onUserPortraitLongClick(v.getContext(), message.getConversationType(), sender);
            }
        });

        holder.progress.setVisibility(mine && (tag == null || tag.showProgress())
                && message.getSentStatus() == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
        holder.progress.setIndeterminate(item.getProgress() == 0);
        holder.progress.setProgress(item.getProgress());
        holder.warning.setVisibility(mine && (tag == null || tag.showWarning())
                && message.getSentStatus() == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
        holder.warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemHandlerListener != null)
                    itemHandlerListener.onWarningViewClick(position, message, v);
            }
        });
        boolean tracked = mine && message.getReadReceiptInfo() != null && message.getReadReceiptInfo().isReadReceiptMessage();
        holder.readReceipt.setVisibility(tracked ? View.VISIBLE : View.GONE);
        holder.readReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemHandlerListener != null)
                    itemHandlerListener.onReadReceiptStateClick(message);
            }
        });

        if (provider != null) {
            provider.bindView(holder.contentView, position, content, item);
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener l = behaviourListener();
                    if (l == null || !l.onMessageClick(v.getContext(), v, message))
                        provider.onItemClick(v, position, content, item);
                }
            });
            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener l = behaviourListener();
                    if (l == null || !l.onMessageLongClick(v.getContext(), v, message))
                        provider.onItemLongClick(v, position, content, item);
                    return true;
                }
            });
        }
        return row;
    }

    private static UserInfo senderInfo(Message message) {
        if (message.getContent() != null && message.getContent().getUserInfo() != null)
            return message.getContent().getUserInfo();
        UserInfo cached = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
        return cached != null ? cached : new UserInfo(message.getSenderUserId(), null, null);
    }

    private static RongIM.ConversationBehaviorListener behaviourListener() {
        RongContext rc = RongContext.getInstance();
        return rc == null ? null : rc.getConversationBehaviorListener();
    }
}
