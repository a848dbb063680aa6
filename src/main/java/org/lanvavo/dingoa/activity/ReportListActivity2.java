package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.WorkList;
import org.lanvavo.dingoa.widget.TodayWorksProvider;

import xtom.frame.net.NetRequest;

/**
 * 待看的汇报（桌面小部件上合并成一行的“新的汇报”打开，extra "titlestr"、"multi_wait_report"）：
 * 今日工作交给小部件的待看汇报，点击打开汇报详情。不是待看汇报时列出本地的全部汇报。
 */
public class ReportListActivity2 extends BaseActivity {
    private ImageButton back;
    private TextView title, emptyview;
    private ListView listView;
    private String titlestr;
    private boolean multi_wait_report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_work_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getExras() {
        titlestr = mIntent.getStringExtra("titlestr");
        multi_wait_report = mIntent.getBooleanExtra("multi_wait_report", false);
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
        title.setText(isNull(titlestr) ? "汇报" : titlestr);
        ArrayList<WorkList> reports = multi_wait_report ? TodayWorksProvider.get(mappContext).getWaitreportlist() : null;
        if (reports == null) {
            reports = multi_wait_report ? new ArrayList<WorkList>()
                    : ReportListActivity.reports(mappContext, getUser_2().getId(), null);
        }
        ReportListActivity.showReports(this, listView, emptyview, reports);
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
