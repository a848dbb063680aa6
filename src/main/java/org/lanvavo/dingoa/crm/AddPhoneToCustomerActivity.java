/*
 * Lists contacts from one of two sources and, on a tap, hands the contact's name and number either
 * back to the caller or on to the CRM add page. getExras reads the start arguments. setListener
 * fills contacts with name and number pairs and binds them to the list. choose acts on the tapped
 * pair. The startAction form used decides whether for_result is set and whether count_before is
 * passed.
 */
package org.lanvavo.dingoa.crm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.BaseWorkListActivity;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;

/**
 * 从通讯录添加客户：type 0 列出手机通讯录，1 列出盯盯联系人。点一个人：由 CRM 页面要客户资料
 * （startActionForResult）时把姓名和号码返回（type、name、phone 为号码的 JSON 数组）；否则打开 CRM 的
 * 手动添加页，这个人的姓名和手机号按名片识别的格式（scan_data）带过去填好。
 */
public class AddPhoneToCustomerActivity extends BaseWorkListActivity {
    /**
     * 1 reads the local user database; 0 or any other value reads the phone's contacts.
     */
    private int type;
    private Group groupinfo;
    private String category;
    private boolean forResult;
    /**
     * Each entry is {name, number}, and the number is never null: an empty string means no number.
     * The entry order is the row order shown.
     */
    private ArrayList<String[]> contacts = new ArrayList<String[]>();

    public static void startActionForResult(Activity activity, int type, Group groupinfo, String category, int requestCode) {
        activity.startActivityForResult(intentOf(activity, type, groupinfo, category).putExtra("for_result", true), requestCode);
    }

    public static void startAction(Context context, int type, Group groupinfo, String category) {
        context.startActivity(intentOf(context, type, groupinfo, category));
    }

    /** 工作库“批量导入手机联系人”：手机通讯录，count_before 为已打开的 CRM 页数 */
    public static void startAction(Context context, Group groupinfo, String category, boolean batch, int count_before) {
        // count_before is read back in choose and raised by one there.
        context.startActivity(intentOf(context, 0, groupinfo, category).putExtra("batch", batch)
                .putExtra("count_before", count_before));
    }

    private static Intent intentOf(Context context, int type, Group groupinfo, String category) {
        Intent intent = new Intent(context, AddPhoneToCustomerActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("groupinfo", groupinfo);
        intent.putExtra("category", category);
        return intent;
    }

    @Override
    protected void getExras() {
        type = mIntent.getIntExtra("type", 0);
        groupinfo = mIntent.getParcelableExtra("groupinfo");
        category = mIntent.getStringExtra("category");
        forResult = mIntent.getBooleanExtra("for_result", false);
    }

    @Override
    protected void setListener() {
        title.setText(type == 1 ? "盯盯联系人" : "手机通讯录");
        if (type == 1) {
            String uid = getUser_2().getId();
            ArrayList<SimpleUser> users = AllUserDBClient.get(mappContext, uid).select_s(uid, "");
            if (users != null) {
                for (SimpleUser user : users) {
                    // Skips the account's own entry by comparing its id with each user's client
                    // id; a null mobile becomes "".
                    if (!uid.equals(user.getClient_id())) {
                        contacts.add(new String[]{user.getNickname(), user.getmobile() == null ? "" : user.getmobile()});
                    }
                }
            }
        } else {
            readPhoneContacts();
        }
        ArrayList<String> rows = new ArrayList<String>();
        for (String[] contact : contacts) {
            // Each row shows the name over the number on two lines; with no number the second line
            // is empty.
            rows.add(contact[0] + "\n" + contact[1]);
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setEmptyView(emptyview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(contacts.get(position));
            }
        });
        finishOnClick(back);
    }

    private void readPhoneContacts() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            // A null cursor ends the loop at once and leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(1);
                // Spaces are stripped from numbers, e.g. "138 0013 8000" becomes "13800138000".
                contacts.add(new String[]{cursor.getString(0), number == null ? "" : number.replace(" ", "")});
            }
        } catch (SecurityException e) {
            // 没有读通讯录的权限时列表为空
        }
        // Closed outside the try, so the cursor is also closed when reading stops on a
        // SecurityException.
        if (cursor != null) {
            cursor.close();
        }
    }

    private void choose(String[] contact) {
        JSONArray phones = new JSONArray();
        // An empty number gives [] rather than [""].
        if (!isNull(contact[1])) {
            phones.put(contact[1]);
        }
        // The caller gets type dingding or phone by source, the name, and phone as a JSON array
        // string such as ["13800138000"]; only this path finishes the screen.
        if (forResult) {
            Intent data = new Intent();
            data.putExtra("type", type == 1 ? "dingding" : "phone");
            data.putExtra("name", contact[0]);
            data.putExtra("phone", phones.toString());
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // Here the number goes in as it is, even when empty, unlike the phone array above.
        JSONObject scan = new JSONObject();
        try {
            JSONArray items = new JSONArray();
            items.put(new JSONObject().put("item", "姓名").put("value", contact[0]));
            items.put(new JSONObject().put("item", "手机").put("value", contact[1]));
            scan.put("result_list", new JSONArray().put(new JSONObject().put("code", 0).put("data", items)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // count_before goes up by one before it is passed; without the extra it is 1, so 2 is
        // passed. This screen stays open behind the CRM page.
        CRMActivity.startAction(mContext, groupinfo, getResources().getString(R.string.add_customer), "scan", "1",
                category, "", scan.toString(), mIntent.getIntExtra("count_before", 1) + 1);
    }
}
