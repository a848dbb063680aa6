/*
 * Shows a hub screen: stored-work rows (notes, tasks, approvals, reports, OKR, announcements,
 * votes and attendance) with a count and latest title each, shortcut rows that open other screens,
 * and personal, company and team cloud-disk panels. Counts and titles start from the launching
 * intent's extras, are drawn by showInfo, and are later replaced through WorkStoreEvent messages
 * on the event bus. Two requests go out from onCreate, keyed by ids 372 (team attendance) and 486
 * (disk list), and callBackForServerData routes each raw response by that id. The attendance
 * result goes through preferences before it is drawn, while the disk result is kept in
 * dingDiskList and drawn by refreshDingDisk. EventBus registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirobex.filemanager.FileUtils2;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.activity.CloudDiskSendRecordActivity;
import org.lanvavo.dingoa.ding_cloud_disk.activity.DingCloudDiskDetailsActivity;
import org.lanvavo.dingoa.ding_cloud_disk.adapter.CompanyCloudDiskLvAdapter;
import org.lanvavo.dingoa.ding_cloud_disk.entity.DingDiskList;
import org.lanvavo.dingoa.ding_cloud_disk.entity.EventBusBean;
import org.lanvavo.dingoa.entity.WorkStoreEvent;
import org.lanvavo.dingoa.mediaaccount.activity.FansAttentionWebActivity;
import org.lanvavo.dingoa.qyxy.CompanySchoolDownActivity;
import org.lanvavo.dingoa.util.BaseUtil;
import org.lanvavo.dingoa.util.H5UrlFactory;
import org.lanvavo.dingoa.util.YearReportUtil;
import org.lanvavo.dingoa.widget.NoScrollListView;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class WorkStoreActivity extends BaseCompatActivity {
    /**
     * Per-category item counts, first read from intent extras (0 when absent) and then overwritten
     * by onWorkStoreEvent; a value of 0 or less hides that row's latest-title line.
     */
    private int mnote_num, mtask_num, mapprove_num, mreport_num, mokr_num, mgg_num,
            mvote_num;
    /**
     * Latest item title for each category, paired with the count of the same name; null when the
     * intent extra is missing.
     */
    private String mlast_note_str, mlast_task_str, mlast_approve_str, mlast_report_str,
            mlast_okr_str, mlast_gg_str, mlast_vote_str;
    private View note_store_lay, task_store_lay, approve_store_lay,
            report_store_lay, okr_store_lay, gonggao_store_lay, vote_store_lay,
            sign_store_lay, download_lay,
            collection_lay, history_lay, care_lay;
    private TextView note_store_content, task_store_content, approve_store_content,
            report_store_content, okr_store_content, gonggao_store_content,
            vote_store_content, sign_store_content;
    private TextView notenum, tasknum, signnum, approvenum, reportnum, okrnum, gonggaonum, votenum;
    private View note_devide_img, task_devide_img, approve_devide_img;
    private Button exportBtn;
    private TextView text_title;
    private ImageButton button_today;
    private View search_lay;
    private ImageView review2018Iv;

    private TextView companyDiskTitle;
    private NoScrollListView companyDiskLv;
    private TextView teamDiskTitle;
    private TextView exportReport;
    private NoScrollListView teamDiskLv;
    private ImageView mineDiskImg;
    private TextView memoryTv;
    private TextView memoryEndTimeTv;
    private TextView memoryValidityTimeTv;
    private LinearLayout memoryLl;
    private ImageView mineDiskLine;
    private RelativeLayout mineDiskRl;

    /**
     * Most recent successfully parsed disk list, or null until the first good 486 response
     * arrives. Click handlers read this field when the click happens, not when the listener was
     * attached, so they always see the newest list.
     */
    private DingDiskList dingDiskList;

    /**
     * One listener serves every row and button wired in setListener, dispatching on the clicked
     * view id. A newly wired view must get a case here as well, or its clicks fall into default
     * and do nothing.
     */
    private OnClickListener storeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;

            switch (v.getId()) {
                case R.id.note_store_lay:
                    intent = new Intent(mappContext, MyNoteWorkActivity.class);
                    startActivity(intent);
                    rightInLeftOut();
                    break;
                case R.id.task_store_lay:
                    intent = new Intent(mappContext, StoreTaskActivity.class);
                    startActivity(intent);
                    rightInLeftOut();
                    break;
                case R.id.approve_store_lay:
                    intent = new Intent(mappContext, StoreApproveActivity.class);
                    startActivity(intent);
                    rightInLeftOut();
                    break;
                // Attendance history logs two analytics events before opening, and passes entry
                // "1" to the next screen.
                case R.id.sign_store_lay:
                    BaseUtil.setUmengEvent(mappContext, "480_kaoqin_history", "entry", "1");
                    BaseUtil.setUmengEvent(mappContext, "480_kaoqin_setting",
                            "entry", "lishi_630");
                    intent = new Intent(mappContext, StoreSignActivity.class);
                    intent.putExtra("entry", "1");
                    startActivity(intent);
                    rightInLeftOut();
                    break;
                case R.id.report_store_lay:
                    intent = new Intent(mappContext, StoreReportActivity.class);
                    startActivity(intent);
                    rightInLeftOut();
                    break;
                case R.id.gonggao_store_lay:
                    intent = new Intent(mappContext, StoreGongGaoActivity.class);
                    startActivity(intent);
                    rightInLeftOut();
                    break;
                case R.id.okr_store_lay:
                    intent = new Intent(mappContext, StoreOKRActivity.class);
                    startActivity(intent);
                    rightInLeftOut();
                    break;
                case R.id.vote_store_lay:
                    intent = new Intent(mappContext, StoreVoteActivity.class);
                    startActivity(intent);
                    rightInLeftOut();
                    break;
                // Unlike the store rows above, this case plays no rightInLeftOut transition; it
                // passes export type 999 and then records the export click through
                // doWhenStoreExportClick.
                case R.id.exportReport:
                    intent = new Intent(mappContext, ExportActivity.class);
                    intent.putExtra("export_item_type", 999);
                    startActivity(intent);
                    doWhenStoreExportClick();
                    break;
                case R.id.download_lay:
                    intent = new Intent(mappContext, CompanySchoolDownActivity.class);
                    startActivity(intent);
                    break;
                case R.id.collection_lay:
                    intent = new Intent(mappContext, SchoolWebActivity.class);
                    intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("wdsc/wdsc.html"));
                    startActivity(intent);
                    break;
                case R.id.care_lay:
                    intent = new Intent(mappContext, FansAttentionWebActivity.class);
                    intent.putExtra("weburl", H5UrlFactory.getH5MediaHttpUrl("attention/attention.html"));
                    startActivity(intent);
                    break;
                case R.id.history_lay:
                    intent = new Intent(mappContext, SchoolWebActivity.class);
                    intent.putExtra("weburl", H5UrlFactory.getH5InfoStreamFullHttpUrl("history/history.html"));
                    startActivity(intent);
                    break;
                // button_title_right is the same view as exportBtn, which onCreate labels as the
                // transfer list, so it opens the send-record screen rather than an export.
                case R.id.button_title_right:
                    Intent intentS = new Intent(mappContext, CloudDiskSendRecordActivity.class);
                    startActivity(intentS);
                    break;
                // The personal disk opens only after a disk list with a personal entry has been
                // parsed; before that, or after a failed load, a toast is shown instead. Its disk
                // id is the current user's id, and the folder id "0" is passed for the disk root.
                case R.id.mineDiskRl:
                    if (dingDiskList == null || dingDiskList.getPersonal() == null) {
                        ToastUtil.showLongToast(mContext, "数据获取失败");
                    } else {
                        intent = new Intent(WorkStoreActivity.this, DingCloudDiskDetailsActivity.class);
                        intent.putExtra("diskName", "个人盯盘");
                        intent.putExtra("capacity", dingDiskList.getPersonal().getCapacity());
                        intent.putExtra("used", dingDiskList.getPersonal().getUsed());
                        intent.putExtra("expiration", dingDiskList.getPersonal().getExpiration());
                        intent.putExtra("end_data", dingDiskList.getPersonal().getEnd_date());
                        intent.putExtra("diskId", getUser_2().getId());
                        intent.putExtra("folderId", "0");
                        intent.putExtra("diskType", dingDiskList.getPersonal().getGroup_type());
                        intent.putExtra("isMineDisk", true);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Finishes the screen and returns true, so the back key counts as handled and goes no further.
     */
    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    /**
     * Returning false leaves the menu key unhandled here.
     */
    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        // The title-bar left button is stored as button_today but only acts as a back button (see
        // setListener).
        button_today = (ImageButton) findViewById(R.id.button_title_left);
        exportBtn = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        note_store_lay = (View) findViewById(R.id.note_store_lay);
        task_store_lay = (View) findViewById(R.id.task_store_lay);
        approve_store_lay = (View) findViewById(R.id.approve_store_lay);
        sign_store_lay = (View) findViewById(R.id.sign_store_lay);
        report_store_lay = (View) findViewById(R.id.report_store_lay);
        okr_store_lay = (View) findViewById(R.id.okr_store_lay);
        vote_store_lay = (View) findViewById(R.id.vote_store_lay);
        gonggao_store_lay = (View) findViewById(R.id.gonggao_store_lay);
        download_lay = findViewById(R.id.download_lay);
        collection_lay = findViewById(R.id.collection_lay);
        care_lay = findViewById(R.id.care_lay);
        history_lay = (View) findViewById(R.id.history_lay);

        note_store_content = (TextView) findViewById(R.id.notecontent);
        task_store_content = (TextView) findViewById(R.id.taskcontent);
        approve_store_content = (TextView) findViewById(R.id.approvecontent);
        sign_store_content = (TextView) findViewById(R.id.signcontent);

        report_store_content = (TextView) findViewById(R.id.reportcontent);
        okr_store_content = (TextView) findViewById(R.id.okrcontent);
        gonggao_store_content = (TextView) findViewById(R.id.gonggaocontent);
        vote_store_content = (TextView) findViewById(R.id.votecontent);

        notenum = (TextView) findViewById(R.id.notenum);
        tasknum = (TextView) findViewById(R.id.tasknum);
        signnum = (TextView) findViewById(R.id.signnum);
        approvenum = (TextView) findViewById(R.id.approvenum);
        reportnum = (TextView) findViewById(R.id.reportnum);
        okrnum = (TextView) findViewById(R.id.okrnum);
        gonggaonum = (TextView) findViewById(R.id.gonggaonum);
        votenum = (TextView) findViewById(R.id.votenum);

        note_devide_img = (View) findViewById(R.id.note_devide_img);
        task_devide_img = (View) findViewById(R.id.task_devide_img);
        approve_devide_img = (View) findViewById(R.id.approve_devide_img);

        search_lay = (View) findViewById(R.id.search_lay);

        review2018Iv = (ImageView) findViewById(R.id.review2018Iv);

        companyDiskTitle = (TextView) findViewById(R.id.companyDiskTitle);
        companyDiskLv = (NoScrollListView) findViewById(R.id.companyDiskLv);
        teamDiskTitle = (TextView) findViewById(R.id.teamDiskTitle);
        exportReport = (TextView) findViewById(R.id.exportReport);
        teamDiskLv = (NoScrollListView) findViewById(R.id.teamDiskLv);
        mineDiskImg = (ImageView) findViewById(R.id.mineDiskImg);
        memoryTv = (TextView) findViewById(R.id.memoryTv);
        memoryEndTimeTv = (TextView) findViewById(R.id.memoryEndTimeTv);
        memoryValidityTimeTv = (TextView) findViewById(R.id.memoryValidityTimeTv);
        memoryLl = (LinearLayout) findViewById(R.id.memoryLl);
        mineDiskLine = (ImageView) findViewById(R.id.mineDiskLine);
        mineDiskRl = (RelativeLayout) findViewById(R.id.mineDiskRl);
    }

    /**
     * Missing int extras default to 0 and missing string extras come back null; showInfo relies on
     * the counts to decide whether the matching title is shown.
     */
    @Override
    protected void getExras() {
        mnote_num = getIntent().getIntExtra("mnote_num", 0);
        mtask_num = getIntent().getIntExtra("mtask_num", 0);
        mapprove_num = getIntent().getIntExtra("mapprove_num", 0);
        mreport_num = getIntent().getIntExtra("mreport_num", 0);
        mokr_num = getIntent().getIntExtra("mokr_num", 0);
        mgg_num = getIntent().getIntExtra("mgg_num", 0);
        mvote_num = getIntent().getIntExtra("mvote_num", 0);

        mlast_note_str = getIntent().getStringExtra("mlast_note_str");
        mlast_task_str = getIntent().getStringExtra("mlast_task_str");
        mlast_approve_str = getIntent().getStringExtra("mlast_approve_str");
        mlast_report_str = getIntent().getStringExtra("mlast_report_str");
        mlast_okr_str = getIntent().getStringExtra("mlast_okr_str");
        mlast_vote_str = getIntent().getStringExtra("mlast_vote_str");
        mlast_gg_str = getIntent().getStringExtra("mlast_gg_str");
    }

    @Override
    protected void setListener() {
        note_store_lay.setOnClickListener(storeClickListener);
        task_store_lay.setOnClickListener(storeClickListener);
        approve_store_lay.setOnClickListener(storeClickListener);
        sign_store_lay.setOnClickListener(storeClickListener);
        report_store_lay.setOnClickListener(storeClickListener);
        okr_store_lay.setOnClickListener(storeClickListener);
        exportBtn.setOnClickListener(storeClickListener);
        exportReport.setOnClickListener(storeClickListener);
        gonggao_store_lay.setOnClickListener(storeClickListener);
        vote_store_lay.setOnClickListener(storeClickListener);
        download_lay.setOnClickListener(storeClickListener);
        collection_lay.setOnClickListener(storeClickListener);
        care_lay.setOnClickListener(storeClickListener);
        history_lay.setOnClickListener(storeClickListener);
        mineDiskRl.setOnClickListener(storeClickListener);

        search_lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchWorkActivity.class);
                intent.putExtra("from_firstpage", true);
                startActivity(intent);
            }
        });
        button_today.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyBack();
            }
        });
        // Posting defers the sizing until the ImageView has been laid out, so getWidth returns its
        // real width instead of 0.
        review2018Iv.post(new Runnable() {
            @Override
            public void run() {
                // Scales the image height so it fills the view width while keeping the bitmap's
                // aspect ratio. The two 0.1 factors cancel, so ratio is viewWidth / bitmapWidth;
                // for a 1080-wide view and a 720x240 bitmap, ratio is 1.5 and the height becomes
                // 360.
                BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.review_2018);
                Bitmap bitmap = bd.getBitmap();
                review2018Iv.setImageBitmap(bitmap);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                float ratio = (float) (review2018Iv.getWidth() * 0.1) / (float) (width * 0.1);
                int newHeight = (int) (height * ratio);
                ViewGroup.LayoutParams para = review2018Iv.getLayoutParams();
                para.height = newHeight;
                review2018Iv.setLayoutParams(para);
            }
        });
        review2018Iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                YearReportUtil.getInstance().goToReportDetial(WorkStoreActivity.this.mContext);
            }
        });
    }

    /**
     * Subscribed with the default thread mode, so it runs on the posting thread; it only starts a
     * request, and the UI is updated later from the response callback. Ids "3" and "7" both reload
     * the disk list, and any other id is ignored.
     */
    @Subscribe
    public void onMessageEvent(EventBusBean eventBusBean){
        log_w("-----------------------onMessageEvent");
        if ("3".equals(eventBusBean.id)){//刷新网盘数据
            getMyDingDiskList();
        }else if ("7".equals(eventBusBean.id)){//刷新网盘数据
            getMyDingDiskList();
        }
    }

    /**
     * Toggles the year-review banner between VISIBLE and GONE, so when hidden it takes up no
     * layout space.
     */
    public void review2018IsShow(boolean isShow) {
        if (isShow) {
            review2018Iv.setVisibility(View.VISIBLE);
        } else {
            review2018Iv.setVisibility(View.GONE);
        }
    }

    /**
     * The layout is set before super.onCreate, and exportBtn and text_title are used right after
     * it, so those views must already be bound by the time super returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_workstore);
        super.onCreate(savedInstanceState);

        exportBtn.setText("传输列表");
        text_title.setText("盯盘");
        // Draws counts and the cached attendance row before any network data arrives;
        // getWorkGroupSignNum later refreshes the attendance row from the server.
        showInfo();
        getWorkGroupSignNum();
        // Registered here and unregistered in onDestroy; both onMessageEvent and onWorkStoreEvent
        // depend on this registration.
        EventBus.getDefault().register(this);

        YearReportUtil.getInstance().showYearReportOrNot(mContext, review2018Iv);
        getMyDingDiskList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Requests the user's disk list with id 486. The parsed BaseResult is not what the screen
     * uses: callBackForServerData re-reads the raw JSON for this id, and callBeforeDataBack and
     * callAfterDataBack show and hide a progress dialog around it.
     */
    private void getMyDingDiskList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getUser_2().getId());
        NetRequest netRequest = new NetRequest(486, "https://pan.cloud.example/app/dingpan/list", map) {
            @Override
            public BaseResult parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }
        };
        getDataFromServer(netRequest);
    }

    /**
     * 获取团队考勤统计数据
     */
    private void getWorkGroupSignNum() {
        // The same path string is passed to addWebSignService and to setSignCommonData, so a
        // change to the endpoint must be made in both calls.
        String url = addWebSignService("statistics/team/gzk");
        HashMap<String, String> map = new HashMap<String, String>();
        map = BaseUtil.setSignCommonData(map, "statistics/team/gzk");
        map.put("user_id", getUser_2().getId());
        // Id 372 is the key callBackForServerData switches on to handle this response.
        NetRequest netRequest = new NetRequest(372, url, map) {
            public Object parse(JSONObject json) throws WrappedException {

                return new MResult<BaseResult>(json) {
                    public BaseResult parse(JSONObject json)
                            throws WrappedException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer(netRequest);
    }

    /**
     * Routes raw response text by request id. For 372 the attendance count and title are written
     * to preferences under keys suffixed with the user id, then setSign_store_lay reads them back
     * to draw the row. For 486 the text goes to parseMyDingDiskList. Other ids are ignored.
     */
    @Override
    public void callBackForServerData(NetRequest quest, String json) {
        switch (quest.getId()) {
            case 372:
                JSONObject obj;
                try {
                    obj = new JSONObject(json);

                    JSONObject data_json = obj.getJSONObject("data");

                    // A missing "nums" stores 0, so the row shows "0条" rather than a stale count.
                    if (data_json.has("nums")) {
                        int sign_num = data_json.getInt("nums");
                        PrefsUtil.putInt2(mappContext,
                                "store_att_his" + getUser_2().getId(),
                                sign_num);
                    } else {
                        PrefsUtil.putInt2(mappContext,
                                "store_att_his" + getUser_2().getId(), 0);
                    }

                    // A JSON null name clears the stored title to "". A non-null name that isNull
                    // rejects leaves the previously stored title in place.
                    if (!data_json.isNull("name")) {
                        String name_content = data_json.getString("name");
                        if (!isNull(name_content)) {
                            PrefsUtil.putString2(mappContext,
                                    "store_att_his_title"
                                            + getUser_2().getId(),
                                    name_content);
                        }
                    } else {
                        PrefsUtil.putString2(mappContext,
                                "store_att_his_title" + getUser_2().getId(), "");
                    }
                    setSign_store_lay();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 486:
                parseMyDingDiskList(json, quest);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces dingDiskList and redraws the disk panels only when errcode is 0 and "data" is
     * present and non-empty. In every other case, including parse exceptions from JSON or from the
     * DingDiskList constructor, the previous list and the panels stay as they were.
     */
    private void parseMyDingDiskList(String json, NetRequest quest) {
        try {
            JSONObject jObject = new JSONObject(json);
            if (jObject.getInt("errcode") == 0) {//请求成功
                if (!jObject.isNull("data") && !isNull(jObject.getString("data"))){//有返回数据
                    JSONObject jData = jObject.getJSONObject("data");
                    dingDiskList = new DingDiskList(jData);
                    refreshDingDisk();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (WrappedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws all three disk panels from dingDiskList. The company and team lists are each shown
     * with a fresh adapter when non-empty and hidden together with their titles when empty. The
     * personal panel calls getPersonal() without a null check, unlike the mineDiskRl click
     * handler.
     */
    private void refreshDingDisk() {
        if (dingDiskList != null){
            if (dingDiskList.getCompany().size() > 0){
                companyDiskTitle.setVisibility(View.VISIBLE);
                companyDiskLv.setVisibility(View.VISIBLE);
                companyDiskLv.setAdapter(new CompanyCloudDiskLvAdapter(WorkStoreActivity.this, dingDiskList.getCompany()));
                // Item clicks read the entry at the clicked position from dingDiskList's company
                // list and open its details with its own disk id, admin flag and folder "0";
                // isMineDisk is false here, unlike the personal disk.
                companyDiskLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(WorkStoreActivity.this, DingCloudDiskDetailsActivity.class);
                        intent.putExtra("diskName", dingDiskList.getCompany().get(position).getGroup_name() + "盯盘");
                        intent.putExtra("capacity", dingDiskList.getCompany().get(position).getCapacity());
                        intent.putExtra("used", dingDiskList.getCompany().get(position).getUsed());
                        intent.putExtra("expiration", dingDiskList.getCompany().get(position).getExpiration());
                        intent.putExtra("end_data", dingDiskList.getCompany().get(position).getEnd_date());
                        intent.putExtra("diskId", dingDiskList.getCompany().get(position).getId());
                        intent.putExtra("folderId", "0");
                        intent.putExtra("diskType", dingDiskList.getCompany().get(position).getGroup_type());
                        intent.putExtra("adminFlag", dingDiskList.getCompany().get(position).getAdmin_flag());
                        intent.putExtra("isMineDisk", false);
                        startActivity(intent);
                    }
                });
            }else {
                companyDiskTitle.setVisibility(View.GONE);
                companyDiskLv.setVisibility(View.GONE);
            }

            if (dingDiskList.getTeam().size() > 0){
                teamDiskLv.setVisibility(View.VISIBLE);
                teamDiskTitle.setVisibility(View.VISIBLE);
                teamDiskLv.setAdapter(new CompanyCloudDiskLvAdapter(WorkStoreActivity.this, dingDiskList.getTeam()));
                // Same launch as the company list, but indexed into the team list, so the
                // positions of the team adapter and getTeam() must line up.
                teamDiskLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(WorkStoreActivity.this, DingCloudDiskDetailsActivity.class);
                        intent.putExtra("diskName", dingDiskList.getTeam().get(position).getGroup_name() + "盯盘");
                        intent.putExtra("capacity", dingDiskList.getTeam().get(position).getCapacity());
                        intent.putExtra("used", dingDiskList.getTeam().get(position).getUsed());
                        intent.putExtra("expiration", dingDiskList.getTeam().get(position).getExpiration());
                        intent.putExtra("end_data", dingDiskList.getTeam().get(position).getEnd_date());
                        intent.putExtra("diskId", dingDiskList.getTeam().get(position).getId());
                        intent.putExtra("folderId", "0");
                        intent.putExtra("diskType", dingDiskList.getTeam().get(position).getGroup_type());
                        intent.putExtra("adminFlag", dingDiskList.getTeam().get(position).getAdmin_flag());
                        intent.putExtra("isMineDisk", false);
                        startActivity(intent);
                    }
                });
            }else {
                teamDiskLv.setVisibility(View.GONE);
                teamDiskTitle.setVisibility(View.GONE);
            }

            // Shows used space over capacity, each formatted by FileUtils2, for example
            // "1.2MB/5GB" style text.
            memoryTv.setText(FileUtils2.formatFileSize(dingDiskList.getPersonal().getUsed()) + "/" +
                    FileUtils2.formatFileSize(dingDiskList.getPersonal().getCapacity()));
            // With no expiration value the end-time line is hidden, and the validity line appears
            // only when an end date exists, as "有效期" followed by that date.
            if (TextUtils.isEmpty(dingDiskList.getPersonal().getExpiration())){//0代表过期
                memoryEndTimeTv.setVisibility(View.GONE);
                if (TextUtils.isEmpty(dingDiskList.getPersonal().getEnd_date())){
                    memoryValidityTimeTv.setVisibility(View.GONE);
                }else {
                    memoryValidityTimeTv.setVisibility(View.VISIBLE);
                    memoryValidityTimeTv.setText("有效期" + dingDiskList.getPersonal().getEnd_date());
                }
            }else {
                // An expiration of "0" shows the expired message. Any other value is treated as a
                // day count, so "15" renders as "15天后到期". In both cases the validity line is
                // hidden.
                if ("0".equals(dingDiskList.getPersonal().getExpiration())){
                    memoryEndTimeTv.setVisibility(View.VISIBLE);
                    memoryEndTimeTv.setText("扩容已过期");
                    memoryValidityTimeTv.setVisibility(View.GONE);
                }else {
                    memoryEndTimeTv.setVisibility(View.VISIBLE);
                    memoryEndTimeTv.setText(dingDiskList.getPersonal().getExpiration() + "天后到期");
                    memoryValidityTimeTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The parsed result is not used for either request; responses are handled from the raw JSON in
     * callBackForServerData.
     */
    @Override
    public void callBackForServerSucess(NetRequest quest, BaseResult br) {
    }

    @Override
    public void callBackForServerFailed(NetRequest quest, BaseResult br) {

    }

    /**
     * Failures of the disk-list request (486) skip the base class handling, while every other id
     * still goes through super.
     */
    @Override
    protected void callBackForGetDataFailed(int code, NetRequest quest) {
        switch (quest.getId()) {
            case 486:
                break;
            default:
                super.callBackForGetDataFailed(code, quest);
                break;
        }
    }

    /**
     * Only the disk-list request shows a progress dialog; callAfterDataBack cancels it for the
     * same id, so the two switches must stay matched.
     */
    @Override
    protected void callBeforeDataBack(NetRequest quest) {
        switch (quest.getId()) {
            case 486:
                showProgressDialog("请稍后");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest quest) {
        switch (quest.getId()) {
            case 486:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread because it writes to views. The event type picks the category:
     * 8 note, 2 task, 6 approval, 7 report, 11 OKR, 9 announcement, 12 vote; other types are
     * ignored. Unlike showInfo, each branch sets the title text even when the line is then hidden
     * for a count of 0 or less.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkStoreEvent(WorkStoreEvent event) {
        switch (event.getType()) {
            case 8:
                mnote_num = event.getWorkNum();
                mlast_note_str = event.getLast_work_str();
                notenum.setText(mnote_num + "条");
                note_store_content.setText(mlast_note_str);
                if (mnote_num <= 0) {
                    note_store_content.setVisibility(View.GONE);
                } else {
                    note_store_content.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                mtask_num = event.getWorkNum();
                mlast_task_str = event.getLast_work_str();
                tasknum.setText(mtask_num + "条");
                task_store_content.setText(mlast_task_str);
                if (mtask_num <= 0) {
                    task_store_content.setVisibility(View.GONE);
                } else {
                    task_store_content.setVisibility(View.VISIBLE);
                }
                break;
            case 6:
                mapprove_num = event.getWorkNum();
                mlast_approve_str = event.getLast_work_str();
                approvenum.setText(mapprove_num + "条");
                approve_store_content.setText(mlast_approve_str);
                if (mapprove_num <= 0) {
                    approve_store_content.setVisibility(View.GONE);
                }
                else {
                    approve_store_content.setVisibility(View.VISIBLE);
                }
                break;
            case 7:
                mreport_num = event.getWorkNum();
                mlast_report_str = event.getLast_work_str();
                reportnum.setText(mreport_num + "条");
                report_store_content.setText(mlast_report_str);
                if (mreport_num <= 0) {
                    report_store_content.setVisibility(View.GONE);
                } else {
                    report_store_content.setVisibility(View.VISIBLE);
                }
                break;
            case 11:
                mokr_num = event.getWorkNum();
                mlast_okr_str = event.getLast_work_str();
                okrnum.setText(mokr_num + "条");
                okr_store_content.setText(mlast_okr_str);
                if (mokr_num <= 0) {
                    okr_store_content.setVisibility(View.GONE);
                } else {
                    okr_store_content.setVisibility(View.VISIBLE);
                }
                break;
            case 9:
                mgg_num = event.getWorkNum();
                mlast_gg_str = event.getLast_work_str();
                gonggaonum.setText(mgg_num + "条");
                gonggao_store_content.setText(mlast_gg_str);
                if (mgg_num <= 0) {
                    gonggao_store_content.setVisibility(View.GONE);
                } else {
                    gonggao_store_content.setVisibility(View.VISIBLE);
                }
                break;
            case 12:
                mvote_num = event.getWorkNum();
                mlast_vote_str = event.getLast_work_str();
                votenum.setText(mvote_num + "条");
                vote_store_content.setText(mlast_vote_str);
                if (mvote_num <= 0) {
                    vote_store_content.setVisibility(View.GONE);
                } else {
                    vote_store_content.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Initial render from the intent values: each count is shown with the "条" suffix, and each
     * latest title is set and shown only when its count is above 0, otherwise it is hidden. The
     * attendance row is drawn from preferences cached by an earlier 372 response.
     */
    private void showInfo() {
        note_devide_img.setVisibility(View.VISIBLE);
        task_devide_img.setVisibility(View.VISIBLE);
        report_store_lay.setVisibility(View.VISIBLE);
        approve_devide_img.setVisibility(View.VISIBLE);
        notenum.setText(mnote_num + "条");
        tasknum.setText(mtask_num + "条");
        approvenum.setText(mapprove_num + "条");
        reportnum.setText(mreport_num + "条");
        okrnum.setText(mokr_num + "条");
        votenum.setText(mvote_num + "条");
        gonggaonum.setText(mgg_num + "条");

        if (mnote_num <= 0) {
            note_store_content.setVisibility(View.GONE);
        } else {
            note_store_content.setVisibility(View.VISIBLE);
            note_store_content.setText(mlast_note_str);
        }
        if (mtask_num <= 0) {
            task_store_content.setVisibility(View.GONE);
        } else {
            task_store_content.setVisibility(View.VISIBLE);
            task_store_content.setText(mlast_task_str);
        }

        if (mapprove_num <= 0) {
            approve_store_content.setVisibility(View.GONE);
        } else {
            approve_store_content.setVisibility(View.VISIBLE);
            approve_store_content.setText(mlast_approve_str);
        }

        if (mreport_num <= 0) {
            report_store_content.setVisibility(View.GONE);
        } else {
            report_store_content.setVisibility(View.VISIBLE);
            report_store_content.setText(mlast_report_str);
        }

        if (mvote_num <= 0) {
            vote_store_content.setVisibility(View.GONE);
        } else {
            vote_store_content.setVisibility(View.VISIBLE);
            vote_store_content.setText(mlast_vote_str);
        }

        if (mgg_num <= 0) {
            gonggao_store_content.setVisibility(View.GONE);
        } else {
            gonggao_store_content.setVisibility(View.VISIBLE);
            gonggao_store_content.setText(mlast_gg_str);
        }

        if (mokr_num <= 0) {
            okr_store_content.setVisibility(View.GONE);
        } else {
            okr_store_content.setVisibility(View.VISIBLE);
            okr_store_content.setText(mlast_okr_str);
        }

        setSign_store_lay();
        freshRedPoint();
    }

    /**
     * Reads the attendance count and title stored under user-scoped keys by the 372 handler. A
     * title that isNull treats as empty is shown as "" instead.
     */
    private void setSign_store_lay() {
        signnum.setText(PrefsUtil.getInt2(mappContext,
                "store_att_his" + getUser_2().getId()) + "条");
        String title = PrefsUtil.getString2(mappContext,
                "store_att_his_title" + getUser_2().getId());
        if (isNull(title)) {
            title = "";
        }
        sign_store_content.setText(title);
    }

    private void freshRedPoint() {
    }


    /**
     * Sets the preference flag "action.show_work_db_red_point" to true, calls freshRedPoint, and
     * logs an "export_excel" analytics event with entry "work_store".
     */
    private void doWhenStoreExportClick() {
        PrefsUtil.putBoolean2(mappContext,"action.show_work_db_red_point",true);
        freshRedPoint();
        HashMap<String, String> _g_umeng_params = new HashMap<String, String>();
        _g_umeng_params.put("entry", "work_store");
        MobclickAgent.onEvent(mappContext, "export_excel", _g_umeng_params);
    }

}
