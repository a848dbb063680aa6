/*
 * Adds nothing of its own. The constructor passes the context, the list, the long-click listener
 * and the user id straight to AllWorkRecyclerListAdapter, which does all the work.
 */
package org.lanvavo.dingoa.adapter;

import android.content.Context;
import android.view.View.OnLongClickListener;

import java.util.List;

import org.lanvavo.dingoa.entity.WorkList;

/**
 * 任务列表（与某人的任务往来、团队任务、任务库、任务搜索）：行的样式、多人任务合并成一行、
 * 点击打开任务详情或多人任务列表，都与全部工作列表 AllWorkRecyclerListAdapter 相同。
 */
public class AllWorkRecyclerAdapter extends AllWorkRecyclerListAdapter {

    public AllWorkRecyclerAdapter(Context mContext, List<WorkList> workinfos, OnLongClickListener listener, String myuid) {
        super(mContext, workinfos, listener, myuid);
    }
}
