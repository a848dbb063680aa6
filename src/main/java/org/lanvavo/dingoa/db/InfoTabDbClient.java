/*
 * Keeps lists of InfoTab rows in a local SQLite database, with one table for each uid and kind,
 * named by the my-tab or all-tab prefix plus the uid. Callers get the one shared helper from get,
 * call clear and then insert to replace a list, and call select to read it. The insert, select and
 * clear methods lock one static object, set the shared namestr field to pick their table, and
 * close the database before returning.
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

import org.lanvavo.dingoa.entity.InfoTab;

public class InfoTabDbClient extends SQLiteOpenHelper {
	
	protected static final String MYTAB="mytab";
	protected static final String ALLTAB="alltab";
	private static final String DBNAME="dingdinginfotab.db";
	
	private static InfoTabDbClient mClient = null;
	private static Context mContext = null;
	private static Object obj = new Object();	
	
	String namestr;
	String myuid;
	
	private InfoTabDbClient(Context context,String uid)
	{
		super(context,DBNAME, null,1);
		this.myuid=uid;
	}
	
	/**
	 * Only the first call builds the helper, so only that call's uid names the table made in
	 * onCreate.
	 */
	public static InfoTabDbClient get(Context context,String uid)
	{
		mContext = context;
		if (mClient == null)
			mClient = new InfoTabDbClient(context,uid);
		return mClient;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the database file is first created.
		namestr=MYTAB+myuid;
		db.execSQL("create table "+namestr+" (id text,name text,editable integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public boolean insert(List<InfoTab> list,String uid,boolean isMyTab){
		synchronized (obj) {
			boolean success = true;
			SQLiteDatabase db = getWritableDatabase();
			if(isMyTab){
				namestr=MYTAB+uid;
			}else{
				namestr=ALLTAB+uid;
			}
			// Creating the table fails if it already exists, so insert stores nothing unless clear
			// came first.
			try{
				db.execSQL("create table "+namestr+" (id text,name text,editable integer)");
			}catch(SQLException ex){
				db.close();
				return false;
			}			
			// The rows share one transaction, so the first failing insert ends the loop and rolls
			// back the rows already written.
			db.beginTransaction();
			for(InfoTab bean : list){
				try{
				db.execSQL("insert into "+namestr+"(id,name,editable) values (?,?,?)", 
						new Object[] {
							bean.getChannelid(),bean.getName(),bean.getEditable()
							});
				}catch(SQLException ex){				
					success = false;
					break;
				}
			}
			if(success){
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}else{
				db.endTransaction();
				db.close();	
			}		
			return success;
		}
	}
	
	public ArrayList<InfoTab> select(String uid,boolean isMyTab){
		synchronized (obj) {
			Cursor cu = null;
			SQLiteDatabase db = getWritableDatabase();
			if(isMyTab){
				namestr=MYTAB+uid;
			}else{
				namestr=ALLTAB+uid;
			}
			// The list stays null when the table is empty or the query fails, so callers must
			// check for null.
			ArrayList<InfoTab> list = null;
			try{
				cu = db.rawQuery("select * from "+namestr, null);
				if (cu != null && cu.getCount() > 0) {
					list = new ArrayList<InfoTab>();
					cu.moveToFirst();
					for (int i = 0; i < cu.getCount(); i++) {		
						list.add(new InfoTab(cu.getString(0), cu.getString(1),cu.getInt(2)));
						cu.moveToNext();
					}
				}
			}catch(Exception ex){
				// a failed read returns the rows read so far
			}
			if (cu != null) {
				cu.close();
			}
			db.close();
			return list;
		}
	}
	
	public void clear(String uid,boolean isMyTab){
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			if(isMyTab){
				namestr=MYTAB+uid;
			}else{
				namestr=ALLTAB+uid;
			}
			try{
				db.execSQL("drop table if exists " + namestr);  
			}catch (SQLiteException ex){  
					
			}catch(SQLException ex){
					
			}		
			db.close();
		}
	}
}
