/*
 * Lists the task history for the user id passed in as userid, fetched from the
 * get_interact_task_list service. The request is sent once in onCreate and again on each
 * pull-to-refresh. Load-more is disabled, so every successful response replaces workinfos
 * entirely. Results land in callBackForServerSucess, which refills the list through filllistview,
 * while callAfterDataBack hides the progress bar and sets the empty text once no requests remain.
 * The search area hands the current list to SearchDataCollect before opening the search screen.
 */
package org.lanvavo.dingoa.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatUIContorlActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.AllWorkRecyclerAdapter;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.SearchDataCollect;
import org.lanvavo.dingoa.util.SearchLayoutController;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class HomeWorkActivity extends BaseCompatUIContorlActivity {
	
	private TextView title;
	private ImageButton back;
	private ImageButton right;
	
	private XRecyclerView mRecyclerView; // 要加载的listview
	private AllWorkRecyclerAdapter mAdapter; // listdata对应的adapter
	/**
	 * A single list shared with the adapter and the search screen; it is cleared and refilled in
	 * place rather than replaced.
	 */
	private ArrayList<WorkList> workinfos = new ArrayList<WorkList>();

	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	
	private String homeuserid;
	private String homeusername;
	private String daytxt;
	
	private ProgressBar progressBar;
	private TextView emptyview;
	
	private View search_lay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setElevation(0);
		
		// The first load goes through the same refresh path as pull-to-refresh.
		getlistdata("refresh");
		
		Calendar mCalendar = Calendar.getInstance();
		daytxt = BaseUtil.TransData(mCalendar);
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
	protected void findView() {
		super.findView();
		back = (ImageButton) this.findViewById(R.id.button_title_left);
		right = (ImageButton) this.findViewById(R.id.button_title_right);
		title = (TextView) this.findViewById(R.id.text_title);
		
		search_lay = findViewById(R.id.search_lay);
		
		mRecyclerView = (XRecyclerView) findViewById(R.id.list);
		progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
		emptyview = (TextView) this.findViewById(R.id.emptyview);
	}

	@Override
	protected void getExras() {
		homeuserid = mIntent.getStringExtra("userid");
		homeusername = mIntent.getStringExtra("username");
		
	}

	@Override
	protected void setListener() {
		
		title.setText(R.string.task_history);
		emptyview.setText("");
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes the title back button through onKeyBack, which finishes the activity.
				onKeyBack();
			}
		});
		
		right.setVisibility(View.GONE);
		
		search_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoSearch();
			}
		});
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				getlistdata("refresh");
			}

			@Override
			public void onLoadMore() {
			}
		});
		// Paging is off, so each request fetches the whole list.
		mRecyclerView.setLoadingMoreEnabled(false);
	}
	
	private void gotoSearch() {
		// The search screen gets the list through SearchDataCollect rather than the intent, so it
		// sees the list as last loaded.
		SearchDataCollect.getInstance().setWorkinfos(workinfos);
		Intent searchintent = new Intent(this, SearchTaskActivity.class);
		startActivity(searchintent);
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
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private void getlistdata(String gettype) {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("token", getToken());
		hm.put("uid", homeuserid);
		String url = addSysWebService("system_service.php?action=get_interact_task_list");
		// Id 203 ties this request to the 203 cases in the callbacks.
		NetRequest request = new NetRequest(203, url, hm, gettype) {
			@Override
			public Object parse(JSONObject json) throws WrappedException {
				MResult<WorkList> m = new MResult<WorkList>(json) {

					@Override
					public WorkList parse(JSONObject json)
							throws WrappedException {
						return new WorkList(json);
					}
				};
				return m;
			}
		};
		 
		getDataFromServer(request);
	}
	
	private void filllistview() {
		// Ends the pull-to-refresh indicator before redrawing.
		mRecyclerView.refreshSuccess();
		
		// The search bar is shown only when there is at least one task.
		boolean isVisibility = workinfos != null && !workinfos.isEmpty();
		
		SearchLayoutController.getInstance().setSearchLayoutVisibility(
				getWindow(), isVisibility);
		
		// The adapter is built once, on the first fill; later fills swap its data and notify it.
		if (mAdapter == null) {
			String userid = getUser_2().getId();
			mAdapter = new AllWorkRecyclerAdapter(mContext, workinfos, null, userid);
			mRecyclerView.setAdapter(mAdapter);
			setListEmptyView();
		} else {
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		}
		
		mRecyclerView.setVisibility(View.VISIBLE);
		mRecyclerView.loadmoreComplete();
	}

	protected void callBeforeDataBack(NetRequest req) {
		switch (req.getId()) {
		default:
			break;
		}
	}

	protected void callAfterDataBack(NetRequest req) {
		switch (req.getId()) {
		case 203:
			// Runs only when no network requests are pending; the empty text fills the
			// empty_rich_content format with the task history title.
			if (isNetTasksFinished()) {
				progressBar.setVisibility(View.GONE);
				emptyview.setText(String.format(
						getResources().getString(R.string.empty_rich_content),
						getResources().getString(R.string.task_history)));
				mRecyclerView.setVisibility(View.VISIBLE);
			}
			break;
	
		default:
			break;
		}
	}

	public void callBackForServerSucess(NetRequest req,	BaseResult baseResult) {
		
		switch (req.getId()) {
		case 203:
			MResult<WorkList> m = (MResult<WorkList>) baseResult;
			ArrayList<WorkList> objects = m.getObjects();
			// Clearing and then calling addAll keeps the same list object that the adapter and the
			// search collector hold.
			workinfos.clear();
			workinfos.addAll(objects);
			filllistview();
			break;
		}
		
	}

	public void callBackForServerFailed(NetRequest req, BaseResult baseResult) {
		switch (req.getId()) {
		case 203:
			ToastUtil.showLongToast(mContext, baseResult.getMsg());
			// Error code 172 still redraws the list, so the refresh indicator stops and the
			// current contents stay visible; other errors show the message and end the refresh as failed.
			if (172 == baseResult.getError_code()) {
				filllistview();
			} else {
				mRecyclerView.refreshFail();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void noNetWork() {
		super.noNetWork();
		// With no network the refresh is ended as failed, so the indicator stops.
		mRecyclerView.refreshFail();
	}
}
