/*
 * Reuses CollegeFragment's home content. After the parent's onCreate, if the host activity is not
 * FirstPageActivity, the pull-refresh move and start listeners are cleared so pulling is not
 * handed to a home-page title bar.
 */
package org.lanvavo.dingoa.fragment;

import android.os.Bundle;

import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.schoolCollege.fragment.CollegeFragment;

/**
 * 资讯页的“学院/精品课”频道和学院首页页面：学院首页（CollegeFragment 的首页内容）。
 * 下拉刷新要把拉动距离交给首页（FirstPageActivity）的顶栏，不在首页里时不接下拉刷新。
 */
public class SchoolInfoFragment extends CollegeFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getActivity() instanceof FirstPageActivity)) {
            pullRefreshView.setOnMoveListener(null);
            pullRefreshView.setOnStartListener(null);
        }
    }
}
