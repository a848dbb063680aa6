/*
 * Supplies the widget list's rows. Each data refresh rebuilds a list of Bundles from
 * TodayWorksProvider, with any pending reports first and then the works. getViewAt turns each
 * Bundle into a row view and attaches the same Bundle as the row's click fill-in extras. Each call
 * to onGetViewFactory creates a new factory.
 */
package org.lanvavo.dingoa.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.HashSet;

import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.WorkList;

/**
 * 桌面小部件工作列表的行（WorksRemoteViews.bindListViewAdapter 绑定）。数据来自
 * TodayWorksProvider：每条工作一行，多人任务合并为一行，待看的汇报多于一条时合并为一行
 * “新的汇报”。点行时填入的 extra（category、id、work_creattime、bmultiwork、multi_task_id、
 * workcontent、workgroup_id、team_id、period_summary_name、bmultireport）由 TempService 按类型
 * 打开详情页。
 */
public class WorksWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WorksFactory(getApplicationContext());
    }

    static class WorksFactory implements RemoteViewsFactory {
        private Context mContext;
        /**
         * One Bundle per row; each holds both the display text and the extras sent when that row
         * is clicked.
         */
        private ArrayList<Bundle> rows = new ArrayList<Bundle>();

        WorksFactory(Context context) {
            mContext = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // Rows are rebuilt from scratch on every refresh, so stale entries never survive a
            // data change.
            rows.clear();
            TodayWorksProvider provider = TodayWorksProvider.get(mContext);
            ArrayList<WorkList> reports = provider.getWaitreportlist();
            // Two or more pending reports collapse into one row. Example: three reports give the
            // text "新的汇报（3）" and bmultireport true.
            if (reports != null && reports.size() > 1) {
                Bundle row = new Bundle();
                row.putString("category", "7");
                row.putBoolean("bmultireport", true);
                row.putString("workcontent", "新的汇报（" + reports.size() + "）");
                // 没有 id 和创建时间的行点了不打开，合并行用第一条的创建时间
                row.putLong("work_creattime", Math.max(1, reports.get(0).local_create_time));
                rows.add(row);
            } else if (reports != null && reports.size() == 1) {
                // A single report gets a normal row with its own unread count appended.
                rows.add(toRow(reports.get(0), false, provider.getUnreadNum(reports.get(0))));
            }
            // Records multi-task groups already shown, so each group yields one row no matter how
            // many of its works appear.
            HashSet<String> multiAdded = new HashSet<String>();
            for (WorkList work : provider.getWorks()) {
                ArrayList<WorkList> multi = provider.getMultiWorks(work);
                if (multi != null) {
                    // The prefixes keep server and local keys apart, so multi_task_id 12 ("m12")
                    // never collides with local time 12 ("s12").
                    String key = work.id > 0 ? "m" + work.multi_task_id : "s" + work.local_create_time;
                    // add returns false for a key already seen, so later members of a shown group
                    // are skipped.
                    if (!multiAdded.add(key)) {
                        continue;
                    }
                }
                // The first work met for a group stands for the whole group, with bmultiwork set.
                rows.add(toRow(work, multi != null, provider.getUnreadNum(work)));
            }
        }

        private Bundle toRow(WorkList work, boolean multi, int unread) {
            Bundle row = new Bundle();
            row.putString("category", work.category);
            row.putInt("id", work.id);
            row.putLong("work_creattime", work.local_create_time);
            row.putBoolean("bmultiwork", multi);
            row.putInt("multi_task_id", work.multi_task_id);
            String content = work.content;
            // For categories 6 and 7 a non-empty period_summary_name replaces the content as the
            // row title.
            if (("6".equals(work.category) || "7".equals(work.category)) && work.period_summary_name != null
                    && work.period_summary_name.length() > 0) {
                content = work.period_summary_name;
            }
            // Example: title "周报" with 2 unread becomes "周报（2）"; with 0 unread the title is shown
            // as is.
            row.putString("workcontent", unread > 0 ? content + "（" + unread + "）" : content);
            row.putString("workgroup_id", work.workgroup_id);
            // The team_id extra carries the work's do_uid value.
            row.putString("team_id", work.do_uid);
            row.putString("period_summary_name", work.period_summary_name);
            row.putString("post_nickname", work.post_nickname);
            return row;
        }

        @Override
        public void onDestroy() {
            rows.clear();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            Bundle row = rows.get(position);
            // Each call builds a new RemoteViews from the one item layout, matching
            // getViewTypeCount.
            RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.item_works_widget);
            views.setTextViewText(R.id.widget_item_content, row.getString("workcontent"));
            String name = row.getString("post_nickname");
            views.setTextViewText(R.id.widget_item_info, name == null ? "" : name);
            Intent fillInIntent = new Intent();
            // The fill-in extras are merged into the click template the widget sets on the list,
            // so each row opens with its own data.
            fillInIntent.putExtras(row);
            views.setOnClickFillInIntent(R.id.widget_item, fillInIntent);
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null uses the system's default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, which change on every rebuild; hasStableIds returns false to
            // match.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
