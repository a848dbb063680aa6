/*
 * A Robolectric test of ChannelActivity that works from local storage only. setUp sets user 1001
 * on the application and in prefs, and stores two channels as the user's and three as all
 * channels. The page lists the user's channels under one header and the rest under another.
 * Tapping a channel under the second header and then finishing the page writes the new list back.
 */
package org.lanvavo.dingoa.infostream.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.InfoTabDbClient;
import org.lanvavo.dingoa.entity.InfoTab;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import xtom.frame.util.PrefsUtil;

/**
 * Editing the news channels: a channel tapped under "more channels" joins the user's channels,
 * and on leaving the page the new order is stored and becomes the user's channel list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class ChannelActivityTest {

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The user is set both on the application and under the userId pref.
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\"}")));
        PrefsUtil.putString2(app, "userId", "1001");
        ArrayList<InfoTab> mine = new ArrayList<InfoTab>();
        mine.add(new InfoTab("1", "推荐", 0));
        mine.add(new InfoTab("2", "科技", 1));
        // The full list holds the user's two channels plus 财经.
        ArrayList<InfoTab> all = new ArrayList<InfoTab>(mine);
        all.add(new InfoTab("3", "财经", 1));
        InfoTabDbClient tabs = InfoTabDbClient.get(app, "1001");
        // Both lists are cleared before inserting, so only these rows are present.
        tabs.clear("1001", true);
        tabs.clear("1001", false);
        tabs.insert(mine, "1001", true);
        tabs.insert(all, "1001", false);
    }

    @Test
    public void addedChannelIsStoredOnLeaving() {
        ChannelActivity page = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) page.findViewById(R.id.recy);
        // Laying out the grid creates the view holders that the click below needs.
        SignedIn.layOut(grid);
        // rows: my header, 推荐, 科技, more header, 财经
        assertEquals(5, grid.getAdapter().getItemCount());

        // Position 4 is 财经, the only channel under the second header.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        page.finish();

        ArrayList<InfoTab> stored = InfoTabDbClient.get(app, "1001").select("1001", true);
        // The stored list of the user's channels now has three entries, with the added channel
        // last.
        assertEquals(3, stored.size());
        assertEquals("3", stored.get(2).getChannelid());
    }
}
