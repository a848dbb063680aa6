/*
 * Lists the group's members other than the message's sender, using a note name where one exists,
 * and puts the count in the title. No read state is checked, so every member except the sender
 * appears.
 */
package org.lanvavo.dingoa.activity;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;

import io.rong.imlib.model.Message;

/**
 * 群消息的未读成员（点消息的已读回执打开，extra "message"、"groupidstr"）：群成员中除发送人
 * 以外的人（有备注名时显示备注名）。本地不记谁读过，已读回执只标明这是要回执的消息。
 */
public class NoReadPeopleActivity extends BaseWorkListActivity {
    private Message message;
    private String groupidstr;

    @Override
    protected void getExras() {
        message = mIntent.getParcelableExtra("message");
        groupidstr = mIntent.getStringExtra("groupidstr");
    }

    @Override
    protected void setListener() {
        String myid = getUser_2().getId();
        // Without a message, the current user counts as the sender and is left out.
        String sender = message == null ? myid : message.getSenderUserId();
        ArrayList<SimpleUser> members = AllUserDBClient.get(mappContext, myid).getGroupUers_s(myid, groupidstr);
        ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
        ArrayList<String> names = new ArrayList<String>();
        if (members != null) {
            for (SimpleUser user : members) {
                // Only the sender is skipped; the current user is listed when someone else sent
                // the message.
                if (user.getClient_id().equals(sender)) {
                    continue;
                }
                String name = user.getNickname();
                // The first note name whose uid matches replaces the nickname; a member with
                // nickname A and note name B shows as B.
                if (note_names != null) {
                    for (NoteName note_name : note_names) {
                        if (note_name.getuid().equals(user.getClient_id())) {
                            name = note_name.getnote_name();
                            break;
                        }
                    }
                }
                names.add(name);
            }
        }
        // The count is the number of listed names; for example, a 5-member group that includes the
        // sender gives 未读（4）.
        title.setText("未读（" + names.size() + "）");
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setEmptyView(emptyview);
        finishOnClick(back);
    }
}
