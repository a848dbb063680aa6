/*
 * Bottom action menu for a tapped number. Each of five buttons gets a label and click action from
 * a type code, and every click first closes the menu and then acts on the stored text. A dial, SMS
 * or add-contact action starts an activity, and a missing handler app shows a toast instead of
 * crashing. Copy writes to the clipboard. Callers set the text and button types before show().
 */
package org.lanvavo.dingoa.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.lanvavo.dingoa.R;

/**
 * 点击文本中的号码后从底部弹出的操作菜单。每个按钮的文字和动作由 setbtNtype 的类型决定：
 * 1 发送短信，2 添加到手机通讯录，3 呼叫，4 复制，5 取消。
 */
public class SpanablePopupMenu {

    public static final int TYPE_SMS = 1;
    public static final int TYPE_ADD_CONTACT = 2;
    public static final int TYPE_CALL = 3;
    public static final int TYPE_COPY = 4;

    private Activity mActivity;
    private PopupWindow mPopupWindow;
    private TextView spanTextView;
    private TextView maybeTextView;
    /**
     * Holds the five buttons in layout order, so index 0 is bt1 and index 4 is bt5.
     */
    private TextView[] buttons = new TextView[5];
    /**
     * Starts empty and is never null, so the built URIs and extras below never contain the text
     * "null".
     */
    private String spantext = "";

    public SpanablePopupMenu(Activity activity) {
        mActivity = activity;
        View root = LayoutInflater.from(activity).inflate(R.layout.view_spanable_popup_menu, null);
        spanTextView = (TextView) root.findViewById(R.id.span_popup_text);
        maybeTextView = (TextView) root.findViewById(R.id.span_popup_maybe);
        int[] ids = {R.id.span_popup_bt1, R.id.span_popup_bt2, R.id.span_popup_bt3,
                R.id.span_popup_bt4, R.id.span_popup_bt5};
        for (int i = 0; i < ids.length; i++) {
            buttons[i] = (TextView) root.findViewById(ids[i]);
        }
        mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
    }

    public void setSpantext(String spantext) {
        this.spantext = spantext == null ? "" : spantext;
        spanTextView.setText(this.spantext);
    }

    public void setMaybetext(String maybetext) {
        maybeTextView.setText(maybetext);
    }

    public void setbt1visable(int visibility) {
        buttons[0].setVisibility(visibility);
    }

    public void setbt2visable(int visibility) {
        buttons[1].setVisibility(visibility);
    }

    public void setbt1type(int type) {
        setType(buttons[0], type);
    }

    public void setbt2type(int type) {
        setType(buttons[1], type);
    }

    public void setbt3type(int type) {
        setType(buttons[2], type);
    }

    public void setbt4type(int type) {
        setType(buttons[3], type);
    }

    public void setbt5type(int type) {
        setType(buttons[4], type);
    }

    /**
     * Any type other than the four constants, including 5, gets the cancel label and a click that
     * only closes the menu. Setting a type again replaces the earlier click listener.
     */
    private void setType(TextView button, final int type) {
        switch (type) {
            case TYPE_SMS:
                button.setText("发送短信");
                break;
            case TYPE_ADD_CONTACT:
                button.setText("添加到手机通讯录");
                break;
            case TYPE_CALL:
                button.setText("呼叫");
                break;
            case TYPE_COPY:
                button.setText("复制");
                break;
            default:
                button.setText("取消");
                break;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is closed before the action, so it is not left open over the dialer,
                // SMS or contacts screen.
                dimiss();
                doAction(type);
            }
        });
    }

    /**
     * Builds an intent for SMS, add contact and dial, or copies directly; only an intent-based
     * type reaches startActivity. Example: spantext "13800001111" with TYPE_CALL gives
     * "tel:13800001111", and ACTION_DIAL opens the dialer with the number filled in, without
     * placing the call.
     */
    void doAction(int type) {
        Intent intent = null;
        switch (type) {
            case TYPE_SMS:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + spantext));
                break;
            case TYPE_ADD_CONTACT:
                intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                // The number is passed as the new contact's phone field, so the contacts editor
                // opens with it pre-filled.
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, spantext);
                break;
            case TYPE_CALL:
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + spantext));
                break;
            case TYPE_COPY:
                ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has a null label and holds the plain text.
                cm.setPrimaryClip(ClipData.newPlainText(null, spantext));
                Toast.makeText(mActivity, "已复制", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // Only SMS, add contact and call build an intent; copy and cancel leave it null and stop
        // here.
        if (intent != null) {
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivity, "没有可以处理的应用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void show() {
        if (!mPopupWindow.isShowing()) {
            // Always anchored to the bottom of the activity's decor view.
            mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dimiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
