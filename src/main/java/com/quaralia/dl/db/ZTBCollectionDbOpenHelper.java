package com.quaralia.dl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quaralia.core.db.DbSchemaCallback;
import com.quaralia.core.application.AppContext;

/**
 * Singleton SQLiteOpenHelper for the collection database; the schema version is read from the
 * static VERSION when the single instance is built.
 */
public class ZTBCollectionDbOpenHelper extends SQLiteOpenHelper {

    /**
     * 数据库名称
     */
	private static String DBNAME = "ztbcollectoiondb";
	public static int VERSION = 2;

	// 实例
	private static ZTBCollectionDbOpenHelper instance = null;


    /**
     * Lazily builds the one instance from the application context, so the helper never holds an
     * Activity.
     */
    public static ZTBCollectionDbOpenHelper getInstance() {
        if (instance == null) {
            synchronized (ZTBCollectionDbOpenHelper.class) {
                if (instance == null) {
                    // The second null check inside the lock keeps two threads that passed the
                    // first check from each building a helper.
                    instance = new ZTBCollectionDbOpenHelper(AppContext.getInstance().getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Private so callers go through getInstance or init; VERSION is read here, so it must be set
     * before this runs.
     */
    private ZTBCollectionDbOpenHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

	// 自定义数据库操作回调
	private static DbSchemaCallback openHelper;

	/**
	 * <功能> 初始化自定义数据库
	 * 
	 * @param callback
	 *            数据库回调函数
	 * @param version
	 *            数据库版本
	 */
	public static void init(DbSchemaCallback callback, int version) {
		// Once the instance exists its version and callback are fixed, so a late call only logs
		// and changes nothing.
		if (instance != null) {
            Log.e(ZTBCollectionDbOpenHelper.class.getName(), "请在所有数据库操作之前初始化自定义数据库");
			return;
		}
		// The callback and version must be stored before getInstance, because the constructor and
		// onCreate read them.
		openHelper = callback;
		VERSION = version;
		getInstance();
	}

	/**
	 * <功能> 创建数据库
	 * 
	 * @param db
	 *            SQLiteDatabase
	 */

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 收藏表
		String Frame_Collection_sql = "CREATE TABLE IF NOT EXISTS Frame_Collection (RowId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, userGuid TEXT, msgGuid TEXT, title TEXT, dateTime TEXT,publisher TEXT, type TEXT ,forward TEXT, remark TEXT, flag TEXT, collectionTime TEXT)";
		// The built-in table is created before the callback's tables, so callers may rely on it
		// existing.
		db.execSQL(Frame_Collection_sql);
		if (openHelper != null) {
			openHelper.createTables(db);
		}
	}

	/**
	 * <功能> 升级数据库
	 * 
	 * @param db
	 *            SQLiteDatabase
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every CREATE statement uses IF NOT EXISTS, so rerunning onCreate only adds missing
		// tables and keeps existing rows.
		onCreate(db);
		if (openHelper != null) {
			// Custom migrations run after the base tables are ensured, and get both versions to
			// decide what to change.
			openHelper.upgradeTables(db, oldVersion, newVersion);
		}
	}
}
