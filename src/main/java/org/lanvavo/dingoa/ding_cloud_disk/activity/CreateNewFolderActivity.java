/*
 * Collects a folder name and asks the server to create it as an entry under the folder and disk
 * passed in by the caller. The save button trims the input and rejects an empty result with a
 * toast; otherwise it posts request 488. callBeforeDataBack and callAfterDataBack show and hide a
 * progress dialog for that id, and callBackForServerData reads errcode from the raw reply. On
 * success the screen returns RESULT_OK to its caller and closes; on failure it stays open and
 * shows the server's msg or a fallback.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class CreateNewFolderActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title;
	private ImageView title_bottom_line;
	private FrameLayout title;
	private EditText createNewFolderEt;
	/**
	 * These defaults last only until getExras runs and overwrites all three; getStringExtra yields
	 * null for any extra the caller did not supply.
	 */
	String folderId = "0";
	String diskType = "0";
	String diskId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_create_new_folder);
		super.onCreate(savedInstanceState);
		text_title.setText("新建文件夹");
		button_title_right.setText("保存");
		title_bottom_line.setVisibility(View.GONE);
		// Caps the name at 20 characters whether typed or pasted; a 25-character paste keeps the
		// first 20.
		createNewFolderEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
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
		createNewFolderEt = (EditText) findViewById(R.id.createNewFolderEt);
	}

	@Override
	protected void getExras() {
		folderId = mIntent.getStringExtra("folderId");
		diskType = mIntent.getStringExtra("diskType");
		diskId = mIntent.getStringExtra("diskId");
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
				submit();
				break;
		}
	}

    private void submit() {
		// Trimming first means an entry of only spaces, such as "   ", becomes empty and is
		// rejected.
		String inputContent = createNewFolderEt.getText().toString().trim();
		if (TextUtils.isEmpty(inputContent)) {
			ToastUtil.showLongToast(this,"文件夹名不得为空");
		} else {
            createNewFolder(inputContent);
		}
	}

	private void createNewFolder(String inputContent) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", getUser_2().getId());
		// The same trimmed name is sent as objectkey and name and inside content. Size 0 and type
		// 1 go with every folder created here, and parent_id places it under folderId.
		params.put("objectkey", inputContent);
		params.put("size","0");
		params.put("type","1");
		params.put("parent_id",folderId);
		params.put("name",inputContent);
		params.put("disk_type",diskType);
		params.put("disk_id",diskId);
		params.put("content","新建文件夹："+inputContent);
		getDataFromServer(new NetRequest(488, "https://pan.cloud-disk.example/app/dingpan/add", params) {
			@Override
			public BaseResult parse(JSONObject jsonObject) throws WrappedException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void callBeforeDataBack(NetRequest request) {
		switch (request.getId()) {
			case 488:
				showProgressDialog("正在新建");
				break;
		}
	}

	@Override
	protected void callAfterDataBack(NetRequest request) {
		switch (request.getId()) {
			case 488:
				cancelProgressDialog();
				break;
		}
	}

	@Override
	public void callBackForServerData(NetRequest request, String content) {
		switch (request.getId()) {
			case 488:
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getInt("errcode") == 0) {
						log_i("----------------------------新建文件夹成功");
						ToastUtil.showLongToast(this,"保存成功");
						// RESULT_OK with an empty intent carries no data, so the caller learns
						// only that a folder was created.
						setResult(RESULT_OK,new Intent());
                        finish();
					} else {
						// Any non-zero errcode keeps the screen open so the user can edit and
						// retry. A JSONException, such as a missing errcode, is only printed and
						// shows no toast.
						ToastUtil.showLongToast(this,!jsonObject.isNull("msg") ? jsonObject.getString("msg") : "保存失败，请重试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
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
}
