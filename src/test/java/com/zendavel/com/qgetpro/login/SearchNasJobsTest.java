/*
 * Runs the first-run path end to end under Robolectric. With no saved server, the login screen
 * starts the search page, and the search page lists the box that BoxStandIn's finder reports.
 * Choosing the box opens the add/edit page filled in from the box's answer, and saving sends
 * results back through the search page to the login screen. Each screen is built by hand from the
 * intent the previous screen started. Results are delivered by hand with receiveResult, edit page
 * first, then search page, then login, so the chain must be replayed in that order.
 */
package com.zendavel.com.qgetpro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import boxstandin.BoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchNasJobsTest {

    /**
     * Created anew for every test, so its port, its finder and anything it recorded never carry
     * over between tests.
     */
    private BoxStandIn box;

    @Before
    public void startBox() throws Exception {
        box = BoxStandIn.start(0);
        // The finder is started here, before any screen is built, because the test waits on the
        // list that the finder's replies fill.
        box.startFinder();
    }

    @After
    public void stopBox() {
        box.stop();
    }

    /** Waits (in real time: the finder runs on its own threads) until the condition holds, at most 20 s. */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of a 100 ms real sleep plus 100 ms of looper time. It returns
        // without failing when the rounds run out, so each caller asserts the condition again
        // afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // The real sleep lets the finder's threads run, and idling the main looper then runs
            // whatever they posted to the UI.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void searchFindsTheBoxAndSavingAddsItToTheServerList() throws Exception {
        // First launch with no server: the login screen opens the search by itself.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // setup() has run create, start and resume, so the search must already have been started
        // for a result. The intent is kept both to build the search page and as the request key
        // for receiveResult later.
        ShadowActivity.IntentForResult search = shadowOf(login.get()).getNextStartedActivityForResult();
        assertEquals(SearchNasActivity.class.getName(), search.intent.getComponent().getClassName());

        SearchNasActivity searchPage = Robolectric.buildActivity(SearchNasActivity.class, search.intent).setup().get();
        final ListView found = searchPage.findViewById(com.lanmetro.base.wrapper.R.id.baseui_search_nas_list);
        idleUntil(() -> found.getAdapter().getCount() > 0);
        // Exactly one row is expected, so any second answer in the list fails here.
        assertEquals(1, found.getAdapter().getCount());
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("StandInBox", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The second line joins the model name and the host with two spaces.
        assertEquals("BX-400  127.0.0.1", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // Choosing the box opens the add/edit screen filled in from its answer.
        found.performItemClick(row, 0, 0);
        // The item click must have started the edit page for a result; its intent carries the
        // box's answer into the form.
        ShadowActivity.IntentForResult edit = shadowOf(searchPage).getNextStartedActivityForResult();
        LoginEditServer editPage = Robolectric.buildActivity(LoginEditServer.class, edit.intent).setup().get();
        assertEquals("StandInBox", ((EditText) editPage.findViewById(R.id.server_name_edit)).getText().toString());
        assertEquals("127.0.0.1", ((EditText) editPage.findViewById(R.id.server_host_edit)).getText().toString());
        ((EditText) editPage.findViewById(R.id.user_name_edit)).setText("admin");
        ((EditText) editPage.findViewById(R.id.user_password_edit)).setText("admin");
        ((SwitchCompat) editPage.findViewById(R.id.checkBox_LoginImmediately)).setChecked(false);
        // Save goes through the menu handler, as a tap on the save action would. Login-immediately
        // was cleared just before, and the page is then waited on until it finishes.
        editPage.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idleUntil(editPage::isFinishing);
        assertTrue(editPage.isFinishing());

        // The result goes back through the search page to the login screen, which lists the box.
        shadowOf(searchPage).receiveResult(edit.intent, shadowOf(editPage).getResultCode(), shadowOf(editPage).getResultIntent());
        assertTrue(searchPage.isFinishing());
        // The login screen gets RESULT_OK together with whatever intent the search page set as its
        // result.
        shadowOf(login.get()).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(searchPage).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ListView servers = login.get().findViewById(R.id.realServerListView);
        assertEquals(1, servers.getAdapter().getCount());
        View serverRow = servers.getAdapter().getView(0, null, servers);
        assertTrue(textsOf(serverRow).contains("StandInBox"));
        // The stored server must hold the box's real port and model name, not only the name the
        // list row shows.
        QCL_Server saved = CommonResource.getServerController(login.get()).getServerList("").get(0);
        assertEquals("127.0.0.1", saved.getHost());
        assertEquals(String.valueOf(box.getPort()), saved.getPort());
        assertEquals("BX-400", saved.getModelName());
    }

    /**
     * Gathers the text of every TextView under a view, depth first, one per line, so a row can be
     * searched without knowing which child holds the name. A view that is neither a TextView nor a
     * ViewGroup yields an empty string.
     */
    private static String textsOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(textsOf(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
