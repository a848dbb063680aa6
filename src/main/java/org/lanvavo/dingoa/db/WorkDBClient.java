/*
 * Keeps per-user work items in one SQLite file, in three table groups named by a fixed prefix plus
 * the user id: a main table keyed by id, and a pending-send table and a sent table that share a
 * looser schema without a primary key. Every data method except sort_all_sent holds one static
 * lock, rebuilds the shared tableName field from its uid argument, opens a writable handle, runs
 * its statements and closes the handle before returning, so calls from different threads run one
 * at a time. Readers turn rows into WorkList objects by fixed column position, so the two schema
 * strings and the cursor indexes must stay in step. Most writes report failure as false, but the
 * sent-table upsert and update paths let statement errors escape as exceptions.
 */
package org.lanvavo.dingoa.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

import org.lanvavo.dingoa.entity.WorkList;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate for a new file and onUpgrade when the
 * stored version is below 2; both hooks only build the table for the uid the singleton was created
 * with.
 */
public class WorkDBClient extends SQLiteOpenHelper{

	/**
	 * Prefix of the main table; the full name is this prefix plus the uid, so uid 1001 gives
	 * works1001. onUpgrade drops every other table whose name starts with this prefix.
	 */
	protected static final String WORKS = "works";
	/**
	 * Prefix of the pending-send table; it does not begin with the main prefix, so the cleanup
	 * loop in onUpgrade leaves these tables in place.
	 */
	protected static final String SENDINGWORKS = "sendingworks2";
	/**
	 * Prefix of the sent table, which is created on first write using the pending-send schema; its
	 * name does not begin with the main prefix either, so upgrades keep it.
	 */
	protected static final String SENTWORKS = "sentworks";
	/**
	 * Schema for the pending-send and sent tables: 37 columns, no primary key so repeated ids are
	 * allowed, and c_time declared long. The extra title column at index 32 moves audio, duration
	 * and period_schedule_val to 33-35 and back14 to 36, and readers of these tables index the
	 * cursor to match.
	 */
	protected static final String CREATETABLE_SENDING = "(id integer,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time long,is_filed integer,filed_time text,back12 integer,back13 text,title text,audio text,duration text,period_schedule_val text,back14 text)";
	/**
	 * Schema for the main table: 36 columns with id as the integer primary key, so a plain insert
	 * fails on a repeated id and replace overwrites it. c_time is text here. Readers rely on this
	 * order: for example, index 23 is multi_task_id and 32-34 are audio, duration and
	 * period_schedule_val.
	 */
	protected static final String CREATETABLE = "(id integer primary key,workgroup_id text,post_uid text,post_nickname text, task_status text,start_time text,end_time text,second_line text,repeat_name text,content text,repeat_end_time text,do_uid text,do_nickname text,create_time text,finish_time text,attachment_type integer,sendsuccess text,is_ignore text,deal_time text,is_read text,is_delete text,multi_do_user_num integer,category text,multi_task_id integer,multi_finish_num integer,attachment_url text,remind_time text,c_time text,is_filed integer,filed_time text,back12 integer,back13 text,audio text,duration text,period_schedule_val text,back14 text)";
	/**
	 * Overwritten with the context passed to each get call.
	 */
	private static Context mContext;
	/**
	 * One file holds every user's data; users are kept apart only by the uid suffix on table
	 * names.
	 */
	private static final String DBNAME = "dingdingworksnew3.db";
	/**
	 * Lazily created single instance; see get for how the first uid sticks.
	 */
	private static WorkDBClient mClient = null;
	/**
	 * Static monitor taken by every data method, so at most one of them touches the database at a
	 * time across all threads and instances.
	 */
	private static Object lock = new Object();

	
	/**
	 * Uid fixed when the singleton is built; only onCreate and onUpgrade read it, while every data
	 * method takes its own uid.
	 */
	String myUid;
	/**
	 * Scratch table name that each data method sets while holding the lock before it builds any
	 * SQL; its value between calls carries no meaning.
	 */
	String tableName = WORKS;
	
	/**
	 * Passes database version 2; raising this number is what makes the framework call onUpgrade on
	 * existing files.
	 */
	private WorkDBClient(Context context,String uid) {
		super(context, DBNAME, null, 2);
		myUid = uid;
	}

	/**
	 * Returns one shared instance. Only the first call's uid becomes myUid, so later calls with
	 * another uid get an object whose onCreate and onUpgrade still target the first user's table.
	 */
	public static WorkDBClient get(Context context,String uid) {
		mContext = context;
		if (mClient == null ) {
			mClient = new WorkDBClient(context,uid);
		}
		return mClient;
	}
	
	/**
	 * Runs only when the file does not exist yet, from inside whichever data method first opens
	 * it. It creates the main table for the singleton's uid; other users' main tables and all
	 * pending-send and sent tables are created on demand by the write paths with create table if
	 * not exists.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		tableName = WORKS + myUid;
        db.execSQL("create table "+tableName+CREATETABLE);

	}

	/**
	 * Acts only on files at version 1: it rebuilds the singleton uid's main table in the current
	 * schema and then drops every other table whose name starts with works, which includes other
	 * users' main tables. Any other oldVersion does nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion == 1){
			tableName = WORKS + myUid;
			String temp_table = tableName+"_temp";
			boolean is_db_exist = false;
			// Scans sqlite_master for an exact name match. Without a main table for this uid there
			// is nothing to migrate, and no table is dropped either.
			Cursor allnames = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
	        while(allnames.moveToNext()){ 
	        	if(allnames.getString(0).equals(tableName)){
					is_db_exist = true;
				}
	        }
			if(is_db_exist){
				// Renames the table first, so the old rows survive while a fresh table with the
				// same name and the current schema is created.
				String alter = "alter table "+tableName+" rename to "+temp_table;
	        	db.execSQL(alter);
	        	
	        	String SQL = "create table "+tableName+CREATETABLE;
	        	db.execSQL(SQL);
	        	
	        	// Appends four empty strings to each old row, so the old table must have exactly
	        	// 32 columns in the order of the first 32 of the new schema. The new audio,
	        	// duration, period_schedule_val and back14 columns start as empty text.
	        	SQL = "insert into "+tableName+" select *,'','','','' from "+temp_table;
	        	db.execSQL(SQL);
	        	
	        	ArrayList<String> arraylist = new ArrayList<String>();
	        	// Lists the tables again after the copy. Any name starting with works, other than
	        	// the rebuilt table, is dropped. This also removes the temporary copy, because a
	        	// name such as works1001_temp begins with the same prefix.
	        	allnames = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
	        	while(allnames.moveToNext()){   
	        		String tablename = allnames.getString(0);
	        		Log.w("NoteDB", "find tablename = "+tablename);
	        		if(!tablename.equals(tableName) && tablename.startsWith(WORKS)){
	        			arraylist.add(tablename);
	        		}
	        	}
	        	if(arraylist != null && arraylist.size() > 0){
	        		for(String deltable : arraylist){
	        			Log.w("NoteDB", "del  tablename = "+deltable);
	        			SQL = "drop table "+deltable;
	        			db.execSQL(SQL);
	        		}
	        	}
			}
		}
	}

	/**
	 * Removes the main-table row with the item's id. The id is written into the SQL as quoted
	 * text, and the integer affinity of the id column turns '5' into 5 before comparing, so it
	 * still matches. Returns true even when no row matched, and false only when the statement
	 * throws, as on a missing table.
	 */
	public boolean delete(WorkList item, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			String sql = "delete from "+tableName+" where id='" + item.id + "'";
			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	/**
	 * Same as the item form but binds the id as a parameter; a string such as "5" still matches
	 * the integer key through column affinity.
	 */
	public boolean delete(String work_id, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			String sql = "delete from "+tableName+" where id=?";
			try {
				db.execSQL(sql, new Object[]{work_id});
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	
	/**
	 * Overwrites every column except id and back14 for the row whose id equals item.id. c_time
	 * takes item.current_time, back12 is reset to 0 and back13 to an empty string, so after this
	 * the row no longer matches select_bytime or select_bymul_time lookups on back13.
	 */
	public boolean update(WorkList item, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			String sql = "update "+tableName+" set workgroup_id=?,post_uid=?,post_nickname=?,task_status=?,start_time=?,end_time=?,second_line=?,repeat_name=?,content=?,repeat_end_time=?,do_uid=?,do_nickname=?,create_time=?,finish_time=?,attachment_type=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=?,multi_do_user_num=?,category=?,multi_task_id=?,multi_finish_num=?,attachment_url=?,remind_time=?,c_time=?,is_filed=?,filed_time=?,back12=?,back13=?,audio=?,duration=?,period_schedule_val=? where id='"+item.id+"'";
			// Values are bound in the order of the set clause; the literal 0 and the empty string
			// fill back12 and back13.
			Object obj[] = {item.workgroup_id,item.post_uid,
					item.post_nickname,item.task_status,
					item.start_time,item.end_time,
					item.second_line,item.repeat_name,
					item.content,item.repeat_end_time,
					item.do_uid,item.do_nickname,
					item.create_time,item.finish_time,
					item.attachment_type,item.sendsuccess,
					item.is_ignore,item.deal_time,
					item.is_read,item.is_delete,
					item.multi_do_user_num,item.category,
					item.multi_task_id,item.multi_finish_num,
					item.attachment_url,item.remind_time,
					item.current_time,item.is_filed,
					item.filed_time,0,"",item.audio,item.duration,item.period_schedule_val};
			try {
				db.execSQL(sql,obj);
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	
	/**
	 * Upserts a batch into the main table, creating it if needed. replace into deletes any row
	 * with the same primary key id and inserts the new one, so every column is rewritten from the
	 * item, nulls included. A null or empty list returns false before the database is opened.
	 */
	public boolean replace(ArrayList<WorkList> arr, String uid) {
		synchronized (lock) {
			if(arr == null || arr.size() == 0) {
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			tableName =  WORKS + uid;
			try{
				String SQL = "create table if not exists "+tableName+CREATETABLE;
				db.execSQL(SQL);
			}catch(SQLException e)
			{
				db.close();
				return false;
			}		
			// All rows go through one transaction, so the batch is written in a single commit
			// instead of one per row.
			db.beginTransaction();
			for (WorkList item: arr) {
				try {
					String sql = "replace into "+tableName+" (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,audio,duration,period_schedule_val) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					Object obj[] = {item.id,item.workgroup_id,item.post_uid,
							item.post_nickname,item.task_status,
							item.start_time,item.end_time,
							item.second_line,item.repeat_name,
							item.content,item.repeat_end_time,
							item.do_uid,item.do_nickname,
							item.create_time,item.finish_time,
							item.attachment_type,item.sendsuccess,
							item.is_ignore,item.deal_time,
							item.is_read,item.is_delete,
							item.multi_do_user_num,item.category,
							item.multi_task_id,item.multi_finish_num,
							item.attachment_url,item.remind_time, 
							item.current_time,item.is_filed,
							item.filed_time,0,"",item.audio,item.duration,item.period_schedule_val};
					db.execSQL(sql,obj);
				} catch (SQLException e) {
					Log.w("DB", "insert  e="+e);
					// A failing row still marks the transaction successful before ending it, so
					// rows already written in this batch are committed and the remaining rows are
					// skipped; the caller only sees false.
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
					return false;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			return true;
		}
	}
	
	/**
	 * Adds one row to the main table, creating the table first if it is missing. Because id is the
	 * primary key, a repeated id throws inside the try, and the method logs it and returns false.
	 * Unlike the batch insert, back13 is stored as an empty string.
	 */
	public boolean insert(WorkList item, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			try {
				String SQL = "create table if not exists "+tableName+CREATETABLE;
				db.execSQL(SQL);
				String sql = "insert into "+tableName+" (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,audio,duration,period_schedule_val) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				Object obj[] = {item.id,item.workgroup_id,item.post_uid,
						item.post_nickname,item.task_status,
						item.start_time,item.end_time,
						item.second_line,item.repeat_name,
						item.content,item.repeat_end_time,
						item.do_uid,item.do_nickname,
						item.create_time,item.finish_time,
						item.attachment_type,item.sendsuccess,
						item.is_ignore,item.deal_time,
						item.is_read,item.is_delete,
						item.multi_do_user_num,item.category,
						item.multi_task_id,item.multi_finish_num,
						item.attachment_url,item.remind_time, 
						item.current_time,item.is_filed,
						item.filed_time,0,"",item.audio,item.duration,item.period_schedule_val};
				db.execSQL(sql, obj);
			} catch (SQLException e) {
				flag = false;
				Log.w("DB", "insert  e="+e);
			}
			db.close();
			return flag;
		}
	}
	
	/**
	 * Batch form of insert. A null or empty list returns false before the database is opened, and
	 * a duplicate id stops the loop. Here back13 receives item.local_create_time, which is the
	 * value select_bytime and select_bymul_time later search on.
	 */
	public boolean insert(ArrayList<WorkList> arr, String uid) {
		synchronized (lock) {
			if(arr == null || arr.size() == 0) {
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			try{
				String SQL = "create table if not exists "+tableName+CREATETABLE;
				db.execSQL(SQL);
			}catch(SQLException e)
			{
				db.close();
				return false;
			}		
			db.beginTransaction();
			for (WorkList item: arr) {
				try {
					String sql = "insert into "+tableName+" (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,audio,duration,period_schedule_val) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					Object obj[] = {item.id,item.workgroup_id,item.post_uid,
							item.post_nickname,item.task_status,
							item.start_time,item.end_time,
							item.second_line,item.repeat_name,
							item.content,item.repeat_end_time,
							item.do_uid,item.do_nickname,
							item.create_time,item.finish_time,
							item.attachment_type,item.sendsuccess,
							item.is_ignore,item.deal_time,
							item.is_read,item.is_delete,
							item.multi_do_user_num,item.category,
							item.multi_task_id,item.multi_finish_num,
							item.attachment_url,item.remind_time, 
							item.current_time,item.is_filed,
							item.filed_time,0,item.local_create_time,item.audio,item.duration,item.period_schedule_val};
					db.execSQL(sql,obj);
				} catch (SQLException e) {
					Log.w("DB", "insert  e="+e);
					// Same early commit as in replace: in a batch of 10 where item 4 repeats an
					// existing id, items 1-3 stay stored, 5-10 are never tried, and false is
					// returned.
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
					return false;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			return true;
		}
	}
	
	/**
	 * Drops the uid's main table instead of emptying it. Until an insert path recreates the table,
	 * the readers catch the missing-table error and return null, false, 0 or an empty string.
	 */
	public void clear(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			try{
				String SQL = "drop table if exists "+tableName;
				db.execSQL(SQL);
			}catch(SQLiteException e)
			{
			}catch(SQLException e){
			}
			db.close();
		}
	}
	
	/**
	 * Counts rows with select * and returns true only when the query succeeds with zero rows. A
	 * missing table throws inside the try and leaves the result false, so a dropped table reports
	 * as not empty.
	 */
	public boolean isEmpty(String uid) {
		synchronized (lock) {
			boolean flag = false;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			String sql = "select * from "+tableName;
			try{
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					flag = cursor.getCount() == 0 ? true : false;
				}
				cursor.close();
			}catch(SQLiteException e){
			}
			db.close();
			return flag;
		}
	}
	/**
	 * Returns the first main-table row whose id equals workid, or null when there is none, the
	 * table is missing, or any error occurs. The WorkList is built from columns 0-26, 28, 29 and
	 * 32-34, skipping c_time, back12, back13 and back14; every main-table reader uses this same
	 * mapping.
	 */
	public WorkList select(String workid, String uid) {
		synchronized (lock) {
			WorkList item = null;
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			tableName = WORKS + uid;
			try{
				String sql = "select * from "+tableName+" where id=?";
				cursor = db.rawQuery(sql, new String[]{workid});
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26),cursor.getInt(28),
							cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
				}
			}catch(Exception e)
			{
				
			}

			if(cursor!=null)cursor.close();
			db.close();
			return item;
		}
	}
	
	/**
	 * Collects every main-table row that shares one multi_task_id, in storage order. Binding the
	 * id as a string still matches the integer column through affinity. Returns null, not an empty
	 * list, when nothing matches.
	 */
	public ArrayList<WorkList> select_bymulid(String multi_task_id, String uid) {
		synchronized (lock) {
			ArrayList<WorkList> arr = null;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			Cursor cursor = null;
			try{
				String sql = "select * from "+tableName+" where multi_task_id=?";
				cursor = db.rawQuery(sql, new String[]{multi_task_id});
				if (cursor != null && cursor.getCount() > 0) {
					arr = new ArrayList<WorkList>();
					cursor.moveToFirst();
					// Loops getCount times after moveToFirst, reading the current row and then
					// advancing once per pass; reads and moves must stay paired, or rows are
					// skipped or read twice.
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26),cursor.getInt(28),
							cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
						arr.add(item);
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				
			}
			if(cursor!=null)cursor.close();
			db.close();
			return arr;
		}
	}
	/**
	 * Matches on back13, not on filed_time, whatever the parameter is called. back13 is filled
	 * with item.local_create_time by the batch insert and by insertFromTodo, and is emptied by the
	 * single insert, by replace and by update.
	 */
	public ArrayList<WorkList> select_bymul_time(String filed_time, String uid) {
		synchronized (lock) {
			ArrayList<WorkList> arr = null;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			Cursor cursor = null;
			try{
				String sql = "select * from "+tableName+" where back13=?";
				cursor = db.rawQuery(sql, new String[]{filed_time});
				if (cursor != null && cursor.getCount() > 0) {
					arr = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26),cursor.getInt(28),
							cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
						arr.add(item);
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				
			}
			if(cursor!=null)cursor.close();
			db.close();
			return arr;
		}
	}
	
	/**
	 * Reads every main-table row ordered by start_time as text. With is_desc, each row is inserted
	 * at the front, which reverses the order: start times 1, 2, 3 come back as 3, 2, 1. Text
	 * ordering compares character by character, so '9' sorts after '10'.
	 */
	public ArrayList<WorkList> select(String uid, boolean is_desc) {
		synchronized (lock) {
			ArrayList<WorkList> arr = null;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			Cursor cursor = null;
			try{
				String sql = "select * from "+tableName+" order by start_time";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					arr = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26),cursor.getInt(28),
							cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
						if (is_desc) {
							arr.add(0, item);
						} else {
							arr.add(item);
						}
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				
			}
			if(cursor!=null)cursor.close();
			db.close();
			return arr;
		}
	}
	
	/**
	 * Counts distinct entries across two tables. Main-table rows collapse by multi_task_id when it
	 * is positive, otherwise by id; pending-send rows collapse by c_time. Example: main rows (id
	 * 1, multi 0), (id 2, multi 5), (id 3, multi 5) give {1, 5}, and pending rows with c_time 100,
	 * 100, 200 give {100, 200}, so the result is 4. Ids and multi ids share one set, so an id
	 * equal to some multi_task_id counts once.
	 */
	public int getnum(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			tableName = WORKS + uid;
			HashSet<Integer> item_num = new HashSet<Integer>();
			try{
				String sql = "select * from "+tableName+" order by start_time";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) { 
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						// Column 23 is multi_task_id in the main schema.
						int id = cursor.getInt(0), multi_id = cursor.getInt(23);
						if(multi_id > 0){
							item_num.add(multi_id);
						}
						else item_num.add(id);
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{	}

			if(cursor != null)cursor.close();
			
			// A missing pending-send table throws inside the try and adds nothing, so the count
			// then comes from the main table alone.
			HashSet<Long> item_num2 = new HashSet<Long>();
			tableName = SENDINGWORKS+uid;
			try{
				String sql2 = "select * from "+tableName;
				cursor = db.rawQuery(sql2, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						// Column 27 is c_time in the pending-send schema.
						item_num2.add(cursor.getLong(27));
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				
			}
			if(cursor!=null)cursor.close();
			db.close();
			return item_num.size()+item_num2.size();
		}
	}
	
	/**
	 * Like the full select, but keeps only rows whose is_delete is the text '0' and orders them by
	 * create_time. Rows whose is_delete is null or any other value are excluded, and is_desc
	 * reverses the order in the same way.
	 */
	public ArrayList<WorkList> select_notdel(String uid, boolean is_desc) {
		synchronized (lock) {
			ArrayList<WorkList> arr = null;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			Cursor cursor = null;
			try{
				String sql = "select * from "+tableName+" where is_delete ='0' order by create_time";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					arr = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26),cursor.getInt(28),
							cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
						if (is_desc) {
							arr.add(0, item);
						} else {
							arr.add(item);
						}
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				
			}
			if(cursor!=null)cursor.close();
			db.close();
			return arr;
		}
	}
	
	/**
	 * Substring search on content through LIKE, ordered by start_time. The filter is wrapped in %
	 * on both sides, so a % or _ in the filter also acts as a wildcard, and SQLite's default LIKE
	 * ignores case only for ASCII letters. A null filter becomes the literal pattern %null%
	 * through string concatenation.
	 */
	public ArrayList<WorkList> select(String uid, String fliter, boolean is_asc) {
		synchronized (lock) {
			ArrayList<WorkList> arr = null;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			Cursor cursor = null;
			try{
				String sql = "select * from "+tableName+" where content like ? order by start_time";
				cursor = db.rawQuery(sql, new String[]{"%"+fliter+"%"});
				if (cursor != null && cursor.getCount() > 0) {
					arr = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26),cursor.getInt(28),
							cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
						arr.add(item);
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				
			}
			if(cursor!=null)cursor.close();

			db.close();
			return arr;
		}
	}
	//任务搜索
	public ArrayList<WorkList> select_search_store(String uid, String fliter) {
		// Runs the same content search on the main table and then on the pending-send table, and
		// joins the results: main-table matches come first, and each group is ordered by
		// start_time. Returns null only when both queries yield nothing.
		synchronized (lock) {
			ArrayList<WorkList> arr = null;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			Cursor cursor = null;
			try{
				String sql = "select * from "+tableName+" where content like ? order by start_time";
				cursor = db.rawQuery(sql, new String[]{"%"+fliter+"%"});
				if (cursor != null && cursor.getCount() > 0) {
					arr = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26),cursor.getInt(28),
							cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
						arr.add(item);
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				
			}
			if(cursor!=null)cursor.close();
			
			// Pending-send rows have a different column layout, so they are read through a longer
			// constructor with columns 0-35, c_time included as a long; the returned list mixes
			// objects built in these two ways.
			tableName = SENDINGWORKS+uid;
			try{
				String sql = "select * from "+tableName+" where content like ? order by start_time";
				cursor = db.rawQuery(sql, new String[]{"%"+fliter+"%"});
				if (cursor != null && cursor.getCount() > 0) {
					if(arr == null)arr = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26),cursor.getLong(27),cursor.getInt(28),
							cursor.getString(29),cursor.getInt(30),
							cursor.getString(31),cursor.getString(32),cursor.getString(33),cursor.getString(34),
							cursor.getString(35));
						arr.add(item);
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				Log.w("workdb", "select_sending: e="+e);
			}
			if(cursor!=null)cursor.close();
			db.close();
			return arr;
		}
	}
	
	/**
	 * Picks one main-table row among those whose back13 equals ctime. With a non-empty do_uid, the
	 * first row with that do_uid wins; otherwise, with a non-empty do_nickname, the first row with
	 * that nickname wins. If neither finds a match, the first row by start_time is returned.
	 * Returns null when no row has that back13.
	 */
	public WorkList select_bytime(String uid, long ctime, String do_uid, String do_nickname) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			ArrayList<WorkList> arr = null;
			Cursor cursor = null;
			try{
				String sql = "select * from "+tableName+" where back13 ='"+ctime+"' order by start_time";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					arr = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26),cursor.getInt(28),
							cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
						arr.add(item);
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				
			}
			WorkList item = null;
			if(arr != null && arr.size() > 0){
				// The nickname is tried only when do_uid is empty; a non-empty do_uid with no
				// match goes straight to the fallback. Example: rows A (do_uid 7) and B (do_uid
				// 9), queried with do_uid 8 and B's nickname, return A.
				if(!TextUtils.isEmpty(do_uid)){
					for(WorkList item2 : arr){
		        		if(do_uid.equals(item2.do_uid)){
		        			item = item2;
		        			break;
		        		}
		        	}
				}
				else if(!TextUtils.isEmpty(do_nickname)){
					for(WorkList item2 : arr){
		        		if(do_nickname.equals(item2.do_nickname)){
		        			item = item2;
		        			break;
		        		}
		        	}
				}
				if(item != null){
					if(cursor != null)cursor.close();
					db.close();
					arr.clear();
					return item;
				}
				else{
					if(cursor != null)cursor.close();
					db.close();
					item = arr.get(0);
					arr.clear();
					return item;
				}
			}
			else{
				if(cursor != null)cursor.close();
				db.close();
				return null;
			}
		}
	}
	
	/**
	 * Returns column 0 of the row with the largest id, which is that id; the result is 0 for an
	 * empty or missing table.
	 */
	public int getmaxinfo(String uid) {
		synchronized (lock) {
			int id = 0;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			Cursor cursor = null;
			try{
				String sql = "select * from "+tableName+" where id = (select max(id) from "+tableName+")";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					id = cursor.getInt(0);
					if(cursor!=null)cursor.close();
					db.close();
				}
			}catch(Exception e)
			{
				
			}
			if(cursor!=null)cursor.close();
			db.close();
			return id;
		}
	}
	
	/**
	 * Reads the largest c_time, not deal_time, whatever the method is called; in the main table
	 * c_time is text filled from item.current_time. max compares text character by character, so
	 * '999' beats '1000', while values of equal length compare as numbers would. Returns an empty
	 * string when the table is empty or missing.
	 */
	public String getmaxdeal_time(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			String deal_time = "";
			Cursor cursor = null;
			try{
				String sql = "select c_time from "+tableName+" where c_time = (select max(c_time) from "+tableName+")";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					deal_time = cursor.getString(0);
					if(cursor!=null)cursor.close();
					db.close();
				}
			}catch(Exception e)
			{
				
			}
			if(cursor!=null)cursor.close();
			db.close();
			return deal_time;
		}
	}
	
	/**
	 * Works in two steps: it finds the largest deal_time, then returns the content of a row with
	 * that deal_time. If several rows share it, whichever row the second query yields first is
	 * used. Returns an empty string when the table is empty, when the largest deal_time is null or
	 * empty, or on any error.
	 */
	public String getlast_content(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			
			String content = "";
			String deal_time = null;
			try{
				String sql = "select deal_time from "+tableName+" where deal_time = (select max(deal_time) from "+tableName+")";
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					deal_time = cursor.getString(0);
					if(cursor!=null)cursor.close();
				}
				
				if(TextUtils.isEmpty(deal_time) == false){
					sql = "select content from "+tableName+" where deal_time =?";
					cursor = db.rawQuery(sql, new String[]{deal_time});
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						content = cursor.getString(0);
						if(cursor!=null)cursor.close();
					}
				}
			}catch(Exception e)
			{
				
			}
			db.close();
			return content;
		}
	}
	
	
	/**
	 * Returns rows flagged with is_delete '1', which is the flag set_work_delete writes, ordered
	 * by start_time; returns null when there are none.
	 */
	public ArrayList<WorkList> getremovedlist(String uid) {
		synchronized (lock) {
			ArrayList<WorkList> arr = null;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			Cursor cursor = null;
			try{
				String sql = "select * from "+tableName+" where is_delete='1' order by start_time";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					arr = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26),cursor.getInt(28),
							cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
						arr.add(item);
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				
			}
			if(cursor!=null)cursor.close();
			db.close();
			return arr;
		}
	}
	
	/**
	 * Sets task_status for one id. The quoted id matches the integer key through affinity. Returns
	 * true even when no row has that id, since execSQL reports no row count.
	 */
	public boolean update_status(int work_id, String task_status, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			String sql = "update "+tableName+" set task_status=? where id='"+work_id+"'";
			Object obj[] = {task_status};
			try {
				db.execSQL(sql,obj);
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	/**
	 * Soft delete: flags the row with is_delete '1' instead of removing it. This hides the row
	 * from select_notdel, select_for_store and select_sent_task and makes getremovedlist return
	 * it.
	 */
	public boolean set_work_delete(int work_id, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			String sql = "update "+tableName+" set is_delete=? where id='"+work_id+"'";
			Object obj[] = {"1"};
			try {
				db.execSQL(sql,obj);
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	/**
	 * Updates is_filed and filed_time for one row by id; is_filed is stored as an integer and read
	 * back with getInt from column 28.
	 */
	public boolean set_filed_status(int work_id, int is_filed, String filed_time, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			String sql = "update "+tableName+" set is_filed=?,filed_time=? where id='"+work_id+"'";
			Object obj[] = {is_filed,filed_time};
			try {
				db.execSQL(sql,obj);
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	/**
	 * Same update for every row whose multi_task_id matches, so all rows of one group are filed in
	 * one statement; passing 0 updates every row stored with multi_task_id 0.
	 */
	public boolean set_filed_status_multi(int multi_task_id, int is_filed, String filed_time, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			String sql = "update "+tableName+" set is_filed=?,filed_time=? where multi_task_id='"+multi_task_id+"'";
			Object obj[] = {is_filed,filed_time};
			try {
				db.execSQL(sql,obj);
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	/**
	 * Flags one row by id with is_ignore '1'.
	 */
	public boolean set_ignore(int work_id,String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			String sql = "update "+tableName+" set is_ignore=? where id='"+work_id+"'";
			Object obj[] = {"1"};
			try {
				db.execSQL(sql,obj);
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	
	/**
	 * For every row in one multi_task_id group, sets is_filed to 1, stores filed_time and sets
	 * is_ignore to '1' in one statement, so the three fields change together.
	 */
	public boolean set_ignore_multi(int multi_task_id,String filed_time, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			String sql = "update "+tableName+" set is_filed=?,filed_time=?,is_ignore=? where multi_task_id='"+multi_task_id+"'";
			Object obj[] = {1,filed_time,"1"};
			try {
				db.execSQL(sql,obj);
			} catch (SQLException e) {
				flag = false;
			}

			db.close();
			return flag;
		}
	}
	
	/**
	 * Appends a batch to the pending-send table, creating the table on first use. With no primary
	 * key, inserting the same item twice yields two rows. Later lookups and deletes key on c_time,
	 * which here receives item.local_create_time. Null or empty input returns false, and a failing
	 * row commits the rows before it and returns false.
	 */
	public boolean insert_sending(ArrayList<WorkList> arr, String uid) {
		synchronized (lock) {
			if(arr == null || arr.size() == 0) {
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			tableName = SENDINGWORKS + uid;
			try{
				String SQL = "create table if not exists "+tableName+CREATETABLE_SENDING;
				db.execSQL(SQL);
			}catch(SQLException e)
			{
				db.close();
				return false;
			}		
			db.beginTransaction();
			for (WorkList item: arr) {
				try {
					String sql = "insert into "+tableName+" (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,title,audio,duration,period_schedule_val,back14) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					// Item fields map to the spare columns as follows: ccnum goes to back12,
					// ccname to back13, period_summary_name to title and repeat_stop_time to
					// back14.
					Object obj[] = {item.id,item.workgroup_id,item.post_uid,
							item.post_nickname,item.task_status,
							item.start_time,item.end_time,
							item.second_line,item.repeat_name,
							item.content,item.repeat_end_time,
							item.do_uid,item.do_nickname,
							item.create_time,item.finish_time,
							item.attachment_type,item.sendsuccess,
							item.is_ignore,item.deal_time,
							item.is_read,item.is_delete,
							item.multi_do_user_num,item.category,
							item.multi_task_id,item.multi_finish_num,
							item.attachment_url,item.remind_time,item.local_create_time, 
							item.is_filed,item.filed_time,item.ccnum,item.ccname,item.period_summary_name,item.audio,item.duration,item.period_schedule_val,item.repeat_stop_time};
					db.execSQL(sql,obj);
				} catch (SQLException e) {
					Log.w("DB", "insert  e="+e);
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
					return false;
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			return true;
		}
	}
	
	/**
	 * Returns the first pending-send row whose c_time equals time, or null. The long is written
	 * into the SQL as a quoted string; the column's declared type long gives it numeric affinity,
	 * so '12345' is compared as the number 12345 and matches a stored 12345.
	 */
	public WorkList select_sending(long time, String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			tableName = SENDINGWORKS+uid;

			try{
				String sql = "select * from "+tableName+" where c_time='"+time+"'";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// Reads all 37 columns of the pending-send layout and adds a trailing 0.
					// select_search_store, select_for_store, get_last_sent and select_search_sent
					// stop at column 35 and use a shorter constructor instead.
					WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26), cursor.getLong(27),cursor.getInt(28),
							cursor.getString(29),cursor.getInt(30),
							cursor.getString(31),cursor.getString(32),cursor.getString(33),cursor.getString(34),
							cursor.getString(35),cursor.getString(36),0);
					if(cursor!=null){
						cursor.close();
					}
					db.close();
					return item;
				}
			}catch(Exception e)
			{
				
			}
			if(cursor!=null)cursor.close();
			db.close();
			return null;
		}
	}
	
	/**
	 * Returns every pending-send row with that c_time; the table has no key, so several rows can
	 * share one c_time. Returns null when none match.
	 */
	public ArrayList<WorkList> select_multi_sending(long time, String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			ArrayList<WorkList> arr = null;
			tableName = SENDINGWORKS+uid;
			Cursor cursor = null;
			try{
				String sql = "select * from "+tableName+" where c_time='"+time+"'";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					arr = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26), cursor.getLong(27),cursor.getInt(28),
							cursor.getString(29),cursor.getInt(30),
							cursor.getString(31),cursor.getString(32),cursor.getString(33),cursor.getString(34),
							cursor.getString(35),cursor.getString(36),0);
						arr.add(item);
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				
			}
			if(cursor!=null)cursor.close();
			db.close();
			return arr;
		}
	}
	
	/**
	 * Returns all pending-send rows except those with category '6', which are deleted from the
	 * table instead of returned. The delete matches on c_time, using each such row's
	 * local_create_time, so any other row with the same c_time is removed too, whatever its
	 * category. A failing delete stops the rest. An empty list, not null, comes back when every
	 * row was category '6'.
	 */
	public ArrayList<WorkList> select_sending(String uid) {
		synchronized (lock) {
			ArrayList<WorkList> arr = null;
			ArrayList<Long> ids = null;
			SQLiteDatabase db = getWritableDatabase();
			tableName = SENDINGWORKS + uid;
			Cursor cursor = null;
			try{
				String sql = "select * from "+tableName;
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					arr = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26), cursor.getLong(27),cursor.getInt(28),
							cursor.getString(29),cursor.getInt(30),
							cursor.getString(31),cursor.getString(32),cursor.getString(33),cursor.getString(34),
							cursor.getString(35),cursor.getString(36),0);
						if("6".equals(item.category)){
							if(ids == null)ids = new ArrayList<Long>();
							ids.add(item.local_create_time);
						}
						else arr.add(item);
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				Log.w("workdb", "select_sending: e="+e);
			}
			if(cursor!=null)cursor.close();
			
			if(ids != null && ids.size() > 0){
				for(long c_time : ids){
					String sql = "delete from "+tableName+" where c_time='" + c_time + "'";
					try {
						db.execSQL(sql);
					} catch (SQLException e) {
						break;
					}
				}
			}
			db.close();
			return arr;
		}	
	}
	
	/**
	 * Deletes every pending-send row whose c_time equals cTime. Returns true even when none
	 * matched, and false if the statement fails, as on a missing table.
	 */
	public boolean delete_sending(long cTime, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = SENDINGWORKS + uid;
			String sql = "delete from "+tableName+" where c_time='" + cTime+ "'";
			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	
	/**
	 * Writes sendsuccess for every pending-send row with that c_time.
	 */
	public boolean set_sending_status(long time, String uid, String status) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = SENDINGWORKS + uid;
			String sql = "update "+tableName+" set sendsuccess=? where c_time='"+time+"'";
			Object obj[] = {status};
			try {
				db.execSQL(sql,obj);
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	
	/**
	 * Combines non-deleted main-table rows, ordered by create_time, with every pending-send row
	 * appended after them in storage order, with no filter on is_delete or category. A missing
	 * pending-send table is logged, and the main-table rows are returned alone.
	 */
	public ArrayList<WorkList> select_for_store(String uid) {
		synchronized (lock) {
			ArrayList<WorkList> arr = null;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			Cursor cursor = null;
			try{
				String sql = "select * from "+tableName+" where is_delete ='0' order by create_time";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					arr = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26),cursor.getInt(28),
							cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
						arr.add(item);
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				
			}
			if(cursor!=null)cursor.close();

			
			tableName = SENDINGWORKS + uid;
			try{
				String sql2 = "select * from "+tableName;
				cursor = db.rawQuery(sql2, null);
				if (cursor != null && cursor.getCount() > 0) {
					if(arr == null)arr = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26),cursor.getLong(27),cursor.getInt(28),
							cursor.getString(29),cursor.getInt(30),cursor.getString(31),
							cursor.getString(32),cursor.getString(33),cursor.getString(34),
							cursor.getString(35));
						arr.add(item);
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				Log.w("workdb", "select_sending: e="+e);
			}			
			if(cursor!=null)cursor.close();
			db.close();
			return arr;
		}
	}
	
	/**
	 * Returns main-table rows whose post_uid equals the uid argument and that are not flagged
	 * deleted, newest create_time first in text order; returns null when there are none.
	 */
	public ArrayList<WorkList> select_sent_task(String uid) {
		synchronized (lock) {
			ArrayList<WorkList> arr = null;
			SQLiteDatabase db = getWritableDatabase();
			tableName = WORKS + uid;
			Cursor cursor = null;
			try{
				String sql = "select * from "+tableName+" where post_uid =? and is_delete ='0' order by create_time desc";
				cursor = db.rawQuery(sql, new String[]{uid});
				if (cursor != null && cursor.getCount() > 0) {
					arr = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26),cursor.getInt(28),
							cursor.getString(29),cursor.getString(32),cursor.getString(33),cursor.getString(34));
						arr.add(item);
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				
			}
			if(cursor!=null)cursor.close();
			db.close();
			return arr;
		}
	}
	
	/**
	 * Adds one row to the sent table, creating it with the pending-send schema on first use; a
	 * null item returns false without opening the database. The table has no key, so a repeated
	 * item adds a duplicate row; insert_or_update_sent is the path that updates an existing row
	 * instead.
	 */
	public boolean insert_sent(WorkList item, String uid) {
		synchronized (lock) {
			boolean flag = false;
			if(item == null) {
				return flag;
			}
			SQLiteDatabase db = getWritableDatabase();
			tableName = SENTWORKS + uid;
			try {
				String SQL = "create table if not exists "+tableName+CREATETABLE_SENDING;
				db.execSQL(SQL);
				String sql = "insert into "+tableName+" (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,title,audio,duration,period_schedule_val,back14) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				Object obj[] = {item.id,item.workgroup_id,item.post_uid,
						item.post_nickname,item.task_status,
						item.start_time,item.end_time,
						item.second_line,item.repeat_name,
						item.content,item.repeat_end_time,
						item.do_uid,item.do_nickname,
						item.create_time,item.finish_time,
						item.attachment_type,item.sendsuccess,
						item.is_ignore,item.deal_time,
						item.is_read,item.is_delete,
						item.multi_do_user_num,item.category,
						item.multi_task_id,item.multi_finish_num,
						item.attachment_url,item.remind_time,
						item.local_create_time, 
						item.is_filed,item.filed_time,item.ccnum,
						item.ccname,item.period_summary_name,item.audio,item.duration,item.period_schedule_val,item.repeat_stop_time};
				db.execSQL(sql, obj);
			} catch (SQLException e) {
				Log.w("DB", "insert  e="+e);
				db.close();
				return flag;
			}
			db.close();
			flag = true;
			return flag;
		}
	}
	
	/**
	 * Batch form. The whole loop sits in one try, so the first failing row ends the batch, and the
	 * rows before it are committed because the transaction is still marked successful.
	 * sort_all_sent uses this method to write the table back in order.
	 */
	public boolean insert_sent(ArrayList<WorkList> arr, String uid) {
		synchronized (lock) {
			boolean flag = false;
			if(arr == null || arr.size() == 0) {
				return flag;
			}
			SQLiteDatabase db = getWritableDatabase();
			tableName =SENTWORKS + uid;
			try{
				String SQL = "create table if not exists "+tableName+CREATETABLE_SENDING;
				db.execSQL(SQL);
			}catch(SQLException e)
			{
				db.close();
				return flag;
			}		
			db.beginTransaction();
			try {
			for (WorkList item: arr) {
					String sql = "insert into "+tableName+" (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,title,audio,duration,period_schedule_val,back14) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					Object obj[] = {item.id,item.workgroup_id,item.post_uid,
							item.post_nickname,item.task_status,
							item.start_time,item.end_time,
							item.second_line,item.repeat_name,
							item.content,item.repeat_end_time,
							item.do_uid,item.do_nickname,
							item.create_time,item.finish_time,
							item.attachment_type,item.sendsuccess,
							item.is_ignore,item.deal_time,
							item.is_read,item.is_delete,
							item.multi_do_user_num,item.category,
							item.multi_task_id,item.multi_finish_num,
							item.attachment_url,item.remind_time,item.local_create_time, 
							item.is_filed,item.filed_time,item.ccnum,
							item.ccname,item.period_summary_name,item.audio,item.duration,item.period_schedule_val,item.repeat_stop_time};
					db.execSQL(sql,obj);
			}
			} catch (SQLException e) {
				Log.w("DB", "insert  e="+e);
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				return flag;
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			flag = true;
			return flag;
		}	
	}
	
	/**
	 * Returns sent rows posted by this uid, newest create_time first, with is_delete '1' filtered
	 * out in Java instead of SQL. Unlike the '0' filters elsewhere, rows whose is_delete is null
	 * or any other value are kept.
	 */
	public ArrayList<WorkList> select_sent(String uid) {
		synchronized (lock) {
			ArrayList<WorkList> arr = null;
			SQLiteDatabase db = getWritableDatabase();
			tableName = SENTWORKS + uid;
			Cursor cursor = null;
			try{
				String sql = "select * from "+tableName+" where post_uid =? order by create_time desc";
				cursor = db.rawQuery(sql, new String[]{uid});
				if (cursor != null && cursor.getCount() > 0) {
					arr = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
								cursor.getString(2), cursor.getString(3),
								cursor.getString(4), cursor.getString(5),
								cursor.getString(6), cursor.getString(7),
								cursor.getString(8), cursor.getString(9),
								cursor.getString(10), cursor.getString(11),
								cursor.getString(12), cursor.getString(13),
								cursor.getString(14), cursor.getInt(15),
								cursor.getString(16), cursor.getString(17),
								cursor.getString(18), cursor.getString(19),
								cursor.getString(20), cursor.getInt(21),
								cursor.getString(22), cursor.getInt(23),
								cursor.getInt(24), cursor.getString(25),
								cursor.getString(26), cursor.getLong(27),cursor.getInt(28),
								cursor.getString(29),cursor.getInt(30),cursor.getString(31),
								cursor.getString(32),cursor.getString(33),cursor.getString(34),
								cursor.getString(35),cursor.getString(36),0);
						if(!"1".equals(item.is_delete)){
							arr.add(item);
						}
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				
			}
			if(cursor!=null)cursor.close();
			db.close();
			return arr;
		}
	}
	
	/**
	 * Upserts into the sent table by id and category. For categories 7 and 6, an existing row gets
	 * its status fields rewritten; for 2 and 12, only when id > 0, content and second_line are
	 * rewritten as well. Any other category, a non-positive id for 2 or 12, or no existing row
	 * leads to a full insert. Returns true once the table exists; later statements run outside any
	 * try, so errors propagate.
	 */
	public boolean insert_or_update_sent(WorkList item, String uid) {
		synchronized (lock) {
			boolean flag = false;
			if(item == null) {
				return flag;
			}
			SQLiteDatabase db = getWritableDatabase();
			tableName = SENTWORKS + uid;
			try{
				String SQL = "create table if not exists "+tableName+CREATETABLE_SENDING;
				db.execSQL(SQL);
			}catch(SQLException e)
			{
				db.close();
				return flag;
			}
			
			if ("7".equals(item.category)) {
				// The id is quoted into the SQL while each branch fixes the category literal; a
				// row counts as existing when getCount is above zero.
				String sql = "select * from "+tableName+" where id='" + item.id+ "' and category ='7'";
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					// 已经存在,update
					String sql2 = "update "+tableName+" set task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='"
							+ item.id + "' and category ='7'";
					Object obj2[] = { item.task_status,
							item.finish_time, item.sendsuccess,item.is_ignore,
							item.deal_time, item.is_read,item.is_delete};
					db.execSQL(sql2, obj2);
					flag = true;
				}
				if(cursor!=null)cursor.close();
			}
			if ("6".equals(item.category)) {
				String sql = "select * from "+tableName+" where id='" + item.id+ "' and category ='6'";
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					// 已经存在,update
					String sql2 = "update "+tableName+" set task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='"
							+ item.id + "' and category ='6'";
					Object obj2[] = { item.task_status,
							item.finish_time, item.sendsuccess,item.is_ignore,
							item.deal_time, item.is_read,item.is_delete};
					db.execSQL(sql2, obj2);
					flag = true;
				}
				if(cursor!=null)cursor.close();
			}
			if ("2".equals(item.category) && item.id > 0) {
				String sql = "select * from "+tableName+" where id='" + item.id+ "' and category ='2'";
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					String sql2 = "update "+tableName+" set content=?,second_line=?,task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='"
							+ item.id + "' and category ='2'";
					Object ob2[] = { item.content,item.second_line,
							item.task_status,item.finish_time, item.sendsuccess,
							item.is_ignore,item.deal_time, item.is_read,
							item.is_delete};
					db.execSQL(sql2, ob2);
					flag = true;
				}
				if(cursor!=null)cursor.close();
			}
			if ("12".equals(item.category) && item.id > 0) {
				String sql = "select * from "+tableName+" where id='" + item.id+ "' and category ='12'";
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					String sql2 = "update "+tableName+" set content=?,second_line=?,task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='"
							+ item.id + "' and category ='12'";
					Object ob2[] = { item.content,item.second_line,
							item.task_status,item.finish_time, item.sendsuccess,
							item.is_ignore,item.deal_time, item.is_read,
							item.is_delete};
					db.execSQL(sql2, ob2);
					flag = true;
				}
				if(cursor!=null)cursor.close();
			}
			
			// flag stays false only when no branch updated a row, so each call either updates or
			// inserts. For example, category '2' with id 0 skips the lookup and always inserts a
			// new row.
			if(flag == false){
				String sql = "insert into "+tableName+" (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,title,audio,duration,period_schedule_val,back14) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				Object obj[] = {item.id,item.workgroup_id,item.post_uid,
						item.post_nickname,item.task_status,
						item.start_time,item.end_time,
						item.second_line,item.repeat_name,
						item.content,item.repeat_end_time,
						item.do_uid,item.do_nickname,
						item.create_time,item.finish_time,
						item.attachment_type,item.sendsuccess,
						item.is_ignore,item.deal_time,
						item.is_read,item.is_delete,
						item.multi_do_user_num,item.category,
						item.multi_task_id,item.multi_finish_num,
						item.attachment_url,item.remind_time,
						item.local_create_time, 
						item.is_filed,item.filed_time,item.ccnum,item.ccname,
						item.period_summary_name,item.audio,item.duration,item.period_schedule_val,item.repeat_stop_time};
				db.execSQL(sql, obj);
			}
			
			db.close();
			flag = true;
			return flag;
		}
	}
	
	/**
	 * Applies the same per-category updates as insert_or_update_sent but never inserts and does
	 * not check id > 0; categories other than 7, 6, 2 and 12 change nothing. Returns true whenever
	 * the table exists, whether or not a row matched, and statement errors propagate as
	 * exceptions.
	 */
	public boolean update_sent(WorkList item, String uid) {
		synchronized (lock) {
			boolean flag = false;
			if(item == null) {
				return flag;
			}
			SQLiteDatabase db = getWritableDatabase();
			tableName = SENTWORKS + uid;
			try{
				String SQL = "create table if not exists "+tableName+CREATETABLE_SENDING;
				db.execSQL(SQL);
			}catch(SQLException e)
			{
				db.close();
				return flag;
			}
			
			if ("7".equals(item.category)) {
				String sql2 = "update "+tableName+" set task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='"
						+ item.id + "' and category ='7'";
				Object obj2[] = { item.task_status,
						item.finish_time, item.sendsuccess,item.is_ignore,
						item.deal_time, item.is_read,item.is_delete};
				db.execSQL(sql2, obj2);
			}
			if ("6".equals(item.category)) {
				String sql2 = "update "+tableName+" set task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='"
						+ item.id + "' and category ='6'";
				Object obj2[] = { item.task_status,
						item.finish_time, item.sendsuccess,item.is_ignore,
						item.deal_time, item.is_read,item.is_delete};
				db.execSQL(sql2, obj2);
			}
			if ("2".equals(item.category)) {
				String sql2 = "update "+tableName+" set content=?,second_line=?,task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='"
						+ item.id + "' and category ='2'";
				Object ob2[] = { item.content,item.second_line,
						item.task_status,item.finish_time, item.sendsuccess,
						item.is_ignore,item.deal_time, item.is_read,
						item.is_delete};
				db.execSQL(sql2, ob2);
			}
			if ("12".equals(item.category)) {
				String sql2 = "update "+tableName+" set content=?,second_line=?,task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='"
						+ item.id + "' and category ='12'";
				Object ob2[] = { item.content,item.second_line,
						item.task_status,item.finish_time, item.sendsuccess,
						item.is_ignore,item.deal_time, item.is_read,
						item.is_delete};
				db.execSQL(sql2, ob2);
			}
			
			db.close();
			flag = true;
			return flag;
		}
	}
	
	/**
	 * Empties the sent table but keeps it, unlike clear, which drops the main table; errors such
	 * as a missing table are swallowed.
	 */
	public void truncate_sent(String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			tableName = SENTWORKS + uid;
			try{
				String SQL = "delete from "+tableName;
				db.execSQL(SQL);
			}catch(SQLiteException e)
			{
				
			}catch(SQLException e){}
			db.close();
		}
	}
	
	/**
	 * Matches on c_time, not id, whatever the parameter is called; in the sent table c_time holds
	 * the local_create_time written at insert.
	 */
	public boolean set_sent_status(long work_id, String uid, String status) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = SENTWORKS + uid;
			String sql = "update "+tableName+" set sendsuccess=? where c_time='"+work_id+"'";
			Object obj[] = {status};
			try {
				db.execSQL(sql,obj);
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	
	/**
	 * Removes sent rows by c_time; returns true even when none matched.
	 */
	public boolean delete_sent(long cTime, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = SENTWORKS + uid;
			String sql = "delete from "+tableName+" where c_time='" + cTime+ "'";
			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	/**
	 * Removes sent rows that match both id and category, the same pair that insert_or_update_sent
	 * and set_sent_taskstatus use to find a row.
	 */
	public boolean delete_sent(int id, String category, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = SENTWORKS + uid;
			String sql = "delete from "+tableName+" where id='" + id+ "' and category =?";
			try {
				db.execSQL(sql, new Object[]{category});
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	/**
	 * Removes every sent row of one category, such as all rows with category '7'.
	 */
	public boolean delete_sent_by_category(String category, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = SENTWORKS + uid;
			String sql = "delete from "+tableName+" where category =?";
			try {
				db.execSQL(sql, new Object[]{category});
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	
	/**
	 * Permanently removes sent rows previously flagged with is_delete '1'.
	 */
	public boolean delete_sent_deleted(String uid){
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = SENTWORKS + uid;
			String sql = "delete from "+tableName+" where is_delete ='1'";
			try {
				db.execSQL(sql);
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	
	/**
	 * Rewrites the sent table so that its stored order is newest create_time first: it reads rows
	 * through select_sent, empties the table and reinserts them. Rows flagged deleted and rows
	 * whose post_uid differs from uid are lost along the way. Each of the three calls takes the
	 * lock separately, so other calls can run in between. Always returns true, whatever the
	 * reinsert reports.
	 */
	public boolean sort_all_sent(String uid) {
		ArrayList<WorkList> all_sent = select_sent(uid);
		if(all_sent != null && all_sent.size() > 0){
			truncate_sent(uid);
			insert_sent(all_sent,uid);
		}
		return true;
	}
	
	/**
	 * Returns the non-deleted sent row with the largest create_time in text order, built from
	 * columns 0-35; limit 0,1 keeps only that first row. Returns null when the table is empty or
	 * missing.
	 */
	public WorkList get_last_sent(String uid) {
		synchronized (lock) {
			WorkList item = null;
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			tableName = SENTWORKS + uid;
			try{
				String sql = "select * from "+tableName+" where is_delete ='0' order by create_time desc limit 0,1 ";
				cursor = db.rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					item = new WorkList(cursor.getInt(0), cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getString(4), cursor.getString(5),
							cursor.getString(6), cursor.getString(7),
							cursor.getString(8), cursor.getString(9),
							cursor.getString(10), cursor.getString(11),
							cursor.getString(12), cursor.getString(13),
							cursor.getString(14), cursor.getInt(15),
							cursor.getString(16), cursor.getString(17),
							cursor.getString(18), cursor.getString(19),
							cursor.getString(20), cursor.getInt(21),
							cursor.getString(22), cursor.getInt(23),
							cursor.getInt(24), cursor.getString(25),
							cursor.getString(26), cursor.getLong(27),cursor.getInt(28),
							cursor.getString(29),cursor.getInt(30),cursor.getString(31),
							cursor.getString(32),cursor.getString(33),cursor.getString(34),
							cursor.getString(35));
					cursor.close();
					db.close();
					return item;
				}
			}catch(Exception e)
			{
				
			}
			if(cursor != null)cursor.close();
			db.close();
			return null;
		}
	}
	
	/**
	 * Searches the sent table. Six fixed keywords, the OKR one matched case-insensitively, also
	 * pull in every row of one category code: the keyword tied to '7' returns all category-7 rows
	 * plus rows whose content contains it. Any other filter matches rows whose content contains it
	 * or whose title equals it exactly. Results come newest create_time first, with no filter on
	 * post_uid or is_delete.
	 */
	public ArrayList<WorkList> select_search_sent(String fliter, String uid){
		synchronized (lock) {
			ArrayList<WorkList> arr = null;
			SQLiteDatabase db = getWritableDatabase();
			tableName = SENTWORKS + uid;
			Cursor cursor = null;
			try{
				String sql = "";
				// The default arguments carry one placeholder; only the fallback branch adds a
				// second value for the title comparison.
				String[] args = new String[]{"%"+fliter+"%"};
				if("任务".equals(fliter)){
					sql = "select * from "+tableName+" where content like ? or category='2' order by create_time desc";
				}
				else if("审批".equals(fliter)){
					sql = "select * from "+tableName+" where content like ? or category='6' order by create_time desc";
				}
				else if("汇报".equals(fliter)){
					sql = "select * from "+tableName+" where content like ? or category='7' order by create_time desc";
				}
				else if("投票".equals(fliter)){
					sql = "select * from "+tableName+" where content like ? or category='12' order by create_time desc";
				}
				else if("公告".equals(fliter)){
					sql = "select * from "+tableName+" where content like ? or category='9' order by create_time desc";
				}
				else if("OKR".equalsIgnoreCase(fliter)){
					sql = "select * from "+tableName+" where content like ? or category='11' order by create_time desc";
				}
				else{
					sql = "select * from "+tableName+" where content like ? or title=? order by create_time desc";
					args = new String[]{"%"+fliter+"%", String.valueOf(fliter)};
				}
				cursor = db.rawQuery(sql, args);
				if (cursor != null && cursor.getCount() > 0) {
					arr = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						WorkList item = new WorkList(cursor.getInt(0), cursor.getString(1),
								cursor.getString(2), cursor.getString(3),
								cursor.getString(4), cursor.getString(5),
								cursor.getString(6), cursor.getString(7),
								cursor.getString(8), cursor.getString(9),
								cursor.getString(10), cursor.getString(11),
								cursor.getString(12), cursor.getString(13),
								cursor.getString(14), cursor.getInt(15),
								cursor.getString(16), cursor.getString(17),
								cursor.getString(18), cursor.getString(19),
								cursor.getString(20), cursor.getInt(21),
								cursor.getString(22), cursor.getInt(23),
								cursor.getInt(24), cursor.getString(25),
								cursor.getString(26), cursor.getLong(27),cursor.getInt(28),
								cursor.getString(29),cursor.getInt(30),cursor.getString(31),
								cursor.getString(32),cursor.getString(33),cursor.getString(34),
								cursor.getString(35));
						arr.add(item);
						cursor.moveToNext();
					}
				}
			}catch(Exception e)
			{
				
			}
			if(cursor!=null)cursor.close();
			db.close();
			return arr;
		}
	}
	
	/**
	 * Sets task_status on sent rows that match both id and category; the status and category are
	 * bound as parameters, while the id is quoted into the SQL.
	 */
	public boolean set_sent_taskstatus(int id, String category, String task_status, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			tableName = SENTWORKS + uid;
			String sql = "update "+tableName+" set task_status=? where id='"+id+"' and category =?";
			Object obj[] = {task_status, category};
			try {
				db.execSQL(sql,obj);
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}
	/**
	 * Merges a batch into the main table inside one transaction, creating the table if needed.
	 * Items posted by this uid are first upserted into the sent table with the same rules as
	 * insert_or_update_sent. Then only category '2' items go into the main table, and only when no
	 * row with that id exists yet, so existing rows are never overwritten. Null or empty input
	 * returns false.
	 */
	public boolean insertFromTodo(ArrayList<WorkList> arr, String uid) {
		synchronized (lock) {
			if(arr == null || arr.size() == 0) {
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			tableName =  WORKS + uid;
			try{
				String SQL = "create table if not exists "+tableName+CREATETABLE;
				db.execSQL(SQL);
			}catch(SQLException e)
			{
				db.close();
				return false;
			}		
			db.beginTransaction();
			// Each item needs a non-null post_uid and category, since equals is called on both.
			for (WorkList item: arr) {
				//发起人是自己时，同步写入已发送表
				if(item.post_uid.equals(uid)){
					String sent_tableName =  SENTWORKS + uid;
					Cursor cursor = null;
					boolean flag = false;
					try{
						// Creating the sent table here happens inside the outer transaction, so it
						// commits together with the rest of the batch.
						db.execSQL("create table if not exists "+sent_tableName+CREATETABLE_SENDING);
						if ("7".equals(item.category)) {
							String sql = "select * from "+sent_tableName+" where id='" + item.id+ "' and category ='7'";
							cursor = db.rawQuery(sql, null);
							if (cursor != null && cursor.getCount() > 0) {
								// 已经存在,update
								String sql2 = "update "+sent_tableName+" set task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='"
										+ item.id + "' and category ='7'";
								Object obj2[] = { item.task_status,
										item.finish_time, item.sendsuccess,item.is_ignore,
										item.deal_time, item.is_read,item.is_delete};
								db.execSQL(sql2, obj2);
								flag = true;
							}
							if(cursor!=null)cursor.close();
						}
						if ("6".equals(item.category)) {
							String sql = "select * from "+sent_tableName+" where id='" + item.id+ "' and category ='6'";
							cursor = db.rawQuery(sql, null);
							if (cursor != null && cursor.getCount() > 0) {
								// 已经存在,update
								String sql2 = "update "+sent_tableName+" set task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='"
										+ item.id + "' and category ='6'";
								Object obj2[] = { item.task_status,
										item.finish_time, item.sendsuccess,item.is_ignore,
										item.deal_time, item.is_read,item.is_delete};
								db.execSQL(sql2, obj2);
								flag = true;
							}
							if(cursor!=null)cursor.close();
						}
						if ("2".equals(item.category) && item.id > 0) {
							String sql = "select * from "+sent_tableName+" where id='" + item.id+ "' and category ='2'";
							cursor = db.rawQuery(sql, null);
							if (cursor != null && cursor.getCount() > 0) {
								// 已经存在,update
								String sql2 = "update "+sent_tableName+" set content=?,second_line=?,task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='"
										+ item.id + "' and category ='2'";
								Object obj2[] = { item.content,item.second_line,item.task_status,
										item.finish_time, item.sendsuccess,item.is_ignore,
										item.deal_time, item.is_read,item.is_delete};
								db.execSQL(sql2, obj2);
								flag = true;
							}
							if(cursor!=null)cursor.close();
						}
						if ("12".equals(item.category) && item.id > 0) {
							String sql = "select * from "+sent_tableName+" where id='" + item.id+ "' and category ='12'";
							cursor = db.rawQuery(sql, null);
							if (cursor != null && cursor.getCount() > 0) {
								// 已经存在,update
								String sql2 = "update "+sent_tableName+" set content=?,second_line=?,task_status=?,finish_time=?,sendsuccess=?,is_ignore=?,deal_time=?,is_read=?,is_delete=? where id='"
										+ item.id + "' and category ='12'";
								Object obj2[] = { item.content,item.second_line,item.task_status,
										item.finish_time,item.sendsuccess,item.is_ignore,
										item.deal_time, item.is_read,item.is_delete};
								db.execSQL(sql2, obj2);
								flag = true;
							}
							if(cursor!=null)cursor.close();
						}
						if(flag == false){
							String sql = "insert into "+sent_tableName+" (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,title,audio,duration,period_schedule_val,back14) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
							Object obj[] = {item.id,item.workgroup_id,item.post_uid,
									item.post_nickname,item.task_status,
									item.start_time,item.end_time,
									item.second_line,item.repeat_name,
									item.content,item.repeat_end_time,
									item.do_uid,item.do_nickname,
									item.create_time,item.finish_time,
									item.attachment_type,item.sendsuccess,
									item.is_ignore,item.deal_time,
									item.is_read,item.is_delete,
									item.multi_do_user_num,item.category,
									item.multi_task_id,item.multi_finish_num,
									item.attachment_url,item.remind_time,
									item.local_create_time, 
									item.is_filed,item.filed_time,item.ccnum,item.ccname,
									item.period_summary_name,item.audio,item.duration,item.period_schedule_val,item.repeat_stop_time};
							db.execSQL(sql, obj);
						}
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						if(cursor!=null)cursor.close();
					}
				}
				
				// Items of other categories reach only the sent table. For '2', an id already in
				// the main table skips the item through continue.
				if(item.category.equals("2")){
					Cursor cursor = db.rawQuery("select * from "+tableName+" where id='" + item.id+ "'", null);
					if(cursor != null && cursor.getCount() > 0){
						cursor.close();
						continue;
					}
					if(cursor!=null)cursor.close();
					
					try {
						// c_time takes item.current_time and back13 takes item.local_create_time,
						// the same mapping as the batch insert, so select_bytime can find these
						// rows.
						String sql = "insert into "+tableName+" (id,workgroup_id,post_uid,post_nickname,task_status,start_time,end_time,second_line,repeat_name,content,repeat_end_time,do_uid,do_nickname,create_time,finish_time,attachment_type,sendsuccess,is_ignore,deal_time,is_read,is_delete,multi_do_user_num,category,multi_task_id,multi_finish_num,attachment_url,remind_time,c_time,is_filed,filed_time,back12,back13,audio,duration,period_schedule_val) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						Object obj[] = {item.id,item.workgroup_id,item.post_uid,
								item.post_nickname,item.task_status,
								item.start_time,item.end_time,
								item.second_line,item.repeat_name,
								item.content,item.repeat_end_time,
								item.do_uid,item.do_nickname,
								item.create_time,item.finish_time,
								item.attachment_type,item.sendsuccess,
								item.is_ignore,item.deal_time,
								item.is_read,item.is_delete,
								item.multi_do_user_num,item.category,
								item.multi_task_id,item.multi_finish_num,
								item.attachment_url,item.remind_time, 
								item.current_time,item.is_filed,
								item.filed_time,0,item.local_create_time,item.audio,item.duration,item.period_schedule_val};
						db.execSQL(sql, obj);
					} catch (SQLException e) {
						Log.w("DB", "insert  e="+e);
						// Same early commit on failure: everything written so far, including
						// sent-table changes, is kept, and false is returned.
						db.setTransactionSuccessful();
						db.endTransaction();
						db.close();
						return false;
					}
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			return true;
		}
	}
}
