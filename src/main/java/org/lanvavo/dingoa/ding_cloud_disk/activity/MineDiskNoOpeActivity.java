/*
 * Shows the user's own disk root listing and lets them pick a file to copy into a target disk
 * folder whose id, type and disk id arrive as intent extras. The list request (id 487) fills
 * folderOrFileBeans, which the adapter reads. A tapped file is confirmed, checked against free
 * space, then sent with request 492. A tapped folder opens FolderContentNoOpeActivity with the
 * same target. On upload success it posts EventBusBean "1", which finishes every registered
 * subscriber including this one, and for non-personal targets sends a chat message to the matching
 * group.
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
import org.lanvavo.dingoa.ding_cloud_disk.adapter.MineDiskNoMomoryRvAdapter;
import org.lanvavo.dingoa.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingoa.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.rongIM.widget.provider.DingDiskMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.ForwardOrShareMessagecontent;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 个人网盘
 */
public class MineDiskNoOpeActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private RecyclerView recyclerview;

    /**
     * The adapter is built over this same list object, so the list must be refilled in place
     * rather than replaced for the adapter to see new rows.
     */
    ArrayList<FolderOrFileBean> folderOrFileBeans = new ArrayList<>();
    /**
     * Both come from extras and default to 0; free space is capacity - used, so with both at 0 any
     * file larger than 0 bytes is refused.
     */
    long capacity, used;
    MineDiskNoMomoryRvAdapter mineDiskNoMomoryRvAdapter;

    boolean selectUpload;
    /**
     * These defaults are overwritten in getExras; getStringExtra gives null for an extra that was
     * not passed, and that null then flows into later intents and upload params.
     */
    String uploadFolderId = "0";
    String uploadDiskType = "0";
    String uploadDiskId = "";
    /**
     * Set on each list tap and read again in the upload response, so its size and object key
     * describe whichever file was tapped last.
     */
    private FolderOrFileBean uploadFolderOrFileBean;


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
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
    }

    @Override
    protected void getExras() {
        selectUpload = mIntent.getBooleanExtra("selectUpload", false);
        uploadFolderId = mIntent.getStringExtra("uploadFolderId");
        uploadDiskType = mIntent.getStringExtra("uploadDiskType");
        uploadDiskId = mIntent.getStringExtra("uploadDiskId");
        capacity = mIntent.getLongExtra("capacity", 0);
        used = mIntent.getLongExtra("used", 0);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title views are used right after super.onCreate returns, so the layout must be set
        // first for them to be bound by then.
        setContentView(R.layout.activity_mine_disk_no_memory);
        super.onCreate(savedInstanceState);

        button_title_right.setVisibility(View.GONE);
        text_title.setText("个人盯盘");

        initCourseRv();
        getMyDingDiskList();

        // Registration happens after the list request is sent; events posted before this point are
        // not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus事件
     * @param eventbus
     */
    @Subscribe
    public void onMessageEvent(EventBusBean eventbus) {
        // "1" is posted after a successful upload, so this screen and any other registered screen
        // close together.
        if ("1".equals(eventbus.id)) {
            this.finish();
        }
    }

    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.button_title_left:
                this.finish();
                break;
        }
    }

    /**
     * 获取个人盯盘内容
     */
    private void getMyDingDiskList() {
        HashMap<String, String> params = new HashMap<>();
        // Asks for the root folder (id "0") of the personal disk (disk_type "0"), whose disk id is
        // the user's own id.
        params.put("user_id", getUser_2().getId());
        params.put("id", "0");
        params.put("disk_type", "0");
        params.put("disk_id", getUser_2().getId());

        // The request id 487 is how the response and progress callbacks tell this request apart
        // from the upload.
        NetRequest netRequest = new NetRequest(487, "https://pan.cloudoffice.example/app/dingpan/directoryDetail", params) {
            @Override
            public BaseResult parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }
        };
        getDataFromServer(netRequest);
    }

    @Override
    public void callBackForServerData(NetRequest request, String respStr) {
        // Responses are dispatched here by request id; callBackForServerSucess and
        // callBackForServerFailed do nothing.
        try {
            JSONObject jsonObject = new JSONObject(respStr);
            switch (request.getId()) {
                case 487:
                    if (jsonObject.getInt("errcode") == 0) {
                        // Both a JSON null and an empty data value are skipped, leaving the
                        // current list unchanged.
                        if (!jsonObject.isNull("data") && !isNull(jsonObject.getString("data"))) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            int jsonArrLength = jsonArray.length();
                            // Clearing first keeps a repeated response from duplicating rows.
                            folderOrFileBeans.clear();
                            for (int i = 0; i < jsonArrLength; i++) {
                                folderOrFileBeans.add(new FolderOrFileBean(jsonArray.getJSONObject(i)));
                            }

                            // Rebuilds the adapter and its click listener over the refilled list.
                            refreshDingDiskDetails();
                        }
                    }
                    break;

                case 492:
                    if (jsonObject.getInt("errcode") == 0) {
                        // 通知相关页面关闭
                        EventBus.getDefault().post(new EventBusBean("1"));
                        ToastUtil.showLongToast(this, "上传成功");

                        // A second event, "3", goes to other subscribers after the success toast;
                        // this screen ignores it.
                        EventBus.getDefault().post(new EventBusBean("3"));

                        // 发送消息
                        String disk_type = (String) request.getParams().get("disk_type");
                        // Uploads into a personal disk (type "0"), or responses without data, send
                        // no chat message.
                        if ("0".equals(disk_type) || jsonObject.isNull("data")) {
                            return;
                        }

                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        // Server values take priority; the sent params are the fallback when the
                        // server omits name or file_id.
                        String filename = dataJson.isNull("name") ? (String) request.getParams().get("name") : dataJson.getString("name");
                        String file_id = dataJson.isNull("file_id") ? (String) request.getParams().get("file_id") : dataJson.getString("file_id");
                        // Size and object key come from the tapped file, since the response does
                        // not supply them here.
                        String file_Size = "" + uploadFolderOrFileBean.getSizeLong();
                        String file_Objectkey = uploadFolderOrFileBean.getObjectkey();
                        String disk_id = (String) request.getParams().get("disk_id");

                        String title = getUser_2().getNickname() + "上传了文件";
                        sendDingDiskTips(title, filename, disk_id, disk_type, file_id, file_Objectkey, file_Size);

                    } else {
                        // Falls back to a generic retry message when the server gives no msg.
                        ToastUtil.showLongToast(this, jsonObject.isNull("msg") ? "保存失败，请重试" : jsonObject.getString("msg"));
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (WrappedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult baseResult) {

    }

    /**
     * 初始化文件列表
     */
    private void initCourseRv() {
        // Runs on first load and again on each refresh, creating a new adapter and listener over
        // the same list each time.
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        mineDiskNoMomoryRvAdapter = new MineDiskNoMomoryRvAdapter(this, folderOrFileBeans);
        recyclerview.setAdapter(mineDiskNoMomoryRvAdapter);
        mineDiskNoMomoryRvAdapter.setOnItemClickSomeThingListener(new MineDiskNoMomoryRvAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickItemListener(int position) {
                // Position 0 is a fixed leading row that opens NoUploadFileActivity with the same
                // target and quota, so data rows are shifted by one.
                if (position == 0) {
                    Intent intent = new Intent(MineDiskNoOpeActivity.this, NoUploadFileActivity.class);
                    intent.putExtra("selectUpload", true);
                    intent.putExtra("uploadFolderId", uploadFolderId);
                    intent.putExtra("uploadDiskType", uploadDiskType);
                    intent.putExtra("uploadDiskId", uploadDiskId);
                    intent.putExtra("capacity", capacity);
                    intent.putExtra("used", used);
                    startActivity(intent);
                } else {
                    // For example, tapping position 3 selects folderOrFileBeans.get(2).
                    uploadFolderOrFileBean = folderOrFileBeans.get(position - 1);
                    // Type "0" is a file and "1" a folder; items of any other type react to no
                    // tap.
                    if ("0".equals(uploadFolderOrFileBean.getType())) {//文件
                        CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(MineDiskNoOpeActivity.this, uploadFolderOrFileBean.getName());
                        cloudDiskWarnDialog.setContent("确定将文件上传至盯盘？");
                        cloudDiskWarnDialog.setConfirmText("上传");
                        cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickCloseListener() {

                            }

                            @Override
                            public void dialogClickConfirmListener() {
                                // Example: capacity 1000, used 900, file size 200; 200 > 100, so
                                // the upload is refused with a toast and no request is sent.
                                if (uploadFolderOrFileBean.getSizeLong() > (capacity - used)) {
                                    ToastUtil.showLongToast(MineDiskNoOpeActivity.this, "盯盘已满，上传失败");
                                    return;
                                }

                                uploadToDingDisk(uploadFolderOrFileBean.getId(), uploadFolderOrFileBean.getName());
                            }
                        });

                    } else if ("1".equals(uploadFolderOrFileBean.getType())) {//文件夹
                        // The upload target and quota are passed on so the nested folder screen
                        // can upload to the same place.
                        Intent intent = new Intent(MineDiskNoOpeActivity.this, FolderContentNoOpeActivity.class);
                        intent.putExtra("folderName", uploadFolderOrFileBean.getName());
                        intent.putExtra("folderId", uploadFolderOrFileBean.getId());
                        intent.putExtra("uploadFolderId", uploadFolderId);
                        intent.putExtra("uploadDiskType", uploadDiskType);
                        intent.putExtra("uploadDiskId", uploadDiskId);
                        intent.putExtra("capacity", capacity);
                        intent.putExtra("used", used);

                        startActivity(intent);
                    }
                }
            }
        });
    }


    /**
     * 上传到盯盘
     * @param fileId
     * @param fileName
     */
    private void uploadToDingDisk(String fileId, String fileName) {
        // parent_id is the target folder, and disk_type and disk_id identify the target disk, all
        // taken from the extras.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser_2().getId());
        params.put("file_id", fileId);
        params.put("parent_id", uploadFolderId);
        params.put("name", fileName);
        params.put("disk_type", uploadDiskType);
        params.put("disk_id", uploadDiskId);
        params.put("content", "上传文件：" + fileName);
        params.put("type", "0");
        // The request id 492 selects the upload branches in the response and progress callbacks.
        NetRequest netRequest = new NetRequest(492, "https://pan.cloudoffice.example/app/dingpan/uploadDingpan", params) {
            @Override
            public BaseResult parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }
        };
        getDataFromServer(netRequest);
    }

    /**
     * 发送盯盘消息
     * @param title
     * @param filename
     * @param diskId
     * @param diskType
     * @param fileId
     * @param fileObjectKey
     * @param fileSize
     */
    private void sendDingDiskTips(String title, String filename, String diskId, String diskType, String fileId, String fileObjectKey, String fileSize) {
        // The group is looked up by the disk id and the current user; when none is found, no
        // message is sent.
        Group group = GroupListDBClient.get(mContext).select(diskId, getUser_2().getId());
        if (group != null) {

            JSONObject dingMsgJson = new JSONObject();
            // A failed put is only logged, and the message is still sent with whatever fields were
            // added.
            try {
                dingMsgJson.put("title", title);
                dingMsgJson.put("filename", filename);
                dingMsgJson.put("disk_id", diskId);
                dingMsgJson.put("disk_type", diskType);
                dingMsgJson.put("file_id", fileId);
                dingMsgJson.put("file_objectkey", fileObjectKey);
                dingMsgJson.put("file_size", fileSize);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The message carries the label "[盯盘]" and the JSON fields, and is forwarded to the
            // group under the current username.
            DingDiskMessageContent dingDiskMessageContent = DingDiskMessageContent.obtain("[盯盘]", dingMsgJson.toString());
            ForwardOrShareMessagecontent forwardOrShareMessagecontent = new ForwardOrShareMessagecontent(mContext);
            forwardOrShareMessagecontent.onMessageForwardOrShare(dingDiskMessageContent, group, getUser_2().getUsername());
        }
    }

    /**
     * 目录更新
     */
    private void refreshDingDiskDetails() {
        // A refresh rebuilds the adapter instead of notifying the existing one of changes.
        initCourseRv();
    }

    @Override
    protected void callBeforeDataBack(NetRequest mNetRequest) {
        // Each request id gets its own progress text; any other id shows no dialog.
        switch (mNetRequest.getId()) {
            case 487:
                showProgressDialog("请稍后");
                break;

            case 492:
                showProgressDialog("正在上传");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest mNetRequest) {
        // Both ids close the dialog opened in callBeforeDataBack.
        switch (mNetRequest.getId()) {
            case 487:
                cancelProgressDialog();
                break;

            case 492:
                cancelProgressDialog();
                break;
        }
    }
}
