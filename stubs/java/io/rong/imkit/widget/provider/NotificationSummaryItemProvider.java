// Stands in for the RongCloud IM SDK (not served): the provider of grey notice lines
// (InformationNotificationMessage), centred and without portrait or send state.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.InformationNotificationMessage;

@ProviderTag(messageContent = InformationNotificationMessage.class, showPortrait = false,
        centerInHorizontal = true, showWarning = false, showProgress = false, showSummaryWithName = false)
public class NotificationSummaryItemProvider extends IContainerItemProvider.MessageProvider<InformationNotificationMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(0xff888888);
        return view;
    }

    @Override
    public void bindView(View view, int position, InformationNotificationMessage content, UIMessage message) {
        ((TextView) view).setText(getContentSummary(content));
    }

    @Override
    public Spannable getContentSummary(InformationNotificationMessage content) {
        return new SpannableString(MessageSummaryItemProvider.summary(content));
    }

    @Override
    public void onItemClick(View view, int position, InformationNotificationMessage content, UIMessage message) {
    }
}
