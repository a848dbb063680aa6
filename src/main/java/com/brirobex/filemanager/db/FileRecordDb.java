/*
 * Keeps two SQLite tables per user in one shared database: one for recently sent files and one for
 * local files, each holding a name key and a time. Each public method picks its table name from
 * the isLastFile flag plus the uid argument, holds one static lock, opens the writable database
 * and closes it before returning. onCreate builds both tables for the uid given when the instance
 * was created. insertRecord and replaceRecords create the table if it is missing, so other users'
 * tables appear on their first write.
 */
package com.brirobex.filemanager.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brirobex.filemanager.RecentFileRecord;

import java.util.ArrayList;

/**
 * 最近文件和本地文件记录的本地数据库
 * key可以是文件路径或者文件名
 */
public class FileRecordDb extends SQLiteOpenHelper {
    /**
     * Created by the first getInstance call. Later calls return the same object, and its userId
     * stays whatever that first call passed.
     */
    private static FileRecordDb instance;
    private static Context appContext;
    private static Object lock = new Object();
    /**
     * Read only in onCreate, to name the tables created with the database.
     */
    String userId;
    /**
     * Used as scratch space by every method for whichever table the current call targets,
     * including the local table. It is reassigned under the lock before each use.
     */
    String lastFileTable = "last_file";
    String localFileTable = "local_file";

    private FileRecordDb(Context context, String uid) {
        super(context, "ddfile.db", null, 1);
        userId = uid;
    }

    public static FileRecordDb getInstance(Context context, String uid) {
        appContext = context;
        if (instance == null) {
            instance = new FileRecordDb(context, uid);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table names are the prefix joined with the uid, so uid "42" gives last_file42 and
        // local_file42.
        lastFileTable = "last_file" + userId;
        String cmd = "create table " + lastFileTable + " (name text primary key,time long, back text)";
        db.execSQL(cmd);
        localFileTable = "local_file" + userId;
        cmd = "create table " + localFileTable + " (name text primary key,time long, back text)";
        db.execSQL(cmd);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns true whenever the statement runs without an SQLException, even if no row had that
     * name.
     */
    public boolean delete(boolean isLastFile, String name, String uid) {
        synchronized (lock) {
            SQLiteDatabase sdb = getWritableDatabase();
            boolean ret = false;
            if (isLastFile) {
                lastFileTable = "last_file" + uid;
            } else {
                lastFileTable = "local_file" + uid;
            }
            try {
                String cmd = "delete from " + lastFileTable + " where name=?";
                sdb.execSQL(cmd, new Object[]{name});
                ret = true;
            } catch (SQLException e) {
                ;
            } finally {
                sdb.close();
            }
            return ret;
        }
    }

    /**
     * isLastFile: true ：lastfile ；false: localfile
     */
    public boolean insertRecord(boolean isLastFile, RecentFileRecord record, String uid) {
        synchronized (lock) {
            SQLiteDatabase sdb = getWritableDatabase();
            boolean ret = true;
            if (isLastFile) {
                lastFileTable = "last_file" + uid;
            } else {
                lastFileTable = "local_file" + uid;
            }
            try {
                String cmd = "create table if not exists " + lastFileTable + " (name text primary key,time long, back text)";
                sdb.execSQL(cmd);
                // A plain insert fails on an existing name because name is the primary key, and
                // the method then returns false.
                String insert = "insert into " + lastFileTable + "(name,time) values (?,?)";
                Object[] bindArgs = new Object[]{record.getName(), record.getTimestamp()};
                sdb.execSQL(insert, bindArgs);
            } catch (SQLException e) {
                ret = false;
            } finally {
                sdb.close();
            }

            return ret;
        }
    }

    public boolean replaceRecords(boolean isLastFile, ArrayList<RecentFileRecord> records, String uid) {
        synchronized (lock) {
            // An empty or null list returns false before the database is opened.
            if (records == null || records.size() == 0) return false;

            SQLiteDatabase db = getWritableDatabase();
            if (isLastFile) {
                lastFileTable = "last_file" + uid;
            } else {
                lastFileTable = "local_file" + uid;
            }
            try {
                String cmd = "create table if not exists " + lastFileTable + " (name text primary key,time long, back text)";
                db.execSQL(cmd);
            } catch (SQLException e) {
                db.close();
                return false;
            }

            // SQLite's replace deletes a row with the same name and inserts a new one, which
            // updates the time and resets back to null. Rows are written one by one, so if one
            // fails, the earlier rows stay written.
            for (RecentFileRecord record : records) {
                try {
                    String replace = "replace into " + lastFileTable + "(name,time) values (?,?)";
                    Object[] bindArgs = new Object[]{record.getName(), record.getTimestamp()};
                    db.execSQL(replace, bindArgs);
                } catch (SQLException e) {
                    Log.w("DB", "replace_Servier  e=" + e);
                    db.close();
                    return false;
                }
            }
            db.close();
            return true;
        }
    }

    /**
     * Returns rows newest first, with column 0 as the name and column 1 as the time. An empty
     * table, or any error such as a missing table, yields null rather than an empty list.
     */
    public ArrayList<RecentFileRecord> queryRecords(boolean isLastFile, String uid) {
        synchronized (lock) {
            SQLiteDatabase sdb = getWritableDatabase();
            Cursor cursor = null;
            ArrayList<RecentFileRecord> ai = null;
            if (isLastFile) {
                lastFileTable = "last_file" + uid;
            } else {
                lastFileTable = "local_file" + uid;
            }
            try {
                String cmd = "select * from " + lastFileTable + " order by time desc";
                cursor = sdb.rawQuery(cmd, null);
                if (cursor != null && cursor.getCount() > 0) {
                    ai = new ArrayList<>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        RecentFileRecord member = new RecentFileRecord(cursor.getString(0), cursor.getLong(1));
                        ai.add(member);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) cursor.close();
            sdb.close();
            return ai;
        }
    }
}
