/*
 * Checks TimeUtil's two formats: a full second-precision stamp from a millisecond time, and
 * relative text for the news stream counted back from the current clock.
 */
package org.lanvavo.dingoa.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times on the cloud-disk rows and the news stream. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimeUtilTest {

    @Test
    public void diskRowsShowTheFullTimeToTheSecond() throws Exception {
        long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse("2018-11-05 07:08:09").getTime();
        assertEquals("2018-11-05 07:08:09", TimeUtil.TransLongTimeAndDateToS(t));
    }

    @Test
    public void newsTimesCountBackFromNow() {
        long now = System.currentTimeMillis();
        // Each offset lands well inside its bucket, with an extra second past the boundary, so the
        // result cannot change while the test runs. For example, 5 min 1 s back reads 5分钟前, 61
        // days gives 2个月前, 400 days gives 1年前, and null gives an empty string.
        long min = 60 * 1000L, hour = 60 * min, day = 24 * hour;
        assertEquals("刚刚", TimeUtil.getTimeFormatText(new Date(now - 30 * 1000L)));
        assertEquals("a time in the future", "刚刚", TimeUtil.getTimeFormatText(new Date(now + hour)));
        assertEquals("5分钟前", TimeUtil.getTimeFormatText(new Date(now - 5 * min - 1000)));
        assertEquals("3小时前", TimeUtil.getTimeFormatText(new Date(now - 3 * hour - 1000)));
        assertEquals("2天前", TimeUtil.getTimeFormatText(new Date(now - 2 * day - 1000)));
        assertEquals("2个月前", TimeUtil.getTimeFormatText(new Date(now - 61 * day)));
        assertEquals("1年前", TimeUtil.getTimeFormatText(new Date(now - 400 * day)));
        assertEquals("", TimeUtil.getTimeFormatText(null));
    }
}
