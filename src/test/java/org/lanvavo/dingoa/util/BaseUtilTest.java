/*
 * Checks the static helpers of BaseUtil under Robolectric: list-time text, time parsing and
 * formatting, version comparison, the two request-signing helpers, name initials for sorting, role
 * checks, number formatting and mobile-number checks. Each test calls the helpers directly and
 * compares their results with values it builds itself. Several expectations are derived from the
 * current clock rather than fixed, so they hold on any run date. The signing tests rebuild the
 * signed string from the parameters and hash it through JniUtils. They therefore pass only while
 * the helpers sort keys and drop empty values the way the expected strings do.
 */
package org.lanvavo.dingoa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brirobex.ddjni.JniUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The rules that work lists, punch-in, approvals and the signed attendance/CRM requests rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseUtilTest {

    /**
     * Uses the same pattern and locale as the helper's day string so the two can be compared as
     * text.
     */
    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    @Test
    public void listTimesShowTodayYesterdayThisYearAndOlderDifferently() {
        // The first ten characters of this value are today's date, which the TransTime cases below
        // use as a prefix to build times that fall on today.
        String today = BaseUtil.getnowdaytimestr();
        assertTrue("now is yyyy-MM-dd HH:mm:ss", today.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(day(yesterday), BaseUtil.getYestodaystr());

        String todayDay = today.substring(0, 10);
        String yesterdayStr = BaseUtil.getYestodaystr();
        // A time on today's date keeps only HH:mm, so 09:05:33 today becomes 09:05 with the
        // seconds dropped.
        assertEquals("09:05", BaseUtil.TransTime(todayDay + " 09:05:33", today, yesterdayStr));
        // A time on yesterday's date gets the 昨天 prefix before HH:mm.
        assertEquals("昨天 23:10", BaseUtil.TransTime(yesterdayStr + " 23:10:00", today, yesterdayStr));
        String year = today.substring(0, 4);
        // a day of this year that is neither today nor yesterday
        String otherDay = todayDay.endsWith("-01-01") || todayDay.endsWith("-01-02") ? year + "-12-31" : year + "-01-01";
        // Another day of this year shows as MM-dd without the time, so year-01-01 08:00:00 gives
        // 01-01.
        assertEquals(otherDay.substring(5), BaseUtil.TransTime(otherDay + " 08:00:00", today, yesterdayStr));
        // A time in an earlier year keeps the full yyyy-MM-dd and drops the time of day.
        assertEquals("2001-02-03", BaseUtil.TransTime("2001-02-03 08:00:00", today, yesterdayStr));
        assertEquals("unset times show nothing", "", BaseUtil.TransTime("0000-00-00 00:00:00", today, yesterdayStr));
        // Null input also gives an empty string rather than throwing.
        assertEquals("", BaseUtil.TransTime(null, today, yesterdayStr));
        // a seconds timestamp is read as a time of today
        String secondsNow = String.valueOf(System.currentTimeMillis() / 1000);
        // Only the HH:mm shape is checked, because the exact minute depends on when the test runs.
        assertTrue(BaseUtil.TransTime(secondsNow).matches("\\d{2}:\\d{2}"));
    }

    @Test
    public void timeStringsParseInThreeLengthsAndCompareAsText() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // t is the reference instant, parsed with the full-length pattern; the three input lengths
        // below are checked against it.
        long t = f.parse("2019-03-07 08:30:15").getTime();
        assertEquals(t, BaseUtil.TransLongTime("2019-03-07 08:30:15"));
        // The minute-length form has no seconds, so it lands 15 s (15000 ms) before t.
        assertEquals(t - 15000, BaseUtil.TransLongTime("2019-03-07 08:30"));
        // A date on its own is midnight of that day.
        assertEquals(f.parse("2019-03-07 00:00:00").getTime(), BaseUtil.TransLongTime("2019-03-07"));
        assertEquals("unparsable gives 0", 0, BaseUtil.TransLongTime("08:30"));
        // An out-of-range month, day and time in the 16-character form is also rejected with 0.
        assertEquals(0, BaseUtil.TransLongTime("2019-13-45 99:99"));

        // Round trips: the long back to a seconds string, then TransCalendar's result formatted to
        // minutes for approvals and to the date alone.
        assertEquals("2019-03-07 08:30:15", BaseUtil.TransLongTimeAndDate(t));
        assertEquals("2019-03-07 08:30", BaseUtil.TransDataForApprove(BaseUtil.TransCalendar("2019-03-07 08:30:15")));
        assertEquals("2019-03-07", BaseUtil.TransData(BaseUtil.TransCalendar("2019-03-07 08:30:15")));
        // TransDateTime2 keeps the year for another year but drops it for the current one, as the
        // next case shows using the year taken from the clock.
        assertEquals("2001-02-03 10:00", BaseUtil.TransDateTime2("2001-02-03 10:00:00"));
        String thisYear = BaseUtil.getnowdaytimestr().substring(0, 4);
        assertEquals("06-01 10:00", BaseUtil.TransDateTime2(thisYear + "-06-01 10:00:00"));

        // fixed width, so deadlines and reminders compare as strings
        assertTrue(BaseUtil.getnowdaytimestr().compareTo("2000-01-01 00:00:00") > 0);
        assertTrue(BaseUtil.getnowtimestr().matches("\\d{2}:\\d{2}"));
        // With length 10, only the date part counts here: different hours on one day are equal,
        // different days are not, and a null side gives false.
        assertTrue(BaseUtil.equal_str("2019-03-07 08:00:00", "2019-03-07 21:00:00", 10));
        assertFalse(BaseUtil.equal_str("2019-03-07 08:00:00", "2019-03-08 08:00:00", 10));
        assertFalse(BaseUtil.equal_str(null, "2019-03-08", 10));

        // getTimeString always shows hours, so 65 s is 00:01:05. getAudioTimeString drops a zero
        // hour, so 65 s gives 01:05, while 3665 s (1 h 1 min 5 s) gives 1:01:05 with an unpadded
        // hour.
        assertEquals("00:01:05", BaseUtil.getTimeString(65));
        assertEquals("01:05", BaseUtil.getAudioTimeString(65));
        assertEquals("1:01:05", BaseUtil.getAudioTimeString(3665));
    }

    @Test
    public void versionsCompareByNumberPerPart() {
        // Parts compare as numbers: 10 beats 4 even though "10" sorts before "4" as text. A
        // version with an extra part counts as newer.
        assertTrue(BaseUtil.isNeedUpDate("7.4.1", "7.10.0"));
        assertTrue(BaseUtil.isNeedUpDate("7.4.1", "7.4.1.1"));
        assertFalse(BaseUtil.isNeedUpDate("7.4.1", "7.4.1"));
        assertFalse(BaseUtil.isNeedUpDate("7.4.1", "7.3.9"));
        assertFalse("no server version, no update", BaseUtil.isNeedUpDate("7.4.1", ""));
        // A null server version likewise means no update.
        assertFalse(BaseUtil.isNeedUpDate("7.4.1", null));
    }

    @Test
    public void attendanceSignCoversRouteAndSortedNonEmptyParams() {
        // Sets up JniUtils with the application before any hash is computed in this test.
        JniUtils.getInstance(RuntimeEnvironment.getApplication());
        HashMap<String, String> params = new HashMap<String, String>();
        // An empty value, which the expected signed string below leaves out.
        params.put("remark", "");
        params.put("b", "2");
        params.put("a", "1");
        // The route is the second argument and becomes the prefix of the signed string.
        HashMap<String, String> signed = BaseUtil.setSignCommonData(params, "settings/schedule/number");

        // The fields are added to the caller's map in place.
        assertTrue("the same map comes back", signed == params);
        // timestamp is ten digits, a seconds value, and nonce is 16 characters long.
        assertTrue(signed.get("timestamp").matches("\\d{10}"));
        assertEquals(16, signed.get("nonce").length());
        // The expected string is the route, then ?, then the keys in sorted order joined with &
        // (a, b, nonce, timestamp), with remark absent because its value is empty. The hash uses
        // getJniMd5String2 with 1 and is compared in lower case.
        String expected = "settings/schedule/number?a=1&b=2&nonce=" + signed.get("nonce")
                + "&timestamp=" + signed.get("timestamp");
        assertEquals(JniUtils.getJniMd5String2(expected, 1).toLowerCase(Locale.ENGLISH), signed.get("sign"));

        HashMap<String, String> other = BaseUtil.setSignCommonData(new HashMap<String, String>(), "settings/schedule/punch");
        assertNotEquals("every request gets its own nonce", signed.get("nonce"), other.get("nonce"));
    }

    @Test
    public void crmSignCoversAllSortedNonEmptyParamsAndIsRecomputed() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", "42");
        params.put("company_id", "7");
        params.put("httptype", "crm");
        params.put("empty", "");
        // A stale sign is in the input. The expected string below has no sign key, so the old
        // value is neither signed over nor kept.
        params.put("sign", "stale");
        HashMap<String, String> signed = BaseUtil.setCrmSignCommonData(RuntimeEnvironment.getApplication(), params);

        // Keys in sorted order with no route prefix: company_id, httptype, nonce, timestamp,
        // user_id. empty and the old sign are absent. The hash comes from getJniMd5String, not the
        // route variant.
        String expected = "company_id=7&httptype=crm&nonce=" + signed.get("nonce")
                + "&timestamp=" + signed.get("timestamp") + "&user_id=42";
        assertEquals(JniUtils.getJniMd5String(expected).toLowerCase(Locale.ENGLISH), signed.get("sign"));
    }

    @Test
    public void namesGiveLowercaseInitialsAndPinyinKeys() {
        // Gives one lowercase letter per character's reading, so 张三 gives zs. getfirstLetter does
        // the same across words mixing Latin and Chinese, and digits stay as they are.
        assertEquals("zs", BaseUtil.getLetter("张三"));
        assertEquals("ls", BaseUtil.getfirstLetter("Li 四"));
        assertEquals("a1", BaseUtil.getfirstLetter("abc 123"));
        assertEquals("nothing usable sorts under #", "#", BaseUtil.getLetter("~~"));
        // Null gets the same # instead of an exception.
        assertEquals("#", BaseUtil.getLetter(null));
        // getLetter2 gives the full lowercase pinyin, drops the hyphen and keeps the digit.
        assertEquals("yanfa1bu", BaseUtil.getLetter2("研发-1部"));
    }

    @Test
    public void rolesNumbersAndPhoneNumbers() {
        // Both admin and leader count as managers; other roles and null do not.
        assertTrue(BaseUtil.isManager("admin"));
        assertTrue(BaseUtil.isManager("leader"));
        assertFalse(BaseUtil.isManager("employee"));
        assertFalse(BaseUtil.isManager(null));

        // formatDouble3 always shows two decimals and rounds 1/3 to 0.33. formatXiaoshu1wei shows
        // one decimal, rounding 2.66 up to 2.7 and keeping .0 for whole numbers.
        assertEquals("12.50", BaseUtil.formatDouble3(12.5));
        assertEquals("0.33", BaseUtil.formatDouble3(1.0 / 3));
        assertEquals("1000.0", BaseUtil.formatXiaoshu1wei(1000));
        assertEquals("2.7", BaseUtil.formatXiaoshu1wei(2.66));

        Application app = RuntimeEnvironment.getApplication();
        // A mobile number needs 11 digits, and the second digit matters: 139… passes, 129… fails,
        // and ten digits or an empty string fail.
        assertTrue(BaseUtil.isPhoneMobile(app, "13912345678"));
        assertFalse(BaseUtil.isPhoneMobile(app, "12912345678"));
        assertFalse(BaseUtil.isPhoneMobile(app, "1391234567"));
        assertFalse(BaseUtil.isPhoneMobile(app, ""));
    }
}
