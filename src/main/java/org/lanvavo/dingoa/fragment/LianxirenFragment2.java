/*
 * Shows the contacts tab: a pull-to-refresh list of the user's groups and companies, frequent
 * contacts and colleagues, with a popup menu for adding people, teams, companies and customers.
 * Colleague data comes either from the server (request 38) or from local databases through
 * AsyncTasks. Local broadcasts, handled in handleEvent, keep the lists in step with changes made
 * elsewhere in the app. The flags getting_users and getting_group record which of the two loads is
 * still pending, and filllist normally runs only once both are clear. Guide popups, the new-friend
 * header and red points depend on values kept in PrefsUtil.
 */
package org.lanvavo.dingoa.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.google.zxing.WriterException;
import com.lorvonor.GuideView;
import com.lorvonor.Shape;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.dingoa.BasePullFragment;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.AddLianxirenActivity;
import org.lanvavo.dingoa.activity.JoinTeamActivity;
import org.lanvavo.dingoa.activity.CaptureActivity;
import org.lanvavo.dingoa.activity.CreatTeamNameActivity;
import org.lanvavo.dingoa.activity.CreateCompany1Activity;
import org.lanvavo.dingoa.activity.DdFriendActivity;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.activity.MyContactsActivity;
import org.lanvavo.dingoa.activity.MyNewFriendActivity;
import org.lanvavo.dingoa.activity.SearchActivity;
import org.lanvavo.dingoa.adapter.LianxirenRecyclerAdapter;
import org.lanvavo.dingoa.crm.ActivityCRMSelectCompany;
import org.lanvavo.dingoa.crm.AddCustomerChooseActivity;
import org.lanvavo.dingoa.crm.CRMActivity;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.ChangUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.db.PersionDBClient;
import org.lanvavo.dingoa.dialog.MyNewDialog;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.interface2.AutoChanageSelectionListener;
import org.lanvavo.dingoa.interface2.IGuideViewShowListener;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.view.OptionPopupMenu_New;
import org.lanvavo.dingoa.view.PullRefreshView;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class LianxirenFragment2 extends BasePullFragment {
	/**
	 * Static, so it is shared by every instance. It is read when a guide highlight is tapped
	 * inside, and a tap outside the highlight resets it to 0.
	 */
	public static int guideType=0;
	private PersionDBClient mDdClient;
	private ChangUserDBClient mClient;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private AlertDialog dlg;
	private LinearLayoutManager layoutManager;
	/**
	 * Values for guideType: 1 opens the personal customer list from the guide, 2 opens the company
	 * customer list or the company picker.
	 */
	public  static  final int NONETYPE=0;
	public  static  final int INDIVIDUALCSTTYPE=1;
	public  static  final int ENTERPRISECSTTYPE=2;
	public static final int DIRECTIONTOP = 1;
	public static final int DIRECTIONBOTTOM = 2;
	private ImageButton addbtn;
	private ImageView addNewImg;
	private ImageButton qrcode;
	private XRecyclerView mrecyclerView;
	private View mHeaderView;
	private View mfootview;
	/**
	 * Starts as an empty list so the creatgroup handler can add to it before the first load. Each
	 * load replaces it whole rather than merging into it.
	 */
	private ArrayList<Group> groupList = new ArrayList<Group>();
	/**
	 * Colleagues from server request 38 or from the PersionDBClient cache, ordered by sortddusers.
	 * filllist copies names and avatars from here into chang_userList.
	 */
	private ArrayList<SimpleUser> dd_userList;
	/**
	 * The list the adapter shows as people, read from ChangUserDBClient with the current user id.
	 */
	private ArrayList<SimpleUser> chang_userList;
	private LianxirenRecyclerAdapter adapter;
	private int adapter_list_type = 0;
	/**
	 * True while the colleague list is loading; filllist is only called from the load paths once
	 * this is false.
	 */
	private boolean getting_users;
	/**
	 * True while the group list is loading. LoadDBTask skips reading groups while it is set, and
	 * LoadGroupAndChangDBTask only applies its groups while it is still set.
	 */
	private boolean getting_group;
	/**
	 * Set when the server returned no colleagues, so the DB fallback that follows does not ask the
	 * server again.
	 */
	private boolean db_after_server;
	/**
	 * Read from the fragment arguments; while true, dismissing the popup menu logs an analytics
	 * event and clears it.
	 */
	private boolean fromreg;
	private ProgressBar progressbar;
	private Drawable progressdrawable;
	private GroupListDBClient mGroupClient;
	private AllUserDBClient alluserClient;
	/**
	 * Last full group list, before filtering to joined groups; the workgroup.readdb branch reuses
	 * it unless it is empty.
	 */
	private ArrayList<Group> tempallgroupList1;
	/**
	 * True when some company group (type 2) has a member_status other than 3; recomputed by
	 * sortgroupsbypinyin and LoadDBTask.
	 */
	private boolean hasCompany=false;
	private boolean showCustomerCompany=false;
	private boolean showMyCustomer=true;
	/**
	 * Set by creatteamdialog and handed to showShare as the view to share, so sharing works only
	 * after that dialog has been built.
	 */
	private View erweimalay;
	/**
	 * Nickname of the group from the last creatgroup broadcast; used in the invite text built by
	 * showShare.
	 */
	private String addedteam;
	private boolean hidden=false;
	private IGuideViewShowListener iGuideViewShowListener;
	private boolean showGuideView;
	private Handler handler;
	private MyNewDialog nogroupdialog;
	/**
	 * Any dismissal of the company guide popup undoes the dimming from setwindowalpha and stores
	 * true under guide_creatcompany. guide_company_Listener does the same on a tap and also
	 * dismisses the popup.
	 */
	private PopupWindow.OnDismissListener mDismissListener_Guide_Company = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			setwindowalpha(1.0f);
			PrefsUtil.putBoolean2(mappContext, "guide_creatcompany", true);
		}
	};
	private  PopupWindow guide_popwin;

	private View.OnClickListener guide_company_Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PrefsUtil.putBoolean2(mappContext, "guide_creatcompany", true);
			setwindowalpha(1.0f);
			if(guide_popwin!=null){
				guide_popwin.dismiss();
			}
		}
	};

	/**
	 * Same pair as the company guide, but storing true under guide_lianxiren.
	 */
	private PopupWindow.OnDismissListener mDismissListener_Guide = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			setwindowalpha(1.0f);
			PrefsUtil.putBoolean2(mappContext, "guide_lianxiren",true);
		}
	};

	private View.OnClickListener guide_Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PrefsUtil.putBoolean2(mappContext, "guide_lianxiren", true);
			setwindowalpha(1.0f);
			if(guide_popwin!=null){
				guide_popwin.dismiss();
			}
		}
	};
	private View.OnClickListener mddgyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoddfriend();
		}
	};
	private View.OnClickListener addListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showPopupMenu(v);
		}
	};
	private View.OnClickListener searchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotosearch();
		}
	};
	/**
	 * Opens the phone contacts screen and logs an analytics event whose recommend value is yes
	 * when the host activity reports new contacts. The cast assumes the host is FirstPageActivity.
	 */
	private View.OnClickListener mycontactListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent =new Intent(mappContext,MyContactsActivity.class);
			startActivity(intent);
			rightInLeftOut();
			FirstPageActivity activity=(FirstPageActivity)getActivity();
			HashMap<String,String> map=new HashMap<String, String>();
			if(activity.getnewcontact_num()>0){
				map.put("recommend", "yes");
			}
			else{
				map.put("recommend", "no");
			}
			MobclickAgent.onEvent(mappContext, "view_phone_address_book", map);
		}
	};
	private View app_bar;
	private View titleRightLay,titleTxt,titleLay;
	private OptionPopupMenu_New mPopupMenu;
	/**
	 * Computed on the first scroll from 58 via BaseUtil.dip2px; 0 means it has not been computed
	 * yet.
	 */
	private int title_move_threshold=0;
	/**
	 * Popup menu vertical offset in pixels, set in onCreate from 10 dp.
	 */
	private int op_y;

	@Override
	public void onCreate(Bundle arg0) {
		// The layout is set before super.onCreate, and mrecyclerView, pullRefreshView and
		// progressbar are used right after super returns, so findView must have bound them by
		// then.
		setContentView(R.layout.frag_lianxiren2);
		super.onCreate(arg0);
		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mrecyclerView.setLayoutManager(layoutManager);
		// A pull reloads colleagues from the server and asks the application for workgroups and
		// all users. getting_group is set so the list waits for the group broadcasts before
		// rebuilding.
		pullRefreshView.setOnStartListener(new PullRefreshView.OnStartListener() {
			@Override
			public void onStartRefresh(PullRefreshView pullRefreshView) {
				getClientList();
				getApplicationContext().get_workgroup_list();
				getApplicationContext().get_alluser();
				getting_group = true;
			}
		});
		pullRefreshView.setOnMoveListener(onMoveListener);
		// The pull gesture is handled by PullRefreshView, so the XRecyclerView pull is turned off;
		// loading more stays on.
		mrecyclerView.setPullRefreshEnabled(false);
		mrecyclerView.setLoadingMoreEnabled(true);
		progressdrawable = getResources().getDrawable(R.anim.progress);
		progressbar.setIndeterminateDrawable(progressdrawable);
		progressbar.setIndeterminate(true);
		mGroupClient = GroupListDBClient.get(mappContext);
		// Each action added here has a matching branch in handleEvent. The receiver uses
		// LocalBroadcastManager, so only in-process broadcasts arrive, and onDestroy unregisters
		// it.
		mFilter = new IntentFilter("org.lanvavo.dingoa.mygrouplist");
		mFilter.addAction("org.lanvavo.dingoa.alluserlist");
		mFilter.addAction("org.lanvavo.dingoa.creatgroup");
		mFilter.addAction("org.lanvavo.dingoa.deletecontact");
		mFilter.addAction("org.lanvavo.dingoa.teamchanged");
		mFilter.addAction("org.lanvavo.dingoa.teamavatar.changed");
		mFilter.addAction("org.lanvavo.dingoa.addteam"); 
		mFilter.addAction("org.lanvavo.dingoa.workmate.changed");
		mFilter.addAction("org.lanvavo.dingoa.workgroup.changed");
		mFilter.addAction("org.lanvavo.dingoa.workgroup.readdb");
		mFilter.addAction("org.lanvavo.dingoa.change.notename");
		mFilter.addAction("org.lanvavo.dingoa.changdb.changed");
		mFilter.addAction("org.lanvavo.dingoa.changemyinfo");
		mFilter.addAction("org.lanvavo.dingoa.removegroup");
		mFilter.addAction("org.lanvavo.dingoa.newfriend.freshunread");
		mFilter.addAction("org.lanvavo.dingoa.companychanged");
		mFilter.addAction("org.lanvavo.dingoa.companycustomeradd");
		mFilter.addAction("org.lanvavo.dingoa.update.company.log");
		mFilter.addAction("org.lanvavo.dingoa.update.personal.log");
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		broadcastManager.registerReceiver(mReceiver, mFilter);
		// Starts from the application's own loading state, so filllist waits if a group load is
		// already running there.
		getting_group = getApplicationContext().getting_group();
		log_w("getting_group =" + getting_group);
		// Cleared later by getDBList_done or by a non-empty server reply.
		getting_users = true;
		mDdClient = PersionDBClient.get(mappContext);
		mClient = ChangUserDBClient.get(mappContext, getUser().getId());
		// Cache check: if the saved workmate_time is 120 and the login value is 100, then 100 <=
		// 120 and the DB is used. A login value of 150 goes to the server. Either value being 0
		// forces the server; a missing value or a parse failure leaves 0.
		int last_new_friend_time = 0;
		last_new_friend_time = PrefsUtil.getInt2(mappContext, "workmate_time");
		int new_login_gettime_n = 0;
		try {
			new_login_gettime_n = Integer.parseInt(getUser().getworkmate_time());
		} catch (NumberFormatException e) {

		}
		boolean onsave = false;
		if (arg0 != null) {
			onsave = arg0.getBoolean("onSaveInstanceState", false);
		}
		log_w("onSaveInstanceState =" + onsave);
		// After a state restore the server is skipped. getting_group is cleared first so
		// LoadDBTask also reads groups from the DB.
		if (!onsave) {
			if (new_login_gettime_n != 0 && last_new_friend_time != 0
					&& new_login_gettime_n <= last_new_friend_time) { 
				getDBList();
			} else {
				log_w("new_login_gettime_n =" + new_login_gettime_n +", last_gettime=" + last_new_friend_time);
				// On the server path, groups and the frequent-contact list are still read from the
				// DB in parallel by LoadGroupAndChangDBTask.
				getClientList();
				getting_group = true;
				new LoadGroupAndChangDBTask().execute();
			}
		} else {
			getting_group=false;
			getDBList();
		}
		if (getArguments() != null) {
			fromreg = getArguments().getBoolean("fromreg", false);
		}
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
		// density 3.0 is 30.5, which becomes 30 px; 85 dp at density 2.0 is 170.5, which becomes
		// 170 px.
		float scal = getResources().getDisplayMetrics().density;
		op_y=(int) (10.0f * scal + 0.5f);
		pullDownDistance=(int) (85.0f * scal + 0.5f);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Marks the bundle so that onCreate, when the fragment is recreated, takes the DB-only
		// path.
		outState.putBoolean("onSaveInstanceState", true);
		log_w("onSaveInstanceState ");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		log_w("onResume   onHiddenChanged");
		// Remembers the state; when the fragment is hidden, a guide popup that is still showing is
		// closed.
		this.hidden=hidden;
		if(hidden){
			if(guide_popwin!=null && guide_popwin.isShowing()){
				guide_popwin.dismiss();
			}
		}else{
			showGuideView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		freshRedPotin();
		log_w("lianxi -- onResume");
		showGuideView();
		animateUpFromCreat();
	}

	private  void  showGuideView(){
	}


	/**
	 * An alpha below 1.0 turns on window dimming and 1.0 turns it off; both guide dismiss paths
	 * pass 1.0.
	 */
	private void setwindowalpha(float f) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = f;
		getActivity().getWindow().setAttributes(lp);
		if (f < 1.0) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	private void freshRedPotin(){
		// The red point on the add button and on menu option 5 stays visible until
		// action.addcustomer is stored true, which addCustomerListener does.
		addNewImg.setVisibility(PrefsUtil.getBoolean2(getActivity(),"action.addcustomer")?View.GONE:View.VISIBLE);
		if(mPopupMenu!=null){
			mPopupMenu.freshOption5Redpoint(PrefsUtil.getBoolean2(getActivity(),"action.addcustomer"));
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering here stops handleEvent from reaching views after the fragment is
		// destroyed.
		if (mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		log_w("onDestroy  ---");
		super.onDestroy();
	}

	/**
	 * Dispatches local broadcasts by action. Several branches edit groupList or the user lists in
	 * place and then call the adapter directly, so they expect filllist to have created it.
	 */
	private void handleEvent(Intent intent) {
		int iitem_index;
		String action = intent.getAction();
		if ("org.lanvavo.dingoa.mygrouplist".equals(action)) {
			log_w("org.lanvavo.dingoa.mygrouplist" + "  ---");
			tempallgroupList1 = intent.getParcelableArrayListExtra("grouplist");
			// Joined groups are computed through AllUserDBClient, so new groups are applied only
			// when the application is not still loading users. Otherwise the alluserlist branch
			// applies them later from the group DB.
			if(!getApplicationContext().isGettingUser()){
				groupList = getRealDepartmentFromAllGroups(tempallgroupList1);
				getting_group=false;
				if(!getting_users){
					filllist();
				}
			}
		} else if ("org.lanvavo.dingoa.alluserlist".equals(action)) {
			// Mirror of the branch above: once all users have arrived, groups are read from the
			// group DB and filtered, unless a group load is still running, in which case
			// mygrouplist applies them.
			tempallgroupList1 =GroupListDBClient.get(mappContext).select(getUser().getId());
			if (!getApplicationContext().isGettingGroup()&& tempallgroupList1 !=null) {
				groupList = getRealDepartmentFromAllGroups(tempallgroupList1);
				getting_group=false;
				if(!getting_users){
					filllist();
				}
			}
		} else if ("org.lanvavo.dingoa.creatgroup".equals(action)) {
			// Duplicates are found by group id. A new group goes in at index 0, but
			// sortgroupsbypinyin reorders it straight away.
			Group addedgroup = intent.getParcelableExtra("addedgroup");
			if(groupList==null){
				groupList = new ArrayList<Group>();
			}
			boolean exist = false;
			if(groupList.size()>0){
				for (Group group : groupList) {
					if (addedgroup.getGroup_id().equals(group.getGroup_id())) {
						exist = true;
						break;
					}
				}
			}
			if (!exist) {
				groupList.add(0,addedgroup);
			}
			sortgroupsbypinyin();
			adapter.setgroupList(groupList);
			// Uses hasCompany as just recomputed by sortgroupsbypinyin when the list has more than
			// one group.
			adapter.setShowCustomerCompany(hasCompany);
			adapter.notifyDataSetChanged();
			addedteam=addedgroup.getNickname();
			String website_url = getSysInitInfo().getsys_website_url();
			String team_url = website_url +"?group_code="+addedgroup.getGroup_usercode();

		} else if ("org.lanvavo.dingoa.deletecontact".equals(action)) {
			// The index counts the entries before the match, so an id in the third entry gives
			// index 2. If nothing matches, the list is left as it is.
			String delete_contact_moule_id = intent.getStringExtra("useridstr");
			boolean needfresh = false;
			iitem_index = 0;
			if (chang_userList != null && chang_userList.size() > 0) {
				for (SimpleUser user : chang_userList){
					if(user.getClient_id().equals(delete_contact_moule_id)){
						needfresh = true;
						break;
					}
					iitem_index ++;
				}
				if (needfresh) {
					chang_userList.remove(iitem_index);
					// Only the frequent-contact list is handed back to the adapter; the colleague
					// list is edited in place.
					adapter.setList(chang_userList);
				}
			}
			needfresh = false;
			iitem_index = 0;
			if (dd_userList != null && dd_userList.size() > 0) {
				for (SimpleUser user : dd_userList){
					if(user.getClient_id().equals(delete_contact_moule_id)){
						needfresh = true;
						break;
					}
					iitem_index ++;
				}
				if (needfresh) {
					dd_userList.remove(iitem_index);
				}
			}
			adapter.notifyDataSetChanged();
			// The DB row is removed only for a non-empty id.
			if (delete_contact_moule_id.length() > 0) {
				getApplicationContext().delete_work_chang_db(delete_contact_moule_id);
			}
		} else if ("org.lanvavo.dingoa.teamchanged".equals(action) || "org.lanvavo.dingoa.teamavatar.changed".equals(action)) {
			boolean isteamchanged =intent.getBooleanExtra("teamchanged", false);
			String group_id = intent.getStringExtra("teamid");
			if(isteamchanged && !isNull(group_id)){
				// The group is read again from the group DB. Type 0 (team) updates team info; any
				// other type goes to setCompanyInfo.
				Group group = mGroupClient.select(group_id,getUser().getId());
				if(group.getGroup_type()==0){
					adapter.setgroupinfo(group, group_id);
				}else{
					adapter.setCompanyInfo(group, group_id);
				}
				adapter.notifyDataSetChanged();
			}
		} else if ("org.lanvavo.dingoa.companychanged".equals(action)) {
			boolean isteamchanged =intent.getBooleanExtra("teamchanged", false);
			String group_id = intent.getStringExtra("teamid");
			if(isteamchanged && !isNull(group_id)){
				Group group = mGroupClient.select(group_id,getUser().getId());
				adapter.setCompanyInfo(group, group_id);
				adapter.notifyDataSetChanged();
			}
		} else if ("org.lanvavo.dingoa.addteam".equals(action)) {
			creatteam();
		} else if ("org.lanvavo.dingoa.workmate.changed".equals(action)) {
			// Skipped while a colleague load is in flight, so requests do not pile up.
			if (!getting_users) {
				getClientList();
			}
		} else if ("org.lanvavo.dingoa.workgroup.changed".equals(action)) {
			// Reloads only when the application is not already loading groups. The resulting
			// alluserlist and mygrouplist broadcasts update this list.
			if (!getApplicationContext().getting_group()) {
				getApplicationContext().get_alluser();
				getApplicationContext().get_workgroup_list();
			}
		} else if ("org.lanvavo.dingoa.workgroup.readdb".equals(action)) {
			// Reuses the last full group list and falls back to the DB only when it is null or
			// empty. filllist is then called without checking the loading flags.
			if(tempallgroupList1 ==null || tempallgroupList1.size()==0){
				tempallgroupList1 =GroupListDBClient.get(mappContext).select(getUser().getId());
			}
			groupList = getRealDepartmentFromAllGroups(tempallgroupList1);
			filllist();
		} else if ("org.lanvavo.dingoa.change.notename".equals(action)) {
			// The first entry with a matching client id in each list gets the new note name.
			String to_uid = intent.getStringExtra("to_uid");
			String note_nickname = intent.getStringExtra("note_nickname");
			SimpleUser user;
			if (chang_userList != null && chang_userList.size() > 0) {
				for (Iterator<SimpleUser> it = chang_userList.iterator(); it.hasNext();) {
					user = it.next();
					if(user.getClient_id().equals(to_uid)){
						user.setnote_nickname(note_nickname);
						break;
					}
				}
			}
			if (dd_userList != null && dd_userList.size() > 0) {
				for (Iterator<SimpleUser> it = dd_userList.iterator(); it.hasNext();) {
					user = it.next();
					if(user.getClient_id().equals(to_uid)){
						user.setnote_nickname(note_nickname);
						break;
					}
				}
			}
			adapter.setList(chang_userList);
			adapter.notifyDataSetChanged();
		} else if ("org.lanvavo.dingoa.changdb.changed".equals(action)) {
			new LoadChangDBTask().execute();
		} else if ("org.lanvavo.dingoa.changemyinfo".equals(action)) {
			// Only the colleague entry whose id is the user's own is updated. The adapter is
			// refreshed only when the colleague list is non-empty.
			User user =getUser();
			String myid=user.getId();
			if (dd_userList != null && dd_userList.size() > 0) {
				for (SimpleUser dduser : dd_userList) {
					String khid = dduser.getClient_id();
					if (khid.equals(myid)) {
						dduser.setNickname(user.getNickname());
						dduser.setAvatar(user.getAvatar());
						dduser.setjob(user.getUserjob());
						dduser.setcompany(user.getcompany());
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}
		} else if ("org.lanvavo.dingoa.removegroup".equals(action)) {
			// For example, removing company C (type 2, id c1) sets C's company_id to c1, removes
			// each department (type 1) whose company_id is c1, then removes C. A team removes only
			// itself. The workgroup list is then requested to resync.
			Group removeGroup = null;
			Group companyGroup=null;
			boolean needdeleted = false;
			boolean needdeleted_company=false;
			String group_id = intent.getStringExtra("teamid");
			if (!isNull(group_id)) {
				iitem_index = 0;
				if (groupList != null && groupList.size() > 0) {
					for (Group addgroup : groupList) {
						if (group_id.equals(addgroup.getGroup_id())) {
							if(addgroup.getGroup_type()==2){
								needdeleted_company=true;
								companyGroup=addgroup;
							}
							needdeleted = true;
							removeGroup = addgroup;
							break;
						}
						iitem_index++;
					}
				}

				// For a company, removeGroup and companyGroup are the same object, so the
				// company_id set here is the value the department loop compares against.
				if(removeGroup!=null && removeGroup.getGroup_type()==2){
					removeGroup.setCompany_id(removeGroup.getGroup_id());
				}
				if(needdeleted_company){
					// drop the departments that belong to the removed company
					for(Iterator<Group> it= groupList.iterator();it.hasNext();){
						Group group=it.next();
						if(group.getGroup_type()==1){
							if(companyGroup.getCompany_id().equals(group.getCompany_id())){
								it.remove();
							}
						}
					}
				}
				if (needdeleted) {
					groupList.remove(removeGroup);
					adapter.setgroupList(groupList);
					adapter.setShowCustomerCompany(hasCompany);
					adapter.notifyDataSetChanged();
				}
				getApplicationContext().get_workgroup_list();
			}
		} else if("org.lanvavo.dingoa.newfriend.freshunread".equals(action)){
			// Unread counts for new friends changed, so the badge and header are rebuilt.
			freshLastNewFriend();
		}else if("org.lanvavo.dingoa.companycustomeradd".equals(action)){

		}else if("org.lanvavo.dingoa.update.personal.log".equals(action)){
			// The key ends with the user id, so each account keeps its own flag.
			PrefsUtil.putBoolean2(getActivity(), "action.udate.log.personal"+getUser().getId(), true);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}else if("org.lanvavo.dingoa.update.company.log".equals(action)){
			PrefsUtil.putBoolean2(getActivity(), "action.udate.log.company"+getUser().getId(), true);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void freshLastNewFriend() {
		// The badge is new friends plus new group requests. The header needs new friends plus
		// group messages above 0 and a stored last nickname. Example: 0, 2, 0 gives a badge of 2
		// but no header.
		String user_ide=getUser().getId();
		int unread=PrefsUtil.getInt2(mappContext,"newfriend_unread_"+user_ide);
		int unread_group=PrefsUtil.getInt2(mappContext,"newgroup_unread_"+user_ide);
		int unread_group_msg=PrefsUtil.getInt2(mappContext,"newgroup_msg_unread_"+user_ide);
		freshNewFriendCount(unread+unread_group);
		String lastname=PrefsUtil.getString2(mappContext,"last_friend_nickname_"+user_ide);
		String lasttype=PrefsUtil.getString2(mappContext,"last_friend_type_"+user_ide);
		if(unread+unread_group_msg>0&&!isNull(lastname)){
			String lastavatar=PrefsUtil.getString2(mappContext, "last_friend_avatar_"+user_ide);
			// A placeholder user with id 0; it only carries the name and avatar for the header
			// text.
			SimpleUser lastuser=new SimpleUser("0",lastname,lastavatar,false,0);
			addHeaderView(lastuser,lasttype);
		}else{
			// The stored contact number is reset only if a header was ever inflated.
			if(mHeaderView!=null){
				if(adapter!=null){
					adapter.setNewFriendView(null);
				}
				PrefsUtil.putInt2(mappContext, "last_friend_contact_number_"+user_ide, 0);
			}
		}
	}



	private void freshNewFriendCount(int i) {
		if(adapter!=null){
			adapter.setUnreadcount(i);
			adapter.notifyDataSetChanged();
		}
	}

	private void getDBList() {
		new LoadDBTask().execute();
	}

	private void saveDBList() {
		new SaveDBTask().execute();
	}

	private void getDBList_done() {
		log_w("getDBList_done  --");
		// An empty cache falls back to the server, unless the server itself just returned an
		// empty list, and getting_users stays true until that reply arrives.
		if ((dd_userList == null || dd_userList.size() == 0) && !db_after_server) {
			getClientList();
			getting_users = true;
		} else {
			getting_users = false;
		}
		// This is a one-shot flag, cleared after every DB load, so a later empty cache asks the
		// server again.
		db_after_server = false;
		if(!getting_group && !getting_users){
			filllist();
		}
	}

	/**
	 * Groups and the frequent-contact list are now in. The list is built only if colleagues are
	 * also done; otherwise the server reply calls filllist.
	 */
	private void getGroupDBList_done() {
		getting_group=false;
		log_w("getGroupDBList_done  --");
		if(!getting_users){
			filllist();
		}
	}

	public void getClientList() {
		// Request id 38 routes the reply to callBeforeDataBack and callBackForServerSucess; each
		// item is parsed into a SimpleUser.
		String url = addSysWebService("system_service.php?action=get_workmate_data");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		getDataFromServer(new NetRequest(38, url, params) {
			@Override
			public Object parse(JSONObject jobject) throws WrappedException {
				return new MResult<SimpleUser>(jobject) {
					@Override
					public SimpleUser parse(JSONObject jobject)throws WrappedException {
						return new SimpleUser(jobject);
					}
				};
			}
		});
	}

	private void filllist(){
		log_w("filllist  --");
		// Stops and hides the loading spinner before the list is shown.
		progressdrawable = null;
		progressbar.setIndeterminateDrawable(progressdrawable);
		progressbar.setIndeterminate(false);
		progressbar.setVisibility(View.GONE);
		// Each frequent contact takes its nickname, avatar and note name from the colleague with
		// the same client id. Entries without a match keep their own values. Both lists are
		// scanned, so the cost is the product of their sizes.
		if (chang_userList != null && chang_userList.size() > 0 && dd_userList != null && dd_userList.size() > 0) {
			for (SimpleUser change_user : chang_userList) {
				for (SimpleUser ddclient : dd_userList) {
					if (change_user.getClient_id().equals(ddclient.getClient_id())) {
						change_user.setNickname(ddclient.getNickname());
						change_user.setAvatar(ddclient.getAvatar());
						change_user.setnote_nickname(ddclient.getnote_nickname());
						break;
					}
				}
			}
		}
		sortgroupsbypinyin();
		// The first call creates the adapter, wires every listener and attaches it. Later calls
		// only push the lists and the show flags.
		if (adapter == null) {
			adapter = new LianxirenRecyclerAdapter(getActivity(),chang_userList, adapter_list_type, 2);
			// A guide listener registered before the adapter existed is attached now, and only
			// once.
			if(showGuideView){
				adapter.setGuideViewListener(iGuideViewShowListener);
				showGuideView=false;
			}
			ArrayList<NoteName> note_names=getApplicationContext().getnote_names();
			adapter.setnote_names(note_names);
			FirstPageActivity activity=(FirstPageActivity)getActivity();
			adapter.setnewcontactimg(activity.getnewcontact_num());
			adapter.setmycontactlisener(mycontactListener);
			adapter.setuseFragment(this);
			adapter.setShowCustomerCompanyNew(true);
			adapter.setgroupList(groupList);
			adapter.setShowCustomerCompany(showCustomerCompany);
			adapter.setShowCustomerMine(showMyCustomer);
			adapter.setddhylisener(mddgyClickListener);
			adapter.setAddclicklistener(addListener);
			adapter.setQrcodelistener(qrcodeListener);
			adapter.setSearchlistener(searchListener);
			adapter.setHidecomtopline(true);
			adapter.setAutoChangeListener(new AutoChanageSelectionListener() {
				@Override
				public void autoChange(int position, View anchor, View target,int direction) {
					com.lorvonor.Decoration shape;
					// Direction 1 puts the decoration below the target; any other value puts it
					// above.
					if(direction==1){
						shape = new com.lorvonor.decor.BelowDecoration(target);
					}else {
					   shape = new com.lorvonor.decor.AboveDecoration(target);
					}
					new com.lorvonor.GuideViewHelper(getActivity()).addHighlight(anchor, shape).setShape(Shape.Rectangle).setHighlightClickable().setDismissOnTouch().setOnGuideListener(new GuideView.OnGuideListener() {
						@Override
						public void areaClick(boolean in) {
							if (in) {
								// For type 2 the number of companies decides the target: none does
								// nothing, one opens its CRM list directly, and several open the
								// company picker.
								if(guideType== INDIVIDUALCSTTYPE){
									CRMActivity.startAction(getActivity(), null,getActivity().getResources().getString(R.string.customer_mine),"1", "2", "person");
								}else if(guideType== ENTERPRISECSTTYPE){
									ArrayList<Group> companyList=mGroupClient.getAllCompany(getUser().getId());
									if(companyList==null||companyList.isEmpty()){
										return;
									}
									if(companyList.size()>1){
										startActivity(new Intent(mappContext,ActivityCRMSelectCompany.class).putExtra("fromindex", true));
									}else{
										CRMActivity.startAction(getActivity(), companyList.get(0),getActivity().getResources().getString(R.string.customer_company),"1", "2", "company");
									}
								}
							}else{
								guideType=0;
							}

						}
						@Override
						public void dismiss() {

						}
					}).show();
				}

			});
			adapter.setScrollToSelectionListener(new LianxirenRecyclerAdapter.ScrollToSelectionListener() {

				@Override
				public void setSection(final int section) {
					// Example with first visible 3 and last visible 10: section 2 uses
					// scrollToPosition. Section 6 takes child 6-3=3 and scrolls by its top so that
					// row reaches the top. Section 15 uses scrollToPositionWithOffset(15, 0).
					int headFirstPosition = layoutManager.findFirstVisibleItemPosition();
					int headLastPosition = layoutManager.findLastVisibleItemPosition();
					if (section <= headFirstPosition) {
						mrecyclerView.scrollToPosition(section);
					} else if (section <= headLastPosition) {
						View visibleView = mrecyclerView.getChildAt(section - headFirstPosition);
						int top = visibleView.getTop();
						mrecyclerView.scrollBy(0, top);
					} else{
						LinearLayoutManager ml=((LinearLayoutManager)mrecyclerView.getLayoutManager());
						ml.scrollToPositionWithOffset(section, 0);
					}
				}
			});
			// The footer is set before the adapter is attached.
			addFootView();
			mrecyclerView.setAdapter(adapter);
		} else {
			adapter.setShowCustomerCompany(showCustomerCompany);
			adapter.setShowCustomerMine(showMyCustomer);
			adapter.setList(chang_userList);
			adapter.setgroupList(groupList);
			adapter.notifyDataSetChanged();
		}
		// Ends the refresh animation, then rebuilds the new-friend header and triggers guide
		// scrolling.
		pullRefreshView.refreshSuccess();
		freshLastNewFriend();
		notifyDataToShowGuideView();
	}

	private void gotoddfriend() {
		startActivity(new Intent(getActivity(), DdFriendActivity.class));
		rightInLeftOut();

	}
	private void addFootView() {//这个是空的列表底部view
		// Inflated once; later calls keep the existing footer.
		if (mfootview == null) {
			mfootview = LayoutInflater.from(mappContext).inflate(
					R.layout.emptyfootview2, null);
			mrecyclerView.setFootView(mfootview);
		}

	}
	private void findHeadView(View headview) {
		// A tap on the header opens the new-friend screen, removes the header and resets the
		// stored contact number to 0.
		headview.findViewById(R.id.notify_newfriend_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mappContext, MyNewFriendActivity.class));
				if (adapter != null) {
					adapter.setNewFriendView(null);
				}
				String user_id=getUser().getId();
				PrefsUtil.putInt2(mappContext, "last_friend_contact_number_"+user_id, 0);
			}
		});
	}


	private void addHeaderView(SimpleUser muser, String type) {
		// The header is inflated once and reused, and each call replaces its text.
		if (mHeaderView == null) {
			mHeaderView = LayoutInflater.from(mappContext).inflate(R.layout.listitem_lianxi_headview, null);
			findHeadView(mHeaderView);
		}
		if (adapter != null) {
			adapter.setNewFriendView(mHeaderView);
		}
		TextView tips_msg=(TextView) mHeaderView.findViewById(R.id.tips_msg);
		// Names longer than 4 characters are cut to the first 2 plus dots: "Alexander" becomes
		// "Al...", while "Anna" stays. Type 10 names the person only when the stored category is
		// empty or 3. Type 14 uses the plural text when the stored contact number is above 1.
		if ("10".equals(type)) {
			String last_friend_category_type = PrefsUtil.getString2(mappContext, "last_friend_category_type_" + getUser().getId());
			if (isNull(last_friend_category_type) || "3".equals(last_friend_category_type)) {
				String nickname = muser.getNickname();
				if (nickname.length() > 4) {
					nickname = nickname.substring(0, 2) + "...";
				}
				tips_msg.setText(String.format(getString(R.string.new_friend_add_you), nickname));
			} else {
				tips_msg.setText("你有新的请求");
			}
		} else if ("13".equals(type)) {
			tips_msg.setText(R.string.new_friend_other_user);
		} else if ("14".equals(type)) {
			String nickname = muser.getNickname();
			if (nickname.length() > 4) {
				nickname = nickname.substring(0, 2) + "...";
			}
			int number = PrefsUtil.getInt2(mappContext, "last_friend_contact_number_" + getUser().getId());
			if (number > 1) {
				tips_msg.setText(String.format(getString(R.string.new_friend_invite_user_etc), nickname));
			} else {
				tips_msg.setText(String.format(getString(R.string.new_friend_invite_user), nickname));
			}
		} else {
			tips_msg.setText("你有新的请求");
		}
	}

	/*
	 * Handle server event
	 */
	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult object) {
		switch (request.getId()) {
		case 38:
			MResult<SimpleUser> result = (MResult<SimpleUser>) object;
			dd_userList = (ArrayList<SimpleUser>) result.getObjects();
			// An empty reply sets db_after_server before the DB load, so getDBList_done does not
			// call the server back and the two cannot loop.
			if (dd_userList == null || dd_userList.size() == 0) {
				db_after_server = true;
				getDBList();
			} else {
				sortddusers();
				try {
					// An unparsable time leaves the previously stored workmate_time in place.
					int new_gettime = Integer.parseInt(result.getWorkmate_time());
					PrefsUtil.putInt2(mappContext, "workmate_time", new_gettime);
				} catch (NumberFormatException w) {

				}
				getting_users = false;
				// Saved to the DB in the background. filllist runs now only if groups are ready;
				// otherwise the group path calls it.
				saveDBList();

				if(!getting_group ){
					filllist();
				}
				// Each colleague is pushed into the RongIM user cache under its note name if set,
				// else its nickname. The avatar Uri is set only for a non-empty string, and
				// entries without a client id are skipped.
				for (SimpleUser user : dd_userList) {
					Uri avatar = null;
					String avatartr=user.getAvatar();
					if(!isNull(avatartr)){
						avatar=Uri.parse(avatartr);
					}
					String nickmame=user.getnote_nickname();
					if(isNull(nickmame)){
						nickmame=user.getNickname();
					}
					if(!isNull(user.getClient_id())){
						UserInfo userinfo = new UserInfo(user.getClient_id(),nickmame,avatar);
						RongIM.getInstance().refreshUserInfoCache(userinfo);
					}
				}

			}
			break;
		// Reply to quit_company: shows a toast, then reloads the workgroup list, whose broadcast
		// updates the groups.
		case 327:
			ToastUtil.showLongToastRes(mappContext, R.string.quit_success);
			getApplicationContext().get_workgroup_list();
			break;
		}
	}

	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult object) {
		switch (request.getId()) {

		}
	}

	@Override
	protected void callBackForGetDataFailed(int retryId, int errorType) {
		super.callBackForGetDataFailed(retryId, errorType);
	}

	@Override
	public void callBackForServerData(NetRequest request, String result) {
		super.callBackForServerData(request, result);
		switch (request.getId()) {
		case 38:
			break;
		}
	}


	/**
	 * Gives each user a charindex from the note name or nickname, sorts the activated users, and
	 * appends the inactive ones (is_activated 0) in their original order.
	 */
	private void sortddusers() {
		if (dd_userList != null && dd_userList.size() > 0) {
			ArrayList<SimpleUser> inactive_deletes = new ArrayList<SimpleUser>();
			SimpleUser user;
			ArrayList<Integer> inactive_index = new ArrayList<Integer>();
			int size = dd_userList.size();
			for (int i = 0; i < size; i++) {
				user = dd_userList.get(i);
				if (user.getis_activated() == 0) {
					// Inserting at the front keeps the indices in descending order, so removing
					// the larger one first leaves the smaller ones valid. Inactive users at 1 and
					// 4 give [4, 1]: 4 is removed, then 1.
					inactive_index.add(0, i);
					inactive_deletes.add(user);
				}
				String nickname=user.getnote_nickname();
				if(isNull(nickname)){
					nickname=user.getNickname();
				}
				user.setCharindex(BaseUtil.getLetter(nickname));
			}
			if (inactive_index.size() > 0) {
				for (int position : inactive_index) {
					dd_userList.remove(position);
				}
			}
			sortusersbypinyin(dd_userList);
			if (inactive_deletes.size() > 0) {
				dd_userList.addAll(inactive_deletes);
			}
		}
	}

	/**
	 * Bubble sort by charindex in ascending order. Each pass moves the largest remaining key to
	 * the end. It swaps only when a key is strictly greater, so equal keys keep their order.
	 */
	private void sortusersbypinyin(List<SimpleUser> simple_userList) {
		if (simple_userList != null) {
			SimpleUser temp;
			int k, endIndex = simple_userList.size();
			int i;
			String charIndex1;
			for (i = 0; i < endIndex - 1; i++) {
				for (k = 0; k < endIndex - 1 - i; k++) {
					charIndex1 = simple_userList.get(k).getCharindex();
					if (charIndex1.compareTo(simple_userList.get(k + 1).getCharindex()) > 0) {
						temp = simple_userList.get(k);
						simple_userList.set(k, simple_userList.get(k + 1));
						simple_userList.set((k + 1), temp);
					}
				}
			}

		}

	}

	/**
	 * Ascending by pinyin: returns -1 when u2's pinyin is greater, that is, when u1 comes first.
	 */
	private Comparator<Group> comparator_pinyin = new Comparator<Group>() {
		public int compare(Group u1, Group u2) {
			if (u2.getPinyin().compareTo(u1.getPinyin()) > 0) {
				return -1;
			} else if (u2.getPinyin().compareTo(u1.getPinyin()) == 0) {
				return 0;
			} else {
				return 1;
			}
		}
	};

	/**
	 * Recomputes pinyin from each nickname and recomputes hasCompany. A list of 0 or 1 group is
	 * skipped entirely, so hasCompany keeps its previous value in that case.
	 */
	private void sortgroupsbypinyin() {
		if (groupList != null && groupList.size() > 1) {
			String nickname;
			hasCompany=false;
			for (Group group : groupList) {
				nickname = group.getNickname();
				group.setPinyin(BaseUtil.getLetter2(nickname));
				if(group.getGroup_type()==2 && group.getMember_status()!=3){
					hasCompany=true;
				}

			}
			Collections.sort(groupList, comparator_pinyin);
		}
	}

	@Override
	protected void findView() {
		// Binds the views. pullRefreshView, titleFront, gradientTopView and contentView are not
		// declared here, so they are inherited fields assigned here. The pullview tag holds the
		// PullRefreshView.
		addbtn = (ImageButton) rootView.findViewById(R.id.button_title_right);
		qrcode  = (ImageButton) rootView.findViewById(R.id.qrcode);
		addNewImg  = (ImageView) rootView.findViewById(R.id.newcontactimg);
		pullRefreshView = (PullRefreshView) rootView.findViewById(R.id.frag_pull_view);
		rootView.findViewById(R.id.pullview).setTag(pullRefreshView);
		progressbar = (ProgressBar) rootView.findViewById(R.id.teammember_progress);
		mrecyclerView= (XRecyclerView) rootView.findViewById(R.id.list);
		app_bar=rootView.findViewById(R.id.app_bar);
		titleFront=rootView.findViewById(R.id.title_front);
		gradientTopView=rootView.findViewById(R.id.gradientTopView);
		titleRightLay=rootView.findViewById(R.id.temp0);
		titleTxt=rootView.findViewById(R.id.title_txt);
		titleLay=rootView.findViewById(R.id.lianxiren_title);
		contentView=rootView.findViewById(R.id.contentView);

	}

	@Override
	protected void setListener() {
		handler = new Handler();
		addbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu(v);
			}
		});
		qrcode.setOnClickListener(qrcodeListener);
		mrecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if(layoutManager==null){
					layoutManager =  (LinearLayoutManager) recyclerView.getLayoutManager();
				}
				int headFirstPosition = layoutManager.findFirstVisibleItemPosition();
				// While the item at position 1 is the first visible, the title stays hidden until
				// that item has scrolled more than the threshold above the top. With a threshold
				// of 116, a top of -200 (dif 200) shows the title and a top of -50 hides it. Any
				// other first position shows the title.
				if(headFirstPosition==1){
					View headView=layoutManager.findViewByPosition(headFirstPosition);
					int top=headView.getTop();
					log_w("onScrolled top =" +top);
					if(title_move_threshold==0){
						title_move_threshold= BaseUtil.dip2px(mappContext, 58);
					}
					int dif=0-top;
					if(dif>title_move_threshold){
						titleLay.setVisibility(View.VISIBLE);
					}else{
						titleLay.setVisibility(View.GONE);
					}
				}else {
					titleLay.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void gotosearch(){
		startActivity(new Intent(mappContext, SearchActivity.class));
	}

	public boolean backsearch(){
		return false;

	}

	private void filterData(String filterStr) {
	}

	@Override
	protected void callBeforeDataBack(NetRequest request) {
		switch (request.getId()) {
		case 38:
			// Marks the colleague load as in flight before the reply arrives, so the
			// workmate.changed branch does not start another.
			getting_users = true;
			break;
		}

	}

	@Override
	protected void callAfterDataBack(NetRequest request) {
		switch (request.getId()) {

		}
	}

	/**
	 * Replaces the colleague cache with dd_userList as the field stands when the task runs.
	 */
	private class SaveDBTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			mDdClient.clear();
			mDdClient.insert(dd_userList);
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

	/**
	 * Used on the server path: reads joined groups and the frequent-contact list off the main
	 * thread, then applies them on it.
	 */
	private class LoadGroupAndChangDBTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<Group> group_list;
		private ArrayList<SimpleUser> chang_list;

		@Override
		protected Void doInBackground(Void... params) {
			group_list = getRealDepartment();
			chang_list = mClient.select(getUser().getId(), 0);
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			// A group broadcast handled meanwhile has already set newer groups and cleared
			// getting_group; the groups read here are then older and are dropped.
			if (getting_group) {
				groupList = group_list;
			}
			chang_userList = chang_list;
			getGroupDBList_done();
		}
	}

	/**
	 * Used on the cache path. Groups are read only if no group load was pending when the
	 * background work ran; otherwise group_list stays null and groupList is left untouched.
	 */
	private class LoadDBTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<SimpleUser> dd_list;
		private ArrayList<SimpleUser> chang_list;
		private ArrayList<Group> group_list;

		@Override
		protected Void doInBackground(Void... params) {
			dd_list = mDdClient.select();
			chang_list = mClient.select(getUser().getId(), 0);
			if(!getting_group){
				group_list = getRealDepartment();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			dd_userList = dd_list;
			chang_userList = chang_list;
			if(group_list != null){
				groupList = group_list;
				hasCompany=false;
				// Stops at the first company with a member_status other than 3.
				for(Group group:groupList){
					if(group.getGroup_type()==2 && group.getMember_status()!=3){
						hasCompany=true;
						break;
					}
				}
			}
			sortddusers();
			getDBList_done();
		}
	}

	/**
	 * Reloads only the frequent-contact list. Going through getDBList_done clears db_after_server
	 * and starts a server fetch if the colleague list is empty.
	 */
	private class LoadChangDBTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<SimpleUser> chang_list;

		@Override
		protected Void doInBackground(Void... params) {
			chang_list = mClient.select(getUser().getId(), 0);
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			chang_userList = chang_list;
			getDBList_done();
		}
	}

	public void showcontact_newimg(int num) {
		// Updates the new-contact count on the adapter; the call is ignored until filllist has
		// created the adapter.
		if (adapter != null) {
			adapter.setnewcontactimg(num);
			adapter.notifyDataSetChanged();
		}

	}



	/**
	 * Counts the teams (type 0) the user administers, per AllUserDBClient.getAdminGroupId, and
	 * stops at 3. Example: admin of 2 teams opens the creator with cancreatnum 1; at 3 a limit
	 * toast is shown instead.
	 */
	public void creatteam() {
		String user_id =getUser().getId();
		int account_group_num=0;
		if(alluserClient==null){
			alluserClient=AllUserDBClient.get(mappContext, getUser().getId());
		}
		ArrayList<String> groupid_list = alluserClient.getAdminGroupId(user_id);
		if (groupList != null && groupList.size() > 0) {
			for (Group group : groupList) {
				if(group.getGroup_type()==0){
					if (groupid_list != null && groupid_list.size() > 0) {
						for (Iterator<String> iterator = groupid_list.iterator(); iterator.hasNext();) {
							String groupId = iterator.next();
							if (groupId.equals(group.getGroup_id())) {
								account_group_num++;
								break;
							}
						}
					}
					if(account_group_num>=3){
						break;
					}
				}
			}
		}
		if (account_group_num >= 3) {
			ToastUtil.showLongToast(mappContext, "最多只能创建3个团队!");
		}
		else {
			Intent intent = new Intent(mappContext, CreatTeamNameActivity.class);
			intent.putExtra("cancreatnum",3-account_group_num);
			startActivity(intent);
		}
	}

	public void creatCompany() {
		int company_group_num=0;
		// Counts every company group (type 2); 99 or more shows a limit toast, otherwise the
		// company creator opens.
		if (groupList != null && groupList.size() > 0) {
			for (Group group : groupList) {
				if(group.getGroup_type()==2){
					company_group_num++;
				}
			}
		}
		if (company_group_num >= 99) {
			ToastUtil.showLongToast(mappContext, "最多只能创建或加入99个企业!");
		}
		else {
			Intent intent = new Intent(mappContext,CreateCompany1Activity.class);
			startActivity(intent);
		}
	}

	public void show_exit_dialog(final Group group) {
		// The custom layout is set after show(), because AlertDialog installs its own content when
		// it is first shown and would replace content set earlier.
		dlg = new AlertDialog.Builder(getActivity(), R.style.defdialog).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my2);

		TextView msgtext = (TextView) window.findViewById(R.id.msg);
		msgtext.setText("你已从"+group.getNickname()+"离职，"+"\n是否退出该公司？");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("继续保留");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("退出");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming dismisses the dialog and sends the leave request for this group.
				dlg.dismiss();
				quit_company(group);
			}
		});
	}

	private void creatteamdialog(String text,String url) {
		dlg = new AlertDialog.Builder(getActivity(), R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		final Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_creatteamsuc);
		ImageView erweimaimg = (ImageView) window.findViewById(R.id.iv_qr_image);
		ImageView ddlogo = (ImageView) window.findViewById(R.id.avatar);
		View sharelay=window.findViewById(R.id.sharelay);
		erweimalay=window.findViewById(R.id.erweimalay);
		Bitmap bitmap;
		// If encoding fails, the stack trace is printed and the QR image stays empty. The logo
		// loads only for a non-empty url.
		try {
			bitmap = com.zxing.encoding.EncodingHandler.createQRCode(new String(text.getBytes(), "utf-8"),
					165, 37);
			erweimaimg.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(!isNull(url)){
			loadRoundImage(url, R.drawable.small_launcher, ddlogo);
		}
		sharelay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare(false, null, true,false);
			}
		});

	}


	private void showShare(boolean silent, String platform,boolean showContentEditor,boolean sysshare) {
		// With sysshare, the system share content is used. Otherwise an invite is built from the
		// user's nickname and addedteam. Both share erweimalay, hide the WechatFavorite platform
		// and use dialog mode; a null platform leaves the choice to the user.
		if(sysshare){
			OnekeyShare oks = new OnekeyShare();
			String content=getSysInitInfo().getsys_share_content();
			oks.setTitle(content);
			oks.setTitleUrl("http://www.app-home.example/");
			oks.setText(content);
			oks.setUrl("http://www.app-home.example/");
			oks.setVenueName("ShareSDK");
			oks.setVenueDescription("This is a beautiful place!");
			oks.setSilent(silent);
			oks.setViewToShare(erweimalay);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			if (platform != null) {
				oks.setPlatform(platform);
			}
			//是否使用对话框模式
			oks.setDialogMode(true);
			//删除不要的微信收藏
			oks.addHiddenPlatform("WechatFavorite");
			oks.setInstallUrl("http://www.mob.com");
			oks.setExecuteUrl("kakaoTalkTest://starActivity");
			oks.show(getActivity());
		}else{
			OnekeyShare oks = new OnekeyShare();
			String content="盯盯小伙伴 "+"\""+getUser().getNickname()+"\""+"邀请你加入团队 "+"\""+addedteam+"\""+"，抓紧扫描加入吧~";
			oks.setTitle(content);
			oks.setTitleUrl("http://www.app-home.example/");
			oks.setText(content);
			oks.setUrl("http://www.app-home.example/");
			oks.setSilent(silent);
			oks.setViewToShare(erweimalay);
			if (platform != null) {
				oks.setPlatform(platform);
			}
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			oks.addHiddenPlatform("WechatFavorite");
			oks.setDialogMode(true);
			oks.show(getActivity());
		}
	}

	private ArrayList<Group> getRealDepartment() {
		// Reads all of the user's groups from the group DB and keeps the joined ones; called from
		// the AsyncTasks' background work.
		ArrayList<Group> allgroups =mGroupClient.select(getUser().getId());
		ArrayList<Group> grouplistjoin= getRealDepartmentFromAllGroups(allgroups);
		return  grouplistjoin;
	}

	@NonNull
	private ArrayList<Group> getRealDepartmentFromAllGroups(ArrayList<Group> all_groups) {
		if(alluserClient==null){
			alluserClient=AllUserDBClient.get(mappContext,getUser().getId());
		}
		ArrayList<Group>  grouplistjoin =alluserClient.getJoinedGroups(getUser().getId(),all_groups);
		return grouplistjoin;
	}

	private void showPopupMenu(View parent){
		// The menu is built once with five options; its red points are refreshed each time it
		// opens.
		if(mPopupMenu==null){
			mPopupMenu=new OptionPopupMenu_New(getActivity(), 5);
			mPopupMenu.setoptiontxt_1(R.string.add_persion3);
			mPopupMenu.setoptiontxt_2(R.string.join_team);
			mPopupMenu.setoptiontxt_3(R.string.create_company);
			mPopupMenu.setoptiontxt_4(R.string.add_team);
			mPopupMenu.setoptiontxt_5(R.string.add_customer);
			mPopupMenu.setop1lisner(addpersionListener);
			mPopupMenu.setop2lisner(jointeamListener);
			mPopupMenu.setop3lisner(creatcompanyListener);
			mPopupMenu.setop4lisner(creatteamListener);
			mPopupMenu.setop5lisner(addCustomerListener);
		}
		//添加客户刷新红点
		freshRedPotin();
		PopupWindow pop=mPopupMenu.getpopwindow();
		if(fromreg){
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					MobclickAgent.onEvent(getActivity(), "lianxi_showpop");
					fromreg=false;
				}
			});
		}
		// The offset pulls the menu up by op_y pixels, for example -30 when op_y is 30; -30 is
		// also used while op_y is still 0.
		if(op_y==0){
			pop.showAsDropDown(parent, 0, -30);
		}else{
			pop.showAsDropDown(parent, 0, 0-op_y);
		}

	}

	/**
	 * Stores the add-customer flag, clears the red points and routes by the number of companies:
	 * none shows a dialog, one opens the customer chooser, several open the company picker.
	 */
	private View.OnClickListener addCustomerListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			PrefsUtil.putBoolean2(getActivity(),"action.addcustomer", true);
			freshRedPotin();
			adapter.notifyDataSetChanged();
			BaseUtil.setUmengEvent(mappContext, "crm_linkman_add_customer");
			ArrayList<Group>  companyList=mGroupClient.getAllCompany(getUser().getId());
			if(companyList==null||companyList.isEmpty()){
				// Confirming goes through creatCompany, including its 99-company check; cancelling
				// opens the join-team screen.
				nogroupdialog=new MyNewDialog(getActivity(), "", "还木有企业带你玩儿～", "创建企业", "",  new	MyNewDialog.MySelListener() {
					@Override
					public void confirmmydialog(){
						creatCompany();
					}
					@Override
					public void cancelmydialog() {
						Intent intent = new Intent(mappContext, JoinTeamActivity.class);
						startActivity(intent);
					}
				});
				nogroupdialog.show();
				return;
			}
			if(companyList.size()>1){
				startActivity(new Intent(mappContext,ActivityCRMSelectCompany.class));
			}else{
				AddCustomerChooseActivity.startAction(getActivity(), companyList.get(0), "company",1);
			}
		}
	};

	private void invitemember(){
		startActivity(new Intent(mappContext, AddLianxirenActivity.class));
	}



	private void jointeam(){
		String user_id =getUser().getId();
		// Set to 1 if any company group exists and 0 otherwise; it works as a flag, not a count.
		int companyNum=0;
		if (groupList != null && groupList.size() > 0) {
			for (Group group : groupList) {
				if(group.getGroup_type()== 2){
					companyNum=1;
					break;
				}
			}
		}
		Intent intent = new Intent(mappContext, JoinTeamActivity.class);
		intent.putExtra("companyNum", companyNum);
		startActivity(intent);
	}

	private View.OnClickListener creatteamListener =new  View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			creatteam();
		}
	};

	private View.OnClickListener creatcompanyListener =new  View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			creatCompany();
		}
	};



	private View.OnClickListener jointeamListener =new  View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			jointeam();
		}
	};

	private View.OnClickListener addpersionListener =new  View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			invitemember();
		}
	};

	private View.OnClickListener qrcodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without the camera permission, it asks with request code 100 whether or not a
			// rationale is due, and the answer arrives in onRequestPermissionsResult. With the
			// permission, the scanner opens directly.
			if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
					log_w("shouldShowRequestPermissionRationale");
					requestPermissions(new String[]{Manifest.permission.CAMERA},100);
				} else {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);

				}
			}else{
				Intent it = new Intent(mappContext, CaptureActivity.class);
				startActivity(it);
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 100) {
			// An empty grantResults, as when the request is cancelled, counts as denied and shows
			// the settings toast.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent it = new Intent(mappContext, CaptureActivity.class);
				startActivity(it);
			} else {
				ToastUtil.showLongToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	public void quit_company(final Group mgroup) {
		// Request 327 to members/leave with the token, the group id and a version string; success
		// is handled in callBackForServerSucess.
		String url = addSysWebService("members/leave");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		params.put("workgroup_id", mgroup.getGroup_id());
		String verstr="7.4.1";
		if(isNull(verstr)){
			verstr="1.0.0";
		}
		params.put("v", verstr);
		getDataFromServer(new NetRequest(327, url, params) {
			@Override
			public Object parse(JSONObject jobject) throws WrappedException {
				return new MResult<BaseResult>(jobject) {
					@Override
					public BaseResult parse(JSONObject jobject)throws WrappedException {
						return new  BaseResult(jobject);
					}
				};
			}
		});
	}

	public void notifyDataToShowGuideView() {
		// Refreshes the adapter and scrolls it to show the guide; called at the end of filllist.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter.scrollToShowGuideView();
		}
	}

	public void notifyDataToShowGuideView_register(IGuideViewShowListener listener) {
		// With an adapter, the listener is set at once. Without one, it is stored with
		// showGuideView so filllist attaches it when the adapter is created. A null listener
		// without an adapter does nothing.
		if (adapter != null) {
			adapter.setGuideViewListener(listener);
			adapter.notifyDataSetChanged();
		}else{
			if(listener!=null){
				iGuideViewShowListener = listener;
				showGuideView = true;
			}
		}
	}

	public void notifyDataToShowGuideView_register() {
		// Clears the listener on an existing adapter. Without one, it sets showGuideView, so
		// filllist attaches whatever iGuideViewShowListener holds, which may be null.
		if (adapter != null) {
			adapter.setGuideViewListener(null);
			adapter.notifyDataSetChanged();
		}else{
			showGuideView = true;
		}
	}

	/**
	 * Forwards pull movement to FirstPageActivity. On release, it restores the title row, hides
	 * titleFront, resets the gradient and masks the refresh view. After a refresh, it shows the
	 * title parts again if they were hidden.
	 */
	private PullRefreshView.OnMoveListener onMoveListener =new PullRefreshView.OnMoveListener() {
		@Override
		public void onMove(int offset) {
			((FirstPageActivity) getActivity()).getOnMoveListener().onMove(offset);
			setPullViewsStatus(offset);
		}

		@Override
		public void onDown() {
			((FirstPageActivity) getActivity()).getOnMoveListener().onDown();
			titleRightLay.setVisibility(View.VISIBLE);
			titleTxt.setVisibility(View.VISIBLE);
			qrcode.setVisibility(View.VISIBLE);
			titleFront.setVisibility(View.GONE);
			setGradientTopView(0);
			pullRefreshView.maskRefreshView();
			hideMe();
		}

		@Override
		public void onRefreshFinish() {
			if(titleTxt.getVisibility()!=View.VISIBLE){
				titleTxt.setVisibility(View.VISIBLE);
				titleRightLay.setVisibility(View.VISIBLE);
				qrcode.setVisibility(View.VISIBLE);
			}
		}
	};

	private void setPullViewsStatus(int offset) {
		// Pull offset currently only drives the top gradient.
		setGradientTopView(offset);
	}
}
