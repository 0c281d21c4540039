/*
 * Opens one SQLite database per login id and creates the module and module-parameter tables. A
 * lazily built singleton is shared by all callers. init can set a schema callback and version
 * before the first instance exists. sharePersonalDb switches to one shared database name, and
 * cleanInstance closes the instance so the next getInstance reopens it.
 */
package com.quaralia.zb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.core.data.DbSchemaCallback;
import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.common.AppConfig;

/**
 * 模块库数据库操作
 */

public class ModuleDbOpenHelper extends SQLiteOpenHelper {
    private static ModuleDbOpenHelper instance = null;
    /**
     * 数据库名称
     */
    private static final String DBNAME = "epointworkplatform";
    private static final String TAG = "ModuleDbOpenHelper";
    private static String loginid = "";
    /**
     * Optional extra schema hooks, run after the built-in tables are created or upgraded.
     */
    private static DbSchemaCallback openHelper;
    /**
     * Read only when the instance is built, so later changes do not affect an open database.
     */
    public static int VERSION = 2;

    /**
     * If the login id is still empty after reading the stored user info, null is returned and
     * nothing is cached, so a later call tries again.
     */
    public static ModuleDbOpenHelper getInstance() {
        if (instance == null) {
            synchronized (ModuleDbOpenHelper.class) {
                if (instance == null) {
                    if (TextUtils.isEmpty(loginid))
                        loginid = AppConfig.getInstance().getUserInfo().optString("loginid");
                    if (TextUtils.isEmpty(loginid)) {
                        Log.e(TAG, "用户名获取失败，私有数据库初始化失败!如果想要共享私有数据库请先调用sharePersonalDb().");
                        return null;
                    }
                    instance = new ModuleDbOpenHelper(FrmApplication.getContext(), loginid);
                }
            }
        }
        return instance;
    }

    /**
     * 初始化数据库版本
     *
     * @param moduleDbOpenHelper DbSchemaCallback回调
     * @param version            数据库版本号，注意从1开始，传1，2，3，不能传0
     */
    public static void init(DbSchemaCallback moduleDbOpenHelper, int version) {
        // Once the instance exists its version is fixed, so a late init only logs an error.
        if (instance != null) {
            Log.e(TAG, "请在所有数据库操作之前初始化自定义数据库");
            return;
        }
        openHelper = moduleDbOpenHelper;
        VERSION = version;
        getInstance();
    }

    /**
     * 如果想要共享统一数据库需要调用，注意调用本方法必须在操作数据库之前以及数据库被销毁之后
     */
    public static void sharePersonalDb() {
        loginid = "share";
    }

    /**
     * 清除实例对象
     */
    public static void cleanInstance() {
        if (null != instance) {
            instance.close();
            // A null loginid counts as empty, so the next getInstance rereads it from user info;
            // this also undoes sharePersonalDb.
            loginid = null;
            instance = null;
        }
    }

    private ModuleDbOpenHelper(Context context, String loginid) {
        // For login id abc, the database file is epointworkplatform_abc.
        super(context, DBNAME + "_" + loginid, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tips and IsFav are declared TEXT, so their ints are stored as text, which lets
        // getModules match IsFav with a string argument.
        db.execSQL("CREATE TABLE IF NOT EXISTS Frame_Module (ModuleId TEXT not null primary key,Name TEXT,IconUrl TEXT,Type TEXT,Froward TEXT,OrderNum INTEGER,Tips TEXT,IsFav TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Frame_ModuleParam (RowId INTEGER not null primary key autoincrement,ModuleId TEXT,Key TEXT,Value TEXT)");


        if (openHelper != null) {
            openHelper.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rerunning the IF NOT EXISTS creates keeps existing rows and adds any missing tables
        // before the callback's upgrade runs.
        onCreate(db);
        if (openHelper != null) {
            openHelper.onUpgrade(db, oldVersion, newVersion);
        }
    }

    public void clearDb() {

        // Drops and recreates the module tables, emptying them; any exception is caught and
        // ignored.
        try {
            SQLiteDatabase writableDb = this.getWritableDatabase();
            if (writableDb != null) {
                writableDb.execSQL("DROP TABLE IF EXISTS Frame_SearchRecord");
                writableDb.execSQL("DROP TABLE IF EXISTS Frame_Module");
                writableDb.execSQL("DROP TABLE IF EXISTS Frame_ModuleParam");
                onCreate(writableDb);
            }
        } catch (Exception e) {
        }
    }
}
