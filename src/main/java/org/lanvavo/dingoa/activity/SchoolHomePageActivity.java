package org.lanvavo.dingoa.activity;

import android.os.Bundle;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.fragment.SchoolInfoFragment;

import xtom.frame.net.NetRequest;

/**
 * 学院首页：装着 SchoolInfoFragment（学院首页内容：推荐、分类、专题与课程）。
 */
public class SchoolHomePageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ddfriend);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new SchoolInfoFragment()).commit();
        }
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected boolean onKeyBack() {
        return false;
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

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }
}
