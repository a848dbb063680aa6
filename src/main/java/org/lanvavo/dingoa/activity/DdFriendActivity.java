/*
 * Hosts a single DdFriendFragment in fragment_container, with list_type set to 0 in its arguments.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.lanvavo.dingoa.BaseSimpleActivity;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.fragment.DdFriendFragment;

/**
 * 盯盯好友（联系人页的入口）：装着 DdFriendFragment 的浏览模式，点人进入其主页。
 */
public class DdFriendActivity extends BaseSimpleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ddfriend);
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("list_type", 0);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * Subclasses can override this to host a different fragment. Whatever it returns still gets
     * list_type 0 and is placed in the same container.
     */
    protected Fragment createFragment() {
        return new DdFriendFragment();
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
