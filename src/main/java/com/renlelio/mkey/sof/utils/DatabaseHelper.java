/*
 * Defines the local SQLite schema with four tables: an operation log, a key table keyed by
 * MKEY_ID, an application table keyed by APP_NAME that holds PIN fields and lock timestamps, and a
 * container table keyed by application and container name. SQLiteOpenHelper calls onCreate only
 * when the database file does not exist yet, and all four create statements run in one
 * transaction.
 */
package com.renlelio.mkey.sof.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private final String createUserLogSql = "create table user_log_info "
										+ "(_id integer primary key autoincrement,"
										+ "BUSINESS_USER_NAME varchar(32),"
										+ "OPERATION integer,"
										+ "RESULT integer,"
										+ "CODE varchar(10),"
										+ "FAIL_RESON varchar(32),"
										+ "OPERATION_TIME varchar(20),"
										+ "CERT_NO integer)";

	/**
	 * _id is a plain nullable column here, not an alias of the row id, because the primary key is
	 * MKEY_ID; a second row with the same MKEY_ID violates the key.
	 */
	private final String createMkeyInfoSql = "create table mkey_info "
										+ "(_id integer,"
										+ "MKEY_ID varchar(32),"
										+ "MKEY_STATUS integer,"
										+ "IS_UPLOAD integer,"
										+ "primary key(MKEY_ID))";

	private final String createApplicationInfoSql = "create table application_info "
										+ "(_id integer,"
										+ "APP_NAME varchar(44),"
										+ "APP_STATUS integer,"
										+ "APP_IS_UPLOAD integer,"
										+ "PIN varchar(44),"
										+ "PIN_CACHE_TIME_ST datetime,"
										+ "PIN_LOCK_TIME_ST datetime,"
										+ "BUSINESS_USER_NAME varchar(32),"
										+ "BUSINESS_NO varchar(16),"
										+ "APPLICATION_NO varchar(19),"
										+ "IS_PIN_SET integer,"
										+ "primary key(APP_NAME))";

	/**
	 * The two-column key lets one application own several containers as long as their names
	 * differ; CERT_CHANGE_FLAG has no default, so every insert must supply it.
	 */
	private final String createContainerInfoSql = "create table container_info "
										+ "(_id integer,"
										+ "APP_NAME varchar(44),"
										+ "CONTAINER_NAME varchar(44),"
										+ "IS_DOUBLE integer,"
										+ "IS_CERT_EXIST integer,"
										+ "ALG_KEY_LEN integer,"
										+ "CERT_NO integer,"
										+ "THRESHOLD_NO varchar(32),"
										+ "IS_CERT_IMPORt integer,"
										+ "CERT_APPLY_NO varchar(16),"
										+ "CERT_CHANGE_FLAG integer not null,"
										+ "primary key(APP_NAME , CONTAINER_NAME))";
	
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
		
	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLog.log("----------->>", "sql执行开始");
		// If any statement throws, setTransactionSuccessful is skipped and endTransaction rolls
		// back, so no partial schema is left; the exception still propagates to the caller.
		db.beginTransaction();
		try {
			db.execSQL(createUserLogSql);
			db.execSQL(createMkeyInfoSql);
			db.execSQL(createApplicationInfoSql);
			db.execSQL(createContainerInfoSql);
			DebugLog.log("----------->>", "sql执行结束");
			db.setTransactionSuccessful();
		}  finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Deletes the named database file through the Context rather than through this helper, and
	 * returns false when nothing was removed.
	 */
	public boolean removeDatabase(Context context, String dbName) {
		return context.deleteDatabase(dbName);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	
}
