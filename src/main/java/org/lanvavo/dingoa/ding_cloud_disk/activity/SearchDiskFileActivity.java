/*
 * Runs a keyword search over one cloud-disk folder and lets the user act on each hit. The search
 * box calls goSearch on the keyboard's search key, which sends a request with id 524. The reply is
 * handled in callBackForServerData, which fills folderOrFileBeans and shows either the list or the
 * empty view. Tapping a hit opens a folder screen or previews a file. The per-item menu offers
 * rename, delete, send or upload, with entries grayed out and ignored according to expiration,
 * adminFlag, isMineDisk and the file's owner. The delete (494), rename and send flows come back
 * through the server callback or onActivityResult, and both delete and rename post an EventBusBean
 * "3".
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirobex.filemanager.FileManagerHelper;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.SelOneActivity;
import org.lanvavo.dingoa.dialog.CloudDiskManagerDialog;
import org.lanvavo.dingoa.dialog.CloudDiskWarnDialog;
import org.lanvavo.dingoa.ding_cloud_disk.adapter.SearchDiskFileRvAdapter;
import org.lanvavo.dingoa.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingoa.ding_cloud_disk.entity.FolderOrFileBean;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.schoolCollege.listener.TextWatcherImp;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 搜索界面
 **/
public class SearchDiskFileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for FolderReNameActivity; a RESULT_OK reply with this code makes
     * onActivityResult repeat the last search.
     */
    static final int RENAME_FOLDER = 102;
    private EditText searchDiskFileEt;
    private ImageView searchDiskFileDeleteIv;
    private TextView searchDiskFileCancelTv;
    private RecyclerView searchDiskFileRv;
    private LinearLayout empty_layout;

    /**
     * Built once in initRv; its click positions are used as indexes into folderOrFileBeans, so the
     * two must stay in step.
     */
    SearchDiskFileRvAdapter searchDiskFileRvAdapter;
    /**
     * Filled only by the 524 reply, which clears it and refills it; entries are removed one at a
     * time after a successful delete.
     */
    ArrayList<FolderOrFileBean> folderOrFileBeans = new ArrayList<>();

    /**
     * diskId through expiration are read from the launching intent in getExras and are sent with
     * every request or forwarded to screens opened from here.
     */
    String diskId;
    String folderId;
    String diskType;
    /**
     * The value "0" marks a user without admin rights on a shared disk: rename and delete then
     * show grayed out and their taps are ignored.
     */
    String adminFlag;
    /**
     * The value "0" grays out and blocks rename for folders, on both own and shared disks.
     */
    String expiration;
    /**
     * Chooses between the own-disk menus and the shared-disk menus, which check adminFlag and
     * ownership.
     */
    boolean isMineDisk;
    private CloudDiskManagerDialog cloudDiskManagerDialog;
    /**
     * Set just before deleteFile is called, so the 494 reply knows which entry to drop from the
     * list.
     */
    private FolderOrFileBean deleteFolderOrFileBean;//要删除文件或文件夹
    /**
     * Kept while SelOneActivity is open, because the chat target comes back later in
     * onActivityResult.
     */
    private FolderOrFileBean sendFolderOrFileBean;//发送文件或文件夹
    /**
     * Last trimmed text submitted through goSearch; reused to repeat the search after a rename and
     * passed to the adapter with each result set.
     */
    private String keyword = "";//搜索的关键词

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. searchDiskFileEt is assigned only in findView,
        // so findView has run by the time the next lines use it.
        setContentView(R.layout.activity_search_disk_file);
        super.onCreate(savedInstanceState);
        // Caps the query at 20 characters.
        searchDiskFileEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        initRv();
    }

    private void initRv() {
        searchDiskFileRv.setLayoutManager(new LinearLayoutManager(SearchDiskFileActivity.this));
        // The keyword is still empty here; the real one reaches the adapter later through
        // setDatas.
        searchDiskFileRvAdapter = new SearchDiskFileRvAdapter(SearchDiskFileActivity.this, keyword);
        searchDiskFileRv.setAdapter(searchDiskFileRvAdapter);
        searchDiskFileRvAdapter.setOnItemClickSomeThingListener(new SearchDiskFileRvAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickItemListener(int clickPosition) {
                // The click position indexes folderOrFileBeans directly.
                FolderOrFileBean folderOrFileBean = folderOrFileBeans.get(clickPosition);
                // Type "1" is handled as a folder; any other type is handled as a file.
                if ("1".equals(folderOrFileBean.getType())) {
                    // Opens the folder in the disk detail screen, passing this screen's disk
                    // context with the hit's own id as folderId and fixed zero or empty values for
                    // the remaining extras.
                    Intent folderIntent = new Intent(SearchDiskFileActivity.this, DingCloudDiskDetailsActivity.class);
                    folderIntent.putExtra("diskName", folderOrFileBean.getName());
                    folderIntent.putExtra("capacity", 0);
                    folderIntent.putExtra("used", 0);
                    folderIntent.putExtra("expiration", "");
                    folderIntent.putExtra("end_data", "");
                    folderIntent.putExtra("diskId", diskId);
                    folderIntent.putExtra("folderId", folderOrFileBean.getId());
                    folderIntent.putExtra("diskType", diskType);
                    folderIntent.putExtra("adminFlag", adminFlag);
                    folderIntent.putExtra("isMineDisk", isMineDisk);
                    startActivity(folderIntent);
                    // Finishing means Back from the folder screen does not return to these search
                    // results.
                    finish();
                } else {
                    // The preview URL is a fixed storage base with the file's object key appended.
                    String web_path = "https://oss-files.example/" + folderOrFileBean.getObjectkey();
                    log_i("----------------------------web_path:" + web_path);
                    // The previewer gets the URL, the display name, the size in bytes and the
                    // current user's id.
                    FileManagerHelper.openFileInfo(SearchDiskFileActivity.this, web_path, null, folderOrFileBean.getName(), folderOrFileBean.getSizeLong(), null, getUser_2().getId());
                }
            }

            @Override
            public void clickItemOpeListener(int operatePosition) {
                FolderOrFileBean folderOrFileBean = folderOrFileBeans.get(operatePosition);
                // Four menus are built here: own folder, shared folder, own file and shared file.
                // The listener named ...UpLoad1... handles the first entry, ...CreateNewFolder2...
                // the second and ...PrivilegeManager3... the third, whatever their labels say.
                if ("1".equals(folderOrFileBean.getType())) {
                    if (isMineDisk) {
                        // Own folder: a two-entry menu with rename first and delete second.
                        cloudDiskManagerDialog = new CloudDiskManagerDialog(SearchDiskFileActivity.this, 2, folderOrFileBean.getName());
                        cloudDiskManagerDialog.setText1("重命名");
                        // The gray color here matches the guard in dialogClickUpLoad1Listener
                        // below, so a grayed rename does nothing when tapped.
                        if ("0".equals(expiration)) {
                            cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                        } else {
                            cloudDiskManagerDialog.setText1Color(R.color.gray44);
                        }
                        cloudDiskManagerDialog.setText2("删除");
                        cloudDiskManagerDialog.setText2Color(R.color.gray44);
                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickCreateNewFolder2Listener() {
                                cloudDiskManagerDialog.dismiss();

                                CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(SearchDiskFileActivity.this, null);
                                cloudDiskWarnDialog.setContent("删除文件夹和文件夹中的文件，删除后无法恢复，是否删除？");
                                cloudDiskWarnDialog.setConfirmText("删除");
                                cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                    @Override
                                    public void dialogClickCloseListener() {

                                    }

                                    @Override
                                    public void dialogClickConfirmListener() {
                                        // The bean is stored before the request so the reply
                                        // handler can remove exactly this object.
                                        deleteFolderOrFileBean = folderOrFileBean;
                                        deleteFile(folderOrFileBean.getParent_id(), folderOrFileBean.getId());
                                    }
                                });
                            }

                            @Override
                            public void dialogClickCloseListener() {

                            }

                            @Override
                            public void dialogClickUpLoad1Listener() {
                                // When expiration is "0", the tap is ignored and the menu stays
                                // open.
                                if (!"0".equals(expiration)) {
                                    Intent renameIntent = new Intent(SearchDiskFileActivity.this, FolderReNameActivity.class);
                                    renameIntent.putExtra("oldName", folderOrFileBean.getName());
                                    renameIntent.putExtra("renameFolderId", folderOrFileBean.getId());
                                    renameIntent.putExtra("folderId", folderOrFileBean.getParent_id());
                                    renameIntent.putExtra("diskType", diskType);
                                    renameIntent.putExtra("diskId", diskId);
                                    // The result returns to onActivityResult under RENAME_FOLDER.
                                    startActivityForResult(renameIntent, RENAME_FOLDER);
                                    cloudDiskManagerDialog.dismiss();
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
                        });
                    } else {
                        // Shared folder: the same rename and delete entries, but both also depend
                        // on adminFlag.
                        cloudDiskManagerDialog = new CloudDiskManagerDialog(SearchDiskFileActivity.this, 2, folderOrFileBean.getName());
                        cloudDiskManagerDialog.setText1("重命名");
                        cloudDiskManagerDialog.setText2("删除");
                        // A non-admin ("0") sees both entries gray. Otherwise only rename can be
                        // gray, when expiration is "0". Delete stays active.
                        if ("0".equals(adminFlag)) {
                            cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                            cloudDiskManagerDialog.setText2Color(R.color.grayAA);
                        } else {
                            if ("0".equals(expiration)) {
                                cloudDiskManagerDialog.setText1Color(R.color.grayAA);
                            } else {
                                cloudDiskManagerDialog.setText1Color(R.color.gray44);
                            }
                            cloudDiskManagerDialog.setText2Color(R.color.gray44);
                        }
                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickCreateNewFolder2Listener() {
                                // Matches the coloring: a non-admin tap on delete is ignored.
                                if (!"0".equals(adminFlag)) {
                                    cloudDiskManagerDialog.dismiss();

                                    CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(SearchDiskFileActivity.this, null);
                                    cloudDiskWarnDialog.setContent("删除文件夹和文件夹中的文件，删除后无法恢复，是否删除？");
                                    cloudDiskWarnDialog.setConfirmText("删除");
                                    cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                        @Override
                                        public void dialogClickCloseListener() {

                                        }

                                        @Override
                                        public void dialogClickConfirmListener() {
                                            deleteFolderOrFileBean = folderOrFileBean;
                                            deleteFile(folderOrFileBean.getParent_id(), folderOrFileBean.getId());
                                        }
                                    });
                                }
                            }

                            @Override
                            public void dialogClickCloseListener() {

                            }

                            @Override
                            public void dialogClickUpLoad1Listener() {
                                // Rename needs both admin rights and an expiration other than "0";
                                // for example, adminFlag "1" with expiration "0" is still blocked.
                                if (!"0".equals(adminFlag) && !"0".equals(expiration)) {
                                    Intent renameIntent = new Intent(SearchDiskFileActivity.this, FolderReNameActivity.class);
                                    renameIntent.putExtra("oldName", folderOrFileBean.getName());
                                    renameIntent.putExtra("renameFolderId", folderOrFileBean.getId());
                                    renameIntent.putExtra("folderId", folderOrFileBean.getParent_id());
                                    renameIntent.putExtra("diskType", diskType);
                                    renameIntent.putExtra("diskId", diskId);
                                    startActivityForResult(renameIntent, RENAME_FOLDER);
                                    cloudDiskManagerDialog.dismiss();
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
                        });
                    }
                } else {
                    if (isMineDisk) {
                        // Own file: a three-entry menu with send, upload to a team/enterprise
                        // disk, and delete.
                        cloudDiskManagerDialog = new CloudDiskManagerDialog(SearchDiskFileActivity.this, 3, folderOrFileBean.getName());
                        cloudDiskManagerDialog.setText1("发送");
                        cloudDiskManagerDialog.setText2("上传至团队/企业盯盘");
                        cloudDiskManagerDialog.setText3("删除");
                        cloudDiskManagerDialog.setText1Color(R.color.gray44);
                        cloudDiskManagerDialog.setText2Color(R.color.gray44);
                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickCreateNewFolder2Listener() {
                                // Second entry: opens UploadDiskCatalogActivity with hasMine false
                                // and the file's id, name and size so a target folder can be
                                // chosen.
                                Intent uploadDiskCatalogIntent = new Intent(SearchDiskFileActivity.this, UploadDiskCatalogActivity.class);
                                uploadDiskCatalogIntent.putExtra("hasMine", false);
                                uploadDiskCatalogIntent.putExtra("fileId", folderOrFileBean.getId());
                                uploadDiskCatalogIntent.putExtra("fileName", folderOrFileBean.getName());
                                uploadDiskCatalogIntent.putExtra("fileSize", folderOrFileBean.getSizeLong());
                                startActivity(uploadDiskCatalogIntent);
                                cloudDiskManagerDialog.dismiss();
                            }

                            @Override
                            public void dialogClickCloseListener() {

                            }

                            @Override
                            public void dialogClickUpLoad1Listener() {
                                // First entry (send): remembers the file, then opens
                                // SelOneActivity under request code 10 to pick a user or group.
                                sendFolderOrFileBean = folderOrFileBean;
                                Intent intent = new Intent(mContext, SelOneActivity.class);
                                startActivityForResult(intent, 10);
                                cloudDiskManagerDialog.dismiss();
                            }

                            @Override
                            public void dialogClickPrivilegeManager3Listener() {
                                // Third entry: delete, behind the same confirm-then-request flow
                                // as folders.
                                cloudDiskManagerDialog.dismiss();

                                CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(SearchDiskFileActivity.this, null);
                                cloudDiskWarnDialog.setContent("删除后无法恢复\n请确认操作");
                                cloudDiskWarnDialog.setConfirmText("删除");
                                cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                    @Override
                                    public void dialogClickCloseListener() {

                                    }

                                    @Override
                                    public void dialogClickConfirmListener() {
                                        deleteFolderOrFileBean = folderOrFileBean;
                                        deleteFile(folderOrFileBean.getParent_id(), folderOrFileBean.getId());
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
                    } else {
                        // Shared file: a two-entry menu with send and delete. Send is always
                        // active.
                        cloudDiskManagerDialog = new CloudDiskManagerDialog(SearchDiskFileActivity.this, 2, folderOrFileBean.getName());
                        cloudDiskManagerDialog.setText1("发送");
                        cloudDiskManagerDialog.setText2("删除");
                        cloudDiskManagerDialog.setText1Color(R.color.gray44);
                        // Delete is gray only when the user is a non-admin and not the file's
                        // uploader. For example, adminFlag "0" with a matching uid stays active.
                        if ("0".equals(adminFlag) && !getUser_2().getId().equals(folderOrFileBean.getUid())) {
                            cloudDiskManagerDialog.setText2Color(R.color.grayAA);
                        } else {
                            cloudDiskManagerDialog.setText2Color(R.color.gray44);
                        }
                        cloudDiskManagerDialog.setOnDialogClickListener(new CloudDiskManagerDialog.OnDialogClickListener() {
                            @Override
                            public void dialogClickCreateNewFolder2Listener() {
                                // This is the logical negation of the gray condition above, so
                                // exactly the grayed case is ignored.
                                if (!"0".equals(adminFlag) || getUser_2().getId().equals(folderOrFileBean.getUid())) {
                                    cloudDiskManagerDialog.dismiss();

                                    CloudDiskWarnDialog cloudDiskWarnDialog = new CloudDiskWarnDialog(SearchDiskFileActivity.this, null);
                                    cloudDiskWarnDialog.setContent("删除后无法恢复\n请确认操作");
                                    cloudDiskWarnDialog.setConfirmText("删除");
                                    cloudDiskWarnDialog.setOnDialogClickListener(new CloudDiskWarnDialog.OnDialogClickListener() {
                                        @Override
                                        public void dialogClickCloseListener() {

                                        }

                                        @Override
                                        public void dialogClickConfirmListener() {
                                            deleteFolderOrFileBean = folderOrFileBean;
                                            deleteFile(folderOrFileBean.getParent_id(), folderOrFileBean.getId());
                                        }
                                    });
                                }
                            }

                            @Override
                            public void dialogClickCloseListener() {

                            }

                            @Override
                            public void dialogClickUpLoad1Listener() {
                                sendFolderOrFileBean = folderOrFileBean;
                                Intent intent = new Intent(mContext, SelOneActivity.class);
                                startActivityForResult(intent, 10);
                                cloudDiskManagerDialog.dismiss();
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
                        });
                    }
                }
            }
        });
    }

    /**
     * 模糊查询文件
     */
    private void searchDiskFile(String keywords) {
        // Sends the folder, disk type and disk id this screen was opened with, plus the keywords.
        // Request id 524 routes the progress dialog and the reply handling.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getUser_2().getId());

        map.put("parent_id", folderId);
        map.put("disk_type", diskType);
        map.put("disk_id", diskId);
        map.put("keywords", keywords);
        NetRequest request = new NetRequest(524, "https://disk-api.example/app/disk/fuzzySearch", map) {
            @Override
            public BaseResult parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }
        };
        getDataFromServer(request);
    }

    /**
     * 删除文件
     */
    private void deleteFile(String parent_id, String file_id) {
        // Deletes one entry by its id and parent folder. The reply is handled under request id
        // 494.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getUser_2().getId());

        map.put("file_id", file_id);
        map.put("parent_id", parent_id);
        map.put("disk_type", diskType);
        map.put("disk_id", diskId);
        NetRequest request = new NetRequest(494, "https://disk-api.example/app/disk/delete", map) {
            @Override
            public BaseResult parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }
        };
        getDataFromServer(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful rename the last search is repeated so the new name shows, and the
        // same "3" event as after a delete is posted.
        if (requestCode == RENAME_FOLDER && resultCode == RESULT_OK) {
            searchDiskFile(keyword);
            EventBus.getDefault().post(new EventBusBean("3"));
        } else if (requestCode == 10 && data != null) {
            Group sel_group = (Group) data.getParcelableExtra("selgroup");
            SimpleUser sel_user = (SimpleUser) data.getParcelableExtra("seluser");
            // The user and group cases are checked separately, so a reply carrying both would
            // start two conversations.
            if (sel_user != null) {
                Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                        .appendQueryParameter("targetId", sel_user.getClient_id()).appendQueryParameter("title", sel_user.getNickname()).build();
                Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);
                // Only entries with an object key and a size above zero are forwarded; a zero-byte
                // or keyless entry gets a toast instead.
                if (sendFolderOrFileBean.getObjectkey() != null && sendFolderOrFileBean.getSizeLong() > 0) {
                    shareIntent.putExtra("sendFileObjectKey", sendFolderOrFileBean.getObjectkey());
                    shareIntent.putExtra("sendFileId", sendFolderOrFileBean.getId());
                    shareIntent.putExtra("sendFileSize", sendFolderOrFileBean.getSizeLong());
                    shareIntent.putExtra("sendFileName", sendFolderOrFileBean.getName());
                    startActivity(shareIntent);
                } else {
                    ToastUtil.showLongToast(mContext, "所选文件暂不支持发送");
                }
            }
            if (sel_group != null) {
                Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                        .appendQueryParameter("targetId", sel_group.getGroup_id()).appendQueryParameter("title", sel_group.getNickname()).build();
                Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);
                if (sendFolderOrFileBean.getObjectkey() != null && sendFolderOrFileBean.getSizeLong() > 0) {
                    shareIntent.putExtra("sendFileObjectKey", sendFolderOrFileBean.getObjectkey());
                    shareIntent.putExtra("sendFileId", sendFolderOrFileBean.getId());
                    shareIntent.putExtra("sendFileSize", sendFolderOrFileBean.getSizeLong());
                    shareIntent.putExtra("sendFileName", sendFolderOrFileBean.getName());
                    startActivity(shareIntent);
                } else {
                    ToastUtil.showLongToast(mContext, "所选文件暂不支持发送");
                }
            }
        }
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
        searchDiskFileEt = (EditText) findViewById(R.id.searchDiskFileEt);
        searchDiskFileDeleteIv = (ImageView) findViewById(R.id.searchDiskFileDeleteIv);
        searchDiskFileCancelTv = (TextView) findViewById(R.id.searchDiskFileCancelTv);
        searchDiskFileRv = (RecyclerView) findViewById(R.id.searchDiskFileRv);
        empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
    }

    @Override
    protected void getExras() {
        // isMineDisk defaults to false when the extra is missing, which selects the shared-disk
        // menus.
        diskId = mIntent.getStringExtra("diskId");
        folderId = mIntent.getStringExtra("folderId");
        diskType = mIntent.getStringExtra("diskType");
        adminFlag = mIntent.getStringExtra("adminFlag");
        expiration = mIntent.getStringExtra("expiration");
        isMineDisk = mIntent.getBooleanExtra("isMineDisk", false);
    }

    @Override
    protected void setListener() {
        searchDiskFileCancelTv.setOnClickListener(this);
        searchDiskFileDeleteIv.setOnClickListener(this);
        // The keyboard's search action runs goSearch. Returning true marks the action as handled,
        // and other actions fall through with false.
        searchDiskFileEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    goSearch();
                    flag = true;
                }
                return flag;
            }
        });
        searchDiskFileEt.addTextChangedListener(new TextWatcherImp() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text hides the clear icon, the empty view and the list.
                // folderOrFileBeans itself is left as it was.
                if (TextUtils.isEmpty(searchDiskFileEt.getText().toString().toString())) {
                    searchDiskFileDeleteIv.setVisibility(View.GONE);
                    empty_layout.setVisibility(View.GONE);
                    searchDiskFileRv.setVisibility(View.GONE);
                } else {
                    searchDiskFileDeleteIv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Cancel closes the screen. The clear icon empties the field, which fires the watcher
        // above and hides the results.
        if (view == searchDiskFileCancelTv) {
            finish();
        } else if (view == searchDiskFileDeleteIv) {
            searchDiskFileEt.setText("");
        }
    }

    private void goSearch() {
        // The trimmed text is stored in keyword even when it is empty. A blank query only shows a
        // toast and sends nothing.
        keyword = searchDiskFileEt.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showLongToast(SearchDiskFileActivity.this, "请输入搜索内容！");
        } else {
            searchDiskFile(keyword);
        }
    }

    @Override
    public void callBackForServerData(NetRequest request, String json) {
        JSONObject jso = null;
        JSONArray jarr = null;
        // Only ids 494 and 524 are handled; any other reply is ignored.
        switch (request.getId()) {
            case 494://删除文件夹或文件
                try {
                    jso = new JSONObject(json);
                    if (jso.getInt("errcode") == 0) {
                        // Removes by object reference (the bean stored at confirm time), refreshes
                        // the list and posts the "3" event so other screens can update.
                        folderOrFileBeans.remove(deleteFolderOrFileBean);
                        searchDiskFileRvAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new EventBusBean("3"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 524://模糊搜索
                try {
                    jso = new JSONObject(json);
                    // When errcode is not 0 or data is missing or null, nothing changes and the
                    // previous results stay on screen.
                    if (jso.getInt("errcode") == 0 && !jso.isNull("data") && !isNull(jso.getString("data"))) {
                        jarr = jso.getJSONArray("data");
                        int len = jarr.length();
                        // Results replace the old list rather than being appended.
                        folderOrFileBeans.clear();
                        for (int i = 0; i < len; i++) {
                            folderOrFileBeans.add(new FolderOrFileBean(jarr.getJSONObject(i)));
                        }
                        // An empty array shows the empty view and hides the list. Otherwise the
                        // list is shown and handed to the adapter with the current keyword.
                        if (folderOrFileBeans.size() <= 0) {
                            empty_layout.setVisibility(View.VISIBLE);
                            searchDiskFileRv.setVisibility(View.GONE);
                        } else {
                            empty_layout.setVisibility(View.GONE);
                            searchDiskFileRv.setVisibility(View.VISIBLE);
                            searchDiskFileRvAdapter.setDatas(folderOrFileBeans, keyword);
                        }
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
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        // Only the search shows a progress dialog; a delete runs without one.
        switch (request.getId()) {
            case 524:
                showProgressDialog("正在搜索");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 524:
                // Closes the dialog opened in callBeforeDataBack for the same request id.
                cancelProgressDialog();
                break;
        }
    }
}
