/*
 * Shows the current user's upload transfer list, read from the local upload database client
 * obtained with that user's id. Rows are kept live by forwarding each UploadFileData posted on the
 * event_upload_file channel to the adapter. The title-bar right button clears the list: it refuses
 * while any entry is still uploading, asks for confirmation otherwise, then calls deleteAll and
 * empties the in-memory list. This screen sends no network requests, and the database client is
 * closed in onDestroy.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.UploadFileDBClient;
import org.lanvavo.dingoa.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingoa.ding_cloud_disk.adapter.SendRecordRvAdapter;
import org.lanvavo.dingoa.ding_cloud_disk.service.UploadFileData;

import rx.functions.Action1;

import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class CloudDiskSendRecordActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title;
	private ImageView title_bottom_line;
	private FrameLayout title;
	private RecyclerView sendRecordRv;
	private SendRecordRvAdapter sendRecordRvAdapter;
	/**
	 * Replaced in initData by the list read from the database; that reference goes to the adapter
	 * and is the one emptied after a successful clear.
	 */
	private List<UploadFileData> datas = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cloud_disk_send_record);
		super.onCreate(savedInstanceState);
		text_title.setText("传输列表");
		button_title_right.setText("清空列表");
		title_bottom_line.setVisibility(View.GONE);
		initData();
	}

	private void initData() {
		// The listener is registered before the adapter is built, so an event arriving first is
		// dropped by the null check instead of failing.
		mRxManager.on("event_upload_file", new Action1<Object>() {
			@Override
			public void call(Object o) {
				if (o instanceof UploadFileData) {
					UploadFileData data = (UploadFileData) o;
					if (sendRecordRvAdapter != null) {
						sendRecordRvAdapter.update(data);
					}
				}
			}
		});
		// The client is both obtained and queried with the current user's id.
		datas = UploadFileDBClient.get(mContext,getUser_2().getId()).select(getUser_2().getId());
		sendRecordRv.setLayoutManager(new LinearLayoutManager(this));
		sendRecordRvAdapter = new SendRecordRvAdapter(this,datas);
		sendRecordRv.setAdapter(sendRecordRvAdapter);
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
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
		title = (FrameLayout) findViewById(R.id.title);
		sendRecordRv = (RecyclerView) findViewById(R.id.sendRecordRv);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(this);
		button_title_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_title_left:
				finish();
				break;
			case R.id.button_title_right:
				if (sendRecordRvAdapter != null) {
					// Works on the adapter's list; a null or empty list only shows a toast and
					// opens no dialog.
					List<UploadFileData> datas = sendRecordRvAdapter.getmDatas();
					if (datas != null && datas.size() >0) {
                        // the list cannot be cleared while an upload is still in progress
                        for (int i = 0 ; i < datas.size() ; i ++) {
							UploadFileData uploadFileData = datas.get(i);
							// An entry with both flags at 0 has neither failed nor succeeded. For
							// example, isFailure 0 with isSuccess 1 passes, while isFailure 0 with
							// isSuccess 0 blocks the whole clear.
							if (uploadFileData.isFailure == 0 && uploadFileData.isSuccess == 0) {
								ToastUtil.showLongToast(this,"当前暂不可清空列表");
								return;
							}
						}
						CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(this, null);
						cloudDiskWarnDialog.setContent("清空列表并不会删除文件，是否清空");
						cloudDiskWarnDialog.setConfirmText("清空");
						cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
							@Override
							public void dialogClickCloseListener() {

							}

							@Override
							public void dialogClickConfirmListener() {
								// The database is changed first. The in-memory list and adapter
								// change only when deleteAll reports true, so on failure the rows
								// stay on screen.
								boolean isClear = UploadFileDBClient.get(mContext,getUser_2().getId()).deleteAll();
								if (isClear) {
                                    ToastUtil.showLongToast(mContext,"清空成功");
                                    // The outer-class qualifier is needed because the click
                                    // handler's local datas shadows the field.
                                    if (CloudDiskSendRecordActivity.this.datas != null) {
										CloudDiskSendRecordActivity.this.datas.clear();
										sendRecordRvAdapter.notifyDataSetChanged();
									}
								} else {
									ToastUtil.showLongToast(mContext,"清空失败");
								}
							}
						});
					} else {
						ToastUtil.showLongToast(this,"没有数据可清空");
					}
				}
				break;
		}
	}

	@Override
	protected void callBeforeDataBack(NetRequest request) {
		// No requests are sent from this screen, so these switches have no cases.
		switch (request.getId()) {
		}
	}

	@Override
	protected void callAfterDataBack(NetRequest request) {
		switch (request.getId()) {
		}
	}

	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult result) {
		switch (request.getId()) {
		}
	}

	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult result) {
		switch (request.getId()) {
		}
	}

	@Override
	protected void onDestroy() {
		// Closed before super.onDestroy, using the same per-user client lookup as initData.
		UploadFileDBClient.get(mContext,getUser_2().getId()).closeDB();
		super.onDestroy();
	}
}
