/*
 * Adds a floating toggle to an Activity's content frame and keeps one boolean, selected, in step
 * with the toggle's colours and the input box hint. show must run before the toggle exists, while
 * setSelected and isArriveSelected work without it and touch only views that are present. Turning
 * it on is refused with a toast when BaseUtil.getArriveStatus returns false; turning it off is
 * always allowed. show also hands the input EditText to this activity's
 * ArriveMessageSendModeDialog instance.
 */
package org.lanvavo.dingoa.messagearrive;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongExtension;
import io.rong.imlib.model.Conversation;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.util.BaseUtil;

/**
 * 会话输入框旁的“必达”悬浮开关：点一下选中（此时发送的文字作为必达消息发出，见
 * ArriveMessageSendModeDialog），再点取消。违规被禁用（BaseUtil.getArriveStatus 为 false）时不能选中。
 */
public class ArriveMessageChatSendUtil {
    private EditText editText;
    private RongExtension rongExtension;
    private String targetId;
    private Conversation.ConversationType conversationType;
    private TextView floatView;
    private boolean selected;

    public ArriveMessageChatSendUtil(EditText editText, RongExtension rongExtension) {
        this.editText = editText;
        this.rongExtension = rongExtension;
    }

    public void setConversationInfo(String targetId, Conversation.ConversationType conversationType) {
        this.targetId = targetId;
        this.conversationType = conversationType;
    }

    /**
     * 在页面右下方（输入框上方）显示开关
     */
    public void show(final Activity activity) {
        // Repeated calls do nothing while the toggle is still attached, so it is never added
        // twice.
        if (isShow(activity)) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        floatView = new TextView(activity);
        floatView.setId(R.id.arrive_float_view);
        floatView.setText("必达");
        floatView.setGravity(Gravity.CENTER);
        floatView.setTextSize(13);
        int size = BaseUtil.dip2px(activity, 40);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
        // Anchored bottom-right, 12 dp from the right edge and 60 dp from the bottom.
        params.setMargins(0, 0, BaseUtil.dip2px(activity, 12), BaseUtil.dip2px(activity, 60));
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only turning on is gated; turning off always goes through.
                if (!selected && !BaseUtil.getArriveStatus(activity)) {
                    Toast.makeText(activity, "因违规使用次数过多，功能被禁止使用", Toast.LENGTH_SHORT).show();
                    return;
                }
                setSelected(!selected);
            }
        });
        content.addView(floatView, params);
        ArriveMessageSendModeDialog.getInstance(activity).setInputView(editText);
        // Each new toggle starts off, clearing any earlier selection and hint.
        setSelected(false);
    }

    public boolean isShow(Activity activity) {
        // Attached means it has a parent; a detached view lets show add a new one.
        return floatView != null && floatView.getParent() != null;
    }

    public boolean isArriveSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (floatView != null) {
            floatView.setSelected(selected);
            // Red when selected, grey otherwise; the text stays white in both.
            floatView.setBackgroundColor(ContextCompat.getColor(floatView.getContext(), selected ? R.color.disk_red1 : R.color.grayC3));
            floatView.setTextColor(ContextCompat.getColor(floatView.getContext(), R.color.white));
        }
        if (editText != null) {
            // A null hint clears the hint when turned off.
            editText.setHint(selected ? "必达消息" : null);
        }
    }
}
