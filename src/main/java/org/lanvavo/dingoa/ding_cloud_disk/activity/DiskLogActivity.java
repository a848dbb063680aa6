/*
 * Fetches the log of one disk and lists it. onCreate sends request 493 with the user id and the
 * diskId and diskType extras. The progress dialog opens and closes around that request by its id.
 * The reply is parsed from raw JSON in callBackForServerData into the datas list, and the
 * RecyclerView gets its layout manager and adapter only after a successful parse.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.adapter.DiskLogRvAdapter;
import org.lanvavo.dingoa.ding_cloud_disk.entity.DiskLog;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;

/**
 * 盯盘日志
 */
public class DiskLogActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private FrameLayout title;
    private RecyclerView diskLogRv;
    String diskId;
    String diskType;
    DiskLogRvAdapter diskLogRvAdapter;
    /**
     * Cleared and refilled on each successful reply. The adapter is built over this same list.
     */
    ArrayList<DiskLog> datas = new ArrayList<>();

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
        title = (FrameLayout) findViewById(R.id.title);
        diskLogRv = (RecyclerView) findViewById(R.id.diskLogRv);
    }

    @Override
    protected void getExras() {
        diskId = mIntent.getStringExtra("diskId");
        diskType = mIntent.getStringExtra("diskType");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_disk_log);
        super.onCreate(savedInstanceState);

        text_title.setText("盯盘日志");
        // This screen has no right-hand title action, so the button is hidden and gets no
        // listener.
        button_title_right.setVisibility(View.GONE);

        getMyDingDiskList();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Called after every successful parse, so each reload builds a new adapter over datas instead
     * of notifying an existing one.
     */
    private void initCourseRv() {
        diskLogRv.setLayoutManager(new LinearLayoutManager(this));
        diskLogRvAdapter = new DiskLogRvAdapter(this, datas);
        diskLogRv.setAdapter(diskLogRvAdapter);
    }

    /**
     * The reply is handled under id 493 in callBackForServerData. The BaseResult built here is not
     * read, since callBackForServerSucess is empty.
     */
    private void getMyDingDiskList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getUser_2().getId());
        params.put("disk_type", diskType);
        params.put("disk_id", diskId);

        NetRequest request = new NetRequest(493, "https://disk.example/app/dingpan/logList", params) {

            @Override
            public BaseResult parse(JSONObject json) throws WrappedException {
                return new BaseResult(json);
            }
        };

        getDataFromServer(request);
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        switch (request.getId()) {
            case 493:
                showProgressDialog("请稍后");
                break;

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 493:
                cancelProgressDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Empty because the 493 reply is read as raw JSON in callBackForServerData.
     */
    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerData(NetRequest request, String json) {
        switch (request.getId()) {
            case 493:
                JSONObject object;
                try {
                    object = new JSONObject(json);
                    // A non-zero errcode leaves the list as it was and shows no message.
                    int errcode = object.getInt("errcode");
                    if (errcode == 0) {
                        // The list is also left as it was when the base-class isNull check rejects
                        // the data string. A data value that is not an array makes getJSONArray
                        // throw, and that exception is only printed.
                        if (!object.isNull("data") &&!isNull(object.getString("data"))) {
                            JSONArray array = object.getJSONArray("data");
                            int size = array.length();
                            // The list is cleared before parsing. If a DiskLog fails partway,
                            // datas keeps the entries read so far, but initCourseRv is skipped, so
                            // the screen does not show them.
                            datas.clear();
                            for (int i = 0; i < size; i++) {
                                DiskLog diskLog = new DiskLog(array.getJSONObject(i));
                                datas.add(diskLog);
                            }
                            initCourseRv();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (WrappedException e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
    }
}
