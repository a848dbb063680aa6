/*
 * Shows one-time guide overlays that highlight a given view with an image beside it, plus a
 * one-time full-window dialog. Each entry point reads its own boolean preference flag and writes
 * it true before showing anything, so a guide does not appear again even if it is closed before
 * the user reads it. One shared instance, created lazily by getInstance, keeps the last overlay so
 * onKeyBack can close it. It also keeps the dialog between calls. The hosting screen must pass its
 * back-key events to onKeyBack for the back key to close an open overlay.
 */
package org.lanvavo.dingoa.messagearrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvonor.GuideView;
import com.lorvonor.decor.BelowDecoration;
import com.lorvonor.GuideViewHelper;
import com.lorvonor.Shape;
import com.lorvonor.HighlightRect;

import org.lanvavo.dingoa.R;

import xtom.frame.util.PrefsUtil;

public class GuideArriveMsgUtil {
    /**
     * volatile is needed for the double-checked locking in getInstance, so that another thread can
     * never see a reference to a partly built instance.
     */
    private static volatile GuideArriveMsgUtil singleton = null;
    /**
     * Holds only the most recently shown overlay; each show call replaces it, and onKeyBack acts
     * on whatever is stored here.
     */
    private GuideViewHelper viewHelper = null;
    /**
     * Stays set while the dialog exists and is cleared by its close button, so the next call
     * builds a fresh dialog.
     */
    private AlertDialog dlg;

    /**
     * The first check avoids taking the lock once the instance exists; the second, inside the
     * lock, stops two threads that both saw null from each creating one.
     */
    public static GuideArriveMsgUtil getInstance() {
        if (singleton == null) {
            synchronized (GuideArriveMsgUtil.class) {
                if (singleton == null) {
                    singleton = new GuideArriveMsgUtil();
                }
            }
        }
        return singleton;
    }

    /**
     * 发送提示引导，只显示一次
     */
    public void showArriveTopGuide(Activity mContext, View anchor, int resId) {
        // The flag is written before the overlay is built, so a crash or an early exit still
        // counts as having shown the guide.
        boolean hasBeenGuide = PrefsUtil.getBoolean2(mContext, "701_chat_send_tips");
        if (!hasBeenGuide) {
            PrefsUtil.putBoolean2(mContext, "701_chat_send_tips", true);
            LayoutInflater li = LayoutInflater.from(mContext);
            // Inflated against the decor view with attachToRoot false, so the root's layout
            // attributes are resolved for that parent while the view itself is left for the
            // decoration to add.
            View customViewSend = li.inflate(R.layout.guide_mode_layout,
                    (ViewGroup) mContext.getWindow().getDecorView(), false);
            ImageView imageView = (ImageView) customViewSend
                    .findViewById(R.id.img);
            imageView.setImageResource(resId);

            // Builds a circular highlight padded by 20 around the anchor with the image placed
            // below it; any touch dismisses it, and the listener takes no action.
            viewHelper = new GuideViewHelper(mContext)
                    .addHighlight(anchor, new BelowDecoration(customViewSend, 0)).setShape(
                            Shape.Circle).setPadding(20)
                    .setDismissOnTouch().setOnGuideListener(new GuideView.OnGuideListener() {
                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void areaClick(boolean isClick) {
                        }
                    });
            viewHelper.show();
        }
    }

    /**
     * 必达消息引导
     */
    public void showArriveNoReadGuide(Activity mContext, View anchor, int resId) {
        boolean hasBeenGuide = PrefsUtil.getBoolean2(mContext, "701_noreadpeople_activity_tips");
        if (!hasBeenGuide) {
            PrefsUtil.putBoolean2(mContext, "701_noreadpeople_activity_tips", true);
            LayoutInflater li = LayoutInflater.from(mContext);
            // Inflated with a null root, so the layout's own root layout_ attributes are dropped
            // and the decoration's code sets the placement instead.
            View customViewSend = li.inflate(R.layout.guide_arrive, null, false);
            ImageView imageView = (ImageView) customViewSend.findViewById(R.id.img);
            imageView.setImageResource(resId);

            viewHelper = new GuideViewHelper(mContext)
                    .addHighlight(anchor, new com.lorvonor.decor.AboveDecoration(customViewSend, 0) {
                        @Override
                        public void showDecorationOnScreen(final HighlightRect viewInfo, final ViewGroup parent) {
                            // decoView normally holds the view given to the constructor; layoutRes
                            // is inflated only if none was supplied.
                            if (decoView == null) {
                                decoView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
                            }
                            parent.addView(decoView);
                            // The view is added invisible so it is never drawn at its default
                            // position before it is moved.
                            decoView.setVisibility(View.INVISIBLE);
                            // decoration的布局和宽度，高度确认后，才开始调整本身的位置
                            decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // The listener removes itself first so it runs once; before
                                    // API 16 only the older method name
                                    // removeGlobalOnLayoutListener exists.
                                    if (Build.VERSION.SDK_INT < 16) {
                                        decoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }

                                    // The cast requires the parent to hand out
                                    // FrameLayout.LayoutParams.
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) decoView.getLayoutParams();
                                    layoutParams.leftMargin = 10;
                                    layoutParams.rightMargin = 10;
                                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                                    // This places the decoration just under the highlighted area.
                                    // For example, with top 300, height 80 and offset 0, topMargin
                                    // is 380.
                                    layoutParams.topMargin = viewInfo.top + viewInfo.height + offset;

                                    decoView.requestLayout();
                                    // A second one-shot listener waits for the relayout requested
                                    // above, so the view turns visible only at its new position.
                                    decoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            if (Build.VERSION.SDK_INT < 16) {
                                                decoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                            } else {
                                                decoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                            }
                                            decoView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            });

                        }
                    }).setShape(Shape.Circle).setPadding(10).setDismissOnTouch().setOnGuideListener(new GuideView.OnGuideListener() {
                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void areaClick(boolean isClick) {
                        }
                    });
            viewHelper.show();
        }
    }

    /**
     * Returns true when the back press was used to close an open overlay, and false so the caller
     * can handle it.
     */
    public boolean onKeyBack() {
        if (viewHelper != null && viewHelper.isShowing()) {
            viewHelper.dismiss();
            return true;
        }
        return false;
    }

    public void showGuideGroupChat(final Context context) {
        // This flag is separate from the two overlay flags, so this dialog appears once whether or
        // not the overlays have been shown.
        boolean isShowed = PrefsUtil.getBoolean2(context, "701_arrive_msg_guide");
        if (!isShowed) {
            PrefsUtil.putBoolean2(context, "701_arrive_msg_guide", true);
            // Touching outside cannot close the dialog; only the close image in its content can.
            if (dlg == null) {
                dlg = new AlertDialog.Builder(context, R.style.defdialog).create();
                dlg.setCanceledOnTouchOutside(false);
            }
            // The dialog is shown before its content is set because AlertDialog installs its own
            // content view when first shown, which would replace anything set earlier.
            if (!dlg.isShowing()) {
                dlg.show();
            }
            Window window = dlg.getWindow();
            window.setWindowAnimations(R.style.dialog_style);
            window.setContentView(R.layout.guide_img_close);
            ImageView imageView = (ImageView) window.findViewById(R.id.guide_close_img);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the field to null after dismissing makes a later call build a new
                    // dialog rather than reuse this one.
                    if (dlg != null) {
                        dlg.dismiss();
                        dlg = null;
                    }
                }
            });
        }
    }
}
