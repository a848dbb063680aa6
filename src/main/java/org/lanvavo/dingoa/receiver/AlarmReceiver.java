/*
 * Handles a reminder broadcast and picks one outcome from its extras. When notice_type is "12" and
 * the app is in the background, it posts a vote notification. When workinfo_id is "0", it may post
 * a plain notification. Otherwise it opens a full-screen reminder activity, choosing between two
 * by whether the keyguard is restricting input. After the branch runs, the application object is
 * asked to load and set the next alarm; mynotify builds the plain notification and caches its
 * NotificationManager in an instance field.
 */
package org.lanvavo.dingoa.receiver;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Random;

import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.AlarmActivity;
import org.lanvavo.dingoa.activity.AlarmLockActivity;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.activity.TouPiaoActivity;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.util.PrefsUtil;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Filled lazily by mynotify; the vote branch in onReceive fetches its own local manager
	 * instead.
	 */
	private NotificationManager notificationManager = null;
	/**
	 * Shared by all instances and seeded once per class load; mynotify draws notification ids from
	 * it, so plain notifications normally stack instead of replacing one another.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isonforeground = false;
		Log.w("AlarmReceiver","onReceive ---isonforeground ="+isonforeground);

		// If the application context is not a DingdingApplication or the lookup throws, the
		// exception is swallowed and isonforeground stays false.
		try {
			DingdingApplication currentapp = (DingdingApplication) context
					.getApplicationContext();
			isonforeground = currentapp.getisonforground();
		} catch (Exception e1) {
		}
		Log.w("AlarmReceiver","onReceive 222 isonforeground ="+isonforeground);

		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		String workinfo_id = intent.getStringExtra("workinfo_id");
		String workinfo_content = intent.getStringExtra("workinfo_content");
		String noticeType = intent.getStringExtra("notice_type");
		String postNickname = intent.getStringExtra("post_nickname");
		String postUid = intent.getStringExtra("post_uid");

		// Set only by the vote branch below; when true, the later if-chain skips every other
		// outcome, so a vote reminder never also opens an alarm screen.
		boolean isDoNoDisturb = false;

		// 投票通知
		if ("12".equals(noticeType) && !BaseUtil.isAppOnForeground(context)) {
			String appName = (String) context.getPackageManager()
					.getApplicationLabel(context.getApplicationInfo());
			int smallIcon = BaseUtil.getSmallIcon();

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context).setSmallIcon(smallIcon)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);
			if (Build.VERSION.SDK_INT < 21 || Build.VERSION.SDK_INT >= 26) {
				mBuilder.setLargeIcon(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.small_appicon_128));
			}
			String extraTitle = "盯盯";
			String contentText = "你有投票即将截止，快去投上一票吧";
			mBuilder.setContentTitle(extraTitle);
			mBuilder.setContentText(contentText);
			mBuilder.setTicker(contentText);

			// 获取消息的声音、震动设置属性
			boolean disableSound = PrefsUtil.getBoolean2(context, "disable_msg_sound");
			boolean disableVibrate = PrefsUtil.getBoolean2(context, "disable_msg_vibrate");
			int defaultVal = -1;
			// Maps the two preferences onto notification defaults: both disabled gives 0, sound
			// disabled gives vibrate plus lights, vibrate disabled gives sound plus lights, and
			// neither leaves -1, which is DEFAULT_ALL.
			if (disableSound && disableVibrate) {
				defaultVal = 0;
			} else if (disableSound) {
				defaultVal = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			} else if (disableVibrate) {
				defaultVal = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
			}
			// Clearing the sound bit keeps the system default sound from being used alongside the
			// sound URI set below; for example -1 becomes every default except sound, and sound
			// plus lights becomes lights only.
			defaultVal &= ~Notification.DEFAULT_SOUND;
			mBuilder.setDefaults(defaultVal);
			Uri soundUri = Uri.parse("android.resource://"
					+ context.getPackageName() + "/2131165185");
			mBuilder.setSound(soundUri);

			Intent intentnot = new Intent(context, TouPiaoActivity.class);
			intentnot.putExtra("vote_id", workinfo_id);
			intentnot.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentnot
					.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intentnot.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intentnot.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intentnot.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The fixed request code, which is also the notification id, makes a newer vote
			// reminder replace the previous one, and FLAG_UPDATE_CURRENT makes the tap carry the
			// newest vote_id.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					1090519040, intentnot, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);

			Notification notification = mBuilder.build();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(1090519040, notification);
			isDoNoDisturb = true;
		}

		if (isDoNoDisturb) {

		} else if ("0".equals(workinfo_id)) {
			// A workinfo_id of "0" never opens an activity. It posts a notification only when
			// busetxmsg is true and disable_msg_remind is false.
			boolean busetxmsg = PrefsUtil.getBoolean2(context, "busetxmsg");
			boolean isRemindDisabled = PrefsUtil.getBoolean2(context, "disable_msg_remind");
			if (busetxmsg && !isRemindDisabled) {
				mynotify(context, workinfo_content, "盯盯", "0", "0");
			}
		} else if (km.inKeyguardRestrictedInputMode()) {
			// The keyguard is restricting input, so the lock-screen variant opens; NEW_TASK is
			// required because a receiver's context is not an activity.
			Intent i = new Intent(context, AlarmLockActivity.class);
			i.putExtra("workinfo_id", workinfo_id);
			i.putExtra("workinfo_content", workinfo_content);
			i.putExtra("notice_type", noticeType);
			i.putExtra("post_nickname", postNickname);
			i.putExtra("post_uid", postUid);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else {
			// Unlocked case: same extras plus the foreground flag read at the top, which only this
			// activity receives.
			Intent i = new Intent(context, AlarmActivity.class);
			i.putExtra("workinfo_id", workinfo_id);
			i.putExtra("workinfo_content", workinfo_content);
			i.putExtra("notice_type", noticeType);
			i.putExtra("post_nickname", postNickname);
			i.putExtra("post_uid", postUid);
			i.putExtra("isonforeground", isonforeground);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		// Runs after whichever branch was taken; any exception is swallowed, so onReceive returns
		// normally even if rescheduling fails.
		try {
			DingdingApplication currentapp = (DingdingApplication) context
					.getApplicationContext();
			currentapp.loadandsetAlarm();
		} catch (Exception e) {
		}
	}

	/**
	 * 通知栏提示
	 */
	@TargetApi(11)
	public void mynotify(Context context, String text, String title, String noid,
			String second) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Intent mainInent = new Intent(context, FirstPageActivity.class);
		mainInent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainInent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		mainInent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		mainInent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mainInent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent intent = null;

		// noid becomes the request code, e.g. "0" gives 0; a non-numeric noid leaves the
		// PendingIntent null, so the notification still posts but tapping it opens nothing.
		try {
			intent = PendingIntent.getActivity(
					context, Integer.parseInt(noid), mainInent, 0);
		} catch (NumberFormatException e) {
		}

		Notification notify = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(text)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)//使用默认声音，震动
				.setSmallIcon(R.drawable.small_launcher)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(intent) //设置通知栏滑动清除，以及点击跳转
				.getNotification();
		notificationManager.notify(random.nextInt(), notify);
	}
}
