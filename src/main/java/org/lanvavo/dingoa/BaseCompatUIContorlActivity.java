/*
 * Binds the shared search bar, list and empty view of list pages, and offers small visibility
 * toggles plus a local broadcast that tells list screens their team or department data changed.
 * Each toggle works on a view bound in findView, so findView must run first. A field stays null
 * when the layout lacks its id.
 */
package org.lanvavo.dingoa;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * 列表页基类：BaseCompatActivity 加上搜索栏与列表。布局中需有 searchlayall（整个搜索栏）、
 * search_lay（点击进入搜索的提示行）、exittxt（页内搜索输入框）、function_btn（搜索栏右侧按钮）、
 * list（XRecyclerView）与 emptyview（空列表提示），可有 app_bar（列表上方的 AppBarLayout）。子类的 findView 先调用 super.findView()。
 */
public abstract class BaseCompatUIContorlActivity extends BaseCompatActivity {

    protected XRecyclerView mRecyclerView;
    protected View searchlayall;
    protected View search_lay;
    protected EditText exittxt;
    protected View functionBtn;
    protected AppBarLayout barLayout;

    @Override
    protected void findView() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.list);
        searchlayall = findViewById(R.id.searchlayall);
        search_lay = findViewById(R.id.search_lay);
        exittxt = (EditText) findViewById(R.id.exittxt);
        functionBtn = findViewById(R.id.function_btn);
        // app_bar is optional, so barLayout is null on layouts without it and must be checked
        // before use.
        barLayout = (AppBarLayout) findViewById(R.id.app_bar);
    }

    /** 隐藏搜索提示行，显示页内搜索输入框 */
    protected void hideTopTextShowEdit() {
        search_lay.setVisibility(View.GONE);
        exittxt.setVisibility(View.VISIBLE);
    }

    /** 隐藏整个搜索栏 */
    protected void hideSearchlayout() {
        searchlayall.setVisibility(View.GONE);
    }

    /** 部门页显示搜索栏 */
    protected void showSearchlayoutDepartment() {
        searchlayall.setVisibility(View.VISIBLE);
    }

    /** 列表为空时显示 emptyview */
    protected void setListEmptyView() {
        // The empty view is looked up by id on every call, so the layout must hold emptyview or
        // the list is given null.
        mRecyclerView.setEmptyView(findViewById(R.id.emptyview));
    }

    /** 通知各列表重新读取团队/部门 */
    protected void workGroupChanged() {
        // Only receivers registered through LocalBroadcastManager in this process for this action
        // string hear it; nothing leaves the app.
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("org.lanvavo.dingoa.workgroup.changed"));
    }
}
