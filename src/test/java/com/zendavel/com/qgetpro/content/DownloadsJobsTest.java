/*
 * Robolectric tests that drive the download task screen against a BoxStandIn and check both the
 * rows on screen and the box's own task records. Each test logs in through the app's login layer
 * and opens the task list from the home page. It then acts through rows, popups, the edit bar and
 * dialogs, or changes the box's tasks under the box's lock. Updates arrive asynchronously, so most
 * checks go through waitFor, which advances the main looper and sleeps until the condition holds
 * or 20 seconds pass. setUp seeds four tasks in four states; services recorded by Robolectric are
 * started by hand, and tearDown destroys them before stopping the box.
 */
package com.zendavel.com.qgetpro.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.ServiceNotify;
import com.zendavel.com.qgetpro.ServiceNotifyForDLView;
import com.zendavel.com.qgetpro.adapters.DSSectionedAdapter;
import com.zendavel.com.qgetpro.database.QGProvider;
import com.zendavel.com.qgetpro.login.LoginActivity;
import com.zendavel.com.qgetpro.login.LoginNas;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.lanmetro.common.library.datastruct.QCL_Server;

import boxstandin.BoxStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The shared fixture is rebuilt for every test by setUp, and the controllers it starts are torn
 * down in tearDown.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsJobsTest {
    /**
     * One MiB in bytes; the task sizes below are multiples of it, so 512 * MB of 1024 * MB renders
     * as "512 MB / 1.00 GB".
     */
    private static final long MB = 1024L * 1024L;

    /**
     * Holds the task list and the request log the tests read and change; every access from a test
     * takes the lock on this object.
     */
    private BoxStandIn box;
    private Application app;
    private ActivityController<QgetBaseSlideMenuActivity> mainController;
    private QgetBaseSlideMenuActivity main;
    /**
     * Every service controller started by startServices or by the notification test, kept here so
     * tearDown can destroy each one.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    /**
     * The four seeded tasks are kept as references so tests can change their fields in place and
     * compare them against box.tasks by identity.
     */
    private BoxStandIn.Task downloading;
    private BoxStandIn.Task paused;
    private BoxStandIn.Task finished;
    private BoxStandIn.Task failed;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the user has allowed notifications
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The port is not fixed here; tests that need it read it back with box.getPort().
        box = BoxStandIn.start(0);
        // Epoch seconds, the unit the task time fields use; detailPageShowsTheChosenTask
        // multiplies them by 1000 to build Dates.
        long now = System.currentTimeMillis() / 1000;
        // Arguments, as the assertions read them: name, source, type, size, bytes done, status and
        // rate in bytes per second, so this task is 50 % done at 2.00 MB/s.
        downloading = new BoxStandIn.Task("ubuntu.iso", "http://mirror.test/ubuntu.iso", "http", 1024 * MB, 512 * MB, "downloading", (int) (2 * MB));
        paused = new BoxStandIn.Task("movie.mkv", "magnet:?xt=urn:btih:0123456789abcdef", "bt", 700 * MB, 70 * MB, "paused", 0);
        finished = new BoxStandIn.Task("notes.pdf", "http://files.test/notes.pdf", "http", 4 * MB, 4 * MB, "finished", 0);
        // Created two hours ago and finished one hour ago, so the detail page's elapsed time is
        // 7200 - 3600 = 3600 s, shown as "01:00:00".
        finished.createTime = now - 7200;
        finished.finishTime = now - 3600;
        // The folder the finished file was moved to; it is the prefix of the deleted path
        // "Download/Docs/notes.pdf" and the folder sent to the file manager.
        finished.move = "Download/Docs";
        failed = new BoxStandIn.Task("broken.zip", "http://files.test/broken.zip", "http", 2 * MB, MB, "failed", 0);
        // The box serves the app's requests while the test runs, so its task list is filled under
        // the same lock the tests take.
        synchronized (box) {
            box.tasks.add(downloading);
            box.tasks.add(paused);
            box.tasks.add(finished);
            box.tasks.add(failed);
        }
    }

    @After
    public void tearDown() {
        // Services are destroyed before the box stops, so their polling does not outlive the box
        // it talks to.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        box.stop();
    }

    @Test
    public void taskListShowsTheBoxTasksAndFollowsChanges() {
        // A fifth task with a different owner, added before the list opens, so the adapter builds
        // a second owner section.
        BoxStandIn.Task others = new BoxStandIn.Task("song.mp3", "http://files.test/song.mp3", "http", 3 * MB, MB, "downloading", 0);
        others.owner = "alice";
        synchronized (box) {
            box.tasks.add(others);
        }
        ListView list = openDownloadTasks();

        View row = rowOf(list, "ubuntu.iso");
        // 512 MB of 1024 MB: the total is printed in GB with two decimals and the done amount in
        // whole MB.
        assertEquals("512 MB / 1.00 GB", text(row, R.id.sizetext));
        assertEquals("50 %", text(row, R.id.ds_percent));
        assertEquals("(2.00 MB/s)", text(row, R.id.ratetext));
        assertEquals("Downloading", text(row, R.id.ds_statustext));
        assertEquals("Paused", text(rowOf(list, "movie.mkv"), R.id.ds_statustext));
        assertEquals("Done", text(rowOf(list, "notes.pdf"), R.id.ds_statustext));
        assertEquals("Download failed", text(rowOf(list, "broken.zip"), R.id.ds_statustext));
        // each row's status button says what a tap on it does
        assertEquals("Pause", text(row, R.id.ds_status_word));
        assertEquals("Start", text(rowOf(list, "movie.mkv"), R.id.ds_status_word));
        assertEquals("Done", text(rowOf(list, "notes.pdf"), R.id.ds_status_word));
        // a section per owner, each above its tasks
        assertEquals("admin", text(list.getAdapter().getView(0, null, list), R.id.section_textview));
        assertEquals("alice", text(list.getAdapter().getView(5, null, list), R.id.section_textview));
        assertEquals("song.mp3", text(list.getAdapter().getView(6, null, list), R.id.downloadtitle));
        // The total counts tasks across all owners, not section headers: 4 seeded plus 1 added.
        assertEquals("Total: 5", text(main, R.id.total_count));

        // Changing only the done bytes on the box must show up on the next poll without reopening
        // the list: 768 of 1024 MB is 75 %.
        synchronized (box) {
            downloading.done = 768 * MB;
        }
        waitFor(() -> "75 %".equals(text(rowOf(list, "ubuntu.iso"), R.id.ds_percent)));
    }

    @Test
    public void taskListLoadsOnAFirmwareThatSortsBelowTheMinimumAsText() {
        // Compared as text, "10.0.0" sorts below versions that begin with a higher first digit,
        // though it is numerically newer; the list must still load and show the task statuses.
        box.firmware = "10.0.0";
        ListView list = openDownloadTasks();
        assertEquals("Downloading", text(rowOf(list, "ubuntu.iso"), R.id.ds_statustext));
    }


    /**
     * Steps build on each other: later row counts and box.tasks contents depend on earlier
     * removals, so the order cannot be changed.
     */
    @Test
    public void tasksAreStartedPausedStoppedAndRemovedOneSeveralAndAll() {
        ListView list = openDownloadTasks();

        // one task, from the row's popup
        rowAction(list, "ubuntu.iso", R.id.item_ds_pause);
        waitForRow(list, "ubuntu.iso", "Paused");
        assertEquals("paused", downloading.status);
        rowAction(list, "movie.mkv", R.id.item_ds_start);
        waitForRow(list, "movie.mkv", "Downloading");
        assertEquals("downloading", paused.status);
        rowAction(list, "movie.mkv", R.id.item_ds_stop);
        waitForRow(list, "movie.mkv", "Stopped");
        assertEquals("stopped", paused.status);
        // Plain removal from a row takes the task off the box but deletes no file, which the empty
        // deletedFiles list confirms.
        rowAction(list, "broken.zip", R.id.item_ds_remove);
        confirm();
        waitFor(() -> rowCount(list) == 3);
        assertFalse(box.tasks.contains(failed));
        assertTrue(box.deletedFiles.isEmpty());

        // several tasks, in edit mode; with none chosen the actions are off
        main.findViewById(R.id.btn_edit).performClick();
        assertFalse(main.findViewById(R.id.btn_start).isEnabled());
        tap(list, "ubuntu.iso");
        tap(list, "movie.mkv");
        assertTrue(main.findViewById(R.id.btn_start).isEnabled());
        main.findViewById(R.id.btn_start).performClick();
        waitForRow(list, "ubuntu.iso", "Downloading");
        waitForRow(list, "movie.mkv", "Downloading");
        assertEquals("downloading", downloading.status);
        assertEquals("downloading", paused.status);
        editAction(list, R.id.btn_stop, "ubuntu.iso", "movie.mkv");
        waitForRow(list, "ubuntu.iso", "Stopped");
        waitForRow(list, "movie.mkv", "Stopped");
        assertEquals("stopped", downloading.status);
        assertEquals("stopped", paused.status);

        // all tasks
        allAction(R.id.item_pauseAll);
        waitForRow(list, "ubuntu.iso", "Paused");
        waitForRow(list, "movie.mkv", "Paused");
        assertEquals("paused", downloading.status);
        assertEquals("finished", finished.status);
        allAction(R.id.item_resumeAll);
        waitForRow(list, "ubuntu.iso", "Downloading");
        waitForRow(list, "movie.mkv", "Downloading");

        // finished tasks, with their files
        allAction(R.id.item_removeDelAllComplete);
        confirm();
        waitFor(() -> rowCount(list) == 2);
        assertEquals(2, box.tasks.size());
        assertEquals(Arrays.asList("Download/Docs/notes.pdf"), box.deletedFiles);
        // and without
        synchronized (box) {
            paused.status = "finished";
            paused.finishTime = System.currentTimeMillis() / 1000;
        }
        waitForRow(list, "movie.mkv", "Done");
        // This removal keeps the file: the task goes, but deletedFiles still holds only the
        // earlier entry.
        allAction(R.id.item_removeAllComplete);
        confirm();
        waitFor(() -> rowCount(list) == 1);
        assertEquals(Arrays.asList(downloading), box.tasks);
        assertEquals(1, box.deletedFiles.size());

        // the last one, in edit mode; then the list is empty and "All" has nothing to act on
        editAction(list, R.id.btn_delete, "ubuntu.iso");
        confirm();
        // With no tasks the list's placeholder view becomes visible; rowCount counts 0 for a
        // hidden list.
        waitFor(() -> main.findViewById(R.id.ds_no_task).getVisibility() == View.VISIBLE);
        assertTrue(box.tasks.isEmpty());
        // The All button checks for an empty list and shows a toast instead of opening its popup.
        main.findViewById(R.id.btn_all).performClick();
        assertEquals("The task list is empty.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taskUncheckedAfterSelectAllIsKeptByTheDelete() {
        ListView list = openDownloadTasks();
        main.findViewById(R.id.btn_edit).performClick();
        // ubuntu.iso is chosen, select all chooses the rest, and tapping ubuntu.iso again unchecks
        // it; the delete must then act on the other three tasks only.
        tap(list, "ubuntu.iso");
        main.findViewById(R.id.btn_ds_select_all).performClick();
        tap(list, "ubuntu.iso");
        main.findViewById(R.id.btn_delete).performClick();
        confirm();
        // The in-progress list empties when the delete work ends; waiting on both it and the box's
        // task count avoids reading box.tasks mid-delete.
        waitFor(() -> DSSectionedAdapter.mNowInProgressIdList.isEmpty() && box.tasks.size() < 4);
        assertEquals(Arrays.asList(downloading), box.tasks);
        waitFor(() -> rowCount(list) == 1);
    }

    @Test
    public void detailPageShowsTheChosenTask() {
        ListView list = openDownloadTasks();
        tap(list, "notes.pdf");
        // A tap on a finished task opens a dialog; its negative button leads to the detail page,
        // its positive button to open folder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        // Expected times are formatted in GMT+01:00 with the US locale, so the detail page must
        // show the box times in that same zone and pattern.
        SimpleDateFormat boxTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        boxTime.setTimeZone(TimeZone.getTimeZone("GMT+01:00"));
        assertEquals("notes.pdf", text(main, R.id.TaskName_content));
        assertEquals("4 MB / 4 MB", text(main, R.id.TaskSize_content));
        assertEquals("100 %", text(main, R.id.TaskProgress_content));
        assertEquals("admin", text(main, R.id.TaskOwner_content));
        assertEquals(boxTime.format(new Date(finished.createTime * 1000)), text(main, R.id.TaskTime_content));
        assertEquals(boxTime.format(new Date(finished.finishTime * 1000)), text(main, R.id.finishTime_content));
        // Elapsed time is finishTime - createTime = 3600 s, formatted as hours, minutes and
        // seconds.
        assertEquals("01:00:00", text(main, R.id.timeElapsed_content));
    }

    @Test
    public void openFolderSendsTheSignInOnlyToAFileManagerSignedAsTheApp() {
        ListView list = openDownloadTasks();
        // With activity checking on, Robolectric only starts intents that resolve to a registered
        // activity, so the file managers below must be registered for the action.
        shadowOf(app).checkActivities(true);
        Intent browse = new Intent("com.zendavel.common.intent.action.BROWSE_FOLDER");
        Signature appSigner = new Signature("0a0b0c");
        // Gives the app's own package a signature; a file manager counts as matching only when it
        // carries this same signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {appSigner};
        // another maker's app that declares the action gets no account
        addFileManager(browse, "org.other.files", new Signature("0d0e0f"));
        // The only file manager present carries another signature, so the app must report that
        // none is installed and start no browse intent.
        tap(list, "notes.pdf");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "No file manager app is installed.".equals(ShadowToast.getTextOfLatestToast()));
        Intent started;
        // Drains every recorded activity start and fails if any carried the browse action.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(browse.getAction().equals(started.getAction()));
        }

        addFileManager(browse, "org.test.files", appSigner);
        tap(list, "notes.pdf");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] sent = new Intent[1];
        // Drains recorded starts on each round and keeps the last browse intent, since other
        // activities may be started alongside it.
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (browse.getAction().equals(next.getAction())) {
                    sent[0] = next;
                }
            }
            return sent[0] != null;
        });
        assertEquals("org.test.files", sent[0].getComponent().getPackageName());
        // The task's move folder is sent with a leading slash, and the server host, port and user
        // of the login travel as extras.
        assertEquals("/Download/Docs", sent[0].getStringExtra("nas_folder_path"));
        assertEquals("127.0.0.1", sent[0].getStringExtra("server_host"));
        assertEquals(String.valueOf(box.getPort()), sent[0].getStringExtra("server_port"));
        assertEquals("admin", sent[0].getStringExtra("username"));
    }

    /**
     * Registers a package with the given signature and makes it resolve for the browse action both
     * as an implicit intent and as an explicit one naming its activity class.
     */
    private void addFileManager(Intent browse, String packageName, Signature signer) {
        PackageInfo files = new PackageInfo();
        files.packageName = packageName;
        files.applicationInfo = new ApplicationInfo();
        files.applicationInfo.packageName = packageName;
        files.signatures = new Signature[] {signer};
        shadowOf(app.getPackageManager()).installPackage(files);
        ResolveInfo fileManager = new ResolveInfo();
        fileManager.activityInfo = new ActivityInfo();
        fileManager.activityInfo.packageName = packageName;
        fileManager.activityInfo.name = packageName + ".Browse";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browse, fileManager);
        // The explicit form is registered as well, so a start that names the package and class
        // also resolves while activity checking is on.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(browse).setClassName(packageName, fileManager.activityInfo.name), fileManager);
    }

    @Test
    public void aFailedTaskListRequestKeepsTheTasksShownAndLeavingTheListStopsItsObserver() {
        ListView list = openDownloadTasks();
        int polls;
        synchronized (box) {
            // Counts task queries already made so the wait below can require four more polls after
            // the box stops serving its download station.
            polls = Collections.frequency(box.requests, "GET /downloadstation/V4/Task/Query");
            box.dsEnabled = false;
        }
        waitFor(() -> {
            synchronized (box) {
                return Collections.frequency(box.requests, "GET /downloadstation/V4/Task/Query") >= polls + 4;
            }
        });
        idle();
        // After four failed polls the list still shows the four tasks from the last good response
        // rather than clearing.
        assertEquals(4, rowCount(list));

        // The screen watches task info changes through a content observer while it lives;
        // destroying the activity must unregister it.
        assertFalse(shadowOf(app.getContentResolver()).getContentObservers(QGProvider.uriTaskInfo).isEmpty());
        mainController.pause().stop().destroy();
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(QGProvider.uriTaskInfo).isEmpty());
    }

    @Test
    public void openFolderOfATaskGoneFromTheBoxEndsItsProgress() {
        ListView list = openDownloadTasks();
        synchronized (box) {
            // The task goes from the box but stays on screen until the next poll, so the open
            // folder request below asks about a task the box no longer has.
            box.tasks.remove(finished);
        }
        tap(list, "notes.pdf");
        // Counts shown dialogs before the tap so the assertion can prove a new dialog appeared and
        // that it is a progress dialog.
        int shownBefore = ShadowDialog.getShownDialogs().size();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog progress = shown.get(shown.size() - 1);
        assertTrue(shown.size() > shownBefore && progress instanceof ProgressDialog);
        // The progress dialog must close on its own when the box does not find the task; waitFor
        // fails after 20 s otherwise.
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void finishedDownloadIsNotifiedWithTheListShownAndInTheBackground() {
        openDownloadTasks();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Completing a task while the list is open must post exactly one notification, with id 1,
        // on the named channel.
        finish(downloading);
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("Qget_Channel_ID", shown.getChannelId());
        assertEquals("Downloads: 1", shadowOf(shown).getContentText());
        assertEquals("Completed downloads", notifications.getNotificationChannel("Qget_Channel_ID").getName());
        // The notification's tap intent reopens the main activity on the download view, marked by
        // the curView extra.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(QgetBaseSlideMenuActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Ds", tap.getStringExtra("curView"));

        // the user leaves the app: the list's poll stops and the background one takes over
        notifications.cancelAll();
        // Empties the queue of service stops recorded while the list was opening, so the next stop
        // read is the one caused by leaving.
        while (shadowOf(app).getNextStoppedService() != null) {
            // stops sent while the list opened
        }
        // Pausing and stopping the activity stops the list's service and starts the background
        // notification service.
        mainController.pause().stop();
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ServiceNotifyForDLView.class.getName(), stopped.getComponent().getClassName());
        // The list's service controllers are destroyed and forgotten, so only the background
        // service polls the box from here on.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        services.clear();
        Intent background = shadowOf(app).getNextStartedService();
        assertEquals(ServiceNotify.class.getName(), background.getComponent().getClassName());
        // Robolectric records the start without running the service, so it is built and started
        // here and added to services for tearDown.
        services.add(Robolectric.buildService(ServiceNotify.class, background).create().startCommand(0, 1));
        // A second completion, now seen only by the background service, must again yield one
        // notification with a count of one.
        finish(paused);
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        assertEquals("Downloads: 1", shadowOf(shadowOf(notifications).getNotification(1)).getContentText());
    }

    // ------------------------------------------------------------------ helpers

    private void finish(BoxStandIn.Task task) {
        // Sets done equal to size and status to finished under the box lock; finishTime is set one
        // second past the current whole second.
        synchronized (box) {
            task.done = task.size;
            task.status = "finished";
            task.finishTime = System.currentTimeMillis() / 1000 + 1;
        }
    }

    /** Logs in to the stand-in through the program's login layer and opens the task list from the home page. */
    private ListView openDownloadTasks() {
        // Registers the box as a saved server before logging in; the login layer reads it from the
        // server controller.
        QCL_Server server = BtRssTestSupport.boxServer(box);
        server.setSSL("0");
        CommonResource.getServerController(app).newServer(server);
        // A set-up LoginActivity is needed only as the context LoginNas works in; both handler
        // arguments post to the main looper.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Handler handler = new Handler(Looper.getMainLooper());
        new LoginNas(login, server, handler, handler).login(server, true);
        // The login ends by starting the main activity; Robolectric only records that start, so
        // the recorded intent is searched for by class name.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (started.getComponent() != null
                        && started.getComponent().getClassName().equals(QgetBaseSlideMenuActivity.class.getName())) {
                    next[0] = started;
                }
            }
            return next[0] != null;
        });
        // Building the activity from the recorded intent keeps the extras the login put in it.
        mainController = Robolectric.buildActivity(QgetBaseSlideMenuActivity.class, next[0]).setup();
        main = mainController.get();
        idle();
        // Opens the task list from the home page's download task link.
        main.findViewById(R.id.download_task_link_layout).performClick();
        idle();
        // Runs the list's notify service, which the list screen starts when it opens.
        startServices();
        ListView list = main.findViewById(R.id.DownloadstationlistView);
        // Returns once every box task has a row, so callers can look rows up at once.
        waitFor(() -> rowCount(list) == box.tasks.size());
        return list;
    }

    /** Android runs the services the screens start; Robolectric only records them. */
    private void startServices() {
        // Drains every recorded service start, but builds only ServiceNotifyForDLView; other
        // starts are dropped from the queue.
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(ServiceNotifyForDLView.class.getName())) {
                services.add(Robolectric.buildService(ServiceNotifyForDLView.class, service).create().startCommand(0, 1));
            }
        }
    }

    /** Long-presses the task's row and picks the popup entry. */
    private void rowAction(ListView list, String name, int itemId) {
        // Waits for earlier actions to finish so the popup acts on current rows.
        waitFor(() -> DSSectionedAdapter.mNowInProgressIdList.isEmpty());
        int position = positionOf(list, name);
        View row = list.getAdapter().getView(position, null, list);
        // The long click must be consumed, which is what opens the row's popup menu.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, position, position));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the chosen item instead of clicking the
        // shown menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /** Chooses the tasks in edit mode and presses the edit bar's button. */
    private void editAction(ListView list, int buttonId, String... names) {
        // Enters edit mode anew on each call; the chosen tasks are tapped before the bar button is
        // pressed.
        waitFor(() -> DSSectionedAdapter.mNowInProgressIdList.isEmpty());
        main.findViewById(R.id.btn_edit).performClick();
        for (String name : names) {
            tap(list, name);
        }
        main.findViewById(buttonId).performClick();
        idle();
    }

    /**
     * Opens the All popup and picks the entry by id, after any earlier action has finished.
     */
    private void allAction(int itemId) {
        waitFor(() -> DSSectionedAdapter.mNowInProgressIdList.isEmpty());
        main.findViewById(R.id.btn_all).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    /**
     * Clicks the task's row, passing its position as both position and id, then lets the main
     * looper run 100 ms.
     */
    private void tap(ListView list, String name) {
        int position = positionOf(list, name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Presses the positive button of the latest alert dialog, the confirmation for remove and
     * delete.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Requires both that no action is in progress and that the row shows the status, so a stale
     * row from before the action does not pass.
     */
    private static void waitForRow(ListView list, String name, String status) {
        waitFor(() -> DSSectionedAdapter.mNowInProgressIdList.isEmpty()
                && status.equals(text(rowOf(list, name), R.id.ds_statustext)));
    }

    /**
     * Returns the adapter position of the first task row with that title; a missing task throws
     * AssertionError, which waitFor treats as not yet.
     */
    private static int positionOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only view type 0 is a task row; section headers have other types and no title view.
            if (list.getAdapter().getItemViewType(i) == 0
                    && name.equals(text(list.getAdapter().getView(i, null, list), R.id.downloadtitle))) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Counts task rows only, skipping section headers.
     */
    private static int rowCount(ListView list) {
        int count = 0;
        // A list without an adapter or not visible counts as empty, which is how the screen shows
        // an empty task list.
        if (list.getAdapter() == null || list.getVisibility() != View.VISIBLE) {
            return 0;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds a fresh row view for the task at each call, so the text read reflects the adapter's
     * current data.
     */
    private static View rowOf(ListView list, String name) {
        // Collects the titles seen so a failed lookup names them in its error.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) {
                View row = list.getAdapter().getView(i, null, list);
                names.add(text(row, R.id.downloadtitle));
                if (name.equals(text(row, R.id.downloadtitle))) {
                    return row;
                }
            }
        }
        throw new AssertionError(name + " not in " + names);
    }

    /**
     * Reads the text of a TextView inside a row or other view; a missing id ends in an exception.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Same read on the activity's whole window, for views outside the list.
     */
    private static String text(QgetBaseSlideMenuActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs what falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper (also its clock, for the code's timers) until the condition holds, at most 20 s of real time. */
    private static void waitFor(BooleanSupplier condition) {
        // The limit is wall-clock time, because the box answers asynchronously outside the
        // looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (AssertionError e) {
                // not there yet
            }
            // Each round moves the looper's clock forward 500 ms so the app's timed polls fire,
            // then sleeps 20 ms of real time for the box to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                // An interrupt restores the thread's flag and the loop keeps polling until the
                // limit.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A final check after the limit, so a condition that throws AssertionError reports that
        // error instead of the generic message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
