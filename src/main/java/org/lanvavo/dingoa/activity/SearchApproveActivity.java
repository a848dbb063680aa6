package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.ApprovejlRecyclerAdapter;
import org.lanvavo.dingoa.db.ApproveDBClient;
import org.lanvavo.dingoa.entity.Approve;
import org.lanvavo.dingoa.util.TempDataUtil;

import xtom.frame.net.NetRequest;

/**
 * 搜索审批：在审批记录页交来的列表（TempDataUtil）中按标题、内容或发起人搜索；
 * 自己的审批记录不交列表，这时在本地审批表（ApproveDBClient）中搜索。结果点击打开审批详情。
 */
public class SearchApproveActivity extends BaseActivity {
    private ImageButton back;
    private TextView title, emptyview;
    private EditText searchEdit;
    private RecyclerView recyclerView;
    private ArrayList<Approve> approves;
    private ArrayList<Approve> result = new ArrayList<Approve>();
    private ApprovejlRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_recycler);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        approves = TempDataUtil.getInstance().getApproveArrayList();
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        searchEdit = (EditText) findViewById(R.id.exittxt);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        emptyview = (TextView) findViewById(R.id.emptyview);
    }

    @Override
    protected void setListener() {
        title.setText("搜索审批");
        String uid = getUser_2().getId();
        if (approves == null) {
            approves = ApproveDBClient.get(mappContext, uid).select_nodel(uid);
        }
        searchEdit.setVisibility(View.VISIBLE);
        adapter = new ApprovejlRecyclerAdapter(mContext, result, uid);
        adapter.setnote_names(getApplicationContext().getnote_names());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void search(String key) {
        result.clear();
        if (!isNull(key)) {
            for (Approve approve : approves) {
                if (contains(approve.gettitle(), key) || contains(approve.getcontent(), key)
                        || contains(approve.getpost_nickname(), key)) {
                    result.add(approve);
                }
            }
        }
        adapter.notifyDataSetChanged();
        emptyview.setVisibility(result.isEmpty() && !isNull(key) ? View.VISIBLE : View.GONE);
    }

    private boolean contains(String text, String key) {
        return text != null && text.contains(key);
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
