/*
 * Searches users by a typed keyword and lists the matches. The search runs from the button or from
 * the keyboard's search action. An empty keyword is refused with a toast; otherwise getUserList
 * sends the request. When the reply for request 113 arrives, the shared users list is refilled in
 * place, the adapter is notified, and the empty hint shows if nothing matched. A progress dialog
 * covers each request, and a failure shows the server's message.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.DdFriendRecyclerAdapter;
import org.lanvavo.dingoa.entity.SimpleUser;

import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 添加联系人：按手机号、盯盯号或名字查找用户（get_user_list，请求 113），点结果进入其主页加好友。
 */
public class AddLianxirenActivity extends BaseActivity {
    private ImageButton back;
    private TextView title;
    private EditText keywordEdit;
    private Button searchBtn;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * This is the same list instance handed to the adapter in onCreate. It is only cleared and
     * refilled, never reassigned, so the adapter always sees the current results.
     */
    private ArrayList<SimpleUser> users = new ArrayList<SimpleUser>();
    private DdFriendRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because recyclerView is used on the next lines.
        // recyclerView is assigned only in findView, so findView must already have run inside
        // super.onCreate, and its findViewById calls need this layout in place.
        setContentView(R.layout.activity_addlianxiren);
        super.onCreate(savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DdFriendRecyclerAdapter(this, users, 0, 0);
        recyclerView.setAdapter(adapter);
    }

    private void search() {
        // The keyword is trimmed first, so a keyword of only spaces counts as empty and sends no
        // request.
        String keyword = keywordEdit.getText().toString().trim();
        if (isNull(keyword)) {
            ToastUtil.showLongToast(mappContext, "请输入手机号或盯盯号");
            return;
        }
        getUserList(keyword);
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
        showProgressDialog("请稍后");
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
        cancelProgressDialog();
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        if (request.getId() == 113) {
            // Clearing before adding makes a new search replace the old results instead of
            // appending to them. A null list from the server leaves the list empty, which shows
            // the empty hint.
            users.clear();
            ArrayList<SimpleUser> list = ((MResult<SimpleUser>) result).getObjects();
            if (list != null) {
                users.addAll(list);
            }
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(users.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        // Only the server's message is shown. The list keeps the results of the previous search.
        ToastUtil.showLongToast(mappContext, result.getMsg());
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        keywordEdit = (EditText) findViewById(R.id.addlianxi_keyword);
        searchBtn = (Button) findViewById(R.id.addlianxi_search);
        recyclerView = (RecyclerView) findViewById(R.id.addlianxi_list);
        emptyView = (TextView) findViewById(R.id.addlianxi_empty);
    }

    @Override
    protected void setListener() {
        title.setText("添加联系人");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }
}
