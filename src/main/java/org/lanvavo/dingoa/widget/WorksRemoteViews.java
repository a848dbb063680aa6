/*
 * Wraps the layout of the works-list widget and updates it. The constructor stores the context and
 * the widget manager and reads the ids of all instances of WorksAppWidgetProvider once. The state
 * methods change view visibility and push this view to those stored ids. The binding methods
 * attach click PendingIntents aimed at TempService, each carrying a provider action in an "action"
 * extra, and connect the list to WorksWidgetService. notifyAppWidgetViewDataChanged reads the ids
 * again before asking the list to reload.
 */
package org.lanvavo.dingoa.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import org.lanvavo.dingoa.R;

public class WorksRemoteViews extends RemoteViews {

    /**
     * Captured once in init, so a widget added after construction is not covered by the pushes in
     * this instance.
     */
    private int[] mAppWidgetIds;
    private AppWidgetManager mAppWidgetManager;
    private Context mContext;

    public WorksRemoteViews(Context context) {
        super(context.getPackageName(), R.layout.layout_widget_works_list);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mAppWidgetManager = AppWidgetManager.getInstance(mContext);
        // init must run after mAppWidgetManager is set, because getAppWidgetIds uses it.
        mAppWidgetIds = getAppWidgetIds();
    }

    private Class<? extends AppWidgetProvider> getAppWidgetProvider() {
        return WorksAppWidgetProvider.class;
    }

    private Intent getProviderIntent() {
        return new Intent(mContext, getAppWidgetProvider());
    }

    public int[] getAppWidgetIds() {
        ComponentName componentName = new ComponentName(mContext, getAppWidgetProvider());
        int[] appWidgetIds = mAppWidgetManager.getAppWidgetIds(componentName);
        return appWidgetIds;
    }


    /**
     * Hides the refresh button while the loading indicator shows, which prevents a second tap
     * during a load.
     */
    public void loading() {
        setViewVisibility(R.id.widget_loading, View.VISIBLE);
        setViewVisibility(R.id.widget_refresh, View.GONE);
        //update
        mAppWidgetManager.updateAppWidget(mAppWidgetIds, this);
    }

    public void loadComplete() {
        setViewVisibility(R.id.widget_loading, View.GONE);
        setViewVisibility(R.id.widget_refresh, View.VISIBLE);
        //update
        mAppWidgetManager.updateAppWidget(mAppWidgetIds, this);

    }

    /**
     * Makes the login hint the list's empty view, so it shows only while the adapter has no rows.
     */
    public void set_empty_notlogin() {
        setViewVisibility(R.id.nologintxt, View.VISIBLE);
        setViewVisibility(R.id.noworkemptytxt, View.INVISIBLE);
        setEmptyView(R.id.listView, R.id.nologintxt);
        //update
        mAppWidgetManager.updateAppWidget(mAppWidgetIds, this);
    }

    public void set_empty_nowork() {
        setViewVisibility(R.id.nologintxt, View.INVISIBLE);
        setViewVisibility(R.id.noworkemptytxt, View.VISIBLE);
        setEmptyView(R.id.listView, R.id.noworkemptytxt);
        //update
        mAppWidgetManager.updateAppWidget(mAppWidgetIds, this);
    }

    public void setOnLogoClickPendingIntent() {
        Intent pendingIntent = new Intent(mContext, TempService.class);
        pendingIntent.putExtra("action", WorksAppWidgetProvider.ACTION_JUMP_LOGO);
        // Each click PendingIntent gets its own request code, from 0 to 6. The intents differ only
        // in extras, so without distinct codes the system would treat them as the same
        // PendingIntent, and they would all share one action.
        PendingIntent operation = PendingIntent.getService(mContext, 0, pendingIntent, 0);
        setOnClickPendingIntent(R.id.widget_logo, operation);
    }

    public void setOnRefreshClickPendingIntent() {
        Intent pendingIntent = new Intent(mContext, TempService.class);
        pendingIntent.putExtra("action", WorksAppWidgetProvider.ACTION_REFRESH_MANUAL);
        PendingIntent operation = PendingIntent.getService(mContext, 1, pendingIntent, 0);
        setOnClickPendingIntent(R.id.widget_refresh, operation);
    }

    /**
     * Request codes 2 to 5 bind the call, report, task and sign buttons to their create actions.
     */
    public void setOnWorkTypeClickPendingIntent() {
        Intent pendingIntent = new Intent(mContext, TempService.class);
        pendingIntent.putExtra("action", WorksAppWidgetProvider.ACTION_CREATE_CALL);
        PendingIntent operation = PendingIntent.getService(mContext, 2, pendingIntent, 0);
        setOnClickPendingIntent(R.id.calllay, operation);

        pendingIntent = new Intent(mContext, TempService.class);
        pendingIntent.putExtra("action", WorksAppWidgetProvider.ACTION_CREATE_REPORT);
        operation = PendingIntent.getService(mContext, 3, pendingIntent, 0);
        setOnClickPendingIntent(R.id.reportlay, operation);

        pendingIntent = new Intent(mContext, TempService.class);
        pendingIntent.putExtra("action", WorksAppWidgetProvider.ACTION_CREATE_TASK);
        operation = PendingIntent.getService(mContext, 4, pendingIntent, 0);
        setOnClickPendingIntent(R.id.tasklay, operation);

        pendingIntent = new Intent(mContext, TempService.class);
        pendingIntent.putExtra("action", WorksAppWidgetProvider.ACTION_CREATE_SIGN);
        operation = PendingIntent.getService(mContext, 5, pendingIntent, 0);
        setOnClickPendingIntent(R.id.signlay, operation);
    }

    public void bindListViewAdapter() {
        Intent serviceIntent = new Intent(mContext, WorksWidgetService.class);
        // The intent's own URI is set as its data so that the adapter intent has a distinct
        // identity.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
        setRemoteAdapter(R.id.listView, serviceIntent);

        Intent startActivityIntent = new Intent(mContext, TempService.class);
        startActivityIntent.putExtra("action", WorksAppWidgetProvider.ACTION_JUMP_LISTITEM);
        startActivityIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, R.id.listView);
        PendingIntent startActivityPendingIntent = PendingIntent.getService(mContext, 6, startActivityIntent, 0);
        // Rows that supply a fill-in intent have their extras merged into this template. This is
        // how category, id and the other row fields reach the ACTION_JUMP_LISTITEM branch.
        setPendingIntentTemplate(R.id.listView, startActivityPendingIntent);
    }


    /**
     * 更新数据。
     */
    public void notifyAppWidgetViewDataChanged() {
        // The ids are read again here, so widgets added since construction are included in the
        // refresh.
        int[] widgetIds = getAppWidgetIds();
        mAppWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, R.id.listView);
    }
}
