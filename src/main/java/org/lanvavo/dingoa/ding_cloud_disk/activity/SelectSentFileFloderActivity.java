/*
 * Lets the user browse one folder of a cloud disk and pick a file to send, handing its object key,
 * name, id and size back to the caller through setResult. onCreate asks the server for the folder
 * listing under request id 487. callBackForServerData parses the reply into folderOrFileBeans and
 * only then builds the list in initData. Tapping a subfolder opens another instance of this
 * activity for a result, and onActivityResult passes whatever comes back up the chain, so each
 * level finishes in turn. The cancel button posts EventBus id "4", which every registered instance
 * handles by finishing.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.content.Intent;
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
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingoa.ding_cloud_disk.adapter.FolderDetailsRvAdapter;
import org.lanvavo.dingoa.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingoa.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingoa.rongIM.widget.provider.FileInputProviderEx;

import xtom.frame.net.NetRequest;
import xtom.frame.error.WrappedException;

/**
 * 发送文件选择（钉盘）
 */
public class SelectSentFileFloderActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private RecyclerView folderDetailsRv;//文件列表
    FolderDetailsRvAdapter folderDetailsRvAdapter;

    /**
     * Holds the rows shown in the list. The same instance is handed to the adapter, so the server
     * callback refills it in place instead of replacing it.
     */
    ArrayList<FolderOrFileBean> folderOrFileBeans = new ArrayList<>();

    String folderName;//文件夹名称
    String diskId;//钉盘id
    String folderId;//文件或文件夹Id
    String diskType;//钉盘类型
    /**
     * When true, a "待上传文件" entry with id "-1" is put at the top of the list. It is read only from
     * this activity's intent, and nested levels opened below never pass it, so they never show
     * that entry.
     */
    boolean isMyDisk;//是否是我的钉盘

    @Override
    protected void onCreate(Bundle arg0) {
        // The layout is set before super.onCreate, and text_title is used right after it. findView
        // is therefore expected to have bound the views during the base setup.
        setContentView(R.layout.activity_select_sent_file_folder);
        super.onCreate(arg0);
        text_title.setText(folderName);
        button_title_right.setText("取消");

        // Only sends the request. The list is built later in callBackForServerData, once the reply
        // arrives.
        getMyDingDiskList();

        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onMessageEvent(EventBusBean event) {
        log_w("-----------------------onMessageEvent");
        // "4" is the id the cancel button posts. Every open instance of this picker is registered,
        // so one tap closes the whole stack of folder levels at once.
        if ("4".equals(event.id)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Runs on each successful listing reply and creates a fresh adapter over the shared list
        // each time.
        folderDetailsRv.setLayoutManager(new LinearLayoutManager(this));
        folderDetailsRvAdapter = new FolderDetailsRvAdapter(this, folderOrFileBeans);
        folderDetailsRv.setAdapter(folderDetailsRvAdapter);

        folderDetailsRvAdapter.setOnItemClickSomeThingListener(new FolderDetailsRvAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickItemListener(int position) {
                // Position indexes folderOrFileBeans directly. With the "-1" entry inserted,
                // server item n sits at position n + 1.
                FolderOrFileBean folderOrFileBean = folderOrFileBeans.get(position);
                // Type "0" is treated as a file to send. Type "1" is treated as a folder or as the
                // pending-upload entry.
                if ("0".equals(folderOrFileBean.getType())) {//文件
                    CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(SelectSentFileFloderActivity.this, folderOrFileBean.getName());
                    cloudDiskWarnDialog.setContent("确认发送此文件？");
                    cloudDiskWarnDialog.setConfirmText("发送");
                    cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                        @Override
                        public void dialogClickCloseListener() {

                        }

                        @Override
                        public void dialogClickConfirmListener() {
                            // Uses the same extra keys that onActivityResult reads, so a parent
                            // level can forward this result unchanged.
                            Intent intent = new Intent();
                            intent.putExtra("fileObjectKey", folderOrFileBean.getObjectkey());
                            intent.putExtra("fileName", folderOrFileBean.getName());
                            intent.putExtra("fileId", folderOrFileBean.getId());
                            intent.putExtra("fileSize", folderOrFileBean.getSizeLong());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                } else if ("1".equals(folderOrFileBean.getType())) {
                    // The entry with id "-1" comes from the list itself, not from the server. It
                    // opens the pending-upload screen in selection mode instead of a folder.
                    if ("-1".equals(folderOrFileBean.getId())) {//待上传文件入口
                        Intent intent2 = new Intent(SelectSentFileFloderActivity.this, NoUploadFileActivity.class);
                        intent2.putExtra("selectUpload", true);
                        intent2.putExtra("sentFriend", true);
                        startActivityForResult(intent2, FileInputProviderEx.RESULT_FILE);
                    } else {
                        // Opens the same activity one level deeper with the same disk id and type.
                        // isMyDisk is not passed.
                        Intent intent = new Intent(SelectSentFileFloderActivity.this, SelectSentFileFloderActivity.class);
                        intent.putExtra("folderName", folderOrFileBean.getName());
                        intent.putExtra("folderId", folderOrFileBean.getId());
                        intent.putExtra("diskId", diskId);
                        intent.putExtra("diskType", diskType);
                        startActivityForResult(intent, FileInputProviderEx.RESULT_FILE);
                    }
                }
            }

            @Override
            public void clickItemOpeListener(int position) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, only data. A child closed with back or finish() and no
        // setResult returns null data, so this level stays open.
        if (requestCode == FileInputProviderEx.RESULT_FILE && data != null) {
            Intent intent = new Intent();
            intent.putExtra("fileObjectKey", data.getStringExtra("fileObjectKey"));
            intent.putExtra("fileName", data.getStringExtra("fileName"));
            intent.putExtra("fileId", data.getStringExtra("fileId"));
            // Falls back to size 0, and isLocalFile to false, when the child did not set them.
            // This covers results coming from a nested folder, which carry neither isLocalFile nor
            // filePath.
            intent.putExtra("fileSize", data.getLongExtra("fileSize", 0));
            intent.putExtra("isLocalFile", data.getBooleanExtra("isLocalFile", false));
            intent.putExtra("filePath", data.getStringExtra("filePath"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * 获取钉盘文件信息
     */
    private void getMyDingDiskList() {
        // The server identifies the listing by user, folder id, disk type and disk id. All of them
        // except the user come from this activity's intent extras.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("user_id", getUser_2().getId());
        map.put("id", folderId);//文件夹id
        map.put("disk_type", diskType);//钉盘类型
        map.put("disk_id", diskId);//钉盘id

        // Id 487 is the key that callBackForServerData and the progress callbacks switch on.
        getDataFromServer(new NetRequest(487, "https://pan.cloud-disk.example/app/dingpan/directoryDetail", map) {
            @Override
            public BaseResult parse(JSONObject datas) throws WrappedException {
                return new BaseResult(datas);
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

        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);

        title = (FrameLayout) findViewById(R.id.title);

        folderDetailsRv = (RecyclerView) findViewById(R.id.folderDetailsRv);
    }

    @Override
    protected void getExras() {
        // Reads the values the opener put in the intent. A missing isMyDisk counts as false.
        folderName = mIntent.getStringExtra("folderName");
        diskId = mIntent.getStringExtra("diskId");
        folderId = mIntent.getStringExtra("folderId");
        diskType = mIntent.getStringExtra("diskType");
        isMyDisk = mIntent.getBooleanExtra("isMyDisk", false);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right:
                //通知所有选择页面关闭
                EventBus.getDefault().post(new EventBusBean("4"));
                break;
        }
    }

    @Override
    public void callBackForServerData(NetRequest request, String json) {
        switch (request.getId()) {
            case 487:
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The list is rebuilt only when errcode is 0 and data is present and not null.
                    // For example, errcode 1 leaves the list untouched and never calls initData,
                    // so no adapter is attached.
                    if (jsonObject.getInt("errcode") == 0 && !jsonObject.isNull("data") && !isNull(jsonObject.getString("data"))) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        int length = jsonArray.length();
                        // Clearing first means that a second reply replaces the rows instead of
                        // appending duplicates.
                        folderOrFileBeans.clear();
                        for (int i = 0; i < length; i++) {
                            JSONObject singleJsonObject = jsonArray.getJSONObject(i);
                            FolderOrFileBean folderOrFileBean = new FolderOrFileBean(singleJsonObject);
                            folderOrFileBeans.add(folderOrFileBean);
                        }
                        if (isMyDisk) {
                            // Inserted after parsing, so a server array of 3 items gives 4 rows
                            // with the pending-upload entry at position 0.
                            folderOrFileBeans.add(0, new FolderOrFileBean("-1", "", "", 0, "1", "待上传文件", "", "", 0));
                        }
                        initData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (WrappedException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult baseResult) {

    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        switch (request.getId()) {
            case 487:
                // The progress dialog opened here is closed in callAfterDataBack under the same
                // request id.
                showProgressDialog("请稍后");
                break;
            case 490:
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 487:
                cancelProgressDialog();
                break;
            case 490:
                cancelProgressDialog();
                break;
        }
    }
}
