/*
 * Converts date-time strings from one pattern to another and formats the current time or a given
 * Date, building a fresh SimpleDateFormat on each call.
 */
package xtom.frame.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    @SuppressLint("SimpleDateFormat")
    public static String convertDateFormat(String oldDate, String nowdateFormat) {
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        // The input pattern is picked from the input length: 16 characters means minutes without
        // seconds, 10 means date only, and any other length is tried with seconds, so a null
        // oldDate throws here.
        if (oldDate.length() == 16)
            dateFormat = "yyyy-MM-dd HH:mm";
        else if (oldDate.length() == 10)
            dateFormat = "yyyy-MM-dd";

        SimpleDateFormat format1 = new SimpleDateFormat(dateFormat);
        // Stays null if parsing fails, so callers get null rather than an exception for unparsable
        // input.
        String tDate = null;
        try {
            Date temp = format1.parse(oldDate);
            format1 = new SimpleDateFormat(nowdateFormat);
            tDate = format1.format(temp);
        } catch (ParseException e) {
        }
        return tDate;
    }

    /**
     * 根据指定的日期格式获取指定格式的当前时间
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatNow(String dateFormat) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format1 = new SimpleDateFormat(dateFormat);
        String tDate = format1.format(date);
        return tDate;
    }

    /**
     * 格式化日期
     */
    public static String formatDate(Date date,String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }
}
