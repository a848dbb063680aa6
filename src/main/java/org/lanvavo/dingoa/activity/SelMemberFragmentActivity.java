package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.share.entity.Recent;
import com.google.gson.JsonArray;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.AvatarAdapter;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.db.RecentDbClient;
import org.lanvavo.dingoa.entity.AddMember;
import org.lanvavo.dingoa.entity.DealApprove;
import org.lanvavo.dingoa.entity.GUser;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.Position;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.fragment.DdFriendFragment;
import org.lanvavo.dingoa.fragment.GroupMemSelFragment;
import org.lanvavo.dingoa.fragment.MyContactsFragment;
import org.lanvavo.dingoa.fragment.SearchFragment;
import org.lanvavo.dingoa.fragment.SelMemberFragment;
import org.lanvavo.dingoa.interface2.MyGroupSelListener;
import org.lanvavo.dingoa.network.AbsNetWorkCallBack;
import org.lanvavo.dingoa.network.BaseResult_New;
import org.lanvavo.dingoa.network.NetWorkBuilder;
import org.lanvavo.dingoa.rongIM.widget.provider.LocationMessageContent;
import org.lanvavo.dingoa.stuffLocation.activity.LocationMemberListActivity;
import org.lanvavo.dingoa.stuffLocation.entity.GroupMessage;
import org.lanvavo.dingoa.stuffLocation.entity.LocationGrouplistinfo;
import org.lanvavo.dingoa.stuffLocation.service.LocationUploadService;

import xtom.frame.ActivityStack;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * Member picker screen. It collects a list of selected users through several child fragments
 * (selection list, group members, contacts, friends, search) and hands the result to a follow-up
 * action chosen by the launch extras: copy an approval, create a team, create a task, request
 * locations, invite to a company, or simply return the list as the activity result.
 */
public class SelMemberFragmentActivity extends BaseCompatActivity implements
		SelMemberFragment.MySelListener, MyGroupSelListener {

	private int list_type = 0;
	/**
	 * Single or multiple choice; passed unchanged to every child fragment as "choiceType". It
	 * defaults to 2 when the extra is absent.
	 */
	private int choiceType = 0;// 单 or 多选
	private String from_path = "", entrance = "";
	private String lng, lat, pos_site;
	private String group_name, group_avatar, group_avatar_large;

	private Button confirm_btn;
	private View bottom_lay, bottom_lay_top_ty;
	private RecyclerView mRecyclerView;
	private ProgressBar progressbar;
	private Group addedgroup;
	private ArrayList<SimpleUser> userselList;
	private ArrayList<String> haved_ids, filterUidList;
	private ArrayList<String> canchooselist;
	private MyContactsFragment fragment1;
	private GroupMemSelFragment fragment2;
	private SearchFragment searchFragment;
	private DdFriendFragment fragment3;
	private SelMemberFragment selMemberFragment;
	private AvatarAdapter mAdapter;
	private GroupListDBClient mGroupClient;
	/**
	 * Upper bound on selected plus already-present members. Zero or less means "not given", and
	 * onCreate then picks a default by mode.
	 */
	private int maxnum = 0;
	private String add_team_id, add_team_name;
	private Group groupinfo;
	private boolean mloc_fail = false;
	private boolean creat_team = false;
	private boolean bteam_add,fromtask;
	private boolean csTask;
	private String approve_id;
	private boolean cc_approve;
	private boolean from_widget_call, from_widget;
	private boolean hide_noactive,show_number;
	private boolean for_task;
	private String startday,contentstr;
	private String entry;
	private boolean selme = false;
	private boolean for_location;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private TextView tipsCreate;
	private String titlestr,filter_sel_str;

	private int type;
	private boolean phonebook_show_dialog;
	private boolean fromSetSignRule;
	private ArrayList<SimpleUser>signGroupUsers;
	private boolean groupexport;
	private String locationaddtype = "",  groupId;
	private boolean confirm_btn_has_state,first_me,
			tomycontact,net_invite_company;
	private String group_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_selmember);
		// Stop setup when the login check reports that the user must log in. Nothing below runs in
		// that case, so no receiver is registered and no fragment is added.
		if (checkLoginStatus())
			return;
		// Only when the caller sent no filter list. A caller-supplied filterUidList is kept as is
		// and does not get the current user added.
		if(from_widget_call&&filterUidList==null){
			// 过滤掉自己
			filterUidList=new ArrayList<String>();
			filterUidList.add(getUser_2().getId());
		}
		// Fallback limits in priority order, for example: a cs task gets 100, a task 2000, an
		// approval copy 10, type 0 gets 99, and anything else 2000. An explicit "maxnum" extra
		// greater than 0 skips all of these.
		if (maxnum <= 0) {
			if(csTask)
				maxnum = 100;
			else if(fromtask)
				maxnum = 2000;
			else if(cc_approve)
				maxnum = 10;
			else if(type ==0)
				maxnum = 99;
			else
				maxnum = 2000;
		}

		// Adding to an existing team whose user code is listed in the "special_groups" preference
		// set raises the limit to 2000. This overrides the fallback but can still be replaced by
		// the group scale below.
		if (bteam_add && groupinfo != null) {
			//特权单位，人数上限为 2000
			Set<String> set = PrefsUtil.getStringSet2(mContext,"special_groups");
			if (set != null && set.size() > 0 && set.contains(groupinfo.getGroup_usercode())) {
				maxnum = 2000;
			} 
		}

		//非任务且有群组类型时，以群组规模为人数上限
		if(groupinfo!=null&&!fromtask&&!csTask&&groupinfo.getGroup_type()!=0){
			String scale=groupinfo.getGroup_scale();

			// For type 1 groups, the locally stored copy of the group (looked up by company id and
			// current user) is preferred as the source of the scale. The intent's copy is used
			// when no row exists.
			if (groupinfo.getGroup_type() == 1) {
				mGroupClient = GroupListDBClient.get(this);
				Group dbGroup = mGroupClient.select(groupinfo.getCompany_id(), this.getUser_2().getId());

				if (dbGroup != null) {
					scale = dbGroup.getGroup_scale();
				}
			}
			if(!isNull(scale)){
				// The scale string is expected to be a plain integer. Any other non-empty text
				// makes parseInt throw here.
				maxnum=Integer.parseInt(scale);
			}
		}

		// list_type 2 is the multi-select mode with the avatar strip and counter button. list_type
		// 1 returns on the first pick and hides the bottom bar.
		if (list_type == 2) {
			if (userselList.size() == 0) {
				// Pre-select the current user only when nothing was passed in and both selme and
				// first_me are set. This puts them at index 0, the slot that is protected from
				// removal while creating a team.
				if (selme && first_me) {
					User me = this.getUser_2();

					SimpleUser myself = new SimpleUser(me.getId(), me.getusercode(), me.getNickname(), "", me.getMobile(), me.getAvatar(), me.getAvatarbig());
					userselList = new ArrayList<SimpleUser>();
					userselList.add(myself);
				}
			}

			int sel_size = userselList != null ? userselList.size() : 0;

			// Counter text rules. show_number shows "selected/max". Types 1 and 2 add the
			// already-present ids. Team adding also adds haved_ids, which must then be non-null.
			// Team creation shows "selected/max" with a create label.
			if(show_number){
				confirm_btn.setText("确定("+sel_size+"/"+maxnum+")");
			} else if (type ==2 ||type ==1) {
				if(haved_ids != null){
					sel_size+=haved_ids.size();
				}
				setConfirm_btnText(sel_size);
			}else if (bteam_add) {
				sel_size += haved_ids.size();
				setConfirm_btnText(sel_size);
			} else {
				if(creat_team){
					confirm_btn.setText("创建("+sel_size+"/"+maxnum+")");
				}else{
					setConfirm_btnText(sel_size);
				}
			}
			// When the caller asks for a stateful button, it is enabled only while at least one
			// member is counted.
			if(confirm_btn_has_state){
				if(sel_size>0){
					confirm_btn.setEnabled(true);
				}else{
					confirm_btn.setEnabled(false);
				}
			}
			// Team creation needs at least 3 members. This runs after the state rule above and can
			// disable the button again.
			checkCreateTeamMembers(sel_size);
			if (mAdapter == null) {
				mAdapter = new AvatarAdapter(this, userselList);
				mAdapter.setOnItemClickLitener(avatarItemClickListener);
				mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
				mRecyclerView.setAdapter(mAdapter);
				mRecyclerView.setItemAnimator(new DefaultItemAnimator());
			}
		}
		if (list_type == 1) {
			bottom_lay.setVisibility(View.GONE);
			bottom_lay_top_ty.setVisibility(View.GONE);
		}
		
		// During team creation the current position is refreshed from location broadcasts, so the
		// create request can send coordinates. The receiver is unregistered in onDestroy.
		if(creat_team){
			tipsCreate.setVisibility(View.VISIBLE);
			mGroupClient =GroupListDBClient. get(this);
			mFilter=new IntentFilter("org.lanvavo.dingoa.location");
			mFilter.addAction("com.dingdingwork.selmember.delete");
			mReceiver=new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) {
					handleEvent(intent);
				}
			};
			registerReceiver(mReceiver, mFilter);
		}
		
		// Choose the first screen. The phone contacts screen is shown when asked for. Otherwise
		// the group member list is used if a group applies (see hasGroup). Otherwise the general
		// selection fragment is used.
		if(tomycontact){
			selmycontact();
		}else if (hasGroup()){
			selGroup(groupinfo);
		}else{
			addLianxiFragment();
		}

	}

	/**
	 * Create is enabled only from 3 selected members upward. For example, 2 disables it and 3
	 * enables it. This has no effect outside team creation.
	 */
	private void checkCreateTeamMembers(int sel_size){
		if(creat_team){
			confirm_btn.setEnabled(sel_size>=3);
		}
	}

	/**
	 * Only the location action is handled. The delete action also matches the filter but changes
	 * nothing here. Coordinates are updated only when the application holds a position.
	 */
	private void handleEvent(Intent intent) {
		if ("org.lanvavo.dingoa.location".equals(intent.getAction())) {
			log_w("org.lanvavo.dingoa.location suc ="+intent.getBooleanExtra("success", false));
			
			Position po_tmp=getApplicationContext().getPosition();
			if(po_tmp!=null){
				this.lng=po_tmp.getLng();
				this.lat=po_tmp.getLat();
				this.pos_site=po_tmp.getSitename();
			}
		}
	}

	/**
	 * Refreshes the avatar strip and counter after one user was added at, or removed from,
	 * pos_remove. userselList must already reflect that change when this is called. The first call
	 * builds the adapter instead of notifying it.
	 */
	private void fill_list(boolean add, int pos_remove) {
		if (mAdapter == null) {
			mAdapter = new AvatarAdapter(this, userselList);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		} else {
			if (add) {
				mAdapter.notifyItemInserted(pos_remove);
				mRecyclerView.smoothScrollToPosition(pos_remove);
			} else
				mAdapter.notifyItemRemoved(pos_remove);
		}
		// Unlike onCreate, haved_ids is added here only for team adding. For types 1 and 2 the
		// text is set again below from the count without haved_ids.
		int sel_size = userselList.size();
		if(show_number){
			confirm_btn.setText("确定("+sel_size+"/"+maxnum+")");
		} else if (bteam_add) {
			sel_size += haved_ids.size();
			setConfirm_btnText(sel_size);
		} else {
			if(creat_team){
				confirm_btn.setText("创建("+sel_size+"/"+maxnum+")");
			}else{
				setConfirm_btnText(sel_size);
			}
		}
		if(confirm_btn_has_state){
			if(sel_size>0){
				confirm_btn.setEnabled(true);
			}else{
				confirm_btn.setEnabled(false);
			}
		}
		if(type ==2 ||type ==1)
			setConfirm_btnText(sel_size);
		// The team-creation hint stays visible below 3 members. For example, 2 shows it and 3
		// hides it.
		if(creat_team&&sel_size>2){
			tipsCreate.setVisibility(View.GONE);
		}else if(creat_team&&sel_size<3){
			tipsCreate.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Replaces the whole selection (and the group) from a child fragment. Adapters are reset with
	 * the new list instead of per-item notifications.
	 */
	public void fill_list(ArrayList<SimpleUser> userselList, Group groupinfo) {
		this.groupinfo = groupinfo;
		fill_list(userselList);
	}

	public void fill_list(ArrayList<SimpleUser> userselList) {
		this.userselList = userselList;
		if (mAdapter == null) {
			mAdapter = new AvatarAdapter(this, this.userselList);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		} else {
			mAdapter.setuserList(this.userselList);
			mAdapter.notifyDataSetChanged();
		}
		// This always uses the plain "confirm(n)" label, whatever the counter mode.
		setConfirm_btnText(this.userselList.size());
	}

	/**
	 * Shows "确定" for zero and "确定(n)" otherwise. For example, 4 gives "确定(4)".
	 */
	private void setConfirm_btnText(int sel_size){
		if (sel_size == 0) {
			confirm_btn.setText("确定");
		} else {
			confirm_btn.setText("确定(" + sel_size + ")");
		}
	}
	@Override
	protected void onDestroy() {
		// Unregister only if registered, which happens only during team creation. Unregistering an
		// unknown receiver throws.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if(dlg!=null){
			dlg=null;
		}
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		int count = mFragmentManager.getBackStackEntryCount();
		if (count > 0) {
			log_w("back to list " + count);
			if (fragment1 != null && fragment1.onBackPressed()) {
				return true;
			}else if(fragment2!=null&& fragment2.onBackPressed()){
				return true;
			}else if (fragment3!=null&& fragment3.onBackPressed()){
				return true;
			}
			mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			checkfinish();
			return false;
		}

		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * Closes the screen, first restoring the home screen when launched from the widget.
	 */
	public void myfinish() {
		checkfinish();
		finish();
	}

	private void checkfinish() {
		// When opened from the widget with no home screen in the activity stack, start it, so that
		// closing this screen does not leave the app empty.
		if (from_widget&&ActivityStack.getTopActivityOf(FirstPageActivity.class) == null) {
			startActivity(new Intent(mContext, FirstPageActivity.class));
		}
	}

	@Override
	protected void findView() {
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		confirm_btn = (Button) this.findViewById(R.id.confirm_btn);
		bottom_lay = this.findViewById(R.id.bottom_lay);
		bottom_lay_top_ty=this.findViewById(R.id.bottom_lay_top_ty);
		tipsCreate=(TextView)findViewById(R.id.create_tips);
	}

	@Override
	protected void getExras() {
		// A missing selection extra becomes an empty list, so later size() calls do not need a
		// null check. haved_ids, canchooselist and filterUidList may stay null.
		userselList = mIntent.getParcelableArrayListExtra("userselList");
		if (userselList == null)
			userselList = new ArrayList<SimpleUser>();
		canchooselist = mIntent.getStringArrayListExtra("canchooselist");
		maxnum = mIntent.getIntExtra("maxnum", 0);
		haved_ids = mIntent.getStringArrayListExtra("haved_ids");
		list_type = mIntent.getIntExtra("list_type", 0);
		choiceType = mIntent.getIntExtra("choiceType", 2);
		from_path = mIntent.getStringExtra("from_path");
		entrance = mIntent.getStringExtra("entrance");
		groupinfo = (Group) this.mIntent.getParcelableExtra("groupinfo");
		lng = mIntent.getStringExtra("lng");
		lat = mIntent.getStringExtra("lat");
		pos_site = mIntent.getStringExtra("pos_site");
		group_name = mIntent.getStringExtra("group_name");
		group_avatar = mIntent.getStringExtra("group_avatar");
		group_avatar_large = mIntent.getStringExtra("group_avatar_large");
		mloc_fail = mIntent.getBooleanExtra("mloc_fail", false);
		creat_team = mIntent.getBooleanExtra("creat_team", false);
		fromtask = mIntent.getBooleanExtra("fromtask", false);
		csTask = mIntent.getBooleanExtra("cs_task", false);
		filterUidList=mIntent.getStringArrayListExtra("filterUidList");
		hide_noactive=mIntent.getBooleanExtra("hide_noactive",false);
		from_widget_call=mIntent.getBooleanExtra("from_widget_call",false);
		from_widget=mIntent.getBooleanExtra("from_widget",false);
		cc_approve = mIntent.getBooleanExtra("cc_approve", false);
		approve_id = mIntent.getStringExtra("approve_id");

		titlestr=mIntent.getStringExtra("titlestr");
		if(isNull(titlestr)){
			titlestr="联系人";
		}

		bteam_add = mIntent.getBooleanExtra("team_add", false);
		selme = mIntent.getBooleanExtra("selme", false);
		first_me=mIntent.getBooleanExtra("first_me",false);
		for_task = mIntent.getBooleanExtra("for_task", false);
		for_location = mIntent.getBooleanExtra("for_location", false);
		// Raw text read by the location dialog: "0" creates a location group and "1" adds members
		// to groupId.
		locationaddtype = mIntent.getStringExtra("addtype");
		groupId = mIntent.getStringExtra("groupId");
		startday = mIntent.getStringExtra("startday");
		contentstr=mIntent.getStringExtra("contentstr");
		entry=mIntent.getStringExtra("entry");
		filter_sel_str=mIntent.getStringExtra("filter_sel_str");
		type = mIntent.getIntExtra("type", 0);
		show_number = mIntent.getBooleanExtra("show_number", false);
		confirm_btn_has_state = mIntent.getBooleanExtra("confirm_btn_has_state", false);
		phonebook_show_dialog=mIntent.getBooleanExtra("phonebook_show_dialog",false);
		fromSetSignRule=mIntent.getBooleanExtra("fromSetSignRule",false);
		groupexport=mIntent.getBooleanExtra("groupexport",false);
		signGroupUsers = mIntent.getParcelableArrayListExtra("signGroupUsers");
		tomycontact=mIntent.getBooleanExtra("tomycontact",false);
		net_invite_company=mIntent.getBooleanExtra("net_invite_company",false);
		group_id=mIntent.getStringExtra("group_id");
	}

	@Override
	protected void setListener() {
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm_back();
			}
		});
		// Tapping an avatar removes that user. During team creation, index 0 cannot be removed.
		// The removal happens before oneUserSel, so the counts there already exclude it. The
		// broadcast carries the remaining list to this app's listeners, such as child fragments.
		avatarItemClickListener = new AvatarAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				if (position >= 0) {
					if (creat_team&&position == 0)
						return;
					userselList.remove(position);
					oneUserSel(false, position);
					Intent intent = new Intent("com.dingdingwork.selmember.delete").setPackage(getPackageName()).
							putParcelableArrayListExtra("add_users",userselList);
					sendBroadcast(intent);
				}

			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		};
	}

	private AvatarAdapter.OnItemClickLitener avatarItemClickListener;

	private AlertDialog dlg;

	/**
	 * The selection is saved to recent contacts before branching, so every confirm mode records
	 * it, including ones that later fail or ask for confirmation. The modes are checked in this
	 * priority order, and only the last one returns the list as the activity result.
	 */
	private void confirm_back() {
		if (userselList != null && userselList.size() > 0) {
			ArrayList<Recent> rList = new ArrayList<Recent>();
			for (SimpleUser u : userselList) {
				rList.add(new Recent(u));
			}
			RecentDbClient.inserRecent(mappContext, rList, getUser_2().getId());
		}
		if (cc_approve) {
			cc_approve_dialog();
		} else if (creat_team)
			creatteaminfo();
		else if (for_task)
			create_task();
		else if(for_location)
			showLocationRequestDialog(userselList);
		else if (net_invite_company)
			invite_company();
		else {
			check_call();
			Intent data = new Intent();
			data.putParcelableArrayListExtra("add_users", userselList);
			data.putExtra("groupinfo", groupinfo);
			this.setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Confirmation for location sharing. An addtype other than "0" or "1" just closes the dialog
	 * without doing anything.
	 */
	private void showLocationRequestDialog(final ArrayList<SimpleUser> userlists) {
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_locationrequeset);
		TextView cancel = (TextView) window
				.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(locationaddtype.equals("0")){
					addGroup(userlists);
				}else if(locationaddtype.equals("1")){
					addMember(userlists);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Sends the selected client ids as a JSON array to add them to the existing location group
	 * groupId. On success, listeners are told to refresh and the location request is then messaged
	 * to each user.
	 */
	private void addMember(final ArrayList<SimpleUser>userlists) {
		HashMap<String, String> params = new HashMap<String, String>();
		JsonArray gson = new JsonArray();
		for(int i =0 ;i<userlists.size();i++){
			gson.add(userlists.get(i).getClient_id());
		}
		params.put("user_id", getUser_2().getId());
		params.put("user_ids", gson.toString());
		params.put("group_id",groupId);
		NetWorkBuilder.get().getDataFromServer(new NetRequest(0, "https://location.service.example/app/user/add", params) {
			@Override
			public Object parse(JSONObject jo) throws WrappedException {
				return BaseResult_New.fromJsonObject(jo.toString());
			}
		}, new AbsNetWorkCallBack() {

			@Override
			public void onSuccess(NetRequest request, Object baseResultNew) {
				Intent i = new Intent("org.lanvavo.dingoa.changestufflocation");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
				sendMessage(userlists);
			}

			@Override
			public void onFailure(NetRequest request, BaseResult_New error) {
				ToastUtil.showLongToast(mContext, error.getMsg());
			}

		});

	}

	/**
	 * Messages every selected user except the current one. If the current user is in the list, the
	 * upload service is started for them instead. Sending continues after finish(), because it is
	 * driven by a Handler on this thread.
	 */
	private void sendMessage(final ArrayList<SimpleUser> userlists) {
		Resources r=getResources();
		String text=r.getString(R.string.location_Request);
		LocationMessageContent content = LocationMessageContent.obtain(text, GroupMessage.toJson(groupId, ""));
		ArrayList<SimpleUser> userlist = new ArrayList<SimpleUser>();
		for (SimpleUser simpleUser : userlists) {
			if (!(this.getUser_2().getId().equals(simpleUser.getClient_id())))
				userlist.add(simpleUser);
			else
				startService(new Intent(this,LocationUploadService.class));
		}
		// Sends at most 5 messages per one-second tick. For example, 12 users go out as 5, 5 and
		// then 2; msize1 goes 12, 7, 2 and then -3, which stops the loop. mPosition moves through
		// userlist in order.
		final Handler handler1 = new Handler();
		msize1 = userlist.size();
		mPosition = 0;
		new Thread(new Runnable() {
			@Override
			public void run(){
				// 每秒最多发送 5 条
				handler1.postDelayed(new Runnable() {

					@Override
					public void run(){

						if (msize1 > 0) {
							final int c = (msize1 >= 5) ? 5 : msize1;
							for (int i = 0; i < c; i++) {
								RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, userlist.get(mPosition).getClient_id(), content, getString(R.string.location_Request), null, new RongIMClient.SendMessageCallback() {

									@Override
									public void onSuccess(Integer integer) {
									}

									@Override
									public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

									}
								});
								mPosition += 1;
							}
							msize1 -= 5;
							handler1.postDelayed(this, 1000);
						} else {
							handler1.removeCallbacks(this);
						}

					}
				}, 0);
			}
		}).start();
		Intent i = new Intent();
		setResult(LocationMemberListActivity.RESULTCODE_ADDMEMBER, i);
		finish();
	}

	private int msize1,delay1,mPosition;

	private Runnable runnable1 = new Runnable() {
		@Override
		public void run() {
		}
	};


	/**
	 * Creates a new location group from the selected ids. The returned group's id and name are
	 * used for the member screen and the message payload. An empty selection only shows a toast.
	 */
	private void addGroup(ArrayList<SimpleUser> userlists) {
		if (userlists != null && userlists.size() > 0) {
			JsonArray gson = new JsonArray();
			for (int i = 0; i < userlists.size(); i++) {
				gson.add(userlists.get(i).getClient_id());
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", getUser_2().getId());
			params.put("user_ids", gson.toString());
			NetWorkBuilder.get().getDataFromServer(new NetRequest(0, "https://location.service.example/app/group/addGroup", params) {
				@Override
				public Object parse(JSONObject jo) throws WrappedException {
					return BaseResult_New.fromJsonObject(jo.toString(), LocationGrouplistinfo.class);
				}
			}, new AbsNetWorkCallBack<LocationGrouplistinfo>() {


				@Override
				public void onSuccess(NetRequest request, LocationGrouplistinfo grouplistinfo) {
					Intent i = new Intent("org.lanvavo.dingoa.changestufflocation");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
					setRmMessage(grouplistinfo);
				}

				@Override
				public void onFailure(NetRequest request, BaseResult_New error) {
				}
			});
		} else {
			ToastUtil.showLongToast(mContext, "请先选择人员!");
		}
	}

	/**
	 * Opens the member screen for the new group, then messages everyone except the current user in
	 * the same 5-per-second batches as sendMessage. The current user gets the upload service
	 * instead.
	 */
	private void setRmMessage(final LocationGrouplistinfo grouplistinfo) {
		final Handler handler1 = new Handler();
		Intent sendIntent = new Intent(mContext, LocationMemberListActivity.class);
		sendIntent.putParcelableArrayListExtra("exeuserList", userselList);
		sendIntent.putExtra("groupId", grouplistinfo.getId());
		sendIntent.putExtra("groupName", grouplistinfo.getName());
		startActivity(sendIntent);
		Resources r=getResources();
		String text=r.getString(R.string.location_Request);
		LocationMessageContent content = LocationMessageContent.obtain(text, GroupMessage.toJson(grouplistinfo.getId(), grouplistinfo.getName()));

		ArrayList<SimpleUser> userlist = new ArrayList<SimpleUser>();
		for (SimpleUser simpleUser : userselList) {
			if (!(this.getUser_2().getId().equals(simpleUser.getClient_id())))
				userlist.add(simpleUser);
			else
				startService(new Intent(this,LocationUploadService.class));
		}
		msize1 = userlist.size();
		mPosition = 0;
		new Thread(new Runnable() {
			@Override
			public void run(){
				// 每秒最多发送 5 条
				handler1.postDelayed(new Runnable() {

					@Override
					public void run(){

						if (msize1 > 0) {
							final int c = (msize1 >= 5) ? 5 : msize1;
							for (int i = 0; i < c; i++) {
								RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, userlist.get(mPosition).getClient_id(), content, getString(R.string.location_Request), null, new RongIMClient.SendMessageCallback() {

									@Override
									public void onSuccess(Integer integer) {
									}

									@Override
									public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

									}
								});
								mPosition += 1;
							}
							msize1 -= 5;
							handler1.postDelayed(this, 1000);
						} else {
							handler1.removeCallbacks(this);
						}

					}
				}, 0);
			}
		}).start();

		finish();
	}

	/**
	 * Single-choice return: record recents, then return the list and group immediately.
	 */
	private void selone_back() {
		if (userselList != null && userselList.size() > 0) {
			ArrayList<Recent> rList = new ArrayList<Recent>();
			for (SimpleUser u : userselList) {
				rList.add(new Recent(u));
			}
			RecentDbClient.inserRecent(mappContext, rList, getUser_2().getId());
		}
		check_call();

		Intent data = new Intent();
		data.putParcelableArrayListExtra("add_users", userselList);
		data.putExtra("groupinfo", groupinfo);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * Hands the selection to the task editor and closes. An empty selection only shows a toast and
	 * keeps the screen open.
	 */
	private void create_task() {
		if (userselList != null && userselList.size() > 0) {
			Intent sendIntent = new Intent(mContext, SendTaskActivityNew.class);
			sendIntent.putParcelableArrayListExtra("exeuserList", userselList);
			sendIntent.putExtra("from_widget", from_widget);
			sendIntent.putExtra("entry",entry);
			sendIntent.putExtra("startday",startday);
			sendIntent.putExtra("contentstr",contentstr);
			startActivity(sendIntent);
			finish();
		} else {
			ToastUtil.showLongToast(mContext, "请先选择人员!");
		}
	}

	private void check_call() {
	}

	/**
	 * Base screen. It is added with replace and without the back stack, so the other screens,
	 * which hide it and push onto the stack, come back to it. The tag "SelMemberFragment" is what
	 * they look up to hide it.
	 */
	private void addLianxiFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
		selMemberFragment = new SelMemberFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("list_type", 2);
		bundle.putInt("choiceType", choiceType);
		bundle.putString("entrance", entrance);
		bundle.putBoolean("creat_team", creat_team);
		bundle.putBoolean("selme", selme);
		bundle.putBoolean("first_me", first_me);
		if(!isNull(titlestr))
			bundle.putString("titlestr", titlestr);
		if (this.filterUidList!=null){
			bundle.putStringArrayList("filterUidList",filterUidList);
		}
		bundle.putBoolean("hide_noactive",hide_noactive);
		bundle.putInt("maxnum", maxnum);
		if(!isNull(filter_sel_str)){
			bundle.putString("filter_sel_str", filter_sel_str);
		}
		selMemberFragment.setArguments(bundle);
		selMemberFragment.setseled_list(userselList);
		selMemberFragment.sethaved_ids(haved_ids);
		mFragmentTransaction.replace(R.id.fragment_container, (Fragment) selMemberFragment, "SelMemberFragment");
		mFragmentTransaction.commit();
	}

	@Override 
	public void selGroup(Group groupinfo) {
		FragmentManager fragmentManager = getSupportFragmentManager();  
		FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
		mFragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in, R.anim.back_left_in, R.anim.back_right_out);
		fragment2 = new GroupMemSelFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("list_type", 2);
		bundle.putInt("choiceType", choiceType);
		bundle.putBoolean("creat_team", creat_team);
		bundle.putParcelable("groupinfo", groupinfo);
		bundle.putBoolean("hide_noactive",hide_noactive);
		bundle.putBoolean("fromSetSignRule",fromSetSignRule);
		bundle.putBoolean("groupexport",groupexport);
		if (this.filterUidList!=null){
			bundle.putStringArrayList("filterUidList",filterUidList);
		}
		bundle.putInt("maxnum", maxnum);
		if(!isNull(filter_sel_str)){
			bundle.putString("filter_sel_str", filter_sel_str);
		}
		fragment2.setArguments(bundle);
		fragment2.setSignGroupLUserist(signGroupUsers);
		fragment2.setseled_list(userselList);
		fragment2.sethaved_ids(haved_ids);
		fragment2.setCanChooseUserlist(canchooselist);
		Fragment oldfraggment = fragmentManager.findFragmentByTag("SelMemberFragment");
		if (oldfraggment != null) {
			mFragmentTransaction.hide(oldfraggment);
		}
		mFragmentTransaction.add(R.id.fragment_container, (Fragment) fragment2, "GroupMemSelFragment");
		mFragmentTransaction.addToBackStack(null);
		mFragmentTransaction.commit();
	}

	@Override
	public void allselGroup(Group groupinfo) {

	}
	public void setBottom_layGone(){
		bottom_lay.setVisibility(View.GONE);
		bottom_lay_top_ty.setVisibility(View.GONE);
	}
	@Override
	public void selddcontact() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
		mFragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in, R.anim.back_left_in, R.anim.back_right_out);
		fragment3 = new DdFriendFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("list_type", 2);
		bundle.putInt("choiceType", choiceType);
		bundle.putBoolean("creat_team", creat_team);
		bundle.putBoolean("hide_noactive",hide_noactive);
		if (this.filterUidList!=null){
			bundle.putStringArrayList("filterUidList",filterUidList);
		}
		bundle.putInt("maxnum", maxnum);
		if(!isNull(filter_sel_str)){
			bundle.putString("filter_sel_str", filter_sel_str);
		}
		fragment3.setArguments(bundle);
		fragment3.setseled_list(userselList);
		fragment3.sethaved_ids(haved_ids);
		Fragment oldfraggment = fragmentManager.findFragmentByTag("SelMemberFragment");

		if (oldfraggment != null) {
			mFragmentTransaction.hide(oldfraggment);
		}
		mFragmentTransaction.add(R.id.fragment_container, (Fragment) fragment3, "DdFriendFragment");
		mFragmentTransaction.addToBackStack(null);
		mFragmentTransaction.commit();
	}
	@Override
	public void selmycontact() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
		// When contacts is the start screen, it replaces the container and is not put on the back
		// stack, so back closes the activity instead of returning to a base screen that was never
		// added.
		if(!tomycontact)
			mFragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in, R.anim.back_left_in, R.anim.back_right_out);
		fragment1 = new MyContactsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("list_type", 2);
		bundle.putInt("choiceType", choiceType);
		bundle.putInt("maxnum", maxnum);
		bundle.putBoolean("backfinish", true);
		bundle.putBoolean("phonebook_show_dialog",phonebook_show_dialog);
		if (this.filterUidList!=null){
			bundle.putStringArrayList("filterUidList",filterUidList);
		}
		fragment1.setArguments(bundle);
		fragment1.setseled_list(userselList);
		fragment1.sethaved_ids(haved_ids);
		// This is added after setArguments, but the same Bundle object is used.
		if(!isNull(filter_sel_str)){
			bundle.putString("filter_sel_str", filter_sel_str);
		}
		Fragment oldfraggment = fragmentManager.findFragmentByTag("SelMemberFragment");
		
		if (oldfraggment != null) {
			mFragmentTransaction.hide(oldfraggment);
		}
		if(tomycontact){
			mFragmentTransaction.replace(R.id.fragment_container, (Fragment) fragment1, "MyContactsFragment");
		}else{
			mFragmentTransaction.add(R.id.fragment_container, (Fragment) fragment1, "MyContactsFragment");
			mFragmentTransaction.addToBackStack(null);
		}
		mFragmentTransaction.commit();
		// Analytics: the entry value depends on which screen opened this picker. Other origins
		// send no event.
		if ("GroupHomePageSettingActivity".equals(from_path)) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("entry", "setting");
			MobclickAgent.onEvent(mappContext, "invite_workgroup_member_from_phone_address_book", hashMap);
		} else if ("GroupMemberActivity".equals(from_path)) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("entry", "member_list");
			MobclickAgent.onEvent(mappContext, "invite_workgroup_member_from_phone_address_book", hashMap);
		} else if ("GroupHomePageActivity".equals(from_path)) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("entry", "member_list");
			MobclickAgent.onEvent(mappContext, "invite_workgroup_member_from_phone_address_book", hashMap);
		}
	}


	@Override
	public void searchPersion() {
		FragmentManager fragmentManager = getSupportFragmentManager();  
		FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
		mFragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in, R.anim.back_left_in, R.anim.back_right_out);
		searchFragment = new SearchFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("list_type", 2);
		bundle.putInt("choiceType", choiceType);
		bundle.putBoolean("hide_noactive", hide_noactive);
		if (this.filterUidList!=null){
			bundle.putStringArrayList("filterUidList",filterUidList);
		}
		bundle.putInt("maxnum", maxnum);
		if(!isNull(filter_sel_str)){
			bundle.putString("filter_sel_str", filter_sel_str);
		}
		searchFragment.setArguments(bundle);
		searchFragment.setseled_list(userselList);
		searchFragment.sethaved_ids(haved_ids);
		Fragment oldfraggment = fragmentManager.findFragmentByTag("SelMemberFragment");

		if (oldfraggment != null) {
			mFragmentTransaction.hide(oldfraggment);
		}
		mFragmentTransaction.add(R.id.fragment_container, (Fragment) searchFragment, "SearchFragment");
		mFragmentTransaction.addToBackStack(null);
		mFragmentTransaction.commit();
	}

	@Override
	public void oneUserSel(boolean add, int pos) {
		int sel_sum = userselList.size();
		log_w("sel num =" + sel_sum + ", add=" + add);
		if (list_type == 1) {
			selone_back();
		} else {
			boolean del_sel = false, bover_max = false;
			int have_size = haved_ids != null?haved_ids.size():0;
			// For type 1 groups, the count of present members comes from the local user table
			// rather than haved_ids. Selected users who are already members are subtracted from
			// the selection count.
			boolean need_check=(groupinfo!=null&&groupinfo.getGroup_type() == 1);
			if(need_check){
				AllUserDBClient dbClient=AllUserDBClient.get(mappContext, getUser_2().getId());
				ArrayList<String> exist_ids=dbClient.getGroupUers_uid(getUser_2().getId(), groupinfo.getCompany_id());

				if(exist_ids!=null)
					have_size=exist_ids.size();
				for(SimpleUser simpleUser:userselList){
					if(dbClient.isUserInGroup(getUser_2().getId(), simpleUser.getClient_id(), groupinfo.getCompany_id())){
						del_sel=true;
						sel_sum--;
					}
				}
			}

			// If any selected user is already a member, the limit check is skipped entirely.
			// Otherwise exceeding it drops the last list element. For example, with maxnum 10, 8
			// present and 3 selected, 11 > 10, so the third pick is removed.
			if (!del_sel&&sel_sum + have_size > maxnum) {
				bover_max = true;
				if (userselList.size() > 0)
					userselList.remove(userselList.size() - 1);
			}
			checkCreateTeamMembers(have_size + sel_sum);
			if (bover_max) {
				if((type ==2 ||type ==1)&&bteam_add){
					ToastUtil.showLongToast(mContext, String.format(this.getResources().getString(R.string.company_menmber_overmax), "" + maxnum));
				}else{
					ToastUtil.showLongToast(mContext, String.format(this.getResources().getString(R.string.group_menmber_overmax), "" + maxnum));
				}
				// Child screens are told to reset their checkmarks to match the trimmed list,
				// because they marked the removed user before the limit check ran.
				clearChildFragmentSelectionStatus();
			} else
				fill_list(add, pos);
		}
	}

	//group,lianxiren,userlist ,search can clear select back
	private void clearChildFragmentSelectionStatus(){
		if(fragment2!=null&&fragment2.isVisible()){
			fragment2.cancelSelectIcoForSelectUser(userselList);
		}
		if(fragment1!=null&&fragment1.isVisible()){
			fragment1.cancelSelectIcoForSelectUser(userselList);
		}
		if(fragment3!=null&&fragment3.isVisible()){
			fragment3.cancelSelectIcoForSelectUser(userselList);
		}
		if(searchFragment!=null&&searchFragment.isVisible()){
			searchFragment.cancelSelectIcoForSelectUser(userselList);
		}
		if(selMemberFragment!=null&&selMemberFragment.isVisible()){
			selMemberFragment.cancelSelectIcoForSelectUser(userselList);
		}
	}

	@Override
	public void onfilllistdone() {

		progressbar.setVisibility(View.GONE);
	}

	private void creatteaminfo() {
		int sel_member_size = userselList.size();
		// At least 3 members, the same rule that enables the create button.
		if (sel_member_size < 3) {
			ToastUtil.showLongToast(mContext, "最少要选择三个人才能创建团队!");
		} else {
			String url = addCompanyWebService("teams");
			HashMap<String, String> params = new HashMap<String, String>();
			// A missing or "0" longitude is refilled from the application's last position. With no
			// position at all, the request sends "0", "0" and an empty place.
			if (isNull(lng) || "0".equals(lng)) {
				Position po_tmp=getApplicationContext().getPosition();
				if(po_tmp!=null){
					this.lng=po_tmp.getLng();
					this.lat=po_tmp.getLat();
					this.pos_site=po_tmp.getSitename();
				}else{
					this.lat="0";
					this.lng="0";
					this.pos_site="";
				}
			}

			params.put("lng", lng); //操作当前的用户用户的经度
			params.put("lat", lat); //操作当前的用户用户的纬度
			params.put("location", pos_site); //操作当前的用户用户的位置
			params.put("name", group_name); //团队名称
			String uids = "";
			String mobiles = "";
			for (SimpleUser u : userselList) {
				// A client id of "0" marks a contact with no account, which is sent by mobile
				// number instead. For example, ids 5 and 0/138… give uids "5" and mobiles "138…"
				// after the trailing commas are trimmed.
				if (u.getClient_id().equals("0"))// 为空的联系人
					mobiles += u.getmobile() + ",";
				else
					uids += u.getClient_id() + ",";
			}
			if (uids.endsWith(","))
				uids = uids.substring(0, uids.length() - 1);
			if (mobiles.endsWith(","))
				mobiles = mobiles.substring(0, mobiles.length() - 1);
			params.put("uids", uids); //团队成员用户ID，以逗号分隔
			if (!isNull(mobiles))
				params.put("mobiles", mobiles); //团队成员手机号 ，以逗号分隔
			NetRequest req = new NetRequest(122, url, params) {
				@Override
				public Object parse(JSONObject jo) throws WrappedException {
					return new GResult<Group>(jo) {
						@Override
						public Group parse(JSONObject jo) throws WrappedException {
							return new Group(jo);
						}
					};
				}
			};
			// Team creation is attempted up to twice by the request layer.
			req.setTryTimes(2);
			getDataFromServer_OAuth(req);
			MobclickAgent.onEvent(mappContext, "linkman_add_workgroup_step3");
		}
	}

	// 添加 成员到原有的单位中。
	private void addUserToGroup(String node_id) {

		String uids = "";
		String mobiles = "";
		for (SimpleUser u : userselList) {
			if (u.getClient_id().equals("0"))// 为空的联系人
				mobiles += u.getmobile() + ",";
			else
				uids += u.getClient_id() + ",";
		}
		if (uids.endsWith(","))
			uids = uids.substring(0, uids.length() - 1);
		if (mobiles.endsWith(","))
			mobiles = mobiles.substring(0, mobiles.length() - 1);
		String url = addCompanyWebService("applications/invite");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uids",uids);
		params.put("node_id", node_id);
		if (!isNull(mobiles))
			params.put("mobiles", mobiles);
		final String get_tulin_url = url;
		getDataFromServer_OAuth(new NetRequest(510, get_tulin_url,params) {
			@Override
			public Object parse(JSONObject jo) throws WrappedException {
				return new GResult<BaseResult>(jo) {
					@Override
					public BaseResult parse(JSONObject jo) throws WrappedException {
						return new BaseResult(jo);
					}
				};
			}

		});

	}

	/**
	 * Request ids used here: 122 create team, 222 copy approval, 321 company invite, 510 add to
	 * unit.
	 */
	@Override
	protected void callBeforeDataBack(NetRequest request) {
		switch (request.getId()) {
			case 122:
			case 222:
			case 321:
				showProgressDialog("请稍后");
				break;
		}
	}

	@Override
	protected void callAfterDataBack(NetRequest request) {
		switch (request.getId()) {
			case 122:
			case 222:
			case 321:
			case 510:
				cancelProgressDialog();
				break;
		}
	}

	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult baseResult) {
		switch (request.getId()) {
			// 抄送。
			case 222:
				MResult<DealApprove> approvelist = (MResult<DealApprove>) baseResult;
				DealApprove ment = approvelist.getObjects().get(0);
				if (ment != null)
					this.getApplicationContext().cc_approve_after(ment.id, ment.to_uid);
				ToastUtil.showLongToast(this.mappContext, "抄送成功");
				this.finish();
				break;
			case 321:
				// 反馈给邀请的前一个界面
				this.setResult(Activity.RESULT_OK, new Intent());
				finish();
				break;
			case 122:

				// Store the new team locally under its typed name, taken back from the request
				// params.
				addedgroup = ((GResult<Group>) baseResult).getObjects().get(0);
				add_team_id = addedgroup.getGroup_id();
				add_team_name = (String) request.getParams().get("name");
				addedgroup.setNickname(add_team_name);
				mGroupClient.insert(addedgroup, getUser_2().getId());
				// Mobile-only members have no local user record yet, so everything is refetched.
				// Otherwise the members are written directly, with the current user as admin and
				// everyone else as employee.
				if (request.getParams().containsKey("mobiles"))
					this.getApplicationContext().get_alluser(); // 含手机号成员时重新获取全部用户
				else {
					String me_id = this.getUser_2().getId();
					ArrayList<GUser>users=new ArrayList<GUser>();
					for (SimpleUser u : userselList){
					GUser g_user = new GUser(u);
					if (me_id.equals(u.getClient_id())) {
						g_user.role = "admin";
					} else {
						g_user.role = "employee";
					}
					g_user.node_id=Integer.valueOf(addedgroup.getGroup_id());
					users.add(g_user);
					}
					AllUserDBClient dbClient=AllUserDBClient.get(mappContext,getUser_2().getId());
					dbClient.insert(users,me_id);
				}

				Intent i = new Intent();
				i.setAction("org.lanvavo.dingoa.creatgroup");
				i.putExtra("addedgroup", addedgroup);
				LocalBroadcastManager.getInstance(this).sendBroadcast(i);
				i = new Intent(mContext, GroupHomePageActivity.class);
				i.putExtra("groupidstr", add_team_id);
				i.putExtra("groupnamestr", add_team_name);
				startActivity(i);
				finish();
				// The team-name screen is expected to still be in the activity stack; it is closed
				// together with this one.
				ActivityStack.getTopActivityOf(CreatTeamNameActivity.class).finish();
				break;
		}
	}

	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult baseResult) {
		switch (request.getId()) {
			case 122:
			case 222:
			case 321:
			case 510:
				ToastUtil.showLongToast(mContext, baseResult.getMsg());
				break;
		}
	}

	/**
	 * Shows at most five names, each over 5 characters cut to 4 plus "...". Reaching the fifth
	 * name ends the loop and appends "等人". For example, with 7 users, 5 names are shown followed
	 * by "等人".
	 */
	private void cc_approve_dialog() { // 抄送给谁 提示。
		ArrayList<SimpleUser> userlist = userselList;
		int size = userlist.size();

		if(size == 0) {
			ToastUtil.showLongToast(mContext, "最少要选择一个抄送人!");
			return;
		}
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_approve);
		TextView pass_view = (TextView) window.findViewById(R.id.msg);

		pass_view.append("确定发送给");

		int i = 0;
		boolean isover = false;
		for (SimpleUser u : userlist) // 发送抄送， 添加抄送用户姓名。
		{
			String name_tmp = u.getNickname();
			if (name_tmp.length() > 5)
				name_tmp = name_tmp.substring(0, 4) + "...";
			SpannableString name = new SpannableString(name_tmp);
			pass_view.append(name);
			if (i >= 4) {
				isover = true;
				break;
			}

			if (i < (size - 1)) {
				pass_view.append(",");
			}
			i++;
		}

		if (isover) { //如果超过4个，加上等人
			pass_view.append("等人");
		}

		pass_view.append("吗?");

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
				dlg.dismiss();
				cc_approve();
			}
		});

	}

	/**
	 * Only account users are copied; contacts with id "0" are left out of copy_uids.
	 */
	private void cc_approve() {
		String uids = "";

		for (SimpleUser u : userselList) {
			if (!u.getClient_id().equals("0"))// 为空的联系人
				uids += u.getClient_id() + ",";

		}
		if (uids.endsWith(",")) {
			uids = uids.substring(0, uids.length() - 1);
		}

		String url = addSysWebService("system_service.php?action=save_approve_copy_user");

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("token", getUser_2().getToken());
		params.put("copy_uids", uids);
		params.put("approve_id", approve_id);

		final String get_tulin_url = url;

		getDataFromServer(new NetRequest(222, get_tulin_url, params) {
			@Override
			public Object parse(JSONObject jo) throws WrappedException {
				return new MResult<DealApprove>(jo) {
					@Override
					public DealApprove parse(JSONObject jo) throws WrappedException {
						return new DealApprove(jo);
					}
				};
			}

		});

	}
	//邀请成员 获取选择 联系人，组织架构

	private void invite_company() {
		// Needs a selection and a target unit id. Otherwise this returns silently with no toast
		// and no result.
		if (userselList == null || userselList.size() == 0) {
			return;
		}

		if(isNull(group_id))
			return;
		String uids = "";
		String mobiles = "";
		for (SimpleUser u : userselList) {
			if (u.getClient_id().equals("0"))// 为空的联系人
				mobiles += u.getmobile() + ",";
			else
				uids += u.getClient_id() + ",";

		}
		// uids and mobiles are each sent only when non-empty, so an invite may carry only one of
		// them.
		if (uids.length() > 0 && uids.endsWith(","))
			uids = uids.substring(0, uids.length() - 1);

		if (mobiles.length() > 0 && mobiles.endsWith(","))
			mobiles = mobiles.substring(0, mobiles.length() - 1);
		String url= addCompanyWebService("applications/invite");
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("node_id", group_id);
		if (!isNull(uids))
			params.put("uids", uids);
		if (!isNull(mobiles))
			params.put("mobiles", mobiles);
		final String adduser_group_url = url;
		getDataFromServer_OAuth(new NetRequest(321, adduser_group_url, params) {
			@Override
			public Object parse(JSONObject jo) throws WrappedException {
				return new GResult<AddMember>(jo) {
					@Override
					public AddMember parse(JSONObject jo) throws WrappedException {
						return new AddMember(jo);
					}
				};
			}
		});
	}

	/**
	 * Shows the over-limit notice with the service phone number. Tapping the number opens the
	 * dialer with it, without placing the call.
	 */
	private void maxnum_dialog() {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_maxnum);
		TextView over_max_tips = ((TextView) window.findViewById(R.id.over_max_tips));
		over_max_tips.setText(String.format(this.getResources().getString(R.string.tips_group_overmax), "" + maxnum));
		View rootlay = window.findViewById(R.id.rootlay);
		rootlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView telnumber = ((TextView) window.findViewById(R.id.telnumber));
		telnumber.setText(getSysInitInfo().getSys_service_phone());
		telnumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getSysInitInfo().getSys_service_phone()));
				startActivity(intent);
			}
		});
	}

	/**
	 * The group member list is the start screen only for a given group when neither adding to a
	 * team nor picking for a task.
	 */
	public boolean hasGroup(){
		return groupinfo != null && !bteam_add&&!fromtask;
	}
}
