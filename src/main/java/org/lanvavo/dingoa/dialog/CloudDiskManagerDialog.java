/*
 * A bottom action sheet for cloud-disk actions, offering up to five items plus cancel. The
 * constructor's type decides how many of the leading items stay visible. Each item tap calls its
 * matching OnDialogClickListener method only when a listener is set, and only cancel also
 * dismisses the sheet. The constructor already calls show, so setOnDialogClickListener and the
 * setText/Color methods run while the sheet is on screen. Item taps that happen before a listener
 * is set do nothing.
 */
package org.lanvavo.dingoa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.lanvavo.dingoa.R;

public class CloudDiskManagerDialog {
    /**
     * Kept to resolve color resources in the setTextNColor methods.
     */
    Context context;
    Dialog dialog;
    private TextView titleTv;
    private TextView uploadFile;
    private TextView createNewFolder;
    private TextView privilegeManager;
    private TextView addMemory;
    private TextView diskLog;
    private TextView cancel;
    private View line1,line2,line3,line4;

    public CloudDiskManagerDialog(Context _context, int type, String title) {
        context = _context;
        dialog = new Dialog(context, R.style.dialog_push);
        dialog.setContentView(R.layout.dialog_disk_manager);
        titleTv = (TextView) dialog.findViewById(R.id.titleTv);
        uploadFile = (TextView) dialog.findViewById(R.id.uploadFile);
        createNewFolder = (TextView) dialog.findViewById(R.id.createNewFolder);
        privilegeManager = (TextView) dialog.findViewById(R.id.privilegeManager);
        addMemory = (TextView) dialog.findViewById(R.id.addMemory);
        diskLog = (TextView) dialog.findViewById(R.id.diskLog);
        cancel = (TextView) dialog.findViewById(R.id.cancel);
        line1 = (View) dialog.findViewById(R.id.line1);
        line2 = (View) dialog.findViewById(R.id.line2);
        line3 = (View) dialog.findViewById(R.id.line3);
        line4 = (View) dialog.findViewById(R.id.line4);


        titleTv.setText(title);
        // Type 1 keeps only upload; type 2 adds new folder; type 3 adds privilege manager; type 4
        // hides only the log item. Any other value, such as 0 or 5, shows all five items. Divider
        // lineN is always hidden together with item N+1, so no divider trails the last visible
        // item.
        if(type ==1){
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            createNewFolder.setVisibility(View.GONE);
            privilegeManager.setVisibility(View.GONE);
            addMemory.setVisibility(View.GONE);
            diskLog.setVisibility(View.GONE);
        }else if (type ==2){
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            privilegeManager.setVisibility(View.GONE);
            addMemory.setVisibility(View.GONE);
            diskLog.setVisibility(View.GONE);
        }else if (type ==3){
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            addMemory.setVisibility(View.GONE);
            diskLog.setVisibility(View.GONE);
        }else if (type ==4) {
            line4.setVisibility(View.GONE);
            diskLog.setVisibility(View.GONE);
        }

        uploadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Item taps only notify the listener and leave the sheet open; the listener has to
                // call dismiss to close it.
                if (onDialogClickListener != null) {
                    onDialogClickListener.dialogClickUpLoad1Listener();
                }
            }
        });
        createNewFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.dialogClickCreateNewFolder2Listener();
                }
            }
        });
        privilegeManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.dialogClickPrivilegeManager3Listener();
                }
            }
        });

        addMemory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.dialogClickAddMemory4Listener();
                }
            }
        });

        diskLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.dialogClickDiskLog5Listener();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.dialogClickCloseListener();
                }
                // Cancel notifies first, then dismisses, so the callback still runs while the
                // dialog is showing.
                dismiss();
            }
        });
        // The sheet appears as soon as it is constructed. Callers do not need to call show.
        show();
    }

    public void show() {
        Window win = dialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // With bottom gravity, lp.y is measured up from the bottom edge, so the sheet sits 20
        // pixels above it and spans the full width.
        win.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y = 20;
        win.setAttributes(lp);

        // Touching outside does not close the sheet. Only the cancel item closes it, or a call to
        // dismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void hide() {
        // Hide keeps the Dialog, so a later call to show brings it back. Dismiss removes it.
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * The setters are numbered by item order: 1 upload, 2 new folder, 3 privilege manager, 4 add
     * memory, 5 log.
     */
    public void setText1(String title) {
        uploadFile.setText(title);
    }

    public void setText1Color(int color) {
        // color is a color resource id resolved through ContextCompat, not an ARGB value. The same
        // holds for every setTextNColor.
        uploadFile.setTextColor(ContextCompat.getColor(context, color));
    }

    public void setText2(String title) {
        createNewFolder.setText(title);
    }

    public void setText2Color(int color) {
        createNewFolder.setTextColor(ContextCompat.getColor(context, color));
    }

    public void setText3(String title) {
        privilegeManager.setText(title);
    }

    public void setText3Color(int color) {
        privilegeManager.setTextColor(ContextCompat.getColor(context, color));
    }

    public void setText4(String title) {
        addMemory.setText(title);
    }

    public void setText4Color(int color) {
        addMemory.setTextColor(ContextCompat.getColor(context, color));
    }

    public void setText5(String title) {
        diskLog.setText(title);
    }

    public void setText5Color(int color) {
        diskLog.setTextColor(ContextCompat.getColor(context, color));
    }

    /**
     * Methods 1 to 5 follow the same item order as the setTextN methods. dialogClickCloseListener
     * fires only from cancel.
     */
    public interface OnDialogClickListener {
        public void dialogClickUpLoad1Listener();

        public void dialogClickCreateNewFolder2Listener();

        public void dialogClickPrivilegeManager3Listener();

        public void dialogClickAddMemory4Listener();

        public void dialogClickDiskLog5Listener();

        public void dialogClickCloseListener();
    }

    OnDialogClickListener onDialogClickListener;

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }
}
