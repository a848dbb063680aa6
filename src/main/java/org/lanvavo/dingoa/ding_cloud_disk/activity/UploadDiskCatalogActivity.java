/*
 * Shows the 盯盘 disks the user may upload a file into (an optional personal disk, then company and
 * team lists) and forwards the chosen disk together with the incoming file details to
 * UploadDiskCatalog1Activity. onCreate asks the server for the disk list (request 486);
 * callBackForServerData parses it into dingDiskList and refreshDingDisk builds the lists and their
 * click handlers. A tap checks upload permission and free space before starting the next page,
 * copying the same file extras each time. Request 490 returns a disk's power and capacity, and its
 * handler falls back to a manager-role lookup over the group's ancestor chain from the local
 * databases. The page closes itself on EventBus events with id "2" or "6".
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.filemanager.FileUtils2;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.ding_cloud_disk.adapter.CompanyCloudDiskLvAdapter;
import org.lanvavo.dingoa.ding_cloud_disk.entity.DingDiskList;
import org.lanvavo.dingoa.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.widget.NoScrollListView;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

/**
 * 上传时 盘目列表
 */

public class UploadDiskCatalogActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private TextView companyDiskTitle;
    private NoScrollListView companyDiskLv;
    private TextView teamDiskTitle;
    private NoScrollListView teamDiskLv;
    private ImageView mineDiskImg;
    private TextView memoryTv;
    private TextView memoryEndTimeTv;
    private TextView memoryValidityTimeTv;
    private LinearLayout memoryLl;
    private ImageView mineDiskLine;

    /**
     * fromLocal, fileId, fileName, filePath, fileObjectKey, fileSize and isSaveFriendLocal are
     * read in getExras and passed unchanged on every intent this page starts.
     */
    boolean fromLocal;
    String fileId;
    private RelativeLayout mineDiskTitleRl;
    private RelativeLayout mineDiskRl;
    /**
     * Filled only by parseMyDingDiskList after a successful 486 response; stays null until then.
     */
    private DingDiskList dingDiskList;
    String fileName;
    String filePath;
    String fileObjectKey;
    long fileSize;
    //默认从好友本地文件过来   有可能也是经过保存之后再上传的
    boolean isSaveFriendLocal;
    /**
     * Set by a company or team list tap; the 490 handler reads it for the disk name, id, type and
     * flags, so it must hold the tapped disk when that response arrives.
     */
    private DingDiskList.DiskListBean inDingDisk;
    /**
     * When false, refreshDingDisk hides the personal disk header and row.
     */
    boolean hasMine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and text_title and the other views are used
        // right after it without a findView call here, so they are expected to be bound during
        // super.onCreate.
        setContentView(R.layout.activity_upload_disk_catalog);
        super.onCreate(savedInstanceState);
        text_title.setText("盯盘");
        button_title_right.setVisibility(View.GONE);
        title_bottom_line.setVisibility(View.GONE);

        String isAgreeDingDiskProtocol = PrefsUtil.getString2(this, "isAgreeDingDiskProtocol");

        //尚未同意盯盘协议时先打开协议页
        if (TextUtils.isEmpty(isAgreeDingDiskProtocol) || "0".equals(isAgreeDingDiskProtocol)){
            Intent mIntent1 = new Intent(this, DingCloudDiskProtocolActivity.class);
            mIntent1.putExtra("fromSelectOrUpload",true);
            startActivity(mIntent1);
        }

        getMyDingDiskList();

        // Registered here and unregistered in onDestroy so onMessageEvent stops receiving after
        // the page is gone.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onMessageEvent(EventBusBean mEventBusBean){
        log_w("-----------------------onMessageEvent");
        // Ids "2" and "6" both simply finish this page; any other id is ignored.
        if ("2".equals(mEventBusBean.id)){
            finish();
        }else if ("6".equals(mEventBusBean.id)){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posts the user id as request 486; the reply arrives as a raw string in
     * callBackForServerData, which passes it to parseMyDingDiskList.
     */
    private void getMyDingDiskList() {

        final HashMap<String, String> _params = new HashMap<String,String>();
        _params.put("user_id",getUser_2().getId());
        getDataFromServer(new NetRequest(486, "https://disk.app.example/app/dingpan/list",_params) {

            @Override
            public BaseResult parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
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
        companyDiskTitle = (TextView) findViewById(R.id.companyDiskTitle);
        companyDiskLv = (NoScrollListView) findViewById(R.id.companyDiskLv);
        teamDiskTitle = (TextView) findViewById(R.id.teamDiskTitle);
        teamDiskLv = (NoScrollListView) findViewById(R.id.teamDiskLv);
        mineDiskImg = (ImageView) findViewById(R.id.mineDiskImg);
        memoryTv = (TextView) findViewById(R.id.memoryTv);
        memoryEndTimeTv = (TextView) findViewById(R.id.memoryEndTimeTv);
        memoryValidityTimeTv = (TextView) findViewById(R.id.memoryValidityTimeTv);
        memoryLl = (LinearLayout) findViewById(R.id.memoryLl);
        mineDiskLine = (ImageView) findViewById(R.id.mineDiskLine);
        mineDiskTitleRl = (RelativeLayout) findViewById(R.id.mineDiskTitleRl);
        mineDiskRl = (RelativeLayout) findViewById(R.id.mineDiskRl);
    }

    @Override
    protected void getExras() {
        // Every extra has a default (false, null or 0), so a missing key never throws; fileSize
        // defaults to 0 when absent.
        hasMine = mIntent.getBooleanExtra("hasMine",false);
        fromLocal = mIntent.getBooleanExtra("fromLocal", false);
        isSaveFriendLocal = mIntent.getBooleanExtra("isSaveFriendLocal", false);
        fileId = mIntent.getStringExtra("fileId");
        fileName = mIntent.getStringExtra("fileName");
        filePath = mIntent.getStringExtra("filePath");
        fileObjectKey = mIntent.getStringExtra("fileObjectKey");
        fileSize = mIntent.getLongExtra("fileSize", 0);
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        // Company and team rows get item listeners in refreshDingDisk instead, since those lists
        // are built only after the server reply.
        mineDiskRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_title_left:
                finish();
                break;
            case R.id.mineDiskRl:
                // Free space is capacity minus used; with capacity 1024 and used 1024 the result
                // is 0, so the upload is refused with a toast and no page opens.
                if	(dingDiskList.getPersonal().getCapacity() - dingDiskList.getPersonal().getUsed() <= 0){
                    ToastUtil.showLongToast(this,"盯盘已满！");
                    return;
                }
                Intent mIntent = new Intent(this,UploadDiskCatalog1Activity.class);
                mIntent.putExtra("diskName", "个人盯盘");
                mIntent.putExtra("capacity", dingDiskList.getPersonal().getCapacity());
                mIntent.putExtra("used", dingDiskList.getPersonal().getUsed());
                mIntent.putExtra("expiration", dingDiskList.getPersonal().getExpiration());
                // The personal disk is identified by the user's own id, and folderId "0" opens it
                // at its top level.
                mIntent.putExtra("diskId", getUser_2().getId());
                mIntent.putExtra("folderId", "0");
                mIntent.putExtra("diskType", dingDiskList.getPersonal().getGroup_type());
                // isMineDisk true marks the personal disk; unlike the company and team paths no
                // adminFlag is sent.
                mIntent.putExtra("isMineDisk",true);
                mIntent.putExtra("fromLocal",fromLocal);
                mIntent.putExtra("fileId",fileId);
                mIntent.putExtra("fileName",fileName);
                mIntent.putExtra("fileSize",fileSize);
                mIntent.putExtra("fileObjectKey",fileObjectKey);
                mIntent.putExtra("filePath",filePath);
                mIntent.putExtra("isSaveFriendLocal",isSaveFriendLocal);
                startActivity(mIntent);
                break;
        }
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        // Both the list request (486) and the power request (490) show the same progress dialog,
        // which callAfterDataBack dismisses for the same two ids.
        switch (request.getId()) {
            case 486:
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
            case 486:
                cancelProgressDialog();
                break;
            case 490:
                cancelProgressDialog();
                break;
        }
    }

    /**
     * Left empty; both requests are handled from the raw response string in callBackForServerData.
     */
    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerData(NetRequest request,String result) {
        JSONObject jsonObject;
        switch (request.getId()) {
            case 486:
                parseMyDingDiskList(result,request);
                break;
            // Handles the power request sent by getDingpanPower; a non-zero errcode or null data
            // leaves the page unchanged with no message.
            case 490:
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("errcode") == 0 && !jsonObject.isNull("data")) {
                        jsonObject = jsonObject.getJSONObject("data");
                        //群权限
                        long capacity;
                        long used;
                        // A missing power field is treated as "0"; power "1" means the server
                        // grants upload directly and its capacity and used values (0 when absent)
                        // are passed on.
                        if ("1".equals(!jsonObject.isNull("power") ? jsonObject.getString("power") : "0")) {
                            capacity = !jsonObject.isNull("capacity") ? jsonObject.getLong("capacity") : 0;
                            used = !jsonObject.isNull("used") ? jsonObject.getLong("used") : 0;

                            Intent mIntent = new Intent(UploadDiskCatalogActivity.this,UploadDiskCatalog1Activity.class);
                            mIntent.putExtra("diskName", inDingDisk.getGroup_name() + "盯盘");
                            mIntent.putExtra("capacity", capacity);
                            mIntent.putExtra("used", used);
                            mIntent.putExtra("expiration", inDingDisk.getExpiration());
                            mIntent.putExtra("diskId", inDingDisk.getId());
                            mIntent.putExtra("folderId", "0");
                            mIntent.putExtra("diskType", inDingDisk.getGroup_type());
                            mIntent.putExtra("adminFlag", inDingDisk.getAdmin_flag());
                            mIntent.putExtra("isMineDisk",false);
                            mIntent.putExtra("fileId",fileId);
                            mIntent.putExtra("fileName",fileName);
                            mIntent.putExtra("fromLocal",fromLocal);
                            mIntent.putExtra("fileSize",fileSize);
                            mIntent.putExtra("fileObjectKey",fileObjectKey);
                            mIntent.putExtra("filePath",filePath);
                            mIntent.putExtra("isSaveFriendLocal",isSaveFriendLocal);
                            startActivity(mIntent);
                        } else {
                            // Without direct power, the user's highest role is looked up over the
                            // tapped group and each of its ancestors, and upload is allowed only
                            // if BaseUtil.isManager accepts that role.
                            String user_id = getUser_2().getId();

                            ArrayList<String> mParentIds = new ArrayList<String>();
                            GroupListDBClient groupListDBClient = GroupListDBClient.get(mappContext);
                            ArrayList<Group> myGroups = groupListDBClient.select(user_id);
                            // Collects the tapped disk's group id and its parent chain from the
                            // user's cached group list; if the id is not cached the list stays
                            // empty.
                            addParentGroupId(myGroups, mParentIds, inDingDisk.getId());

                            AllUserDBClient mAllUserDBClient = AllUserDBClient.get(mContext, user_id);

                            // get_max_role receives the user id twice plus the ancestor id list;
                            // its result decides whether the manager path below is taken.
                            boolean isManager = BaseUtil.isManager(mAllUserDBClient.get_max_role(user_id, mParentIds, user_id));

                            if (isManager){
                                capacity = !jsonObject.isNull("capacity") ? jsonObject.getLong("capacity") : 0;
                                used = !jsonObject.isNull("used") ? jsonObject.getLong("used") : 0;

                                Intent mIntent = new Intent(UploadDiskCatalogActivity.this,UploadDiskCatalog1Activity.class);
                                mIntent.putExtra("diskName", inDingDisk.getGroup_name() + "盯盘");
                                mIntent.putExtra("capacity", capacity);
                                mIntent.putExtra("used", used);
                                mIntent.putExtra("expiration", inDingDisk.getExpiration());
                                mIntent.putExtra("diskId", inDingDisk.getId());
                                mIntent.putExtra("folderId", "0");
                                mIntent.putExtra("diskType", inDingDisk.getGroup_type());
                                mIntent.putExtra("adminFlag", inDingDisk.getAdmin_flag());
                                mIntent.putExtra("isMineDisk",false);
                                mIntent.putExtra("fileId",fileId);
                                mIntent.putExtra("fileName",fileName);
                                mIntent.putExtra("fromLocal",fromLocal);
                                mIntent.putExtra("fileSize",fileSize);
                                mIntent.putExtra("fileObjectKey",fileObjectKey);
                                mIntent.putExtra("filePath",filePath);
                                mIntent.putExtra("isSaveFriendLocal",isSaveFriendLocal);
                                startActivity(mIntent);
                            }else {
                                // Non-managers without power "1" only see a toast and stay on this
                                // page.
                                ToastUtil.showLongToast(this,"无上传权限");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Walks up the group tree: finds the group whose id equals parentGroupId, appends that id,
     * then recurses on its parent id. With groups A (parent B) and B (parent "0"), starting at A
     * yields [A, B] and stops at "0". The walk also ends when no group matches or the parent id
     * fails the isNull check.
     */
    private void addParentGroupId(ArrayList<Group> myGroups, ArrayList<String> mGroupIds, String parentGroupId) {
        // A null or empty group list adds nothing, so the role lookup then runs with an empty id
        // list.
        if	(myGroups == null || myGroups.size() == 0) {
            return;
        }

        String groupId = null;

        for (Group myGroup : myGroups){
            if (myGroup.getGroup_id().equals(parentGroupId)){
                mGroupIds.add(myGroup.getGroup_id());
                groupId = myGroup.getParent_id();
                break;
            }
        }

        // Parent id "0" marks the top of the tree and ends the recursion.
        if	(!isNull(groupId) && !"0".equals(groupId)) {
            addParentGroupId(myGroups,mGroupIds,groupId);
        }
    }

    /**
     * Only errcode 0 with a data value that is neither JSON null nor rejected by isNull replaces
     * dingDiskList and redraws; any other reply or a parse error leaves the previous list and
     * views in place.
     */
    private void parseMyDingDiskList(String result, NetRequest request) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if	(jsonObject.getInt("errcode") == 0 && !jsonObject.isNull("data") && !isNull(jsonObject.getString("data"))) {
                jsonObject = jsonObject.getJSONObject("data");
                // The DingDiskList constructor can throw WrappedException, which is caught below
                // alongside JSONException.
                dingDiskList = new DingDiskList(jsonObject);
                refreshDingDisk();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (WrappedException e) {
            e.printStackTrace();
        }
    }

    /**刷新盯盘信息*/
    private void refreshDingDisk() {

        //我的盯盘
        if (hasMine){
            mineDiskTitleRl.setVisibility(View.VISIBLE);
            mineDiskRl.setVisibility(View.VISIBLE);

            //盯盘容量
            memoryTv.setText(FileUtils2.formatFileSize(dingDiskList.getPersonal().getUsed())+
                    "/"+FileUtils2.formatFileSize(dingDiskList.getPersonal().getCapacity()));
            //扩容过期时间
            if (TextUtils.isEmpty(dingDiskList.getPersonal().getExpiration())){
                memoryEndTimeTv.setVisibility(View.GONE);
                //有效期
                if (TextUtils.isEmpty(dingDiskList.getPersonal().getEnd_date())){
                    memoryValidityTimeTv.setVisibility(View.GONE);
                }else{
                    memoryValidityTimeTv.setVisibility(View.VISIBLE);
                    memoryValidityTimeTv.setText("有效期至"+dingDiskList.getPersonal().getEnd_date());
                }
            }else if ("0".equals(dingDiskList.getPersonal().getExpiration())) {
                memoryEndTimeTv.setVisibility(View.VISIBLE);
                memoryEndTimeTv.setText("扩容已过期");
                memoryValidityTimeTv.setVisibility(View.GONE);
            } else {
                memoryEndTimeTv.setVisibility(View.VISIBLE);
                memoryEndTimeTv.setText(dingDiskList.getPersonal().getExpiration() + "天后到期");
                memoryValidityTimeTv.setVisibility(View.GONE);
            }
        }else {
            mineDiskTitleRl.setVisibility(View.GONE);
            mineDiskRl.setVisibility(View.GONE);
        }

        if (dingDiskList == null){
            return;
        }

        //企业盯盘
        if (dingDiskList.getCompany().size() > 0){
            companyDiskTitle.setVisibility(View.VISIBLE);
            companyDiskLv.setVisibility(View.VISIBLE);
            companyDiskLv.setAdapter(new CompanyCloudDiskLvAdapter(this,dingDiskList.getCompany()));
            companyDiskLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Stores the tapped disk in inDingDisk before any check, so the field changes
                    // even when the tap is refused.
                    inDingDisk = dingDiskList.getCompany().get(position);

                    // Only authority "1" allows upload; any other value, including null, is
                    // refused with a toast.
                    if (!"1".equals(inDingDisk.getAuthority())){
                        ToastUtil.showLongToast(UploadDiskCatalogActivity.this,"无上传权限");
                        return;
                    }

                    // Same free-space rule as the personal disk: capacity minus used of 0 or less
                    // means full.
                    if	(inDingDisk.getCapacity() - inDingDisk.getUsed() <= 0){
                        ToastUtil.showLongToast(UploadDiskCatalogActivity.this,"盯盘已满！");
                        return;
                    }

                    //能上传
                    Intent mIntent = new Intent(UploadDiskCatalogActivity.this,UploadDiskCatalog1Activity.class);
                    // The display name is the group name plus the suffix 盯盘, and folderId "0"
                    // opens the disk at its top level.
                    mIntent.putExtra("diskName", inDingDisk.getGroup_name() + "盯盘");
                    mIntent.putExtra("capacity", inDingDisk.getCapacity());
                    mIntent.putExtra("used", inDingDisk.getUsed());
                    mIntent.putExtra("expiration", inDingDisk.getExpiration());
                    mIntent.putExtra("diskId", inDingDisk.getId());
                    mIntent.putExtra("folderId", "0");
                    mIntent.putExtra("diskType", inDingDisk.getGroup_type());
                    // adminFlag is forwarded for company and team disks only.
                    mIntent.putExtra("adminFlag", inDingDisk.getAdmin_flag());
                    mIntent.putExtra("isMineDisk",false);
                    mIntent.putExtra("fileId",fileId);
                    mIntent.putExtra("fileName",fileName);
                    mIntent.putExtra("fromLocal",fromLocal);
                    mIntent.putExtra("fileSize",fileSize);
                    mIntent.putExtra("fileObjectKey",fileObjectKey);
                    mIntent.putExtra("filePath",filePath);
                    mIntent.putExtra("isSaveFriendLocal",isSaveFriendLocal);
                    startActivity(mIntent);
                }
            });
        }else{
            companyDiskTitle.setVisibility(View.GONE);
            companyDiskLv.setVisibility(View.GONE);
        }

        //团队盯盘
        if (dingDiskList.getTeam().size() > 0){
            teamDiskLv.setVisibility(View.VISIBLE);
            teamDiskTitle.setVisibility(View.VISIBLE);
            teamDiskLv.setAdapter(new CompanyCloudDiskLvAdapter(this,dingDiskList.getTeam()));
            teamDiskLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Reads from the team list, so position indexes dingDiskList.getTeam() rather
                    // than the company list.
                    inDingDisk = dingDiskList.getTeam().get(position);

                    if (!"1".equals(inDingDisk.getAuthority())){
                        ToastUtil.showLongToast(UploadDiskCatalogActivity.this,"无上传权限");
                        return;
                    }

                    if	(inDingDisk.getCapacity() - inDingDisk.getUsed() <= 0){
                        ToastUtil.showLongToast(UploadDiskCatalogActivity.this,"盯盘已满！");
                        return;
                    }

                    //能上传
                    Intent mIntent = new Intent(UploadDiskCatalogActivity.this,UploadDiskCatalog1Activity.class);
                    mIntent.putExtra("diskName", inDingDisk.getGroup_name() + "盯盘");
                    mIntent.putExtra("capacity", inDingDisk.getCapacity());
                    mIntent.putExtra("used", inDingDisk.getUsed());
                    mIntent.putExtra("expiration", inDingDisk.getExpiration());
                    mIntent.putExtra("diskId", inDingDisk.getId());
                    mIntent.putExtra("folderId", "0");
                    mIntent.putExtra("diskType", inDingDisk.getGroup_type());
                    mIntent.putExtra("adminFlag", inDingDisk.getAdmin_flag());
                    mIntent.putExtra("isMineDisk",false);
                    mIntent.putExtra("fileId",fileId);
                    mIntent.putExtra("fileName",fileName);
                    mIntent.putExtra("fromLocal",fromLocal);
                    mIntent.putExtra("fileSize",fileSize);
                    mIntent.putExtra("fileObjectKey",fileObjectKey);
                    mIntent.putExtra("filePath",filePath);
                    mIntent.putExtra("isSaveFriendLocal",isSaveFriendLocal);
                    startActivity(mIntent);
                }
            });
        }else{
            teamDiskLv.setVisibility(View.GONE);
            teamDiskTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Sends request 490 with the user id, disk id and disk type; the reply is handled in
     * callBackForServerData and relies on inDingDisk for the disk's other details.
     */
    private void getDingpanPower(String disk_id,String disk_type) {
        final HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("user_id", getUser_2().getId());
        _params.put("disk_id", disk_id);
        _params.put("disk_type", disk_type);
        getDataFromServer(new NetRequest(490, "https://disk.app.example/app/dingpan/power", _params) {

            @Override
            public BaseResult parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }
        });
    }
}
