/*
 * Lists the contents of one of the user's own folders and lets the user upload a listed file to a
 * target disk and folder given by the launching intent. On creation it sends the folder-detail
 * request (487), and the JSON reply refills folderOrFileBeans and rebuilds the RecyclerView
 * adapter. Tapping a folder opens another instance of this activity with the same upload target
 * and quota. Tapping a file asks for confirmation, checks the remaining quota and sends the upload
 * request (492). A successful upload posts EventBus event "1", which finishes every subscribed
 * instance of this screen, and for a non-zero disk type also sends a notice into the matching
 * group chat.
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
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingoa.ding_cloud_disk.adapter.FolderContentNoMomoryRvAdapter;
import org.lanvavo.dingoa.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingoa.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.rongIM.widget.provider.DingDiskMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.ForwardOrShareMessagecontent;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * description：盯盘文件夹内容
 */
public class FolderContentNoOpeActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private RecyclerView recyclerview;
    /**
     * Title text and the id of the folder being listed, both taken from the launching intent.
     */
    String folderName;
    String folderId;

    FolderContentNoMomoryRvAdapter folderContentNoMomoryRvAdapter;
    /**
     * Item last tapped in the list; the upload reply reads its size and object key, so it must
     * still be the uploaded file when request 492 returns.
     */
    private FolderOrFileBean uploadFolderOrFileBean;

    /**
     * Upload destination: parent folder, disk type and disk id. They go unchanged into the upload
     * request and into the intent for each nested folder screen.
     */
    String uploadFolderId = "0";
    String uploadDiskType = "0";
    String uploadDiskId = "";

    /**
     * Quota in the same unit as getSizeLong(); free space is capacity - used.
     */
    long capacity;
    long used;
    /**
     * Backing list shared with the adapter; it is cleared and refilled on each successful
     * folder-detail reply.
     */
    ArrayList<FolderOrFileBean> folderOrFileBeans = new ArrayList<>();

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
        // The layout is set before super.onCreate so view lookups can succeed. The lines after
        // super.onCreate read fields that only findView and getExras assign, so those hooks must
        // have run by then.
        setContentView(R.layout.activity_mine_disk_no_memory);
        super.onCreate(savedInstanceState);
        button_title_right.setVisibility(View.GONE);
        text_title.setText(folderName);
        getMyDingDiskList();
        // Registering here and unregistering in onDestroy keeps this instance subscribed only
        // while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(EventBusBean eventBusBean) {
        // Id "1" is posted after a successful upload, so every open level of this screen finishes
        // on it; other ids are ignored here.
        if ("1".equals(eventBusBean.id)) {
            finish();
        }
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
    }


    @Override
    protected void getExras() {
        // These assignments replace the field initialisers, and getStringExtra returns null for a
        // key the intent lacks.
        folderName = mIntent.getStringExtra("folderName");
        folderId = mIntent.getStringExtra("folderId");
        uploadFolderId = mIntent.getStringExtra("uploadFolderId");
        uploadDiskType = mIntent.getStringExtra("uploadDiskType");
        uploadDiskId = mIntent.getStringExtra("uploadDiskId");
        // Both quota values default to 0 when absent; then any file with a positive size fails the
        // quota check.
        capacity = mIntent.getLongExtra("capacity",0);
        used = mIntent.getLongExtra("used",0);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        // Ids match the requests built below: 487 is the folder detail and 492 the upload. Each
        // shows a progress dialog that callAfterDataBack closes.
        switch (request.getId()) {
            case 487:
                showProgressDialog("请稍后");
                break;
            case 492:
                showProgressDialog("正在上传");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 487:
                cancelProgressDialog();
                break;
            case 492:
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
        }
    }

    @Override
    public void callBackForServerData(NetRequest request, String result) {
        switch (request.getId()) {
            case 487://文件夹详情
                try {
                    // Only errcode 0 with a non-null data value that passes the base-class isNull
                    // check replaces the list. Any other reply leaves the list and adapter as they
                    // were, and parse errors are only logged.
                    JSONObject jsonObject = new JSONObject(result);
                    int errcode = jsonObject.getInt("errcode");
                    if (errcode == 0) {
                        if (!jsonObject.isNull("data")) {//返回的详情
                            String data = jsonObject.getString("data");
                            if (!isNull(data)) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                int arrlength = jsonArray.length();
                                // The list is cleared first so a refresh does not append to the
                                // previous contents.
                                folderOrFileBeans.clear();
                                for (int i = 0; i < arrlength; i++) {
                                    folderOrFileBeans.add(new FolderOrFileBean(jsonArray.getJSONObject(i)));
                                }
                                refreshDingDiskDetails();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (WrappedException e) {
                    e.printStackTrace();
                }
                break;
            case 492://上传文件
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int errcode = jsonObject.getInt("errcode");
                    if (errcode == 0) {
                        // With EventBus's default posting mode, this finishes this activity and
                        // every parent level through onMessageEvent. finish() does not stop this
                        // method, so the toast and the chat notice below still run.
                        EventBus.getDefault().post(new EventBusBean("1"));
                        ToastUtil.showLongToast(this, "上传成功");
                        EventBus.getDefault().post(new EventBusBean("3"));
                        // disk_type is read back from the sent parameters, which is the
                        // uploadDiskType value. "0" skips the chat notice.
                        String disk_type = (String) request.getParams().get("disk_type");
                        if (!"0".equals(disk_type)) {//盘类型不为0时向对应会话发送提示
                            if (!jsonObject.isNull("data")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String name;
                                String disk_id;
                                String file_objectkey;
                                String file_id;
                                String file_size;
                                // Values in the reply take precedence. When name or file_id is
                                // null there, the value that was sent in the request is used
                                // instead.
                                if (!data.isNull("name")) {
                                    name = data.getString("name");
                                } else {
                                    name = (String) request.getParams().get("name");
                                }
                                if (!data.isNull("file_id")) {
                                    file_id = data.getString("file_id");
                                } else {
                                    file_id = (String) request.getParams().get("file_id");
                                }
                                // Size and object key come from the tapped bean, not from the
                                // reply.
                                file_size = uploadFolderOrFileBean.getSizeLong() + "";
                                file_objectkey = uploadFolderOrFileBean.getObjectkey();
                                disk_id = (String) request.getParams().get("disk_id");
                                sendDingDiskTips(getUser_2().getNickname() + "上传了文件", name, disk_id, disk_type, file_id, file_objectkey, file_size);
                            }
                        }
                    } else {
                        // A failed upload shows the server's msg, or the fallback text when msg is
                        // null.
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
        }
    }



    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {

    }

    private void refreshDingDiskDetails() {

        initCourseRv();
    }

    /**
     * Each call creates a new layout manager, adapter and click listener, so every refresh
     * replaces the whole adapter over the same list.
     */
    private void initCourseRv() {
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        folderContentNoMomoryRvAdapter = new FolderContentNoMomoryRvAdapter(this, folderOrFileBeans);
        recyclerview.setAdapter(folderContentNoMomoryRvAdapter);
        folderContentNoMomoryRvAdapter.setOnItemClickSomeThingListener(new FolderContentNoMomoryRvAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickItemListener(int position) {
                // The tapped bean is stored in a field because the later upload reply needs it.
                uploadFolderOrFileBean = folderOrFileBeans.get(position);
                // Type "0" is a file and "1" a folder; any other type does nothing on tap.
                if ("0".equals(uploadFolderOrFileBean.getType())) {//文件，上传到盯盘
                    CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(FolderContentNoOpeActivity.this, uploadFolderOrFileBean.getName());
                    cloudDiskWarnDialog.setContent("确定将文件上传至盯盘？");
                    cloudDiskWarnDialog.setConfirmText("上传");
                    cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                        @Override
                        public void dialogClickCloseListener() {

                        }

                        @Override
                        public void dialogClickConfirmListener() {
                            // Example: capacity 1000 and used 900 leave 100 free, so a file of
                            // size 150 is refused with a toast and no request is sent. If used is
                            // greater than capacity, the free space is negative and any file is
                            // refused.
                            if(uploadFolderOrFileBean.getSizeLong()>(capacity-used)){
                                ToastUtil.showLongToast(FolderContentNoOpeActivity.this,"盯盘已满，上传失败");
                                return;
                            }
                            uploadToDingDisk(uploadFolderOrFileBean.getId(), uploadFolderOrFileBean.getName());
                        }
                    });

                } else if ("1".equals(uploadFolderOrFileBean.getType())) {//文件夹，再跳转
                    // Opens the tapped folder in a new instance of this screen, carrying the same
                    // upload target and quota so an upload from any depth goes to the same place.
                    Intent intent = new Intent(FolderContentNoOpeActivity.this, FolderContentNoOpeActivity.class);
                    intent.putExtra("folderName", uploadFolderOrFileBean.getName());
                    intent.putExtra("folderId", uploadFolderOrFileBean.getId());
                    intent.putExtra("uploadFolderId", uploadFolderId);
                    intent.putExtra("uploadDiskType", uploadDiskType);
                    intent.putExtra("uploadDiskId", uploadDiskId);
                    intent.putExtra("capacity",capacity);
                    intent.putExtra("used",used);
                    startActivity(intent);
                }
            }
        });
    }

    //上传文件到盯盘
    private void uploadToDingDisk(String file_id, String fileName) {
        // file_id is the id of the listed file, and parent_id, disk_type and disk_id come from the
        // intent fields. The reply is handled under id 492 in callBackForServerData.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getUser_2().getId());
        params.put("file_id", file_id);
        params.put("parent_id", uploadFolderId);
        params.put("name", fileName);
        params.put("disk_type", uploadDiskType);
        params.put("disk_id", uploadDiskId);
        params.put("content", "上传文件：" + fileName);
        params.put("type", "0");
        getDataFromServer(new NetRequest(492, "https://cloud-disk.example/app/dingpan/uploadDingpan", params) {
            @Override
            public BaseResult parse(JSONObject jobj) throws WrappedException {
                return new BaseResult(jobj);
            }
        });
    }

    //获取我的文件夹详情
    private void getMyDingDiskList() {
        // Always lists from the user's own disk (disk_type "0" with disk_id set to the user id),
        // whatever the upload target is.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", getUser_2().getId());
        params.put("id", folderId);
        params.put("disk_type", "0");
        params.put("disk_id", getUser_2().getId());
        getDataFromServer(new NetRequest(487, "https://cloud-disk.example/app/dingpan/directoryDetail", params) {
            @Override
            public BaseResult parse(JSONObject jobj) throws WrappedException {
                return new BaseResult(jobj);
            }
        });
    }

    /**
     * 功能描述：发送盯盘消息到对应群聊
     */
    private void sendDingDiskTips(String title, String compressedPath, String disk_id,String disk_type, String file_id, String file_objectkey, String file_size) {
        // The group is looked up by disk id for the current user; if there is none, no message is
        // sent.
        Group group = GroupListDBClient.get(mContext).select(disk_id, getUser_2().getId());
        if (group != null) {
            // A JSONException here is only logged, and the body, possibly incomplete, is still
            // sent.
            JSONObject body = new JSONObject();
            try {
                body.put("title", title);
                body.put("filename", compressedPath);
                body.put("disk_id", disk_id);
                body.put("disk_type", disk_type);
                body.put("file_id", file_id);
                body.put("file_objectkey", file_objectkey);
                body.put("file_size", file_size);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Wraps the JSON text with the "[盯盘]" label and forwards it to the found group under
            // the current user's username.
            DingDiskMessageContent dingDiskMessageContent = DingDiskMessageContent.obtain("[盯盘]", body.toString());
            ForwardOrShareMessagecontent forwardOrShareMessagecontent = new ForwardOrShareMessagecontent(mContext);
            forwardOrShareMessagecontent.onMessageForwardOrShare( dingDiskMessageContent, group, getUser_2().getUsername());
        }
    }

}
