/*
 * A centered confirm/cancel warning dialog that is shown as soon as it is constructed. The file
 * name row appears only when the name passed in is non-empty. Both buttons call their listener
 * method, if a listener is set, and then dismiss. Message text, button labels and colors are
 * applied afterward through the setters, while the dialog is already visible.
 */
package org.lanvavo.dingoa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.lanvavo.dingoa.R;

public class CloudDiskWarnDialog {
    Context context;
    Dialog dialog;
    TextView confirm;
    TextView fileName;
    TextView cancel;
    TextView content;

    public CloudDiskWarnDialog(Context _context,String name ) {
        context = _context;
        dialog = new Dialog(context, R.style.dialog_push);
        dialog.setContentView(R.layout.dialog_cloud_disk_warn);

        content = (TextView) dialog.findViewById(R.id.content);
        fileName = (TextView) dialog.findViewById(R.id.fileName);
        cancel = (TextView) dialog.findViewById(R.id.cancel);
        confirm = (TextView) dialog.findViewById(R.id.confirm);

        // TextUtils.isEmpty treats null and "" alike, so the name row is hidden in both cases.
        if (TextUtils.isEmpty(name)) {
            fileName.setVisibility(View.GONE);
        } else {
            fileName.setVisibility(View.VISIBLE);
            fileName.setText(name);
        }

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    // The callback runs before dismiss, while the dialog is still showing.
                    onDialogClickListener.dialogClickConfirmListener();
                }
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.dialogClickCloseListener();
                }
                dismiss();
            }
        });
        show();
    }

    public void show() {
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // The attributes are read and written back unchanged. Only the gravity is actually
        // changed.
        win.setGravity(Gravity.CENTER);
        win.setAttributes(lp);

        // An outside touch does not close the dialog; only the two buttons or an explicit dismiss
        // do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void hide() {
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setContent(String title) {
        content.setText(title);
    }

    public void setContentColor(int color) {
        // color is a color resource id resolved through ContextCompat. The cancel and confirm
        // color setters work the same way.
        content.setTextColor(ContextCompat.getColor(context, color));
    }

    public void setCancelText(String title) {
        cancel.setText(title);
    }

    public void setCancelColor(int color) {
        cancel.setTextColor(ContextCompat.getColor(context, color));
    }

    public void setConfirmText(String title) {
        confirm.setText(title);
    }

    public void setConfirmColor(int color) {
        confirm.setTextColor(ContextCompat.getColor(context, color));
    }

    /**
     * Each button triggers exactly one of these methods, just before the dialog dismisses itself.
     */
    public interface OnDialogClickListener {
        public void dialogClickConfirmListener();

        public void dialogClickCloseListener();
    }

    OnDialogClickListener onDialogClickListener;

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }
}
