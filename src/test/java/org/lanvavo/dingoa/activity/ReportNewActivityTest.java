/*
 * Walks from the report type page to the report page and submits a report the way the page's web
 * form does, then reads the stored report from the backend. The type page is opened for group
 * 2002, read from the local group table after signing in as user 1002. Its second list item must
 * lead to the daily report page. The request goes through the WebView's h5NetRequest bridge. The
 * stored report names company 2001, not the group 2002 given in the request's args.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A daily report chosen on the report type page for the department 研发部 is sent by the report
 * page's H5 form through the app, for the company the department belongs to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class ReportNewActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void dailyReportIsSentForTheCompany() throws Exception {
        // Signs in as 1002 and returns the application, which the intents below use as context.
        DingdingApplication app = WorkSession.signIn(backend, "1002");
        // as the team picker opens the type page for the chosen department
        Intent intent = new Intent(app, ReportTypeActivity.class).putExtra("entry", "3")
                .putExtra("groupinfo", GroupListDBClient.get(app).select("2002", "1002"));
        ReportTypeActivity types = Robolectric.buildActivity(ReportTypeActivity.class, intent).setup().get();
        ListView list = (ListView) types.findViewById(R.id.listview);
        // Position 1 is the second row, which must start ReportNewActivity titled 日报.
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(types).getNextStartedActivity();
        assertEquals(ReportNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("日报", next.getStringExtra("title"));

        ReportNewActivity page = Robolectric.buildActivity(ReportNewActivity.class, next).setup().get();
        // Only the url the page loaded is checked; the form itself is not run.
        assertEquals("http://h5.example/dingdinghtml/workreport/v6/day.html",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // Hands h5NetRequest one JSON string holding the method path and the args the form would
        // send.
        SignedIn.pageCalls((WebView) page.findViewById(R.id.webview), "h5NetRequest", new JSONObject()
                .put("method", "system_service.php?action=add_workreport_v2")
                .put("args", new JSONObject().put("workgroup_id", "2002").put("report_type", "1").put("content", "完成登录页"))
                .toString());
        // Sending is asynchronous, so the first stored report is read only once any exists.
        backend.await("the report", () -> !backend.rows("reports").isEmpty());
        JSONObject report = backend.rows("reports").get(0);
        // The report carries company 2001 although the args named 2002.
        assertEquals("2001", report.getString("workgroup_id"));
        assertEquals("1002", report.getString("post_uid"));
        assertEquals("完成登录页", report.getString("content"));
    }
}
