/*
 * Two-step company creation screen. The first tap on the next button hides a guide image and shows
 * the name fields; the second tap checks the full name and the short name (at most 8 characters)
 * and posts to "companies" (request id 316). Location is gathered through a broadcast receiver
 * into lng, lat and pos_site and sent as it stands. On success the returned group becomes type 2,
 * the creator is stored as its admin, and the group is saved with names from the request params
 * and the server's time. The next screen is the guide add-group screen when from_guide is set,
 * otherwise the group home page.
 */
package org.lanvavo.dingoa.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.GUser;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.Position;
import org.lanvavo.dingoa.entity.UpImages;
import org.lanvavo.dingoa.view.DDPopupMenu;

import xtom.frame.error.WrappedException;
import xtom.frame.net.HttpUtil;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class CreateCompany1Activity extends BaseCompatActivity implements
		OnClickListener {

	private TextView title;
	private ImageButton back;
	private Button next;
	private String nickName;
	private EditText name,notename;
	private String  uids,phone;
	private AlertDialog dlg;
	private GroupListDBClient mGroupClient;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private String lng,lat;
	/**
	 * Holds the trimmed short name from nextbtn; it is sent as "shortname" and later shown as the
	 * group name on the home page.
	 */
	private String notenickName = "";
	private boolean mloc_fail = false;
	private boolean fromreg;
	private DDPopupMenu mPopupMenu;
	private String pos_site;
	private int cancreatnum = 0;
	/**
	 * Chooses the screen opened after a successful create, as read from the launching intent
	 * (false if absent).
	 */
	private boolean from_guide;
	private ImageView guidImg;
	private View nicknameLayout;
	private boolean gotoed_selpersion = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creatcompany_1);
		mGroupClient = GroupListDBClient.get(this);
		
		// Restores the typed full name and the shared session cookie after recreation, as in the
		// team screen.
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
		mFilter = new IntentFilter("org.lanvavo.dingoa.location");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// Unregistered in onDestroy; until then every location broadcast updates lng, lat and
		// pos_site.
		registerReceiver(mReceiver, mFilter);
		
		// Starts a fix whose result comes back through mReceiver; if none arrives, lng and lat
		// stay null when the request is built.
		getApplicationContext().nowgetlocation();

		MobclickAgent.onEvent(mContext, "linkman_add_company");
		
		// Posting defers the work until after layout, when the parent has a real size; before that
		// getWidth and getHeight return 0. Example: a 1080×1920 parent gives side margins of 162
		// and a bottom margin of 76 (1920*4/100 = 76.8, truncated by integer division).
		next.post(new Runnable() {
			
			@Override
			public void run() {
				RelativeLayout parent = (RelativeLayout) findViewById(R.id.content_layout);
				int h = parent.getHeight();
				int w = parent.getWidth();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) next.getLayoutParams();
				lp.setMargins(w*15/100, 0, w*15/100, h*4/100);
				next.setLayoutParams(lp);
			}
		});
		
	}
	
	private void handleEvent(Intent intent) {
		if ("org.lanvavo.dingoa.location".equals(intent.getAction())) {
			boolean success = intent.getBooleanExtra("success", false);
			log_w("org.lanvavo.dingoa.location suc =" + success);
			if (success) {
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
		if (mReceiver != null) {
			this.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	private void nextbtn() {
		
		nickName = name.getText().toString().trim();
		if (isNull(nickName)) {
			ToastUtil.showLongToast(mappContext, "请输入企业名称");
		} else {
			notenickName = notename.getText().toString().trim();
			// The check counts characters, so 9 are rejected and an empty short name is allowed.
			if(notenickName.length() > 8) {
				ToastUtil.showLongToast(this, "企业简称最多不超过8个字");
			}else {
				creatCompany();
			}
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
		notename = (EditText) findViewById(R.id.notename);
		next = (Button) findViewById(R.id.nextstep);
		guidImg = (ImageView)findViewById(R.id.guide_img);
		nicknameLayout = findViewById(R.id.nickname_layout);
	}

	@Override
	protected void getExras() {
		cancreatnum = mIntent.getIntExtra("cancreatnum", 0);
		
		from_guide = mIntent.getBooleanExtra("from_guide", false);
	}

	@Override
	protected void setListener() {
		title.setText("创建企业");
		back.setOnClickListener(this);
		next.setText(R.string.next);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			show_exit_dialog();
			break;
		case R.id.nextstep:
			// A visible guide image means the user is still on step one. That tap only switches
			// the layout and button text; the request is sent on the next tap.
			if(guidImg.getVisibility() == View.VISIBLE){
				MobclickAgent.onEvent(mContext, "linkman_add_company_step1");
				guidImg.setVisibility(View.GONE);
				nicknameLayout.setVisibility(View.VISIBLE);
				title.setText("设置企业名称");
				next.setText("完成");
				
			}else{			
				nextbtn();
				MobclickAgent.onEvent(mContext, "linkman_add_company_step2");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(NetRequest request) {
		switch (request.getId()) {
		case 9:
			showProgressDialog(R.string.uploading);
			break;
		case 316:
			// The progress dialog is paired with cancelProgressDialog for the same id in
			// callAfterDataBack.
			showProgressDialog("请稍后");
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
		case 316:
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
			GResult<UpImages> imageResult = (GResult<UpImages>) result;
			UpImages image = imageResult.getObjects().get(0);
			break;
		case 316:
			// The first parsed object is the new company, so the reply must hold at least one.
			GResult<Group> groupResult = (GResult<Group>) result;
			Group group = (org.lanvavo.dingoa.entity.Group) groupResult.getObjects().get(0);
			group.setGroup_type(2);
			
			// Stores the creator as an activated admin of the new company in the member store for
			// the current user.
			GUser guser = new GUser();
			guser.uid = Integer.valueOf(getUser_2().getId());
			guser.avatar = getUser_2().getAvatarbig();
			guser.avatar_thumb = getUser_2().getAvatar();
			guser.role = "admin";
			guser.nickname = getUser_2().getNickname();
			// Integer.valueOf throws NumberFormatException if the group id is not numeric.
			guser.node_id = Integer.valueOf(group.getGroup_id());
			guser.mobile = getUser_2().getMobile();
			guser.is_activated = 1;
			AllUserDBClient dbclient = AllUserDBClient.get(mappContext, getUser_2().getId());
			dbclient.insert(guser, getUser_2().getId());
			
			// Names are read back from the params that were sent, so the local row matches what
			// the user typed.
			String fullname = (String) request.getParams().get("fullname");
			String shortname = (String) request.getParams().get("shortname");
			String parent_id = (String) request.getParams().get("parent_id");
			group.setNickname(fullname);
			group.setShort_name(shortname);
			group.setParent_id(parent_id);
			group.setGroup_type(2);
			
			// The server's current time from the reply is used for both created_at and add_at, and
			// the company's company_id is set to its own group id.
			String created_at = groupResult.getCurrent_time();
			group.setCreated_at(created_at);
			group.setAdd_at(created_at);
			group.setCompany_id(group.getGroup_id());
			GroupListDBClient.get(mappContext).insert(group, getUser_2().getId());
			
			// from_guide decides the next screen; either way this screen then finishes, so Back
			// does not return to the form.
			if(from_guide){
				Intent intent = new Intent(mContext, NewGuideAddGroupActivity.class);
				intent.putExtra("create", true);
				intent.putExtra("group_id", group.getGroup_id());
				startActivity(intent);
				
			}else{
				Intent intent = new Intent(mContext, GroupHomePageActivity.class);
				intent.putExtra("groupidstr", group.getGroup_id());
				// The home page receives the short name as the group name, which may be empty
				// because a blank short name is accepted.
				intent.putExtra("groupnamestr", notenickName);
				intent.putExtra("groupinfo", group);
				intent.putExtra("type", 2);
				intent.putExtra("fromcreate", true);
				
				startActivity(intent);
			}
			finish();
			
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
		case 316:
			ToastUtil.showLongToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}
	}

	protected void show_exit_dialog() {
		// show() runs before setContentView because AlertDialog builds its own content when first
		// shown and would replace a layout set earlier.
		dlg = new AlertDialog.Builder(CreateCompany1Activity.this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定要放弃创建企业吗？");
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
				// Confirming leaves the screen without sending anything; cancel or an outside
				// touch only closes the dialog.
				dlg.dismiss();
				finish();
			}
		});
	}
	
	private void creatCompany() {

		String url = addCompanyWebService("companies");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fullname", nickName);
		params.put("shortname", notenickName);
		// Coordinates and site are sent as they stand; HashMap allows null values, so with no fix
		// these params are null.
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("location",pos_site);
		
		NetRequest request = new NetRequest(316,
				url, params) {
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
		getDataFromServer_OAuth(request);
	}
}
