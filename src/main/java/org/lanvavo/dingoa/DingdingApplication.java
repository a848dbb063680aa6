/*
 * Serves as the process-wide Application: onCreate sets up static access, crash handling, LitePal,
 * the image loader, RongIM and its user and group providers, and token listeners, and every other
 * method runs on the logged-in user held in the user field. Network work from every section goes
 * through one lazily built RequestManager, and one NetListener sends each reply by request id to
 * onServerSuccess or onRequestFailed. Session-token and OAuth-token expiry are handled by queuing
 * the request in failedTasks or failedAuthTasks, fetching a new token, then resubmitting the
 * queue. Results land in per-user database clients and preferences and are announced through local
 * broadcasts. The same data feeds the work-reminder and attendance alarms, which keep one pending
 * alarm each.
 */
package org.lanvavo.dingoa;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.brirobex.audio.ProxyServerHolder;
import com.brirobex.filemanager.OssClientManager;
import com.brirobex.map.LocationManager;
import com.brirobex.share.entity.Recent;
import com.danikula.videocache.HttpProxyCacheServer;
import com.meituan.android.walle.WalleChannelReader;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.AppDbClient;
import org.lanvavo.dingoa.db.AttendanceClockDBClient;
import org.lanvavo.dingoa.db.ChangUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.db.PersionDBClient;
import org.lanvavo.dingoa.db.RecentDbClient;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.db.WorkNoticeDBClient;
import org.lanvavo.dingoa.entity.Advertisement;
import org.lanvavo.dingoa.entity.App;
import org.lanvavo.dingoa.entity.AttendanceInfo;
import org.lanvavo.dingoa.entity.Avatarpath;
import org.lanvavo.dingoa.entity.GUser;
import org.lanvavo.dingoa.entity.GroupNotice;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.NoteNameInfo;
import org.lanvavo.dingoa.entity.OneUser;
import org.lanvavo.dingoa.entity.Position;
import org.lanvavo.dingoa.entity.RongToken;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.entity.Token;
import org.lanvavo.dingoa.entity.UpImages;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.qyxy.SchoolCourseInfo;
import org.lanvavo.dingoa.qyxy.SchoolPlayUtil;
import org.lanvavo.dingoa.rongIM.RongCloudEvent;
import org.lanvavo.dingoa.receiver.AlarmReceiver;
import org.lanvavo.dingoa.receiver.AttendanceReceiver;
import org.lanvavo.dingoa.rongIM.activity.ChatActivity;
import org.lanvavo.dingoa.rongIM.widget.provider.DingDiskMessageProvider;
import org.lanvavo.dingoa.service.AdvertisementDownLoadService;
import org.lanvavo.dingoa.widget.WorksRemoteViews;
import org.litepal.LitePal;

import xtom.frame.OAuthListener;
import xtom.frame.OAuthToken;
import xtom.frame.SessionManager;
import xtom.frame.TokenListener;
import xtom.frame.TokenManager;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.net.RequestManager;
import xtom.frame.util.DeviceUtil;
import xtom.frame.util.PrefsUtil;

/**
 * 应用全局对象：登录用户与令牌（会话token、组织网关OAuth token）、初始化数据、
 * 通讯录与群组缓存、IM登录与免打扰列表、工作提醒闹钟、定位，以及图片加载、LitePal、
 * 音视频缓存代理等全局组件的初始化。
 * 自己发起的网络请求与页面一样走 RequestManager/NetRequest。
 */
public class DingdingApplication extends Application implements TokenListener, OAuthListener {
	private static final String TAG = "DingdingApplication";

	/** 组织网关的 OAuth 令牌地址 */
	public static final String OAUTH_TOKEN_URL = "https://gateway.service.example/oauth/token";
	/**
	 * Base for the organization-gateway paths nodes, nodes/members and applications; requests to
	 * it go through submitOAuth, not plain submit.
	 */
	private static final String ORG_SERVICE = "https://gateway.service.example/v1/organization/";
	/**
	 * Sent as the "v" parameter on get_token, save_user and ac_course_detail.
	 */
	private static final String VERSION = "7.4.1";

	// 本类自己的请求id
	private static final int ID_UPLOAD_AVATAR = 9;
	/**
	 * Ids are the only key that onServerSuccess and onRequestFailed switch on, so each one must
	 * stay distinct. ID_AFTER and ID_COURSE_LEARN are shared by several actions and have no case
	 * in either switch.
	 */
	private static final int ID_WORKMATE = 38;
	private static final int ID_SAVE_USER = 96;
	private static final int ID_TOKEN = 166;
	private static final int ID_DISMISS_GROUP_AFTER = 243;
	private static final int ID_RC_TOKEN = 267;
	private static final int ID_GROUP_NOTICE = 518;
	private static final int ID_COURSE_DETAIL = 528;
	private static final int ID_OAUTH_TOKEN = 600;
	private static final int ID_ALL_USER = 601;
	private static final int ID_GROUP_LIST = 602;
	private static final int ID_TODAY_WORK = 603;
	private static final int ID_NEWS_NUM = 604;
	private static final int ID_SYSTEM_NOTICE = 605;
	private static final int ID_AFTER = 606;
	private static final int ID_COURSE_LEARN = 607;

	/**
	 * PendingIntent request codes keep the work and attendance alarms apart; cancel only matches
	 * when the same code and receiver class are used.
	 */
	private static final int ALARM_REQUEST_WORK = 1;
	private static final int ALARM_REQUEST_ATTENDANCE = 2;

	/**
	 * Assigned at the start of onCreate; the static getters return null before that.
	 */
	private static DingdingApplication mInstance;
	private static Context mAppContext;
	private static Handler mMainThreadHandler;

	/**
	 * Null means nobody is logged in; nearly every method below returns early on null.
	 */
	private User user;
	private SysInitInfo sysInitInfo;
	private String periodlist, sumPeriodlist, periodop, sumPeriodop, doPeriotip, sumPeriotip;
	private String myInfoChannel;

	/**
	 * Lazy cache: null means not loaded yet. setUser resets it when the account changes, and the
	 * notename.set broadcast reloads it.
	 */
	private ArrayList<NoteName> note_names;
	/**
	 * Set when get_alluser or get_workgroup_list submits, and cleared by the matching result or
	 * failure; getting_group reports either flag.
	 */
	private boolean gettingUser;
	private boolean gettingGroup;
	/**
	 * Limits the rc_token re-fetch after onTokenIncorrect to one per Logineasemob call.
	 */
	private boolean rcTokenRetried;

	/**
	 * Started minus stopped activities, never below zero; getisonforground tests it against zero.
	 */
	private int startedActivities;

	/**
	 * Built on first use in submit, so every request from this class shares one listener.
	 */
	private RequestManager netWorker;
	/** 会话token过期时暂存的请求，拿到新token后重发 */
	private ArrayList<NetRequest> failedTasks = new ArrayList<NetRequest>();
	/** OAuth token过期时暂存的请求 */
	private ArrayList<NetRequest> failedAuthTasks = new ArrayList<NetRequest>();
	/**
	 * Sticky OR of the dispatch flags from calls merged into one in-flight fetch; cleared after
	 * dispatching or after the final failure.
	 */
	private boolean dispatchOAuth;
	/**
	 * True while an OAuth request is in flight, so further getOAuthToken calls only merge their
	 * dispatch flag.
	 */
	private boolean oauthRequesting;
	/**
	 * Records whether the in-flight request used the refresh_token grant; onOAuthToken reads it to
	 * decide whether to retry with the password grant.
	 */
	private boolean oauthRefreshGrant;
	/**
	 * Forces the password grant on the next attempt after a refresh was rejected; reset on success
	 * or when the password grant also fails.
	 */
	private boolean oauthRefreshFailed;

	private SchoolPlayUtil.OnCourseDetailCallback detailCallback;

	@Override
	public void onCreate() {
		super.onCreate();
		// The statics are set first, so any of the inits below that call getInstance() or
		// getmAppContext() see this object.
		mInstance = this;
		mAppContext = this;
		mMainThreadHandler = new Handler(Looper.getMainLooper());

		CrashHandler.getInstance().init(this);
		DingHandlerThread.init(this);
		LitePal.initialize(this);
		initImageLoader();

		// RongIM.init runs before the message template and the providers are registered on it.
		RongIM.init(this);
		RongCloudEvent.init(this);
		RongIM.registerMessageTemplate(new DingDiskMessageProvider());
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
			@Override
			public UserInfo getUserInfo(String userId) {
				// The true flag lets RongIM cache what the providers return; onWorkmateData and
				// onGroupList later push fresh entries with refreshUserInfoCache and
				// refreshGroupInfoCache.
				return findUserById(userId);
			}
		}, true);
		RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {
			@Override
			public Group getGroupInfo(String groupId) {
				return findGroupById(groupId);
			}
		}, true);

		// Registers this object for onGetToken and onGetOAuthToken, which resubmit the requests
		// this class queued.
		SessionManager.getInstance().addListener(this);
		TokenManager.getInstance().addListener(this);

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				// Counting starts and stops, not creates, makes the count track visible activities
				// across configuration changes and task switches.
				startedActivities++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				if (startedActivities > 0)
					startedActivities--;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});

		// 修改备注名后重新读取备注名
		LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadNoteNames();
			}
		}, new IntentFilter("org.lanvavo.dingoa.notename.set"));

		// StartActivity posts the splash advert whose video is not on the device yet
		EventBus.getDefault().register(this);
	}

	/** Fetches the splash video for the next start (AdvertisementDownLoadService keeps its path). */
	@Subscribe
	public void onAdvertisementMissing(Advertisement advertisement) {
		// The advert's file URL goes to the service as the "url" extra; this runs on whichever
		// thread EventBus posts from.
		startService(new Intent(this, AdvertisementDownLoadService.class).putExtra("url", advertisement.getFile()));
	}

	private void initImageLoader() {
		// Disk cache is 50 * 1024 * 1024 = 52428800 bytes, with MD5 file names; LIFO order loads
		// the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(this) {
					// 笔记等存的是 OSS 对象名（note/…，可带 ?x-oss-process= 样式），从 OSS 取
					@Override
					protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException {
						// The URI is split at the style marker: for "note/a.jpg?x-oss-process=s1"
						// the object name is "note/a.jpg" and the process string is "s1"; without
						// the marker the whole URI is the object name and the process is null.
						String process = "?x-oss-process=";
						int at = imageUri.indexOf(process);
						InputStream in = OssClientManager.getInstance(context).downloadStream(at < 0 ? imageUri : imageUri.substring(0, at),
								at < 0 ? null : imageUri.substring(at + process.length()));
						// A null stream becomes an IOException so ImageLoader reports a failed
						// load instead of decoding nothing.
						if (in == null) {
							throw new IOException("no object " + imageUri);
						}
						return in;
					}
				})
				.build();
		ImageLoader.getInstance().init(config);
	}

	/*
	 * ---------------------------------------------------------------- 静态入口
	 */

	public static DingdingApplication getInstance() {
		return mInstance;
	}

	public static Context getmAppContext() {
		return mAppContext;
	}

	/** 主线程 Handler（Context 上的同名方法在此返回应用自己的主线程 Handler） */
	@Override
	public Handler getMainThreadHandler() {
		// Until onCreate assigns the handler, this falls back to the platform's.
		return mMainThreadHandler != null ? mMainThreadHandler : super.getMainThreadHandler();
	}

	/** 音视频边下边播的缓存代理，全进程一个 */
	public static HttpProxyCacheServer getProxy(Context context) {
		// Passes the application context, so callers from any Activity reach the holder with the
		// same context.
		return ProxyServerHolder.getProxyServer(context.getApplicationContext());
	}

	public static void startPrivateChat(Context context, String targetId, String title) {
		startPrivateChat(context, targetId, title, null);
	}

	/**
	 * 打开单聊页面，from 为来源（ChatActivity 缺省按 3 处理）。
	 */
	public static void startPrivateChat(Context context, String targetId, String title, String from) {
		// A null context or empty target does nothing, and no chat page opens.
		if (context == null || TextUtils.isEmpty(targetId)) {
			return;
		}
		Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation")
				.appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title == null ? "" : title);
		if (from != null) {
			builder.appendQueryParameter("from", from);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
		intent.setClass(context, ChatActivity.class);
		// Starting an activity from a non-Activity context such as this Application needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 会话消息免打扰：disable 为 true 时不提醒。
	 */
	public static void setConverstionNotif(Conversation.ConversationType type, String targetId, boolean disable) {
		// Returns quietly when IM is not initialised or the id is empty; the result callback only
		// logs errors, so callers get no failure signal.
		if (RongIM.getInstance() == null || TextUtils.isEmpty(targetId)) {
			return;
		}
		RongIM.getInstance().setConversationNotificationStatus(type, targetId,
				disable ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
						: Conversation.ConversationNotificationStatus.NOTIFY,
				new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
					@Override
					public void onSuccess(Conversation.ConversationNotificationStatus status) {
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						Log.w(TAG, "setConverstionNotif " + errorCode);
					}
				});
	}

	/*
	 * ---------------------------------------------------------------- 用户与令牌
	 */

	public User getLoginUser() {
		// getLoginUser, getUser_2 and getCurrentUser all return the same field.
		return user;
	}

	public User getUser_2() {
		return user;
	}

	public User getCurrentUser() {
		return user;
	}

	/**
	 * 保存登录用户。换了账号时清掉上个账号的内存缓存。
	 */
	public void setUser(User user) {
		// The old id is read before the field is overwritten, so the account-change checks below
		// can compare against it.
		String oldId = this.user == null ? null : this.user.getId();
		this.user = user;
		// Passing null clears the user but leaves the saved user id, the note-name cache and the
		// OAuth token as they are.
		if (user == null) {
			return;
		}
		// 网络缓存按用户区分
		PrefsUtil.putString2(this, "now_user_id", user.getId());
		// Only a different account drops the note-name cache; saving the same user again, as
		// onServerSuccess does after a token refresh, keeps it.
		if (!TextUtils.equals(oldId, user.getId())) {
			note_names = null;
		}
		// 组织网关的令牌是上个账号的，作废
		String tokenUid = TokenManager.getInstance().getUid(this);
		// An OAuth token stamped with another uid is discarded; a token with no uid is kept.
		if (tokenUid != null && !tokenUid.equals(user.getId())) {
			TokenManager.getInstance().clearToken(this);
		}
	}

	private String myId() {
		return user == null ? null : user.getId();
	}

	/**
	 * 刷新会话token（请求id 166）。用户名、密码为空时取登录时保存的：有密码用密码（login_type 1），
	 * 短信或第三方登录没有密码，用登录返回的临时密码 temppwd（login_type 4）。
	 * 成功后存入当前用户，并通过 SessionManager.dispatchToken 让各页面重发等待中的请求。
	 */
	public void getMyToken(String username, String password) {
		// The login type switches to "4" only when no password is passed in and none is saved, so
		// temppwd is used; a password passed in keeps type "1".
		String loginType = "1";
		if (TextUtils.isEmpty(username)) {
			username = PrefsUtil.getString2(this, "username");
		}
		if (TextUtils.isEmpty(password)) {
			password = PrefsUtil.getString2(this, "password");
			if (TextUtils.isEmpty(password)) {
				password = PrefsUtil.getString2(this, "temppwd");
				loginType = "4";
			}
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username == null ? "" : username);
		params.put("password", password == null ? "" : password);
		params.put("device_type", "2");
		params.put("device_sn", DeviceUtil.getDeviceSn(this));
		params.put("mobile_type", Build.MODEL);
		params.put("login_type", loginType);
		// WalleChannelReader returns the channel packed into the APK, or the given default when
		// there is none.
		params.put("channel_name", WalleChannelReader.getChannel(this, "360市场"));
		params.put("v", VERSION);
		// The reply is handled under ID_TOKEN in onServerSuccess; an error there resets the
		// session flags in onRequestFailed.
		submit(new NetRequest(ID_TOKEN, addSysWebService("webservice.php?m=Webservice&c=Public&a=get_token"), params) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new MResult<Token>(json) {
					@Override
					public Token parse(JSONObject json) throws WrappedException {
						return new Token(json);
					}
				};
			}
		});
	}

	/**
	 * 取组织网关的 OAuth 令牌：刷新令牌还有效时用 refresh_token 换，否则（或刷新被拒）用登录账号
	 * （grant_type=password，密码规则同 getMyToken）重新取。结果存入 TokenManager；
	 * dispatch 为 true 时通知各页面重发等待中的请求（TokenManager.dispatchOAuthToken）。
	 */
	public void getOAuthToken(boolean dispatch) {
		// ORing the flag means a caller that needs dispatch is not lost when its call merges into
		// a fetch that is already running.
		dispatchOAuth = dispatchOAuth || dispatch;
		// 已经在取了，等它的结果
		if (oauthRequesting) {
			return;
		}
		oauthRequesting = true;
		TokenManager tokenManager = TokenManager.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_id", "android");
		// The refresh grant is used only when checkTokenStatus returns 1 and no refresh has just
		// been rejected; otherwise the saved account is used, with temppwd standing in for an
		// empty password.
		oauthRefreshGrant = tokenManager.checkTokenStatus(this) == 1 && !oauthRefreshFailed;
		if (oauthRefreshGrant) {
			params.put("grant_type", "refresh_token");
			params.put("refresh_token", tokenManager.getRefreshToken(this));
		} else {
			String username = PrefsUtil.getString2(this, "username");
			String password = PrefsUtil.getString2(this, "password");
			if (TextUtils.isEmpty(password)) {
				password = PrefsUtil.getString2(this, "temppwd");
			}
			params.put("grant_type", "password");
			params.put("username", username == null ? "" : username);
			params.put("password", password == null ? "" : password);
		}
		params.put("device_sn", DeviceUtil.getDeviceSn(this));
		submit(new NetRequest(ID_OAUTH_TOKEN, OAUTH_TOKEN_URL, params) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				// A reply without access_token parses to null, which onExecuteSuccess passes to
				// onOAuthToken as a failure.
				if (json == null || json.isNull("access_token")) {
					return null;
				}
				return new OAuthToken(json);
			}
		});
	}

	private void onOAuthToken(OAuthToken token) {
		// The in-flight flag is cleared first so the retry below can start a new request.
		oauthRequesting = false;
		TokenManager tokenManager = TokenManager.getInstance();
		if (token == null) {
			// 刷新令牌被拒时再用账号取一次
			if (oauthRefreshGrant) {
				oauthRefreshFailed = true;
				getOAuthToken(dispatchOAuth);
				return;
			}
			oauthRefreshFailed = false;
			dispatchOAuth = false;
			tokenManager.setRefreshing(false);
			// 取不到令牌，自己暂存的请求按失败处理
			ArrayList<NetRequest> tasks = new ArrayList<NetRequest>(failedAuthTasks);
			failedAuthTasks.clear();
			for (NetRequest request : tasks) {
				onRequestFailed(request);
			}
			return;
		}
		oauthRefreshFailed = false;
		// Stamping the token with the current user id lets setUser detect an account switch and
		// clear it.
		token.setUid(myId());
		tokenManager.saveToken(this, token);
		tokenManager.setRefreshing(false);
		// This class's own queued requests are resubmitted with the new token before other
		// listeners are notified.
		onGetOAuthToken();
		if (dispatchOAuth) {
			dispatchOAuth = false;
			tokenManager.dispatchOAuthToken(this);
		}
	}

	@Override
	public void onGetToken() {
		// Requests queued on error code 200 sit here until the session-token refresh succeeds.
		if (failedTasks.size() == 0) {
			return;
		}
		ArrayList<NetRequest> tasks = new ArrayList<NetRequest>(failedTasks);
		failedTasks.clear();
		for (NetRequest request : tasks) {
			// Only requests that carried a token parameter get it replaced; with no user they are
			// resubmitted with their old token.
			if (request.getParams().get("token") != null && user != null) {
				request.getParams().put("token", user.getToken());
			}
			submit(request);
		}
	}

	@Override
	public void onGetOAuthToken() {
		if (failedAuthTasks.size() == 0) {
			return;
		}
		ArrayList<NetRequest> tasks = new ArrayList<NetRequest>(failedAuthTasks);
		failedAuthTasks.clear();
		for (NetRequest request : tasks) {
			// The access_token is overwritten with whatever TokenManager now holds, replacing the
			// value submitOAuth attached earlier.
			request.getParams().put("access_token", TokenManager.getInstance().getAccessToken(this));
			submit(request);
		}
	}

	/**
	 * 第三方注册后上传头像（keytype 1），再把头像存到用户资料（save_user）。
	 */
	public void sendImg(String keytype, String path) {
		// Flow: the upload reply (ID_UPLOAD_AVATAR) calls saveAvatar with the large image URL, and
		// its reply (ID_SAVE_USER) updates the user and broadcasts changemyinfo.
		if (user == null || TextUtils.isEmpty(path)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		params.put("keytype", keytype);
		params.put("keyid", user.getId());
		params.put("orderby", "0");
		params.put("duration", "0");
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("temp_file", path);
		submit(new NetRequest(ID_UPLOAD_AVATAR, addSysWebService("system_service.php?action=upload_file"), params, files) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new MResult<UpImages>(json) {
					@Override
					public UpImages parse(JSONObject json) throws WrappedException {
						return new UpImages(json);
					}
				};
			}
		});
	}

	private void saveAvatar(String avatar_large) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Reads user without a null check; its only caller, onServerSuccess, checks user first.
		params.put("token", user.getToken());
		params.put("nickname", user.getNickname() == null ? "" : user.getNickname());
		params.put("corporation", user.getcompany() == null ? "" : user.getcompany());
		// onServerSuccess reads this parameter back from the request to set the user's large
		// avatar.
		params.put("avatar_large", avatar_large);
		params.put("is_reg", "1");
		params.put("v", VERSION);
		submit(new NetRequest(ID_SAVE_USER, addSysWebService("webservice.php?m=Webservice&c=User&a=save_user"), params) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new MResult<Avatarpath>(json) {
					@Override
					public Avatarpath parse(JSONObject json) throws WrappedException {
						return new Avatarpath(json);
					}
				};
			}
		});
	}

	/*
	 * ---------------------------------------------------------------- IM
	 */

	/**
	 * 用当前用户的 rc_token 连接 IM；没有 token（或 token 无效）时用保存的账号重新取（get_rc_token）。
	 */
	public void Logineasemob() {
		if (user == null) {
			return;
		}
		// Resets the retry guard, so each login may re-fetch the IM token once.
		rcTokenRetried = false;
		String token = user.getRc_token();
		// An empty token or the literal "default" counts as no token and triggers a fetch from the
		// saved account.
		if (TextUtils.isEmpty(token) || "default".equals(token)) {
			reGetRongToken();
		} else {
			connectRong(token);
		}
	}

	private void connectRong(String token) {
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
				Log.w(TAG, "rong token incorrect");
				// After one re-fetch, a second incorrect token is only logged; a successful
				// re-fetch comes back through ID_RC_TOKEN into connectRong.
				if (!rcTokenRetried) {
					rcTokenRetried = true;
					reGetRongToken();
				}
			}

			@Override
			public void onSuccess(String userId) {
				// 连上后一秒内收到的离线消息不弹通知
				PrefsUtil.putLong2(DingdingApplication.this, "rong_connect_time", System.currentTimeMillis());
				if (user != null) {
					String avatar = user.getAvatar();
					// The avatar Uri is null when the avatar is empty, as in the other UserInfo
					// builders here.
					RongIM.getInstance().setCurrentUserInfo(new UserInfo(user.getId(), user.getNickname(),
							TextUtils.isEmpty(avatar) ? null : Uri.parse(avatar)));
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.w(TAG, "rong connect error " + errorCode);
			}
		});
	}

	private void reGetRongToken() {
		String username = PrefsUtil.getString2(this, "username");
		String password = PrefsUtil.getString2(this, "password");
		if (TextUtils.isEmpty(password)) {
			password = PrefsUtil.getString2(this, "temppwd");
		}
		// With no saved username or password, nothing is requested and IM stays disconnected.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		submit(new NetRequest(ID_RC_TOKEN, addSysWebService("system_service.php?action=get_rc_token"), params) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new MResult<RongToken>(json) {
					@Override
					public RongToken parse(JSONObject json) throws WrappedException {
						return new RongToken(json);
					}
				};
			}
		});
	}

	/*
	 * IM 免打扰（私聊按用户id，群聊按群id），按账号存在 sp 里
	 */

	public String[] getHxDisabledIds() {
		// Private-chat ids and group ids are stored under separate prefixes, each keyed by the
		// current user id.
		return getIdList("hx_disabled_ids_");
	}

	public void addHxDisabledId(String id) {
		addToIdList("hx_disabled_ids_", id);
	}

	public void removeHxDisabledId(String id) {
		removeFromIdList("hx_disabled_ids_", id);
	}

	public String[] getHxDisabledGroups() {
		return getIdList("hx_disabled_groups_");
	}

	public void addHxDisabledGroups(String groupId) {
		addToIdList("hx_disabled_groups_", groupId);
	}

	public void removeHxDisabledGroup(String groupId) {
		removeFromIdList("hx_disabled_groups_", groupId);
	}

	private String[] getIdList(String prefix) {
		// Stored as one comma-joined string per account; an empty or missing value gives an empty
		// array.
		String value = PrefsUtil.getString2(this, prefix + myId());
		if (TextUtils.isEmpty(value)) {
			return new String[0];
		}
		return value.split(",");
	}

	private void addToIdList(String prefix, String id) {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		// Duplicates are ignored: with "a,b" stored, adding "b" changes nothing and adding "c"
		// stores "a,b,c".
		for (String s : getIdList(prefix)) {
			if (s.equals(id)) {
				return;
			}
		}
		String value = PrefsUtil.getString2(this, prefix + myId());
		PrefsUtil.putString2(this, prefix + myId(), TextUtils.isEmpty(value) ? id : value + "," + id);
	}

	private void removeFromIdList(String prefix, String id) {
		// Rebuilds the list without the id: "a,b,c" minus "b" becomes "a,c"; an id that is not
		// present rewrites the same value.
		StringBuilder sb = new StringBuilder();
		for (String s : getIdList(prefix)) {
			if (!s.equals(id)) {
				if (sb.length() > 0)
					sb.append(",");
				sb.append(s);
			}
		}
		PrefsUtil.putString2(this, prefix + myId(), sb.toString());
	}

	/*
	 * ---------------------------------------------------------------- 初始化数据
	 */

	public SysInitInfo getSysInitInfo() {
		return sysInitInfo;
	}

	public void setSysInitInfo(SysInitInfo sysInitInfo) {
		this.sysInitInfo = sysInitInfo;
		// Both keys get the same uid, since the service user id doubles as its IM conversation id.
		if (sysInitInfo != null && !TextUtils.isEmpty(sysInitInfo.getsys_service_uid())) {
			// 客服账号，IM 里用户id即客服的会话id
			PrefsUtil.putString2(this, "sys_service_uid", sysInitInfo.getsys_service_uid());
			PrefsUtil.putString2(this, "sys_service_rongId", sysInitInfo.getsys_service_uid());
		}
	}

	public void setPeriodlist(String periodlist) {
		this.periodlist = periodlist;
	}

	public void setSumPeriodlist(String sumPeriodlist) {
		this.sumPeriodlist = sumPeriodlist;
	}

	public void setPeriodop(String periodop) {
		this.periodop = periodop;
	}

	public void setsumPeriodop(String sumPeriodop) {
		this.sumPeriodop = sumPeriodop;
	}

	public void setdoPeriotip(String doPeriotip) {
		this.doPeriotip = doPeriotip;
	}

	public void setsumPeriotip(String sumPeriotip) {
		this.sumPeriotip = sumPeriotip;
	}

	/** 资讯频道（频道id，逗号分隔） */
	public void setMyInfoChannel(String channelIds) {
		myInfoChannel = channelIds;
	}

	/**
	 * 保存工作应用的排序（应用id，逗号分隔）：按该顺序重写本地应用表。
	 */
	public void saveAppOrder(String app_ids) {
		if (user == null || app_ids == null) {
			return;
		}
		// Example: stored apps A, B, C with app_ids "C,A" give C, A, B; unknown ids are skipped.
		AppDbClient client = AppDbClient.get(this, myId());
		ArrayList<App> apps = client.select(myId());
		if (apps == null || apps.size() == 0) {
			return;
		}
		ArrayList<App> ordered = new ArrayList<App>();
		for (String id : app_ids.split(",")) {
			for (App app : apps) {
				// The contains check stops an id listed twice from adding the same app twice.
				if (id.equals(app.getApp_id()) && !ordered.contains(app)) {
					ordered.add(app);
					break;
				}
			}
		}
		// 不在排序里的应用排在后面
		for (App app : apps) {
			if (!ordered.contains(app)) {
				ordered.add(app);
			}
		}
		// The table is cleared and reinserted, so the new row order carries the ordering.
		client.clear(myId());
		client.insert(ordered, myId());
	}

	/** 客服账号（本地通讯录里的 sys_service_uid），没有时返回 null */
	public OneUser getkefuUser() {
		String uid = PrefsUtil.getString2(this, "sys_service_uid");
		if (user == null || TextUtils.isEmpty(uid)) {
			return null;
		}
		OneUser kefu = AllUserDBClient.get(this, myId()).getOnesUer(myId(), uid);
		if (kefu != null) {
			// As a side effect, the service user's nickname is cached in preferences whenever it
			// is found.
			PrefsUtil.putString2(this, "sys_service_nickname", kefu.getNickname());
		}
		return kefu;
	}

	/*
	 * ---------------------------------------------------------------- 备注名
	 */

	/**
	 * 当前账号的备注名：本地备注记录（NoteNameInfo）加上通讯录返回的备注。
	 */
	public ArrayList<NoteName> getnote_names() {
		// Loaded on first use; a null user yields an empty list, not null.
		if (note_names == null) {
			loadNoteNames();
		}
		return note_names;
	}

	private void loadNoteNames() {
		ArrayList<NoteName> list = new ArrayList<NoteName>();
		if (user != null) {
			// Only local LitePal records for this account are read; server notes join the list
			// later through mergeNoteNames.
			List<NoteNameInfo> infos = LitePal.where("myid = ?", myId()).find(NoteNameInfo.class);
			if (infos != null) {
				for (NoteNameInfo info : infos) {
					if (!TextUtils.isEmpty(info.getNotekname())) {
						list.add(new NoteName(info.getNote_id(), info.getNotekname()));
					}
				}
			}
		}
		note_names = list;
	}

	public String getnote_name(String uid) {
		if (uid == null) {
			return null;
		}
		for (NoteName name : getnote_names()) {
			if (uid.equals(name.getuid())) {
				return name.getnote_name();
			}
		}
		return null;
	}

	public void setnote_name(String note_name, String uid) {
		ArrayList<NoteName> list = getnote_names();
		// Changes only the in-memory list: any entry for the uid is replaced, and an empty name
		// removes it. Setting "Bob" for uid 7 when "B" exists leaves one entry, "Bob".
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getuid() != null && list.get(i).getuid().equals(uid)) {
				list.remove(i);
				break;
			}
		}
		if (!TextUtils.isEmpty(note_name)) {
			list.add(new NoteName(uid, note_name));
		}
	}

	/** 通讯录里带备注的用户并入备注名 */
	private void mergeNoteNames(ArrayList<SimpleUser> users) {
		ArrayList<NoteName> fromServer = new ArrayList<NoteName>();
		for (SimpleUser u : users) {
			// Only users with both a note name and a client id are merged; the same set is then
			// written to the all-user table.
			if (!TextUtils.isEmpty(u.getnote_nickname()) && !TextUtils.isEmpty(u.getClient_id())) {
				fromServer.add(new NoteName(u.getClient_id(), u.getnote_nickname()));
			}
		}
		for (NoteName name : fromServer) {
			setnote_name(name.getnote_name(), name.getuid());
		}
		if (fromServer.size() > 0) {
			AllUserDBClient.get(this, myId()).setNoteName(myId(), fromServer);
		}
	}

	/*
	 * ---------------------------------------------------------------- 通讯录与群组
	 */

	/**
	 * 拉取同事与好友（get_workmate_data，请求id 38），存入同事表（PersionDBClient）和
	 * 全部用户表的好友行（workgroup_id 0），记下同步时间 workmate_time，并刷新 IM 用户资料。
	 */
	public void get_workmate_data() {
		if (user == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		// The reply goes to onWorkmateData through ID_WORKMATE; a failure has no handler, so local
		// tables stay as they were.
		submit(new NetRequest(ID_WORKMATE, addSysWebService("system_service.php?action=get_workmate_data"), params) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new MResult<SimpleUser>(json) {
					@Override
					public SimpleUser parse(JSONObject json) throws WrappedException {
						return new SimpleUser(json);
					}
				};
			}
		});
	}

	private void onWorkmateData(MResult<SimpleUser> result) {
		ArrayList<SimpleUser> users = result.getObjects();
		// An empty result leaves the tables untouched instead of wiping them.
		if (users == null || users.size() == 0 || user == null) {
			return;
		}
		PersionDBClient persion = PersionDBClient.get(this);
		// The colleague table is replaced whole, while the all-user table loses only its friend
		// rows, leaving the team rows written by onAllUser.
		persion.clear();
		persion.insert(users);
		AllUserDBClient allUser = AllUserDBClient.get(this, myId());
		allUser.clearFriendUses(myId());
		allUser.insert_s(users, myId());
		// A non-numeric workmate_time is ignored and the old sync time is kept.
		try {
			PrefsUtil.putInt2(this, "workmate_time", Integer.parseInt(result.getWorkmate_time()));
		} catch (NumberFormatException e) {
		}
		mergeNoteNames(users);
		for (SimpleUser u : users) {
			if (TextUtils.isEmpty(u.getClient_id())) {
				continue;
			}
			// IM shows the note nickname when there is one, otherwise the plain nickname.
			String name = u.getnote_nickname();
			if (TextUtils.isEmpty(name)) {
				name = u.getNickname();
			}
			String avatar = u.getAvatar();
			RongIM.getInstance().refreshUserInfoCache(new UserInfo(u.getClient_id(), name,
					TextUtils.isEmpty(avatar) ? null : Uri.parse(avatar)));
		}
	}

	/**
	 * 拉取所有团队/公司/部门的成员（组织网关 nodes/members），替换全部用户表里的团队行，
	 * 完成后广播 org.lanvavo.dingoa.alluserlist。
	 */
	public void get_alluser() {
		if (user == null) {
			return;
		}
		// Set before submitting, so getting_group is already true while the request waits in the
		// OAuth queue.
		gettingUser = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dx_get", "1");
		// submitOAuth may hold the request until a gateway token is fetched; if that fails,
		// onRequestFailed clears gettingUser.
		submitOAuth(new NetRequest(ID_ALL_USER, ORG_SERVICE + "nodes/members", params) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new GResult<GUser>(json) {
					@Override
					public GUser parse(JSONObject json) throws WrappedException {
						return new GUser(json);
					}
				};
			}
		});
	}

	/**
	 * 拉取我所在的团队/公司/部门（组织网关 nodes），替换本地群组表，
	 * 完成后广播 org.lanvavo.dingoa.mygrouplist（extra grouplist）。
	 */
	public void get_workgroup_list() {
		if (user == null) {
			return;
		}
		// Mirrors get_alluser: the flag is cleared in onGroupList or in onRequestFailed.
		gettingGroup = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dx_get", "1");
		submitOAuth(new NetRequest(ID_GROUP_LIST, ORG_SERVICE + "nodes", params) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new GResult<org.lanvavo.dingoa.entity.Group>(json) {
					@Override
					public org.lanvavo.dingoa.entity.Group parse(JSONObject json) throws WrappedException {
						return new org.lanvavo.dingoa.entity.Group(json);
					}
				};
			}
		});
	}

	/** 群组或成员正在刷新 */
	public boolean getting_group() {
		return gettingGroup || gettingUser;
	}

	public boolean isGettingUser() {
		return gettingUser;
	}

	public boolean isGettingGroup() {
		return gettingGroup;
	}

	private void onAllUser(GResult<GUser> result) {
		AllUserDBClient client = AllUserDBClient.get(this, myId());
		// Only team rows are cleared, so the friend rows from get_workmate_data survive.
		client.clearGroupUses(myId());
		client.insert(result.getObjects(), myId());
		// The freshly inserted rows get the in-memory note names applied again, so remarks are not
		// lost on refresh.
		if (note_names != null && note_names.size() > 0) {
			client.setNoteName(myId(), note_names);
		}
		gettingUser = false;
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvavo.dingoa.alluserlist"));
	}

	private void onGroupList(GResult<org.lanvavo.dingoa.entity.Group> result) {
		ArrayList<org.lanvavo.dingoa.entity.Group> groups = result.getObjects();
		GroupListDBClient client = GroupListDBClient.get(this);
		// The account's groups are deleted and reinserted one by one, and each one is pushed to
		// RongIM's group cache.
		client.delete(myId());
		for (org.lanvavo.dingoa.entity.Group group : groups) {
			client.insert(group, myId());
			RongIM.getInstance().refreshGroupInfoCache(toRongGroup(group));
		}
		gettingGroup = false;
		Intent intent = new Intent("org.lanvavo.dingoa.mygrouplist");
		// The full list goes out in the broadcast, so receivers need not read the table again.
		intent.putParcelableArrayListExtra("grouplist", groups);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private static Group toRongGroup(org.lanvavo.dingoa.entity.Group group) {
		String avatar = group.getgroup_avatar();
		return new Group(group.getGroup_id(), group.getNickname(), TextUtils.isEmpty(avatar) ? null : Uri.parse(avatar));
	}

	/** IM 用户资料：先本地同事表，再全部用户表；有备注名时显示备注名 */
	public UserInfo findUserById(String userId) {
		if (user == null || TextUtils.isEmpty(userId)) {
			return null;
		}
		String name = null;
		String avatar = null;
		// The colleague table comes first, then the all-user table; a uid found in neither returns
		// null.
		SimpleUser su = PersionDBClient.get(this).getuserbyuid(userId);
		if (su != null) {
			name = su.getNickname();
			avatar = su.getAvatar();
		} else {
			OneUser ou = AllUserDBClient.get(this, myId()).getOnesUer(myId(), userId);
			if (ou == null) {
				return null;
			}
			name = ou.getNickname();
			avatar = ou.getAvatar();
		}
		// A note name replaces the stored nickname; the avatar always comes from the table row.
		String note = getnote_name(userId);
		if (!TextUtils.isEmpty(note)) {
			name = note;
		}
		return new UserInfo(userId, name, TextUtils.isEmpty(avatar) ? null : Uri.parse(avatar));
	}

	/** IM 群资料，取本地群组表 */
	public Group findGroupById(String groupId) {
		if (user == null || TextUtils.isEmpty(groupId)) {
			return null;
		}
		org.lanvavo.dingoa.entity.Group group = GroupListDBClient.get(this).select(groupId, myId());
		return group == null ? null : toRongGroup(group);
	}

	private SimpleUser findSimpleUser(String uid) {
		SimpleUser su = PersionDBClient.get(this).getuserbyuid(uid);
		if (su == null) {
			OneUser ou = AllUserDBClient.get(this, myId()).getOnesUer(myId(), uid);
			if (ou != null) {
				// A user found only in the all-user table is wrapped as a SimpleUser with just id,
				// nickname and avatar.
				su = new SimpleUser(uid, ou.getNickname(), ou.getAvatar(), false, 0);
			}
		}
		return su;
	}

	/** 单聊发消息后记入常用联系人 */
	public void save_work_chang_db(String to_id) {
		if (user == null || TextUtils.isEmpty(to_id)) {
			return;
		}
		SimpleUser su = findSimpleUser(to_id);
		if (su == null) {
			return;
		}
		ChangUserDBClient.get(this, myId()).insert(su, myId());
		// The broadcast fires only after a row is inserted; an unknown uid returns before it.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvavo.dingoa.changdb.changed"));
	}

	/** 从常用联系人里删掉 */
	public void delete_work_chang_db(String uid) {
		if (user == null || TextUtils.isEmpty(uid)) {
			return;
		}
		ChangUserDBClient.get(this, myId()).delete(uid, myId());
	}

	/** 单聊发消息后记入最近联系 */
	public void save_recent_db(String to_id) {
		if (user == null || TextUtils.isEmpty(to_id)) {
			return;
		}
		SimpleUser su = findSimpleUser(to_id);
		if (su != null) {
			RecentDbClient.inserRecent(this, new Recent(su), myId());
		}
	}

	/** 群聊发消息后记入最近联系 */
	public void save_recent_db_group(String group_id) {
		if (user == null || TextUtils.isEmpty(group_id)) {
			return;
		}
		org.lanvavo.dingoa.entity.Group group = GroupListDBClient.get(this).select(group_id, myId());
		if (group != null) {
			RecentDbClient.inserRecent(this, new Recent(group), myId());
		}
	}

	/**
	 * 新的群申请：取组织网关 applications，未读数存 newgroup_unread_&lt;uid&gt;，
	 * 广播 org.lanvavo.dingoa.newfriend.freshunread。
	 */
	public void getNewGroupNotice(String description) {
		if (user == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("dx_get", "1");
		submitOAuth(new NetRequest(ID_GROUP_NOTICE, ORG_SERVICE + "applications", params, description) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new GResult<GroupNotice>(json) {
					@Override
					public GroupNotice parse(JSONObject json) throws WrappedException {
						return new GroupNotice(json);
					}
				};
			}
		});
	}

	private void onGroupNotice(GResult<GroupNotice> result) {
		int unread = 0;
		for (GroupNotice notice : result.getObjects()) {
			// Example: notices with is_read "0", "1", "0" give 2 unread.
			if ("0".equals(notice.getis_read())) {
				unread++;
			}
		}
		PrefsUtil.putInt2(this, "newgroup_unread_" + myId(), unread);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvavo.dingoa.newfriend.freshunread"));
	}

	/**
	 * 系统通知带回的 callback_action：调用对应的 system_service 接口，
	 * 结果以广播 org.lanvavo.dingoa.system.notice（extra callback_action、result）发出。
	 */
	public void getSystemNotice(String callback_action) {
		if (user == null || TextUtils.isEmpty(callback_action)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		// callback_action serves both as the system_service action and as the request description,
		// which ID_SYSTEM_NOTICE puts back into the broadcast.
		submitAction(ID_SYSTEM_NOTICE, callback_action, params, callback_action);
	}

	/**
	 * 新通知/公告：取未读数（get_news_num），存 news_num_&lt;uid&gt;，
	 * 广播 org.lanvavo.dingoa.newsnum.changed（extra num）。
	 */
	public void getnewsnum() {
		if (user == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		submitAction(ID_NEWS_NUM, "get_news_num", params, null);
	}

	private void onNewsNum(BaseResult result) {
		int num = 0;
		try {
			// infor may be an object or an array whose first element is used; unparsable JSON
			// leaves num at 0, which is still stored and broadcast.
			JSONObject json = new JSONObject(result.getJsonString());
			JSONObject infor = json.optJSONObject("infor");
			if (infor == null && json.optJSONArray("infor") != null) {
				infor = json.getJSONArray("infor").optJSONObject(0);
			}
			if (infor != null) {
				num = infor.optInt("num", 0);
			}
		} catch (JSONException e) {
		}
		PrefsUtil.putInt2(this, "news_num_" + myId(), num);
		Intent intent = new Intent("org.lanvavo.dingoa.newsnum.changed");
		intent.putExtra("num", num);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/*
	 * 操作完成后的服务端跟进（system_service.php?action=xxx_after）
	 */

	/** 同意好友请求后：通知服务端，并刷新通讯录 */
	public void agree_request_after(String id) {
		// The three requests are submitted independently, with no ordering between their replies.
		postAfter("agree_request_after", "id", id);
		get_workmate_data();
		get_alluser();
	}

	/** 发出好友邀请后 */
	public void add_invite_after(String id) {
		postAfter("add_invite_after", "id", id);
	}

	/** 审批抄送后 */
	public void cc_approve_after(String id, String to_uid) {
		postAfter("cc_approve_after", "id", id, "to_uid", to_uid);
	}

	/** 完成任务后 */
	public void finish_work_after(String task_id) {
		postAfter("finish_task_after", "task_id", task_id);
	}

	/** 删除任务后：删掉本地任务，通知服务端 */
	public void removetaskafter(String work_id) {
		if (user != null) {
			// The local task is deleted before the server is told, whatever the server's reply.
			WorkDBClient.get(this, myId()).delete(work_id, myId());
		}
		postAfter("remove_task_after", "task_id", work_id);
	}

	/** 解散团队后 */
	public void removegroupafter(String group_id) {
		if (user == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		params.put("workgroup_id", group_id);
		submitAction(ID_DISMISS_GROUP_AFTER, "dismiss_workgroup_after", params, null);
		// The IM group conversation is removed locally without waiting for the
		// dismiss_workgroup_after reply.
		RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP, group_id, null);
	}

	/** 单聊收到文件并下载完成后（回执给发送方） */
	public void receive_file_after(String from_uid, String file_name) {
		postAfter("receive_file_after", "from_uid", from_uid, "file_name", file_name);
	}

	private void postAfter(String action, String... keyValues) {
		if (user == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		// Arguments are read in key/value pairs: ("id", "5", "to_uid", null) gives id=5 and
		// to_uid=""; an odd trailing key is dropped.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
		}
		// The action doubles as the description; every follow-up shares ID_AFTER, so only failures
		// leave a trace, in the log.
		submitAction(ID_AFTER, action, params, action);
	}

	/*
	 * ---------------------------------------------------------------- 工作
	 */

	/** 本地任务状态 */
	public void saveworkstatus(String work_id, String status) {
		if (user == null) {
			return;
		}
		try {
			// A non-numeric work id is ignored and no status is written.
			WorkDBClient.get(this, myId()).update_status(Integer.parseInt(work_id), status, myId());
		} catch (NumberFormatException e) {
		}
	}

	/**
	 * 今日工作（get_task_todo_data）：存入本地任务表，设提醒闹钟，告知工作页，刷新桌面小部件。
	 */
	public void getTodayWork() {
		if (user == null) {
			// With no user, the widget is told loading finished and shows its not-logged-in state.
			WorksRemoteViews views = new WorksRemoteViews(this);
			views.loadComplete();
			views.set_empty_notlogin();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		submit(new NetRequest(ID_TODAY_WORK, addSysWebService("system_service.php?action=get_task_todo_data"), params) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new MResult<WorkList>(json) {
					@Override
					public WorkList parse(JSONObject json) throws WrappedException {
						return new WorkList(json);
					}
				};
			}
		});
	}

	private void onTodayWork(MResult<WorkList> result) {
		// A null result comes from onRequestFailed and is handled like an empty list.
		ArrayList<WorkList> works = result == null ? null : result.getObjects();
		if (works != null && works.size() > 0) {
			WorkDBClient.get(this, myId()).replace(works, myId());
			// 未到时的提醒时间记为任务提醒，闹钟设为最早的一条
			WorkNoticeDBClient notices = WorkNoticeDBClient.get(this, myId());
			for (WorkList work : works) {
				// Only future reminders are stored; an unparsable time parses to 0 and is skipped.
				if (parseTime(work.remind_time) > System.currentTimeMillis()) {
					notices.insert(String.valueOf(work.id), WorkNoticeDBClient.REMIND, work.remind_time, work.content, myId());
				}
			}
			// The alarm is recomputed only when work arrived; an empty result leaves the existing
			// alarm.
			loadandsetAlarm();
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvavo.dingoa.work.change"));
		}
		// The widget is updated on every path, showing the no-work state for an empty or failed
		// fetch.
		WorksRemoteViews views = new WorksRemoteViews(this);
		views.loadComplete();
		if (works == null || works.size() == 0) {
			views.set_empty_nowork();
		}
		views.notifyAppWidgetViewDataChanged();
	}

	/** 启动时取工作数据（今日工作，同时刷新小部件） */
	public void startgetreports() {
		if (user != null) {
			getTodayWork();
		}
	}

	/*
	 * 工作提醒闹钟：WorkNoticeDBClient 里最早的一条未到时的提醒设为闹钟，到时由 AlarmReceiver
	 * 弹出提醒并再调 loadandsetAlarm 设下一条。
	 */

	/** 提醒类型到 AlarmActivity 的 notice_type：接受提醒 "10"，任务提醒 "4" */
	static String noticeTypeOf(String type) {
		// Any type other than ACCEPT maps to "4".
		return WorkNoticeDBClient.ACCEPT.equals(type) ? "10" : "4";
	}

	public void loadandsetAlarm() {
		if (user == null) {
			return;
		}
		String uid = myId();
		WorkNoticeDBClient client = WorkNoticeDBClient.get(this, uid);
		long now = System.currentTimeMillis();
		WorkNoticeDBClient.Notice next = null;
		long nextTime = 0;
		for (WorkNoticeDBClient.Notice notice : client.select(uid)) {
			long time = parseTime(notice.remind_time);
			// Unparsable times are neither scheduled nor deleted, so they stay in the table.
			if (time <= 0) {
				continue;
			}
			// Passed reminders are deleted; for task reminders alarm_status_<task> is first set to
			// 1 unless it already holds 2.
			if (time <= now) {
				// 已经响过的提醒：任务提醒记为已到期（列表显示过期闹钟），然后删掉
				if (!WorkNoticeDBClient.ACCEPT.equals(notice.type)
						&& PrefsUtil.getInt2(this, "alarm_status_" + notice.task_id) != 2) {
					PrefsUtil.putInt2(this, "alarm_status_" + notice.task_id, 1);
				}
				if (WorkNoticeDBClient.ACCEPT.equals(notice.type)) {
					client.delete_accept(uid, notice.task_id);
				} else {
					client.delete(notice.task_id, uid);
				}
				continue;
			}
			// The earliest future reminder wins; ties keep the first one met.
			if (next == null || time < nextTime) {
				next = notice;
				nextTime = time;
			}
		}
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		if (next == null) {
			// With nothing left, the pending alarm is cancelled; matching ignores extras, so a
			// bare intent with the same request code and receiver is enough.
			alarmManager.cancel(PendingIntent.getBroadcast(this, ALARM_REQUEST_WORK, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return;
		}
		intent.putExtra("workinfo_id", next.task_id);
		intent.putExtra("workinfo_content", next.content);
		intent.putExtra("notice_type", noticeTypeOf(next.type));
		// Poster details are added only if the task is still in the local work table.
		WorkList work = WorkDBClient.get(this, uid).select(next.task_id, uid);
		if (work != null) {
			intent.putExtra("post_nickname", work.post_nickname);
			intent.putExtra("post_uid", work.post_uid);
		}
		// FLAG_UPDATE_CURRENT swaps the extras into the existing PendingIntent, so there is never
		// more than one work alarm; AlarmManager.set may be delivered late by the system.
		PendingIntent pi = PendingIntent.getBroadcast(this, ALARM_REQUEST_WORK, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, pi);
	}

	/**
	 * 取消某任务的提醒：type "-1" 取消该任务所有提醒，"10" 只取消接受提醒。然后重设闹钟。
	 */
	public void canceloneAlarm(String work_id, String type) {
		if (user == null || TextUtils.isEmpty(work_id)) {
			return;
		}
		WorkNoticeDBClient client = WorkNoticeDBClient.get(this, myId());
		// Only "10" removes just the accept reminder; any other type, "-1" included, goes to
		// delete(work_id, uid).
		if ("10".equals(type)) {
			client.delete_accept(myId(), work_id);
		} else {
			client.delete(work_id, myId());
		}
		loadandsetAlarm();
	}

	private static long parseTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return 0;
		}
		try {
			// Tries "yyyy-MM-dd HH:mm:ss", then "yyyy-MM-dd HH:mm", in the device time zone; empty
			// or unparsable text gives 0.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time).getTime();
			} catch (ParseException e1) {
				return 0;
			}
		}
	}

	/**
	 * 考勤组有变（IM 指令 update_clock_list）：cmddata 为打卡点数组（或 {"list":[...]}），
	 * 存入本地后重设考勤提醒。
	 */
	public void setAttendanceAlarms(String cmddata) {
		if (user == null) {
			return;
		}
		ArrayList<AttendanceInfo> infos = new ArrayList<AttendanceInfo>();
		try {
			JSONArray array = null;
			// Accepts a bare array "[{...}]" or an object {"list":[...]}; null or empty data gives
			// an empty list, which replaces the stored points.
			if (cmddata != null && cmddata.trim().startsWith("[")) {
				array = new JSONArray(cmddata);
			} else if (!TextUtils.isEmpty(cmddata)) {
				array = new JSONObject(cmddata).optJSONArray("list");
			}
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					infos.add(new AttendanceInfo(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			Log.w(TAG, "bad clock list: " + cmddata);
			// On bad JSON the stored clock points and the current alarm are left unchanged.
			return;
		} catch (WrappedException e) {
			Log.w(TAG, "bad clock list: " + cmddata);
			return;
		}
		AttendanceClockDBClient client = AttendanceClockDBClient.get(this, myId());
		client.replace(infos, myId());
		// The alarm is computed from the database's early-tip rows, not directly from the parsed
		// list.
		setnextAttendanceAlarms(client.getEarlyTips(myId()));
	}

	/**
	 * 设下一个考勤提醒：各打卡点时间（HH:mm）提前 min 分钟，取最近的一个，今天已过的按明天算。
	 */
	public void setnextAttendanceAlarms(ArrayList<AttendanceInfo> tips) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, AttendanceReceiver.class);
		long now = System.currentTimeMillis();
		AttendanceInfo next = null;
		long nextTime = 0;
		if (tips != null) {
			for (AttendanceInfo info : tips) {
				long time = nextAttendanceTime(info, now);
				// Points whose time cannot be parsed give 0 and are skipped; the earliest
				// remaining time is used.
				if (time > 0 && (next == null || time < nextTime)) {
					next = info;
					nextTime = time;
				}
			}
		}
		if (next == null) {
			// No valid point cancels the attendance alarm, using the same request code and
			// receiver.
			alarmManager.cancel(PendingIntent.getBroadcast(this, ALARM_REQUEST_ATTENDANCE, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return;
		}
		intent.putExtra("id", next.getId());
		intent.putExtra("team_id", next.getTeam_id());
		intent.putExtra("sign_type", next.getSign_type());
		intent.putExtra("entrance", next.getEntrance());
		intent.putExtra("min", next.getMin());
		PendingIntent pi = PendingIntent.getBroadcast(this, ALARM_REQUEST_ATTENDANCE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, pi);
	}

	/** 打卡时间减去提前分钟数后的下一次时刻，格式不对时返回 0 */
	static long nextAttendanceTime(AttendanceInfo info, long now) {
		try {
			String[] hm = info.getTime().split(":");
			int min = Integer.parseInt(info.getMin());
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(now);
			// Example: time "08:30" with min "10" gives 08:20 today; if now is already 09:00 that
			// is not in the future, so tomorrow 08:20 is used. "00:10" with min "30" first moves
			// back to 23:40 of the previous day, then forward to 23:40 today.
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
			c.set(Calendar.MINUTE, Integer.parseInt(hm[1].trim()));
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.MINUTE, -min);
			// The comparison is <=, so a time equal to now also moves to the next day.
			if (c.getTimeInMillis() <= now) {
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			return c.getTimeInMillis();
		} catch (Exception e) {
			// A null time, a missing ":" or a non-numeric part all end here and return 0.
			return 0;
		}
	}

	/** 有页面在前台 */
	public boolean getisonforground() {
		return startedActivities > 0;
	}

	/*
	 * ---------------------------------------------------------------- 课程学习
	 */

	public void setDetailCallback(SchoolPlayUtil.OnCourseDetailCallback callback) {
		this.detailCallback = callback;
	}

	/** 课程详情（ac_course_detail），结果交给 setDetailCallback 设的回调 */
	public void getCourseDetail(String cid) {
		// A cid of "0" is treated like a missing one.
		if (user == null || TextUtils.isEmpty(cid) || "0".equals(cid)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cid", cid);
		params.put("v", VERSION);
		params.put("token", user.getToken());
		submit(new NetRequest(ID_COURSE_DETAIL, addSysWebService("system_service.php?action=ac_course_detail"), params) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new MResult<SchoolCourseInfo>(json) {
					@Override
					public SchoolCourseInfo parse(JSONObject json) throws WrappedException {
						return new SchoolCourseInfo(json);
					}
				};
			}
		});
	}

	public void startCourseLearn(String cid) {
		postCourse("ac_start_learn", cid, null);
	}

	/** learn_time：2 播放95%，3 播放50%，4 播放10%，5 试听 */
	public void sendLearnProgress(String cid, String learn_time) {
		postCourse("ac_learn_progress", cid, learn_time);
	}

	public void finishCourseLearn(String cid) {
		postCourse("ac_finish_learn", cid, null);
	}

	private void postCourse(String action, String cid, String learnTime) {
		if (user == null || TextUtils.isEmpty(cid)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		params.put("cid", cid);
		if (learnTime != null) {
			params.put("learn_time", learnTime);
		}
		// The action is also the description; replies share ID_COURSE_LEARN and are not handled
		// beyond logging.
		submitAction(ID_COURSE_LEARN, action, params, action);
	}

	/*
	 * ---------------------------------------------------------------- 定位
	 */

	/** 马上定位一次，结果广播 org.lanvavo.dingoa.location */
	public void nowgetlocation() {
		LocationManager.getInstance(this).startLocation(0);
	}

	/**
	 * 是否需要重新定位：没有定位过、上次定位失败或超过 5 分钟时返回 true（由调用方决定何时 nowgetlocation）。
	 */
	public boolean maybegetlocation() {
		String last = PrefsUtil.getString2(this, "last_position");
		long time = PrefsUtil.getLong2(this, "last_position_time");
		// Five minutes is 5 * 60 * 1000 = 300000 ms; older or missing data means relocate.
		if (TextUtils.isEmpty(last) || System.currentTimeMillis() - time > 5 * 60 * 1000) {
			return true;
		}
		String lng = getPosition().getLng();
		// A longitude starting with "0" counts as no fix, which also covers the "0" default from
		// getPosition.
		return lng == null || lng.startsWith("0");
	}

	/** 最近一次定位（last_position），没有时经纬度为 "0" */
	public Position getPosition() {
		String last = PrefsUtil.getString2(this, "last_position");
		if (!TextUtils.isEmpty(last)) {
			try {
				return new Position(new JSONObject(last));
			} catch (JSONException e) {
			} catch (WrappedException e) {
			}
		}
		// Unreadable JSON falls through to the default position with "0" coordinates.
		return new Position("0", "0", null, null, null, null, null, 0);
	}

	/*
	 * ---------------------------------------------------------------- 网络
	 */

	private String addSysWebService(String path) {
		// webservice.php paths join sys_web_root, and every other path joins sys_web_service; each
		// falls back to a fixed host when init info is missing.
		if (path.startsWith("webservice.php?")) {
			if (sysInitInfo == null || sysInitInfo.getSys_web_root() == null) {
				return "https://dd.service.example/" + path;
			}
			return sysInitInfo.getSys_web_root() + path;
		}
		if (sysInitInfo == null || sysInitInfo.getSys_web_service() == null) {
			return "https://dd.service.example/web/webservice/" + path;
		}
		return sysInitInfo.getSys_web_service() + path;
	}

	/** system_service.php 的接口 action，答复读作 BaseResult；description 为 null 时不带 */
	private void submitAction(int id, String action, HashMap<String, String> params, String description) {
		// The description is stored on the request and read back by onServerSuccess for
		// ID_SYSTEM_NOTICE.
		submit(new NetRequest(id, addSysWebService("system_service.php?action=" + action), params, description) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new BaseResult(json);
			}
		});
	}

	private void submit(NetRequest request) {
		if (netWorker == null) {
			netWorker = new RequestManager(this);
			netWorker.setListener(new NetListener());
		}
		netWorker.submit(request);
	}

	/** 组织网关的请求带上 access_token；令牌不可用时先暂存，取到令牌后再发 */
	private void submitOAuth(NetRequest request) {
		TokenManager tokenManager = TokenManager.getInstance();
		int status = tokenManager.checkTokenStatus(this);
		String accessToken = tokenManager.getAccessToken(this);
		// The current token is attached even when the request is queued; onGetOAuthToken
		// overwrites it before resubmitting.
		if (!TextUtils.isEmpty(accessToken)) {
			request.getParams().put("access_token", accessToken);
		}
		// Only status 2 sends at once; any other status queues the request, marks TokenManager as
		// refreshing and fetches a token with dispatch on.
		if (status == 2) {
			submit(request);
		} else {
			failedAuthTasks.add(request);
			tokenManager.setRefreshing(true);
			getOAuthToken(true);
		}
	}

	private void onRequestFailed(NetRequest request) {
		switch (request.getId()) {
		// Resetting the session flags lets a later expired reply start a new refresh; requests
		// already in failedTasks stay queued.
		case ID_TOKEN:
			SessionManager.getInstance().setExpired(false);
			SessionManager.getInstance().setActive(false);
			break;
		case ID_OAUTH_TOKEN:
			// A transport failure of the token request goes through the same fallback and failure
			// path as an empty reply.
			onOAuthToken(null);
			break;
		case ID_ALL_USER:
			gettingUser = false;
			break;
		case ID_GROUP_LIST:
			gettingGroup = false;
			break;
		case ID_TODAY_WORK:
			onTodayWork(null);
			break;
		}
	}

	private void onServerSuccess(NetRequest request, Object result) {
		switch (request.getId()) {
		case ID_TOKEN: {
			// The new token is stored on the user, setUser saves it again, and dispatchToken tells
			// listeners, which include onGetToken, to resubmit.
			Token token = (Token) ((MResult<?>) result).getObjects().get(0);
			if (user != null) {
				user.setToken(token.getToken());
				setUser(user);
			}
			SessionManager sessionManager = SessionManager.getInstance();
			sessionManager.setExpired(false);
			sessionManager.setActive(false);
			sessionManager.dispatchToken(this);
			break;
		}
		case ID_RC_TOKEN: {
			RongToken token = (RongToken) ((MResult<?>) result).getObjects().get(0);
			// An empty rc_token means no connect attempt, and IM stays disconnected.
			if (token != null && !TextUtils.isEmpty(token.getrc_token())) {
				connectRong(token.getrc_token());
			}
			break;
		}
		case ID_WORKMATE:
			onWorkmateData((MResult<SimpleUser>) result);
			break;
		case ID_ALL_USER:
			onAllUser((GResult<GUser>) result);
			break;
		case ID_GROUP_LIST:
			onGroupList((GResult<org.lanvavo.dingoa.entity.Group>) result);
			break;
		case ID_GROUP_NOTICE:
			onGroupNotice((GResult<GroupNotice>) result);
			break;
		case ID_UPLOAD_AVATAR: {
			ArrayList<UpImages> images = ((MResult<UpImages>) result).getObjects();
			// Only the first uploaded image is used for the avatar.
			if (images.size() > 0 && user != null) {
				saveAvatar(images.get(0).getimgurlbig());
			}
			break;
		}
		case ID_SAVE_USER: {
			ArrayList<Avatarpath> paths = ((MResult<Avatarpath>) result).getObjects();
			if (paths.size() > 0 && user != null) {
				user.setAvatar(paths.get(0).getAvatar());
				user.setAvatarbig((String) request.getParams().get("avatar_large"));
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvavo.dingoa.changemyinfo"));
			}
			break;
		}
		case ID_TODAY_WORK:
			onTodayWork((MResult<WorkList>) result);
			break;
		case ID_NEWS_NUM:
			onNewsNum((BaseResult) result);
			break;
		case ID_SYSTEM_NOTICE: {
			Intent intent = new Intent("org.lanvavo.dingoa.system.notice");
			intent.putExtra("callback_action", request.getDescription());
			intent.putExtra("result", ((BaseResult) result).getJsonString());
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			break;
		}
		case ID_COURSE_DETAIL:
			// Detail replies are dropped when no callback has been set.
			if (detailCallback != null) {
				detailCallback.detailBack((MResult<SchoolCourseInfo>) result);
			}
			break;
		}
	}

	private class NetListener implements RequestManager.RequestListener {

		@Override
		public void onPreExecute(RequestManager who, NetRequest request) {
		}

		@Override
		public void onPostExecute(RequestManager who, NetRequest request) {
		}

		@Override
		public void onExecuteFailed(RequestManager who, NetRequest request, int errorCode) {
			Log.w(TAG, "request " + request.getId() + " failed " + errorCode);
			onRequestFailed(request);
		}

		@Override
		public void onExecuteSuccess(RequestManager who, NetRequest request, Object result) {
			// The OAuth reply is an OAuthToken or null, not a BaseResult, so it is routed before
			// the type check.
			if (request.getId() == ID_OAUTH_TOKEN) {
				onOAuthToken((OAuthToken) result);
				return;
			}
			// Any other reply that did not parse to a BaseResult counts as a failure.
			if (!(result instanceof BaseResult)) {
				onRequestFailed(request);
				return;
			}
			BaseResult baseResult = (BaseResult) result;
			// New-API replies count as success whatever their status; old-API replies need status
			// 1.
			if (baseResult.isNewApi() || baseResult.getStatus() == 1) {
				onServerSuccess(request, result);
			} else if (baseResult.getError_code() == 200 && request.getParams().containsKey("token")) {
				// 会话token过期：暂存，刷新后由 onGetToken 重发
				failedTasks.add(request);
				SessionManager sessionManager = SessionManager.getInstance();
				sessionManager.setExpired(true);
				if (!sessionManager.isActive()) {
					sessionManager.setActive(true);
					getMyToken("", "");
				}
			} else if (baseResult.getError_code() == 1401) {
				// Error code 1401 queues the request for the OAuth refresh path instead of the
				// session one.
				failedAuthTasks.add(request);
				getOAuthToken(true);
			} else {
				Log.w(TAG, "request " + request.getId() + ": " + baseResult.getMsgStr());
				onRequestFailed(request);
			}
		}
	}
}
