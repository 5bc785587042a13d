/*
 * Robolectric tests of every way a download job reaches the box: typed links, chosen folders,
 * torrents from the document picker and the older upload screen, and links or files other apps
 * hand over. Each test gets a fresh BoxStandIn in startBox and stops it in stopBox. logIn saves
 * the box in the server list and signs in through LoginNas, while shareAndLogIn signs in from
 * LoginActivity's list; both end in openMain, which waits for the main screen to store its
 * temp-folder preference. Screens are driven through clickMenu, pickFolder and uploadAndFinish,
 * and waitFor idles the main looper until a condition holds. Tasks are checked by index in the
 * order the box received them.
 */
package com.zendavel.com.qgetpro.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.com.qgetpro.GlobalSettingsApplication;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.ServiceNotifyForDLView;
import com.zendavel.com.qgetpro.btfiles.BtUploadActivity;
import com.zendavel.com.qgetpro.btfiles.UploadFolderSelector;
import com.zendavel.com.qgetpro.login.LoginActivity;
import com.zendavel.com.qgetpro.login.LoginNas;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.common.library.datastruct.QCL_Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import boxstandin.BoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class AddJobsTest {

    /**
     * A bencoded single-file torrent whose info name is "ubuntu.iso" (10 characters), length 3 and
     * one 20-byte pieces value; the tests compare the names the box reports against it.
     */
    private static final String TORRENT = "d8:announce21:http://127.0.0.1:1/ann4:infod6:lengthi3e4:name10:ubuntu.iso"
            + "12:piece lengthi16384e6:pieces20:01234567890123456789ee";

    private BoxStandIn box;

    @Before
    public void startBox() throws Exception {
        box = BoxStandIn.start(0);
        // the server list of an earlier test's application is not this one's
        CommonResource.setServerController(null);
    }

    @After
    public void stopBox() {
        box.stop();
    }

    @Test
    public void addByUrl() {
        // After sign-in, the slide menu's URL entry opens the page with the link field, the Add
        // button and the folder rows.
        QgetBaseSlideMenuActivity main = logIn();
        clickMenu(main, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_INPUT_URL);
        View page = main.getVisibleFragmentFromMainContainer().getView();
        EditText url = page.findViewById(R.id.edit_url);
        Button add = page.findViewById(R.id.btn_add);

        // an empty field leaves Add disabled and sends nothing
        assertFalse(add.isEnabled());
        url.setText("ftp://127.0.0.1:1/pub/one.iso");
        add.performClick();
        // A successful add switches the main screen to DownloadsFragment.
        waitFor(() -> main.getVisibleFragmentFromMainContainer() instanceof DownloadsFragment);
        // The downloads page shows "one.iso" only after the test runs the ServiceNotifyForDLView
        // start that the screen recorded.
        runStartedService(ServiceNotifyForDLView.class);
        waitFor(() -> texts(main.getVisibleFragmentFromMainContainer().getView()).contains("one.iso"));

        // several links, one a line; then one the box already has
        clickMenu(main, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_INPUT_URL);
        page = main.getVisibleFragmentFromMainContainer().getView();
        ((EditText) page.findViewById(R.id.edit_url)).setText(
                "http://127.0.0.1:1/two.zip\nmagnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=three");
        page.findViewById(R.id.btn_add).performClick();
        waitFor(() -> main.getVisibleFragmentFromMainContainer() instanceof DownloadsFragment);
        // One task from the first add plus the http link and the magnet link gives 3.
        assertEquals(3, taskCount());
        // The magnet link's dn value becomes the task name.
        assertEquals("three", box.tasks.get(2).name);

        clickMenu(main, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_INPUT_URL);
        page = main.getVisibleFragmentFromMainContainer().getView();
        ((EditText) page.findViewById(R.id.edit_url)).setText("http://127.0.0.1:1/two.zip");
        page.findViewById(R.id.btn_add).performClick();
        // Adding a link the box already has shows the already-exists toast and leaves the count at
        // 3.
        waitFor(() -> main.getString(R.string.alert_task_already_exist).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, taskCount());
    }

    @Test
    public void chooseFolders() {
        QgetBaseSlideMenuActivity main = logIn();
        clickMenu(main, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_INPUT_URL);
        View page = main.getVisibleFragmentFromMainContainer().getView();
        TextView temp = page.findViewById(R.id.tv_select_temp_folder);
        TextView dest = page.findViewById(R.id.tv_select_dest_folder);
        // the main screen set the box's default folder
        assertEquals("Download", temp.getText().toString());

        page.findViewById(R.id.layout_temp_folder).performClick();
        // Request code 1 is for the temp folder and 2 for the destination below; pickFolder checks
        // the code the screen used.
        pickFolder(main, 1, "Download", "Movies");
        assertEquals("/Download/Movies", temp.getText().toString());
        page.findViewById(R.id.layout_dest_folder).performClick();
        pickFolder(main, 2, "Public");
        assertEquals("/Public", dest.getText().toString());

        ((EditText) page.findViewById(R.id.edit_url)).setText("http://127.0.0.1:1/film.mkv");
        page.findViewById(R.id.btn_add).performClick();
        waitFor(() -> main.getVisibleFragmentFromMainContainer() instanceof DownloadsFragment);
        // The screen shows folders with a leading slash, but the box stores them without it:
        // "/Download/Movies" is sent as "Download/Movies".
        assertEquals("Download/Movies", box.tasks.get(0).temp);
        assertEquals("Public", box.tasks.get(0).move);

        // the choice is kept for the next visit
        clickMenu(main, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_INPUT_URL);
        page = main.getVisibleFragmentFromMainContainer().getView();
        assertEquals("/Download/Movies", ((TextView) page.findViewById(R.id.tv_select_temp_folder)).getText().toString());
    }

    @Test
    public void uploadTorrentFiles() {
        QgetBaseSlideMenuActivity main = logIn();
        clickMenu(main, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_BT_UPLOAD);
        // The BT upload menu entry opens the system document picker for a result with request code
        // 25879.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.intent.getAction());
        assertEquals(25879, chooser.requestCode);

        // the user picks a torrent and a text file; only the torrent goes on
        Uri torrent = Uri.parse("content://documents/ubuntu.torrent");
        Uri notes = Uri.parse("content://documents/notes.txt");
        ContentResolver resolver = main.getContentResolver();
        shadowOf(resolver).registerInputStream(torrent, new ByteArrayInputStream(TORRENT.getBytes()));
        shadowOf(resolver).registerInputStream(notes, new ByteArrayInputStream("not a torrent".getBytes()));
        Intent picked = new Intent();
        // A raw-URI ClipData with an empty label, carrying both picked documents as items.
        ClipData clip = ClipData.newRawUri("", torrent);
        clip.addItem(new ClipData.Item(notes));
        picked.setClipData(clip);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        idle();
        // After the result is delivered the screen moves to the folder page, dropping the text
        // file.
        assertTrue(main.getVisibleFragmentFromMainContainer() instanceof SelectFolderFragment);

        uploadAndFinish(main);
        assertEquals(1, taskCount());
        assertEquals("ubuntu.iso", box.tasks.get(0).name);
        // The task name comes from the torrent's info name, and the box records the job as a "bt"
        // task.
        assertEquals("bt", box.tasks.get(0).type);
    }

    @Test
    public void olderTorrentScreenUploadsTheCheckedFileAndShowsItsProgress() throws Exception {
        // The older screen relies on the session the sign-in leaves behind.
        logIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        // Writes the torrent into Download on mounted external storage, where the screen lists
        // torrent files.
        Files.write(new File(download, "linux.torrent").toPath(), TORRENT.getBytes());
        BtUploadActivity screen = Robolectric.buildActivity(BtUploadActivity.class).setup().get();
        ListView files = screen.findViewById(R.id.bt_files_listView);
        // Waits until the list holds exactly that one file before checking it by clicking its row.
        waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1);
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        screen.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> taskCount() == 1);
        assertEquals("ubuntu.iso", box.tasks.get(0).name);
        // the upload dialog counts the file as done
        waitFor(() -> {
            Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            TextView done = dialog == null ? null : dialog.findViewById(R.id.completeBtCount);
            return done != null && dialog.isShowing() && "1".equals(done.getText().toString());
        });
    }

    @Test
    public void takeLinksAndTorrentsFromOtherApps() throws Exception {
        // The box must be in the saved server list before LoginActivity shows it.
        saveServer(RuntimeEnvironment.getApplication());

        // an ftp link opens the URL page with the link filled in
        ActivityController<QgetBaseSlideMenuActivity> main = shareAndLogIn(
                new Intent(Intent.ACTION_VIEW, Uri.parse("ftp://127.0.0.1:1/pub/shared.iso")));
        View page = main.get().getVisibleFragmentFromMainContainer().getView();
        assertEquals("ftp://127.0.0.1:1/pub/shared.iso", ((EditText) page.findViewById(R.id.edit_url)).getText().toString());
        page.findViewById(R.id.btn_add).performClick();
        waitFor(() -> taskCount() == 1);
        waitFor(() -> main.get().getVisibleFragmentFromMainContainer() instanceof DownloadsFragment);
        // Each main screen is torn down before the next shared intent builds a new one.
        main.pause().stop().destroy();

        // a magnet link opens the browser's download dialog, then the folder page
        ActivityController<QgetBaseSlideMenuActivity> main2 = shareAndLogIn(new Intent(Intent.ACTION_VIEW,
                Uri.parse("magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=magnetic")));
        // Accepts the download dialog that the magnet link raises; the folder page then follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main2.get().getVisibleFragmentFromMainContainer() instanceof SelectFolderFragment);
        shadowOf(main2.get()).clickMenuItem(R.id.IDACTION_DONE);
        waitFor(() -> taskCount() == 2);
        assertEquals("magnetic", box.tasks.get(1).name);
        idle();
        main2.pause().stop().destroy();

        // a .torrent file is offered to the app, also when its path holds other dots
        for (String path : new String[] {"file:///sdcard/Download/x.torrent", "file:///sdcard/Download/pack-1.2.torrent",
                "file:///storage/emulated/0/my.files/x-1.0.torrent"}) {
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
            assertFalse(path, RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(open, 0).isEmpty());
        }

        // a .torrent file is uploaded after the folder page
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "linux.torrent");
        Files.write(file.toPath(), TORRENT.getBytes());
        ActivityController<QgetBaseSlideMenuActivity> main3 = shareAndLogIn(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        assertTrue(main3.get().getVisibleFragmentFromMainContainer() instanceof SelectFolderFragment);
        uploadAndFinish(main3.get());
        assertEquals(3, taskCount());
        assertEquals("ubuntu.iso", box.tasks.get(2).name);
        main3.pause().stop().destroy();

        // so is one another app hands over as a document
        Uri document = Uri.parse("content://downloads/fedora.torrent");
        // Replacing the name keeps the bencoding valid, as both names are 10 characters, so the
        // box reports "fedora.iso".
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(document,
                new ByteArrayInputStream(TORRENT.replace("10:ubuntu.iso", "10:fedora.iso").getBytes()));
        ActivityController<QgetBaseSlideMenuActivity> main4 = shareAndLogIn(
                new Intent(Intent.ACTION_VIEW).setDataAndType(document, "application/x-bittorrent"));
        uploadAndFinish(main4.get());
        assertEquals("fedora.iso", box.tasks.get(3).name);
        main4.pause().stop().destroy();

        // shared text with a link: the browser opens it, and the download it starts goes to the box
        String link = "http://127.0.0.1:1/files/debian.torrent";
        // The shared text wraps the link in other words; the check on the WebView's last loaded
        // URL shows the link alone was taken out.
        ActivityController<QgetBaseSlideMenuActivity> main5 = shareAndLogIn(new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this: " + link));
        WebView web = find(main5.get().getWindow().getDecorView(), WebView.class);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // Starts a download from the page as the browser would; after the dialog and Done the box
        // holds the link unchanged as task 5.
        shadowOf(web).getDownloadListener().onDownloadStart(link, "", "", "application/x-bittorrent", 100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(main5.get()).clickMenuItem(R.id.IDACTION_DONE);
        waitFor(() -> taskCount() == 5);
        assertEquals(link, box.tasks.get(4).url);
        idle();
    }

    // ------------------------------------------------------------------ helpers

    private int taskCount() {
        // Reads under the box's lock, as everywhere else in these tests.
        synchronized (box) {
            return box.tasks.size();
        }
    }

    /**
     * The entry BtRssTestSupport builds for this box, with SSL set to "0", added to the server
     * controller of the given context.
     */
    private QCL_Server saveServer(Context context) {
        QCL_Server server = BtRssTestSupport.boxServer(box);
        server.setSSL("0");
        CommonResource.getServerController(context).newServer(server);
        return server;
    }

    /** Saves the box in the server list, logs in through LoginNas and opens the main screen it starts. */
    private QgetBaseSlideMenuActivity logIn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QCL_Server server = saveServer(host);
        // Two Handlers made on the test's main looper; the second login argument is true.
        new LoginNas(host, server, new Handler(), new Handler()).login(server, true);
        return openMain().get();
    }

    /** The main screen the login started, once it has checked the box's folders. */
    private static ActivityController<QgetBaseSlideMenuActivity> openMain() {
        // A one-slot array, so the lambda can keep the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so activities started before the
        // main screen are dropped while polling.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(QgetBaseSlideMenuActivity.class.getName()));
        ActivityController<QgetBaseSlideMenuActivity> main =
                Robolectric.buildActivity(QgetBaseSlideMenuActivity.class, next[0]).setup();
        String key = "temp_folder_path-" + ((GlobalSettingsApplication) main.get().getApplication()).getServerId();
        // The main screen writes "temp_folder_path-" plus the server id to the "qfile_preferences"
        // file once it has checked the box's folders, so the key's presence marks it ready.
        waitFor(() -> main.get().getSharedPreferences("qfile_preferences", 0).contains(key));
        return main;
    }

    /** Another app hands the intent to the login screen; the user taps the box. */
    private ActivityController<QgetBaseSlideMenuActivity> shareAndLogIn(Intent shared) {
        String port = String.valueOf(box.getPort());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shared).setup().get();
        ListView servers = login.findViewById(R.id.realServerListView);
        // Clicks each row whose server port equals the box's port; a port shown twice would be
        // clicked twice.
        for (int i = 0; i < servers.getCount(); i++) {
            if (((QCL_Server) servers.getItemAtPosition(i)).getPort().equals(port)) {
                servers.getAdapter().getView(i, null, servers).performClick();
            }
        }
        return openMain();
    }

    /** Done on the folder page, then Done on the upload dialog once every file is through. */
    private void uploadAndFinish(QgetBaseSlideMenuActivity main) {
        shadowOf(main).clickMenuItem(R.id.IDACTION_DONE);
        Dialog[] upload = new Dialog[1];
        waitFor(() -> {
            // Searches every shown dialog for an upload status reading uploadComplete, and keeps
            // the dialog that matches.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView status = dialog.findViewById(R.id.uploadStatus);
                if (dialog.isShowing() && status != null && status.getText().toString().equals(main.getString(R.string.uploadComplete))) {
                    upload[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        // Each test uploads a single torrent, so the total count must read "1" before Cancel
        // closes the dialog and the downloads page returns.
        assertEquals("1", ((TextView) upload[0].findViewById(R.id.allBtCount)).getText().toString());
        upload[0].findViewById(R.id.bt_cancel_btn).performClick();
        waitFor(() -> main.getVisibleFragmentFromMainContainer() instanceof DownloadsFragment);
    }

    /** Walks the folder picker the screen started into the named folders and confirms. */
    private static void pickFolder(Activity main, int requestCode, String... names) {
        // The screen must have started UploadFolderSelector for a result with the expected request
        // code.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UploadFolderSelector.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        UploadFolderSelector picker = Robolectric.buildActivity(UploadFolderSelector.class, started.intent).setup().get();
        ListView list = picker.findViewById(R.id.UploadFolderListView);
        String path = "";
        for (String name : names) {
            int[] row = {-1};
            // Waits for the folder to appear in the listing, which may still be loading.
            waitFor(() -> (row[0] = rowOf(list, name)) >= 0);
            list.getAdapter().getView(row[0], null, list).performClick();
            path += "/" + name;
            String shown = path;
            // Both checks are needed: the path label alone may change before the new listing
            // loads, while ".." at row 0 shows the list is the new folder's.
            waitFor(() -> shown.equals(((TextView) picker.findViewById(R.id.IDTV_CURRENT_FOLDER)).getText().toString())
                    && rowOf(list, "..") == 0);
        }
        picker.findViewById(R.id.UploadPathConfirmButton).performClick();
        // Hands the picker's result back to the screen that asked for it, as Robolectric does not
        // do this itself.
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /**
     * Adapter items are maps whose "ItemTitle" holds the folder name; -1 when the adapter is null
     * or no row matches.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("ItemTitle"))) {
                return i;
            }
        }
        return -1;
    }

    /** Runs the service the screen started (Robolectric only records the start). */
    private static void runStartedService(Class<? extends android.app.Service> service) {
        Intent intent;
        // Takes started services in order, dropping any other service's intent; create then
        // startCommand with flags 0 and start id 1.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError(service.getName() + " was not started");
    }

    /**
     * Depth-first search that returns the first view of the type in child order, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Concatenates the text of every TextView under the view, depth-first and one per line, for
     * contains checks.
     */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static void clickMenu(Activity main, int id) {
        // Finds the slide-menu row whose item mId matches, clicks it through the list's shadow and
        // idles once so the new page is shown.
        ListView menu = main.findViewById(com.lanmetro.base.ui.R.id.baseui_slide_menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((SlideMenuItem) menu.getAdapter().getItem(i)).mId == id) {
                shadowOf(menu).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + id);
    }

    private static void idle() {
        // Moves the main looper 100 ms of virtual time, running the posted work that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls with no sleep against a 20 s wall-clock deadline, idling the main looper between
        // checks, and throws "timed out" once the deadline passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
        }
    }
}
