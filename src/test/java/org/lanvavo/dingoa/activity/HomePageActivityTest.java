package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A user's home page opened with only the user id (a tapped chat avatar) loads the profile from
 * the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class HomePageActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void profileIsLoadedByTheUserId() throws Exception {
        // a signed-in session: the first password sign-in of the data file's account 1001
        DingdingApplication app = SignedIn.onLoginScreen(backend, "13800000001");
        // the contact tables outlive a test; start from empty ones
        AllUserDBClient.get(app, "1001").clearGroupUses("1001");
        AllUserDBClient.get(app, "1001").clearFriendUses("1001");

        // Only the id is passed, so the name and mobile can come only from the get_user_list
        // reply.
        Intent intent = new Intent(app, HomePageActivity.class).putExtra("useridstr", "1002");
        HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        TextView name = (TextView) page.findViewById(R.id.homepage_name);
        TextView mobile = (TextView) page.findViewById(R.id.homepage_mobile);

        // The name is set once the server has answered.
        backend.await("the profile", () -> "李四".equals(name.getText().toString()));
        assertEquals("13800000002", mobile.getText().toString());
        // The request asks for the viewed user 1002, not for the signed-in user 1001.
        assertEquals("1002", backend.requests("system_service.php?action=get_user_list").get(0).params.get("uid"));
    }
}
