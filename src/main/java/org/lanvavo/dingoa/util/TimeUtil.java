/*
 * Formats times for list display: an absolute timestamp to the second, or a relative "ago" text
 * measured against the device clock.
 */
package org.lanvavo.dingoa.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 网盘、资讯列表中的时间显示。
 */
public class TimeUtil {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    /**
     * 毫秒时间 → yyyy-MM-dd HH:mm:ss（精确到秒）
     */
    public static String TransLongTimeAndDateToS(long timeMillis) {
        // Builds a new SimpleDateFormat on each call rather than sharing one, since that class is
        // not thread-safe. It formats in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * 距现在多久：不到 1 分钟（或在将来）为“刚刚”，之后依次为“n分钟前”“n小时前”“n天前”
     * （不足 30 天）、“n个月前”（不足 1 年）、“n年前”。
     */
    public static String getTimeFormatText(Date date) {
        if (date == null) {
            return "";
        }
        // A future date gives a negative diff and falls into "刚刚". Integer division truncates: 119
        // s gives 1分钟前, 45 days gives 1个月前 (a month is counted as 30 days), 400 days gives 1年前.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        if (diff < MONTH) {
            return diff / DAY + "天前";
        }
        if (diff < YEAR) {
            return diff / MONTH + "个月前";
        }
        return diff / YEAR + "年前";
    }
}
