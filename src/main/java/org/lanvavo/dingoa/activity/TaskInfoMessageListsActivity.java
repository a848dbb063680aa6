/*
 * Fetches the replies of one task from the server and shows each reply as one text row. onCreate
 * starts the request once, and callBackForServerSucess rebuilds replys in place for the adapter.
 * onKeyBack, which the title's back button also calls, returns the number of rows as the result.
 * Only page 0 is requested.
 */
package org.lanvavo.dingoa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.MResult;
import org.lanvavo.dingoa.R;

import xtom.frame.error.WrappedException;
import xtom.frame.net.NetRequest;
import xtom.frame.util.ToastUtil;

/**
 * 任务的回复（消息）列表：按任务 id（extra "work_id"）取回复（get_task_news_list，请求 57，
 * 与任务详情相同），每行是回复人、时间和内容。返回时把回复条数放在 "replay_num" 里
 * （RESULT_OK），任务详情据此更新回复数。
 */
public class TaskInfoMessageListsActivity extends BaseActivity {
    private ImageButton back;
    private TextView title, emptyview;
    private ListView listView;
    private String work_id;
    /**
     * The adapter's backing list, one formatted row per reply. Its size is returned as replay_num,
     * so the caller gets 0 if the request failed or never ran.
     */
    private ArrayList<String> replys = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_list);
        super.onCreate(savedInstanceState);
        // Needs work_id to have been read already; without it, no request is sent.
        getreplylist();
    }

    @Override
    protected void getExras() {
        work_id = mIntent.getStringExtra("work_id");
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
        title.setText("回复");
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, replys);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyview);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyBack();
            }
        });
    }

    private void getreplylist() {
        // With no task id there is no request: the list stays empty and replay_num will be 0.
        if (isNull(work_id)) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getToken());
        params.put("task_id", work_id);
        params.put("page", "0");
        // Request id 57 is checked again in the success callback. The parser passes each JSON
        // object through unchanged, so the callback reads the fields itself.
        getDataFromServer(new NetRequest(57, addSysWebService("system_service.php?action=get_task_news_list"), params) {
            @Override
            public Object parse(JSONObject jobj) throws WrappedException {
                return new MResult<JSONObject>(jobj) {
                    @Override
                    public JSONObject parse(JSONObject js) throws WrappedException {
                        return js;
                    }
                };
            }
        });
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
        if (request.getId() == 57) {
            replys.clear();
            // The result is cast without a check, and other request ids are ignored. A reply with
            // post_nickname A, create_time T and content C becomes "A  T\nC"; optString turns any
            // missing field into an empty string.
            for (JSONObject reply : ((MResult<JSONObject>) result).getObjects()) {
                replys.add(reply.optString("post_nickname") + "  " + reply.optString("create_time")
                        + "\n" + reply.optString("content"));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
        // A failure only shows the server message; replys keeps whatever it held.
        ToastUtil.showLongToast(mappContext, result.getMsg());
    }

    @Override
    protected boolean onKeyBack() {
        // Always sends RESULT_OK with the current count, even after a failed load, so the caller
        // receives 0 rather than a cancel.
        Intent data = new Intent();
        data.putExtra("replay_num", replys.size());
        setResult(RESULT_OK, data);
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }
}
