/*
 * A Robolectric test that checks QGProvider's manifest entry and then writes through its content
 * URIs. Inserts, the update and the delete go through the ContentResolver. countInDb reads the
 * FavoriteWeb table straight from the QG_db file, which confirms that each call reached that
 * table. A final query on an unknown path must throw IllegalArgumentException.
 */
package com.zendavel.com.qgetpro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderJobsTest {

    /**
     * Opens its own read-only handle on QG_db, so counts do not depend on the provider's query
     * path. The cursor closes through try-with-resources and the handle closes in finally, even if
     * the query throws.
     */
    private static int countInDb(Context context, String table, String where, String[] args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("QG_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.query(table, null, where, args, null, null, null)) {
            return c.getCount();
        } finally {
            db.close();
        }
    }

    @Test
    public void urisReachTheirTablesAndTheProviderIsNotExported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // MATCH_DISABLED_COMPONENTS lets the lookup find the entry even if the provider is
        // declared disabled.
        ProviderInfo info = context.getPackageManager().getProviderInfo(
                new ComponentName(context, QGProvider.class), PackageManager.MATCH_DISABLED_COMPONENTS);
        assertEquals(QGProvider.AUTHORITY, info.authority);
        // Not exported, so other apps cannot reach these URIs.
        assertFalse(info.exported);

        ContentResolver resolver = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(QGDB.FIELD_Favorite_Web_Name, "Docs");
        cv.put(QGDB.FIELD_Favorite_Web_Url, "http://127.0.0.1/docs");
        // A thumbnail is included because, as the bookmark test in DatabaseTest shows, a row
        // without one is not stored.
        cv.put(QGDB.FIELD_Favorite_Thumbnail, new byte[] {1, 2});
        resolver.insert(QGProvider.uriBookmarkweb, cv);
        String[] docs = {"Docs"};
        // Counted with a bound argument, so the name goes in through the ? placeholder.
        assertEquals(1, countInDb(context, "FavoriteWeb", QGDB.FIELD_Favorite_Web_Name + "=?", docs));

        ContentValues rename = new ContentValues();
        rename.put(QGDB.FIELD_Favorite_Web_Name, "Manual");
        // update returns the number of rows changed; only the name is set, so the URL must
        // survive.
        assertEquals(1, resolver.update(QGProvider.uriBookmarkweb, rename, QGDB.FIELD_Favorite_Web_Name + "=?", docs));
        // A query with no selection sees every bookmark row; a count of one shows the update did
        // not add a copy.
        try (Cursor c = resolver.query(QGProvider.uriBookmarkweb, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Manual", c.getString(c.getColumnIndexOrThrow(QGDB.FIELD_Favorite_Web_Name)));
            assertEquals("http://127.0.0.1/docs", c.getString(c.getColumnIndexOrThrow(QGDB.FIELD_Favorite_Web_Url)));
        }

        // The _NoNotify form of a URI writes to the same table.
        cv.put(QGDB.FIELD_Favorite_Web_Name, "Other");
        // cv still holds the URL and thumbnail from the first insert, and only the name changes,
        // so this adds a second row.
        resolver.insert(QGProvider.uriFavoriteweb_NoNotify, cv);
        assertEquals(2, countInDb(context, "FavoriteWeb", null, null));

        // A null selection deletes every row, and the return value counts both.
        assertEquals(2, resolver.delete(QGProvider.uriBookmarkweb, null, null));
        assertEquals(0, countInDb(context, "FavoriteWeb", null, null));

        try {
            // Built from the authority and a path the provider does not map.
            resolver.query(Uri.parse("content://" + QGProvider.AUTHORITY + "/NoSuchTable"), null, null, null, null);
            fail("an unknown URI is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
