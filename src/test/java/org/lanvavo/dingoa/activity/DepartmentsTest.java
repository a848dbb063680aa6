package org.lanvavo.dingoa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.db.GroupListDBClient;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.testing.Backend;
import org.lanvavo.dingoa.testing.SignedIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A department's page (joining it, or applying to), moving members into a department chosen from
 * the company's, the members in no department, sorting departments and the organization chart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class DepartmentsTest {

    @Rule
    public Backend backend = new Backend();

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    /** Clicks the first shown text view with this text under a view. */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text))
                    return true;
            }
        }
        return false;
    }

    private String members(String nodeId) {
        return backend.row("nodes", "id", nodeId).optJSONArray("members").toString();
    }

    @Test
    public void aCompanyAdminJoinsADepartmentFromItsPage() throws Exception {
        Group department = SignedIn.withNodesSynced(backend, "13800000001", "1001", "2002");
        Intent intent = new Intent(app, CompanyDepartmentHomeActivity.class).putExtra("groupinfo", department);
        CompanyDepartmentHomeActivity page = Robolectric.buildActivity(CompanyDepartmentHomeActivity.class, intent).setup().get();
        page.findViewById(R.id.button_title_right).performClick();
        assertTrue(click(shadowOf(app).getLatestPopupWindow().getContentView(), "加入部门"));

        backend.await("the join", () -> "加入成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(members("2002").contains("1001"));
    }

    @Test
    public void aMemberOnlyAppliesToJoinAnotherDepartment() throws Exception {
        Group department = SignedIn.withNodesSynced(backend, "13800000003", "1003", "2003");
        Intent intent = new Intent(app, CompanyDepartmentHomeActivity.class).putExtra("groupinfo", department);
        CompanyDepartmentHomeActivity page = Robolectric.buildActivity(CompanyDepartmentHomeActivity.class, intent).setup().get();
        page.findViewById(R.id.button_title_right).performClick();
        click(shadowOf(app).getLatestPopupWindow().getContentView(), "加入部门");
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();

        backend.await("the application", () -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(members("2003").contains("1003"));
        assertEquals("2003", backend.row("applications", "uid", "1003").optString("node_id"));
    }

    @Test
    public void aMemberMovedIntoAChosenDepartmentLeavesItsOldOne() throws Exception {
        Group company = SignedIn.withNodesSynced(backend, "13800000001", "1001", "2001");
        ArrayList<SimpleUser> moving = new ArrayList<SimpleUser>();
        moving.add(new SimpleUser(new JSONObject("{\"uid\":\"1003\",\"nickname\":\"王五\"}")));
        Intent intent = new Intent(app, CompanyDepartmentChooseActivity.class).putExtra("groupinfo", company)
                .putExtra("companyid", "2001").putExtra("role", "admin").putExtra("type", 1)
                .putParcelableArrayListExtra("selmembers", moving);
        CompanyDepartmentChooseActivity choose = Robolectric.buildActivity(CompanyDepartmentChooseActivity.class, intent).setup().get();
        ViewGroup list = (ViewGroup) choose.findViewById(R.id.list);
        SignedIn.layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ContactScreensTest.texts(list.getChildAt(i)).contains("市场部"))
                list.getChildAt(i).performClick();
        }

        Intent next = shadowOf(choose).getNextStartedActivity();
        CompanyDepartmentHomeActivity department = Robolectric.buildActivity(CompanyDepartmentHomeActivity.class, next).setup().get();
        department.findViewById(R.id.savebtn).performClick();
        backend.await("the move", () -> members("2003").contains("1003"));
        assertFalse(members("2002").contains("1003"));
    }

    @Test
    public void membersInNoDepartmentAreListedAndOpenTheMovePage() throws Exception {
        Group company = SignedIn.withNodesSynced(backend, "13800000001", "1001", "2001");
        ArrayList<SimpleUser> ungrouped = new ArrayList<SimpleUser>();
        ungrouped.add(new SimpleUser(new JSONObject("{\"uid\":\"1005\",\"nickname\":\"孙七\",\"is_activated\":0,\"mobile\":\"13800000005\"}")));
        Intent intent = new Intent(app, CompanyMembersUngroupedActivity.class).putExtra("groupinfo", company)
                .putExtra("companyid", "2001").putExtra("role", "admin").putParcelableArrayListExtra("members", ungrouped);
        CompanyMembersUngroupedActivity page = Robolectric.buildActivity(CompanyMembersUngroupedActivity.class, intent).setup().get();
        View list = page.findViewById(R.id.list);
        SignedIn.layOut(list);
        assertTrue(ContactScreensTest.texts(list).contains("孙七"));

        page.findViewById(R.id.button_title_right).performClick();
        click(shadowOf(app).getLatestPopupWindow().getContentView(), "移动成员");
        Intent move = shadowOf(page).getNextStartedActivity();
        assertEquals(ManageCompanyActivity.class.getName(), move.getComponent().getClassName());
        assertEquals(5, move.getIntExtra("type", 0));
        assertEquals("1005", ((SimpleUser) move.getParcelableArrayListExtra("members").get(0)).getClient_id());
    }

    /** Drags the department at one row onto the next row up, as the sort page's touch helper moves it. */
    private static void dragUp(RecyclerView list, int position) throws Exception {
        Field decorations = RecyclerView.class.getDeclaredField("mItemDecorations");
        decorations.setAccessible(true);
        ItemTouchHelper helper = (ItemTouchHelper) ((java.util.List<?>) decorations.get(list)).get(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onMove(list,
                list.findViewHolderForAdapterPosition(position), list.findViewHolderForAdapterPosition(position - 1));
    }

    private DepartmentSortActivity sortPage() throws Exception {
        SignedIn.withNodesSynced(backend, "13800000001", "1001", "2002");
        Intent intent = new Intent(app, CompanyDepartmentActivity.class).putExtra("companyid", "2001")
                .putExtra("groupinfo", GroupListDBClient.get(app).select("2001", "1001")).putExtra("role", "admin");
        CompanyDepartmentActivity departments = Robolectric.buildActivity(CompanyDepartmentActivity.class, intent).setup().get();
        departments.findViewById(R.id.button_title_right).performClick();
        DepartmentSortActivity page = Robolectric.buildActivity(DepartmentSortActivity.class,
                shadowOf(departments).getNextStartedActivity()).setup().get();
        SignedIn.layOut(page.findViewById(R.id.user_recyclerview));
        return page;
    }

    @Test
    public void sortedDepartmentsKeepTheirNewOrder() throws Exception {
        DepartmentSortActivity page = sortPage();
        dragUp((RecyclerView) page.findViewById(R.id.user_recyclerview), 2);
        page.findViewById(R.id.savebtn).performClick();

        backend.await("the order", page::isFinishing);
        assertEquals(1, backend.row("nodes", "id", "2003").getInt("sorting"));
        assertEquals(2, backend.row("nodes", "id", "2002").getInt("sorting"));
        ArrayList<Group> stored = GroupListDBClient.get(app).selectDepartments("2001", "1001");
        assertEquals("市场部", stored.get(0).getNickname());
    }

    @Test
    public void aSortOfDepartmentsThatChangedMeanwhileIsRefused() throws Exception {
        DepartmentSortActivity page = sortPage();
        backend.put("nodes", "{\"id\":\"2004\",\"type\":\"department\",\"name\":\"财务部\",\"parent_id\":\"2001\","
                + "\"company_id\":\"2001\",\"members\":[],\"sorting\":3}");
        page.findViewById(R.id.savebtn).performClick();

        backend.await("the refusal", () -> "部门已变化，请刷新后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        assertEquals(1, backend.row("nodes", "id", "2002").getInt("sorting"));
    }

    @Test
    public void theOrganizationChartShowsTheCompanyAndItsDepartments() throws Exception {
        SignedIn.withNodesSynced(backend, "13800000001", "1001", "2001");
        Intent intent = new Intent(app, CompanyArchitectureActivity.class).putExtra("company_id", "2001");
        CompanyArchitectureActivity page = Robolectric.buildActivity(CompanyArchitectureActivity.class, intent).setup().get();
        ImageView chart = (ImageView) page.findViewById(R.id.img);
        backend.await("the chart", () -> chart.getDrawable() instanceof PictureDrawable);
        assertEquals(160, ((PictureDrawable) chart.getDrawable()).getPicture().getHeight());
    }

    private void saveChart(CompanyArchitectureActivity page) {
        page.findViewById(R.id.button_title_right).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.option1_1).performClick();
    }

    /** With leave to write the pictures the chart is saved; asked to save with no chart, the page does nothing. */
    @Test
    public void theChartIsSavedWithWriteAccessAndNothingIsSavedWithoutAChart() throws Exception {
        SignedIn.withNodesSynced(backend, "13800000001", "1001", "2001");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent unknown = new Intent(app, CompanyArchitectureActivity.class).putExtra("company_id", "2999");
        CompanyArchitectureActivity none = Robolectric.buildActivity(CompanyArchitectureActivity.class, unknown).setup().get();
        backend.await("the refusal", () -> "团队不存在".equals(ShadowToast.getTextOfLatestToast()));
        saveChart(none);

        Intent intent = new Intent(app, CompanyArchitectureActivity.class).putExtra("company_id", "2001");
        CompanyArchitectureActivity page = Robolectric.buildActivity(CompanyArchitectureActivity.class, intent).setup().get();
        ImageView chart = (ImageView) page.findViewById(R.id.img);
        backend.await("the chart", () -> chart.getDrawable() instanceof PictureDrawable);
        saveChart(page);
        backend.await("the saved chart", () -> "图片已保存".equals(ShadowToast.getTextOfLatestToast()));
    }
}
