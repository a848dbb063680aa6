/*
 * Runs the login screen: sign-in by account and password, by phone and SMS code, or by QQ or
 * WeChat through ShareSDK, plus the upgrade prompt shown on entry. Each server call carries an
 * integer request id, and the success and failure callbacks switch on that id to chain the next
 * step. The SMS path goes code check (3), account lookup (351), device check (361), then login, or
 * SMS registration (362) when no account exists. Third-party logins that find no account go
 * through RegisterActivity and come back to thirdRegister (277/278). Every successful login saves
 * the user to preferences and fires two channel requests (414, 475). Navigation waits until both
 * have finished.
 */
package org.lanvavo.dingoa.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.UpGrade;
import org.lanvavo.dingoa.db.InfoTabDbClient;
import org.lanvavo.dingoa.db.PersionDBClient;
import org.lanvavo.dingoa.entity.InfoTab;
import org.lanvavo.dingoa.entity.SysInitInfo;
import org.lanvavo.dingoa.entity.TempToken;
import org.lanvavo.dingoa.entity.UidInfo;
import org.lanvavo.dingoa.entity.UpImages;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.CountDownTime;
import org.lanvavo.dingoa.util.InfoTabUtils;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.BaseManager;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

@SuppressWarnings("deprecation")
public class LoginActivity extends BaseActivity implements Handler.Callback, PlatformActionListener {
	private EditText loginname, password;
	private Button login, register, forgetname;
	private ImageButton delbtn, delbtn2;
	private ImageView qqlogin, wechatlogin, weibologin;
	private String currentPlatformName = "";
	/**
	 * thirdPartyId and wx_unionid hold the platform's user id and WeChat unionid; they are sent to
	 * the server and saved to preferences after a third-party login succeeds.
	 */
	private String thirdPartyId = "", wx_unionid = "";
	private String nickname = "";
	private String sex = "";
	private String icronUrl = "";
	private String hasphone;
	private String username;
	private String pw;
	private UpImages thirdUserAvart;
	private String mobileNumber = "";// 第三方登陆时,输入的手机号
	/**
	 * Set from the binding result in onActivityResult; when false, a successful 277/278
	 * registration may upload an avatar.
	 */
	private boolean mobileIsExist = false;
	private String temptoken;
	private Handler thirdPartyLoginHandler;
	private ImageButton showPwdBtn;
	private TextView lastLoginType;
	private Button loginModeBtn;
	private TextView sendCodeBtn;
	/**
	 * Starts as LOGIN_MODE_PHONE_CODE, matching the loginPhonecodeModeUI call at the end of
	 * findView.
	 */
	private int loginMode = LOGIN_MODE_PHONE_CODE;

	private final static int LOGIN_MODE_USER_PASSWORD = 10;
	private final static int LOGIN_MODE_PHONE_CODE = 11;

	/**
	 * What codes handed from the ShareSDK callbacks to thirdPartyLoginHandler; LOAD_USER_ICON also
	 * shares the value 5 with the password-login request id.
	 */
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int LOAD_USER_ICON = 5;

	// 验证码校验返回的临时token
	private TempToken mToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// freshLastLoginType reads lastLoginType, which only findView assigns, so findView must
		// already have run when that call is made.
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		checkupgrade();
		thirdPartyLoginHandler = new Handler(this);
		freshLastLoginType();
	}

	/**
	 * Shows the "last login" hint only when a platform name was saved and the stored dinglogintype
	 * is a third-party request id (275 to 278). For example, after a password login dinglogintype
	 * is 5, so the hint is hidden. QQ and WeChat names are swapped for localized labels; any other
	 * saved name is shown as stored.
	 */
	private void freshLastLoginType() {
		String lastlogin = PrefsUtil.getString2(mContext, "lastlogintype");
		int dinglogintype=PrefsUtil.getInt2(mContext, "dinglogintype");
		if (!isNull(lastlogin)&&(dinglogintype==277||dinglogintype==278
				||dinglogintype==275||dinglogintype==276)) {
			// 之前有过第三方登录
			if (lastlogin.equals(QQ.NAME)) {
				lastlogin = getResources().getString(R.string.qq);
			} else if (lastlogin.equals(Wechat.NAME)) {
				lastlogin = getResources().getString(R.string.weixin);
			}
			String format = getResources().getString(R.string.last_login_type);
			String donghuaName = String.format(format, lastlogin);
			lastLoginType.setText(donghuaName);
			lastLoginType.setVisibility(View.VISIBLE);
		} else {
			lastLoginType.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String type = mIntent.getStringExtra("type");

		// Only a "changpwdfinish" intent leaves this screen; any other new intent just replaces
		// the current intent.
		if (type != null && type.equals("changpwdfinish")) {
			startActivity(new Intent(mContext, FirstPageActivity.class));
			finish();
			overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
		}
	}

	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult baseresult) {
		// The 275 to 278 cases have no break, so they save the platform name and ids and then fall
		// into the shared login-success block below.
		switch (request.getId()) {
		case 275:
		case 276:
		case 277:
		case 278:
			// 第三方保存第三方登录方式 和 用户id用于退出第三方登录
			PrefsUtil.putString2(mContext, "lastlogintype", currentPlatformName);
			PrefsUtil.putString2(mContext, "openid", thirdPartyId);
			PrefsUtil.putString2(mContext, "wx_unionid", wx_unionid);
			// 继续执行登录成功之后的操作
		case 5:
		case 360:
		case 362: { // 登录成功之后 该执行的操作
			// True for every id that reaches here except 5, the account and password login.
			PrefsUtil.putBoolean2(mContext, "isthirdtypelogin", request.getId() != 5);

			// 360 and 362 are both stored as 360. For example, after an SMS registration (362)
			// dinglogintype becomes 360, which keeps the last-login hint hidden.
			if (request.getId() != 360 && request.getId() != 362) {
				PrefsUtil.putInt2(mContext, "dinglogintype", request.getId());
			} else {
				PrefsUtil.putInt2(mContext, "dinglogintype", 360);
			}
			// 保存用户信息
			String edit_username = loginname.getText().toString();
			PrefsUtil.putString2(mContext, "edit_username", edit_username);
			// 所有的登陆情况都用这里 的数据
			User user = ((MResult<User>) baseresult).getObjects().get(0);
			String userid = user.getId(), aa = user.getUsername(), username = user.getNickname(), userjob = user.getUserjob(), userPhoto = user.getAvatar(), compyname = user
					.getTeamname(), curcompyid = user.getTeamid();
			String temppwd = user.getRand_password();
			// A non-empty server username replaces the text typed in the field, so later
			// comparisons and the saved "username" use the server's value.
			if (!isNull(aa)) {
				edit_username = aa;
			}

			// Comparing against the previously saved username detects a different account; the
			// person database is cleared so the old user's data is not shown.
			if (!edit_username.equals(PrefsUtil.getString2(mContext, "username"))) {
				// 清除之前登录用户和现在登录的用户不一致,清空数据库
				PersionDBClient.get(mappContext).clear();
			}

			// 设置为自动登陆
			PrefsUtil.putString2(mContext, "automaticlogin", "on");
			// The password is kept only for account logins; phone-code logins store an empty
			// password.
			if (loginMode == LOGIN_MODE_USER_PASSWORD) {
				PrefsUtil.putString2(mContext, "password", pw);
			} else if (loginMode == LOGIN_MODE_PHONE_CODE) {
				PrefsUtil.putString2(mContext, "password", "");// 用手机登录之后是没有密码的
			}

			PrefsUtil.putString2(mContext, "userId", userid);
			PrefsUtil.putString2(mContext, "username", edit_username);
			PrefsUtil.putString2(mContext, "nickName", username);
			PrefsUtil.putString2(mContext, "userJob", userjob);
			PrefsUtil.putString2(mContext, "userAvatar", userPhoto);
			PrefsUtil.putString2(mContext, "teamId", curcompyid);
			PrefsUtil.putString2(mContext, "teamName", compyname);
			PrefsUtil.putString2(mContext, "temppwd", temppwd);

			// gotoNext reads last_taskId once both channel requests below have finished, to choose
			// where to go next.
			last_taskId = request.getId();
			getAllInfoStreamChannel(userid);
			getMyInfoStreamChannel(userid);
			// 登录环信
			getApplicationContext().Logineasemob();

			if (!mobileIsExist && (request.getId() == 278 || request.getId() == 277) && imagePathByCamera != null) {
				// 注册成功后上传第三方登录获取的头像
				getApplicationContext().sendImg("1", imagePathByCamera);
			}
			// 判断是否更换手机
			String device_sn = user.getDevice_sn();// 服务器的sn
			String local_device_sn = BaseManager.getDeviceSn(mContext);
			// A null or different server serial also counts as a change, so the per-user flag is
			// set whenever the two values are not equal.
			if (!local_device_sn.equals(device_sn)) {
				// 设备变动了，标记需要清理公众平台数据
				String m = "bchanged_device_pb_" + userid;
				PrefsUtil.putBoolean2(mContext, m, true);// 需要清理公众平台
			}
			// 保存用户秘钥
			String user_secret = user.getUser_secret();
			PrefsUtil.putString2(mContext, "user_secret", user_secret);

			// LOAD_USER_ICON is 5, so this branch runs for the account and password login and
			// keeps the name sent in that request.
			if (LOAD_USER_ICON == request.getId()) {
				// 保存用户上次前端填写的username
				String edit_name = (String) request.getParams().get("username");
				if (!isNull(edit_name)) {
					PrefsUtil.putString2(mContext, "last_edit_username", edit_name);
				}
			}
			break;
		}

		// 检测用户信息返回结果
		case 9:
			String keytype = (String) request.getParams().get("keytype");
			thirdUserAvart = ((MResult<UpImages>) baseresult).getObjects().get(0);

			if (keytype.equals("1")) {
			}
			break;

		// Stores the phone so loginPhonecodeModeUI can refill it later, hides the first send
		// button and starts the countdown on the resend controls.
		case 2:
			PrefsUtil.putString2(mappContext, "temp_input_phone", loginname.getText().toString().trim());
			sendCodeBtn.setVisibility(View.GONE);
			showCode();
			break;
		// An account exists for the phone, so the device is checked next (request 361).
		case 351:
			uidInfo = ((MResult<UidInfo>) baseresult).getObjects().get(0);
			verfyDevice(uidInfo);
			break;
		// The device passed the check, so login uses the temporary token from the code check as an
		// SMS login.
		case 361:
			if (mToken == null) {
				ToastUtil.showLongToast(mappContext, "temp_token为空");
			} else {
				login(mToken.getTemp_token(), "", LoginType.SMS, null);
			}

			break;
		// The code check returned the temporary token that the device check, SMS registration and
		// verification screen all use later; the account lookup for the typed phone runs next.
		case 3:
			mToken = ((MResult<TempToken>) baseresult).getObjects().get(0);
			if (mToken == null) {
				ToastUtil.showLongToast(mappContext, "temp_token为空");
			} else {
				getUserByPhone(username, "1");
			}
			break;
		default:
			break;

		}

	}

	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult baseresult) {
		// Failures of 275 and 276 mean no account is bound to the platform id, so binding
		// registration starts; its result returns to onActivityResult with request code 2.
		switch (request.getId()) {
		case 275:
		case 276:
			// 跳转注册界面绑定第三方账号
			Intent it = new Intent(this, RegisterActivity.class).putExtra("type", "bind").putExtra("openid", thirdPartyId)
					.putExtra("unionid", wx_unionid).putExtra("lastlogintype", currentPlatformName);
			startActivityForResult(it, 2);
			break;
		// No account for this phone, so an account is created through SMS registration (362) with
		// the token already held.
		case 351:
			// 调去注册流程
			registerSMS();
			break;
		// The device is not recognized, so the user is asked to verify through
		// VerifyAccountActivity.
		case 361:
			verify_dialog();
			break;
		case 5:
			// 登录失败提示
			ToastUtil.showLongToast(mContext, baseresult.getMsg());
			break;

		default:
			ToastUtil.showLongToast(mContext, baseresult.getMsg());
			break;
		}
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		loginname = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		register = (Button) findViewById(R.id.register);
		forgetname = (Button) findViewById(R.id.forget_password);
		delbtn = (ImageButton) this.findViewById(R.id.delbtn);
		delbtn2 = (ImageButton) this.findViewById(R.id.delbtn2);
		qqlogin = (ImageView) findViewById(R.id.qqlogin);
		wechatlogin = (ImageView) findViewById(R.id.wechatlogin);
		weibologin = (ImageView) findViewById(R.id.weibologin);
		showPwdBtn = (ImageButton) findViewById(R.id.show_pwd);
		lastLoginType = (TextView) findViewById(R.id.last_login_type);
		loginModeBtn = (Button) findViewById(R.id.login_user_password);
		sendCodeBtn = (TextView) findViewById(R.id.send_phone_code);
		send = (TextView) findViewById(R.id.send);
		again = (View) findViewById(R.id.again);
		second = (TextView) findViewById(R.id.second);
		timeunit = (TextView) findViewById(R.id.timeunit);

		loginPhonecodeModeUI();
	}

	@Override
	protected void getExras() {
		hasphone = getIntent().getStringExtra("hasphone");
	}

	/**
	 * existUid keeps "0" unless the binding result supplies an exist_uid; thirdRegister always
	 * sends it.
	 */
	private Handler mHandler = new Handler();
	private String existUid = "0";
	/**
	 * Becomes true once the user clears the name field; from then on saved names are no longer
	 * filled back in.
	 */
	private boolean isDel = false;
	private TextView second;
	private TextView send;
	private View again;
	private TextView timeunit;
	private AlertDialog dlg;
	private UidInfo uidInfo;
	private String imagePathByCamera;

	/**
	 * Each call builds a new CountDownTime over the resend views and starts it.
	 */
	public void showCode() {
		CountDownTime countDownTime = new CountDownTime(this, second, send, timeunit, again);
		countDownTime.startTime();
	}

	@Override
	protected void setListener() {

		showNameInput();

		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RegisterActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(mContext, "reg_fast");
			}
		});

		forgetname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetPassword1Activity.class);
				startActivity(intent);
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In phone-code mode the password field holds the SMS code, so pw is sent to
				// verifyCode as the code.
				username = loginname.getText().toString();
				pw = password.getText().toString();

				if (loginMode == LOGIN_MODE_USER_PASSWORD) {
					// 用户名密码
					if (isNull(username)) {
						ToastUtil.showLongToastRes(mappContext, R.string.nousername);
					} else if (isNull(pw.trim())) {
						ToastUtil.showLongToastRes(mappContext, R.string.nopassword);
					} else {
						// 隐藏软键盘
						if (loginname.isFocused()) {
							mInputMethodManager.hideSoftInputFromWindow(loginname.getWindowToken(), 0);
						}
						if (password.isFocused()) {
							mInputMethodManager.hideSoftInputFromWindow(password.getWindowToken(), 0);
						}
						// 手机号　或者邮箱登录
						login(username, pw);
						MobclickAgent.onEvent(mContext, "login_general");
					}
				} else if (loginMode == LOGIN_MODE_PHONE_CODE) {
					// Nothing is sent unless isPhoneMobile accepts the typed number.
					if (BaseUtil.isPhoneMobile(mappContext, username)) {
						verifyCode(username, pw);
					}
				}
			}
		});

		loginname.addTextChangedListener(watcher1);
		loginname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String pro_key = loginname.getText().toString();
					if (!isNull(pro_key)) {
						delbtn.setVisibility(View.VISIBLE);
					} else {
						delbtn.setVisibility(View.GONE);
					}
				} else {
					delbtn.setVisibility(View.GONE);
					// On losing focus, account mode warns when the name is empty or shorter than 5
					// characters. For example, "abcd" triggers the warning.
					String name_str = loginname.getText().toString().trim();
					if (loginMode == LOGIN_MODE_USER_PASSWORD) {
						if (isNull(name_str) || name_str.length() < 5) {
							ToastUtil.showLongToastRes(mappContext, R.string.reg_email_error);
						}
					} else if (loginMode == LOGIN_MODE_PHONE_CODE) {
						if (isNull(name_str)) {
							ToastUtil.showLongToastRes(mappContext, R.string.error_empty_phone);
						} else {
							// The return value is ignored here; the call is made only for its own
							// effect.
							BaseUtil.isPhoneMobile(mappContext, name_str);
						}
					}

				}

			}
		});

		delbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing hasphone as well as setting isDel stops showNameInput from refilling
				// the field from the launch extra or from preferences.
				isDel = true;
				hasphone = "";
				loginname.setText("");
			}
		});

		password.addTextChangedListener(watcher2);
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String pro_pwd = password.getText().toString();
					if (!isNull(pro_pwd)) {
						delbtn2.setVisibility(View.VISIBLE);
					} else {
						delbtn2.setVisibility(View.GONE);
					}
				} else {
					delbtn2.setVisibility(View.GONE);
				}
			}
		});

		delbtn2.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				password.setText("");
			}
		});

		qqlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentPlatformName is set before authorizing because doWhenAuthComplete,
				// downloadImage, thirdRegister and the success handler all read it later.
				currentPlatformName = QQ.NAME;
				Platform plat = ShareSDK.getPlatform(currentPlatformName);
				authorize(plat);
				MobclickAgent.onEvent(mContext, "login_qq");
			}
		});

		wechatlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPlatformName = Wechat.NAME;
				Platform plat = ShareSDK.getPlatform(currentPlatformName);
				authorize(plat);
				MobclickAgent.onEvent(mContext, "login_weixin");
			}
		});

		weibologin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPlatformName = SinaWeibo.NAME;
				Platform plat = ShareSDK.getPlatform(currentPlatformName);
				authorize(plat);
			}
		});

		showPwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button's selected state is the single source for password visibility;
				// loginPasswordModeUI reapplies the input type from it.
				view.setSelected(!view.isSelected());
				if (view.isSelected()) {
					password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		loginModeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loginMode == LOGIN_MODE_PHONE_CODE) {
					loginPasswordModeUI();
				} else if (loginMode == LOGIN_MODE_USER_PASSWORD) {
					loginPhonecodeModeUI();
				}
			}
		});
		sendCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button is disabled at once to block repeated taps. It is enabled again right
				// away when the number is invalid, or after 2000 ms once a request has been sent.
				view.setEnabled(false);
				String phone = loginname.getText().toString().trim();
				boolean isPhone = BaseUtil.isPhoneMobile(mappContext, phone);
				if (!isPhone) {
					view.setEnabled(true);
					return;
				} else {
					sendCodeBtn.postDelayed(new Runnable() {

						@Override
						public void run() {
							sendCodeBtn.setEnabled(true);

						}
					}, 2000);
					getCode(phone, "1", "102");
				}
			}
		});

		// Same flow as sendCodeBtn, for the resend control that appears after the first code is
		// sent.
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				String phone = loginname.getText().toString().trim();
				boolean isPhone = BaseUtil.isPhoneMobile(mappContext, phone);
				if (!isPhone) {
					v.setEnabled(true);
					return;
				} else {

					send.postDelayed(new Runnable() {

						@Override
						public void run() {
							send.setEnabled(true);

						}
					}, 2000);
					getCode(phone, "1", "102");
				}
			}
		});
	}

	/**
	 * Fills the name field from the first available source: existing text, then the hasphone
	 * extra, then saved edit_username, username, and finally temp_input_user. The three saved
	 * values are skipped once isDel is true. For example, with no extra and a saved username
	 * "13800000000", the field shows that number with the cursor at its end.
	 */
	private void showNameInput() {

		if (!TextUtils.isEmpty(loginname.getText().toString())) {
			loginname.setText(loginname.getText().toString());
			loginname.setSelection(loginname.getText().toString().length());
			delbtn.setVisibility(View.VISIBLE);
			return;
		}

		if (!isNull(hasphone)) {
			loginname.setText(hasphone);
			loginname.setSelection(hasphone.length());
			delbtn.setVisibility(View.VISIBLE);
		} else {
			String edit_username = PrefsUtil.getString2(mContext, "edit_username");
			if (!isNull(edit_username) && !isDel) {
				loginname.setText(edit_username);
				loginname.setSelection(edit_username.length());
				delbtn.setVisibility(View.VISIBLE);
			} else {
				String username = PrefsUtil.getString2(mContext, "username");
				if (!isNull(username) && !isDel) {
					loginname.setText(username);
					loginname.setSelection(username.length());
					delbtn.setVisibility(View.VISIBLE);
				} else {
					String temp_input = PrefsUtil.getString2(mContext, "temp_input_user");
					if (!isNull(temp_input) && !isDel) {
						loginname.setText(temp_input);
						loginname.setSelection(temp_input.length());
						delbtn.setVisibility(View.VISIBLE);
					}

				}
			}
		}

	}

	/**
	 * Switching modes clears the password field so an SMS code is never taken as a password.
	 */
	private void loginPasswordModeUI() {
		loginMode = LOGIN_MODE_USER_PASSWORD;
		loginModeBtn.setText(R.string.login_identifying_code);
		password.setText("");
		loginname.setHint(R.string.phoneordd);
		password.setHint(R.string.password);
		again.setVisibility(View.GONE);
		showPwdBtn.setVisibility(View.VISIBLE);
		if (showPwdBtn.isSelected()) {
			password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		showNameInput();
		delbtn.setVisibility(TextUtils.isEmpty(loginname.getText().toString()) ? View.GONE : View.VISIBLE);
	}

	private void loginPhonecodeModeUI() {
		loginMode = LOGIN_MODE_PHONE_CODE;
		loginModeBtn.setText(R.string.login_user_password);
		loginname.setHint(R.string.hint_input_phonum);
		password.setHint(R.string.input_vertifycode);
		// The code field stays visible while typing and the show-password toggle is hidden in this
		// mode.
		password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		again.setVisibility(View.VISIBLE);
		showPwdBtn.setVisibility(View.GONE);
		password.setText("");
		delbtn.setVisibility(TextUtils.isEmpty(loginname.getText().toString()) ? View.GONE : View.VISIBLE);
		// The last phone that received a code is restored only into an empty field, and not after
		// the user has cleared it.
		if (loginname.getText().length() == 0) {
			String temp_input = PrefsUtil.getString2(mContext, "temp_input_phone");
			if (!isNull(temp_input) && !isDel) {
				loginname.setText(temp_input);
				loginname.setSelection(temp_input.length());
				delbtn.setVisibility(temp_input.isEmpty() ? View.GONE : View.VISIBLE);
			}
		}
	}

	private TextWatcher watcher1 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0) {
				delbtn.setVisibility(View.GONE);
			} else {
				delbtn.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private TextWatcher watcher2 = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0) {
				delbtn2.setVisibility(View.GONE);
			} else {
				delbtn2.setVisibility(View.VISIBLE);
			}
			// 保存密码到本地
			// 用户名密码模式下保存
			if (loginMode == LOGIN_MODE_USER_PASSWORD) {
				// Each keystroke in account mode rewrites input_password; phone-code mode leaves
				// it unchanged.
				PrefsUtil.putString2(mContext, "input_password", s.toString());
			}
			// 手机验证码模式下不用保存
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void callBeforeDataBack(NetRequest request) {
		switch (request.getId()) {
		case 5:
			showProgressDialog(R.string.Logining);
			break;
		case 2:
			showProgressDialog(R.string.coding);
			break;

		default:
			showProgressDialog("请稍后");
			break;
		}

	}

	@Override
	protected void callAfterDataBack(NetRequest request) {
		switch (request.getId()) {

		case 5:
			cancelProgressDialog();
			break;
		default:
			cancelProgressDialog();
			break;

		}
	}

	// 检查App是否有更新
	private void checkupgrade() {
		// Compares the fixed local version with the server's last version. A forced update either
		// offers to install an already downloaded package or starts a download. An optional update
		// reuses a download found at loadnewversionpath, or otherwise prompts once while
		// UpGrade.isCheckUpGrade is set.
		SysInitInfo info = getSysInitInfo();// 收集信息

		String servervision = info.getSys_last_version();// 获取OA服务器版本
		String localvision = isNull("7.4.1") ? "1.0.0" : "7.4.1";// 本地版本
		boolean update = BaseUtil.isNeedUpDate(localvision, servervision);
		if (update) {
			String spec = info.getSys_must_update();
			boolean mustUpdate = "1".equals(spec) && update;
			if (mustUpdate) {
				UpGrade mgrUpGrade = new UpGrade(this);
				String loadversion = PrefsUtil.getString2(mappContext, "loadversion");
				// A matching loadversion means this version was already downloaded; if its file is
				// gone, loadversion is reset to "1.0.0" so it no longer matches. For example, with
				// server 7.5.0, saved 7.5.0 and no file, the reset happens and the download prompt
				// appears.
				if (servervision.equals(loadversion)) {
					// 之前已经下载过该版本
					String saveappdir = PrefsUtil.getString2(mappContext, "saveappdir");
					String saveappname = PrefsUtil.getString2(mappContext, "saveappname");
					if (new File(saveappdir, saveappname).exists()) {
						// 提示用户安装
						mgrUpGrade.alertmust_2(info.getupdate_log(), info.getpackage_filesize());
					} else {
						PrefsUtil.putString2(mappContext, "loadversion", "1.0.0");
						mgrUpGrade.alertmust(info.getupdate_log(), info.getpackage_filesize(), info.getandroid_update_url());
					}
				} else {
					mgrUpGrade.alertmust(info.getupdate_log(), info.getpackage_filesize(), info.getandroid_update_url());
				}
			} else {
				if (update) {
					UpGrade mgrUpGrade = new UpGrade(this);
					String loadversion = PrefsUtil.getString2(mappContext, "loadversion");

					if (servervision.equals(loadversion)) {
						// 之前已经下载过该版本
						String saveappdir = PrefsUtil.getString2(mappContext, "loadnewversionpath");
						if (new File(saveappdir).exists()) {
							// 那么直接进入提示用户安装界面
							mgrUpGrade.alert3(this.installisener, cancellisener, getSysInitInfo().getupdate_log(), info.getpackage_filesize(),
									info.getandroid_update_url());
							// Returning here skips the alert2 prompt below, so only the install
							// prompt is shown.
							return;
						} else {
							PrefsUtil.putString2(mappContext, "loadversion", "1.0.0");
						}
					}
					// 需要检测更新时提示
					if (UpGrade.isCheckUpGrade) {
						mgrUpGrade.alert2(this.cancellisener, info.getupdate_log(), info.getpackage_filesize(), info.getandroid_update_url(),
								servervision);
						// The flag is cleared after showing, so the optional prompt appears only
						// once while it stays false.
						UpGrade.isCheckUpGrade = false;
					}

				}
			}
		}
	}

	/**
	 * Opens the saved package file with ACTION_VIEW as an Android package archive;
	 * FLAG_ACTIVITY_NEW_TASK is added because it is started through mContext.
	 */
	private DialogInterface.OnClickListener installisener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			String saveappdir = PrefsUtil.getString2(mappContext, "saveappdir");
			String saveappname = PrefsUtil.getString2(mappContext, "saveappname");

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(saveappdir, saveappname)), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	};
	private android.content.DialogInterface.OnClickListener cancellisener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	private android.content.DialogInterface.OnClickListener finishlisener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			finish();
		}
	};

	/**
	 * With a still-valid authorization the stored platform user id is reused and login starts at
	 * once; QQ sends no unionid, while WeChat also sends the stored unionid. Other platforms do
	 * nothing in this branch and return. Otherwise this activity becomes the listener, and
	 * showUser starts authorization, whose result arrives in onComplete, onError or onCancel.
	 */
	private void authorize(Platform plat) {
		if (plat != null) {
			if (plat.isAuthValid()) { // 如果授权就直接登录
				log_w("mlp plat.isAuthValid()");
				thirdPartyId = plat.getDb().getUserId();

				if (plat.getName().equals(QQ.NAME)) {
					login(thirdPartyId, "", LoginType.QQLOGIN, null);
				} else if (plat.getName().equals(Wechat.NAME)) {
					wx_unionid = plat.getDb().get("unionid");
					login(thirdPartyId, "", LoginType.WECHATLOGIN, wx_unionid);
				}
				return;
			}
			plat.setPlatformActionListener(this);
			// true不使用SSO授权，false使用SSO授权
			plat.SSOSetting(false);
			plat.showUser(null);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_CANCEL: {
			// 取消授权
		}
			break;
		case MSG_AUTH_ERROR: {
			// 授权失败
			Toast.makeText(this, "您未安装微信", Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			// 授权成功
			doWhenAuthComplete();
		}
			break;

		}
		return false;
	}

	/**
	 * Caches id, nickname and avatar URL from the platform's stored data; downloadImage and
	 * thirdRegister reuse them if binding registration follows.
	 */
	private void doWhenAuthComplete() {
		showProgressDialog(R.string.Logining);
		Platform plat = ShareSDK.getPlatform(currentPlatformName);
		thirdPartyId = plat.getDb().getUserId();
		nickname = plat.getDb().getUserName();
		icronUrl = plat.getDb().getUserIcon();

		if (currentPlatformName.equals(QQ.NAME)) {
			login(thirdPartyId, "", LoginType.QQLOGIN, null);
		} else if (currentPlatformName.equals(Wechat.NAME)) {
			wx_unionid = plat.getDb().get("unionid");
			login(thirdPartyId, "", LoginType.WECHATLOGIN, wx_unionid);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		log_w("mlp onCancel");
		// Only action code 8 is forwarded to the handler; other actions are only logged.
		if (action == 8) {
			thirdPartyLoginHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		log_w("mlp onComplete");
		if (action == 8) {
			Message msg = thirdPartyLoginHandler.obtainMessage();
			msg.what = MSG_AUTH_COMPLETE;
			// The message carries the platform name and result map, but doWhenAuthComplete rereads
			// everything from the platform's stored data instead.
			msg.obj = new Object[] { platform.getName(), res };

			thirdPartyLoginHandler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		log_w("mlp onError");
		if (action == 8) {
			thirdPartyLoginHandler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();
		// Even after an error, a QQ platform that still holds a valid authorization logs in with
		// its stored user id.
		if (platform != null) {
			if (platform.getName().equals(QQ.NAME)) {
				if (platform.isAuthValid()) {
					// 如果授权就直接登录
					thirdPartyId = platform.getDb().getUserId();
					login(thirdPartyId, "", LoginType.QQLOGIN, null);
					return;
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so cancelling the binding or verification
		// screen leaves this screen as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				// 获取手机号之后保存数据
				showProgressDialog(R.string.Logining);
				// Binding registration returns the phone, whether it already existed, a temporary
				// token and an optional existing uid; registration goes ahead only when a phone
				// came back.
				mobileNumber = data.getStringExtra("phonenumber");
				mobileIsExist = data.getBooleanExtra("phonehasexist", false);
				temptoken = data.getStringExtra("temp_token");
				if (!isNull(data.getStringExtra("exist_uid"))) {
					existUid = data.getStringExtra("exist_uid");
				}
				if (!isNull(mobileNumber)) {
					downloadImage();
				}
				break;

			case 3:
				// Returning from VerifyAccountActivity, login uses the SMS token from the earlier
				// code check.
				login(mToken.getTemp_token(), "", LoginType.SMS, null);
				break;
			}
		}
	}

	// 取第三方登录头像地址后注册
	private void downloadImage() {
		// If doWhenAuthComplete did not fill the profile, it is read again from the platform's
		// stored data.
		if (isNull(nickname) || isNull(icronUrl)) {
			Platform plat = ShareSDK.getPlatform(currentPlatformName);
			thirdPartyId = plat.getDb().getUserId();
			wx_unionid = plat.getDb().get("unionid");
			nickname = plat.getDb().getUserName();
			icronUrl = plat.getDb().getUserIcon();
		}

		// An empty URL or "/0" means the account has no avatar, so registration sends an empty
		// avatar.
		if (isNull(icronUrl) || icronUrl.equals("/0")) {// 有的用户未设置头像
			thirdRegister("");
			return;
		}

		thirdRegister(icronUrl);
	}

	// 第三方登陆保存数据到服务器
	private void thirdRegister(String icron) {
		HashMap<String, String> params = new HashMap<String, String>();
		String url = null;
		int requestCode = 5;

		if (currentPlatformName.equals(QQ.NAME)) {
			url = addSysWebService("webservice.php?m=Webservice&c=Public&a=reg_qq");
			requestCode = 277;
			params.put("openid", thirdPartyId);
		} else if (currentPlatformName.equals(Wechat.NAME)) {
			url = addSysWebService("webservice.php?m=Webservice&c=Public&a=reg_weixin");
			requestCode = 278;
			params.put("openid", thirdPartyId);
			params.put("unionid", wx_unionid);
		} else {
			url = addSysWebService("webservice.php?m=Webservice&c=Public&a=login");
			requestCode = 5;
		}
		params.put("avatar_large", icron);
		params.put("nickname", nickname);
		params.put("temp_token", temptoken);
		params.put("device_type", "2");
		params.put("device_sn", BaseManager.getDeviceSn(mContext));
		params.put("mobile_type", android.os.Build.MODEL);
		params.put("channel_name", WalleChannelReader.getChannel(mappContext, "360市场"));
		params.put("exist_uid", existUid);
		params.put("v", getVersionString());
		getDataFromServer(new NetRequest(requestCode, url, params) {

			@Override
			public Object parse(JSONObject jsonobject) throws WrappedException {
				return new MResult<User>(jsonobject) {

					@Override
					public User parse(JSONObject json) throws WrappedException {
						return new User(json);
					}
				};
			}
		});
	}

	/**
	 * Copies the file in 1444-byte chunks and prints the running byte total; nothing happens when
	 * the source is missing, and any exception is printed.
	 */
	public void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				inStream = null;
				fs = null;
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
	}

	@Override
	protected void setStatusBar() {
		int color = 0xffe7efef;

		// Status bar color and dark icons are set only on API 23 and above.
		if (Build.VERSION.SDK_INT >= 23) {
			getWindow().setStatusBarColor(color);
			int flag = this.setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
			getWindow().getDecorView().setSystemUiVisibility(flag);
		}
	}

	protected void verify_dialog() {
		// Touching outside does not close the dialog; the user must pick cancel or verify.
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		window.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText(R.string.dialog_identifying_tips);
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView confirm = (TextView) window.findViewById(R.id.ok);
		confirm.setText("验证");
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				verifyPhone();
			}
		});
	}

	/**
	 * Uses mToken, which is set by the code check (case 3) before the device check can fail; the
	 * result comes back as request code 3.
	 */
	private void verifyPhone() {
		startActivityForResult(new Intent(this, VerifyAccountActivity.class).putExtra("user_mobile", username)
				.putExtra("temp_token", mToken.getTemp_token()).putExtra("uidInfo", uidInfo), 3);
	}

	private void verfyDevice(UidInfo uidInfo) {
		// A missing lookup result stops the flow with a message instead of sending a request with
		// no uid.
		if (uidInfo == null) {
			ToastUtil.showLongToast(mContext, "信息有误");
			return;
		}

		String url = (addSysWebService("webservice.php?m=Webservice&c=Public&a=verify_device"));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uidInfo.getUid());
		params.put("device_type", "2");
		params.put("device_sn", BaseManager.getDeviceSn(mContext));
		params.put("v", getVersionString());
		getDataFromServer(new NetRequest(361, url, params) {

			@Override
			public Object parse(JSONObject jsonobject) throws WrappedException {
				return new MResult<BaseResult>(jsonobject) {

					@Override
					public BaseResult parse(JSONObject json) throws WrappedException {
						return new BaseResult(json);
					}
				};
			}
		});

	}

	/**
	 * Needs mToken from the code check; the new user is handled by the shared success block under
	 * 362 and then sent to PersonalInfoActivity.
	 */
	private void registerSMS() {
		String url = addSysWebService("webservice.php?m=Webservice&c=Public&a=reg_sms");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("temp_token", mToken.getTemp_token());
		params.put("device_type", "2");
		params.put("device_sn", BaseManager.getDeviceSn(mContext));
		params.put("mobile_type", android.os.Build.MODEL);
		String channelName = PrefsUtil.getString2(mappContext, "ChannelName");
		// An empty saved channel name is replaced with a fixed placeholder before sending.
		if ((isNull(channelName))) {
			channelName = "未知";
		}
		params.put("channel_name", channelName);
		params.put("v", getVersionString());

		getDataFromServer(new NetRequest(362, url, params) {

			@Override
			public Object parse(JSONObject jsonobject) throws WrappedException {
				return new MResult<User>(jsonobject) {

					@Override
					public User parse(JSONObject json) throws WrappedException {
						return new User(json);
					}
				};

			}
		});
	}

	/**
	 * Picks the next screen from the id of the login or registration that succeeded. Third-party
	 * registration (277/278) goes to the first page with fromRegister, SMS registration (362) goes
	 * to PersonalInfoActivity to complete the profile, and every other id goes to the first page.
	 * Only 360 also passes the temporary token.
	 */
	private void gotoNext() {
		Intent it = null;

		if (last_taskId == 278 || last_taskId == 277) {
			// 第三方注册成功
			it = new Intent(mContext, FirstPageActivity.class);
			it.putExtra("fromRegister", true);
			startActivity(it);
			finish();
		} else if (last_taskId == 362) {
			// 注册成功，补齐信息
			it = new Intent(mContext, PersonalInfoActivity.class);
			it.putExtra("breg", true);
			startActivity(it);
			finish();
		} else {
			it = new Intent(mContext, FirstPageActivity.class);
			if (last_taskId == 360) {
				it.putExtra("temp_token", mToken.getTemp_token());
			}
			startActivity(it);
			finish();
			overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
		}
	}

	/**
	 * Request 414 returns the full channel list; its raw body is handled in callBackForServerData.
	 */
	private void getAllInfoStreamChannel(String uid) {
		String url = (addWebInfoService("flow/index/channelLists"));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", uid);
		getDataFromServer(new NetRequest(414, url, params) {

			@Override
			public Object parse(JSONObject jsonobject) throws WrappedException {
				return new BaseResult(jsonobject);
			}
		});
	}

	/**
	 * Request 475 returns the user's own channels; its raw body is handled in
	 * callBackForServerData.
	 */
	private void getMyInfoStreamChannel(String uid) {
		String url = (addWebInfoService("app/userchannel/get"));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", uid);
		getDataFromServer(new NetRequest(475, url, params) {

			@Override
			public Object parse(JSONObject jsonobject) throws WrappedException {
				return new BaseResult(jsonobject);
			}
		});
	}

	private int last_taskId = 0;
	/**
	 * The two flags together gate navigation: each one is set when its channel request ends in any
	 * way, and checkGoto waits for both.
	 */
	private boolean getted_infochannel_my = false;
	private boolean getted_infochannel_all = false;

	@Override
	public void callBackForServerData(NetRequest request, String data) {

		switch (request.getId()) {
		case 475:
			parseInfoChannelData_My(data, request);
			break;
		case 414:
			parseInfoChannelData_All(data, request);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int resopnsecode, NetRequest request) {
		switch (request.getId()) {
		// A network failure still marks the request as finished, so a failed channel fetch cannot
		// block navigation after login.
		case 475:
			getted_infochannel_my = true;
			checkGoto();
			break;
		case 414:
			getted_infochannel_all = true;
			checkGoto();
			break;
		default:
			super.callBackForGetDataFailed(resopnsecode, request);
			break;
		}
	}

	/**
	 * Only errcode 0 with a JSON array under "data" replaces the stored "my" channels; entries
	 * that fail to parse are skipped. A missing errcode throws JSONException, which is caught, so
	 * the flag below is still set.
	 */
	private void parseInfoChannelData_My(String data, NetRequest request) {
		try {
			JSONObject resp = new JSONObject(data);

			int errcode = resp.getInt("errcode");
			if (errcode == 0) {
				JSONArray personlst = null;
				if (resp.has("data") && (resp.get("data") instanceof JSONArray)) {
					personlst = resp.getJSONArray("data");
					ArrayList<InfoTab> persons = new ArrayList<InfoTab>();
					for (int i = 0; i < personlst.length(); i++) {
						try {
							persons.add(new InfoTab(personlst.getJSONObject(i)));
						} catch (WrappedException e) {
							e.printStackTrace();
						}
					}

					String userid = PrefsUtil.getString2(mContext, "userId");
					InfoTabDbClient dbClient = InfoTabDbClient.get(mappContext, userid);
					// The true flag selects the user's own channels in InfoTabDbClient, so clear
					// and insert affect only that set.
					dbClient.clear(userid, true);// 我的资讯频道
					dbClient.insert(persons, userid, true);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getted_infochannel_my = true;
		checkGoto();

	}

	private void parseInfoChannelData_All(String data, NetRequest request) {
		try {
			JSONObject resp = new JSONObject(data);

			int errcode = resp.getInt("errcode");
			if (errcode == 0) {
				JSONArray personlst = null;
				if (resp.has("data") && (resp.get("data") instanceof JSONArray)) {
					personlst = resp.getJSONArray("data");
					ArrayList<InfoTab> persons = new ArrayList<InfoTab>();
					for (int i = 0; i < personlst.length(); i++) {
						try {
							persons.add(new InfoTab(personlst.getJSONObject(i)));
						} catch (WrappedException e) {
							e.printStackTrace();
						}
					}

					String userid = PrefsUtil.getString2(mContext, "userId");
					InfoTabDbClient dbClient = InfoTabDbClient.get(mappContext, userid);
					// The stored tabs are read before the clear below, so the comparison sees the
					// old list. For example, if the server returns a tab the database lacks,
					// hasNewInfoTab decides whether the first page shows the red dot.
					ArrayList<InfoTab> infoTabFromDb = (ArrayList<InfoTab>) LitePal.where("userid=?", userid).find(InfoTab.class);
					Log.d("myy", "" + infoTabFromDb.size());
					if (InfoTabUtils.hasNewInfoTab(infoTabFromDb, persons)) {
						FirstPageActivity.isshowinfoTabRedPoint = true;
					}
					// The false flag selects the full channel set, replaced here with the fresh
					// list.
					dbClient.clear(userid, false);// 全部频道
					dbClient.insert(persons, userid, false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getted_infochannel_all = true;
		checkGoto();

	}

	/**
	 * Whichever channel request finishes second triggers navigation. For example, if 475 ends
	 * first, nothing happens until 414 ends and sets the other flag.
	 */
	private void checkGoto() {
		if (getted_infochannel_all && getted_infochannel_my) {
			gotoNext();
		}
	}

}
