/*
 * Robolectric tests that sign a user in against the Backend rule, open the contacts tab of
 * FirstPageActivity and read what its list or popup shows. Tests add server rows with backend.put
 * before signing in, and backend.requests shows what the app asked for. backend.await polls a
 * condition until it holds, so assertions wait for the app's background fetches. contactsTab
 * stores the built activity in the page field, and the third test reads that field afterwards, so
 * contactsTab must run first.
 */
package org.lanvavo.dingoa.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The contacts tab of a user just signed in lists the companies, departments and teams the
 * server has the user in, which the main page has the application fetch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class LianxirenFragment2Test {

    @Rule
    public Backend backend = new Backend();

    /**
     * Walks the view tree depth first and joins every TextView's text, including subclasses such
     * as buttons, each followed by "|". Other leaves add nothing, so a check for text plus "|"
     * matches a label ending in that text.
     */
    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "|";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** Signs in, opens the contacts tab and waits until it lists the team named; gives the text shown. */
    private String contactsTab(String mobile, String team) throws Exception {
        SignedIn.onLoginScreen(backend, mobile);

        page = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
        page.findViewById(R.id.tab_lianxiren).performClick();
        // The fragment is found by its tag, and the list lives inside the fragment's own view.
        RecyclerView list = (RecyclerView) page.getSupportFragmentManager().findFragmentByTag("LianxirenFragment2")
                .getView().findViewById(R.id.list);
        // A one-element array lets the lambda pass out the text from its last poll.
        String[] shown = new String[1];
        backend.await("the teams", () -> {
            // RecyclerView creates row views only during layout, so each poll measures and lays
            // out the list again. The 5000 pixel height lets many rows be bound at once.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 5000);
            shown[0] = texts(list);
            return shown[0].contains(team);
        });
        return shown[0];
    }

    private FirstPageActivity page;

    @Test
    public void contactsTabListsTheCompanyAndTheTeamOfTheUser() throws Exception {
        String shown = contactsTab("13800000001", "周末羽毛球");
        // The message is the whole text shown, so a failure prints what the tab listed.
        assertTrue(shown, shown.contains("示例科技有限公司|"));
        assertTrue(shown, shown.contains("市场部|"));
    }

    @Test
    public void aUserWithoutColleaguesStopsAskingForThem() throws Exception {
        // This user belongs to no node, so the server has no colleagues to return for them.
        backend.put("users", "{\"uid\":\"1009\",\"mobile\":\"13800000009\",\"password\":\"123456\",\"nickname\":\"赵九\"}");
        SignedIn.onLoginScreen(backend, "13800000009");
        page = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
        page.findViewById(R.id.tab_lianxiren).performClick();
        String asked = "system_service.php?action=get_workmate_data";
        backend.await("the colleagues asked for", () -> !backend.requests(asked).isEmpty());

        // The counter makes await return only after more than 200 polls, which gives the fragment
        // time to ask again. The request count must then still be at most two.
        int[] idle = {0};
        backend.await("a while", () -> ++idle[0] > 200);
        assertTrue(backend.requests(asked).size() + " requests", backend.requests(asked).size() <= 2);
    }

    @Test
    public void aFourthTeamOfItsAdminIsRefused() throws Exception {
        // These rows make user 1004 member and admin of two more teams, and the await below
        // expects three admin groups in all.
        for (String id : new String[] {"3002", "3003"})
            backend.put("nodes", "{\"id\":\"" + id + "\",\"type\":\"team\",\"name\":\"球队" + id
                    + "\",\"parent_id\":\"0\",\"members\":[\"1004\"],\"admins\":[\"1004\"]}");
        contactsTab("13800000004", "球队3003");
        LianxirenFragment2 contacts = (LianxirenFragment2) page.getSupportFragmentManager().findFragmentByTag("LianxirenFragment2");
        // Waits until the local user database lists three admin groups for 1004, so the limit
        // check on create sees all three.
        backend.await("the members", () -> AllUserDBClient.get(page, "1004").getAdminGroupId("1004").size() == 3);

        // Clearing the queue makes the final null check see only what the create tap starts.
        shadowOf(page).clearNextStartedActivities();
        contacts.getView().findViewById(R.id.button_title_right).performClick();
        TextView createTeam = (TextView) shadowOf(page.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.option1_4);
        assertEquals("创建团队", createTeam.getText().toString());
        // At three teams the tap shows the limit toast and starts no activity.
        createTeam.performClick();
        assertEquals("最多只能创建3个团队!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
