/*
 * Loads the jobs of one group node from the company service and shows them in a searchable list.
 * The same screen also lets the user pick a job for the users in seluids when type is 1. Request
 * 504 fetches the list, which is reordered so the placeholder job with id "0" comes first. It is
 * then shown through filllist on the first load and through filterData after that, so the current
 * search text is applied again. Request 507 assigns the users. On success it sends the local
 * "joblist.change" broadcast, and every registered instance reloads in handleEvent. Admins and
 * leaders get a popup menu to add jobs or to open the delete screen, which gets its data through
 * TempDataUtil.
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
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatUIContorlActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.CompanyJobAdapter;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.CompanyJob;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.util.GroupUtil;
import org.lanvavo.dingoa.util.TempDataUtil;
import org.lanvavo.dingoa.view.OptionPopupMenu_New;

import xtom.frame.ActivityStack;
import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class CompanyJobListActivity extends BaseCompatUIContorlActivity{
	public static final int CHOSE_AND_ADD_USERS = 1;


	private ArrayList<CompanyJob> joblist;
	/**
	 * Holds a copy of joblist without the id "0" placeholder. It is built on each delete action.
	 */
	private ArrayList<CompanyJob> realJoblist;
	private ProgressBar progressbar;
	private CompanyJobAdapter adapter ;
	private TextView emptyView;
	private View emptyLayout;
	private boolean right_add = false;
	private TextView title;
	private ImageButton back;
	private ImageButton right;
	private Group groupinfo;
    private String groupid;
    private String company_id;
	/**
	 * When this is 1, the screen is in job-picking mode: the placeholder row is dropped, there is
	 * no popup menu, and a tap assigns seluids.
	 */
	private int type;
    /**
     * Comma list or other encoding of user ids, passed as given to request 507.
     */
    private String seluids;
    private final int ADD_DEPART_RESULT = 1;
    private final int DEL_DEPART_RESULT = 2;
    private String groupidstr;
    /**
     * Role string from the local user DB. Only "admin" and "leader" show the popup menu.
     */
    private String my_admin_flag;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_activity_joblist);

        // groupidstr must already be read from the intent at this point. If no group matches,
        // company_id stays null and is passed as null to the role lookup.
        Group g = GroupListDBClient.get(mappContext).select(groupidstr, getUser_2().getId());
        if(g != null){
            this.company_id = g.getCompany_id();
        }

        String myid = getUser_2().getId();
        my_admin_flag= AllUserDBClient.get(mContext, myid).getRole(myid,this.company_id);

		// Starts request 504. The result arrives in callBackForServerSucess.
		getJobList();

		// Uses the same action that the 507 success path broadcasts, so an assignment reloads any
		// open list screens.
		mFilter=new IntentFilter("org.lanvavo.dingoa.joblist.change");
		mReceiver=new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {

				handleEvent(intent);
			}
		};
		broadcastManager= LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
	}



    /**
     * Walks up the parent chain from groupid and adds each id it finds. Example: A (parent "0"), B
     * (parent A), C (parent B), called with C, gives [C, B, A]. It stops when the id is not found
     * in groups, or when the parent is empty or "0".
     */
    private void addParentGroupId(ArrayList<Group> groups,ArrayList<String> groupidReslut,String groupid){
        if(groups == null || groups.size() == 0 ){
            return ;
        }
        String parent_id = null;
        for(Group g:groups){
            if(g.getGroup_id().equals(groupid)){
                groupidReslut.add(g.getGroup_id());
                parent_id = g.getParent_id();
                break;
            }
        }

        if(!isNull(parent_id) && !"0".equals(parent_id)){
            addParentGroupId(groups,groupidReslut,parent_id);
        }
    }

    private void handleEvent(Intent intent){

        // Shows the spinner because the reload does not use the progress dialog.
        if("org.lanvavo.dingoa.joblist.change".equals(intent.getAction())){
            this.progressbar.setVisibility(View.VISIBLE);
            getJobList();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate so the broadcast manager no longer holds a
        // reference to this activity.
        if(broadcastManager!=null&&mReceiver!=null){
            broadcastManager.unregisterReceiver(mReceiver);
        }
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
		groupidstr = mIntent.getStringExtra("groupid");
		type = mIntent.getIntExtra("type",0);
        seluids = mIntent.getStringExtra("seluids");
	}



	/**
	 * Runs only on the first load, when there is no adapter yet. In picking mode it drops a head
	 * row with id "0". Otherwise it drops the head row when its uids are empty, without checking
	 * the id. After that it creates the adapter and the click listener, or swaps the list into the
	 * existing adapter.
	 */
	private void filllist(){
		log_w("filllist  --");
		mRecyclerView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		mRecyclerView.refreshSuccess();
		//没有岗位的话，就不要显示岗位成员这一项
		if(type == 1){//是选择岗位，那么前面不用有全部成员这一项
			if(joblist != null && joblist.size() > 0 && joblist.get(0).getId().equals("0")){
				joblist.remove(0);
			}
		}else {
			if(joblist != null && joblist.size() > 0 && isNull(joblist.get(0).getUids())){
				joblist.remove(0);
			}
		}
		if(adapter ==null ){
			adapter = new CompanyJobAdapter(this,joblist,type);
            adapter.setJobClickListener(jobClickListener);
			mRecyclerView.setAdapter(adapter);
		}else{
            adapter.setJoblist(joblist);
			adapter.notifyDataSetChanged();
		}
	}





	//获取数据
	@Override
	protected void callBeforeDataBack(NetRequest request) {
		switch (request.getId()) {
			case 507:
				// Only the assignment request shows a blocking dialog. The list fetch uses
				// progressbar.
				showProgressDialog("请稍候");
				break;
			default:
				break;
		}
	}

	//获取数据后要进行的动作
	@Override
	protected void callAfterDataBack(NetRequest request) {
		switch (request.getId()) {
            case 504:
            case 507:
                // Cancels the dialog for 504 as well, even though only 507 opened one.
                cancelProgressDialog();
                break;

			default:
				break;
		}
	}

	//获取数据成功
	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult result) {
		final int flag = request.getId();
		switch (flag) {

            case 504: {
                joblist = ((GResult<CompanyJob>)result).getObjects();
                // After sorting, the loop finds the index of the id "0" job. Example: ids [5, 0,
                // 7] give pos 1, so the job moves to the front and the list becomes [0, 5, 7] with
                // the fixed label. If it is already at index 0, it stays there and keeps its
                // server name. A null list skips the loop.
                GroupUtil.sortJoblist(joblist);
                // move the job with id "0" to the top of the list
                int pos = 0;
                boolean contain_0 = false;
                if (joblist!=null) {
                    for (CompanyJob j : joblist) {
                        if (j.getId().equals("0")) {
                            contain_0 = true;
                            break;
                        }
                        pos++;
                    }
                }
                if (contain_0 && pos > 0) {
                    CompanyJob tempJob = joblist.get(pos);
                    joblist.remove(pos);
                    tempJob.setName("未定岗成员");
                    joblist.add(0, tempJob);
                }

                progressbar.setVisibility(View.GONE);
                mRecyclerView.refreshSuccess();
                // On a reload the adapter already exists, so filterData runs and the search box
                // still filters the fresh list.
                if (adapter == null) {
                    filllist();
                } else {
                    filterData();
                }
                // The menu button is hidden in setListener and only checked again here, after the
                // data has loaded.
                showright();
                break;
            }
            case 507: {
                ToastUtil.showLongToast(mContext, "设置成功!");
                // Tells other list screens to reload. It then closes this picker and any open
                // CompanySelMemberActivity instances.
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(new Intent("org.lanvavo.dingoa.joblist.change"));
                this.finish();
                ActivityStack.finishActivitiesOf(CompanySelMemberActivity.class);
                break;
            }
			default:
				break;
		}
	}
	//获取数据失败
	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult result) {
		final int flag = request.getId();
		switch (flag) {
            case 504:
                progressbar.setVisibility(View.GONE);
                // A failed list load ends the refresh as failed. The old rows stay in the adapter.
                mRecyclerView.refreshFail();
                ToastUtil.showLongToast(mContext, result.getMsg());
                break;
            case 507:
                ToastUtil.showLongToast(mContext, result.getMsg());
                break;

			default :
				// The default case shows the message only when it is not empty. Cases 504 and 507
				// show it in every case.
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
				CompanyJobListActivity.this.finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPopupMenu();
			}
		});
        emptyView.setText("╮(╯▽╰)╭暂无岗位哦~");
		// Stays hidden until showright runs after data arrives.
		right.setVisibility(View.GONE);
		if(type == 1){
			title.setText("选择岗位");
		}

		mRecyclerView.setLoadingMoreEnabled(false);

		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(manager);

		// Pull-to-refresh sends the same 504 request as the broadcast path.
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				CompanyJobListActivity.this.progressbar.setVisibility(View.VISIBLE);
				getJobList();
			}

			@Override
			public void onLoadMore() {

			}
		});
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
			// Saved in a field so the 504 success path can apply the same filter again later.
			filterStr = s.toString();
			filterData();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private String filterStr;
	private ArrayList<CompanyJob> filterDateList;

	@Override
	public void finish() {
		super.finish();
	}

    private OptionPopupMenu_New mPopupMenu;
	/**
	 * The menu is built once. Its listeners are set again on every show, and it opens below the
	 * right button, 20 pixels higher.
	 */
	private void showPopupMenu() {
		if (mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(this,2);
			mPopupMenu.setoptiontxt_1("新增岗位");
            mPopupMenu.setoptiontxt_2("删除岗位");
		}
        mPopupMenu.setop1lisner(addListener);
        mPopupMenu.setop2lisner(deleteListener);
		mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
	}

    private View.OnClickListener addListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            // No jobid extra is passed, which sets it apart from the job-detail launch in
            // jobClickListener.
            Intent onclick_1_Intent = new Intent(mContext,CompanyJobInfoActivity.class);
            onclick_1_Intent.putExtra("groupidstr", groupidstr);
            onclick_1_Intent.putExtra("my_admin_flag", my_admin_flag);
            startActivity(onclick_1_Intent);
        }

    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            // Skips the id "0" placeholder so only real jobs reach the delete screen. If none are
            // left, it shows a toast and does not open the screen.
            realJoblist = new ArrayList<CompanyJob>();
            if (joblist != null && joblist.size() > 0) {
                for (CompanyJob job : joblist) {
                    if (!job.getId().equals("0")) {
                        realJoblist.add(job);
                    }
                }
            }
            if(realJoblist.size() == 0 ){
                ToastUtil.showLongToast(mContext,"现在还没有岗位!");
                return ;
            }
            Intent onclick_2_Intent = new Intent(mContext,CompanyJobDeleteActivity.class);
            // The delete screen gets the list through the shared TempDataUtil holder and gets only
            // company_id through the intent.
            TempDataUtil.getInstance().setCompanyJobs(realJoblist);
            onclick_2_Intent.putExtra("company_id",company_id);
            startActivity(onclick_2_Intent);
        }
    };

    private View.OnClickListener jobClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tapped row's CompanyJob is read from the view tag. The id "0" row opens member
            // selection with its uids. Any other row assigns users in picking mode or opens the
            // job detail with status 1.
            CompanyJob job = (CompanyJob) v.getTag();
            if ("0".equals(job.getId())) {
                Intent onclick_1_Intent = new Intent(mContext, CompanySelMemberActivity.class);
                onclick_1_Intent.putExtra("groupidstr", groupidstr);
                onclick_1_Intent.putExtra("my_admin_flag", my_admin_flag);
                onclick_1_Intent.putExtra("uids", job.getUids());
                startActivity(onclick_1_Intent);
            } else if (CompanyJobListActivity.this.type == 1) {
                adduserToJob(job.getId());
            } else {
                Intent onclick_1_Intent = new Intent(mContext, CompanyJobInfoActivity.class);
                onclick_1_Intent.putExtra("jobid", job.getId());
                onclick_1_Intent.putExtra("groupidstr", groupidstr);
                onclick_1_Intent.putExtra("status", 1);
                onclick_1_Intent.putExtra("uids", job.getUids());
                onclick_1_Intent.putExtra("my_admin_flag", my_admin_flag);
                startActivity(onclick_1_Intent);
            }

        }
    };

	/**
	 * In picking mode the button is always hidden. Otherwise only the admin and leader roles see
	 * it.
	 */
	private void showright(){
        if(type == 1){//选择岗位，没有右上角弹窗
            right.setVisibility(View.GONE);
        }else{
            if("admin".equals(my_admin_flag) || "leader".equals(my_admin_flag)){
                right.setImageResource(R.drawable.more_option);
                right.setVisibility(View.VISIBLE);
            }else{
                right.setVisibility(View.GONE);
            }

        }

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_DEPART_RESULT:
                    if (data != null) {
                        data.getStringExtra("newname");
                    }
                    break;
            }
        }
    }

	private void getJobList() {
		String serviceurl = addCompanyWebService("positions/employees");
		HashMap<String, String> map = new HashMap<String, String>();
		// The node is the group id from the intent. The response is parsed into GResult rows of
		// CompanyJob for case 504.
		map.put("node_id",groupidstr);
		map.put("dx_get","1");
		getDataFromServer_OAuth(new NetRequest(
				504, serviceurl, map) {

			@Override
			public Object parse(JSONObject json) throws WrappedException {
				return new GResult<CompanyJob>(json) {

					@Override
					public CompanyJob parse(JSONObject json) throws WrappedException {
						return new CompanyJob(json);
					}
				};
			}

		});
	}

    /**
     * Sends the job id and seluids on the same endpoint as the list fetch. The 507 id routes the
     * reply to the dialog, broadcast and finish path.
     */
    private void adduserToJob(String jobid){
        String serviceurl = addCompanyWebService("positions/employees");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id",jobid);
        map.put("uids",seluids);
        getDataFromServer_OAuth(new NetRequest(
                507, serviceurl, map) {

            @Override
            public Object parse(JSONObject json) throws WrappedException {
                return new GResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws WrappedException {
                        return new BaseResult(json);
                    }
                };
            }

        });
    }

	/**
	 * With empty search text, the head placeholder is removed from joblist itself. In picking mode
	 * that happens when its id is "0". Otherwise it needs both id "0" and empty uids, which is
	 * stricter than filllist. The adapter then gets joblist itself. With text, the id "0" row is
	 * always skipped and a row is kept when its name contains the text. For example, "Lead"
	 * matches "Sales Lead". Before the adapter exists, only the lists and the empty text change.
	 */
	private void filterData() {
		filterDateList = new ArrayList<CompanyJob>();
		filterDateList.clear();
        if(TextUtils.isEmpty(filterStr)){
            if(type == 1 ){
                if(joblist != null && joblist.size() > 0 && joblist.get(0).getId().equals("0")){
                    joblist.remove(0);
                }
            }else {
                if(joblist != null && joblist.size() > 0 && "0".equals(joblist.get(0).getId()) && isNull(joblist.get(0).getUids())){
                    joblist.remove(0);
                }
            }
            filterDateList = joblist;
            emptyView.setText("╮(╯▽╰)╭暂无岗位哦~");
		}else{
            emptyView.setText(R.string.nosearch_content);
            if (joblist != null) {
                for (CompanyJob f : joblist) {
                    if("0".equals(f.getId())){
                        continue;
                    }
                    String name = f.getName();
                    // Plain substring match: it is case-sensitive and position does not matter.
                    if (name.indexOf(filterStr.toString()) != -1) {
                        filterDateList.add(f);
                    }
                }
            }
		}
		// Set again because filtering may empty the list, and the empty view has to show in that
		// case.
		mRecyclerView.setEmptyView(emptyLayout);
		if(adapter != null){
            adapter.setJoblist(filterDateList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		// With no network, the pull-to-refresh state is ended as failed.
		mRecyclerView.refreshFail();
	}
}
