/*
 * Checks CountInfoUtil's daily counter against LitePal: each addInfoStreamUseCount either creates
 * today's row or raises its count. The work is asynchronous, so the test polls the table until the
 * expected count appears. LitePal is initialized before each test.
 */
package org.lanvavo.dingoa.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.entity.CountInfo;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The day's usage counters live in one LitePal row per day, found by date and counted up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CountInfoUtilTest {

    @Before
    public void setUp() {
        LitePal.initialize(RuntimeEnvironment.getApplication());
    }

    /** Waits for the async find and its main-thread callback, which saves the row. */
    private static CountInfo awaitToday(int useCount) throws InterruptedException {
        CountInfo today = null;
        // Polls up to 500 times, sleeping 10 ms each time, so about five seconds in all. Each pass
        // runs pending main-looper tasks and then reads today's row. If the count never matches,
        // the last row read (possibly null) comes back and the caller's assertion fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            today = LitePal.where("datastr = ?", CountInfoUtil.getTodayStr()).findFirst(CountInfo.class);
            if (today != null && today.getInfostream_use_count() == useCount) {
                return today;
            }
            Thread.sleep(10);
        }
        return today;
    }

    @Test
    public void theFirstUseOfTheDayMakesTheRowAndLaterOnesCountUp() throws Exception {
        CountInfoUtil.addInfoStreamUseCount();
        assertEquals(1, awaitToday(1).getInfostream_use_count());

        CountInfoUtil.addInfoStreamUseCount();
        CountInfo today = awaitToday(2);
        assertEquals(2, today.getInfostream_use_count());
        // Counters other than the use count stay at 0.
        assertEquals(0, today.getInfostream_share_qq());

        // Queries a list rather than the first match, so an extra row for the day would show.
        List<CountInfo> rows = LitePal.where("datastr = ?", CountInfoUtil.getTodayStr()).find(CountInfo.class);
        assertEquals("one row per day", 1, rows.size());
    }
}
