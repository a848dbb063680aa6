/*
 * Lets the user tick jobs from a list and delete all ticked ones on the server with one request.
 * The list comes from the TempDataUtil singleton and is shared with the adapter, so changes to it
 * show up after filllist. A row click flips the job's sel flag and recounts the label. The delete
 * button joins the ticked ids and sends request 508. On success the ticked entries are dropped
 * locally and changed is set, so finish later sends the job-list-change broadcast.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.CompanyJobDeleteAdapter;
import org.lanvavo.dingoa.entity.CompanyJob;
import org.lanvavo.dingoa.util.TempDataUtil;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/** 
 * 类说明 
 * 删除岗位
 */
public class CompanyJobDeleteActivity extends BaseCompatActivity {
	
	private ImageButton back;
	private TextView title;
	private XRecyclerView mRecyclerView;
	private CompanyJobDeleteAdapter adapter;
	private ArrayList<CompanyJob> joblist;
	private TextView deletetxt;
	/**
	 * Needs each clicked row to carry its CompanyJob as the view tag and to contain a selimg
	 * image. Only the flag and that one icon change, so the adapter is not refreshed here.
	 */
	private View.OnClickListener selListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ImageView selImage=(ImageView)v.findViewById(R.id.selimg);
			CompanyJob job=(CompanyJob)v.getTag();
			if(job.isSel()){
				job.setSel(false);
				selImage.setImageResource(R.drawable.sel_n);
			}else{
				job.setSel(true);
				selImage.setImageResource(R.drawable.sel_y);
			}
			setDeletetxt();
		}
	};
	private TextView emptyView;
	private View emptyLayout;
	private String company_id;
	/**
	 * Set only after a successful delete and read in finish, so leaving without deleting sends no
	 * broadcast.
	 */
	private boolean changed=false;//岗位列表是否改变
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.company_activity_job_delete);
		
		// The list is taken from the singleton and the singleton is then cleared, so this activity
		// owns it from here on. A null list here would fail in deleteJob and setDeletetxt.
		joblist = TempDataUtil.getInstance().getCompanyJobs();
		TempDataUtil.getInstance().setCompanyJobs(null);
		filllist();
		
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	/**
	 * Overrides finish rather than the back button, so every way out, including the title back
	 * button, sends the broadcast before closing.
	 */
	@Override
	public void finish() {
		if(changed){
			sendJoblistChangeBD();
		}
		super.finish();
	}
	
	@Override
	protected void findView() {
		title=(TextView)this.findViewById(R.id.title);
		back=(ImageButton)this.findViewById(R.id.button_title_left);
		mRecyclerView = (XRecyclerView) findViewById(R.id.list);
		deletetxt=(TextView)this.findViewById(R.id.deletetxt);
		emptyView=(TextView)this.findViewById(R.id.emptyview);
		emptyLayout=this.findViewById(R.id.empty_layout);
	}

	@Override
	protected void getExras() {
		company_id=mIntent.getStringExtra("company_id");
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		deletetxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteJob();
			}
		});
		emptyView.setText("╮(╯▽╰)╭暂无岗位哦~");
		
		mRecyclerView.setLoadingMoreEnabled(false);
		mRecyclerView.setPullRefreshEnabled(false);
		
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setEmptyView(emptyLayout);
		
	}
	
	/**
	 * Needs mRecyclerView to be found already. The adapter is built once around joblist, and later
	 * calls only notify it, because the same list object was edited in place.
	 */
	private void filllist() {
		log_w("filllist  --");
		mRecyclerView.setVisibility(View.VISIBLE);
		mRecyclerView.refreshSuccess();
		if(adapter==null){
			adapter=new CompanyJobDeleteAdapter(this, joblist, selListener);
			mRecyclerView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Example: jobs 3 and 7 ticked give "3,7,", and dropping the last char gives "3,7". With none
	 * ticked the builder stays empty, so no request is sent and the user gets no feedback.
	 */
	private void deleteJob(){
		StringBuilder builder=new StringBuilder();
		
		for(CompanyJob job:joblist){//拼接选中岗位id
			if(job.isSel()){
				builder.append(job.getId()).append(",");
			}
		}
		
		if(builder.length()!=0){
			builder.deleteCharAt(builder.length()-1);
			String ids=builder.toString();
			String url=addCompanyWebService("positions/delete");
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("company_id", company_id);
			params.put("ids", ids);
			// 508: 删除岗位
			getDataFromServer_OAuth(new NetRequest(508, url, params) {
				
				@Override
				public Object parse(JSONObject jsonObject) throws WrappedException {
					return new GResult<BaseResult>(jsonObject){

						@Override
						public BaseResult parse(JSONObject jsonObject)
								throws WrappedException {
							BaseResult result = new BaseResult(jsonObject);
							return result;
						}
					};
				}
			});
		}
	}

	@Override
	protected void callBeforeDataBack(NetRequest request) {
		switch(request.getId()){
			case 508:
				showProgressDialog("请稍候");
				break;
			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(NetRequest request) {
		switch(request.getId()){
			case 508:
				cancelProgressDialog();
				break;
			default:
				break;
		}
	}

	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult rs) {
		switch(request.getId()){
			case 508:
				ToastUtil.showLongToast(mContext, "删除成功");
				// Removes through the iterator so that the list can shrink while it is being
				// walked. The entries removed are those still ticked when the reply arrives.
				Iterator<CompanyJob> iterator=joblist.iterator();
				while(iterator.hasNext()){
					CompanyJob job=iterator.next();
					if(job.isSel()){
						iterator.remove();
					}
				}
				filllist();
				// All ticked jobs are now gone, so the count is reset straight to 0 instead of
				// recounting.
				deletetxt.setText("删除岗位("+0+")");
				changed=true;
				break;
			default:
				break;
		}
	}

	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult rs) {
		switch(request.getId()){
			case 508:
				ToastUtil.showLongToast(mContext,rs.getMsg());
				break;
			default:
				break;
		}
	}
	
	/**
	 * Recounts the whole list on each toggle, so the label always matches the flags, e.g. 2 ticked
	 * gives "删除岗位(2)".
	 */
	private void setDeletetxt(){
		int sel=0;
		for(CompanyJob job:joblist){
			if(job.isSel()){
				sel++;
			}
		}
		deletetxt.setText("删除岗位("+sel+")");
	}
	
	/**
	 * Sends a plain intent with no extras through the app-wide LocalBroadcastManager, so only
	 * receivers in this process see it.
	 */
	private void sendJoblistChangeBD(){
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mappContext);
		Intent bdintent=new Intent("org.lanvavo.dingoa.joblist.change");
		manager.sendBroadcast(bdintent);
	}

}
