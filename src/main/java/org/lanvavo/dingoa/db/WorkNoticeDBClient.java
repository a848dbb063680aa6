package org.lanvavo.dingoa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 任务提醒: the reminders an account has set for tasks, by task id and kind ("accept": remind the
 * doer to accept the task; "remind": the task's own reminder), with the time they fire and the
 * text they show, from which the alarms are set. Each account has its own table, "worknotice"
 * followed by its uid. All work runs under the static lock and each call opens and closes the
 * database itself.
 */
public class WorkNoticeDBClient extends UidTableDBClient {
	protected static final String WORKNOTICE = "worknotice";
	public static final String ACCEPT = "accept";
	public static final String REMIND = "remind";
	private static final String DBNAME = "dingdingworknotice.db";
	private static WorkNoticeDBClient mClient;
	private static Object lock = new Object();

	/**
	 * One stored reminder.
	 */
	public static class Notice {
		public final String task_id;
		public final String type;
		public final String remind_time;
		public final String content;

		Notice(String task_id, String type, String remind_time, String content) {
			this.task_id = task_id;
			this.type = type;
			this.remind_time = remind_time;
			this.content = content;
		}
	}

	private WorkNoticeDBClient(Context context) {
		// The key (task_id,type) is what lets replace in insert overwrite the earlier reminder of
		// the same kind, so a task keeps at most one accept and one remind row.
		super(context, DBNAME, WORKNOTICE, " (task_id text,type text,remind_time text,content text,primary key(task_id,type))");
	}

	/**
	 * One shared instance; the uid given to each method picks the table.
	 */
	public static WorkNoticeDBClient get(Context context, String uid) {
		synchronized (lock) {
			if (mClient == null) {
				// The application context keeps the shared instance from holding on to the
				// activity that asked first.
				mClient = new WorkNoticeDBClient(context.getApplicationContext());
			}
			return mClient;
		}
	}

	/**
	 * Sets the task's reminder of this kind, replacing an earlier one.
	 */
	public boolean insert(String task_id, String type, String remind_time, String content, String uid) {
		// Every method holds the same lock from open to close, so one call's close cannot shut the
		// database under another call of this client.
		synchronized (lock) {
			boolean flag;
			SQLiteDatabase db = getWritableDatabase();
			try {
				ContentValues cv = new ContentValues();
				cv.put("task_id", task_id);
				cv.put("type", type);
				cv.put("remind_time", remind_time);
				cv.put("content", content);
				// replace drops the row with the same task_id and type and inserts the new one;
				// its -1 on failure becomes false, like a thrown SQLException.
				flag = db.replace(table(db, uid), null, cv) != -1;
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}

	/**
	 * Every reminder, the earliest first.
	 */
	public ArrayList<Notice> select(String uid) {
		synchronized (lock) {
			ArrayList<Notice> list = new ArrayList<Notice>();
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = null;
			try {
				// remind_time is text, so this sorts by string comparison; it gives the earliest
				// first only while all values share one format and length.
				c = db.rawQuery("select task_id,type,remind_time,content from " + table(db, uid) + " order by remind_time", null);
				while (c.moveToNext()) {
					list.add(new Notice(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
				}
			} catch (SQLException e) {
			}
			// The cursor is closed on failure too; a failure returns the rows read so far, or an
			// empty list.
			if (c != null) {
				c.close();
			}
			db.close();
			return list;
		}
	}

	/**
	 * Drops the accept reminder of the task; true when there was one.
	 */
	public boolean delete_accept(String uid, String task_id) {
		synchronized (lock) {
			boolean has = false;
			SQLiteDatabase db = getWritableDatabase();
			try {
				// String.valueOf turns a null task_id into "null", which is then bound like any
				// other id.
				has = db.delete(table(db, uid), "task_id=? and type=?", new String[]{String.valueOf(task_id), ACCEPT}) > 0;
			} catch (SQLException e) {
			}
			db.close();
			return has;
		}
	}

	/**
	 * Drops every reminder of the task; true when there was one.
	 */
	public boolean delete(String task_id, String uid) {
		synchronized (lock) {
			boolean has = false;
			SQLiteDatabase db = getWritableDatabase();
			try {
				// Removes the accept and the remind row of the task alike.
				has = db.delete(table(db, uid), "task_id=?", new String[]{String.valueOf(task_id)}) > 0;
			} catch (SQLException e) {
			}
			db.close();
			return has;
		}
	}
}
