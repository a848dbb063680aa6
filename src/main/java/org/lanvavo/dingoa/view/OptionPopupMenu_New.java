/*
 * Inflates a fixed five-option layout into a focusable popup, hides the options past the requested
 * count, and exposes setters for option text and click listeners plus the popup itself. The
 * options are looked up once in the constructor into an array indexed 0..4, so each setter changes
 * the same TextView that the layout shows. The popup closes on outside touches, and callers show
 * it themselves.
 */
package org.lanvavo.dingoa.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.lanvavo.dingoa.R;

/**
 * 标题栏右上角的下拉选项菜单：显示前 count 项（最多 5 项），第 N 项的 id 为 R.id.option1_N，
 * 点击第 N 项调用 setopNlisner 设置的监听。由调用者通过 getpopwindow() 决定显示位置。
 */
public class OptionPopupMenu_New {

    /**
     * Layout ids in display order. The array index is the option number minus one, and the array
     * length bounds how many options exist.
     */
    private static final int[] OPTION_IDS = {R.id.option1_1, R.id.option1_2, R.id.option1_3,
            R.id.option1_4, R.id.option1_5};

    private PopupWindow mPopupWindow;
    private TextView[] options = new TextView[OPTION_IDS.length];
    private View option5Redpoint;

    /**
     * A count below 1 hides every option; a count of 5 or more shows all five.
     */
    public OptionPopupMenu_New(Context context, int count) {
        // Inflated without a parent because the root goes into a PopupWindow, not into a view
        // tree.
        View root = LayoutInflater.from(context).inflate(R.layout.view_option_popup_menu, null);
        for (int i = 0; i < OPTION_IDS.length; i++) {
            options[i] = (TextView) root.findViewById(OPTION_IDS[i]);
            options[i].setVisibility(i < count ? View.VISIBLE : View.GONE);
        }
        option5Redpoint = root.findViewById(R.id.option1_5_redpoint);
        // The last argument makes the popup focusable, so it receives key events such as back.
        mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, fully transparent here, lets outside touches dismiss the popup on
        // older platform versions.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
    }

    public PopupWindow getpopwindow() {
        return mPopupWindow;
    }

    /**
     * Does nothing when the popup is not showing.
     */
    public void dimiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Text setters do not change visibility, so text set on an option hidden by count stays
     * hidden.
     */
    public void setoptiontxt_1(String txt) {
        options[0].setText(txt);
    }

    public void setoptiontxt_1(int resId) {
        options[0].setText(resId);
    }

    public void setoptiontxt_2(String txt) {
        options[1].setText(txt);
    }

    public void setoptiontxt_2(int resId) {
        options[1].setText(resId);
    }

    public void setoptiontxt_3(String txt) {
        options[2].setText(txt);
    }

    public void setoptiontxt_3(int resId) {
        options[2].setText(resId);
    }

    public void setoptiontxt_4(String txt) {
        options[3].setText(txt);
    }

    public void setoptiontxt_4(int resId) {
        options[3].setText(resId);
    }

    /**
     * The fifth option has only a resource-id text setter.
     */
    public void setoptiontxt_5(int resId) {
        options[4].setText(resId);
    }

    /**
     * Listeners are attached as given, so the popup stays open after a click unless the listener
     * calls dimiss().
     */
    public void setop1lisner(View.OnClickListener listener) {
        options[0].setOnClickListener(listener);
    }

    public void setop2lisner(View.OnClickListener listener) {
        options[1].setOnClickListener(listener);
    }

    public void setop3lisner(View.OnClickListener listener) {
        options[2].setOnClickListener(listener);
    }

    public void setop4lisner(View.OnClickListener listener) {
        options[3].setOnClickListener(listener);
    }

    public void setop5lisner(View.OnClickListener listener) {
        options[4].setOnClickListener(listener);
    }

    /**
     * 第 5 项的红点：用过这一项（hasUsed 为 true）后不再显示
     */
    public void freshOption5Redpoint(boolean hasUsed) {
        option5Redpoint.setVisibility(hasUsed ? View.GONE : View.VISIBLE);
    }
}
