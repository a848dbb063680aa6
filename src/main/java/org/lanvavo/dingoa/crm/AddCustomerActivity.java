/*
 * Lets the user choose where a customer goes: the company customer list behind the company row, or
 * the personal list behind the mine row. The "type" extra picks the behaviour. TYPE_SHARE_ADD
 * hands the choice back through setResult, TYPE_IMPORT posts request 394 to move the customers
 * named in the "customers" extra into the company, and any other value opens CRMActivity. After a
 * successful import a dialog appears, and 2.5 seconds later runnable dismisses it and calls
 * finishSelf, which reports back only to callers whose entrance is "selectcustomer". getExras sets
 * groupinfo, type and entranceType once, and the click handlers and the network callback read
 * them.
 */
package org.lanvavo.dingoa.crm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.util.BaseUtil;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;

public class AddCustomerActivity extends BaseActivity {

    /**
     * These are values of the "type" extra. The default of 0 from getExras matches neither, so it
     * selects the plain CRMActivity path.
     */
    public static final int TYPE_IMPORT = 1, TYPE_SHARE_ADD = 2;

    private ImageButton back, right;
    private TextView title;
    private TextView nameGroup;
    private View layoutCompany;
    private View layoutMine;
    private ImageView avatarImg;

    private AlertDialog dlg;
    private Group groupinfo;
    private int type;
    /**
     * Set only when request 394 answers with errcode 0. onKeyBack uses it to send back presses
     * through finishSelf.
     */
    private boolean importSuccess = false;
    private String entranceType;
    private Handler mHandler = new Handler();

    /**
     * success_dialog posts this with a 2500 ms delay and onDestroy removes it. dlg is assigned
     * before the post, so it is non-null when this runs.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            dlg.dismiss();
            finishSelf();
        }
    };

    /**
     * Carries no type, so both rows open CRMActivity.
     */
    public static void startAction(Activity activity, Group companyGroup) {
        Intent intent = new Intent(activity, AddCustomerActivity.class);
        intent.putExtra("groupinfo", companyGroup);
        activity.startActivity(intent);
    }

    public static void startAction(Activity activity, Group companyGroup, String entranceType) {
        Intent intent = new Intent(activity, AddCustomerActivity.class);
        intent.putExtra("groupinfo", companyGroup);
        intent.putExtra("entrance", entranceType);
        activity.startActivity(intent);
    }

    /**
     * 从Service启动Activity，需要设置Intent标签
     */
    public static void startActionFromService(Context ctx, Group companyGroup, String entranceType) {
        Intent intent = new Intent(ctx, AddCustomerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("groupinfo", companyGroup);
        intent.putExtra("entrance", entranceType);
        ctx.startActivity(intent);
    }

    /**
     * "customers" is read only when the company row is tapped in TYPE_IMPORT mode, where it
     * becomes the customer_id field of the import request.
     */
    public static void startAction(Activity activity, Group companyGroup, String customer_id, int type) {
        Intent intent = new Intent(activity, AddCustomerActivity.class);
        intent.putExtra("groupinfo", companyGroup);
        intent.putExtra("customers", customer_id);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * resultcode is used as the request code, so the caller's onActivityResult receives the
     * intents set by the TYPE_SHARE_ADD branches or by finishSelf.
     */
    public static void startActionForesult(Activity activity, String category,
                                           Group companyGroup, String customer_id, String entranceTag, int type, int resultcode) {
        Intent intent = new Intent(activity, AddCustomerActivity.class);
        intent.putExtra("groupinfo", companyGroup);
        intent.putExtra("customers", customer_id);
        intent.putExtra("type", type);
        intent.putExtra("entrance", entranceTag);
        intent.putExtra("category,", category);
        activity.startActivityForResult(intent, resultcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addcustomer);
        super.onCreate(savedInstanceState);

        // getExras fills groupinfo from the intent. When the intent carried none, the current
        // user's company from the local database is used instead, and that lookup can also return
        // null.
        if (groupinfo == null) {
            groupinfo = GroupListDBClient.get(this).getCompany(getCurrentUser().getId());
        }
        if (groupinfo != null) {
            loadImageround(groupinfo.getgroup_avatar(),
                    R.drawable.creat_company, avatarImg, null);

            nameGroup.setText(groupinfo.getShort_nameOrNick_name());
        }
        // An import only targets a company, so the personal row is hidden.
        if (type == TYPE_IMPORT) {
            layoutMine.setVisibility(View.GONE);
        }
        // With no company the row is hidden, so its click handler, which reads
        // groupinfo.getGroup_id(), is never reached with a null group.
        if (groupinfo == null)
            layoutCompany.setVisibility(View.GONE);
    }

    @Override
    protected boolean onKeyBack() {
        // After a successful import, back goes through finishSelf so a "selectcustomer" caller
        // still gets the finish flag, and true is returned.
        if (type == TYPE_IMPORT && importSuccess) {
            finishSelf();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        layoutCompany = findViewById(R.id.list_compnay);
        layoutMine = findViewById(R.id.list_contact_lay);
        avatarImg = (ImageView) findViewById(R.id.company_avatar);
        nameGroup = (TextView) findViewById(R.id.group_name);
    }

    @Override
    protected void getExras() {
        groupinfo = mIntent.getParcelableExtra("groupinfo");
        type = getIntent().getIntExtra("type", 0);
        entranceType = getIntent().getStringExtra("entrance");
    }

    @Override
    protected void setListener() {
        title.setText(R.string.add_customer);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        layoutCompany.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (type == TYPE_SHARE_ADD) {
                    Intent to_intent = new Intent();
                    // Share result "1" means company and includes its id. The mine branch sends
                    // "2" with only user_id.
                    to_intent.putExtra("type", "1");
                    to_intent.putExtra("user_id", getCurrentUser().getId());
                    to_intent.putExtra("company_id", groupinfo.getGroup_id());
                    setResult(RESULT_OK, to_intent);
                    finish();
                } else if (type == TYPE_IMPORT) {
                    // The ids are read from the launch intent at tap time. A launch without
                    // "customers" passes null into the request parameters.
                    String customers = mIntent.getStringExtra("customers");
                    importCustomerToCompany(customers, groupinfo);
                } else {
                    CRMActivity.startAction(AddCustomerActivity.this, groupinfo,
                            getResources().getString(R.string.add_customer), entranceType, "1", "company");
                }
            }
        });

        layoutMine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (type == TYPE_SHARE_ADD) {
                    Intent to_intent = new Intent();
                    to_intent.putExtra("type", "2");
                    to_intent.putExtra("user_id", getCurrentUser().getId());
                    setResult(RESULT_OK, to_intent);
                    finish();
                } else {
                    // The analytics event fires only on this path, just before the personal list
                    // opens.
                    BaseUtil.setUmengEvent(mappContext, "490_add_customer", "entry", "linkman_my_customer");
                    CRMActivity.startAction(AddCustomerActivity.this, null,
                            getResources().getString(R.string.add_customer), entranceType, "1", "person");
                }
            }
        });
    }

    /**
     * Puts the user, company and customer ids plus httptype "crm" into the map. param is then
     * replaced by the map that setCrmSignCommonData returns, and that map is what gets sent. Id
     * 394 links the reply to its case in callBackForServerData.
     */
    private void importCustomerToCompany(String customers, Group companyGroup) {

        String url = addCRMWebService("personal/customer/import_to_company");

        HashMap<String, String> param = new HashMap<>();
        param.put("user_id", getCurrentUser().getId());
        param.put("company_id", companyGroup.getGroup_id());
        param.put("customer_id", customers);
        param.put("httptype", "crm");
        param = BaseUtil.setCrmSignCommonData(AddCustomerActivity.this, param);

        NetRequest req = new NetRequest(394, url, param) {
            @Override
            public Object parse(JSONObject json) throws WrappedException {

                // Wraps the reply as an MResult<BaseResult>. The import outcome itself is read
                // from the raw string in callBackForServerData.
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json)
                            throws WrappedException {
                        return new BaseResult(json);
                    }
                };
            }
        };
        getDataFromServer(req);
    }

    @Override
    protected void callBeforeDataBack(NetRequest req) {

    }

    @Override
    protected void callAfterDataBack(NetRequest req) {
    }

    @Override
    public void callBackForServerData(NetRequest req, String result) {
        super.callBackForServerData(req, result);

        // Reads errcode from the raw JSON. A value of 0 marks success and shows the dialog, and
        // any other value shows the server's msg in a toast. A JSONException, such as one from a
        // missing errcode, is only printed, so the user sees nothing.
        switch (req.getId()) {
            case 394:// 导入客户到企业
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("errcode") == 0) {
                        importSuccess = true;
                        success_dialog(getResources().getString(R.string.success_import));
                    } else {
                        Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerSucess(NetRequest req, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(NetRequest req, BaseResult baseResult) {

    }

    protected void success_dialog(String msg) {
        // The dialog is created without a view, and the layout is set on its window after show().
        // A dim of 0 leaves the screen behind it undimmed, and outside touches are ignored.
        dlg = (new AlertDialog.Builder(this, R.style.defdialog)).create();
        dlg.getWindow().setDimAmount(0);
        dlg.setCanceledOnTouchOutside(false); // 点击外部不关闭
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_add_success);
        TextView showtxt = (TextView) window.findViewById(R.id.title);
        showtxt.setText(msg);

        // The dialog closes itself: after 2500 ms, runnable dismisses it and finishes the
        // activity.
        mHandler.postDelayed(runnable, 2500);
    }

    private void finishSelf() {
        // Only a "selectcustomer" entrance gets a result: -1, the value of RESULT_OK, with
        // finish=true. Other callers see the activity close with no result set here.
        if ("selectcustomer".equals(entranceType)) {
            Intent intent = new Intent();
            intent.putExtra("finish", true);
            setResult(-1, intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing runnable keeps a pending dismiss and finish from running after the activity is
        // destroyed.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

}
