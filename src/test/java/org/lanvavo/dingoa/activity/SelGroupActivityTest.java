/*
 * Checks SelGroupActivity after signing in as user 1001 with nodes synced for group 3001. The list
 * must show the company and the 市场部 department, but not 研发部. Tapping the team row must end the
 * page with that group as its result. Rows are clicked as views, not through performItemClick, so
 * each row's own click handling is what sets the result.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Choosing a team for an action: the user's companies, teams and the departments the user is in,
 * and the one tapped handed back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class SelGroupActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void theTappedTeamIsHandedBack() throws Exception {
        SignedIn.withNodesSynced(backend, "13800000001", "1001", "3001");

        SelGroupActivity page = Robolectric.buildActivity(SelGroupActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.listview);
        // The adapter is set only once the teams arrive, so its presence is the signal to read the
        // rows.
        backend.await("the teams", () -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        String shown = ContactScreensTest.texts(list);
        assertTrue(shown, shown.contains("示例科技有限公司") && shown.contains("市场部"));
        assertFalse(shown, shown.contains("研发部"));

        // Every row containing the team name is clicked, not just the first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ContactScreensTest.texts(list.getChildAt(i)).contains("周末羽毛球"))
                list.getChildAt(i).performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The Parcelable under selgroup must be group 3001, the one synced at sign-in.
        assertEquals("3001", ((Group) shadowOf(page).getResultIntent().getParcelableExtra("selgroup")).getGroup_id());
    }
}
