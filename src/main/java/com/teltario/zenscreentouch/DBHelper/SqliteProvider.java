/*
 * Exposes the filePath table as a content provider under the com.demo.FileProvider authority. The
 * DatabaseHelper is built in onCreate, and the database opens on first use. Each operation matches
 * the URI against a single pattern (code 1) and throws IllegalArgumentException for anything else.
 * The selection, arguments and values pass straight to the SQLiteDatabase call. Only insert sends
 * a change notification, and only query holds the lock and turns an SQLException into a null
 * cursor.
 */
package com.teltario.zenscreentouch.DBHelper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class SqliteProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.demo.FileProvider");
    private DatabaseHelper dbHelper;
    private final Object lock = new Object();

    private static final UriMatcher uriMatcher;

    private String logTag = "jdoe SqliteProvider-->";

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the exact path filePath matches; a URI with an appended id, such as filePath/5,
        // gives NO_MATCH and is rejected.
        uriMatcher.addURI("com.demo.FileProvider", "filePath", 1);
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                return db.delete("filePath",selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri insertedUri;
        switch (uriMatcher.match(uri)) {
            case 1:
                long rowid = db.insert("filePath", null, values);
                insertedUri = ContentUris.withAppendedId(uri, rowid);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        return insertedUri;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        this.dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (lock) {
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                switch (uriMatcher.match(uri)) {
                    case 1:
                        // The cursor is returned open, and the caller owns it and must close it.
                        return db.query("filePath", projection, selection, selectionArgs, null, null, sortOrder);
                    default:
                        throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
                }
            }catch (SQLException e){
                Log.e(this.logTag, "query error:"+e.getMessage());
                return null;
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                return db.update("filePath", values, selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
    }
}
