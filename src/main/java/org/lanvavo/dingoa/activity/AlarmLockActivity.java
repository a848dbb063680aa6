package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.app.KeyguardManager;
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

/**
 * Lock-screen variant of the alarm. Sound starts in onStart, so it restarts each time the activity
 * becomes visible again, and the keyguard is dismissed before navigating.
 */
public class AlarmLockActivity extends Activity{
	private TextView tv_title, tv_title_content, content;
	private Button btn_cancel, btn_go;
	private Vibrator mVibrator;
    private MediaPlayer mMediaPlayer;
    static PowerManager.WakeLock sCpuWakeLock;
    private PowerManager.WakeLock mWakeLock;
    private Handler handler;
    private String workinfo_id, workinfo_content, notice_type, post_uid, post_nickname, remind_type;
    private boolean inkeyguard;
    private boolean srartnotice = false;//开始通知
    private boolean endnotice = false;
    private boolean vote_near_notice = false;
    private boolean acceptnotice = false;
    private boolean onetimenotice = false;
    private RelativeLayout rootlay;
    private KeyguardManager km;
    private KeyguardManager.KeyguardLock kl;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate; inkeyguard is always true, so navigation always disables the
		// keyguard.
		km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);   
		inkeyguard = true;
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		Window window = this.getWindow(); 
		window. addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);//显示在锁屏之上   
		window. addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);//打开屏幕   
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
				PowerManager.ACQUIRE_CAUSES_WAKEUP |
				PowerManager.ON_AFTER_RELEASE, "myalarm");
		mWakeLock = sCpuWakeLock;
		sCpuWakeLock.acquire();
		getExras();
		if("2".equals(notice_type))
			srartnotice = true;
		else if("5".equals(notice_type))
			endnotice = true;
		else if("10".equals(notice_type))
			acceptnotice = true;
		else if("12".equals(notice_type))
			vote_near_notice = true;
		else 
			onetimenotice = true;
		setContentView(R.layout.activity_alarm_accept);
		findView();
		setListener();
		// No try block here, so a database failure crashes onCreate.
		String user_id = PrefsUtil.getString2(this, "userId");
		WorkDBClient workDBClient = WorkDBClient.get(this, user_id);
		WorkList detail = workDBClient.select(workinfo_id, user_id);
		if(acceptnotice && detail != null)
		{
			boolean iscomplete = "1".equals(detail.task_status) || "2".equals(detail.task_status);
			// An activity finished here gets no onStop, so stopall() releases the wake lock before
			// finish(); the timeout is never posted and handler stays null.
			if(!iscomplete)
			{
				stopall();
				finish();
			}
			else
			{
				if("2".equals(detail.task_status) && TextUtils.isEmpty(remind_type))
				{
					stopall();
					finish();
				}
				else
				{
					handler = new Handler();
					handler.postDelayed(runnable, 30*1000);
				}
			}
		}
		else
		{
			handler = new Handler();
			handler.postDelayed(runnable, 30*1000);
		}
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		if(handler != null)
		{
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 30*1000);
		}
		// Runs on every onStart. A new player or vibration is created each time, and stopall() in
		// onStop clears the previous one.
		Uri alarm = Uri.parse("android.resource://" + this.getPackageName() + "/2131165186");
		try{
			AudioManager mgr = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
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
				mVibrator.vibrate(sVibratePattern, 0);
			}
        }catch(Exception e){
        	Log.w("myalarm","Exception  e="+e);
        }
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void onDestroy()
	{
		if(kl != null)
			kl.reenableKeyguard();
		super.onDestroy();
	}
	@Override
	protected void onStop()
	{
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
	private void stopall()
	{
		if(mMediaPlayer != null)
		{
			mMediaPlayer.stop();
			// The player is only stopped, then dropped without release(); nulling keeps a second
			// stopall() from touching it.
			mMediaPlayer = null;
		}
		if(mVibrator != null)
		{
			mVibrator.cancel();
			mVibrator = null;
		}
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
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_go = (Button) findViewById(R.id.btn_go);
		rootlay = (RelativeLayout)findViewById(R.id.rootlay);
		// The icon and title margin are set the same way for every notice type, unlike
		// AlarmActivity, which sets them per type.
		View img_type = findViewById(R.id.img_type);
		View img_ico = findViewById(R.id.img_ico);
		img_type.setVisibility(View.GONE);
		img_ico.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams l = (LinearLayout.LayoutParams)tv_title.getLayoutParams();
		l.leftMargin = 10;
		tv_title.setLayoutParams(l);
	}

	protected void getExras() {
		workinfo_id = getIntent().getStringExtra("workinfo_id");
		workinfo_content = getIntent().getStringExtra("workinfo_content");
		notice_type = getIntent().getStringExtra("notice_type");
		remind_type = getIntent().getStringExtra("remind_type");
		post_uid = getIntent().getStringExtra("post_uid");
		post_nickname = getIntent().getStringExtra("post_nickname");
	}

	protected void setListener() {
		if(workinfo_content != null)
			content.setText(workinfo_content);
		if(acceptnotice)
		{
			DingdingApplication app = (DingdingApplication)getApplicationContext();
			ArrayList<NoteName> al = app.getnote_names();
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
		}
		else if(onetimenotice)
		{
			tv_title.setText("");
			tv_title.setVisibility(View.INVISIBLE);
			String nowtime = BaseUtil.getnowtimestr();
			String nowtime_t = "";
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
		}
		else if(endnotice)
		{
			tv_title.setText("");
			tv_title.setVisibility(View.INVISIBLE);
			tv_title_content.setText("截止日期到了，任务该结束了～");
			btn_go.setText("去看看");
		}
		else if(vote_near_notice)
		{
			tv_title.setText("");
			tv_title.setVisibility(View.INVISIBLE);
			tv_title_content.setText("投票即将截止，快去投上一票吧～");
			btn_go.setText("去看看");
		}
		btn_cancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				setremindlist();
				stopall();
				// handler is null when onCreate finished the activity early, so this would throw
				// if the buttons are pressed in that state.
				handler.removeCallbacks(runnable);
				finish();
			}
			
		});
		btn_go.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				setremindlist();
				stopall();
				handler.removeCallbacks(runnable);
				gotoworkdetail();
			}
		});
	}

	private void gotoworkdetail() 
	{
		if(inkeyguard)
		{
			// The keyguard is enabled again when this screen is destroyed.
			kl = km.newKeyguardLock("");  
			kl.disableKeyguard();  //解锁  
		}
		if("0".equals(workinfo_id))
		{
			Intent intent = new Intent(AlarmLockActivity.this, FirstPageActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
		}
		else if(vote_near_notice)
		{
			Intent intent = new Intent(AlarmLockActivity.this, TouPiaoActivity.class);
			intent.putExtra("vote_id", workinfo_id);
			startActivity(intent);
			finish();
		}
		else
		{
			Intent intent = new Intent(AlarmLockActivity.this, TaskInfoActivity.class);
			intent.putExtra("work_id", workinfo_id);		
			startActivity(intent);
			finish();
		}
		Log.w("AlarmLockActivity", "gotoworkdetail");
	}

	private void setremindlist() {
		// Unlike AlarmActivity, this writes status 2 for every notice type, not only type "4".
		String user_id = "alarm_status_" + workinfo_id;
		PrefsUtil.putInt2(getApplicationContext(), user_id, 2);
	}
	private static final long[] sVibratePattern = new long[] { 500, 500 };
}
