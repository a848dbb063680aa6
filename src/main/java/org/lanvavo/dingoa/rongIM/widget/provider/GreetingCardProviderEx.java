/*
 * Greeting card plugin. A click opens a dialog with a text field, and the send button turns the
 * trimmed text into a card message. The message goes to the conversation that was current at the
 * moment of the click.
 */
package org.lanvavo.dingoa.rongIM.widget.provider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.EditText;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.lanvavo.dingoa.R;

/**
 * 贺卡插件：写下祝福语，作为贺卡消息发到当前会话；空的祝福语不发送。
 */
public class GreetingCardProviderEx extends ProviderFromIPluginModule {

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.chat_plugin_greetingcard);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "贺卡";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        super.onClick(currentFragment, extension);
        // Copied at click time so the send goes to this conversation even if the plugin's fields
        // change while the dialog is open.
        final String sendTargetId = targetId;
        final Conversation.ConversationType sendType = conversationType;
        final EditText wishText = new EditText(context);
        wishText.setHint("写下你的祝福");
        new AlertDialog.Builder(context)
                .setTitle("贺卡")
                .setView(wishText)
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String wish = wishText.getText().toString().trim();
                        // Text that is only whitespace trims to empty, and then nothing is sent.
                        // The dialog still closes, because alert dialog buttons dismiss it.
                        if (TextUtils.isEmpty(wish))
                            return;
                        // The card carries only the wish text, and its extra is null.
                        GreetingCardMessageContent card = GreetingCardMessageContent.obtain(wish, null);
                        // The push text is "[贺卡]". With a null callback, the result of the send is
                        // not reported back here.
                        RongIM.getInstance().sendMessage(Message.obtain(sendTargetId, sendType, card), "[贺卡]", null,
                                (IRongCallback.ISendMessageCallback) null);
                    }
                })
                .show();
    }
}
