/*
 * Lets the user choose who may manage one disk: administrators only, or everyone. The disk id and
 * the current setting arrive as intent extras, and onCreate marks the matching option. Tapping
 * either option row switches both icons and the power field. The save button posts the user id,
 * disk id and power as request 491. That id links the call to the progress dialog hooks and to the
 * response handler, which on errcode 0 returns RESULT_OK and closes the screen.
 */
package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

public class PrivilegeManagerActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private FrameLayout title;
    private ImageView onlyManagerIv;
    private LinearLayout onlyManagerLl;
    private ImageView onlyAllPeopleIv;
    private LinearLayout onlyAllPeopleLl;
    /**
     * Starts from the intent extra and is overwritten by each option tap; this is the value posted
     * as power when saving.
     */
    String power = "";//  0=只有管理员可管理 1=所有人可管理
    /**
     * Sent to the server under the key workgroup_id.
     */
    String diskId = "";// 盘id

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
        onlyManagerIv = (ImageView) findViewById(R.id.onlyManagerIv);
        onlyManagerLl = (LinearLayout) findViewById(R.id.onlyManagerLl);
        onlyAllPeopleIv = (ImageView) findViewById(R.id.onlyAllPeopleIv);
        onlyAllPeopleLl = (LinearLayout) findViewById(R.id.onlyAllPeopleLl);
    }

    @Override
    protected void getExras() {
        diskId = mIntent.getStringExtra("diskId");
        power = mIntent.getStringExtra("power");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
        onlyManagerLl.setOnClickListener(this);
        onlyAllPeopleLl.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view must be set before views can be looked up, and the lines after
        // super.onCreate read views and extras, so they rely on findView and getExras having run
        // by then.
        setContentView(R.layout.activity_privilege_manager);
        super.onCreate(savedInstanceState);
        text_title.setText("权限设置");
        button_title_right.setText("保存");
        // Any value other than "1" selects admin-only; for example both "0" and a missing extra
        // that leaves power null mark onlyManagerIv.
        if ("1".equals(power)) {
            //所有人可管理
            onlyManagerIv.setSelected(false);
            onlyAllPeopleIv.setSelected(true);
        } else {
            //只有管理员可管理
            onlyAllPeopleIv.setSelected(false);
            onlyManagerIv.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_right:
                setPrivilege();
                break;
            case R.id.button_title_left:
                finish();
                break;
            case R.id.onlyAllPeopleLl:
                // Both icons are set on every tap so exactly one stays selected; the new power
                // stays local until save is tapped.
                onlyManagerIv.setSelected(false);
                onlyAllPeopleIv.setSelected(true);
                power = "1";
                break;
            case R.id.onlyManagerLl:
                onlyAllPeopleIv.setSelected(false);
                onlyManagerIv.setSelected(true);
                power = "0";
                break;
        }
    }

    // 提交盘的操作权限
    private void setPrivilege() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("user_id", getUser_2().getId());
        data.put("workgroup_id", diskId);
        data.put("power", power);
        // Request id 491 must match the cases in callBeforeDataBack, callAfterDataBack and
        // callBackForServerData, or the dialog and result handling skip this call.
        getDataFromServer(new NetRequest(491,
                "https://pan.disk-service.example/app/dingpan/setPower", data) {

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
            case 491:
                showProgressDialog("正在设置权限");
                break;
            default:
                break;
        }


    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        switch (request.getId()) {
            case 491:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerData(NetRequest request, String response) {
        switch (request.getId()) {
            case 491:
                JSONObject data = null;
                try {
                    data = new JSONObject(response);
                    int errcode = data.getInt("errcode");
                    if (errcode == 0) {
                        ToastUtil.showLongToast(this, "设置成功");
                        // RESULT_OK with an empty Intent tells the caller the setting changed
                        // without passing the new value back.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        // A non-zero errcode keeps the screen open for a retry, showing the
                        // server's msg when present and a generic failure text when msg is absent
                        // or JSON null.
                        ToastUtil.showLongToast(this, data.isNull("msg") ? "设置失败，请重试" : data
                                .getString("msg"));
                    }

                } catch (JSONException e) {
                    // A response that is not JSON or lacks errcode ends here with no toast, and
                    // the screen stays open.
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }
}
