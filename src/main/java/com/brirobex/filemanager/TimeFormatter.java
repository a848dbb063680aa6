/*
 * Formats a millisecond timestamp as yyyy-MM-dd HH:mm in the default time zone. The first five
 * characters are dropped when the text starts with nowTime.
 */
package com.brirobex.filemanager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter
{
	/**
	 * 格式化时间，以nowTime开头时去掉前5个字符（年份部分）
	 * @param time 毫秒时间戳
	 * @param nowTime 要比较的前缀，如当前年份
	 * @return 格式化后的时间字符串
	 */
	public static String formatTime(long time, String nowTime)
	{
		Date now = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String date = format.format(now);
		if (date.startsWith(nowTime))
		{
			// Removing five characters drops the four-digit year and its dash, leaving MM-dd
			// HH:mm.
			date = date.substring(5);
		}
		return date;
	}
}
