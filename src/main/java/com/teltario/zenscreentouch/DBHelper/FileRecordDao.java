/*
 * Reads and writes filePath rows by name through the content resolver, so every access goes
 * through the provider at FileRecordMapper's URI rather than to the database directly. findByName
 * returns the first matching row or null, and updateByName rewrites all three data columns of each
 * matching row.
 */
package com.teltario.zenscreentouch.DBHelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class FileRecordDao {
    public static DataInfo findByName(Context context, String name){
        Uri uri = FileRecordMapper.getUri();
        Cursor cursor = context.getContentResolver().query(uri,null,"name=?",
                new String[]{name}, null);
        DataInfo fileRecord = null;
        // The cursor can be null because the provider returns null when its query throws an
        // SQLException.
        if(cursor != null){
            // Only the first row is read; further rows with the same name are ignored.
            if(cursor.moveToNext()){
                fileRecord = FileRecordMapper.fromCursor(cursor);
            }
            cursor.close();
        }

        return fileRecord;
    }

    public static void insert(Context context, DataInfo fileRecord){
        context.getContentResolver().insert(
                FileRecordMapper.getUri(),
                FileRecordMapper.toContentValues(fileRecord));
    }

    /**
     * Inserts the record only when no row of that name exists, so a seed keeps a stored status.
     */
    public static void insert2(Context context, DataInfo fileRecord){
        if(findByName(context, fileRecord.getName()) == null){
            insert(context, fileRecord);
        }
    }

    public static void updateByName(Context context, String targetName, DataInfo dataInfo){
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = FileRecordMapper.getUri();
        ContentValues values = new ContentValues();
        values.put("status", dataInfo.getStatus());
        values.put("remark", dataInfo.getRemark());
        values.put("name", dataInfo.getName());
        // targetName selects the rows while dataInfo's name is written, so this can rename a row;
        // when nothing matches, nothing is updated and nothing is inserted.
        contentResolver.update(uri, values, "name=?", new String[]{targetName});
    }
}
