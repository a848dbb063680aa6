/*
 * Creates each menu or dialog in a fresh Robolectric activity, shows it, clicks its buttons
 * through the content view and checks what the caller's hooks received. Clicks are recorded in
 * chosen as name:viewId through record, so a check can tell which listener ran and for which view.
 * Windows opened with show() are fetched through the application shadow's latest popup window. The
 * dialog is fetched through ShadowDialog's latest dialog.
 */
package org.lanvavo.dingoa.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirobex.commonview.dialog.CommonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's menus and confirm dialog: each shows its choices and hands the chosen one to what the
 * caller set (a listener per option, an action per button type, a callback per dialog button).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PopupMenusTest {

    private Activity activity;
    /**
     * Filled in click order; tests read the entries by index.
     */
    private final List<String> chosen = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The view id in each entry proves the listener received the clicked view itself.
     */
    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chosen.add(name + ":" + v.getId());
            }
        };
    }

    @Test
    public void optionMenuShowsCountOptionsAndCallsTheChosenOptionsListener() {
        // As CompanyDepartmentHomeActivity builds it: 2 options, each with its own listener.
        OptionPopupMenu_New menu = new OptionPopupMenu_New(activity, 2);
        menu.setoptiontxt_1("邀请成员");
        menu.setoptiontxt_2("退出部门");
        menu.setop1lisner(record("add"));
        menu.setop2lisner(record("exit"));
        View anchor = activity.getWindow().getDecorView();
        // The test shows the window itself, anchored on the decor view, through getpopwindow.
        menu.getpopwindow().showAsDropDown(anchor, 0, -20);
        assertTrue(menu.getpopwindow().isShowing());

        View content = menu.getpopwindow().getContentView();
        TextView first = (TextView) content.findViewById(R.id.option1_1);
        TextView second = (TextView) content.findViewById(R.id.option1_2);
        assertEquals("邀请成员", first.getText().toString());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.option1_3).getVisibility());

        // Clicking in reverse order checks that each listener is tied to its own option rather
        // than to the click order.
        second.performClick();
        assertEquals("exit:" + R.id.option1_2, chosen.get(0));
        first.performClick();
        assertEquals("add:" + R.id.option1_1, chosen.get(1));

        // dimiss, spelled as in the class, closes the window.
        menu.dimiss();
        assertFalse(menu.getpopwindow().isShowing());
    }

    @Test
    public void optionFiveRedPointShowsUntilTheOptionWasUsed() {
        // Built with 5 options; freshOption5Redpoint(false) shows the dot and true hides it.
        OptionPopupMenu_New menu = new OptionPopupMenu_New(activity, 5);
        View dot = menu.getpopwindow().getContentView().findViewById(R.id.option1_5_redpoint);
        menu.freshOption5Redpoint(false);
        assertEquals(View.VISIBLE, dot.getVisibility());
        menu.freshOption5Redpoint(true);
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void photoMenuCallsCameraOrAlbumListenerAndCancelOnlyCloses() {
        DDPopupMenu menu = new DDPopupMenu(activity);
        menu.setbt1lisner(record("camera"));
        menu.setbt2lisner(record("album"));
        menu.show();
        assertTrue(menu.isShowing());

        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // Only the second button is clicked, so the camera listener must not fire.
        window.getContentView().findViewById(R.id.dd_popup_bt2).performClick();
        assertEquals("album:" + R.id.dd_popup_bt2, chosen.get(0));

        // Cancel closes the menu and calls no listener, so chosen still holds a single entry.
        window.getContentView().findViewById(R.id.dd_popup_cancel).performClick();
        assertFalse(menu.isShowing());
        assertEquals(1, chosen.size());
    }

    @Test
    public void acceptMenuHandsBothChoicesToTheOneListenerById() {
        // One listener serves both buttons; the view id in each entry tells reject from accept.
        DDPopupMenu_Accept menu = new DDPopupMenu_Accept(activity, record("task"));
        menu.show();
        View content = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        content.findViewById(R.id.reject_win).performClick();
        content.findViewById(R.id.accept_win).performClick();
        assertEquals("task:" + R.id.reject_win, chosen.get(0));
        assertEquals("task:" + R.id.accept_win, chosen.get(1));
    }

    @Test
    public void numberMenuButtonsActOnTheTappedNumberByType() {
        // A landline as TaskInfoActivity shows it: buttons 1 and 2 hidden, 3 call, 4 copy, 5 cancel.
        SpanablePopupMenu menu = new SpanablePopupMenu(activity);
        menu.setSpantext("010-12345678");
        menu.setMaybetext("可能是一个电话号码，您可以:");
        menu.setbt1visable(View.GONE);
        menu.setbt2visable(View.GONE);
        // The checks below show the types in use: 3 is labelled 呼叫 and dials, 4 copies, 5 only
        // closes.
        menu.setbt3type(3);
        menu.setbt4type(4);
        menu.setbt5type(5);
        menu.show();
        View content = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, content.findViewById(R.id.span_popup_bt1).getVisibility());

        TextView call = (TextView) content.findViewById(R.id.span_popup_bt3);
        assertEquals("呼叫", call.getText().toString());
        // Call closes the menu and starts a dial intent with a tel: URI of the span text, which
        // opens the dialer rather than placing the call.
        call.performClick();
        assertFalse(menu.isShowing());
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-12345678", dial.getDataString());

        menu.show();
        // The clicks go to the views from the first show. Copy puts the span text on the clipboard
        // as the first item of the primary clip.
        content.findViewById(R.id.span_popup_bt4).performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("010-12345678", cm.getPrimaryClip().getItemAt(0).getText().toString());

        menu.show();
        // Cancel closes the menu and starts no activity; the dial intent was already taken off the
        // queue above.
        content.findViewById(R.id.span_popup_bt5).performClick();
        assertFalse(menu.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void confirmDialogClosesThenCallsTheButtonsCallback() {
        // The null third argument leaves the tips view gone, as checked below; the last argument
        // holds the two button callbacks.
        new CommonDialog(activity, "确认删除该岗位吗？", null, "取消", "确定", 0xff8a8a8a, 0xff2dc4b9, false,
                new CommonDialog.ButtonListener() {
                    @Override
                    public void sel_button_1() {
                        chosen.add("cancel");
                    }

                    @Override
                    public void sel_button_2() {
                        chosen.add("confirm");
                    }
                }).show();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认删除该岗位吗？",
                ((TextView) dialog.findViewById(R.id.common_dialog_msg)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.common_dialog_tips).getVisibility());

        // Button 2 closes the dialog and calls sel_button_2 alone, so chosen holds only confirm.
        dialog.findViewById(R.id.common_dialog_button_2).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("confirm", chosen.get(0));
        assertEquals(1, chosen.size());
    }
}
