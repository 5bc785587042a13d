/*
 * Drives the RSS screens of the main activity against BoxStandIn, which holds the feeds, feed
 * items, download filters and tasks. A small local HTTP server serves one RSS document with two
 * magnet items. Each test seeds feeds straight into the box's lists, logs in through
 * BtRssTestSupport and opens the RSS menu. It then taps through the screens, waiting until lists
 * show the expected texts before checking what the box recorded. The first test adds, edits and
 * deletes feeds, the second refreshes a feed and downloads one item, and the third adds, edits and
 * deletes a download filter.
 */
package com.zendavel.com.qgetpro.rss;

import static com.zendavel.com.qgetpro.content.BtRssTestSupport.choosePopupItem;
import static com.zendavel.com.qgetpro.content.BtRssTestSupport.onTop;
import static com.zendavel.com.qgetpro.content.BtRssTestSupport.row;
import static com.zendavel.com.qgetpro.content.BtRssTestSupport.shownTexts;
import static com.zendavel.com.qgetpro.content.BtRssTestSupport.tapAction;
import static com.zendavel.com.qgetpro.content.BtRssTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.content.BtRssTestSupport;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import boxstandin.BoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class RSSJobsTest {
    /**
     * This is the only document the feed site serves. It has two items whose enclosures are magnet
     * links, with & written as &amp; inside the XML; the screens must later show it decoded.
     */
    private static final String SHOWS = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Shows</title>"
            + "<item><title>Show S01E01 720p</title><link>http://127.0.0.1/show/1</link>"
            + "<enclosure url=\"magnet:?xt=urn:btih:0101&amp;dn=Show.S01E01\" type=\"application/x-bittorrent\"/></item>"
            + "<item><title>Show S01E02 1080p</title><link>http://127.0.0.1/show/2</link>"
            + "<enclosure url=\"magnet:?xt=urn:btih:0202&amp;dn=Show.S01E02\" type=\"application/x-bittorrent\"/></item>"
            + "</channel></rss>";

    private BoxStandIn box;
    /**
     * Only /shows.xml has a handler, so other paths such as /old.xml or /movies.xml get a 404 from
     * this server.
     */
    private HttpServer feedSite;

    @Before
    public void start() throws Exception {
        box = BoxStandIn.start(0);
        feedSite = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feedSite.createContext("/shows.xml", exchange -> {
            byte[] body = SHOWS.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/rss+xml");
            // The content length is the byte count of the UTF-8 body, which is what the stream
            // then writes in full.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        feedSite.start();
    }

    @After
    public void stop() {
        feedSite.stop(0);
        box.stop();
    }

    private String feedUrl(String path) {
        return "http://127.0.0.1:" + feedSite.getAddress().getPort() + path;
    }

    private BoxStandIn.Feed seedFeed(String title, String path) {
        BoxStandIn.Feed feed = new BoxStandIn.Feed();
        // Hashes run feed0, feed1 and so on from the number of feeds already in the box. The
        // seeding order therefore decides them, and they stay distinct within a test.
        feed.hash = "feed" + box.feeds.size();
        feed.title = title;
        feed.source = feedUrl(path);
        // Added straight to the box's list before the app logs in, so the app finds it as an
        // existing feed.
        box.feeds.add(feed);
        return feed;
    }

    /**
     * Counts logged requests ending with the action path while holding the box's lock. Because it
     * matches on the ending, "/RSS/Add" does not also count "/RSS/AddJob".
     */
    private int requests(String action) {
        int n = 0;
        synchronized (box) {
            for (String request : box.requests) {
                n += request.endsWith(action) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Opens the add page with the floating button, fills in the label and URL, and confirms. It
     * does not wait for the outcome, so callers check it themselves.
     */
    private void addFeed(QgetBaseSlideMenuActivity main, String label, String url) {
        onTop(main, R.id.rss_fab).performClick();
        ((EditText) onTop(main, R.id.rss_label_value)).setText(label);
        ((EditText) onTop(main, R.id.rss_feed_url_value)).setText(url);
        tapAction(main, R.id.rss_confirm);
    }

    @Test
    public void feedsListAddEditDelete() throws Exception {
        seedFeed("Old news", "/old.xml");
        QgetBaseSlideMenuActivity main = BtRssTestSupport.logIn(box);
        BtRssTestSupport.openMenuItem(main, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_RSS);
        ListView list = onTop(main, R.id.rss_expandable_list_view);
        // The list shows the owner group "admin" first, followed by its feeds in the order the box
        // holds them.
        waitUntil(() -> shownTexts(list, R.id.rss_list_name).equals(Arrays.asList("admin", "Old news")));
        // the owner's group is open, so its button offers to hide the feeds
        assertEquals("Hide", ((TextView) row(list, R.id.rss_list_name, "admin").findViewById(R.id.rss_group_word)).getText().toString());

        // an empty URL is refused before anything is sent
        addFeed(main, "Shows", "");
        // The dialog appears and no add request has been logged, so the check happens in the app.
        assertEquals("Please enter the feed URL.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(0, requests("/RSS/Add"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Back is pressed before the next attempt, which opens the add page again through addFeed.
        main.onBackPressed();

        // a URL the box refuses: the screen says so and stays open
        addFeed(main, "Shows", "ftp://127.0.0.1/shows.xml");
        waitUntil(() -> "Could not add the RSS feed.".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (box) {
            assertEquals(1, box.feeds.size());
        }
        main.onBackPressed();

        addFeed(main, "Shows", feedUrl("/shows.xml"));
        waitUntil(() -> shownTexts(onTop(main, R.id.rss_expandable_list_view), R.id.rss_list_name)
                .equals(Arrays.asList("admin", "Old news", "Shows")));
        assertEquals("RSS feed added.", ShadowToast.getTextOfLatestToast());
        // /movies.xml has no handler on the feed site, yet the add succeeds and the new feed is
        // listed.
        addFeed(main, "Movies", feedUrl("/movies.xml"));
        waitUntil(() -> shownTexts(onTop(main, R.id.rss_expandable_list_view), R.id.rss_list_name)
                .equals(Arrays.asList("admin", "Old news", "Shows", "Movies")));
        // Index 1 is the first feed added through the screen, and both its temp and move folders
        // are "Download".
        synchronized (box) {
            assertEquals(3, box.feeds.size());
            BoxStandIn.Feed shows = box.feeds.get(1);
            assertEquals("Shows", shows.title);
            assertEquals(feedUrl("/shows.xml"), shows.source);
            assertEquals("Download", shows.temp);
            assertEquals("Download", shows.move);
        }

        // edit the label of the first feed
        ListView feeds = onTop(main, R.id.rss_expandable_list_view);
        // Feed actions sit in a popup on the row's indicator, and choosePopupItem picks one by its
        // menu ID.
        choosePopupItem(row(feeds, R.id.rss_list_name, "Old news").findViewById(R.id.rss_list_indicator_layout),
                R.id.rss_edit);
        EditText label = onTop(main, R.id.rss_label_value);
        // The edit page opens filled in with the current label.
        assertEquals("Old news", label.getText().toString());
        label.setText("Old news, edited");
        tapAction(main, R.id.rss_confirm);
        waitUntil(() -> shownTexts(onTop(main, R.id.rss_expandable_list_view), R.id.rss_list_name)
                .contains("Old news, edited"));
        synchronized (box) {
            assertEquals("Old news, edited", box.feeds.get(0).title);
            // Changing the label leaves the stored source URL as it was.
            assertEquals(feedUrl("/old.xml"), box.feeds.get(0).source);
        }

        // delete one
        choosePopupItem(row(onTop(main, R.id.rss_expandable_list_view), R.id.rss_list_name, "Movies")
                .findViewById(R.id.rss_list_indicator_layout), R.id.rss_delete);
        // The delete is carried out only after the positive button of the confirmation dialog is
        // pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shownTexts(onTop(main, R.id.rss_expandable_list_view), R.id.rss_list_name)
                .equals(Arrays.asList("admin", "Old news, edited", "Shows")));
        synchronized (box) {
            assertEquals(2, box.feeds.size());
            assertFalse(box.feeds.stream().anyMatch(f -> f.title.equals("Movies")));
        }
    }

    @Test
    public void feedItemsRefreshInfoDownload() throws Exception {
        BoxStandIn.Feed shows = seedFeed("Shows", "/shows.xml");
        // A second feed with one item of its own, so the item list must show only the items of the
        // feed that was chosen.
        seedFeed("Other", "/other.xml").items.add(new BoxStandIn.FeedItem("Other item", "magnet:?xt=urn:btih:0303"));
        QgetBaseSlideMenuActivity main = BtRssTestSupport.logIn(box);
        BtRssTestSupport.openMenuItem(main, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_RSS);
        ExpandableListView feeds = onTop(main, R.id.rss_expandable_list_view);
        waitUntil(() -> shownTexts(feeds, R.id.rss_list_name).equals(Arrays.asList("admin", "Shows", "Other")));
        View feedRow = row(feeds, R.id.rss_list_name, "Shows");
        feeds.performItemClick(feedRow, feeds.getPositionForView(feedRow), 0);

        // refresh: the box reads the feed from its URL
        ListView items = onTop(main, R.id.rss_feed_list_view);
        assertNotNull(items);
        // Items appear only after the refresh, since the seeded Shows feed starts with none. Both
        // must then be listed in document order.
        tapAction(main, R.id.rss_refresh);
        waitUntil(() -> shownTexts(items, R.id.rss_list_name)
                .equals(Arrays.asList("Show S01E01 720p", "Show S01E02 1080p")));
        assertEquals(Arrays.asList("(New)", "(New)"), shownTexts(items, R.id.rss_list_status));
        synchronized (box) {
            // The box now stores exactly the two items that were read from the feed site.
            assertEquals(2, shows.items.size());
        }

        // the details of an item
        View first = row(items, R.id.rss_list_name, "Show S01E01 720p");
        items.performItemClick(first, items.getPositionForView(first), 0);
        assertEquals("Show S01E01 720p", ((TextView) onTop(main, R.id.rss_feed_name_value)).getText().toString());
        assertEquals("Shows", ((TextView) onTop(main, R.id.rss_label_value)).getText().toString());
        // The detail page shows the enclosure link with &amp; decoded to &.
        assertEquals("magnet:?xt=urn:btih:0101&dn=Show.S01E01",
                ((TextView) onTop(main, R.id.rss_feed_url_value)).getText().toString());
        assertEquals("New", ((TextView) onTop(main, R.id.rss_feed_status_value)).getText().toString());
        main.onBackPressed();

        // download an item: it becomes a task on the box
        choosePopupItem(row(onTop(main, R.id.rss_feed_list_view), R.id.rss_list_name, "Show S01E02 1080p")
                .findViewById(R.id.rss_list_indicator_layout), R.id.rss_download);
        assertEquals("Show S01E02 1080p", ((TextView) onTop(main, R.id.rss_name_value)).getText().toString());
        // Confirming the download page turns the item into a task. That item's status then changes
        // to (Downloaded), while the other stays (New).
        tapAction(main, R.id.rss_confirm);
        waitUntil(() -> shownTexts(onTop(main, R.id.rss_feed_list_view), R.id.rss_list_status)
                .equals(Arrays.asList("(New)", "(Downloaded)")));
        synchronized (box) {
            assertEquals(1, box.tasks.size());
            assertEquals("magnet:?xt=urn:btih:0202&dn=Show.S01E02", box.tasks.get(0).url);
            // The task carries the decoded magnet link and the "Download" move folder.
            assertEquals("Download", box.tasks.get(0).move);
        }
    }

    /**
     * Picks an entry in the latest choice dialog, confirms with the positive button, and runs the
     * main looper so the choice is applied before the next step. A null view is passed to the
     * list's item click.
     */
    private static void choose(int index) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, index, index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadFilters() throws Exception {
        BoxStandIn.Feed shows = seedFeed("Shows", "/shows.xml");
        QgetBaseSlideMenuActivity main = BtRssTestSupport.logIn(box);
        BtRssTestSupport.openMenuItem(main, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_RSS);
        ExpandableListView feeds = onTop(main, R.id.rss_expandable_list_view);
        waitUntil(() -> shownTexts(feeds, R.id.rss_list_name).equals(Arrays.asList("admin", "Shows")));
        choosePopupItem(row(feeds, R.id.rss_list_name, "Shows").findViewById(R.id.rss_list_indicator_layout),
                R.id.rss_download_filter);
        // Waits until the notice layout is visible before anything on the filter page is tapped.
        waitUntil(() -> onTop(main, R.id.rss_notice_Layout).getVisibility() == View.VISIBLE);

        // add: a filter without a name is refused before anything is sent
        onTop(main, R.id.rss_fab).performClick();
        // Confirming with the name still empty brings up a dialog, and no AddJob request is
        // logged.
        tapAction(main, R.id.rss_confirm);
        assertEquals(0, requests("/RSS/AddJob"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((EditText) onTop(main, R.id.rss_download_filter_name_value)).setText("Show in 720p");
        ((EditText) onTop(main, R.id.rss_download_filter_keyword_value)).setText("Show");
        ((EditText) onTop(main, R.id.rss_download_filter_doesnt_contain_value)).setText("1080p");
        onTop(main, R.id.rss_download_filter_quality_layout).performClick();
        // The entry at index 2 is stored on the box as quality 2.
        choose(2);
        onTop(main, R.id.rss_download_filter_check_update_every_layout).performClick();
        // The entry at index 1 is recorded on the box as interval 24.
        choose(1);
        // Tapping the episode row turns the episode filter on, and the box then records
        // episodeEnable as true along with the range.
        onTop(main, R.id.rss_download_filter_episode_filter_layout).performClick();
        ((EditText) onTop(main, R.id.rss_download_filter_episode_num_value)).setText("1-10");
        tapAction(main, R.id.rss_confirm);
        waitUntil(() -> shownTexts(onTop(main, R.id.rss_list_view), R.id.rss_list_name)
                .equals(Arrays.asList("Show in 720p")));
        BoxStandIn.Job job;
        synchronized (box) {
            assertEquals(1, box.jobs.size());
            job = box.jobs.get(0);
            // The job is tied to its feed through the feed's hash.
            assertEquals(shows.hash, job.rssHash);
            assertEquals("Show", job.inclusion);
            assertEquals("1080p", job.exclusion);
            assertEquals(2, job.quality);
            assertEquals(24, job.interval);
            assertTrue(job.episodeEnable);
            assertEquals("1-10", job.episode);
        }

        // edit it
        choosePopupItem(row(onTop(main, R.id.rss_list_view), R.id.rss_list_name, "Show in 720p")
                .findViewById(R.id.rss_list_indicator_layout), R.id.rss_edit);
        EditText keyword = onTop(main, R.id.rss_download_filter_keyword_value);
        assertEquals("Show", keyword.getText().toString());
        keyword.setText("Show S01");
        tapAction(main, R.id.rss_confirm);
        // Polled on the box's record rather than on the screen, because the filter name shown does
        // not change.
        waitUntil(() -> {
            synchronized (box) {
                return box.jobs.get(0).inclusion.equals("Show S01");
            }
        });
        synchronized (box) {
            assertEquals(1, box.jobs.size());
            // The same count and hash show that the edit updated the job in place instead of
            // adding one. The quality chosen earlier is kept.
            assertEquals(job.hash, box.jobs.get(0).hash);
            assertEquals(2, box.jobs.get(0).quality);
        }

        // delete it
        waitUntil(() -> shownTexts(onTop(main, R.id.rss_list_view), R.id.rss_list_name)
                .equals(Arrays.asList("Show in 720p")));
        choosePopupItem(row(onTop(main, R.id.rss_list_view), R.id.rss_list_name, "Show in 720p")
                .findViewById(R.id.rss_list_indicator_layout), R.id.rss_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete, the notice layout shows again, and the box's job list must be empty.
        waitUntil(() -> onTop(main, R.id.rss_notice_Layout).getVisibility() == View.VISIBLE);
        synchronized (box) {
            assertTrue(box.jobs.isEmpty());
        }
    }
}
