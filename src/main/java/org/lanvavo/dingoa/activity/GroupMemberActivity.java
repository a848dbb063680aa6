/*
 * Shows the members of one work group in a sorted, searchable list and offers management actions
 * that depend on the viewer's role. Members are read from the local user database for the group id
 * taken from the launching intent. They are sorted with higher admin flags first and then by name
 * letter, and shown through one adapter that is created once and then only given new lists. Local
 * broadcasts from other screens reload the list, change admin flags or update note names. Typing
 * in the search box swaps the adapter's list for a filtered copy while userList stays whole.
 * Inviting opens a picker, then sends request 510; on success the picked users are appended to the
 * list and the database, and a reread broadcast goes out.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.GroupMemberAdapter;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.GUser;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.GroupAuth;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.TempDataUtil;
import org.lanvavo.dingoa.view.OptionPopupMenu_New;
import org.lanvavo.dingoa.view.RefreshLoadmoreLayout;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 群组成员
 */
public class GroupMemberActivity extends BaseCompatActivity
{
	/**
	 * Search box; clearing it after request 123 fires the watcher with empty text, which points
	 * the adapter back at the full list.
	 */
	private EditText exittxt;
	private TextView title;
	private ImageButton back, right;

	private ProgressBar progressbar;
	private XtomListView userListView;// 用户列表
	private GroupMemberAdapter adapter;
	private Group groupinfo;
	private GroupAuth groupauth;
	private String groupidstr;
	private TextView emptyView;
	private RefreshLoadmoreLayout layout;
	/**
	 * True when the viewer is not a manager; the title-bar button then opens the member picker
	 * directly instead of a popup menu.
	 */
	private boolean right_add = false;
	/**
	 * Role string from the intent: "admin" gets a three-option menu, "leader" two options, and any
	 * other value only the invite option.
	 */
	private String role;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Built lazily on first use and then reused, so the variant first chosen for the role stays
	 * for the activity's lifetime.
	 */
	private OptionPopupMenu_New mPopupMenu;
	/**
	 * Full member list and the source for sorting, searching and the member lists handed to other
	 * screens; getClientList and request 123 replace it wholesale.
	 */
	private ArrayList<SimpleUser> userList = new ArrayList<SimpleUser>();
	/**
	 * Set by filterData: true while non-empty search text narrows the adapter's list.
	 */
	private boolean showfilter = false;
	/**
	 * filterDateList is the adapter's list during a search; adduserss keeps the last picked users
	 * until the invite succeeds, so request 510 can append them.
	 */
	private ArrayList<SimpleUser> filterDateList, adduserss;
	/**
	 * Each menu listener dismisses the popup before starting its action, then records an analytics
	 * event.
	 */
	private OnClickListener addListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mPopupMenu.dimiss();
			add_member();
			MobclickAgent.onEvent(mappContext, "member_list_invite_workgroup_member");
		}
	};
	private OnClickListener deleteListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mPopupMenu.dimiss();
			deletemember();
			MobclickAgent.onEvent(mappContext, "member_list_remove_member");
		}
	};
	private OnClickListener setListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mPopupMenu.dimiss();
			setmember();
			MobclickAgent.onEvent(mappContext, "member_list_set_workgroup_admin");
		}
	};

	private OnClickListener remiseListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mPopupMenu.dimiss();
			remiseGroup();
			MobclickAgent.onEvent(mappContext, "member_list_remise_workgroup_admin");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupmember);
		if (userList != null && userList.size() == 0)
		{

		}
		// Replaces userList with the group's members read from the local database before the list
		// is first filled.
		getClientList();
		showright();
		// Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach
		// handleEvent; it is unregistered in onDestroy.
		mFilter = new IntentFilter("org.lanvavo.dingoa.delgroupuser");
		mFilter.addAction("org.lanvavo.dingoa.setadmin");
		mFilter.addAction("org.lanvavo.dingoa.remisegroup");
		mFilter.addAction("org.lanvavo.dingoa.change.notename");
		mReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		// Runs after the database read so that the first sort and the adapter creation use that
		// list.
		filllist();
	}

	private void handleEvent(Intent intent)
	{
		String action = intent.getAction();
		// Reloads from the database and hands the new list to the adapter without re-sorting,
		// unlike filllist; any active search filter is dropped.
		if ("org.lanvavo.dingoa.delgroupuser".equals(action))
		{
			getClientList();
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
		}
		else if ("org.lanvavo.dingoa.setadmin".equals(action))
		{
			// Comma-separated admin ids, e.g. "12,40" gives aids {"12","40"}; a missing or empty
			// extra leaves aids null, so nobody matches.
			String sid = intent.getStringExtra("member_uids");
			String[] aids = null;
			if (!TextUtils.isEmpty(sid))
			{
				aids = sid.split(",");
			}
			for (SimpleUser client : userList)
			{
				boolean haveAdmin = false;
				if (aids != null)
				{
					for (String uid : aids)
					{
						if (client.getClient_id().equals(uid))
						{
							haveAdmin = true;
							break;
						}
					}
				}
				// Listed users become flag 1 and "leader"; unlisted users drop to 0 and "employee"
				// unless their flag is 2, which is kept and still sorts above flag 1.
				if (haveAdmin)
				{
					client.setadmin_flag(1);
					client.setRole("leader");
				}
				else
				{
					if (client.getadmin_flag() != 2)
					{
						client.setadmin_flag(0);
						client.setRole("employee");
					}
				}
			}
			// Re-sort so that newly promoted admins move to the top of the list.
			sortlist();
			adapter.notifyDataSetChanged();
		}
		else if ("org.lanvavo.dingoa.remisegroup".equals(action))
		{

		}
		else if ("org.lanvavo.dingoa.change.notename".equals(action))
		{
			String to_uid = intent.getStringExtra("to_uid");
			String note_nickname = intent.getStringExtra("note_nickname");
			if (userList != null && userList.size() > 0)
			{
				for (SimpleUser user : userList)
				{
					// Only the first member with a matching id gets the new note name.
					if (user.getClient_id().equals(to_uid))
					{
						user.setnote_nickname(note_nickname);
						break;
					}
				}
			}
			// Resets the adapter to the full list, discarding any search filter in effect.
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Guards against unregistering when onCreate never reached registration.
		if (broadcastManager != null && mReceiver != null)
		{
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack()
	{
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu()
	{
		return false;
	}

	@Override
	protected void getExras()
	{
		groupinfo = getIntent().getParcelableExtra("groupinfo");
		// The member list is handed over through the TempDataUtil singleton, which is then cleared
		// so it no longer holds the list.
		userList = TempDataUtil.getInstance().getUserList();
		TempDataUtil.getInstance().setUserList(null);
		groupidstr = mIntent.getStringExtra("groupidstr");
		// Falls back to groupinfo's id when the intent has no groupidstr; groupinfo must then be
		// present.
		if (isNull(groupidstr))
		{
			groupidstr = groupinfo.getGroup_id();
		}
		role = mIntent.getStringExtra("role");
	}

	private void getClientList()
	{
		// The database helper is obtained for the current user's id, and the query is filtered by
		// that user and this group.
		AllUserDBClient adpclient = AllUserDBClient.get(mappContext, getUser_2().getId());
		userList = adpclient.getGroupUers_s(getUser_2().getId(), groupidstr);
	}

	private void filllist()
	{
		log_w("filllist  --");
		// Undoes the hidden layout and visible progress bar set by pull-to-refresh and ends the
		// refresh animation.
		layout.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		layout.refreshSuccess();
		// 按管理员标记和字母排序
		sortlist();
		// The adapter is created once with the app's note names; later calls only swap its list
		// and redraw.
		if (adapter == null)
		{
			adapter = new GroupMemberAdapter(this, userList, userListView);
			adapter.setgroupId(groupidstr);
			ArrayList<NoteName> list = getApplicationContext().getnote_names();
			adapter.setnote_names(list);
			userListView.setAdapter(adapter);
		}
		else
		{
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
		}
	}

	private void sortlist()
	{
		// 给每个item增加一个字符，方便按字母排序
		if (userList != null && userList.size() >= 2)
		{
			String letter;
			for (SimpleUser cl : userList)
			{
				// The sort letter comes from the note name when one is set, otherwise from the
				// nickname.
				letter = BaseUtil.getLetter(isNull(cl.getnote_nickname()) ? cl.getNickname() : cl.getnote_nickname());
				cl.setCharindex(letter);
			}
			Collections.sort(userList, new Comparator<SimpleUser>()
			{
				@Override
				public int compare(SimpleUser o1, SimpleUser o2)
				{
					// 1,先按管理员标记降序排序
					// 2,按字母排序
					int rs = 1;
					// Higher admin_flag sorts first; equal flags compare charindex ascending. E.g.
					// same flag, o1 "a", o2 "b": "b".compareTo("a") > 0 gives -1, so "a" comes
					// first. rs stays 1 when o2's flag is higher.
					if (o2.getadmin_flag() < o1.getadmin_flag())
					{
						rs = -1;
					}
					else if (o2.getadmin_flag() == o1.getadmin_flag())
					{
						if (o2.getCharindex().compareTo(o1.getCharindex()) > 0)
							rs = -1;
						else if (o2.getCharindex().compareTo(o1.getCharindex()) >= 0)
							rs = 0;
					}
					return rs;
				}
			});
		}
	}

	@Override
	public void callBackForServerSucess(NetRequest netRequest, final BaseResult baseParser)
	{
		switch (netRequest.getId())
		{
			case 123:
				MResult<SimpleUser> result = (MResult<SimpleUser>) baseParser;
				// Replaces the list, refills and re-sorts it, and broadcasts the members with the
				// group id before clearing the search box.
				userList = result.getObjects();
				filllist();
				Intent intent = new Intent("org.lanvavo.dingoa.groupusers");
				intent.putParcelableArrayListExtra("groupusers", userList);
				intent.putExtra("groupid", groupidstr);
				broadcastManager.sendBroadcast(intent);
				exittxt.setText("");
				break;
			case 510:
				ToastUtil.showLongToastRes(mContext, R.string.invite_suc);
				// Invites that include phone numbers reload all users through the application;
				// otherwise only managers update the list locally.
				if (netRequest.getParams().containsKey("mobiles"))
				{
					getApplicationContext().get_alluser();
				}
				else if (BaseUtil.isManager(role))
				{
					if (adduserss != null && adduserss.size() > 0)
					{
						userList.addAll(adduserss);
						filllist();
						String userid = getUser_2().getId();
						AllUserDBClient adpclient = AllUserDBClient.get(mappContext, userid);
						// Integer.valueOf throws NumberFormatException if groupidstr is not
						// numeric.
						int groupid = Integer.valueOf(groupidstr);
						GUser gclient = null;
						for (SimpleUser u : adduserss)
						{
							// Each invited user is stored in the local database as an employee of
							// this group's node.
							gclient = new GUser(u);
							gclient.node_id = groupid;
							gclient.role = "employee";
							adpclient.insert(gclient, userid);
						}
						// 广播通知重新读取数据库
						Intent i = new Intent("org.lanvavo.dingoa.groupuser.readdb");
						broadcastManager.sendBroadcast(i);
					}
				}
				break;
		}
	}

	@Override
	public void callBackForServerFailed(NetRequest netRequest, BaseResult baseParser)
	{
		switch (netRequest.getId())
		{
			case 123:
				ToastUtil.showLongToast(mContext, baseParser.getMsg());
				break;
			case 510:
				ToastUtil.showLongToast(mContext, baseParser.getMsg());
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int netRequestCode, int reason)
	{
		super.callBackForGetDataFailed(netRequestCode, reason);
	}

	@Override
	protected void findView()
	{
		userListView = (XtomListView) findViewById(R.id.teammember_listview);
		progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
		emptyView = (TextView) findViewById(R.id.emptyview);
		userListView.setEmptyView(emptyView);
		title = (TextView) findViewById(R.id.title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);

		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);

		exittxt = (EditText) findViewById(R.id.exittxt);
	}

	@Override
	protected void setListener()
	{
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		right.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showPopupMenu();
			}
		});
		// The right button stays hidden until showright makes it visible.
		emptyView.setText(R.string.nosearch_content);
		right.setVisibility(View.INVISIBLE);
		userListView.finishLoadmore();
		userListView.setLoadmoreable(false);

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener()
		{
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout xListView)
			{
				// Pull-to-refresh rereads the database synchronously; filllist then restores the
				// layout and hides the progress bar.
				layout.setVisibility(View.GONE);
				progressbar.setVisibility(View.VISIBLE);
				getClientList();
				filllist();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout xListView)
			{
			}
		});
		layout.setLoadmoreable(false);
		exittxt.addTextChangedListener(watcher);
	}

	@Override
	protected void callBeforeDataBack(NetRequest netRequest)
	{
		switch (netRequest.getId())
		{
		}
	}

	@Override
	protected void callAfterDataBack(NetRequest netRequest)
	{
		switch (netRequest.getId())
		{
			case 123:
				cancelProgressDialog();
				break;
			case 510:
				cancelProgressDialog();
				break;
		}
	}

	private void showPopupMenu()
	{
		// Non-managers go straight to the picker; managers get the menu that matches their exact
		// role.
		if (right_add)
			add_member();
		else if ("admin".equals(role))
			showPopupMenu_3();
		else if ("leader".equals(role))
			showPopupMenu_2();
		else
			showPopupMenu_1();
	}

	private void showright()
	{
		// isManager only picks the icon; the menu itself is chosen by the role string in
		// showPopupMenu.
		if (BaseUtil.isManager(role))
			right.setImageResource(R.drawable.more_option);
		else
		{
			right.setImageResource(R.drawable.chat_add);
			right_add = true;
		}
		right.setVisibility(View.VISIBLE);
	}

	private void showPopupMenu_3()
	{
		if (mPopupMenu == null)
		{
			mPopupMenu = new OptionPopupMenu_New(GroupMemberActivity.this, 3);
			mPopupMenu.setoptiontxt_1("邀请成员");
			mPopupMenu.setoptiontxt_2("移除成员");
			mPopupMenu.setoptiontxt_3("设置管理员");
			mPopupMenu.setop1lisner(addListener);
			mPopupMenu.setop2lisner(deleteListener);
			mPopupMenu.setop3lisner(setListener);
		}
		// Drops the popup below the right button, shifted up 20 pixels.
		mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
	}

	private void showPopupMenu_1()
	{
		if (mPopupMenu == null)
		{
			mPopupMenu = new OptionPopupMenu_New(GroupMemberActivity.this, 1);
			mPopupMenu.setoptiontxt_1("邀请成员");
			mPopupMenu.setop1lisner(addListener);
		}
		mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
	}

	private void showPopupMenu_2()
	{
		if (mPopupMenu == null)
		{
			mPopupMenu = new OptionPopupMenu_New(GroupMemberActivity.this, 2);
			mPopupMenu.setoptiontxt_1("邀请成员");
			mPopupMenu.setoptiontxt_2("移除成员");
			mPopupMenu.setop1lisner(addListener);
			mPopupMenu.setop2lisner(deleteListener);
		}
		mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
	}

	private void add_member()
	{
		// Sends the ids of current members as haved_ids; the picked users come back through
		// request code 1 in onActivityResult.
		Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);
		intent.putExtra("list_type", 2);
		intent.putExtra("team_add", true);
		intent.putExtra("type", 0);
		intent.putExtra("groupinfo", groupinfo);
		ArrayList<String> ids = new ArrayList<String>();
		if (userList != null)
		{
			for (SimpleUser client : userList)
			{
				ids.add(client.getClient_id());
			}
		}

		intent.putStringArrayListExtra("haved_ids", ids);
		intent.putExtra("from_path", "GroupMemberActivity");
		startActivityForResult(intent, 1);
	}

	private void remiseGroup()
	{
		Intent intent = new Intent(mappContext, ManageGroupActivity.class);
		intent.putExtra("groupinfo", groupinfo);
		// Opens ManageGroupActivity with type 3, the full member list and groupauth.
		intent.putParcelableArrayListExtra("members", userList);
		intent.putExtra("type", 3);
		intent.putExtra("groupauth", groupauth);
		startActivityForResult(intent, 3);
	}

	private void deletemember()
	{
		Intent intent = new Intent(mappContext, ManageGroupActivity.class);
		intent.putExtra("groupinfo", groupinfo);
		// Opens ManageGroupActivity with type 1 and the full member list; no result is awaited
		// here.
		intent.putParcelableArrayListExtra("members", userList);
		intent.putExtra("type", 1);
		intent.putExtra("groupauth", groupauth);
		startActivity(intent);
	}

	private void setmember()
	{
		Intent intent = new Intent(mappContext, ManageGroupActivity.class);
		intent.putExtra("groupinfo", groupinfo);
		// Same screen as deletemember but with type 2.
		intent.putParcelableArrayListExtra("members", userList);
		intent.putExtra("type", 2);
		intent.putExtra("groupauth", groupauth);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed pickers return without changes.
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}
		switch (requestCode)
		{
			case 1:// 添加人员
				ArrayList<SimpleUser> addclients = data.getParcelableArrayListExtra("add_users");
				addMember(addclients);
				break;
		}
	}

	private void addMember(ArrayList<SimpleUser> addlist)
	{
		// Null or empty selections send no request and leave adduserss unchanged.
		if (addlist == null || addlist.size() == 0)
			return;
		adduserss = addlist;
		String uids = "";
		String mobiles = "";
		for (SimpleUser ou : addlist)
		{
			// Users with client id "0" go into mobiles as name|mobile|charindex entries; all
			// others go into uids by id. E.g. ids 5 and 9 give "5,9,", and the trailing comma is
			// stripped below.
			if (ou.getClient_id().equals("0"))
			{
				mobiles += ou.getuser_nickname() + "|" + ou.getmobile() + "|" + ou.getCharindex() + ",";
			}
			else
				uids += ou.getClient_id() + ",";
		}
		if (uids.length() > 0 && uids.endsWith(","))
			uids = uids.substring(0, uids.length() - 1);
		if (mobiles.length() > 0 && mobiles.endsWith(","))
			mobiles = mobiles.substring(0, mobiles.length() - 1);
		String url = addCompanyWebService("applications/invite");
		HashMap<String, String> params = new HashMap<String, String>();
		// Uses groupinfo's id rather than groupidstr, and leaves out a uids or mobiles part that
		// is empty.
		params.put("node_id", groupinfo.getGroup_id());
		if (!isNull(uids))
			params.put("uids", uids);
		if (!isNull(mobiles))
			params.put("mobiles", mobiles);
		getDataFromServer_OAuth(new NetRequest(510, url, params)
		{
			@Override
			public Object parse(JSONObject response) throws WrappedException
			{
				// The response is parsed into a GResult that wraps a plain BaseResult, since the
				// invite only reports success or failure.
				return new GResult<BaseResult>(response)
				{
					@Override
					public BaseResult parse(JSONObject response_2) throws WrappedException
					{
						return new BaseResult(response_2);
					}
				};
			}
		});
	}

	/**
	 * 当前输入框内的内容发生变化的时候
	 */
	private TextWatcher watcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	private void filterData(String filtername)
	{
		// A new list is built on every call; empty text makes the adapter use userList itself
		// rather than a copy.
		filterDateList = new ArrayList<SimpleUser>();
		filterDateList.clear();
		if (userList != null && userList.size() != 0)
		{

			if (TextUtils.isEmpty(filtername))
			{
				filterDateList = userList;
				showfilter = false;
			}
			else
			{
				// The search runs over the full member list.
				for (SimpleUser filterContact : userList)
				{
					String name = filterContact.getNickname();
					String letter = BaseUtil.getfirstLetter(filterContact.getCharindex());
					String noteName = filterContact.getnote_nickname();
					// A member matches if the note name or nickname contains the text
					// (case-sensitive), or if the first letter taken from charindex starts with
					// the text in lower case.
					if ((noteName != null && noteName.contains(filtername)) || name.indexOf(filtername.toString()) != -1 || letter.startsWith(filtername.toString().toLowerCase()))
					{
						filterDateList.add(filterContact);
					}
				}
				showfilter = true;
			}
			if (adapter != null)
			{
				adapter.setList(filterDateList);
				adapter.notifyDataSetChanged();
			}

		}
		else
		{
			// With no members the adapter is left untouched.
			showfilter = false;
		}

	}

	@Override
	public void noNetWork()
	{
		super.noNetWork();
		// Ends a pending pull-to-refresh as failed when there is no network.
		layout.refreshFailed();
	}
}
