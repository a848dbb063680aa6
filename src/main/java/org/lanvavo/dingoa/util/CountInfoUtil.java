/*
 * Keeps per-day usage counters for the info stream in a local LitePal table, with one CountInfo
 * row per calendar day keyed by the datastr column. Each public add method runs an asynchronous
 * lookup for today's row through getTodayStr. In the callback it either bumps one counter on the
 * found row and saves it, or inserts a new row for today with that counter set to 1. The five add
 * methods differ only in which counter field they touch, so a new counter means copying one method
 * and changing its getter and setters.
 */
package org.lanvavo.dingoa.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindCallback;
import org.lanvavo.dingoa.entity.CountInfo;

public class CountInfoUtil {
    /**
     * Counts one use of the info stream for today; the callback runs after the asynchronous query,
     * so the counter is not yet updated when this method returns.
     */
    public static void addInfoStreamUseCount() {
        // 查找今日日期的CountInfo
        LitePal.where("datastr = ?", getTodayStr()).findFirstAsync(CountInfo.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {
                // A null result means no row matches today's date string, so control falls through
                // to the insert below.
                if (t != null) {
                    CountInfo todayCountInfo = (CountInfo) t;
                    if (todayCountInfo != null) {
                        // Read-modify-save on the fetched row; for example a stored count of 4
                        // becomes 5 and is written back with save().
                        todayCountInfo.setInfostream_use_count(todayCountInfo.getInfostream_use_count() + 1);
                        todayCountInfo.save();
                        return;
                    }
                }
                // First event of the day: a fresh row is created with only this counter at 1, so
                // its other counters keep the entity's default values.
                CountInfo ci = new CountInfo();
                ci.setDatastr(getTodayStr());
                ci.setInfostream_use_count(1);
                ci.save();
            }
        });
    }

    /**
     * Same find-or-create flow as addInfoStreamUseCount, applied to the infostream_share_qq
     * counter.
     */
    public static void addInfoStream_Share_QQ_Count() {
        // 查找今日日期的CountInfo
        LitePal.where("datastr = ?", getTodayStr()).findFirstAsync(CountInfo.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {
                if (t != null) {
                    CountInfo todayCountInfo = (CountInfo) t;
                    if (todayCountInfo != null) {
                        todayCountInfo.setInfostream_share_qq(todayCountInfo.getInfostream_share_qq() + 1);
                        todayCountInfo.save();
                        return;
                    }
                }
                CountInfo ci = new CountInfo();
                ci.setDatastr(getTodayStr());
                ci.setInfostream_share_qq(1);
                ci.save();
            }
        });
    }

    /**
     * Same find-or-create flow, applied to the infostream_share_wechat counter.
     */
    public static void addInfoStream_Share_Wechat_Count() {
        // 查找今日日期的CountInfo
        LitePal.where("datastr = ?", getTodayStr()).findFirstAsync(CountInfo.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {
                if (t != null) {
                    CountInfo todayCountInfo = (CountInfo) t;
                    if (todayCountInfo != null) {
                        todayCountInfo.setInfostream_share_wechat(todayCountInfo.getInfostream_share_wechat() + 1);
                        todayCountInfo.save();
                        return;
                    }
                }
                CountInfo ci = new CountInfo();
                ci.setDatastr(getTodayStr());
                ci.setInfostream_share_wechat(1);
                ci.save();
            }
        });
    }

    /**
     * Same find-or-create flow, applied to the infostream_share_wechatmoment counter.
     */
    public static void addInfoStream_Share_WechatMoment_Count() {
        // 查找今日日期的CountInfo
        LitePal.where("datastr = ?", getTodayStr()).findFirstAsync(CountInfo.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {
                if (t != null) {
                    CountInfo todayCountInfo = (CountInfo) t;
                    if (todayCountInfo != null) {
                        todayCountInfo.setInfostream_share_wechatmoment(todayCountInfo.getInfostream_share_wechatmoment() + 1);
                        todayCountInfo.save();
                        return;
                    }
                }
                CountInfo ci = new CountInfo();
                ci.setDatastr(getTodayStr());
                ci.setInfostream_share_wechatmoment(1);
                ci.save();
            }
        });
    }

    /**
     * Same find-or-create flow, applied to the infostream_share_dd counter.
     */
    public static void addInfoStream_Share_Dd_Count() {
        // 查找今日日期的CountInfo
        LitePal.where("datastr = ?", getTodayStr()).findFirstAsync(CountInfo.class).listen(new FindCallback() {
            @Override
            public <T> void onFinish(T t) {
                if (t != null) {
                    CountInfo todayCountInfo = (CountInfo) t;
                    if (todayCountInfo != null) {
                        todayCountInfo.setInfostream_share_dd(todayCountInfo.getInfostream_share_dd() + 1);
                        todayCountInfo.save();
                        return;
                    }
                }
                CountInfo ci = new CountInfo();
                ci.setDatastr(getTodayStr());
                ci.setInfostream_share_dd(1);
                ci.save();
            }
        });
    }

    /**
     * Gives the current date as a yyyy-MM-dd string in the device's default time zone, used both
     * as the query key and as the datastr of new rows.
     */
    public static String getTodayStr() {
        Date d = new Date(System.currentTimeMillis());
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String str = sdf.format(d);
        return str;
    }
}
