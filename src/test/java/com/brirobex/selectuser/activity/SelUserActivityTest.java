package com.brirobex.selectuser.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;

import com.brirobex.selectuser.SelectUserHolder;
import com.brirobex.selectuser.entity.DdCommonOption;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.entity.User;
import org.lanvavo.dingoa.testing.WorkSession;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The new pickers hand back what was picked: users ticked in the member list (as the report's cc
 * picker opens it, with the members handed over through SelectUserHolder), and an option.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DingdingApplication.class)
public class SelUserActivityTest {

    private final DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();

    @Test
    public void tickedUsersAreHandedBack() throws Exception {
        // The signed-in user 1001 is not one of the members offered.
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\"}")));
        ArrayList<DdUser> members = new ArrayList<DdUser>();
        members.add(new DdUser("1002", "李四", ""));
        members.add(new DdUser("1003", "王五", ""));
        members.add(new DdUser("1005", "孙七", ""));
        // Members travel through the SelectUserHolder singleton, not the intent. It is shared by
        // the whole process, so each test sets it again.
        SelectUserHolder.getInstance().setData(new ArrayList<DdGroup>(), members);
        // These are the extras the report's cc picker passes.
        Intent intent = new Intent(app, SelUserActivity.class).putExtra("maxnum", 2000)
                .putExtra("sel_group", false).putExtra("force_multisel", true).putExtra("titlestr", "抄送人");
        SelUserActivity picker = Robolectric.buildActivity(SelUserActivity.class, intent).setup().get();
        // Idling lets the list fill before its rows are clicked.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) picker.findViewById(R.id.teammember_listview);
        // Rows 0 and 2 are ticked, so 1003 is left out.
        WorkSession.row(list, 0).findViewById(R.id.showlay).performClick();
        WorkSession.row(list, 2).findViewById(R.id.showlay).performClick();
        picker.findViewById(R.id.confirm_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<DdUser> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("sel_users");
        assertEquals(2, picked.size());
        assertEquals("1002", picked.get(0).getUid());
        // The picked users come back in list order, not click order.
        assertEquals("1005", picked.get(1).getUid());
    }

    @Test
    public void aUserWhoseCodeEndsInALetterIsShownAndTicked() throws Exception {
        app.setUser(new User(new JSONObject("{\"uid\":\"1001\",\"nickname\":\"张三\"}")));
        ArrayList<DdUser> members = new ArrayList<DdUser>();
        // The display name is the third argument; "lisi" is the second.
        members.add(new DdUser("1002", "lisi", "李四", "", "", "", "", "", "", ""));
        SelectUserHolder.getInstance().setData(new ArrayList<DdGroup>(), members);
        Intent intent = new Intent(app, SelUserActivity.class).putExtra("maxnum", 2000)
                .putExtra("sel_group", false).putExtra("force_multisel", true).putExtra("titlestr", "抄送人");
        SelUserActivity picker = Robolectric.buildActivity(SelUserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WorkSession.row((RecyclerView) picker.findViewById(R.id.teammember_listview), 0).findViewById(R.id.showlay).performClick();
        RecyclerView picked = (RecyclerView) picker.findViewById(R.id.id_recyclerview);
        // The strip of picked users holds exactly the one ticked entry.
        assertEquals(1, picked.getAdapter().getItemCount());
        // The picked entry is found by its display name.
        WorkSession.rowWith(picked, "李四");
    }

    /**
     * DdCommonOption is built through its CREATOR. The writes must match the order it reads: an
     * int id, the name, a string, then two ints.
     */
    private static DdCommonOption option(int id, String name) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString("");
        parcel.writeInt(0);
        parcel.writeInt(0);
        // Reading starts where the position points, so it is rewound to 0 after writing.
        parcel.setDataPosition(0);
        DdCommonOption option = DdCommonOption.CREATOR.createFromParcel(parcel);
        // The option has already been read out, so the parcel can go back to the pool.
        parcel.recycle();
        return option;
    }

    @Test
    public void aTappedOptionIsHandedBack() {
        ArrayList<DdCommonOption> options = new ArrayList<DdCommonOption>();
        options.add(option(1, "事假"));
        options.add(option(2, "病假"));
        Intent intent = new Intent(app, SelCommenListActivity.class).putExtra("titlestr", "请假类型")
                .putParcelableArrayListExtra("ddCommonOptions", options);
        SelCommenListActivity picker = Robolectric.buildActivity(SelCommenListActivity.class, intent).setup().get();

        RecyclerView list = (RecyclerView) picker.findViewById(R.id.teammember_listview);
        // Tapping a row returns at once; no confirm button is needed.
        WorkSession.row(list, 1).findViewById(R.id.showlay).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Row 1 is "病假", the second option added.
        assertEquals("病假", ((DdCommonOption) shadowOf(picker).getResultIntent().getParcelableExtra("sel_option")).getName());
    }
}
