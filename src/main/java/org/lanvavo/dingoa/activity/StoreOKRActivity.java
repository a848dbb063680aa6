/*
 * Reuses GroupOKRActivity's static okrs query and showOkrs renderer for the current user, with
 * null as the query's last argument.
 */
package org.lanvavo.dingoa.activity;

/**
 * 工作库里的 OKR：本地工作表中的全部 OKR（category "11"），点击打开 OKR 详情。
 */
public class StoreOKRActivity extends BaseWorkListActivity {
    @Override
    protected void setListener() {
        title.setText("OKR");
        GroupOKRActivity.showOkrs(this, listView, emptyview, GroupOKRActivity.okrs(mappContext, getUser_2().getId(), null));
        finishOnClick(back);
    }
}
