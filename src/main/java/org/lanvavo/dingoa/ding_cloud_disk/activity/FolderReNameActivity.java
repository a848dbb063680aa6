/*
 * Renames a folder. The user types a new name of at most 20 characters, and the save button sends
 * rename request 489 with the folder id, its parent, and the disk type and id from the launching
 * intent. A name that is empty after trimming is rejected with a toast before any request is sent.
 * When errcode is 0, the activity returns RESULT_OK and finishes; otherwise it shows the server's
 * msg or a fallback text and stays open.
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

/**
 * description：文件夹重命名
 */
public class FolderReNameActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private EditText createNewFolderEt;
    private TextView folderRenameWarnTv;
    /**
     * Folder being renamed, its parent folder, and the disk it lives on. getExras replaces the
     * initial values, and a missing extra yields null.
     */
    String oldName;
    String renameFolderId="";
    String folderId="0";
    String diskType="0";
    String diskId = "";

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first so the view lookups succeed. The lines after super.onCreate rely
        // on findView and getExras having filled the fields.
        setContentView(R.layout.activity_create_new_folder);
        super.onCreate(savedInstanceState);
        text_title.setText("重命名");
        button_title_right.setText("保存");
        title_bottom_line.setVisibility(View.GONE);
        // The old name is only a hint, so the field starts empty and the user must type a full new
        // name.
        createNewFolderEt.setHint(oldName);
        // The length filter caps both typed and pasted text at 20 characters.
        createNewFolderEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);
        createNewFolderEt = (EditText) findViewById(R.id.createNewFolderEt);
        folderRenameWarnTv = (TextView) findViewById(R.id.folderRenameWarnTv);
        // The layout is the one used to create a folder; the rename warning text is made visible
        // here.
        folderRenameWarnTv.setVisibility(View.VISIBLE);
    }


    @Override
    protected void getExras() {
        oldName = mIntent.getStringExtra("oldName");
        renameFolderId = mIntent.getStringExtra("renameFolderId");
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
    protected void callBeforeDataBack(NetRequest request) {
        switch (request.getId()) {
            case 489:
                showProgressDialog("正在重命名");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 489:
                cancelProgressDialog();
                break;
        }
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

    private void submit(){
        // Trimming makes an all-space name count as empty.
        String name = createNewFolderEt.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            ToastUtil.showLongToast(this,"文件夹名不得为空");
        }else{
            renameFolder(name);
        }
    }

    private void renameFolder(String name){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getUser_2().getId());
        params.put("file_id", renameFolderId);
        params.put("parent_id", folderId);
        params.put("name", name);
        // This rename request sends type "1", while the upload request in
        // FolderContentNoOpeActivity sends type "0". The content text sent with the request embeds
        // the new name.
        params.put("type", "1");
        params.put("disk_type", diskType);
        params.put("disk_id", diskId);
        params.put("content", "重命名文件夹：" + name);

        getDataFromServer(new NetRequest(489, "https://cloud-disk.example/app/dingpan/rename", params) {
            @Override
            public BaseResult parse(JSONObject jobj) throws WrappedException {
                return new BaseResult(jobj);
            }
        });
    }

    @Override
    public void callBackForServerData(NetRequest request, String result) {
        switch (request.getId()) {
            case 489:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errcode = jsonObject.getInt("errcode");
                    // The caller receives RESULT_OK with an empty intent, so the new name is not
                    // passed back in the result.
                    if (errcode == 0) {
                        ToastUtil.showLongToast(this,"保存成功");
                        Intent intent = new Intent();
                        setResult(RESULT_OK,intent);
                        finish();
                    }else {
                        // The fallback text is used only when the reply has a null msg; parse
                        // errors are only logged, and the screen stays open.
                        String msg;
                        if (!jsonObject.isNull("msg")) {
                            msg = jsonObject.getString("msg");
                        } else {
                            msg = "保存失败，请重试";
                        }
                        ToastUtil.showLongToast(this, msg);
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
