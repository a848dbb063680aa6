/*
 * Builds each custom view directly in a Robolectric activity and drives it as a user would, with
 * clicks or span taps. What the listeners receive is recorded in the calls list. setUp makes a
 * fresh activity for each test, and JUnit makes a new instance per test, so calls starts empty
 * every time. The grid test also lays the view out inside a ScrollView and idles the main looper
 * before measuring.
 */
package org.lanvavo.dingoa.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.widget.NoScrollGridView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The small controls the settings, note and course screens rely on: the switch reports each
 * toggle, the number/link text hands the tapped piece to its listener, the speed button steps
 * through its speeds, and the no-scroll grid is as tall as all its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControlsTest {

    private Activity activity;
    /**
     * Listener output in order; tests compare whole lists, so both the count and the order matter.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void switchTogglesOnEachTapAndReportsTheNewStateButSetSwitchIsSilent() {
        SwitchView sw = new SwitchView(activity, null);
        // As HomePageSetting: the stored state first, then the listener.
        sw.setSwitch(true);
        sw.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                calls.add("on");
            }

            @Override
            public void toggleToOff(View view) {
                calls.add("off");
            }
        });
        // With a listener attached, setSwitch still reports nothing, as the size of 0 shows.
        sw.setSwitch(true);
        assertEquals(0, calls.size());

        // Three taps starting from on give off, on, off, each reported once.
        sw.performClick();
        sw.performClick();
        sw.performClick();
        assertEquals(Arrays.asList("off", "on", "off"), calls);
    }

    /**
     * Collects the text under each ClickableSpan in getSpans order, so tests can compare which
     * pieces were marked.
     */
    private List<String> spans(CharSequence text) {
        List<String> found = new ArrayList<String>();
        Spanned spanned = (Spanned) text;
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            found.add(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
        }
        return found;
    }

    @Test
    public void spannableTextMarksNumbersPhonesAndLinksAndReportsTheTappedOne() {
        SpannableTextView text = new SpannableTextView(activity, null);
        text.setmSpannableListener(new SpannableTextView.MySpannableListener() {
            @Override
            public void onSpannableClick(CharSequence clicked) {
                calls.add(clicked.toString());
            }
        });
        // The single digit 3 and the four-digit 2019 get no span, while 010-12345678, 123456 and
        // the web address do; the exact list fixes which pieces count and their order.
        text.setText("会议 3 点，电话 010-12345678，QQ 123456，年份 2019，资料 www.example.com/a 见");
        List<String> found = spans(text.getText());
        assertEquals(Arrays.asList("010-12345678", "123456", "www.example.com/a"), found);

        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] all = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Each span's onClick is called directly, and the listener must receive exactly the span's
        // text.
        for (ClickableSpan span : all) {
            span.onClick(text);
        }
        assertEquals(found, calls);
    }

    @Test
    public void noteEditorMarksNumbersOnlyWhileNotEditing() {
        RichNoteEdit edit = new RichNoteEdit(activity, null);
        // Plain setText adds no spans; setallMyClcikSpan marks the 11-digit number, and
        // clearallMyClcikSpan removes it again.
        edit.setText("回电 13800138000");
        assertEquals(0, spans(edit.getText()).size());
        edit.setallMyClcikSpan();
        assertEquals(Arrays.asList("13800138000"), spans(edit.getText()));
        edit.clearallMyClcikSpan();
        assertEquals(0, spans(edit.getText()).size());
    }

    @Test
    public void speedButtonStepsThroughSpeedsFromTheCurrentOne() {
        final List<Float> rates = new ArrayList<Float>();
        PlayerSpeedSelTextView speed = new PlayerSpeedSelTextView(activity, null);
        speed.setSpeedChangeListener(new PlayerSpeedSelTextView.OnSpeedChangeListener() {
            @Override
            public void getSpeed(float rate) {
                rates.add(rate);
            }
        });
        // Starting from 1.5, each click moves to the next speed and wraps around: 2.0, then 0.75,
        // then 1.0. The label follows as the rate with one decimal and an X.
        speed.setSelSpeed(1.5f);
        assertEquals("1.5X", speed.getText().toString());
        speed.performClick();
        speed.performClick();
        speed.performClick();
        assertEquals(Arrays.asList(2.0f, 0.75f, 1.0f), rates);
        assertEquals("1.0X", speed.getText().toString());
    }

    @Test
    public void noScrollGridIsAsTallAsAllItsRowsInsideAScrollView() {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < 30; i++) {
            items.add("item " + i);
        }
        NoScrollGridView grid = new NoScrollGridView(activity, null);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
        ScrollView scroll = new ScrollView(activity);
        // A WRAP_CONTENT height inside a ScrollView is the case under test.
        scroll.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(scroll);
        // Runs the pending layout work so heights are set before they are read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        View firstRow = grid.getChildAt(0);
        assertTrue(firstRow.getHeight() > 0);
        // 30 items in 3 columns are 10 rows, all measured and laid out.
        assertTrue(grid.getHeight() >= 10 * firstRow.getHeight());
        // A child count of 30 means every item has a view, not only the ones on screen.
        assertEquals(30, grid.getChildCount());
    }
}
