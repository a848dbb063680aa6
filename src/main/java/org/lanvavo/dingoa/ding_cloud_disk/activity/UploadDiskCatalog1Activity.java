/*
 * Android screen for picking a destination folder in a cloud disk and saving a chosen file into
 * it. getExras reads the target disk, the current folder and the file to save. onCreate then
 * requests the user's permission (request 490, only when the disk is not the user's own) and the
 * current folder's listing (request 487). callBackForServerData routes each response by request
 * id. The listing is reduced to folders and shown in a RecyclerView. Tapping a folder opens
 * another instance of this same activity one level deeper. Confirm runs one of three save paths,
 * and every instance closes when an EventBusBean with id "2" is posted.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.ding_cloud_disk.adapter.UploadDiskCatalogRvAdapter;
import org.lanvavo.dingoa.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingoa.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingoa.ding_cloud_disk.service.UploadFileService;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.rongIM.widget.provider.DingDiskMessageContent;
import org.lanvavo.dingoa.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 *
 * 选择盯盘下载文件或上传文件时隔级
 */

public class UploadDiskCatalog1Activity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private RecyclerView recyclerview;
    private TextView confirmBt;
    UploadDiskCatalogRvAdapter uploadDiskCatalogRvAdapter;
    /**
     * diskType "0" skips both the permission gate in onClick and the group chat notice after a
     * save; folderId is the folder being listed and the parent_id of any save.
     */
    String diskName, expiration, diskId, folderId, diskType,adminFlag;
    /**
     * Both are byte-style totals from the extras and default to 0, so without them any non-empty
     * file fails the free-space check in onClick.
     */
    long capacity, used;
    ArrayList<FolderOrFileBean> folderOrFileBeans = new ArrayList<>();
    /**
     * Starts empty and is only filled by a successful 490 response; while empty, confirm on a
     * non-"0" disk type only shows a loading toast.
     */
    String power = "";
    String fileId;
    String fileName;
    boolean fromLocal;//是否是从系统文件选取器中获取的文件
    long fileSize;
    boolean isMineDisk;
    /**
     * Local path handed to UploadFileService when fromLocal is set.
     */
    String filePath;
    /**
     * Storage key of an existing file, sent by saveToDingDisk and included in the group chat
     * notice.
     */
    String fileObjectKey;
    boolean isSaveFriendLocal;//是否是保存朋友的文件到盯盘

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
        // The lines after super.onCreate use views and extras, so they depend on findView and
        // getExras having already run by then.
        setContentView(R.layout.activity_upload_disk_catalog1);
        super.onCreate(savedInstanceState);
        button_title_right.setText("取消");
        text_title.setText(diskName);
        // Only a non-own disk asks the server for the user's power; for the user's own disk power
        // stays empty.
        if(!isMineDisk) {
            getDingpanPower();
        }
        getMyDingDiskList();
        // Registration lets this instance receive the close event posted by any level of the
        // folder chain.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onMessageEvent(EventBusBean eventBusBean) {
        log_w("-----------------------onMessageEvent");
        // Every registered instance gets the same "2" event, so cancel or a finished save closes
        // all stacked levels at once, not just the top one.
        if ("2".equals(eventBusBean.id)) {
            //如果ID为“2”，关闭界面
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so a destroyed screen no longer receives close
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取盯盘用户权限
     */
    private void getDingpanPower() {
        HashMap map = new HashMap();
        map.put("user_id", getUser_2().getId());
        map.put("disk_id", diskId);
        map.put("disk_type", diskType);
        // The id 490 is the key that callBeforeDataBack, callBackForServerData and
        // callAfterDataBack switch on; the result itself is read from the raw string in
        // callBackForServerData.
        NetRequest netRequest = new NetRequest(490, "https://disk.example/app/dingpan/power", map) {
            @Override
            public BaseResult parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }
        };
        getDataFromServer(netRequest);
    }

    /**
     * 盯盘的文件和目录列表
     *
     */
    private void getMyDingDiskList() {
        HashMap map = new HashMap();
        map.put("user_id", getUser_2().getId());
        // The id field selects which directory's children the server returns for this level.
        map.put("id", folderId);
        map.put("disk_type", diskType);
        map.put("disk_id", diskId);
        NetRequest netRequest = new NetRequest(487, "https://disk.example/app/dingpan/directoryDetail", map) {
            @Override
            public BaseResult parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }
        };
        getDataFromServer(netRequest);
    }

    /**
     * 初始化文件夹列表
     */
    private void initCourseRv() {
        // Runs on every successful listing and builds a new adapter over the same shared list,
        // replacing the previous one.
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        uploadDiskCatalogRvAdapter = new UploadDiskCatalogRvAdapter(this, folderOrFileBeans);
        recyclerview.setAdapter(uploadDiskCatalogRvAdapter);

        uploadDiskCatalogRvAdapter.setOnItemClickSomeThingListener(new UploadDiskCatalogRvAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickItemListener(int i) {
                // Opens the clicked folder as a new level: the folder name becomes the next title,
                // its id the next folderId. The disk and file extras are forwarded unchanged, so
                // the file to save travels down the chain. capacity and used are passed on as
                // received, not re-fetched.
                Intent intent = new Intent(UploadDiskCatalog1Activity.this, UploadDiskCatalog1Activity.class);
                intent.putExtra("diskName", folderOrFileBeans.get(i).getName());
                intent.putExtra("capacity", capacity);
                intent.putExtra("used", used);
                intent.putExtra("expiration", expiration);
                intent.putExtra("diskId", diskId);
                intent.putExtra("folderId", folderOrFileBeans.get(i).getId() );
                intent.putExtra("diskType", diskType);
                intent.putExtra("adminFlag", adminFlag);
                intent.putExtra("isMineDisk", isMineDisk);
                intent.putExtra("fileId", fileId);
                intent.putExtra("fileName", fileName);
                intent.putExtra("fromLocal", fromLocal);
                intent.putExtra("fileSize", fileSize);
                intent.putExtra("filePath", filePath);
                intent.putExtra("fileObjectKey", fileObjectKey);
                intent.putExtra("isSaveFriendLocal", isSaveFriendLocal);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        confirmBt = (TextView) findViewById(R.id.confirmBt);
    }

    @Override
    protected void getExras() {
        // Missing string extras come back null, long extras 0 and booleans false, and all later
        // requests use these values as they stand.
        diskName = mIntent.getStringExtra("diskName");
        capacity = mIntent.getLongExtra("capacity", 0);
        used = mIntent.getLongExtra("used", 0);
        expiration = mIntent.getStringExtra("expiration");
        diskId = mIntent.getStringExtra("diskId");
        folderId = mIntent.getStringExtra("folderId");
        diskType = mIntent.getStringExtra("diskType");
        adminFlag = mIntent.getStringExtra("adminFlag");
        fileId = mIntent.getStringExtra("fileId");
        fileName = mIntent.getStringExtra("fileName");
        isMineDisk = mIntent.getBooleanExtra("isMineDisk", false);
        fromLocal = mIntent.getBooleanExtra("fromLocal", false);
        isSaveFriendLocal = mIntent.getBooleanExtra("isSaveFriendLocal", false);
        fileSize = mIntent.getLongExtra("fileSize", 0);
        filePath = mIntent.getStringExtra("filePath");
        fileObjectKey = mIntent.getStringExtra("fileObjectKey");

    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
        confirmBt.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_title_left:
                // Back closes only this level, returning to the parent folder's screen.
                finish();
                break;
            case R.id.button_title_right:
                // Cancel posts the close event instead of calling finish so that every level of
                // the chain, this one included, closes.
                EventBus.getDefault().post(new EventBusBean("2"));
                break;
            case R.id.confirmBt:
                //个人和群组没有管理员身份时，需判断容量是否足够
                if(!"0".equals(diskType)){
                    // Power comes from the asynchronous 490 request, so confirm cannot decide
                    // until it has arrived.
                    if(TextUtils.isEmpty(power)){
                        ToastUtil.showLongToast(this,"正在加载数据，请稍候!");
                        break;
                    }
                    // A user with power "0" who is also not an admin gets no toast; the click just
                    // ends here.
                    if("0".equals(power) && "0".equals(adminFlag)){
                        break;
                    }
                }
                // Example: capacity 1000, used 900, fileSize 150 gives 150 > 100, so the save is
                // refused; with fileSize 100 it goes through.
                if(fileSize > (capacity - used)){
                    ToastUtil.showLongToast(this,"盯盘已满，上传失败");
                    break;
                }
                // A file from the system picker is uploaded from its path. A friend's file is
                // copied by storage key through request 488. Otherwise the existing file is copied
                // by fileId through request 492.
                if(fromLocal){
                    if(hasNetWork()){
                        uploadFileToOSS(filePath);
                    }else{
                        ToastUtil.showLongToast(mappContext,"无网络连接，请检查网络设置");
                    }
                }else{
                    if(isSaveFriendLocal){
                        saveToDingDisk();
                    }else{
                        uploadToDingDisk();
                    }
                }
                break;
        }
    }

    /**
     * 本地文件保存到盯盘
     * @param filePath
     */
    public void uploadFileToOSS(String filePath) {
        // The suffix runs from the last dot to the end of the path, so "/sdcard/report.pdf" gives
        // ".pdf" and a path with no dot gives no suffix.
        String suffix = "";
        if (filePath.contains(".")) {
            suffix = filePath.trim().substring(filePath.lastIndexOf("."));
        }
        // Builds a unique storage key: the "dingpan/" prefix, a time string, 18 random characters,
        // "_" and the user id, then the suffix.
        String objectKey = "dingpan/" + BaseUtil.getnowdaytimestrForOss() + BaseUtil.getRandomString(18)
                + "_" + getUser_2().getId()
                + suffix;

        // The service is started from the application context rather than this activity, so the
        // upload runs in the service while the close event posted below finishes every level of
        // the chain.
        Intent i1 = new Intent(DingdingApplication.getmAppContext(), UploadFileService.class);
        Bundle bb = new Bundle();
        bb.putString("filePath", filePath);
        bb.putString("user_id", getUser_2().getId());
        bb.putString("objectKey", objectKey);
        // Every value travels as a string inside one "data" bundle, including the size and the
        // timestamp.
        bb.putString("size", String.valueOf(fileSize));
        bb.putString("type", "0");
        bb.putString("parent_id", folderId);
        bb.putString("name", fileName);
        bb.putString("disk_type", diskType);
        bb.putString("disk_id", diskId);
        bb.putString("content", "上传文件："+fileName);
        bb.putString("upload_time", String.valueOf(System.currentTimeMillis()));
        i1.putExtra("data", bb);
        DingdingApplication.getmAppContext().startService(i1);
        ToastUtil.showLongToast(this,"文件上传中，请在传输列表中查看");
        // Closes the whole folder chain right away, without waiting for the upload to finish.
        EventBus.getDefault().post(new EventBusBean("2"));
    }


    /**
     * 发送提示信息到群聊界面
     *
     * @param title
     * @param filename
     * @param disk_id
     * @param disk_type
     * @param file_id
     * @param file_objectkey
     * @param file_size
     */
    private void sendDingDiskTips(String title, String filename, String disk_id, String disk_type, String file_id, String file_objectkey, String file_size) {

        // The disk id is used as the group id for the local lookup; with no matching group row, no
        // chat message is sent.
        Group group = GroupListDBClient.get(mContext).select(disk_id, getUser_2().getId());
        if (group != null) {
            JSONObject jsonObject = new JSONObject();
            // A JSONException here is only printed, and the message is still sent with whatever
            // fields were already put.
            try {
                jsonObject.put("title", title);
                jsonObject.put("filename", filename);
                jsonObject.put("disk_id", disk_id);
                jsonObject.put("disk_type", disk_type);
                jsonObject.put("file_id", file_id);
                jsonObject.put("file_objectkey", file_objectkey);
                jsonObject.put("file_size", file_size);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            DingDiskMessageContent messageContent = DingDiskMessageContent.obtain("[盯盘]", jsonObject.toString());

            ForwardOrShareMessagecontent forwardOrShareMessagecontent = new ForwardOrShareMessagecontent(mContext);

            // The notice is forwarded to the found group under the current user's username.
            forwardOrShareMessagecontent.onMessageForwardOrShare(messageContent, group, getUser_2().getUsername());
        }
    }


    /**
     * 调用接口保存到自己的盯盘
     */
    private void uploadToDingDisk() {
        // Copies an existing file by its fileId; no size or storage key is sent. The reply is
        // handled under 492.
        HashMap map = new HashMap();
        map.put("user_id", getUser_2().getId());
        map.put("file_id",fileId);
        map.put("parent_id",folderId);
        map.put("name",fileName);
        map.put("disk_type",diskType);
        map.put("disk_id",diskId);
        map.put("content", "上传文件："+fileName);
        map.put("type","0");
        NetRequest netRequest = new NetRequest(492, "https://disk.example/app/dingpan/uploadDingpan", map) {

            @Override
            public BaseResult parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }

        };
        getDataFromServer(netRequest);
    }

    /**
     * 保存好友的文件到自己的盯盘
     */
    private void saveToDingDisk() {
        // Creates the entry from the friend's storage key and size rather than from a file id. The
        // reply is handled under 488.
        HashMap map = new HashMap();
        map.put("objectkey", fileObjectKey);
        map.put("user_id", getUser_2().getId());
        map.put("size", fileSize + "");
        map.put("type", "0");
        map.put("parent_id", folderId);
        map.put("name", fileName);
        map.put("disk_type", diskType);
        map.put("disk_id", diskId);
        map.put("content", "上传文件："+fileName);
        NetRequest netRequest = new NetRequest(488, "https://disk.example/app/dingpan/add", map) {
            @Override
            public BaseResult parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }
        };
        getDataFromServer(netRequest);
    }

    /**
     * 回调成功返回的数据
     *
     * @param request
     * @param data
     */
    @Override
    public void callBackForServerData(NetRequest request, String data) {

        // Each branch re-parses the raw response string; a JSONException is printed and leaves the
        // screen as it is.
        switch (request.getId()) {
            case 492://自己的文件上传
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.getInt("errcode") == 0){
                        ToastUtil.showLongToast(this,"上传成功");
                        EventBus.getDefault().post(new EventBusBean("2"));
                        //上传成功后，判断是否发送提示信息到群聊界面
                        if (!"0".equals(diskType) && !jsonObject.isNull("data")) {
                            JSONObject dataJson = jsonObject.getJSONObject("data");
                            String name = !dataJson.isNull("name") ? dataJson.getString("name") : (String) request.getParams().get("name") ;
                            String file_id = !dataJson.isNull("file_id") ? dataJson.getString("file_id") : (String) request.getParams().get("file_id");
                            sendDingDiskTips(getUser_2().getNickname()+"上传了文件", name, diskId, diskType, file_id, fileObjectKey, fileSize + "");
                        }
                    }else{
                        // A failed save shows the server's msg when present and the generic retry
                        // text otherwise.
                        ToastUtil.showLongToast(this,!jsonObject.isNull("msg") ? jsonObject.getString("msg") : "保存失败，请重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 487://获取盯盘用户文件列表
                parseDingDiskDetails(data, request);
                break;
            case 488://保存好友的文件到盯盘
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if(jsonObject.getInt("errcode") == 0){
                        ToastUtil.showLongToast(this,"上传成功");
                        EventBus.getDefault().post(new EventBusBean("2"));
                        //上传成功后，判断是否发送提示信息到群聊界面
                        if (!"0".equals(diskType)) {
                            // Unlike 492, this notice uses the locally held file fields rather
                            // than anything in the response.
                            sendDingDiskTips(getUser_2().getNickname()+"上传了文件", fileName, diskId, diskType, fileId, fileObjectKey, fileSize + "");
                        }
                    }else{
                        ToastUtil.showLongToast(this,!jsonObject.isNull("msg") ? jsonObject.getString("msg") : "保存失败，请重试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 490://获取盯盘用户权限
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // power changes only when errcode is 0 and data.power is present; on any other
                    // reply it keeps its previous value, so confirm can stay blocked on the
                    // loading toast.
                    if (0 == jsonObject.getInt("errcode") && (!jsonObject.isNull("data"))) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        if (!dataJson.isNull("power")) {
                            power = dataJson.getString("power");
                        }
                        log_i("-------------------------power:" + power);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Left empty; every handled response is processed in callBackForServerData.
     */
    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {

    }

    /**
     * Left empty.
     */
    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {

    }

    /**
     * 解析盯盘文件列表
     *
     * @param json
     */
    private void parseDingDiskDetails(String json, NetRequest request) {
        switch (request.getId()) {
            case 487://盯盘的文件和目录列表
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The list is rebuilt only when errcode is 0 and data is present and passes
                    // the base class's isNull check; otherwise the previous list and adapter stay
                    // as they were.
                    if (0 == jsonObject.getInt("errcode") && (!jsonObject.isNull("data")) && !isNull(jsonObject.getString("data"))) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        int length = jsonArray.length();
                        ArrayList<FolderOrFileBean> folderOrFileBeansDiff = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            folderOrFileBeansDiff.add(new FolderOrFileBean(jsonArray.getJSONObject(i)));
                        }

                        // Clearing before refilling keeps a repeated listing response from adding
                        // duplicate rows.
                        folderOrFileBeans.clear();

                        // 只保留文件夹
                        for(int i= 0;i<folderOrFileBeansDiff.size();i++){

                            // Only entries whose type is "1" are kept, since only folders can be
                            // chosen as a save target.
                            if("1".equals(folderOrFileBeansDiff.get(i).getType())){
                                folderOrFileBeans.add(folderOrFileBeansDiff.get(i));
                            }

                        }

                        refreshDingDiskDetails();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (WrappedException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 刷新盯盘文件列表
     */
    private void refreshDingDiskDetails() {
        // Refreshing re-runs the whole RecyclerView setup, including a new click listener.
        initCourseRv();

    }


    @Override
    protected void callBeforeDataBack(NetRequest request) {
        // Each request id gets a progress dialog before its call is made, with upload text for the
        // two save requests.
        switch (request.getId()) {
            case 492://自己的文件上传
                showProgressDialog("正在上传");
                break;
            case 487://获取盯盘用户文件列表
                showProgressDialog("请稍后");
                break;
            case 488://保存好友的文件到盯盘
                showProgressDialog("正在上传");
                break;
            case 490://获取用户的盯盘管理员权限
                showProgressDialog("请稍后");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        // Each id that opened a dialog in callBeforeDataBack dismisses it here, so none is left
        // showing.
        switch (request.getId()) {
            case 492://自己的文件上传
                cancelProgressDialog();
                break;
            case 487://获取盯盘用户文件列表
                cancelProgressDialog();
                break;
            case 488://保存好友的文件到盯盘
                cancelProgressDialog();
                break;
            case 490://获取用户的盯盘管理员权限
                cancelProgressDialog();
                break;
        }
    }
}
