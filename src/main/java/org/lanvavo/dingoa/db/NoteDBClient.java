package org.lanvavo.dingoa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.lanvavo.dingoa.entity.NoteInfo;

/**
 * Local copy of an account's notes. Each account has its own table, "note" followed by its uid. A
 * note written on this device is found by its local creation time until the server gives it an
 * id (-1 before); sendsuccess holds its send state ("sending", "fail"). All work runs under the
 * static lock and each call opens and closes the database itself.
 */
public class NoteDBClient extends UidTableDBClient {
	protected static final String NOTE = "note";
	private static final String DBNAME = "dingdingnote.db";
	/**
	 * Neither id nor local_create_time is a key. insert() never replaces a row, and the lookups
	 * take the first match.
	 */
	private static final String CREATETABLE = " (id integer,post_uid text,is_filed integer,img_num integer,content text,"
			+ "audio text,duration text,post_nickname text,deal_time text,images text,is_delete text,"
			+ "attachment_type integer,second_line text,attachment_url text,local_create_time integer,sendsuccess text,"
			+ "file_name text,file_size text,file_url text,title text)";
	private static NoteDBClient mClient;
	private static Object lock = new Object();

	private NoteDBClient(Context context) {
		super(context, DBNAME, NOTE, CREATETABLE);
	}

	/**
	 * One shared instance; the uid given to each method picks the table.
	 */
	public static NoteDBClient get(Context context, String uid) {
		synchronized (lock) {
			if (mClient == null) {
				mClient = new NoteDBClient(context.getApplicationContext());
			}
			return mClient;
		}
	}

	/**
	 * Every column is set, so both update methods rewrite id, sendsuccess and the rest from the
	 * object.
	 */
	private ContentValues values(NoteInfo note) {
		ContentValues cv = new ContentValues();
		cv.put("id", note.getId());
		cv.put("post_uid", note.getPostUID());
		cv.put("is_filed", note.is_filed);
		cv.put("img_num", note.getImg_num());
		cv.put("content", note.getContent());
		cv.put("audio", note.getAudioPath());
		cv.put("duration", note.getDuration());
		cv.put("post_nickname", note.getPost_nickname());
		cv.put("deal_time", note.getDealTime());
		cv.put("images", note.getImageList());
		cv.put("is_delete", note.getIs_delete());
		cv.put("attachment_type", note.getAttachmentType());
		cv.put("second_line", note.getSecond_line());
		cv.put("attachment_url", note.getAttachmentUrl());
		cv.put("local_create_time", note.local_create_time);
		cv.put("sendsuccess", note.getSendsuccess());
		cv.put("file_name", note.getFile_name());
		cv.put("file_size", note.getFile_size());
		cv.put("file_url", note.getFile_url());
		cv.put("title", note.getTitle());
		return cv;
	}

	/**
	 * Columns are read by position and must follow the order in CREATETABLE.
	 */
	private NoteInfo read(Cursor c) {
		return new NoteInfo(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getString(4), c.getString(5),
				c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getInt(11),
				c.getString(12), c.getString(13), c.getLong(14), c.getString(15), c.getString(16), c.getString(17),
				c.getString(18), c.getString(19));
	}

	/**
	 * On an SQLException the rows read so far are returned, possibly none.
	 */
	private ArrayList<NoteInfo> query(String uid, String where, String[] args, String orderBy) {
		synchronized (lock) {
			ArrayList<NoteInfo> list = new ArrayList<NoteInfo>();
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.query(table(db, uid), null, where, args, null, null, orderBy);
				while (cursor.moveToNext()) {
					list.add(read(cursor));
				}
			} catch (SQLException e) {
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return list;
		}
	}

	/**
	 * where must hold exactly one "?", which arg fills.
	 */
	private boolean update(NoteInfo note, String uid, String where, String arg) {
		synchronized (lock) {
			boolean flag;
			SQLiteDatabase db = getWritableDatabase();
			try {
				// Returns false when no row matched or on an SQL error.
				flag = db.update(table(db, uid), values(note), where, new String[]{arg}) > 0;
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}

	public boolean insert(NoteInfo note, String uid) {
		synchronized (lock) {
			boolean flag;
			SQLiteDatabase db = getWritableDatabase();
			try {
				// A plain insert, so storing the same note again adds a second row.
				flag = db.insert(table(db, uid), null, values(note)) != -1;
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}

	/**
	 * Rewrites the note saved on this device at note's local creation time; false when there is
	 * none.
	 */
	public boolean update_bytime(NoteInfo note, String uid) {
		// The time is bound as text. The column's integer affinity turns it back into a number, so
		// "1700" matches 1700.
		return update(note, uid, "local_create_time=?", String.valueOf(note.local_create_time));
	}

	/**
	 * Rewrites the note with note's server id; false when there is none.
	 */
	public boolean update_byid(NoteInfo note, String uid) {
		return update(note, uid, "id=?", String.valueOf(note.getId()));
	}

	/**
	 * The send state of the note created at time, or null when there is none.
	 */
	public String get_status_bytime(String uid, long time) {
		NoteInfo note = select_bytime(uid, time);
		return note == null ? null : note.getSendsuccess();
	}

	/**
	 * The note created on this device at time, or null.
	 */
	public NoteInfo select_bytime(String uid, long time) {
		ArrayList<NoteInfo> list = query(uid, "local_create_time=?", new String[]{String.valueOf(time)}, null);
		// If several notes share this time, the first found is returned; no order is set.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The note with this server id, or null.
	 */
	public NoteInfo selectone(int id, String uid) {
		ArrayList<NoteInfo> list = query(uid, "id=?", new String[]{String.valueOf(id)}, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The notes not deleted, latest saved first.
	 */
	public ArrayList<NoteInfo> select_sorttime(String uid) {
		// A null is_delete counts as not deleted; only the text '1' hides a note. deal_time is
		// text and sorts as text. In descending order notes without one come last, and ties fall
		// back to local_create_time, newest first.
		return query(uid, "is_delete is null or is_delete<>'1'", null, "deal_time desc,local_create_time desc");
	}
}
