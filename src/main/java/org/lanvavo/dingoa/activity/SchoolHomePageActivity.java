/*
 * Hosts SchoolInfoFragment in the container of the activity_ddfriend layout. The page loads no
 * data itself, so its setup hooks are empty.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.fragment.SchoolInfoFragment;
import org.lanvavo.dingoa.interface2.CollegeShowPointListener;

/**
 * 学院首页：装着 SchoolInfoFragment（学院首页内容：推荐、分类、专题与课程）。
 * 学院页要求宿主实现 CollegeShowPointListener；这里没有学院标签，也就没有红点可显示。
 */
public class SchoolHomePageActivity extends BaseSimpleActivity implements CollegeShowPointListener {

    @Override
    public void doCheck() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ddfriend);
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores the fragment already added, so adding it again would stack a second copy.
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
}
