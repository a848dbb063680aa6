package org.lanvavo.dingoa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.lanvavo.dingoa.entity.Approve;

/**
 * Local copy of the approvals an account sent or handled, so the approval history shows without
 * the network and only newer ones are fetched (by the latest deal time). Each account has its own
 * table, "approve" followed by its uid, keyed by the approval id. All work runs under the static
 * lock and each call opens and closes the database itself.
 */
public class ApproveDBClient extends UidTableDBClient {
	protected static final String APPROVE = "approve";
	private static final String DBNAME = "dingdingapprove.db";
	/**
	 * select_nodel reads columns by index 0–17 in this order, matching the Approve constructor.
	 * Reordering columns breaks reading.
	 */
	private static final String CREATETABLE = " (id integer primary key,post_uid text,approve_status text,title text,"
			+ "post_nickname text,create_time text,deal_time text,is_delete integer,status integer,do_uid text,"
			+ "do_nickname text,do_user_num integer,content text,is_filed integer,filed_time text,copy_from_uid text,"
			+ "copy_nickname text,ma_id text)";
	private static ApproveDBClient mClient;
	private static Object lock = new Object();

	private ApproveDBClient(Context context) {
		super(context, DBNAME, APPROVE, CREATETABLE);
	}

	/**
	 * One shared instance; the uid given to each method picks the table.
	 */
	public static ApproveDBClient get(Context context, String uid) {
		synchronized (lock) {
			if (mClient == null) {
				// Only the application context is kept, since the instance is static. uid is not
				// used here.
				mClient = new ApproveDBClient(context.getApplicationContext());
			}
			return mClient;
		}
	}

	/**
	 * Stores the approvals in one transaction; one already stored is replaced.
	 */
	public boolean replace(ArrayList<Approve> approves, String uid) {
		synchronized (lock) {
			// Null or empty input returns false without opening the database.
			if (approves == null || approves.size() == 0) {
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			String tableName = table(db, uid);
			db.beginTransaction();
			try {
				for (Approve a : approves) {
					ContentValues cv = new ContentValues();
					cv.put("id", a.getId());
					cv.put("post_uid", a.getpost_uid());
					cv.put("approve_status", a.getapprove_status());
					cv.put("title", a.gettitle());
					cv.put("post_nickname", a.getpost_nickname());
					cv.put("create_time", a.getcreate_time());
					cv.put("deal_time", a.getdeal_time());
					cv.put("is_delete", a.getis_delete());
					cv.put("status", a.getstatus());
					cv.put("do_uid", a.getdo_uid());
					cv.put("do_nickname", a.getdo_nickname());
					cv.put("do_user_num", a.getdo_user_num());
					cv.put("content", a.getcontent());
					cv.put("is_filed", a.getis_filed());
					cv.put("filed_time", a.getfiled_time());
					cv.put("copy_from_uid", a.getCopy_from_uid());
					cv.put("copy_nickname", a.getCopy_nickname());
					cv.put("ma_id", a.getMa_id());
					// The id primary key makes replace overwrite the whole stored row of an
					// approval already saved.
					db.replace(tableName, null, cv);
				}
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
	 * The approvals not deleted, oldest handled first.
	 */
	public ArrayList<Approve> select_nodel(String uid) {
		synchronized (lock) {
			ArrayList<Approve> list = new ArrayList<Approve>();
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = null;
			try {
				// deal_time is text, so it sorts as a string. Only rows with is_delete 0 are
				// returned.
				c = db.rawQuery("select * from " + table(db, uid) + " where is_delete=0 order by deal_time", null);
				while (c.moveToNext()) {
					list.add(new Approve(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
							c.getString(5), c.getString(6), c.getInt(7), c.getInt(8), c.getString(9), c.getString(10),
							c.getInt(11), c.getString(12), c.getInt(13), c.getString(14), c.getString(15),
							c.getString(16), c.getString(17)));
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
	 * The latest deal time stored, or "0" when the table is empty.
	 */
	public String getmaxdeal_time(String uid) {
		synchronized (lock) {
			String max = null;
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = null;
			try {
				// max() over text. On an empty table it returns one row holding NULL, which
				// becomes "0" below.
				c = db.rawQuery("select max(deal_time) from " + table(db, uid), null);
				if (c.moveToFirst()) {
					max = c.getString(0);
				}
			} catch (SQLException e) {
			}
			if (c != null) {
				c.close();
			}
			db.close();
			return max == null ? "0" : max;
		}
	}
}
