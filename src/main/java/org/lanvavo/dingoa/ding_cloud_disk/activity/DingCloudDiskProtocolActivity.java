/*
 * Shows a web page with the cloud disk usage agreement, or the supplementary agreement when the
 * isReplenish extra is set, and lets the user accept it. getExras stores the incoming extras, and
 * the use button calls agreeDingProtocol. The server's raw reply arrives in callBackForServerData,
 * which records the outcome in preferences under isAgreeDingDiskProtocol. It then closes the
 * screen, opens WorkStoreActivity with the counters passed on, or opens
 * DingCloudDiskDetailsActivity. Request id 496 ties the request to the progress dialog, which is
 * shown before the reply and dismissed after it.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.WorkStoreActivity;
import org.lanvavo.dingoa.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingoa.view.ProgressWebView;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class DingCloudDiskProtocolActivity extends BaseActivity {

	
	private ProgressWebView webview;
	private TextView title;
	private ImageButton left;
	private Button right,useBt;
	boolean goAll;
	/**
	 * These counts and the last-item strings below are read from the intent only so they can be
	 * forwarded unchanged to WorkStoreActivity when goAll is set.
	 */
	private int mnote_num;
	private int mtask_num;
	private int mapprove_num;
	private int mreport_num;
	private int mokr_num;
	private int mgg_num;
	private int mvote_num;
	private String mlast_note_str; 
	private String mlast_task_str;
	private String mlast_approve_str;
	private String mlast_report_str;
	private String mlast_okr_str;
	private String mlast_vote_str;
	private String mlast_gg_str;
	/**
	 * Disk details from the intent. Only diskId, diskName, diskType and adminFlag are forwarded
	 * after agreement; capacity, used, expiration, end_data, folderId and isMineDisk are read but
	 * not passed on.
	 */
	String diskName;
	long capacity;
	long used;
	String expiration;
	String end_data;
	String diskId;
	String folderId;
	String diskType;
	String adminFlag;
	boolean isMineDisk;
	/**
	 * When set, a successful agreement only closes this screen, and backing out posts an
	 * EventBusBean to the default EventBus before closing.
	 */
	boolean fromSelectOrUpload;
	boolean isReplenish;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the views and isReplenish are used right
		// after it, so the base onCreate has to run findView and getExras against this layout.
		setContentView(R.layout.activity_ding_cloud_disk_protocol);
		super.onCreate(savedInstanceState);
		left.setImageResource(R.drawable.bg_button_arrow);
		
		// useBt is hidden on the supplement page, so only the usage agreement can be accepted from
		// this screen.
		if(isReplenish){
			title.setText("扩容补充协议");
			useBt.setVisibility(View.GONE);
			webview.loadUrl("http://www.sample-office.example/dingdinghtml/academy/dingPanSupplement.html");
		}else{
			title.setText("盯盘使用协议");
			useBt.setVisibility(View.VISIBLE);
			webview.loadUrl("http://www.sample-office.example/dingdinghtml/academy/dingPanAgreement.html");
		}
	}

	@Override
	protected boolean onKeyBack() {
		if(fromSelectOrUpload){
			EventBus.getDefault().post(new EventBusBean("6"));
		}
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		webview = (ProgressWebView) findViewById(R.id.webview);
		useBt = (Button)findViewById(R.id.useBt);
	}

	@Override
	protected void getExras() {
		goAll = mIntent.getBooleanExtra("goAll", false);
		mnote_num = getIntent().getIntExtra("mnote_num", 0);
		mtask_num = getIntent().getIntExtra("mtask_num", 0);
		mapprove_num = getIntent().getIntExtra("mapprove_num", 0);
		mreport_num = getIntent().getIntExtra("mreport_num", 0);
		mokr_num = getIntent().getIntExtra("mokr_num", 0);
		mgg_num = getIntent().getIntExtra("mgg_num", 0);
		mvote_num = getIntent().getIntExtra("mvote_num", 0);
		mlast_note_str = getIntent().getStringExtra("mlast_note_str");
		mlast_task_str = getIntent().getStringExtra("mlast_task_str");
		mlast_approve_str = getIntent().getStringExtra("mlast_approve_str");
		mlast_report_str = getIntent().getStringExtra("mlast_report_str");
		mlast_okr_str = getIntent().getStringExtra("mlast_okr_str");
		mlast_vote_str = getIntent().getStringExtra("mlast_vote_str");
		mlast_gg_str = getIntent().getStringExtra("mlast_gg_str");

		diskName = mIntent.getStringExtra("diskName");
		capacity = mIntent.getLongExtra("capacity", 0);
		used = mIntent.getLongExtra("used", 0);
		expiration = mIntent.getStringExtra("expiration");
		end_data = mIntent.getStringExtra("end_data");
		diskId = mIntent.getStringExtra("diskId");
		folderId = mIntent.getStringExtra("folderId");
		diskType = mIntent.getStringExtra("diskType");
		adminFlag = mIntent.getStringExtra("adminFlag");
		isMineDisk = mIntent.getBooleanExtra("isMineDisk", false);
		
		fromSelectOrUpload = mIntent.getBooleanExtra("fromSelectOrUpload", false);
		isReplenish = mIntent.getBooleanExtra("isReplenish", false);
	}


	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});

		// The right title button has no role on this screen, so it is hidden.
		right.setVisibility(View.GONE);
		useBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agreeDingProtocol();
			}
		});
	}
	
	
	/**
	 * Sends the current user's id. parse only wraps the JSON in a BaseResult, and the decision is
	 * made from the raw text in callBackForServerData.
	 */
	private void agreeDingProtocol() {
		HashMap<String, String> params = new HashMap();
		params.put("user_id", getCurrentUser().getId());
		getDataFromServer(new NetRequest(496, "https://disk.sample-office.example//app/agreement/consentAgreement", params) {

			@Override
			public BaseResult parse(JSONObject data) throws WrappedException {
				BaseResult base = new BaseResult(data);
				return base;
			}
		});
	}

	@Override
	protected void callBeforeDataBack(NetRequest request) {
		switch (request.getId()) {


			case 496:
				showProgressDialog("正在进入盯盘");
				break;
		}
	}


	@Override
	protected void callAfterDataBack(NetRequest request) {
		switch (request.getId()) {


			case 496:
				cancelProgressDialog();
				break;
		}
	}


	/**
	 * Left empty because the outcome of request 496 is read from the raw data in
	 * callBackForServerData.
	 */
	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult base) {
		
	}

	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult result) {
		
	}

	@Override
	public void callBackForServerData(NetRequest request, String data) {
		
		// A reply such as {"errcode":0} stores "1". Any other errcode stores "0" and toasts the
		// msg field, or a fixed retry text when msg is missing or null. A reply without errcode,
		// or one that is not JSON, throws JSONException, which is only printed and leaves the
		// screen open with no toast.
		switch (request.getId()) {

			case 496:
				try {
					JSONObject response = new JSONObject(data);
					int errcode = response.getInt("errcode");
					if (errcode == 0){
						PrefsUtil.putString2(DingCloudDiskProtocolActivity.this, "isAgreeDingDiskProtocol","1");
						// Exactly one route is taken, and fromSelectOrUpload is checked before
						// goAll. Each route finishes this activity so that back does not return to
						// the agreement.
						if(fromSelectOrUpload){
							finish();
						}else {
							if (goAll) {
								Intent intent = new Intent(DingCloudDiskProtocolActivity.this, WorkStoreActivity.class);
								intent.putExtra("mnote_num", mnote_num);
								intent.putExtra("mtask_num", mtask_num);
								intent.putExtra("mapprove_num", mapprove_num);
								intent.putExtra("mreport_num", mreport_num);
								intent.putExtra("mokr_num", mokr_num);
								intent.putExtra("mgg_num", mgg_num);
								intent.putExtra("mvote_num", mvote_num);
								intent.putExtra("mlast_note_str", mlast_note_str);
								intent.putExtra("mlast_task_str", mlast_task_str);
								intent.putExtra("mlast_approve_str", mlast_approve_str);
								intent.putExtra("mlast_report_str", mlast_report_str);
								intent.putExtra("mlast_okr_str", mlast_okr_str);
								intent.putExtra("mlast_vote_str", mlast_vote_str);
								intent.putExtra("mlast_gg_str", mlast_gg_str);
								startActivity(intent);
								finish();
							} else {
								// The details screen gets zero sizes, empty dates, folder id "0"
								// and isMineDisk false, not the values received in getExras.
								Intent i = new Intent(DingCloudDiskProtocolActivity.this, DingCloudDiskDetailsActivity.class);
								i.putExtra("capacity", 0);
								i.putExtra("used", 0);
								i.putExtra("expiration", "");
								i.putExtra("end_data", "");
								i.putExtra("diskId", diskId);
								i.putExtra("diskName", diskName);
								i.putExtra("folderId", "0");
								i.putExtra("adminFlag", adminFlag);
								i.putExtra("diskType", diskType);
								i.putExtra("isMineDisk", false);
								startActivity(i);
								finish();
							}
						}
					} else {
						PrefsUtil.putString2(DingCloudDiskProtocolActivity.this, "isAgreeDingDiskProtocol","0");
						ToastUtil.showLongToast(DingCloudDiskProtocolActivity.this, response.isNull("msg") ? "同意协议失败，请重试" : response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}
}
