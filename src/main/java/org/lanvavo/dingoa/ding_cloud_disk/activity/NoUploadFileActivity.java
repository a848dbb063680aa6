/*
 * Lists local files that are waiting to go to the cloud disk and lets the user open, send, upload
 * or delete each one. After storage permission is granted, initData gathers files from the user's
 * work folder and from the recent-file database into one list, newest first, and initCourseRv
 * binds it to the RecyclerView. What a row tap does depends on the launch extras: it either
 * returns the file to the caller, starts an upload through UploadFileService, or opens the file.
 * The activity also listens on EventBus and finishes itself when an EventBusBean with id "1"
 * arrives, which its own upload path posts.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.filemanager.FileInfo;
import com.brirobex.filemanager.FileManagerHelper;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.RecentFileRecord;
import com.brirobex.filemanager.TimeFormatter;
import com.brirobex.filemanager.db.FileRecordDb;

import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.SelOneActivity;
import org.lanvavo.dingoa.dialog.CloudDiskManagerDialog;
import org.lanvavo.dingoa.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingoa.ding_cloud_disk.adapter.NoUploadRvAdapter;
import org.lanvavo.dingoa.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingoa.ding_cloud_disk.service.UploadFileService;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class NoUploadFileActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;

    private RecyclerView noUploadRv;
    private LinearLayout empty_layout;
    NoUploadRvAdapter noUploadRvAdapter;
    /**
     * Rows in descending lastModified order; the adapter holds this same list, so removals here
     * must be followed by a notify call.
     */
    private ArrayList<FileInfo> files;
    private int year;
    /**
     * Target folder, disk type and disk id passed through to the upload service; getExras
     * overwrites these defaults, so each becomes null when the launcher omits the extra.
     */
    String uploadFolderId="0";
    String uploadDiskType="0";
    String uploadDiskId="";
    /**
     * Both default to 0 when absent, so the free space capacity-used is 0 and any non-empty file
     * is refused for upload.
     */
    long capacity;//总容量
    long used;//已使用容量
    boolean selectUpload;//是否是选择文件上传，否则点击打开
    boolean sentFriend;//是否发给好友
    private CloudDiskManagerDialog cloudDiskManagerDialog;
    /**
     * Set when the send menu item opens the contact picker, and read back in onActivityResult.
     */
    FileInfo sendFile;
    /**
     * Row chosen for upload or send; uploadFileToOSS reads its size and name, so it must be
     * assigned before that call.
     */
    FileInfo uploadFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and text_title is used right after it, so the
        // title views must already be bound by then.
        setContentView(R.layout.activity_no_upload_file);
        super.onCreate(savedInstanceState);
        text_title.setText("待上传文件");
        button_title_right.setVisibility(View.GONE);
        // Request code 100 is matched in onRequestPermissionsResult; the list is only loaded once
        // the permission is held, either here or in that callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            initData();
        }
        // Registered after the permission check so onMessageEvent can close the screen once an
        // upload has been handed off.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(EventBusBean event) {
        // Id "1" is the same value uploadFileToOSS posts, so starting an upload closes this screen
        // too.
        if("1".equals(event.id)){
            finish();
        }
    }
    /**
     * Builds the file list from two sources: the entries directly inside the user's work folder,
     * then the paths stored in the recent-file database.
     */
    private void initData() {
        String userId= PrefsUtil.getString2(this,"userId");
        String act_upload_files=FileUtils2.getDingWorkDir(this,userId);
        File file1= new File(act_upload_files);
        // listFiles returns null when the folder is missing or not a directory, which the null
        // check below treats as no entries.
        File [] files1=file1.listFiles();
        // The year must be set before any addFileToList call, because TimeFormatter receives it
        // for every row.
        year = Calendar.getInstance().get(Calendar.YEAR);
        if(files1!=null &&files1.length>0){
            for(File fd1:files1){
                String fileName=fd1.getName();
                // Names ending in .mlpeng or .temp are skipped and never shown.
                if(fileName.endsWith(".mlpeng")||fileName.endsWith(".temp")){
                    continue;
                }
                addFileToList(fd1);
            }

        }
        FileRecordDb fileRecordDb = FileRecordDb.getInstance(this, userId);

        // Each record's name is used as a full path; a path that no longer exists still gets a
        // row, with the size 0 and time 0 that java.io.File reports for missing files.
        ArrayList<RecentFileRecord> recentFiles = fileRecordDb.queryRecords(false, userId);
        if (recentFiles != null && recentFiles.size() > 0) {
            for (RecentFileRecord recentFileRecord : recentFiles) {
                // Nothing checks whether a path is already in the list, so a file found both in
                // the folder and in the records is listed twice.
                addFileToList(new File(recentFileRecord.getName()));
            }
        }
        // Runs even when both sources are empty, so the empty layout is shown in that case.
        initCourseRv();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 100) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On denial initCourseRv is never called, so neither the list nor the empty layout
                // is switched on.
                initData();
            } else {
                // Permission Denied
                ToastUtil.showLongToast(this, "您现在禁止了盯盯的文件读取权限，请在安全设置中开启!");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Copies name, absolute path, modification time and size from the File into a FileInfo, with
     * display strings for time and size, then inserts it in time order.
     */
    private void addFileToList(File file) {
        FileInfo fileInfo = new FileInfo();
        String name = file.getName();
        fileInfo.setName(name);
        String path = file.getAbsolutePath();
        fileInfo.setPath(path);
        long time = file.lastModified();
        fileInfo.setTime(time);
        String timeStr = TimeFormatter.formatTime(time, String.valueOf(year));
        fileInfo.setTimeString(timeStr);
        long size = file.length();
        String sizeStr = FileUtils2.formatFileSize(size);
        fileInfo.setSizeString(sizeStr);
        fileInfo.setSize(size);
        // The list is created lazily, so files stays null when no file at all is found;
        // initCourseRv checks for this.
        if (files == null) {
            files = new ArrayList<>();
        }
        addToListSortByTime(files,fileInfo);
    }
    /**
     * Keeps the list newest first: the new item goes before the first entry with a strictly older
     * time, so ties land after existing equals. Inserting time 20 into [30,20,10] passes 30 and
     * 20, stops at 10, and gives [30,20,20,10].
     */
    public void addToListSortByTime(List<FileInfo> list, FileInfo file){
        // An empty list gets index 0, which is what the loop would also produce.
        if(list.size()==0){
            list.add(file);
        }else {
            int addIndex=0;
            for(FileInfo file2:list){
                if(file.getTime()>file2.getTime())
                    break;
                addIndex++;
            }
            list.add(addIndex,file);
        }
    }
    /**
     * Shows the empty layout when there are no rows; otherwise it binds the adapter and wires the
     * row tap and the row menu handlers.
     */
    private void initCourseRv() {
        if (files == null || files.size()==0) {
            noUploadRv.setVisibility(View.GONE);
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
            noUploadRv.setVisibility(View.VISIBLE);
            noUploadRv.setLayoutManager(new LinearLayoutManager(this));
            // selectUpload is also passed to the adapter, so the row layout can differ between
            // picking and browsing.
            noUploadRvAdapter = new NoUploadRvAdapter(this, files,selectUpload);
            noUploadRv.setAdapter(noUploadRvAdapter);
            noUploadRvAdapter.setOnItemClickSomeThingListener(new NoUploadRvAdapter.OnItemClickSomeThingListener() {
                @Override
                public void clickItemListener(final int position) {
                    // Three modes: picking to send returns the file to the caller, picking to
                    // upload sends it to the disk, and browsing opens it.
                    if(selectUpload){
                        if(sentFriend){
                            uploadFile=files.get(position);
                            CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(NoUploadFileActivity.this,uploadFile.getName());
                            cloudDiskWarnDialog.setContent("确定发送此文件？");
                            cloudDiskWarnDialog.setConfirmText("发送");
                            cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                @Override
                                public void dialogClickConfirmListener() {
                                    // The row is read again at confirm time from the captured
                                    // position rather than reusing the earlier lookup.
                                    uploadFile=files.get(position);
                                    Intent intent = new Intent();
                                    // The caller receives name, size, path and isLocalFile=true
                                    // under RESULT_OK, and this screen closes.
                                    intent.putExtra("fileName",uploadFile.getName());
                                    intent.putExtra("fileSize",uploadFile.getSize());
                                    intent.putExtra("isLocalFile",true);
                                    intent.putExtra("filePath",uploadFile.getPath());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                                @Override
                                public void dialogClickCloseListener() {

                                }
                            });

                        }else {
                            uploadFile=files.get(position);
                            CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(NoUploadFileActivity.this,uploadFile.getName());
                            cloudDiskWarnDialog.setContent("确定将文件上传至盯盘？");
                            cloudDiskWarnDialog.setConfirmText("上传");
                            cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                @Override
                                public void dialogClickConfirmListener() {
                                    uploadFile=files.get(position);
                                    log_i("-----------------------fileSize:"+uploadFile.getSize());
                                    // Free space is capacity-used; with capacity 1000 and used
                                    // 900, a 150-byte file exceeds 100 and is refused.
                                    if(uploadFile.getSize()>capacity-used){
                                        ToastUtil.showLongToast(NoUploadFileActivity.this,"盯盘已满，上传失败");
                                    }else {
                                        // Space is checked before the network, so a full disk is
                                        // reported even when offline.
                                        if (!hasNetWork()) {
                                            ToastUtil.showLongToast(mappContext, "无网络连接，请检查网络设置");
                                        } else {
                                            uploadFileToOSS(uploadFile.getPath());
                                        }
                                    }
                                }

                                @Override
                                public void dialogClickCloseListener() {

                                }
                            });

                        }

                    }else {
                        // Browsing mode hands the row's path, name and size to FileManagerHelper
                        // together with the current user's id.
                        FileManagerHelper.openFileInfo(mContext,  null,  files.get(position).getPath(), files.get(position).getName(), files.get(position).getSize(), null ,getUser_2().getId());
                    }


                }

                @Override
                public void clickItemOpeListener(int position) {
                    // The menu handlers use the position captured when the menu opened, not a
                    // lookup made later.
                    final int finalPosition = position;
                    // Menu type 3 with three items: send to a contact or group, upload to a chosen
                    // disk, and delete.
                    cloudDiskManagerDialog = new CloudDiskManagerDialog(NoUploadFileActivity.this, 3, files.get(position).getName());
                    cloudDiskManagerDialog.setText1("发送");
                    cloudDiskManagerDialog.setText2("上传至团队/企业/个人盯盘");
                    cloudDiskManagerDialog.setText3("删除");
                    cloudDiskManagerDialog.setText1Color(R.color.gray44);
                    cloudDiskManagerDialog.setText2Color(R.color.gray44);
                    cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                        @Override
                        public void dialogClickCloseListener() {

                        }

                        @Override
                        public void dialogClickUpLoad1Listener() {
                            // An empty path cannot be sent, so the picker is not opened and a
                            // read-error toast is shown.
                            if (TextUtils.isEmpty(files.get(finalPosition).getPath())) {
                                ToastUtil.showLongToast(mappContext, "文件读取错误，请退出重试!");
                            } else {
                                sendFile = files.get(finalPosition);
                                Intent intent = new Intent(mContext, SelOneActivity.class);
                                // Request code 10 is handled in onActivityResult, which relies on
                                // sendFile set just above.
                                startActivityForResult(intent, 10);
                            }
                            cloudDiskManagerDialog.dismiss();
                        }

                        @Override
                        public void dialogClickCreateNewFolder2Listener() {
                            // Upload by menu lets UploadDiskCatalogActivity choose the
                            // destination, so the capacity check in the tap handler does not apply
                            // here.
                            Intent intent = new Intent(NoUploadFileActivity.this , UploadDiskCatalogActivity.class);
                            intent.putExtra("hasMine", true);
                            intent.putExtra("fromLocal", true);
                            intent.putExtra("fileSize",files.get(finalPosition).getSize());
                            intent.putExtra("filePath",files.get(finalPosition).getPath());
                            intent.putExtra("fileName",files.get(finalPosition).getName());
                            startActivity(intent);
                            cloudDiskManagerDialog.dismiss();
                        }

                        @Override
                        public void dialogClickPrivilegeManager3Listener() {
                            cloudDiskManagerDialog.dismiss();
                            final CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(NoUploadFileActivity.this,null);
                            cloudDiskWarnDialog.setContent("删除后无法恢复\n请确认操作");
                            cloudDiskWarnDialog.setConfirmText("删除");
                            cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                @Override
                                public void dialogClickConfirmListener() {

                                    File file= new File(files.get(finalPosition).getPath());
                                    // Only plain files are deleted; directories get a
                                    // not-supported toast and stay in the list.
                                    if(!file.isDirectory()){
                                        if(file.delete()){
                                            ToastUtil.showLongToast(NoUploadFileActivity.this,"删除成功");
                                            // The row is removed only after the disk delete
                                            // succeeds, then the whole adapter is refreshed.
                                            files.remove(finalPosition);
                                            noUploadRvAdapter.notifyDataSetChanged();
                                        }else {
                                            ToastUtil.showLongToast(NoUploadFileActivity.this,"删除失败");
                                        }
                                    }else {
                                        ToastUtil.showLongToast(NoUploadFileActivity.this,"暂不支持文件夹删除");
                                    }

                                }

                                @Override
                                public void dialogClickCloseListener() {

                                }
                            });
                        }

                        @Override
                        public void dialogClickAddMemory4Listener() {

                        }

                        @Override
                        public void dialogClickDiskLog5Listener() {

                        }


                    });

                }

            });

        }

    }

    @Override
    public void onActivityResult( int requestCode,  int resultCode, Intent data) {
        // resultCode is not checked; any result carrying data is processed, while a result with no
        // data is ignored.
        if(data!=null){
        switch (requestCode) {
            case 10: {
                // A user and a group are checked separately, so if both extras are present two
                // conversations are opened.
                Group group = data.getParcelableExtra("selgroup");
                SimpleUser user = data.getParcelableExtra("seluser");
                if (user != null) {
                    Uri url = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase()).appendQueryParameter("targetId", user.getClient_id())
                            .appendQueryParameter("title", user.getNickname()).build();
                    Intent it = new Intent(Intent.ACTION_VIEW, url);
                    // The file path and the fromNoUploadSendFriend flag travel with the deep link,
                    // so the conversation screen can attach the file.
                    if (sendFile.getPath() != null) {
                        it.putExtra("send_file_path", sendFile.getPath());
                        it.putExtra("fromNoUploadSendFriend", true);
                    }
                    startActivity(it);
                }
                if (group != null) {
                    Uri url = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase()).appendQueryParameter("targetId", group.getGroup_id())
                            .appendQueryParameter("title", group.getNickname()).build();
                    Intent it = new Intent(Intent.ACTION_VIEW, url);
                    if (sendFile.getPath() != null) {
                        it.putExtra("send_file_path", sendFile.getPath());
                        it.putExtra("fromNoUploadSendFriend", true);
                    }
                    startActivity(it);
                }

            }
        }
        }

    }
    /**
     * Builds a storage object key, packs the upload details into a Bundle under "data", and starts
     * UploadFileService with the application context so the upload is not bound to this activity.
     */
    public void  uploadFileToOSS(String filePath) {
        String fileext = "";     //后缀
        // The extension runs from the last dot in the whole path, so "/sdcard/docs/report.pdf"
        // gives ".pdf" and a path with no dot gives an empty extension.
        if (filePath.contains(".")) {
            fileext = filePath.trim().substring(filePath.lastIndexOf(".")); //获取文件后缀名
        }
        // Key layout is "dingpan/" + time string + 18 random characters + "_" + user id +
        // extension; the random part keeps names distinct when the same file is uploaded twice.
        String objectKey ="dingpan/"+ BaseUtil.getnowdaytimestrForOss() + BaseUtil.getRandomString(18) + "_" + getUser_2().getId()+fileext;
        Intent intent = new Intent(DingdingApplication.getmAppContext(), UploadFileService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        bundle.putString("user_id", getUser_2().getId());
        bundle.putString("objectKey", objectKey);
        // Size and upload time are sent as strings, and the size and name come from the uploadFile
        // field, not from filePath.
        bundle.putString("size",String.valueOf(uploadFile.getSize()));
        bundle.putString("type","0");
        bundle.putString("parent_id", uploadFolderId);
        bundle.putString("name", uploadFile.getName());
        bundle.putString("disk_type", uploadDiskType);
        bundle.putString("disk_id", uploadDiskId);
        bundle.putString("content","上传文件："+uploadFile.getName());
        bundle.putString("upload_time",String.valueOf(System.currentTimeMillis()));
        intent.putExtra("data", bundle);
        DingdingApplication.getmAppContext().startService(intent);
        // The same event this activity subscribes to, so it finishes right after the hand-off, as
        // do any other subscribers waiting for id "1".
        EventBus.getDefault().post(new EventBusBean("1"));
        ToastUtil.showLongToast(this,"文件上传中，请在传输列表中查看");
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
        button_title_left=(ImageButton)findViewById(R.id.button_title_left);
        button_title_right=(Button)findViewById(R.id.button_title_right);
        text_title=(TextView)findViewById(R.id.text_title);
        title_bottom_line=(ImageView)findViewById(R.id.title_bottom_line);
        title=(FrameLayout)findViewById(R.id.title);
        noUploadRv=(RecyclerView)findViewById(R.id.noUploadRv);
        empty_layout=(LinearLayout)findViewById(R.id.empty_layout);
    }

    @Override
    protected void getExras() {
        // Both flags default to false, which gives browsing mode: row taps open files.
        selectUpload=mIntent.getBooleanExtra("selectUpload",false);
        sentFriend=mIntent.getBooleanExtra("sentFriend",false);
        // getStringExtra gives null for a missing key, replacing the field defaults "0", "0" and
        // "".
        uploadFolderId=mIntent.getStringExtra("uploadFolderId");
        uploadDiskType=mIntent.getStringExtra("uploadDiskType");
        uploadDiskId=mIntent.getStringExtra("uploadDiskId");
        capacity=mIntent.getLongExtra("capacity",0);
        used=mIntent.getLongExtra("used",0);

    }

    @Override
    protected void setListener() {
        // Only the left title button gets a click handler; the right button is hidden in onCreate.
        button_title_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_title_left:
                finish();
                break;
        }
    }

    /**
     * Nothing in this activity sends a NetRequest, so the base class's request callbacks below
     * have no work to do.
     */
    @Override
    protected void callBeforeDataBack(NetRequest request) {

    }

    @Override
    protected void callAfterDataBack(NetRequest request) {

    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult data) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult data) {

    }

    @Override
    public void callBackForServerData(NetRequest request, String jsonString) {

    }
}
