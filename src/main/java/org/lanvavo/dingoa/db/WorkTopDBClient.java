package org.lanvavo.dingoa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.lanvavo.dingoa.entity.WorkTop;

/**
 * 置顶: the work items an account lit up to stay first in their list, per category. Each account
 * has its own table, "worktop" followed by its uid. All work runs under the static lock and each
 * call opens and closes the database itself.
 */
public class WorkTopDBClient extends UidTableDBClient {
	protected static final String WORKTOP = "worktop";
	private static final String DBNAME = "dingdingworktop.db";
	private static WorkTopDBClient mClient;
	private static Object lock = new Object();

	private WorkTopDBClient(Context context) {
		// With the key (id,category) an item can be lit in several categories, and lighting it
		// again in one only updates its toptime.
		super(context, DBNAME, WORKTOP, " (id integer,category integer,toptime integer,primary key(id,category))");
	}

	/**
	 * One shared instance; the uid given to each method picks the table.
	 */
	public static WorkTopDBClient get(Context context, String uid) {
		synchronized (lock) {
			if (mClient == null) {
				mClient = new WorkTopDBClient(context.getApplicationContext());
			}
			return mClient;
		}
	}

	/**
	 * Lights the item up (again, with a new time).
	 */
	public boolean insert(WorkTop top, String uid) {
		synchronized (lock) {
			boolean flag;
			SQLiteDatabase db = getWritableDatabase();
			try {
				ContentValues cv = new ContentValues();
				cv.put("id", top.id);
				cv.put("category", top.category);
				cv.put("toptime", top.toptime);
				// One row per id and category; -1 from replace becomes false.
				flag = db.replace(table(db, uid), null, cv) != -1;
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}

	/**
	 * The lit-up items of a category, the latest lit first.
	 */
	public ArrayList<WorkTop> selectTopData(String uid, int category) {
		synchronized (lock) {
			ArrayList<WorkTop> list = new ArrayList<WorkTop>();
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = null;
			try {
				// category is bound as text; SQLite converts it for the comparison with the
				// integer column, so "3" matches 3.
				c = db.rawQuery("select id,category,toptime from " + table(db, uid) + " where category=? order by toptime desc",
						new String[]{String.valueOf(category)});
				while (c.moveToNext()) {
					// Read with getLong so that toptime values beyond int range, such as
					// millisecond times, are kept whole.
					list.add(new WorkTop(c.getInt(0), c.getInt(1), c.getLong(2)));
				}
			} catch (SQLException e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return list;
		}
	}
}
