package org.lanvavo.dingoa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brirobex.share.entity.Recent;

import java.util.ArrayList;

/**
 * 最近联系: the people and groups an account recently picked, opened or wrote to, listed first when
 * sharing. Each account has its own table, "recent" followed by its uid, with one row per person
 * or group; picking it again only moves it up. All work runs under the static lock and each call
 * opens and closes the database itself.
 */
public class RecentDbClient extends UidTableDBClient {
	protected static final String RECENT = "recent";
	private static final String DBNAME = "dingdingrecent.db";
	/**
	 * One row per (id, bgroup), so a person and a group with the same id are separate rows.
	 */
	private static final String CREATETABLE = " (id text,bgroup integer,nickname text,avatar text,usercode text,mobile text,"
			+ "short_name text,group_type integer,time integer,primary key(id,bgroup))";
	private static RecentDbClient mClient;
	private static Object lock = new Object();

	private RecentDbClient(Context context) {
		super(context, DBNAME, RECENT, CREATETABLE);
	}

	/**
	 * One shared instance; the uid given to each method picks the table.
	 */
	public static RecentDbClient get(Context context, String uid) {
		synchronized (lock) {
			if (mClient == null) {
				mClient = new RecentDbClient(context.getApplicationContext());
			}
			return mClient;
		}
	}

	public static boolean inserRecent(Context context, Recent recent, String uid) {
		return get(context, uid).insert(recent, uid);
	}

	public static boolean inserRecent(Context context, ArrayList<Recent> recents, String uid) {
		boolean flag = true;
		for (Recent recent : recents) {
			// Each insert opens and closes the database on its own. &= lets the loop go on after a
			// failure and returns false if any insert failed.
			flag &= get(context, uid).insert(recent, uid);
		}
		return flag;
	}

	/**
	 * Puts the person or group first, with its latest name and avatar.
	 */
	public boolean insert(Recent recent, String uid) {
		synchronized (lock) {
			boolean flag;
			SQLiteDatabase db = getWritableDatabase();
			try {
				ContentValues cv = new ContentValues();
				cv.put("id", recent.getId());
				cv.put("bgroup", recent.isBgroup() ? 1 : 0);
				cv.put("nickname", recent.getNickname());
				cv.put("avatar", recent.getAvatar());
				cv.put("usercode", recent.getUsercode());
				cv.put("mobile", recent.getMobile());
				cv.put("short_name", recent.getShort_name());
				cv.put("group_type", recent.getGroup_type());
				// The current time makes this row sort first in select().
				cv.put("time", System.currentTimeMillis());
				// The old row with the same id and bgroup is replaced, so no duplicates build up.
				flag = db.replace(table(db, uid), null, cv) != -1;
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}

	/**
	 * The recent people and groups, the latest first.
	 */
	public ArrayList<Recent> select(String uid) {
		synchronized (lock) {
			ArrayList<Recent> list = new ArrayList<Recent>();
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = null;
			try {
				c = db.rawQuery("select id,nickname,avatar,usercode,mobile,short_name,group_type,bgroup from "
						+ table(db, uid) + " order by time desc,rowid desc", null);
				while (c.moveToNext()) {
					list.add(new Recent(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
							c.getString(5), c.getInt(6), c.getInt(7) == 1));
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

	/**
	 * Every row is read just to test whether there are none.
	 */
	public boolean isEmpty(String uid) {
		return select(uid).isEmpty();
	}
}
