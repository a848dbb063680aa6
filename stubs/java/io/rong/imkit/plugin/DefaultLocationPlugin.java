// Stands in for the RongCloud IM SDK (not served): the location plugin. It asks the app's
// LocationProvider (RongIM.setLocationProvider) for a place and sends the LocationMessage it gets
// back into the conversation of the input it was used in; with no provider it does nothing.
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

public class DefaultLocationPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        // No icon in this stub, unlike the SDK's location plugin, which returns its own drawable.
        return null;
    }

    @Override
    public String obtainTitle(Context context) {
        return "位置";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        RongIM.LocationProvider provider = RongContext.getInstance().getLocationProvider();
        if (provider == null)
            return;
        final Conversation.ConversationType type = extension.getConversationType();
        final String targetId = extension.getTargetId();
        provider.onStartLocation(currentFragment.getActivity(), new RongIM.LocationProvider.LocationCallback() {
            @Override
            public void onSuccess(LocationMessage message) {
                RongIM.getInstance().sendLocationMessage(Message.obtain(targetId, type, message), null, null,
                        (IRongCallback.ISendMessageCallback) null);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
