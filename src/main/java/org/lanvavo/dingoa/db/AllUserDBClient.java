/*
 * Keeps a per-account cache of user and workgroup-membership rows in a local SQLite database, with
 * one table per account named by the prefix plus that account's uid. Callers get the single shared
 * helper through get, then pass the account uid to each method; the method sets the shared
 * tableName field, opens the writable database, runs bound-parameter SQL and closes the database
 * again. Each row pairs one user with one workgroup, so a user in three groups has three rows, and
 * insert_s always writes workgroup 0. Each method that touches the database does so inside a
 * synchronized block on one static lock, so the shared tableName and the open/use/close sequences
 * never interleave between threads. Reads build OneUser, SimpleUser, DdUser, UidInfo or plain
 * strings by column position, so they depend on the column order fixed in the create statements.
 */
package org.lanvavo.dingoa.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;

import org.lanvavo.dingoa.entity.GUser;
import org.lanvavo.dingoa.entity.Group;
import org.lanvavo.dingoa.entity.NoteName;
import org.lanvavo.dingoa.entity.OneUser;
import org.lanvavo.dingoa.entity.SimpleUser;
import org.lanvavo.dingoa.entity.UidInfo;

public class AllUserDBClient extends SQLiteOpenHelper {
    /**
     * Prefix of every per-account table name; the account uid is appended, so uid 42 maps to table
     * alluser342.
     */
    protected static final String ALLUSER = "alluser3";
    private static final String DBNAME = "dingdingalluser.db";
    /**
     * Holds the application context rather than the caller's, so this static reference does not
     * keep an Activity alive.
     */
    private static Context mContext;
    /**
     * The one shared helper, created on the first get call and reused afterwards.
     */
    private static AllUserDBClient mClient;
    /**
     * Static and shared by every method, so all database work on the helper runs one call at a
     * time; it guards both the shared tableName field and each open/use/close sequence.
     */
    private static Object lock = new Object();
    /**
     * Set at the start of nearly every method from that method's uid argument and read only within
     * the same method, so its value between calls means nothing; it starts as the bare prefix.
     */
    String tableName = "alluser3";
    /**
     * Account uid given at construction; only onCreate and onUpgrade use it, because they get no
     * uid of their own.
     */
    String myuid;

    private AllUserDBClient(Context context, String myuid) {
        // Schema version 2: a database file made under version 1 goes through onUpgrade the next
        // time it is opened.
        super(context, DBNAME, null, 2);
        this.myuid = myuid;
    }

    /**
     * Builds the helper on first use and returns the same one afterwards. The myuid argument only
     * counts on that first call, and later calls ignore theirs; this matters only for onCreate and
     * onUpgrade, because every other method takes the uid explicitly.
     */
    public static AllUserDBClient get(Context context, String myuid) {
        mContext = context.getApplicationContext();
        if (mClient == null) {
            mClient = new AllUserDBClient(mContext, myuid);
        }
        return mClient;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
     * .SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the table of the uid captured at construction is made here, when the database file
        // is first created; tables for other accounts come from the create-if-not-exists steps in
        // the insert methods and setNoteName. The column order fixed here, uid at index 0 through
        // notename at 9, is what every positional cursor read below relies on.
        tableName = ALLUSER + myuid;
        db.execSQL("create table "
                + tableName
                + " (uid integer,usercode text,nickname text,mobile text," +
                "avatar text,avatar_large text,is_activated integer," +
                "workgroup_id integer,role text,notename text)");
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite
     * .SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 1 drops anything, and only the constructing uid's table;
        // nothing is recreated here, so the next insert builds the table again, empty. Any
        // failure, such as the table not existing, is swallowed so the open still completes.
        if (oldVersion == 1) {
            try {
                tableName = ALLUSER + myuid;
                db.execSQL("drop table " + tableName);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes every row of that uid in the account's table, across all its workgroups. Returns
     * false only when SQLite throws, so deleting a uid that has no rows still returns true.
     */
    public boolean delete(String client_ids, String myUid) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                db.execSQL("delete from " + tableName + " where uid=?", new Object[]{client_ids});
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    /**
     * Removes one user from one workgroup only; that user's rows in other groups stay.
     */
    public boolean deleteFromGroup(String myUid, String uid, String group_id) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                db.execSQL("delete from " + tableName + " where uid=?"
                        + " and workgroup_id=?", new Object[]{uid, group_id});
            } catch (SQLException e) {
                db.close();
                return false;
            }
            db.close();
            return true;
        }
    }

    /**
     * Adds one row per call. The schema has no key, so inserting the same user and group twice
     * leaves two rows; the search methods below skip repeats by uid.
     */
    public boolean insert(GUser user, final String myuid) {
        synchronized (lock) {
            boolean bl = true;
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myuid;
            try {
                // Created on demand because onCreate only builds the table for the uid the helper
                // was constructed with.
                db.execSQL("create table if not exists "
                        + tableName
                        + " (uid integer,usercode text,nickname text,mobile text," +
                        "avatar text,avatar_large text,is_activated integer," +
                        "workgroup_id integer,role text,notename text)");
                // Values map by position: usercode is always stored empty, avatar_thumb goes to
                // the avatar column, avatar to avatar_large, and node_id to workgroup_id.
                db.execSQL(
                        "insert into "
                                + tableName
                                + "(uid,usercode,nickname,mobile,avatar,avatar_large,is_activated,workgroup_id,role,notename)"
                                + " values (?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{user.uid, "", user.nickname,
                                user.mobile, user.avatar_thumb,
                                user.avatar, user.is_activated,
                                user.node_id, user.role,
                                user.notename});
            } catch (SQLException e) {
                bl = false;
            }
            db.close();
            return bl;
        }
    }

    /**
     * Stores the whole batch in one transaction. On the first SQLException, endTransaction runs
     * without setTransactionSuccessful, so every row inserted so far is rolled back and false is
     * returned. Null or empty input returns false before the database is opened.
     */
    public boolean insert(ArrayList<GUser> uses, String myUid) {
        synchronized (lock) {
            if (uses == null || (uses.size() == 0)) {
                return false;
            }
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                // Runs before beginTransaction, so a failure here can close and return without a
                // transaction left to end.
                db.execSQL("create table if not exists "
                        + tableName
                        + " (uid integer,usercode text,nickname text,mobile text," +
                        "avatar text,avatar_large text,is_activated integer," +
                        "workgroup_id integer,role text,notename text)");
            } catch (SQLException e) {
                db.close();
                return false;
            }

            db.beginTransaction();
            for (GUser user : uses) {
                try {

                    db.execSQL(
                            "insert into "
                                    + tableName
                                    + "(uid,usercode,nickname,mobile,avatar,avatar_large,is_activated,workgroup_id,role,notename)"
                                    + " values (?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{user.uid, "", user.nickname,
                                    user.mobile, user.avatar_thumb,
                                    user.avatar, user.is_activated,
                                    user.node_id, user.role,
                                    user.notename});

                } catch (SQLException e) {
                    db.endTransaction();
                    db.close();
                    return false;
                }
            }
            // Reached only after every row went in; marking success here is what makes
            // endTransaction commit rather than roll back.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return true;

    }

    /**
     * Same batch-and-rollback shape as insert(ArrayList), but for SimpleUser rows: workgroup_id is
     * always 0 and role is always empty, while usercode and the note nickname come from the user
     * object.
     */
    public boolean insert_s(ArrayList<SimpleUser> uses, String myUid) {
        synchronized (lock) {
            if (uses == null || (uses.size() == 0)) {
                return false;
            }
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                db.execSQL("create table if not exists "
                        + tableName
                        + " (uid integer,usercode text,nickname text,mobile text," +
                        "avatar text,avatar_large text,is_activated integer," +
                        "workgroup_id integer,role text,notename text)");
            } catch (SQLException e) {
                db.close();
                return false;
            }

            db.beginTransaction();
            for (SimpleUser user : uses) {
                try {
                    db.execSQL(
                            "insert into "
                                    + tableName
                                    + "(uid,usercode,nickname,mobile,avatar,avatar_large,is_activated,workgroup_id,role,notename)"
                                    + " values (?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{user.getClient_id(),
                                    user.getusercode(), user.getNickname(),
                                    user.getmobile(), user.getAvatar(),
                                    user.getAvatar_large(),
                                    user.getis_activated(), 0, "",
                                    user.getnote_nickname()});

                } catch (SQLException e) {
                    db.endTransaction();
                    db.close();
                    return false;
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return true;

    }

    /**
     * Deletes every row tied to a non-zero workgroup and keeps the workgroup 0 rows. The text
     * literal '0' compares as the number 0 because the column has integer affinity. Errors,
     * including a missing table, are ignored.
     */
    public void clearGroupUses(final String myuid) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myuid;
            try {
                db.execSQL("delete from " + tableName
                        + " where workgroup_id !='0'");
            } catch (SQLException e) {
            }
            db.close();
        }
    }

    /**
     * Counterpart of clearGroupUses: removes only the workgroup 0 rows, the kind insert_s writes,
     * and ignores errors.
     */
    public void clearFriendUses(final String myuid) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myuid;
            try {
                db.execSQL("delete from " + tableName
                        + " where workgroup_id =='0'");
            } catch (SQLException e) {
            }
            db.close();
        }
    }

    /**
     * Counts all rows of the account. A failed query, such as one against a table never created,
     * leaves num at 0, so the account is reported as empty.
     */
    public boolean isEmpty(String myUid) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            int num = 0;
            try {
                Cursor cursor = db.rawQuery("select * from " + tableName, null);
                num = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
            }
            db.close();
            return num == 0;
        }

    }

    /**
     * Returns the first stored row for uid, or null when there is none or the query fails. If the
     * user is in several workgroups, the query has no order by, so SQLite decides which row comes
     * first.
     */
    public OneUser getOnesUer(String myUid, String uid) {
        Cursor cursor = null;
        synchronized (lock) {
            OneUser user = null;
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                cursor = db.rawQuery("select * from " + tableName
                        + " where uid=?", new String[]{uid});
                if (cursor == null || cursor.getCount() <= 0) {
                } else {
                    cursor.moveToFirst();
                    user = new OneUser(cursor.getInt(0),
                            cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4),
                            cursor.getString(5), cursor.getInt(6),
                            cursor.getInt(7), cursor.getString(8),
                            cursor.getString(9));
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return user;
        }
    }

    /**
     * Looks up each id separately and keeps only the ids found, in the order given; ids with no
     * row are skipped without error. When an id has several rows, only the first is used. Returns
     * null both for null or empty input and when nothing matched, never an empty list.
     */
    public ArrayList<DdUser> getDdUers(final String myUid, final String[] ids) {
        synchronized (lock) {
            if ((ids == null) || (ids.length == 0)) {
                return null;
            }
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            // The lookups share one transaction that is always marked successful, since they only
            // read. A failure for one id is caught inside the loop, so the remaining ids still
            // run.
            db.beginTransaction();
            ArrayList<DdUser> datas = new ArrayList<DdUser>();
            for (String id : ids) {
                Cursor c = null;
                try {
                    c = db.rawQuery("select * from " + tableName
                            + " where uid=?", new String[]{id});
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        // Builds the DdUser from columns 0 to 6 and notename at 9, with uid and
                        // is_activated turned into strings and two empty strings filled in;
                        // workgroup_id and role are not carried over.
                        datas.add(new DdUser(String.valueOf(c.getInt(0)), c
                                .getString(1), c.getString(2), "", c
                                .getString(3), c.getString(4), c.getString(5),
                                c.getString(6), c.getString(9), ""));
                    }
                    if (c != null) {
                        c.close();
                    }
                } catch (Exception e) {
                }

            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            if (datas.size() == 0) {
                datas.clear();
                datas = null;
            }
            return datas;
        }
    }

    /**
     * Unlike getOnesUer, returns one OneUser per stored row of the uid, so a user in three
     * workgroups gives three entries; null when there are none.
     */
    public ArrayList<OneUser> getUers(String myUid, String uid) {
        Cursor cursor = null;
        synchronized (lock) {
            ArrayList<OneUser> datas = null;
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                cursor = db.rawQuery("select * from " + tableName
                        + " where uid=?", new String[]{uid});
                if (cursor == null || cursor.getCount() <= 0) {
                } else {
                    datas = new ArrayList<OneUser>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        datas.add(new OneUser(cursor.getInt(0), cursor
                                .getString(1), cursor.getString(2), cursor
                                .getString(3), cursor.getString(4), cursor
                                .getString(5), cursor.getInt(6), cursor
                                .getInt(7), cursor.getString(8), cursor
                                .getString(9)));
                        // Advancing at the end of each pass walks exactly getCount rows starting
                        // from the first.
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null)
                cursor.close();
            db.close();
            return datas;
        }
    }


    /**
     * Returns every row of the account in cursor order, or null when the table is empty, missing
     * or the query fails.
     */
    public ArrayList<OneUser> select(final String myuid) {
        Cursor cursor = null;
        synchronized (lock) {
            ArrayList<OneUser> allUsers = null;
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myuid;
            try {
                cursor = db.rawQuery("select * from " + tableName, null);
                if (cursor == null || cursor.getCount() <= 0) {
                } else {
                    allUsers = new ArrayList<OneUser>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        allUsers.add(new OneUser(cursor.getInt(0), cursor
                                .getString(1), cursor.getString(2), cursor
                                .getString(3), cursor.getString(4), cursor
                                .getString(5), cursor.getInt(6), cursor
                                .getInt(7), cursor.getString(8), cursor
                                .getString(9)));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return allUsers;
        }
    }

    /**
     * Searches by nickname substring, skips the account's own uid, and keeps one entry per uid.
     * Matches are pushed to the front, so the list comes out in reverse cursor order: rows A, B, A
     * give [B, A]. Percent and underscore in the search text still act as LIKE wildcards. Returns
     * null when nothing matches.
     */
    public ArrayList<OneUser> select(String myUid, String nickname) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            ArrayList<OneUser> allUsers = null;
            tableName = ALLUSER + myUid;
            Cursor cursor = null;
            try {
                // the search text is bound so quotes in it cannot break the query
                cursor = db.rawQuery("select * from " + tableName
                        + " where  uid != ? and ( nickname like ?)",
                        new String[]{myUid, "%" + nickname + "%"});
                if (cursor == null || cursor.getCount() <= 0) {

                } else {
                    allUsers = new ArrayList<OneUser>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        OneUser im_c = new OneUser(cursor.getInt(0), cursor
                                .getString(1), cursor.getString(2), cursor
                                .getString(3), cursor.getString(4), cursor
                                .getString(5), cursor.getInt(6), cursor
                                .getInt(7), cursor.getString(8), cursor
                                .getString(9));
                        // Linear scan of the entries kept so far, so the repeat check grows with
                        // the square of the match count.
                        boolean hasThis = false;
                        for (OneUser user : allUsers) {
                            if (user.getUid().equals(im_c.getUid())) {
                                hasThis = true;
                                break;
                            }
                        }
                        if (!hasThis) {
                            allUsers.add(0, im_c);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return allUsers;
        }
    }

    /**
     * Like select(String, String), but matches the text against nickname or notename, builds
     * SimpleUser objects and does not exclude the account's own uid. The same pattern is bound
     * twice, once for each LIKE.
     */
    public ArrayList<SimpleUser> select_s(String myUid, String nickname) {
        Cursor cursor = null;
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            ArrayList<SimpleUser> allUsers = null;
            tableName = ALLUSER + myUid;
            try {
                String pattern = "%" + nickname + "%";
                cursor = db.rawQuery("select * from " + tableName
                        + " where nickname like ? or notename like ?",
                        new String[]{pattern, pattern});
                if (cursor == null || cursor.getCount() <= 0) {

                } else {
                    allUsers = new ArrayList<SimpleUser>();
                    cursor.moveToFirst();

                    for (int i = 0; i < cursor.getCount(); i++) {
                        SimpleUser user = new SimpleUser(cursor.getInt(0),
                                cursor.getString(1), cursor.getString(2),
                                cursor.getString(3), cursor.getString(4),
                                cursor.getString(5), cursor.getInt(6),
                                cursor.getInt(7), cursor.getString(8),
                                cursor.getString(9));
                        // The first row for each client id is kept, and later repeats, such as the
                        // same user in another workgroup, are dropped. Kept rows are prepended, so
                        // the list is in reverse cursor order.
                        boolean hasThis = false;
                        for (SimpleUser u : allUsers) {
                            if (u.getClient_id().equals(user.getClient_id())) {
                                hasThis = true;
                                break;
                            }
                        }
                        if (!hasThis) {
                            allUsers.add(0, user);
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return allUsers;
        }
    }

    /**
     * Returns all rows of one workgroup, including repeated uids if a user was inserted twice.
     * Gives an empty list, never null, when there are none, unlike getGroupUers_dd and
     * getGroupUers_s.
     */
    public ArrayList<OneUser> getGroupUers(final String myUid, String group_id) {
        synchronized (lock) {
            ArrayList<OneUser> allUsers = new ArrayList<OneUser>();
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = null;
            tableName = ALLUSER + myUid;
            try {
                cursor = db.rawQuery("select * from " + tableName
                        + " where workgroup_id=?", new String[]{group_id});
                if (cursor == null || cursor.getCount() <= 0) {

                } else {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        OneUser im_c = new OneUser(cursor.getInt(0), cursor
                                .getString(1), cursor.getString(2), cursor
                                .getString(3), cursor.getString(4), cursor
                                .getString(5), cursor.getInt(6), cursor
                                .getInt(7), cursor.getString(8), cursor
                                .getString(9));
                        allUsers.add(im_c);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return allUsers;
        }
    }


    /**
     * DdUser form of getGroupUers, built the same way as in getDdUers from columns 0 to 6 and 9;
     * null when the group has no rows.
     */
    public ArrayList<DdUser> getGroupUers_dd(final String myUid, String group_id) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            ArrayList<DdUser> allUsers = null;
            tableName = ALLUSER + myUid;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from " + tableName
                        + " where workgroup_id=?", new String[]{group_id});
                if (cursor == null || cursor.getCount() <= 0) {
                } else {
                    allUsers = new ArrayList<DdUser>();
                    cursor.moveToFirst();

                    for (int i = 0; i < cursor.getCount(); i++) {
                        allUsers.add(new DdUser(String.valueOf(cursor.getInt(0)), cursor
                                .getString(1), cursor.getString(2), "", cursor
                                .getString(3), cursor.getString(4), cursor
                                .getString(5), cursor.getString(6), cursor.getString(9), ""));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return allUsers;
        }
    }

    /**
     * Single-user DdUser lookup that uses the first row of uid; null when none exists or the query
     * fails.
     */
    public DdUser getUers_dd(String myUid, String uid) {
        Cursor cursor = null;
        synchronized (lock) {
            DdUser user = null;
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                cursor = db.rawQuery("select * from " + tableName
                        + " where uid=?", new String[]{uid});
                if (cursor == null || cursor.getCount() <= 0) {
                } else {
                    cursor.moveToFirst();

                    user = new DdUser(String.valueOf(cursor.getInt(0)), cursor.getString(1),
                            cursor.getString(2), "", cursor.getString(3),
                            cursor.getString(4), cursor.getString(5),
                            cursor.getString(6), cursor.getString(9), "");
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return user;
        }
    }

    /**
     * SimpleUser form of getGroupUers; null rather than an empty list when the group has no rows.
     */
    public ArrayList<SimpleUser> getGroupUers_s(final String myUid,
                                                String group_id) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            ArrayList<SimpleUser> allUsers = null;
            tableName = ALLUSER + myUid;
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select * from " + tableName
                        + " where workgroup_id=?", new String[]{group_id});
                if (cursor == null || cursor.getCount() <= 0) {

                } else {
                    allUsers = new ArrayList<SimpleUser>();
                    cursor.moveToFirst();

                    for (int i = 0; i < cursor.getCount(); i++) {
                        SimpleUser user = new SimpleUser(cursor.getInt(0),
                                cursor.getString(1), cursor.getString(2),
                                cursor.getString(3), cursor.getString(4),
                                cursor.getString(5), cursor.getInt(6),
                                cursor.getInt(7), cursor.getString(8),
                                cursor.getString(9));
                        allUsers.add(user);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }
            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return allUsers;
        }
    }

    /**
     * Counts a group's rows by fetching them and reading getCount; 0 when there are none or the
     * query fails. Repeated rows for one uid each count.
     */
    public int getGroupUers_num(final String myUid, String group_id) {
        Cursor cursor = null;
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            int num = 0;
            try {
                cursor = db.rawQuery("select * from " + tableName + " where workgroup_id=?", new String[]{group_id});
                if (cursor != null && cursor.getCount() > 0) {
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
     * Builds each UidInfo from uid, nickname and avatar, columns 0, 2 and 4, all read as strings;
     * null when the group is empty.
     */
    public ArrayList<UidInfo> getGroupUers_uidInfo(final String myUid, String group_id) {
        Cursor cursor = null;
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            ArrayList<UidInfo> data = null;
            try {
                cursor = db.rawQuery("select * from " + tableName + " where workgroup_id=?", new String[]{group_id});
                if (cursor == null || cursor.getCount() <= 0) {
                } else {
                    data = new ArrayList<UidInfo>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        UidInfo uidInfo = new UidInfo(cursor.getString(0), cursor.getString(2), cursor.getString(4));
                        data.add(uidInfo);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }

            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return data;
        }
    }

    /**
     * Selects only the uid column, so index 0 here is uid in a one-column result rather than in
     * the full-row layout; null when the group is empty.
     */
    public ArrayList<String> getGroupUers_uid(final String myUid, String group_id) {
        Cursor cursor = null;
        synchronized (lock) {
            ArrayList<String> allUsers = null;
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                cursor = db.rawQuery("select uid from " + tableName + " where workgroup_id=?", new String[]{group_id});
                if (cursor == null || cursor.getCount() <= 0) {
                } else {
                    allUsers = new ArrayList<String>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        allUsers.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }

            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return allUsers;
        }
    }

    // 修改备注
    public boolean updatenotenamebyuid(String uid, String notename, String myUid) {
        // Sets the same note name on every row of uid, in all of its workgroups. Returns false
        // only when SQLite throws, so an unknown uid still returns true.
        synchronized (lock) {
            boolean bl = true;
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            String sql = "update " + tableName + " set notename=? " + "where uid=?";
            Object[] bindArgs = new Object[]{notename, uid};
            try {
                db.execSQL(sql, bindArgs);
            } catch (SQLException e) {
                db.close();
                bl = false;
                return bl;
            }

            db.close();
            return bl;
        }
    }

    /**
     * Collects the distinct uids found in any of the given groups. One placeholder is built per
     * group and the ids are bound in the same order; for example, groups 7 and 9 give workgroup_id
     * in (?,?) with args 7 and 9. Group by uid drops users present in both groups. Returns an
     * empty list, never null, when none match.
     */
    public ArrayList<String> getCompanyUersList(String myUid, ArrayList<Group> groups) {
        synchronized (lock) {
            ArrayList<String> allUsers = new ArrayList<String>();
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = null;
            tableName = ALLUSER + myUid;
            String group_ids = "";
            String[] groupArgs = new String[groups.size()];
            int n = 0;
            for (Group group : groups) {
                if (!group_ids.isEmpty()) {
                    group_ids += ",";
                }
                group_ids += "?";
                groupArgs[n++] = String.valueOf(group.getGroup_id());
            }
            try {
                cursor = db.rawQuery(
                        "select uid from " + tableName + " where workgroup_id in (" + group_ids + ") group by uid", groupArgs);
                if (cursor == null || cursor.getCount() <= 0) {
                } else {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        allUsers.add(cursor.getString(0));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }

            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return allUsers;
        }
    }

    /**
     * True when the account's own uid has a row in the group; a query error counts as not a
     * member.
     */
    public boolean isInGroup(String myUid, String groupId) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                Cursor cursor = db.rawQuery("select uid from " + tableName + " where workgroup_id=?" +
                        " and uid=?", new String[]{groupId, myUid});
                int num = cursor.getCount();
                cursor.close();
                if (num != 0) {
                    db.close();
                    return true;
                }
            } catch (Exception e) {
                db.close();
            }

            db.close();
            return false;
        }
    }

    /**
     * Same check as isInGroup, but for any uid.
     */
    public boolean isUserInGroup(String myUid, String uid, String groupId) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                Cursor cursor = db.rawQuery("select uid from " + tableName + " where workgroup_id=?" +
                        " and uid=?", new String[]{groupId, uid});
                int num = cursor.getCount();
                cursor.close();
                if (num != 0) {
                    db.close();
                    return true;
                }
            } catch (Exception e) {
                db.close();
            }

            db.close();
            return false;
        }
    }

    /**
     * True only when uid's row in the group has the role admin.
     */
    public boolean isUserManagerInGroup(String myUid, String uid, String groupId) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                Cursor cursor = db.rawQuery("select uid from " + tableName + " where workgroup_id=?" +
                        " and uid=? and role ='admin'", new String[]{groupId, uid});
                int num = cursor.getCount();
                cursor.close();
                if (num != 0) {
                    db.close();
                    return true;
                }
            } catch (Exception e) {
                db.close();
            }

            db.close();
            return false;
        }
    }

    /**
     * Checks the account's own membership.
     */
    public ArrayList<Group> getJoinedGroups(String myUid, ArrayList<Group> groups) {
        return getJoinedGroups(myUid, myUid, groups);
    }

    /**
     * Filters groups down to those that uid belongs to, but only type 1 groups are checked against
     * the table; groups of any other type pass through unchecked. Input order is kept, and null
     * groups gives an empty list. An exception ends the loop and returns the groups matched before
     * it.
     */
    public ArrayList<Group> getJoinedGroups(String myUid, String uid, ArrayList<Group> groups) {
        synchronized (lock) {
            ArrayList<Group> myGroups = new ArrayList<Group>();
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                if (groups != null) {
                    for (Group group : groups) {
                        if (group.getGroup_type() == 1) {
                            Cursor cursor = db.rawQuery("select uid from " + tableName + " where workgroup_id=?" +
                                    " and uid=?", new String[]{String.valueOf(group.getGroup_id()), uid});
                            int num = cursor.getCount();
                            cursor.close();
                            if (num != 0) {
                                myGroups.add(group);
                            }
                        } else {
                            myGroups.add(group);
                        }
                    }
                }
            } catch (Exception e) {
                db.close();
            }

            db.close();
            return myGroups;
        }
    }

    /**
     * Removes the account's own uid from one group; other users' rows in that group stay.
     */
    public boolean removeGroup(String groupId, String myUid) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                db.execSQL("delete from " + tableName + " where uid=?" +
                        " and workgroup_id=?", new Object[]{myUid, groupId});
            } catch (SQLException e) {
                db.close();
                return false;
            }

            db.close();
            return true;
        }
    }

    public boolean joinGroup(String groupId, String myUid) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            db.close();
            return true;
        }
    }

    public ArrayList<SimpleUser> getDepartmentLeader(String myUid, String departmentId) {
        return null;
    }

    public ArrayList<SimpleUser> getCompanyManager(String myUid, String groupId) {
        Cursor cursor = null;
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            ArrayList<SimpleUser> managers = null;
            try {
                cursor = db.rawQuery("select uid,admin_flag from " + tableName + " where workgroup_id=?" +
                        " and role != 'employee'", new String[]{groupId});
                if (cursor == null || cursor.getCount() <= 0) {
                } else {
                    managers = new ArrayList<SimpleUser>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        SimpleUser manager = new SimpleUser();
                        manager.setClient_id(cursor.getString(0));
                        manager.setadmin_flag(cursor.getInt(1));
                        managers.add(manager);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }

            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return managers;
        }
    }

    /**
     * Lists the group's admin rows as SimpleUser objects with uid and nickname among the fields
     * set; null when the group has no admin row or the query fails.
     */
    public ArrayList<SimpleUser> getGroupCreater(String myUid, String groupId) {
        Cursor cursor = null;
        synchronized (lock) {
            ArrayList<SimpleUser> managers = null;
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                cursor = db.rawQuery("select uid,role,nickname  from " + tableName + " where workgroup_id=?" +
                        " and role ='admin'", new String[]{groupId});
                if (cursor == null || cursor.getCount() <= 0) {
                } else {
                    managers = new ArrayList<SimpleUser>();
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        SimpleUser manager = new SimpleUser();
                        manager.setClient_id(cursor.getString(0));
                        manager.setadmin_flag(cursor.getInt(1));
                        manager.setNickname(cursor.getString(2));
                        managers.add(manager);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }

            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return managers;
        }
    }

    /**
     * Returns the account's own row in the group as a SimpleUser, using the first matching row, or
     * null when it has none.
     */
    public SimpleUser getGroupUser(String myUid, String group_id) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = null;
            tableName = ALLUSER + myUid;
            SimpleUser user = null;
            try {
                cursor = db.rawQuery("select * from " + tableName + " where workgroup_id=?" +
                        " and uid=?", new String[]{group_id, myUid});
                if (cursor == null || cursor.getCount() <= 0) {
                } else {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        user = new SimpleUser(cursor.getInt(0),
                                cursor.getString(1), cursor.getString(2),
                                cursor.getString(3), cursor.getString(4),
                                cursor.getString(5), cursor.getInt(6),
                                cursor.getInt(7), cursor.getString(8),
                                cursor.getString(9));
                    }
                }
            } catch (Exception e) {
            }

            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return user;
        }
    }

    /**
     * The account's role in the group, read from the column found by name because this query
     * selects only role; null when no row exists or the query fails.
     */
    public String getRole(String myUid, String group_id) {
        Cursor cursor = null;
        synchronized (lock) {
            String role = null;
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                cursor = db.rawQuery("select role from " + tableName + " where workgroup_id=?" +
                        " and uid=?", new String[]{group_id, myUid});
                if (cursor == null || cursor.getCount() <= 0) {
                } else {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex("role");
                    role = cursor.getString(columnIndex);
                }
            } catch (Exception e) {
            }

            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return role;
        }
    }

    /**
     * True when uid's row in the group has any role other than employee, so admins count as well
     * as leaders. A row whose role is NULL does not match, because NULL != 'employee' is not true
     * in SQL.
     */
    public boolean isUserLeaderInGroup(String myUid, String uid, String groupId) {
        synchronized (lock) {
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                Cursor cursor = db.rawQuery("select role from " + tableName + " where workgroup_id=?" +
                        " and uid=? and role != 'employee'", new String[]{groupId, uid});
                int num = cursor.getCount();
                cursor.close();
                if (num != 0) {
                    db.close();
                    return true;
                }
            } catch (Exception e) {
                db.close();
            }

            db.close();
            return false;
        }
    }

    public int getUserInGroupAdminFlag(String myUid, String uid, String groupId) {
        int adminFlag = 0;
        return adminFlag;
    }

    public int getUserInGroupLeaderFlag(String myUid, String uid, String groupId) {
        return 0;
    }

    /**
     * Ranks the user's roles across the listed groups as admin above leader above employee and
     * returns the highest. It starts from employee, so a user found in none of the groups still
     * gets employee; only null or empty groupIds give null. For example, roles leader, employee
     * and admin in three groups give leader after the first, no change after the second, and admin
     * with an early stop at the third.
     */
    public String get_max_role(String myUid, ArrayList<String> groupIds, String uid) {
        synchronized (lock) {
            String max_role = null;
            if ((groupIds == null) || (groupIds.size() == 0)) {
                return null;
            }
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            // The reads share one transaction that is always committed. An exception ends the scan
            // and returns the role found up to that point.
            db.beginTransaction();
            max_role = "employee";
            try {
                for (String group_id : groupIds) {
                    Cursor c = db.rawQuery("select role from " + tableName + " where workgroup_id=?" +
                            " and uid=?", new String[]{group_id, uid});
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex("role");
                        String role = c.getString(columnIndex);
                        if ("admin".equals(role)) {
                            max_role = "admin";
                            break;
                        } else if ("leader".equals(role)) {
                            if ("employee".equals(max_role)) {
                                max_role = "leader";
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            return max_role;
        }
    }

    /**
     * Fetches full rows for the listed uids, limited to one group. After one bind slot per uid,
     * the last slot holds the group id: uids 5 and 9 with group 3 give uid in (?,?) and
     * workgroup_id=? with args 5, 9, 3. Returns an empty list, never null, when nothing matches.
     */
    public ArrayList<SimpleUser> getSomeUersList(String myUid, String[] uids, String groupId) {
        Cursor cursor = null;
        synchronized (lock) {
            ArrayList<SimpleUser> allUsers = new ArrayList<SimpleUser>();
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            String uidlist = "";
            String[] queryArgs = new String[uids.length + 1];
            int n = 0;
            for (String uid : uids) {
                if (!uidlist.isEmpty()) {
                    uidlist += ",";
                }
                uidlist += "?";
                queryArgs[n++] = uid;
            }
            queryArgs[n] = groupId;
            try {
                cursor = db.rawQuery(
                        "select * from " + tableName + " where uid in (" + uidlist + ") and workgroup_id=?", queryArgs);
                if (cursor == null || cursor.getCount() <= 0) {
                } else {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        SimpleUser user = new SimpleUser(cursor.getInt(0),
                                cursor.getString(1), cursor.getString(2),
                                cursor.getString(3), cursor.getString(4),
                                cursor.getString(5), cursor.getInt(6),
                                cursor.getInt(7), cursor.getString(8),
                                cursor.getString(9));
                        allUsers.add(user);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }

            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return allUsers;
        }
    }

    /**
     * Sets role for the listed uids within one group. The bind order must follow the placeholder
     * order in the SQL: role first, then one per uid, then the group. For example, role leader,
     * uids 5 and 9 and group 3 give args leader, 5, 9, 3. Returns false only when SQLite throws.
     */
    public boolean setRole(String myUid, String[] uids, String groupId, String role) {
        synchronized (lock) {
            boolean errorCode = true;
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            String uidlist = "";
            Object[] bindArgs = new Object[uids.length + 2];
            int n = 0;
            bindArgs[n++] = role;
            for (String uid : uids) {
                if (!uidlist.isEmpty()) {
                    uidlist += ",";
                }
                uidlist += "?";
                bindArgs[n++] = uid;
            }
            bindArgs[n] = groupId;
            String sql = "update " + tableName + " set role=? where uid in (" + uidlist + ") and workgroup_id=?";
            try {
                db.execSQL(sql, bindArgs);
            } catch (SQLException e) {
                db.close();
                errorCode = false;
                return errorCode;
            }

            db.close();
            return errorCode;
        }
    }

    /**
     * Demotes every leader in the group to employee; admins and all other roles are left alone.
     */
    public boolean clearLeader(String myUid, String groupId) {
        synchronized (lock) {
            boolean errorCode = true;
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            String sql = "update " + tableName + " set role=? " + "where role='leader' and workgroup_id=?";
            Object[] bindArgs = new Object[]{"employee", groupId};
            try {
                db.execSQL(sql, bindArgs);
            } catch (SQLException e) {
                db.close();
                errorCode = false;
                return errorCode;
            }

            db.close();
            return errorCode;
        }
    }

    /**
     * Applies note names in one transaction, so a failing update rolls back all earlier ones in
     * the batch. Each note name goes to every row of its uid across workgroups, and uids with no
     * rows change nothing. The create step lets this run before any insert for the account.
     */
    public boolean setNoteName(String myUid, ArrayList<NoteName> noteNames) {
        synchronized (lock) {
            if ((noteNames == null) || (noteNames.size() == 0)) {
                return false;
            }
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                db.execSQL("create table if not exists " + tableName + " (uid integer,usercode text,nickname text,mobile text," + "avatar text,avatar_large text,is_activated integer," + "workgroup_id integer,role text,notename text)");
            } catch (SQLException e) {
                db.close();
                return false;
            }

            db.beginTransaction();
            for (NoteName noteName : noteNames) {
                try {
                    db.execSQL("update " + tableName + " set notename=?" + " where uid=?",
                            new Object[]{noteName.getnote_name(), noteName.getuid()});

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
     * Removes each user from the workgroup recorded on that user object, all in one transaction
     * that rolls back on the first failure.
     */
    public boolean deleteUsers(String myUid, ArrayList<SimpleUser> users) {
        synchronized (lock) {
            boolean errorCode = true;
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            db.beginTransaction();
            for (SimpleUser user : users) {
                try {
                    db.execSQL("delete from " + tableName +
                            " where uid=? and workgroup_id=?",
                            new Object[]{user.getClient_id(), user.getworkgroup_id()});

                } catch (SQLException e) {
                    db.endTransaction();
                    db.close();
                    errorCode = false;
                    return errorCode;
                }

            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            return errorCode;
        }
    }

    /**
     * Copies nickname and both avatar fields to every row of the account's own uid, across all its
     * groups; the other columns keep their values.
     */
    public boolean updataMyInfo(String myUid, SimpleUser myInfo) {
        synchronized (lock) {
            boolean errorBool = true;
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                db.execSQL("update " + tableName + " set nickname=?,avatar=?,avatar_large=?" + " where uid=?",
                        new Object[]{myInfo.getNickname(), myInfo.getAvatar(), myInfo.getAvatar_large(), myUid});

            } catch (SQLException e) {
                db.close();
                errorBool = false;
                return errorBool;
            }

            db.close();
            return errorBool;
        }
    }

    /**
     * Lists the workgroup ids in which the account itself is admin, read as integers and turned
     * into strings; an empty list when there are none.
     */
    public ArrayList<String> getAdminGroupId(String myUid) {
        Cursor cursor = null;
        synchronized (lock) {
            ArrayList<String> returnList = new ArrayList<String>();
            SQLiteDatabase db = this.getWritableDatabase();
            tableName = ALLUSER + myUid;
            try {
                cursor = db.rawQuery("select workgroup_id from " + tableName
                        + " where role='admin' and uid=?", new String[]{myUid});
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        returnList.add(String.valueOf(cursor.getInt(0)));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
            }

            if (cursor != null) {
                cursor.close();
            }
            db.close();
            return returnList;
        }
    }
}
