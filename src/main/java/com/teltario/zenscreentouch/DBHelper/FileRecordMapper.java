/*
 * Converts between DataInfo and the filePath columns, and holds that table's content URI, built by
 * appending the table name to the provider's base URI.
 */
package com.teltario.zenscreentouch.DBHelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class FileRecordMapper {
    private static final Uri filePathUri = Uri.withAppendedPath(SqliteProvider.CONTENT_URI, "filePath");

    public static ContentValues toContentValues(DataInfo fileRecord){
        // _id is left out so the database assigns it on insert.
        ContentValues values = new ContentValues();
        values.put("name", fileRecord.getName());
        values.put("status", fileRecord.getStatus());
        values.put("remark", fileRecord.getRemark());
        return values;
    }

    public static Uri getUri(){
        return filePathUri;
    }

    public static DataInfo fromCursor(Cursor cursor){
        // getColumnIndex returns -1 for a column the cursor lacks, so the cursor must carry all
        // four columns, as a null projection in FileRecordDao does.
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        String remark = cursor.getString(cursor.getColumnIndex("remark"));
        return new DataInfo(id, name, status, remark);
    }
}
