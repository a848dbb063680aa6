/*
 * Location plugin. It hands the click to the location provider registered with RongContext and
 * sends the chosen place as a location message. The target conversation is fixed at the moment of
 * the click.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

import org.lanvavo.dingoa.R;

/**
 * 位置插件：交给应用的位置提供者（RongCloudEvent.onStartLocation 打开地图选点），选好的位置作为
 * 位置消息发到点击时所在的会话。
 */
public class LocationInputProvider extends ProviderFromIPluginModule {

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_line_location);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "位置";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        super.onClick(currentFragment, extension);
        RongIM.LocationProvider provider = RongContext.getInstance().getLocationProvider();
        // With no provider registered, the click does nothing.
        if (provider == null)
            return;
        // The conversation is kept per request, so a later click elsewhere does not redirect it.
        final String sendTargetId = targetId;
        final Conversation.ConversationType sendType = conversationType;
        provider.onStartLocation(context, new RongIM.LocationProvider.LocationCallback() {
            @Override
            public void onSuccess(LocationMessage message) {
                // Only success is handled. The message comes straight from the provider and is
                // sent with no callbacks.
                RongIM.getInstance().sendLocationMessage(Message.obtain(sendTargetId, sendType, message), null, null,
                        (IRongCallback.ISendMessageCallback) null);
            }
        });
    }
}
