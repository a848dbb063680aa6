package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.AllUserDBClient;
import org.lanvavo.dingoa.entity.CompanyJob;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.lanvavo.dingoa.util.TempDataUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A company's positions: the list (members without one first), a new position, templates found
 * by name, deleting positions, adding and removing holders, and the read-only list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class PositionsTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    /** Signs in as the admin of company 2001, with its nodes and members synced. */
    private void signIn() throws Exception {
        SignedIn.withNodesSynced(backend, "13800000001", "1001", "2001");
        backend.await("the members", () -> !AllUserDBClient.get(app, "1001").getGroupUers_s("1001", "2001").isEmpty());
    }

    private static String rows(View list) {
        SignedIn.layOut(list);
        return ContactScreensTest.texts(list);
    }

    /** Taps the row of a recycler list that shows this text. */
    private static void tapRow(ViewGroup list, String text) {
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ContactScreensTest.texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    private String holders(String id) {
        return backend.row("positions", "id", id).optJSONArray("uids").toString();
    }

    @Test
    public void theListShowsMembersWithoutAPositionThenThePositions() throws Exception {
        signIn();
        Intent intent = new Intent(app, CompanyJobListActivity.class).putExtra("groupid", "2001");
        CompanyJobListActivity page = Robolectric.buildActivity(CompanyJobListActivity.class, intent).setup().get();
        View list = page.findViewById(R.id.list);
        backend.await("the positions", () -> rows(list).contains("后端工程师"));
        String shown = rows(list);
        assertTrue(shown, shown.indexOf("未定岗成员") < shown.indexOf("后端工程师"));
        assertTrue(shown, shown.contains("(3人)"));
        assertTrue(shown, shown.contains("(1人)"));
    }

    @Test
    public void aNewPositionIsSavedForTheCompany() throws Exception {
        signIn();
        Intent intent = new Intent(app, CompanyJobInfoActivity.class).putExtra("groupidstr", "2001").putExtra("my_admin_flag", "admin");
        CompanyJobInfoActivity page = Robolectric.buildActivity(CompanyJobInfoActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.jobname_edit)).setText("测试工程师");
        ((EditText) page.findViewById(R.id.jobdetail_edit)).setText("负责测试");
        page.findViewById(R.id.right_save).performClick();

        TextView title = (TextView) page.findViewById(R.id.title);
        backend.await("the position", () -> "岗位详情".equals(title.getText().toString()));
        assertEquals("2001", backend.row("positions", "title", "测试工程师").optString("company_id"));
    }

    @Test
    public void aTemplateFoundByNameIsPicked() throws Exception {
        signIn();
        Intent intent = new Intent(app, CompanyJobTemplateActivity.class).putExtra("groupidstr", "2001").putExtra("jobName", "工程师");
        CompanyJobTemplateActivity page = Robolectric.buildActivity(CompanyJobTemplateActivity.class, intent).setup().get();
        ViewGroup list = (ViewGroup) page.findViewById(R.id.list);
        backend.await("the templates", () -> rows(list).contains("前端工程师"));
        assertEquals(-1, rows(list).indexOf("销售经理"));

        tapRow(list, "前端工程师");
        Intent preview = shadowOf(page).getNextStartedActivity();
        CompanyJobTemplatInfoActivity info = Robolectric.buildActivity(CompanyJobTemplatInfoActivity.class, preview).setup().get();
        info.findViewById(R.id.usebtn).performClick();
        shadowOf(page).receiveResult(preview, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("前端工程师", ((CompanyJob) shadowOf(page).getResultIntent().getParcelableExtra("selTemplate")).getName());
    }

    @Test
    public void checkedPositionsAreDeleted() throws Exception {
        signIn();
        ArrayList<CompanyJob> jobs = new ArrayList<CompanyJob>();
        jobs.add(new CompanyJob(new JSONObject("{\"id\":\"601\",\"title\":\"后端工程师\",\"uids\":\"1003\"}")));
        TempDataUtil.getInstance().setCompanyJobs(jobs);
        Intent intent = new Intent(app, CompanyJobDeleteActivity.class).putExtra("company_id", "2001");
        CompanyJobDeleteActivity page = Robolectric.buildActivity(CompanyJobDeleteActivity.class, intent).setup().get();
        tapRow((ViewGroup) page.findViewById(R.id.list), "后端工程师");
        page.findViewById(R.id.deletetxt).performClick();

        backend.await("the deletion", () -> backend.row("positions", "id", "601") == null);
        assertNull(backend.row("positions", "title", "后端工程师"));
    }

    @Test
    public void holdersAreAddedAndRemoved() throws Exception {
        signIn();
        CompanyJob job = new CompanyJob(new JSONObject("{\"id\":\"601\",\"title\":\"后端工程师\",\"uids\":\"1003\"}"));
        Intent intent = new Intent(app, CompanyJobAddMemberActivity.class).putExtra("companyJob", job).putExtra("groupidstr", "2001");
        CompanyJobAddMemberActivity add = Robolectric.buildActivity(CompanyJobAddMemberActivity.class, intent).setup().get();
        tapRow((ViewGroup) add.findViewById(R.id.list), "李四");
        add.findViewById(R.id.confirm_btn).performClick();
        backend.await("the holder added", () -> holders("601").contains("1002"));

        ArrayList<SimpleUser> current = new ArrayList<SimpleUser>();
        current.add(new SimpleUser(new JSONObject("{\"uid\":\"1003\",\"nickname\":\"王五\",\"usercode\":\"100003\"}")));
        TempDataUtil.getInstance().setUserList(current);
        intent = new Intent(app, CompanyJobDelMemberActivity.class).putExtra("companyJob", job).putExtra("groupidstr", "2001");
        CompanyJobDelMemberActivity remove = Robolectric.buildActivity(CompanyJobDelMemberActivity.class, intent).setup().get();
        tapRow((ViewGroup) remove.findViewById(R.id.list), "王五");
        remove.findViewById(R.id.confirm_btn).performClick();
        // the page has the server's answer, so its toast does not land in the next test
        backend.await("the holder removed", () -> "移除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[\"1002\"]", holders("601"));
    }

    @Test
    public void theReadOnlyListShowsThePositionsHandedToIt() throws Exception {
        signIn();
        ArrayList<CompanyJob> jobs = new ArrayList<CompanyJob>();
        jobs.add(new CompanyJob(new JSONObject("{\"id\":\"601\",\"title\":\"后端工程师\",\"content\":\"负责服务端开发\"}")));
        TempDataUtil.getInstance().setCompanyJobs(jobs);
        CompanyJobInfoListActivity page = Robolectric.buildActivity(CompanyJobInfoListActivity.class).setup().get();
        assertTrue(rows(page.findViewById(R.id.list)).contains("后端工程师"));
    }
}
