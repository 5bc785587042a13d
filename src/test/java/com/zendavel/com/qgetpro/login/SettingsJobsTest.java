/*
 * Covers the login settings screen in two tests. The first seeds the server list and opens
 * settings from the login screen. It then checks that the notification switch follows the system's
 * notification state, and that auto-login and auto-display are written to shared preferences and
 * shown again by a fresh settings screen. Finally it waits until a new login screen logs in to
 * BoxStandIn by itself and starts the slide-menu activity. The second test signs a cloud ID in and
 * out through the account list and counts its rows. Both rely on state kept across activities: the
 * preferences and the server controller.
 */
package com.zendavel.com.qgetpro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lanmetro.base.wrapper.qid.QBW_QidDetailActivity;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.content.BtRssTestSupport;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import boxstandin.BoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Test
    public void settingsBeforeLoginAreSavedReadBackAndAutoLoginLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started inside the test rather than in a @Before, and always stopped in the finally
        // block even when an assertion fails.
        BoxStandIn box = BoxStandIn.start(0);
        try {
            QCL_Server server = BtRssTestSupport.boxServer(box);
            server.setSSL("0");
            // the server list outlives earlier tests (static controller): start from an empty one
            for (QCL_Server old : CommonResource.getServerController(app).getServerList("")) {
                CommonResource.getServerController(app).deleteServer(old.getUniqueID());
            }
            // auto login takes the box saved or used last: an older box (nothing listens on its port) comes after it
            QCL_Server older = new QCL_Server(server);
            older.setName("Old box");
            older.setPort("1");
            CommonResource.getServerController(app).newServer(older);
            CommonResource.getServerController(app).newServer(server);

            ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
            first.get().findViewById(R.id.setting).performClick();
            // Tapping the settings button must start LoginSettingActivity. Its intent is reused
            // later to build the screen a second time.
            Intent next = shadowOf(first.get()).getNextStartedActivity();
            assertEquals(LoginSettingActivity.class.getName(), next.getComponent().getClassName());

            NotificationManager notifications = app.getSystemService(NotificationManager.class);
            // Notifications start disabled, so the switch must read unchecked. They are enabled
            // later, and the switch must then follow.
            shadowOf(notifications).setNotificationsEnabled(false);
            ActivityController<LoginSettingActivity> c = Robolectric.buildActivity(LoginSettingActivity.class, next).setup();
            shadowOf(Looper.getMainLooper()).idle();
            LoginSettingActivity settings = c.get();
            // the notification switch shows the system setting; its row opens the system page
            SwitchCompat notify = settings.findViewById(R.id.setting_cb_notify_notification);
            assertFalse(notify.isChecked());
            // The permission is granted before the row is tapped, and the intent started next must
            // carry the app-notification settings action.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            settings.findViewById(R.id.layout_notify).performClick();
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
            shadowOf(notifications).setNotificationsEnabled(true);
            // The switch only has to change after a pause and resume, which is when the screen is
            // expected to read the system setting again.
            c.pause().resume();
            assertTrue(notify.isChecked());

            assertFalse(((SwitchCompat) settings.findViewById(R.id.setting_cb_autologin)).isChecked());
            // The rows are tapped rather than the switches themselves. The preferences are read
            // straight after without any idle, so the writes must already be done by the time
            // performClick returns.
            settings.findViewById(R.id.layout_auto_login).performClick();
            settings.findViewById(R.id.layout_auto_display).performClick();
            // If the file name or a key differs from what the settings screen writes, these reads
            // fall back to false and fail.
            SharedPreferences prefs = app.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE);
            assertTrue(prefs.getBoolean("is_auto_login_checked", false));
            assertTrue(prefs.getBoolean("auto_display_panel", false));
            // Both screens are destroyed so that the next reads can only come from storage, not
            // from live views.
            c.pause().stop().destroy();
            first.pause().stop().destroy();

            // The screen is built from the same intent as before. Checked switches here show the
            // values were read back from the preferences, because the earlier screen is gone.
            LoginSettingActivity again = Robolectric.buildActivity(LoginSettingActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((SwitchCompat) again.findViewById(R.id.setting_cb_autologin)).isChecked());
            assertTrue(((SwitchCompat) again.findViewById(R.id.setting_cb_autodisplay_panel)).isChecked());

            // with auto login on, the login screen logs in to the box by itself
            Robolectric.buildActivity(LoginActivity.class).setup();
            Intent main = null;
            // Runs up to 400 rounds of 100 ms of looper time and a 50 ms real sleep. Every intent
            // queued on the application is drained each round, and only one naming the slide-menu
            // activity counts.
            for (int i = 0; i < 400 && main == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                Intent started;
                while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                    if (started.getComponent() != null
                            && QgetBaseSlideMenuActivity.class.getName().equals(started.getComponent().getClassName())) {
                        main = started;
                    }
                }
            }
            assertTrue(main != null);
            synchronized (box) {
                // Confirms that a login request reached the box on the way to the main screen.
                assertTrue(box.requests.contains("GET /downloadstation/V4/Misc/Login"));
            }
        } finally {
            box.stop();
        }
    }

    @Test
    public void cloudIdSignInListsTheAccountAndSignOutRemovesIt() throws Exception {
        // Nothing in this test uses BoxStandIn; the login screen is needed only as the way into
        // settings.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.setting).performClick();
        LoginSettingActivity settings = Robolectric.buildActivity(LoginSettingActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout accounts = settings.findViewById(R.id.manage_qid);
        // With no account signed in, the list holds a single row, and that row opens the sign-in
        // page.
        assertEquals(1, accounts.getChildCount());

        // the sign-in row opens the sign-in page: an empty password is refused, a typed one signs in
        accounts.getChildAt(0).performClick();
        Intent signInIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        QBW_QidLogin signIn = Robolectric.buildActivity(QBW_QidLogin.class, signInIntent).setup().get();
        ((EditText) signIn.findViewById(R.id.baseui_qid_login_qid)).setText("tester@example.com");
        // The first tap is made while the password is still empty, so the page must show its
        // status text and stay open.
        signIn.findViewById(R.id.baseui_qid_login_sign_in).performClick();
        assertEquals("Enter your cloud ID and password.",
                ((TextView) signIn.findViewById(R.id.baseui_qid_login_status)).getText().toString());
        assertFalse(signIn.isFinishing());
        ((EditText) signIn.findViewById(R.id.baseui_qid_login_password)).setText("secret");
        signIn.findViewById(R.id.baseui_qid_login_sign_in).performClick();
        assertTrue(signIn.isFinishing());
        // The sign-in result is handed back under the original request intent, as the framework
        // would do.
        shadowOf(settings).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The new account row comes first, and the count of two includes the sign-in row.
        assertEquals(2, accounts.getChildCount());
        assertEquals("tester@example.com",
                ((TextView) accounts.getChildAt(0).findViewById(R.id.qid_account_info)).getText().toString());

        // the account's page signs it out, and the list no longer holds it
        accounts.getChildAt(0).findViewById(R.id.qid_account_area).performClick();
        // Tapping the account area must start the detail page for a result, and signing out there
        // finishes it with a result for settings.
        Intent detailIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        QBW_QidDetailActivity detail = Robolectric.buildActivity(QBW_QidDetailActivity.class, detailIntent).setup().get();
        detail.findViewById(R.id.baseui_qid_detail_sign_out).performClick();
        shadowOf(settings).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Polls up to 100 rounds of a 50 ms sleep plus a looper idle, stopping as soon as only the
        // sign-in row is left. The assertion after it catches the case where time ran out.
        for (int i = 0; i < 100 && accounts.getChildCount() > 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, accounts.getChildCount());
    }
}
