/*
 * Fills the local contact and group tables for user 1001 with no backend involved. It then checks
 * that typing in SearchActivity lists matching contacts before matching groups, and that each kind
 * of hit opens the right screen. setUp sets the signed-in user first, and both tables are written
 * under that user's id. The single character typed appears in one contact's name and in the
 * group's name, but not in the other contact's name.
 */
package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The message page's search finds contacts and groups in the local contact tables by name; a
 * contact opens the contact's home page, a group its group chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class SearchActivityTest {

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The in-memory user, whose uid 1001 keys the tables filled below.
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\"}")));
        ArrayList<SimpleUser> contacts = new ArrayList<SimpleUser>();
        // Of the two contacts only this one matches the text typed later.
        contacts.add(new SimpleUser("1002", "dd1002", "李四", "L", "13800000002", "", "", 1));
        contacts.add(new SimpleUser("1003", "dd1003", "王五", "W", "13800000003", "", "", 1));
        AllUserDBClient.get(app, "1001").insert_s(contacts, "1001");
        // A group whose name also matches; its id 201 becomes the chat target checked at the end.
        GroupListDBClient.get(app).insert(new Group(new JSONObject(
                "{\"group_name\":\"李家研发组\",\"id\":\"201\",\"group_type\":1}")), "1001");
    }

    @Test
    public void findsContactsAndGroupsByName() {
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Runs the main-looper work queued during setup so typing starts from a settled page.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) page.findViewById(R.id.search_edit)).setText("李");
        ListView list = (ListView) page.findViewById(R.id.search_list);
        // Robolectric's ListView has no child views until populated, so the rows are made before
        // getChildAt is used.
        shadowOf(list).populateItems();

        // Two hits, in this order: one contact, then one group.
        assertEquals(2, list.getCount());
        assertEquals("李四", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("李家研发组", ((TextView) list.getChildAt(1)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        // useridstr carries the tapped contact's uid.
        assertEquals("1002", home.getStringExtra("useridstr"));

        shadowOf(list).performItemClick(1);
        Intent chat = shadowOf(page).getNextStartedActivity();
        // A group hit starts a conversation intent whose data path and targetId query parameter
        // name the group.
        assertEquals("/conversation/group", chat.getData().getPath());
        assertEquals("201", chat.getData().getQueryParameter("targetId"));
    }
}
