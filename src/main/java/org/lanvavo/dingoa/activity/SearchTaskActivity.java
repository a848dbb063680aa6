package org.lanvavo.dingoa.activity;

import android.os.Bundle;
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
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.util.SearchDataCollect;

import xtom.frame.net.NetRequest;

/**
 * 在已载入的任务（打开方放在 SearchDataCollect 里）中按内容或执行人搜索，结果点击打开任务详情。
 */
public class SearchTaskActivity extends BaseActivity {
    private ImageButton back;
    private TextView title, emptyview;
    private EditText searchEdit;
    private RecyclerView recyclerView;
    private ArrayList<WorkList> workinfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_recycler);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        workinfos = SearchDataCollect.getInstance().getWorkinfos();
        if (workinfos == null) {
            workinfos = new ArrayList<WorkList>();
        }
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
        title.setText("搜索任务");
        searchEdit.setVisibility(View.VISIBLE);
        search("");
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
        ArrayList<WorkList> result = new ArrayList<WorkList>();
        if (!isNull(key)) {
            for (WorkList work : workinfos) {
                if ((work.content != null && work.content.contains(key))
                        || (work.do_nickname != null && work.do_nickname.contains(key))) {
                    result.add(work);
                }
            }
        }
        StoreTaskActivity.showTasks(this, recyclerView, emptyview, result, getUser_2().getId());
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
