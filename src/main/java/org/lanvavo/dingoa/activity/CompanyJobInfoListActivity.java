/*
 * Displays a vertical list of company jobs that is not paged. The list comes from the shared
 * TempDataUtil holder; this screen sends no server request of its own. onCreate reads that list
 * and hands it to filllist, which builds a CompanyJobInfoAdapter on the first call and after that
 * only notifies it. setListener sets up the title bar, turns off pull-to-refresh and paging, and
 * sends every search-box edit to filterData. The server callbacks only show failure messages as
 * toasts.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseCompatUIContorlActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.CompanyJobInfoAdapter;
import org.lanvavo.dingoa.entity.CompanyJob;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.util.TempDataUtil;
import org.lanvavo.dingoa.view.OptionPopupMenu_New;

import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class CompanyJobInfoListActivity extends BaseCompatUIContorlActivity{
    private ArrayList<CompanyJob> joblist;
    private ProgressBar progressbar;
    private CompanyJobInfoAdapter adapter ;
    private TextView emptyView;
    private View emptyLayout;
    private boolean right_add = false;
    private TextView title;
    private ImageButton back;
    private ImageButton right;
    private Group groupinfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_activity_joblnfolist);
        this.barLayout.setVisibility(View.GONE);
        // The list is whatever was last stored in the TempDataUtil singleton, for example by the
        // delete action of the job list screen.
        joblist = TempDataUtil.getInstance().getCompanyJobs();
        filllist();

    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        this.finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void getExras() {
        groupinfo = getIntent().getParcelableExtra("groupinfo");
    }



	/**
	 * Needs progressbar and mRecyclerView to be assigned before it runs. It hides the spinner and
	 * ends any refresh state. It creates the adapter once; on later calls it only notifies it, so
	 * changes show only if the same joblist is changed in place.
	 */
	private void filllist(){
		log_w("filllist  --");
		mRecyclerView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		mRecyclerView.refreshSuccess();
		if(adapter ==null ){
			adapter = new CompanyJobInfoAdapter(this,joblist);
			mRecyclerView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}





	//获取数据
	@Override
	protected void callBeforeDataBack(NetRequest request) {
	}

	//获取数据后要进行的动作
	@Override
	protected void callAfterDataBack(NetRequest request) {
	}

	//获取数据成功
	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult result) {
		final int flag = request.getId();
		switch (flag) {

			default:
				break;
		}
	}
	//获取数据失败
	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult result) {
		final int flag = request.getId();
		switch (flag) {

			// Request id 331 always shows its message. Any other id shows a message only when it
			// is not empty.
			case 331:
				ToastUtil.showLongToast(mContext, result.getMsg());
				break;
			default :
				if(!isNull(result.getMsg())){
					ToastUtil.showLongToast(mContext, result.getMsg());
				}
				break;
		}
	}
	//网络连接失败的错误类型
	@Override
	protected void callBackForGetDataFailed(int errorType, int flag) {
		super.callBackForGetDataFailed(errorType, flag);
	}




	@Override
	protected void findView() {
		super.findView();
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		emptyView = (TextView) findViewById(R.id.emptyview);
		emptyLayout = findViewById(R.id.empty_layout);
		// The recycler shows this layout when the adapter has no rows.
		mRecyclerView.setEmptyView(emptyLayout);
		title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
	}



	//给控件设置监听器
	@Override
	protected void setListener() {

		hideTopTextShowEdit();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CompanyJobInfoListActivity.this.finish();
            }
        });
		title.setText("岗位详情");
		right.setVisibility(View.GONE);

		// Paging and pull-to-refresh are both off because the list is supplied in memory and never
		// reloaded here.
		mRecyclerView.setLoadingMoreEnabled(false);

		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.setPullRefreshEnabled(false);

		exittxt.addTextChangedListener(watcher);
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Each edit passes the whole current text, not just the changed part, to filterData.
			filterData(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void finish() {
		super.finish();
	}

	private OptionPopupMenu_New mPopupMenu;
	private void filterData(String filterStr) {
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		// With no network, the recycler's refresh state is ended as failed.
		mRecyclerView.refreshFail();
	}
}
