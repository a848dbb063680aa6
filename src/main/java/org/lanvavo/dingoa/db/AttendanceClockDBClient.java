package org.lanvavo.dingoa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.lanvavo.dingoa.entity.AttendanceInfo;

/**
 * 考勤打卡提醒: the punch points of an account's attendance schedules with the reminder set for
 * each (minutes before the punch time), from which the attendance alarms are set. Each account has
 * its own table, "attendanceclock" followed by its uid. All work runs under the static lock and
 * each call opens and closes the database itself.
 */
public class AttendanceClockDBClient extends UidTableDBClient {
	protected static final String CLOCK = "attendanceclock";
	private static final String DBNAME = "dingdingattendance.db";
	private static AttendanceClockDBClient mClient;
	private static Object lock = new Object();

	private AttendanceClockDBClient(Context context) {
		// There is no primary key. Duplicates are avoided only because replace clears the table
		// first.
		super(context, DBNAME, CLOCK, " (id text,team_id text,caption text,sign_type integer,time text,min text,entrance text)");
	}

	/**
	 * One shared instance; the uid given to each method picks the table.
	 */
	public static AttendanceClockDBClient get(Context context, String uid) {
		synchronized (lock) {
			if (mClient == null) {
				mClient = new AttendanceClockDBClient(context.getApplicationContext());
			}
			return mClient;
		}
	}

	/**
	 * Replaces all stored punch points with these.
	 */
	public boolean replace(ArrayList<AttendanceInfo> infos, String uid) {
		synchronized (lock) {
			SQLiteDatabase db = getWritableDatabase();
			String tableName = table(db, uid);
			db.beginTransaction();
			try {
				// Deleting and inserting share one transaction, so a failure keeps the old rows.
				// Null infos just empties the table.
				db.delete(tableName, null, null);
				if (infos != null) {
					for (AttendanceInfo info : infos) {
						ContentValues cv = new ContentValues();
						cv.put("id", info.getId());
						cv.put("team_id", info.getTeam_id());
						cv.put("caption", info.getCaption());
						cv.put("sign_type", info.getSign_type());
						cv.put("time", info.getTime());
						cv.put("min", info.getMin());
						cv.put("entrance", info.getEntrance());
						db.insert(tableName, null, cv);
					}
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
	 * The punch points that have a reminder before them (min above 0), by punch time.
	 */
	public ArrayList<AttendanceInfo> getEarlyTips(String uid) {
		synchronized (lock) {
			ArrayList<AttendanceInfo> list = new ArrayList<AttendanceInfo>();
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = null;
			try {
				c = db.rawQuery("select id,team_id,caption,sign_type,time,min,entrance from " + table(db, uid)
						+ " where cast(min as integer)>0 order by time", null);
				while (c.moveToNext()) {
					list.add(new AttendanceInfo(c.getString(0), c.getString(1), c.getString(2), c.getInt(3),
							c.getString(4), c.getString(5), c.getString(6)));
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
}
