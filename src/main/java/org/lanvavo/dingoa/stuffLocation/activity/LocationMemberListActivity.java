/*
 * Shows the member names of a staff-location group and can add members to it. getExras collects
 * names from two kinds of launch: a list of SimpleUser, or comma-separated ids resolved through
 * the local user database. setListener then builds the title, list and Add button from them. The
 * Add button appears only when a groupId was passed. It opens the member picker for that group,
 * and onActivityResult shows a toast when the picker returns RESULTCODE_ADDMEMBER.
 */
package org.lanvavo.dingoa.stuffLocation.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.BaseWorkListActivity;
import org.lanvavo.dingoa.activity.SelMemberFragmentActivity;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.OneUser;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.util.ToastUtil;

/**
 * 员工定位组的成员：建组后由选人页打开（extra "exeuserList"、"groupId"、"groupName"），或从今日工作的
 * 定位组行打开（成员 id 以逗号分隔、组名）。右上角“添加”打开选人页给这个组加人，选人页向新成员发出
 * 定位请求后以 RESULTCODE_ADDMEMBER 返回。
 */
public class LocationMemberListActivity extends BaseWorkListActivity {
    /** 选人页加人并发出定位请求后的结果码 */
    public static final int RESULTCODE_ADDMEMBER = 10;
    /**
     * Request code for the member-picker launch that onActivityResult matches.
     */
    private static final int REQUEST_ADD = 1;

    private String groupId, groupName;
    /**
     * Names collected from both launch extras, in launch order; the list backs the ArrayAdapter
     * directly.
     */
    private ArrayList<String> names = new ArrayList<String>();

    /**
     * This entry passes ids and a name but no groupId, so the screen opened this way has no Add
     * button.
     */
    public static void startLocationMemberActivity(Activity activity, String ids, String name) {
        Intent intent = new Intent(activity, LocationMemberListActivity.class);
        intent.putExtra("ids", ids);
        intent.putExtra("groupName", name);
        activity.startActivity(intent);
    }

    @Override
    protected void getExras() {
        groupId = mIntent.getStringExtra("groupId");
        groupName = mIntent.getStringExtra("groupName");
        // Both extras are read if present, so names from a user list and from ids would be
        // combined.
        ArrayList<SimpleUser> users = mIntent.getParcelableArrayListExtra("exeuserList");
        if (users != null) {
            for (SimpleUser user : users) {
                names.add(user.getNickname());
            }
        }
        String ids = mIntent.getStringExtra("ids");
        if (!isNull(ids)) {
            String myid = getUser_2().getId();
            // User records are looked up in the database that belongs to the logged-in user's id.
            AllUserDBClient db = AllUserDBClient.get(mappContext, myid);
            for (String uid : ids.split(",")) {
                // Blank pieces are skipped: "a, ,b" gives "a" and "b", and "a,,b" does too, since
                // the empty middle piece is skipped.
                uid = uid.trim();
                if (uid.length() == 0) {
                    continue;
                }
                OneUser user = db.getOnesUer(myid, uid);
                // An id missing from the local database is shown as the raw id instead of a name.
                names.add(user == null ? uid : user.getNickname());
            }
        }
    }

    @Override
    protected void setListener() {
        // For example, group "Sales" with 3 names shows "Sales（3人）"; with no group name the title
        // starts with "定位组".
        title.setText((isNull(groupName) ? "定位组" : groupName) + "（" + names.size() + "人）");
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setEmptyView(emptyview);
        if (!isNull(groupId)) {
            right.setText("添加");
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SelMemberFragmentActivity.class);
                    // These extras put the picker in location mode for this groupId, adding
                    // members rather than creating a group.
                    intent.putExtra("list_type", 2);
                    intent.putExtra("for_location", true);
                    intent.putExtra("addtype", "1");
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("titlestr", "添加成员");
                    startActivityForResult(intent, REQUEST_ADD);
                }
            });
        }
        finishOnClick(back);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's add-and-request result shows the toast; other result codes close
        // silently.
        if (requestCode == REQUEST_ADD && resultCode == RESULTCODE_ADDMEMBER) {
            ToastUtil.showLongToast(mContext, "已发送定位请求");
        }
    }
}
