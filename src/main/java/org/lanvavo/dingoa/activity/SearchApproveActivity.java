/*
 * Filters a list of approvals by a typed keyword on each text change and shows the matches in a
 * recycler. The list comes from TempDataUtil or, when that is null, from the user's non-deleted
 * approvals in the local table.
 */
package org.lanvavo.dingoa.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.view.View;

import java.util.ArrayList;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.adapter.ApprovejlRecyclerAdapter;
import org.lanvavo.dingoa.db.ApproveDBClient;
import org.lanvavo.dingoa.entity.Approve;
import org.lanvavo.dingoa.schoolCollege.listener.TextWatcherImp;
import org.lanvavo.dingoa.util.TempDataUtil;

/**
 * 搜索审批：在审批记录页交来的列表（TempDataUtil）中按标题、内容或发起人搜索；
 * 自己的审批记录不交列表，这时在本地审批表（ApproveDBClient）中搜索。结果点击打开审批详情。
 */
public class SearchApproveActivity extends BaseWorkListActivity {
    private ArrayList<Approve> approves;
    /**
     * Shared with the adapter, so search refills this same list in place and then notifies.
     * Replacing it with a new list would leave the adapter showing the old one.
     */
    private ArrayList<Approve> result = new ArrayList<Approve>();
    private ApprovejlRecyclerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_recycler;
    }

    @Override
    protected void getExras() {
        approves = TempDataUtil.getInstance().getApproveArrayList();
    }

    @Override
    protected void setListener() {
        title.setText("搜索审批");
        String uid = getUser_2().getId();
        if (approves == null) {
            approves = ApproveDBClient.get(mappContext, uid).select_nodel(uid);
        }
        searchEdit.setVisibility(View.VISIBLE);
        adapter = new ApprovejlRecyclerAdapter(mContext, result, uid);
        adapter.setnote_names(getApplicationContext().getnote_names());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        searchEdit.addTextChangedListener(new TextWatcherImp() {
            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        finishOnClick(back);
    }

    private void search(String key) {
        result.clear();
        if (!isNull(key)) {
            for (Approve approve : approves) {
                if (contains(approve.gettitle(), key) || contains(approve.getcontent(), key)
                        || contains(approve.getpost_nickname(), key)) {
                    result.add(approve);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The empty view appears only when a non-empty key has no matches. Clearing the box
        // empties the list without showing it.
        emptyview.setVisibility(result.isEmpty() && !isNull(key) ? View.VISIBLE : View.GONE);
    }

    private boolean contains(String text, String key) {
        // A null-safe, case-sensitive substring test. For example, key "trip" matches the title
        // "Business trip" but not "Trip".
        return text != null && text.contains(key);
    }
}
