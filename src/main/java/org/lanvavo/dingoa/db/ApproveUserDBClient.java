/*
 * Stores approval users as rows of a single approveuser table in approve.db, each row holding uid,
 * name, group id, group name and approval type. insert, delete and update write through
 * getWritableDatabase, and query and queryData read through getReadableDatabase. queryData filters
 * by group id and approval type and builds ApproveSaveUser objects. Of these methods, only insert
 * closes the database after its work.
 */
package org.lanvavo.dingoa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingoa.entity.ApproveSaveUser;

public class ApproveUserDBClient extends SQLiteOpenHelper {

	private static final String DB_NAME = "approve.db"; // 数据库名
	private static final int VERSION = 1; // 数据库的版本号
	// 创建 approveuser 表，_id为主键
	private static final String CREATE_TBL = "create table "
			+ "approveuser"
			+ "(_id integer primary key autoincrement,"
			+ "uid text, uname text, groupid text, groupname text, approvetype text" + ")";

	private static final String TABLE_NAME = "approveuser";
	
	/**
	 * Set only in onCreate, so it holds a handle only when this instance created the database
	 * file.
	 */
	private SQLiteDatabase db;

	public ApproveUserDBClient(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public ApproveUserDBClient(Context context, String name, int version) {
        this(context, name, null, version);
    }
     
    public ApproveUserDBClient(Context context) {
        // Uses the default file name and version 1, so onCreate runs only when approve.db does not
        // exist yet.
        this(context, DB_NAME, null, VERSION);
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		System.out.println("Create Database");
		db.execSQL(CREATE_TBL);//创建approveuser表

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only logs, so the schema stays as it is.
		System.out.println("update Database");

	}

	// 添加一条记录
	public void insert(ContentValues values)
	{
		SQLiteDatabase db = getWritableDatabase(); //获取数据库对象
		db.insert(TABLE_NAME, null, values); //插入数据
		db.close(); //关闭数据库
	}
	
	// 删除一条记录
	public void delete(String groupId, String approveType)
	{
		SQLiteDatabase db = getWritableDatabase();
		// Removes every row matching both the group id and the approval type, not just one, and
		// leaves the database open.
		db.delete(TABLE_NAME, "groupid = ? and approvetype = ?", new String[]{groupId, approveType});
	}
	
	// 修改一条记录/更新一条记录
	public void update(ContentValues values, String whereClause, String[] whereArgs)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_NAME, values, whereClause, whereArgs);
	}
	
	// 查询
	public Cursor query()
	{
		SQLiteDatabase db = getReadableDatabase();
		// Covers all rows and columns; the caller owns the cursor and must close it.
		Cursor cursor = db.query(TABLE_NAME, null, null,
				null, null, null, null, null); //返回Cursor对象
		return cursor;
	}
	
	//查询群成员数据
	public List<ApproveSaveUser> queryData(String groupId, String approveType){
		List<ApproveSaveUser> usersList = new ArrayList<ApproveSaveUser>();
		ApproveSaveUser approveSaveUser = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, "groupid = ? and approvetype = ?",
				new String[]{groupId, approveType}, null, null, null, null); //返回Cursor对象
		// Columns are looked up by name, so their order in CREATE_TBL does not matter here; when
		// no row matches, the list comes back empty.
		while(cursor.moveToNext()){
			String uid = cursor.getString(cursor.getColumnIndex("uid"));
			String userName = cursor.getString(cursor.getColumnIndex("uname"));
			String groupIdTmp = cursor.getString(cursor.getColumnIndex("groupid"));
			String groupName = cursor.getString(cursor.getColumnIndex("groupname"));
			String approveTypeTmp = cursor.getString(cursor.getColumnIndex("approvetype"));
			approveSaveUser = new ApproveSaveUser(uid, userName, groupIdTmp, groupName, approveTypeTmp);
			usersList.add(approveSaveUser);
		}
		return usersList;
	}

	//关闭数据库
		@Override
		public void close(){
			// Closes only the handle saved in onCreate; if this instance never created the
			// database, nothing is closed.
			if(db != null){
				db.close();
			}
		}
}
