/*
 * Lists the current user's locally stored votes as plain text rows and opens TouPiaoActivity for
 * the tapped one. setListener hands the inherited title, list and empty views to showVotes, which
 * is static so it can be reused with any context and list.
 */
package org.lanvavo.dingoa.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.VoteDBClient;
import org.lanvavo.dingoa.entity.Vote;

/**
 * 投票记录（团队主页打开，extra "groupid"、"workgroup_name"）：本地投票表（VoteDBClient）中的投票，
 * 每行是标题、发起人和状态，点击打开投票详情。本地投票表不记团队，所以列出全部投票。
 */
public class VoteListActivity extends BaseWorkListActivity {
    @Override
    protected void setListener() {
        title.setText("投票记录");
        showVotes(this, listView, emptyview, getUser_2().getId());
        finishOnClick(back);
    }

    static void showVotes(final Context context, ListView listView, TextView emptyview, String uid) {
        ArrayList<Vote> list = VoteDBClient.get(context, uid).select(uid);
        // A null result from the database is treated as an empty list, so the empty view shows
        // instead.
        final ArrayList<Vote> votes = list == null ? new ArrayList<Vote>() : list;
        ArrayList<String> rows = new ArrayList<String>();
        for (Vote vote : votes) {
            rows.add(vote.getVote_title() + "\n" + vote.getSender_name() + "  " + TouPiaoActivity.statusText(vote.getVote_status()));
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        listView.setEmptyView(emptyview);
        // votes keeps the same order as rows, so the clicked position indexes the matching vote,
        // whose id is passed as a string.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, TouPiaoActivity.class);
                intent.putExtra("vote_id", String.valueOf(votes.get(position).getId()));
                context.startActivity(intent);
            }
        });
    }
}
