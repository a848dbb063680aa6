/*
 * Keeps per-user application lists in one SQLite file, with one table per user named "app" plus
 * the uid, so uid "42" gives table "app42". get hands out one shared instance. insert, select and
 * clear each hold the static lock, point the shared tableName field at the given uid, open the
 * database, run their SQL and close it again. insert makes the user's table when needed and adds
 * the rows in one transaction; clear drops the table so the next insert starts empty.
 */
package org.lanvavo.dingoa.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingoa.entity.App;

public class AppDbClient extends SQLiteOpenHelper {

	/**
	 * 多应用列表表名
	 */
	protected static final String APP = "app";

	/**
	 * 数据库名称
	 */
	private static final String DBNAME = "dingdingapps.db";

	/**
	 * Static, so all callers share it; it also guards the tableName field that each method
	 * rewrites.
	 */
	private static Object lock = new Object();

	private static AppDbClient mClient;
	private static Context mContext;

	String tableName = APP;

	String myuid;

	private AppDbClient(Context context, String uid) {
		super(context, DBNAME, null, 1);
		myuid = uid;
	}

	/**
	 * Only the first call builds the instance; later calls return it and ignore their uid, though
	 * each still replaces the stored context.
	 */
	public static AppDbClient get(Context context, String uid) {
		AppDbClient db = null;
		mContext = context;
		if (mClient == null) {
			db = new AppDbClient(context, uid);
			mClient = db;
		} else {
			db = mClient;
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created, so only the first instance's uid gets
		// its table here; other users' tables come from insert.
		tableName = APP + myuid;
		StringBuilder sql = new StringBuilder();
		sql.append("create table ");
		sql.append(tableName);
		sql.append(" (");
		sql.append("id text,");
		sql.append("name text,");
		sql.append("type text,");
		sql.append("icon text,");
		sql.append("url text");
		sql.append(")");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 插入应用信息
	 * 
	 * @param apps
	 * @param uid
	 * @return
	 */
	public boolean insert(List<App> apps, String uid) {
		synchronized (lock) {
			boolean flag = true;
			// Null or empty input counts as success and never opens the database.
			if (apps == null || apps.size() == 0) {
				return flag;
			}
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = APP + uid;
			StringBuilder builder = null;
			try {
				builder = new StringBuilder();
				builder.append("create table ");
				builder.append(tableName);
				builder.append(" (");
				builder.append("id text,");
				builder.append("name text,");
				builder.append("type text,");
				builder.append("icon text,");
				builder.append("url text");
				builder.append(")");
				// Plain "create table" fails when the table already exists (the first uid's is made
				// in onCreate); the rows then go into the existing table, so callers must clear the
				// uid before inserting again to avoid duplicate rows.
				db.execSQL(builder.toString());
			} catch (SQLException e) {
				// 表已存在时照常插入
			}
			db.beginTransaction();
			// If any row fails, the transaction ends without being marked successful, so every row
			// already added in this call is rolled back and false is returned.
			for (App app : apps) {
				try {
					builder = null;
					builder = new StringBuilder();
					builder.append("insert into ");
					builder.append(tableName);
					builder.append("(id,name,type,icon,url) values (?,?,?,?,?)");
					db.execSQL(
							builder.toString(),
							new Object[] { app.getApp_id(),
									app.getApp_name(), app.getType(),
									app.getIcon(), app.getUrl() });
				} catch (SQLException e) {
					// 处理事务执行失败
					db.endTransaction();
					db.close();
					return !flag;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			return true;
		}
	}

	/**
	 * 查找指定用户的应用列表
	 * 
	 * @param uid
	 * @return
	 */
	public ArrayList<App> select(String uid) {
		synchronized (lock) {
			Cursor cursor = null;
			ArrayList<App> apps = null;
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = APP + uid;
			StringBuilder sql = new StringBuilder();
			try {
				sql = null;
				sql = new StringBuilder();
				sql.append("select * from ");
				sql.append(tableName);
				cursor = db.rawQuery(sql.toString(), null);
				// A missing table throws and the exception is swallowed below, so both an empty
				// and a missing table give null, not an empty list.
				if (cursor != null && cursor.getCount() > 0) {
					apps = new ArrayList<App>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						// Columns come back in creation order id, name, type, icon, url, so index
						// 1 (name) is passed before index 0 (id).
						apps.add(new App(cursor.getString(1), cursor
								.getString(0), cursor.getString(2), cursor
								.getString(3), cursor.getString(4)));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
			return apps;
		}
	}

	/**
	 * 删除所有应用数据
	 */
	public void clear(String uid) {
		synchronized (lock) {
			StringBuilder builder = null;
			SQLiteDatabase db = this.getWritableDatabase();
			tableName = APP + uid;
			try {
				builder = new StringBuilder();
				// With "if exists", clearing a uid that has no table does nothing.
				builder.append("drop table if exists ");
				builder.append(tableName);
				db.execSQL(builder.toString());
			} catch (SQLiteException e) {
				// 处理SQL执行异常
			} catch (SQLException e2) {
				// 一般不抛出该异常
			}
			db.close();
		}
	}

}
