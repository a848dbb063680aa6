/*
 * Shows the order records fetched for one disk. The disk id and type arrive as intent extras, and
 * onCreate sets up the list and at once posts request 525 with the current user's id. The raw JSON
 * reply is turned into AddMemoryRecord items that replace the list contents. Id 525 links the
 * sender to the three callbacks that show and hide the progress dialog and parse the reply, while
 * the typed success and failure callbacks do nothing here.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.adapter.AddMemoryRvAdapter;
import org.lanvavo.dingoa.ding_cloud_disk.entity.AddMemoryRecord;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;

public class AddMemoryRecordActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title;
	private FrameLayout title;
	private RecyclerView addMemoryRecordRv;
	/**
	 * Backing list handed to the adapter at construction; the response handler clears and refills
	 * it.
	 */
	ArrayList<AddMemoryRecord> addMemoryRecords = new ArrayList<>();
	AddMemoryRvAdapter addMemoryRvAdapter;
	String diskId;
	String diskType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. The view fields are only assigned in findView
		// and are used right after super.onCreate returns, so findView must have run by then.
		setContentView(R.layout.activity_add_memory_record);
		super.onCreate(savedInstanceState);
		button_title_right.setVisibility(View.GONE);
		text_title.setText("扩容记录");
		// The adapter must exist before the request is sent, because the response handler calls
		// setDatas on it.
		initCourseRv();
		getAddMemoryRecords();
	}

	private void initCourseRv() {
		addMemoryRecordRv.setLayoutManager(new LinearLayoutManager(this));
		addMemoryRvAdapter = new AddMemoryRvAdapter(this,addMemoryRecords);
		addMemoryRecordRv.setAdapter(addMemoryRvAdapter);
	}

	private void getAddMemoryRecords() {
		HashMap<String, String> params = new HashMap<String, String>();
		// diskType and diskId come from getExras, and getStringExtra gives null for an extra the
		// caller did not supply.
		params.put("user_id", getUser_2().getId());
		params.put("disk_type", diskType);
		params.put("disk_id", diskId);
		// Id 525 is matched again in callBeforeDataBack, callAfterDataBack and
		// callBackForServerData.
		getDataFromServer(new NetRequest(525, "https://pan.cloud-disk.example/app/dingpan/orderList", params) {
			@Override
			public BaseResult parse(JSONObject jsonObject) throws WrappedException {
				return new BaseResult(jsonObject);
			}
		});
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
		title = (FrameLayout) findViewById(R.id.title);
		addMemoryRecordRv = (RecyclerView) findViewById(R.id.addMemoryRecordRv);
	}

	@Override
	protected void getExras() {
		diskId = mIntent.getStringExtra("diskId");
		diskType = mIntent.getStringExtra("diskType");
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_title_left:
				finish();
				break;
		}
	}

	@Override
	protected void callBeforeDataBack(NetRequest request) {
		switch (request.getId()) {
			case 525:
				showProgressDialog("请稍后");
				break;
		}
	}

	@Override
	protected void callAfterDataBack(NetRequest request) {
		switch (request.getId()) {
			case 525:
				cancelProgressDialog();
				break;
		}
	}

	@Override
	public void callBackForServerData(NetRequest request, String content) {
		switch (request.getId()) {
			case 525:
				try {
					JSONObject jsonObject = new JSONObject(content);
					if(jsonObject.getInt("errcode") == 0) {
						// Parsing goes on only for errcode 0 and a data field that is neither JSON
						// null nor rejected by the base class's isNull check; otherwise the list
						// is left as it was.
						if (!jsonObject.isNull("data") && !isNull(jsonObject.getString("data"))) {
							JSONArray data = jsonObject.getJSONArray("data");
							int length = data.length();
							// Cleared only once data is known to be present, so an error reply
							// keeps the records already shown.
							addMemoryRecords.clear();
							for (int i = 0; i < length; i ++) {
								Gson gson = new Gson();
								// Each array element is read back as a JSON string and mapped onto
								// AddMemoryRecord by Gson. A JSONException from any element stops
								// the loop and is only printed.
								AddMemoryRecord addMemoryRecord = gson.fromJson(data.getString(i),AddMemoryRecord.class);
								addMemoryRecords.add(addMemoryRecord);
							}
							// With an empty array the list has just been cleared, but setDatas is
							// skipped.
							if (addMemoryRecords.size() > 0) {
								addMemoryRvAdapter.setDatas(addMemoryRecords);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void callBackForServerSucess(NetRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(NetRequest request, BaseResult result) {
	}
}
