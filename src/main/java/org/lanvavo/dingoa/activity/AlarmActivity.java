/*
 * Shows a full-screen alarm for a task or vote notice: it wakes the device, plays a looping alarm
 * sound or vibrates, and offers a cancel button and a button that opens the related screen.
 * onCreate reads the intent extras, turns notice_type into one notice flag, fills the layout from
 * that flag and then starts the sound. For accept notices it may close at once, depending on the
 * stored task status. stopall() ends the sound or vibration and releases the wake lock; the
 * 30-second timeout and onStop both call it.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.util.PrefsUtil;

public class AlarmActivity extends Activity{
	private TextView tv_title, tv_title_content, content;
	private ImageView img_type, img_ico;
	private Button btn_cancel, btn_go;
	private Vibrator mVibrator;
    private MediaPlayer mMediaPlayer;
    /**
     * Static, holds the lock of the latest instance; stopall() releases this instance's lock and
     * nulls the field when it still points to it, so a second release is skipped.
     */
    static PowerManager.WakeLock sCpuWakeLock;
    private PowerManager.WakeLock mWakeLock;
    private Handler handler;
    private String workinfo_id, workinfo_content, notice_type, vote_status, post_uid, post_nickname, remind_type;
    /**
     * onCreate sets exactly one of these notice flags; setListener and gotoworkdetail branch on
     * them.
     */
    private boolean srartnotice = false;//开始通知
    private boolean endnotice = false;
    private boolean acceptnotice = false;
    private boolean onetimenotice = false;
    private boolean vote_near_notice = false;
    private boolean vote_finish_notice = false;
    private boolean vote_end_notice = false;
    private RelativeLayout rootlay;
    private View mid_lay;
    private boolean isonforeground;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		Window window = this.getWindow(); 
		window. addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);//显示在锁屏之上   
		window. addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);//打开屏幕   
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and
		// ON_AFTER_RELEASE keeps it lit briefly after release.
		sCpuWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP |
				PowerManager.ON_AFTER_RELEASE, "myalarm");
		// Keeping a per-instance reference lets stopall() release this instance's lock even after
		// a newer instance has replaced the static field.
		mWakeLock = sCpuWakeLock;
		// Acquired without a timeout; only stopall() releases it, through onStop, the 30-second
		// runnable or an early finish below.
		sCpuWakeLock.acquire();
		getExras();
		// Maps the notice code to a flag. Code "12" is split by vote_status: "8" sets
		// vote_end_notice, "9" sets vote_finish_notice, and any other value, including null, sets
		// vote_near_notice. Any unlisted code, null included, sets onetimenotice.
		if("2".equals(notice_type))
			srartnotice = true;
		else if("5".equals(notice_type))
			endnotice = true;
		else if("10".equals(notice_type))
			acceptnotice = true;
		else if("12".equals(notice_type))//投票提醒
		{
			if("8".equals(vote_status))//投票结束
				vote_end_notice = true;
			else if("9".equals(vote_status))//结果出来了
				vote_finish_notice = true;
			else
				vote_near_notice = true;
		}
		else 
			onetimenotice = true;
		setContentView(R.layout.activity_alarm_accept);
		findView();
		setListener();
		// Points at a packaged resource by its numeric id rather than through R.
		Uri alarm = Uri.parse("android.resource://" + this.getPackageName() + "/2131165186");
		try{
			String user_id = PrefsUtil.getString2(this, "userId");
			WorkDBClient workDBClient = WorkDBClient.get(this, user_id);
			WorkList detail = workDBClient.select(workinfo_id, user_id);
			// Task status "1" or "2" counts as complete. The alarm carries on when the status is
			// "1", when it is "2" and a remind_type is present, or when no local record is found.
			// For example, status "0" closes the activity, and so does status "2" with an empty
			// remind_type.
			if(acceptnotice && detail != null)
			{
				boolean iscomplete = "1".equals(detail.task_status) || "2".equals(detail.task_status);
				if(!iscomplete)
				{
					// Returns before any sound starts and before the timeout is posted; onStop
					// does not run, so the wake lock is released here.
					stopall();
					finish();
					return;
				}
				else
				{
					if("2".equals(detail.task_status) && TextUtils.isEmpty(remind_type))
					{
						stopall();
						finish();
						return;
					}
				}
			}
			AudioManager mgr = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
			// This reads the current alarm-stream volume. At zero, the code vibrates instead of
			// playing a sound.
			int streamMax = mgr.getStreamVolume(AudioManager.STREAM_ALARM);
			if (streamMax != 0) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(this, alarm);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(true);
	            mMediaPlayer.prepare();
	            mMediaPlayer.start();
			}
			else
			{
				mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				// With repeat index 0, the pattern waits 500 ms, vibrates 500 ms and repeats until
				// cancel() is called.
				mVibrator.vibrate(sVibratePattern, 0);
			}
        }catch(Exception e){
        	// A failure here, such as in the DB lookup or in preparing the player, is only logged.
        	// The activity stays open without sound, and the timeout below is still posted.
        	Log.w("myalarm","Exception  e="+e);
        }
		handler = new Handler();
		// After 30 seconds the runnable only silences the alarm and releases the wake lock; the
		// activity stays on screen.
		handler.postDelayed(runnable, 30*1000);
		// When workinfo_id is "0" and the sender marked the app as in the foreground, only the
		// cancel action is left.
		if("0".equals(workinfo_id) && isonforeground)//app在前台时
		{
			btn_go.setVisibility(View.GONE);
			mid_lay.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void onStop()
	{
		// The activity leaving the screen silences the alarm and cancels the pending timeout, so
		// stopall() does not run again later from the handler.
		stopall();
		if(handler != null)
			handler.removeCallbacks(runnable);
		super.onStop();
	}
	private Runnable runnable = new Runnable(){
		   @Override
		   public void run() {
			   stopall();
		   }
	};
	/**
	 * Because mWakeLock is nulled after release, this can be called several times, from the
	 * timeout, from onStop and from an early finish, and the lock is released only once.
	 */
	private void stopall()
	{
		if(mMediaPlayer != null)
			mMediaPlayer.stop();
		if(mVibrator != null)
			mVibrator.cancel();
		if(mWakeLock != null)
		{
			mWakeLock.release();
			if(sCpuWakeLock == mWakeLock)
				sCpuWakeLock = null;
			mWakeLock = null;
		}
	}
	
	protected void findView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		content = (TextView) findViewById(R.id.tv_content);
		img_type = (ImageView) findViewById(R.id.img_type);
		img_ico = (ImageView) findViewById(R.id.img_ico);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_go = (Button) findViewById(R.id.btn_go);
		mid_lay = (View)findViewById(R.id.mid_lay);
		rootlay = (RelativeLayout)findViewById(R.id.rootlay);
	}

	protected void getExras() {
		workinfo_id = getIntent().getStringExtra("workinfo_id");
		workinfo_content = getIntent().getStringExtra("workinfo_content");
		notice_type = getIntent().getStringExtra("notice_type");
		remind_type = getIntent().getStringExtra("remind_type");
		vote_status = getIntent().getStringExtra("vote_status");
		post_uid = getIntent().getStringExtra("post_uid");
		post_nickname = getIntent().getStringExtra("post_nickname");
		isonforeground = getIntent().getBooleanExtra("isonforeground", false);
	}

	protected void setListener() {
		if(workinfo_content != null)
			content.setText(workinfo_content);
		if(acceptnotice)
		{
			DingdingApplication app = (DingdingApplication)getApplicationContext();
			ArrayList<NoteName> al = app.getnote_names();
			// Replaces the nickname from the intent with the note name of the first entry whose
			// uid equals post_uid. A null or empty list keeps the intent value.
			if(al != null && al.size() > 0)
			{
				for(NoteName temp : al)
				{
					if(temp.getuid().equals(post_uid))
					{
						post_nickname = temp.getnote_name();
						break;
					}
				}
			}
			if(remind_type != null)
			{
				tv_title_content.setText("提醒你去完成任务");
				btn_go.setText("去完成");
			}
			tv_title.setText(post_nickname);
			img_type.setVisibility(View.GONE);
			img_ico.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams l = (LinearLayout.LayoutParams)tv_title.getLayoutParams();
			l.leftMargin = 10;
			tv_title.setLayoutParams(l);
		}
		else if(onetimenotice)
		{
			tv_title.setText("");
			tv_title.setVisibility(View.INVISIBLE);
			String nowtime = BaseUtil.getnowtimestr();
			String nowtime_t = "";
			// The comparison is on strings, so it relies on a zero-padded "HH:mm" form. For
			// example, "09:10" is morning, "12:40" is noon, and "15:30" becomes "3:30" by
			// subtracting 12 from the first two digits.
			if(nowtime.compareTo("12:00") < 0)
				nowtime_t = "上午" + nowtime + "了, 快去跟进任务吧～";
			else if(nowtime.compareTo("13:00") < 0)
				nowtime_t = "中午" + nowtime + "了, 快去跟进任务吧～";
			else
			{
				String temp1 = nowtime.substring(0, 2);
				int temp2 = Integer.parseInt(temp1);
				nowtime = (temp2 - 12) + nowtime.substring(2);
				nowtime_t = "下午" + nowtime + "了, 快去跟进任务吧～";
			}
			tv_title_content.setText(nowtime_t);
			img_type.setVisibility(View.GONE);
			img_ico.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams l = (LinearLayout.LayoutParams)tv_title.getLayoutParams();
			l.leftMargin = 10;
			tv_title.setLayoutParams(l);
		}
		else if(endnotice)
		{
			tv_title.setText("");
			tv_title.setVisibility(View.INVISIBLE);
			tv_title_content.setText("截止日期到了，任务该结束了～");
			btn_go.setText("去看看");
			img_type.setVisibility(View.GONE);
			img_ico.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams l = (LinearLayout.LayoutParams)tv_title.getLayoutParams();
			l.leftMargin = 10;
			tv_title.setLayoutParams(l);
		}
		else if(vote_near_notice)
		{
			tv_title.setText("");
			tv_title.setVisibility(View.INVISIBLE);
			img_type.setImageResource(R.drawable.vote_icon_2);
			tv_title_content.setText("投票即将截止，快去投上一票吧～");
			btn_go.setText("去看看");
		}
		else if(vote_end_notice)
		{
			tv_title.setText("");
			tv_title.setVisibility(View.INVISIBLE);
			img_type.setImageResource(R.drawable.vote_icon_2);
			tv_title_content.setText("投票已截止，快去看看结果吧～");
			btn_go.setText("去看看");
		}
		else if(vote_finish_notice)
		{
			tv_title.setText("");
			tv_title.setVisibility(View.INVISIBLE);
			img_type.setImageResource(R.drawable.vote_icon_2);
			tv_title_content.setText("投票已完成，快去看看结果吧～");
			btn_go.setText("去看看");
		}
		// Cancel records the alarm status and closes. Sound and the wake lock are then handled by
		// onStop.
		btn_cancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				setremindlist();
				finish();
			}
			
		});
		btn_go.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setremindlist();
				gotoworkdetail();
			}
		});
	}

	private void gotoworkdetail() 
	{
		// Routing: id "0" opens the first page with a fade transition, the vote notices open the
		// vote screen with vote_id, and everything else opens the task screen with work_id.
		if("0".equals(workinfo_id))
		{
			Intent intent = new Intent(AlarmActivity.this, FirstPageActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
		}
		else if(vote_near_notice || vote_finish_notice || vote_end_notice)
		{
			Intent intent = new Intent(AlarmActivity.this, TouPiaoActivity.class);
			intent.putExtra("vote_id", workinfo_id);
			startActivity(intent);
			Log.w("AlarmLockActivity", "gotoworkdetail");
			finish();
		}
		else
		{
			Intent intent = new Intent(AlarmActivity.this, TaskInfoActivity.class);
			intent.putExtra("work_id", workinfo_id);	
			startActivity(intent);
			Log.w("AlarmLockActivity", "gotoworkdetail");
			finish();
		}
	}

	private void setremindlist() {
		// Only notice type "4" records a status. For workinfo_id "37", it stores 2 under the key
		// "alarm_status_37".
		if("4".equals(notice_type))
		{
			String user_id = "alarm_status_" + workinfo_id;
			PrefsUtil.putInt2(getApplicationContext(), user_id, 2);
		}
	}
	private static final long[] sVibratePattern = new long[] { 500, 500 };
}
