/*
 * Displays a company's profile from a Group passed in the intent, with an optional industry name
 * that replaces the group's own industry. Each field is filled once in onCreate from groupinfo.
 * Only the back button acts: no request is sent and no result is set, so the four network
 * callbacks have nothing to handle.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.lanvavo.dingoa.BaseCompatActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Group;

import xtom.frame.net.NetRequest;

/**
 * 企业资料：企业 groupinfo 的头像、全称、简称、行业（industry_name）、团队号和位置。
 * 组织网关只有修改团队和部门的接口（teams/update、departments/update），没有修改企业资料的，
 * 所以这里只显示，不发请求，也不返回结果。
 */
public class EditCompanyInfoActivity extends BaseCompatActivity {
    private ImageButton back;
    private TextView title;
    private ImageView avatar;
    private TextView fullname;
    private TextView shortname;
    private TextView industry;
    private TextView usercode;
    private TextView location;

    private String industry_name;
    private Group groupinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editcompanyinfo);
        // Without the groupinfo extra, none of the fields or the avatar are filled, and the screen
        // keeps its layout defaults.
        if (groupinfo == null)
            return;
        fullname.setText(groupinfo.getNickname());
        shortname.setText(groupinfo.getShort_name());
        // The passed industry_name takes precedence: "教育" is shown even if the group holds another
        // industry. Only when isNull reports the extra as empty does the group's own value appear.
        industry.setText(isNull(industry_name) ? groupinfo.getIndustry_name() : industry_name);
        usercode.setText(groupinfo.getGroup_usercode());
        location.setText(groupinfo.getlocation());
        // The image loader runs only when the group has an avatar URL, so otherwise the layout's
        // own image stays in place.
        if (!isNull(groupinfo.getgroup_avatar())) {
            ImageLoader.getInstance().displayImage(groupinfo.getgroup_avatar(), avatar);
        }
    }

    @Override
    protected void getExras() {
        industry_name = mIntent.getStringExtra("industry_name");
        // This can be null when the caller omits the extra, which is why onCreate checks it before
        // touching any field.
        groupinfo = mIntent.getParcelableExtra("groupinfo");
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.text_title);
        avatar = (ImageView) findViewById(R.id.companyinfo_avatar);
        fullname = (TextView) findViewById(R.id.companyinfo_fullname);
        shortname = (TextView) findViewById(R.id.companyinfo_shortname);
        industry = (TextView) findViewById(R.id.companyinfo_industry);
        usercode = (TextView) findViewById(R.id.companyinfo_usercode);
        location = (TextView) findViewById(R.id.companyinfo_location);
    }

    @Override
    protected void setListener() {
        title.setText("企业资料");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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

    /**
     * No request is ever made here, so the four callbacks below stay empty.
     */
    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }
}
