package org.lanvavo.dingoa.schoolCollege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.FirstPageActivity;
import org.lanvavo.dingoa.activity.SchoolHomePageActivity;
import org.lanvavo.dingoa.qyxy.SchoolCoursePlayerActivity;
import org.lanvavo.dingoa.schoolCollege.activity.CollegeSearchCourseActivity;
import org.lanvavo.dingoa.schoolCollege.activity.CourseTypeListActivity;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The college tab: the index's groups are filled from the stand-in's subjects and courses; a
 * course opens the player, a subject sold in the buy area opens the college home page; search
 * finds courses by a hot tag; a category lists its subjects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class CollegeTabTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
    private FirstPageActivity page;

    @Before
    public void setUp() throws Exception {
        WorkSession.signIn(backend, "1002");
        Intent intent = new Intent(app, FirstPageActivity.class).putExtra("toCollege", true);
        page = Robolectric.buildActivity(FirstPageActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        SignedIn.shown(backend, root, "开短会");
    }

    @Test
    public void aRecommendedCourseOpensThePlayer() {
        SignedIn.tap(SignedIn.text(page.getWindow().getDecorView(), "开短会"));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(SchoolCoursePlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("501", started.getStringExtra("cId"));
    }

    @Test
    public void aSubjectInTheBuyAreaOpensTheCollegeHomePage() {
        SignedIn.tap(SignedIn.text(page.getWindow().getDecorView(), "营销年卡"));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(SchoolHomePageActivity.class.getName(), started.getComponent().getClassName());
        SchoolHomePageActivity home = Robolectric.buildActivity(SchoolHomePageActivity.class, started).setup().get();
        View root = home.getWindow().getDecorView();
        SignedIn.shown(backend, root, "热门课程");
        assertNotNull(SignedIn.text(root, "营销年卡"));
    }

    @Test
    public void searchFindsTheCoursesOfAHotTag() {
        page.findViewById(R.id.collegeSearch).performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        CollegeSearchCourseActivity search = Robolectric.buildActivity(CollegeSearchCourseActivity.class, started).setup().get();
        View root = search.getWindow().getDecorView();
        SignedIn.shown(backend, root, "效率");
        SignedIn.text(root, "效率").performClick();
        SignedIn.shown(backend, root, "时间管理");
        assertNotNull(SignedIn.text(root, "高效会议"));
        assertEquals("效率", backend.requests("system_service.php?action=college_search_tag").get(0).params.get("tag"));
    }

    @Test
    public void aCategoryListsItsSubjects() {
        RecyclerView types = (RecyclerView) page.findViewById(R.id.collegeTitleTypeRv);
        SignedIn.layOut(page.getWindow().getDecorView());
        types.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(2, started.getIntExtra("selectedPos", 0));
        CourseTypeListActivity list = Robolectric.buildActivity(CourseTypeListActivity.class, started).setup().get();
        View root = list.getWindow().getDecorView();
        SignedIn.shown(backend, root, "营销年卡");
        assertNotNull(SignedIn.text(root, "¥199/年"));
        assertEquals(null, SignedIn.text(root, "管理者的第一课"));
    }

    /** At the end of the list the next page of courses is asked for, not the first again. */
    @Test
    public void theEndOfTheListAsksForTheNextPageOfCourses() {
        XRecyclerView list = (XRecyclerView) page.findViewById(R.id.list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        SignedIn.layOut(page.getWindow().getDecorView());
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        backend.await("the next page", () -> backend.requests("system_service.php?action=college_competitive_new").size() == 2);
        assertEquals("2", backend.requests("system_service.php?action=college_competitive_new").get(1).params.get("page"));
    }
}
