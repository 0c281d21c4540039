package com.quaralia.core.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema hook a SQLiteOpenHelper forwards its onCreate/onUpgrade to.
 */
public interface DbSchemaCallback {

    void onCreate(SQLiteDatabase db);

    /**
     * Receives the version stored on disk and the version the helper was opened with.
     */
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
