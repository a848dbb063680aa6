/*
 * Handles a single job in one of three modes picked by the "status" extra: create (0), view (1) or
 * edit (2). An "add_template" flag turns create mode into saving a template. setStatus toggles the
 * widgets for the mode. View mode loads the job through request 506, and its popup menu either
 * switches to edit mode or deletes the job with 508. Saving sends 505, 509 or 515. Every reply
 * comes back through the callbacks keyed by request id. Successful create, edit and delete send
 * the job-list-change broadcast, while 515 returns the typed template to the caller. Member and
 * template picks come back through onActivityResult.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.commonview.dialog.CommonDialog;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.GResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.CompanyJob;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.view.OptionPopupMenu_New;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/** 
 * 类说明 
 * 岗位信息界面
 */
public class CompanyJobInfoActivity extends BaseCompatActivity {
	
	//title
	private ImageButton back;
	private ImageButton right;
	private TextView title;
	private TextView save;
	private TextView member_number;
	
	//status 岗位编辑状态 0为新建 1为查看详细 2为编辑
	private int status=0;
	/**
	 * Comma-separated member ids. Their count is shown as "N人" and they are passed to, and
	 * replaced by, the member picker.
	 */
	private String uids;
	/**
	 * Used to look up company_id in the local group table and sent as node_id when loading
	 * details.
	 */
	private String groupidstr;
	private String my_admin_flag;
	private boolean add_template;
	private String jobid;
	private String company_id;
	
	private OptionPopupMenu_New mPopupMenu;
	
	//内容
	private EditText jobname_edit;
	private TextView job_template;
	private EditText jobdetail_edit;
	private CompanyJob companyJob;
	private View member_lay;
	private View scroolview;
	private ProgressBar progressbar;
	
	/**
	 * Request codes for onActivityResult: the member picker and the template picker.
	 */
	private static final int RESULT_CHANGE_USER = 10;
	private static final int RESULT_TEMPLATE = 11;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.company_activity_editjob);
		
		// The views must already be found here. In view mode the content stays invisible behind
		// the progress bar, and the right menu button is hidden until the 506 reply. Only managers
		// see that button again.
		setStatus();
		if(status==EditState.STATE_VIEW){
			getJobDetail();
			right.setVisibility(View.GONE);
			scroolview.setVisibility(View.INVISIBLE);
			progressbar.setVisibility(View.VISIBLE);
		}
		
		// company_id comes from the stored group matching groupidstr and the current user. It
		// stays null when no row matches, and it is only sent by the 505 create and the 508
		// delete.
		Group group = GroupListDBClient.get(mappContext).select(groupidstr, getUser_2().getId());
		if(group != null) company_id = group.getCompany_id();
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	@Override
	protected void findView() {
		title=(TextView)this.findViewById(R.id.title);
		back=(ImageButton)this.findViewById(R.id.button_title_left);
		right=(ImageButton)this.findViewById(R.id.button_title_right);
		save=(TextView)this.findViewById(R.id.right_save);
		member_number=(TextView)this.findViewById(R.id.member_number);
		jobname_edit=(EditText)this.findViewById(R.id.jobname_edit);
		job_template=(TextView)this.findViewById(R.id.job_template);
		jobdetail_edit=(EditText)this.findViewById(R.id.jobdetail_edit);
		member_lay=this.findViewById(R.id.member_lay);
		scroolview=this.findViewById(R.id.scroolview);
		progressbar=(ProgressBar)this.findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		// A missing extra gives 0, which is create mode.
		status=mIntent.getIntExtra("status",0);
		groupidstr=mIntent.getStringExtra("groupidstr");
		jobid=mIntent.getStringExtra("jobid");
		uids=mIntent.getStringExtra("uids");
		my_admin_flag=mIntent.getStringExtra("my_admin_flag");
		add_template = mIntent.getBooleanExtra("add_template", false);
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing in view mode, where the save button is hidden anyway.
				if(status==EditState.STATE_NEW){
					addOrChangeJob(true);
				}else if(status==EditState.STATE_EDIT){
					addOrChangeJob(false);
				}
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupMenu_2();
			}
		});
		member_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 1 picker; the chosen ids come back under "uids" with RESULT_CHANGE_USER.
				Intent intent = new Intent(mContext, CompanySelMemberActivity.class);
				intent.putExtra("companyJob", companyJob);
				intent.putExtra("uids", uids);
				intent.putExtra("groupidstr", groupidstr);
				intent.putExtra("my_admin_flag", my_admin_flag);
				intent.putExtra("type", 1);
				startActivityForResult(intent, RESULT_CHANGE_USER);
			}
		});
		
		job_template.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CompanyJobTemplateActivity.class);
				intent.putExtra("groupidstr", groupidstr);
				intent.putExtra("my_admin_flag", my_admin_flag);
				String jobName = jobname_edit.getEditableText().toString();
				// The current name goes to the template picker only when it is not empty.
				if(!isNull(jobName)){
					intent.putExtra("jobName", jobName);
				}
				startActivityForResult(intent, RESULT_TEMPLATE);
			}
		});
	}

	/**
	 * The mode values that status holds; setStatus and the save button branch on them.
	 */
	private class EditState{
		// new-新建 view-查看 edit-编辑
		public static final int STATE_NEW=0;
		public static final int STATE_VIEW=1;
		public static final int STATE_EDIT=2;
	}
	
	private void setStatus() {
		if(status==EditState.STATE_VIEW){
			title.setText("岗位详情");
			right.setVisibility(View.VISIBLE);
			save.setVisibility(View.GONE);
			member_lay.setVisibility(View.VISIBLE);
			jobname_edit.setEnabled(false);
			jobname_edit.setFocusable(false);
			jobdetail_edit.setEnabled(false);
			jobdetail_edit.setFocusable(false);
			job_template.setVisibility(View.GONE);
		}else if(status==EditState.STATE_EDIT){
			title.setText("编辑岗位");
			right.setVisibility(View.GONE);
			save.setVisibility(View.VISIBLE);
			member_lay.setVisibility(View.GONE);
			jobname_edit.setEnabled(true);
			jobname_edit.setFocusable(true);
			jobname_edit.setFocusableInTouchMode(true);
			// Puts the cursor after the text already in the name field.
			jobname_edit.setSelection(jobname_edit.getEditableText().toString().length());
			jobdetail_edit.setEnabled(true);
			jobdetail_edit.setFocusable(true);
			jobdetail_edit.setFocusableInTouchMode(true);
			jobname_edit.requestFocus();
			job_template.setVisibility(View.VISIBLE);
		}else{
			title.setText("添加岗位");
			right.setVisibility(View.GONE);
			save.setVisibility(View.VISIBLE);
			member_lay.setVisibility(View.GONE);
			jobdetail_edit.setEnabled(true);
			jobdetail_edit.setFocusable(true);
			jobname_edit.setEnabled(true);
			jobname_edit.setFocusable(true);
			jobname_edit.requestFocus();
			// While adding a template, the option to pick a template is hidden.
			if(add_template){
				job_template.setVisibility(View.GONE);
			}else{
				job_template.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so cancelling a picker leaves everything as it
		// was.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case RESULT_CHANGE_USER:
				// Example: "12,45,78" gives 3 and "3人". An empty or null value gives "0人".
				uids = data.getStringExtra("uids");
				int size=0;
				if(!TextUtils.isEmpty(uids)){
					String[] ids=uids.split(",");
					size=ids.length;
				}
				member_number.setText(size+"人");
				break;
			case RESULT_TEMPLATE :
				CompanyJob template = (CompanyJob) data.getParcelableExtra("selTemplate");
				if(template != null){
					jobname_edit.setText(template.getName());
					// The cursor index is capped: a 20-character name puts it at 15 and a
					// 9-character one at 9. The detail field is capped the same way at 500.
					int length = template.getName().length()>15?15:template.getName().length();
					jobname_edit.setSelection(length);
					jobdetail_edit.setText(template.getDetail());
					length = template.getDetail().length()>500?500:template.getDetail().length();
					jobdetail_edit.setSelection(length);
				}
				break;
			}
		}
	}

	/**
	 * isnew true 为新建
	 */
	private void addOrChangeJob(boolean isnew) {
		// The name is checked first and the detail second, so only one toast shows. Windows line
		// breaks are turned into "\n" before sending.
		String jobname = jobname_edit.getEditableText().toString();
		String jobdetail = jobdetail_edit.getEditableText().toString();
		
		if(isNull(jobname)){
			ToastUtil.showLongToast(mContext, "请输入岗位名称");
		}else if(isNull(jobdetail)){
			ToastUtil.showLongToast(mContext, "请输入岗位描述");
		}else{
			jobdetail = jobdetail.replaceAll("\r\n", "\n");
			String url="";
			int id=0;
			// The template flag wins over isnew. A template saves with 515 and sends only title
			// and content. A new job uses 505 and adds company_id. An edit uses 509 and adds the
			// job id.
			if(add_template){//添加模版
				url=addCompanyWebService("positions/vacancies");
				id = 515;
			}else if(isnew){//新建
				url=addCompanyWebService("positions");
				id = 505;
			}else{//编辑
				url=addCompanyWebService("positions/update");
				id = 509;
			}
			HashMap<String, String> params=new HashMap<String, String>();
			if(!isnew) params.put("id", jobid);
			if(!add_template && id != 509){
				params.put("company_id", company_id);
			}
			params.put("title", jobname);
			params.put("content", jobdetail);
			getDataFromServer_OAuth(new NetRequest(id, url, params) {
				
				@Override
				public Object parse(JSONObject jsonObject) throws WrappedException {
					return new GResult<CompanyJob>(jsonObject){

						@Override
						public CompanyJob parse(JSONObject jsonObject)
								throws WrappedException {
							return new CompanyJob(jsonObject);
						}
					};
				}
			});
		}
		
	}
	
	
	/**
	 * 获取岗位详情
	 */
	private void getJobDetail(){
		// Loads one job by id with groupidstr sent as node_id. The reply is handled as 506 and
		// fills the fields.
		String url = addCompanyWebService("positions");
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("id", jobid);
		params.put("node_id", groupidstr);
		params.put("dx_get", "1");
		getDataFromServer_OAuth(new NetRequest(506, url, params) {
			
			@Override
			public Object parse(JSONObject jsonObject) throws WrappedException {
				return new GResult<CompanyJob>(jsonObject){

					@Override
					public CompanyJob parse(JSONObject jsonObject)
							throws WrappedException {
						return new CompanyJob(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * Uses the same endpoint and id as the bulk delete, with "ids" holding just this one job id.
	 */
	private void deleteJob() {
		String url = addCompanyWebService("positions/delete");
		
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("company_id", company_id);
		params.put("ids", jobid);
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
	
	// 505 新建, 506 详情, 508 删除, 509 编辑, 515 添加模版
	@Override
	protected void callBeforeDataBack(NetRequest request) {
		// 506 gets no dialog here because the inline progress bar already covers the load.
		switch(request.getId()){
			case 505:
			case 509:
			case 508:
			case 515:
				showProgressDialog("请稍后");
				break;
			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(NetRequest request) {
		switch(request.getId()){
			case 505:
			case 509:
			case 508:
			case 515:
				cancelProgressDialog();
				break;
			case 506:
				cancelProgressDialog();
				progressbar.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult rs) {
		switch(request.getId()){
			case 505:
				// Only the new id is taken from the reply. Name and detail are copied from the
				// edits into a fresh companyJob, so the member picker has a job to work on. The
				// screen then switches to view mode.
				GResult<CompanyJob> result=(GResult<CompanyJob>)rs;
				String name = jobname_edit.getEditableText().toString();
				String content = jobdetail_edit.getEditableText().toString();
				CompanyJob job = result.getObjects().get(0);
				jobid =job.getId();
				companyJob=new CompanyJob();
				companyJob.setId(jobid);
				companyJob.setName(name);
				companyJob.setDetail(content);
				ToastUtil.showLongToast(mContext, "保存成功");
				sendJoblistChangeBD();
				status=EditState.STATE_VIEW;
				setStatus();
				break;
			case 509:
				ToastUtil.showLongToast(mContext, "保存成功");
				// Goes back to view mode showing the edited text. companyJob keeps the values it
				// had before the edit.
				status=EditState.STATE_VIEW;
				sendJoblistChangeBD();
				setStatus();
				break;
			case 508:
				ToastUtil.showLongToast(mContext, "删除成功!");
				sendJoblistChangeBD();
				finish();
				break;
			case 506:
				GResult<CompanyJob> rs_0=(GResult<CompanyJob>)rs;
				// The caller's uids are attached to the loaded job, and the member count is worked
				// out the same way as in onActivityResult.
				companyJob=rs_0.getObjects().get(0);
				companyJob.setUids(uids);
				jobid = companyJob.getId();
				jobname_edit.setText(companyJob.getName());
				jobdetail_edit.setText(companyJob.getDetail());
				int size=0;
				if(!TextUtils.isEmpty(uids)){
					String[] ids=uids.split(",");
					size=ids.length;
				}
				member_number.setText(size+"人");
				if(BaseUtil.isManager(my_admin_flag)){
					right.setVisibility(View.VISIBLE);
				}
				scroolview.setVisibility(View.VISIBLE);
				break;
			case 515:
				// The template is built from the typed text rather than the reply. It is returned
				// to the caller as "addTemplate" with RESULT_OK, then the screen closes.
				String templateName = jobname_edit.getEditableText().toString();
				String templateContent = jobdetail_edit.getEditableText().toString();
				CompanyJob template = new CompanyJob();
				template.setName(templateName);
				template.setDetail(templateContent);
				Intent intent = new Intent();
				intent.putExtra("addTemplate", template);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Uses the same action as the bulk delete screen, so list screens can treat a single change
	 * the same way.
	 */
	private void sendJoblistChangeBD(){
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mappContext);
		Intent bdintent=new Intent("org.lanvavo.dingoa.joblist.change");
		manager.sendBroadcast(bdintent);
	}

	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult rs) {
		switch(request.getId()){
			case 505:
			case 508:
			case 515:
				ToastUtil.showLongToast(mContext, rs.getMsg());
				break;
			case 506:
			case 509:
				ToastUtil.showLongToast(mContext, rs.getMsg());
				break;
			default:
				break;
		}
	}
	
	/**
	 * The menu is built once with the "编辑" and "删除" options, then reused. It drops below the right
	 * button, shifted up by 20.
	 */
	private void showPopupMenu_2(){
		if(mPopupMenu==null){
			mPopupMenu=new OptionPopupMenu_New(CompanyJobInfoActivity.this, 2);
			mPopupMenu.setoptiontxt_1("编辑");
			mPopupMenu.setoptiontxt_2("删除");
			mPopupMenu.setop1lisner(editListener);
			mPopupMenu.setop2lisner(deleteListener);
		}
		mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
	}
	
	/**
	 * Switches to edit mode with the values already shown and does not reload from the server.
	 */
	private View.OnClickListener editListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			status = EditState.STATE_EDIT;
			setStatus();
		}
	};
	
	private View.OnClickListener deleteListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			// Deleting waits for this confirmation. deleteJob runs only from sel_button_2, and
			// sel_button_1 does nothing.
			new CommonDialog(mContext, "确认删除该岗位吗？", null, "取消", "确定",
					Color.rgb(138, 138, 138), Color.rgb(45, 196, 185), false,
					commonDialogInterface).show();
		}
	};
	
	private CommonDialog.ButtonListener commonDialogInterface=new CommonDialog.ButtonListener() {
		
		@Override
		public void sel_button_2() {
			log_w("sel_button_2");
			deleteJob();
		}
		
		@Override
		public void sel_button_1() {
		
		}
	};
}
