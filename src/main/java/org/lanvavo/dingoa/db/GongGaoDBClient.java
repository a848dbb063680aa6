package org.lanvavo.dingoa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.lanvavo.dingoa.entity.GongGao;

/**
 * The team announcements an account received in chat, kept for the group chat banner and the
 * message list. Each account has its own table, "gonggao" followed by its uid, keyed by the
 * announcement id. All work runs under the static lock and each call opens and closes the
 * database itself.
 */
public class GongGaoDBClient extends UidTableDBClient {
	protected static final String GONGGAO = "gonggao";
	private static final String DBNAME = "dingdinggonggao.db";
	/**
	 * This is only the column list. It starts with a space so it can follow a table name.
	 */
	private static final String CREATETABLE = " (id integer primary key,workgroup_id text,create_uid text,title text,"
			+ "content text,create_nickname text,create_time text,is_read text,read_num text,c_time integer)";
	private static GongGaoDBClient mClient;
	private static Object lock = new Object();

	private GongGaoDBClient(Context context) {
		super(context, DBNAME, GONGGAO, CREATETABLE);
	}

	/**
	 * One shared instance; the uid given to each method picks the table.
	 */
	public static GongGaoDBClient get(Context context, String uid) {
		synchronized (lock) {
			if (mClient == null) {
				// The application context is kept, so the shared instance holds on to no activity.
				mClient = new GongGaoDBClient(context.getApplicationContext());
			}
			return mClient;
		}
	}

	/**
	 * Stores the announcement; one with the same id is replaced.
	 */
	public boolean insert(GongGao gg, String uid) {
		synchronized (lock) {
			boolean flag;
			SQLiteDatabase db = getWritableDatabase();
			try {
				ContentValues cv = new ContentValues();
				cv.put("id", gg.getid());
				cv.put("workgroup_id", gg.getworkgroup_id());
				cv.put("create_uid", gg.getcreate_uid());
				cv.put("title", gg.gettitle());
				cv.put("content", gg.getcontent());
				cv.put("create_nickname", gg.getcreate_nickname());
				cv.put("create_time", gg.getcreate_time());
				cv.put("is_read", gg.getis_read());
				cv.put("read_num", gg.getread_num());
				cv.put("c_time", gg.getc_time());
				// A row with the same id is deleted and the new one inserted, so every column
				// takes the new values.
				flag = db.replace(table(db, uid), null, cv) != -1;
			} catch (SQLException e) {
				flag = false;
			}
			// The database is closed before each return; the next call opens it again.
			db.close();
			return flag;
		}
	}

	private ArrayList<GongGao> query(String uid, String where, String[] args) {
		synchronized (lock) {
			ArrayList<GongGao> list = new ArrayList<GongGao>();
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = null;
			try {
				// id is an integer primary key and so is the rowid. Ordering by rowid therefore
				// sorts by announcement id.
				c = db.query(table(db, uid), null, where, args, null, null, "rowid");
				// Columns are read by position and must follow the order in CREATETABLE.
				while (c.moveToNext()) {
					list.add(new GongGao(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
							c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getLong(9)));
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
	 * Every stored announcement, in the order stored; the last is the newest.
	 */
	public ArrayList<GongGao> select(String uid) {
		return query(uid, null, null);
	}

	/**
	 * The announcements of one group, in the order stored; the last is the newest.
	 */
	public ArrayList<GongGao> selectbygroup(String uid, String workgroup_id) {
		// A null workgroup_id is sent as the text "null".
		return query(uid, "workgroup_id=?", new String[]{String.valueOf(workgroup_id)});
	}
}
