/*
 * Shows the members passed in the launching intent as a sorted, searchable list and keeps that
 * list in step with deletions made elsewhere. Extras read in getExras fill userList, which
 * sortlist orders (admins first, then by index letter) before filllist hands it to the adapter. A
 * local broadcast receiver registered in onCreate and released in onDestroy drops removed members
 * from userList. Typing in the search box swaps a filtered list into the adapter. The title-bar
 * popup opens ManageCompanyActivity with the full list and a type code of 5 (move) or 1 (set as
 * departed).
 */
package org.lanvavo.dingoa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.dingoa.BaseCompatUIContorlActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.CompanyMemberRecyclerAdapter;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.view.OptionPopupMenu_New;

import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class CompanyMembersUngroupedActivity extends
		BaseCompatUIContorlActivity {

	private TextView title, emptyView;
	private ImageButton back, right;
	private ProgressBar progressbar;
	/**
	 * Member list from the "members" extra. It may be null, which handleEvent, sortlist and
	 * filterData each check; it is sorted and trimmed in place and shared with the adapter and
	 * with the intents sent to ManageCompanyActivity.
	 */
	private ArrayList<SimpleUser> userList;
	/**
	 * Result of the latest search, rebuilt on each keystroke; when the query is empty it is
	 * userList itself rather than a copy.
	 */
	private ArrayList<SimpleUser> filterDateList;
	private View emptyLayout;
	private CompanyMemberRecyclerAdapter adapter;

	private Group groupinfo;
	private String groupidstr;
	private String role;

	private boolean showfilter = false;

	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_companyzmember);
		showright();
		filllist();

		// Both actions carry the removed members under "delid" and are handled the same way in
		// handleEvent.
		mFilter = new IntentFilter("org.lanvavo.dingoa.remove.members");
		mFilter.addAction("org.lanvavo.dingoa.delgroupuser");

		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};

		// Registered with the local manager, so only broadcasts sent inside this app process reach
		// it; onDestroy unregisters it.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter); // 注册BroadcastReceiver
	}

	private void handleEvent(Intent intent) {
		String action = intent.getAction();

		if ("org.lanvavo.dingoa.remove.members".equals(action)) { // 删除公司成员
			ArrayList<SimpleUser> list = intent
					.getParcelableArrayListExtra("delid");
			// Members are matched by client id, since the parcelled copies in the broadcast are
			// different objects from those held in userList.
			if (!list.isEmpty() && userList != null) {

				for (SimpleUser item : list) {
					for (int i = 0; i < userList.size(); i++) {
						if (userList.get(i).getClient_id()
								.equals(item.getClient_id())) {
							userList.remove(i);
						}
					}

				}

				// The adapter gets the whole userList back, so any search filter showing at that
				// moment is replaced by the full list.
				adapter.setList(userList);
				adapter.notifyDataSetChanged();

			}

		} else if ("org.lanvavo.dingoa.delgroupuser".equals(action)) { // 删除部门成员
			ArrayList<SimpleUser> list = intent
					.getParcelableArrayListExtra("delid");
			if (!list.isEmpty()) {

				// Like the branch above, this one tolerates a screen opened without a member
				// list.
				if (userList != null) {

					for (SimpleUser item : list) {
						for (int i = 0; i < userList.size(); i++) {
							if (userList.get(i).getClient_id()
									.equals(item.getClient_id())) {
								userList.remove(i);
							}
						}
					}

					adapter.setList(userList);
					adapter.notifyDataSetChanged();
				}

			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {

		// Unregisters before super.onDestroy so that handleEvent is not called for a finished
		// screen.
		if (broadcastManager != null && mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}


	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void getExras() {

		groupinfo = getIntent().getParcelableExtra("groupinfo");
		role = getIntent().getStringExtra("role");
		// userList keeps this list itself, so later sorting and removals change it in place.
		userList = getIntent().getParcelableArrayListExtra("members");

		groupidstr = getIntent().getStringExtra("companyid");
	}

	/**
	 * Shows the list again, re-sorts userList, and builds the adapter on the first call (with note
	 * names from the application context) or reuses it afterwards. Because onCreate calls it,
	 * mRecyclerView and progressbar must already be bound.
	 */
	private void filllist() {

		log_w("filllist  --");

		mRecyclerView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		mRecyclerView.refreshSuccess();

		sortlist();

		if (adapter == null) {
			adapter = new CompanyMemberRecyclerAdapter(this, null, userList,
					0, 1);
			ArrayList<NoteName> namelist = getApplicationContext()
					.getnote_names();
			adapter.setnote_names(namelist);
			mRecyclerView.setAdapter(adapter);

		} else {
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * A null list, or one with fewer than two members, is left as is.
	 */
	private void sortlist() {
		if (userList == null || userList.size() < 2) {
			return;
		}

		// The index letter comes from the note nickname when one is set and falls back to the
		// nickname, so members sort by the name the user sees.
		for (SimpleUser item : userList) {
			String name = item.getnote_nickname();
			if (isNull(name)) {
				name = item.getNickname();
			}
			item.setCharindex(BaseUtil.getLetter(name));
		}

		// A higher admin_flag comes first, and ties go by ascending charindex. Example: flags 1
		// and 0 give -1 for the lhs with flag 1, so it leads; with equal flags, charindex "a"
		// against "b" gives -1, so "a" comes first.
		Collections.sort(userList, new Comparator<SimpleUser>() {

			@Override
			public int compare(SimpleUser lhs, SimpleUser rhs) {

				int i = 1;

				if (rhs.getadmin_flag() < lhs.getadmin_flag()) {
					i = -1;
				} else if (rhs.getadmin_flag() == lhs.getadmin_flag()) {
					if (rhs.getCharindex().compareTo(lhs.getCharindex()) > 0) {
						i = -1;
					} else if (rhs.getCharindex().compareTo(lhs.getCharindex()) >= 0) {
						i = 0;
					}
				}

				return i;

			}
		});

	}

	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult result) {
		request.getId();
	}

	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult result) {
		request.getId();

		// The server's message is shown only when it is non-empty; a failure without one stays
		// silent.
		if (!isNull(result.getMsg())) {
			ToastUtil.showLongToast(mContext, result.getMsg());
		}
	}

	@Override
	protected void callBackForGetDataFailed(int arg0, int arg1) {

		super.callBackForGetDataFailed(arg0, arg1);

	}

	@Override
	protected void findView() {
		super.findView();

		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		emptyView = (TextView) findViewById(R.id.emptyview);
		emptyLayout = findViewById(R.id.empty_layout);
		// The recycler switches to emptyLayout when it has no rows; setListener sets that layout's
		// text to the no-search-results string.
		mRecyclerView.setEmptyView(emptyLayout);
		
		title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
	}

	@Override
	protected void setListener() {

		hideTopTextShowEdit();
		exittxt.setHint("搜索");
		title.setText("未分配部门成员");

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupMenu();
			}
		});
		
		emptyView.setText(R.string.nosearch_content);
		right.setVisibility(View.GONE);
		mRecyclerView.setLoadingMoreEnabled(false);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		// A refresh hides the list and shows the spinner, then asks the application to fetch all
		// users. filllist then shows the list again at once and redraws it from the current
		// userList.
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			
			@Override
			public void onRefresh() {
				
				mRecyclerView.setVisibility(View.GONE);
				progressbar.setVisibility(View.VISIBLE);
				getApplicationContext().get_alluser();
				filllist();
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		exittxt.addTextChangedListener(watcher);
	}

	@Override
	protected void callBeforeDataBack(NetRequest request) {
		request.getId();
	}

	@Override
	protected void callAfterDataBack(NetRequest request) {
		request.getId();
		cancelProgressDialog();
	}


	/**
	 * Filtering runs on every character change, not only after editing ends.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};


	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			mPopupMenu.dimiss();

			deletemember();
		}
	};
	private View.OnClickListener moveMembersListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			mPopupMenu.dimiss();

			moveMember();
		}
	};

	private OptionPopupMenu_New mPopupMenu;

	private void showPopupMenu() {

		showPopupMenu_2();
	}

	private void showright() {

		if (!BaseUtil.isManager(role)) {
			right.setVisibility(View.GONE);
		} else {
			right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The menu is built once and reused. Option 1 moves members and option 2 marks them as
	 * departed; the popup drops below the right button, shifted up by 20 pixels.
	 */
	private void showPopupMenu_2() {
		if (mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(this, 2);
			mPopupMenu.setoptiontxt_1("移动成员");
			mPopupMenu.setoptiontxt_2("设置离职员工");
			mPopupMenu.setop1lisner(moveMembersListener);
			mPopupMenu.setop2lisner(deleteListener);
		}
		mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
	}

	/**
	 * Hands over the full userList with type 1. groupinfo and role go along, but unlike moveMember
	 * the company id does not.
	 */
	private void deletemember() {
		Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
		intent.putExtra("groupinfo", groupinfo);
		intent.putParcelableArrayListExtra("members", userList);
		intent.putExtra("type", 1);
		intent.putExtra("role", role);
		startActivity(intent);

	}

	/**
	 * Same hand-off as deletemember, but with type 5 and the company id added.
	 */
	private void moveMember() {

		Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
		intent.putParcelableArrayListExtra("members", userList);
		intent.putExtra("type", 5);
		intent.putExtra("groupinfo", groupinfo);
		intent.putExtra("companyid", groupidstr);
		intent.putExtra("role", role);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	private void filterData(String filterStr) {
		
		
		filterDateList = new ArrayList<SimpleUser>();
		filterDateList.clear();
		
		// With no members the adapter is left untouched and the method returns early.
		if (userList == null || userList.size() == 0) {
			showfilter = false;
			return;
		} else {
			if (TextUtils.isEmpty(filterStr)) {
				filterDateList = userList;
				showfilter = false;
			} else {
				// A member matches when its note nickname or nickname contains the query as typed,
				// or when the first letter of its charindex starts with the lowercased query. For
				// example, the query "Z" checks that letter against "z".
				for (SimpleUser sortModel : userList) {
					String name = sortModel.getNickname();
					String letter = BaseUtil.getfirstLetter(sortModel.getCharindex());
					String remarks = sortModel.getnote_nickname();
					
					if ((remarks != null && remarks.contains(filterStr)) || name.indexOf(filterStr.toString()) != -1 || letter.startsWith(filterStr.toString()
							.toLowerCase())) {
						filterDateList.add(sortModel);
					}
				}
				showfilter = true;
			}
		}
		// adapter is null until filllist has run; in that case the filtered list is built but not
		// shown.
		if(adapter!=null){
			adapter.setList(filterDateList);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void noNetWork() {
		
		super.noNetWork();
		
		// Marks the pending pull-to-refresh as failed after the base class has handled the missing
		// network.
		mRecyclerView.refreshFail();
	}
}
