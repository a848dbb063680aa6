/*
 * Shows the passed departments as a list and acts on the tapped one in one of two ways, depending
 * on which startAction was used. The first startAction sets type, fields and count_before, and the
 * second sets user and tipsmsg. A tap with type "add_customer" turns fields into scan data and
 * opens the add customer page for that group. Any other tap sets the user's company and posts the
 * user on EventBus, after a confirm dialog when tipsmsg is set. Both paths finish this screen.
 */
package org.lanvavo.dingoa.crm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;

/**
 * 选择部门：列出给的部门（"groups"），点一个即选定。
 * 分配客户（CRMChooseSomeoneActivity，此人在多个部门）：选定后此人的 company 设为该部门 id 并以
 * EventBus 发出（与只在一个部门时相同），"tipsmsg" 不为空时先确认；
 * 添加客户（CRMActivity 的 h5SendCustomerData，type "add_customer"）：网页给的客户字段作为识别数据
 * （scan_data）交给所选部门的添加客户页（与 OcrActivity、AddPhoneToCustomerActivity 相同）。
 */
public class AddCustomerChooseDepartmentActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title, emptyview;
    private ListView listView;
    /**
     * Maps customer field name to value; only the first startAction sets it, so on the other path
     * it is null.
     */
    private HashMap<String, String> fields;
    private ArrayList<Group> groups;
    /**
     * Only the second startAction sets this; chooseDone reads it.
     */
    private SimpleUser user;
    private String tipMsg;
    private String type;
    /**
     * Passed on unchanged to CRMActivity.
     */
    private int count_before;

    public static void startAction(Context ctx, String type, HashMap<String, String> fields, ArrayList<Group> groups, int count_before) {
        Intent intent = new Intent(ctx, AddCustomerChooseDepartmentActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("fields", fields);
        intent.putParcelableArrayListExtra("groups", groups);
        intent.putExtra("count_before", count_before);
        ctx.startActivity(intent);
    }

    public static void startAction(Context ctx, SimpleUser user, ArrayList<Group> groups, String tipMsg) {
        Intent intent = new Intent(ctx, AddCustomerChooseDepartmentActivity.class);
        intent.putExtra("user", user);
        intent.putParcelableArrayListExtra("groups", groups);
        intent.putExtra("tipsmsg", tipMsg);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_department);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        fields = (HashMap<String, String>) mIntent.getSerializableExtra("fields");
        groups = mIntent.getParcelableArrayListExtra("groups");
        user = mIntent.getParcelableExtra("user");
        tipMsg = mIntent.getStringExtra("tipsmsg");
        type = mIntent.getStringExtra("type");
        // Defaults to 1 when the extra is missing, as on the assign path.
        count_before = mIntent.getIntExtra("count_before", 1);
        // A missing list becomes empty, so setListener can loop over it and the list shows
        // emptyview.
        if (groups == null) {
            groups = new ArrayList<Group>();
        }
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        listView = (ListView) findViewById(R.id.listview);
        emptyview = (TextView) findViewById(R.id.emptyview);
    }

    @Override
    protected void setListener() {
        title.setText(R.string.crm_choose_department_next);
        // names keeps the index order of groups, so the tapped position picks the matching group.
        ArrayList<String> names = new ArrayList<String>();
        for (Group group : groups) {
            names.add(group.getNickname());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setEmptyView(emptyview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Group group = groups.get(position);
                // type is checked before tipMsg, so on the add_customer path tipMsg never matters.
                if ("add_customer".equals(type)) {
                    addCustomer(group);
                } else if (isNull(tipMsg)) {
                    chooseDone(group);
                } else {
                    // The message is tipMsg, then 分配给, then the user's nickname; 取消 closes the
                    // dialog, chooses nothing and leaves the list open.
                    new AlertDialog.Builder(mContext)
                            .setMessage(tipMsg + "分配给" + user.getNickname() + "吗？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    chooseDone(group);
                                }
                            }).show();
                }
            }
        });
        finishOnClick(back);
    }

    /** 客户字段按名片识别的格式（item/value）交给该部门的添加客户页 */
    private void addCustomer(Group group) {
        // Each field becomes one item/value entry in the data of a single result with code 0, e.g.
        // {"result_list":[{"code":0,"data":[{"item":"电话","value":"123"}]}]}; with null fields data
        // is [].
        JSONObject scan = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            if (fields != null) {
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    items.put(new JSONObject().put("item", field.getKey()).put("value", field.getValue()));
                }
            }
            scan.put("result_list", new JSONArray().put(new JSONObject().put("code", 0).put("data", items)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The customer is added under the chosen group with category company.
        CRMActivity.startAction(mContext, group, getResources().getString(R.string.add_customer), "scan", "1",
                "company", "", scan.toString(), count_before);
        finish();
    }

    /** 此人分到该部门，发出后选人的各页关闭 */
    private void chooseDone(Group group) {
        // The department's group id goes into the user's company field before posting, so
        // receivers can see which department was picked.
        user.setcompany(group.getGroup_id());
        // Posts the same SimpleUser object that came in the intent.
        EventBus.getDefault().post(user);
        finish();
    }
}
