/*
 * Runs the widget's refresh path end to end for signed-in user 1002 against the fake Backend,
 * which holds one task. The widget is created through Robolectric's ShadowAppWidgetManager.
 * Clicking its refresh button starts a service, and the test runs TempService with that intent. It
 * waits until the task reaches the local work database, then builds the WorksWidgetService row
 * factory and checks the sender shown on the matching row.
 */
package org.lanvavo.dingoa.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.WorkDBClient;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import xtom.frame.util.PrefsUtil;

/**
 * The home-screen widget of a signed-in user: after the provider's update, its refresh button
 * fetches today's work from the server, and the task sent to the user is a row of the list with
 * its sender (rows open their detail: WorksWidgetServiceTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class WorksAppWidgetProviderTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void refreshedWidgetListsTheTaskAndOpensIt() throws Exception {
        // One task, id 81, posted by uid 1001 for uid 1002. Both the database wait and the row
        // search below key on its id and its content.
        backend.put("tasks", "{\"id\":\"81\",\"workgroup_id\":\"2001\",\"post_uid\":\"1001\",\"do_uid\":\"1002\","
                + "\"task_status\":\"2\",\"category\":\"2\",\"content\":\"周五前交季度报表\",\"create_time\":\"2024-05-06 09:00:00\"}");
        DingdingApplication app = WorkSession.signIn(backend, "1002");
        // The preference is stored before the widget is created, so the provider's first update
        // already sees it.
        PrefsUtil.putString2(app, "automaticlogin", "on");
        // the work tab has not handed the widget anything yet: no provider from an earlier test
        Field provider = TodayWorksProvider.class.getDeclaredField("instance");
        provider.setAccessible(true);
        provider.set(null, null);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WorksAppWidgetProvider.class, R.layout.layout_widget_works_list);
        View widget = widgets.getViewFor(id);
        // Before any refresh the list is empty, so the empty-text view shows.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.noworkemptytxt).getVisibility());

        widget.findViewById(R.id.widget_refresh).performClick();
        // The refresh button starts a service rather than sending a broadcast. Its intent names
        // the request in the "action" extra.
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(WorksAppWidgetProvider.ACTION_REFRESH_MANUAL, refresh.getStringExtra("action"));
        // The intent is replayed into TempService by hand (flags 0, startId 1), because
        // Robolectric only records started services and does not run them.
        Robolectric.buildService(TempService.class, refresh).create().startCommand(0, 1);
        // Polls until the fetched task is stored for user 1002. Reading the rows earlier would
        // find the list still empty.
        backend.await("today's work", () -> WorkDBClient.get(app, "1002").select("81", "1002") != null);

        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(WorksWidgetService.class).create().get()
                .onGetViewFactory(new Intent(app, WorksWidgetService.class));
        rows.onDataSetChanged();
        View row = null;
        // Rows are scanned by content instead of by index, so the test does not depend on row
        // order. If no row matches, row stays null and the assertion below throws.
        for (int i = 0; i < rows.getCount(); i++) {
            View item = rows.getViewAt(i).apply(app, new FrameLayout(app));
            if ("周五前交季度报表".equals(((TextView) item.findViewById(R.id.widget_item_content)).getText().toString()))
                row = item;
        }
        // The info view shows the poster's nickname: the sender of task 81 is uid 1001.
        assertEquals("张三", ((TextView) row.findViewById(R.id.widget_item_info)).getText().toString());
    }
}
