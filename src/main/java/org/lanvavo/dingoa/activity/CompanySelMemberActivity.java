/*
 * Shows the members of a company job as a searchable list and lets a manager either pick members
 * to assign to a job or add and remove the job's members. Member ids arrive as a comma-joined uids
 * string, from the extras or from the CompanyJob, and are resolved to SimpleUser records by a
 * local database lookup. filterData rebuilds the shown list from userList and the search keyword.
 * Row selection comes back through oneUserSel, which mirrors the shared seluserList in a
 * horizontal avatar strip and updates the confirm button count. The add and remove screens report
 * back through onActivityResult, which rebuilds uids, and finish returns uids when type is 1.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseCompatUIContorlActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.AvatarAdapter;
import org.lanvavo.dingoa.adapter.DdFriendRecyclerAdapter;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.CompanyJob;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.interface2.MyChangeSelListener;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.TempDataUtil;
import org.lanvavo.dingoa.view.OptionPopupMenu_New;

import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 岗位--选择成员
 */

public class CompanySelMemberActivity extends BaseCompatUIContorlActivity implements MyChangeSelListener
{
	private View emptyLayout;
	private DdFriendRecyclerAdapter adapter;	
	private TextView emptyView;
	private TextView title;
	private ProgressBar progressbar;
	private ImageButton back;
	private ImageButton option;
	private TextView right;
	private Button confirm_btn;
	private View bottom_lay;
	private View bottom_lay_top_ty;
	private RecyclerView mSelRecyclerView;
	private String groupidstr;
	private String keyword;
	/**
	 * Full member list, filled from the local database, from a server result or by the add screen
	 * result.
	 */
	private ArrayList<SimpleUser> userList;
	/**
	 * Holds the same object as userList when the keyword is empty, and a new filtered list
	 * otherwise.
	 */
	private ArrayList<SimpleUser> filterDateList;//搜索后的列表数据
	/**
	 * Comma-joined client ids of the current members, rebuilt after each add or delete result.
	 */
	private String uids = null;
	
	private OptionPopupMenu_New mPopupMenu;	
	private AvatarAdapter mSelAdapter;

	/**
	 * True while selection mode is on; the right-hand text toggles it.
	 */
	private boolean showSel = false;
	/**
	 * Compared against TYPE_SHOW_JOBUSER in finish and against the literal 1 in setListener.
	 */
	private int type = 0;//0,普通适用  1.取得已选的成员
	private String my_admin_flag;
	
	public final static int TYPE_NOJOB_USER = 0;//取得未分配岗位的员工列表，返回给匹配岗位
	public final static int TYPE_SHOW_JOBUSER = 1;//取得已选的成员
	
	/**
	 * Also used as the request code for startActivityForResult, together with RESULT_DEL_USER.
	 */
	public final static int RESULT_ADD_USER = 10;
	public final static int RESULT_DEL_USER = 11;
	private CompanyJob companyJob;
	/**
	 * Created once in filterData together with the list adapter, and shared by both adapters;
	 * showSelView clears it in place so that the reference stays the same.
	 */
	private ArrayList<SimpleUser> seluserList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_activity_selmember);
		// getMembers needs uids from getExras and the views from findView to be set already;
		// setconfirm_btn then shows a count of 0.
		getMembers();
		setconfirm_btn();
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
	protected void getExras() {
		groupidstr=this.getIntent().getStringExtra("groupidstr");
		uids=this.getIntent().getStringExtra("uids");
		type=this.getIntent().getIntExtra("type", 0);
		my_admin_flag=this.getIntent().getStringExtra("my_admin_flag");
		companyJob=this.getIntent().getParcelableExtra("companyJob");
		// Falls back to the job's own uids, so companyJob must be present whenever no uids extra
		// is passed.
		if(isNull(uids)==true){
			uids=companyJob.getUids();
		}
	}
	
	@Override
	   public void callBackForServerSucess(NetRequest request,BaseResult baseResult) {
		switch (request.getId()) 
		{
			// A successful response with this id replaces userList wholesale and refilters it
			// against the current keyword.
			case 123:
				userList = ((MResult<SimpleUser>) baseResult).getObjects();
				filterData();
				break;
		default:
			break;
		}
		

	}

	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult baseResult) {
		switch (request.getId()) {
			case 123:
				ToastUtil.showLongToast(mContext,baseResult.getMsg());
				break;
		default:
			if(this.isNull(baseResult.getMsg())==false)
				ToastUtil.showLongToast(mContext,baseResult.getMsg());
			break;
		}
	}
	
	@Override
	protected void callBackForGetDataFailed(int flag, int reson) {
		super.callBackForGetDataFailed(flag, reson);
	}

	@Override
	protected void findView() {
		super.findView();
		progressbar = (ProgressBar) this.findViewById(R.id.progressbar);
		emptyView = (TextView) findViewById(R.id.emptyview);	
		emptyLayout = findViewById(R.id.empty_layout);
		// The layout is shown by the list whenever it has no rows.
		mRecyclerView.setEmptyView(emptyLayout);
		title = (TextView) findViewById(R.id.title);
		back = (ImageButton)findViewById(R.id.button_title_left);	
		option = (ImageButton)findViewById(R.id.button_title_right);
		right = (TextView)findViewById(R.id.text_right);
		bottom_lay = findViewById(R.id.bottom_lay);
		bottom_lay_top_ty = findViewById(R.id.bottom_lay_top_ty);
		mSelRecyclerView = (RecyclerView)findViewById(R.id.id_recyclerview);
		confirm_btn = (Button)findViewById(R.id.confirm_btn);
	}

	@Override
	protected void setListener() {
		this.hideTopTextShowEdit();
		this.exittxt.setHint("搜索");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyView.setText("还没有成员");
		// With type 1 the option menu (add or remove) is shown and the title is the job name;
		// otherwise the right text switches selection mode on and off.
		if(type==1){
			right.setVisibility(View.GONE);
			option.setVisibility(View.VISIBLE);
			option.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopupMenu_2();
				}
			});
			title.setText(companyJob.getName());
		}else{
			title.setText("成员列表");
			right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(showSel){
						showSel=false;
						showSelView();
					}else{
						showSel=true;
						showSelView();
					}
				}
			});
		}
		//没有管理员权限
		if(BaseUtil.isManager(my_admin_flag) == false){
			option.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
		}
		confirm_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	// Joins the selected client ids with commas and adds no trailing comma; for ids 7
            	// and 9 the loop builds "7,9". It then opens the job list with type 1 so the
            	// selection can be assigned.
            	if(seluserList!=null&&seluserList.size()>0){
            		int len = seluserList.size();
            		String ids = "";
            		int i = 0;
            		for(SimpleUser SimpleUser:seluserList){
            			ids = ids + SimpleUser.getClient_id();
            			if(i<len-1){
            				ids = ids+",";
            			}
            			i++;
            		}
            		Intent intent = new Intent(mContext,CompanyJobListActivity.class);
					intent.putExtra("seluids", ids);
					intent.putExtra("groupid", groupidstr);
					intent.putExtra("type", 1);
					startActivity(intent);
            	}else{
					ToastUtil.showLongToast(mContext,"请选择人员!");
            	}
            }
        });
		mRecyclerView.setLoadingMoreEnabled(false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);  
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        exittxt.addTextChangedListener(watcher);
        // Applies the initial state; showSel is still false here, so the bottom bar starts hidden.
        showSelView();
	}
	
	//配置选择view
	private void showSelView(){
		// Both adapter calls are skipped while the list adapter has not been created yet.
		if(showSel){
			right.setText("取消");
			bottom_lay.setVisibility(View.VISIBLE);
			bottom_lay_top_ty.setVisibility(View.VISIBLE);
			if(adapter!=null){
      			 adapter.setChoiceType(2);
				 adapter.setList_type(2);
				 adapter.notifyDataSetChanged();
			}
		}else{
			right.setText("设置岗位");
			// Leaving selection mode clears the shared selection in place, refreshes the avatar
			// strip and resets the button count to 0.
			if(seluserList!=null){
				seluserList.clear();
			}
			if(mSelAdapter!=null){
				mSelAdapter.notifyDataSetChanged();
			}
			setconfirm_btn();
			bottom_lay.setVisibility(View.GONE);
			bottom_lay_top_ty.setVisibility(View.GONE);
			if(adapter!=null){
      			 adapter.setChoiceType(0);
				 adapter.setList_type(0);
				 adapter.setSeledList(seluserList);
				 adapter.notifyDataSetChanged();
			}
		}
	}

	//添加or删除成员框
	private void showPopupMenu_2(){
    	// The popup is built once and reused on later taps.
    	if (mPopupMenu == null)
    	{
    		mPopupMenu = new OptionPopupMenu_New(this, 2);
    		mPopupMenu.setoptiontxt_1("添加成员");
    		mPopupMenu.setoptiontxt_2("移除成员");
    		mPopupMenu.setop1lisner(addUserListener);
    		mPopupMenu.setop2lisner(deleteUserListener);
    	}
    	mPopupMenu.getpopwindow().showAsDropDown(option, 0, -20);
	}
	
	private View.OnClickListener addUserListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			mPopupMenu.dimiss();
			Intent intent = new Intent(mContext, CompanyJobAddMemberActivity.class);
			// Stores the current uids on the job first, so the add screen sees members added
			// earlier in this session.
			companyJob.setUids(uids);
			intent.putExtra("companyJob",companyJob);
			intent.putExtra("groupidstr", groupidstr);
			startActivityForResult(intent, RESULT_ADD_USER);			
			
		}
	};
	
	private View.OnClickListener deleteUserListener = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				mPopupMenu.dimiss();
				if (userList == null || userList.size() == 0) {
					ToastUtil.showLongToast(mContext,"还没有成员!");
				} else {
					// The member list is passed through the TempDataUtil singleton rather than the
					// Intent, and finish clears it again.
					TempDataUtil.getInstance().setUserList(userList);
					Intent intent = new Intent(mContext, CompanyJobDelMemberActivity.class);
					intent.putExtra("companyJob",companyJob);
					intent.putExtra("groupidstr", groupidstr);
					startActivityForResult(intent, RESULT_DEL_USER);
				}	
				
			}
	}; 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// -1 is Activity.RESULT_OK, so cancelled sub-screens change nothing.
		if(resultCode==-1){
			switch (requestCode) {
			//添加成员
			case RESULT_ADD_USER:
				// The returned users are appended and uids is rebuilt from the whole list; with
				// members a, b and c the result is "a,b,c".
				ArrayList<SimpleUser> userList_add = intent.getParcelableArrayListExtra("addusers");
				if(userList==null){
					userList = new ArrayList<SimpleUser>();
				}
				userList.addAll(userList_add);
				filterData();
				if(userList!=null&&userList.size()>0){
            		int len = userList.size();
            		String ids = "";
            		int i = 0;
            		for(SimpleUser SimpleUser:userList){
            			ids = ids + SimpleUser.getClient_id();
            			if(i<len-1){
            				ids = ids+",";
            			}
            			i++;
            		}
            		uids = ids;
            	}
				break;
			case RESULT_DEL_USER:
				// userList is not changed here; the filter and uids are rebuilt from whatever the
				// list object now holds, and an empty or null list sets uids to an empty string.
				filterData();
				if(userList!=null&&userList.size()>0){
            		int len = userList.size();
            		String ids = "";
            		int i = 0;
            		for(SimpleUser SimpleUser:userList){
            			ids = ids + SimpleUser.getClient_id();
            			if(i<len-1){
            				ids = ids+",";
            			}
            			i++;
            		}
            		uids = ids;
            	}else{
            		uids = "";
            	}
				break;
			default:
				break;
			}
		}
	}

	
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
		case 123:
			// Dismisses the progress dialog once request 123 has finished, whether it succeeded or
			// failed.
			cancelProgressDialog();
			break;

	default:
		break;
	}
	}
	
	private void getMembers() {
		
		// With no uids, userList keeps its current value, which is null at first, and filterData
		// then shows the empty view.
		if(isNull(uids)==false){
			String myid = this.getUser_2().getId();
			// Splits uids on commas and looks the ids up for the current user and group.
			userList = AllUserDBClient.get(mappContext,myid).getSomeUersList(myid,uids.split(","),groupidstr); 
		}	
		filterData();
	}
	
	private void filterData()
	{
		// An empty or null keyword shows every member and restores the default empty text.
		if (TextUtils.isEmpty(keyword))
		{
			filterDateList = userList;
			emptyView.setText("还没有成员");
		}
		else
		{
			filterDateList = new ArrayList<SimpleUser>();
			if (userList != null && userList.size() > 0)
    		{
				for (SimpleUser u : userList)
				{
					String name = u.getNickname();
					String note_name=u.getnote_nickname();
					// The note name is checked first, and continue stops a user who matches on
					// both names from being added twice; with keyword "Li", a note name "Lily"
					// matches even if the nickname does not.
					if(note_name != null && note_name.contains(keyword))
    				{
						filterDateList.add(u);
    					continue;
    				}
    				if (name.contains(keyword) 
    						|| name.indexOf(keyword.toString()) != -1)
    				{
    					filterDateList.add(u);
    				}
				}				
    		}
			emptyView.setText(R.string.nosearch_content);
		}
		mRecyclerView.setEmptyView(emptyLayout);
		// The adapter is created on the first call only, and seluserList is created with it; later
		// calls just swap in the new list.
		if (adapter==null)
		{
			adapter = new DdFriendRecyclerAdapter(this, filterDateList, 0,0);
      		seluserList = new ArrayList<SimpleUser>();
			adapter.setSeledList(seluserList);
			adapter.setShowbottomview(false);
			adapter.setSeledListener(this);
			mRecyclerView.setAdapter(adapter);
			mRecyclerView.setVisibility(View.VISIBLE);
		}else{
			adapter.setList(filterDateList);
			adapter.notifyDataSetChanged();
		}
		progressbar.setVisibility(View.GONE);
	}
	
	private TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each keystroke refilters the whole member list.
			keyword = s.toString();	
			filterData();
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		public void afterTextChanged(Editable s) {
			
		}
	};

	@Override
	public void noNetWork() {
		super.noNetWork();
		this.mRecyclerView.refreshFail();
	}

	
	@Override
	public void allUsersel(Group group) 
	{
	}
	
	@Override
	public void oneUserSel(boolean sel, int position) {
		fill_bottom_list(sel,position);
	}
	
	/**
	 * The first call only builds the avatar adapter over seluserList, which already holds the
	 * change; later calls animate the insert or removal at the position given by the list adapter.
	 */
	private void fill_bottom_list(boolean sel,int position){
		if(mSelAdapter==null){
			mSelAdapter = new AvatarAdapter(this,seluserList);
  			mSelRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
  			mSelRecyclerView.setAdapter(mSelAdapter);
  			mSelRecyclerView.setItemAnimator(new DefaultItemAnimator());
		}else{
			if(sel){
				mSelAdapter.notifyItemInserted(position);
				mSelRecyclerView.smoothScrollToPosition(position);
			}else{
				mSelAdapter.notifyItemRemoved(position);
			}
		}
		setconfirm_btn();
	}
	
	private void setconfirm_btn(){
		int count = 0;
		if(seluserList!=null){
			count=seluserList.size();
		}
		// With two users selected the label ends in "(2)".
		confirm_btn.setText(("下一步(" + count +")"));
	}
	
	@Override
	public void finish() {
		// Only the job-member view returns the possibly updated uids to its caller as RESULT_OK.
		if(type==CompanySelMemberActivity.TYPE_SHOW_JOBUSER){//用于返回更新数据
			Intent it = new Intent();
			it.putExtra("uids",uids);
			setResult(RESULT_OK, it);
			}
		super.finish();
		// Clears the list handed to the delete screen once this screen is closing.
		TempDataUtil.getInstance().setUserList(null);
	}
	
	
}
