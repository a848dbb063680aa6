/*
 * Shows a searchable, selectable list of users or groups inside the user picker, driven by data
 * and flags pushed in by its host. Setters and the fragment arguments fill the state; fillList or
 * refresh then hand it to a single UserSelectAdapter, which is created once and afterwards only
 * given new lists. Typing filters users or groups into separate search lists, and a local
 * broadcast about selection changes updates each group's selectedIds and the select-all button.
 * Selection events from the adapter and row clicks are forwarded to the host activity, which must
 * implement SelectCallback.
 */
package com.brirobex.selectuser.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.selectuser.R;
import com.brirobex.selectuser.adapter.UserSelectAdapter;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.callback.SelectCallback;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashSet;

import xtom.frame.XtomFragment;

public class SelMemberFragment extends XtomFragment implements TextWatcher, SelectCallback {

	/** 用户 */
	private ArrayList<DdUser> users, selectedUsers;

	/** 群组 */
	private ArrayList<DdGroup> groups;

	/**
	 * filterUids go to the adapter as filter ids and also count as already chosen in the
	 * select-all check; selectedUids go to it as exclude ids.
	 */
	private ArrayList<String> filterUids, selectedUids;

	/**
	 * Read from the list_type argument and passed to the adapter only when it is created.
	 */
	private int listType = 0;

	/**
	 * Maximum selection count from the arguments; the select-all button is shown only when it is
	 * above 1.
	 */
	private int maxSelectNum;

	/**
	 * firstLoad comes from the first argument; with it set and no data yet, onCreate skips filling
	 * the list.
	 */
	private boolean createTeam = false, selectGroup, firstLoad;

	private XRecyclerView listView;

	private EditText searchEdit;

	private TextView emptyText;

	private ImageButton leftButton;

	/** 标题 */
	private TextView titleView;

	/** 右上角按钮 */
	private TextView rightTextView;

	private ImageView titleLine;

	private View searchRoot, emptyLayout;

	private ProgressBar progressBar;

	private String title, keyword, filterSelection, maxSelectToast;

	/**
	 * groupMemberIds caches the open group's member ids minus filterUids, built once on first use.
	 * selectedGroupIds holds entries compared against group names in isGroupSelected.
	 */
	private ArrayList<String> selectedUserIds, groupMemberIds, selectedGroupIds;

	private boolean hideInactive;

	private OnClickListener leftClickListener, extraClickListener;

	/** 当前正在看的群组 */
	private DdGroup group;

	private UserSelectAdapter adapter;

	private SelectCallback selectCallback;

	private IntentFilter changeFilter;

	private BroadcastReceiver changeReceiver;

	/**
	 * allGroupUsers is fetched from the host once and reused for every search; searchUsers and
	 * searchGroups are cleared and refilled for each keyword.
	 */
	private ArrayList<DdUser> allGroupUsers, searchUsers;

	private ArrayList<DdGroup> searchGroups;

	/**
	 * Compared with the count of selected plus filtered ids to decide whether everything is
	 * selected.
	 */
	private int totalUserCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; listView is used right after, so findView must
		// have bound it by then.
		setContentView(R.layout.frag_selmember_sel);
		super.onCreate(savedInstanceState);
		LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(getActivity());
		linearlayoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
		listView.setLayoutManager(linearlayoutmanager);
		log_w("onSaveInstanceState =" + (savedInstanceState != null ? savedInstanceState.getBoolean("onSaveInstanceState", false) : false));

		// Fills only when data is present or this is not flagged as a first load; otherwise the
		// list stays empty until refresh is called.
		if (!firstLoad || groups != null || users != null) {
			fillList();
		}

		changeFilter = new IntentFilter("com.brirobex.selectuser.changesel");
		changeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleSelChange(intent);
			}
		};
		// Registered here and unregistered in onDestroy, so the list tracks selection changes
		// broadcast by other views for the fragment's whole life.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeReceiver, changeFilter);
		updateSelectAllButton();
	}

	/** userview改变选中事件 */
	private void handleSelChange(Intent intent) {
		// A single ddUser extra takes precedence; the ddUsers list is used only when no single
		// user came. The add flag defaults to false, meaning removal.
		if ("com.brirobex.selectuser.changesel".equals(intent.getAction())) {
			ArrayList<DdUser> usrList = intent.getParcelableArrayListExtra("ddUsers");
			DdUser u = intent.getParcelableExtra("ddUser");
			boolean isAdd = intent.getBooleanExtra("add", false);
			if (u != null) {
				updateGroupsForUser(isAdd, u);
			} else if (usrList != null) {
				updateGroupsForUsers(isAdd, usrList);
			}
			// Button and rows are refreshed after every change so both reflect the new
			// selectedIds.
			updateSelectAllButton();
			log_w("com.brirobex.selectuser.changesel ---");
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** 更新成员 */
	private void updateGroupsForUser(boolean isAdd, DdUser u) {
		// Each group that lists the user among its members gets the user's id added to or removed
		// from its selectedIds; the set is created only on add, while removal works on the set
		// already there.
		if (groups != null && groups.size() > 0) {
			for (DdGroup g : groups) {
				HashSet<String> set = g.getMemberIds();
				if (set != null && set.size() > 0 && set.contains(u.getId())) {
					if (isAdd) {
						HashSet<String> selectedIds = g.getSelectedIds();
						if (selectedIds == null) {
							selectedIds = new HashSet<String>();
							g.setSelectedIds(selectedIds);
						}
						selectedIds.add(u.getId());
					} else {
						g.getSelectedIds().remove(u.getId());
					}
				}
			}
		}
	}

	/** 更新群 */
	private void updateGroupsForUsers(boolean isAdd, ArrayList<DdUser> list) {
		// Same per-group update as updateGroupsForUser, applied to every user in the list; groups
		// without member ids are skipped.
		if (list == null || list.size() == 0) {
			return;
		}
		if (groups == null || groups.size() <= 0) {
			return;
		}
		for (DdGroup g : groups) {
			HashSet<String> set = g.getMemberIds();
			if (set == null || set.size() <= 0) {
				continue;
			}
			for (DdUser u2 : list) {
				if (set.contains(u2.getId())) {
					if (isAdd) {
						HashSet<String> selectedIds = g.getSelectedIds();
						if (selectedIds == null) {
							selectedIds = new HashSet<String>();
							g.setSelectedIds(selectedIds);
						}
						selectedIds.add(u2.getId());
					} else {
						g.getSelectedIds().remove(u2.getId());
					}
				}
			}
		}
	}

	public void setSelectedUsers(ArrayList<DdUser> selectedUsers) {
		this.selectedUsers = selectedUsers;
	}

	public void setGroups(ArrayList<DdGroup> groups) {
		this.groups = groups;
	}

	public void setUsers(ArrayList<DdUser> users) {
		this.users = users;
	}

	public void setGroup(DdGroup group) {
		this.group = group;
	}

	public void setTotalUserCount(int totalUserCount) {
		this.totalUserCount = totalUserCount;
	}

	/** 刷新列表 */
	public void refresh() {
		// With neither list set there is nothing to show, so only the button state is refreshed.
		if (groups != null || users != null) {
			fillList();
		}
		updateSelectAllButton();
	}

	public void setSelectedUids(ArrayList<String> selectedUids) {
		this.selectedUids = selectedUids;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement SelectCallback; any other activity makes this cast throw
		// ClassCastException.
		this.selectCallback = (SelectCallback) activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("onSaveInstanceState", true);
		log_w("onSaveInstanceState ");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onDestroy() {
		// Pairs the registration in onCreate, and detaches this fragment as the search box's text
		// watcher.
		if (changeReceiver != null) {
			LocalBroadcastManager.getInstance(mappContext).unregisterReceiver(changeReceiver);
		}
		searchEdit.removeTextChangedListener(this);
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void fillList() {
		log_w("filllist  --");
		progressBar.setVisibility(View.GONE);
		updateAdapter();
		listView.refreshComplete();
	}

	/** 更新列表适配器 */
	private void updateAdapter() {
		// Counts users plus groups; with none, the search box becomes invisible, keeping its
		// space, and the title line shows instead.
		int allSize = (users == null ? 0 : users.size()) + (groups == null ? 0 : groups.size());
		if (allSize == 0) {
			titleLine.setVisibility(View.VISIBLE);
			searchRoot.setVisibility(View.INVISIBLE);
		} else {
			titleLine.setVisibility(View.GONE);
			searchRoot.setVisibility(View.VISIBLE);
		}
		// Filters, limits, listeners and the empty view are applied only here, on first creation;
		// later calls just swap the user and group lists and redraw.
		if (adapter == null) {
			adapter = new UserSelectAdapter(getActivity(), users, groups, listType);
			if (filterUids != null) {
				adapter.setFilterIds(filterUids);
			}
			if (selectedUids != null) {
				adapter.setExcludeIds(selectedUids);
			}
			if (!isNull(filterSelection)) {
				adapter.setQuery(filterSelection);
			}
			adapter.setMaxSelect(maxSelectNum);
			if (!isNull(maxSelectToast)) {
				adapter.setLimitMessage(maxSelectToast);
			}

			adapter.setHideRight(selectGroup);
			adapter.setOnlyMembers(hideInactive);
			adapter.setSelectedUsers(selectedUsers);
			adapter.setSelectListener(this);
			adapter.setHeadClickListener(emptyClickListener);
			adapter.setUserClickListener(oneUserClickListener);

			listView.setEmptyView(emptyLayout);
			adapter.setGroupClickListener(extraClickListener);
			listView.setAdapter(adapter);
		} else {
			adapter.setUsers(users);
			adapter.setGroups(groups);
			adapter.notifyDataSetChanged();
		}
	}

	/** 更新适配器 */
	private void updateSearchAdapter() {
		// If the adapter already exists, the usual case once fillList has run, only the search
		// lists are swapped in; the creation branch is reached only when a search comes before any
		// fill.
		if (adapter == null) {
			adapter = new UserSelectAdapter(getActivity(), searchUsers, searchGroups, listType);
			if (filterUids != null) {
				adapter.setFilterIds(filterUids);
			}
			if (selectedUids != null) {
				adapter.setExcludeIds(selectedUids);
			}
			if (!isNull(filterSelection)) {
				adapter.setQuery(filterSelection);
			}
			adapter.setMaxSelect(maxSelectNum);
			if (!isNull(maxSelectToast)) {
				adapter.setLimitMessage(maxSelectToast);
			}
			adapter.setOnlyMembers(hideInactive);
			adapter.setSelectedUsers(selectedUsers);
			adapter.setSelectListener(this);
			adapter.setHeadClickListener(emptyClickListener);
			adapter.setUserClickListener(oneUserClickListener);

			adapter.setGroupClickListener(extraClickListener);
			listView.setAdapter(adapter);
		} else {
			adapter.setUsers(searchUsers);
			adapter.setGroups(searchGroups);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void findView() {
		listView = (XRecyclerView) rootView.findViewById(R.id.teammember_listview);
		progressBar = (ProgressBar) rootView.findViewById(R.id.teammember_progress);
		leftButton = (ImageButton) rootView.findViewById(R.id.button_title_left);
		rightTextView = (TextView) rootView.findViewById(R.id.txt_title_right);
		titleView = (TextView) rootView.findViewById(R.id.title_txt);
		titleLine = (ImageView) rootView.findViewById(R.id.titleline);
		searchEdit = (EditText) rootView.findViewById(R.id.exittxt);
		searchRoot = rootView.findViewById(R.id.search_rootlay);
		emptyText = (TextView) rootView.findViewById(R.id.emptyview);
		emptyLayout = rootView.findViewById(R.id.emptylay);
	}

	@Override
	protected void addTokenManager() {

	}

	@Override
	protected void callBeforeDataBack(xtom.frame.net.NetRequest requestT) {

	}

	@Override
	protected void callAfterDataBack(xtom.frame.net.NetRequest requestT) {

	}

	@Override
	protected void callBackForGetDataSuccess(xtom.frame.net.NetRequest requestT, Object object) {

	}

	@Override
	protected void setListener() {

		// Arguments are read here, so flags such as firstLoad and maxSelectNum hold their values
		// only after this runs; without arguments the field defaults stay.
		if (getArguments() != null) {
			listType = getArguments().getInt("list_type", 0);
			createTeam = getArguments().getBoolean("creat_team", false);
			title = getArguments().getString("titlestr");
			filterUids = getArguments().getStringArrayList("filterUidList");
			filterSelection = getArguments().getString("filter_sel_str");
			hideInactive = getArguments().getBoolean("hide_noactive", false);
			maxSelectNum = getArguments().getInt("maxnum", 0);
			maxSelectToast = getArguments().getString("maxnum_toast");
			selectGroup = getArguments().getBoolean("sel_group", false);
			firstLoad = getArguments().getBoolean("first", false);
		}
		if (maxSelectNum > 1) {
			rightTextView.setVisibility(View.VISIBLE);
		} else {
			rightTextView.setVisibility(View.GONE);
		}
		// Title priority: the group's alias, else its id; with no group, the title argument or
		// empty text.
		if (group != null) {
			String alias = group.getAlias();
			if (!TextUtils.isEmpty(alias)) {
				titleView.setText(alias);
			} else {
				titleView.setText(group.getGroupId());
			}
		} else {
			if (!isNull(title)) {
				titleView.setText(title);
			} else {
				titleView.setText("");
			}
		}
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before delegating; leftClickListener must have been set
				// through setLeftClickListener before the first click.
				hideKeyboard();
				leftClickListener.onClick(v);
			}
		});
		rightTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's own label is the toggle state: showing 全选 selects the whole group,
				// any other label deselects it. With no group open, null is passed on to the host.
				if ("全选".equals(rightTextView.getText().toString())) {
					allselGroup(true, group);
				} else {
					allselGroup(false, group);
				}
			}
		});
		listView.setPullRefreshEnabled(false);
		listView.setLoadingMoreEnabled(false);
		searchEdit.addTextChangedListener(this);
	}

	/** 更新全选按钮 */
	private void updateSelectAllButton() {
		// Checks run in order and the first that fails hides the button: some data present,
		// maxSelectNum above 1, and no search keyword, since select-all is not offered on search
		// results.
		if (groups == null && users == null) {
			rightTextView.setVisibility(View.GONE);
			return;
		} else {
			if (maxSelectNum > 1) {
				rightTextView.setVisibility(View.VISIBLE);
			} else {
				rightTextView.setVisibility(View.GONE);
				return;
			}
		}
		/** 如果是搜索框取消图 */
		if (!TextUtils.isEmpty(keyword)) {
			rightTextView.setVisibility(View.GONE);
			return;
		}
		if (group != null) {
			// Example: members {a, b, c} with filterUids [c] give the cache [a, b]; it is not
			// rebuilt later, even if the group's members change.
			if (groupMemberIds == null) {
				groupMemberIds = new ArrayList<String>();
				groupMemberIds.addAll(group.getMemberIds());
				if (filterUids != null && filterUids.size() > 0) {
					groupMemberIds.removeAll(filterUids);
				}
			}
			HashSet<String> selectedIds = group.getSelectedIds();
			// With nothing selected or no eligible members, the label offers select-all and the
			// group's name is dropped from selectedGroupIds.
			if (selectedIds == null || groupMemberIds == null || groupMemberIds.size() <= 0 || selectedIds.size() <= 0) {
				setSelectAllText(false);
				if (isGroupSelected()) {
					selectedGroupIds.remove(group.getGroupName());
				}
			} else {
				// Continuing the example, selectedIds {a, b} covers [a, b], yet the label switches
				// to 取消全选 only if the group is also marked in selectedGroupIds; a partial
				// selection unmarks it.
				if (selectedIds.containsAll(groupMemberIds)) {
					if (isGroupSelected()) {
						setSelectAllText(true);
					} else {
						setSelectAllText(false);
					}
				} else {
					setSelectAllText(false);
					if (isGroupSelected()) {
						selectedGroupIds.remove(group.getGroupName());
					}
				}
			}
		} else {
			// The list is rebuilt on each call. Example: 3 selected users and 2 filter ids give 5;
			// with totalUserCount 5 the label turns to 取消全选. An id present in both sources is
			// counted twice, since this is a list.
			if (selectedUserIds == null) {
				selectedUserIds = new ArrayList<String>();
			} else {
				selectedUserIds.clear();
			}
			if (selectedUsers != null && selectedUsers.size() > 0) {
				for (DdUser ddUser : selectedUsers) {
					selectedUserIds.add(ddUser.getId());
				}
			}
			if (filterUids != null && filterUids.size() > 0) {
				selectedUserIds.addAll(filterUids);
			}
			if (selectedUserIds.size() == totalUserCount) {
				rightTextView.setText("取消全选");
				rightTextView.setTextColor(Color.GRAY);
			} else {
				rightTextView.setText("全选");
				rightTextView.setTextColor(0xFF2DC4B9);
			}
		}
	}

	/**
	 * 设置全选文字
	 */
	private void setSelectAllText(boolean isAll) {
		if (isAll) {
			rightTextView.setText("取消全选");
			rightTextView.setTextColor(Color.GRAY);
		} else {
			rightTextView.setText("全选");
			rightTextView.setTextColor(0xFF2DC4B9);
		}
	}

	/** 判断当前群组是否选中 */
	private boolean isGroupSelected() {
		// Matches the open group's name against each entry; with no group open the key is "0".
		String groupId = group != null ? group.getGroupName() : "0";
		if (selectedGroupIds != null && selectedGroupIds.size() > 0) {
			for (String string : selectedGroupIds) {
				if (groupId.equals(string)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 一键全选组 目前是一键全选组 如果不是组 则为全选用户
	 */
	@Override
	public boolean allselGroup(boolean areallselect, DdGroup args_ddGroup) {
		// Forwards to the host activity and returns its answer unchanged to whichever caller
		// asked.
		return selectCallback.allselGroup(areallselect, args_ddGroup);
	}

	/** 一个用户被选中 */
	@Override
	public void oneUserSel(boolean isselect, int args_allSelUserCount, DdUser args_ddUser) {
		selectCallback.oneUserSel(isselect, args_allSelUserCount, args_ddUser);
	}

	public void setExtraClickListener(OnClickListener clickListener) {
		this.extraClickListener = clickListener;
	}

	public void setLeftClickListener(OnClickListener leftClickListener) {
		this.leftClickListener = leftClickListener;
	}

	public void setSelectedGroupIds(ArrayList<String> selectedGroupIds) {
		this.selectedGroupIds = selectedGroupIds;
	}

	/** 点击群聊框 */
	private OnClickListener emptyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	private OnClickListener oneUserClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each user row carries its DdUser as the view tag; the user is appended to
			// selectedUsers, so that list must be set, and the host is told with a count of 0.
			DdUser ddUser = (DdUser) v.getTag();
			selectedUsers.add(ddUser);
			selectCallback.oneUserSel(true, 0, ddUser);
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every keystroke reruns the filter on the full text; groups are searched in group mode,
		// users otherwise, and the button is then hidden or restored by the keyword check.
		keyword = s.toString();
		if (selectGroup) {
			filterGroups();
		} else {
			filterUsers();
		}
		updateSelectAllButton();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void filterUsers() {
		// The host must be SelUserActivity; its user list for this group is fetched once and
		// reused for later keywords.
		if (allGroupUsers == null) {
			allGroupUsers = ((SelUserActivity) getActivity()).getAllGroupUsers(group, true);
		}
		if (allGroupUsers == null || allGroupUsers.size() == 0) {
			return;
		}
		// An empty keyword returns to the full list through updateEmptyView instead of searching.
		if (TextUtils.isEmpty(keyword)) {
			updateEmptyView();
			return;
		}
		if (searchUsers == null) {
			searchUsers = new ArrayList<DdUser>();
		} else {
			searchUsers.clear();
		}
		if (allGroupUsers != null && allGroupUsers.size() > 0) {
			for (DdUser u : allGroupUsers) {
				String uid = u.getUid();
				String userNo = "";
				if (!TextUtils.isEmpty(u.getUserNo())) {
					userNo = u.getUserNo().toLowerCase();
				}
				String alias = u.getAlias();
				// Alias and uid are matched case-sensitively; userNo is lowercased first, so its
				// contains check needs a lowercase keyword while the startsWith check lowercases
				// the keyword. Example: keyword AB with userNo AB12 fails contains("AB") on "ab12"
				// but passes startsWith("ab").
				if ((alias != null && alias.contains(keyword)) || uid.contains(keyword) || userNo.contains(keyword) || uid.indexOf(keyword.toString()) != -1 || userNo.startsWith(keyword.toString().toLowerCase())) {
					searchUsers.add(u);
				}
			}
		}
		updateEmptyView();
	}

	private void filterGroups() {
		if (TextUtils.isEmpty(keyword)) {
			updateEmptyView();
			return;
		}
		if (searchGroups == null) {
			searchGroups = new ArrayList<DdGroup>();
		} else {
			searchGroups.clear();
		}
		// groups must be non-null here, as group mode expects. The loop variable hides the field
		// group.
		for (DdGroup group : groups) {
			String id = group.getGroupId();
			// Assumes every group has a non-null id; a null one would throw here.
			String desc = group.getDescription() != null ? group.getDescription().toLowerCase() : "";
			String alias = group.getAlias();
			// Same rules as filterUsers, with the group id in place of the uid and the lowercased
			// description in place of the user number.
			if ((alias != null && alias.contains(keyword)) || id.contains(keyword) || desc.contains(keyword) || id.indexOf(keyword.toString()) != -1 || desc.startsWith(keyword.toString().toLowerCase())) {
				searchGroups.add(group);
			}
		}
		updateEmptyView();
	}

	private void updateEmptyView() {
		// Picks both the empty-state text and the data source: the full lists when the keyword is
		// empty, the search results otherwise.
		if (TextUtils.isEmpty(keyword)) {
			emptyText.setText("没有可以选择的成员～");
			emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.seluser_nouser, 0, 0);
			updateAdapter();
		} else {
			emptyText.setText("未找到结果，换个姿势再来~");
			emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_search, 0, 0);
			updateSearchAdapter();
		}
	}

	private void hideKeyboard() {
		// peekDecorView returns null when the window has no decor view yet, in which case there is
		// no window token to hide the keyboard from.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
