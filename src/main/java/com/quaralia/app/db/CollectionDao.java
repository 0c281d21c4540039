/*
 * Stores page favourites per user in one SQLite table through a lazily built singleton helper.
 * init may set a DbSchemaCallback and a version only before the first getInstance, because both
 * are read when the helper is built; after that it is refused. The static query, insert and delete
 * methods all go through getInstance, so whichever of them runs first opens the database with the
 * callback and version set at that moment.
 */
package com.quaralia.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quaralia.core.data.DbSchemaCallback;
import com.quaralia.core.application.FrmApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Favourites (collections) kept for pages, per user, in table Frame_Collection. Singleton
 * SQLiteOpenHelper for the collection database; the schema version is read from the
 * static VERSION when the single instance is built.
 */
public class CollectionDao extends SQLiteOpenHelper {

    /**
     * 数据库名称
     */
	private static String DBNAME = "ztbcollectoiondb";
	/**
	 * Read once by the constructor; changing it after the instance exists does not affect the open
	 * database.
	 */
	public static int VERSION = 2;

	// 实例
	private static CollectionDao instance = null;


    public static CollectionDao getInstance() {
        if (instance == null) {
            synchronized (CollectionDao.class) {
                if (instance == null) {
                    instance = new CollectionDao(FrmApplication.getContext());
                }
            }
        }
        return instance;
    }

    private CollectionDao(Context context) {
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
		// Once the helper exists its version and schema hook are fixed, so a late init only logs
		// and leaves callback and version untouched.
		if (instance != null) {
            Log.e(CollectionDao.class.getName(), "请在所有数据库操作之前初始化自定义数据库");
			return;
		}
		openHelper = callback;
		VERSION = version;
		// Builds the helper now, so it keeps the version and callback just given.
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
		db.execSQL(Frame_Collection_sql);
		if (openHelper != null) {
			openHelper.onCreate(db);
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
		// The table is created with IF NOT EXISTS, so on upgrade this only adds it where it is
		// absent. Existing rows and columns stay as they are before the callback's own upgrade
		// runs.
		onCreate(db);
		if (openHelper != null) {
			openHelper.onUpgrade(db, oldVersion, newVersion);
		}
	}

    /**
     * One page of the user's favourites, newest first; each row maps column name to value.
     */
    public static List<Map<String, String>> getCollections(String userGuid, int pageSize, int pageIndex) {
        List<Map<String, String>> list = new ArrayList<>();
        // SQLite LIMIT offset,count with a 1-based pageIndex: pageIndex 3 with pageSize 10 gives
        // "20,10", and pageIndex 0 or 1 both give "0,10".
        String limit = Math.max(pageIndex - 1, 0) * pageSize + "," + pageSize;
        Cursor cursor = getInstance().getReadableDatabase().query("Frame_Collection", null, "userGuid=?",
                new String[]{userGuid}, null, null, "collectionTime desc, RowId desc", limit);
        try {
            // Every column is read as a string keyed by its name, so RowId also comes back as
            // text.
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                list.add(row);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The new row id, -1 on failure.
     */
    public static long insertCollection(ContentValues values) {
        return getInstance().getWritableDatabase().insert("Frame_Collection", null, values);
    }

    /**
     * Number of rows deleted.
     */
    public static int deleteCollection(String userGuid, String msgGuid) {
        return getInstance().getWritableDatabase().delete("Frame_Collection", "userGuid=? and msgGuid=?",
                new String[]{userGuid, msgGuid});
    }

    public static int deleteAllCollections(String userGuid) {
        return getInstance().getWritableDatabase().delete("Frame_Collection", "userGuid=?", new String[]{userGuid});
    }

    public static boolean isCollection(String userGuid, String msgGuid) {
        Cursor cursor = getInstance().getReadableDatabase().query("Frame_Collection", new String[]{"RowId"},
                "userGuid=? and msgGuid=?", new String[]{userGuid, msgGuid}, null, null, null);
        try {
            // Any matching row counts as collected, including a duplicate.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
