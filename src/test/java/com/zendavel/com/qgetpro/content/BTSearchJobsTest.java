/*
 * Tests the BT search screen against a box whose search is switched off and which has two add-ons,
 * only the first enabled. startBox seeds four torrents. The single test walks the screen in order:
 * accept the disclaimer, enable search from the prompt, search with one add-on and then both,
 * filter by category, sort, add a result as a task, and finally send a blank and an unmatched
 * keyword. Each step relies on the state the earlier steps leave.
 */
package com.zendavel.com.qgetpro.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.com.qgetpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import boxstandin.BoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class BTSearchJobsTest {
    private BoxStandIn box;

    @Before
    public void startBox() throws Exception {
        box = BoxStandIn.start(0);
        // Search starts off, so the first search prompts to enable it. Temp and move are Public,
        // which lets the task's Download folders show they come from the app's saved choice.
        box.config.put("search_enable", "0");
        box.config.put("temp", "Public");
        box.config.put("move", "Public");
        // The second add-on stays disabled until the all-add-ons step turns it on.
        box.addons.add(new BoxStandIn.Addon("mirror", false));
        // The assertions below show that the torrent with an empty add-on comes back once per
        // enabled add-on: once in the first search, twice with both. It is shown under the add-on
        // that returned it.
        torrent("", "Ubuntu 24.04 desktop", "Software", 5L << 30, 100, 40);
        torrent("local", "Ubuntu server", "Software", 2L << 30, 5, 90);
        torrent("mirror", "Ubuntu sounds", "Music", 300L << 20, 7, 10);
        torrent("", "Debian netinst", "Software", 600L << 20, 50, 50);
    }

    private void torrent(String addon, String name, String category, long size, int seeds, int peers) {
        BoxStandIn.Torrent t = new BoxStandIn.Torrent();
        t.addon = addon;
        t.name = name;
        t.category = category;
        t.size = size;
        t.seeds = seeds;
        t.peers = peers;
        // Builds a magnet link from the name's hash code in hex and the name with spaces as +, so
        // the task added later has a magnet url.
        t.link = "magnet:?xt=urn:btih:" + Integer.toHexString(name.hashCode()) + "&dn=" + name.replace(' ', '+');
        box.torrents.add(t);
    }

    @After
    public void stopBox() {
        box.stop();
    }

    /**
     * Builds a fresh row view for each position, so the names follow the adapter's current order
     * after any filter or sort.
     */
    private static List<String> shownNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.bttitle)).getText().toString());
        }
        return names;
    }

    private void search(QgetBaseSlideMenuActivity main, String keyword) {
        ((EditText) main.findViewById(R.id.searchItem)).setText(keyword);
        main.findViewById(R.id.btn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchAndAddAResult() throws Exception {
        QgetBaseSlideMenuActivity main = BtRssTestSupport.logIn(box);
        BtRssTestSupport.openMenuItem(main, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_BT_SEARCH);

        // first use: the disclaimer
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // search is off on the box: the screen offers to enable it
        search(main, "ubuntu");
        // The disclaimer stays the latest dialog until the prompt appears, so the wait requires a
        // different dialog that is showing.
        BtRssTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != disclaimer
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BtRssTestSupport.waitUntil(() -> {
            synchronized (box) {
                return "1".equals(box.config.get("search_enable"));
            }
        });
        BtRssTestSupport.waitUntil(() -> "Enabled.".equals(ShadowToast.getTextOfLatestToast()));

        // one add-on: the results the box finds for the keyword, most peers first
        ListView list = main.findViewById(R.id.listview_search_bt);
        search(main, "ubuntu");
        // Two results, ordered by peers: 90 before 40. The progress bar must be hidden so the list
        // is final before it is read.
        BtRssTestSupport.waitUntil(() -> list.getAdapter().getCount() == 2
                && main.findViewById(R.id.pbProgressAction).getVisibility() != View.VISIBLE);
        assertEquals(Arrays.asList("Ubuntu server", "Ubuntu 24.04 desktop"), shownNames(list));
        View row = list.getAdapter().getView(1, null, list);
        // 5L << 30 bytes is shown as 5.00 GB.
        assertEquals("5.00 GB", text(row, R.id.btsizetext));
        assertEquals("100", text(row, R.id.bt_seeds_text));
        assertEquals("40", text(row, R.id.bt_peers_text));
        assertEquals("local", text(row, R.id.bt_src_text));
        assertEquals("Software", text(row, R.id.bt_category_text));

        // all add-ons
        synchronized (box) {
            box.addons.get(1).enabled = true;
        }
        search(main, "ubuntu");
        BtRssTestSupport.waitUntil(() -> list.getAdapter().getCount() == 4
                && main.findViewById(R.id.pbProgressAction).getVisibility() != View.VISIBLE);
        // Ubuntu sounds has only 10 peers, so it comes last. Debian netinst never matches ubuntu.
        assertEquals(Arrays.asList("Ubuntu server", "Ubuntu 24.04 desktop", "Ubuntu 24.04 desktop", "Ubuntu sounds"),
                shownNames(list));
        assertEquals("4 results", text(main.getWindow().getDecorView(), R.id.tv_search_count));

        // category filter: leave out Music
        main.findViewById(R.id.button_bt_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog filter = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView categories = filter.findViewById(R.id.lvCategory);
        // Each category row is a fresh view. Clicking Music's checkbox unticks it, which drops
        // Music from the filter.
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            View category = categories.getAdapter().getView(i, null, categories);
            if (text(category, R.id.tvCategory).equals("Music")) {
                category.findViewById(R.id.cbCategory).performClick();
            }
        }
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Ubuntu server", "Ubuntu 24.04 desktop", "Ubuntu 24.04 desktop"), shownNames(list));

        // sort by name, ascending
        main.findViewById(R.id.button_bt_sort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        ListView sortTypes = sort.findViewById(R.id.list_bt_search);
        // The first sort type must order by name, as the ascending result below shows. Clicking
        // ascending then applies the sort.
        sortTypes.performItemClick(sortTypes.getAdapter().getView(0, null, sortTypes), 0, 0);
        sort.findViewById(R.id.ascending).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Ubuntu 24.04 desktop", "Ubuntu 24.04 desktop", "Ubuntu server"), shownNames(list));

        // choose a result: it becomes a task in the folder the app chose for this box
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.IDACTION_DONE);
        BtRssTestSupport.waitUntil(() -> {
            synchronized (box) {
                return box.tasks.size() == 1;
            }
        });
        synchronized (box) {
            BoxStandIn.Task task = box.tasks.get(0);
            assertEquals("Ubuntu server", task.name);
            assertTrue(task.url.startsWith("magnet:"));
            // Download is the folder the app saved at login, not Public from the box's config.
            assertEquals("Download", task.temp);
            assertEquals("Download", task.move);
        }
        BtRssTestSupport.waitUntil(() -> "Download task added.".equals(ShadowToast.getTextOfLatestToast()));

        // an empty keyword is refused: nothing is asked of the box
        int searches = searchRequests();
        search(main, "   ");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(searches, searchRequests());

        // a search that finds nothing shows the empty page
        search(main, "nothing-like-this");
        BtRssTestSupport.waitUntil(() -> main.findViewById(R.id.layout_no_result).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.listview_search_bt).getVisibility());
        // The unmatched keyword did reach the box, unlike the blank one.
        assertTrue(searchRequests() > searches);
    }

    private int searchRequests() {
        int n = 0;
        synchronized (box) {
            for (String request : box.requests) {
                // A request counts once if it contains either path.
                n += request.contains("/BTSearch/") || request.contains("/Addon/") ? 1 : 0;
            }
        }
        return n;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
