/*
 * Drives the app's settings screens end to end under Robolectric against a BoxStandIn started
 * fresh for each test, checking both what the screens show and what ends up in the box's config
 * map. Each test first goes through login(), which saves the box as a server, runs LoginNas and
 * builds the main screen from the intent that login starts. openSettings() then taps the slide
 * menu and keeps the settings intent, so openSettingsAgain() can rebuild the screen without the
 * menu. Every read or write of the box's config, admins and requests is done under a lock on the
 * box object. waitFor() is the only way the tests wait for background work.
 */
package com.zendavel.com.qgetpro.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.login.LoginActivity;
import com.zendavel.com.qgetpro.login.LoginNas;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;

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

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import boxstandin.BoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * The Robolectric application: its shadow records started activities, and it gives the tests
     * the saved preferences and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created before and stopped after every test, so config changes never carry over from one
     * test to the next.
     */
    private BoxStandIn box;
    /**
     * Kept by openSettings() so that openSettingsAgain() can build another settings screen from
     * the same intent.
     */
    private Intent settingsIntent;
    /**
     * Set by login(); stays null in a test that never logs in, which stopBox() checks for.
     */
    private QCL_Server server;
    /**
     * The main screen's controller, kept so that a test can pause and resume it around the
     * settings screen.
     */
    private ActivityController<QgetBaseSlideMenuActivity> mainScreen;

    @Before
    public void startBox() throws Exception {
        box = BoxStandIn.start(0);
    }

    @After
    public void stopBox() {
        box.stop();
        // Only tests that reached login() have saved a server; this removes that entry from the
        // app's server store by its unique ID.
        if (server != null) {
            CommonResource.getServerController(app).deleteServer(server.getUniqueID());
        }
    }

    /**
     * Polls up to 400 times. Each round advances the main looper's clock by 100 ms, which runs due
     * callbacks, then sleeps 50 ms of real time so that work against the box can move on. The
     * worst case is therefore about 20 s of sleeping and 40 s of looper time. A condition that is
     * already true costs no round at all.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The condition is evaluated once more here, so that a timeout fails at this point instead
        // of letting the caller run on.
        assertTrue(condition.getAsBoolean());
    }

    private String config(String key) {
        // The read is made under the box's lock, like every other access to the box in these
        // tests.
        synchronized (box) {
            return box.config.get(key);
        }
    }

    /**
     * Drains the shadow application's queue of started activities until one of them targets cls,
     * and fails through waitFor's assertion if none arrives in time. Intents for other classes are
     * taken off the queue and dropped. Once a match is found the loop stops taking intents, so any
     * later ones stay queued. The one-element array lets the lambda keep the match across polls.
     */
    private Intent nextStarted(Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Logs in to the stand-in as the login screen does and opens the main screen. */
    private QgetBaseSlideMenuActivity login() {
        server = BtRssTestSupport.boxServer(box);
        // SSL is switched off before newServer, so the stored record carries that setting.
        server.setSSL("0");
        CommonResource.getServerController(app).newServer(server);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login is driven directly through LoginNas, with the login screen's own handlers,
        // instead of through its form.
        new LoginNas(login, server, login.refreshServerListHandler, login.mNormalHandler).login(server, true);
        // The main screen is built from the intent the login started, so it receives whatever that
        // intent carries.
        mainScreen = Robolectric.buildActivity(QgetBaseSlideMenuActivity.class,
                nextStarted(QgetBaseSlideMenuActivity.class)).setup();
        return mainScreen.get();
    }

    /** Opens settings from the main screen's slide menu. */
    private SettingActivity openSettings(QgetBaseSlideMenuActivity main) {
        ListView menu = main.findViewById(com.lanmetro.base.ui.R.id.baseui_slide_menu_list);
        // Clicks the row whose SlideMenuItem mId is -1003 and passes that id as the row id; the
        // next step requires a SettingActivity to have been started by it.
        for (int i = 0; i < menu.getCount(); i++) {
            if (((SlideMenuItem) menu.getItemAtPosition(i)).mId == -1003) {
                menu.performItemClick(null, i, -1003);
            }
        }
        settingsIntent = nextStarted(SettingActivity.class);
        return openSettingsAgain();
    }

    private SettingActivity openSettingsAgain() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
        // The screen counts as ready once the schedule status text is non-empty, since the first
        // test shows that this text reflects the box's schedule_enable value.
        TextView status = settings.findViewById(R.id.tv_setting_schedule_status);
        waitFor(() -> status.getText().length() > 0);
        return settings;
    }

    @Test
    public void settingsAfterLoginShowBoxAndPreferenceValuesAndSaveChanges() {
        synchronized (box) {
            // Set before login, so the settings screen's first fetch already sees the schedule as
            // enabled.
            box.config.put("schedule_enable", "1");
        }
        // The landscape qualifier is applied before the main screen is built. The fixed left panel
        // is hidden on first setup and is expected to be visible after the later resume.
        RuntimeEnvironment.setQualifiers("+land");
        QgetBaseSlideMenuActivity main = login();
        View fixedMenu = main.findViewById(com.lanmetro.base.ui.R.id.baseui_fixed_left_panel);
        assertEquals(View.GONE, fixedMenu.getVisibility());
        // Stored before settings opens, so the auto-login switch must read it and show checked;
        // auto_display_panel is never set and shows unchecked.
        app.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("is_auto_login_checked", true).commit();
        SettingActivity settings = openSettings(main);
        // The main screen is paused while settings is in front, and resumed at the end to check
        // the panel again.
        mainScreen.pause();
        assertEquals(app.getString(R.string.setting_download_schedule_status_enabled),
                ((TextView) settings.findViewById(R.id.tv_setting_schedule_status)).getText().toString());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.setting_cb_autologin)).isChecked());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.setting_cb_autodisplay_panel)).isChecked());

        // Tapping each row flips its switch and writes the preference at once, so the assertions
        // right after see the new values without leaving the screen.
        settings.findViewById(R.id.layout_auto_login).performClick();
        settings.findViewById(R.id.layout_auto_display).performClick();
        assertFalse(app.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE).getBoolean("is_auto_login_checked", true));
        assertTrue(app.getSharedPreferences("qfile_preferences", Context.MODE_PRIVATE).getBoolean("auto_display_panel", false));

        // A fresh screen built from the same intent reads the flipped preferences back.
        SettingActivity again = openSettingsAgain();
        assertFalse(((SwitchCompat) again.findViewById(R.id.setting_cb_autologin)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.setting_cb_autodisplay_panel)).isChecked());
        // back on the main screen the menu stays beside the content in landscape
        mainScreen.resume();
        assertEquals(View.VISIBLE, fixedMenu.getVisibility());
    }



    private void pick(SettingActivity screen, int rowId, int position) {
        // Opens the list dialog behind a row, checks the item at the given position and confirms.
        // The looper is then idled so that whatever the confirm posts has run before the caller
        // checks the result.
        screen.findViewById(rowId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(position);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickHour(SettingActivity screen, int rowId, int hour) {
        screen.findViewById(rowId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0)).setValue(hour);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a range through the add-schedule page; day and action are positions in its lists. */
    private void addRange(SettingActivity screen, int day, int start, int end, int action) {
        shadowOf(screen).clickMenuItem(R.id.add_schedule);
        shadowOf(Looper.getMainLooper()).idle();
        pick(screen, R.id.container_day_row, day);
        pickHour(screen, R.id.container_start_time_row, start);
        pickHour(screen, R.id.container_end_time_row, end);
        pick(screen, R.id.container_action_row, action);
        // Submitting leads back to the schedule page. Config is only read once that page is
        // visible again and its table has been rebuilt with 25 rows, one header row plus one row
        // per hour.
        shadowOf(screen).clickMenuItem(R.id.add_new_schedule);
        waitFor(() -> screen.getVisibleFragmentFromMainContainer() instanceof DownloadScheduleFragment);
        TableLayout table = screen.findViewById(R.id.table_layout);
        waitFor(() -> table.getChildCount() == 25);
    }

    private int cellColor(SettingActivity screen, int day, int hour) {
        TableLayout table = screen.findViewById(R.id.table_layout);
        // Rows and columns are shifted by one because the first row and each row's first cell are
        // not hour cells; for example, day 1 at hour 9 is row 10, child 2. The cast fails if the
        // background is not a ColorDrawable.
        TableRow row = (TableRow) table.getChildAt(hour + 1);
        return ((ColorDrawable) row.getChildAt(day + 1).getBackground()).getColor();
    }

    @Test
    public void downloadScheduleIsTurnedOnAndRangesAddedEditedAndRemoved() {
        SettingActivity settings = openSettings(login());
        // Opening the schedule page shows a loading dialog, and the switch is only read once that
        // dialog has closed.
        settings.findViewById(R.id.layout_setting_schedule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        Switch onOff = settings.findViewById(R.id.switch_enable_schedule);
        assertFalse(onOff.isChecked());
        // While the schedule is off, adding a range is refused with a toast instead of opening the
        // add page.
        shadowOf(settings).clickMenuItem(R.id.add_schedule);
        assertEquals(app.getString(R.string.alert_downloads_schedule_not_enabled), ShadowToast.getTextOfLatestToast());

        // Turning the switch on is saved to the box before the table is built.
        onOff.performClick();
        waitFor(() -> "1".equals(config("schedule_enable")));
        TableLayout table = settings.findViewById(R.id.table_layout);
        waitFor(() -> table.getChildCount() == 25);

        // Monday 9-17 limited, Wednesday 0-6 no transfer
        addRange(settings, 1, 9, 17, 2);
        // Each schedule value has 24 characters, one per hour. Monday from 9 to 17 at action
        // position 2 gives nine 1s, then eight 2s for hours 9 to 16, then seven 1s, so the end
        // hour is not included.
        assertEquals("111111111222222221111111", config("schedule1"));
        addRange(settings, 3, 0, 6, 0);
        // Wednesday from 0 to 6 at action position 0 gives six 0s for hours 0 to 5 and 1s for the
        // remaining hours.
        assertEquals("000000111111111111111111", config("schedule3"));
        assertEquals(app.getString(R.string.message_downloads_schedule_add_success), ShadowToast.getTextOfLatestToast());
        // edit Monday's range to no transfer, remove Wednesday's (back to full speed)
        addRange(settings, 1, 9, 17, 0);
        addRange(settings, 3, 0, 6, 1);
        // Adding Monday's same hours again with position 0 overwrites the 2s with 0s. Adding
        // Wednesday's hours again with position 1 leaves that day all 1s, like day 0, which was
        // never touched.
        assertEquals("111111111000000001111111", config("schedule1"));
        assertEquals("111111111111111111111111", config("schedule3"));
        assertEquals("111111111111111111111111", config("schedule0"));

        // Leaving the page and opening it again makes it read the schedule back, so the switch and
        // colours checked below come from saved data.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.layout_setting_schedule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TableLayout reopened = settings.findViewById(R.id.table_layout);
        waitFor(() -> reopened.getChildCount() == 25);
        assertTrue(((Switch) settings.findViewById(R.id.switch_enable_schedule)).isChecked());
        // Hours 9 and 16 fall inside Monday's edited range and hour 17 falls just outside it,
        // which matches the end-exclusive strings above.
        assertEquals(app.getColor(R.color.noTransfer), cellColor(settings, 1, 9));
        assertEquals(app.getColor(R.color.noTransfer), cellColor(settings, 1, 16));
        assertEquals(app.getColor(R.color.fullSpeed), cellColor(settings, 1, 17));
        assertEquals(app.getColor(R.color.fullSpeed), cellColor(settings, 3, 0));

        ((Switch) settings.findViewById(R.id.switch_enable_schedule)).performClick();
        // Turning the switch off again is saved as 0.
        waitFor(() -> "0".equals(config("schedule_enable")));
    }

    private TextView text(SettingActivity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void bandwidthLimitsAreReadChangedAndSavedOnLeaving() {
        synchronized (box) {
            // Only the upload rate is preset here; the other values shown are what the box already
            // holds.
            box.config.put("bt_max_up_rate", "300");
        }
        SettingActivity settings = openSettings(login());
        settings.findViewById(R.id.layout_setting_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // waitFor polls the connections field until the page's fetch has filled it, and the other
        // fields are read right after.
        waitFor(() -> "200".equals(text(settings, R.id.max_number_connections_value).getText().toString()));
        assertEquals("3", text(settings, R.id.max_concurrent_download_value).getText().toString());
        assertEquals("300", text(settings, R.id.max_upload_rate_value).getText().toString());
        assertEquals("50", text(settings, R.id.max_number_connect_peer_per_torrent_value).getText().toString());
        assertEquals("100", text(settings, R.id.share_ration_value).getText().toString());
        assertEquals("1 " + app.getString(R.string.lower_case_day), text(settings, R.id.share_time_value).getText().toString());

        // Position 4 of the concurrent-download list is saved as 5.
        pick(settings, R.id.max_concurrent_download_layout, 4);
        ((EditText) settings.findViewById(R.id.max_download_rate_value)).setText("800");
        // an empty rate is taken as 0 (no limit)
        ((EditText) settings.findViewById(R.id.max_upload_rate_value)).setText("");
        ((EditText) settings.findViewById(R.id.share_ration_value)).setText("150");
        // Share-time position 12 is saved as 10080, and the ratio typed as 150 is saved as 1.5,
        // that is, divided by 100.
        pick(settings, R.id.share_time_layout, 12);
        // Nothing reaches the config until the page is left.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "800".equals(config("bt_max_down_rate")));
        assertEquals("5", config("bt_max_task"));
        assertEquals("0", config("bt_max_up_rate"));
        assertEquals("1.5", config("bt_share_rate"));
        assertEquals("10080", config("bt_share_time"));
        // The connection limit that was not touched is sent back unchanged.
        assertEquals("200", config("bt_max_conn"));
        waitFor(() -> app.getString(R.string.bandwidth_change_applied).equals(ShadowToast.getTextOfLatestToast()));

        // The HTTP page shows its own rate of 0, not the BT download rate just saved as 800, and
        // saving it changes only http_max_rate.
        settings.findViewById(R.id.layout_setting_http).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "0".equals(text(settings, R.id.max_download_rate_value).getText().toString()));
        assertEquals("3", text(settings, R.id.max_concurrent_download_value).getText().toString());
        ((EditText) settings.findViewById(R.id.max_download_rate_value)).setText("500");
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "500".equals(config("http_max_rate")));
        assertEquals("800", config("bt_max_down_rate"));

        settings.findViewById(R.id.layout_setting_rss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SwitchCompat rss = settings.findViewById(R.id.enable_rss_value);
        waitFor(() -> !text(settings, R.id.check_rss_update_value).getText().toString().isEmpty());
        assertTrue(rss.isChecked());
        // RSS starts enabled. Tapping its row turns it off, and update-check position 1 is saved
        // as 24.
        settings.findViewById(R.id.enable_rss_layout).performClick();
        pick(settings, R.id.check_rss_update_layout, 1);
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "0".equals(config("rss_enable")));
        assertEquals("24", config("rss_update_time"));

        // Opening the BT page again reads back the saved values, including the emptied upload
        // rate.
        settings.findViewById(R.id.layout_setting_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "800".equals(text(settings, R.id.max_download_rate_value).getText().toString()));
        assertEquals("0", text(settings, R.id.max_upload_rate_value).getText().toString());
        assertEquals("150", text(settings, R.id.share_ration_value).getText().toString());
    }

    @Test
    public void scheduleSwitchTurnsBackWhenTheBoxRefusesTheChange() {
        SettingActivity settings = openSettings(login());
        settings.findViewById(R.id.layout_setting_schedule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        synchronized (box) {
            // Removing the admin account once the page has loaded makes the next settings request
            // fail.
            box.admins.remove("admin");
        }
        Switch onOff = settings.findViewById(R.id.switch_enable_schedule);
        onOff.performClick();
        // On failure the page shows the save-failed toast and sets the switch back to off, while
        // the box keeps 0.
        waitFor(() -> app.getString(R.string.message_downloads_schedule_saved_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(onOff.isChecked());
        assertEquals("0", config("schedule_enable"));
        // One more second of looper time lets any delayed work run before the request log is
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        synchronized (box) {
            // turning the switch back does not send the change again
            assertEquals(1, Collections.frequency(box.requests, "POST /downloadstation/V4/Misc/SetSetting"));
        }
    }
}
