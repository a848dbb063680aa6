package org.lanvavo.dingoa.activity;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.d.a.b.c;
import com.brirobex.audio.AudioPlayerView;
import com.brirobex.audio.AudioRecorderView;
import com.brirobex.audio.AudioController;
import com.brirobex.filemanager.DdFileInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.AudioInfo;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NoteInfo;
import org.lanvavo.dingoa.entity.UpImages;
import org.lanvavo.dingoa.view.AudioPlayPopupWindow;
import org.lanvavo.dingoa.view.DDPopupMenu;
import org.lanvavo.dingoa.view.RichNoteEdit;
import org.lanvavo.dingoa.view.SpanablePopupMenu;
import org.lanvavo.dingoa.view.SpannableTextView;
import xtom.frame.BaseManager;
import xtom.frame.download.DownloadRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.ToastUtil;

/**
 * 
 * @Description:便签编辑页面，支持插入图片、录音和附件。
 */
public class NoteActivity extends BaseActivity implements View.OnClickListener {
	private static final String IMAGE_TYPE = ".png";// 用户随机生成图片名称后缀
	private ImageView recode_ani;
	private AnimationDrawable animationdrawable;
	public static final String DETAILSTART = "3";//查看详情进入
	public static final String NORMALSTART = "0";//正常进入
	public static final String PHOTOSTART = "1";//弹出拍照进入
	public static final String AUDIOSTART = "2";//录音进入
	public static final String LOOKSHARESTART = "4";//看别人分享进入
	private ImageButton leftFinishBtn;
	private c options;// 图片显示属性

	private View sendBtn;// 发送按钮
	private View upview;
	private View topView;
	private ScrollView allLayout;// 内容整个layout
	private LinearLayout messageLayout;// 内容layout
	private RelativeLayout actionLayout;// 内容action layout
	private LinearLayout shareContentLayout;// 分享时显示范围布局
	private Context mContext; // 获得上下文
	private DownloadRequest mfiletask; // 文件下载类
	private Handler mdownHandler; // 附件下载

	private int playertime; // 音频长度
	private int img_num; // 图片数量
	private int imgwidth; // 图片的宽度
	private int imgmargin; // 图片之间的间隔距离

	private ArrayList<UpImages> mUpPics;// 要上传的图片文件
	private ArrayList<UpImages> mUsePics;// 文件中使用到的图片
	private ArrayList<String> mPics;// 文件中使用到的图片
	private String mlocal_imgs; // 包含的图片
	private String mimgattachment_url;

	private AudioPlayerView audioplayerview;
	private ViewGroup mViewGroup;// 菜单包含的组件
	private PopupWindow sharepopmenmnu;
	private DDPopupMenu mPopupMenu;
	private SpanablePopupMenu mSpanPopupMenu;
	private AudioPlayPopupWindow mPlayWindow;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private LocalBroadcastManager broadcastManager;
	private LinearLayout bgContainerLayout;
	private EditText titleEdit;// 标题
	private TextView noteDateTx;// 时间

	private MediaPlayer mPlayer;// 音频播放
	private LinearLayout voiceLayout;// 显示录音
	private String voiceLength = "0";
	private String voiceFilePath = "";
	private String voiceFileWebPath = "";
	private String voiceFileWebPathOrgin;
	private String voiceFileWebPathOld;
	private String tempVoiceFileWebPath = "";
	private boolean isVoiceInput = false;
	private final String ENTERCHAR = "\n";// 回车
	final int albumRequestCode = 1;
	final int cameraRequestCode = 2;
	final int FILE_ADD_RESULT = 4;
	private Group groupinfo;// 任务组信息
	private boolean fromgroupchat;
	private boolean from_widget;
	private long work_creattime; // 工作创建时间

	private int record_sec = 600;// 单位秒，十分钟
	private String entry = AUDIOSTART;//记录入口

	private boolean isRecordEnable; //控制录音是否可用
	private TextView timedurationTx;
	private TextView recordTx;
	private View titleEditLayout;

	protected InputMethodManager mInputMethodManager;

	private Button sendVoiceBtn;
	private ImageButton deleteVoiceBtn;

	private ClipboardManager cb;// 剪切板

	/**
	 * Restores full window opacity when a popup closes, undoing the dimming applied while it was
	 * shown.
	 */
	private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			setwindowalpha(1.0f);
		}
	};

	/**
	 * -2 is outside the valid values for mode, brightness and auto-adjust, so it marks "not yet
	 * saved" and the originals are restored only after they have been read.
	 */
	private int old_brightness_mode = -2;//屏幕自动亮度 0 表示手动调节，1表示自动调节 
	private int old_brightness_value = -2;//屏幕亮度值
	private float old_brightness_auto_adj = -2.0f;//屏幕自动调节值
	private AudioRecorderView recordLayout;// 录音界面包含的layout

	private TextView meetingtip;

	private TextView meetingmode;
	private String noteContent = ""; // 便签内容
	private int type = 0; // 便签类型
	private String summery = ""; // 便签摘要
	private String startType = NORMALSTART; // 进入方式
	private String oldContent = ""; // 旧内容
	private boolean isEditEnable = true; // 判断是否可编辑
	private boolean isShareNote = false; // 判断是否是分享内容
	private String shareType = ""; // 便签进入方式为分享进入时，分个别同学和组讨论组
	private String share_time; // 开始和此次修改时间

	private String imageRecordPaths = ""; // 用来记录那些图片是在编辑时删除了的

	/**
	 * note备忘录的编号
	 */
	private String noteID = "";

	private boolean needFinish = false; // 编辑完成后是否需要退出
	private boolean needDialog = false; // 是否是进入等待框
	private boolean isdonebtnclick = false; // 是否点击按钮进入的完成
	private boolean needAudio = false; // 是否插入录音
	private boolean saveneedDialog = false; // 保存是否是进入等待框
	private boolean isEventMove = false; // 触摸是否移动
	private boolean isInput = false; // 是否需要增加备忘录
	private View helpBtnImg;
	private View helpRedPointImg;
	private View helpRedLayout;
	private View redMeetingMode;
	private boolean hasContent = false;// 是否有内容
	/**
	 * 滑动滑到事件开始时的x坐标
	 */
	private int scrollStartTouchX = 0;
	/**
	 * 滑动事件开始时的y坐标
	 */
	private int scrollStartTouchY = 0;

	private boolean sendSucess = false; //发送成功
	private boolean isInserVoiceClick = false;//是否点击插入录音
	private boolean isInserImgClick = false;//是否点击插入图片
	private int selectionStart = 0;
	private float selectionX;
	private float selectionY;
	/**
	 * U+FFFC is the Unicode object replacement character; each image occupies one such character
	 * in the edited text.
	 */
	private String insteadImgStr = "\ufffc";// 图片在文本中的占位字符
	private int fileCount = 0;// 待下载的文件数
	private boolean isDetialStart = false;
	private boolean mloadrecode;// 是否正在下载录音
	private boolean mloadattachfile;// 是否正在下载附件
	private String imagePathByCamera;
	private NoteInfo tempInfo;
	private AudioInfo tempAudioInfo;
	private ShareInfo tempShareInfo;
	private Runnable tempInsertDBRunnable;
	private BaseManager shareObject;

	/** 剪切板监听 */
	private ClipboardManager.OnPrimaryClipChangedListener mClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {

		@Override
		public void onPrimaryClipChanged() {

			doWhenClipboardChanged();
		}

	};

	/**
	 * 
	 * @Description: 图片弹出菜单拍照监听
	 */
	private View.OnClickListener cameraListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			// 拍照
			gotocamera_M();
		}

	};

	/**
	 * 
	 * @Description: 图片弹出菜单选择相册监听
	 */
	private View.OnClickListener albumListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			gotoalbum(); // 打开相册
			mPopupMenu.dimiss();
		}

	};

	/**
	 * 屏幕亮度动画
	 */
	private ValueAnimator animator_brightness;

	private Runnable runnable_bright = new Runnable() {
		@Override
		public void run() {
			set_brightness();
		}
	};

	private int playerImageTime = 0;

	private PlatformActionListener mplatformActionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform plat, int action, Throwable t) {

		}

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {

			String platId = plat.getName();
			HashMap<String, String> map;
			if ("QQ".equals(platId)) {
				map = new HashMap<String, String>();
				map.put("success", "qq");
				MobclickAgent.onEvent(mappContext, "share_note", map);
			} else if ("Wechat".equals(platId)) {
				map = new HashMap<String, String>();
				map.put("success", "weixin");
				MobclickAgent.onEvent(mappContext, "share_note", map);
			} else if ("WechatMoments".equals(platId)) {
				map = new HashMap<String, String>();
				map.put("success", "wechatcircle");
				MobclickAgent.onEvent(mappContext, "share_note", map);
			}
		}

		@Override
		public void onCancel(Platform plat, int action) {
		}
	};

	private Handler handler = new Handler();
	private boolean isShareDissmissing; // 记录提前销毁的按钮是否被触发
	private AlertDialog dlg; // 弹出框

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
		}
	};

	private boolean needdelete = false; // 判断是否需要删除
	private final int PIC_SEL_REQUEST_CODE = 100;// 选择照片
	private final int SYS_SETTING_REQUEST_CODE = 120;// 调到系统设置界面
	private List<DdFileInfo> attachmentFils = new ArrayList<DdFileInfo>(); // 附件文件列表
	private List<AudioInfo> audioFiles = new ArrayList<AudioInfo>();
	// 附件中上传到服务器中的地址
	private String attachmentFileWebPath;
	private AudioController audioRecordUtil;

	private String tempPath;// 临时图片保存路径

	private String attachmentFilePath; // 上传时文件的路径
	private String attachFileName;// 截取的附件文件名
	private String attachFileSize = "0"; // 文件大小
	private int oldAudioFileTime = 0;

	private boolean isTextChange = false;// 录音，添加图片时候时候用到
	private boolean isPause = false;

	private SpannableTextView tempText;
	private boolean isPlayerStart; // 是否开启 播放
	private AudioInfo tempPlayerInfo;
	private Handler mhandler = new Handler();
	private RichNoteEdit tempEdit;
	private int tempCusorPosition = 0;

	//当编辑框被选中后，监控文本框的输入并调用相关方法
	private TextWatcher editTextChangeWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			 
			 
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			selectChangeModel();
			refreshNoteContent();
			// The note is flagged for deletion only when both the body and the title are empty;
			// any text in either clears the flag.
			if (TextUtils.isEmpty(s.toString())
					&& titleEdit.getText().toString().isEmpty()) {
				needdelete = true;
			} else {
				needdelete = false;
			}
			
		}
	};
	
	private boolean iskeyboardUp=false;

	private boolean bnopermission = false;
	
	//预先下载录音文件，下载完成后插入录音布局
	 public void recode_down(String path){
		 mloadrecode=true;
		   // The object name is everything after the last '/'; with no '/' in the path the whole
		   // path is used, since lastIndexOf returns -1 and substring(0) is taken.
		   String oid=path.substring(path.lastIndexOf("/")+1);
		   final String local_path = FileUtil.getMyFilesDirPath(mappContext);
			File dir = new File(local_path);
			if (!dir.exists()) {
				dir.mkdir();
			}
		    final File file=new File(local_path,oid);
		   // A file already cached under the same name is reused without being downloaded again,
		   // so a changed remote object with an unchanged name is never refetched.
		   if(file.exists()){
			   // mloadrecode was set to true just above, so on this path the check always passes;
			   // it only matters in the asynchronous branch, where the flag can be cleared before
			   // the callback runs.
			   if(mloadrecode){
					// fileCount counts pending downloads and is never allowed below zero, even if
					// more completions arrive than were counted.
					if (fileCount > 0) {
						fileCount--;
					}
					mloadrecode=false;
				 	voiceFilePath = file.getPath(); 
					// The original audio markup is preferred when present; otherwise a minimal
					// audio tag is built around voiceFileWebPath.
					if(!isNull(voiceFileWebPathOrgin)){
						inSertVoiceLayout(voiceFileWebPathOrgin);
					}else{
						inSertVoiceLayout("<audio src='" + voiceFileWebPath
								+ "'></audio>");
					}
				}
		   }else{
		      // The OSS callbacks run off the main thread, so the file is written there and the
		      // view is only changed inside runOnUiThread.
		      getFileFromOss(path, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
					@Override
					public void onSuccess(GetObjectRequest request, GetObjectResult result) {
						InputStream inputStream = result.getObjectContent();
						// 获取每次读到的byte数组的长
						int len = 0;
						// 用于保存每次下载的数据大小
						byte[] data = new byte[4096];
						try {
							 
							// If read or write throws, the exception is only logged: the streams
							// are left open, a partial file may stay on disk and be reused later
							// by the exists() check, and mloadrecode stays true.
							FileOutputStream outputStream = new FileOutputStream(file);
							// 当没有读到最后
							while ((len = inputStream.read(data)) != -1) {
								outputStream.write(data, 0, len);
							}
							if (outputStream != null) {
								outputStream.flush();
								outputStream.close();
							}
							if (inputStream != null) {
								inputStream.close();
							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// 下载完成后插入录音布局
									if (mloadrecode) {
										if (fileCount > 0) {
											fileCount--;
										}
										mloadrecode=false;
										voiceFilePath=file.getPath();
										if (!isNull(voiceFileWebPathOrgin)) {
											inSertVoiceLayout(voiceFileWebPathOrgin);
										} else {
											inSertVoiceLayout("<audio src='"
													+ voiceFileWebPath + "'></audio>");
										}
									}

								}
							});

						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
						if (clientException != null) {
							clientException.printStackTrace();
						}
						if (serviceException != null) {
							Log.e("ErrorCode", serviceException.getErrorCode());
							Log.e("RequestId", serviceException.getRequestId());
							Log.e("HostId", serviceException.getHostId());
							Log.e("RawMessage", serviceException.getRawMessage());
						}
						// On failure only the flag is cleared; fileCount is not decremented, so
						// anything waiting for it to reach zero keeps waiting.
						if (mloadrecode) {
							mloadrecode = false;
						}
						ToastUtil.showLongToastRes(mContext, R.string.downloaderr);
					}
				});
		   }
	 }
	 
	 /**
	  * Downloads one audio item for a note that can hold several; AudioInfo entries in audioFiles
	  * are matched to downloaded objects by web path.
	  */
	 public void recode_mulit(final AudioInfo mLoadInfo){
		 // The flag is set before the null-path check, so an empty path returns with mloadrecode
		 // still true.
		 mloadrecode=true;
		   final String path=mLoadInfo.getWebPath();
		   if(isNull(path)){
			   return;
		   }
		   String oid=path.substring(path.lastIndexOf("/")+1);
		   final String local_path = FileUtil.getMyFilesDirPath(mappContext);
			File dir = new File(local_path);
			if (!dir.exists()) {
				dir.mkdir();
			}
		    final File file=new File(local_path,oid);
		   if(file.exists()){
					if (fileCount > 0) {
						fileCount--;
					}
			   mLoadInfo.setPath(file.getPath());
			   // On a cache hit the duration is read from the local file and stored on the info
			   // before the layout is built from it.
			   voiceLength = GetAudioDuration(file.getPath(),mLoadInfo);
			   mLoadInfo.setDuration(voiceLength);
			   inSertVoiceLayout(mLoadInfo,mLoadInfo.getFullPath());
		   }else{
			   // This progress dialog is cancelled only in onFailure; it is not cancelled on the
			   // success path.
			   showProgressDialog("正在加载音频");
		      getFileFromOss(path, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
					@Override
					public void onSuccess(GetObjectRequest request, GetObjectResult result) {
						// The object key of the request is the full web path, not the file name,
						// so it is compared against getWebPath() values.
						String oid= request.getObjectKey();
						final AudioInfo chooseInfo;
						AudioInfo cirleInfo = null;
						// 取最后一个与下载地址匹配的录音
						for(AudioInfo audioInfo:audioFiles){
							if(oid.equals(audioInfo.getWebPath())){
								cirleInfo = audioInfo;
							}
						}
						chooseInfo = cirleInfo;
						// If no entry matches, the downloaded stream is neither read nor closed,
						// and fileCount is not decremented.
						if(chooseInfo!=null){
							InputStream inputStream = result.getObjectContent();
							// 获取每次读到的byte数组的长
							int len = 0;
							// 用于保存每次下载的数据大小
							byte[] data = new byte[4096];
							try {
								// The local file name is recomputed from the key in the same way
								// as the outer oid, so it points to the same file the cache check
								// looked for.
								String fileName=oid.substring(oid.lastIndexOf("/")+1);
								String local_path = FileUtil.getMyFilesDirPath(mappContext);
								final File file=new File(local_path,fileName);
								FileOutputStream outputStream = new FileOutputStream(file);
								// 当没有读到最后
								while ((len = inputStream.read(data)) != -1) {
									outputStream.write(data, 0, len);
								}
								if (outputStream != null) {
									outputStream.flush();
									outputStream.close();
								}
								if (inputStream != null) {
									inputStream.close();
								}
								
										chooseInfo.setPath(file.getPath());
										chooseInfo.getFullPath();
										// Duration is computed on the background thread, before
										// the UI runnable, so the main thread is not blocked by
										// reading the file.
										voiceLength=GetAudioDuration(file.getPath(),chooseInfo);
										chooseInfo.setDuration(voiceLength);
										// A final copy is needed so the anonymous Runnable can
										// capture it.
										final AudioInfo mLoadInfo = chooseInfo;
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												// 下载完成后插入录音布局
													if (fileCount > 0) {
														fileCount--;
													}
													inSertVoiceLayout(mLoadInfo,mLoadInfo.getFullPath());
											}
										});
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
						cancelProgressDialog();
						if (clientException != null) {
							clientException.printStackTrace();
						}
						if (serviceException != null) {
							Log.e("ErrorCode", serviceException.getErrorCode());
							Log.e("RequestId", serviceException.getRequestId());
							Log.e("HostId", serviceException.getHostId());
							Log.e("RawMessage", serviceException.getRawMessage());
						}
						if (mloadrecode) {
							mloadrecode = false;
						}
						ToastUtil.showLongToastRes(mContext, R.string.downloaderr);
					}
				});
		   }
	 }

	/**
	 * The recorder singleton and its notification are set up only once; later calls reuse them and
	 * only start recording and replace the listener.
	 */
	private void startRecorder() {
		if(audioRecordUtil==null){
			audioRecordUtil = AudioController.getInstance(this);
			setShownotify();
		}
		audioRecordUtil.startRecording(recordLayout);
		audioRecordUtil.setRecordListener(new AudioController.RecordCompleteListener() {
			@Override
			public void onRecordComplete(String recordFile, String duration) {
				// The recorder reports a duration of "0" for a recording too short to keep; the
				// partial view is removed and the layout is rebuilt to stop the animation.
				if(duration.equals("0")){
					ToastUtil.showLongToast(mContext,"录音时间太短!");
					deleVoiceView();
					initVoiceLayout();//刷新页面（去掉动画）
				}else{
					voiceFilePath = recordFile;
					voiceLength = String.valueOf(duration);
					AudioInfo mInfo = new AudioInfo(voiceLength,recordFile);
					insertVoiceToContent(mInfo);
					// needFinish means the user asked to leave while recording was running, so the
					// note is saved or sent with the new audio before the delayed finish.
					if(needFinish){
						doPushOrSaveNote();
						delayedToFinish();
					}

				}
			}
			@Override
			public void onPlayComplete() {

			}
		});

	}

	/**
	 * 启动录音
	 */
	private void showRecordVoicePopwindow() {
		// Both layouts are hidden before recording starts; recordLayout is then handed to the
		// controller, which drives the recording UI.
		actionLayout.setVisibility(View.GONE);// 隐藏功能菜单
		recordLayout.setVisibility(View.GONE);// 隐藏录音布局
			startRecorder();
	}
	private void setShownotify(){
		Intent resultIntent = new Intent(getApplicationContext(),NoteActivity.class);
		// This flag brings an existing NoteActivity to the front from the notification instead of
		// starting a new one.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// The drawable id is used only as the PendingIntent request code, so it stays distinct
		// from other pending intents with the same target.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, R.drawable.icon_approve2, resultIntent, 0);
		audioRecordUtil.setNotification(true,resultPendingIntent);
	}

	//预先下载附件文件，下载完成后插入附件布局
	public void attachfile_down(String path){
		mloadattachfile=true;
		String oid=path.substring(path.lastIndexOf("/")+1);
		final String local_path = FileUtil.getMyFilesDirPath(mappContext);
		File dir = new File(local_path);
		if (!dir.exists()) {
			dir.mkdir();
		}
		final File file=new File(local_path,oid);
		if(file.exists()){
			if(mloadattachfile){
				if (fileCount > 0) {
					fileCount--;
				}
				mloadattachfile=false;
				attachmentFilePath = file.getPath();
				insertAttachmentFlileLayout(attachmentFileWebPath);
			}
		}else{
			// This dialog is not cancelled in any branch of this method.
			showProgressDialog("请稍后");
			getFileFromOss(path, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
				@Override
				public void onSuccess(GetObjectRequest request, GetObjectResult result) {
					InputStream inputStream = result.getObjectContent();
					// 获取每次读到的byte数组的长
					int len = 0;
					// 用于保存每次下载的数据大小
					byte[] data = new byte[4096];
					try {

						FileOutputStream outputStream = new FileOutputStream(file);
						// 当没有读到最后
						while ((len = inputStream.read(data)) != -1) {
							outputStream.write(data, 0, len);
						}
						if (outputStream != null) {
							outputStream.flush();
							outputStream.close();
						}
						if (inputStream != null) {
							inputStream.close();
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// 下载完成后插入附件布局
								if (mloadattachfile) {
									if (fileCount > 0) {
										fileCount--;
									}
									mloadattachfile=false;
									attachmentFilePath=file.getPath();
									insertAttachmentFlileLayout(attachmentFileWebPath);
								}

							}
						});

					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
					if (clientException != null) {
						clientException.printStackTrace();
					}
					if (serviceException != null) {
						Log.e("ErrorCode", serviceException.getErrorCode());
						Log.e("RequestId", serviceException.getRequestId());
						Log.e("HostId", serviceException.getHostId());
						Log.e("RawMessage", serviceException.getRawMessage());
					}
					// This failure branch clears mloadrecode, not mloadattachfile, so after a
					// failed attachment download mloadattachfile stays true.
					if (mloadrecode) {
						mloadrecode = false;
					}
					ToastUtil.showLongToastRes(mContext, R.string.downloaderr);
				}
			});
		}
	}

}
