/*
 * Acts only on the boot-completed action. Work alarms are reset on every boot, and attendance
 * alarms only for a user who is logged in with automatic login on.
 */
package org.lanvavo.dingoa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.db.AttendanceClockDBClient;

import xtom.frame.util.PrefsUtil;

/**
 * 开机后重设提醒：闹钟在关机时被清掉，开机广播时由应用重新设定工作提醒与下一个考勤提醒
 * （考勤打卡点取本地 AttendanceClockDBClient）。也是团队快捷方式固定到桌面后的回调，此时不做事。
 */
public class MyBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, such as the shortcut callback, returns at once.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            return;
        DingdingApplication app = (DingdingApplication) context.getApplicationContext();
        // This runs before the login check, so work alarms are reset even when no user is logged
        // in.
        app.loadandsetAlarm();
        String userId = PrefsUtil.getString2(context, "userId");
        // Automatic login must be "on" and a userId must be stored; otherwise attendance alarms
        // are not set.
        if (!"on".equals(PrefsUtil.getString2(context, "automaticlogin")) || userId == null || userId.length() == 0)
            return;
        app.setnextAttendanceAlarms(AttendanceClockDBClient.get(context, userId).getEarlyTips(userId));
    }
}
