/*
 * Lists nearby teams and companies for the user to join, fetched page by page from a "nearby" web
 * service using longitude and latitude. When a fresh location is needed, onCreate asks for
 * fine-location permission, starts locating and waits for a location broadcast; otherwise it
 * reuses the stored position. Each fetch is request 172, and its "refresh" or "loadmore"
 * description tells the success and failure callbacks whether to replace or append to the shared
 * nearusers list before fill_list redraws the adapter. Row taps open a group's page, the add
 * button opens verification, and a tap on the failed empty view asks for the permission again.
 */
package org.lanvavo.dingoa.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ProgressBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.NearbyTeamRecyclerAdapter;
import org.lanvavo.dingoa.entity.NearGroup;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class JoinTeamActivity extends BaseCompatActivity {
	private XRecyclerView mRecyclerView;
	private NearbyTeamRecyclerAdapter nearadapter;
	private ProgressBar progressBar;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	/**
	 * One-based page sent to the server; reset to 1 on refresh and raised before each load-more.
	 */
	private int current_page = 1;
	private boolean mloc_fail = false;
	/**
	 * Backing list shared with the adapter; a refresh clears and refills it, a load-more appends
	 * to it.
	 */
	private ArrayList<NearGroup> nearusers = new ArrayList<>();
	/**
	 * Coordinates as strings from getPosition, sent as the lng and lat request parameters.
	 */
	private String lng, lat;
	private boolean mloc_ing, regetloc;
	private View search, create, close;
	private int companyNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addlianxi_dlg);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setPullRefreshEnabled(false);
		// When true, a fresh fix is requested and its result arrives through the location
		// broadcast; the flag is kept because onDestroy must know whether a receiver was
		// registered.
		regetloc = this.getApplicationContext().maybegetlocation();
		if (regetloc) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PERMISSION_GRANTED) {
				// Request code 100 is matched in onRequestPermissionsResult, which starts locating
				// when the permission is granted.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
			} else {
				this.getApplicationContext().nowgetlocation();
			}
			mFilter = new IntentFilter("org.lanvavo.dingoa.location");
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleEvent(intent);
				}
			};
			// Registered only in this branch, so onDestroy unregisters only when regetloc is true.
			registerReceiver(mReceiver, mFilter);
		} else {
			lng = getPosition().getLng();
			lat = getPosition().getLat();
			// A longitude starting with "0" is treated as no usable stored position: the spinner
			// is hidden and the list is shown with load-more off, without querying the server.
			if (lng.startsWith("0")) {
				progressBar.setVisibility(View.GONE);
				locfailed();
			} else {
				getlistdata("refresh");
			}
		}
		// The first call creates and attaches the adapter; nearadapter is then used directly by
		// onRequestPermissionsResult, callAfterDataBack and the click listeners.
		fill_list();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 100) {
			// An empty grantResults array, which Android can deliver when the request is
			// cancelled, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
				this.getApplicationContext().nowgetlocation();
			} else {
				mloc_fail = true;
				progressBar.setVisibility(View.GONE);
				locfailed();
				// Type 1 marks the empty view as failed, which makes qrcodeclicklistener ask for
				// the permission again on tap.
				nearadapter.setType(1);
			}
		} else if (requestCode == 101) {
			// Code 101 opens the scanning screen when granted and shows a toast when denied.
			if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
				//用户允许改权限，0是允许，-1是拒绝
				Intent nextscan=new Intent(mContext,CaptureActivity.class);
				mContext.startActivity(nextscan);
			} else {
				ToastUtil.showToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!!");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	private void handleEvent(Intent intent) {
		// Only the location action is handled; the filter registered in onCreate uses the same
		// string.
		if ("org.lanvavo.dingoa.location".equals(intent.getAction())) {
			mloc_ing = false;
			// A missing success extra defaults to false, so it is handled as a failed fix.
			if (intent.getBooleanExtra("success", false)) {
				lng = getPosition().getLng();
				lat = getPosition().getLat();
				getlistdata("refresh");
			} else {
				mloc_fail = true;
				progressBar.setVisibility(View.GONE);
				locfailed();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (regetloc)
			unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	protected boolean onKeyBack() {
		// Records an analytics event before closing; returning true marks the back key as handled.
		BaseUtil.setUmengEvent(mappContext, "regist_joingroup_back");
		this.finish();
		return true;
	}
	
	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	@Override
	protected void findView() {
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mRecyclerView = (XRecyclerView) findViewById(R.id.listview);
		search = findViewById(R.id.search);
		create = findViewById(R.id.create);
		close = findViewById(R.id.close);
	}
	
	@Override
	protected void getExras() {
		// Defaults to 0 when the caller passed no companyNum; it is forwarded to the adapter and
		// to the search screen.
		companyNum = mIntent.getIntExtra("companyNum", 0);
	}
	
	@Override
	protected void setListener() {
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				// A refresh starts again from page 1 and replaces the whole list.
				current_page = 1;
				getlistdata("refresh");
			}
			
			@Override
			public void onLoadMore() {
				// Raised before the request is sent; callBackForServerFailed lowers it again when
				// the load fails.
				current_page++;
				getlistdata("loadmore");
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				JoinTeamActivity.this.finish();
			}
		});
		create.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent nextscan = new Intent(mContext, CreateCompany1Activity.class);
				JoinTeamActivity.this.startActivity(nextscan);
				JoinTeamActivity.this.finish();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, SearchGroupActivity.class);
				intent.putExtra("companyNum", companyNum);
				mContext.startActivity(intent);
				JoinTeamActivity.this.finish();
			}
		});
	}
	
	private void getlistdata(String loadType) {
		String getaddress = addCompanyWebService("nearby");
		HashMap<String, String> params = new HashMap<>();
		params.put("dx_get", "1");
		params.put("page", String.valueOf(current_page));
		params.put("lng", lng);
		params.put("lat", lat);
		// Id 172 routes the reply to the callbacks below, and loadType travels as the request
		// description so they can tell a refresh from a load-more; each JSON item is parsed into a
		// NearGroup.
		getDataFromServer_OAuth(new NetRequest(172, getaddress, params, loadType) {
			@Override
			public Object parse(JSONObject d) throws WrappedException {
				return new GResult<NearGroup>(d) {
					@Override
					public NearGroup parse(JSONObject d) throws WrappedException {
						return new NearGroup(d);
					}
				};
			}
		});
	}
	
	@Override
	protected void callBeforeDataBack(NetRequest request) {
		switch (request.getId()) {
		
		}
	}
	
	@Override
	protected void callAfterDataBack(NetRequest request) {
		switch (request.getId()) {
			// Runs after either outcome of request 172: it hides the initial spinner and sets the
			// adapter's empty type back to 0.
			case 172:
				progressBar.setVisibility(View.GONE);
				nearadapter.setType(0);
				break;
		}
	}
	
	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult result) {
		switch (request.getId()) {
			case 172:
				GResult<NearGroup> nlResult = (GResult<NearGroup>) result;
				ArrayList<NearGroup> arr = nlResult.getObjects();
				// A refresh replaces the list; a load-more appends only non-empty pages.
				if ("refresh".equals(request.getDescription())) {
					nearusers.clear();
					nearusers.addAll(arr);
					mRecyclerView.refreshComplete();
				} else {
					mRecyclerView.loadMoreComplete();
					if (arr.size() > 0) {
						nearusers.addAll(arr);
					}
				}
				fill_list();
				// A full page means more may follow: with a page size of 20, a reply of 20 items
				// leaves load-more on, while 12 items turns it off.
				if (arr.size() >= getSysInitInfo().getSys_pagesize()) {
					mRecyclerView.setLoadingMoreEnabled(true);
				} else {
					mRecyclerView.setLoadingMoreEnabled(false);
				}
				break;
		}
	}
	
	private void fill_list() {
		// The adapter is built once, together with its three listeners; later calls only hand it
		// the list and notify it.
		if (nearadapter == null) {
			nearadapter = new NearbyTeamRecyclerAdapter(mContext, nearusers, companyNum);
			nearadapter.isShowFirstHead(false);
			mRecyclerView.setAdapter(nearadapter);
			nearadapter.setaddlisener(addlistener_2);
			nearadapter.setitemlisener(itemlistener);
			nearadapter.setqrlisener(qrcodeclicklistener);
		} else {
			nearadapter.setList(nearusers);
			nearadapter.notifyDataSetChanged();
		}
		mRecyclerView.setVisibility(View.VISIBLE);
	}
	
	private View.OnClickListener addlistener_2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The adapter stores each row's NearGroup as the clicked view's tag.
			NearGroup nearGroup = (NearGroup) v.getTag();
			InviteToTeam(nearGroup);
			HashMap<String, String> map = new HashMap<>();
			map.put("entry", "nearby_workgroup");
			MobclickAgent.onEvent(mContext, "linkman_join_workgroup", map);
		}
	};
	
	/**
	 * 列表选项监听
	 */
	private View.OnClickListener itemlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NearGroup nearGroup = (NearGroup) v.getTag();
			// Only types 0 and 2 are handled; a tap on any other group type does nothing.
			switch (nearGroup.getGroup_type()) {
				case 0://老工作组
					JoinOldGroup(nearGroup);
					break;
				case 2://企业
					JoinCompany(nearGroup);
					break;
				default:
					break;
			}
		}
	};
	
	private void locfailed() {
		// Shows the current list, which may be empty, and turns off load-more, since no page can
		// be fetched without coordinates.
		fill_list();
		mRecyclerView.setLoadingMoreEnabled(false);
	}
	
	//点击二维码的执行行为
	private View.OnClickListener qrcodeclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the failure state 1 reacts: it repeats permission request 100 and sets type 2,
			// which moves the empty view out of state 1.
			int type = nearadapter.getEmptyType();
			if (type == 1) {   //失败行为
				ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
				nearadapter.setType(2);
			}
		}
	};
	
	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult result) {
		switch (request.getId()) {
			case 172:
				ToastUtil.showLongToast(mappContext, result.getMsg());
				if ("refresh".equals(request.getDescription())) {
					// A failed refresh is reported to the list view, which ends its refreshing
					// state.
					mRecyclerView.refreshFail();
				} else {
					// A failed load-more keeps its page number so the same page is asked for again.
					current_page--;
					mRecyclerView.loadMoreComplete();
				}
				break;
		}
	}
	
	/**
	 * Opens the verification screen with origin 5 and the group's type, then finishes, so pressing
	 * back does not return to this list.
	 */
	public void InviteToTeam(NearGroup nearGroup) {
		Intent intent = new Intent(mappContext, VerifyPersionActivity.class);
		intent.putExtra("bgroup", true);
		intent.putExtra("uid", nearGroup.getid());
		intent.putExtra("origin", 5);
		intent.putExtra("type", nearGroup.getGroup_type());
		startActivity(intent);
		finish();
	}
	
	private void JoinOldGroup(NearGroup nearGroup) {
		// A group already joined ("1") opens its home page; otherwise the preview page receives
		// the details needed to show the group, marked as coming from the nearby-team list.
		if ("1".equals(nearGroup.getis_added())) {
			Intent intent = new Intent(mappContext, GroupHomePageActivity.class);
			intent.putExtra("groupnamestr", nearGroup.getgroup_name());
			intent.putExtra("groupidstr", nearGroup.getid());
			startActivity(intent);
		} else {
			Intent intent = new Intent(mappContext, GroupPageActivity2.class);
			intent.putExtra("groupavatorstr", nearGroup.getgroup_avatar());
			intent.putExtra("groupnamestr", nearGroup.getgroup_name());
			intent.putExtra("groupidstr", nearGroup.getid());
			intent.putExtra("groupcode", nearGroup.getgroup_code());
			intent.putExtra("grouppositionstr", nearGroup.getlocation());
			intent.putExtra("groupavatar_large", nearGroup.getgroup_avatar_large());
			intent.putExtra("fromstr", getResources().getString(R.string.near_team));// 来自哪儿的字符串
			intent.putExtra("fromtype", 2);
			startActivity(intent);
		}
		HashMap<String, String> map = new HashMap<>();
		map.put("entry", "nearby_workgroup");
		MobclickAgent.onEvent(mContext, "linkman_join_workgroup", map);
	}
	
	private void JoinCompany(NearGroup nearGroup) {
		// Same split as JoinOldGroup, but it also passes the group type and, to the preview page,
		// the attestation status; no analytics event is sent here.
		if ("1".equals(nearGroup.getis_added())) {
			Intent intent = new Intent(mappContext, GroupHomePageActivity.class);
			intent.putExtra("groupnamestr", nearGroup.getgroup_name());
			intent.putExtra("groupidstr", nearGroup.getid());
			intent.putExtra("type", nearGroup.getGroup_type());
			startActivity(intent);
		} else {
			Intent intent = new Intent(mappContext, GroupPageActivity2.class);
			intent.putExtra("groupavatorstr", nearGroup.getgroup_avatar());
			intent.putExtra("groupnamestr", nearGroup.getgroup_name());
			intent.putExtra("groupidstr", nearGroup.getid());
			intent.putExtra("groupcode", nearGroup.getgroup_code());
			intent.putExtra("grouppositionstr", nearGroup.getlocation());
			intent.putExtra("groupavatar_large", nearGroup.getgroup_avatar_large());
			intent.putExtra("fromstr", getResources().getString(R.string.near_team));// 来自哪儿的字符串
			intent.putExtra("fromtype", 2);
			intent.putExtra("type", nearGroup.getGroup_type());
			intent.putExtra( "groupAttestation_status",nearGroup.getAttestation_status());
			startActivity(intent);
		}
	}
}
