package org.lanvavo.dingoa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.lanvavo.dingoa.entity.Group;

/**
 * Local copy of the groups one account belongs to: teams (group_type 0), company departments (1)
 * and companies (2). Each account has its own table, "grouplist" followed by its uid, keyed by
 * group_id. Every public method takes the account uid, works under the static lock and opens and
 * closes the database itself.
 */
public class GroupListDBClient extends UidTableDBClient {
	protected static final String GROUPLIST = "grouplist";
	private static final String DBNAME = "dingdinggrouplist.db";
	/**
	 * read() takes these columns by position, from 0 (group_id) to 22 (avatar_updated_at), so new
	 * columns go at the end.
	 */
	private static final String CREATETABLE = " (group_id text primary key,nickname text,group_usercode text,pinyin text,"
			+ "group_avatar text,group_avatar_large text,lng text,lat text,location text,group_type integer,"
			+ "short_name text,parent_id text,company_id text,created_at text,add_at text,order_num integer,"
			+ "industry_name text,sort_time text,admin_flag integer,member_status integer,is_verified integer,"
			+ "group_scale text,avatar_updated_at text)";
	private static GroupListDBClient mClient;
	private static Object lock = new Object();

	private GroupListDBClient(Context context) {
		super(context, DBNAME, GROUPLIST, CREATETABLE);
	}

	/**
	 * One shared instance on the application context.
	 */
	public static GroupListDBClient get(Context context) {
		synchronized (lock) {
			if (mClient == null) {
				mClient = new GroupListDBClient(context.getApplicationContext());
			}
			return mClient;
		}
	}

	/**
	 * Every column is set, so update() also overwrites order_num, sort_time and the flags from the
	 * object.
	 */
	private ContentValues values(Group group) {
		ContentValues cv = new ContentValues();
		cv.put("group_id", group.getGroup_id());
		cv.put("nickname", group.getNickname());
		cv.put("group_usercode", group.getGroup_usercode());
		cv.put("pinyin", group.getPinyin());
		cv.put("group_avatar", group.getgroup_avatar());
		cv.put("group_avatar_large", group.getgroup_avatar_large());
		cv.put("lng", group.getlng());
		cv.put("lat", group.getlat());
		cv.put("location", group.getlocation());
		cv.put("group_type", group.getGroup_type());
		cv.put("short_name", group.getShort_name());
		cv.put("parent_id", group.getParent_id());
		cv.put("company_id", group.getCompany_id());
		cv.put("created_at", group.getCreated_at());
		cv.put("add_at", group.getAdd_at());
		cv.put("order_num", group.getOrder_num());
		cv.put("industry_name", group.getIndustry_name());
		cv.put("sort_time", group.getSort_time());
		cv.put("admin_flag", group.getAdmin_flag());
		cv.put("member_status", group.getMember_status());
		cv.put("is_verified", group.getIs_verified());
		cv.put("group_scale", group.getGroup_scale());
		cv.put("avatar_updated_at", group.getAvatar_updated_at());
		return cv;
	}

	/**
	 * Columns are read by position. sort_time through avatar_updated_at (17 to 22) are set after
	 * construction.
	 */
	private Group read(Cursor c) {
		Group group = new Group(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
				c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getInt(9), c.getString(10),
				c.getString(11), c.getString(13), c.getString(14), c.getInt(15), c.getString(16), c.getString(12),
				c.getString(17));
		group.setSort_time(c.getString(17));
		group.setAdmin_flag(c.getInt(18));
		group.setMember_status(c.getInt(19));
		group.setIs_verified(c.getInt(20));
		group.setGroup_scale(c.getString(21));
		group.setAvatar_updated_at(c.getString(22));
		return group;
	}

	/**
	 * Any SQLException ends the read. The caller gets the rows read so far, maybe none, never an
	 * exception.
	 */
	private ArrayList<Group> query(String uid, String where, String[] args, String orderBy) {
		synchronized (lock) {
			ArrayList<Group> list = new ArrayList<Group>();
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = null;
			try {
				// This is inside the try, so a failure from table() also ends in an empty list.
				String tableName = table(db, uid);
				cursor = db.query(tableName, null, where, args, null, null, orderBy);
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
	 * Adds the group, or replaces the stored row with the same group_id.
	 */
	public boolean insert(Group group, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			try {
				String tableName = table(db, uid);
				// The row with the same group_id is deleted and a new one inserted. The group gets
				// a new rowid and moves to the end of select(uid).
				flag = db.replace(tableName, null, values(group)) != -1;
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}

	/**
	 * Rewrites every column of the stored row with the group's id; a group not stored is not added.
	 */
	public boolean update(Group group, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			try {
				String tableName = table(db, uid);
				// If no row has this group_id, zero rows change and the call returns false.
				flag = db.update(tableName, values(group), "group_id=?", new String[]{group.getGroup_id()}) > 0;
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}

	/**
	 * Writes what an edit of the group changes: its names, spelling, avatars and place.
	 */
	public boolean update_change(Group group, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			try {
				String tableName = table(db, uid);
				// Only these columns are written. order_num, group_type, parent_id, company_id and
				// the admin and member flags keep their stored values.
				ContentValues cv = new ContentValues();
				cv.put("nickname", group.getNickname());
				cv.put("short_name", group.getShort_name());
				cv.put("pinyin", group.getPinyin());
				cv.put("group_avatar", group.getgroup_avatar());
				cv.put("group_avatar_large", group.getgroup_avatar_large());
				cv.put("lng", group.getlng());
				cv.put("lat", group.getlat());
				cv.put("location", group.getlocation());
				flag = db.update(tableName, cv, "group_id=?", new String[]{group.getGroup_id()}) > 0;
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}

	/**
	 * Removes the group; for a company also its departments.
	 */
	public boolean delete(Group group, String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			try {
				String tableName = table(db, uid);
				// The row count is not checked, so removing a group that is not stored still
				// returns true.
				db.delete(tableName, "group_id=?", new String[]{group.getGroup_id()});
				// Only rows with group_type 1 and this company_id go with the company.
				if (group.getGroup_type() == 2) {
					db.delete(tableName, "company_id=? and group_type=1", new String[]{group.getGroup_id()});
				}
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}

	/**
	 * Empties the account's table, before a fresh group list is stored.
	 */
	public boolean delete(String uid) {
		synchronized (lock) {
			boolean flag = true;
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.delete(table(db, uid), null, null);
			} catch (SQLException e) {
				flag = false;
			}
			db.close();
			return flag;
		}
	}

	/**
	 * The stored group with this id, or null.
	 */
	public Group select(String group_id, String uid) {
		// group_id is the primary key, so at most one row matches.
		ArrayList<Group> list = query(uid, "group_id=?", new String[]{String.valueOf(group_id)}, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Every group of the account, in the order they were stored.
	 */
	public ArrayList<Group> select(String uid) {
		// The order follows rowid, which is when insert() last wrote each row.
		return query(uid, null, null, "rowid");
	}

	/**
	 * The companies (group_type 2) of the account, in the order they were stored.
	 */
	public ArrayList<Group> getAllCompany(String uid) {
		return query(uid, "group_type=2", null, "rowid");
	}

	/**
	 * The account's first company, or null when it belongs to none.
	 */
	public Group getCompany(String uid) {
		ArrayList<Group> list = getAllCompany(uid);
		// The first by rowid, i.e. the company stored, or stored again, earliest.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * True when the account belongs to no group at all.
	 */
	public boolean isEmpty(String uid) {
		// Every row is read just to test whether there are none.
		return select(uid).isEmpty();
	}

	/**
	 * The groups directly under parent_id, by their sort number.
	 */
	public ArrayList<Group> selectDirectChildGroup(String uid, String parent_id) {
		// Groups with equal order_num keep their stored order through rowid.
		return query(uid, "parent_id=?", new String[]{String.valueOf(parent_id)}, "order_num,rowid");
	}

	/**
	 * All departments (group_type 1) of a company, by their sort number.
	 */
	public ArrayList<Group> selectDepartments(String company_id, String uid) {
		return query(uid, "company_id=? and group_type=1", new String[]{String.valueOf(company_id)}, "order_num,rowid");
	}

	/**
	 * The number of departments of the company group_id belongs to (group_id itself when it is the
	 * company).
	 */
	public int get_departmentnum(String group_id, String uid) {
		Group group = select(group_id, uid);
		// A group_id that is not stored is taken as the company id itself.
		String company_id = group == null ? group_id : group.getRealCompany_id();
		return selectDepartments(company_id, uid).size();
	}

	/**
	 * Stores each department's position in the list as its sort number.
	 */
	public boolean setSortNum(String uid, ArrayList<Group> departlist) {
		synchronized (lock) {
			// A null or empty list returns false without opening the database.
			if (departlist == null || departlist.size() == 0) {
				return false;
			}
			SQLiteDatabase db = getWritableDatabase();
			String tableName = table(db, uid);
			// One transaction, so either all sort numbers are written or none are.
			db.beginTransaction();
			try {
				for (int i = 0; i < departlist.size(); i++) {
					Group group = departlist.get(i);
					// The list objects get the same numbers as their rows; for example, the third
					// group gets order_num 2.
					group.setOrder_num(i);
					ContentValues cv = new ContentValues();
					cv.put("order_num", i);
					// A group that is not stored changes no row and does not stop the loop.
					db.update(tableName, cv, "group_id=?", new String[]{group.getGroup_id()});
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				// Without setTransactionSuccessful, endTransaction rolls back the updates made so
				// far.
				db.endTransaction();
				db.close();
				return false;
			}
			db.endTransaction();
			db.close();
			return true;
		}
	}
}
