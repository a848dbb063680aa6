/*
 * Shows one folder of a cloud disk (盯盘) as a list and offers menus to open, upload, rename,
 * delete, send and manage its entries. Intent extras fill the disk fields, then onCreate builds
 * the adapter and sends the listing request 487. Its reply rebuilds folderOrFileBeans and chains
 * the power request 490, whose reply replaces power, capacity, used, expiration and end_data and
 * updates the adapter. Menus gate each action on expiration "0", adminFlag "0", power and the
 * uploader id, and tapping a folder opens another instance of this screen one level down. Child
 * screens started for a result trigger reloads, a delete (494) removes the row locally and
 * refetches power, and EventBus events "3" and "7" refresh the data.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.filemanager.FileManagerHelper;
import com.google.gson.Gson;

import io.rong.imlib.model.Conversation;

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
import org.lanvavo.dingoa.activity.SelOneActivity;
import org.lanvavo.dingoa.dialog.CloudDiskManagerDialog;
import org.lanvavo.dingoa.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingoa.ding_cloud_disk.adapter.DingCloudDiskDetailsRvAdapter;
import org.lanvavo.dingoa.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingoa.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingoa.entity.DiskPower;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class DingCloudDiskDetailsActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private RecyclerView dingCloudDiskDetailsRv;

    /**
     * Holds whichever menu is open now. Each menu tap replaces it, and the click handlers dismiss
     * the current menu through this field.
     */
    private CloudDiskManagerDialog cloudDiskManagerDialog;
    /**
     * Replaced by initCourseRv each time that method runs, so nothing should keep an older adapter
     * reference.
     */
    DingCloudDiskDetailsRvAdapter dingCloudDiskDetailsRvAdapter;
    /**
     * Backs the adapter and is changed in place by the 487 and 494 replies. The code reads it one
     * index behind adapter positions.
     */
    ArrayList<FolderOrFileBean> folderOrFileBeans=new ArrayList<>();

    String diskName;//盘名，也用于判断是不是盯盘
    private RelativeLayout diskDetailsAddMemoryRl;
    private TextView diskDetailsAddMemoryBt;

    /**
     * Starts from the intent and is replaced by each 490 reply. A capacity at or below 0 is
     * treated as "not loaded yet" by the upload handlers.
     */
    long capacity;
    long used;
    /**
     * The code treats the string "0" as an expired disk, which greys out and blocks rename, upload
     * and new-folder actions.
     */
    String expiration;
    String end_data;
    String diskId;
    /**
     * The folder being listed. It is the parent id sent with deletes and the target folder for
     * uploads and new folders.
     */
    String folderId;
    String diskType;
    /**
     * "0" means no admin rights on a shared disk. Any other value, including null, passes the
     * "0".equals tests as having rights.
     */
    String adminFlag;

    /**
     * Request codes matched in onActivityResult. The contact picker used for sending uses the
     * literal 10 instead.
     */
    static final int CTEARW_FOLDER=101;//创建新文件夹
    static final int RENAME_FOLDER=102;//重命名文件夹
    static final int SET_PRICILEGE=103;//权限设置界面跳转

    private LinearLayout empty_layout;

    /**
     * Empty until a 490 reply with data is handled. The value "0" makes upload on shared disks
     * depend on adminFlag.
     */
    String power="";
    /**
     * True for a personal disk. False for group, department or team disks, which get the
     * rights-checked menus.
     */
    boolean isMineDisk;

    /**
     * 发送文件的参数
     */
    String sendFileObjectKey;
    /**
     * Stays 0 until a send item is tapped, and a size of 0 makes onActivityResult refuse to attach
     * the file.
     */
    long sendFileSize;
    String sendFileId;
    String sendFileName;

    /**
     * Set when a delete is confirmed and read by the 494 reply to know which row to remove.
     */
    FolderOrFileBean deleteFolderOrFileBean=null;//要删除的文件或者文件夹

    /**
     * setContentView runs before super.onCreate. The view fields and extras are used right after
     * super.onCreate returns, so this code relies on the base class filling them during its
     * onCreate, with the layout already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ding_cloud_disk_details);

        super.onCreate(savedInstanceState);
        // getStringExtra gives null when the caller sent no name. The empty string keeps the
        // setText and length checks below from failing.
        if (TextUtils.isEmpty(diskName)) {
            diskName="";
        }
        text_title.setText(diskName);
        button_title_right.setText("管理");
        title_bottom_line.setVisibility(View.GONE);

        // A name shorter than two characters stops the condition before substring is called. For
        // example, a one-character name would give a start index of 1 - 2 = -1, and substring
        // would throw.
        if (diskName.length()<2||!"盯盘".equals(diskName.substring(diskName.length() - 2))) {
            diskDetailsAddMemoryRl.setVisibility(View.VISIBLE);
        }else {
            diskDetailsAddMemoryRl.setVisibility(View.VISIBLE);
        }

        // The adapter must exist before the listing request goes out, because an empty listing
        // reply calls notifyDataSetChanged on it rather than creating one.
        initCourseRv();
        getMyDingDiskList();
        // Registration comes last, so events posted before this point are not delivered. onDestroy
        // unregisters to stop delivery to a finished screen.
        EventBus.getDefault().register(this);
    }

    /**
     * Receives EventBus posts on the default bus and routes them by the id and activity strings
     * carried in EventBusBean.
     */
    @Subscribe
    public void onMessageEvent(EventBusBean eventBusBean) {
        log_w("-----------------------onMessageEvent");
        // Id "3" reloads both the listing and the power data, unless activity is "1". The 494
        // reply posts ("3","1") after already updating its own list, and every registered instance
        // of this activity skips that post.
        if ("3".equals(eventBusBean.id)) {
            if (!"1".equals(eventBusBean.activity)) {
                //上传完成之后刷新页面
                getMyDingDiskList();
                getDingpanPower();
            }

        }
        // Id "7" refreshes only power, capacity, usage and expiry, not the listing.
        if ("7".equals(eventBusBean.id)) {
            getDingpanPower();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 从服务器获取钉盘的自己权限
     */
    private void getDingpanPower(){
        // Request 490 for the current user on this disk. callBackForServerData handles the reply:
        // it replaces power, capacity, used, expiration and end_data and passes the new figures to
        // the adapter.
        HashMap<String,String> map=new HashMap<>();
        map.put("user_id",getUser_2().getId());
        map.put("disk_id",diskId);
        map.put("disk_type",diskType);
        // parse only wraps the JSON. The id 490 is what routes the raw reply and the progress
        // dialog in the callbacks below.
        getDataFromServer(new NetRequest(490,"https://pan.app.example/app/dingpan/power",map) {
            @Override
            public BaseResult parse(JSONObject jo) throws WrappedException {
                return new BaseResult(jo);
            }
        });
    }

    /**
     * 从服务器获取当前文件夹的文件列表
     */
    private void getMyDingDiskList(){
        // Request 487 for the entries of folderId on this disk. Its reply rebuilds
        // folderOrFileBeans and then sends a 490 power request.
        HashMap<String,String> map=new HashMap<>();
        map.put("user_id",getUser_2().getId());
        map.put("id",folderId);
        map.put("disk_type",diskType);
        map.put("disk_id",diskId);
        getDataFromServer(new NetRequest(487,"https://pan.app.example/app/dingpan/directoryDetail",map) {
            @Override
            public BaseResult parse(JSONObject jo) throws WrappedException {
                return new BaseResult(jo);
            }
        });
    }

    /**
     * 删除文件或者文件夹
     */
    private void deleteFile(String parent_id,String file_id){
        // Request 494. Callers pass the listed folderId as parent_id and the entry's own id as
        // file_id. They set deleteFolderOrFileBean first so the reply knows which row to drop.
        HashMap<String,String> map=new HashMap<>();
        map.put("user_id",getUser_2().getId());
        map.put("file_id",file_id);
        map.put("parent_id",parent_id);
        map.put("disk_type",diskType);
        map.put("disk_id",diskId);
        getDataFromServer(new NetRequest(494,"https://pan.app.example/app/dingpan/delete",map) {
            @Override
            public BaseResult parse(JSONObject jo) throws WrappedException {
                return new BaseResult(jo);
            }
        });
    }

    /**
     * Builds a fresh adapter over the shared folderOrFileBeans list with the current capacity,
     * used, expiration and end_data, then attaches the click listener. It runs from onCreate and
     * again whenever a listing reply has entries, replacing the previous adapter.
     */
    private void initCourseRv() {
        dingCloudDiskDetailsRv.setLayoutManager(new LinearLayoutManager(this));
        // The boolean is true only when diskName is exactly 个人盯盘. Subfolder screens receive the
        // folder's name as diskName, so the flag is false there.
        dingCloudDiskDetailsRvAdapter = new DingCloudDiskDetailsRvAdapter(this, folderOrFileBeans,"个人盯盘".equals(diskName),capacity,used,expiration,end_data);
        dingCloudDiskDetailsRv.setAdapter(dingCloudDiskDetailsRvAdapter);
        dingCloudDiskDetailsRvAdapter.setOnItemClickSomeThingListener(new DingCloudDiskDetailsRvAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickItemListener(String type,String folder_name,String folder_id,String objectKey,String file_name,long file_size) {
                // Type "1" marks a folder. Every other value is handled as a file.
                if ("1".equals(type)) {
                    //点击文件夹，进入下一级目录
                    Intent mIntent=new Intent(DingCloudDiskDetailsActivity.this, DingCloudDiskDetailsActivity.class);
                    // The folder name becomes the child screen's title and diskName, and folder_id
                    // becomes its folderId. The disk fields go along unchanged, including values
                    // already replaced by a 490 reply.
                    mIntent.putExtra("diskName",folder_name);
                    mIntent.putExtra("capacity",capacity);
                    mIntent.putExtra("used",used);
                    mIntent.putExtra("expiration",expiration);
                    mIntent.putExtra("end_data",end_data);
                    mIntent.putExtra("diskId",diskId);
                    mIntent.putExtra("folderId",folder_id);
                    mIntent.putExtra("diskType",diskType);
                    mIntent.putExtra("adminFlag",adminFlag);
                    mIntent.putExtra("isMineDisk",isMineDisk);
                    startActivity(mIntent);
                }else {
                    //点击文件，打开文件
                    String web_path="https://files.app.example/"+objectKey;
                    // The file URL is the fixed host followed by the object key, with no encoding.
                    // The current user id is passed to the file opener along with the name and
                    // size.
                    log_i("----------------------------web_path:"+web_path);
                    FileManagerHelper.openFileInfo(DingCloudDiskDetailsActivity.this,web_path,null,file_name,file_size,null,
                            getUser_2().getId());
                }
            }

            // Search is scoped by the same disk id, type, rights, folder, expiry and personal flag
            // that this screen holds.
            @Override
            public void clickSearchListener() {
                //点击跳转到搜索的界面
                Intent mIntent=new Intent(mContext,SearchDiskFileActivity.class);
                mIntent.putExtra("diskId",diskId);
                mIntent.putExtra("diskType",diskType);
                mIntent.putExtra("adminFlag",adminFlag);
                mIntent.putExtra("folderId",folderId);
                mIntent.putExtra("expiration",expiration);
                mIntent.putExtra("isMineDisk",isMineDisk);
                startActivity(mIntent);
            }

            // Opens the not-uploaded-files screen with no extras, unlike the manage menu's upload
            // item, which adds selectUpload and the target folder and disk.
            @Override
            public void clickNoUploadListener() {
                Intent mIntent=new Intent(DingCloudDiskDetailsActivity.this, NoUploadFileActivity.class);
                startActivity(mIntent);
            }

            // Builds a menu for one entry, chosen by two flags: folder (type "1") or file, and
            // personal disk (isMineDisk) or shared disk. Where an item is greyed (grayAA), its
            // handler repeats the same test and does nothing when the test fails.
            @Override
            public void clickMoreOpeListener(int position,String type,String folderName,String theFodlerId,String fileObjectKey,String fileId,String fileName,String fileUid,long fileSize) {
                if ("1".equals(type)) {
                    //点击文件夹的更多操作
                    if (isMineDisk) {
                        //个人穿过来的
                        cloudDiskManagerDialog = new CloudDiskManagerDialog(DingCloudDiskDetailsActivity.this, 2,folderName);
                        // Two items titled with the folder name. Rename is greyed when expiration
                        // is "0", while delete stays enabled even on an expired personal disk.
                        cloudDiskManagerDialog.setText1("重命名");
                        if ("0".equals(expiration )) {
                            //已经过期，重命名不能点击
                            cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                        }else {
                            cloudDiskManagerDialog.setText1Color(R.color.gray44);
                        }

                        cloudDiskManagerDialog.setText2("删除");
                        cloudDiskManagerDialog.setText2Color(R.color.gray44);
                        // Taps are reported by slot: UpLoad1 handles the first item and
                        // CreateNewFolder2 the second, whatever text they show. Here the other
                        // slots have empty handlers.
                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickUpLoad1Listener() {
                                //重命名文件夹，修改文件夹的名字 跳转到重命名界面
                                if (!"0".equals(expiration)) {
                                    //没有过期
                                    Intent mIntent=new Intent(DingCloudDiskDetailsActivity.this, FolderReNameActivity.class);
                                    // renameFolderId is the folder being renamed and folderId is
                                    // its parent, the folder this screen lists. A RESULT_OK reply
                                    // to RENAME_FOLDER reloads the listing.
                                    mIntent.putExtra("oldName",folderName);
                                    mIntent.putExtra("renameFolderId",theFodlerId);
                                    mIntent.putExtra("folderId",folderId);
                                    mIntent.putExtra("diskType",diskType);
                                    mIntent.putExtra("diskId",diskId);
                                    startActivityForResult(mIntent, RENAME_FOLDER);
                                    cloudDiskManagerDialog.dismiss();
                                }
                            }

                            @Override
                            public void dialogClickCreateNewFolder2Listener() {
                                //删除该文件夹
                                cloudDiskManagerDialog.dismiss();
                                // The manager menu is dismissed before the warning is built, so
                                // only the confirmation remains on screen. Closing the warning
                                // does nothing.
                                CloudDiskWarnDialog cloudDiskWarnDialog=new CloudDiskWarnDialog(DingCloudDiskDetailsActivity.this,null);
                                cloudDiskWarnDialog.setContent("删除文件夹和文件夹中的文件，删除后无法恢复，是否删除？");
                                cloudDiskWarnDialog.setConfirmText("删除");
                                cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                    @Override
                                    public void dialogClickCloseListener() {

                                    }

                                    // position comes from the adapter, which the code treats as
                                    // one ahead of the list. For example, adapter position 3
                                    // captures folderOrFileBeans.get(2). The row is captured
                                    // before the request so the 494 reply can remove it.
                                    @Override
                                    public void dialogClickConfirmListener() {
                                        //点击了删除按钮，执行删除文件或者文件夹的请求
                                        deleteFolderOrFileBean=folderOrFileBeans.get(position-1);
                                        deleteFile(folderId,theFodlerId);
                                    }
                                });
                            }

                            @Override
                            public void dialogClickPrivilegeManager3Listener() {

                            }

                            @Override
                            public void dialogClickAddMemory4Listener() {

                            }

                            @Override
                            public void dialogClickDiskLog5Listener() {

                            }

                            @Override
                            public void dialogClickCloseListener() {

                            }
                        });
                    }else {
                        //群组、部门、团队穿过来的
                        cloudDiskManagerDialog = new CloudDiskManagerDialog(DingCloudDiskDetailsActivity.this, 2,folderName);
                        // Same two items as the personal menu, but both are greyed when adminFlag
                        // is "0". With admin rights, rename also greys when expiration is "0",
                        // while delete stays enabled.
                        cloudDiskManagerDialog.setText1("重命名");
                        cloudDiskManagerDialog.setText2("删除");

                        if ("0".equals(adminFlag)) {
                            //无权限的
                            cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                            cloudDiskManagerDialog.setText2Color(R.color.grayAA);
                        }else {
                            //有权限
                            if ("0".equals(expiration)) {
                                cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                            }else {
                                cloudDiskManagerDialog.setText1Color(R.color.gray44);
                            }
                            cloudDiskManagerDialog.setText2Color(R.color.gray44);
                        }

                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickUpLoad1Listener() {
                                // Rename needs both admin rights and an unexpired disk, matching
                                // the colours set above.
                                if (!"0".equals(adminFlag)) {
                                    if (!"0".equals(expiration)) {
                                        //有权限 并且没有过期
                                        Intent mIntent=new Intent(DingCloudDiskDetailsActivity.this, FolderReNameActivity.class);
                                        mIntent.putExtra("oldName",folderName);
                                        mIntent.putExtra("renameFolderId",theFodlerId);
                                        mIntent.putExtra("folderId",folderId);
                                        mIntent.putExtra("diskType",diskType);
                                        mIntent.putExtra("diskId",diskId);
                                        startActivityForResult(mIntent, RENAME_FOLDER);
                                        cloudDiskManagerDialog.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void dialogClickCreateNewFolder2Listener() {
                                // Delete needs only admin rights here. Expiry is not checked,
                                // which also matches the colours above.
                                if (!"0".equals(adminFlag)) {
                                    //有权限
                                    cloudDiskManagerDialog.dismiss();
                                    CloudDiskWarnDialog cloudDiskWarnDialog=new CloudDiskWarnDialog(DingCloudDiskDetailsActivity.this,null);
                                    cloudDiskWarnDialog.setContent("删除文件夹和文件夹中的文件，删除后无法恢复，是否删除？");
                                    cloudDiskWarnDialog.setConfirmText("删除");
                                    cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                        @Override
                                        public void dialogClickCloseListener() {

                                        }

                                        @Override
                                        public void dialogClickConfirmListener() {
                                            //点击了删除按钮，执行删除文件或者文件夹的请求
                                            deleteFolderOrFileBean=folderOrFileBeans.get(position - 1);
                                            deleteFile(folderId,theFodlerId);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void dialogClickPrivilegeManager3Listener() {

                            }

                            @Override
                            public void dialogClickAddMemory4Listener() {

                            }

                            @Override
                            public void dialogClickDiskLog5Listener() {

                            }

                            @Override
                            public void dialogClickCloseListener() {

                            }
                        });

                    }

                }else {
                    //文件的更多操作
                    if (isMineDisk) {
                        //个人过来的
                        cloudDiskManagerDialog = new CloudDiskManagerDialog(DingCloudDiskDetailsActivity.this, 3,fileName);
                        // Personal files get three items: send, upload to a team or enterprise
                        // disk, and delete. The third item arrives through the PrivilegeManager3
                        // callback.
                        cloudDiskManagerDialog.setText1("发送");
                        cloudDiskManagerDialog.setText2("上传至团队/企业盯盘");
                        cloudDiskManagerDialog.setText3("删除");
                        cloudDiskManagerDialog.setText1Color(R.color.gray44);
                        cloudDiskManagerDialog.setText2Color(R.color.gray44);

                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                            // The file's key, id, size and name are kept in fields because the
                            // contact picker, started with request code 10, returns only the
                            // chosen user or group. onActivityResult joins the two.
                            @Override
                            public void dialogClickUpLoad1Listener() {
                                //点击了发送，发送文件
                                sendFileObjectKey=fileObjectKey;
                                sendFileId=fileId;
                                sendFileSize=fileSize;
                                sendFileName=fileName;
                                Intent sevIntent = new Intent(mContext, SelOneActivity.class);
                                startActivityForResult(sevIntent, 10);
                                cloudDiskManagerDialog.dismiss();
                            }

                            @Override
                            public void dialogClickCreateNewFolder2Listener() {
                                //点击上传至团队/企业盯盘
                                //跳转到上传的界面
                                Intent mIntent = new Intent(DingCloudDiskDetailsActivity.this, UploadDiskCatalogActivity.class);
                                // hasMine false goes to the catalog screen with the file's id,
                                // name and size. No result is awaited, so this list is not
                                // reloaded from here.
                                mIntent.putExtra("hasMine", false);
                                mIntent.putExtra("fileId",fileId);
                                mIntent.putExtra("fileName",fileName);
                                mIntent.putExtra("fileSize",fileSize);
                                startActivity(mIntent);
                                cloudDiskManagerDialog.dismiss();
                            }

                            // On personal files the third slot is delete, with no rights or expiry
                            // check.
                            @Override
                            public void dialogClickPrivilegeManager3Listener() {
                                //删除该文件
                                cloudDiskManagerDialog.dismiss();
                                CloudDiskWarnDialog cloudDiskWarnDialog=new CloudDiskWarnDialog(DingCloudDiskDetailsActivity.this,null);
                                cloudDiskWarnDialog.setContent("删除后无法恢复\n请确认操作");
                                cloudDiskWarnDialog.setConfirmText("删除");
                                cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                    @Override
                                    public void dialogClickCloseListener() {

                                    }

                                    // Same position - 1 mapping and parent folder as the folder
                                    // delete, but file_id is the file's own id.
                                    @Override
                                    public void dialogClickConfirmListener() {
                                        //点击了删除按钮，执行删除文件或者文件夹的请求
                                        deleteFolderOrFileBean=folderOrFileBeans.get(position - 1);
                                        deleteFile(folderId,fileId);
                                    }
                                });
                            }

                            @Override
                            public void dialogClickAddMemory4Listener() {

                            }

                            @Override
                            public void dialogClickDiskLog5Listener() {

                            }

                            @Override
                            public void dialogClickCloseListener() {

                            }
                        });
                    }else {
                        //群组、部门、团队穿过来的
                        cloudDiskManagerDialog = new CloudDiskManagerDialog(DingCloudDiskDetailsActivity.this, 2,fileName);
                        // Shared-disk files get only send and delete. Send is never greyed or
                        // checked; delete depends on rights or ownership.
                        cloudDiskManagerDialog.setText1("发送");
                        cloudDiskManagerDialog.setText2("删除");

                        cloudDiskManagerDialog.setText1Color(R.color.gray44);

                        // Delete greys only when the user lacks admin rights and is not the
                        // uploader. For example, adminFlag "0" with fileUid equal to the user's id
                        // leaves it enabled. The delete handler below tests the exact negation of
                        // this condition.
                        if ("0".equals(adminFlag)&&!getUser_2().getId().equals(fileUid)) {
                            //无权限的并且不是本人的
                            cloudDiskManagerDialog.setText2Color(R.color.grayAA);
                        }else {
                            //有权限
                            cloudDiskManagerDialog.setText2Color(R.color.gray44);
                        }

                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickUpLoad1Listener() {
                                //点击了发送，发送文件
                                sendFileObjectKey=fileObjectKey;
                                sendFileId=fileId;
                                sendFileSize=fileSize;
                                sendFileName=fileName;
                                Intent sevIntent = new Intent(mContext, SelOneActivity.class);
                                startActivityForResult(sevIntent, 10);

                                cloudDiskManagerDialog.dismiss();
                            }

                            @Override
                            public void dialogClickCreateNewFolder2Listener() {
                                // Either admin rights or being the uploader (fileUid equals the
                                // current user id) allows the delete. Expiry is not checked.
                                if (!"0".equals(adminFlag)||getUser_2().getId().equals(fileUid)) {
                                    //有权限 || 是自己的
                                    cloudDiskManagerDialog.dismiss();
                                    CloudDiskWarnDialog cloudDiskWarnDialog=new CloudDiskWarnDialog(DingCloudDiskDetailsActivity.this,null);
                                    cloudDiskWarnDialog.setContent("删除后无法恢复\n请确认操作");
                                    cloudDiskWarnDialog.setConfirmText("删除");
                                    cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                        @Override
                                        public void dialogClickCloseListener() {

                                        }

                                        @Override
                                        public void dialogClickConfirmListener() {
                                            //点击了删除按钮，执行删除文件或者文件夹的请求
                                            deleteFolderOrFileBean=folderOrFileBeans.get(position - 1);
                                            deleteFile(folderId,fileId);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void dialogClickPrivilegeManager3Listener() {

                            }

                            @Override
                            public void dialogClickAddMemory4Listener() {

                            }

                            @Override
                            public void dialogClickDiskLog5Listener() {

                            }

                            @Override
                            public void dialogClickCloseListener() {

                            }
                        });

                    }

                }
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

    /**
     * Dispatches on request code. Folder creation and rename reload the listing, privilege changes
     * reload only the power data, and code 10 sends the stored file to the chosen chat. For the
     * first three codes, results other than RESULT_OK change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CTEARW_FOLDER) {
            //创建文件夹跳转过来的
            if (resultCode == RESULT_OK) {
                //更改之后，刷新界面
                getMyDingDiskList();
            }
        }else if (requestCode == RENAME_FOLDER) {
            if (resultCode == RESULT_OK) {
                getMyDingDiskList();
            }
        }else if (requestCode==SET_PRICILEGE) {
            //权限设置界面跳转过来的
            if (resultCode == RESULT_OK) {
                //更改之后，刷新界面
               getDingpanPower();
            }
        }else if (requestCode == 10 && null != data) {
            // Each of seluser and selgroup that is present gets its own conversation intent,
            // carrying the same stored file extras.
            Group group = data.getParcelableExtra("selgroup");
            SimpleUser user = data.getParcelableExtra("seluser");
            if (null != user) {
                Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase()).appendQueryParameter("targetId", user.getClient_id()).appendQueryParameter("title", user.getNickname()).build();
                Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                // The file is attached only when an object key was stored and the size is above
                // zero. A zero-byte file, or one without a key, shows the "not supported" toast
                // and no chat opens.
                if (sendFileObjectKey!=null&&sendFileSize>0) {
                    mIntent.putExtra("sendFileObjectKey", sendFileObjectKey);
                    mIntent.putExtra("sendFileId", sendFileId);
                    mIntent.putExtra("sendFileSize", sendFileSize);
                    mIntent.putExtra("sendFileName", sendFileName);
                    startActivity(mIntent);
                }else {
                    ToastUtil.showLongToast(mContext,"所选文件暂不支持发送");
                }
            }
            // Groups use the group id as targetId and the group's nickname as title. Otherwise
            // this follows the same path as the user branch.
            if (null != group) {
                Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase()).appendQueryParameter("targetId", group.getGroup_id()).appendQueryParameter("title", group.getNickname()).build();
                Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                if (sendFileObjectKey!=null&&sendFileSize>0) {
                    mIntent.putExtra("sendFileObjectKey", sendFileObjectKey);
                    mIntent.putExtra("sendFileId", sendFileId);
                    mIntent.putExtra("sendFileSize", sendFileSize);
                    mIntent.putExtra("sendFileName", sendFileName);
                    startActivity(mIntent);
                }else {
                    ToastUtil.showLongToast(mContext,"所选文件暂不支持发送");
                }
            }
        }


    }

    /**
     * Binds the title bar, list, expansion button and empty-state views that onCreate uses right
     * after super.onCreate.
     */
    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        title_bottom_line = (ImageView) findViewById(R.id.title_bottom_line);
        title = (FrameLayout) findViewById(R.id.title);
        dingCloudDiskDetailsRv=findViewById(R.id.dingCloudDiskDetailsRv);
        diskDetailsAddMemoryBt=findViewById(R.id.diskDetailsAddMemoryBt);
        diskDetailsAddMemoryRl=findViewById(R.id.diskDetailsAddMemoryRl);
        empty_layout=findViewById(R.id.empty_layout);
    }

    /**
     * Reads what the caller put in the intent. Missing strings stay null, capacity and used
     * default to 0, and isMineDisk defaults to false. A capacity of 0 makes the upload items show
     * the loading toast until a 490 reply supplies a real value.
     */
    @Override
    protected void getExras() {
        diskName=mIntent.getStringExtra("diskName");
        capacity=mIntent.getLongExtra("capacity",0);
        used=mIntent.getLongExtra("used",0);
        expiration=mIntent.getStringExtra("expiration");
        end_data=mIntent.getStringExtra("end_data");
        diskId=mIntent.getStringExtra("diskId");
        folderId=mIntent.getStringExtra("folderId");
        diskType=mIntent.getStringExtra("diskType");
        adminFlag=mIntent.getStringExtra("adminFlag");
        isMineDisk=mIntent.getBooleanExtra("isMineDisk",false);
    }

    /**
     * Only the back arrow, the manage button and the expansion button are routed to onClick.
     */
    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
        diskDetailsAddMemoryBt.setOnClickListener(this);

    }

    /**
     * The manage button builds a different menu for personal and shared disks. Both follow the
     * rule that greyed items are re-tested in their handlers before acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right:
                // Personal disks get a three-item menu at once. Shared disks wait until power has
                // arrived from a 490 reply.
                if (isMineDisk) {
                    //个人的右上角管理，变成上传和创建新的文件夹
                    cloudDiskManagerDialog = new CloudDiskManagerDialog(this, 3,"管理");
                    cloudDiskManagerDialog.setText1("上传文件");
                    cloudDiskManagerDialog.setText2("新建文件夹");
                    cloudDiskManagerDialog.setText3("盯盘扩容");
                    // Expiry greys upload and new folder. The third item, expansion, keeps its
                    // default colour and is never checked.
                    if ("0".equals(expiration)) {
                        cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                        cloudDiskManagerDialog.setText2Color(R.color.grayAA);
                    }else {
                        cloudDiskManagerDialog.setText1Color(R.color.gray44);
                        cloudDiskManagerDialog.setText2Color(R.color.gray44);
                    }
                    cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                        @Override
                        public void dialogClickCloseListener() {

                        }

                        // Upload checks, in order: not expired, capacity known (above zero), then
                        // free space. For example, capacity 100 with used 100 leaves 0 free and
                        // shows the disk-full toast. Capacity 0 shows the loading toast whatever
                        // used is.
                        @Override
                        public void dialogClickUpLoad1Listener() {
                            //上传文件,跳转到上传文件的界面，进行预览未上传文件
                            if (!"0".equals(expiration)) {
                                //没有过期,跳转到上传界面
                                if (capacity <=0) {
                                    ToastUtil.showLongToast(DingCloudDiskDetailsActivity.this,"正在加载数据，请稍候!");
                                }else {
                                    if (capacity-used>0) {
                                        // Personal uploads go through the not-uploaded-files
                                        // screen with selectUpload true. The event posted after an
                                        // upload completes is what refreshes this list.
                                        Intent mIntent=new Intent(DingCloudDiskDetailsActivity.this, NoUploadFileActivity.class);
                                        mIntent.putExtra("selectUpload",true);
                                        mIntent.putExtra("uploadFolderId",folderId);//上传进入到那个文件夹
                                        mIntent.putExtra("uploadDiskType",diskType);//上传文件所到的盯盘的类型
                                        mIntent.putExtra("uploadDiskId",diskId);//上传进入到那个盯盘
                                        mIntent.putExtra("capacity",capacity);//盯盘的容量
                                        mIntent.putExtra("used",used);//盯盘的已用容量
                                        startActivity(mIntent);
                                        cloudDiskManagerDialog.dismiss();
                                    }else {
                                        ToastUtil.showLongToast(DingCloudDiskDetailsActivity.this,"盯盘已满!");
                                    }
                                }

                            }
                        }

                        // Needs only an unexpired disk. A RESULT_OK reply to CTEARW_FOLDER reloads
                        // the listing.
                        @Override
                        public void dialogClickCreateNewFolder2Listener() {
                            //新建文件夹，跳转到创建新的文件夹的界面
                            if (!"0".equals(expiration)) {
                                //没有过期,跳转到创建文件夹的界面
                                Intent mIntent=new Intent(DingCloudDiskDetailsActivity.this, CreateNewFolderActivity.class);
                                mIntent.putExtra("folderId",folderId);
                                mIntent.putExtra("diskType",diskType);
                                mIntent.putExtra("diskId",diskId);
                                startActivityForResult(mIntent,CTEARW_FOLDER);
                                cloudDiskManagerDialog.dismiss();
                            }
                        }

                        // On personal disks the third slot opens disk expansion without any rights
                        // or expiry check.
                        @Override
                        public void dialogClickPrivilegeManager3Listener() {
                            //个人穿过来的，跳转到盯盘添加内存的界面
                            Intent mIntent=new Intent(DingCloudDiskDetailsActivity.this,DiskAddMemoryNewActivity.class);
                            mIntent.putExtra("diskType", diskType);
                            mIntent.putExtra("diskId", diskId);
                            mIntent.putExtra("expiration", expiration);
                            mIntent.putExtra("end_data", end_data);
                            startActivity(mIntent);
                            cloudDiskManagerDialog.dismiss();
                        }

                        @Override
                        public void dialogClickAddMemory4Listener() {

                        }

                        @Override
                        public void dialogClickDiskLog5Listener() {

                        }
                    });
                }else {
                    //群组、部门、团队穿过来的
                    if (TextUtils.isEmpty(power)) {
                        //权限数据还未加载
                        ToastUtil.showLongToast(this,"正在加载数据，请稍候!");
                    }else {
                        // power is empty until a 490 reply with data has been handled.
                        // TextUtils.isEmpty also covers a null power taken from that reply.
                        cloudDiskManagerDialog = new CloudDiskManagerDialog(this, 5,"管理");
                        cloudDiskManagerDialog.setText1("上传文件");
                        cloudDiskManagerDialog.setText2("新建文件夹");
                        cloudDiskManagerDialog.setText3("权限设置");
                        cloudDiskManagerDialog.setText4("盯盘扩容");
                        cloudDiskManagerDialog.setText5("盯盘日志");

                        // Expansion, the fourth item, is enabled for everyone. New folder,
                        // privilege settings and the log grey without admin rights, and new folder
                        // also greys on expiry.
                        cloudDiskManagerDialog.setText4Color(R.color.gray44);

                        if ("0".equals(adminFlag)) {
                            cloudDiskManagerDialog.setText2Color(R.color.grayAA);
                            cloudDiskManagerDialog.setText3Color(R.color.grayAA);
                            cloudDiskManagerDialog.setText5Color(R.color.grayAA);
                        }else {
                            //有权限的
                            if ("0".equals(expiration)) {
                                cloudDiskManagerDialog.setText2Color(R.color.grayAA);
                            }else {
                                cloudDiskManagerDialog.setText2Color(R.color.gray44);
                            }
                            cloudDiskManagerDialog.setText3Color(R.color.gray44);
                            cloudDiskManagerDialog.setText5Color(R.color.gray44);
                        }

                        // When power is "0", the upload right comes from adminFlag, so upload
                        // needs admin rights and no expiry. Any other power value needs only an
                        // unexpired disk. For example, power "1", adminFlag "0" and expiration "1"
                        // leave upload enabled.
                        if ("0".equals(power)) {
                            if ("0".equals(adminFlag)) {
                                //如果adminFlag为0，则上传无权限
                                cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                            }else if ("0".equals(expiration)) {
                                //过期了，不让跳转
                                cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                            }
                            else {
                                cloudDiskManagerDialog.setText1Color(R.color.gray44);
                            }
                        }else {
                            //过期了，不让跳转
                            if ("0".equals(expiration)) {
                                cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                            }else {
                                cloudDiskManagerDialog.setText1Color(R.color.gray44);
                            }
                        }
                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickCloseListener() {

                            }

                            // Mirrors the colour rules above, but first shows the loading toast
                            // when capacity is not above zero. A greyed upload item can therefore
                            // still produce that toast.
                            @Override
                            public void dialogClickUpLoad1Listener() {
                                //点击了上传文件，先查看有没有权限，再进行预览未上传文件
                                if (capacity<=0) {
                                    ToastUtil.showLongToast(DingCloudDiskDetailsActivity.this,"正在加载数据，请稍候!");
                                }else{
                                    //有当前用户权限设置下的权限state、
                                    if ("0".equals(power)) {
                                        //权限来自权限管理
                                        if ("0".equals(adminFlag)|| "0".equals(expiration)) {
                                            //1、如果adminFlag为0，则上传无权限
                                            //2、过期了，不让跳转

                                        }else {
                                            // Shared-disk uploads go to MineDiskNoOpeActivity
                                            // rather than the not-uploaded-files screen used on
                                            // personal disks, with the same upload extras.
                                            if (capacity-used>0) {
                                                //没有过期，跳转到专门进行预览和管理自己权限的文件列表
                                                Intent mIntent=new Intent(DingCloudDiskDetailsActivity.this, MineDiskNoOpeActivity.class);
                                                mIntent.putExtra("selectUpload",true);//跳转到预览界面，且可以进行点击跳转上传
                                                mIntent.putExtra("uploadFolderId",folderId);//上传进入到那个文件夹
                                                mIntent.putExtra("uploadDiskType",diskType);//上传文件所到的盯盘的类型
                                                mIntent.putExtra("uploadDiskId",diskId);//上传进入到那个盯盘
                                                mIntent.putExtra("capacity",capacity);//盯盘的容量
                                                mIntent.putExtra("used",used);//盯盘的已用容量
                                                startActivity(mIntent);
                                                cloudDiskManagerDialog.dismiss();
                                            }else {
                                                ToastUtil.showLongToast(DingCloudDiskDetailsActivity.this,"盯盘已满!");
                                            }

                                        }
                                    }else {
                                        //不过期，跳转到专门进行预览和管理自己权限的文件列表
                                        if ("0".equals(expiration)) {
                                            //过期了，不让跳转

                                        }else {
                                            // Same free-space test as the power "0" branch. For
                                            // example, capacity 50 with used 60 gives -10 and
                                            // shows the disk-full toast.
                                            if (capacity-used>0){
                                                //没有过期，跳转到专门进行预览和管理自己权限的文件列表
                                                Intent mIntent=new Intent(DingCloudDiskDetailsActivity.this, MineDiskNoOpeActivity.class);
                                                mIntent.putExtra("selectUpload",true);//跳转到预览界面，且可以进行点击跳转上传
                                                mIntent.putExtra("uploadFolderId",folderId);//上传进入到那个文件夹
                                                mIntent.putExtra("uploadDiskType",diskType);//上传文件所到的盯盘的类型
                                                mIntent.putExtra("uploadDiskId",diskId);//上传进入到那个盯盘
                                                mIntent.putExtra("capacity",capacity);//盯盘的容量
                                                mIntent.putExtra("used",used);//盯盘的已用容量
                                                startActivity(mIntent);
                                                cloudDiskManagerDialog.dismiss();
                                            }else {
                                                ToastUtil.showLongToast(DingCloudDiskDetailsActivity.this,"盯盘已满!");
                                            }

                                        }


                                    }

                                }

                            }

                            // Needs admin rights and an unexpired disk. A RESULT_OK from
                            // CreateNewFolderActivity reloads the listing through CTEARW_FOLDER.
                            @Override
                            public void dialogClickCreateNewFolder2Listener() {
                                //新建文件夹，先校验权限，再跳转到创建新的文件夹的界面
                                if ("0".equals(adminFlag)||"0".equals(expiration)) {
                                    //如果adminFlag为0，则无权限、过期了，不让跳转

                                }else {
                                    //有权限、不过期，跳转到创建文件夹的界面
                                    Intent mIntent=new Intent(DingCloudDiskDetailsActivity.this, CreateNewFolderActivity.class);
                                    mIntent.putExtra("folderId",folderId);
                                    mIntent.putExtra("diskType",diskType);
                                    mIntent.putExtra("diskId",diskId);
                                    startActivityForResult(mIntent,CTEARW_FOLDER);
                                    cloudDiskManagerDialog.dismiss();

                                }

                            }

                            // Only admins open privilege settings, and the current power is passed
                            // along. A RESULT_OK reply reloads power, not the listing.
                            @Override
                            public void dialogClickPrivilegeManager3Listener() {
                                //进入权限设置的界面
                                if (!"0".equals(adminFlag)) {
                                    //点击了权限管理，先校验是否是管理员
                                    Intent mIntent=new Intent(DingCloudDiskDetailsActivity.this, PrivilegeManagerActivity.class);
                                    mIntent.putExtra("diskId",diskId);
                                    mIntent.putExtra("power",power);
                                    startActivityForResult(mIntent,SET_PRICILEGE);
                                    cloudDiskManagerDialog.dismiss();
                                }
                            }

                            // The expansion slot has no rights or expiry check on shared disks
                            // either.
                            @Override
                            public void dialogClickAddMemory4Listener() {
                                //不是自己的,跳转到盯盘添加内存的界面
                                Intent mIntent=new Intent(DingCloudDiskDetailsActivity.this,DiskAddMemoryNewActivity.class);
                                mIntent.putExtra("diskType",diskType);
                                mIntent.putExtra("diskId", diskId);
                                mIntent.putExtra("expiration", expiration);
                                mIntent.putExtra("end_data", end_data);
                                startActivity(mIntent);
                                cloudDiskManagerDialog.dismiss();
                            }

                            // The disk log opens only for admins, matching its greyed colour when
                            // adminFlag is "0".
                            @Override
                            public void dialogClickDiskLog5Listener() {
                                //先进行权限校验，再进入盯盘日志界面
                                if (!"0".equals(adminFlag)) {
                                    Intent mIntent=new Intent(DingCloudDiskDetailsActivity.this,DiskLogActivity.class);
                                    mIntent.putExtra("diskId",diskId);
                                    mIntent.putExtra("diskType",diskType);
                                    startActivity(mIntent);
                                    cloudDiskManagerDialog.dismiss();
                                }
                            }
                        });

                    }


                }

                break;
            // The button below the list opens the same expansion screen as the menu items, with
            // the same four extras.
            case R.id.diskDetailsAddMemoryBt:
                //进入盯盘添加内存的界面
                Intent mIntent=new Intent(DingCloudDiskDetailsActivity.this,DiskAddMemoryNewActivity.class);
                mIntent.putExtra("diskType", diskType);
                mIntent.putExtra("diskId", diskId);
                mIntent.putExtra("expiration", expiration);
                mIntent.putExtra("end_data", end_data);
                startActivity(mIntent);
                break;
        }
    }

    /**
     * Left empty, so all reply handling happens in callBackForServerData, keyed by request id.
     */
    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {

    }

    /**
     * Each reply is parsed again from its raw JSON here. Ids other than 487, 490 and 494 are
     * ignored.
     */
    @Override
    public void callBackForServerData(NetRequest request, String json) {
        switch (request.getId()) {
            case 487:
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    // A non-zero errcode or missing data leaves the list and the views as they
                    // were, and no power request follows.
                    if (jsonObject.getInt("errcode")==0) {
                        // A JSON null is skipped, and so is any data string that the base class
                        // isNull rejects.
                        if (!jsonObject.isNull("data") && !isNull(jsonObject.getString("data"))) {
                            JSONArray jsonArray=jsonObject.getJSONArray("data");
                            int size=jsonArray.length();
                            // The list is cleared only after data is confirmed, then rebuilt in
                            // reply order with one FolderOrFileBean per array element. After the
                            // views are updated, this branch requests power data (490).
                            folderOrFileBeans.clear();
                            for (int i = 0; i < size; i++) {
                                JSONObject job=jsonArray.getJSONObject(i);
                                FolderOrFileBean folderOrFileBean=new FolderOrFileBean(job);
                                folderOrFileBeans.add(folderOrFileBean);
                            }
                            // A non-empty result rebuilds the adapter so that it also picks up the
                            // current capacity, used and expiry values. An empty result only
                            // notifies the existing adapter.
                            if (folderOrFileBeans.size()>0) {
                                empty_layout.setVisibility(View.GONE);
                                dingCloudDiskDetailsRv.setVisibility(View.VISIBLE);
                                //更新界面数据
                                initCourseRv();
                            }else {
                                dingCloudDiskDetailsRvAdapter.notifyDataSetChanged();
                                // On a personal disk whose name ends in 盯盘, the list stays visible
                                // even when empty; elsewhere the empty layout takes its place. The
                                // length check keeps substring in range.
                                if(isMineDisk&&diskName.length()>=2&&"盯盘".equals(diskName.substring(diskName.length() - 2))) {
                                    empty_layout.setVisibility(View.GONE);
                                    dingCloudDiskDetailsRv.setVisibility(View.VISIBLE);

                                }else {
                                    empty_layout.setVisibility(View.VISIBLE);
                                    dingCloudDiskDetailsRv.setVisibility(View.GONE);
                                }

                            }

                            //获取钉盘的容量
                            getDingpanPower();
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (WrappedException e2) {
                    e2.printStackTrace();
                }
                break;
            // Gson maps data onto DiskPower. Its values overwrite the ones taken from the intent,
            // so later menus and child screens see the server's figures.
            case 490:
                try {
                    JSONObject jsonObject490=new JSONObject(json);
                    if (jsonObject490.getInt("errcode")==0) {
                        if (!jsonObject490.isNull("data")) {
                            DiskPower diskPower=new Gson().fromJson(jsonObject490.getString("data"),DiskPower.class);
                            power=diskPower.getPower();
                            capacity=diskPower.getCapacity();
                            used=diskPower.getUsed();
                            expiration=diskPower.getExpiration();
                            end_data=diskPower.getEndDate();
                            log_i(diskPower.toString());
                            // Passes the refreshed figures to the adapter's progress display
                            // without rebuilding the list.
                            if (dingCloudDiskDetailsRvAdapter != null) {
                                dingCloudDiskDetailsRvAdapter.setTitleProgress(capacity, used,expiration,end_data);
                            }
                            log_i("-------------------------power:"+power);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Only errcode 0 counts as a successful delete. Any other reply leaves the row in
            // place.
            case 494:
                //删除文件或者文件夹返回的数据
                try {
                    JSONObject jsonObject494=new JSONObject(json);
                    if (jsonObject494.getInt("errcode")==0) {
                        // ArrayList.remove drops the first element equal to the captured bean. If
                        // none matches, the list is unchanged.
                        folderOrFileBeans.remove(deleteFolderOrFileBean);
                        // After the row is gone, usage has changed, so power data is fetched
                        // again. The ("3","1") event is then posted for other subscribers, and
                        // every instance of this activity ignores it because of activity "1".
                        dingCloudDiskDetailsRvAdapter.notifyDataSetChanged();
                        //获取钉盘的容量
                        getDingpanPower();
                        //更新列表数据、钉盘数据
                        EventBus.getDefault().post(new EventBusBean("3","1"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Shows a progress dialog for each of the three requests, with a separate message for deletes.
     */
    @Override
    protected void callBeforeDataBack(NetRequest request) {
        switch (request.getId()) {
            case 487:
                showProgressDialog("请稍后");
                break;
            case 490:
                showProgressDialog("请稍后");
                break;
            case 494:
                showProgressDialog("正在删除，请稍后");
                break;
        }
    }

    /**
     * Cancels the dialog for the same three ids that callBeforeDataBack shows it for.
     */
    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 487:
                cancelProgressDialog();
                break;
            case 490:
                cancelProgressDialog();
                break;
            case 494:
                cancelProgressDialog();
                break;
        }
    }
}
