/*
 * Lists job templates from the "positions/vacancies" service page by page, with keyword search,
 * and returns the chosen template to the caller as "selTemplate". It keeps two lists with their
 * own page counters: joblist and page for the plain list, joblist_search and page_search for
 * search results. Whether keyWord, the live edit box text, is empty decides which list and counter
 * a refresh, load-more, add or redraw uses. getTemplateList sends request 513 tagged "refresh" or
 * "loadmore". callBackForServerSucess clears the matching list on refresh, appends the page, and
 * filllist shows it through the one shared adapter.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatUIContorlActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.CompanyJobTemplateAdapter;
import org.lanvavo.dingoa.entity.CompanyJob;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class CompanyJobTemplateActivity extends
		BaseCompatUIContorlActivity {

	private boolean right_add = false;
	/**
	 * Only forwarded to the add-template screen.
	 */
	private String groupidstr;

	private TextView rightadd;

	/**
	 * 1-based; set back to 1 by pull refresh and raised by load-more while keyWord is empty.
	 */
	private int page = 1;
	private int page_search = 1; // 模糊查询模式之下的请求页面

	private ImageButton back;
	private TextView title;
	private ImageButton rightbtn;
	private TextView emptyView;
	private View emptyLayout;

	private ProgressBar progressbar;

	/** 设置搜索词条 */
	private String jobName;
	/**
	 * Updated on every text change; jobName, in contrast, only changes on the keyboard action, on
	 * clearing, or from the extra.
	 */
	private String keyWord; // 输入框的关键词

	private CompanyJobTemplateAdapter adapter;
	private ArrayList<CompanyJob> joblist;
	private ArrayList<CompanyJob> joblist_search;

	/**
	 * Request codes for onActivityResult, used when starting the add screen and the detail screen.
	 */
	public static final int RESULT_ADD_JOBTEMPLATE = 10;
	public static final int RESULT_VIEW_JOBTEMPLATE = 11;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_activity_joblist);
		// A preset jobName also fills keyWord, so the first request is a search that uses
		// page_search.
		hideTopTextShowEdit();
		if (!isNull(jobName)) {
			exittxt.setText(jobName);
			exittxt.setSelection(jobName.length());
			keyWord = jobName;
		}

		getTemplateList("refresh");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	public void finish() {

		super.finish();
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void getExras() {
		groupidstr = getIntent().getStringExtra("groupidstr");
		jobName = getIntent().getStringExtra("jobName");
	}

	private void filllist() {
		log_w("filllist  --");
		mRecyclerView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		// Ends the pull-refresh indicator before the data is swapped.
		mRecyclerView.refreshSuccess();

		// 根据不同的模糊查询词，采用不同的adapter显示
		if (isNull(keyWord)) {
			// Only one adapter is ever created; switching between plain and search mode swaps its
			// list through setJoblist.
			if (adapter == null) {
				adapter = new CompanyJobTemplateAdapter(this, joblist);
				adapter.setUserClickListener(userClickListener);
				adapter.setItemClickListener(itemClickListener);
				mRecyclerView.setAdapter(adapter);
			} else {
				adapter.setJoblist(joblist);
				adapter.notifyDataSetChanged();
			}
		} else {
			if (adapter == null) {
				adapter = new CompanyJobTemplateAdapter(this,
						joblist_search);
				adapter.setUserClickListener(userClickListener);
				adapter.setItemClickListener(itemClickListener);
				mRecyclerView.setAdapter(adapter);
			} else {
				adapter.setJoblist(joblist_search);
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult result) {
		switch (request.getId()) {
		case 513:
			GResult<CompanyJob> gt = (GResult<CompanyJob>) result;
			HashMap<String, String> params = request.getParams();
			ArrayList<CompanyJob> jobs = gt.getObjects();

			String term = null;
			// The target list is chosen by whether this request carried a term, not by the current
			// keyWord, so each reply goes into the list for the query it answered.
			if (params != null && params.containsKey("term")) {
				term = params.get("term");
			}

			if (!isNull(term)) {
				if (joblist_search == null) {
					joblist_search = new ArrayList<>();
				}
				if ("refresh".equals(request.getDescription())) {
					joblist_search.clear();
				}
				if (jobs != null && jobs.size() > 0) {
					joblist_search.addAll(jobs);
				}
			} else {
				if (joblist == null) {
					joblist = new ArrayList<>();
				}
				if ("refresh".equals(request.getDescription())) {
					joblist.clear();
				}
				if (jobs != null && jobs.size() > 0) {
					joblist.addAll(jobs);
				}
			}
			// A reply of at least 15 items keeps load-more on. For example, 15 items enables it
			// and 7 items turns it off.
			if (jobs != null && jobs.size() >= 15) {
				mRecyclerView.setLoadingMoreEnabled(true);
			} else {
				mRecyclerView.setLoadingMoreEnabled(false);
			}
			filllist();
			break;

		}

	}

	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult result) {
		switch (request.getId()) {

		// Request 513 always toasts the message; other ids only toast a non-empty one.
		case 513:
			ToastUtil.showLongToast(mContext, result.getMsg());
			break;
		default:
			if (!isNull(result.getMsg())) {
				ToastUtil.showLongToast(mContext, result.getMsg());
				break;
			}
		}
	}

	@Override
	protected void callBackForGetDataFailed(int id, int code) {
		super.callBackForGetDataFailed(id, code);
	}

	@Override
	protected void findView() {
		super.findView();
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		emptyView = (TextView) findViewById(R.id.emptyview);
		emptyLayout = findViewById(R.id.empty_layout);
		mRecyclerView.setEmptyView(emptyLayout);
		title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		rightbtn = (ImageButton) findViewById(R.id.button_title_right);
		rightadd = (TextView) findViewById(R.id.text_right);

	}

	@Override
	protected void setListener() {
		hideTopTextShowEdit();
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("岗位模版");
		emptyView.setText(R.string.nosearch_content);
		rightbtn.setVisibility(View.GONE);
		rightadd.setText("新增模版");
		rightadd.setVisibility(View.VISIBLE);

		rightadd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(mContext,
						CompanyJobInfoActivity.class);
				intent1.putExtra("status", 0);
				intent1.putExtra("add_template", true);
				intent1.putExtra("groupidstr", groupidstr);
				// The new job comes back in onActivityResult under "addTemplate".
				startActivityForResult(intent1, RESULT_ADD_JOBTEMPLATE);
			}
		});

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

			@Override
			public void onRefresh() {
				progressbar.setVisibility(View.VISIBLE);
				// Resets only the counter of the current mode; getTemplateList makes the same
				// keyWord test to pick which counter to send.
				if (isNull(keyWord)) {
					page = 1; // 刷新重置页数
				} else {
					page_search = 1;
				}
				getTemplateList("refresh");
			}

			@Override
			public void onLoadMore() {
				if (isNull(keyWord)) {
					page++;
				} else {
					page_search++;
				}
				getTemplateList("loadmore");
			}
		});
		mRecyclerView.setLoadingMoreEnabled(true);

		exittxt.addTextChangedListener(watcher);
		exittxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// 3 and 2 are EditorInfo.IME_ACTION_SEARCH and IME_ACTION_GO.
				if (actionId == 3 || actionId == 2) {
					String input = v.getText().toString();
					// A blank input is written back as empty text. jobName still takes the input,
					// and getTemplateList then omits the term if isNull rejects it.
					if (isNull(input)) {
						exittxt.setText("");
					}
					jobName = input;
					page_search = 1;
					progressbar.setVisibility(View.VISIBLE);
					getTemplateList("refresh");
					mInputMethodManager
							.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			keyWord = s.toString();
			// Only clearing the box acts here. It drops jobName and shows the plain list, fetching
			// it only if nothing has loaded yet. Non-empty typing just records keyWord until the
			// keyboard search action.
			if (isNull(keyWord)) {
				jobName = null;
				if (joblist == null || joblist.size() == 0) {
					getTemplateList("refresh");
				} else {
					filllist();
				}
				mRecyclerView.setLoadingMoreEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void callBeforeDataBack(NetRequest request) {
		switch (request.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(NetRequest request) {
		switch (request.getId()) {
		case 513:
			cancelProgressDialog();
			break;
		}
	}

	// 获取列表信息
	private void getTemplateList(String descrip) {
		String url = addCompanyWebService("positions/vacancies");
		HashMap<String, String> params = new HashMap<>();
		/** 模版标示 */
		params.put("dx_get", "1");

		// The term comes from jobName, but the page counter is picked by keyWord. For example,
		// keyWord "abc" with page_search 2 sends page=2.
		if (!isNull(jobName)) {
			params.put("term", jobName);
		}
		// 区分模糊查询和非查询时的页面
		if (isNull(keyWord)) {
			params.put("page", String.valueOf(page));
		} else {
			params.put("page", String.valueOf(page_search));
		}
		log_w("mlp  getTemplateList");
		NetRequest request = new NetRequest(
				513, url, params,
				descrip) {

			@Override
			public Object parse(JSONObject jobj) throws WrappedException {
				// Each JSON item becomes a CompanyJob; callBackForServerSucess casts the result
				// back to GResult<CompanyJob>.
				return new GResult<CompanyJob>(jobj) {

					@Override
					public CompanyJob parse(JSONObject jobj)
							throws WrappedException {
						return new CompanyJob(jobj);
					}
				};
			}
		};
		// The replies reach the callbacks above, which tell them apart by id 513.
		getDataFromServer_OAuth(request);
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		// Stops the pull-refresh spinner, which would otherwise keep spinning with no reply.
		mRecyclerView.refreshFail();
	}

	// 选中模版并返回
	private View.OnClickListener userClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Relies on the clicked view's tag holding its CompanyJob.
			CompanyJob companyJob = (CompanyJob) v.getTag();
			Intent intent = new Intent();
			intent.putExtra("selTemplate", companyJob);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	// 点击列表项跳转
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CompanyJob companyJob = (CompanyJob) v.getTag();
			Intent intent = new Intent(mContext,
					CompanyJobTemplatInfoActivity.class);
			intent.putExtra("selTemplate", companyJob);
			startActivityForResult(intent, RESULT_VIEW_JOBTEMPLATE);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as backing out of the child screen, change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_ADD_JOBTEMPLATE:
				// The new template goes at the top of whichever list is showing. filllist creates
				// the adapter if the first list reply has not come back yet.
				CompanyJob addjob = data.getParcelableExtra("addTemplate");
				if (isNull(keyWord)) {
					if (joblist == null) {
						joblist = new ArrayList<>();
					}
					joblist.add(0, addjob);
				} else {
					if (joblist_search == null) {
						joblist_search = new ArrayList<>();
					}
					joblist_search.add(0, addjob);
				}
				filllist();
				break;
			case RESULT_VIEW_JOBTEMPLATE:
				// The detail screen returns "useTemplate"; it is sent on as "selTemplate" so the
				// caller gets the same key as with a direct pick.
				CompanyJob companyJob = data
						.getParcelableExtra("useTemplate");
				Intent intent = new Intent();
				intent.putExtra("selTemplate", companyJob);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}

		}

	}
}
