/*
 * Settings screen for one company group. It shows management rows according to the caller's role,
 * opens the screens for editing info, inviting, removing and leading members, dissolves or leaves
 * the company through authenticated requests, and can add a launcher shortcut for the group. The
 * member list arrives through TempDataUtil in getExras. It is kept current by a local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, which reloads the list from
 * AllUserDBClient or rewrites admin flags, then re-sorts it. Child screens receive this same list,
 * so the order and flags they see follow the last event handled.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.crm.AddCustomerChooseActivity;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.GroupUtil;
import org.lanvavo.dingoa.util.TempDataUtil;
import org.lanvavo.dingoa.view.SwitchView;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * Relies on GroupInfoBaseActivity for the role, groupid, groupinfo, userList and groupauth fields,
 * and for the findView, getExras and setListener hooks it overrides.
 */
public class CompanyHomePageSettingActivity extends GroupInfoBaseActivity
		implements View.OnClickListener {
	private RelativeLayout groupInfoLayout;
	private RelativeLayout inviteMemberLayout;
	private RelativeLayout removeMemberLayout;
	private RelativeLayout settingleaderlayout;

	private RelativeLayout shorCuntLayout;
	private RelativeLayout remiseGroupLayout;

	private ImageButton back;
	private ImageButton right;
	private TextView title;
	private TextView delView;

	private SwitchView swichNoticeShow;
	private RelativeLayout addCustomerLayout;

	/**
	 * Holds the three actions handleEvent listens for; only intents sent through
	 * LocalBroadcastManager reach it.
	 */
	private IntentFilter mFilter;

	private BroadcastReceiver mReceiver;


	private LocalBroadcastManager broadcastManager;
	private ImageView redImgShortcut;
	/**
	 * Main-thread handler whose pending checkShortCutRunnable callbacks are removed in onStop.
	 */
	private Handler mHandler = new Handler();
	private Runnable checkShortCutRunnable;
	private String industry_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_companyhomepage_setting);
		
		// Reads swichNoticeShow and groupid, so it expects findView and getExras to have run
		// already; with groupid still null the switch would simply start on.
		set_hx_box();
		mFilter = new IntentFilter("org.lanvavo.dingoa.delgroupuser");
		mFilter.addAction("org.lanvavo.dingoa.setadmin");
		mFilter.addAction("org.lanvavo.dingoa.setleader");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// Registered on the application context, so the receiver must be unregistered explicitly
		// in onDestroy or it would outlive this screen.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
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
		groupInfoLayout = (RelativeLayout) findViewById(R.id.edit_group_info_layout);
		inviteMemberLayout = (RelativeLayout) findViewById(R.id.invite_member_layout);
		settingleaderlayout = (RelativeLayout) findViewById(R.id.setting_leader_layout);
		removeMemberLayout = (RelativeLayout) findViewById(R.id.remove_member_layout);
		shorCuntLayout = (RelativeLayout) findViewById(R.id.shortcut_layout);
		// The shortcut row starts hidden, so its click case and red point only matter if something
		// makes it visible again.
		shorCuntLayout.setVisibility(View.GONE);
		remiseGroupLayout = (RelativeLayout) findViewById(R.id.remise_group_layout);
		swichNoticeShow = (SwitchView) findViewById(R.id.usetx_box);
		addCustomerLayout = (RelativeLayout) findViewById(R.id.add_customer_layout);

		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		delView = (TextView) findViewById(R.id.delview);
		redImgShortcut = (ImageView) findViewById(R.id.red_point_shortcut);

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getExras() {
		// role drives which rows setListener shows and whether the delete action dissolves or
		// leaves.
		role = mIntent.getStringExtra("role");
		groupid = mIntent.getStringExtra("groupid");
		groupinfo = mIntent.getParcelableExtra("groupinfo");
		// The member list is handed over through the TempDataUtil singleton instead of the intent
		// and cleared right away, so a second screen cannot pick up the same list.
		userList = TempDataUtil.getInstance().getUserList();
		TempDataUtil.getInstance().setUserList(null);
		// Sorted once here; later changes from handleEvent go through sortlist instead.
		GroupUtil.sortUserlist(userList);
		industry_name = mIntent.getStringExtra("industry_name");
	}

	@Override
	protected void setListener() {
		super.setListener();

		title.setText(R.string.setting);

		back.setOnClickListener(this);
		right.setVisibility(View.GONE);
		delView.setOnClickListener(this);
		groupInfoLayout.setOnClickListener(this);
		removeMemberLayout.setOnClickListener(this);
		inviteMemberLayout.setOnClickListener(this);
		remiseGroupLayout.setOnClickListener(this);
		// Non-managers lose the info, leader, remove and transfer rows; among managers, "leader"
		// keeps everything except transfer, so only other manager roles such as "admin" can
		// transfer the group.
		if (!BaseUtil.isManager(role)) {
			groupInfoLayout.setVisibility(View.GONE);
			settingleaderlayout.setVisibility(View.GONE);
			removeMemberLayout.setVisibility(View.GONE);
			remiseGroupLayout.setVisibility(View.GONE);
		} else {
			if ("leader".equals(role)) {
				remiseGroupLayout.setVisibility(View.GONE);
			}
		}

		// Only "admin" gets the dissolve-company label; every other role, including "leader", gets
		// quit-company, matching the choice made in the confirmation dialog.
		if ("admin".equals(role)) {
			delView.setText("解散企业");
		} else {
			delView.setText( "退出企业");
		}

		shorCuntLayout.setOnClickListener(this);

		settingleaderlayout.setOnClickListener(this);

		addCustomerLayout.setOnClickListener(this);
		// Shows a confirmation toast only when a launcher row with the group's nickname already
		// exists; groupinfo must be non-null by the time it runs.
		checkShortCutRunnable = new Runnable() {
			@Override
			public void run() {
				if (hasShortcut(CompanyHomePageSettingActivity.this,
						groupinfo.getNickname())) {
					ToastUtil.showLongToast(CompanyHomePageSettingActivity.this,
							"已将团队\"" + groupinfo.getNickname() + "\"添加至桌面");
				}
			}
		};
	}


	/**
	 * Sets the notification switch and reacts to it: the switch is on unless groupid appears in
	 * the application's disabled-groups array, so an empty or null array leaves it on.
	 */
	private void set_hx_box() {
		String[] groups = getApplicationContext().getHxDisabledGroups();
		boolean flag = false;
		if (groups != null && groups.length > 0) {
			for (String str : groups) {
				if (groupid != null && str.equals(groupid)) {
					flag = true;
					break;
				}
			}
		}
		// Inverted because membership in the disabled list means notifications are off.
		swichNoticeShow.setSwitch(flag ? false : true);
		swichNoticeShow.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				// Turning the switch on passes false and turning it off passes true, the same
				// inversion as the initial state.
				addorremove_hxdisable(false);
			}

			@Override
			public void toggleToOff(View view) {
				addorremove_hxdisable(true);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.button_title_left:
				finish();
				break;
			case R.id.edit_group_info_layout:
				// Guards the edit screen, which needs groupinfo; the other rows pass groupinfo
				// even when it is null.
				if (groupinfo!=null) {
					intent = new Intent(mContext, EditCompanyInfoActivity.class);
					intent.putExtra("role", role);
					intent.putExtra("industry_name", industry_name);
					intent.putExtra("groupinfo", groupinfo);
					startActivityForResult(intent, 2);
				}
				break;
			case R.id.invite_member_layout:
				intent = new Intent(mappContext, SelMemberFragmentActivity.class);

				intent.putExtra("list_type", 2);
				intent.putExtra("team_add", true);
				intent.putExtra("type", 2);
				intent.putExtra("groupinfo", groupinfo);
				intent.putExtra("from_path", "GroupHomePageSettingActivity");
				// Collects the client ids of current members so the selection screen receives them
				// as "haved_ids"; a null list sends an empty ArrayList.
				ArrayList<String> ids = new ArrayList<String>();
				if (userList != null) {
					for (SimpleUser u : userList) {
						ids.add(u.getClient_id());

					}
				}
				intent.putStringArrayListExtra("haved_ids", ids);
				startActivityForResult(intent, 1);
				break;
			case R.id.add_customer_layout:
				BaseUtil.setUmengEvent(mappContext,
						"crm_companyhomepage_setup_addcustomer");
				// Passes 1 as the last argument of AddCustomerChooseActivity.startAction, with
				// "company" as the source type.
				AddCustomerChooseActivity.startAction(this,groupinfo, "company", 1);
				break;

			case R.id.setting_leader_layout:
				intent = new Intent(mappContext, ManageCompanyActivity.class);
				intent.putExtra("groupinfo", groupinfo);
				if (userList != null) {
					// The list itself is put in the intent, so the members extra is absent when
					// userList is null.
					intent.putParcelableArrayListExtra("members", userList);
				}
				intent.putExtra("type", 4);
				intent.putExtra("groupauth", groupauth);
				startActivity(intent);
				break;
			case R.id.remove_member_layout:
				intent = new Intent(mappContext, ManageCompanyActivity.class);
				intent.putExtra("groupinfo", groupinfo);
				if (userList != null) {
					intent.putParcelableArrayListExtra("members", userList);
				}
				intent.putExtra("type", 1);
				intent.putExtra("role", role);
				intent.putExtra("groupauth", groupauth);
				startActivity(intent);
				break;
			case R.id.remise_group_layout:
				intent = new Intent(mappContext, ManageCompanyActivity.class);
				intent.putExtra("groupinfo", groupinfo);
				if (userList != null) {
					intent.putParcelableArrayListExtra("members", userList);
				}
				intent.putExtra("type", 3);
				intent.putExtra("groupauth", groupauth);
				// Started for a result with request code 3, which onActivityResult does not
				// handle.
				startActivityForResult(intent,3);
				break;
			case R.id.delview:
				showRemoveOrQuitDilog();
				break;
			case R.id.shortcut_layout:
				// Marks the shortcut hint as seen before refreshing, so freshRedPoint hides the
				// red point immediately.
				PrefsUtil.putBoolean2(CompanyHomePageSettingActivity.this,
						"action.showgrouphomesetting", true);
				freshRedPoint();
				createShortCut(groupinfo.getNickname());
				break;

			default:
				break;
		}
	}

	/**
	 * Kept in a field so the button listeners created inside showRemoveOrQuitDilog can dismiss it.
	 */
	AlertDialog dlg;

	@SuppressWarnings("deprecation")
	private void showRemoveOrQuitDilog() {
		dlg = new AlertDialog.Builder(CompanyHomePageSettingActivity.this).create();
		// show() comes before getWindow().setContentView because the custom layout is set on the
		// live window, and the msg, cancel and ok views only exist after that.
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();

		window.setWindowAnimations(R.style.dialog_style); // 添加动画

		window.setContentView(R.layout.dialog_my2);

		TextView tv = (TextView) window.findViewById(R.id.msg);
		if ("admin".equals(role)) {
			tv.setText("确定要解散企业？");
		} else {
			tv.setText("确定要退出企业 ？");
		}


		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, then picks the request by the same role test used for the
				// label: "admin" dissolves, anything else leaves.
				dlg.dismiss();
				if ("admin".equals(role)) {
					remove_company();
				} else {
					quit_company();
				}
			}
		});
	}

	/**
	 * Dissolves the company by posting its group id under "id" to companies/dissolve; the response
	 * JSON is wrapped in a GResult whose single BaseResult is built from the same JSON.
	 */
	public void remove_company() {
		String url = addCompanyWebService("companies/dissolve");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", groupinfo.getGroup_id());
		NetRequest netrequest = new NetRequest(326,
				url, map) {
			@Override
			public Object parse(JSONObject jsonData) throws WrappedException {
				GResult<BaseResult> r = new GResult<BaseResult>(
						jsonData) {

					@Override
					public BaseResult parse(JSONObject jsonData)
							throws WrappedException {
						BaseResult b = new BaseResult(jsonData);


						return b;
					}
				};

				return r;
			}
		};
		// Sends with the OAuth variant of the base request helper; no result handling is done in
		// this class.
		getDataFromServer_OAuth(netrequest);

	}

	/**
	 * Leaves the company by posting the same group id, this time under "node_id", to
	 * members/leave, parsed the same way as remove_company.
	 */
	public void quit_company() {
		String url = addCompanyWebService("members/leave");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("node_id", groupinfo.getGroup_id());
		NetRequest netrequest = new NetRequest(327, url,
				map) {
			@Override
			public Object parse(JSONObject jsonData) throws WrappedException {
				GResult<BaseResult> r = new GResult<BaseResult>(
						jsonData) {

					@Override
					public BaseResult parse(JSONObject jsonData)
							throws WrappedException {
						BaseResult b = new BaseResult(jsonData);

						return b;
					}
				};

				return r;
			}
		};
		getDataFromServer_OAuth(netrequest);

	}

	

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the red point on every resume, so a preference change made elsewhere is picked
		// up when the user returns.
		freshRedPoint();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is acted on, and only for request 2 from EditCompanyInfoActivity; data
		// must then be non-null.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2:
				Bundle bundle = new Bundle();
				bundle.putString("type", "editinfo");
				// Tags the edit result with type "editinfo" and passes it up to this screen's
				// caller before closing, so the caller can tell this edit apart from other
				// results.
				data.putExtras(bundle);
				this.setResult(Activity.RESULT_OK, data);
				this.finish();
				break;


			default:
				break;
			}
		}

	}




	/**
	 * Updates userList for each broadcast action: the delete-member action only reloads it from
	 * the local user database, without re-sorting.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.dingoa.delgroupuser".equals(action)) {
			userList = AllUserDBClient.get(mappContext,
					getUser_2().getId()).getGroupUers_s(
					getUser_2().getId(), groupid);
		} else if ("org.lanvavo.dingoa.setadmin".equals(action)) {
			// Comma-separated client ids of members who are now admins, for example "7,9"; empty
			// or missing leaves arr null.
			String member_uids = intent.getStringExtra("member_uids");
			String arr[] = null;
			if (!TextUtils.isEmpty(member_uids)) {
				arr = member_uids.split(",");
			}
			// Each listed member gets admin_flag 1 and role "leader". Any other member with
			// admin_flag 0 or 1 drops to 0 and "employee", while admin_flag 2 is never changed.
			// With "7,9", user 7 becomes 1/"leader" and a flag-1 user 5 becomes 0/"employee". An
			// empty string demotes everyone except flag 2.
			for (SimpleUser su : userList) {
				boolean flag = false;
				if (arr != null) {
					for (String s : arr) {
						if (su.getClient_id().equals(s)) {
							flag = true;
							break;
						}
					}
				}
				if (flag) {

					su.setadmin_flag(1);


					su.setRole("leader");

				} else {

					if (su.getadmin_flag() != 2) {
						su.setadmin_flag(0);


						su.setRole("employee");
					}
				}
			}
			sortlist();

		} else if ("org.lanvavo.dingoa.remisegroup".equals(action)) {
			userList = AllUserDBClient.get(mappContext,
					getUser_2().getId()).getGroupUers_s(
					getUser_2().getId(), groupid);
			sortlist();
		} else if ("org.lanvavo.dingoa.setleader".equals(action)) {
			// Leader changes are not applied in memory; the list is reloaded from the database and
			// then re-sorted.
			userList = AllUserDBClient.get(mappContext,
					getUser_2().getId()).getGroupUers_s(
					getUser_2().getId(), groupid);
			sortlist();
		}
	}

	/**
	 * Builds and broadcasts an install-shortcut intent once ImageLoader has loaded the group
	 * avatar; if loading fails or is cancelled, nothing happens.
	 */
	private void createShortCut(final String name) {
		ImageLoader.getInstance().loadImage(groupinfo.getgroup_avatar(),
				new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
                                                com.nostra13.universalimageloader.core.assist.FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
                                                  Bitmap arg2) {
						// Re-checks the launcher first so a shortcut with the same title is not
						// requested twice; the "duplicate" extra below asks the launcher for the
						// same.
						if (hasShortcut(CompanyHomePageSettingActivity.this, name)) {
							ToastUtil.showLongToast(CompanyHomePageSettingActivity.this,
									"团队\"" + groupinfo.getNickname() + "\"已存在桌面快捷方式");
						} else {
							Intent shortcutintent = new Intent(
									"com.android.launcher.action.INSTALL_SHORTCUT");
							// Inner intent the launcher fires when the shortcut is tapped; it
							// carries the group id and name plus "isfromshortcut" so the receiving
							// screen can open the group home page.
							Intent it = new Intent();
							it.setAction("android.intent.action.gotogroup");
							it.addCategory("android.intent.category.DEFAULT");
							// 需要现实的启动页面
							it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							it.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
							it.putExtra("groupidstr", groupinfo.getGroup_id());
							it.putExtra("groupnamestr", groupinfo.getNickname());
							it.putExtra("category", "grouphomepage");
							it.putExtra("isfromshortcut", true);
							// 快捷方式的标题
							shortcutintent.putExtra(
									Intent.EXTRA_SHORTCUT_INTENT, it);
							shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
									name);
							shortcutintent.putExtra("duplicate", false);
							// 快捷方式的图标
							if (isNull(groupinfo.getgroup_avatar())) {
								Bitmap bitmap_1 = BitmapFactory.decodeResource(
										getResources(), R.drawable.group_head);
								Bitmap bitmap_2 = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.ic_group_avar);
								shortcutintent
										.putExtra(
												Intent.EXTRA_SHORTCUT_ICON,
												createBitmap(bitmap_1, bitmap_2));
							} else {
								Bitmap bitmap_1 = arg2;
								Bitmap bitmap_2 = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.ic_group_avar);
								shortcutintent
										.putExtra(
												Intent.EXTRA_SHORTCUT_ICON,
												createBitmap(bitmap_1, bitmap_2));
							}
							sendBroadcast(shortcutintent);

							Toast.makeText(CompanyHomePageSettingActivity.this,
									"已将团队\"" + groupinfo.getNickname() + "\"添加至桌面",
									Toast.LENGTH_SHORT).show();
						}

					}

				});

	}

	/** 在图标底部绘制团队文字 */
	private Bitmap createBitmap(Bitmap origialBitmap) {
		// Returns a copy of origialBitmap with the label "盯盯团队" drawn in green, 8 dp text, centred
		// horizontally near the bottom; null input gives null.
		if (origialBitmap == null) {
			return null;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.dwork_green));
		paint.setTextSize(dp2px(8));

		String excerpt = "盯盯团队";
		Rect bounds = new Rect();
		paint.getTextBounds(excerpt, 0, excerpt.length(), bounds);
		paint.setDither(true);
		paint.setFilterBitmap(true);

		int originWidth = origialBitmap.getWidth();
		int originHeight = origialBitmap.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(originWidth, originHeight,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawBitmap(origialBitmap, 0, 0, null);
		// The x value centres the text: a 100 px wide icon with 40 px wide text starts at 30. The
		// y value puts the baseline half a text height above the bottom edge.
		canvas.drawText(excerpt, (originWidth - bounds.width()) / 2, (originHeight) - (bounds.height()) / 2, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);

		canvas.restore();

		return bitmap;
	}

	/**
	 * Converts density-independent pixels to pixels, truncating: at density 2.0, 8 dp becomes 16
	 * px.
	 */
	public int dp2px(int dp) {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				dm);
	}

	/**
	 * Clips origialBitmap to a rounded rectangle and draws textBitmap over it, scaled to the base
	 * height; null origialBitmap gives null, but textBitmap must be non-null.
	 */
	private Bitmap createBitmap(Bitmap origialBitmap, Bitmap textBitmap) {
		if (origialBitmap == null) {
			return null;
		}
		int originWidth = origialBitmap.getWidth();
		int originHeight = origialBitmap.getHeight();
		int bitmapWidth = textBitmap.getWidth();
		int bitmapHeight = textBitmap.getHeight();

		// 定义画布弧角矩形
		RectF rect = new RectF();
		rect.left = 0;
		rect.right = originWidth;
		rect.top = 0;
		// Stops two pixels above the bottom, so the last two rows of the result stay transparent.
		rect.bottom = originHeight - 2;

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// ARGB_8888 keeps an alpha channel, which the transparent corners outside the rounded
		// rectangle need.
		Bitmap bitmap = Bitmap.createBitmap(originWidth, originHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		// Corner radius is one fifth of the height, so a 120 px icon gets 24 px corners; this
		// opaque shape is the mask for the next draw.
		canvas.drawRoundRect(rect, originHeight / 5.0F, originHeight / 5.0F, paint);
		// 圆角
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(origialBitmap, 0, 0, paint);
		// Scales the overlay uniformly by base height over overlay height: a 60 px tall overlay on
		// a 120 px base is drawn at factor 2.0 from the top-left corner.
		canvas.drawBitmap(small(textBitmap, originHeight / (float) bitmapHeight),
				0, 0,
				null);
		canvas.save(Canvas.ALL_SAVE_FLAG);

		canvas.restore();
		return bitmap;
	}

	/**
	 * Shows the shortcut red point until the "action.showgrouphomesetting" preference is true,
	 * which the shortcut row's click sets.
	 */
	private void freshRedPoint() {
		Boolean flag = PrefsUtil.getBoolean2(CompanyHomePageSettingActivity.this,
				"action.showgrouphomesetting");
		if (!flag) {
			redImgShortcut.setVisibility(View.VISIBLE);
		} else {
			redImgShortcut.setVisibility(View.GONE);
		}
	}

	// 是否已经创建桌面快捷方式
	public boolean hasShortcut(Activity activity, String name) {
		boolean result = false;
		try {
			String str = "content://"
					+ getAuthorityFromPermission(activity,
							"com.android.launcher.permission.READ_SETTINGS")
					+ "/favorites?notify=true";
			ContentResolver resolver = activity.getContentResolver();
			Cursor cursor = resolver.query(Uri.parse(str), new String[] {
					"title" }, "title=?", new String[] { name },
					null);
			// An empty or null cursor falls through to hasShortcut2, which queries a second
			// launcher's provider instead.
			if (cursor != null && cursor.moveToFirst()) {
				cursor.close();
				result = true;
			} else { // 尝试flyme系统
				result = hasShortcut2(activity, name);
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	// 是否已经创建桌面快捷方式2 ，系统不一样，路径也不一样
	public boolean hasShortcut2(Activity activity, String name) {
		boolean result = false;
		String URI = "content://"
				+ getAuthorityFromPermission(activity,
						"com.meizu.flyme.launcher.permission.READ_SETTINGS")
				+ "/favorites?notify=true";
		ContentResolver resolver = activity.getContentResolver();
		Cursor cursor = resolver.query(Uri.parse(URI), new String[] { "title" },
				"title=?", new String[] { name }, null);

		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Scans every installed package's content providers and returns the first usable authority, or
	 * null if none match; a null result is concatenated into the URI as the text "null".
	 */
	private String getAuthorityFromPermission(Context context,
			String permission) {
		if (permission == null)
			return null;
		List<PackageInfo> packInfos = context.getPackageManager()
				.getInstalledPackages(Context.MODE_PRIVATE
						| PackageManager.GET_PROVIDERS);
		if (packInfos != null) {
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						// A provider whose class name contains "LauncherProvider" and whose
						// authority ends in "settings" after "launcher", e.g.
						// "x.launcher.settings", is accepted whatever permission was asked for.
						if (provider.name.contains("LauncherProvider")) {
							if (Pattern.compile(".*launcher.*settings$")
									.matcher(provider.authority).find()) {
								return provider.authority;
							}
						}

						// Otherwise a provider matches when either its read or its write
						// permission equals the requested permission.
						if (permission.equals(provider.readPermission))
							return provider.authority;
						if (permission.equals(provider.writePermission))
							return provider.authority;
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removes any queued check so the runnable cannot show a toast after the screen stops.
		if (mHandler != null && checkShortCutRunnable != null) {
			mHandler.removeCallbacks(checkShortCutRunnable);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, pairing the registration in onCreate.
		if (broadcastManager != null && mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Returns a new bitmap scaled by the same factor on both axes, with filtering on; a scale of
	 * 0.5 turns 80x60 into 40x30.
	 */
	private static Bitmap small(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizeBitmap;
	}

	/**
	 * Refreshes each member's index letter from the note nickname, or the nickname when the note
	 * is empty, then sorts the list in place; lists with fewer than two members are left
	 * untouched.
	 */
	private void sortlist() {
		if (userList != null && userList.size() >= 2) {
			for (SimpleUser s : userList) {
				String d_name = s.getnote_nickname();
				if (this.isNull(d_name)) {
					d_name = s.getNickname();
				}
				s.setCharindex(BaseUtil.getLetter(d_name));

			}

			// 按首字母排

			Collections.sort(userList, new Comparator<SimpleUser>() {

				@Override
				public int compare(SimpleUser lhs, SimpleUser rhs) {

					if (rhs.getadmin_flag() > lhs.getadmin_flag()) {
						return 1;
					} else if (rhs.getadmin_flag() == lhs.getadmin_flag()) {
						if (rhs.getCharindex().compareTo(lhs.getCharindex()) > 0) {
							return -1;
						} else if (rhs.getCharindex().compareTo(
								lhs.getCharindex()) < 0) {
							return 1;
						} else {
							return 0;
						}
					} else {
						return -1;
					}

				}
			});
			// Collections.sort is stable, so this second pass orders by leader flag descending
			// while keeping the admin-then-letter order within equal leader flags.
			Collections.sort(userList, new Comparator<SimpleUser>() {

				@Override
				public int compare(SimpleUser lhs, SimpleUser rhs) {

					if (rhs.getLeader_flag() > lhs.getLeader_flag()) {
						return 1;
					} else if (rhs.getLeader_flag() == lhs.getLeader_flag()) {
						return 0;
					} else {
						return -1;
					}
				}
			});
		}
	}
}
