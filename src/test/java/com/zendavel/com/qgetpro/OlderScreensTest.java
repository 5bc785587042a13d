/*
 * Robolectric tests that drive older screens and request classes against a BoxStandIn started on
 * the port from start(0) and read back with getPort. settingsFor points the application's settings
 * at that box. Each test then starts a screen or task and polls with waitUntil until a toast, a
 * recorded request or a stored task shows the result. The box's collections (sids, tasks,
 * requests, queries) are always read and written under the box's own lock, because the app's
 * requests reach the box off the test thread.
 */
package com.zendavel.com.qgetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.zendavel.com.qgetpro.addtaskurl.AddTaskUrlAsyncTask;
import com.zendavel.com.qgetpro.datatype.PostDataType;
import com.zendavel.com.qgetpro.datatype.TaskUrlInfo;
import com.zendavel.com.qgetpro.dsbtsearch.BtSearchActivity;
import com.zendavel.com.qgetpro.httputil.admin.EnableLoginMachine;
import com.zendavel.loginagain.HttpInitialLoginAgainDownloadStation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import boxstandin.BoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * Up to 200 rounds, each moving the main looper 100 ms of virtual time and sleeping 50 ms of
     * real time so background tasks can progress, which gives about 10 s of real time; a condition
     * still false at the end fails the final assertion.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static GlobalSettingsApplication settingsFor(BoxStandIn box) {
        GlobalSettingsApplication settings = (GlobalSettingsApplication) RuntimeEnvironment.getApplication();
        settings.setNasUrl("127.0.0.1");
        settings.setportNum(String.valueOf(box.getPort()));
        settings.setUseSSL("0");
        settings.setUserName("admin");
        settings.setPasswd("admin");
        return settings;
    }

    @Test
    public void olderWebScreenSendsADownloadLinkToTheBox() throws Exception {
        BoxStandIn box = BoxStandIn.start(0);
        try {
            GlobalSettingsApplication settings = settingsFor(box);
            // Registering the sid on the box and setting the same sid in the settings makes
            // requests carry a session the box accepts, with no sign-in step.
            synchronized (box) {
                box.sids.put("older-sid", "admin");
            }
            settings.setAuthId("older-sid");

            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
            // Feeds the download listener a link as if the page had started a download; the
            // confirm dialog it raises is accepted on the next line.
            web.webviewDownloadListener.onDownloadStart("http://127.0.0.1/older.zip", "", "", "application/zip", 1);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> web.getString(R.string.addTaskSuccess).equals(ShadowToast.getTextOfLatestToast()));
            synchronized (box) {
                assertEquals("http://127.0.0.1/older.zip", box.tasks.get(0).url);
            }
        } finally {
            box.stop();
        }
    }

    /**
     * Tapping the status action clears the search bar's selected state; a new intent with curView
     * "BTSearch" must select it again in the same activity instance.
     */
    @Test
    public void olderBtSearchScreenShowsTheSearchThatALaterIntentAsksFor() {
        ActivityController<BtSearchActivity> controller = Robolectric.buildActivity(BtSearchActivity.class).setup();
        BtSearchActivity search = controller.get();
        search.findViewById(R.id.bt_action_dsstatus).performClick();
        assertFalse(search.findViewById(R.id.bt_seatch_bar).isSelected());

        // the side menu brings the running screen to the front, asking for the search
        controller.newIntent(new Intent(search, BtSearchActivity.class).putExtra("curView", "BTSearch"));
        assertTrue(search.findViewById(R.id.bt_seatch_bar).isSelected());
    }

    @Test
    public void olderSignInThatTheBoxKeepsRefusingStopsRetrying() throws Exception {
        BoxStandIn box = BoxStandIn.start(0);
        try {
            GlobalSettingsApplication settings = settingsFor(box);
            // Clears the retry counter held in the settings, so attempts from an earlier test in
            // this application do not shorten the count here.
            settings.clearServiceTryLoginDsTimes();
            box.legacyAuthError = true;
            new HttpInitialLoginAgainDownloadStation(settings, settings.getQdownloadLoginURl(), settings)
                    .execute(new PostDataType("admin", "1"));
            // the first sign-in, then three rounds of sign-out and sign-in
            waitUntil(() -> signInRequests(box) >= 7);
            // About 2 s of virtual time after reaching seven, so an eighth attempt would still be
            // caught by the exact check below.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertEquals(7, signInRequests(box));
        } finally {
            box.stop();
        }
    }

    /**
     * Counts exact "POST /cgi-bin/Qdownload/dsReq.cgi" entries in the box's request log.
     */
    private static int signInRequests(BoxStandIn box) {
        synchronized (box) {
            return Collections.frequency(box.requests, "POST /cgi-bin/Qdownload/dsReq.cgi");
        }
    }

    @Test
    public void aboutScreenThenOlderSignInAndAddUrlCommands() throws Exception {
        BoxStandIn box = BoxStandIn.start(0);
        try {
            GlobalSettingsApplication settings = settingsFor(box);

            AboutQget about = Robolectric.buildActivity(AboutQget.class).setup().get();
            TextView version = about.findViewById(R.id.VersionInforatiom);
            assertTrue(version.getText().toString().startsWith(about.getString(R.string.aboutVersion)));

            // the older download-service sign-in, then the older add-URL request with its sid
            new EnableLoginMachine(about, settings).loginDS(null);
            // Succeeds once the sid that the sign-in stored in the settings is one the box maps to
            // admin.
            waitUntil(() -> {
                synchronized (box) {
                    return "admin".equals(box.sids.get(settings.getAuthId()));
                }
            });
            synchronized (box) {
                // the account goes in the form body, not in the URL that the box logs
                for (String query : box.queries) {
                    assertFalse(query, query.contains("pwd="));
                }
            }

            ArrayList<TaskUrlInfo> urls = new ArrayList<>();
            TaskUrlInfo info = new TaskUrlInfo();
            info.setTaskUrl("http://127.0.0.1/older.iso");
            urls.add(info);
            // One URL and an empty PostDataType array; success is seen through the toast, then
            // exactly one task on the box.
            new AddTaskUrlAsyncTask(about, settings, urls, null, null, new Handler(Looper.getMainLooper()))
                    .execute(new PostDataType[0]);
            waitUntil(() -> about.getString(R.string.addTaskSuccess).equals(ShadowToast.getTextOfLatestToast()));
            synchronized (box) {
                assertEquals(1, box.tasks.size());
                assertEquals("http://127.0.0.1/older.iso", box.tasks.get(0).url);
            }
        } finally {
            box.stop();
        }
    }
}
