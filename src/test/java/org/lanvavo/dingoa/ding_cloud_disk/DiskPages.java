package org.lanvavo.dingoa.ding_cloud_disk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.lanvavo.dingoa.DingdingApplication;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.activity.DingCloudDiskDetailsActivity;
import org.lanvavo.dingoa.testing.Backend;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the disk tests share: the disk screens' extras, rows and menus. */
public final class DiskPages {

    /**
     * Only static steps; never instantiated.
     */
    private DiskPages() {
    }

    /** This test's application (the Backend rule gave it the process-wide singletons anew). */
    public static DingdingApplication freshProcess() {
        return (DingdingApplication) RuntimeEnvironment.getApplication();
    }

    /** The own disk as WorkStoreActivity opens it. */
    public static Intent ownDisk(String uid) {
        // The own disk is identified by the user's id with disk type "0".
        return new Intent(RuntimeEnvironment.getApplication(), DingCloudDiskDetailsActivity.class)
                .putExtra("diskName", "个人盯盘").putExtra("diskId", uid).putExtra("folderId", "0")
                .putExtra("diskType", "0").putExtra("isMineDisk", true);
    }

    /** A company's or team's disk as WorkStoreActivity opens it. */
    public static Intent sharedDisk(String id, String type, String name, boolean admin) {
        return new Intent(RuntimeEnvironment.getApplication(), DingCloudDiskDetailsActivity.class)
                .putExtra("diskName", name + "盯盘").putExtra("diskId", id).putExtra("folderId", "0")
                .putExtra("diskType", type).putExtra("adminFlag", admin ? "1" : "0").putExtra("isMineDisk", false);
    }

    /** A file kept in the object store and listed in a folder of a disk. */
    public static void putFile(Backend backend, String id, String uid, String type, String diskId, String parent,
                               String name, String text) {
        // The file row refers to the stored object through this key, so both rows must be built
        // from the same id, uid and name.
        String key = "dingpan/" + id + "_" + uid + "_" + name;
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // Base64 lets the bytes travel inside the JSON. size counts UTF-8 bytes, so "你好" is 6, not
        // 2.
        backend.put("oss_objects", "{\"key\":\"" + key + "\",\"data\":\"" + Base64.getEncoder().encodeToString(data)
                + "\",\"size\":" + data.length + ",\"etag\":\"E" + id + "\",\"type\":\"text/plain\",\"time\":0,\"uid\":\"" + uid + "\"}");
        backend.put("disk_files", "{\"id\":\"" + id + "\",\"user_id\":\"" + uid + "\",\"disk_type\":\"" + type
                + "\",\"disk_id\":\"" + diskId + "\",\"parent_id\":\"" + parent + "\",\"type\":\"0\",\"name\":\"" + name
                + "\",\"objectkey\":\"" + key + "\",\"size\":" + data.length + ",\"time\":" + (1700000000000L + Long.parseLong(id)) + "}");
    }

    /**
     * A folder is type "1", with its name as object key and size 0; it has no object in the store.
     */
    public static void putFolder(Backend backend, String id, String uid, String type, String diskId, String parent, String name) {
        backend.put("disk_files", "{\"id\":\"" + id + "\",\"user_id\":\"" + uid + "\",\"disk_type\":\"" + type
                + "\",\"disk_id\":\"" + diskId + "\",\"parent_id\":\"" + parent + "\",\"type\":\"1\",\"name\":\"" + name
                + "\",\"objectkey\":\"" + name + "\",\"size\":0,\"time\":" + (1700000000000L + Long.parseLong(id)) + "}");
    }

    /** The row of a list that shows this name (in its view `nameId`), or null; the list is laid out first. */
    public static View row(RecyclerView list, int nameId, String name) {
        // Pending adapter updates on the main looper must land before layout, or the new rows are
        // missing.
        shadowOf(Looper.getMainLooper()).idle();
        // RecyclerView only creates children during layout. 4000 px leaves room for many rows, but
        // a row below that is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(nameId);
            if (text != null && name.equals(text.getText().toString()))
                return list.getChildAt(i);
        }
        return null;
    }

    /** Waits for the row of a disk screen's list that shows this name. */
    public static View awaitRow(Backend backend, Activity page, int listId, int nameId, String name) {
        View[] found = new View[1];
        // The condition stores each row it finds, so the row that ended the wait is returned.
        backend.await("the row " + name, () -> (found[0] = row((RecyclerView) page.findViewById(listId), nameId, name)) != null);
        return found[0];
    }

    /** Taps a view of the showing dialog that has it (the disk menu, the warning). */
    public static void tapInDialog(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        // Dialogs shown earlier may since have been dismissed, so only a showing one that has the
        // view is used.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                dialog.findViewById(id).performClick();
                // Lets whatever the click posted run before the caller checks the result.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    /** The screen an activity started last, started itself. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A null intent is checked first; the message then reports "started null".
        if (next == null || !type.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + next);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Clicks the open disk screen's title button (the manage menu). */
    public static void manage(Activity page) {
        page.findViewById(R.id.button_title_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
