/*
 * Stores upload records for cloud-disk files in one SQLite table, with rows matched by objectKey
 * when they are updated or deleted. The shared instance from get opens uploadfile.db. insert
 * writes the first row with the uid, the path, the key and a Gson-serialised bundle, and update
 * later fills in the sizes and status flags. select rebuilds UploadFileData objects for one uid
 * and sorts them newest first by the bundle's upload_time. The write methods all take the public
 * static lock obj.
 */
package org.lanvavo.dingoa.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.lanvavo.dingoa.ding_cloud_disk.service.UploadFileData;
import org.lanvavo.dingoa.util.GsonUtil;

/**
 * 上传云盘文件db
 */
public class UploadFileDBClient extends SQLiteOpenHelper {

	private static final String DBNAME = "uploadfile.db";

	protected static final String UPLOADFILE = "uploadfile";

	private static UploadFileDBClient mClient;

	private static Context mContext;
	/**
	 * Public, so code outside this class can hold the same monitor as insert, update, delete and
	 * deleteAll.
	 */
	public  static Object obj = new Object();

	String namestr = UPLOADFILE;
	String uid;

	private UploadFileDBClient(Context context,String uid) {
		super(context, DBNAME, null, 1);
		this.uid = uid;
	}

	/**
	 * Returns the one process-wide instance. The uid from the first call is the one kept, and
	 * later uids are ignored; only the context reference is replaced on each call.
	 */
	public static UploadFileDBClient get(Context context,String uid) {
		mContext = context;
		if (mClient == null) {
			mClient = new UploadFileDBClient(context, uid);
		}
		return mClient;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here is the index order select reads, from uid at 0 to bundle at 7.
		String sql = "create table "
				+ namestr
				+ " (uid text, filepath text, objectKey text, totelsize integer, currentsize integer, isfailure integer, issuccess integer, bundle text)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Leaves totelsize, currentsize, isfailure and issuccess NULL for update to fill later.
	 * Returns false only when execSQL throws.
	 */
	public boolean insert(UploadFileData data, String uid) {
		synchronized (obj) {
			boolean success = true;
			SQLiteDatabase db = getWritableDatabase();
			try {
				String dataStr = GsonUtil.toJson(data.bundle);
				db.execSQL("insert into "
						+ namestr
						+ "(uid,filepath,objectKey,bundle) values (?,?,?,?)",
						new Object[] { uid, data.filePath, data.objectKey,
								dataStr });
			} catch (SQLException e) {
				Log.d("Guoxin", "insert:" + e.getMessage());
				success = false;
			}
			return success;
		}

	}

	public boolean update(UploadFileData data, int isfailure, int issuccess) {
		synchronized (obj) {
			boolean success = true;
			SQLiteDatabase db = getWritableDatabase();
			String dataStr = GsonUtil.toJson(data.bundle);

			// Matches on objectKey alone, so every row with that key is rewritten whatever its
			// uid. objectKey appears twice in bindArgs: once as the new value and once for the
			// where clause.
			String sql = "update "
					+ namestr
					+ " set filepath=?,objectKey=?,totelsize=?,currentsize=?,isfailure=?,issuccess=?,bundle=? where objectKey=?";
			Object[] bindArgs = new Object[] { data.filePath, data.objectKey,
					data.totel, data.progress, isfailure, issuccess, dataStr,
					data.objectKey };
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException e) {
				Log.d("Guoxin", "update:" + e.getMessage());
				success = false;
			}
			return success;
		}
	}

	public boolean delete(UploadFileData data) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.execSQL("delete from " + namestr + " where objectKey=?",
						new Object[] { data.objectKey });
			} catch (SQLException e) {
				Log.d("Guoxin", "delete:" + e.getMessage());
				return false;
			}
			return true;
		}
	}
	public boolean deleteAll() {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.execSQL("delete from " + namestr );
			} catch (SQLException e) {
				Log.d("Guoxin", "delete:" + e.getMessage());
				return false;
			}
			return true;
		}
	}


	/**
	 * Returns null, not an empty list, when the uid has no rows or the query throws. Rows are read
	 * by column index in the schema order.
	 */
	public List<UploadFileData> select(String uid) {

		ArrayList<UploadFileData> userlist = null;
		Cursor cursor = null;
		SQLiteDatabase db = getWritableDatabase();
		try {
			cursor = db.rawQuery("select * from " + namestr + " where uid=?",
					new String[] { String.valueOf(uid) });
			if (cursor == null || cursor.getCount() <= 0) {
				userlist = null;
			} else {
				userlist = new ArrayList<UploadFileData>();
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					UploadFileData data = new UploadFileData();
					data.uid = cursor.getString(0);
					data.filePath = cursor.getString(1);
					data.objectKey = cursor.getString(2);

					data.totel = cursor.getInt(3);
					data.progress = cursor.getInt(4);
					data.isFailure = cursor.getInt(5);
					data.isSuccess = cursor.getInt(6);
					data.bundle = GsonUtil.toMap(cursor.getString(7));
					userlist.add(data);
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Log.d("Guoxin", e.getMessage());
		}

		// Sorting runs outside the try, so an exception from the comparator reaches the caller.
		if (userlist != null && !userlist.isEmpty()) {
			sortDatas(userlist);
		}
		return userlist;

	}

	/**
	 * Orders rows newest first by reading upload_time from each bundle as epoch milliseconds. For
	 * example, lhs 1000 and rhs 2000 gives 1, which places rhs ahead. Every bundle must hold
	 * upload_time as a decimal string, or parseLong throws.
	 */
	private void sortDatas(ArrayList<UploadFileData> datas) {
		Collections.sort(datas, new Comparator<UploadFileData>() {
			@Override
			public int compare(UploadFileData lhs, UploadFileData rhs) {
				Date d1 = new Date(Long.parseLong(lhs.bundle.get("upload_time")));
				Date d2 = new Date(Long.parseLong(rhs.bundle.get("upload_time")));
				return d2.after(d1) ? 1 : -1;
			}

		});
	}

	/**
	 * Closes the helper's database. Any later method reopens it through getWritableDatabase.
	 */
	public void closeDB() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.close();
		} catch (Exception e) {
			Log.d("Guoxin", "closeDB" + e.getMessage());
		}
	}
}
