package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.SimpleUser;

import io.rong.imlib.model.Message;
import xtom.frame.net.NetRequest;

/**
 * 群消息的未读成员（点消息的已读回执打开，extra "message"、"groupidstr"）：群成员中除发送人
 * 以外的人（有备注名时显示备注名）。本地不记谁读过，已读回执只标明这是要回执的消息。
 */
public class NoReadPeopleActivity extends BaseActivity {
    private ImageButton back;
    private TextView title, emptyview;
    private ListView listView;
    private Message message;
    private String groupidstr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        message = mIntent.getParcelableExtra("message");
        groupidstr = mIntent.getStringExtra("groupidstr");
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
        String myid = getUser_2().getId();
        String sender = message == null ? myid : message.getSenderUserId();
        ArrayList<SimpleUser> members = AllUserDBClient.get(mappContext, myid).getGroupUers_s(myid, groupidstr);
        ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
        ArrayList<String> names = new ArrayList<String>();
        if (members != null) {
            for (SimpleUser user : members) {
                if (user.getClient_id().equals(sender)) {
                    continue;
                }
                String name = user.getNickname();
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
        title.setText("未读（" + names.size() + "）");
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setEmptyView(emptyview);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }
}
