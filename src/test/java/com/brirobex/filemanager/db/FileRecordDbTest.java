package com.brirobex.filemanager.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brirobex.filemanager.RecentFileRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The file manager's recent-file list: per-user tables, newest first, one row per name. */
@RunWith(RobolectricTestRunner.class)
public class FileRecordDbTest {

    @Test
    public void recentFilesAreKeptPerUserNewestFirstAndOncePerName() {
        Context context = RuntimeEnvironment.getApplication();
        // The instance is obtained for user "7", yet every call still passes the user id.
        FileRecordDb db = FileRecordDb.getInstance(context, "7");

        assertTrue(db.insertRecord(true, new RecentFileRecord("/sdcard/a.doc", 100L), "7"));
        assertTrue(db.insertRecord(true, new RecentFileRecord("/sdcard/b.xls", 300L), "7"));
        // A second insert with the same name is refused even with a newer timestamp. The stored
        // row keeps 100, as checked below.
        assertFalse("a name is stored once", db.insertRecord(true, new RecentFileRecord("/sdcard/a.doc", 500L), "7"));

        ArrayList<RecentFileRecord> mine = db.queryRecords(true, "7");
        assertEquals(2, mine.size());
        // Ordered newest first: 300 comes before 100.
        assertEquals("/sdcard/b.xls", mine.get(0).getName());
        assertEquals(100L, mine.get(1).getTimestamp());

        // An empty list comes back as null, not as an empty ArrayList.
        assertNull("another user's list is apart", db.queryRecords(true, "8"));
        assertNull("local files are apart from recent files", db.queryRecords(false, "7"));

        // replaceRecords keeps rows absent from the given list. b.xls survives, so one row remains
        // after a.doc is deleted.
        assertTrue(db.replaceRecords(true, new ArrayList<>(Arrays.asList(new RecentFileRecord("/sdcard/a.doc", 900L))), "7"));
        // a.doc is now first because its timestamp 900 is newer than 300.
        assertEquals("/sdcard/a.doc", db.queryRecords(true, "7").get(0).getName());
        assertTrue(db.delete(true, "/sdcard/a.doc", "7"));
        assertEquals(1, db.queryRecords(true, "7").size());
    }
}
