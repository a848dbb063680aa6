/*
 * Invite screen that can open the phone contacts screen. The title back button, the hardware back
 * key and the enter button all leave through enter. When opened with fromreg, leaving starts the
 * first page before closing; otherwise it only closes this screen.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;

/**
 * 邀请好友：注册完资料后（fromreg）进入。可打开手机通讯录邀请联系人，或直接进入首页。
 */
public class InviteMemberActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title;
    private Button contactsBtn;
    private Button enterBtn;
    private boolean fromreg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invitemember);
        super.onCreate(savedInstanceState);
    }

    /**
     * Starting FirstPageActivity before finish means a fresh registration lands on the first page;
     * other callers simply get this screen closed.
     */
    private void enter() {
        if (fromreg) {
            startActivity(new Intent(mContext, FirstPageActivity.class));
        }
        finish();
    }

    @Override
    protected void getExras() {
        fromreg = mIntent.getBooleanExtra("fromreg", false);
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        contactsBtn = (Button) findViewById(R.id.invite_contacts);
        enterBtn = (Button) findViewById(R.id.invite_enter);
    }

    @Override
    protected void setListener() {
        title.setText("邀请好友");
        // The button label follows fromreg: "enter the app" after registration, "done" otherwise.
        enterBtn.setText(fromreg ? "进入盯盯" : "完成");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });
        contactsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, MyContactsActivity.class));
            }
        });
        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        // The hardware back key takes the same path as the buttons, so fromreg users also reach
        // the first page.
        enter();
        return true;
    }
}
