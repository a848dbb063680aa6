/*
 * Collects a team name and sends a create-team request (id 122) to the "teams" endpoint, with the
 * current user as the only member id. Location arrives asynchronously: the receiver registered in
 * onCreate fills lng, lat and pos_site, and creatTeam falls back to the application's stored
 * position or to "0" coordinates. On success the returned group is saved locally under the typed
 * name, and the creator is stored as its admin unless a "mobiles" param was sent. A local
 * broadcast then announces the group, and the group home page replaces this screen.
 */
package org.lanvavo.dingoa.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.GUser;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.Position;
import org.lanvavo.dingoa.entity.UpImages;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.view.DDPopupMenu;

import xtom.frame.ActivityStack;
import xtom.frame.error.WrappedException;
import xtom.frame.net.HttpUtil;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class CreatTeamNameActivity extends BaseCompatActivity implements
		OnClickListener {
	private TextView title, creattxt;
	private ImageButton back;
	private Button next;
	private String nickName, uids, add_team_id, add_team_name,pos_site;
	private EditText name;
	private AlertDialog dlg;
	private GroupListDBClient mGroupClient;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private String lng,lat;
	/**
	 * Set to true when the location permission is denied or a location broadcast reports failure.
	 */
	private boolean mloc_fail = false;
	private boolean fromreg;
	private DDPopupMenu mPopupMenu;
	/**
	 * Number of teams the user may still create, read from the launching intent (0 if absent) and
	 * shown in creattxt.
	 */
	private int cancreatnum = 0;
	private View createrlay;
	private String phone;
	/**
	 * Filled from the first object of the create-team reply, then saved locally and broadcast.
	 */
	private Group addedgroup;//新建的团队信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creatteaminfo);
		mGroupClient = GroupListDBClient.get(this);
		// Restores the typed name and the shared static session cookie after the activity is
		// recreated, so later requests keep the same session.
		if (savedInstanceState != null) {
			nickName = savedInstanceState.getString("nickName");
			if (!isNull(nickName)) {
				name.setText(nickName);
			}
			String cookie = savedInstanceState.getString("sessionID");
			if (!isNull(cookie)) {
				HttpUtil.cookie = cookie;
			}
		}
		// The action must match the one checked in handleEvent; other broadcasts are ignored
		// there.
		mFilter = new IntentFilter("org.lanvavo.dingoa.location");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// Stays registered until onDestroy, so a fix that arrives while the user is still typing
		// updates the coordinates.
		registerReceiver(mReceiver, mFilter);
		
		// Request code 100 is the one onRequestPermissionsResult handles; without the permission
		// no fix is started and creatTeam falls back to the stored or "0" position.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
					100);
		} else {
			getApplicationContext().nowgetlocation();
		}

		MobclickAgent.onEvent(mContext, "linkman_add_workgroup");
		MobclickAgent.onEvent(mContext, "creat_team_activity");
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Only code 100 is handled here; any other code goes to the superclass.
		switch (requestCode) {
		case 100: {
			// grantResults can be empty when the permission request is interrupted, so the length
			// is checked before reading index 0.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// location permission granted, start locating
				getApplicationContext().nowgetlocation();

			} else {

				// permission denied, no location available
				mloc_fail = true;
			}
			return;
		}				
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	private void handleEvent(Intent intent) {
		if ("org.lanvavo.dingoa.location".equals(intent.getAction())) {
			// A missing extra counts as failure, because the default is false.
			boolean success = intent.getBooleanExtra("success", false);
			log_w("org.lanvavo.dingoa.location suc =" + success);
			if (success) {
				// The broadcast carries only a success flag; the coordinates themselves come from
				// getPosition.
				Position p = this.getPosition();
				lng = p.getLng();
				lat = p.getLat();
				pos_site = p.getSitename();
			} else {
				mloc_fail = true;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the untrimmed text, and only when it is non-empty; the cookie is always written,
		// even if null.
		nickName = name.getText().toString();
		if (!isNull(nickName)) {
			outState.putString("nickName", nickName);
		}
		String cookie = HttpUtil.cookie;
		outState.putString("sessionID", cookie);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Nulling the field after unregistering makes a repeated onDestroy harmless, since
		// unregistering twice would throw.
		if (mReceiver != null) {
			this.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	private void nextbtn() {
		// Trimming means a name of only spaces, such as "   ", becomes "" and is rejected with a
		// toast instead of being sent.
		nickName = name.getText().toString().trim();
		if (isNull(nickName)) {
			ToastUtil.showLongToast(mappContext, "团队名不能为空");
		} else {
			creatTeam();
		}
	}

	@Override
	protected boolean onKeyBack() {
		show_exit_dialog();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		name = (EditText) findViewById(R.id.nickname);
		next = (Button) findViewById(R.id.nextstep);
		creattxt = (TextView) findViewById(R.id.creatnum);
		createrlay = findViewById(R.id.createrlay);
	}

	@Override
	protected void getExras() {
		cancreatnum = mIntent.getIntExtra("cancreatnum", 0);
	}

	@Override
	protected void setListener() {
		title.setText("设置团队信息");
		back.setOnClickListener(this);
		createrlay.setOnClickListener(this);
		next.setText("创建团队");
		next.setOnClickListener(this);

		name.setHint("团队名字");
		
		// With cancreatnum 2 the label ends "当前还可创建2个"; the limit of 3 in the text is fixed and
		// not checked here.
		creattxt.setText("每人最多可创建3个团队， "+ "当前还可创建"
				+ cancreatnum + "个");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			show_exit_dialog();
			break;
		case R.id.nextstep:
			nextbtn();
			// These analytics events are logged on every tap, even when the name is empty and no
			// request is sent.
			MobclickAgent.onEvent(mContext, "linkman_add_workgroup_step2");
			MobclickAgent.onEvent(mContext, "creat_team_button");
			break;
		case R.id.createrlay:
			// Opens company creation on top of this screen without finishing it.
			startActivity(new Intent(mContext, CreateCompany1Activity.class));
			MobclickAgent.onEvent(mContext, "creat_team_creat_company");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(NetRequest request) {
		// Each progress dialog opened here is closed by the matching id in callAfterDataBack.
		switch (request.getId()) {
		case 9:
			showProgressDialog(R.string.uploading);
			break;
		case 122:
			showProgressDialog("请稍候");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(NetRequest request) {
		switch (request.getId()) {
		case 9:
			cancelProgressDialog();
			break;
		case 122:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult result) {

		switch (request.getId()) {
		case 9:
			MResult<UpImages> imageResult = (MResult<UpImages>) result;
			UpImages image = imageResult.getObjects().get(0);
			break;
		case 122:
			// This branch clears every activity and opens the first page, passing addedgroup.
			if (fromreg) {
				ActivityStack.finishAll();
				Intent intent = new Intent(mappContext,
						FirstPageActivity.class);
				intent.putExtra("fromreg_creatteam", true);
				intent.putExtra("groupinfo", addedgroup);
				startActivity(intent);
			}else {
				// The first parsed object is taken as the new group, so the reply must hold at
				// least one.
				GResult<Group> model = (GResult<Group>) result;
				addedgroup = (Group) model.getObjects().get(0);
				add_team_id = addedgroup.getGroup_id();
				// The name comes from the params that were sent, so the local row carries exactly
				// what the user typed.
				add_team_name = (String) request.getParams().get("name");
				addedgroup.setNickname(add_team_name);
				mGroupClient.insert(addedgroup, getUser_2().getId());
				
				// creatTeam sends no "mobiles", so requests built here take the else branch: the
				// creator alone is inserted as an activated admin of the new group.
				if(request.getParams().containsKey("mobiles")) {
					this.getApplicationContext().get_alluser();
				}else {
					User user = getUser_2();
					GUser guser = new GUser();
					guser.is_activated = 1;
					guser.nickname = user.getNickname();
					guser.role = "admin";
					// Integer.valueOf throws NumberFormatException if the group or user id is not
					// numeric.
					guser.node_id = Integer.valueOf(addedgroup.getGroup_id());
					guser.avatar = user.getAvatarbig();
					guser.avatar_thumb = user.getAvatar();
					guser.uid = Integer.valueOf(user.getId());
					guser.mobile = user.getMobile();
					AllUserDBClient dbc = AllUserDBClient.get(mappContext, getUser_2().getId());
					dbc.insert(guser, user.getId());
				}
				
				Intent it = new Intent();
				it.setAction("org.lanvavo.dingoa.creatgroup");
				it.putExtra("addedgroup", addedgroup);
				// Other screens listening for org.lanvavo.dingoa.creatgroup learn of the new
				// group without a reload.
				LocalBroadcastManager.getInstance(this).sendBroadcast(it);
				
				Intent it_group_home = new Intent(mContext,GroupHomePageActivity.class);
				it_group_home.putExtra("groupidstr", add_team_id);
				it_group_home.putExtra("groupnamestr", add_team_name);
				it_group_home.putExtra("fromcreate", true);
				startActivity(it_group_home);
				// Finishing keeps Back from returning to the filled-in form after the team exists.
				finish();
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult result) {
		switch (request.getId()) {
		case 9:
			ToastUtil.showLongToast(mappContext, result.getMsg());
			break;
		case 122:
			ToastUtil.showLongToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}
	}

	private void creatTeam() {
		String url = addCompanyWebService("teams");
		HashMap<String, String> params = new HashMap<String, String>();
		
		// An empty or "0" longitude means no usable fix arrived. Example: with no broadcast and no
		// stored position, lng, lat become "0" and location "", so no param is null.
		if(isNull(lng) || "0".equals(lng)) {
			Position p = this.getApplicationContext().getPosition();
			if (p != null) {	
				lng = p.getLng();
				lat = p.getLat();
				pos_site = p.getSitename();
			} else {
				lng = lat = "0";
				pos_site = "";
			}
			
		}
		
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("location", pos_site);
		params.put("name", nickName);
		// Only the creator's id is sent as a member.
		params.put("uids", getUser_2().getId());
		NetRequest request = new NetRequest(122, url,
				params) {
			@Override
			public Object parse(JSONObject data) throws WrappedException {
				return new GResult<Group>(data) {
					@Override
					public Group parse(JSONObject data)
							throws WrappedException {
						return new Group(data);
					}
				};
			}
		};
		// The request may be attempted twice.
		request.setTryTimes(2);
		getDataFromServer_OAuth(request);
	}

	protected void show_exit_dialog() {
		// show() runs before setContentView because AlertDialog builds its own content when first
		// shown and would replace a layout set earlier.
		dlg = new AlertDialog.Builder(CreatTeamNameActivity.this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定要放弃创建团队吗？");
		TextView canceltxt = (TextView) window.findViewById(R.id.cancel);
		canceltxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		TextView oktxt = (TextView) window.findViewById(R.id.ok);
		oktxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming discards the form; cancel or an outside touch only closes the dialog.
				dlg.dismiss();
				finish();
			}
		});
	}
}
