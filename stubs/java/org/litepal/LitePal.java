// Stand-in for LitePal's static entry point (org.litepal.LitePal): stores entities in the app's
// SQLite database, one table per class (see tablemanager.Connector and crud.TableMap).
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.TableMap;
import org.litepal.tablemanager.Connector;

public class LitePal {

    /** Called once from the Application; everything else needs it. */
    public static void initialize(Context context) {
        Connector.initialize(context);
    }

    /** conditions[0] is the where clause with ? placeholders, the rest are its values. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** sql[0] is the statement, the rest are the values for its placeholders. */
    public static Cursor findBySQL(String... sql) {
        if (sql == null || sql.length == 0) {
            return null;
        }
        return Connector.getDatabase().rawQuery(sql[0], TableMap.args(sql));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = Connector.getDatabase(modelClass);
        return db.delete(TableMap.of(modelClass).table, TableMap.clause(conditions), TableMap.args(conditions));
    }
}
