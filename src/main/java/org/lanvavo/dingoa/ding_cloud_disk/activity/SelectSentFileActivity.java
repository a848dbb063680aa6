/*
 * Lets the user pick a file to send by first choosing a disk: the personal disk, or one of the
 * company and team disks fetched from the server as request 486. Choosing a disk opens
 * SelectSentFileFloderActivity for a result, passing that disk's id and type. A returned file is
 * copied into this activity's own RESULT_OK intent, so the choice flows back to whoever opened
 * this screen. From onCreate to onDestroy the activity is registered with EventBus and closes on
 * an event with id "4" or "6"; its cancel button posts "4" itself. If the protocol extra is "0",
 * the agreement screen is opened on top first.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.adapter.CompanyCloudDiskLvAdapter;
import org.lanvavo.dingoa.ding_cloud_disk.entity.DingDiskList;
import org.lanvavo.dingoa.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingoa.rongIM.widget.provider.FileInputProviderEx;
import org.lanvavo.dingoa.widget.NoScrollListView;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;

public class SelectSentFileActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private TextView companyDiskTitleTv;
    private NoScrollListView companyDiskLv;
    private TextView teamDiskTitleTv;
    private NoScrollListView teamDiskLv;
    private RelativeLayout mineDiskTitleRl;
    private ImageView mineDiskImg;
    private ImageView mineDiskLine;
    private RelativeLayout mineDiskRl;
    /**
     * Null until the list request succeeds; initDingCloudDisk and the item click listeners read it
     * without a null check, so they must only run after it is set.
     */
    private DingDiskList dingDiskList;
    /**
     * Compared only with "0"; a missing extra leaves it null, which skips the agreement screen.
     */
    String isAgreeDingDiskProtocol;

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
        companyDiskTitleTv = (TextView) findViewById(R.id.companyDiskTitleTv);
        companyDiskLv = (NoScrollListView) findViewById(R.id.companyDiskLv);
        teamDiskTitleTv = (TextView) findViewById(R.id.teamDiskTitleTv);
        teamDiskLv = (NoScrollListView) findViewById(R.id.teamDiskLv);
        mineDiskTitleRl = (RelativeLayout) findViewById(R.id.mineDiskTitleRl);
        mineDiskImg = (ImageView) findViewById(R.id.mineDiskImg);
        mineDiskLine = (ImageView) findViewById(R.id.mineDiskLine);
        mineDiskRl = (RelativeLayout) findViewById(R.id.mineDiskRl);
    }

    @Override
    protected void getExras() {
        isAgreeDingDiskProtocol = mIntent.getStringExtra("isAgreeDingDiskProtocol");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
        mineDiskRl.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate so view lookups can find the layout, and
        // the title setup below relies on findView and getExras having run inside super.onCreate.
        setContentView(R.layout.activity_select_sent_file);
        super.onCreate(savedInstanceState);
        button_title_right.setText("取消");
        text_title.setText("盯盘");
        // The list result arrives later through callBackForServerData, which fills the company and
        // team sections.
        getMyDingDiskList();
        // Registered here and unregistered in onDestroy, so events reach this screen for its whole
        // life.
        EventBus.getDefault().register(this);
        // The agreement screen is started without waiting for a result, so this screen stays
        // underneath it.
        if ("0".equals(isAgreeDingDiskProtocol)) {
            //没有同意过，就激活协议界面
            Intent intent = new Intent(this, DingCloudDiskProtocolActivity.class);
            intent.putExtra("fromSelectOrUpload", true);
            startActivity(intent);
        }

    }

    @Subscribe
    public void onMessageEvent(EventBusBean messageEvent) {
        log_w("-----------------------onMessageEvent");
        // Ids "4" and "6" both close this screen and any other id is ignored; with the default
        // subscription this runs on the thread that posted the event.
        if ("4".equals(messageEvent.id)) {
            //取消界面
            finish();
        } else if ("6".equals(messageEvent.id)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference to the destroyed activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right:
                // Instead of finishing directly, cancel broadcasts "4"; onMessageEvent here
                // receives it and finishes, and every other registered subscriber for this event
                // type receives it too.
                EventBus.getDefault().post(new EventBusBean("4"));
                break;
            case R.id.mineDiskRl:
                //个人盯盘
                Intent intent = new Intent(this, SelectSentFileFloderActivity.class);
                // The personal disk sends folderId "0", the user's own id as diskId, diskType "0"
                // and isMyDisk true; company and team clicks send the same folderId but their own
                // id and group type, and no isMyDisk flag.
                intent.putExtra("folderName", "个人盯盘");
                intent.putExtra("folderId", "0");
                intent.putExtra("diskId", getUser_2().getId());
                intent.putExtra("diskType", "0");
                intent.putExtra("isMyDisk", true);
                // Uses FileInputProviderEx.RESULT_FILE, the same request code onActivityResult
                // checks.
                startActivityForResult(intent, FileInputProviderEx.RESULT_FILE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked: any return under this request code carrying a non-null Intent
        // counts as a chosen file, while a child that finishes without setting a result delivers
        // null and leaves this screen open.
        if (requestCode == FileInputProviderEx.RESULT_FILE) {
            if (data != null) {
                Intent intent = new Intent();
                intent.putExtra("fileObjectKey", data.getStringExtra("fileObjectKey"));
                intent.putExtra("fileName", data.getStringExtra("fileName"));
                intent.putExtra("fileId", data.getStringExtra("fileId"));
                // An absent size or local flag comes through as 0 and false, and absent string
                // extras come through as null.
                intent.putExtra("fileSize", data.getLongExtra("fileSize", 0));
                intent.putExtra("isLocalFile", data.getBooleanExtra("isLocalFile", false));
                intent.putExtra("filePath", data.getStringExtra("filePath"));
                // Finishing right after setResult hands the chosen file straight back to the
                // caller, so this screen never shows again after a pick.
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void initDingCloudDisk() {
        // Each section is shown only when its list is non-empty, otherwise its title and list are
        // hidden; for example two company disks and no team disks show only the company section.
        if (dingDiskList.getCompany().size() > 0) {
            companyDiskTitleTv.setVisibility(View.VISIBLE);
            companyDiskLv.setVisibility(View.VISIBLE);
            CompanyCloudDiskLvAdapter companyCloudDiskLvAdapter = new CompanyCloudDiskLvAdapter(this, dingDiskList.getCompany(), false);
            companyDiskLv.setAdapter(companyCloudDiskLvAdapter);
            companyDiskLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(SelectSentFileActivity.this, SelectSentFileFloderActivity.class);
                    // position indexes the same company list the adapter was built from, so the
                    // tapped row maps to its disk; the folder title is the group name followed by
                    // 盯盘.
                    intent.putExtra("folderName", dingDiskList.getCompany().get(position).getGroup_name() + "盯盘");
                    intent.putExtra("folderId", "0");
                    intent.putExtra("diskId", dingDiskList.getCompany().get(position).getId());
                    intent.putExtra("diskType", dingDiskList.getCompany().get(position).getGroup_type());
                    startActivityForResult(intent, FileInputProviderEx.RESULT_FILE);
                }
            });
        } else {

            companyDiskTitleTv.setVisibility(View.GONE);
            companyDiskLv.setVisibility(View.GONE);
        }


        if (dingDiskList.getTeam().size() > 0) {

            teamDiskTitleTv.setVisibility(View.VISIBLE);
            teamDiskLv.setVisibility(View.VISIBLE);
            // Team disks reuse the company list adapter and the same click pattern, reading from
            // getTeam instead.
            CompanyCloudDiskLvAdapter companyCloudDiskLvAdapter = new CompanyCloudDiskLvAdapter(this, dingDiskList.getTeam(), false);
            teamDiskLv.setAdapter(companyCloudDiskLvAdapter);
            teamDiskLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(SelectSentFileActivity.this, SelectSentFileFloderActivity.class);
                    intent.putExtra("folderName", dingDiskList.getTeam().get(position).getGroup_name() + "盯盘");
                    intent.putExtra("folderId", "0");
                    intent.putExtra("diskId", dingDiskList.getTeam().get(position).getId());
                    intent.putExtra("diskType", dingDiskList.getTeam().get(position).getGroup_type());
                    startActivityForResult(intent, FileInputProviderEx.RESULT_FILE);
                }
            });
        } else {

            teamDiskTitleTv.setVisibility(View.GONE);
            teamDiskLv.setVisibility(View.GONE);
        }
    }

    private void getMyDingDiskList() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("user_id", getUser_2().getId());
        // Id 486 ties this call to the progress dialog in callBeforeDataBack and callAfterDataBack
        // and to the parsing in callBackForServerData.
        getDataFromServer(new NetRequest(486,
                "https://pan.disk-service.example/app/dingpan/list", data) {

            @Override
            public BaseResult parse(JSONObject data) throws WrappedException {
                return new BaseResult(data);
            }
        });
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
            case 486:
                showProgressDialog("请稍后");
                break;
            default:
                break;
        }


    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 486:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerData(NetRequest request, String response) {
        switch (request.getId()) {
            case 486:
                JSONObject data = null;
                try {
                    data = new JSONObject(response);
                    int errcode = data.getInt("errcode");
                    if (errcode == 0) {
                        // A JSON null data field, a value the base isNull check rejects, or any
                        // non-zero errcode all skip the build without a message, leaving both
                        // sections as the layout defines them.
                        if (!data.isNull("data") && !isNull(data.getString("data"))) {
                            JSONObject data2 = data.getJSONObject("data");
                            dingDiskList = new DingDiskList(data2);
                            initDingCloudDisk();
                        }
                    }

                } catch (JSONException e) {
                    // Bad JSON, a missing errcode or a data value that is not an object is only
                    // printed here, so the disk lists stay unfilled.
                    e.printStackTrace();
                } catch (WrappedException e) {
                    // A WrappedException raised while building the list is likewise only printed.
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }
}
