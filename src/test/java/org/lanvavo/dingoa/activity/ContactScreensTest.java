/*
 * Signs in through the login screen against the Backend rule's server and drives three screens: a
 * friend's settings page, the profile page with the name page it starts, and the ranking page with
 * the page it opens. Each test waits on backend.await until server work shows up, then checks both
 * the page and the server's stored rows. The other tests in this package also use texts to read
 * what a view shows.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.PersionDBClient;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A friend's settings (remove the friend), my profile (positions held, a name edited on the name
 * page and saved), the executive-power ranking and its cheats page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class ContactScreensTest {

    /**
     * Supplies the server and its rows; JUnit creates a new test instance, and so a new rule, for
     * each test.
     */
    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    /**
     * Collects the text of every visible TextView under a view, depth first in child order, each
     * followed by a bar, so callers can test with contains and compare positions with indexOf.
     * Visibility is checked only on the text views themselves, not on the groups that hold them.
     */
    static String texts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            return ((TextView) view).getText() + "|";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void friendSettingsRemoveTheFriend() throws Exception {
        SignedIn.onLoginScreen(backend, "13800000001");
        // Starts the workmate fetch; the next line waits until user 1004 has reached the local
        // person table before the settings page for 1004 is opened.
        app.get_workmate_data();
        backend.await("the contacts", () -> PersionDBClient.get(app).getuserbyuid("1004") != null);
        Intent intent = new Intent(app, HomePageSetting.class).putExtra("to_uid", "1004").putExtra("name", "赵六");
        HomePageSetting page = Robolectric.buildActivity(HomePageSetting.class, intent).setup().get();
        TextView remove = (TextView) page.findViewById(R.id.delview);
        backend.await("the friend button", () -> "删除好友".equals(remove.getText().toString()));

        remove.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirms the removal in the dialog that the click opened.
        dialog.getWindow().findViewById(R.id.ok).performClick();
        backend.await("the removal", page::isFinishing);
        // The server's row for user 1001, read as JSON text, must no longer mention 1004 anywhere.
        assertFalse(backend.row("users", "uid", "1001").toString().contains("1004"));
        // The result intent tells the caller which setting changed.
        assertEquals("remove_friend", shadowOf(page).getResultIntent().getStringExtra("setting_type"));
    }

    @Test
    public void myProfileShowsThePositionsAndSavesANameEditedOnTheNamePage() throws Exception {
        SignedIn.onLoginScreen(backend, "13800000003");
        Intent intent = new Intent(app, MyInfoActivity.class).putExtra("formset", true);
        MyInfoActivity page = Robolectric.buildActivity(MyInfoActivity.class, intent).setup().get();
        // Waits until the positions area shows a position loaded for the signed-in user 1003.
        backend.await("the positions", () -> texts(page.findViewById(R.id.joblay)).contains("后端工程师"));

        page.findViewById(R.id.namelay).performClick();
        // The name row starts the name page; the page is built here from that intent, because
        // Robolectric does not create it on its own.
        Intent edit = shadowOf(page).getNextStartedActivity();
        EditNameActivity names = Robolectric.buildActivity(EditNameActivity.class, edit).setup().get();
        ((EditText) names.findViewById(R.id.name4)).setText(" 王小五 ");
        // The name was typed with a space on each side; the checks at the end expect it saved
        // without them.
        names.findViewById(R.id.okbtn).performClick();
        assertTrue(names.isFinishing());
        // Runs what is queued on the main looper after the name page finished, before the profile
        // page's own save is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.okbtn).performClick();

        backend.await("the save", page::isFinishing);
        // The new name is checked both on the app's user object and on the server's row for 1003.
        assertEquals("王小五", app.getUser_2().getNickname());
        assertEquals("王小五", backend.row("users", "uid", "1003").optString("nickname"));
    }

    @Test
    public void rankingListsPeopleByFinishedTasksAndOpensTheCheats() throws Exception {
        // Seeded before sign-in: one task in workgroup 2002, posted by 1002 and done by 1003, with
        // task_status 3.
        backend.put("tasks", "{\"id\":\"1\",\"workgroup_id\":\"2002\",\"post_uid\":\"1002\",\"do_uid\":\"1003\",\"task_status\":\"3\"}");
        SignedIn.onLoginScreen(backend, "13800000002");
        Intent intent = new Intent(app, RankListActivity.class).putExtra("nome", true);
        RankListActivity page = Robolectric.buildActivity(RankListActivity.class, intent).setup().get();
        ListView list = (ListView) page.findViewById(R.id.listview);
        // Rows are read only once the list has an adapter.
        backend.await("the ranking", () -> list.getAdapter() != null);
        // Robolectric's list shadow creates the row views so texts can read them.
        shadowOf(list).populateItems();
        String shown = texts(list);
        // Passing the shown text as the message prints it when the order check fails.
        assertTrue(shown, shown.indexOf("王五") < shown.indexOf("张三"));
        assertFalse(shown, shown.contains("李四"));

        page.findViewById(R.id.mijitxt).performClick();
        // The cheats link starts a page that is built here from the started intent.
        MijiActivity cheats = Robolectric.buildActivity(MijiActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The web view's shadow records the last address loaded into it.
        assertEquals("https://dd.service.example/web/weblinks/webview/cheats.html",
                shadowOf((WebView) cheats.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
