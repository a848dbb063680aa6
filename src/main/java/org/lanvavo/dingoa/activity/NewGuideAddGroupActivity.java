/*
 * Closes the guide after an enterprise is created. It shows a success tip when "create" is true
 * and offers two exits: the home page of enterprise "group_id" or the first page. Each button
 * starts the next screen and then finishes this one, so pressing back there does not return here.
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
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;

/**
 * 新手引导中创建企业后的一步（create 为 true）：提示创建成功，可进入企业 group_id 的主页（本地库中的企业）
 * 或进入首页。
 */
public class NewGuideAddGroupActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title;
    private TextView tipText;
    private Button groupBtn;
    private Button enterBtn;
    private boolean create;
    private String group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, since the views are looked up in it.
        setContentView(R.layout.activity_newguideaddgroup);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        create = mIntent.getBooleanExtra("create", false);
        group_id = mIntent.getStringExtra("group_id");
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        tipText = (TextView) findViewById(R.id.guide_add_tip);
        groupBtn = (Button) findViewById(R.id.guide_add_group);
        enterBtn = (Button) findViewById(R.id.guide_add_enter);
    }

    @Override
    protected void setListener() {
        title.setText("企业");
        // Without the create flag the tip is left blank.
        tipText.setText(create ? "企业创建成功" : "");
        finishOnClick(back);
        groupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group is looked up at click time for the current user. If there is no local
                // row, the home page still opens with only the id and type, without a name or
                // group object.
                Group group = GroupListDBClient.get(mappContext).select(group_id, getUser_2().getId());
                Intent intent = new Intent(mContext, GroupHomePageActivity.class);
                intent.putExtra("groupidstr", group_id);
                intent.putExtra("type", 2);
                if (group != null) {
                    intent.putExtra("groupnamestr", group.getNickname());
                    intent.putExtra("groupinfo", group);
                }
                startActivity(intent);
                finish();
            }
        });
        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, FirstPageActivity.class));
                finish();
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }
}
