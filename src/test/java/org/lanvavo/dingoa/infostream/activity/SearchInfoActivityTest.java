/*
 * Checks the news search page against the Backend rule. setUp signs in user 1001 and stores two
 * news rows whose titles and tags differ. open() builds the page with two hot words. The test
 * checks the hint, runs a search through the keyboard action and opens the page again on the same
 * backend, where the search just made must have been kept for the 热门搜索 section to show.
 */
package org.lanvavo.dingoa.infostream.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Searching the news from the list's search box: the hot words come along, a keyword typed finds
 * the news that carry it, and what people searched shows under "热门搜索" next time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class SearchInfoActivityTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WorkSession.signIn(backend, "1001");
        // The two rows differ in tag, 复盘 against 入职, so a search for 复盘 can be seen to match n1
        // and leave n2 out.
        backend.put("news", "{\"id\":\"n1\",\"channel\":\"1\",\"type\":\"article\",\"source_type\":\"0\",\"title\":\"季度复盘怎么开\","
                + "\"tags\":[\"复盘\"],\"pic\":[],\"createtime\":1714500000}");
        backend.put("news", "{\"id\":\"n2\",\"channel\":\"2\",\"type\":\"article\",\"source_type\":\"0\",\"title\":\"新人第一周\","
                + "\"tags\":[\"入职\"],\"pic\":[],\"createtime\":1714400000}");
    }

    private SearchInfoActivity open() {
        Intent intent = new Intent(app, SearchInfoActivity.class)
                .putExtra("hotwords", new ArrayList<String>(Arrays.asList("复盘", "入职")));
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before findViewById is called.
        return Robolectric.buildActivity(SearchInfoActivity.class, intent).setup().get();
    }

    @Test
    public void aKeywordFindsTheNewsAndBecomesAHotSearch() {
        SearchInfoActivity page = open();
        View root = page.getWindow().getDecorView();
        // The hint is expected to be the first hot word of the extra list, 复盘 here.
        assertEquals("复盘", ((EditText) page.findViewById(R.id.edit_txt)).getHint().toString());
        ((EditText) page.findViewById(R.id.edit_txt)).setText("复盘");
        ((EditText) page.findViewById(R.id.edit_txt)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNotNull(SignedIn.shown(backend, root, "季度复盘怎么开"));
        assertNull(SignedIn.text(root, "新人第一周"));

        // The second page is built on the same app and backend, so the section can only appear if
        // the first search was stored.
        View again = open().getWindow().getDecorView();
        assertNotNull(SignedIn.shown(backend, again, "热门搜索"));
    }
}
