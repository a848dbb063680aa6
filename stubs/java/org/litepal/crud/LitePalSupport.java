// Stand-in for LitePal's entity base class (org.litepal.crud.LitePalSupport): save() inserts the
// object as a row of its class's table (or rewrites its row once saved), updateAll() rewrites the
// matching rows with the fields that were set, delete() removes the saved row.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

public class LitePalSupport {

    /** Row id once saved or read back; 0 while unsaved. */
    transient long baseObjId;

    public boolean save() {
        try {
            TableMap map = TableMap.of(getClass());
            SQLiteDatabase db = Connector.getDatabase(getClass());
            ContentValues values = map.values(this, false);
            if (baseObjId > 0 && db.update(map.table, values, TableMap.ID + " = ?",
                    new String[]{String.valueOf(baseObjId)}) > 0) {
                return true;
            }
            long id = db.insert(map.table, null, values);
            if (id <= 0) {
                return false;
            }
            baseObjId = id;
            map.setId(this, id);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Writes the fields that hold a value other than their type's default (null, 0, false) into
     * every row matching conditions (all rows when none are given); returns the rows changed.
     */
    public int updateAll(String... conditions) {
        TableMap map = TableMap.of(getClass());
        ContentValues values = map.values(this, true);
        if (values.size() == 0) {
            return 0;
        }
        return Connector.getDatabase(getClass()).update(map.table, values, TableMap.clause(conditions),
                TableMap.args(conditions));
    }

    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        TableMap map = TableMap.of(getClass());
        // Only this row is removed here, while LitePal also deletes the rows associated with it.
        int rows = Connector.getDatabase(getClass()).delete(map.table, TableMap.ID + " = ?",
                new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }
}
