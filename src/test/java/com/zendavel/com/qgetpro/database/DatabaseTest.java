/*
 * Exercises DBUtilityAP and QGDB against a real SQLite file under Robolectric. The tests cover
 * download task rows rewritten by refresh passes, video task rows, bookmark rows, and the upgrade
 * of a version 1 database file. Each test writes through DBUtilityAP's static helpers with the
 * application context. It reads back through those helpers, through the QGProvider URI, or by
 * querying the database QGDB opens. refresh keeps the order the task table needs: confirm marks
 * are cleared, listed tasks are written, and unlisted rows are deleted.
 */
package com.zendavel.com.qgetpro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.com.qgetpro.datatype.BookmarkTaskInfo;
import com.zendavel.com.qgetpro.datatype.HgTaskInfo;
import com.zendavel.com.qgetpro.dsdatatype.DsTaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Every DBUtilityAP call and the provider query below go through this application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a download task keyed by its hash, with a name derived from it: task("a", ...) is
     * named file-a. Paused is always "0" and the user always admin.
     */
    private static DsTaskInfo task(String hash, String status, String progress) {
        DsTaskInfo info = new DsTaskInfo();
        info.setHash(hash);
        info.setname("file-" + hash);
        info.setstatus(status);
        info.setprogress(progress);
        info.setisPaused("0");
        info.setuser("admin");
        return info;
    }

    /** One refresh as the task list does it: mark all, write what the box lists, drop the rest. */
    private void refresh(DsTaskInfo... tasks) {
        // This runs before the writes, so only rows written in this pass keep a mark when the
        // delete runs.
        DBUtilityAP.setTaskInfoConfirmFalse(context);
        for (DsTaskInfo t : tasks) {
            DBUtilityAP.insertUpdateTaskInfo(context, t);
        }
        DBUtilityAP.deleteTaskNotExistInDB(context);
    }

    @Test
    public void refreshReplacesTaskRowsAndTellsWhenOneFinishes() {
        refresh(task("a", "4", "40"), task("b", "1", "10"));
        // Statuses 4 and 1 both count as unfinished, so both rows are counted.
        assertEquals(2, DBUtilityAP.getUnFinishedTaksCnt(context));

        DsTaskInfo finished = task("a", "5", "100");
        // The stored row for a still holds status 4, so the incoming status 5 is reported as newly
        // complete.
        assertTrue(DBUtilityAP.isTaskCompleteCompare(context, finished));
        // Marked before the refresh rewrites the row, so the last two asserts check that the mark
        // outlives that rewrite.
        DBUtilityAP.setTaskAlreadyNotify(context, finished);
        // Only a is listed this time, so b's row is dropped and one row is left.
        refresh(finished);

        Cursor rows = DBUtilityAP.getDSTaskList(context);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("5", rows.getString(rows.getColumnIndex("Task_Status")));
        rows.close();
        assertEquals(0, DBUtilityAP.getUnFinishedTaksCnt(context));
        // the update keeps the notified mark, and a finished row is not reported again
        assertTrue(DBUtilityAP.isTaskAlreadyNotify(context, finished));
        assertFalse(DBUtilityAP.isTaskCompleteCompare(context, finished));
    }

    @Test
    public void deletingAVideoTaskRemovesItsRowAndNotADownloadTaskWithTheSameId() {
        // The download task's hash is "7", the same value the video task uses as its tid below.
        refresh(task("7", "1", "10"));
        HgTaskInfo video = new HgTaskInfo();
        video.setTid("7");
        video.setname("clip");
        DBUtilityAP.insertUpdateHGTaskInfo(context, video, true);

        // The two tables share the id, so the delete has to touch only the video table. The
        // download row still counts, which keeps the count at 1.
        DBUtilityAP.deleteHGTask(context, "7");
        try (Cursor videos = context.getContentResolver().query(QGProvider.uriHGTaskInfo, null, null, null, null)) {
            assertEquals(0, videos.getCount());
        }
        assertEquals(1, DBUtilityAP.getUnFinishedTaksCnt(context));
    }

    @Test
    public void bookmarkIsSavedListedRenamedAndDeleted() {
        BookmarkTaskInfo bookmark = new BookmarkTaskInfo();
        bookmark.setTitle("Files");
        bookmark.setUrl("http://127.0.0.1/files");
        // the table needs a thumbnail: a bookmark without one is not stored
        DBUtilityAP.insertFavoriteTaskInfo(context, bookmark);
        assertFalse(DBUtilityAP.getFavoriteLink(context).contains("http://127.0.0.1/files"));
        bookmark.setThumbnail(new byte[] {1, 2, 3});
        DBUtilityAP.insertFavoriteTaskInfo(context, bookmark);
        assertTrue(DBUtilityAP.getFavoriteLink(context).contains("http://127.0.0.1/files"));

        // The bookmark is found by its old title, and the title and URL are replaced together.
        DBUtilityAP.updateFavoriteTaskInfo(context, "Files", "Mirror", "http://127.0.0.1/mirror", 0);
        ArrayList<String> names = new ArrayList<>();
        Cursor rows = DBUtilityAP.getBookmarkInfoData(context);
        while (rows.moveToNext()) {
            names.add(rows.getString(rows.getColumnIndex("Favorite_Web_Name")));
        }
        rows.close();
        assertTrue(names.contains("Mirror"));
        assertFalse(names.contains("Files"));

        // The argument is raw SQL for the where clause, and exactly one row, the renamed bookmark,
        // has to go.
        assertEquals(1, DBUtilityAP.deleteFavoriteInfoTable(context, "Favorite_Web_Name = 'Mirror'"));
        assertFalse(DBUtilityAP.getFavoriteLink(context).contains("http://127.0.0.1/mirror"));
    }

    @Test
    public void firstVersionDatabaseWithTwoTasksUpgradesAndKeepsItsRows() {
        // The upgrade writes back through the provider, so it is started first (on a fresh file)
        // rather than in the middle of the upgrade on the same file.
        assertEquals(0, DBUtilityAP.getUnFinishedTaksCnt(context));
        // A first-version file: the upgrade adds the key-in port and the task hash, both empty.
        context.deleteDatabase("QG_db");
        // Opened directly rather than through QGDB, so no create or upgrade step runs while the
        // old schema is written.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("QG_db"), null);
        old.execSQL("CREATE TABLE Settings(Settings_NAS_Name, Settings_IP, Settings_UserID, Settings_PWD, Settings_PORT,"
                + " Settings_HG_PLAYLIST, Settings_ServerID, Settings_SSL, Settings_WebDavPort, Settings_RememberPwd,"
                + " Settings_LastMotifyTime, Settings_AuthSid)");
        old.execSQL("INSERT INTO Settings VALUES('box', '127.0.0.1', 'admin', '', '8080', '', '1', '0', '', '0', '', '')");
        old.execSQL("CREATE TABLE TaskInfo(Task_Id, Task_Type_Id, Task_Name, Task_Status, Task_dlRate, Task_ulRate,"
                + " Task_Rating, Task_Size, Task_DownloadSize, Task_Progress, Task_FinishTime, Task_IsPaused,"
                + " Task_QueuePosition, Task_Type, Task_ErrCode, Task_User, Task_Confirm, Task_isNotify)");
        // Two tasks with ids 1 and 2; this table has no hash column at all.
        old.execSQL("INSERT INTO TaskInfo VALUES(1, 'bt', 'a', 1, 0, 0, 0, 9, 0, 0, '', 0, 0, '', 0, 'admin', 0, 0),"
                + " (2, 'bt', 'b', 1, 0, 0, 0, 9, 0, 0, '', 0, 0, '', 0, 'admin', 0, 0)");
        old.execSQL("CREATE TABLE HGTaskInfo(HGTask_tid)");
        old.execSQL("CREATE TABLE NowLoginUser(NowLogin_NasName, NowLogin_IP, NowLogin_UserID, NowLogin_HGisReady,"
                + " NowLogin_AllCookies, NowLogin_PhpSessionID, NowLogin_HG2)");
        // Version 1 makes the next QGDB open run the upgrade path instead of a fresh create.
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new QGDB(context).getWritableDatabase();
        // Opening through QGDB runs the upgrade, and the file must end at version 13.
        assertEquals(13, db.getVersion());
        // the hash becomes the key, so the two tasks without one come through as one row
        try (Cursor tasks = db.query("TaskInfo", null, null, null, null, null, null)) {
            assertEquals(1, tasks.getCount());
        }
        // The single Settings row survives the upgrade with its values, checked here by name.
        try (Cursor servers = db.query("Settings", null, null, null, null, null, null)) {
            assertEquals(1, servers.getCount());
            servers.moveToFirst();
            assertEquals("box", servers.getString(servers.getColumnIndex("Settings_NAS_Name")));
        }
        db.close();
    }
}
