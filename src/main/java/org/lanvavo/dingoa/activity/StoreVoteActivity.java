/*
 * Hands loading and display of the current user's local votes to VoteListActivity.showVotes, then
 * makes the back button finish the screen.
 */
package org.lanvavo.dingoa.activity;

/**
 * 工作库里的投票：本地投票表中的全部投票，点击打开投票详情。
 */
public class StoreVoteActivity extends BaseWorkListActivity {
    @Override
    protected void setListener() {
        title.setText("投票");
        VoteListActivity.showVotes(this, listView, emptyview, getUser_2().getId());
        finishOnClick(back);
    }
}
