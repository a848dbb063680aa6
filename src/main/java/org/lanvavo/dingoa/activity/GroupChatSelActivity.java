/*
 * Lists a team and its direct sub-groups from the local group table and opens a group chat for the
 * one tapped. onCreate fills two parallel lists, groups and names, in the same order, so a tapped
 * position maps straight back to its Group. When a team was passed in, it comes first, followed by
 * its children in the order the database returns them.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;

/**
 * 选择群聊：团队/企业 groupinfo 本身及其下一级部门（本地库），点一项进入该群的会话。
 */
public class GroupChatSelActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title;
    private ListView listView;
    private Group groupinfo;
    private ArrayList<Group> groups = new ArrayList<Group>();
    private ArrayList<String> names = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_groupchatsel);
        super.onCreate(savedInstanceState);
        // Returns early when checkLoginStatus reports true or no group was passed; the list then
        // never gets an adapter.
        if (checkLoginStatus() || groupinfo == null)
            return;
        groups.add(groupinfo);
        // Only direct children of the team are added, looked up for the current user; a null
        // result leaves the team alone in the list.
        ArrayList<Group> children = GroupListDBClient.get(mappContext).selectDirectChildGroup(getUser_2().getId(), groupinfo.getGroup_id());
        if (children != null) {
            groups.addAll(children);
        }
        for (Group group : groups) {
            names.add(getName(group));
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * Prefers the short name and falls back to the nickname when isNull reports the short name
     * missing; the same text is used for the row and the chat title.
     */
    private String getName(Group group) {
        return isNull(group.getShort_name()) ? group.getNickname() : group.getShort_name();
    }

    @Override
    protected void getExras() {
        groupinfo = mIntent.getParcelableExtra("groupinfo");
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        listView = (ListView) findViewById(R.id.groupchatsel_list);
    }

    @Override
    protected void setListener() {
        title.setText("选择群聊");
        finishOnClick(back);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Group group = groups.get(position);
                // Opens the group conversation through RongIM, titled with the same name as the
                // row, then closes this picker.
                RongIM.getInstance().startGroupChat(mContext, group.getGroup_id(), getName(group));
                finish();
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }
}
