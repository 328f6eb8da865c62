/*
 * Runs the file-path content provider through a ContentResolver and through the FileRecordDao
 * helpers, which work on the same rows. The first test covers insert, update, delete and query,
 * and checks that an unknown path is refused. The second checks that insert2 leaves an existing
 * row as it is and that updateByName can rename a row.
 */
package com.teltario.zenscreentouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.teltario.zenscreentouch.DBHelper.DataInfo;
import com.teltario.zenscreentouch.DBHelper.FileRecordDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * This is the only path the provider accepts; the sibling path built below makes all four
     * operations throw IllegalArgumentException.
     */
    private static final Uri FILE_PATH = Uri.parse("content://com.demo.FileProvider/filePath");

    /**
     * Counts the rows whose name column equals the given name; try-with-resources closes the
     * cursor before the count is returned.
     */
    private static int count(ContentResolver resolver, String name) {
        try (Cursor cursor = resolver.query(FILE_PATH, null, "name=?", new String[]{name}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void providerQueriesInsertsUpdatesAndDeletesFilePathRows() {
        ContentResolver resolver = Host.app().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", "HDMI");
        values.put("status", 1);
        // The new row's URI is expected to end in "1", so this assumes HDMI is the first row
        // inserted into an empty table.
        assertEquals("1", resolver.insert(FILE_PATH, values).getLastPathSegment());
        values.put("status", 0);
        // The update reports one changed row, and reading the status back afterwards confirms the
        // stored value moved from 1 to 0.
        assertEquals(1, resolver.update(FILE_PATH, values, "name=?", new String[]{"HDMI"}));
        assertEquals(0, Host.status("HDMI"));
        assertEquals(1, resolver.delete(FILE_PATH, "name=?", new String[]{"HDMI"}));
        assertEquals(0, count(resolver, "HDMI"));

        Uri other = Uri.parse("content://com.demo.FileProvider/other");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(other, values));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(other, values, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(other, null, null));
    }

    @Test
    public void insert2KeepsAStoredRowAndUpdateByNameRenames() {
        assertNull(FileRecordDao.findByName(Host.app(), "noMention"));
        // The second insert2 uses the same name with different values; the assertions below show
        // it neither adds a row nor overwrites status 1 or remark "kept".
        FileRecordDao.insert2(Host.app(), new DataInfo("noMention", 1, "kept"));
        FileRecordDao.insert2(Host.app(), new DataInfo("noMention", 0, ""));
        assertEquals(1, count(Host.app().getContentResolver(), "noMention"));
        assertEquals("kept", FileRecordDao.findByName(Host.app(), "noMention").getRemark());
        assertEquals(1, Host.status("noMention"));

        // updateByName also rewrites the name column, so the row can no longer be found under its
        // old name.
        FileRecordDao.updateByName(Host.app(), "noMention", new DataInfo("renamed", 0, ""));
        assertNull(FileRecordDao.findByName(Host.app(), "noMention"));
        assertEquals(0, Host.status("renamed"));
    }
}
