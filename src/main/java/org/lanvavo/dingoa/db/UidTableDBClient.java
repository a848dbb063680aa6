package org.lanvavo.dingoa.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Common part of the local databases that keep one table per account (database version 1): the
 * table of an account is the prefix followed by its uid, created with the given columns when it
 * is first used.
 */
abstract class UidTableDBClient extends SQLiteOpenHelper {
	private final String prefix;
	private final String columns;

	UidTableDBClient(Context context, String dbname, String prefix, String columns) {
		super(context, dbname, null, 1);
		this.prefix = prefix;
		this.columns = columns;
	}

	/**
	 * Nothing is made with the file: each account's table is created on first use by table(), so a
	 * new uid never needs a new database version.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Left empty, so raising the version in the constructor would leave existing tables with their
	 * old columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The table of this account, created first when it does not exist yet.
	 */
	protected String table(SQLiteDatabase db, String uid) {
		String tableName = prefix + uid;
		// "if not exists" makes this cheap to run before every query. columns is appended straight
		// after the name, so it must hold the parenthesised column list.
		db.execSQL("create table if not exists " + tableName + columns);
		return tableName;
	}
}
