// Stands in for the RongCloud IM SDK (not served): the conversation screen's input. Declared in the
// kit's layout with its parts (text box, send button, voice switch, hold-to-talk button, plugin
// button and board); attach ties it to its conversation fragment, shows the plugins of the
// registered extension modules, and follows "@" for mentions. A plugin's activity results come
// back to it with its own request code (the fragment's code carries the plugin's place on the
// board in bits 8 and up). The stand-in records no audio: pressing the talk button asks the app's
// RequestPermissionsListener about the RECORD_AUDIO permission (request code 100).
package io.rong.imkit;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.sight.R;

import java.util.ArrayList;
import java.util.List;

public class RongExtension extends LinearLayout {
    private static final int REQUEST_RECORD_AUDIO = 100;
    private final List<IPluginModule> plugins = new ArrayList<>();
    private List<IExtensionModule> modules = new ArrayList<>();
    private ConversationFragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;
    private ViewGroup inputBar;
    private EditText editText;
    private View sendToggle;
    private View pluginToggle;
    private ViewGroup pluginBoard;

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the input up for the fragment's conversation. */
    public void attach(final ConversationFragment fragment, Conversation.ConversationType type, String targetId) {
        this.fragment = fragment;
        this.conversationType = type;
        this.targetId = targetId;
        inputBar = (ViewGroup) findViewById(R.id.rc_input_bar);
        editText = (EditText) findViewById(R.id.rc_edit_text);
        sendToggle = findViewById(R.id.rc_send_toggle);
        pluginToggle = findViewById(R.id.rc_plugin_toggle);
        pluginBoard = (ViewGroup) findViewById(R.id.rc_plugin_layout);

        modules = RongExtensionManager.getInstance().getExtensionModules();
        for (IExtensionModule module : modules) {
            module.onAttachedToExtension(this);
            List<IPluginModule> list = module.getPluginModules(type);
            if (list != null)
                plugins.addAll(list);
        }
        for (final IPluginModule plugin : plugins) {
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setPadding(16, 16, 16, 16);
            button.setText(plugin.obtainTitle(getContext()));
            Drawable icon = plugin.obtainDrawable(getContext());
            if (icon != null) {
                icon.setBounds(0, 0, 96, 96);
                button.setCompoundDrawables(null, icon, null, null);
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pluginBoard.setVisibility(GONE);
                    plugin.onClick(fragment, RongExtension.this);
                }
            });
            pluginBoard.addView(button);
        }

        sendToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onSendToggleClick(v, editText.getText().toString());
                editText.setText("");
            }
        });
        findViewById(R.id.rc_voice_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pluginBoard.setVisibility(GONE);
                fragment.onSwitchToggleClick(v, inputBar);
            }
        });
        findViewById(R.id.rc_audio_input_toggle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.RequestPermissionsListener listener = RongContext.getInstance().getRequestPermissionListener();
                if (listener != null)
                    listener.onPermissionRequest(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            }
        });
        pluginToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pluginBoard.setVisibility(pluginBoard.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean showSend = s.length() > 0;
                sendToggle.setVisibility(showSend ? VISIBLE : GONE);
                pluginToggle.setVisibility(showSend ? GONE : VISIBLE);
            }
        });
        RongMentionManager.getInstance().attachInput(editText, type, targetId);
    }

    public void detach() {
        for (IExtensionModule module : modules)
            module.onDetachedFromExtension();
        RongMentionManager.getInstance().detachInput(editText);
    }

    public EditText getInputEditText() {
        return editText;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /** Starts the activity from the conversation fragment; requestCode must fit in 0..255. */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        int index = plugins.indexOf(plugin);
        if (index < 0)
            throw new IllegalArgumentException("plugin is not on this input");
        if ((requestCode & ~0xff) != 0)
            throw new IllegalArgumentException("requestCode must be 0..255");
        fragment.startActivityForResult(intent, ((index + 1) << 8) + requestCode);
    }

    /** Hands a result back to the plugin that asked for it. */
    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < plugins.size())
            plugins.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
    }

    /** Closes the plugin board; true if it was open. */
    public boolean collapse() {
        if (pluginBoard != null && pluginBoard.getVisibility() == VISIBLE) {
            pluginBoard.setVisibility(GONE);
            return true;
        }
        return false;
    }
}
