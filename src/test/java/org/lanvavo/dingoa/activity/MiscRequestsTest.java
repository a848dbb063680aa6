/*
 * Tests for VerifyPersionActivity in its two modes, which the boolean extra "bgroup" selects: a
 * friend request or an application to join a department. Each test signs in as "1001" against the
 * Backend rule, submits with the title bar's right button, waits until Backend has recorded the
 * matching request, and then checks that request's parameters. applications() picks the join
 * requests out of the recorded list by the ending of their key.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The verification page sends the typed message with a friend request (add_invite) or with an
 * application to join a department (members), together with where the user came from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class MiscRequestsTest {

    /**
     * The rule records every request the app sends, and the tests read them back through
     * requests() and await.
     */
    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Signs in as "1001" before each test, so the requests carry this user's token.
        WorkSession.signIn(backend, "1001");
    }

    /** the join applications sent ({sys}members) */
    private List<Backend.Request> applications() {
        List<Backend.Request> found = new ArrayList<Backend.Request>();
        for (Backend.Request request : backend.requests()) {
            // Keeps only keys ending in "/members", so requests to other endpoints made during
            // sign-in or page setup are not counted; each request that was sent appears once.
            if (request.key.endsWith("/members"))
                found.add(request);
        }
        return found;
    }

    @Test
    public void friendRequestCarriesTheVerificationMessage() {
        // With bgroup false the page sends a friend request to "uid"; the integer origin 7 is sent
        // as the string "7".
        Intent intent = new Intent(app, VerifyPersionActivity.class)
                .putExtra("bgroup", false).putExtra("uid", "1002").putExtra("origin", 7);
        VerifyPersionActivity page = Robolectric.buildActivity(VerifyPersionActivity.class, intent).setup().get();
        EditText msg = (EditText) page.findViewById(R.id.verify_msg);
        // The box is prefilled with a default verification text, which the department test sends
        // unedited.
        assertEquals("我是张三", msg.getText().toString());

        msg.setText("我是张三，项目组同事");
        page.findViewById(R.id.button_title_right).performClick();

        // The wait ends only when exactly one add_invite request has been recorded; two sends
        // would leave the count at 2 and the wait would fail.
        backend.await("the friend request", () -> backend.requests("system_service.php?action=add_invite").size() == 1);
        Backend.Request sent = backend.requests("system_service.php?action=add_invite").get(0);
        assertEquals("1002", sent.params.get("to_uid"));
        assertEquals("我是张三，项目组同事", sent.params.get("attachment"));
        assertEquals("7", sent.params.get("origin"));
        // The token must be the one the application holds for the signed-in user after signIn.
        assertEquals(app.getUser_2().getToken(), sent.params.get("token"));
    }

    @Test
    public void departmentApplicationNamesTheCompanyAndParent() {
        // With bgroup true and type 1 the page applies to join: "uid" here is the workgroup "301",
        // and the company and parent ids are passed through.
        Intent intent = new Intent(app, VerifyPersionActivity.class)
                .putExtra("bgroup", true).putExtra("uid", "301").putExtra("type", 1)
                .putExtra("company_id", "300").putExtra("parent_id", "300");
        VerifyPersionActivity page = Robolectric.buildActivity(VerifyPersionActivity.class, intent).setup().get();
        // Submitted without editing, so the default text is what is sent as "attachment".
        page.findViewById(R.id.button_title_right).performClick();

        backend.await("the application", () -> applications().size() == 1);
        Backend.Request sent = applications().get(0);
        assertEquals("301", sent.params.get("workgroup_id"));
        assertEquals("300", sent.params.get("company_id"));
        assertEquals("300", sent.params.get("parent_id"));
        assertEquals("我是张三", sent.params.get("attachment"));
        // In this mode no "origin" parameter is sent at all.
        assertNull(sent.params.get("origin"));
    }
}
