/*
 * Hosts an H5 report page for one report type and answers the page's bridge calls for picking
 * recipients. getExras resolves the group and the page URL from the intent. onH5StartGiveParams,
 * and later the h5GetDefaultPeople action, send the page a default receiver, taken from the
 * intent's user or from the last receiver saved for this user, group and report type. Person
 * pickers are started with request codes 11 (copy list) and 12 (receiver), and onActivityResult
 * answers the matching JS completion handlers. Choosing a receiver also saves it through
 * DefaultChoosedUserDBClient and PrefsUtil keys so the next report can reuse it. Local broadcasts
 * let other pages close or reload this one.
 */
package org.lanvavo.dingoa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirobex.selectuser.SelectUserHolder;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.DefaultChoosedUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.DefaultChoosedUser;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.OneUser;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.H5UrlFactory;

import xtom.frame.util.PrefsUtil;

public class ReportNewActivity extends CommonWebActivity {

	private TextView title;
	private ImageButton left;
	private SimpleUser user;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	/**
	 * Index 0 to 4 that picks the page and fallback title; it is also stored, as a string, as the
	 * subtype of saved receivers and as the value of the pref key myId+BIGTYPE+groupId.
	 */
	private int report_type;
	private GroupListDBClient mGroupClient;
	/**
	 * When this is "1" or "4", the default receiver is the user passed in the intent rather than a
	 * saved one.
	 */
	private String entry;
	private String titleStr;
	/**
	 * Resolved from the local group table in getExras; it can stay null there and then be filled
	 * from a picker's result in onActivityResult.
	 */
	private Group groupinfo;
	private ArrayList<NoteName> note_names;
	private DefaultChoosedUserDBClient dbClient;
	/**
	 * Set when a receiver is picked (request 12); that person is then left out of the copy-list
	 * picker, both from the preselected list and from the loaded member list.
	 */
	private DdUser  acceptUser;
	private AllUserDBClient allUserDBClient;
	private android.support.v7.app.AlertDialog dlg;
	private String myId;
	
	/**
	 * Category key for saved receiver rows and prefix of the pref keys; pref myId+BIGTYPE stays at
	 * the default -1 until a receiver is first saved, then becomes 0.
	 */
	private static final String BIGTYPE = "Report";
	private boolean from_widget;
	private boolean from_notification;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uploadFileCategory = "7";
		registerReloadRecevier();
		// Per-user member table, read by setDefaultUser and by the chooseManyPersons branch.
		allUserDBClient = AllUserDBClient.get(mContext,
				getUser_2().getId());
		// Note names replace nicknames wherever a person's name is sent to the page.
		note_names = getApplicationContext().getnote_names();
		myId = getUser_2().getId();
		isRecordEnable = BaseUtil.isHasRecordPermission(this);
	}

	private void registerReloadRecevier() {
		// One receiver handles two actions: close this page, or reload it.
		mFilter = new IntentFilter("org.lanvavo.dingoa.approve.h5.reload");
		mFilter.addAction("org.lanvavo.dingoa.closelastpage");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String act = intent.getAction();
				if("org.lanvavo.dingoa.closelastpage".equals(act)){
					finish();
				}else if("org.lanvavo.dingoa.approve.h5.reload".equals(act)){
					String reloadurl = intent.getStringExtra("reloadurl");
					// Reloads only when the extra is non-empty and appears inside this page's url,
					// so a broadcast naming some other page is ignored.
					if(!isNull(reloadurl) && url.contains(reloadurl))
						reloadUrl();					
				}
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(this);
		// Registered on the local manager; onDestroy unregisters it.
		broadcastManager.registerReceiver(mReceiver, mFilter);		
	}

	/**
	 * Unknown types fall back to the common page, e.g. type 7 gives the same URL as type 0.
	 */
	private String getH5FulHttpUrlFromtype(int type){
		String h5url = "";

		switch (type) {
			case 0:
				h5url = "common.html";
				break;
			case 1:
				h5url = "day.html";
				break;
			case 2:
				h5url = "week.html";
				break;
			case 3:
				h5url = "month.html";
				break;
			case 4:
				h5url = "plan.html";
				break;
			default:
				h5url = "common.html";
				break;
		}
		return H5UrlFactory.getH5ReportFullHttpUrl(h5url);
	}

	@Override
	protected void h5openWebView(JSONObject args) {
		try {
			String url = args.getString("url");
			String isfinish = "1";// 1：表示finish本页面 0：不finish本页面
			if(args.has("isfinish")){
				isfinish = args.getString("isfinish");
			}
			
			url = H5UrlFactory.getH5ReportDetailFullHttpUrl(url);
			if(isfinish.equals("0")){
				startActivity(new Intent(this, ReportNewActivity.class).putExtra("weburl", url));
			}else if(isfinish.equals("1")){
				startActivity(new Intent(this, ReportInfoNewActivity.class).putExtra("weburl", url).putExtra("from", "ReportNewActivity"));
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}else if(isfinish.equals("2")){
				// The raw url from args, not the converted detail URL, is broadcast, and receivers
				// match it as a substring of their own url.
				sendReloadUrlBroadcast(args.getString("url"));
				//finish当前的页面，用title的postDelay没有特殊意义
				title.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 500);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void closeCurrentActivity() {
		finish();
	}

	@Override
	protected boolean onKeyBack() {
		checkfinish();
		return true;
	}

	private void checkfinish() {
			finish();
	}

	@Override
	protected void getExras() {
		mGroupClient = GroupListDBClient.get(ReportNewActivity.this);
		titleStr = getIntent().getStringExtra("title");
		entry = getIntent().getStringExtra("entry");
		report_type = getIntent().getIntExtra("report_type", 0);
		groupinfo = getIntent().getParcelableExtra("groupinfo");
		if(null != groupinfo){
			// Re-reads the passed group from the local table; if the table has no row, groupinfo
			// becomes null and every later step treats the report as having no group.
			groupinfo = mGroupClient.select(groupinfo.getGroup_id(), getUser_2().getId());
			if(null != groupinfo){
				String company_id = groupinfo.getCompany_id();
				// A group whose company_id is, for example, "12" is replaced by group "12"; an
				// empty company_id or "0" keeps the group itself.
				if(!isNull(company_id) && !company_id.equals("0"))
				groupinfo = mGroupClient.select(company_id, getUser_2().getId());
			// When the row found has no nickname, the same group id is looked up once more.
			if(null != groupinfo && isNull(groupinfo.getNickname()))
				groupinfo = mGroupClient.select(groupinfo.getGroup_id(), getUser_2().getId());
			}			
		}
		user = getIntent().getParcelableExtra("user");
		url = getIntent().getStringExtra("weburl");
		titleStr = getIntent().getStringExtra("title");
		if (isNull(url))
			url = getH5FulHttpUrlFromtype(report_type);
		from_widget = getIntent().getBooleanExtra("from_widget", false);
		from_notification = getIntent().getBooleanExtra("from_notification", false);
	}

	@Override
	protected void findView() {
		super.findView();
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
	}

	protected void setTitleFromH5(String title){
		// A title from the page is shown only when the intent gave none.
		if(true == isNull(titleStr))
			this.title.setText(title);
	};
	
	@Override
	protected void onH5StartGiveParams() {
		JSONObject json = new JSONObject();
		try {
			json.put("workgroup_id", groupinfo==null? "" : groupinfo.getGroup_id());
			json.put("entry", entry);	
			json.put("userId", getUser_2().getId());
			// For these entries the receiver is the intent's user, shown by note name when one
			// exists; the team name is the group's short name, or its nickname if the short name
			// is empty.
			if ("1".equals(entry) || "4".equals(entry)) {
				JSONArray data = new JSONArray();
				JSONObject sponsor = new JSONObject();
				JSONObject workgroup = new JSONObject();
				try {
					String userid = user.getClient_id();
					String nickname = user.getNickname();
					if (null != note_names && note_names.size() > 0) {
						for (NoteName note_name : note_names) {
							if (note_name.getuid().equals(userid)) {
								nickname = note_name.getnote_name();
								break;
							}

						}
					}
					sponsor.put("personName", nickname);
					sponsor.put("personId", userid);
					String short_name = "";
					if (groupinfo != null) {
						short_name = groupinfo.getShort_name();
					}
					if (isNull(short_name))
						workgroup.put("teamName", groupinfo==null? "" : groupinfo.getNickname());
					else
						workgroup.put("teamName", short_name);
					workgroup.put("workgroup_id", groupinfo==null? "" : groupinfo.getGroup_id());
					data.put(sponsor);
					data.put(workgroup);
					// defaultUser is a JSON array string of two objects, e.g.
					// [{"personName":"A","personId":"u1"},{"teamName":"T","workgroup_id":"g1"}].
					json.put("defaultUser",data.toString());	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// -1 means this user has never saved a report receiver, so no default is sent.
				if (PrefsUtil.getIntWithDefault(mContext, myId+BIGTYPE,-1) == -1) {
					json.put("defaultUser","");
				}else{
					if (null != groupinfo) {
						// First looks for a saved receiver for this group and this report type. If
						// there is none, it uses the type last used in this group, e.g. a receiver
						// saved in a weekly report (2) becomes the default when a daily report (1)
						// has none of its own.
						List<DefaultChoosedUser> defaultChoosedUserlist = DefaultChoosedUserDBClient.select(myId, BIGTYPE, groupinfo.getGroup_id(), String.valueOf(report_type));
						//判断当前小类type有没有
						if (null != defaultChoosedUserlist && defaultChoosedUserlist.size() != 0) {
							json.put("defaultUser",setDefaultUser(defaultChoosedUserlist));
						}else{
							int type = PrefsUtil.getIntWithDefault(mContext, myId+BIGTYPE+groupinfo.getGroup_id(),-1);
							//说明一次都没有发起过
							if (type == -1) {
								json.put("defaultUser","");	
							}else{
								List<DefaultChoosedUser> defaultChoosedUserlist_else = DefaultChoosedUserDBClient.select(myId, BIGTYPE, groupinfo.getGroup_id(), String.valueOf(type));
								json.put("defaultUser",setDefaultUser(defaultChoosedUserlist_else));
							}
						}
					}else{
						json.put("defaultUser","");
					}	
				}				
			}
			setH5StartParams(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


//	设置默认值
	private String setDefaultUser(List<DefaultChoosedUser> myChoosedUserlist){
		String pid = "";
		if (null != myChoosedUserlist && myChoosedUserlist.size() != 0) {
			// When several rows match, only the last one counts.
			DefaultChoosedUser myChoosedUser = myChoosedUserlist.get(myChoosedUserlist.size()-1);
			String uid = myChoosedUser.getUserId();
			ArrayList<SimpleUser> users = allUserDBClient
					.getGroupUers_s(getUser_2().getId(),
							myChoosedUser.getGroupId());
			//所选人所在的部门用户没有数据，则不显示
			if (null != users && users.size() != 0) {
				pid = groupHasCurrentUser(users, uid, myChoosedUser);
				if (pid.equals("")) {
					int bigtype = PrefsUtil.getIntWithDefault(mContext, myId+BIGTYPE+myChoosedUser.getGroupId(),-1);
					if (bigtype == -1) {
						pid = "";
					}else{
						List<DefaultChoosedUser> defaultChoosedUserlist_else = DefaultChoosedUserDBClient.select(myId, BIGTYPE, groupinfo.getGroup_id(), String.valueOf(bigtype));
						if (null != defaultChoosedUserlist_else && defaultChoosedUserlist_else.size() != 0) {
							myChoosedUser = defaultChoosedUserlist_else.get(defaultChoosedUserlist_else.size()-1);
							pid = groupHasCurrentUser(users, uid, myChoosedUser);
						}else{
							pid = "";
						}
					}
				}
			}else{
				pid = "";
			}
		}else{
			pid = "";
		}
		return pid;
	}
	
	/**
	 * Linear search of the members by client id. A match gives a JSON array string with the note
	 * name if any, and the row's stored group name and id; no match gives "".
	 */
	private String groupHasCurrentUser(ArrayList<SimpleUser> users,String uid,DefaultChoosedUser myChoosedUser){
		String pid = "";
		int index =-1;
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).getClient_id().equals(uid)) {
				index = i;
				break;
			}
		}
		if (index!=-1) {
			JSONArray data = new JSONArray();
			JSONObject sponsor = new JSONObject();
			JSONObject workgroup = new JSONObject();
			try {
				String nickname = myChoosedUser.getUserName();
				if (null != note_names && note_names.size() > 0) {
					for (NoteName note_name : note_names) {
						if (note_name.getuid().equals(uid)) {
							nickname = note_name.getnote_name();
							break;
						}
					}
				}
				sponsor.put("personName", nickname);
				sponsor.put("personId", uid);
				workgroup.put("teamName", myChoosedUser.getGroupName());
				workgroup.put("workgroup_id", myChoosedUser.getGroupId());
				data.put(sponsor);
				data.put(workgroup);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			pid = data.toString();
		}else {
			pid = "";
		}
		return pid;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void otherMothdForH5(String action, JSONObject jsondata) {
		if ("chooseManyPersons".equals(action)) {
			try {
				String groupid = getJsonString(jsondata, "groupid");
				// The page's groupid wins; the current group is used only when the page sends
				// none.
				if(isNull(groupid) && null != groupinfo)
				groupid = groupinfo.getGroup_id();
				ArrayList<String> selones = new ArrayList<String>();
				if (jsondata.has("selones")) {
					Object object = jsondata.get("selones");						
					if(object instanceof JSONArray){
						JSONArray jsonArray = (JSONArray) object;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							selones.add(jsonObject.getString("uid"));
						}
					}
				}		
				//把已经选好的人员进行拼接到新的选人
				ArrayList<DdUser> userselList = new ArrayList<>();
				if (jsondata.has("choosed")) {
					Object object = jsondata.get("choosed");						
					if(object instanceof JSONArray){
						JSONArray jsonArray = (JSONArray) object;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String personId = get(jsonObject, "personId");
							//如果发起关联，那么抄送人中不能有接收人
							if (null == acceptUser || (!personId.equals(acceptUser.getUid()))) {
								OneUser ou = allUserDBClient.getOnesUer(getUser_2().getId(), personId);
								userselList.add(new DdUser(ou.getUid(), ou.getNickname(), ou.getAvatar()));
							}
						}
					}
				}						
				selMany(groupid, selones,userselList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if ("chooseSomeone".equals(action)) {
			// Missing keys stay empty, so the receiver picker is started even when parsing fails.
			String post_uid = "";
			String groupid = "";
			try {
				if (jsondata.has("groupid"))
					groupid = jsondata.getString("groupid");
				if (jsondata.has("post_uid"))
					post_uid = jsondata.getString("post_uid");
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			// post_uid is passed as the uid to hide in the member picker, together with the
			// current user.
			selOne(groupid, post_uid);
		}else if ("h5RevocationTransferDialog".equals(action)) {
			revocationTransferDialog(jsondata);
		}else if ("h5GetDefaultPeople".equals(action)) {
			JSONObject json = new JSONObject();
			try {
				if ("1".equals(entry) || "4".equals(entry)) {
					JSONArray data = new JSONArray();
					JSONObject sponsor = new JSONObject();
					JSONObject workgroup = new JSONObject();
					try {
						String userid = user.getClient_id();
						String nickname = user.getNickname();
						if (null != note_names && note_names.size() > 0) {
							for (NoteName note_name : note_names) {
								if (note_name.getuid().equals(userid)) {
									nickname = note_name.getnote_name();
									break;
								}

							}
						}
						sponsor.put("personName", nickname);
						sponsor.put("personId", userid);
						String short_name = "";
						if (groupinfo != null) {
							short_name = groupinfo.getShort_name();
						}
						if (isNull(short_name))
							workgroup.put("teamName", groupinfo==null? "" : groupinfo.getNickname());
						else
							workgroup.put("teamName", short_name);
						workgroup.put("workgroup_id", groupinfo==null? "" : groupinfo.getGroup_id());
						data.put(sponsor);
						data.put(workgroup);
						json.put("defaultUser",data.toString());	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if (PrefsUtil.getIntWithDefault(mContext, myId+BIGTYPE,-1) == -1) {
						json.put("defaultUser","");
					}else{
						if (null != groupinfo) {
							List<DefaultChoosedUser> defaultChoosedUserlist = DefaultChoosedUserDBClient.select(myId, BIGTYPE, groupinfo.getGroup_id(), String.valueOf(report_type));
							//判断当前小类type有没有
							if (null != defaultChoosedUserlist && defaultChoosedUserlist.size() != 0) {
								json.put("defaultUser",setDefaultUser(defaultChoosedUserlist));
							}else{
								int type = PrefsUtil.getIntWithDefault(mContext, myId+BIGTYPE+groupinfo.getGroup_id(),-1);
								//说明一次都没有发起过
								if (type == -1) {
									json.put("defaultUser","");	
								}else{
									List<DefaultChoosedUser> defaultChoosedUserlist_else = DefaultChoosedUserDBClient.select(myId, BIGTYPE, groupinfo.getGroup_id(), String.valueOf(type));
									json.put("defaultUser",setDefaultUser(defaultChoosedUserlist_else));
								}
							}
						}else{
							json.put("defaultUser","");
						}	
					}				
				}
				wendu.dsbridge.CompletionHandler h5GetDefaultPeople = jsApi.getCompleteHandler_h5GetDefaultPeople();
				if (h5GetDefaultPeople != null)
					h5GetDefaultPeople.complete(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 抄送人选人
	 *
	 * @param workgroupId  抄送人群id
	 * @param jsonArrayids  已选人名单
	 * @param userselList  预先选中的人员
	 */
	private void selMany(String workgroupId, ArrayList<String> jsonArrayids,ArrayList<DdUser> userselList) {
		// Starts the picker for request 11 at once and then starts a background load of the
		// group's members into SelectUserHolder, so the member list can reach the picker after it
		// opens.
		PrefsUtil.putString2(mContext, "tipofnoperson", "抄送人");
		Intent intent = new Intent(mContext, SelUserActivity.class);
		intent.putExtra("maxnum", 2000);
		intent.putExtra("sel_group", false);
		intent.putExtra("force_multisel", true);
		intent.putExtra("bottom_in_out", false);
		if (userselList != null && userselList.size()>0)
			intent.putParcelableArrayListExtra("userselList", userselList);
		if (groupinfo != null)
			intent.putExtra("titlestr", groupinfo.getShort_nameOrNick_name());
		startActivityForResult(intent, 11);
		rightInLeftOut();
		new getAllUserTask().execute(workgroupId);
	}

	/**
	 * Loads the group's members off the UI thread, removes the current user and the chosen
	 * receiver, and hands the list to SelectUserHolder with an empty group list.
	 */
	private class getAllUserTask extends AsyncTask<String, Void, Void> {
		private ArrayList<DdUser> dduserList = new ArrayList<DdUser>();
		private String groupid;
		private String myuid;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the load, so the background step uses an id read there.
			this.myuid = getUser_2().getId();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			this.groupid = arg0[0];
			AllUserDBClient client = AllUserDBClient.get(mContext,myuid);
			dduserList = client.getGroupUers_dd(myuid, groupid);
			if (dduserList != null) {
				Iterator<DdUser> it = dduserList.iterator();
				while (it.hasNext()) {
					DdUser x = it.next();
					if (x.getUid().equals(getUser_2().getId())) {
						// Removing through the iterator keeps the loop valid while the list
						// shrinks.
						it.remove();
					}else if (null != acceptUser && x.getUid().equals(acceptUser.getUid())) {
						it.remove();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			ArrayList<DdGroup> data = new ArrayList<DdGroup>();
			SelectUserHolder.getInstance().setData(data, dduserList);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		//抄送人
		if (requestCode == 11) {
			if (intent == null)
				return;					
			JSONArray personIds11 = new JSONArray();
			ArrayList<DdUser> userselList11 = intent.getParcelableArrayListExtra("sel_users");
			if (groupinfo == null)
				groupinfo = intent.getParcelableExtra("groupinfo");
			if (null != userselList11 && userselList11.size() > 0) {
				for (int i = 0; i < userselList11.size(); i++) {
					DdUser user = userselList11.get(i);
					String selid = user.getUid();
					String selnickname = user.getName();
					if (null != note_names && note_names.size() > 0) {
						for (NoteName note_name : note_names) {
							if (note_name.getuid().equals(selid)) {
								selnickname = note_name.getnote_name();
								break;
							}
						}
					}
					JSONObject temp = new JSONObject();
					try {
						temp.put("personName", selnickname);
						temp.put("personId", selid);
						personIds11.put(temp);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String returnjson = personIds11.toString();
				jsApi.getCompleteHandler_chooseManyPersons().complete(returnjson);
			} else {
				jsApi.getCompleteHandler_chooseManyPersons().complete("[]");
			}
		}
		/** 接收人选人结果 */
		if (requestCode == 12) {
			if (intent == null)
				return;
			ArrayList<SimpleUser> userselList11 = intent.getParcelableArrayListExtra("add_users");
			if (groupinfo == null)
				groupinfo = intent.getParcelableExtra("groupinfo");
			
			if (null != userselList11 && userselList11.size() > 0) {
				SimpleUser user = userselList11.get(0);
				String selid = user.getClient_id();
				String selnickname = user.getNickname();	
				if (user != null) {
					acceptUser = new DdUser(user.getClient_id(), user.getNickname(), user.getAvatar());
				}
				if (null != note_names && note_names.size() > 0) {
					for (NoteName note_name : note_names) {
						if (note_name.getuid().equals(selid)) {
							selnickname = note_name.getnote_name();
							break;
						}

					}
				}
				String groupid = groupinfo.getGroup_id();
				String groupname = groupinfo.getShort_name();
				if (isNull(groupname))
					groupname = groupinfo.getNickname();
				if (PrefsUtil.getIntWithDefault(mContext,
						myId+BIGTYPE,-1) == -1) {					
					DefaultChoosedUserDBClient.insert(new DefaultChoosedUser(selid, selnickname, groupid, groupname, BIGTYPE, String.valueOf(report_type), myId));	
					PrefsUtil.putInt2(mContext, myId+BIGTYPE, 0);
				}else{
					List<DefaultChoosedUser> myChoosedUserlist = DefaultChoosedUserDBClient.select(myId, BIGTYPE, groupinfo.getGroup_id(), String.valueOf(report_type));
					if ((null != myChoosedUserlist) && myChoosedUserlist.size() != 0) {
						DefaultChoosedUserDBClient.delete(myId, BIGTYPE, groupinfo.getGroup_id(), String.valueOf(report_type));
					}
					DefaultChoosedUserDBClient.insert(new DefaultChoosedUser(selid, selnickname, groupid, groupname, BIGTYPE, String.valueOf(report_type), myId));					
				}
				// Records the type last used in this group, e.g. picking in a daily report (1) in
				// group G stores 1 under myId+"Report"+G; onH5StartGiveParams and setDefaultUser
				// fall back to it.
				PrefsUtil.putInt2(mContext, myId+BIGTYPE+groupid, report_type);
				JSONArray data = new JSONArray();
				JSONObject sponsor = new JSONObject();
				JSONObject workgroup = new JSONObject();
				try {
					sponsor.put("personName", selnickname);
					sponsor.put("personId", selid);
					if (groupinfo != null){
						workgroup.put("teamName", groupname);;
						workgroup.put("workgroup_id", groupid);
					}
					data.put(sponsor);
					data.put(workgroup);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String returnjson = data.toString();
				// Replies with the same two-object array used for defaultUser.
				jsApi.getCompleteHandler_chooseSomeone().complete(returnjson);
			}
		}
	}
	
	private void revocationTransferDialog(JSONObject jsondata){
		 // Shows the page's message with cancel and confirm buttons, which reply "cancel" or "ok"
		 // to the page; closing the dialog any other way sends no reply.
		 dlg = new android.support.v7.app.AlertDialog.Builder(ReportNewActivity.this).create();
	     dlg.show();
		 Window window = dlg.getWindow();
		 window.setWindowAnimations(R.style.dialog_style); //添加动画
		 // The layout is set after show(), because showing an AlertDialog installs its own content
		 // in the window and would replace it.
		 window.setContentView(R.layout.dialog_my);
		 TextView titleText = (TextView) window.findViewById(R.id.title);
		 TextView msgText = (TextView) window.findViewById(R.id.msg);
		 titleText.setText("");
		 try {
			msgText.setText(jsondata.getString("message"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		 TextView cancel = (TextView) window.findViewById(R.id.cancel);
		 TextView confirm = (TextView)window.findViewById(R.id.ok);
		 cancel.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				jsApi.getCompleteHandler_h5RevocationTransferDialog().complete("cancel");
			}
		});
		 confirm.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				jsApi.getCompleteHandler_h5RevocationTransferDialog().complete("ok");
			}
		});			
	}

	@Override
	protected void setListener() {
		if(!isNull(titleStr))
			title.setText(titleStr);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});
	}
	
	protected void loadUrlFailed(){
		super.loadUrlFailed();
		// After a failed load, the title falls back to the name of the report type.
		title.setText(getTitleStr());
	}
	
	private String getTitleStr(){
		// Report types outside 0 to 4 keep the generic report title.
		String result = "汇报";
		switch (report_type) {
		case 0:
			result = "通用汇报";
			break;
		case 1:
			result = "日报";
			break;
		case 2:
			result = "周报";
			break;
		case 3:
			result = "月报";
			break;
		case 4:
			result = "进度汇报";
			break;
		default:
			break;
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Unregisters the receiver registered in onCreate.
		if (broadcastManager != null)
			broadcastManager.unregisterReceiver(mReceiver);
	}

	protected void reloadUrl(){
		// Reloads the current url, or an empty URL when url is null.
		loadUrl(url==null?"":url);
	};
	
	@Override
	public  void finish() {
		if(callH5DraftCache())
			isNeedFinish = true;
		else
			super.finish();
	}

	//选择接收人
	private void selOne(String groupid, String modifyUid) {
		PrefsUtil.putString2(mContext, "tipofnoperson", "接收人");
		if(groupinfo == null){
			Intent intent = new Intent(this,SelGroupActivity.class);
			intent.putExtra("fromtype", "choosegroupmember");
			intent.putExtra("noDepartment", true);
			startActivityForResult(intent, 12);
		}else{
			Intent intent = new Intent(this,SelMemberFragmentActivity.class);
			intent.putExtra("list_type", 1);
			intent.putExtra("choiceType", 1);
			ArrayList<String> filterUidList = new ArrayList<>(1);
			filterUidList.add(getUser_2().getId());
			if (!isNull(modifyUid)) {
				filterUidList.add(modifyUid);
			}
			intent.putStringArrayListExtra("filterUidList", filterUidList);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("only_group", true);
			startActivityForResult(intent, 12);
		}		
	}

	@Override
	protected void h5NetRequest(JSONObject jsondata) {
		try {
			if (jsondata.has("method") && "system_service.php?action=add_workreport_v2".equals(jsondata.getString("method"))) {
				JSONObject args = jsondata.getJSONObject("args");
				String workgroupId = args.getString("workgroup_id");
				GroupListDBClient groupDb = GroupListDBClient.get(mappContext);
				Group group = groupDb.select(workgroupId, getUser_2().getId());
				if (group.getGroup_type() == 1) {
					//群类型为1时改用所属公司id
					args.put("workgroup_id", group.getCompany_id());
					jsondata.put("args", args);
				}
			}
		} catch (Exception e) {
		}finally{
			super.h5NetRequest(jsondata);
		}
	}
}
