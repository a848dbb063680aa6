/*
 * Builds the phone-contact list for the picker. loadUsers indexes local friends (PersionDBClient)
 * by mobile number, then walks the device's phone numbers in primary sort-key order. Each number
 * is normalized and kept only if it has 11 digits and starts with 1; it is paired with the
 * matching friend or a placeholder user whose client id is "0". Without READ_CONTACTS, onCreate
 * requests it and loadUsers returns an empty list; once the permission is granted,
 * onRequestPermissionsResult reloads in the background and refills the inherited list. Selection
 * events from the inherited adapter pass through oneUserSel before reaching the host activity.
 */
package org.lanvavo.dingoa.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import org.lanvavo.dingoa.db.PersionDBClient;
import org.lanvavo.dingoa.dialog.MyNewDialog;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.interface2.MyChangeSelListener;

/**
 * 手机通讯录：读本机联系人（11 位手机号），手机号与本地好友库中某人相同的列为该用户，
 * 其余列为没有账号的联系人（id 为 "0"，选中后按手机号邀请）。没有读通讯录权限时先申请。
 * phonebook_show_dialog 时，选中没有账号的联系人会提示将以短信通知。
 */
public class MyContactsFragment extends DdFriendFragment implements MyChangeSelListener {
    /**
     * Request code matched in onRequestPermissionsResult to recognise the contacts permission
     * reply.
     */
    private static final int REQUEST_READ_CONTACTS = 1;
    /**
     * Read from the "phonebook_show_dialog" argument, default false. It decides whether selecting
     * an unregistered contact shows a notice.
     */
    private boolean phonebook_show_dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            phonebook_show_dialog = getArguments().getBoolean("phonebook_show_dialog", false);
        }
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because only one permission is requested. On denial
        // nothing reloads, so the list stays as first loaded, which was empty.
        if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new AsyncTask<Void, Void, ArrayList<SimpleUser>>() {
                @Override
                protected ArrayList<SimpleUser> doInBackground(Void... params) {
                    return loadUsers();
                }

                @Override
                protected void onPostExecute(ArrayList<SimpleUser> users) {
                    // The fragment may have been detached while the query ran. In that case the
                    // result is dropped instead of touching views.
                    if (getActivity() != null) {
                        userList = users;
                        filllist();
                    }
                }
            }.execute();
        }
    }

    @Override
    protected String getTitle() {
        return "手机通讯录";
    }

    @Override
    protected ArrayList<SimpleUser> loadUsers() {
        ArrayList<SimpleUser> contacts = new ArrayList<SimpleUser>();
        if (ContextCompat.checkSelfPermission(mappContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return contacts;
        }
        // Friends without a mobile are left out. If two friends share a mobile, the later one wins
        // because put overwrites.
        HashMap<String, SimpleUser> usersByMobile = new HashMap<String, SimpleUser>();
        ArrayList<SimpleUser> friends = PersionDBClient.get(mappContext).select();
        if (friends != null) {
            for (SimpleUser friend : friends) {
                if (!isNull(friend.getmobile())) {
                    usersByMobile.put(friend.getmobile(), friend);
                }
            }
        }
        Cursor cursor = null;
        try {
            cursor = mappContext.getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.SORT_KEY_PRIMARY);
            ArrayList<String> mobiles = new ArrayList<String>();
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String mobile = cursor.getString(1);
                if (isNull(mobile)) {
                    continue;
                }
                // Example: "+86 139-1234-5678" loses the prefix, then spaces and dashes, giving
                // "13912345678", which has 11 digits and starts with 1, so it is kept.
                if (mobile.startsWith("+86")) {
                    mobile = mobile.substring(3);
                }
                mobile = mobile.replace(" ", "").replace("-", "");
                // Landlines, numbers of other lengths and repeats of a number already added (the
                // same contact listed twice or two contacts sharing a number) are skipped. The
                // repeat check scans the list linearly.
                if (mobile.length() != 11 || !mobile.startsWith("1") || mobiles.contains(mobile)) {
                    continue;
                }
                mobiles.add(mobile);
                SimpleUser user = usersByMobile.get(mobile);
                if (user == null) {
                    // Client id "0" marks a contact without an account; oneUserSel relies on it.
                    // The display name falls back to the number when the contact has no name.
                    user = new SimpleUser("0", "", isNull(name) ? mobile : name, "", mobile, "", "", 0);
                }
                contacts.add(user);
            }
        } catch (Exception e) {
            // 查询失败时没有联系人
        } finally {
            // Closed in finally so the cursor is released even when the query or a read throws.
            // Contacts gathered before a failure are still returned.
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    @Override
    protected void filllist() {
        // The adapter is null until the first fill. The listener is attached only once, and only
        // when the host implements MyChangeSelListener, because oneUserSel casts the activity to
        // that interface.
        boolean first = adapter == null;
        super.filllist();
        if (first && getActivity() instanceof MyChangeSelListener) {
            adapter.setSeledListener(this);
        }
    }

    /**
     * 转给宿主；选中没有账号的联系人时按需提示
     */
    @Override
    public void oneUserSel(boolean isSel, int position) {
        // position indexes the inherited selected list. The bounds check keeps a stale position
        // from throwing. The call is forwarded to the host whether or not the notice is shown.
        if (isSel && phonebook_show_dialog && position >= 0 && position < seled_list.size()
                && "0".equals(seled_list.get(position).getClient_id())) {
            new MyNewDialog(getActivity(), "", "该联系人还未注册，将通过短信通知对方", "知道了", "", null).show();
        }
        ((MyChangeSelListener) getActivity()).oneUserSel(isSel, position);
    }
}
