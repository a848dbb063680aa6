/*
 * Stores metadata for files known by a web path in one SQLite table keyed by that path. Each row
 * holds the local path, size, name, md5, owner uid, type, sender, upload time, download id and
 * finished flag. A single shared instance serves all callers, and each method holds one static
 * lock, opens the writable database and closes it before returning. saveRecord writes a whole row
 * and queryRecord reads it back into a WebFileInfo by column position. The column order in the
 * create statement, the replace statement and the constructor call must therefore stay aligned.
 */
package com.brirobex.filemanager.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brirobex.filemanager.model.WebFileInfo;

public class WebFileDb extends SQLiteOpenHelper {
    private static WebFileDb instance;
    private static Context appContext;
    private static Object lock = new Object();

    private WebFileDb(Context context) {
        super(context, "ddwebfile.db", null, 1);
    }

    /**
     * Stores the latest context and builds the helper only on the first call. Later calls return
     * that same instance.
     */
    public static WebFileDb getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new WebFileDb(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String cmd = "create table web_file (web_path text primary key,local_path text,file_size long,file_name text,file_md5 text,myuid text,type integer,sender_name text,upload_time long,downloadId integer,downfinish integer,back1 text)";
        db.execSQL(cmd);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns true whenever the statement runs without an SQLException, even if no row matched.
     */
    public boolean delete(String webPath) {
        synchronized (lock) {
            SQLiteDatabase sdb = getWritableDatabase();
            boolean ret = false;
            try {
                String cmd = "delete from web_file where web_path=?";
                sdb.execSQL(cmd, new Object[]{webPath});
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
     * A null record returns false without opening the database.
     */
    public boolean saveRecord(WebFileInfo record) {
        boolean ret = false;
        synchronized (lock) {
            if (record == null) return ret;

            SQLiteDatabase sdb = getWritableDatabase();
            try {
                // Recreates the table if it is missing, so a save still works when onCreate's
                // table is gone.
                String cmd = "create table if not exists web_file (web_path text primary key,local_path text,file_size long,file_name text,file_md5 text,myuid text,type integer,sender_name text,upload_time long,downloadId integer,downfinish integer,back1 text)";
                sdb.execSQL(cmd);
            } catch (SQLException e) {
                sdb.close();
                return ret;
            }
            try {
                // Saving an existing web_path overwrites the whole row. Since back1 is not listed,
                // replace resets it to null.
                String replace = "replace into web_file(web_path,local_path,file_size,file_name,file_md5,myuid,type,sender_name,upload_time,downloadId,downfinish) values (?,?,?,?,?,?,?,?,?,?,?)";
                Object[] bindArgs = new Object[]{record.getWebPath(),
                        record.getLocalPath(),
                        record.getFileSize(),
                        record.getFileName(),
                        record.getFileMd5(),
                        record.getMyUid(),
                        record.getType(),
                        record.getSenderName(),
                        record.getUploadTime(),
                        record.getDownloadId(),
                        record.getDownFinish()};
                sdb.execSQL(replace, bindArgs);
                ret = true;
            } catch (SQLException e) {
                Log.w("DB", "replace_Servier  e=" + e);
            } finally {
                sdb.close();
            }
            return ret;
        }
    }

    /**
     * Returns null when no row matches or when any error occurs.
     */
    public WebFileInfo queryRecord(String webPath) {
        synchronized (lock) {
            SQLiteDatabase sdb = getWritableDatabase();
            Cursor cursor = null;
            WebFileInfo info = null;
            try {
                String cmd = "select * from web_file where web_path=?";
                cursor = sdb.rawQuery(cmd, new String[]{webPath});
                // web_path is the primary key, so at most one row can match.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The getters follow the schema order. For example, index 9 is downloadId,
                    // read as an int, and index 10 is downfinish.
                    info = new WebFileInfo(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getLong(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getInt(6),
                            cursor.getString(7),
                            cursor.getLong(8),
                            cursor.getInt(9),
                            cursor.getInt(10));
                }
            } catch (Exception e) {
            }
            if (cursor != null) cursor.close();
            sdb.close();
            return info;
        }
    }
}
