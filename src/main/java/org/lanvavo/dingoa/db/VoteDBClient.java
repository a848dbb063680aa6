/*
 * Keeps a per-user cache of votes in vote.db, with one table per user named VOTE followed by the
 * uid; uid "42" uses table vote42. Each public method first points the shared field namestr at
 * that user's table and then builds its SQL from it, all under one static lock. Writers create the
 * table on demand, and readers map rows to Vote, often wrapped in WorkList. Each method closes the
 * database before returning, so the next call reopens it.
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

import org.lanvavo.dingoa.entity.Vote;
import org.lanvavo.dingoa.entity.WorkList;

public class VoteDBClient extends SQLiteOpenHelper {

	private static final String DBNAME = "vote.db";

	protected static final String VOTE = "vote";

	private static VoteDBClient mClient;

	private static Context mContext;
	/**
	 * Private static monitor held by every public method. Switching tables through namestr and
	 * running the SQL built from it therefore happen as one step per call.
	 */
	private static Object obj = new Object();

	/**
	 * Read only by onCreate, and holds whichever uid reached get first.
	 */
	String myuid;
	/**
	 * Rewritten by each method to VOTE + uid. Its value from one call carries over into the next.
	 */
	String namestr = VOTE;

	private VoteDBClient(Context context, String uid) {
		super(context, DBNAME, null, 1);
		this.myuid = uid;
	}

	/**
	 * Process-wide singleton. Later uid arguments do not change myuid, though every method takes
	 * its own uid to choose its table.
	 */
	public static VoteDBClient get(Context context, String uid) {
		mContext = context;
		if (mClient == null) {
			mClient = new VoteDBClient(context, uid);
		}
		return mClient;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when vote.db is first created, so only the first user's table exists at that
		// point. Tables for other users come from the create-if-not-exists step in the insert and
		// replace methods.
		namestr = VOTE + myuid;
		// The same schema is repeated in three writer methods. Keep all four copies in step,
		// because readers address columns by index.
		String sql = "create table "
				+ namestr
				+ " (id integer primary key,post_uid text,post_name text, vote_status text,vote_title text,vote_content text,create_time text,deal_time text,is_filed integer,filed_time text,local_creat_time text,end_time text,back3 text)";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns true whenever execSQL does not throw, including when no row has that id. A missing
	 * table makes execSQL throw, which gives false.
	 */
	public boolean delete(String id, String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			try {
				db.execSQL("delete from " + namestr + " where id=?",
						new Object[] { id });
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return true;
		}

	}

	public boolean set_vote_status(int id, String vote_status,
			String deal_time, String uid) {
		synchronized (obj) {
			boolean success = true;
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			// id is written into the SQL as a quoted literal. Status and time are bound to the two
			// ? placeholders in that order.
			String sql = "update " + namestr
					+ " set vote_status=?,deal_time=?" + " where id='" + id
					+ "'";
			Object[] bindArgs = new Object[] { vote_status, deal_time };
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return success;
		}
	}

	/**
	 * back3 is always stored as an empty string. A duplicate id breaks the primary key, so execSQL
	 * throws and false is returned.
	 */
	public boolean insert(Vote vote, String uid) {
		synchronized (obj) {
			boolean success = true;
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			try {
				String sql = "create table if not exists "
						+ namestr
						+ " (id integer primary key,post_uid text,post_name text, vote_status text,vote_title text,vote_content text,create_time text,deal_time text,is_filed integer,filed_time text,local_creat_time text,end_time text,back3 text)";
				db.execSQL(sql);

				db.execSQL(
						"insert into "
								+ namestr
								+ "(id,post_uid,post_name,vote_status,vote_title,vote_content,create_time,deal_time,is_filed,filed_time,local_creat_time,end_time,back3) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { vote.getId(), vote.getSender_uid(),
								vote.getSender_name(), vote.getVote_status(),
								vote.getVote_title(), vote.getVote_content(),
								vote.getCreate_time(), vote.getDeal_time(),
								vote.getis_filed(), vote.getFiled_time(),
								vote.local_create_time, vote.getEnd_time(), "" });
			} catch (SQLException e) {
				success = false;
			}
			db.close();
			return success;
		}
	}

	/**
	 * Batch insert in one transaction. On the first failing row, the transaction is rolled back,
	 * so no rows are inserted and false is returned.
	 */
	public boolean insert(ArrayList<Vote> votes, String uid) {
		synchronized (obj) {
			// A null or empty list is reported as failure without touching the database.
			if (votes == null || votes.size() == 0) {
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			try {
				String sql = "create table if not exists "
						+ namestr
						+ " (id integer primary key,post_uid text,post_name text, vote_status text,vote_title text,vote_content text,create_time text,deal_time text,is_filed integer,filed_time text,local_creat_time text,end_time text,back3 text)";
				db.execSQL(sql);
			} catch (SQLException e1) {
				db.close();
				return false;
			}
			db.beginTransaction();
			for (Vote vote : votes) {

				try {
					db.execSQL(
							"insert into "
									+ namestr
									+ "(id,post_uid,post_name,vote_status,vote_title,vote_content,create_time,deal_time,is_filed,filed_time,local_creat_time,end_time,back3) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { vote.getId(), vote.getSender_uid(),
									vote.getSender_name(),
									vote.getVote_status(),
									vote.getVote_title(),
									vote.getVote_content(),
									vote.getCreate_time(), vote.getDeal_time(),
									vote.getis_filed(), vote.getFiled_time(),
									vote.local_create_time, vote.getEnd_time(),
									"" });
				} catch (SQLException e) {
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
	 * 从服务器获取内容 使用replace
	 * 
	 * @param votes
	 * @param uid
	 */
	public boolean replace_Servier(ArrayList<Vote> votes, String uid) {
		// Unlike insert, replace into overwrites any existing row with the same id. Re-syncing
		// votes that are already stored therefore does not fail on duplicate ids.
		synchronized (obj) {
			if (votes == null || votes.size() == 0) {
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			try {
				String sql = "create table if not exists "
						+ namestr
						+ " (id integer primary key,post_uid text,post_name text, vote_status text,vote_title text,vote_content text,create_time text,deal_time text,is_filed integer,filed_time text,local_creat_time text,end_time text,back3 text)";
				db.execSQL(sql);
			} catch (SQLException e1) {
				db.close();
				return false;
			}
			db.beginTransaction();
			for (Vote vote : votes) {

				try {
					db.execSQL(
							"replace into "
									+ namestr
									+ "(id,post_uid,post_name,vote_status,vote_title,vote_content,create_time,deal_time,is_filed,filed_time,local_creat_time,end_time,back3) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { vote.getId(), vote.getSender_uid(),
									vote.getSender_name(),
									vote.getVote_status(),
									vote.getVote_title(),
									vote.getVote_content(),
									vote.getCreate_time(), vote.getDeal_time(),
									vote.getis_filed(), vote.getFiled_time(),
									vote.local_create_time, vote.getEnd_time(),
									"" });
				} catch (SQLException e) {
					Log.w("DB", "insert  e=" + e);
					// The transaction is marked successful before it ends, so rows replaced before
					// the failing one are committed even though false is returned. For example, a
					// failure on the third vote keeps the first two.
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
	 * 清空所有内容
	 */
	public void clear(String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			try {
				// Drops the whole user table rather than deleting its rows. The next insert or
				// replace recreates it, and readers called before that find no table and land in
				// their catch blocks.
				db.execSQL("drop table if exists " + namestr);
			} catch (SQLiteException e) {
			} catch (SQLException e) {
			}
			db.close();
		}
	}

	/**
	 * 判断是否为空
	 */
	public boolean isEmpty(String uid) {
		synchronized (obj) {
			boolean result;
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			int numRows = 0;
			try {
				// If the table does not exist, rawQuery throws, numRows stays 0 and the method
				// reports the table as empty.
				Cursor c = db.rawQuery("select * from " + namestr, null);
				numRows = c.getCount();
				c.close();
			} catch (SQLException e) {
			}
			db.close();
			result = (numRows == 0);
			return result;
		}
	}

	/**
	 * 查询所有
	 */
	public ArrayList<Vote> select(String uid) {
		synchronized (obj) {
			ArrayList<Vote> votelist = null;
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;

			Cursor cursor = null;
			try {
				// There is no order by, so rows come back in the table's own order.
				cursor = db.rawQuery("select * from " + namestr, null);
				// Returns null, not an empty list, for no rows, a missing table or any exception.
				if (cursor == null || cursor.getCount() <= 0) {
					votelist = null;
				} else {
					votelist = new ArrayList<Vote>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						// Columns 10 (local_creat_time) and 12 (back3) are skipped, and the other
						// eleven go to Vote in schema order. The other readers use the same
						// mapping.
						Vote vote = new Vote(cursor.getInt(0),
								cursor.getString(1), cursor.getString(2),
								cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6),
								cursor.getString(7), cursor.getInt(8),
								cursor.getString(9), cursor.getString(11));
						votelist.add(vote);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			}

			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return votelist;
		}
	}

	/**
	 * 查询所有未归档的
	 */
	public ArrayList<WorkList> select_no_filed(String uid) {
		synchronized (obj) {
			ArrayList<WorkList> votelist = null;
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			Cursor cursor = null;

			try {
				// Matches only rows whose is_filed is 0. set_filed_status is the method that moves
				// a vote out of this set.
				cursor = db.rawQuery("select * from " + namestr
						+ " where is_filed ='0'", null);

				if (cursor == null || cursor.getCount() <= 0) {
					votelist = null;
				} else {
					votelist = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						Vote vote = new Vote(cursor.getInt(0),
								cursor.getString(1), cursor.getString(2),
								cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6),
								cursor.getString(7), cursor.getInt(8),
								cursor.getString(9), cursor.getString(11));
						votelist.add(new WorkList(vote,uid));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {

			}

			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return votelist;
		}
	}

	/**
	 * 获取记录条数
	 * 
	 * @param uid
	 */
	public int getnum_nodel(String uid) {
		// Counts every row whatever its filing state by loading all of them into a cursor. A
		// missing table also gives 0.
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			int num = 0;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from " + namestr, null);
				if (cursor != null) {
					num = cursor.getCount();
				}
			} catch (Exception e) {

			}

			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return num;
		}
	}

	/**
	 * 获取最新的标题
	 * 
	 * @param uid
	 */
	public String getlast_content(String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			// 1)找到建档时间

			String last_createtime = null;
			String lastTitle = "";
			try {
				// max over a text column compares strings, so "9" ranks above "10".
				Cursor c = db.rawQuery("select create_time from " + namestr
						+ " where create_time = (select max(create_time) from "
						+ namestr + ")", null);
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					last_createtime = c.getString(0);
					c.close();
				}
				// The second query looks up the title by that time. If several rows share it, the
				// first row the cursor returns wins. Returns "" when there are no rows or no
				// table.
				if (!TextUtils.isEmpty(last_createtime)) {
					// 2)用带参数的query这个查询
					c = db.rawQuery("select vote_title from " + namestr
							+ " where create_time =?",
							new String[] { last_createtime });
					if (c != null && c.getCount() > 0) {
						c.moveToFirst();
						lastTitle = c.getString(0);
						c.close();
					}
				}
			} catch (Exception e) {

			}
			db.close();
			return lastTitle;
		}
	}

	/**
	 * 模糊查询
	 * 
	 * @param uid
	 * @param content
	 */
	public ArrayList<WorkList> select_search(String uid, String content) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			ArrayList<WorkList> msgs = null;
			Cursor cursor = null;
			try {
				// Wraps content for substring matching, so "trip" becomes "%trip%". A null content
				// becomes "%null%" through string concatenation, and any % or _ inside content
				// acts as a wildcard.
				String pattern = "%" + content + "%";
				cursor = db
						.rawQuery("select * from " + namestr
								+ " where vote_title like ?"
								+ " or vote_content like ?"
								+ " order by create_time desc",
								new String[] { pattern, pattern });
				if (cursor == null || cursor.getCount() <= 0) {
					msgs = null;
				} else {
					msgs = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						Vote vote = new Vote(cursor.getInt(0),
								cursor.getString(1), cursor.getString(2),
								cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6),
								cursor.getString(7), cursor.getInt(8),
								cursor.getString(9), cursor.getString(11));
						msgs.add(new WorkList(vote,uid));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {

			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return msgs;
		}

	}

	/**
	 * 获取唯一对象
	 */
	public Vote selectone(int sqlid, String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = VOTE + uid;
			try {
				// Reads only the first matching row. Returns null when no row has that id or the
				// query fails.
				cursor = db.rawQuery("select * from " + namestr + " where id='"
						+ sqlid + "'", null);
				if (cursor != null && cursor.getCount() > 0) {
					// 一定要执行这一句，不然不使用getint等函数去时间取记录
					cursor.moveToFirst();
					Vote vote = new Vote(cursor.getInt(0),
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6),
							cursor.getString(7), cursor.getInt(8),
							cursor.getString(9), cursor.getString(11));
					cursor.close();
					db.close();
					return vote;
				}
			} catch (Exception e) {

			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return null;
		}
	}

	/**
	 * 更据本地时间查找
	 */
	public Vote select_bytime(String uid, long local_time) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			namestr = VOTE + uid;
			try {
				// local_time is compared in its decimal string form, so it must match the stored
				// text exactly, for example 1500000000000.
				cursor = db.rawQuery("select * from " + namestr
						+ " where local_creat_time ='" + local_time + "'", null);
				if (cursor != null && cursor.getCount() > 0) {
					// 一定要执行这一句，不然不使用getint等函数去时间取记录
					cursor.moveToFirst();
					Vote vote = new Vote(cursor.getInt(0),
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6),
							cursor.getString(7), cursor.getInt(8),
							cursor.getString(9), cursor.getString(11));
					cursor.close();
					db.close();
					return vote;
				}
			} catch (Exception e) {

			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return null;
		}
	}

	/**
	 * 获取最新的同步时间
	 */
	public String getmaxdeal_time(String uid) {
		synchronized (obj) {
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			String deal_time = "";
			Cursor cursor = null;
			try {
				// Returns "" when there are no rows or no table. It also returns "" when every
				// deal_time is NULL, because = NULL matches nothing. The text max from
				// getlast_content applies here too.
				cursor = db.rawQuery("select deal_time from " + namestr
						+ " where deal_time = (select max(deal_time) from "
						+ namestr + ")", null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					deal_time = cursor.getString(0);
					cursor.close();
					db.close();
				}
			} catch (Exception e) {

			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return deal_time;
		}

	}

	/**
	 * 更改归档状态
	 * 
	 * @param id
	 * @param filed_status
	 * @param filed_time
	 * @param uid
	 */
	public boolean set_filed_status(int id, int filed_status,
			String filed_time, String uid) {
		synchronized (obj) {
			boolean success = true;
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + uid;
			String sql = "update " + namestr
					+ " set is_filed=?,filed_time=?" + " where id='" + id
					+ "'";
			// Changes only is_filed and filed_time. select_no_filed relies on is_filed being 0 for
			// votes that are not filed.
			Object[] bindArgs = new Object[] { filed_status, filed_time };
			try {
				db.execSQL(sql, bindArgs);
			} catch (SQLException e) {
				db.close();
				return false;
			}
			db.close();
			return success;

		}
	}

	/**
	 * 查询自己的发出的投票（即创建的）
	 * 
	 * @param my_uid
	 */
	public ArrayList<WorkList> select_sent(String my_uid) {
		synchronized (obj) {
			ArrayList<WorkList> votelist = null;
			SQLiteDatabase db = getWritableDatabase();
			namestr = VOTE + my_uid;
			Cursor cursor = null;
			try {
				// Keeps votes whose post_uid equals the table owner's uid, newest create_time
				// first in text order.
				cursor = db.rawQuery("select * from " + namestr
						+ " where post_uid=?"
						+ " order by create_time desc",
						new String[] { String.valueOf(my_uid) });
				if (cursor == null || cursor.getCount() <= 0) {
					votelist = null;
				} else {
					votelist = new ArrayList<WorkList>();
					cursor.moveToFirst();
					for (int i = 0; i < cursor.getCount(); i++) {
						Vote vote = new Vote(cursor.getInt(0),
								cursor.getString(1), cursor.getString(2),
								cursor.getString(3), cursor.getString(4),
								cursor.getString(5), cursor.getString(6),
								cursor.getString(7), cursor.getInt(8),
								cursor.getString(9), cursor.getString(11));
						votelist.add(new WorkList(vote,my_uid));
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {

			}

			if (cursor != null) {
				cursor.close();
			}
			db.close();
			return votelist;
		}

	}
}
