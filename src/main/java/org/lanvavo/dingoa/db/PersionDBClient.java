/*
 * Keeps the contact list in one SQLite table through a single shared helper. Every method takes
 * the static lock, opens the writable database, reruns the create-if-missing statement and closes
 * the database before returning, so calls never overlap and no connection stays open between them.
 * Failures are caught and turned into false, null or an empty list rather than thrown.
 */
package org.lanvavo.dingoa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.lanvavo.dingoa.entity.SimpleUser;

/**
 * Local copy of the signed-in user's contacts (workmates and friends, get_workmate_data). There
 * is one table, "persion", keyed by the contact's id; it is emptied when another account logs in.
 * All work runs under the static lock and each call opens and closes the database itself.
 */
public class PersionDBClient extends SQLiteOpenHelper {
	private static final String DBNAME = "dingdingpersion.db";
	private static final String TABLE = "persion";
	/**
	 * Run in onCreate and again before each operation; "if not exists" makes the repeat a no-op
	 * when the table is already there.
	 */
	private static final String CREATETABLE = "create table if not exists " + TABLE
			+ " (client_id text primary key,usercode text,nickname text,charindex text,mobile text,"
			+ "avatar text,avatar_large text,is_activated integer,note_nickname text,user_nickname text,"
			+ "job text,company text,is_added integer,city_name text)";
	private static PersionDBClient mClient;
	private static Object lock = new Object();

	private PersionDBClient(Context context) {
		// Schema version 1; onUpgrade does nothing.
		super(context, DBNAME, null, 1);
	}

	public static PersionDBClient get(Context context) {
		synchronized (lock) {
			if (mClient == null) {
				// Holding the application context keeps the shared instance from pinning an
				// activity.
				mClient = new PersionDBClient(context.getApplicationContext());
			}
			return mClient;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATETABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private ContentValues values(SimpleUser user) {
		ContentValues cv = new ContentValues();
		cv.put("client_id", user.getClient_id());
		cv.put("usercode", user.getusercode());
		cv.put("nickname", user.getNickname());
		cv.put("charindex", user.getCharindex());
		cv.put("mobile", user.getmobile());
		cv.put("avatar", user.getAvatar());
		cv.put("avatar_large", user.getAvatar_large());
		cv.put("is_activated", user.getis_activated());
		cv.put("note_nickname", user.getnote_nickname());
		cv.put("user_nickname", user.getuser_nickname());
		cv.put("job", user.getjob());
		cv.put("company", user.getcompany());
		cv.put("is_added", user.getis_added());
		cv.put("city_name", user.getcity_name());
		return cv;
	}

	private SimpleUser read(Cursor c) {
		// Column indexes follow CREATETABLE: 0 is client_id through 12 is_added. Column 13,
		// city_name, is not a constructor argument and is set through setback.
		SimpleUser user = new SimpleUser(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
				c.getString(4), c.getString(5), c.getString(6), c.getInt(7), c.getString(8), c.getString(9),
				c.getString(10), c.getString(11), c.getInt(12));
		user.setback(c.getString(13));
		return user;
	}

	/**
	 * Stores the contacts in one transaction; a contact already stored is replaced.
	 */
	public boolean insert(ArrayList<SimpleUser> users) {
		synchronized (lock) {
			// A null or empty list returns false before the database is opened.
			if (users == null || users.size() == 0) {
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(CREATETABLE);
			db.beginTransaction();
			try {
				for (SimpleUser user : users) {
					// Keyed by the client_id primary key. If the list holds the same id twice, the
					// later entry wins. A replaced row is deleted and reinserted with a new rowid,
					// so in select() it moves to the end.
					db.replace(TABLE, null, values(user));
				}
				// The batch commits in endTransaction only when this mark was reached.
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				db.endTransaction();
				db.close();
				return false;
			}
			db.endTransaction();
			db.close();
			return true;
		}
	}

	/**
	 * Every contact, in the order they were stored; an empty list when there are none.
	 */
	public ArrayList<SimpleUser> select() {
		synchronized (lock) {
			ArrayList<SimpleUser> list = new ArrayList<SimpleUser>();
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			try {
				db.execSQL(CREATETABLE);
				// rowid order is storage order, so a contact replaced by insert counts as the
				// newest.
				cursor = db.rawQuery("select * from " + TABLE + " order by rowid", null);
				while (cursor.moveToNext()) {
					list.add(read(cursor));
				}
			} catch (SQLException e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}
	}

	/**
	 * The contact with this id, or null.
	 */
	public SimpleUser getuserbyuid(String uid) {
		synchronized (lock) {
			SimpleUser user = null;
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			try {
				db.execSQL(CREATETABLE);
				cursor = db.rawQuery("select * from " + TABLE + " where client_id=?", new String[]{String.valueOf(uid)});
				// client_id is the primary key, so at most one row matches.
				if (cursor.moveToFirst()) {
					user = read(cursor);
				}
			} catch (SQLException e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return user;
		}
	}

	/**
	 * Rewrites the stored contact with the user's id; a contact not stored is not added.
	 */
	public boolean update(SimpleUser user) {
		synchronized (lock) {
			boolean flag;
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.execSQL(CREATETABLE);
				// update returns the number of rows changed; an id that is not stored gives 0, so
				// the result is false.
				flag = db.update(TABLE, values(user), "client_id=?", new String[]{user.getClient_id()}) > 0;
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}

	/**
	 * Removes the contact with this client_id. The result is true even when no row matched; it is
	 * false only when an SQLException is thrown.
	 */
	public boolean delete(String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.execSQL(CREATETABLE);
				db.delete(TABLE, "client_id=?", new String[]{String.valueOf(uid)});
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}

	/**
	 * Removes every contact.
	 */
	public void clear() {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.execSQL(CREATETABLE);
				// A null where clause deletes every row but keeps the table.
				db.delete(TABLE, null, null);
			} catch (SQLException e) {
			}
			db.close();
		}
	}
}
