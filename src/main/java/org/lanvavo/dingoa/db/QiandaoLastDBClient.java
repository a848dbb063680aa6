package org.lanvavo.dingoa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.lanvavo.dingoa.entity.LastSign;

/**
 * 最近签到: per group, the latest sign-in message (who signed in) until the team's sign-in list is
 * opened; and the sign-in notices already counted as unread (by work id). Each account has its
 * own tables, "qdlast" and "qdnotice" followed by its uid; the account is the one given to the
 * last get(). All work runs under the static lock and each call opens and closes the database
 * itself.
 */
public class QiandaoLastDBClient extends SQLiteOpenHelper {
	protected static final String QDLAST = "qdlast";
	protected static final String QDNOTICE = "qdnotice";
	private static final String DBNAME = "dingdingqiandao.db";
	private static QiandaoLastDBClient mClient;
	private static Object lock = new Object();
	private String myuid;

	private QiandaoLastDBClient(Context context) {
		super(context, DBNAME, null, 1);
	}

	public static QiandaoLastDBClient get(Context context, String uid) {
		synchronized (lock) {
			if (mClient == null) {
				mClient = new QiandaoLastDBClient(context.getApplicationContext());
			}
			// This sets the account for the shared instance. Anyone already holding it now uses
			// this uid's tables.
			mClient.myuid = uid;
			return mClient;
		}
	}

	/**
	 * No tables are made here. lastTable() and noticeTable() create each account's tables on first
	 * use.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private String lastTable(SQLiteDatabase db) {
		String tableName = QDLAST + myuid;
		// groupid is the primary key, so one latest sign-in is kept per group.
		db.execSQL("create table if not exists " + tableName + " (groupid integer primary key,usernickname text,uid text)");
		return tableName;
	}

	private String noticeTable(SQLiteDatabase db) {
		String tableName = QDNOTICE + myuid;
		// workid is the primary key, so a notice is stored once.
		db.execSQL("create table if not exists " + tableName + " (workid text primary key)");
		return tableName;
	}

	/**
	 * Keeps message as the group's latest sign-in, by uid. Returns true when that changed what was
	 * stored, false when the same message was already there or the write failed.
	 */
	public boolean insert(int groupid, String message, String uid) {
		synchronized (lock) {
			boolean changed = false;
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = null;
			try {
				String tableName = lastTable(db);
				c = db.rawQuery("select usernickname,uid from " + tableName + " where groupid=?",
						new String[]{String.valueOf(groupid)});
				// String.valueOf turns a null message or uid into "null". A stored NULL never
				// equals that text, so a null value is always written again and reported as
				// changed.
				boolean same = c.moveToFirst() && String.valueOf(message).equals(c.getString(0))
						&& String.valueOf(uid).equals(c.getString(1));
				if (!same) {
					ContentValues cv = new ContentValues();
					cv.put("groupid", groupid);
					cv.put("usernickname", message);
					cv.put("uid", uid);
					// Overwrites the row for this groupid.
					changed = db.replace(tableName, null, cv) != -1;
				}
			} catch (SQLException e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return changed;
		}
	}

	/**
	 * The group's latest sign-in, or null when none is kept.
	 */
	public LastSign selectLastName(int groupid) {
		synchronized (lock) {
			LastSign last = null;
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = null;
			try {
				c = db.rawQuery("select usernickname,uid from " + lastTable(db) + " where groupid=?",
						new String[]{String.valueOf(groupid)});
				if (c.moveToFirst()) {
					// LastSign gets the group id back as text.
					last = new LastSign(String.valueOf(groupid), c.getString(0), c.getString(1));
				}
			} catch (SQLException e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return last;
		}
	}

	/**
	 * Forgets the group's latest sign-in, once its list was looked at.
	 */
	public void delete(int groupid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				// Deleting a group that is not kept changes nothing.
				db.delete(lastTable(db), "groupid=?", new String[]{String.valueOf(groupid)});
			} catch (SQLException e) {
			}
			db.close();
		}
	}

	/**
	 * workid must not be null: SQLiteDatabase rejects a null bind argument with
	 * IllegalArgumentException, and only SQLException is caught.
	 */
	public boolean has_notice(String workid) {
		synchronized (lock) {
			boolean has = false;
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = null;
			try {
				c = db.rawQuery("select workid from " + noticeTable(db) + " where workid=?", new String[]{workid});
				has = c.moveToFirst();
			} catch (SQLException e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return has;
		}
	}

	public void insert_notice(String workid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				ContentValues cv = new ContentValues();
				cv.put("workid", workid);
				// Storing a workid that is already counted leaves one row.
				db.replace(noticeTable(db), null, cv);
			} catch (SQLException e) {
			}
			db.close();
		}
	}

	/**
	 * Forgets the counted notices, once they were read.
	 */
	public void clear_notice() {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.delete(noticeTable(db), null, null);
			} catch (SQLException e) {
			}
			db.close();
		}
	}
}
