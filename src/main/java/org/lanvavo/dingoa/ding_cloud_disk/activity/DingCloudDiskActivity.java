package org.lanvavo.dingoa.ding_cloud_disk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.adapter.DingCloudDiskRvAdapter;

import xtom.frame.net.NetRequest;

/**
 * Landing screen for the Ding disk. It lists the personal, team and company disks, and each one
 * opens the details screen titled with its name.
 */
public class DingCloudDiskActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private ImageView title_bottom_line;
    private FrameLayout title;
    private RecyclerView dingCloudDiskRv;

    ArrayList<String> datas = new ArrayList<>();
    DingCloudDiskRvAdapter dingCloudDiskRvAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, which is expected to call findView and
        // setListener. The view fields are used right after that call.
        setContentView(R.layout.activity_ding_cloud_disk);
        super.onCreate(savedInstanceState);
        text_title.setText("盯盘");
        button_title_right.setText("传输列表");
        title_bottom_line.setVisibility(View.GONE);
        // Three placeholder entries determine how many rows the adapter shows. The strings
        // themselves are empty.
        datas.add("");
        datas.add("");
        datas.add("");
        initCourseRv();
    }
    private void initCourseRv() {
        dingCloudDiskRv.setLayoutManager(new LinearLayoutManager(this));
        dingCloudDiskRvAdapter = new DingCloudDiskRvAdapter(this,datas);
        dingCloudDiskRv.setAdapter(dingCloudDiskRvAdapter);
        dingCloudDiskRvAdapter.setOnItemClickSomeThingListener(new DingCloudDiskRvAdapter.OnItemClickSomeThingListener() {
            @Override
            public void clickMineDiskListener() {
                //点击个人盯盘
                startActivity(new Intent(DingCloudDiskActivity.this, DingCloudDiskDetailsActivity.class).putExtra("diskName", "个人盯盘")
                        .putExtra("diskId", getUser_2().getId()).putExtra("folderId", "0").putExtra("diskType", "0").putExtra("isMineDisk", true));
            }

            @Override
            public void clickTeamDiskListener(String teamDiskId, String teamDiskTitle) {
            //点击某个团队的盯盘：id，name
                startActivity(new Intent(DingCloudDiskActivity.this, DingCloudDiskDetailsActivity.class).putExtra("diskName",teamDiskTitle+"盯盘")
                        .putExtra("diskId", teamDiskId).putExtra("folderId", "0").putExtra("diskType", "2"));
            }
            @Override
            public void clickCompanyDiskListener(String CompanyDiskId, String CompanyDiskName) {
            //点击企业盘：id，name
                startActivity(new Intent(DingCloudDiskActivity.this, DingCloudDiskDetailsActivity.class).putExtra("diskName",CompanyDiskName+"盯盘")
                        .putExtra("diskId", CompanyDiskId).putExtra("folderId", "0").putExtra("diskType", "1"));
            }
            @Override
            public void clickItemListener() {
            }
        });
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) this.findViewById(R.id.button_title_left);
        button_title_right = (Button) this.findViewById(R.id.button_title_right);
        text_title = (TextView) this.findViewById(R.id.text_title);
        title_bottom_line = (ImageView) this.findViewById(R.id.title_bottom_line);
        title = (FrameLayout) this.findViewById(R.id.title);
        dingCloudDiskRv = (RecyclerView) this.findViewById(R.id.dingCloudDiskRv);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right://传输列表
                startActivity(new Intent(DingCloudDiskActivity.this, CloudDiskSendRecordActivity.class));
                break;
        }
    }

    @Override
    protected void callBeforeDataBack(NetRequest netRequest) {

    }

    @Override
    protected void callAfterDataBack(NetRequest netRequest) {

    }

    @Override
    public void callBackForServerSucess(NetRequest netRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(NetRequest netRequest, BaseResult baseResult) {

    }

    @Override
    protected boolean onKeyBack() {
        // Returning false leaves back-key handling to the base class.
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }
}
