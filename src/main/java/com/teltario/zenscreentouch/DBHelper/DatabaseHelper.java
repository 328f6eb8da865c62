/*
 * Creates and versions the SQLite file behind the provider. On first open it creates the single
 * filePath table. On a version change it drops that table and rebuilds it empty, so stored rows do
 * not survive an upgrade.
 */
package com.teltario.zenscreentouch.DBHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper{
    private final String logTag = "jdoe DBOpenHelper";
    private static final String DATABASE_NAME = "file.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.i(logTag, "DBOpenHelper\uff1aDATABASE_NAME="+DATABASE_NAME+",DATABASE_VERSION="+DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(logTag, "DBOpenHelper onCreate");
        // AUTOINCREMENT keeps ids of deleted rows from being reused, and name has no UNIQUE
        // constraint, so several rows may share a name.
        String sql = "CREATE TABLE filePath (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT," +
                "status INTEGER,  remark TEXT)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(logTag, "DBOpenHelper onUpgrade:oldVersion="+oldVersion+",newVersion="+newVersion);
        db.execSQL("DROP TABLE IF EXISTS filePath");
        onCreate(db);
    }
}
