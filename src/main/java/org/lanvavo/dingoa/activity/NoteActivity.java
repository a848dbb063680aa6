/*
 * Runs the note screen: a note is kept as raw text in which <img>, <audio> and <attach> tags are
 * covered by clickable image spans, the user can add pictures, recordings and one attachment, and
 * saving writes a local note row plus a queued NewWorkParam record and then starts the background
 * sender. startType selects the mode: "0" plain new note, "1" opens the camera, "2" starts
 * recording, "3" shows a saved note, "4" shows a note someone shared; saving a new note switches
 * the screen to "3". noteContent holds the editor text with its tags, and refreshNoteContent
 * re-derives pictures, audio list, type and summary from it before each save. fillContentView
 * counts every tag in fileCount and replaces each with a span once its image loads or its file is
 * downloaded, and freshFileCount reveals the editor when the count reaches zero. Save results come
 * back as local broadcasts matched by work_creattime, and these continue any pending share through
 * share_Note and sentTextShare.
 */
package org.lanvavo.dingoa.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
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
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.brirobex.audio.AudioController;
import com.brirobex.audio.AudioPlayerView;
import com.brirobex.audio.AudioRecorderView;
import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileManagerHelper;
import com.brirobex.photopicker.activity.PictureSelActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.utils.FileTypeUtils;
import io.rong.message.FileMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.ClickableImageSpan;
import org.lanvavo.dingoa.ClickableMovementMethod;
import org.lanvavo.dingoa.DingBackgroundNetter;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.NoteDBClient;
import org.lanvavo.dingoa.entity.AudioInfo;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NewWorkParam;
import org.lanvavo.dingoa.entity.NoteInfo;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.UpImages;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.rongIM.utils.FileUtils;
import org.lanvavo.dingoa.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.ImageUtils;
import org.lanvavo.dingoa.util.NoteAttachmentUtils;
import org.lanvavo.dingoa.util.NoteContentToOffice;
import org.lanvavo.dingoa.view.AudioPlayPopupWindow;
import org.lanvavo.dingoa.view.DDPopupMenu;
import org.lanvavo.dingoa.view.RichNoteEdit;
import org.lanvavo.dingoa.view.SpanablePopupMenu;
import org.lanvavo.dingoa.view.SpannableTextView;
import org.litepal.LitePal;

import xtom.frame.ActivityStack;
import xtom.frame.BaseManager;
import xtom.frame.download.DownloadRequest;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.CommonUtils;
import xtom.frame.util.FileUtil;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * 
 * @Description:便签编辑页面，支持插入图片、录音和附件。
 */
public class NoteActivity extends BaseActivity implements View.OnClickListener {
	private static final String IMAGE_TYPE = ".png";// 用户随机生成图片名称后缀
	private ImageView recode_ani;
	private AnimationDrawable animationdrawable;
	/**
	 * Start-type codes carried by the "type" extra. Most of the class compares startType against
	 * the same literal strings rather than these constants, so a value changed here has to be
	 * changed at each comparison as well.
	 */
	public static final String DETAILSTART = "3";//查看详情进入
	public static final String NORMALSTART = "0";//正常进入
	public static final String PHOTOSTART = "1";//弹出拍照进入
	public static final String AUDIOSTART = "2";//录音进入
	public static final String LOOKSHARESTART = "4";//看别人分享进入
	private ImageButton leftFinishBtn;
	private DisplayImageOptions options;// 图片显示属性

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

	/**
	 * Playback position last reported through AudioController's PlayStatusListener in
	 * startPlayAudio.
	 */
	private int playertime; // 音频长度
	/**
	 * Number of <img> tags in noteContent, recounted on every refreshNoteContent. showPopupMenu
	 * lets the picker return at most 9 minus this count, and addNote stores it on the NoteInfo.
	 */
	private int img_num; // 图片数量
	/**
	 * Target width in pixels for inline pictures: screen width minus the margin_30 dimension on
	 * both sides, computed in onCreate. For a 1080 px screen and a 45 px margin it is 990.
	 */
	private int imgwidth; // 图片的宽度
	/**
	 * 10 dp converted to pixels with rounding, e.g. 30 at density 3.0; RoundedDrawable3 uses it as
	 * the gap above each picture.
	 */
	private int imgmargin; // 图片之间的间隔距离

	/**
	 * Uploaded picture records, filled from the note's JSON image list by freshImageList and
	 * extended by freshLayoutImage after an upload. refreshNoteContent matches them by file name
	 * against the tags still in the text to build mUsePics.
	 */
	private ArrayList<UpImages> mUpPics;// 要上传的图片文件
	private ArrayList<UpImages> mUsePics;// 文件中使用到的图片
	/**
	 * Paths of pictures added in this session through addPic, created on first use.
	 */
	private ArrayList<String> mPics;// 文件中使用到的图片
	/**
	 * Image paths found in the text joined with the separator "a12b@", with the trailing separator
	 * cut off, e.g. two pictures give "p1a12b@p2". It is written to the NewWorkParam and NoteInfo
	 * on save.
	 */
	private String mlocal_imgs; // 包含的图片
	/**
	 * Path of the first <img> tag in the text; addNote uses it as the small preview image when the
	 * note type is 1.
	 */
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
	/**
	 * Recording length in whole seconds as text. "0" means no usable recording; it is parsed with
	 * Integer.parseInt in several places, so it must stay numeric.
	 */
	private String voiceLength = "0";
	/**
	 * Local file of the single recording used by the older voice path: set when a recording
	 * finishes or a download completes, and used for the span text and for playback when no
	 * AudioInfo is given.
	 */
	private String voiceFilePath = "";
	/**
	 * Path inside an old-style <audio> tag with the tag text and quotes removed; recode_down
	 * downloads it, and its fallback placeholder is rebuilt from it.
	 */
	private String voiceFileWebPath = "";
	/**
	 * Whole original <audio> tag when it held an http URL. When set, the span builders use it as
	 * the span text instead of rebuilding a tag from voiceFilePath, so the tag is written back
	 * unchanged on save.
	 */
	private String voiceFileWebPathOrgin;
	private String voiceFileWebPathOld;
	private String tempVoiceFileWebPath = "";
	/**
	 * True when the last refreshNoteContent found at least one <audio> tag; the save methods then
	 * pass voiceFilePath and voiceLength, and otherwise an empty path and "0".
	 */
	private boolean isVoiceInput = false;
	private final String ENTERCHAR = "\n";// 回车
	/**
	 * Activity request codes; onActivityResult switches on the literals 1, 2 and 4, so these must
	 * keep those values.
	 */
	final int albumRequestCode = 1;
	final int cameraRequestCode = 2;
	final int FILE_ADD_RESULT = 4;
	private Group groupinfo;// 任务组信息
	private boolean fromgroupchat;
	private boolean from_widget;
	private long work_creattime; // 工作创建时间

	private int record_sec = 600;// 单位秒，十分钟
	/**
	 * Passed as the first argument of addNote, which stores it with setEntry. It comes from the
	 * "entry" extra and is set to "4" when the save button copies someone else's note.
	 */
	private String entry = AUDIOSTART;//记录入口

	/**
	 * Cached result of BaseUtil.isHasRecordPermission; it is checked again only while false, so a
	 * granted state sticks for the life of the activity.
	 */
	private boolean isRecordEnable; //控制录音是否可用
	private boolean isNeedStopRecorder; // 是否需要停止录音
	private TextView timedurationTx;
	private TextView recordTx;
	private View titleEditLayout;

	protected InputMethodManager mInputMethodManager;

	private Button sendVoiceBtn;
	private ImageButton deleteVoiceBtn;

	private ClipboardManager cb;// 剪切板

	/**
	 * Brings the window back to full opacity whenever the share popup closes, whatever closed it.
	 */
	private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			setwindowalpha(1.0f);
		}
	};

	/**
	 * -2 in these three fields means nothing has been saved. set_brightness stores the user's mode
	 * and level before changing them, and restore_brightness acts only while the mode is not -2,
	 * resetting it to -2 after writing the old values back.
	 */
	private int old_brightness_mode = -2;//屏幕自动亮度 0 表示手动调节，1表示自动调节 
	private int old_brightness_value = -2;//屏幕亮度值
	private float old_brightness_auto_adj = -2.0f;//屏幕自动调节值
	private AudioRecorderView recordLayout;// 录音界面包含的layout

	private TextView meetingtip;

	private TextView meetingmode;
	/**
	 * Editor text including the raw media tags, copied from tempEdit by refreshNoteContent. It is
	 * compared with oldContent through getRealContent to decide whether anything needs saving.
	 */
	private String noteContent = ""; // 便签内容
	/**
	 * Note type derived from the tags: 1 when there is a picture, else 2 when there is audio, else
	 * 3 when an attachment name is known, else 0.
	 */
	private int type = 0; // 便签类型
	/**
	 * Text of the line after the first newline, at most 50 characters, with tags removed; stored
	 * as second_line.
	 */
	private String summery = ""; // 便签摘要
	private String startType = NORMALSTART; // 进入方式
	/**
	 * Content as last loaded or saved. doWithSaveNote sets it to noteContent just before saving,
	 * so a second save with no edits is treated as unchanged.
	 */
	private String oldContent = ""; // 旧内容
	private boolean isEditEnable = true; // 判断是否可编辑
	/**
	 * Set when the user picks a share target. The save that follows stamps share_time, and the
	 * matching success broadcast then continues into the share request.
	 */
	private boolean isShareNote = false; // 判断是否是分享内容
	private String shareType = ""; // 便签进入方式为分享进入时，分个别同学和组讨论组
	/**
	 * End time, in milliseconds as text, of the save started while sharing. onSendSuccess shares
	 * only when the broadcast's deal_time equals it, which ties the share to that particular save.
	 */
	private String share_time; // 开始和此次修改时间

	/**
	 * JSON object of the uploaded pictures still used in the text, keyed "image0", "image1" and so
	 * on, rebuilt by mUpPicsToString.
	 */
	private String imageRecordPaths = ""; // 用来记录那些图片是在编辑时删除了的

	/**
	 * note备忘录的编号
	 */
	private String noteID = "";

	/**
	 * Set by the back key or the back button. isFinish, called after saves and server replies,
	 * then closes the activity, and the recording completion handlers save and close when they see
	 * it.
	 */
	private boolean needFinish = false; // 编辑完成后是否需要退出
	private boolean needDialog = false; // 是否是进入等待框
	/**
	 * Set by the send button so the next keyboard-down transition in detail mode skips switching
	 * the title button; onKeyboardDown and onKeyboardUp clear it.
	 */
	private boolean isdonebtnclick = false; // 是否点击按钮进入的完成
	private boolean needAudio = false; // 是否插入录音
	private boolean saveneedDialog = false; // 保存是否是进入等待框
	/**
	 * True once a touch on the scroll view has moved more than 10 px from where it went down, so
	 * its release is not treated as a tap.
	 */
	private boolean isEventMove = false; // 触摸是否移动
	/**
	 * Last keyboard state seen by the layout listener. onKeyboardUp and onKeyboardDown flip it, so
	 * each runs its body once per transition even though every layout pass calls one of them.
	 */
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
	/**
	 * Set when recording is started from the insert-voice button; onKeyboardDown checks it to only
	 * restore the back icon, and the save methods clear it.
	 */
	private boolean isInserVoiceClick = false;//是否点击插入录音
	/**
	 * True while the picture picker or file manager is open. onPause skips its automatic save
	 * while it is set, and insertIntoEditText clears it after the new span is in place.
	 */
	private boolean isInserImgClick = false;//是否点击插入图片
	/**
	 * Caret position captured before leaving for a picker or starting a recording. The
	 * one-argument insertIntoEditText inserts there rather than at the current selection.
	 */
	private int selectionStart = 0;
	/**
	 * Written from the editor's touch listener: selectionX receives the view-relative Y and
	 * selectionY the screen Y. onKeyboardUp reads selectionY to scroll the touched line into view.
	 */
	private float selectionX;
	private float selectionY;
	private String insteadImgStr = "\ufffc";// 图片在文本中的占位字符
	/**
	 * Tags in the loaded content whose spans are not yet in place. fillContentView adds one per
	 * tag, and each image load, download or delayed insert takes one away; freshFileCount reveals
	 * the editor once it reaches 0.
	 */
	private int fileCount = 0;// 待下载的文件数
	/**
	 * True for start types "3" and "4" until the first time freshFileCount sees fileCount at 0, so
	 * that reveal happens once.
	 */
	private boolean isDetialStart = false;
	/**
	 * Set while an old-style recording is being fetched; the completion code only inserts the span
	 * while it is still true.
	 */
	private boolean mloadrecode;// 是否正在下载录音
	private boolean mloadattachfile;// 是否正在下载附件
	/**
	 * Target path of the current camera capture. It is also stored in preferences under
	 * "approve_camear_path" so camera() can still find it if this field is empty when the result
	 * arrives.
	 */
	private String imagePathByCamera;
	/**
	 * Note shown by viewParseDate. Its file name, size and URL take priority over
	 * attachmentFilePath when saving or drawing the attachment card, and setFileInfo updates them.
	 */
	private NoteInfo tempInfo;
	/**
	 * Recording info kept current by handlerProgressMessage while a recording is in progress.
	 */
	private AudioInfo tempAudioInfo;
	private ShareInfo tempShareInfo;
	/**
	 * Removed from tempEdit's queue at the start of addNote, saveNote and on recording end, so a
	 * queued run of it cannot follow an explicit save.
	 */
	private Runnable tempInsertDBRunnable;
	/**
	 * Chat target for sharing, a Group or SimpleUser set by share_mingpian. When null,
	 * sentTextShare sends the link to an external platform instead.
	 */
	private BaseManager shareObject;

	/** 剪切板监听 */
	private ClipboardManager.OnPrimaryClipChangedListener mClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {

		// Every clipboard change is checked so that text copied out of the editor does not carry
		// raw media tags.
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

	/**
	 * Posted 1200 ms after returning from the system settings screen once writing settings is
	 * allowed, and removed in onStop.
	 */
	private Runnable runnable_bright = new Runnable() {
		@Override
		public void run() {
			set_brightness();
		}
	};

	private int playerImageTime = 0;

	/**
	 * Logs a share_note success event keyed by platform name when a share completes; errors and
	 * cancellations are ignored.
	 */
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

	/**
	 * Created with the no-argument constructor, so it posts to the thread that built the activity;
	 * used for dialog auto-dismiss, brightness and input-type delays.
	 */
	private Handler handler = new Handler();
	/**
	 * True while the share popup is fading out. onClick ignores every click meanwhile and
	 * onKeyBack does not start a second dismissal.
	 */
	private boolean isShareDissmissing; // 记录提前销毁的按钮是否被触发
	private AlertDialog dlg; // 弹出框

	/**
	 * Closes whichever dialog dlg currently holds; success_dialog posts it 2500 ms after showing.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
		}
	};

	/**
	 * True when both body and title are empty; checkfinish forwards it to FirstPageActivity and
	 * doWithSaveNote sets it for empty notes.
	 */
	private boolean needdelete = false; // 判断是否需要删除
	private final int PIC_SEL_REQUEST_CODE = 100;// 选择照片
	private final int SYS_SETTING_REQUEST_CODE = 120;// 调到系统设置界面
	/**
	 * Attachment list; the add-file button refuses a second file while it is non-empty.
	 * refreshNoteContent refills it with one placeholder entry per <attach> tag, so deleting the
	 * tag frees the slot.
	 */
	private List<DdFileInfo> attachmentFils = new ArrayList<DdFileInfo>(); // 附件文件列表
	/**
	 * One AudioInfo per <audio> tag. fillContentView records each tag's start and end offsets,
	 * refreshNoteContent rebuilds it from the text, and a finished download in recode_mulit uses
	 * the last entry whose web path equals the object key.
	 */
	private List<AudioInfo> audioFiles = new ArrayList<AudioInfo>();
	// 附件中上传到服务器中的地址
	private String attachmentFileWebPath;
	/**
	 * Shared recorder and player, created on first recording or playback and released in
	 * onDestroy. The notification is configured only when startRecorder creates it.
	 */
	private AudioController audioRecordUtil;

	private String tempPath;// 临时图片保存路径

	private String attachmentFilePath; // 上传时文件的路径
	private String attachFileName;// 截取的附件文件名
	/**
	 * File size in bytes as text; gotoFileInfoActivity parses it with Long.parseLong.
	 */
	private String attachFileSize = "0"; // 文件大小
	private int oldAudioFileTime = 0;

	private boolean isTextChange = false;// 录音，添加图片时候时候用到
	private boolean isPause = false;

	private SpannableTextView tempText;
	/**
	 * Updated from the play status callback; while true, createVoiceDrawble hides the play icon on
	 * the redrawn audio card.
	 */
	private boolean isPlayerStart; // 是否开启 播放
	/**
	 * Audio whose card is redrawn for playback state; startPlayAudio replaces it and
	 * freshAudioStatus reads it.
	 */
	private AudioInfo tempPlayerInfo;
	private Handler mhandler = new Handler();
	private RichNoteEdit tempEdit;
	/**
	 * Caret position saved before an audio card is redrawn so it can be put back or moved past the
	 * card.
	 */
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

		// After each edit the share and send buttons are enabled or disabled, the text is
		// re-parsed for tags, type and summary, and needdelete is set when both body and title are
		// empty.
		@Override
		public void afterTextChanged(Editable s) {
			selectChangeModel();
			refreshNoteContent();
			if (TextUtils.isEmpty(s.toString())
					&& titleEdit.getText().toString().isEmpty()) {
				needdelete = true;
			} else {
				needdelete = false;
			}
			
		}
	};
	
	/**
	 * Recomputed on every global layout by the listener in findView; an audio card click leaves
	 * the editor focused when it is true.
	 */
	private boolean iskeyboardUp=false;

	/**
	 * Set when recording fails (message 1000); turnRecordToPaly then skips the too-short toast.
	 */
	private boolean bnopermission = false;
	
	//预先下载录音文件，下载完成后插入录音布局
	 public void recode_down(String path){
		 // Fetches an old-style recording into the app files directory, named after the last path
		 // segment, and replaces its tag with an audio card; a file already there is used without
		 // downloading. The placeholder replaced is voiceFileWebPathOrgin when set, else a
		 // single-quoted tag rebuilt from voiceFileWebPath; if that text is not found,
		 // insertIntoEditText puts the card at position 0.
		 mloadrecode=true;
		   // Everything after the last '/': "note/u1/v.mp3" gives "v.mp3", and a path without '/'
		   // is used whole because lastIndexOf returns -1.
		   String oid=path.substring(path.lastIndexOf("/")+1);
		   final String local_path = FileUtil.getMyFilesDirPath(mappContext);
			File dir = new File(local_path);
			if (!dir.exists()) {
				// mkdir creates only the last directory level; its parent must already exist.
				dir.mkdir();
			}
		    final File file=new File(local_path,oid);
		   if(file.exists()){
			   if(mloadrecode){
					// The > 0 guard keeps the pending count from going below zero.
					if (fileCount > 0) {
						fileCount--;
					}
					mloadrecode=false;
				 	voiceFilePath = file.getPath(); 
					if(!isNull(voiceFileWebPathOrgin)){
						inSertVoiceLayout(voiceFileWebPathOrgin);
					}else{
						inSertVoiceLayout("<audio src='" + voiceFileWebPath
								+ "'></audio>");
					}
				}
		   }else{
		      // The download runs asynchronously; all view changes from its callback go through
		      // runOnUiThread.
		      getFileFromOss(path, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
					@Override
					public void onSuccess(GetObjectRequest request, GetObjectResult result) {
						InputStream inputStream = result.getObjectContent();
						// 获取每次读到的byte数组的长
						int len = 0;
						// 用于保存每次下载的数据大小
						byte[] data = new byte[4096];
						try {
							 
							// If read or write throws, the exception is only logged and the
							// partial file is deleted: the streams are left open and mloadrecode
							// stays true.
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
							file.delete();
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
						if (mloadrecode) {
							mloadrecode = false;
						}
						ToastUtil.showLongToastRes(mContext, R.string.downloaderr);
					}
				});
		   }
	 }
	 
	 /**
	  * Loads the file for one AudioInfo parsed from an <audio> tag and replaces that tag's text,
	  * getFullPath, with an audio card. A local copy named after the last path segment is reused
	  * and its real duration read; otherwise a progress dialog is shown and the file downloaded. A
	  * null or empty web path returns at once, leaving the tag as text.
	  */
	 public void recode_mulit(final AudioInfo mLoadInfo){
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
			   // The duration is read from the file itself; GetAudioDuration falls back to the
			   // tag's stored value when the file cannot be prepared.
			   voiceLength = GetAudioDuration(file.getPath(),mLoadInfo);
			   mLoadInfo.setDuration(voiceLength);
			   inSertVoiceLayout(mLoadInfo,mLoadInfo.getFullPath());
		   }else{
			   showProgressDialog("正在加载音频");
		      getFileFromOss(path, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
					@Override
					public void onSuccess(GetObjectRequest request, GetObjectResult result) {
						// The callback only gets the request, so the AudioInfo is found again by
						// comparing the object key with each entry's web path; if two tags share a
						// key the last one wins, and with no match nothing is written.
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
						if(chooseInfo!=null){
							InputStream inputStream = result.getObjectContent();
							// 获取每次读到的byte数组的长
							int len = 0;
							// 用于保存每次下载的数据大小
							byte[] data = new byte[4096];
							try {
								// Saved under the last segment of the key, the same name the
								// local-copy check above looks for.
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
										voiceLength=GetAudioDuration(file.getPath(),chooseInfo);
										chooseInfo.setDuration(voiceLength);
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
								file.delete();
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
						// The progress dialog is closed here on failure; on success it stays until
						// a later cancelProgressDialog, such as the one in freshFileCount.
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
	 * Creates the shared AudioController on first use with a notification that reopens this
	 * screen, starts recording into recordLayout, then registers the completion listener. A result
	 * of "0" seconds is rejected as too short and the recorder view reset; otherwise the file
	 * becomes an audio card at the editor's caret, and if back was pressed during recording the
	 * note is saved and closed 500 ms later.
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
				if(duration.equals("0")){
					ToastUtil.showLongToast(mContext,"录音时间太短!");
					deleVoiceView();
					initVoiceLayout();//刷新页面（去掉动画）
				}else{
					voiceFilePath = recordFile;
					voiceLength = String.valueOf(duration);
					AudioInfo mInfo = new AudioInfo(voiceLength,recordFile);
					insertVoiceToContent(mInfo);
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
		// Both the action bar and the recorder view are hidden before recording starts;
		// initVoiceLayout brings the action bar back once the recording is inserted.
		actionLayout.setVisibility(View.GONE);// 隐藏功能菜单
		recordLayout.setVisibility(View.GONE);// 隐藏录音布局
			startRecorder();
	}
	/**
	 * The PendingIntent targets this activity with FLAG_ACTIVITY_BROUGHT_TO_FRONT, so tapping the
	 * recording notification returns here; it is called right after the controller is created.
	 */
	private void setShownotify(){
		Intent resultIntent = new Intent(getApplicationContext(),NoteActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, R.drawable.icon_approve2, resultIntent, 0);
		audioRecordUtil.setNotification(true,resultPendingIntent);
	}

	//预先下载附件文件，下载完成后插入附件布局
	public void attachfile_down(String path){
		// Same flow as recode_down for an attachment: a local file named after the last path
		// segment is reused, otherwise it is downloaded behind a progress dialog, and then
		// attachmentFilePath is set and the card replaces the attachmentFileWebPath text.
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
						file.delete();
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
					if (mloadrecode) {
						mloadrecode = false;
					}
					ToastUtil.showLongToastRes(mContext, R.string.downloaderr);
				}
			});
		}
	}

    /**
     * setContentView runs before super.onCreate, and a failed login check returns before the
     * clipboard listener or broadcast receiver is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record_message);
        mContext = this;
        mInputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        isNeedStopRecorder = false;
        super.onCreate(savedInstanceState);
        if (checkLoginStatus()) {
            return;
        }
        int paddingValue = Math.round(mContext.getResources().getDimension(R.dimen.margin_30));
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: a 1080 px wide screen with margin_30 at 45 px gives imgwidth 990; imgmargin is
        // 10 dp rounded, 30 px at density 3.0.
        imgwidth = metrics.widthPixels - paddingValue * 2;
        imgmargin = (int) (10 * metrics.density + 0.5f);
        mUpPics = new ArrayList<UpImages>();
        mUsePics = new ArrayList<UpImages>();

        // Pictures are cached on disk only and decoded as RGB_565, which uses two bytes per pixel
        // and has no alpha.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Mode-specific setup: opens the camera, starts recording or loads the stored note
        // depending on startType.
        refreshDate();
        regClipboardListener();
        // Shows the feature list as the editor hint only the first time a note is created, then
        // records the preference flag.
        boolean bfrist_new = PrefsUtil.getBoolean2(NoteActivity.this, "action.first_new_note");
        if (!bfrist_new) {
            PrefsUtil.putBoolean2(NoteActivity.this, "action.first_new_note", true);

            setEditHint("1.创新工具重磅出击\n2.图文并茂，还可添加语音输入\n3.记录你的灵感，再也不怕没有创意了\n4.记事内容支持一键转任务、审批、汇报及公告");
        }

        // Every start type except "0" and "2", including "1", starts without the keyboard and in
        // read-only look; "2" shows the keyboard right away.
        if (!startType.equals("0") && !startType.equals("2")) {
            sendBtn.requestFocus();
            hideSoftInput();
            freshContentEdit(false);
        }

        if (startType.equals("2")) {
            showSoftInput();
        }


        if (startType.equals("3")) {
            MobclickAgent.onEvent(mappContext, "view_note");
        }

        getShareContent();
        // The receiver handles send success, send failure and save success for the note this
        // screen created; it is unregistered in onDestroy.
        mFilter = new IntentFilter("org.lanvavo.dingoa.note.send.sucess");
        mFilter.addAction("org.lanvavo.dingoa.note.send.fail");
        mFilter.addAction("org.lanvavo.dingoa.note.save.sucess");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);

        log_w("onCreate 196");
        freshtipsredpoint();
    }

    private void freshtipsredpoint() {
        // The help and meeting-mode red dots show only while their preference flag is unset and
        // the view they sit on is visible.
        if (!PrefsUtil.getBoolean2(mappContext, "guide_yindao_note_opt") && helpRedLayout.getVisibility() == View.VISIBLE) {
            helpRedPointImg.setVisibility(View.VISIBLE);
        } else {
            helpRedPointImg.setVisibility(View.GONE);
        }

        if (!PrefsUtil.getBoolean2(mappContext, "action.tips_meeting_red_ico") && meetingmode.getVisibility() == View.VISIBLE) {
            redMeetingMode.setVisibility(View.VISIBLE);
        } else {
            redMeetingMode.setVisibility(View.GONE);
        }
    }

    private void showTipsGuide() {
        // Guide dialog that closes only through its ok button, since touches outside are ignored.
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_note_yd);
        View ok = window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    public static void actionStart(Activity context, String entry, String type, String nId) {
        // getExras reads "nId" as noteID and "type" as startType, so the value passed as type
        // becomes the note id and the value passed as nId becomes the start type; entry becomes
        // the entry code.
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra("entry", entry);
        intent.putExtra("nId", type);
        intent.putExtra("type", nId);
        context.startActivity(intent);
    }

    static public void actionShareDetailStart(Activity context, String share_content, String type, String shareId) {
        // The second argument becomes noteID, which start type "4" uses as the share id, and the
        // fourth becomes startType; share_content is read by refreshDate when building the
        // ShareInfo.
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra("share_content", share_content);
        intent.putExtra("nId", type);
        intent.putExtra("type", shareId);
        context.startActivity(intent);
    }

    static public void actionShareDetailStart(Context context, String share_content, String type, String shareId) {
        // Same extras as the Activity overload, for callers holding only a Context.
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra("share_content", share_content);
        intent.putExtra("nId", type);
        intent.putExtra("type", shareId);
        context.startActivity(intent);
    }

    private void handleEvent(Intent intent) {
        // Each action is ignored until work_creattime is known, and only broadcasts about the note
        // with that local creation time are acted on.
        String action = intent.getAction();
        if ("org.lanvavo.dingoa.note.send.sucess".equals(action)) {
            log_w("org.lanvavo.dingoa.note.send.sucess ");
            if (work_creattime != 0) {
                NoteInfo item = intent.getParcelableExtra("sendnote");
                String dealtime = intent.getStringExtra("deal_time");
                if (item != null) {
                    if (item.local_create_time == work_creattime) {
                        onSendSuccess(item, dealtime);
                    }
                }
            }
        } else if ("org.lanvavo.dingoa.note.send.fail".equals(action)) {
            // A failed send only matters here when it was started for a share: the waiting dialog
            // is closed and the share abandoned.
            log_w("org.lanvavo.dingoa.note.send.fail");
            if (work_creattime != 0) {
                long local_create = intent.getLongExtra("local_create_time", 0);
                if (local_create == work_creattime) {
                    if (isShareNote) {
                        cancelProgressDialog();
                        ToastUtil.showLongToast(mContext, "网络不太好啊～");
                        isShareNote = false;
                    }
                }
            }
        } else if ("org.lanvavo.dingoa.note.save.sucess".equals(action)) {
            if (work_creattime != 0) {
                NoteInfo item = intent.getParcelableExtra("sendnote");
                String dealtime = intent.getStringExtra("deal_time");
                if (item != null) {
                    if (item.local_create_time == work_creattime) {
                        onSendSuccess(item, dealtime);
                    }
                }
            }

        }
    }

    private void onSendSuccess(NoteInfo item, String dealtime) {

        // The server id replaces the local one, so later saves update by id and share_Note sends
        // the right note_id.
        noteID = String.valueOf(item.getId());
        // Shares only after the save that was started for sharing, matched through share_time;
        // "dingding" goes to the chosen chat, anything else to an external platform.
        if (isShareNote && share_time.equals(dealtime)) {
            if (shareType.equals("dingding"))
                shareDingding(shareObject);
            else
                shareDingding(null);
        }
    }

    private void regClipboardListener() {
        if (cb == null)
            cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Registered in onCreate and removed in onDestroy.
        cb.addPrimaryClipChangedListener(mClipChangedListener);
    }

    protected void doWhenClipboardChanged() {
        if (cb == null)
            cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first clip item is examined. The clip is replaced only when stripping tags
        // changed it, so the change event that setPrimaryClip itself fires finds nothing to strip
        // and stops there.
        if (cb.hasPrimaryClip()) {
            ClipData data = cb.getPrimaryClip();
            ClipData.Item item = data.getItemAt(0);
            String content = removeContentUrl(false, String.valueOf(item.getText()));
            if (!content.equals(String.valueOf(item.getText()))) {
                cb.setPrimaryClip(ClipData.newPlainText(null, content));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For start types "1" and "0" the keyboard is shown 200 ms after resuming, unless the
        // recorder reports it is active.
        if (audioRecordUtil == null || !audioRecordUtil.isPlaying()) {
            if (startType.equals("1") || startType.equalsIgnoreCase("0"))
                tempEdit.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showSoftInput();
                    }
                }, 200);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves on pause unless the pause comes from picking an image or the start type is "4".
        // No save is made while audioRecordUtil is playing.
        if (!isInserImgClick && !startType.equals("4")) {
            if (audioRecordUtil == null || !audioRecordUtil.isPlaying())
                doPushOrSaveNote();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A brightness change still pending from the settings screen is cancelled and the user's
        // brightness restored whenever the screen stops being visible.
        handler.removeCallbacks(runnable_bright);
        restore_brightness();
    }

    @Override
    protected void onDestroy() {

        // The clipboard listener and local receiver are removed before the recorder is released.
        if (cb != null)
            cb.removePrimaryClipChangedListener(mClipChangedListener);
        mClipChangedListener = null;
        try {
            // broadcastManager is still null when onCreate returned at the login check; the catch
            // absorbs the resulting exception.
            broadcastManager.unregisterReceiver(mReceiver);
        } catch (Exception e) {

        }
        if (audioRecordUtil != null)
            audioRecordUtil.release();
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        // Back closes the topmost overlay first: span menu, picture menu, share popup (unless it
        // is already fading out), play window; only then does it save and leave.
        if (mSpanPopupMenu != null && mSpanPopupMenu.isShowing()) {
            mSpanPopupMenu.dimiss();
            return true;
        } else if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dimiss();
        } else if (sharepopmenmnu != null && sharepopmenmnu.isShowing() && !isShareDissmissing) {
            popmenuAnimationDissmiss();
            return true;
        } else if (mPlayWindow != null && mPlayWindow.isShowing()) {
            mPlayWindow.dimiss();
        } else {
            // First back press: sets needFinish, then either finishes at once when body and title
            // are unchanged or saves and finishes 500 ms later. Start type "3" skips this and
            // returns false.
            if (!needFinish) {
                needFinish = true;
                if (!startType.equals("3")) {
                    // getRealContent ignores quotes, spaces and newlines, and isTitleChange
                    // returns true when the title is unchanged.
                    if (getRealContent(oldContent).equals(getRealContent(noteContent)) && isTitleChange()) {
                        finish();
                        return true;
                    }
                    doWhenBackClick();
                    delayedToFinish();

                    return true;
                }
            }
            if (startType.equals("3"))
                return false;
        }
        return true;
    }

    private void delayedToFinish() {
        // Posted on tempEdit, so the activity closes 500 ms later, after the save has already
        // updated the views and sent its broadcasts.
        tempEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                NoteActivity.this.finish();
            }
        }, 500);
    }

    private void checkfinish() {
        // When opened from the widget and the main page is not in the activity stack, the main
        // page is started with the delete flag and note id.
        if (from_widget && ActivityStack.getTopActivityOf(FirstPageActivity.class) == null) {
            Intent intent = new Intent(mContext, FirstPageActivity.class);
            intent.putExtra("needdelete", needdelete);
            intent.putExtra("noteid", noteID);
            startActivity(intent);
        }
    }

    @Override
    public void finish() {
        // Every call to finish in this class, including those in isFinish and delayedToFinish,
        // passes through checkfinish first.
        checkfinish();
        super.finish();
    }

    @Override
    protected void findView() {
        messageLayout = (LinearLayout) findViewById(R.id.recordContent);
        leftFinishBtn = (ImageButton) findViewById(R.id.button_title_left);
        sendBtn = findViewById(R.id.donebtn);
        leftFinishBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        // Share and send start disabled; selectChangeModel enables them once body or title has
        // text.
        findViewById(R.id.share_third).setEnabled(false);
        sendBtn.setEnabled(false);
        topView = findViewById(R.id.topview);
        recode_ani = (ImageView) findViewById(R.id.record_voice);
        ImageButton change_to_softinput = (ImageButton) findViewById(R.id.change_to_softinput);

        ImageButton hide_voice_record = (ImageButton) findViewById(R.id.hide_voice_record);


        recode_ani.setOnClickListener(this);

        change_to_softinput.setOnClickListener(this);
        hide_voice_record.setOnClickListener(this);
        noteDateTx = (TextView) findViewById(R.id.note_update_time);
        timedurationTx = (TextView) findViewById(R.id.time_duration);
        recordLayout = (AudioRecorderView) findViewById(R.id.record_layout);
        actionLayout = (RelativeLayout) findViewById(R.id.action_layout);
        recordTx = (TextView) findViewById(R.id.record_tips);
        recordTx.setText("点击开始录音");
        sendVoiceBtn = (Button) findViewById(R.id.record_ok);
        sendVoiceBtn.setOnClickListener(this);
        deleteVoiceBtn = (ImageButton) findViewById(R.id.del_vocie_btn);
        deleteVoiceBtn.setOnClickListener(this);
        meetingmode = (TextView) findViewById(R.id.meetingmode);
        meetingmode.setOnClickListener(this);
        meetingmode.setVisibility(View.VISIBLE);
        tempText = (SpannableTextView) findViewById(R.id.textView1);
        tempEdit = (RichNoteEdit) findViewById(R.id.editText1);
        tempEdit.addTextChangedListener(editTextChangeWatcher);
        ClickableMovementMethod movementMethod = ClickableMovementMethod.getInstance();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int margin = (int) ((getResources().getDimension(R.dimen.margin_30) + 0.5f));
        int maxWidth = metrics.widthPixels - margin * 2;
        movementMethod.setMax_x(maxWidth, maxWidth - (int) (20 * metrics.density));
        tempEdit.setMovementMethod(movementMethod);
        tempText.setTextIsSelectable(true);
        tempText.setMovementMethod(movementMethod);
        tempText.sethas_setMovementMethod(true);
        setEditHint("记录这一刻的想法");
        allLayout = (ScrollView) findViewById(R.id.scrollViewLayout);
        // A release within 10 px of the press counts as a tap and opens the editor at the end of
        // the text; returning false lets the ScrollView still scroll.
        allLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isEventMove = false;
                        scrollStartTouchX = (int) event.getRawX();
                        scrollStartTouchY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs((int) event.getRawX() - scrollStartTouchX) > 10
                                || Math.abs((int) event.getRawY() - scrollStartTouchY) > 10)
                            isEventMove = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isEventMove)
                            doWithScrollViewClick();
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        final LinearLayout write_lay = (LinearLayout) findViewById(R.id.write_lay);
        write_lay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Keyboard detection: when the space not covered by write_lay exceeds a quarter of
                // the root height, the keyboard is taken as shown. Example: root 2000 px and
                // write_lay 1300 px leave 700 > 500, so up; at 1700 px only 300 remain, so down.
                // This runs on every layout pass.
                View rootview = write_lay.getRootView();
                int h = rootview.getHeight();
                int hh = write_lay.getHeight();
                int hhh = (int) (0.25f * h);
                int hhhh = h - hh;
                if (hhhh > hhh) {
                    iskeyboardUp = true;
                } else {
                    iskeyboardUp = false;
                }
                if (h - hh > hhh) { // more than a quarter of the screen is covered: the keyboard is probably up
                    onKeyboardUp();
                } else {
                    onKeyboardDown();
                }
            }
        });

        helpRedLayout = findViewById(R.id.tips_note_layout);
        helpBtnImg = findViewById(R.id.note_help_btn);
        helpRedPointImg = findViewById(R.id.note_help_red_point);
        redMeetingMode = findViewById(R.id.meetingmodered);
        titleEdit = (EditText) findViewById(R.id.titleedit);
        titleEditLayout = findViewById(R.id.title_layout);
        audioplayerview = (AudioPlayerView) findViewById(R.id.play_layout);

    }

    private void setEditHint(String hint) {
        tempEdit.setHint(hint);
    }

    @Override
    protected void getExras() {
        // Missing extras keep the defaults: an empty noteID, entry AUDIOSTART and startType
        // NORMALSTART.
        if (mIntent.getStringExtra("nId") != null) {
            noteID = mIntent.getStringExtra("nId");
        }
        if (mIntent.getStringExtra("entry") != null) {
            entry = mIntent.getStringExtra("entry");
        }
        if (mIntent.getStringExtra("type") != null) {
            startType = mIntent.getStringExtra("type");
        }

        fromgroupchat=mIntent.getBooleanExtra("fromgroupchat",false);
        // 0 means the note has no local creation time yet; addNote assigns one on first save.
        work_creattime=mIntent.getLongExtra("work_creattime",0);
        from_widget=mIntent.getBooleanExtra("from_widget",false);
    }

    // what 0: recording progress, 1: recording finished, 1000: recording failed
    private void handlerProgressMessage(Message message, String voiceFilePath) {
        // arg1 carries elapsed or final seconds; progress updates keep tempAudioInfo and the timer
        // label current.
        switch (message.what) {
            case 0:
                if (tempAudioInfo == null) {
                    tempAudioInfo = new AudioInfo(String.valueOf(message.arg1), voiceFilePath);
                }
                tempAudioInfo.setPath(voiceFilePath);
                tempAudioInfo.setDuration(String.valueOf(message.arg1));
                timedurationTx.setText(BaseUtil.getTimeString(message.arg1));
                // The back button is enabled again once a full second has been recorded.
                if (message.arg1 == 1) {
                    leftFinishBtn.setEnabled(true);
                }
                break;
            case 1:
                // On completion a queued tempInsertDBRunnable is dropped before the recording is
                // inserted.
                tempEdit.removeCallbacks(tempInsertDBRunnable);
                // Zero seconds is rejected as too short and the recorder view reset without
                // inserting anything.
                if (message.arg1 == 0) {
                    ToastUtil.showLongToast(mContext, "录音时间太短!");
                    deleVoiceView();
                    initVoiceLayout();
                    break;
                }
                this.voiceFilePath = voiceFilePath;
                voiceLength = String.valueOf(message.arg1);
                insertVoiceToContent(new AudioInfo(voiceLength, voiceFilePath));
                if (needFinish) {
                    doPushOrSaveNote();
                    delayedToFinish();
                }
                break;
            case 1000:
                // Failure marks missing permission so turnRecordToPaly does not also report a
                // too-short recording.
                bnopermission = true;
                animationdrawable.stop();
                recode_ani.setBackgroundResource(R.drawable.recode_idle);
                ToastUtil.showLongToast(mContext, "录音失败，请检查录音权限");
                break;
            default:
                break;
        }
    }

    // Duration in seconds read from the file; falls back to the stored one if the file can't be read
    private synchronized String GetAudioDuration(String path, AudioInfo info) {
        // Duration in whole seconds from a shared MediaPlayer, e.g. 65,400 ms gives "65". The
        // player is reset after each read, and on an IOException the AudioInfo's stored duration
        // is returned.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        String duration;
        if (mPlayer != null) {
            int seconds;
            try {
                mPlayer.setDataSource(path);
                mPlayer.prepare();
                seconds = mPlayer.getDuration() / 1000;
                mPlayer.reset();
            } catch (IOException e) {
                e.printStackTrace();
                mPlayer.reset();
                return info.getDuration();
            }
            duration = String.valueOf(seconds);
        } else {
            duration = info.getDuration();
        }
        return duration;
    }

    @Override
    protected void setListener() {

        // Tapping a link-like span in either view goes to handlerSpanable; in the editor the view
        // is first disabled for 100 ms and its selection cleared.
        findViewById(R.id.work_voice).setOnClickListener(this);
        findViewById(R.id.work_pic).setOnClickListener(this);

        tempText.setmSpannableListener(new SpannableTextView.MySpannableListener() {
            @Override
            public void onSpannableClick(CharSequence text) {
                String str = text.toString();
                handlerSpanable(str);
            }
        });

        tempEdit.setmSpannableListener(new RichNoteEdit.MySpannableListener() {
            @Override
            public void onSpannableClick(CharSequence text) {
                disableTempEditSoftInput(); //禁用系统软键盘
                String str = text.toString();
                handlerSpanable(str);
            }
        });

        tempEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records where the editor was touched and the caret position; returning false
                // leaves normal touch handling in place.
                selectionX = event.getY();
                selectionY = event.getRawY();
                selectionStart = tempEdit.getSelectionStart();
                return false;
            }
        });

        helpRedLayout.setOnClickListener(this);
        helpBtnImg.setOnClickListener(this);


        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int start, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the body watcher: buttons follow whether either field has text, and
                // needdelete is true only when both are empty.
                selectChangeModel();
                needdelete = TextUtils.isEmpty(s.toString()) && tempEdit.getText().toString().isEmpty();
            }
        });
    }

    private void handlerSpanable(String str) {
        if (str.matches("[1-9][0-9]{4,}")) { //匹配qq号
            showSpanPopupMenu(str, 1);
        } else if (str.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")) { //匹配电话号码
            showSpanPopupMenu(str, 2);
        } else {
            //用默认浏览器打开
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (str.startsWith("http:") || str.startsWith("https:"))
                intent.setData(Uri.parse(str));
            else
                intent.setData(Uri.parse("http://" + str));
            startActivity(intent);
        }
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        // Every request except 247, the share request, shows a progress dialog unless the screen
        // is already closing.
        switch (request.getId()) {

            case 247:
                break;
            default:
                if (needFinish) {

                } else
                    showProgressDialog("");
                break;
        }

    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        // After any reply the dialog is closed and, if back was pressed, the screen finishes; a
        // finished share request also clears isShareNote.
        cancelProgressDialog();
        isFinish();
        switch (request.getId()) {
            case 96:
                cancelProgressDialog();
                break;
            case 9: // image upload
                Log.d("upload", "上传图片成功" + request.getParams().toString());
                cancelProgressDialog();
                break;
            case 247:
                cancelProgressDialog();
                isShareNote = false;
                break;
        }
    }

    protected void turnRecordToPaly() {

        // A non-zero length switches the recorder view to its play state with send and delete
        // buttons; zero resets it and reports a too-short recording unless permission was missing.
        if (!voiceLength.equals("0")) {
            recode_ani.setBackgroundResource(R.drawable.recode_new_play);
            recordTx.setText(voiceLength + " ''");
            sendVoiceBtn.setVisibility(View.VISIBLE);
            deleteVoiceBtn.setVisibility(View.VISIBLE);
        } else {
            recode_ani.setBackgroundResource(R.drawable.recode_idle);
            recordTx.setText("点击开始录音");
            if (!bnopermission)
                ToastUtil.showLongToast(mContext, "录音时间太短!");
        }
    }

    private String getDuration(String time) {

        String timestr = "";
        if (!isNull(time)) {
            int duration = Integer.parseInt(time);
            if (duration / 60 >= 1) {
                timestr += (duration / 60 + "'");
            }
            timestr += (duration % 60);
        }
        return timestr;
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        // Request ids: 239 own note detail, 248 shared note detail, 9 upload, 238 note saved, 246
        // share step, 247 share link.
        switch (request.getId()) {

            case 239: // note detail
                NoteInfo tempNoteInfo = (NoteInfo) ((MResult) result).getObjects().get(0);
                viewParseDate(tempNoteInfo);
                // When the note belongs to someone else, the save button is shown; pressing it
                // adds the note as a new one of the user's own.
                if (!tempNoteInfo.getPostUID().equals(getUser_2().getId())) {
                    showSaveButton();
                }
                break;

            case 9: // image upload
                String keytype = (String) request.getParams().get("keytype");
                UpImages upImages = (UpImages) ((MResult) result).getObjects().get(0);
                // The upload's keytype picks the follow-up: "4" inserts the recorded voice card,
                // "9" inserts the uploaded picture.
                if (keytype.equals("4")) {
                    inSertVoiceLayout();
                    initVoiceLayout();
                } else if (keytype.equals("9")) {
                    freshLayoutImage((String) request.getFiles().get("temp_file"), upImages);
                }
                break;

            case 238: // note saved

                if (!isShareNote) {
                    if (needDialog && !PrefsUtil.getBoolean2(this, "action.crate_new_note"))
                        showTextDialog("恭喜您！“记事”添加成功啦可以在【工作】页中查看哦！！！", "action.crate_new_note");

                    if (saveneedDialog && !PrefsUtil.getBoolean2(this, "action.save_note"))
                        showTextDialog("恭喜您！“记事”保存成功啦可以在【工作】页中查看哦！！！", "action.save_note");
                } else {

                    showProgressDialog("正在生成链接");
                }

                // A saved note is handled in detail mode from here on.
                startType = "3";
                leftBackBtn();
                break;
            case 248: // note detail
                NoteInfo tempInfo = (NoteInfo) ((MResult) result).getObjects().get(0);
                viewParseDate(tempInfo);
                if (!tempInfo.getPostUID().equals(getUser_2().getId())) {
                    showSaveButton();
                }
                break;

            case 246:
                if (isShareNote)
                    showProgressDialog("正在生成链接");
                break;
            case 247: // share info
                ShareInfo shareinfo = (ShareInfo) ((MResult) result).getObjects().get(0);
                sentTextShare(tempShareInfo = shareinfo);
                break;
        }
        isFinish();
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        // The server message is shown for every failure; a failed save also gets a dialog.
        ToastUtil.showLongToast(getApplication(), result.getMsg());
        isFinish();
        switch (request.getId()) {
            case 238:
                success_dialog("发送失败");
                break;
        }
    }

    private void refreshDate() {

        // Each start type sets up its mode; "1" opens the camera straight away and "2" asks for
        // the record permission, whose grant continues in onRequestPermissionsResult.
        if (startType.equals("1")) {

            leftBackBtn();

            initVoiceLayout();

            gotocamera_M();
            showSoftInput();

        } else if (startType.equals("0")) {

            leftBackBtn();

        } else if (startType.equals("2")) { //发语音记事

            leftBackBtn();

            if (ContextCompat.checkSelfPermission(NoteActivity.this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(NoteActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
            } else {
                // Even with the runtime permission granted, recording starts only if
                // BaseUtil.isHasRecordPermission confirms it.
                if (!isRecordEnable) isRecordEnable = BaseUtil.isHasRecordPermission(NoteActivity.this);
                if (isRecordEnable) {
                    needAudio = true;
                    showRecordVoicePopwindow();
                } else
                    ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
            }
        } else if (startType.equals("3")) {

            leftBackBtn();

            isDetialStart = true;
            tempEdit.setVisibility(View.GONE);
            tempText.setVisibility(View.GONE);
            // Detail mode keeps the keyboard hidden and both text views hidden until the tags are
            // resolved.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // An empty or "-1" id means the note has no server id yet, so it is looked up by local
            // creation time; otherwise it is looked up by id, falling back to the server when the
            // local table lacks it. noteID must be numeric here.
            if (isNull(noteID) || "-1".equals(noteID)) {
                if (work_creattime > 0) {
                    String userID = getUser_2().getId();
                    viewParseDate(NoteDBClient.get(mappContext, userID).select_bytime(userID, work_creattime));
                }
            } else {
                int id = Integer.parseInt(noteID);
                String userID = getUser_2().getId();
                NoteInfo tempinfo = NoteDBClient.get(mappContext, userID).selectone(id, userID);

                if (tempinfo == null) {
                    GetNoteDetail(noteID);
                } else {
                    viewParseDate(tempinfo);
                    work_creattime = tempinfo.local_create_time;
                }
            }
        } else if (startType.equals("4")) {
            leftBackBtn();

            isDetialStart = true;
            tempEdit.setVisibility(View.GONE);
            tempText.setVisibility(View.GONE);

            if (!isNull(noteID)) {

                // In share view noteID holds the share id; a ShareInfo is built from it and the
                // passed content before the server detail arrives.
                tempShareInfo = new ShareInfo(noteID, mIntent.getStringExtra("share_content"));
                GetShareNoteDetail(noteID);
            }
        }
        // Send and help are shown only for the editable start types "0", "1" and "2".
        sendBtn.setVisibility((startType.equals("1") || startType.equals("0") || startType.equals("2")) ? View.VISIBLE : View.GONE);
        freshShareButton();
        helpRedLayout.setVisibility((startType.equals("1") || startType.equals("0") || startType.equals("2")) ? View.VISIBLE : View.GONE);
        freshtipsredpoint();
    }

    private void leftCloseBtn() {
        leftFinishBtn.setImageResource(R.drawable.close_window);
    }

    private void leftBackBtn() {
        leftFinishBtn.setImageResource(R.drawable.bg_button_arrow);
    }

    private void freshContentEdit(boolean isEnable) {
        // Read-only look when isEnable is false: buttons, help and the action bar are hidden and
        // both cursors turned off. setallMyClcikSpan is paired with clearallMyClcikSpan in
        // onKeyboardUp when editing resumes.
        sendBtn.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        freshShareButton();
        helpRedLayout.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        freshtipsredpoint();

        tempEdit.setCursorVisible(isEnable);
        titleEdit.setCursorVisible(isEnable);

        actionLayout.setVisibility(View.GONE);
        tempEdit.setallMyClcikSpan();
    }

    private void viewParseDate(NoteInfo tempInfo) {

        freshTopButton();

        // Loads a note into the screen: fields are copied, every backslash is removed from the
        // content (e.g. "a\/b" becomes "a/b"), the uploaded-picture list is rebuilt, and the tags
        // are turned into cards by fillContentView.
        this.tempInfo = tempInfo;
        noteID = String.valueOf(tempInfo.getId());
        voiceLength = tempInfo.getDuration();
        voiceFilePath = tempInfo.getAudioPath();
        attachFileName = tempInfo.getFile_name();
        attachFileSize = tempInfo.getFile_size();
        noteContent = tempInfo.getContent().replace("\\", "");

        freshImageList(tempInfo.getImageList());

        fillContentView(noteContent);

        // Editing is allowed only when the poster is the current user.
        isEditEnable = String.valueOf(tempInfo.getPostUID()).equals(getUser_2().getId());

        showDealTime(tempInfo);

        if (startType.equals("3") || startType.equals("4")) {
            sendBtn.requestFocus();
            hideSoftInput();
            freshContentEdit(false);
        }
    }

    private void freshTopButton() {
        // The share button is hidden only in share view.
        if (startType.equals("4")) {
            findViewById(R.id.share_third).setVisibility(View.GONE);
        } else {
            findViewById(R.id.share_third).setVisibility(View.VISIBLE);
        }
    }

    private void fillContentView(String noteContent) {

        // With no body, only the title is shown (when present) and no tags are scanned, so
        // fileCount stays unchanged.
        if (noteContent == null || noteContent.isEmpty()) {
            if (tempInfo != null && !tempInfo.getTitle().isEmpty()) {
                titleEdit.setText(tempInfo.getTitle());
                titleEdit.setEnabled(startType.equals("4") ? false : true);
                titleEditLayout.setVisibility(isNull(tempInfo.getTitle()) ? View.GONE : View.VISIBLE);
                findViewById(R.id.title_line).setVisibility(View.GONE);
            }
            return;
        } else {
            // The loaded body becomes the baseline that later saves compare against.
            oldContent = noteContent;
        }

        log_d("oldContent==>" + oldContent);


        // The raw text goes in first; each tag found below is later replaced in place by a card,
        // located by its exact text.
        tempEdit.setText(noteContent);

        titleEdit.setText(tempInfo.getTitle());
        titleEdit.setEnabled(startType.equals("4") ? false : true);
        findViewById(R.id.title_line).setVisibility(View.VISIBLE);
        titleEditLayout.setVisibility(isNull(tempInfo.getTitle()) ? View.GONE : View.VISIBLE);

        if (startType.equals("4")) {
            tempText.setText(noteContent);
        }
        Pattern pattern = Pattern.compile("<img src.*?/>");
        Matcher matcher = pattern.matcher(noteContent);

        // Each <img> tag counts as one pending file and is handed to addImageView with the tag
        // itself as the text to replace.
        while (matcher.find()) {
            fileCount++;
            String imgFields = matcher.group();
            imgFields.replace("'", "");
            String imgUrl = NoteAttachmentUtils.getImagePath(imgFields);
            log_d("imgUrl==>" + imgUrl);
            addImageView(imgUrl, imgFields);
        }

        Pattern audioPattern = Pattern.compile("<audio src.*?</audio>");
        Matcher audioMatcher = audioPattern.matcher(noteContent);
        audioFiles.clear();
        // Audio tags are handled by form: a "note/" key is downloaded, through recode_down when
        // the tag has no duration and recode_mulit otherwise; an http URL loses its fixed host
        // prefix and goes to recode_down; a local path whose file exists is inserted after 200 ms,
        // and any other path is fetched through recode_mulit.
        while (audioMatcher.find()) {
            fileCount++;
            String audioPath = audioMatcher.group();
            log_d("audioPath==>" + audioPath);
            final AudioInfo info = new AudioInfo(audioPath);
            // Offsets are those of the tag within the raw content at load time.
            info.setStartPosition(audioMatcher.start());
            info.setEndPosition(audioMatcher.end());
            audioFiles.add(info);
            final String path = audioPath;
            if (audioPath.indexOf("note/") >= 0) {
                if (isNull(info.getDuration())) {
                    voiceFileWebPath = audioPath.replace("<audio src='", "").replace("'></audio>", "");
                    voiceFileWebPath = voiceFileWebPath.replace("<audio src=\"", "").replace("\"></audio>", "");
                    recode_down(voiceFileWebPath);
                } else {
                    recode_mulit(info);
                }

            } else {
                if (audioPath.indexOf("http:") >= 0) {
                    voiceFileWebPathOrgin = audioPath;
                    voiceFileWebPath = audioPath.replace("<audio src='", "").replace("'></audio>", "");
                    voiceFileWebPath = voiceFileWebPath.replace("<audio src=\"", "").replace("\"></audio>", "");
                    // Only the host prefixes are removed, leaving the path that recode_down passes
                    // to getFileFromOss.
                    voiceFileWebPathOld = voiceFileWebPath.replace("http://203.0.113.68/", "").replace("http://203.0.113.66/", "");
                    recode_down(voiceFileWebPathOld);
                } else {
                    if (isNull(info.getPath())) {
                        recode_mulit(info);
                    } else {
                        File file = new File(info.getPath());
                        if (file.exists()) {
                            mhandler.postDelayed(new Runnable() {
                                public void run() {
                                    fileCount--;
                                    if (isNull(info.getDuration())) {
                                        inSertVoiceLayout(path);
                                    } else {
                                        info.setDuration(GetAudioDuration(info.getPath(), info));
                                        inSertVoiceLayout(info, info.getFullPath());
                                    }
                                }
                            }, 200);
                        } else {
                            recode_mulit(info);
                            continue;
                        }
                    }
                }
            }
        }

        Pattern attachFile = Pattern.compile("<attach src.*?</attach>");
        Matcher attachFileMatcher = attachFile.matcher(noteContent);

        while (attachFileMatcher.find()) {
            // Each <attach> tag counts as pending, and its card is inserted 200 ms later,
            // replacing the tag text held in attachmentFileWebPath when the runnable runs.
            fileCount++;
            attachmentFileWebPath = attachFileMatcher.group();
            attachmentFilePath = NoteAttachmentUtils.getFilePath(attachmentFileWebPath);
            attachmentFileWebPath.indexOf("note/");
            attachmentFileWebPath.indexOf("user_file/");
            mhandler.postDelayed(new Runnable() {
                public void run() {
                    fileCount--;
                    insertAttachmentFlileLayout(attachmentFileWebPath);
                }

            }, 200);
        }


        // A zero count here means there were no tags, so the editor (or the text view in share
        // mode) is shown at once instead of waiting for freshFileCount.
        if (fileCount == 0) {
            cancelProgressDialog();
            tempEdit.setVisibility(startType.equals("4") ? View.GONE : View.VISIBLE);
            tempText.setVisibility(startType.equals("4") ? View.VISIBLE : View.GONE);
        }
    }

    private String getFileName(String audioPath) {

        // Takes the first run of characters without '/' or '\' that ends in jpg, png or mp3, e.g.
        // "note/u/abc.jpg?x" gives "abc.jpg"; with no match the input is returned unchanged.
        Pattern pattern = Pattern.compile("[^/\\\\]+(jpg|png|mp3)");
        Matcher matcher = pattern.matcher(audioPath);

        while (matcher.find()) {
            audioPath = matcher.group();
            break;
        }
        return audioPath;
    }

    private void freshImageList(String piclists) {
        // An empty list string leaves mUpPics as it was; otherwise the list is replaced, and
        // entries that fail to parse are skipped.
        if (isNull(piclists)) return;
        JSONArray imagelist;
        try {
            mUpPics.clear();
            imagelist = new JSONArray(piclists);
            for (int i = 0; i < imagelist.length(); i++) {
                try {
                    mUpPics.add(new UpImages(imagelist.getJSONObject(i)));
                } catch (WrappedException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void mUpPicsToString() {
        // Two pictures in use give {"image0": ..., "image1": ...}, each value being that picture's
        // JSON string.
        JSONObject mJsonOB = new JSONObject();
        int i = 0;
        for (UpImages upfile : mUsePics) {
            try {
                mJsonOB.put("image" + i, upfile.getJsonString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            i++;
        }
        imageRecordPaths = mJsonOB.toString();
    }

    private void showDealTime(NoteInfo noteInfo) {
        noteDateTx.setVisibility(View.VISIBLE);
        // The last three characters are dropped when the value is longer than three, e.g.
        // "12:30:45" becomes "12:30".
        String timeStr = noteInfo.getDealTime();
        noteDateTx.setText(noteInfo.getDealTime());
        if (timeStr.length() > 3)
            noteDateTx.setText(timeStr.substring(0, timeStr.length() - 3));
    }

    private void hideSaveButton() {
        findViewById(R.id.save_note).setVisibility(View.GONE);
    }

    private void showSaveButton() {
        findViewById(R.id.save_note).setVisibility(View.VISIBLE);
    }

    private void showPopupMenu() {
        // At most nine pictures per note: with seven in the text the picker allows two more, with
        // nine it refuses. The result returns with request code 100 to dealImages.
        int maxnum = 9 - img_num;
        if (maxnum <= 0) {
            ToastUtil.showLongToast(mContext, "最多只能添加9张图片");
            return;
        }
        Intent mIntent = new Intent(mappContext, PictureSelActivity.class);
        mIntent.putExtra("maxselnum", maxnum);
        startActivityForResult(mIntent, 100);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    private void gotocamera_M() {
        // Permission request code 100 is separate from activity request code 100;
        // onRequestPermissionsResult maps it to the camera.
        if (ContextCompat.checkSelfPermission(NoteActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(NoteActivity.this, new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            gotocamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, is treated as a denial.
        if (requestCode == 100) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotocamera();
            } else {
                ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
            }
        } else if (requestCode == 101) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Record permission granted: recording starts and its card goes at the current
                // caret.
                insertVoice(tempEdit);
            } else {
                ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void gotoalbum() {
        // The album result returns with request code 1 and goes to album(), which scales each
        // picture.
        Intent intent = new Intent(mappContext, ImageSelActivity.class);
        intent.putExtra("maxnum", 4);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

	private void gotocamera() {
		// The capture is written to a timestamp-named .png in the app directory, and the path is
		// kept both in the field and in preferences.
		String fileName = CommonUtils.getTimestamp() + ".png";
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String appDir = FileUtil.getAppDir(this);
		imagePathByCamera = appDir + fileName;
		File file = new File(appDir);
		if (!file.exists()) {
			file.mkdir();
		}
		Uri photoUri = Uri.fromFile(new File(file, fileName));
		imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		PrefsUtil.putString2(mappContext, "approve_camear_path", imagePathByCamera);
		startActivityForResult(imageCaptureIntent, 2);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
		log_w("gotocamera  imagePathByCamera = "+ imagePathByCamera);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// NoteContentToOffice sees every result first, before this switch handles the codes used
		// here.
		NoteContentToOffice.handleActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
	
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				// After a picture comes back the editor regains focus and keyboard 500 ms later; a
				// cancelled capture shows the keyboard directly.
				doWhenPicDataback();
				camera();
			}else {
				mInputMethodManager.showSoftInput(tempEdit, 0);
			}
			break;
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				doWhenPicDataback();
				album(data);
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				Group selectGroup = data
						.getParcelableExtra("selgroup");
				SimpleUser selUser = data
						.getParcelableExtra("seluser");
				if (selectGroup != null) {
					share_mingpian(selectGroup);
				} else if (selUser != null) {
					share_mingpian(selUser);
				}
			}
			break;
		case 120:
			if (Build.VERSION.SDK_INT >= 23) {
				if (Settings.System.canWrite(mContext)) {
					handler.postDelayed(runnable_bright, 1200);
				}
			}
			break;
		case 4:
			// File manager result: only the first selected file is taken over, and setFileInfo
			// draws its card.
			if (data != null) {
				ArrayList<DdFileInfo> selectedFiles = data.getParcelableArrayListExtra("sendSelectedFiles");
				com.brirobex.filemanager.FileManagerHelper instance = com.brirobex.filemanager.FileManagerHelper.getInstance(mappContext);
				ArrayList<String> filePathList = new ArrayList<String>();
				if (selectedFiles != null && selectedFiles.size() > 0) {
					attachmentFils.clear();
					// only the first selected file is taken over
					Iterator<DdFileInfo> iterator = selectedFiles.iterator();
					if (iterator.hasNext()) {
						DdFileInfo info = iterator.next();
						attachmentFils.add(info);
						setFileInfo(info);
					}
					instance.addRecentFiles(filePathList, getUser_2().getId());
				}
			}
			break;
		case 100:
				if (resultCode == Activity.RESULT_OK) {
					doWhenPicDataback();
					// sendOrigin decides whether the chosen pictures are used as they are or
					// scaled first.
					boolean checkedOriginal = data.getBooleanExtra("sendOrigin", false);
					dealImages(data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT"), checkedOriginal);
				}
			break;
		}

	}

	private void doWhenPicDataback() {
		// 500 ms delay before refocusing the editor after returning from another screen.
		tempEdit.postDelayed(new Runnable() {

			@Override
			public void run() {
				tempEdit.requestFocus();
				mInputMethodManager.showSoftInput(tempEdit, 0);
			}
		}, 500);
	}

	private void camera() {
		// Falls back to the path stored in preferences when the field is empty.
		if (!isNull(imagePathByCamera)) {
			editImage(imagePathByCamera, 3);
		} else {
			String imagePath = PrefsUtil
					.getString2(mappContext, "approve_camear_path");
			if (!isNull(imagePath)) {
				editImage(imagePath, 3);
			}
		}
	}

	private void album(Intent data) {
		if (data != null) {
			ArrayList<String> imgPathList = data
					.getStringArrayListExtra("selimgs");
			if (imgPathList != null && imgPathList.size() > 0) {
				for (String imgPath : imgPathList) {
					editImage(imgPath, 3);
				}
			}
		}
	}

	private void dealImages(List<Uri> uris, boolean sendOrigin) {
		if (uris == null || uris.size() == 0) {
			return;
		}
		for (Uri uri : uris) {
			if (uri.getScheme().startsWith("file")) {//如果是以file://开头
				editImage(uri.getPath(), sendOrigin);
				continue;
			}
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String sign_img_path = cursor.getString(column_index);
			editImage(sign_img_path, sendOrigin);
		}
	}

	private void editImage(String imgPath, int i) {
		// The int argument is not read; pictures added through this overload are always scaled.
		editImage(imgPath, false);

	}

	private void editImage(String imgPath, boolean sendOrign) {
		// tempPath becomes the original path when sendOrign is true, else the path
		// ImageUtils.getScaledImage returns; the card is then inserted at the caret.
		if (sendOrign) {
			tempPath = imgPath;
		} else {
			tempPath = ImageUtils.getScaledImage(mappContext, imgPath);
		}
		addPic(tempPath);
	}

	private void addPic(String currentImagePath) {
		// The path is remembered in mPics and the card inserted at the editor caret once the
		// picture has loaded.
		log_w("addPic  imagePath="+currentImagePath);
		if (mPics == null) {
			mPics = new ArrayList<String>();
		}
		mPics.add(currentImagePath);
		addImageView(currentImagePath,"");
	}

	
	private void freshLayoutImage(String currentImagePath, UpImages upImages) {
		// After an upload the record joins mUpPics so refreshNoteContent counts it as in use, and
		// the card is drawn from the local file but tagged with the uploaded URL.
		mUpPics.add(upImages);
		log_d("添加新突破");
		addImageView(currentImagePath,upImages.getimgurl(),"");
		
	}

	
	private void addImageView(String imagePath, String imageTag) {
		if (!imagePath.contains("note/")) {
			if (imagePath.contains("http:")) {
				imagePath = imagePath.replace("http://203.0.113.68/", "").replace("http://203.0.113.66/", "");
			} else if (!imagePath.contains("file:")) {
				if (imagePath.startsWith("/")) {
					imagePath = "file://" + imagePath;
				}
			}
		}
		ImageLoader.getInstance().loadImage(imagePath, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imgUrl, View view,
							Bitmap bitmap) {
						fileCount--;
						insertIntoEditText(getBitmapImageMime(bitmap, imgUrl),
								imageTag);
						if (startType.equals("4")) {
							insertIntoTextView(
									getBitmapImageMime(bitmap, imgUrl),
									imageTag);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	public void addImageView(String imagePath,String imgPath, String imageTag) {
		// Same as the two-argument version, except the tag text is built from imgPath rather than
		// from the loaded URI.
		if (!imagePath.contains("note/")) {
			if (imagePath.contains("http:")) {
				imagePath = imagePath.replace("http://203.0.113.68/", "").replace("http://203.0.113.66/", "");
			} else if (imagePath.startsWith("/")) {
				imagePath = "file://" + imagePath;
			}
		}
		ImageLoader.getInstance().loadImage(imagePath, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {}

					@Override
					public void onLoadingComplete(String imgUrl, View view,
							Bitmap bitmap) {
						fileCount--;
						insertIntoEditText(
								getBitmapImageMime(bitmap, imgPath),
								imageTag);
						if (startType.equals("4")) {
							insertIntoTextView(
									getBitmapImageMime(bitmap, imgPath),
									imageTag);
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
	}

	/**
	 * 用于表明图片文件是否下载好
	 */
	protected void freshFileCount() {
		// Acts once, in detail or share mode, when the last pending file has been inserted: closes
		// the progress dialog, shows the matching view and scrolls to the top.
		if (isDetialStart && fileCount == 0) {
			cancelProgressDialog();
			isDetialStart = false;
			tempEdit.setVisibility(startType.equals("4")?View.GONE:View.VISIBLE);
			tempText.setVisibility(startType.equals("4")?View.VISIBLE:View.GONE);
			// Scrolling is posted so it runs after the new text has been laid out.
			allLayout.post(new Runnable() {

				@Override
				public void run() {
					allLayout.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
	}

	private SpannableString getBitmapImageMime(Bitmap bitmap, String imageTag) {
		// Span text is an <img> tag for the given path; an empty tag falls back to the voice tag.
		// If that text is already at the start of the current text, or preceded by a space, the
		// span covers it alone; otherwise, including when it is not found, a leading space is
		// added and the span starts at offset 1, e.g. "ab<img src='x'/>" gives " <img src='x'/>".
		String spanName = isNull(imageTag)?(isNull(voiceFileWebPathOrgin)?
				"<audio src='" + voiceFilePath
				+ "'></audio>":voiceFileWebPathOrgin):"<img src='"+imageTag+"'/>";  // 路径
		String str = startType.equals("4")?tempText.getText().toString():tempEdit.getText().toString();
		SpannableString ss = null;
		int offset = 0;
		if (!isNull(str)) {
			int index = str.indexOf(spanName);
			String frontIndexStr = index > 0?str.substring(index - 1, index):null;
			if (index == 0) {
				ss =  new SpannableString(spanName);
			} else if (" ".equals(frontIndexStr)) {
				ss =  new SpannableString(spanName);
			} else {
				offset = 1;
				str = " " + spanName;
				ss =  new SpannableString(str);
			}
		} else {
			ss =  new SpannableString(spanName);
		}

		// The picture is drawn at imgwidth with corner radius 10 and a gap of imgmargin above it.
		RoundedDrawable3 rd = new RoundedDrawable3(
				bitmap, 10, imgmargin, imgwidth);

		ImageClickableSpan imageSpan = new ImageClickableSpan(this, rd,
				imageTag);
		ss.setSpan(imageSpan, offset, offset+spanName.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	private SpannableString getBitmapMime(Bitmap bitmap, String imgUrl) {

		// Span text by kind: an empty imgUrl means the voice tag, "file" means an <attach> tag for
		// attachmentFilePath, anything else an <img> tag.
		String spanName = isNull(imgUrl)?(isNull(voiceFileWebPathOrgin)?
				"<audio src='" + voiceFilePath
				+ "'></audio>":voiceFileWebPathOrgin):(imgUrl.equals("file"))? "<attach src='" + attachmentFilePath
						+"'></attach>":"<img src='" + imgUrl
						+"'/>";  // 路径
		return getAudioSpannableString(bitmap, imgUrl, spanName, null);
	}

	private SpannableString getAudioBitmapMutil(Bitmap bitmap, String imgUrl,
			AudioInfo audioInfo) {
		// The audio card's text is the AudioInfo's full tag, so it replaces exactly that tag.
		String spanName = audioInfo.getFullPath();  // 路径
		return getAudioSpannableString(bitmap, imgUrl, spanName, audioInfo);
	}

	@NonNull
	private SpannableString getAudioSpannableString(Bitmap bitmap, String imgUrl,
			String spanName, AudioInfo audioInfo) {
		// Same leading-space rule as getBitmapImageMime. When an AudioInfo is given its offsets
		// are reset to where its text now is, which is -1 when it is not in the text yet.
		String str = startType.equals("4") ? tempText.getText().toString()
				: tempEdit.getText().toString();
		SpannableString ss = null;
		int offset = 0;
		if (!isNull(str)) {
			int index = str.indexOf(spanName);
			String frontIndexStr = index > 0?str.substring(index - 1, index):null;
			if (index == 0) {
				ss =  new SpannableString(spanName);
			} else if (" ".equals(frontIndexStr)) {
				ss =  new SpannableString(spanName);
			} else {
				offset = 1;
				str = " " + spanName;
				ss =  new SpannableString(str);
			}
			if (audioInfo != null) {
				audioInfo.setStartPosition(index);
				audioInfo.setEndPosition(index + spanName.length());
			}
		} else {
			ss =  new SpannableString(spanName);
		}
		
		// Audio and attachment cards are drawn at imgwidth with no corner rounding and no gap.
		RoundedDrawable3 rd = new RoundedDrawable3(bitmap, 0,
				0, imgwidth);

		ImageClickableSpan imageSpan = new ImageClickableSpan(this, rd,
				imgUrl, audioInfo, ss);
		ss.setSpan(imageSpan, offset, offset+spanName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	
	private void freshSelection(AudioInfo tempPlayerInfo) {
		// Moves the caret one past the end of the played tag and makes sure a newline sits there.
		// Example: a 30-character tag at 10 gives 41; with text length 40 a newline is appended,
		// otherwise one is inserted at 40 unless already present.
		if (tempPlayerInfo == null || isNull(tempPlayerInfo.getFullPath())) {
			tempCusorPosition = tempEdit.getText().toString().indexOf(voiceFileWebPathOrgin);
			tempCusorPosition = tempCusorPosition + voiceFileWebPathOrgin.length() + 1;
			
		} else {
			tempCusorPosition = tempEdit.getText().toString().indexOf(tempPlayerInfo.getFullPath());
			tempCusorPosition = tempCusorPosition + tempPlayerInfo.getFullPath().length() + 1;
		}
		if (tempCusorPosition > tempEdit.length()) {
			tempEdit.append("\n");
			
		} else {
			if (tempEdit.getText().charAt(tempCusorPosition - 1) != '\n') {
				
				tempEdit.getText().insert(tempCusorPosition-1, "\n");
			}
		}
		tempEdit.setSelection(tempCusorPosition);
	}

	private void startPlayAudio(final AudioInfo audioInfo, final ImageClickableSpan imageClickableSpan) {
		// The previous audio's card is redrawn in its idle state before the new one becomes
		// current.
		if (tempPlayerInfo != null) {
			isPause =  false;
			isPlayerStart =  false;
			freshAudioStatus(imageClickableSpan, false);
		}
		tempPlayerInfo = audioInfo;
		if (audioRecordUtil == null) {
			audioRecordUtil = AudioController.getInstance(this);
		}
		// Status callbacks update the pause and start flags and redraw the card 100 ms later on
		// the UI thread; completion hides the player view.
		audioRecordUtil.setPlayStatusListener(new AudioController.PlayStatusListener() {
			
			@Override
			public void updateMediaPlayTime(int time) {
				playertime = time;
			}
			
			@Override
			public void onPlayComplete() {
				audioplayerview.setVisibility(View.GONE);
				
			}
			
			@Override
			public void updatePlayStatus(String status) {
				isPause = status.equals("pause");
				isPlayerStart = "start".equals(status);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						tempEdit.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								freshAudioStatus(imageClickableSpan, true);
							}
						}, 100);
					}
				});
			}
		});
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Plays the AudioInfo's file when it has one, otherwise voiceFilePath with
					// voiceLength; any failure, including an unparseable duration, is only
					// printed.
					audioRecordUtil.playSingle(audioplayerview, 
							audioInfo != null && audioInfo.getPath() != null?audioInfo.getPath():voiceFilePath
									, "", 0, 
							audioInfo == null?Integer.parseInt(voiceLength):Integer.parseInt(audioInfo.getDuration()), "task");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void freshAudioStatus(ImageClickableSpan imageClickableSpan,
			boolean isRepeat) {
		if (tempPlayerInfo != null) {
			freshAudioStatus(imageClickableSpan, isRepeat, tempPlayerInfo.getDuration());
		}
	}

	private void freshAudioStatus(ImageClickableSpan imageClickableSpan,boolean isRepeat, String duration) {
		// Redraws the current audio's card by replacing its tag text with a fresh span; the caret
		// is restored, or moved past the card when it was inside the tag. In share view the
		// read-only text view is updated instead.
		tempCusorPosition = tempEdit.getSelectionStart();
		SpannableString spannableStringTemp = getAudioBitmapMutil(createVoiceDrawble(mContext, duration, isRepeat), "", tempPlayerInfo);
		if (startType.equals("4")) {
			int startIndex= tempText.getText().toString().indexOf(tempPlayerInfo.getFullPath());
			if (startIndex != -1) {
				SpannableStringBuilder finalSpanabel = new SpannableStringBuilder(
						tempText.getText());
				finalSpanabel.replace(startIndex, startIndex + tempPlayerInfo.getFullPath().length(), spannableStringTemp);
				tempText.setText(finalSpanabel);
			}
		} else {
			Editable text = tempEdit.getText();
			int startIndex= text.toString().indexOf(tempPlayerInfo.getFullPath());
			if (startIndex != -1) {
				text.replace(startIndex, startIndex + tempPlayerInfo.getFullPath().length(), spannableStringTemp);
				tempEdit.setText(text);
				
				if (tempCusorPosition >= startIndex && tempCusorPosition <= startIndex + tempPlayerInfo.getFullPath().length()) {
					freshSelection(tempPlayerInfo);
				} else {
					tempEdit.setSelection(tempCusorPosition);
				}
			}
		}
	}

	public void onAudioImageSpanClick(AudioInfo startAudioInfo) {}

	
	private void insertIntoEditText(SpannableString spannableStringTemp) {
		// Inserts an attachment or voice card at selectionStart, saved before leaving for the
		// picker. Existing <attach> tags are removed first, so the note keeps at most one
		// attachment.
		Editable text = tempEdit.getText();
		Pattern pattern = Pattern.compile("<attach src.*?</attach>");
		Matcher m = pattern.matcher(text);
		while (m.find()) {
			tempEdit.setText(text.toString().replace(m.group(), ""));
			tempEdit.setSelection(m.start());
		}
			
		int startIndex = selectionStart;
		// A newline just before the insertion point is removed when the point is past index 1, so
		// the card takes the place of that line break; a newline is then always added after the
		// card.
		if (startIndex > 1) {
			String temp = text.toString().substring(startIndex-1, startIndex);
			if (temp.equals("\n")) {
				text.replace(startIndex - 1, startIndex, "");
				startIndex -= 1;
			}
		}
		text.insert(startIndex, spannableStringTemp);
		try {
			// throws when nothing follows the inserted span
			text.toString().substring(startIndex
					+ spannableStringTemp.length(), startIndex
					+ spannableStringTemp.length() + 1);
			text.insert(startIndex + spannableStringTemp.length(), "\n");
		} catch (IndexOutOfBoundsException e) {
			text.insert(startIndex + spannableStringTemp.length(), "\n");
		}
		tempEdit.setText(text);
		// The caret goes just after the card's trailing newline.
		tempEdit.setSelection(startIndex + spannableStringTemp.length() + 1 );
		tempEdit.post(new Runnable() {
			
			@Override
			public void run() {
				// Cleared on the next turn of the message loop so onPause saves again.
				isInserImgClick = false;
			}
		});
		
	}

	
	private void insertIntoTextView(SpannableString spannableStringTemp, String index) {
		// For share view: the first occurrence of the placeholder is cut out and the card put in
		// its place, then the pending count is checked.
		int startIndex = tempText.getText().toString().indexOf(index);
		SpannableStringBuilder finalSpanabel = new SpannableStringBuilder(
				tempText.getText());
		finalSpanabel.replace(startIndex, startIndex + index.length(), "");
		finalSpanabel.insert(startIndex, spannableStringTemp);
		tempText.setText(finalSpanabel);
		freshFileCount();
	}

	/**
	 * With an empty placeholder the span goes in at the caret. Otherwise the placeholder text is
	 * removed and the span takes its place. A placeholder that is not found gives -1; nothing is
	 * removed and the -1 check resets startIndex to 0.
	 */
	private void insertIntoEditText(SpannableString spannableStringTemp, String index) {
		Editable text = tempEdit.getText();
		int startIndex = isNull(index)?tempEdit.getSelectionStart():
			 text.toString().indexOf(index);
		if (!isNull(index) && startIndex != -1) {
			
			 text.replace(startIndex, startIndex + index.length(),
					"");
		}
		if (startIndex == -1) {
			startIndex = 0;
		} else {
			// Example: placeholder at 12 with '\n' at 11: the newline is removed and the card goes
			// at 11. A newline after the card is added only if the next character is not already
			// one.
			if (startIndex > 1) {
				String temp = text.toString().substring(startIndex-1, startIndex);
				if (temp.equals("\n")) {
					text.replace(startIndex - 1, startIndex, "");
					startIndex -= 1;
				}
			}
		}
		text.insert(startIndex, spannableStringTemp);
		try {
			String item = text.toString().substring(startIndex
					+ spannableStringTemp.length(), startIndex
					+ spannableStringTemp.length() + 1);
			if (!item.equals("\n")) {
				text.insert(startIndex + spannableStringTemp.length(), "\n");
			}
		} catch (IndexOutOfBoundsException e) {
			text.insert(startIndex + spannableStringTemp.length(), "\n");
		}
		tempEdit.setText(text);
		tempEdit.setSelection(startIndex + spannableStringTemp.length() + 1 );
		// Each insert may be the last pending file, so the reveal check runs here.
		freshFileCount();
	}

	
	public void noteToTask(View v) {
		// The text is re-parsed before the confirmation; confirming with a null target converts
		// the note to a task after checking it has text.
		refreshNoteContent();
		tipsdialog(new SpannableString("确定将其\n转化为“任务”吗？\n"
				+ "PS:图片和语音暂不支持转化为“任务”"), null);
		MobclickAgent.onEvent(mappContext, "note_convert_to_task");
	}

	private String refreshNoteContent(boolean shouldSend) {
		// Passing true returns the raw text; false strips the media tags.
		String content = tempEdit.getText().toString();
		return removeContentUrl(shouldSend, content);
		
	}

	/**
	 * 去掉图片、语音和附件标签
	 */
	private String removeContentUrl(boolean shouldSend, String content) {
		// With shouldSend false the non-greedy patterns remove each tag, e.g. "a<img
		// src='x'/>b<audio src='y'></audio>" becomes "ab".
		return shouldSend?content:content.replaceAll("<img src.*?/>", "")
				.replaceAll("<audio src.*?</audio>", "")
				.replaceAll("<attach src.*?</attach>", "");
	}

    //事件相关函数
    @Override
    public void onClick(View v) {
        // Every click is ignored while the share popup is fading out.
        if (isShareDissmissing) {
        } else {
     switch (v.getId()) {
                case R.id.save_note: // 保存note（文本信息）
                    // Saving someone else's note: entry "4" and doWithDoneBtnClick add it as a new
                    // note of the user's own.
                    saveneedDialog = true;
                    entry = "4";
                    doWithDoneBtnClick();
                    break;
                case R.id.share_third: // 分享note（文本信息）
                    // The share menu opens only when body or title has text; a toast explains
                    // otherwise.
                    noteContent = tempEdit.getText().toString();
                    if (!isContentEmpty()) {
                        showshareMenu(v);
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("entry", "button");
                        MobclickAgent.onEvent(mContext, "share_note",
                                hashMap);
                    }
                    break;
                case R.id.temp1: // 分享到朋友圈
                    if (sharepopmenmnu != null) {
                        popmenuAnimationDissmiss();
                    }
                    // External share: the note is saved first, and the matching save-success
                    // broadcast continues through onSendSuccess, share_Note and sentTextShare.
                    isShareNote = true;
                    shareType = WechatMoments.NAME;
                    doPushOrSaveNote();
                    showProgressDialog("正在生成链接");
                    HashMap<String, String> hashMap_1 = new HashMap<String, String>();
                    hashMap_1.put("entry", "wechatcircle");
                    MobclickAgent.onEvent(mContext, "share_note", hashMap_1);
                    break;
                case R.id.temp2: // 分享到微信好友
                    if (sharepopmenmnu != null) {
                        popmenuAnimationDissmiss();
                    }
                    isShareNote = true;
                    shareType = Wechat.NAME;
                    doPushOrSaveNote();
                    showProgressDialog("正在生成链接");
                    HashMap<String, String> hashMap_2 = new HashMap<String, String>();
                    hashMap_2.put("entry", "weixin");
                    MobclickAgent.onEvent(mContext, "share_note", hashMap_2);
                    break;
                case R.id.temp3: // 分享到QQ好友
                    if (sharepopmenmnu != null) {
                        popmenuAnimationDissmiss();
                    }
                    isShareNote = true;
                    shareType = QQ.NAME;
                    doPushOrSaveNote();
                    showProgressDialog("正在生成链接");
                    HashMap<String, String> hashMap_3 = new HashMap<String, String>();
                    hashMap_3.put("entry", "qq");
                    MobclickAgent.onEvent(mContext, "share_note", hashMap_3);
                    break;
                case R.id.temp4: // 分享给选中的好友
                    if (sharepopmenmnu != null) {
                        popmenuAnimationDissmiss();
                    }
                    // Chat share: a person or group is picked first (request code 3), then
                    // confirmed in tipsdialog before saving.
                    shareType = "dingding";
                    selonemember();
                    HashMap<String, String> hashMap_4 = new HashMap<String, String>();
                    hashMap_4.put("entry", "dfriend");
                    MobclickAgent.onEvent(mContext, "share_note", hashMap_4);
                    break;
                case R.id.donebtn: // 点击发送按钮
                    // needDialog lets the save reply show the one-time saved dialog.
                    needDialog = true;
                    isdonebtnclick = true;
                    doPushOrSaveNote();
                    break;
                case R.id.button_title_left: // 点击返回按钮时候自动保存
                    needFinish = true;
                    // While the recorder reports it is active, closing is left to the recording
                    // completion handlers, which check needFinish; otherwise the screen closes now
                    // when nothing changed, or 500 ms after the save.
                    boolean inMovement = audioRecordUtil != null && audioRecordUtil.isPlaying(); // 是否在播放状态
                    doWhenBackClick();
                    if (!inMovement) {
                        if (getRealContent(oldContent).equals(getRealContent(noteContent))) {
                            if (isTitleChange()) {
                                finish();
                            } else {
                                delayedToFinish();
                            }
                        } else {
                            delayedToFinish();
                        }
                    }
                    break;
                case R.id.helpimg: // 打开新手教程
                case R.id.note_help_btn:
                    Intent intent_02 = new Intent(mappContext, ShouceActivity.class);
                    intent_02.putExtra("type", 10);
                    startActivity(intent_02);
                    break;
                case R.id.tips_note_layout:
                    doWhenTipsHelpBtnClick();
                    break;
                case R.id.bx_addFile: // 添加附件
                    // At most one attachment; the file manager returns with request code 4, and
                    // the size limit 20971520 bytes is 20 × 1024 × 1024.
                    if (!attachmentFils.isEmpty()) {
                        ToastUtil.showLongToast(mContext, "只能添加一个文件!");
                    } else {
                        dowhenInsertFileclick();
                        FileManagerHelper.openFileManager(NoteActivity.this,
                                4, getUser_2().getId(),
                                20971520L, // 20M
                                1);
                    }
                    break;
                case R.id.totask: // 转为任务
                    if (sharepopmenmnu != null) {
                        popmenuAnimationDissmiss();
                    }
                    // The emptiness check runs on noteContent with spaces and newlines removed;
                    // media tags are still in it, so a note with only a picture passes.
                    String str_task = noteContent.replace(" ", "");
                    str_task = str_task.replace("\n", "").trim();
                    if (TextUtils.isEmpty(str_task)) {
                        Toast.makeText(mContext, "没有可以转换的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        turnToTask();
                    }
                    break;
                case R.id.toapprove: // 转为审批
                    if (sharepopmenmnu != null) {
                        popmenuAnimationDissmiss();
                    }
                    String str_approve = noteContent.replace(" ", "");
                    str_approve = str_approve.replace("\n", "").trim();
                    if (TextUtils.isEmpty(str_approve)) {
                        Toast.makeText(mContext, "没有可以转换的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        NoteContentToOffice.turnToApprove(this, getOfficeContent(),
                                getUser_2());
                    }
                    break;
                case R.id.toreport: // 转为汇报
                    if (sharepopmenmnu != null) {
                        popmenuAnimationDissmiss();
                    }
                    String str_report = noteContent.replace(" ", "");
                    str_report = str_report.replace("\n", "").trim();
                    if (TextUtils.isEmpty(str_report)) {
                        Toast.makeText(mContext, "没有可以转换的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        NoteContentToOffice.turnToReport(this, getOfficeContent(),
                                getUser_2());
                    }
                    break;
                case R.id.togonggao: // 转为公告
                    if (sharepopmenmnu != null) {
                        popmenuAnimationDissmiss();
                    }
                    String str_gonggao = noteContent.replace(" ", "");
                    str_gonggao = str_gonggao.replace("\n", "").trim();
                    if (TextUtils.isEmpty(str_gonggao)) {
                        Toast.makeText(mContext, "没有可以转换的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        // Announcements receive the tag-stripped text directly; the other
                        // conversions get the same through getOfficeContent.
                        NoteContentToOffice.turnToGonggao(this,
                                refreshNoteContent(false), "", getUser_2());
                    }
                    break;
                case R.id.change_to_softinput:
                    // 点击切换键盘
                    initVoiceLayout();
                    break;
                case R.id.hide_voice_record:
                    // 点击切换键盘
                    initVoiceLayout();
                    break;
                case R.id.del_vocie_btn: // 删除录音文件
                    deleVoiceView();
                    break;
                case R.id.work_pic: // 插入图片
                    insertPic(v);
                    break;
                case R.id.work_voice: // 录音
					// Without the runtime permission the request is made and the result continues
					// as code 101; with it, the app-level check decides.
					if (ContextCompat.checkSelfPermission(
							this, Manifest.permission.RECORD_AUDIO)
							!= PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(
								this, new String[] {Manifest.permission.RECORD_AUDIO}, 101);
						break;
					}
					if(!isRecordEnable){
						isRecordEnable = BaseUtil.isHasRecordPermission(this);
					}
					if(isRecordEnable){
						insertVoice(v);
					}else {
						ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
					}

                    break;
                default:
                    break;
              }
        }
    }

    /**
     * 把录音插入便签内容并关闭录音布局
     */
    private void insertVoiceToContent(AudioInfo audioInfo) {
        deleVoiceView();
        // An empty id inserts the card at the editor's current caret, and initVoiceLayout then
        // hides the recorder.
        inSertVoiceLayout(audioInfo, "");
        initVoiceLayout();
    }

    private void dowhenInsertFileclick() {
        // Marks that the user is leaving for a picker so onPause does not save, and remembers the
        // caret for the insertion.
        isInserImgClick = true;
        selectionStart = tempEdit.getSelectionStart();
        hideSoftInput();
    }

     /**
     * 设置屏幕亮度
     */
    private void set_brightness() {
        // In automatic mode the window is dimmed to 0.05 and the system setting is left alone; in
        // manual mode the system brightness is animated from its current value (125 if missing) to
        // 0. restore_brightness undoes either.
        ContentResolver resolver = getContentResolver();
        try {
            log_w("mlp, old_brightness_value ="+old_brightness_value);
            //先获取用户手机屏幕调节模式
            old_brightness_mode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
            log_w("mlp, old_brightness_mode ="+old_brightness_mode);
            if(old_brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){//自动调节亮度模式
                old_brightness_auto_adj = Settings.System.getFloat(resolver, "screen_auto_brightness_adj");
                //将窗口亮度调低
                start_brightness_animator_adj();
            } else {//手动调节模式或者其他未知模式
                //先获取屏幕当前亮度值
                old_brightness_value = Settings.System.getInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS, 125);
                // 使用一个动画过程渐渐将亮度值调节自使用APP需要的亮度值
                start_brightness_animator_int();
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void restore_brightness() {
        // Automatic mode is undone by clearing the window override (-1 means follow the system);
        // manual mode by writing the saved value back. The mode is reset to -2 so this runs once.
        if(animator_brightness != null && animator_brightness.isRunning()){
            animator_brightness.cancel();
        }
        if(old_brightness_mode != -2){//不是未知错误
            ContentResolver resolver = getContentResolver();
            if(old_brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {//自动调节亮度模式
                //恢复系统默认亮度
                Window localWindow = getWindow();
                WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
                localLayoutParams.screenBrightness = -1.0f;
                localWindow.setAttributes(localLayoutParams);
            } else {//手动调节模式或者其他未知模式
                //回复之前的屏幕亮度值
                Settings.System.putInt(resolver,
                        Settings.System.SCREEN_BRIGHTNESS, old_brightness_value);
            }
            old_brightness_mode = -2;
        }
    }

    private void start_brightness_animator_int() {
        // Linear fall to 0 over 2000 ms, written to the system setting on every frame; from 125
        // that is about 62 levels per second.
        animator_brightness = ValueAnimator.ofInt(old_brightness_value, 0);
        animator_brightness.setDuration(2000);
        animator_brightness.setRepeatCount(0);/*0不循环*/
        animator_brightness.setInterpolator(new LinearInterpolator());
        animator_brightness.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer h = (Integer) animation.getAnimatedValue();
                log_w("mlp, set  SCREEN_BRIGHTNESS h="+h);
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, h);//0~255
            }
        });
        animator_brightness.start();
    }

    private void start_brightness_animator_adj() {
        Window localWindow = getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        // Window-level override only, in the 0.0 to 1.0 range; restore_brightness clears it.
        localLayoutParams.screenBrightness = 0.05f;//0.0~1.0
        localWindow.setAttributes(localLayoutParams);
    }

    /**
     * 处理新手引导按钮点击事件
     */
    private void doWhenTipsHelpBtnClick() {
        // The guide counts as seen once opened, so the red dot stays hidden.
        PrefsUtil.putBoolean2(mappContext, "guide_yindao_note_opt", true);
        helpRedPointImg.setVisibility(View.GONE);
        showTipsGuide();
    }

    private void deleVoiceView() {
        if(mPlayer!=null&&mPlayer.isPlaying()){
        }
        // Resets the recorder view to its idle state with no pending recording.
        recode_ani.setBackgroundResource(R.drawable.recode_idle);
        recordTx.setText("点击开始录音");
        sendVoiceBtn.setVisibility(View.INVISIBLE);
        deleteVoiceBtn.setVisibility(View.GONE);
    }

    private void insertVoice(View view) {
        // The caret is remembered and the insert flag set before recording starts.
        selectionStart = tempEdit.getSelectionStart();
        isInserVoiceClick = true;// 是否点击了插入语音按钮
        showRecordVoicePopwindow();// 弹出录音view
    }

    private void BtnClickOfRecordVoice_M(View view) {
		// Only requests the record permission; the grant continues as code 101.
		if (ContextCompat.checkSelfPermission(
				this, Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(
					this, new String[] {Manifest.permission.RECORD_AUDIO}, 101);
		}
    }

    /**
     * 插入录音
     *
     */
    private void inSertVoiceLayout() {
        // Voice card for the single-recording path; the one-argument insertIntoEditText puts it at
        // selectionStart and also removes any <attach> tags.
        Bitmap voiceBitmap = createVoiceDrawble(NoteActivity.this, voiceLength);
        if (voiceBitmap != null) {
            insertIntoEditText(getBitmapMime(voiceBitmap, ""));
        }
    }

    /**
     * 还原录音内容
     */
    private void inSertVoiceLayout(AudioInfo audioInfo, String id) {
        // id is the existing tag text to replace, or empty to insert at the caret; in share view
        // the read-only text is updated too.
        Bitmap voiceBitmap = createVoiceDrawble(NoteActivity.this, audioInfo.getDuration());
        if (voiceBitmap != null) {
            SpannableString spanString = getAudioBitmapMutil(voiceBitmap, "", audioInfo);
            insertIntoEditText(spanString, id);
            if (startType.equals("4")) {
                insertIntoTextView(spanString, id);
            }
        }
    }

    private void inSertVoiceLayout(String id) {
        // Card drawn with isPlay false for the voiceLength recording, replacing id.
        Bitmap voiceBitmap = createVoiceDrawble(NoteActivity.this, voiceLength, false);
        if (voiceBitmap != null) {
            SpannableString bitmapMime = getBitmapMime(voiceBitmap, "");
            insertIntoEditText(bitmapMime, id);
            if (startType.equals("4")) {
                insertIntoTextView(bitmapMime, id);
            }
        }
    }

    private Bitmap createVoiceDrawble(Context context, String duration) {
        return createVoiceDrawble(context, duration, true);
    }

    private Bitmap createVoiceDrawble(Context context, String duration, boolean isPlay){
        // Renders the voice card layout off screen into a bitmap. Height is 52.5 dp plus 20 dp,
        // each rounded: at density 2.0 that is 105 + 40 = 145 px; width is the screen minus
        // margin_30 on both sides. The drawing cache is copied before it is destroyed, and
        // duration must be numeric.
        View view = LayoutInflater.from(context).inflate(R.layout.message_inner_voice_player, null);
        view.setLayoutParams(tempEdit.getLayoutParams());
        int voice_time = Integer.parseInt(duration);
        ((TextView) view.findViewById(R.id.audio_duration)).setText(BaseUtil.getTimeString(voice_time));
        //每次刷新都修改是否在播放
        ImageView audioView = (ImageView) view.findViewById(R.id.ico_audio);
        // Icon rule: hidden once playing has started, hidden when media is playing and this card
        // is drawn for playing, otherwise shown with the play icon unless paused.
        if(isPlayerStart){
            //都隐藏
            audioView.setVisibility(View.GONE);
        } else if(audioRecordUtil!=null&&audioRecordUtil.isMediaPlaying()&&isPlay){
            audioView.setImageResource(R.drawable.audio_stop_icon);
            audioView.setVisibility(View.GONE);
        } else {
            audioView.setImageResource(R.drawable.audio_play_icon);
            audioView.setVisibility(isPause?View.GONE:View.VISIBLE);
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int padding = (int) (52.5 * dm.density+0.5)+(int)(20 * dm.density+0.5f);
        int margin = (int)(context.getResources().getDimension(R.dimen.margin_30) + 0.5f);
        int width = dm.widthPixels  - margin * 2;
        int height = padding;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if(bitmap !=null){
            bitmap=bitmap.copy(Bitmap.Config.ARGB_8888, false);
            view.destroyDrawingCache();
        }else{
            view.destroyDrawingCache();
        }
        return bitmap;

    }

    private Bitmap createImgDrawble(View file_View, String imgUrl) {

        boolean canDo = false;
        UpImages upImages = null;
        for (int i = 0; i < mUpPics.size(); i++) {
            String url = mUpPics.get(i).getimgurl();
            url = getFileName(url);
            String urlBig = mUpPics.get(i).getimgurlbig();
            urlBig = getFileName(urlBig);
            String imgName = getFileName(imgUrl);
            if (imgName.equals(url) || imgName.equals(urlBig)) {
                upImages = mUpPics.get(i);
                break;
            }
        }
        if (upImages == null)
            canDo = false;
        else
            canDo = true;
        Bitmap bitmap = null;
        if (canDo) {
            int width = Integer.parseInt(upImages.getwidth());
            int height = Integer.parseInt(upImages.getheight());
            int ab = tempEdit.getWidth();
            int heightreal = (height * ab) / width;
            int heightSpec = View.MeasureSpec.makeMeasureSpec(heightreal,
                    View.MeasureSpec.EXACTLY);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(tempEdit.getWidth(),
                    View.MeasureSpec.EXACTLY);
            file_View.measure(widthSpec, heightSpec);
            file_View.layout(0, 0, file_View.getMeasuredWidth(),
                    file_View.getMeasuredHeight());
            file_View.buildDrawingCache();
            Bitmap bitmaps = file_View.getDrawingCache();
            if (bitmaps != null) {
                bitmap = bitmaps.copy(Bitmap.Config.ARGB_4444, true);
                file_View.destroyDrawingCache();
            } else {
                file_View.destroyDrawingCache();
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    // 选择人员名单
    private void selonemember() {
        // The chosen person or group returns with request code 3 to share_mingpian.
        Intent intent_02 = new Intent(mContext, SelOneActivity.class);
        startActivityForResult(intent_02, 3);
    }

    /**
     * 关闭录音布局
     */
    private void initVoiceLayout() {
        actionLayout.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.GONE);
    }

    /**
     * 插入图片
     *
     * @param v
     */
    public void insertPic(View v) {
        dowhenInsertFileclick();
        showPopupMenu();
    }

    protected void tipsdialog(Spannable message,final BaseManager shareInfo) {
        // Confirm dialog shared by task conversion (null target) and chat share; confirming a
        // share in share view sends the existing ShareInfo, otherwise the note is saved first.
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面
        window.setContentView(R.layout.dialog_my4);
        window.setWindowAnimations(R.style.dialog_style_top);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        msg.setText(message);
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dlg.dismiss();
            }
        });
        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if(shareInfo==null){//转为任务
                    String content = refreshNoteContent(false);
                    if (TextUtils.isEmpty(content)
                            && TextUtils.isEmpty(titleEdit.getText()
                            .toString())) {
                        ToastUtil.showLongToast(mContext, "内容中没有文字");
                        return;
                    }
                    turnToTask();
                }else {//分享
                    isShareNote=true;
                    showProgressDialog("正在生成链接");
                    if (startType.equals("4")) {
                        sentTextShare(tempShareInfo);
                    } else {
                        doPushOrSaveNote();
                    }
                }

            }
        });
    }

    protected void turnToTask() {
        NoteContentToOffice.turnToTask(this, getOfficeContent(), getUser_2());
    }

    /**
     * 校验分享和发送按钮变灰
     */

    private void selectChangeModel() {
        // Trimmed text decides: whitespace alone in both fields keeps both buttons disabled.
        if (tempEdit.getText().toString().trim().isEmpty()
                && titleEdit.getText().toString().trim().isEmpty()) {
            findViewById(R.id.share_third).setEnabled(false);
            sendBtn.setEnabled(false);
        } else {
            findViewById(R.id.share_third).setEnabled(true);
            sendBtn.setEnabled(true);

        }
    }

    /**
     * 关闭录音的时候
     *
     */
    private void closeMediaLayout() {
        // Stops recording and its animation and shows meeting mode again.
        if (mPlayer != null && mPlayer.isPlaying()) {
            recode_ani.setBackgroundResource(R.drawable.recode_new_play);
        }
        try {
            stop_record();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	/** 分享按钮菜单 显示 */
	private void showshareMenu(View shareBtn) {

		// The popup and its listeners are built once and reused. It is placed over the share
		// button by offsetting the drop-down by the button's negative height, then the backdrop
		// fades in and the content slides up.
		hideSoftInput();

		if (sharepopmenmnu == null) {
			sharepopmenmnu = new PopupWindow(mContext);
			sharepopmenmnu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			sharepopmenmnu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());
			sharepopmenmnu.setFocusable(true);

			mViewGroup = (ViewGroup) LayoutInflater.from(mappContext).inflate(R.layout.note_popupshare, null);
			mViewGroup.setFocusable(true);
			mViewGroup.setOnKeyListener(new android.view.View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean mbool = false;

					// Back inside the popup starts the animated close instead of dismissing at
					// once.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						popmenuAnimationDissmiss();
						mbool = true;
					}
					return mbool;
				}

			});

			View toFriendBtn = mViewGroup.findViewById(R.id.temp1);
			View toWeixinBtn = mViewGroup.findViewById(R.id.temp2);
			View toWeixinFavorite = mViewGroup.findViewById(R.id.temp3);
			View toWeixinMoments = mViewGroup.findViewById(R.id.temp4);

			bgContainerLayout = (LinearLayout) mViewGroup.findViewById(R.id.pop_layout_bg);
			shareContentLayout = (LinearLayout) mViewGroup.findViewById(R.id.share_content_layout);

			upview = mViewGroup.findViewById(R.id.upview);
			upview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setClickable(false);
					popmenuAnimationDissmiss();
				}
			});

			toFriendBtn.setOnClickListener(this);
			toWeixinBtn.setOnClickListener(this);
			toWeixinFavorite.setOnClickListener(this);
			toWeixinMoments.setOnClickListener(this);

			mViewGroup.findViewById(R.id.toreport).setOnClickListener(this);
			mViewGroup.findViewById(R.id.totask).setOnClickListener(this);
			mViewGroup.findViewById(R.id.togonggao).setOnClickListener(this);
			mViewGroup.findViewById(R.id.toapprove).setOnClickListener(this);

			sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);
			sharepopmenmnu.setOnDismissListener(mDismissListener);

			sharepopmenmnu.setContentView(mViewGroup);

		}

		int shareBtnHigh = shareBtn.getHeight();

		bgContainerLayout.setBackgroundColor(this.getResources().getColor(R.color.transhalf));
		sharepopmenmnu.showAsDropDown(shareBtn, 0, 0 - shareBtnHigh);

		bgContainerLayout.setVisibility(View.VISIBLE);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		bgContainerLayout.setAnimation(animation);

		shareContentLayout.setVisibility(View.VISIBLE);
		animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

		});

		shareContentLayout.setAnimation(animation);

		upview.setClickable(true);

	}

	/** 分享按钮菜单 消失 */
	private void popmenuAnimationDissmiss() {
		// Hides the content and backdrop with slide and fade animations; the popup itself is
		// dismissed only when the fade ends, and isShareDissmissing blocks clicks until then.
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isShareDissmissing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isShareDissmissing = false;
				bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
				sharepopmenmnu.dismiss();
			}
		});
		shareContentLayout.setVisibility(View.INVISIBLE);
		shareContentLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_out));

		bgContainerLayout.setVisibility(View.INVISIBLE);

		bgContainerLayout.setAnimation(animation);
	}

	private void setwindowalpha(float alpha) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = alpha;
		getWindow().setAttributes(params);
		// Dimming behind the window is on for alpha below 1 and off at full opacity.
		if (alpha < 1)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 添加Flag，变暗周围内容
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 清除Flag，变亮周围内容
	}

	private void showShare(boolean silent, String platform, boolean showContentEdit, boolean showNotification,
			boolean needImage, ShareInfo info) {
		// Does nothing unless showNotification is true. The link is the web root's share page with
		// the share id and app version.
		if (showNotification) {
			OnekeyShare oks = new OnekeyShare();

			String url = getSysInitInfo().getSys_web_root() + "taste.php?m=Share&a=note&id=" + tempShareInfo.getShare_id()
					+ "&v=" + getVersionString();

			// Moments gets a silent share titled with at most the first 15 characters and no
			// callback; other platforms use the note title, or the first non-blank line cut to 7
			// characters plus "...", or media markers when there is no text.
			if (platform.equals(WechatMoments.NAME)) {
				OnekeyShare oks1 = new OnekeyShare();
				oks1.setImagePath(null);
				oks1.setImageUrl("http://app.example/images/logo.png");
				oks1.setUrl(url);

				oks1.setTitle(freshString(tempShareInfo.getShare_content()));
				oks1.setTitleUrl(url);
				oks1.setPlatform(WechatMoments.NAME);
				oks1.setSilent(true);

				oks1.show(this);
			} else {
				String title = info.getTitle();

				if (isNull(title)) {
					title = getNoteTitle(info.getShare_content());
					if (isNull(title)) {
						title = title + getShareNoteFile();
					} else {
						title = title + "...";
					}
				}

				oks.setTitle(title);
				oks.setTitleUrl(url);
				oks.setText(freshString(info.getShare_content()));

				if (needImage) {
					oks.setImagePath(null);
					oks.setImageUrl("http://app.example/images/logo.png");

				}

				oks.setCallback(mplatformActionListener);
				oks.setUrl(url);
				oks.setSilent(silent);

				if (platform != null) {
					oks.setPlatform(platform);

				}
				oks.show(mContext);
			}
		}
	}

	private String freshString(String str) {

		String tempString = str;

		// More than 15 characters are cut to 15 plus "..."; empty text becomes the media markers
		// from getShareNoteFile.
		if (tempString.length() > 15) {
			tempString = tempString.substring(0, 15);

			return tempString + "...";
		} else if (isNull(tempString)) {
			return tempString + getShareNoteFile();
		}
		return tempString;
	}

	private String getNoteTitle(String content) {
		// Uses the first line ending in a newline that contains non-space text, or the trimmed
		// content when no line ends in one, cut to 7 characters. Example: "\n\nHello world\nx"
		// gives "Hello w".
		String title = "";
		String regex = ".*\n";
		title = content.trim();
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			title = m.group();

			// 取第一个非空白行
			if (!isNull(title.replace("\n", "").replace(" ", ""))) {
				break;
			}

		}

		if (title.length() > 7)
			title = title.substring(0, 7);
		return title;
	}

	private String getShareNoteFile() {

		String str = "";
		// Markers for the media counts in the share info; each count is parsed as an integer.
		str = str + (Integer.parseInt(tempShareInfo.getAudio_num()) > 0 ? "[声音] " : "");
		str = str + (Integer.parseInt(tempShareInfo.getImage_num()) > 0 ? "[图片]" : "");
		str = str + (Integer.parseInt(tempShareInfo.getFile_num()) > 0 ? "[附件]" : "");
		return str;
	}

	/** 分享到群组或个人会话 */
	private void shareDingding(BaseManager object) {

		// Null asks for an untargeted share link; a group or user narrows it with the group id or
		// client id, the other id being "0".
		if (object == null) {
			shareObject = null;

			share_Note("0", "0");

		} else if (object instanceof Group) {
			Group group = (Group) object;

			share_Note(group.getGroup_id(), "0");
		} else if (object instanceof SimpleUser) {
			SimpleUser user = (SimpleUser) object;

			share_Note("0", user.getClient_id());
		}
	}

	/** 笔记分享 */
	private void sentTextShare(ShareInfo info1) {

		// Without a chat target the link goes to an external platform. Otherwise a category 8
		// message is built and forwarded to the chat, followed by a completion dialog and two
		// analytics events.
		if (shareObject == null) {

			showShare(true, shareType, false, true, true, info1);
		} else {

			JSONObject json = new JSONObject();
			try {

				json.put("category", "8");
				json.put("share_note_id", info1.getShare_id());
				json.put("second_line", summery);
				json.put("attachment_type", String.valueOf(type));

				String shareContent = noteContent;

				// When the share content is missing or blank, the message text becomes a marker
				// chosen by note type (1 picture, 2 voice, 3 attachment, else the note label);
				// otherwise the current noteContent is used, not the share content.
				if (!isNull(info1.getShare_content())) {

					if (isNull(info1.getShare_content().replace("\n", "").trim())) {
						switch (type) {
						case 1:

							shareContent = "[图片]";
							break;
						case 2:

							shareContent = "[声音]";
							break;
						case 3:

							shareContent = "[附件]";
							break;
						default:

							shareContent = "[" + getResources().getString(R.string.string_note) + "]";
							break;

						}

					} else {

						shareContent = noteContent;
					}

				} else {
					switch (type) {
					case 1:

						shareContent = "[图片]";
						break;
					case 2:

						shareContent = "[声音]";
						break;
					case 3:

						shareContent = "[附件]";
						break;
					default:

						shareContent = "[" + getResources().getString(R.string.string_note) + "]";
						break;

					}
				}
				shareContent = NoteAttachmentUtils.getFormateNoteContent(shareContent);

				json.put("note_content", shareContent);
				// The title falls back to the formatted content when the share has none.
				if (isNull(info1.getTitle())) {
					json.put("note_title", shareContent);

				} else {
					json.put("note_title", info1.getTitle());
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			final ExMessageContent content = ExMessageContent.obtain("[" + getResources().getString(R.string.string_note)
					+ "]", json.toString());

			new ForwardOrShareMessagecontent(this).onMessageForwardOrShare(content, shareObject, getUser_2()
					.getNickname());

			success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));

			HashMap<String, String> map = new HashMap<String, String>();
			if (shareObject instanceof Group) {
				map.put("entry", "dfriend_workgroup");
			} else {
				map.put("entry", "dfriend_single");
			}
			MobclickAgent.onEvent(mContext, "share_note", map);
			HashMap<String, String> map2 = new HashMap<String, String>();
			if (shareObject instanceof Group) {
				map2.put("success", "dfriend_workgroup");
			} else {
				map2.put("success", "dfriend_single");
			}
			MobclickAgent.onEvent(mContext, "share_note", map2);

		}

	}

	private void share_mingpian(Group group) {
		// For group type 2 with a short name the short name is shown in the confirmation;
		// otherwise the nickname.
		shareObject = group;
		String str0 = group.getNickname();
		String str = "确定将记事分享给\n" + (group.getGroup_type() == 2 && !isNull(group.getShort_name()) ? group.getShort_name() : str0) + "吗？";
		tipsdialog(new SpannableString(str), group);
	}

	private void share_mingpian(SimpleUser object) {
		shareObject = object;
		SimpleUser info = (SimpleUser) object;
		String str0 = info.getNickname();
		String str = "确定将记事分享给\n" + str0 + "吗？";
		tipsdialog(new SpannableString(str), object);

	}

	private void sendbroadcast(NoteInfo info) {
		// Announces a new note locally under the AddNote action.
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.dingoa.AddNote");
		intent.putExtra("addNote", info);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	protected void success_dialog(String string) {

		// Shows a centered message that closes itself 2500 ms later through runnable.
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				
			}
		});
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.toast_my);
		window.setGravity(Gravity.CENTER);

		if (!isNull(string)) {
			TextView tx = (TextView) window.findViewById(R.id.title);
			tx.setText(string);
		}
		
		handler.postDelayed(runnable, 2500);
	}

	private void stop_record() throws IOException {
		// Re-enables back, stops recording and its animation, and shows meeting mode again.
		leftFinishBtn.setEnabled(true);

		if (audioRecordUtil != null)

			audioRecordUtil.stopRecording();
		if (animationdrawable != null)

			animationdrawable.stop();
		meetingmode.setVisibility(View.VISIBLE);

	}

	private void doneWhenMediaPlayerComplete() {

		// When the recorder view is open it returns to its play state; otherwise the animation
		// stops. The play window is closed and dropped.
		if (recordLayout.getVisibility() == View.VISIBLE) {
			recode_ani.setBackgroundResource(R.drawable.recode_new_play);
		} else {
			if (animationdrawable != null)
				animationdrawable.stop();
		}

		if (mPlayWindow != null) {
			mPlayWindow.dimiss();
			mPlayWindow = null;
		}
	}

	private void doWhenBackClick() {

		// Share view has nothing to save, so back only closes; every other mode saves first.
		if (startType.equals("4")) {
			isFinish();

		} else {
			doPushOrSaveNote();

		}

	}

	private boolean isFinish() {
		// Always closes the progress dialog; finishes only when needFinish is set, and returns
		// that flag.
		cancelProgressDialog();
		if (needFinish) {

			finish();
		}

		return needFinish;

	}

	private boolean doPushOrSaveNote() {

		boolean mBool = false;

		// An active recorder is stopped first and the method calls itself again to save. Otherwise
		// detail mode updates, a note without an id is added, and a note with an id is updated.
		if (audioRecordUtil != null && (audioRecordUtil.isPlaying() || audioRecordUtil.isMediaPlaying())) {
			try {
				audioRecordUtil.stopRecording();
				audioRecordUtil.stopPlayback();
				mBool = doPushOrSaveNote();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			if (startType.equals("3")) {
				mBool = doWithSaveNote();
			} else {
				if (noteID.isEmpty()) {
					mBool = doWithDoneBtnClick();
				} else {
					mBool = doWithSaveNote();
				}
			}
		}
		return mBool;
	}

	private void doWithScrollViewClick() {

		// Share view is read-only, so taps do nothing; otherwise the editor is shown and the caret
		// moved to the end after 500 ms.
		if (startType.equals("4"))
			return;

		tempEdit.setVisibility(View.VISIBLE);
		showSoftInput();
		tempEdit.postDelayed(new Runnable() {
			public void run() {
				tempEdit.setSelection(tempEdit.getText().length()); // 定位光标

				tempEdit.requestFocus();

			}
		}, 500);

	}

	private void hideSoftInput() {
		// peekDecorView is null before the window has been created, and then there is nothing to
		// hide.
		View view = getWindow().peekDecorView();
		if (view != null) {

			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}

	private void showSoftInput() {
		// Focus first, so the keyboard attaches to the body editor.
		tempEdit.requestFocus();
		mInputMethodManager.showSoftInput(tempEdit, 0);

	}

	private boolean isTitleChange() {

		String tempTitle = titleEdit.getText().toString();
		if (null == tempInfo) {
			if (isNull(tempTitle)) {
				return true;
			}

		} else {
			if (tempInfo.getTitle() != null) {
				return tempInfo.getTitle().equals(tempTitle);
			}
		}
		return false;

	}

	private boolean doWithSaveNote() {

		boolean needPush = false;

		refreshNoteContent();

		if (!isNoteEmpty()) {

			Log.d("tag", "oldcontent==>" + getRealContent(oldContent) + "\n|" + "new content==>" + noteContent.replace("'", ""));

			if (!isShareNote && getRealContent(oldContent).equals(getRealContent(noteContent)) && isTitleChange()) {
				isFinish();

				if (startType.equals("3")) {
					hideSoftInput();
					freshTopButton();
					freshContentEdit(false);

					noteDateTx.setVisibility(View.VISIBLE);
				}

			} else if (getRealContent(oldContent).equals(getRealContent(noteContent)) && isTitleChange() && !isNull(noteID)) {
				if (shareType.equals("dingding")) {

					shareDingding(shareObject);
				} else {

					shareDingding(null);
				}

			} else {
				// 文本内容或图片声音内容有变化都要提交新的数据

				oldContent = noteContent;

				// The baseline was moved to the new content just above, so a repeat without edits
				// is seen as unchanged.
				if (isVoiceInput) {
					saveNote(noteID, type, summery, noteContent, voiceFilePath, voiceLength, mUsePics, false);
				} else {
					saveNote(noteID, type, summery, noteContent, "", "0", mUsePics, false);
				}

				needPush = true;
			}

		} else {

			// 删除这个笔记

			needdelete = true;
			if (!isFinish())
				leftBackBtn();
			else
				LocalBroadcastManager.getInstance(this).sendBroadcast(
						new Intent("org.lanvavo.dingoa.delete_note").putExtra("noteid", noteID));
		}

		return needPush;

	}

	private String getRealContent(String content) {

		return content.replace("'", "").replace(" ", "").replace("\n", "");
	}

	private boolean isNoteEmpty() {

		return TextUtils.isEmpty(noteContent.replace("\n", "").trim()) && TextUtils.isEmpty(titleEdit.getText().toString());

	}

	private boolean isContentEmpty() {

		if (isNoteEmpty())
			ToastUtil.showLongToast(mContext, "内容不能为空");
		return isNoteEmpty();

	}

	private boolean doWithDoneBtnClick() {

		boolean needPush = false;

		refreshNoteContent();

		if (!isNoteEmpty()) {

			if (startType.equals("4") || !getRealContent(oldContent).equals(getRealContent(noteContent)) || !isTitleChange()) {
				if (isVoiceInput) {
					addNote(entry, type, summery, noteContent, voiceFilePath, voiceLength, mUsePics, false);
				} else {
					addNote(entry, type, summery, noteContent, "", "0", mUsePics, false);
				}

				needPush = true;

			}

		} else {

			if (!isFinish()) {
			}
		}

		return needPush;

	}

	/**
	 * 修改控件布局
	 */
	private void onKeyboardUp() {
		// 键盘弹起状态
		if (!isInput) {
			// Runs once per keyboard-up transition: shows title and body, restores the edit look
			// for start types "0" to "3" (back arrow in "3"), hides the keyboard again in share
			// view, and 500 ms later scrolls by the distance from the top of the action bar down
			// to the touched point when that is positive. Example: touch at 1500 px and bar at
			// 1200 px scroll by 300.
			Log.d("tag","键盘弹出状态");
			isInput = true;
			isdonebtnclick = false;
			findViewById(R.id.title_line).setVisibility(View.VISIBLE);
			titleEditLayout.setVisibility(View.VISIBLE);
			tempEdit.setVisibility(View.VISIBLE);
			if(startType.equals("1") || startType.equals("0")|| startType.equals("2") || startType.equals("3")){
				if (startType.equals("3")) {
					leftBackBtn();
				}
				if (needAudio) {
					needAudio = false;
					Selection.setSelection(tempEdit.getText(), 0);
				}
				if (View.VISIBLE == recordLayout.getVisibility()) {
					actionLayout.setVisibility(View.VISIBLE);
				} else {
					actionLayout.setVisibility(View.VISIBLE);
				}
				tempEdit.clearallMyClcikSpan();
				sendBtn.setVisibility(View.VISIBLE);
				helpRedLayout.setVisibility(View.VISIBLE);
				freshShareButton();
			} else {
				hideSoftInput();
			}
			noteDateTx.setVisibility(View.GONE);
			tempEdit.setCursorVisible(true);
			titleEdit.setCursorVisible(true);
			allLayout.postDelayed(new Runnable(){
				public void run() {
					LinearLayout allLayout2=(LinearLayout)findViewById(R.id.write_lay);
					int[] location2=new int[2];
					location2[0]=0;
					location2[1]=0;

					actionLayout.getLocationOnScreen(location2);
					// 光标位置与操作栏的距离
					int lenght=(int) selectionY
							- location2[1];

					int scrollY=allLayout.getScrollY();

					if (lenght>=0) {
						allLayout.scrollBy(0, lenght);
					}
				}
			}, 500);

		}

		freshtipsredpoint();

	}

	/**
	 * 修改控件布局
	 */
	private void onKeyboardDown() {
		// Runs once per keyboard-down transition. The title row hides when the title is empty,
		// unless the body is also empty. Start type "1" skips the button logic; "3" and "0" get
		// the back arrow unless the send button was just used or the body is empty, and "2" and
		// "4" return to the read-only look. A pending voice or picture insert suppresses this.
		if(isInput){
			isInput = false;
			Log.d("tag", "键盘收起状态"+isInserImgClick);
			titleEditLayout.setVisibility(isNull(titleEdit.getText().toString()) ? View.GONE : View.VISIBLE);
			if (startType.equals("3") || startType.equals("4") || startType.equals("0") || startType.equals("2")) {
				if (isInserVoiceClick) {
					leftBackBtn();
					isInserVoiceClick =false;
				} else if(!isInserImgClick){
					if(startType.equals("3")){
						// 完成按钮点击是不执行返回
						if (isdonebtnclick) {
							isdonebtnclick = false;
						} else if (isNull(noteContent.trim()) && isNull(titleEdit.getText().toString())) {

						} else {
							leftBackBtn();
							if(isNull(noteContent.trim())){
								tempEdit.setVisibility(View.GONE);
								findViewById(R.id.title_line).setVisibility(View.GONE);
							}
						}
					} else if(startType.equals("0")){
						if (isdonebtnclick) {
							isdonebtnclick = false;
						}else if (isNull(noteContent.trim())) {

						} else {
							leftBackBtn();
						}
					} else {
						leftBackBtn();
						freshContentEdit(false);
						noteDateTx.setVisibility(View.VISIBLE);
					}
				}
			} 
			// 没有正文时显示标题栏
			if(isNull(noteContent.trim())){
				titleEditLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	// 解析当前正文内容，更新图片、语音、附件及摘要等信息
	private void refreshNoteContent() {
		// Re-derives everything saved with the note from the current editor text; it runs on every
		// edit and before each save.
		noteContent = tempEdit.getText().toString();
		mUsePics.clear();
		type = 0;
		summery = "";
		mimgattachment_url = "";
		mlocal_imgs = "";
		img_num = 0;
		Pattern pattern = Pattern.compile("<img src.*?/>");
		Matcher matcher = pattern.matcher(noteContent);
		int i = 0;
		while (matcher.find()) {
			String path = matcher.group().replace("<img src=", "").replace("/>", "");
			String path2 = path.replace("'","");
			if (i == 0) {
				mimgattachment_url = path2;
			}
			if( path2.startsWith("file")){
				mlocal_imgs = mlocal_imgs + path2.substring(7) + "a12b@";
			}else if (path2.startsWith("note")){
				mlocal_imgs = mlocal_imgs + path2 + "a12b@";
			}else if (path2.startsWith("http")){
				mlocal_imgs = mlocal_imgs + path2 + "a12b@";
			}
			// 找出正文中仍在使用的已上传图片
			for (int j = 0; j < mUpPics.size(); j++) {
				String str = getFileName(mUpPics.get(j).getimgurl());
				String strbig = getFileName(mUpPics.get(j).getimgurlbig());
				String path3 = getFileName(path2);
				if (path3.equals(str) || path3.equals(strbig)) {
					mUsePics.add(mUpPics.get(j));
					break;
				}
			}
			i ++;
			img_num = img_num + 1;
		}
		// Cuts off the final five-character separator.
		if (mlocal_imgs.endsWith("a12b@")) {
			int lenght = mlocal_imgs.length();
			mlocal_imgs = mlocal_imgs.substring(0,lenght - 5);
		}
		pattern = Pattern.compile("<audio src.*?</audio>");
		matcher = pattern.matcher(noteContent);
		// 清空音频
		audioFiles.clear();
		// 正文中是否含有语音
		isVoiceInput = false;
		while (matcher.find()) {
			isVoiceInput = true;
			String audioString = matcher.group();
			AudioInfo audioInfo = new AudioInfo(audioString);
			audioFiles.add(audioInfo);
		}
		pattern = Pattern.compile("<attach src.*?</attach>");
		matcher = pattern.matcher(noteContent);
		// 清空附件
		attachmentFils.clear();
		while (matcher.find()) {
			String attachmentString = matcher.group();
			NoteAttachmentUtils.getFilePath(attachmentString);
			DdFileInfo ddFileInfo = new DdFileInfo();
			attachmentFils.add(ddFileInfo);
		}
		if (img_num > 0) { // 按图片、语音、附件的顺序确定便签类型
			type = 1;
		} else if (audioFiles != null && !audioFiles.isEmpty()){
			type = 2;
		} else if (attachFileName != null && !attachFileName.isEmpty()) {
			type = 3;
		}
		// 摘要，取正文中换行后的第一行
		String textString = refreshNoteContent(false);
		// Summary: the rest of the line after the first newline in the tag-stripped text, e.g.
		// "Buy\nmilk and eggs\nx" gives "milk and eggs"; text without a newline leaves it empty.
		pattern = Pattern.compile("\n.*");
		matcher = pattern.matcher(textString);
		if (matcher.find()) {
			summery = getSummery(matcher.group());
		}
		mUpPicsToString();
	}

	private String getSummery(String content) {
		// Removes newlines and keeps at most 50 characters.
		String contentString = content.replace("\n", "");
		if(contentString.length() > 50){
			contentString = contentString.substring(0, 50);
		}
		return contentString;
	}

	private void addNote(
			final String workgroup_id, 
			final int repeat_custom_name, 
			String second_line, 
			String content, 
			final String voicepath,  
			final String repeat_name, 
			final ArrayList<UpImages> _Picaddies, 
			final boolean removeLastIndex) {

		// Creates a new note locally and queues it for sending. Parameters are repurposed:
		// workgroup_id is the entry code, repeat_custom_name the note type, second_line the
		// summary and repeat_name the voice length. It returns without saving when the user id is
		// empty or 0.
		tempEdit.removeCallbacks(tempInsertDBRunnable);

		// 用来判断是否需要删除 空文本
		boolean isPlaying = audioRecordUtil != null && audioRecordUtil.isPlaying();
		if (isNull(tempEdit.getText().toString()) && !isPlaying) {
			findViewById(R.id.title_line).setVisibility(View.GONE);
			tempEdit.setVisibility(View.INVISIBLE);
		}
		final User user = getUser_2();
		String uid = "";
		String name = "";
		uid = user.getId();
		name = user.getNickname();
		int myuid = 0;
		if (!isNull(uid)) {
			// The user id must be numeric here.
			myuid = Integer.parseInt(uid);
		}
		if (myuid == 0) {
			return;
		}
		/////数据库表中插入一个单独的NewWorkParam数据信息
		List<NewWorkParam> lists;
		// Earlier pending add records (category 8) for this creation time are deleted so only one
		// queued add remains.
		lists = LitePal.where("local_create_time = ?",String.valueOf(work_creattime)).find(NewWorkParam.class);
		if (lists != null && lists.size() > 0) {
			for (NewWorkParam newWorkParam : lists) {
				if (newWorkParam.getCategory() == 8) {
					newWorkParam.delete();
				}
			}
		}

		NewWorkParam newWorkParam = new NewWorkParam();
		newWorkParam.setMyuid(myuid);
		newWorkParam.setCategory(8);
		newWorkParam.setEntry(workgroup_id);
		newWorkParam.setContent(content);
		newWorkParam.setTitle(titleEdit.getText().toString());
		newWorkParam.setSecond_line(second_line);
		newWorkParam.setRepeat_name(repeat_name);
		newWorkParam.setRepeat_custom_name(repeat_custom_name + "");
		if (!isNull(mlocal_imgs)) {
			newWorkParam.setImages(mlocal_imgs);
		}
		if(!isNull(voicepath)){
			newWorkParam.setVoicepath(voicepath);
		}
		String mSmallImg = "";
		// Preview image by type: the voice file for 2, the first picture for 1, the attachment
		// path for 3.
		if (repeat_custom_name == 2) {
			mSmallImg = "file://" + voicepath;
		} else if (repeat_custom_name == 1) {
			mSmallImg = mimgattachment_url;
		} else if (repeat_custom_name == 3) {
			mSmallImg = attachmentFilePath;
		}

		// 附件信息优先取临时便签中的
		if (tempInfo != null) {
			newWorkParam.setFile_name(tempInfo.getFile_name());
			if (tempInfo.getFile_size() != null) {
				newWorkParam.setFile_size(Integer.parseInt(tempInfo.getFile_size()));
			}
			newWorkParam.setFile_path(tempInfo.getFile_url());
		} else if (!isNull(attachmentFilePath)) {
			File file = new File(attachmentFilePath);
			if (file.exists()) {
				newWorkParam.setFile_name(file.getName());
				newWorkParam.setFile_size(file.length());
				newWorkParam.setFile_path(attachmentFilePath);
			}
		}
		newWorkParam.setStart_time(repeat_name);
		String now_time_Long = String.valueOf(System.currentTimeMillis());
		// share_time ties the later success broadcast to this share.
		if (isShareNote) {
			share_time = now_time_Long;
		}
		newWorkParam.setEnd_time(now_time_Long);
		// 停止录音时标记为 2，否则为 0
		if (removeLastIndex) {
			newWorkParam.setStopped(2);
		} else{
			newWorkParam.setStopped(0);
		}
		NoteDBClient noteDBClient=NoteDBClient.get(mappContext, getUser_2().getId());
		String now_time = "";
		NoteInfo noteInfo;
		// First save: the creation time becomes now and keys both the new local row and the queued
		// record; later saves update that row by time. Id -1 and status "sending" stay until the
		// success broadcast.
		if (work_creattime==0) {
			work_creattime = System.currentTimeMillis();
			now_time = BaseUtil.TransLongTimeAndDate(work_creattime);
			noteInfo = new NoteInfo(-1, uid, 0, img_num,
					content, voicepath, repeat_name, name, now_time,
					mlocal_imgs, "0", repeat_custom_name,
					second_line, mSmallImg, work_creattime,"sending", newWorkParam.getFile_name(),"" + newWorkParam.getFile_size(),
					newWorkParam.getFile_path(), newWorkParam.getTitle());
			noteDBClient.insert(noteInfo,getUser_2().getId());

		} else{
			now_time = BaseUtil.getnowdaytimestr();
			noteInfo = new NoteInfo(-1, uid, 0, img_num,
					content, voicepath, repeat_name, name, now_time,
					mlocal_imgs, "0", repeat_custom_name,
					second_line, mSmallImg, work_creattime,"sending", newWorkParam.getFile_name(),"" + newWorkParam.getFile_size(),
					newWorkParam.getFile_path(), newWorkParam.getTitle());
			noteDBClient.update_bytime(noteInfo, getUser_2().getId());
		}
		newWorkParam.setLocal_create_time(work_creattime);
		newWorkParam.save();
		// 触发后台发送
		DingBackgroundNetter.getInstance().addNetRequest();
		// The calls in this class pass false, so a successful add broadcasts SendNote, logs the
		// entry point and turns the screen into detail mode "3".
		if (!removeLastIndex) {
			Intent work_intent = new Intent();
			work_intent.setAction("org.lanvavo.dingoa.SendNote");
			work_intent.putExtra("sendnote", noteInfo);
			LocalBroadcastManager.getInstance(this).sendBroadcast(work_intent);
			HashMap<String, String> map = new HashMap<String, String>();
			if (startType.equals("1")) {
				map.put("entry", "camera");
			} else if (startType.equals("2")) {
				map.put("entry", "microphone");
			} else if (startType.equals("4")) {
				if (fromgroupchat) {
					map.put("entry", "workgroup_chat_record");
				} else {
					map.put("entry", "user_chat_record");
				}
			} else {
				map.put("entry", "navigation");
			}
			MobclickAgent.onEvent(mContext, "add_note",map);
			startType = "3";
			isInserVoiceClick =false;
			hideSoftInput();
			leftBackBtn();
			freshTopButton();
			freshContentEdit(false);
			showDealTime(noteInfo);
			tempText.setVisibility(View.GONE);
			tempEdit.setVisibility(View.VISIBLE);
			titleEdit.setEnabled(startType.equals("4") ? false : true);
			titleEditLayout.setVisibility(isNull(noteInfo.getTitle())?View.GONE:View.VISIBLE);
			hideSaveButton();	
		}
	}

	
	private void saveNote(
			final String workgroup_id,
			final int repeat_custom_name, 
			String second_line, 
			String content, 
			final String voicepath, 
			final String repeat_name, 
			final ArrayList<UpImages> _Picaddies, 
			final boolean isStopReco) {
		
		// Update path, the counterpart of addNote using category 100 records; workgroup_id here is
		// noteID.
		tempEdit.removeCallbacks(tempInsertDBRunnable);
		

		//用来判断是否删除空视图
		if (isNull(tempEdit.getText().toString())){
			findViewById(R.id.title_line).setVisibility(View.GONE);
			tempEdit.setVisibility(View.INVISIBLE);
		}
		final User user = getUser_2();
		String uid = "";
		String name = "";
		uid = user.getId();
		name = user.getNickname();
		int myuid = 0;
		if (!isNull(uid)) {
			myuid = Integer.parseInt(uid);
		}
		if (myuid == 0) {
			return;
		}		
		
		/////数据库表中插入一个单独的NewWorkParam数据信息
		List<NewWorkParam> lists;
		lists = LitePal.where("local_create_time = ?",String.valueOf(work_creattime)).find(NewWorkParam.class);
		if (lists != null && lists.size() > 0) {
			for (NewWorkParam newWorkParam : lists) {
				// Older pending update records for this creation time are replaced by the new one.
				if (newWorkParam.getCategory() == 100) {
					newWorkParam.delete();
				}
			}
		}
			
		NewWorkParam newWorkParam = new NewWorkParam();
		newWorkParam.setMyuid(myuid);
		newWorkParam.setCategory(100);
		newWorkParam.setWorkgroup_id(workgroup_id);
		newWorkParam.setContent(content);
		newWorkParam.setTitle(titleEdit.getText().toString());
		newWorkParam.setSecond_line(second_line);
		newWorkParam.setRepeat_name(repeat_name);
		newWorkParam.setRepeat_custom_name(repeat_custom_name + "");

		// 附件信息优先取临时便签中的
		if (tempInfo != null) {
			newWorkParam.setFile_name(tempInfo.getFile_name());
			if (!isNull(tempInfo.getFile_size())) {
				newWorkParam.setFile_size(Integer.parseInt(tempInfo.getFile_size()));
			}
			newWorkParam.setFile_path(tempInfo.getFile_url());
		} else if (!isNull(attachmentFilePath)) {
			File file = new File(attachmentFilePath);
			if (file.exists()) {
				newWorkParam.setFile_name(file.getName());
				newWorkParam.setFile_size(file.length());
				newWorkParam.setFile_path(attachmentFilePath);
			}
		}
		if(!isNull(voicepath)){
			newWorkParam.setVoicepath(voicepath);
		}
		if(!isNull(mlocal_imgs)){
			newWorkParam.setImages(mlocal_imgs);
		}
		// The first attachment URL in the content is stored as the preview.
		String file_url = NoteAttachmentUtils.getAttachmentFirstUrl(content);
		newWorkParam.setStart_time(repeat_name);
		newWorkParam.setLocal_create_time(work_creattime);
		String now_time_Long = String.valueOf(System.currentTimeMillis());
		if (isShareNote) {
			share_time = now_time_Long;
		}
		newWorkParam.setEnd_time(now_time_Long);
		// 停止录音时标记为 2，否则为 0
		if (isStopReco) {
			newWorkParam.setStopped(2);
		} else{
			newWorkParam.setStopped(0);
		}
		newWorkParam.save();
		
		NoteInfo noteInfo;
		String now_time = BaseUtil.getnowdaytimestr();
		NoteDBClient noteDBClient=NoteDBClient.get(mappContext, getUser_2().getId());
		// A numeric id other than "-1", e.g. "57", updates the row by id; an empty or "-1" id
		// updates by creation time. A "fail" status is kept, anything else becomes "sending".
		if (!isNull(workgroup_id) && !"-1".equals(workgroup_id)) {
			String status = noteDBClient.get_status_bytime(getUser_2().getId(), work_creattime);
			if (!"fail".equals(status)) {
				status = "sending";
			} 
			noteInfo = new NoteInfo(Integer.parseInt(workgroup_id), uid, 0, img_num,
			content, voicepath, repeat_name, name, now_time,
			mlocal_imgs, "0", repeat_custom_name,
			second_line, file_url, work_creattime,status, newWorkParam.getFile_name(), String.valueOf(newWorkParam.getFile_size()),
					newWorkParam.getFile_path(), newWorkParam.getTitle());
			noteDBClient.update_byid(noteInfo, getUser_2().getId());
		} else{
			String status = noteDBClient.get_status_bytime(getUser_2().getId(), work_creattime);
			if (!"fail".equals(status)) {
				status = "sending";
			}
			noteInfo = new NoteInfo(-1, uid, 0, img_num,
			content, voicepath, repeat_name, name, now_time,
			mlocal_imgs, "0", repeat_custom_name,
			second_line, file_url, work_creattime,status, newWorkParam.getFile_name(), String.valueOf(newWorkParam.getFile_size()),
					newWorkParam.getFile_path(), newWorkParam.getTitle());
			noteDBClient.update_bytime(noteInfo, getUser_2().getId());
		} 
		// 触发后台发送
		DingBackgroundNetter.getInstance().addNetRequest();
		// On a normal save the change is broadcast and the screen returns to the read-only look.
		if (!isStopReco) {
			Intent work_intent = new Intent();
			work_intent.setAction("org.lanvavo.dingoa.changednote");
			work_intent.putExtra("sendnote", noteInfo);
			LocalBroadcastManager.getInstance(this).sendBroadcast(work_intent);
			isInserVoiceClick = false;
			freshTopButton();
			freshContentEdit(false);
			showDealTime(noteInfo);
			hideSaveButton();
			hideSoftInput();
			MobclickAgent.onEvent(mappContext, "edit_note");
		}

	}

	private void share_Note(String workgroup_id, String user_id) {
		// Request 247. The reply becomes a ShareInfo and reaches sentTextShare through
		// callBackForServerSucess.
		String url = addSysWebService("system_service.php?action=share_note");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("note_id", noteID);
		params.put("workgroup_id", workgroup_id);
		params.put("user_id", user_id);
		getDataFromServer(new NetRequest(247, url, params) {

			@Override
			public Object parse(JSONObject jo) throws WrappedException {
				return new MResult<ShareInfo>(jo) {

					@Override
					public ShareInfo parse(JSONObject jsonObject)
							throws WrappedException {
						return new ShareInfo(jsonObject);
					}

				};
			}
		});
	}

	private void GetShareNoteDetail(String share_noteid) {

		// Request 248: detail of a shared note, handled like 239 in callBackForServerSucess.
		String url = addSysWebService("system_service.php?action="+ "get_share_note_detail");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("share_note_id", share_noteid);
		getDataFromServer(new NetRequest(248, url, params) {

			@Override
			public Object parse(JSONObject jo) throws WrappedException {
				return new MResult<NoteInfo>(jo) {

					@Override
					public NoteInfo parse(JSONObject jsonObject) throws WrappedException {
						return new NoteInfo(jsonObject);
					}
				};
			}
		});
	}

	
	public void GetNoteDetail(String note_id) {
		// Request 239: loads a note the local table does not have.
		String url = addSysWebService("system_service.php?action=" + "get_note_detail");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("note_id", note_id);
		getDataFromServer(new NetRequest(239, url, params) {

			@Override
			public Object parse(JSONObject jo) throws WrappedException {
				return new MResult<NoteInfo>(jo) {

					@Override
					public NoteInfo parse(JSONObject jsonObject)
							throws WrappedException {
						return new NoteInfo(jsonObject);
					}
				};
			}
		});
	}

	

	// 录音开始时暂时屏蔽软键盘，500ms 后恢复输入类型
	private void disableSoftInputWhenAudioStart() {
		final int oldInType = tempEdit.getInputType();
		tempEdit.setInputType(InputType.TYPE_NULL);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tempEdit.setInputType(oldInType);
			}
		}, 500);
	}

	// 暂时禁用输入框，延迟后恢复可用并清除选区
	private void disableTempEditSoftInput() {
		tempEdit.setEnabled(false);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tempEdit.setEnabled(true);
				Editable etext = tempEdit.getText();
				Spannable spannable = etext instanceof Spannable ? (Spannable) etext : new SpannableString(etext);
				Selection.removeSelection(spannable);
			}
		}, 100);
	}

	/** 接受到外部分享过来的intent */
	private void getShareContent() {
		// Get intent, action and MIME type
		Intent intent = getIntent();
		// Handles notes started from a system share: plain text fills the editor, a single image
		// is added as a picture, and audio and application types both go through handleSendAudio.
		String action = intent.getAction();
		String type = intent.getType();
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				handleSendText(intent); // Handle text being sent
			} else if (type.startsWith("image/")) {
				handleSendImage(intent); // Handle single image being sent

			} else if (type.startsWith("audio/")) {
				handleSendAudio(intent);

			} else if (type.startsWith("application/")) {
				handleSendAudio(intent);

			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendMultipleImages(intent); // Handle multiple images
													// being sent
			}
		}
	}

	void handleSendText(Intent intent) {
		// The shared text replaces anything already in the editor.
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		intent.getStringExtra(Intent.EXTRA_TITLE);
		if (sharedText != null) {
			tempEdit.setText(sharedText);
		}
	}

	void handleSendImage(Intent intent) {
		// Uses the URI's path component as a file path, unlike dealImages, which resolves content
		// URIs through MediaStore.
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			// Update UI to reflect image being shared
			editImage(imageUri.getPath(), 3);
		}
	}

	void handleSendAudio(Intent intent) {
		// Reads the shared audio's duration in whole seconds and keeps its path; no card is
		// inserted here.
		Uri audioUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (audioUri != null) {
			try {
				MediaPlayer player = new MediaPlayer();
				player.setDataSource(NoteActivity.this, audioUri);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.prepare();
				voiceLength = String.valueOf(player.getDuration() / 1000);
				player.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if(audioUri!=null){
			voiceFilePath = audioUri.getPath();
		}

	}

	void handleSendMultipleImages(Intent intent) {
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		if (imageUris != null) {
		}
	}

	private void showSpanPopupMenu(String spantext, int type) {
		// Menu for detected numbers. Type 1 shows all five actions and, for numbers starting with
		// "1" longer than 10 digits such as "12345678901", the mobile wording; type 2 hides the
		// first two actions.
		if (mSpanPopupMenu == null) {
			mSpanPopupMenu = new SpanablePopupMenu(NoteActivity.this);
		}
		if (type == 1) {
			mSpanPopupMenu.setSpantext(spantext);
			if (spantext.startsWith("1") && spantext.length() > 10) {
				mSpanPopupMenu.setMaybetext("可能是一个手机号或盯盯号，您可以:");
			} else {
				mSpanPopupMenu.setMaybetext("可能是一个电话号码或盯盯号，您可以:");
			}
			mSpanPopupMenu.setbt1visable(View.VISIBLE);
			mSpanPopupMenu.setbt2visable(View.VISIBLE);
			mSpanPopupMenu.setbt1type(1);
			mSpanPopupMenu.setbt2type(2);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		} else if (type == 2) {
			mSpanPopupMenu.setSpantext(spantext);
			mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
			mSpanPopupMenu.setbt1visable(View.GONE);
			mSpanPopupMenu.setbt2visable(View.GONE);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		}
		mSpanPopupMenu.show();

	}

	//上传附件图片
	private void setFileInfo(DdFileInfo paramBean) {
		// Takes over a chosen file: path, name and size are stored, mirrored into tempInfo so
		// saves use them, and the rendered card is inserted at selectionStart.
		this.attachmentFilePath = paramBean.getPath();
		this.attachFileName = paramBean.getName();
		this.attachFileSize = (paramBean.getSize() + "");
		if (tempInfo != null) {
			this.tempInfo.setFile_name(attachFileName);
			this.tempInfo.setFile_size(attachFileSize);
			this.tempInfo.setFile_url(attachmentFilePath);
		}
		Bitmap localObject = createAttachmentFileDrawble(
				this.getApplicationContext(), this.attachmentFilePath);
		if (localObject != null) {
			SpannableString localSpannableString = getBitmapMime(
					(Bitmap) localObject, "file");
			this.insertIntoEditText(localSpannableString);
		}
	}

	private Bitmap createAttachmentFileDrawble(Context paramContext,
			String paramString) {
		// Inflates the attachment card with the editor's layout params and renders it;
		// fillFileInfoLayout returns false on each of its paths, so rendering goes ahead.
		View localView = LayoutInflater.from(paramContext).inflate(
				R.layout.layout_file_attachment, null);
		localView.setLayoutParams(this.tempEdit.getLayoutParams());

		if (!this.fillFileInfoLayout(localView, paramString)) {
			return createViewBitmap(paramContext, localView);
		}

		return null;
	}

	private Bitmap createViewBitmap(Context paramContext, View paramView) {
		DisplayMetrics localDisplayMetrics = paramContext.getResources()
				.getDisplayMetrics();
		// Same card size as the voice card: 52.5 dp plus 20 dp high and the screen width minus
		// margin_30 on both sides; the drawing cache is copied before it is destroyed.
		int i = (int) (52.5D * localDisplayMetrics.density + 0.5D)
				+ (int) (20.0F * localDisplayMetrics.density + 0.5F);

		int j = (int) (0.5F + paramContext.getResources().getDimension(
				R.dimen.margin_30));
		int k = localDisplayMetrics.widthPixels - 2 * j;

		int l = View.MeasureSpec.makeMeasureSpec(i,
				View.MeasureSpec.EXACTLY);

		paramView.measure(
				View.MeasureSpec.makeMeasureSpec(k, View.MeasureSpec.EXACTLY),
				l);
		paramView.layout(0, 0, paramView.getMeasuredWidth(),
				paramView.getMeasuredHeight());
		paramView.buildDrawingCache();

		Bitmap localBitmap1 = paramView.getDrawingCache();
		if (localBitmap1 != null) {
			Bitmap localBitmap2 = localBitmap1.copy(
					Bitmap.Config.ARGB_8888, false);
			paramView.destroyDrawingCache();
			return localBitmap2;
		}
		paramView.destroyDrawingCache();
		return null;
	}

	// 显示或不显示文件信息布局
	private boolean fillFileInfoLayout(View paramView, String paramString) {
		// Fills the card from tempInfo when a note is loaded, else from the file itself, returning
		// before any icon is set when FileMessage.obtain gives null. Picture files show a
		// thumbnail, loaded locally by URI or for a "note/" key through the image loader with the
		// type icon as placeholder and fallback; other files show their type icon.
		String file_name = "";
		View localView = paramView.findViewById(R.id.file_lay);
		ImageView localImageView1 = (ImageView) localView
				.findViewById(R.id.file_type_img);
		TextView localTextView1 = (TextView) localView
				.findViewById(R.id.file_name_tx);
		TextView localTextView2 = (TextView) localView
				.findViewById(R.id.file_size_tx);

		ImageView localImageView2 = (ImageView) localView
				.findViewById(R.id.file_delete);
		if (this.tempInfo != null) {
			file_name = this.tempInfo.getFile_name();
			localTextView1.setText(this.tempInfo.getFile_name());
			if (tempInfo.getFile_size() != null) {
				// The stored size is parsed as an int before formatting.
				String str = FileTypeUtils.formatFileSize(Integer
						.parseInt(tempInfo.getFile_size()));
				localTextView2.setText(str);
			}
		} else {
			FileMessage localFileMessage = FileMessage.obtain(Uri
					.parse("file://" + paramString));

			if (localFileMessage == null) {
				return false;
			}

			file_name = this.attachFileName;

			if (!isNull(this.attachmentFilePath)) {
				localTextView1.setText(this.attachFileName);

				String str = FileTypeUtils.formatFileSize(localFileMessage
						.getSize());

				localTextView2.setText(str);
			}

		}

		localImageView2.setVisibility(View.GONE);
		localView
				.setBackgroundResource(R.drawable.bg_white_corner_stroke);
		localView.setVisibility(View.VISIBLE);
		final int resID = FileUtils.fileTypeImageId_round(file_name);
		if (resID == R.drawable.rc_file_icon_picture) {
			if (!attachmentFilePath.startsWith("note/")) {
				File F = new File(attachmentFilePath);
				localImageView1.setImageURI(Uri.fromFile(F));

			} else {
				DisplayImageOptions localDisplayOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(resID).showImageForEmptyUri(resID).showImageOnFail(resID)
						.cacheInMemory(true).cacheOnDisk(true).build();
				ImageLoader.getInstance().displayImage(attachmentFilePath + "?x-oss-process=style/workgroup_file", localImageView1,
						localDisplayOptions,
						new ImageLoadingListener() {
							@Override
							public void onLoadingCancelled(String paramAnonymousString, View paramAnonymousView) {
							}

							@Override
							public void onLoadingComplete(String paramAnonymousString, View paramAnonymousView, Bitmap paramAnonymousBitmap) {
							}

							@Override
							public void onLoadingFailed(String paramAnonymousString, View paramAnonymousView, FailReason paramAnonymousFailReason) {
								((ImageView) paramAnonymousView).setImageResource(resID);
							}

							@Override
							public void onLoadingStarted(String paramAnonymousString, View paramAnonymousView) {
							}
						});
			}
		} else {
			localImageView1.setImageResource(resID);
		}

		return false;
	}

	private void insertAttachmentFlileLayout(String paramString) {
		// paramString is the <attach> text to replace; in share view the read-only text is updated
		// too.
		Bitmap localObject = createAttachmentFileDrawble(
				getApplicationContext(), attachmentFilePath);
		if (localObject != null) {
			SpannableString localSpannableString = getBitmapMime(
					(Bitmap) localObject, "file");
			insertIntoEditText(localSpannableString, paramString);
			if (this.startType.equals("4")) {
				insertIntoTextView(localSpannableString, paramString);
			}
		}

	}

	private void gotoFileInfoActivity() {
		String fileUrl = null;
		String filePath = null;

		// A "note" path is opened as a remote URL under the storage host, any other as a local
		// file.
		if (this.attachmentFilePath.startsWith("note")) {
			fileUrl = "https://oss.example/" + this.attachmentFilePath;
		} else {
			filePath = this.attachmentFilePath;
		}
		FileManagerHelper.openFileInfo(this, fileUrl, filePath, this.attachFileName, Long.parseLong(this.attachFileSize), null, getUser_2().getId());
	}

	// 递归遍历文件夹,取文件夹中的一个文件
	private File getFile(String path) {
		// Depth-first search for the first regular file, in listing order, skipping folders whose
		// path contains ".thumnail"; returns null when there is none.
		File result = null;
		File[] myFiles = new File(path).listFiles();
		for (int i = 0; i < myFiles.length; i++) {
			File file = myFiles[i];

			if (file.isFile()) { // 文件
				result = file;
				break;
			} else { // 文件夹
				if (!file.getAbsolutePath().contains(".thumnail")) {
					File found = getFile(file.getAbsolutePath());
					if (found != null) {
						result = found;
						break;
					}
				}
			}
		}
		return result;
	}

	@Override
	protected void setStatusBar() {
		// On API 23 and up the status bar turns white with dark icons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().setStatusBarColor(Color.WHITE);
			int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			flag = setStatusBarDarkFont(flag, true);
			getWindow().getDecorView().setSystemUiVisibility(flag);
		}
	}

	private String getOfficeContent() {
		String content, title;
		// Returns only the tag-stripped body; the title is not part of the result.
		title = titleEdit.getText().toString();
		content = refreshNoteContent(false);
		return content;
	}

	public void freshShareButton() {
		// With send hidden, the share button gets right padding equal to its left padding; with
		// send shown, none.
		if (sendBtn.getVisibility() == View.VISIBLE) {
			findViewById(R.id.share_third).setPadding(findViewById(R.id.share_third).getPaddingLeft(), 0, 0, 0);
		} else {
			findViewById(R.id.share_third).setPadding(findViewById(R.id.share_third).getPaddingLeft(), 0, findViewById(R.id.share_third).getPaddingLeft(),
					0);
		}
	}

	private void showNoteShareTips() {
		// Records the preference flag once for a new user while the share button is enabled.
		boolean isshow = ((ImageButton) findViewById(R.id.share_third)).isEnabled();

		if (isshow) {
			findViewById(R.id.share_third).post(new Runnable() {

				@Override
				public void run() {
					if (PrefsUtil.getBoolean2(mappContext,
							"action.tips_meeting_red") || !getUser_2().isNewUser()) {

					} else {
						PrefsUtil.putBoolean2(mappContext,
								"action.tips_meeting_red", true);
					}

				}
			});
		}
	}

	/**
	 * Draws a bitmap scaled to a fixed width with rounded corners; the constructor's second
	 * argument is the corner radius and the third the gap above. Example: a 500×250 bitmap at
	 * width 990 with gap 30 gets height 495, a draw rect from 30 to 525 and bounds from 30 to 555,
	 * so the gap is left below as well.
	 */
	private static class RoundedDrawable3 extends Drawable {
		protected final float cornerRadius;
		protected final RectF mRect = new RectF();
		protected final BitmapShader bitmapShader;
		protected final RectF mBitmapRect;
		protected final Paint paint;

		public RoundedDrawable3(Bitmap bitmap, int drawable, int heightPx, int imgwidth) {
			cornerRadius = drawable;
			bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mBitmapRect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
			paint = new Paint();
			paint.setAntiAlias(true);
			int w = bitmap.getWidth();
			// 按目标宽度等比缩放后的高度
			int imgheight = bitmap.getHeight() * imgwidth / w;
			Rect bounds = new Rect(0, heightPx, imgwidth, imgheight + heightPx * 2);
			mRect.set(0, heightPx, imgwidth, imgheight + heightPx);

			final Matrix shaderMatrix = new Matrix();

			// FILL maps the whole bitmap onto the draw rect.
			shaderMatrix.setRectToRect(mBitmapRect, mRect, Matrix.ScaleToFit.FILL);
			bitmapShader.setLocalMatrix(shaderMatrix);

			paint.setShader(bitmapShader);
			this.setBounds(bounds);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	}

	/**
	 * Clickable card over a tag. imagePath "file" opens the attachment info, any other non-empty
	 * path opens the picture viewer, and an empty path plays its AudioInfo after 50 ms and moves
	 * the caret past it.
	 */
	public class ImageClickableSpan extends ClickableImageSpan {

		private String imagePath;
		private AudioInfo audioInfo;
		private SpannableString parentSpannalbe;

		public ImageClickableSpan(Context context, Drawable d) {
			super(d);
		}

		public ImageClickableSpan(Context context, Drawable d, String path) {
			super(d);
			imagePath = path;
		}

		public ImageClickableSpan(Context context, Drawable d, String path, AudioInfo audio) {
			super(d);
			imagePath = path;
			audioInfo = audio;
		}

		/**
		 * @param parentSpannalbe
		 *            当前标签所属富本对象
		 */
		public ImageClickableSpan(Context context, Drawable d, String path, AudioInfo audio, SpannableString parentSpannalbe) {
			super(d);
			imagePath = path;
			audioInfo = audio;
			this.parentSpannalbe = parentSpannalbe;
		}

		@Override
		public void onClick(View v) {

			if (!isNull(this.imagePath)) {
				disableTempEditSoftInput();
				tempEdit.clearFocus();
				if ("file".equals(imagePath)) {
					gotoFileInfoActivity();
				} else {
					ArrayList<String> showdata = new ArrayList<String>();
					log_d(this.imagePath + "==>" + NoteActivity.this.mUsePics.size());
					ArrayList<ImageInfos> paths = new ArrayList<ImageInfos>();
					Pattern p = Pattern
							.compile("<img src.*?/>");
					Matcher m = p.matcher(noteContent);
					int index = 0;
					// Every <img> tag in noteContent becomes a viewer page, and the clicked
					// picture's position becomes the start index, e.g. clicking the second of
					// three gives 1. If the same picture appears twice the later position is used.
					while (m.find()) {
						String path = m.group().replace("<img src=", "").replace("/>", "").replace("'", "");
						if (path.equals(this.imagePath)) {
							Rect rect = new Rect();
							v.getGlobalVisibleRect(rect);
							index = paths.size();
							paths.add(new ImageInfos(this.imagePath, ""));
						} else {
							paths.add(new ImageInfos(path, ""));
						}

					}

					if (paths.size() > 0) {
						startToShowPicAnimationActivity(index, paths);
					}
				}
			} else {
				// With the keyboard already up the editor keeps focus; otherwise it is disabled
				// for 100 ms and loses focus.
				if (!iskeyboardUp) {
					disableTempEditSoftInput();
					tempEdit.clearFocus();
				}

				tempEdit.postDelayed(new Runnable() {

					@Override
					public void run() {
						startPlayAudio(audioInfo, ImageClickableSpan.this);
						freshSelection(ImageClickableSpan.this.audioInfo);

					}
				}, 50);
			}

		}

		public void removeSpan() {
			tempEdit.getText().removeSpan(this);

		}

		public SpannableString getParentSpannalbe() {
			return parentSpannalbe;
		}
	}

	/**
	 * Share link data. The two-field constructor is used in share view before the details arrive;
	 * the JSON constructor reads the server's share fields, keeping the counts as text.
	 */
	class ShareInfo extends BaseManager {
		public ShareInfo(String share_id, String share_content) {
			super();
			this.share_id = share_id;
			this.share_content = share_content;
		}

		public ShareInfo(JSONObject result) throws WrappedException {
			if (result != null) {
				try {
					share_id = get(result, "share_note_id");
					share_content = get(result, "note_content");
					audio_num = get(result, "audio_num");
					image_num = get(result, "image_num");
					file_num = get(result, "file_num");
					title = get(result, "note_title");
				} catch (JSONException e) {
					throw new WrappedException(e);
				}
			}
		}

		String share_id;
		String share_content;
		String audio_num;
		String image_num;
		String file_num;

		public String getShare_id() {
			return share_id;
		}

		public String getShare_content() {
			return share_content;
		}

		public String getAudio_num() {
			return audio_num;
		}

		public String getImage_num() {
			return image_num;
		}

		public String getFile_num() {
			return file_num;
		}

		public String getTitle() {
			return title;
		}

		String title;

	}
}
