/*
 * Lets the user act on a list of company or department members, with the action chosen by the
 * integer type extra: marking members as resigned, transferring the company, setting company or
 * department leaders, moving members, or removing them from a department. getExras reads the
 * group, role and member list, and filllist binds one of three adapters according to type. The
 * search field filters the same SimpleUser objects into searchUsers, so selection flags stay
 * shared with userList. The save button goes through operation to a confirmation dialog and then
 * to a NetRequest. That request's numeric id picks the branch in callBackForServerSucess, where
 * the local user database is updated, a local broadcast is sent and the screen closes.
 */
package org.lanvavo.dingoa.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.DelCompanyMemberAdapter;
import org.lanvavo.dingoa.adapter.RemiseCompanyAdapter;
import org.lanvavo.dingoa.adapter.SetCompanyleaderAdapter;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.view.RefreshLoadmoreLayout;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;
import xtom.frame.view.XtomListView;

/**
 * 管理部门成员
 */
public class ManageCompanyActivity extends BaseCompatActivity {
	private ImageButton back;
	private TextView title;
	private ImageButton right;
	private XtomListView userListView;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressbar;
	private DelCompanyMemberAdapter adapter;
	private RemiseCompanyAdapter adapter_remise;
	private SetCompanyleaderAdapter adapter_setleader;
	private ArrayList<SimpleUser> userList;
	/**
	 * Note names taken from the application context and handed to each adapter when filllist
	 * creates it.
	 */
	ArrayList<NoteName> note_names;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;

	private String companyid;
	private Group groupinfo;
	private String role;
	/**
	 * Comma-joined client ids from the last leader request. callBackForServerSucess reads it again
	 * to update the local database and fill the broadcast, so it must not change between the
	 * request and its callback.
	 */
	private String member_uids;
	/**
	 * Mode read from the intent that picks the title and button text in setListener, the adapter
	 * in filllist and the action in operation. Example: 7 binds a DelCompanyMemberAdapter and
	 * leads to a remove-from-department request.
	 */
	private int type = 0;
	private Button savebtn;
	EditText edittext;
	XtomListView search_listview;
	View search_lay, showdatalay;
	TextView emptyview;
	/**
	 * Filter results holding the same SimpleUser objects as userList, so a selection toggled while
	 * searching is still seen by operation, which scans userList.
	 */
	ArrayList<SimpleUser> searchUsers;
	ArrayList<String> chooseIds;
	private AlertDialog dlg;
	/**
	 * Member picked as the new owner by operation for type 3. It is read again on the 325 success
	 * path, so it must stay set until that callback runs.
	 */
	private SimpleUser remiseUser = null;
	/**
	 * Members chosen for removal. doWhenDeleteMembersOptionClick fills it, the 343 success branch
	 * checks it and UpdateGroupUserListTask consumes it.
	 */
	private ArrayList<SimpleUser> delIndexs = new ArrayList<>();

	@Override
	protected void onDestroy() {
		// Clearing dlg makes runnable2 skip dismissing a dialog if it fires after destruction. The
		// receiver registered in onCreate is released here so it does not outlive the activity.
		this.dlg = null;
		broadcastManager.unregisterReceiver(mReceiver);
		super.onDestroy();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_managecompany);
		note_names = getApplicationContext().getnote_names();
		// filllist touches layout, progressbar, type and userList, so findView and getExras must
		// already have run by this point.
		filllist();
		// Listens for the member-removal action; handleEvent drops the listed members from
		// userList.
		mFilter = new IntentFilter("org.lanvavo.dingoa.remove.members");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// The same local manager later sends the setleader, remisegroup, setadmin and delgroupuser
		// broadcasts.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	@Override
	protected boolean onKeyBack() {
		// Back first closes the search overlay. Clearing the text fires the TextWatcher with an
		// empty key, which restores the full list, and only a second press finishes the screen.
		if (search_lay.getVisibility() == View.VISIBLE) {
			edittext.setText("");
			search_lay.setVisibility(View.GONE);
			showdatalay.setVisibility(View.VISIBLE);
		} else
			finish();
		return true;

	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressWarnings("unchecked")
	private void handleEvent(Intent intent) {
		if ("org.lanvavo.dingoa.remove.members".equals(intent.getAction())) {
			ArrayList<SimpleUser> delidList = intent
					.getParcelableArrayListExtra("delid");
			if (!delidList.isEmpty()) {
				// Each broadcast user is matched by client id against userList and matching
				// entries are removed. filllist then rebinds the current adapter to the shortened
				// list.
				for (SimpleUser user : delidList) {
					for (int j = 0; j < userList.size(); j++) {
						String client_id = userList.get(j).getClient_id();
						if (client_id.equals(user.getClient_id())) {
							userList.remove(j);
						}
					}

				}

				filllist();
			}
		}
	}

	@Override
	protected void getExras() {
		// type defaults to 0 when absent, which matches no branch in filllist or operation.
		type = mIntent.getIntExtra("type", 0);
		groupinfo = mIntent.getParcelableExtra("groupinfo");
		companyid = mIntent.getStringExtra("companyid");
		role = mIntent.getStringExtra("role");
		// The adapters are built on this list object and removals change it in place, so it
		// remains the screen's one source of members.
		userList = mIntent.getParcelableArrayListExtra("members");
	}

	/**
	 * Posts node_id and the comma-joined uids to members/remove under id 343. The endpoint and
	 * fields are the same as delete_member; only the id decides which success branch runs.
	 */
	public void RemoveDepartmentMembers(String uids) {
		String url = addCompanyWebService("members/remove");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("node_id", groupinfo.getGroup_id());
		map.put("uids", uids);
		NetRequest request = new NetRequest(343,
				url, map) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new GResult<BaseResult>(json) {

					@Override
					public BaseResult parse(JSONObject json)
							throws WrappedException {
						return new BaseResult(json);
					}
				};
			}
		};
		this.getDataFromServer_OAuth(request);
	}

	/**
	 * Id 322 makes the success callback refresh the member list and show the resignation
	 * confirmation, which then closes the screen.
	 */
	public void delete_member(String uids) {

		String url = addCompanyWebService("members/remove");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("node_id", groupinfo.getGroup_id());
		map.put("uids", uids);
		NetRequest request = new NetRequest(322,
				url, map) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new GResult<BaseResult>(json) {

					@Override
					public BaseResult parse(JSONObject json)
							throws WrappedException {
						return new BaseResult(json);
					}
				};
			}
		};
		this.getDataFromServer_OAuth(request);
	}

	/**
	 * Resets the selection flag on every member in userList, including any hidden by a search
	 * filter.
	 */
	public void clearAllSel() {
		for (SimpleUser user : userList) {
			user.setSel(false);
		}
	}

	/**
	 * 清除所有成员的管理员标记
	 */
	public void clearAdmin() {
		for (SimpleUser user : userList) {
			user.setadmin_flag(0);
		}
	}

	/**
	 * Shows the list, hides the progress bar and binds userList to the adapter for the current
	 * type. The first call creates the adapter; later calls swap userList back in, which is also
	 * how the full list returns after a search bound searchUsers.
	 */
	private void filllist() {
		log_w("filllist  --");
		layout.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		layout.refreshSuccess();
		// Types 1, 5 and 7 share DelCompanyMemberAdapter, which is also given role and type.
		if (type == 1 || type == 5 || type == 7) {

			if (adapter == null) {
				adapter = new DelCompanyMemberAdapter(ManageCompanyActivity.this,
						userList,userListView);
				adapter.setGroupAuth(role);
				adapter.setnote_names(note_names);
				adapter.setType(type);
				userListView.setAdapter(adapter);
			} else {
				adapter.setGroupAuth(role);
				adapter.setList(userList);
				adapter.notifyDataSetChanged();
			}
		} else if (type == 3) {

			if (adapter_remise == null) {
				adapter_remise = new RemiseCompanyAdapter(
						ManageCompanyActivity.this, userList,userListView);
				adapter_remise.setnote_names(note_names);
				userListView.setAdapter(adapter_remise);
			} else {
				adapter_remise.setList(userList);
				adapter_remise.notifyDataSetChanged();
			}
		} else if (type == 4 || type == 6 || type == 9) {
			if (adapter_setleader == null) {
				adapter_setleader = new SetCompanyleaderAdapter(
						ManageCompanyActivity.this, userList,userListView);
				adapter_setleader.setnote_names(note_names);
				userListView.setAdapter(adapter_setleader);
			} else {
				adapter_setleader.setList(userList);
				adapter_setleader.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult result) {
		// request.getId() is the number passed to the NetRequest constructor when the request was
		// built.
		switch (request.getId()) {
		case 322: {
			// The task removes delIndexs from the database and userList, while success_dialog
			// closes the screen two seconds later.
			new UpdateGroupUserListTask().execute();
			this.success_dialog("设置离职成功");
		}
			break;
		case 321:
		case 340: {
			ToastUtil.showLongToast(mappContext, "设置成功");
			// Leader change: the group's leaders are cleared in the local database, then each uid
			// in member_uids is marked leader. Example: "7,9" splits into "7" and "9"; an empty
			// value only clears, because no member was selected.
			if (!TextUtils.isEmpty(member_uids)) {
				String[] member_uids_arr = member_uids.split(",");
				String clientid=getUser_2().getId();
				AllUserDBClient.get(mappContext,clientid).clearLeader(clientid,groupinfo.getGroup_id());
				AllUserDBClient.get(mappContext,clientid).setRole(clientid,member_uids_arr,groupinfo.getGroup_id(),"leader");
			} else {
				String clientid=getUser_2().getId();
				AllUserDBClient.get(mappContext,clientid).clearLeader(clientid,groupinfo.getGroup_id());
			}
			Intent intent = new Intent("org.lanvavo.dingoa.setleader");
			intent.putExtra("member_uids", member_uids);
			broadcastManager.sendBroadcast(intent);
			this.finish();

		}
		break;
		case 325: {
			ToastUtil.showLongToast(mappContext, "转让成功");
			// Transfer: the current user becomes employee and remiseUser becomes admin in the
			// local database. Listeners are then notified, and the caller receives RESULT_OK with
			// REMISE_COMPANY set to true.
			String clientid=getUser_2().getId();
			String[] uids={clientid};
			AllUserDBClient.get(mappContext,clientid)
					.setRole(clientid,uids,groupinfo.getGroup_id(),"employee");
			String[] uids2={remiseUser.getClient_id()};
			AllUserDBClient.get(mappContext,clientid)
					.setRole(clientid,uids2,groupinfo.getGroup_id(),"admin");
			Intent intent = new Intent("org.lanvavo.dingoa.remisegroup");
			intent.putExtra("remiseUser", remiseUser);
			broadcastManager.sendBroadcast(intent);
			Intent intent2 = new Intent();
			intent2.putExtra("REMISE_COMPANY", true);
			setResult(RESULT_OK, intent2);
			this.finish();
		}
		break;
		case 323: {
			ToastUtil.showLongToast(mappContext, "设置成功");
			Intent intent = new Intent("org.lanvavo.dingoa.setadmin");
			intent.putExtra("member_uids", member_uids);
			broadcastManager.sendBroadcast(intent);
			this.finish();
		}
		break;
		case 343:
			// Removal reports success and refreshes only while delIndexs still holds the members
			// of this request.
			if (!delIndexs.isEmpty()) {
				this.success_dialog("移除成功");
				new UpdateGroupUserListTask().execute();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(NetRequest request,
			BaseResult reslutMessage) {
		// Each failure case, including default, shows the server's message as a toast.
		switch (request.getId()) {
		case 322:
		case 323:
		case 343: {
			ToastUtil.showLongToast(mappContext, reslutMessage.getMsg());
		}
			break;

		case 325: {
			ToastUtil.showLongToast(mappContext, reslutMessage.getMsg());
		}
			break;

		default:
			ToastUtil.showLongToast(mappContext, reslutMessage.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int requestCode, int errno) {
		super.callBackForGetDataFailed(requestCode, errno);
		switch (errno) {

		}
	}

	@Override
	protected void findView() {
		userListView = (XtomListView) findViewById(R.id.teammember_listview);
		progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
		title = (TextView) findViewById(R.id.title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		savebtn = (Button) findViewById(R.id.savebtn);
		edittext = (EditText) findViewById(R.id.edittext);
		search_listview = (XtomListView) findViewById(R.id.search_listview);
		// Load-more is switched off on the search list as soon as it is found; the main list gets
		// the same treatment in setListener.
		search_listview.finishLoadmore();
		search_listview.setLoadmoreable(false);
		search_lay = findViewById(R.id.search_lay);
		showdatalay = findViewById(R.id.showdatalay);
		emptyview = (TextView) findViewById(R.id.emptyview);

	}

	@Override
	protected void setListener() {
		// Title and button text follow type, matching the actions dispatched in operation.
		if (type == 1) {
			title.setText("设置离职员工");
			savebtn.setText("确定离职");
		} else if (type == 2) {
			title.setText("设置管理员");
			savebtn.setText("保存设置");
		} else if (type == 3) {
			title.setText("转让企业");
			savebtn.setText("保存设置");
		} else if (type == 4) {
			title.setText("设置企业领导");
			savebtn.setText("保存设置");
		} else if (type == 5) {
			title.setText("移动成员");
			savebtn.setText("移动到部门");
		} else if (type == 6 || type == 9) {
			title.setText("设置部门领导");
			savebtn.setText("保存设置");
		} else if (type == 7) {
			title.setText("移除成员");
			savebtn.setText("确认移除");
		}
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same handling as onKeyBack, so the title-bar arrow and the hardware key behave
				// alike.
				if (search_lay.getVisibility() == View.VISIBLE) {
					edittext.setText("");
					search_lay.setVisibility(View.GONE);
					showdatalay.setVisibility(View.VISIBLE);
				} else
					finish();
			}
		});
		savebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				operation();
			}
		});

		// Paging and pull-to-refresh are turned off because the whole member list arrives through
		// the intent.
		right.setVisibility(View.GONE);
		userListView.finishLoadmore();
		userListView.setLoadmoreable(false);
		layout.setLoadmoreable(false);
		layout.setRefreshable(false);

		searchUsers = new ArrayList<SimpleUser>();
		chooseIds = new ArrayList<String>();

		edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each text change rebuilds searchUsers from scratch.
				searchUsers.clear();
				chooseIds.clear();
				String key = s.toString();
				if (!isNull(key)) {
					for (int i = 0; i < userList.size(); i++) {
						SimpleUser freind = userList.get(i);
						String name = freind.getNickname();
						String destname = freind.getnote_nickname();
						// A member matches when the nickname contains the key, or failing that
						// when a non-empty note nickname does. A member is added at most once.
						// Example: key "an" matches nickname "Dan".
						if (name.contains(key)) {
							searchUsers.add(freind);
						} else {
							if (!isNull(destname)) {
								if (destname.contains(key)) {
									searchUsers.add(freind);
								}
							}
						}
					}

					// The adapter for the current type is pointed at searchUsers. An empty result
					// hides the list and shows emptyview instead.
					if (type == 1 || type == 5) {

						if (searchUsers.size() == 0) {
							emptyview.setVisibility(View.VISIBLE);
							layout.setVisibility(View.GONE);
						} else {
							emptyview.setVisibility(View.GONE);
							layout.setVisibility(View.VISIBLE);

							adapter.setList(searchUsers);
							adapter.notifyDataSetChanged();
						}
					} else if (type == 3) {
						if (searchUsers.size() == 0) {
							emptyview.setVisibility(View.VISIBLE);
							layout.setVisibility(View.GONE);
						} else {
							emptyview.setVisibility(View.GONE);
							layout.setVisibility(View.VISIBLE);

							adapter_remise.setList(searchUsers);
							adapter_remise.notifyDataSetChanged();
						}
					} else if (type == 4 || type == 6 || type == 9) {
						if (searchUsers.size() == 0) {
							emptyview.setVisibility(View.VISIBLE);
							layout.setVisibility(View.GONE);
						} else {
							emptyview.setVisibility(View.GONE);
							layout.setVisibility(View.VISIBLE);

							adapter_setleader.setList(searchUsers);
							adapter_setleader.notifyDataSetChanged();
						}
					}
				} else {
					// An empty key restores the normal layout and rebinds userList through
					// filllist.
					showdatalay.setVisibility(View.VISIBLE);
					search_lay.setVisibility(View.GONE);
					filllist();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Dispatches the save button by type. Each path reads the selection from the isSel flags on
	 * userList.
	 */
	private void operation() {
		if (type == 1) {
			ArrayList<SimpleUser> lists = new ArrayList<>();
			for (SimpleUser user : userList) {

				if (user.isSel()) {
					lists.add(user);
				}
			}
			// With nothing selected, only a toast is shown and no request is made.
			if (lists == null || lists.size() == 0) {
				ToastUtil.showLongToast(mContext, "请选择离职员工！");
			} else {
				dlg = new AlertDialog.Builder(this).create();
				dlg.show();
				dlg.setCanceledOnTouchOutside(true);
				Window window = dlg.getWindow();
				window.setWindowAnimations(R.style.dialog_style);
				// dialog主体内容
				window.setContentView(R.layout.dialog_my2);
				TextView msg = (TextView) window.findViewById(R.id.msg);
				// The dialog names the first selected member, preferring the note nickname, and
				// adds 等 when more are selected. Example: two selected members show the first
				// one's note name followed by 等.
				SimpleUser user = lists.get(0);
				String nickname = user.getNickname();
				String note_nickname = user.getnote_nickname();
				if (!isNull(note_nickname)) {
					nickname = note_nickname;
				}
				if (lists.size() > 1) {
					msg.setText("确定" + nickname + "等\n不在本企业任职了？");
				} else {
					msg.setText("确定" + nickname + "\n不在本企业任职了？");
				}
				TextView cancel = (TextView) window.findViewById(R.id.cancel);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
				TextView ok = (TextView) window.findViewById(R.id.ok);
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						// Confirming passes 1, so doWhenDeleteMembersOptionClick sends the 322
						// request.
						doWhenDeleteMembersOptionClick(1);
					}

				});
			}

		} else if (type == 3) {

			// Finds the index of the first selected member. Example: [A, B, C] with B selected
			// gives pos 1.
			boolean isSelected = false;
			int pos = 0;
			for (SimpleUser user : userList) {

				if (user.isSel()) {
					isSelected = true;
					break;
				}
				pos++;
			}
			// Without this reset, pos would end at userList.size() and userList.get would be out
			// of range.
			if (!isSelected) {
				pos = -1;
			}
			if (pos >= 0) {
				remiseUser = userList.get(pos);
				remiseGroupMakeshureDialog();

			}
		} else if (type == 4) {
			setCompanyLeaderdialog();
		} else if (type == 5) {
			doWhenMoveMembersOptionClick();
		} else if (type == 6 || type == 9) {
			setDepartmentLeaderdialog();
		} else if (type == 7) {
			removeDepartmentMemberDialog();
		}

	}

	/**
	 * The dialog is shown before the selection is checked, so an empty selection dismisses it and
	 * shows a toast instead. The message uses the plain nickname and the group's nickname.
	 */
	private void removeDepartmentMemberDialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		// dialog主体内容
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);

		ArrayList<SimpleUser> lists = new ArrayList<>();
		for (SimpleUser user : userList) {
			if (user.isSel()) {
				lists.add(user);
			}
		}

		if (lists.isEmpty()) {
			dlg.dismiss();
			ToastUtil.showLongToast(mappContext, "请选择成员");
			return;
		}
		String nickname = lists.get(0).getNickname();
		if (lists.size() > 1) {
			msg.setText("确定将" + nickname + "等\n" + "从" + groupinfo.getNickname()
					+ "移除吗？");
		} else {
			msg.setText("确定将" + nickname + "\n" + "从"
					+ groupinfo.getNickname() + "移除吗？");
		}
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				doWhenDeleteMembersOptionClick(7);
			}

		});

	}

	/**
	 * Hands the selected members, group, company id and role to CompanyDepartmentChooseActivity
	 * with type 1. This screen stays open and expects no result.
	 */
	private void doWhenMoveMembersOptionClick() {
		ArrayList<SimpleUser> selmlist = new ArrayList<>();
		for (SimpleUser user : userList) {
			if (user.isSel()) {
				selmlist.add(user);
			}
		}
		if (selmlist.isEmpty()) {
			ToastUtil.showLongToast(mappContext, "请选择成员");
		} else {
			Intent intent = new Intent(mappContext,
					CompanyDepartmentChooseActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("companyid", companyid);
			intent.putExtra("role", role);
			intent.putParcelableArrayListExtra("selmembers", selmlist);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	}

	/**
	 * The parameter type shadows the field and chooses the request: 1 sends delete_member (id 322)
	 * and 7 sends RemoveDepartmentMembers (id 343). Any other value sends nothing.
	 */
	private void doWhenDeleteMembersOptionClick(int type) {
		// delIndexs is rebuilt here and kept until the success callback and
		// UpdateGroupUserListTask have read it.
		delIndexs.clear();
		for (SimpleUser user : userList) {
			if (user.isSel()) {
				delIndexs.add(user);
			}
		}

		if (delIndexs.size() != 0) {
			String uids = "";
			int pos = 0;
			// Joins client ids with commas and no trailing comma. Example: ids 4, 8 and 15 give
			// "4,8,15"; a single id gives just that id.
			for (SimpleUser user : delIndexs) {
				uids = uids + user.getClient_id();
				pos++;
				if (pos != delIndexs.size()) {
					uids += ",";
				}

			}
			switch (type) {
			case 1:
				delete_member(uids);
				break;
			case 7:
				RemoveDepartmentMembers(uids);
			default:
				break;
			}

		}

	}

	/**
	 * Background task that drops the members in delIndexs from the local user database, then from
	 * userList on the main thread, refreshes the list and broadcasts the removed members. It reads
	 * delIndexs as filled by the latest doWhenDeleteMembersOptionClick, so that list must not be
	 * cleared until this task finishes.
	 */
	private class UpdateGroupUserListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			showProgressDialog("请稍后");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Stamps each removed user with this group's id before the list is handed to
			// deleteUsers.
			for (SimpleUser delUser : delIndexs) {
				delUser.setGroup_id(groupinfo.getGroup_id());

			}
			String clientid=getUser_2().getId();
			AllUserDBClient.get(mappContext,clientid).deleteUsers(clientid,delIndexs);
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			cancelProgressDialog();
			getApplicationContext().get_alluser();
			// Removal works by equals; the objects in delIndexs were taken from userList itself.
			for (SimpleUser delUser : delIndexs) {
				userList.remove(delUser);
			}
			// Types 1 and 7 are the ones that lead here, and filllist binds adapter for both.
			adapter.notifyDataSetChanged();
			Intent intent = new Intent("org.lanvavo.dingoa.delgroupuser");
			// The removed members go out with the delgroupuser action under the same "delid" key
			// that handleEvent reads.
			intent.putParcelableArrayListExtra("delid", delIndexs);
			broadcastManager.sendBroadcast(intent);
		}
	}

	// 当网络正在加载数据的时候调用
	@Override
	protected void callBeforeDataBack(NetRequest request) {
		// Each listed request id shows a blocking progress dialog. callAfterDataBack cancels it
		// for the same ids, so any new id must be added to both switches.
		switch (request.getId()) {
		case 322:
		case 323:
		case 325:
		case 340:
		case 321:
		case 343: {
			showProgressDialog("请稍后");
		}
			break;
		}
	}

	// 当网络数据加载完的时候调用
	@Override
	protected void callAfterDataBack(NetRequest request) {
		switch (request.getId()) {
		case 322:
		case 323:
		case 325:
		case 340:
		case 321:
		case 343: {

			cancelProgressDialog();

		}
			break;
		}
	}

	/**
	 * Generic confirmation; only the ok button goes on to setCompanyLeader.
	 */
	protected void setCompanyLeaderdialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		// dialog主体内容
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定保存该设置 ？");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				setCompanyLeader();
			}

		});

	}

	/**
	 * Builds member_uids with a trailing comma, then strips it. Example: ids 3 and 5 give "3,5,"
	 * and then "3,5". No selection sends an empty uids value under id 321.
	 */
	private void setCompanyLeader() {
		member_uids = "";
		for (SimpleUser user : userList) {

			if (user.isSel()) {
				member_uids = member_uids + user.getClient_id() + ",";
			}
		}

		if (member_uids.endsWith(",")) {
			int position = member_uids.length();
			member_uids = member_uids.substring(0, position - 1);
		}

		String url = this.addCompanyWebService("leaders");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("node_id", groupinfo.getGroup_id());
		map.put("uids", member_uids);
		NetRequest request = new NetRequest(321,
				url, map) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new GResult<BaseResult>(json) {

					@Override
					public BaseResult parse(JSONObject json)
							throws WrappedException {
						return new BaseResult(json);
					}
				};
			}
		};
		this.getDataFromServer_OAuth(request);
	}

	/**
	 * Confirms the transfer to the remiseUser already chosen in operation.
	 */
	private void remiseGroupMakeshureDialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定转让企业?");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				remiseGroupToUser(remiseUser);
			}

		});
	}

	/**
	 * Posts the group id as id and the new owner's client id as new_uid to transfer, under id 325.
	 */
	private void remiseGroupToUser(SimpleUser user) {

		String uid = user.getClient_id();
		String url = this.addCompanyWebService("transfer");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", groupinfo.getGroup_id());
		map.put("new_uid", uid);
		NetRequest request = new NetRequest(
				325, url, map) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new GResult<BaseResult>(json) {

					@Override
					public BaseResult parse(JSONObject json)
							throws WrappedException {
						return new BaseResult(json);
					}
				};
			}
		};
		this.getDataFromServer_OAuth(request);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	protected void setDepartmentLeaderdialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		// dialog主体内容
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定保存该设置 ？");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				doWhenSetDepartmentLeaderOptionClick();
			}

		});
	}

	/**
	 * Same uid building as setCompanyLeader but under id 340; both ids share one success branch.
	 */
	private void doWhenSetDepartmentLeaderOptionClick() {
		member_uids = "";
		for (SimpleUser user : userList) {

			if (user.isSel()) {
				member_uids = member_uids + user.getClient_id() + ",";
			}
		}

		if (member_uids.endsWith(",")) {
			int position = member_uids.length();
			member_uids = member_uids.substring(0, position - 1);
		}

		String url = this.addCompanyWebService("leaders");

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("node_id", groupinfo.getGroup_id());
		map.put("uids", member_uids);
		NetRequest request = new NetRequest(
				340, url, map) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new GResult<BaseResult>(json) {

					@Override
					public BaseResult parse(JSONObject json)
							throws WrappedException {
						return new BaseResult(json);
					}
				};
			}
		};
		this.getDataFromServer_OAuth(request);
	}

	/**
	 * Non-cancelable confirmation that runnable2 closes after 2000 ms, finishing the activity with
	 * RESULT_OK. It overwrites dlg, replacing any earlier dialog reference.
	 */
	protected void success_dialog(String title) {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);
		TextView text = (TextView) window.findViewById(R.id.title);
		text.setText(title);
		new Handler().postDelayed(runnable2, 2000);
	}

	/**
	 * Shared by every success_dialog call. dlg is null after onDestroy, hence the check before
	 * dismissing.
	 */
	private Runnable runnable2 = new Runnable() {
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
			setResult(RESULT_OK);
			finish();
		}
	};

}
