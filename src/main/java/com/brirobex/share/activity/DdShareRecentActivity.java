/*
 * Lists the user's recent contacts and teams from RecentDbClient, with a first row that opens the
 * full contact picker. Tapping an entry turns it into a Group or SimpleUser target and asks for
 * confirmation in a dialog. On confirm it forwards messageContent to that target, stores the
 * target as a recent contact, fires the share callback and closes with RESULT_OK. The picker gets
 * the same intent extras and subclasses this activity, so when it finishes with RESULT_OK this
 * screen finishes too. The subclass replaces only fillList; extras, dialog, sending and the
 * closing animation are shared.
 */
package com.brirobex.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirobex.share.DdShareCallBack;
import com.brirobex.share.DdShareManager;
import com.brirobex.share.adapter.DdShareRecentAdapter;
import com.brirobex.share.entity.Recent;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.db.RecentDbClient;
import org.lanvavo.dingoa.dialog.MyNewDialog;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.rongIM.widget.provider.ForwardOrShareMessagecontent;

import xtom.frame.BaseManager;

/**
 * 盯盯内分享：列出最近联系的人和团队（RecentDbClient），第一行“选择”打开全部联系人（DdShareSelActivity）。
 * 点一个对象后确认（标题 share_title，确认按钮 share_word），把 messageContent 发到该会话，
 * 调用分享回调（DdShareManager.getDdShareCallBack）并返回 RESULT_OK。rightin 决定进出动画。
 */
public class DdShareRecentActivity extends BaseSimpleActivity {
    /**
     * Request code for the full contact picker; onActivityResult reacts only to this code.
     */
    private static final int REQUEST_SEL = 1;

    private ImageButton back;
    private TextView title;
    private RecyclerView recyclerView;

    protected MessageContent messageContent;
    protected String share_title;
    protected String share_word;
    protected boolean rightin;
    /**
     * Starts empty and is replaced only when the database query returns a list, so the adapter
     * never gets null.
     */
    private ArrayList<Recent> recents = new ArrayList<Recent>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ddshare);
        // The layout is set first; recyclerView, used just below, is assigned only in findView.
        super.onCreate(savedInstanceState);
        // Stops when checkLoginStatus returns true, leaving the list unset.
        if (checkLoginStatus())
            return;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fillList(recyclerView);
    }

    /**
     * 列出最近联系的对象
     */
    protected void fillList(RecyclerView recyclerView) {
        // Recent rows are read per logged-in user id.
        ArrayList<Recent> list = RecentDbClient.get(mappContext, getUser_2().getId()).select(getUser_2().getId());
        if (list != null) {
            recents = list;
        }
        DdShareRecentAdapter adapter = new DdShareRecentAdapter(this, recents);
        adapter.setnote_names(getApplicationContext().getnote_names());
        adapter.setSeluserClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each recent row carries its Recent as the view tag; it becomes the send target
                // and its nickname is shown in the dialog.
                Recent recent = (Recent) v.getTag();
                confirmShare(toTarget(recent), recent.getNickname());
            }
        });
        adapter.setToselClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DdShareSelActivity.class);
                // Passes on all extras, so the picker shares the same content, title, button word
                // and animation.
                intent.putExtras(mIntent);
                startActivityForResult(intent, REQUEST_SEL);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private BaseManager toTarget(Recent recent) {
        if (recent.isBgroup()) {
            // A stored group is preferred; if the group table lacks it, one is rebuilt from the
            // fields the recent row kept.
            Group group = GroupListDBClient.get(mappContext).select(recent.getId(), getUser_2().getId());
            if (group != null) {
                return group;
            }
            return new Group(recent.getId(), recent.getNickname(), recent.getUsercode(), recent.getAvatar(), recent.getShort_name(), recent.getGroup_type());
        }
        // Anything not marked as a group is sent as a person.
        return new SimpleUser(recent.getId(), recent.getUsercode(), recent.getNickname(), recent.getAvatar());
    }

    /**
     * 确认后发送
     */
    protected void confirmShare(final BaseManager target, String name) {
        // Title and button fall back to 分享 and 发送 when the extras are unset; cancelling does
        // nothing and leaves the list open.
        new MyNewDialog(this, isNull(share_title) ? "分享" : share_title, "发送给：" + name,
                isNull(share_word) ? "发送" : share_word, "取消", new MyNewDialog.MySelListener() {
            @Override
            public void confirmmydialog() {
                send(target);
            }

            @Override
            public void cancelmydialog() {
            }
        }).show();
    }

    private void send(BaseManager target) {
        // Without content nothing is forwarded, yet the target is still recorded, the callback
        // still fires and the screen still closes with RESULT_OK.
        if (messageContent != null) {
            new ForwardOrShareMessagecontent(this).onMessageForwardOrShare(messageContent, target, getUser_2().getNickname());
        }
        // Moves the chosen target into the recent list for next time; other BaseManager types are
        // not recorded.
        if (target instanceof Group) {
            RecentDbClient.inserRecent(mappContext, new Recent((Group) target), getUser_2().getId());
        } else if (target instanceof SimpleUser) {
            RecentDbClient.inserRecent(mappContext, new Recent((SimpleUser) target), getUser_2().getId());
        }
        DdShareCallBack callBack = DdShareManager.getDdShareCallBack();
        if (callBack != null) {
            callBack.onSendMessage();
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker finished after sending, so this screen closes too and hands RESULT_OK back to
        // its own caller.
        if (requestCode == REQUEST_SEL && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void finish() {
        // The transition is set right after finishing; rightin picks a slide out to the right,
        // otherwise a slide down.
        super.finish();
        if (rightin) {
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            overridePendingTransition(R.anim.none, R.anim.bottom_out);
        }
    }

    @Override
    protected void getExras() {
        Parcelable content = mIntent.getParcelableExtra("messageContent");
        // Any extra that is missing or not a MessageContent leaves messageContent null, so send
        // forwards nothing.
        messageContent = content instanceof MessageContent ? (MessageContent) content : null;
        share_title = mIntent.getStringExtra("share_title");
        share_word = mIntent.getStringExtra("share_word");
        rightin = mIntent.getBooleanExtra("rightin", false);
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        recyclerView = (RecyclerView) findViewById(R.id.ddshare_list);
    }

    @Override
    protected void setListener() {
        title.setText("选择联系人");
        finishOnClick(back);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }
}
