package org.lanvavo.dingoa.infostream.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.InfoNews;
import org.lanvavo.dingoa.entity.InfoTab;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.infostream.adapter.NewsAdapter;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A news channel's list: pulling it down runs the fragment's refresh listener, which asks for the
 * newest recommendations and puts them above the ones already shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class InfoListFragmentTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\"}")));
    }

    private void news(String id, String title, long createtime) {
        backend.put("news", "{\"id\":\"" + id + "\",\"channel\":\"2\",\"type\":\"article\",\"source_type\":\"0\","
                + "\"title\":\"" + title + "\",\"pic\":[],\"createtime\":" + createtime + "}");
    }

    private InfoListFragment channel() {
        InfoListFragment fragment = new InfoListFragment();
        Bundle args = new Bundle();
        args.putParcelable("infoTab", new InfoTab("2", "管理", 1));
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    @Test
    public void pullingDownPutsTheNewestRecommendationsOnTop() {
        news("n1", "季度复盘怎么开", 1714500000L);
        InfoListFragment fragment = channel();
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        final List<InfoNews.DataBeanX.DataBean> shown = ((NewsAdapter) list.getAdapter()).getData();
        backend.await("the first page", () -> shown.size() == 1);

        news("n2", "新人第一周", 1714600000L);
        SignedIn.drag(fragment.getView().findViewById(R.id.refreshLayout), 300);
        backend.await("the refreshed list", () -> shown.size() == 2);

        assertEquals("新人第一周", shown.get(0).getTitle());
        assertEquals("季度复盘怎么开", shown.get(1).getTitle());
        List<Backend.Request> sent = backend.requests("flow/index/recommendV2");
        assertEquals(2, sent.size());
        assertEquals("0", sent.get(1).params.get("flag"));
        assertEquals("1", sent.get(1).params.get("page"));
        assertEquals("2", sent.get(1).params.get("channel"));
        assertEquals("1001", sent.get(1).params.get("user_id"));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPagesWhetherFullOrEmpty() {
        news("n1", "第1篇", 1714500001L);
        RecyclerView list = (RecyclerView) channel().getView().findViewById(R.id.recyclerview);
        List<InfoNews.DataBeanX.DataBean> shown = ((NewsAdapter) list.getAdapter()).getData();
        backend.await("the first page", () -> shown.size() == 1);
        for (int i = 2; i <= 4; i++)
            news("n" + i, "第" + i + "篇", 1714500000L + i);

        // the page of the three newer articles, then an empty page, and the list asks again
        backend.await("two more pages", () -> {
            SignedIn.layOut(list);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return backend.requests("flow/index/recommendV2").size() == 4;
        });
        assertEquals(4, shown.size());
        assertEquals("1", backend.requests("flow/index/recommendV2").get(2).params.get("flag"));
        assertEquals("2", backend.requests("flow/index/recommendV2").get(1).params.get("page"));
    }
}
