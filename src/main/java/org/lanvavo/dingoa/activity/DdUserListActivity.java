/*
 * Shows a read-only list of users passed in by the caller, under a title the caller may also pass.
 * getExras reads the list and the title, findView binds the views, and setListener sets the title
 * and the back button. onCreate then attaches a vertical adapter over the list, which by then is
 * never null.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.DdFriendRecyclerAdapter;
import org.lanvavo.dingoa.entity.SimpleUser;

/**
 * 人员名单（如审批的抄送人）：列出 userselList 中的人，标题为 titlestr，点人进入其主页。
 */
public class DdUserListActivity extends BaseSimpleActivity {
    private ImageButton back;
    private TextView title;
    private RecyclerView recyclerView;
    private ArrayList<SimpleUser> userList;
    private String titlestr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dduserlist);
        super.onCreate(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives userList, which getExras replaces with an empty list when the extra
        // is missing, so a missing extra shows an empty screen. The two zero arguments are passed
        // as they stand.
        recyclerView.setAdapter(new DdFriendRecyclerAdapter(this, userList, 0, 0));
    }

    @Override
    protected void getExras() {
        userList = mIntent.getParcelableArrayListExtra("userselList");
        if (userList == null) {
            userList = new ArrayList<SimpleUser>();
        }
        titlestr = mIntent.getStringExtra("titlestr");
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        recyclerView = (RecyclerView) findViewById(R.id.dduserlist_list);
    }

    @Override
    protected void setListener() {
        // When no title extra was given, isNull holds and the fixed label "人员" is shown instead.
        title.setText(isNull(titlestr) ? "人员" : titlestr);
        finishOnClick(back);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }
}
