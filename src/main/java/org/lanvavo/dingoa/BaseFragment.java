/*
 * Abstract base fragment that sends network requests through a token check, holds back requests
 * whose token has gone stale, and resends them once a new token arrives. getDataFromServer checks
 * SessionManager expiry for requests that carry a "token" key. Expired requests go to
 * token_expired, which queues them in failedTasks and either replays them at once or marks the
 * session expired and asks the application for a token. A result with request id 166 stores the
 * new token and clears the manager flags, and onGetToken resends the queue with the current token.
 * OAuth access tokens follow a parallel path through TokenManager, failedAuthTasks and
 * onGetOAuthToken. The class also resolves service URLs, loads images with disk caching, forwards
 * dialogs to the host activity and names OSS uploads.
 */
package org.lanvavo.dingoa;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.filemanager.OssClientManager;
import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.entity.Token;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.interface2.SelFragmentUsersDeleteListener;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.XtomFragment;
import xtom.frame.net.NetRequest;
import xtom.frame.util.DeviceUtil;
import xtom.frame.util.PrefsUtil;
import xtom.frame.OAuthListener;
import xtom.frame.TokenManager;
import xtom.frame.TokenListener;
import xtom.frame.SessionManager;

public abstract class BaseFragment extends XtomFragment implements
		OAuthListener, TokenListener {
	private Handler handler = new Handler();

	/**
	 * Session token manager. Several methods fetch it with getInstance when it is still null, so
	 * they work even if addTokenManager has not run yet.
	 */
	private SessionManager mtokenmanager;
	/**
	 * Requests held back until a new OAuth access token arrives. The list is created on first use,
	 * and adds to it are synchronized on the list itself.
	 */
	private ArrayList<NetRequest> failedAuthTasks;
	/**
	 * Requests found with an expired session token. onGetToken replays and clears them, and so
	 * does a successful login result (request id 5).
	 */
	private ArrayList<NetRequest> failedTasks;
    /**
     * Shared by the upload-failed and submitting dialogs. Whichever method creates it fixes its
     * layout, and the other method reuses it as it is until the field is set back to null.
     */
    private Dialog mFailedDialog;

	private TokenManager mOAuthTokenManager;
	private SelFragmentUsersDeleteListener deleteListener;

	/**
	 * Set by initBroadCast. onDestroy unregisters it only when it is non-null.
	 */
	protected BroadcastReceiver mReceiver;
	protected IntentFilter mFilter;

	/**
	 * Default image options: disk cache on, memory cache off. They are used by loadImage,
	 * loadImageByUrlTag and the two-argument loadImageround_all, and stay null until onCreate
	 * runs.
	 */
	DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();
	}

	@Override
	protected void addTokenManager() {
		mtokenmanager = SessionManager.getInstance();
		mtokenmanager.addListener(this);
		mOAuthTokenManager = TokenManager.getInstance();
		mOAuthTokenManager.addListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics page tracking under TAG. onPause ends it with the same TAG, so every
		// start has a matching end.
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDestroy() {
		// Fetches the manager here if it was never set, so removeListener is never called on null.
		// The receiver is unregistered from the activity it was registered on before
		// super.onDestroy runs.
		if (mtokenmanager == null) {
			mtokenmanager = SessionManager.getInstance();
		}
		mtokenmanager.removeListener(this);
		if (mOAuthTokenManager == null) {
			mOAuthTokenManager = TokenManager.getInstance();
		}
		mOAuthTokenManager.removeListener(this);
		if (mReceiver!=null) {
			getActivity().unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	public void getSysInit() {
		// The get_init path always resolves to a fixed base in addSysWebService, so this call does
		// not depend on the SysInitInfo it is fetching.
		String url = addSysWebService("index.php?action=get_init");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("lastloginversion", this.isNull("7.4.1") ? "1.0.0"
				: "7.4.1");
		// Request id 1 has no token parameter, so it skips the expiry check. Its MResult reaches
		// callBackForServerSucess through the default branch of the success switch.
		NetRequest request = new NetRequest(1, url, map) {

			@Override
			public Object parse(JSONObject json)
					throws xtom.frame.error.WrappedException {
				return new MResult<SysInitInfo>(json) {

					@Override
					public SysInitInfo parse(JSONObject json)
							throws xtom.frame.error.WrappedException {
						return new SysInitInfo(json);
					}

				};
			}

		};
		getDataFromServer(request);
	}

	public void sendFile(final String keytype, final String keyid,
			final String orderby, final String temp_file) {
		sendFile(keytype, keyid, orderby, temp_file, null);
	}

	/**
	 * Multipart upload with request id 9. Because it includes "token", it passes through the
	 * expiry check. A null duration is sent as "0", and the file path goes in a separate file map
	 * under temp_file.
	 */
	public void sendFile(final String keytype, final String keyid,
			final String orderby, final String temp_file, final String duration) {
		String url = addSysWebService("system_service.php?action=upload_file");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getToken());
		map.put("keytype", keytype);
		map.put("keyid", keyid);
		if (duration == null) {
			map.put("duration", "0");
		} else {
			map.put("duration", duration); // 时间
		}
		map.put("orderby", orderby);

		HashMap<String, String> mapfile = new HashMap<String, String>();
		mapfile.put("temp_file", temp_file);
		NetRequest request = new NetRequest(9, url, map,
				mapfile) {

			@Override
			public Object parse(JSONObject json)
					throws xtom.frame.error.WrappedException {
				return new BaseResult(json);
			}

		};
		getDataFromServer(request);
	}

	private void getMyToken(final String user, final String passwd,
			final String loginType) {
		// Request id 166 carries no "token" key, so it never waits on the expiry check itself. Its
		// success is handled by the id 166 branch of callBackForGetDataSuccess.
		String url = addSysWebService("webservice.php?m=Webservice&c=Public&a=get_token");
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("username", user);
		map.put("password", passwd);
		map.put("device_type", "2");
		map.put("device_sn", DeviceUtil.getDeviceSn(mappContext));
		map.put("mobile_type", Build.MODEL);
		map.put("login_type", loginType);

		// Reads the channel name embedded in the APK, falling back to the given default when none
		// is present.
		String source = WalleChannelReader.getChannel(mappContext, "360市场");

		map.put("channel_name", source);
		map.put("v", this.isNull("7.4.1") ? "1.0.0" : "7.4.1");
		NetRequest request = new NetRequest(166, url, map) {

			@Override
			public Object parse(JSONObject json)
					throws xtom.frame.error.WrappedException {
				return new MResult<Token>(json) {

					@Override
					public Token parse(JSONObject json)
							throws xtom.frame.error.WrappedException {
						return new Token(json);
					}

				};
			}

		};
		getDataFromServer(request);

	}

	/**
	 * Returns null when no user is logged in. Callers still put that null under "token", so the
	 * key exists with a null value.
	 */
	public String getToken() {
		User user1 = getApplicationContext().getLoginUser();
		if (user1 == null) {
			return null;
		} else {
			return user1.getToken();
		}
	}

	public User getUser() {
		return getApplicationContext().getLoginUser();
	}

	@Override
	public void getDataFromServer(NetRequest request) {
		if (request.getParams().containsKey("token")) {
			if (mtokenmanager == null) {
				mtokenmanager = SessionManager.getInstance();
			}
			// checkExpiry is called before isExpired is read, so the decision uses the manager's
			// state as of this call.
			mtokenmanager.checkExpiry();
			boolean wait_token = mtokenmanager.isExpired();
			log_d("getDataFromServer   wait_token=" + wait_token);
			if (wait_token) {
				token_expired(request);
			} else {
				super.getDataFromServer(request);
			}
		} else {
			super.getDataFromServer(request);
		}

	}

	/**
	 * Hook for new-API results, which bypass the status switch and are given the raw JSON string.
	 * The default does nothing.
	 */
	public void callBackForServerData(NetRequest request,
			String justjson) {
		return;
	}

	/**
	 * Hook called after a login result (id 5) has stored the user. The default does nothing.
	 */
	public void onLoginsuc() {
		return;
	}

	@Override
	protected void callBackForGetDataSuccess(NetRequest request,
			Object json) {
		// The cast requires every parse() used with this fragment to return a BaseResult; MResult
		// results are cast further in the id 5 and id 166 branches.
		BaseResult baseresult = (BaseResult) json;

		// New-API results return here, so status and error codes such as 200 or 1401 are never
		// examined for them.
		if (baseresult.isNewApi()) {
			callBackForServerData(request,
					baseresult.getJsonString());
			return;
		}

		// Status 0 is a failure: error 200 goes to the session-token path, 1401 to the OAuth path,
		// and anything else to callBackForServerFailed. A status other than 0 or 1 triggers no
		// callback at all.
		switch (baseresult.getStatus()) {
		case 0:
			if (baseresult.getError_code() == 200) {
				token_expired(request);
			} else if (baseresult.getError_code() == 1401) {
				access_token_expired(request);
			} else {
				callBackForServerFailed(request, baseresult);
			}
			break;

		case 1:
			// Login result: the first object is the User, which is saved. If requests were held
			// back, they are resent with the new token and the login's own success callback is
			// skipped; otherwise the subclass receives it.
			if (request.getId() == 5) {
				User user = (User) ((MResult<?>) json).getObjects().get(0);
				saveUser(user);
				onLoginsuc();

				if (failedTasks != null && failedTasks.size() > 0) {
					for (NetRequest request1 : failedTasks) {
						HashMap<String, String> map1 = request1.getParams();
						if (map1.get("token") != null) {
							map1.put("token", getToken());
						}
						super.getDataFromServer(request1);
					}

					failedTasks.clear();
				} else {
					callBackForServerSucess(request, baseresult);
				}

			} else if (request.getId() == 166) {
				// Token result: the token is stored on the current user, the expired and active
				// flags are cleared so later checks pass and a future expiry can start a new
				// fetch, and the manager's dispatchToken is called with this fragment.
				Token token = (Token) ((MResult<?>) json).getObjects().get(0);
				saveUserToken(token.getToken());
				if (mtokenmanager == null) {
					mtokenmanager = SessionManager.getInstance();
				}
				mtokenmanager.setExpired(false);
				mtokenmanager.setActive(false);
				log_d("mtokenmanager.setwaittokenflag(false)");
				mtokenmanager.dispatchToken(this);

			} else {
				callBackForServerSucess(request, baseresult);
			}

			break;
		}

	}

	/**
	 * The request is queued first, so both branches below leave it in failedTasks. If the stored
	 * token differs from the one the request carried (sent with "A", now "B"), a newer token
	 * already exists and onGetToken replays at once with "B". Otherwise, including when no token
	 * is stored, the session is marked expired and a fetch starts only if none is active, so
	 * several expired responses trigger one fetch.
	 */
	private void token_expired(final NetRequest request) {
		if (failedTasks == null) {
			failedTasks = new ArrayList<NetRequest>();
		}
		failedTasks.add(request);
		String reqToken = request.getParams().get("token");
		String crtToken = getToken();
		if (crtToken != null && !crtToken.equals(reqToken)) { // 异步请求的token，可能已经更新了
			onGetToken();
		} else {
			if (mtokenmanager == null) {
				mtokenmanager = SessionManager.getInstance();
			}
			mtokenmanager.setExpired(true);
			log_d("mtokenmanager.setwaittokenflag(true)");
			if (!mtokenmanager.isActive()) {
				mtokenmanager.setActive(true);
				((DingdingApplication) getApplicationContext()).getMyToken("",
						"");
			}
		}
	}

	/**
	 * Reads the stored username and temporary password and requests a token with login type "4".
	 */
	private void getTokenSMS() {
		String user = PrefsUtil.getString2(mappContext, "username");
		String passwd = PrefsUtil.getString2(this.mappContext, "temppwd");
		getMyToken(user, passwd, "4");

	}

	private void saveUser(User user) {
		if (user != null) {
			getApplicationContext().setUser(user);
		}
	}

	/**
	 * Does nothing when no user is logged in. Otherwise it writes the token to the user and sets
	 * the user back on the application.
	 */
	protected void saveUserToken(String token) {
		User user = getUser();
		if (user != null) {
			user.setToken(token);
			DingdingApplication app = getApplicationContext();
			app.setUser(user);
		}
	}

	@Override
	protected void callBackForGetDataFailed(int status, int error_code) {
		cancelProgressDialog();
		super.callBackForGetDataFailed(status, error_code);
		switch (error_code) {
		case 166:
			if (mtokenmanager == null) {
				mtokenmanager = SessionManager.getInstance();
			}
			mtokenmanager.setExpired(false);
			mtokenmanager.setActive(false);
			break;
		}
	}

	/**
	 * Absolute URLs are returned unchanged, and get_init gets a fixed base. Paths starting with
	 * "webservice.php?" take sys_web_root, and all others take sys_web_service; fixed bases are
	 * used when SysInitInfo or the field is null. No slash is inserted, so "X/" plus
	 * "system_service.php?action=upload_file" gives "X/system_service.php?action=upload_file", and
	 * roots must end with "/".
	 */
	public String addSysWebService(String url) {
		String text;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			text = url;
		} else if (url.equals("index.php?action=get_init")) {
			text = "https://dd.service.example/web/webservice/" + url;

		} else {
			SysInitInfo sysinit = getApplicationContext().getSysInitInfo();
			if (url.startsWith("webservice.php?")) {
				if (sysinit == null) {
					text = "https://dd.service.example/" + url;
				} else if (sysinit.getSys_web_root() == null) {
					text = "https://dd.service.example/" + url;
				} else {
					text = sysinit.getSys_web_root() + url;
				}
			} else {
				if (sysinit == null) {
					text = "https://dd.service.example/web/webservice/" + url;
				} else if (sysinit.getSys_web_service() == null) {
					text = "https://dd.service.example/web/webservice/" + url;
				} else {
					text = sysinit.getSys_web_service() + url;
				}
			}

		}

		return text;
	}
	/**
	 * Fixed bases that do not depend on SysInitInfo.
	 */
	public String addCRMWebService(String api){
		return "https://crmv3.service.example/" + api;
	}
	public String addWebSignService(String api) {
		return "http://kaoqin.service.example/" + api;
	}

	public HashMap<String, String> setSignCommonData(HashMap<String, String> param,String userid) {
		return BaseUtil.setSignCommonData(param,userid);
	}
	
	public SysInitInfo getSysInitInfo() {
		return getApplicationContext().getSysInitInfo();
	}

	public void setSysInitInfo(SysInitInfo sysinitinfo) {
		getApplicationContext().setSysInitInfo(sysinitinfo);
	}

	/**
	 * Prefers the attached activity's application. Once detached, it falls back to the saved
	 * mappContext, so calls from late callbacks still find the application.
	 */
	public DingdingApplication getApplicationContext() {
		if (getActivity() != null) {
			DingdingApplication fApp = (DingdingApplication) getActivity()
					.getApplicationContext();
			return fApp;
		}
		// 未依附Activity时使用保存的上下文
		return (DingdingApplication) mappContext.getApplicationContext();
	}

	public void loadImage(String url, ImageView imageview) {

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, imageview, options, null);

	}

	public void loadImageByUrlTag(String url, ImageView imageview) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, imageview, options, null);

		// Stores the URL on the view under R.id.img_url, where code holding the view can read it
		// back.
		imageview.setTag(R.id.img_url, url);

	}

	// 圆角
	public void loadRoundImage(String url, ImageView imageview,
			final View viewAnim) {
		// Each call builds new options with a 6-pixel corner radius and the same caching as the
		// defaults.
		DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6)).cacheInMemory(false).cacheOnDisk(true).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, imageview, optionsRound, null);
	}

	// 圆角
	public void loadRoundImage(String url, ImageView imageview) {
		DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6)).cacheInMemory(false).cacheOnDisk(true).build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, imageview, optionsRound, null);
	}

	// 圆角,带默认图片loadingId
	public void loadRoundImage(String url, int loadingId,
			ImageView imageview) {
		// loadingId is shown only while loading; an empty URI or a failed load does not use it.
		DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingId).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6)).cacheInMemory(false).cacheOnDisk(true)
				.build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, imageview, optionsRound, null);
	}

	/**
	 * Uses the default options, so the image is shown without a rounding displayer.
	 */
	public void loadImageround_all(String url, ImageView imageview) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, imageview, options, null);
	}

	// 圆角，带默认图片loadingId
	public void loadImageround_all(String url, ImageView imageview,
			int loadingId) {
		DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingId).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6)).cacheInMemory(false).cacheOnDisk(true)
				.build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, imageview, optionsRound, null);
	}

	// 圆形view
	public void loadImageOval(String url, ImageView imageview) {

		DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
				.displayer(new OvalBitmapDisplayer()).cacheInMemory(false).cacheOnDisk(true).build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, imageview, optionsRound, null);
	}

	// 圆形view,带默认图片loadingId
	public void loadImageOval(String url, int loadingId,
			ImageView imageview) {

		// Unlike the other loadingId variants, the placeholder also covers an empty URI and a
		// failed load.
		DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingId).showImageForEmptyUri(loadingId).showImageOnFail(loadingId)
				.displayer(new OvalBitmapDisplayer()).cacheInMemory(false).cacheOnDisk(true).build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, imageview, optionsRound, null);
	}

	// 圆形
	public void loadImageOval_all(String url, ImageView imageview) {

		DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
				.displayer(new OvalBitmapDisplayer()).cacheInMemory(false).cacheOnDisk(true).build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, imageview, optionsRound, null);
	}

	// 圆形，带默认图片loadingId
	public void loadImageOval_all(String url, ImageView imageview,
			int loadingId) {

		DisplayImageOptions optionsRound = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingId).displayer(new OvalBitmapDisplayer()).cacheInMemory(false).cacheOnDisk(true)
				.build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, imageview, optionsRound, null);
	}

	public xtom.frame.download.DownloadRequest loadfile(String url,
			Handler callbackhandler) {
		URL tempurl = null;
		try {
			tempurl = new URL(url);
		} catch (MalformedURLException e) {
			log_w("loadfile error");
			return null;
		}
		String path = url.substring(url.lastIndexOf("/") + 1);
		xtom.frame.download.DownloadRequest request = new xtom.frame.download.DownloadRequest(
				tempurl, path, this, callbackhandler);
		fileWorker.enqueue(request);
		return request;
	}

	/**
	 * Called for status 0 results whose error code is neither 200 nor 1401.
	 */
	public abstract void callBackForServerFailed(NetRequest request,
			BaseResult base);

	/**
	 * Called for status 1 results, except token results and login results that replayed held-back
	 * requests.
	 */
	public abstract void callBackForServerSucess(NetRequest request,
			BaseResult base);

	private boolean mBusy = false;

	public void setbusystate(boolean busy) {
		mBusy = busy;
	}

	public boolean donotgetloc = false;

	public void showNoLoc() {
		return;
	}

	/**
	 * Each dialog helper forwards to the host activity. Any exception is swallowed, so the call
	 * does nothing when the fragment is detached or the host is not a BaseFragmentActivity.
	 */
	public void showProgressDialog(String tip) {
		try {
			((BaseFragmentActivity) getActivity()).showProgressDialog(tip);
		} catch (Exception e) {
		}

	}

	public void showProgressDialog(int tip) {
		try {
			((BaseFragmentActivity) getActivity()).showProgressDialog(tip);
		} catch (Exception e) {
		}

	}

	public void cancelProgressDialog() {
		try {
			((BaseFragmentActivity) getActivity()).cancelProgressDialog();
		} catch (Exception e) {
		}

	}

	public void showTextDialog(String title, String text) {
		try {
			((BaseFragmentActivity) getActivity()).showTextDialog(title, text);
		} catch (Exception e) {
		}

	}

	public void showTextDialog(int text) {
		try {
			((BaseFragmentActivity) getActivity()).showTextDialog(text);
		} catch (Exception e) {
		}

	}

	public void cancelTextDialog() {
		try {
			((BaseFragmentActivity) getActivity()).cancelTextDialog();
		} catch (Exception e) {
		}

	}

	@Override
	public void onGetToken() {
		if (failedTasks != null && failedTasks.size() > 0) {
			for (NetRequest request : failedTasks) {
				HashMap<String, String> map1 = request.getParams();
				if (map1.get("token") != null) {
					map1.put("token", getToken());
				}
				super.getDataFromServer(request);
			}
			failedTasks.clear();
		}
	}

	public void leftInRightOut() {
		getActivity().overridePendingTransition(R.anim.left_in,
				R.anim.right_out);
	};

	public void rightInLeftOut() {
		getActivity()
				.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		rightInLeftOut();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {

		super.startActivityForResult(intent, requestCode);
		rightInLeftOut();

	}

	/**
	 * Must run while attached, since it registers through getActivity. On the delete action, it
	 * passes the "add_users" list to deleteListener if one is set; onDestroy unregisters the
	 * receiver.
	 */
	public void initBroadCast() {
		mFilter = new IntentFilter();
		mFilter.addAction("com.dingdingwork.selmember.delete");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.dingdingwork.selmember.delete")) {
					if (deleteListener != null) {
						ArrayList<User> list = intent
								.getParcelableArrayListExtra("add_users");
						deleteListener.onUserChange(list);

					}

				}

			}
		};

		getActivity().registerReceiver(mReceiver, mFilter);
	}

	public void setDeleteListener(
			SelFragmentUsersDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	/**
	 * Uploads under a name from getOSSFileName and returns the async task so the caller can track
	 * or cancel it.
	 */
	public OSSAsyncTask sendFileToOss(String keytype, String filePath,
			com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
		return OssClientManager.getInstance(mappContext).asyncUpload(filePath,
				getOSSFileName(keytype, filePath), completedCallback);
	}

	public OSSAsyncTask sendFileToOss(String keytype, String filePath,
			com.alibaba.sdk.android.oss.callback.OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback, OSSProgressCallback<PutObjectRequest> progressCallback) {
		return OssClientManager.getInstance(mappContext)
				.asyncUploadWithOptions(filePath,
						getOSSFileName(keytype, filePath), null, null,
						completedCallback, progressCallback, null);
	}

	public String getOSSFileName(String keytype, String fileName) {
		// Requires a logged-in user, because getUser() is dereferenced here.
		String userid = getUser().getId();
		String daytime = BaseUtil.getnowdaytimestrForOss();
		int pos = fileName.lastIndexOf(".");
		String ext = "";
		// Takes the extension from the last dot only when the dot is past position 0. "/sd/p.jpg"
		// with keytype "img" gives "img" + timestamp + 18 random characters + "_" + user id +
		// ".jpg"; a name with no dot gets no extension.
		if (pos > 0) {
			ext = fileName.substring(pos);
		}
		return keytype + daytime + BaseUtil.getRandomString(18) + "_" + userid
				+ ext;
	}

	protected String getVersionString() {
		return isNull("7.4.1") ? "1.0.0" : "7.4.1";
	}
	
	/**
	 * Shows the same dialog with the submit-failed text.
	 */
	public void showSubmitFailedDialog() {
		showUploadFailedDialog(true);
    }
	
	public void showUploadFailedDialog() {
		showUploadFailedDialog(false);
    }
	
	/**
     * 显示 上传失败/提交失败
     */
    public void showUploadFailedDialog(boolean submit_failed) {

        // The text is chosen only when the dialog is created, so submit_failed has no effect while
        // an existing dialog is reused.
        if(mFailedDialog == null) {
            mFailedDialog = new Dialog(this.getActivity(), R.style.dialog);
            // Clearing the field on dismiss makes the next call build a fresh dialog.
            mFailedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mFailedDialog = null;

                }
            });


            LayoutInflater inflater = LayoutInflater.from(this.getActivity());
            View view = inflater.inflate(R.layout.dialog_uploadfailed, null);
            if (submit_failed) {
            	((TextView) view.findViewById(R.id.textview))
    						.setText(R.string.submitfailed);
			}
            mFailedDialog.setContentView(view);
        }

        if (!mFailedDialog.isShowing()) {
            mFailedDialog.show();
            // The size is applied after show(): 130 by 120 dp, converted to pixels.
            WindowManager.LayoutParams attr = mFailedDialog.getWindow().getAttributes();
            attr.height = BaseUtil.dip2px(mappContext, 120);
            attr.width = BaseUtil.dip2px(mappContext, 130);
            mFailedDialog.getWindow().setAttributes(attr);
        }

    }

    /**
     * 显示 上传中
     */
    public void showSubmittingDialog() {

        // Cannot be cancelled by the user and has no dismiss listener, so the field is cleared
        // only by cancelSubmittingDialog or another path that sets it to null.
        if(mFailedDialog == null) {

            mFailedDialog = new Dialog(this.getActivity(), R.style.dialog);
            mFailedDialog.setCancelable(false);
            mFailedDialog.setCanceledOnTouchOutside(false);


            LayoutInflater inflater = LayoutInflater.from(this.getActivity());
            View view = inflater.inflate(R.layout.dialog_progress_alter_style, null);
            mFailedDialog.setContentView(view);
        }

        if (!mFailedDialog.isShowing()) {
            mFailedDialog.show();
            WindowManager.LayoutParams attr = mFailedDialog.getWindow().getAttributes();
            attr.height = BaseUtil.dip2px(mappContext, 120);
            attr.width = BaseUtil.dip2px(mappContext, 130);
            mFailedDialog.getWindow().setAttributes(attr);
        }

    }

    public void cancelSubmittingDialog() {
    	// Dismisses only a dialog that is showing; a created but hidden dialog stays in the field.
    	if (mFailedDialog!=null&&mFailedDialog.isShowing()) {
			mFailedDialog.dismiss();
			mFailedDialog = null;
		}
    }
    public void startToShowPicAnimationActivity(int position, ArrayList<ImageInfos> imageUrlList) {
        startToShowPicAnimationActivity(position, imageUrlList, true, false);
    }

    public void startToShowPicAnimationActivity(int position, ArrayList<ImageInfos> imageUrlList, boolean addevent) {
        startToShowPicAnimationActivity(position, imageUrlList, addevent, false);
    }
    /**
     * Every overload opens the viewer at the given position with the given list.
     */
    public void startToShowPicAnimationActivity(int position, ArrayList<ImageInfos> imageUrlList, boolean addevent,
			boolean addpresent) {
        ShowPicAnimationActivity.startAcvity(getActivity(), position, imageUrlList);
    }
    
    /**
     * Returns ImageInfos built from the URL and thumbnail in both branches.
     */
    public  ImageInfos getImageInfos(ImageView v,String url,String urlThumb)
    {
        ImageInfos info;
        if(v!=null) {
        	 Rect fromBounds = new Rect();
        	v.invalidate();
            v.getGlobalVisibleRect(fromBounds);
        	info=new ImageInfos(url, urlThumb);
        }else{
        	info=new ImageInfos(url, urlThumb);
        }

        return info;
    }
    public String addCompanyWebService(String api){
		return "https://gateway.service.example/v1/organization/"+ api;
	}
	
	/**
	 * Any request with non-null params is checked. A non-empty current access token is attached
	 * under "access_token", and only status 2 sends at once; any other status, such as 1, holds
	 * the request back.
	 */
	public void getDataFromServer_OAuth(NetRequest request) {
		if (request.getParams() != null) {
			if (mOAuthTokenManager == null) {
				mOAuthTokenManager = TokenManager.getInstance();
			}
			int access_status = mOAuthTokenManager.checkTokenStatus(getActivity());

			log_d("getDataFromServer   access_status=" + access_status);
			String access_token = mOAuthTokenManager.getAccessToken(getActivity());
			if (!isNull(access_token)) {
				request.getParams().put("access_token", access_token);
			}

			if (access_status != 2) {
				access_token_expired(request);
			} else {
				super.getDataFromServer(request);
			}
		} else {
			super.getDataFromServer(request);
		}

	}
	
	/**
	 * The request is queued before anything else. If the current access token differs from the one
	 * sent, a newer token exists and the requests replay at once. Otherwise refreshing is flagged
	 * and the application is asked for a token, unless the manager is paused.
	 */
	private void access_token_expired(final NetRequest request) {
		if (failedAuthTasks == null) {
			failedAuthTasks = new ArrayList<NetRequest>();
		}

		synchronized (failedAuthTasks) {
			failedAuthTasks.add(request);
		}

		if (mOAuthTokenManager == null) {
			mOAuthTokenManager = TokenManager.getInstance();
		}
		String reqToken = (String) request.getParams().get("access_token");
		String crtToken = mOAuthTokenManager.getAccessToken(getActivity());
		if (crtToken != null && !crtToken.equals(reqToken)) { // 异步请求的token，可能已经更新了
			onGetOAuthToken();
		} else {
			mOAuthTokenManager.setRefreshing(true);
			android.util.Log
					.d("app", "mOAuthTokenManager.setwaittokenflag(true)");
			if (!mOAuthTokenManager.isPaused()) {
				getApplicationContext().getOAuthToken(true);
			}
		}
	}


	@Override
	public void onGetOAuthToken() {
		// Unlike the session replay, "access_token" is always overwritten with the current value,
		// even when that value is null.
		if (failedAuthTasks != null && failedAuthTasks.size() > 0) {
			if (mOAuthTokenManager == null) {
				mOAuthTokenManager = TokenManager.getInstance();
			}
			for (NetRequest request : failedAuthTasks) {
				HashMap<String, String> map1 = request.getParams();
				// a request parked before there was any token gets one too
				map1.put("access_token", mOAuthTokenManager.getAccessToken(getActivity()));
				super.getDataFromServer(request);
			}
			failedAuthTasks.clear();
		}
	}
}
