/*
 * Hosts SearchFragment with list_type 0 under the tag "SearchFragment". The activity sends no
 * requests itself, so all its network and setup hooks are empty.
 */
package org.lanvavo.dingoa.activity;

import android.os.Bundle;

import org.lanvavo.dingoa.BaseActivity;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.fragment.SearchFragment;

import xtom.frame.net.NetRequest;

/**
 * 搜索页（消息页的搜索按钮）：装着 SearchFragment，搜本地联系人与群组。
 */
public class SearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);
        // Adding only when there is no saved state keeps a recreated activity from placing a
        // second fragment over the one the fragment manager restores.
        if (savedInstanceState == null) {
            SearchFragment fragment = new SearchFragment();
            Bundle bundle = new Bundle();
            // list_type 0 is the only argument the fragment receives here.
            bundle.putInt("list_type", 0);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, "SearchFragment").commit();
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
