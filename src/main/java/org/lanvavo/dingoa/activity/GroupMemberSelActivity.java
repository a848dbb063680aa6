/*
 * Lets the user pick one member of a team to mention in a group chat and returns the chosen
 * SimpleUser to the caller. onCreate reads the team's members from the local user table, skips the
 * current user, and fills members and names in the same loop so a row position indexes both.
 * Tapping a row sets RESULT_OK with that user under "seluser" and finishes.
 */
package org.lanvavo.dingoa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.SimpleUser;

/**
 * 群聊里 @ 某人：列出团队 groupid 的成员（本地库，不含自己，有备注名时用备注名），
 * 点一人返回 seluser。
 */
public class GroupMemberSelActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title;
    private ListView listView;
    private String groupid;
    private ArrayList<SimpleUser> members = new ArrayList<SimpleUser>();
    private ArrayList<String> names = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_groupmembersel);
        super.onCreate(savedInstanceState);
        if (checkLoginStatus())
            return;
        String myuid = getUser_2().getId();
        // A null result leaves both lists empty, which gives an empty picker.
        ArrayList<SimpleUser> users = AllUserDBClient.get(mappContext, myuid).getGroupUers_s(myuid, groupid);
        if (users != null) {
            for (SimpleUser user : users) {
                // Skips the signed-in user by client id. The skip happens before either add, so
                // members and names stay the same length.
                if (myuid.equals(user.getClient_id()))
                    continue;
                members.add(user);
                // A note name, when set, replaces the nickname only in the displayed text; the
                // returned SimpleUser keeps its own fields.
                String note = getApplicationContext().getnote_name(user.getClient_id());
                names.add(isNull(note) ? user.getNickname() : note);
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void getExras() {
        groupid = mIntent.getStringExtra("groupid");
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        listView = (ListView) findViewById(R.id.groupmembersel_list);
    }

    @Override
    protected void setListener() {
        title.setText("选择提醒的人");
        finishOnClick(back);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position indexes members directly because names was filled in the same
                // order.
                data.putExtra("seluser", members.get(position));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }
}
