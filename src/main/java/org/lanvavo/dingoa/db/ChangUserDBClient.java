package org.lanvavo.dingoa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.lanvavo.dingoa.entity.SimpleUser;

/**
 * 常用联系人: the people an account writes to, counted each time a private message is sent. Each
 * account has its own table, "changuser" followed by its uid, keyed by the contact's id. All work
 * runs under the static lock and each call opens and closes the database itself.
 */
public class ChangUserDBClient extends UidTableDBClient {
	protected static final String CHANGUSER = "changuser";
	private static final String DBNAME = "dingdingchanguser.db";
	/**
	 * client_id is the key replace overwrites on. select reads columns by index 0–8, so this order
	 * must stay.
	 */
	private static final String CREATETABLE = " (client_id text primary key,usercode text,nickname text,charindex text,"
			+ "mobile text,avatar text,avatar_large text,is_activated integer,note_nickname text,num integer,time integer)";
	private static ChangUserDBClient mClient;
	private static Object lock = new Object();

	private ChangUserDBClient(Context context) {
		super(context, DBNAME, CHANGUSER, CREATETABLE);
	}

	/**
	 * One shared instance; the uid given to each method picks the table.
	 */
	public static ChangUserDBClient get(Context context, String uid) {
		synchronized (lock) {
			if (mClient == null) {
				mClient = new ChangUserDBClient(context.getApplicationContext());
			}
			return mClient;
		}
	}

	/**
	 * Counts one more message to the user: a new contact starts at 1, a known one is raised by one;
	 * both get the current time and the user's latest names and avatar.
	 */
	public boolean insert(SimpleUser user, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			try {
				String tableName = table(db, uid);
				int num = 0;
				// The count is read first because replace deletes and rewrites the whole row.
				// Without this read num would reset.
				cursor = db.rawQuery("select num from " + tableName + " where client_id=?", new String[]{user.getClient_id()});
				if (cursor.moveToFirst()) {
					num = cursor.getInt(0);
				}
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
				// A new contact goes from 0 to 1, and a contact at 3 goes to 4.
				cv.put("num", num + 1);
				// Milliseconds break ties between contacts with equal counts in select.
				cv.put("time", System.currentTimeMillis());
				// replace returns -1 when the row could not be written.
				flag = db.replace(tableName, null, cv) != -1;
			} catch (SQLException e) {
				flag = false;
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return flag;
		}
	}

	/**
	 * The account's frequent contacts, most written to first (then most recent); at most limit of
	 * them, all when limit is 0.
	 */
	public ArrayList<SimpleUser> select(String uid, int limit) {
		synchronized (lock) {
			ArrayList<SimpleUser> list = new ArrayList<SimpleUser>();
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			try {
				String tableName = table(db, uid);
				cursor = db.query(tableName, null, null, null, null, null, "num desc,time desc",
						limit > 0 ? String.valueOf(limit) : null);
				while (cursor.moveToNext()) {
					list.add(new SimpleUser(cursor.getString(0), cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
							cursor.getInt(7), cursor.getString(8)));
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

	public boolean delete(String client_id, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			try {
				// A null client_id is passed as the text "null".
				db.delete(table(db, uid), "client_id=?", new String[]{String.valueOf(client_id)});
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
}
