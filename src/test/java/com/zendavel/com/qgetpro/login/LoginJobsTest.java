/*
 * Drives the login screens under Robolectric against a box server that is started before each test
 * and stopped after it. The tests cover adding, editing and deleting boxes, refused input, log-in
 * success and failure, log-out, turning on or installing the download service, two-step
 * verification and guest login. Screens are built one at a time and linked by hand. The intent a
 * screen starts is read from its shadow and used to build the next screen, and that screen's
 * result is fed back with receiveResult. Work done on other threads is awaited with waitFor, which
 * runs the main looper until a condition holds or 20 seconds pass.
 */
package com.zendavel.com.qgetpro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.content.BtRssTestSupport;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.lanmetro.common.library.datastruct.QCL_Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import boxstandin.BoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The box server the app logs in to. Its public fields (accounts, sids, dsEnabled and others)
     * are read and changed here only inside synchronized (box) blocks.
     */
    private BoxStandIn box;

    @Before
    public void startBox() throws Exception {
        // each test runs in a new application: drop the server list controller that a previous
        // test's application left in the process-wide holder
        CommonResource.setServerController(null);
        // The port it listens on is read later through getPort() whenever a box entry is added.
        box = BoxStandIn.start(0);
    }

    @After
    public void stopBox() {
        box.stop();
    }

    @Test
    public void newInstallListsNoBoxAndOffersTheSearch() {
        // Built without openLoginScreen, so second_launch is not set. This counts as the first
        // start, and the screen opens the search by itself.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ListView list = login.findViewById(R.id.realServerListView);
        assertEquals(0, list.getAdapter().getCount());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SearchNasActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void addTwoBoxesByHandEditOneAndDeleteIt() throws Exception {
        LoginActivity login = openLoginScreen();
        addBox(login, "127.0.0.1", box.getPort(), "admin", "admin");
        addBox(login, "localhost", box.getPort(), "admin", "admin");
        ListView list = login.findViewById(R.id.realServerListView);
        assertEquals(2, list.getAdapter().getCount());
        // the box added last comes first
        assertRow(list, 0, "localhost", "127.0.0.1");
        assertRow(list, 1, "127.0.0.1", "127.0.0.1");

        // edit the second box from the long-press menu: give it a name
        longPress(list, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // ITEM_EDIT starts the editor for a result. The intent taken from the login screen's
        // shadow builds the editor, filled from the stored entry: name localhost and the box's
        // port.
        shadowOf(menu).clickOnItem(LoginActivity.ITEM_EDIT);
        Intent editIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        LoginEditServer edit = Robolectric.buildActivity(LoginEditServer.class, editIntent).setup().get();
        EditText name = edit.findViewById(R.id.server_name_edit);
        assertEquals("localhost", name.getText().toString());
        assertEquals(String.valueOf(box.getPort()), ((EditText) edit.findViewById(R.id.port_simple)).getText().toString());
        name.setText("Second box");
        Intent result = save(edit);
        // Hands the editor's result back to the login screen, as the system would on return, and
        // idle lets the list reload.
        shadowOf(login).receiveResult(editIntent, Activity.RESULT_OK, result);
        idle();
        // The count stays at 2 because editing updates the entry rather than adding one.
        assertEquals(2, list.getAdapter().getCount());
        assertRow(list, 0, "Second box", "127.0.0.1");

        // delete the first one from the long-press menu
        longPress(list, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(LoginActivity.ITEM_REMOVE);
        // Removal asks for confirmation first. The delete is not done within one idle, so the row
        // count is awaited with waitFor.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(login.getString(R.string.deleteDone), ShadowToast.getTextOfLatestToast());
        assertRow(list, 0, "Second box", "127.0.0.1");

        // the list survives a new start of the screen
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.realServerListView);
        assertEquals(1, list2.getAdapter().getCount());
        assertRow(list2, 0, "Second box", "127.0.0.1");
        // the renamed box kept its port: it still logs in
        while (shadowOf(again).getNextStartedActivity() != null) {
            // the screens opened on the way are done with
        }
        // logIn peeks at the next started intent, so the intents this start queued are drained
        // first.
        logIn(again, 0);
    }

    @Test
    public void aBoxWithoutHostOrUserIsRefused() {
        LoginActivity login = openLoginScreen();
        LoginEditServer edit = openAddScreen(login);
        ((EditText) edit.findViewById(R.id.user_name_edit)).setText("admin");
        // Saved with a user but no host, so the editor must show the noServerHost alarm and stay
        // open.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        idle();
        // assertAlarm also dismisses the alarm, so the next save has to raise a fresh one.
        assertAlarm(edit, R.string.noServerHost);

        ((EditText) edit.findViewById(R.id.server_host_edit)).setText("127.0.0.1");
        ((EditText) edit.findViewById(R.id.user_name_edit)).setText("");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        idle();
        assertAlarm(edit, R.string.no_username);
        assertFalse(edit.isFinishing());
        // Neither save stored anything: the list read through the shared server controller is
        // empty.
        assertEquals(0, CommonResource.getServerController(edit).getServerList("").size());
    }

    @Test
    public void logInWithTheRightAccountOpensTheMainScreen() throws Exception {
        LoginActivity login = openLoginScreen();
        addBox(login, "localhost", box.getPort(), "admin", "admin");
        QgetBaseSlideMenuActivity main = logIn(login, 0);
        // the menu's account row: the user and the address it is connected at
        ListView menu = main.findViewById(com.lanmetro.base.ui.R.id.baseui_slide_menu_list);
        // Row 0 of the slide menu is the account row. textsOf collects its text views in layout
        // order, giving the user and then the host.
        assertEquals(Arrays.asList("admin", "localhost"), textsOf(menu.getAdapter().getView(0, null, menu)));
        synchronized (box) {
            // A session held for admin on the box shows the log-in really reached it.
            assertTrue(box.sids.containsValue("admin"));
        }
    }

    @Test
    public void aWrongPasswordOrAClosedPortIsReported() throws Exception {
        LoginActivity login = openLoginScreen();
        addBox(login, "localhost", box.getPort(), "admin", "wrong");
        clickRow(login, 0);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        Intent edit = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginEditServer.class.getName(), edit.getComponent().getClassName());
        // With the wrong password the login screen shows the toast and opens the editor with
        // errorCode ERROR_USERNAME_PASSWORD instead of the main screen.
        assertEquals(LoginEditServer.ERROR_USERNAME_PASSWORD, edit.getIntExtra("errorCode", 0));
        LoginEditServer editScreen = Robolectric.buildActivity(LoginEditServer.class, edit).setup().get();
        // The editor opened for the error keeps the stored port.
        assertEquals(String.valueOf(box.getPort()), ((EditText) editScreen.findViewById(R.id.port_simple)).getText().toString());
        assertFalse(login.isFinishing());
        synchronized (box) {
            // No session was created on the box for the failed attempt.
            assertTrue(box.sids.isEmpty());
        }

        int closedPort;
        // Binds a free port and closes the socket at once, so a connection to that port should be
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Added last, this entry becomes row 0, which is the row clickRow(login, 0) taps.
        addBox(login, "localhost", closedPort, "admin", "admin");
        // Clears the wrong-password toast, so the wait below waits for the new toast and not the
        // old one.
        ShadowToast.reset();
        clickRow(login, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to connect to the device.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Nothing is started at all: neither the editor nor the main screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void logOutFromTheMenuOrWithTheBackKey() throws Exception {
        LoginActivity login = openLoginScreen();
        addBox(login, "localhost", box.getPort(), "admin", "admin");

        QgetBaseSlideMenuActivity main = logIn(login, 0);
        ListView menu = main.findViewById(com.lanmetro.base.ui.R.id.baseui_slide_menu_list);
        int logout = -1;
        // Finds the logout row by its item id, not its position; if several rows matched, the last
        // one would be used.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItemId(i) == QgetBaseSlideMenuActivity.SLIDE_MENU_ITEM_LOGOUT) {
                logout = i;
            }
        }
        assertTrue(textsOf(menu.getAdapter().getView(logout, null, menu))
                .contains(main.getString(com.lanmetro.base.ui.R.string.baseui_menu_logout)));
        // The session the app holds for the logged-in server, kept to compare with one acquired
        // after log-out.
        String sid = com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager.getSingletonObject().acquireSession(
                com.zendavel.com.qgetpro.GlobalSettingsApplication.mServer,
                new com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController()).getSid();
        // Passes the row view, position and logout id, as a real tap would pass them to the list's
        // item-click listener.
        menu.performItemClick(menu.getAdapter().getView(logout, null, menu), logout, QgetBaseSlideMenuActivity.SLIDE_MENU_ITEM_LOGOUT);
        idle();
        assertBackAtLogin(main);
        // the app holds the session no more: the next request logs in again
        assertFalse(sid.equals(com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager.getSingletonObject().acquireSession(
                com.zendavel.com.qgetpro.GlobalSettingsApplication.mServer,
                new com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController()).getSid()));

        // Logs in again from the same login screen, this time to leave with the back key.
        main = logIn(login, 0);
        main.onBackPressed();
        idle();
        // Back does not close the main screen at once; it asks for confirmation, with the box's
        // host name in the text.
        assertFalse(main.isFinishing());
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(textsOf(confirm.getWindow().getDecorView()).contains(
                String.format(main.getString(R.string.confirm_to_logout), "localhost")));
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertBackAtLogin(main);
    }

    @Test
    public void anAdminTurnsOnOrInstallsTheDownloadServiceAnotherUserIsOnlyTold() throws Exception {
        LoginActivity login = openLoginScreen();
        // Adds a guest account, switches the download service off and adds a second volume; the
        // box already lists DataVol1, as the volume dialog shows.
        synchronized (box) {
            box.accounts.put("guest", "guest");
            box.dsEnabled = false;
            box.volumes.add("DataVol2");
        }
        addBox(login, "localhost", box.getPort(), "guest", "guest");
        clickRow(login, 0);
        waitFor(() -> "The download service is not installed or not enabled on the device.".equals(ShadowToast.getTextOfLatestToast()));
        // A non-admin user only gets the toast, and no main screen opens.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        // the admin is asked to turn the service on, and then logged in
        addBox(login, "127.0.0.1", box.getPort(), "admin", "admin");
        clickRow(login, 0);
        // The positive button on the enable dialog turns the service on at the box, then the
        // log-in goes on to the main screen.
        press(waitForDialog(login.getString(com.lanmetro.base.wrapper.R.string.baseui_login_enable_station)), AlertDialog.BUTTON_POSITIVE);
        assertMainScreen(login);
        synchronized (box) {
            assertTrue(box.dsEnabled);
            // Resets the box to not installed, so the next log-in offers the install instead.
            box.dsInstalled = false;
            box.dsEnabled = false;
        }

        // ... or to install it, on the volume chosen
        clickRow(login, 0);
        press(waitForDialog(login.getString(com.lanmetro.base.wrapper.R.string.baseui_login_install_station)), AlertDialog.BUTTON_POSITIVE);
        AlertDialog volumes = waitForDialog("Install on which volume?");
        assertEquals(Arrays.asList("DataVol1", "DataVol2"), Arrays.asList(shadowOf(volumes).getItems()));
        // Index 1 picks DataVol2, which the box records as volume "2".
        shadowOf(volumes).clickOnItem(1);
        assertMainScreen(login);
        synchronized (box) {
            assertTrue(box.dsInstalled && box.dsEnabled);
            assertEquals("2", box.dsVolume);
        }
    }

    @Test
    public void twoStepLoginByCodeByMailedCodeOrBySecurityQuestion() throws Exception {
        synchronized (box) {
            // Two-step verification for admin on the box: code 123456, plus a security question
            // with the answer Rex.
            box.twoStepCodes.put("admin", "123456");
            box.securityQuestions.put("admin", "First pet?");
            box.securityAnswers.put("admin", "Rex");
        }
        LoginActivity login = openLoginScreen();
        addBox(login, "localhost", box.getPort(), "admin", "admin");
        String prompt = "Enter the verification code for localhost.";
        clickRow(login, 0);
        AlertDialog code = waitForDialog(prompt);
        ((EditText) shadowOf(code).getView()).setText("000000");
        press(code, AlertDialog.BUTTON_POSITIVE);
        // waitForDialog matches on message or title, so this finds the prompt shown again after
        // the wrong code.
        code = waitForDialog(prompt);
        synchronized (box) {
            assertTrue(box.sids.isEmpty());
        }
        ((EditText) shadowOf(code).getView()).setText("123456");
        press(code, AlertDialog.BUTTON_POSITIVE);
        assertMainScreen(login);

        // a second entry for the box (no remembered login): a code by e-mail, then the question
        addBox(login, "127.0.0.1", box.getPort(), "admin", "admin");
        clickRow(login, 0);
        // The neutral button on the code prompt leads to the other ways of verifying.
        press(waitForDialog("Enter the verification code for 127.0.0.1."), AlertDialog.BUTTON_NEUTRAL);
        AlertDialog ways = waitForDialog("Other ways");
        assertEquals(Arrays.asList("Send the code by e-mail", "Answer the security question"), Arrays.asList(shadowOf(ways).getItems()));
        // Item 0 asks the box to mail a code, and the box records the user in mailsSent.
        shadowOf(ways).clickOnItem(0);
        idle();
        waitFor(() -> "The code has been sent by e-mail.".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (box) {
            assertEquals(Arrays.asList("admin"), box.mailsSent);
        }
        // After the mail the code prompt comes back; neutral again, and this time item 1 for the
        // question.
        press(waitForDialog("Enter the verification code for 127.0.0.1."), AlertDialog.BUTTON_NEUTRAL);
        shadowOf(waitForDialog("Other ways")).clickOnItem(1);
        idle();
        AlertDialog question = waitForDialog("First pet?");
        ((EditText) shadowOf(question).getView()).setText("Rex");
        press(question, AlertDialog.BUTTON_POSITIVE);
        assertMainScreen(login);
    }

    @Test
    public void theGuestOptionOfABoxWithALockedUserNameLogsInAsGuest() {
        LoginActivity login = openLoginScreen();
        // A server entry for the box with the password not remembered and the QGenie flag set, the
        // case this test covers.
        QCL_Server server = BtRssTestSupport.boxServer(box);
        server.setRememberPassword("0");
        server.setIsQGenie(true);
        Handler handler = new Handler(Looper.getMainLooper());
        // The same main-looper handler is passed for both handler arguments, so whatever they run
        // happens on the test thread when the looper idles.
        new LoginNas(login, server, handler, handler).showDialogIsRemeberPasswordOFF(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkBox_GuestLogin)).setChecked(true);
        dialog.findViewById(R.id.btn_ok).performClick();
        // Ticking guest and pressing OK rewrites the server's user to guest and marks it as a
        // guest login.
        assertEquals("guest", server.getUsername());
        assertTrue(server.isGuestLogin());
    }

    // ------------------------------------------------------------------ helpers

    private static LoginActivity openLoginScreen() {
        // the first start opens the search on its own; later starts do not
        RuntimeEnvironment.getApplication().getSharedPreferences("qfile_preferences", 0)
                .edit().putInt("second_launch", 1).commit();
        // commit writes the flag synchronously, so it is already stored when the screen's creation
        // reads it.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Takes the same route as addBox up to the editor, but returns it unfilled and unsaved so a
     * test can try invalid input.
     */
    private static LoginEditServer openAddScreen(LoginActivity login) {
        login.findViewById(R.id.addServer).performClick();
        Intent searchIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        SearchNasActivity search = Robolectric.buildActivity(SearchNasActivity.class, searchIntent).setup().get();
        search.findViewById(com.lanmetro.base.wrapper.R.id.baseui_search_nas_manual).performClick();
        Intent editIntent = shadowOf(search).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LoginEditServer.class, editIntent).setup().get();
    }

    /** Adds a box through search -> "add by hand" -> editor -> save, without logging in. */
    static void addBox(LoginActivity login, String host, int port, String user, String password) throws Exception {
        // The add button starts the search for a result. Each step takes the intent from the
        // previous screen's shadow to build the next screen.
        login.findViewById(R.id.addServer).performClick();
        Intent searchIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        ActivityController<SearchNasActivity> searchCtrl = Robolectric.buildActivity(SearchNasActivity.class, searchIntent).setup();
        SearchNasActivity search = searchCtrl.get();
        search.findViewById(com.lanmetro.base.wrapper.R.id.baseui_search_nas_manual).performClick();
        Intent editIntent = shadowOf(search).getNextStartedActivityForResult().intent;
        LoginEditServer edit = Robolectric.buildActivity(LoginEditServer.class, editIntent).setup().get();
        fill(edit, host, port, user, password);
        ((SwitchCompat) edit.findViewById(R.id.checkBox_LoginImmediately)).setChecked(false);
        // Log-in-immediately is switched off just above, so saving only stores the entry.
        Intent result = save(edit);
        // Results travel back by hand in reverse order: the editor's result goes to the search,
        // which then finishes, and the search's own result goes to the login screen.
        shadowOf(search).receiveResult(editIntent, Activity.RESULT_OK, result);
        assertTrue(search.isFinishing());
        shadowOf(login).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
        // Empties the login screen's queue of started intents, so later peeks see only intents
        // started after this.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the screens opened on the way are done with
        }
    }

    /** Taps the box's row and waits until the main screen is opened; returns it. */
    static QgetBaseSlideMenuActivity logIn(LoginActivity login, int position) throws Exception {
        clickRow(login, position);
        // The wait ends on any started intent, so the asserts below check that it really is the
        // main screen and carries 97 in MENU_SELECTED.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(QgetBaseSlideMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(97, next.getIntExtra(QgetBaseSlideMenuActivity.MENU_SELECTED, 0));
        return Robolectric.buildActivity(QgetBaseSlideMenuActivity.class, next).setup().get();
    }

    /** Waits until the login screen opens the main screen. */
    private static void assertMainScreen(LoginActivity login) throws Exception {
        // Peeks rather than takes, so the intent stays in the queue for the assert to take.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(QgetBaseSlideMenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits until a dialog with this message or title shows; returns it. */
    private static AlertDialog waitForDialog(String text) throws Exception {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The latest alert may be an earlier one, hence the isShowing check. String.valueOf
            // turns a null message or title into "null" rather than throwing.
            return dialog != null && dialog.isShowing() && (text.equals(String.valueOf(shadowOf(dialog).getMessage()))
                    || text.equals(String.valueOf(shadowOf(dialog).getTitle())));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so the button's handler and anything it posts have run before the
        // caller continues.
        idle();
    }

    private static void assertBackAtLogin(QgetBaseSlideMenuActivity main) {
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Log-out finishes the main screen and starts the login screen with
        // FLAG_ACTIVITY_CLEAR_TOP, tested by masking the flags.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    static void clickRow(LoginActivity login, int position) {
        ListView list = login.findViewById(R.id.realServerListView);
        // performClick on a freshly built row view calls that view's own click listener; the
        // ListView's item-click listener is not involved.
        list.getAdapter().getView(position, null, list).performClick();
        idle();
    }

    /**
     * Fills only these four fields; the name and every other field keep what the editor put in
     * them.
     */
    static void fill(LoginEditServer edit, String host, int port, String user, String password) {
        ((EditText) edit.findViewById(R.id.server_host_edit)).setText(host);
        ((EditText) edit.findViewById(R.id.port_simple)).setText(String.valueOf(port));
        ((EditText) edit.findViewById(R.id.user_name_edit)).setText(user);
        ((EditText) edit.findViewById(R.id.user_password_edit)).setText(password);
    }

    /** Taps save and waits until the editor closes; returns its result. */
    static Intent save(LoginEditServer edit) throws Exception {
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // Waits for isFinishing rather than checking it once, then requires RESULT_OK before
        // returning the result intent.
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        return shadowOf(edit).getResultIntent();
    }

    private static void longPress(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Long-clicks a freshly built row view, as clickRow does, and idle lets the menu dialog
        // show.
        row.performLongClick();
        idle();
    }

    private static void assertRow(ListView list, int position, String name, String address) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.textview_servername)).getText().toString());
        assertEquals(address, ((TextView) row.findViewById(R.id.textview_hostip)).getText().toString());
    }

    private static void assertAlarm(Activity activity, int messageId) {
        // Takes whatever alert was shown last, so a caller must use this right after the action
        // that should raise it. The positive click then dismisses it.
        AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alarm);
        assertTrue(String.valueOf(shadowOf(alarm).getMessage()),
                shadowOf(alarm).getMessage().toString().contains(activity.getString(messageId)));
        alarm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static java.util.List<String> textsOf(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // Depth first: a TextView adds its own text, and a ViewGroup adds its children's texts in
        // index order. Any other view adds nothing, so a view with no text views gives an empty
        // list.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(textsOf(group.getChildAt(i)));
            }
        }
        return texts;
    }

    static void idle() {
        // Runs only tasks already due on the main looper; it neither moves the clock on nor waits
        // for other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (real waiting for work on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds, checked each round. The condition is tested before the first
        // round, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the main looper 100 ms ahead, running delayed posts, then sleeps 20
            // ms of real time so work on other threads can go on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
