/*
 * Robolectric tests of the news side of FirstPageActivity, signed in as user 1001. setUp puts two
 * articles of channel 1 on the Backend before each test. myChannels replaces the user's stored
 * channel list, and newsTab opens the page with the toInfo extra and keeps it in page. Text is
 * found through the SignedIn helpers, and steps that follow server work wait with backend.await.
 */
package org.lanvavo.dingoa.infostream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.db.InfoTabDbClient;
import org.lanvavo.dingoa.entity.InfoTab;
import org.lanvavo.dingoa.infostream.activity.ChannelActivity;
import org.lanvavo.dingoa.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.dingoa.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The news tab: each of my channels is a tab over its list, the search box hints the channel's
 * hot word; "not interested" takes an item off the list and the server recommends it no more; a
 * channel added on the channel page becomes a tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class NewsTabTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
    private FirstPageActivity page;

    @Before
    public void setUp() throws Exception {
        WorkSession.signIn(backend, "1001");
        // Article n1 has the tags 复盘 and 会议. The test reads the first tag from the list.
        backend.put("news", "{\"id\":\"n1\",\"channel\":\"1\",\"type\":\"article\",\"source_type\":\"0\",\"title\":\"季度复盘怎么开\","
                + "\"author_id\":\"a1\",\"tags\":[\"复盘\",\"会议\"],\"pic\":[],\"createtime\":1714500000}");
        backend.put("news", "{\"id\":\"n2\",\"channel\":\"1\",\"type\":\"article\",\"source_type\":\"0\",\"title\":\"新人第一周\","
                + "\"author_id\":\"a2\",\"tags\":[\"入职\"],\"pic\":[],\"createtime\":1714400000}");
    }

    /** my channels, as signing in stores them */
    private void myChannels(InfoTab... tabs) {
        // The true flag selects the user's own channels, the list the channel page also writes
        // with true; clearing first leaves only the tabs given.
        InfoTabDbClient.get(app, "1001").clear("1001", true);
        InfoTabDbClient.get(app, "1001").insert(new ArrayList<InfoTab>(Arrays.asList(tabs)), "1001", true);
    }

    private FirstPageActivity newsTab() {
        // The toInfo extra opens the page on the news side instead of the default tab.
        page = Robolectric.buildActivity(FirstPageActivity.class,
                new Intent(app, FirstPageActivity.class).putExtra("toInfo", true)).setup().get();
        return page;
    }

    private TextView shown(String text) {
        return SignedIn.shown(backend, page.getWindow().getDecorView(), text);
    }

    @Test
    public void aNewsItemRefusedLeavesTheListAndIsNotRecommendedAgain() {
        myChannels(new InfoTab("1", "推荐", 0), new InfoTab("2", "管理", 1));
        newsTab();
        assertNotNull(shown("管理"));
        View row = shown("季度复盘怎么开");
        assertNotNull(shown("复盘"));

        // Climbs from the title to the row view directly under the RecyclerView, because the close
        // icon belongs to the row, not to the title.
        View item = row;
        while (item.getParent() instanceof View && !(item.getParent() instanceof RecyclerView))
            item = (View) item.getParent();
        item.findViewById(R.id.iv_close).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_nointerest).performClick();
        // The dislike is stored on the server as a news_dislikes row whose item_id is the refused
        // article.
        backend.await("the dislike", () -> backend.rows("news_dislikes").size() == 1);
        assertEquals("n1", backend.rows("news_dislikes").get(0).optString("item_id"));
        // The item leaves the list at once, without waiting for a reload.
        assertNull(SignedIn.text(page.getWindow().getDecorView(), "季度复盘怎么开"));

        // A newer article is added, then the tab tagged 0 is tapped to load the list again; n1
        // must not come back in it.
        backend.put("news", "{\"id\":\"n3\",\"channel\":\"1\",\"type\":\"article\",\"source_type\":\"0\",\"title\":\"周报写什么\","
                + "\"pic\":[],\"createtime\":1714600000}");
        page.findViewById(R.id.info_tab_lay).findViewWithTag(0).performClick();
        assertNotNull(shown("周报写什么"));
        assertNull(SignedIn.text(page.getWindow().getDecorView(), "季度复盘怎么开"));
    }

    @Test
    public void aChannelAddedIsATab() {
        // nothing stored yet: the channel page asks the server for mine and the others
        InfoTabDbClient.get(app, "1001").clear("1001", true);
        // The false flag clears the stored list of other channels as well.
        InfoTabDbClient.get(app, "1001").clear("1001", false);
        newsTab();
        page.findViewById(R.id.info_tab_edit).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, started).setup().get();
        RecyclerView grid = (RecyclerView) channels.findViewById(R.id.recy);
        backend.await("my channels and the others", () -> {
            SignedIn.layOut(channels.getWindow().getDecorView());
            return grid.getAdapter() != null && grid.getAdapter().getItemCount() == 7;
        });
        // rows: my header, 推荐, 管理, 职场, more header, 科技, 财经
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        // Leaving the channel page stores the list, and idling the main looper lets the news page
        // rebuild its tabs before the checks.
        channels.finish();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNotNull(shown("科技"));
        // 职场 comes from the server's channel list, and 科技 is the channel just added.
        assertNotNull(shown("职场"));
    }

    @Test
    public void aNewsItemOpensItsPageWhoseAuthorCanBeFollowed() throws Exception {
        myChannels(new InfoTab("1", "推荐", 0));
        newsTab();
        SignedIn.tap(shown("新人第一周"));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(InfoStreamWebActivity.class.getName(), started.getComponent().getClassName());
        InfoStreamWebActivity reader = Robolectric.buildActivity(InfoStreamWebActivity.class, started).setup().get();
        WebView web = reader.getWebView();
        // The loaded page carries n2's id and its author a2.
        assertEquals("http://web.example/inforflow/informationFlow/v7/articleDetail/articleDetail.html?id=n2&author_id=a2&media=0",
                shadowOf(web).getLastLoadedUrl());

        // Simulates the page calling the app bridge with the author's id, which must start the
        // author's media page with that id.
        SignedIn.pageCalls(web, "h5MediaOpenPersonVC", "{\"detailid\":\"a2\"}");
        Intent author = shadowOf(reader).getNextStartedActivity();
        assertEquals(PersonalMediaActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("a2", author.getStringExtra("userid"));
    }
}
