/*
 * Shows the work apps passed in through the intent as a four-column grid, lets the user drag them
 * into a new order while edit mode is on, and opens the matching feature when a tile is tapped
 * outside edit mode. Leaving edit mode saves the comma-joined app ids and copies the list into
 * done_items; finish then compares app names with the snapshot taken in init and returns the list
 * only if the order changed. Two server requests are sent, with a progress dialog shown and
 * cancelled by request id. Request 421 reads an attendance schedule count and picks one of two
 * attendance screens. Request 497 reads the agreement state and opens either the work store or the
 * protocol screen, forwarding the counters and strings read in getExras.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.AppAdapter;
import org.lanvavo.dingoa.attendance.AttendanceManagementActivity;
import org.lanvavo.dingoa.attendance.AttendanceTypeChooseActivity;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.ding_cloud_disk.activity.DingCloudDiskProtocolActivity;
import org.lanvavo.dingoa.entity.App;
import org.lanvavo.dingoa.infostream.helper.ItemDragHelperCallback;
import org.lanvavo.dingoa.util.AppUtil;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.PrefsUtil;
import xtom.frame.util.ToastUtil;

public class ApplicationListActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton back;
    private Button right;
    private TextView title;
    private TextView editHint;
    private TextView editBtn;
    private TextView creat_auto_approve;
    private RecyclerView mRecy;

    /**
     * List read from the "apps" extra. The same object is handed to the adapter, and onClick reads
     * it back when edit mode ends to build the saved order.
     */
    private ArrayList<App> items;
    /**
     * Stays null until edit mode is turned off for the first time; after that it is a copy of
     * items as they were at that moment, and finish returns it as the result.
     */
    private ArrayList<App> done_items;
    private GroupListDBClient mGroupClient;
    private AppAdapter adapter;
    /**
     * Flipped by the edit button. While it is true, clickItem ignores tile taps so that dragging
     * does not launch anything.
     */
    private boolean isEditMode;
    /**
     * App names joined in their initial order, with no separator. finish compares this string with
     * the same join of done_items.
     */
    private String initIds = null;


    /**
     * Counters read in getExras with a default of 0. They are only forwarded as extras to the next
     * screen opened by the 497 response.
     */
    private int mnote_num;
    private int mtask_num;
    private int mapprove_num;
    private int mreport_num;
    private int mokr_num;
    private int mgg_num;
    private int mvote_num;
    /**
     * Matching strings for the counters above. Each is null when its extra is absent, and all are
     * only forwarded.
     */
    private String mlast_note_str;
    private String mlast_task_str;
    private String mlast_approve_str;
    private String mlast_report_str;
    private String mlast_okr_str;
    private String mlast_vote_str;
    private String mlast_gg_str;
    /**
     * Set from the "loadedallworks" extra. When false, the 盯盘 tile closes this screen instead of
     * sending request 497.
     */
    boolean loadedallworks = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.application_list);
        super.onCreate(savedInstanceState);
        mGroupClient = GroupListDBClient.get(mappContext);
        // init uses mRecy and items, so both must already be set by findView and getExras by the
        // time it runs.
        init();
    }

    private void init() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mRecy.setLayoutManager(layoutManager);
        // The drag callback is attached to the RecyclerView, and the same helper is also passed to
        // the adapter so the adapter can start drags itself.
        ItemDragHelperCallback callback = new ItemDragHelperCallback();
        final ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mRecy);
        adapter = new AppAdapter(this, helper, items, mRecy);
        mRecy.setAdapter(adapter);
        adapter.setOnMyChannelItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter stores each tile's App on its view under R.id.TAG; that object is
                // read back here.
                App app = (App) v.getTag(R.id.TAG);
                clickItem(app);
            }
        });

        // For example, names A, B, C give "ABC". A reorder to B, A, C gives "BAC", which finish
        // treats as a change.
        initIds = "";
        for (App app : items) {
            initIds += app.getApp_name();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppUtil.clear();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // done_items is null unless edit mode has been closed at least once, so if the user never
        // pressed the done button, no result is set.
        if (done_items != null && done_items.size() != 0) {
            String doneIds = "";
            for (App app : done_items) {
                doneIds += app.getApp_name();
            }
            // The result is set only when the order differs from the one at start. Toggling edit
            // mode without moving a tile therefore leaves the caller's result untouched.
            if (!doneIds.equals(initIds)) {
                Intent intent = new Intent();
                // The result uses the same "apps" key under which the list arrived.
                intent.putParcelableArrayListExtra("apps", done_items);
                setResult(Activity.RESULT_OK, intent);
            }
            super.finish();

        } else {
            super.finish();
        }
    }

    @Override
    protected boolean onKeyBack() {
        // Back is routed through finish so the changed-order result is also delivered on a
        // hardware back press.
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        // The generic temp ids map to the edit hint, the edit toggle and the auto-approve link.
        editHint = (TextView) findViewById(R.id.temp1);
        editBtn = (TextView) findViewById(R.id.temp2);
        creat_auto_approve = (TextView) findViewById(R.id.temp7);
        mRecy = (RecyclerView) findViewById(R.id.recyclerview);
    }

    @Override
    protected void getExras() {
        // items comes from the stored intent, while the other extras are read through getIntent().
        items = mIntent.getParcelableArrayListExtra("apps");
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

        loadedallworks = getIntent().getBooleanExtra("loadedallworks", false);
    }

    @Override
    protected void setListener() {
        back.setOnClickListener(this);
        editBtn.setOnClickListener(this);
        creat_auto_approve.setOnClickListener(this);
        title.setText("应用");
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        // Only requests 421 and 497 get a progress dialog; any other id shows nothing.
        switch (request.getId()) {
            case 421:
                showProgressDialog("请稍后");
                break;
            case 497:
                showProgressDialog("正在进入盯盘");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        // Mirrors callBeforeDataBack, so each dialog opened for 421 or 497 is cancelled once that
        // request returns.
        switch (request.getId()) {
            case 421:
                cancelProgressDialog();
                break;
            case 497:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        // Requests 421 and 497 are not matched here. Their responses are handled from raw text in
        // callBackForServerData.
        switch (request.getId()) {
            case 366: {
                MResult res = (MResult) result;
            }
            break;

        }
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        switch (request.getId()) {
            // Only request 421 shows the server message on failure; a failed 497 shows nothing
            // from this method.
            case 421:
                ToastUtil.showLongToast(mappContext, result.getMsg());
                break;
            default:
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.temp2:
                isEditMode = isEditMode ? false : true;
                // Entering edit mode relabels the button, starts edit mode in the adapter and
                // shows the hint. Leaving it reverses these steps and then saves the order.
                if (isEditMode) {
                    editBtn.setText("完成");
                    adapter.startEditMode(mRecy);
                    editHint.setVisibility(View.VISIBLE);
                } else {
                    editBtn.setText("编辑");
                    adapter.cancelEditMode(mRecy);
                    editHint.setVisibility(View.GONE);
                    // Builds the ids joined by commas with none at the end. For example, ids 3, 7,
                    // 9 give "3,7,9", and an empty list gives "".
                    int i = 0;
                    int length = items.size();
                    String app_ids = "";
                    for (App app : items) {
                        if (i < length - 1) {
                            app_ids += app.getApp_id() + ",";
                        } else {
                            app_ids += app.getApp_id();
                        }
                        i++;
                    }
                    // The order is persisted through the application object each time edit mode is
                    // closed, even if nothing moved.
                    getApplicationContext().saveAppOrder(app_ids);
                    // A new list is used, so later drags in items do not change what finish
                    // returns until edit mode is closed again.
                    done_items = new ArrayList<App>();
                    done_items.addAll(items);
                }
                break;
            case R.id.temp7: // 自动审批
                // Opens the auto-approval page in CommonWebActivity, which receives the address
                // through the "weburl" extra.
                Intent i = new Intent(mContext, CommonWebActivity.class);
                i.putExtra("weburl", "https://web.company.example/approval/v8/auto/automaticdeal.html?fromtype=0");
                startActivity(i);
                break;
        }
    }

    private void clickItem(App app) {
        // Taps are dropped while editing; see isEditMode.
        if (!isEditMode) {
            String app_name = app.getApp_name();
            HashMap<String, String> map;
            // Dispatch goes by the tile's display name. A name not listed here does nothing.
            switch (app_name) {
                case "记事":
                    AppUtil.sendNote(mContext);
                    break;
                case "签到":
                    AppUtil.sendQianDao(mContext, getUser_2().getId());
                    break;
                case "任务":
                    AppUtil.sendTask(mContext, getUser_2());
                    break;
                case "汇报":
                    AppUtil.sendReport(mContext, getUser_2().getId());
                    map = new HashMap<String, String>();
                    map.put("entry", "today_apps");// 入口
                    MobclickAgent.onEvent(mappContext, "workreport", map);
                    break;
                case "设置考勤":
                    // The attendance request 421 is sent, and the analytics event logged, only
                    // when AppUtil.hasGroupClient returns true for the current user.
                    if (AppUtil.hasGroupClient(mContext, getUser_2().getId())) {
                        getAttendanceSignNumber();
                        BaseUtil.setUmengEvent(mappContext, "480_kaoqin_setting", "entry", "bangong_630");
                    }
                    break;
                case "请假":
                    // Each approval tile passes its own integer code and its name. The general
                    // approval tile passes 0.
                    AppUtil.chooseApproveGroup(mContext, getUser_2().getId(), 1, "请假");
                    break;
                case "报销":
                    AppUtil.chooseApproveGroup(mContext, getUser_2().getId(), 2, "报销");
                    break;
                case "公出":
                    AppUtil.chooseApproveGroup(mContext, getUser_2().getId(), 3, "公出");
                    break;
                case "采购":
                    AppUtil.chooseApproveGroup(mContext, getUser_2().getId(), 4, "采购");
                    break;
                case "出差":
                    AppUtil.chooseApproveGroup(mContext, getUser_2().getId(), 5, "出差");
                    break;
                case "加班":
                    AppUtil.chooseApproveGroup(mContext, getUser_2().getId(), 6, "加班");
                    break;
                case "请款":
                    AppUtil.chooseApproveGroup(mContext, getUser_2().getId(), 7, "请款");
                    break;
                case "通用审批":
                    AppUtil.chooseApproveGroup(mContext, getUser_2().getId(), 0, "通用审批");
                    break;
                case "发布公告":
                    AppUtil.sendGongGao(mContext, getUser_2().getId());
                    map = new HashMap<String, String>();
                    map.put("entry", "today_apps");// 入口
                    MobclickAgent.onEvent(mappContext, "workgroup_notice", map);
                    break;
                case "设置OKR":
                    // A preference flag is stored before the screen opens. The vote and customer
                    // tiles below do the same with their own keys.
                    PrefsUtil.putBoolean2(this, "action.showokr", true);
                    AppUtil.sendOKR(mContext, getUser_2().getId());
                    map = new HashMap<String, String>();
                    map.put("entry", "today_apps");// 入口
                    MobclickAgent.onEvent(mappContext, "workgroup_notice", map);
                    break;
                case "发起投票":
                    PrefsUtil.putBoolean2(this, "action.showtp", true);
                    AppUtil.sendVote(mContext, getUser_2().getId());
                    map = new HashMap<String, String>();
                    map.put("entry", "today_apps");// 入口
                    MobclickAgent.onEvent(mappContext, "workgroup_notice", map);
                    break;
                case "客户管理":
                    PrefsUtil.putBoolean2(this, "customer_app_red", true);
                    BaseUtil.setUmengEvent(mappContext, "crm_addcustomer_office");
                    AppUtil.customer(mContext, getUser_2().getId());
                    break;
                case "人员定位":
                    AppUtil.location(mContext);
                    break;
                case "盯盘":
                    // Until all works are loaded, the tile shows a wait toast and closes this
                    // screen with a slide animation instead of requesting the agreement.
                    if (!loadedallworks) {
                        ToastUtil.showLongToast(mappContext, "正在加载数据，请稍候!");
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.none);
                    } else {
                        getDingProtocol();
                    }
                    break;
            }
        }
    }

    /**
     * Sends request 497 with the user id. parse only wraps the JSON; the decision is made from the
     * raw text in callBackForServerData.
     */
    private void getDingProtocol() {// 获取服务协议
        HashMap<String, String> data = new HashMap<>();
        data.put("user_id", getUser_2().getId());
        getDataFromServer(new NetRequest(497, "https://pan.company.example//app/agreement/agreementDetail", data) {
            @Override
            public BaseResult parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }
        });
    }

    private void getAttendanceSignNumber() {
        // The URL and the common signed fields are both built from the same path, and user_id is
        // added after those fields.
        String url = addWebSignService("settings/schedule/number");
        HashMap<String, String> data;
        data = setSignCommonData(new HashMap<String, String>(), "settings/schedule/number");
        data.put("user_id", getUser_2().getId());
        getDataFromServer(new NetRequest(421, url, data) {
            @Override
            public Object parse(JSONObject json) throws WrappedException {
                // The response is wrapped in an MResult whose items parse as BaseResult. The
                // navigation decision itself is made in parseAttendanceNumberData.
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json) throws WrappedException {
                        return new BaseResult(json);
                    }
                };
            }
        });
    }

    @Override
    public void callBackForServerData(NetRequest request, String data) {
        switch (request.getId()) {
            case 421:
                parseAttendanceNumberData(data, request);
                break;
            case 497:
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing "errcode" throws a JSONException, which the catch below prints.
                    // With errcode 0 but a null "data", nothing happens.
                    if (jsonObject.getInt("errcode") == 0) {
                        if (!jsonObject.isNull("data")) {
                            JSONObject obj = jsonObject.getJSONObject("data");
                            // consent defaults to "0", so a missing or null field takes the user
                            // to the protocol screen.
                            String consent = "0";
                            if (!obj.isNull("consent")) {
                                consent = obj.getString("consent");
                            }
                            // 0:未同意协议 1：已同意协议
                            if ("1".equals(consent)) {
                                // On "1", the agreed flag is stored and WorkStoreActivity opens
                                // with all the counters and strings.
                                PrefsUtil.putString2(this, "isAgreeDingDiskProtocol", "1");
                                Intent intent = new Intent(this, WorkStoreActivity.class);
                                intent.putExtra("mnote_num", mnote_num);
                                intent.putExtra("mtask_num", mtask_num);
                                intent.putExtra("mapprove_num", mapprove_num);
                                intent.putExtra("mreport_num", mreport_num);
                                intent.putExtra("mokr_num", mokr_num);
                                intent.putExtra("mgg_num", mgg_num);
                                intent.putExtra("mvote_num", mvote_num);
                                intent.putExtra("mlast_note_str", mlast_note_str);
                                intent.putExtra("mlast_task_str", mlast_task_str);
                                intent.putExtra("mlast_approve_str", mlast_approve_str);
                                intent.putExtra("mlast_report_str", mlast_report_str);
                                intent.putExtra("mlast_okr_str", mlast_okr_str);
                                intent.putExtra("mlast_vote_str", mlast_vote_str);
                                intent.putExtra("mlast_gg_str", mlast_gg_str);
                                startActivity(intent);
                            } else {
                                PrefsUtil.putString2(this, "isAgreeDingDiskProtocol", "0");
                                Intent intent = new Intent(this, DingCloudDiskProtocolActivity.class);
                                intent.putExtra("mnote_num", mnote_num);
                                intent.putExtra("mtask_num", mtask_num);
                                intent.putExtra("mapprove_num", mapprove_num);
                                intent.putExtra("mreport_num", mreport_num);
                                intent.putExtra("mokr_num", mokr_num);
                                intent.putExtra("mgg_num", mgg_num);
                                intent.putExtra("mvote_num", mvote_num);
                                intent.putExtra("mlast_note_str", mlast_note_str);
                                intent.putExtra("mlast_task_str", mlast_task_str);
                                intent.putExtra("mlast_approve_str", mlast_approve_str);
                                intent.putExtra("mlast_report_str", mlast_report_str);
                                intent.putExtra("mlast_okr_str", mlast_okr_str);
                                intent.putExtra("mlast_vote_str", mlast_vote_str);
                                intent.putExtra("mlast_gg_str", mlast_gg_str);
                                // Only the protocol path adds goAll=true; the other extras match
                                // the work store path.
                                intent.putExtra("goAll", true);
                                startActivity(intent);
                            }
                        }
                    } else {
                        // On a non-zero errcode the stored agreement flag is reset to "0", and the
                        // server's "msg" replaces the default text when present.
                        String msg = "确认身份失败，请重试";
                        PrefsUtil.putString2(this, "isAgreeDingDiskProtocol", "0");
                        if (!jsonObject.isNull("msg")) {
                            msg = jsonObject.getString("msg");
                        }
                        ToastUtil.showLongToast(this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Decides the attendance screen from the response text of request 421. A "number" of 0 opens
     * the type chooser; any other value opens the management screen.
     */
    private void parseAttendanceNumberData(String data, NetRequest request) {
        try {
            JSONObject object = new JSONObject(data);
            if (object.getInt("errcode") == 0) {
                // If "data" is missing, is not an object, or has no "number", nothing is opened
                // and no message is shown.
                if (object.has("data")) {
                    if (object.get("data") instanceof JSONObject) {
                        JSONObject jsobj = object.getJSONObject("data");
                        if (jsobj.has("number")) {
                            if (jsobj.getInt("number") == 0) {
                                Intent intent = new Intent(this, AttendanceTypeChooseActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            } else {
                                Intent intent = new Intent(mappContext, AttendanceManagementActivity.class);
                                // The management screen always gets these same three fixed extras
                                // from this entry point.
                                intent.putExtra("has_bottom_line", false);
                                intent.putExtra("sign_type", 12);
                                intent.putExtra("entrance", "4");
                                startActivity(intent);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        }
                    }
                }
            } else {
                // On a non-zero errcode, the "data" field is shown as the message, and "请求失败" is
                // used when it is absent.
                String message = "请求失败";
                if (object.has("data")) {
                    message = object.getString("data");
                }
                ToastUtil.showLongToast(this, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
