/*
 * Drives the app's screens under Robolectric for the BT search and RSS tests. logIn saves a server
 * that points at a BoxStandIn's loopback port, runs the login layer, and builds the main
 * slide-menu screen from the intent the login starts. The other helpers act on that screen:
 * openMenuItem and tapAction tap menu entries, onTop finds a view of the fragment on top, and
 * shownTexts, row and choosePopupItem read or tap list rows after forcing a layout. Each step
 * idles the main looper afterwards, so posted work is done before the next step; waitUntil covers
 * work that needs several rounds.
 */
package com.zendavel.com.qgetpro.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.login.LoginNas;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.lanmetro.common.library.datastruct.QCL_Server;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import boxstandin.BoxStandIn;

/** Shared steps of the BT search and RSS tests: log in to the stand-in, open a slide-menu item. */
public class BtRssTestSupport {

    /** Idles the main looper until condition holds (at most 20 s of real time). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. Each round sleeps at least 20 ms, so 20 s allows at
        // most about a thousand rounds, and each round moves the looper's clock 100 ms.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any idling, so one that already holds returns at once.
        // An exception it throws ends the wait.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Runs every main-looper task due within the next 100 ms of the clock, delayed posts
            // included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Gives other threads time to post their results to the main looper before the next
            // check.
            Thread.sleep(20);
        }
    }

    /**
     * Saves the box as a server, logs in through the app's login layer and starts the main screen
     * with the intent the login builds.
     */
    public static QgetBaseSlideMenuActivity logIn(BoxStandIn box) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QCL_Server server = boxServer(box);
        CommonResource.getServerController(app).init();
        CommonResource.getServerController(app).newServer(server);

        // A bare Activity serves as the login's context. Both handlers are made on the test
        // thread's looper, so their callbacks run when that looper is idled.
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginNas(login, server, new Handler(), new Handler()).login(server, true);
        // A one-element array lets the lambda store the intent it sees.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the recorded start, so the intent is kept the moment it
        // is read.
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Only the first start recorded after login is checked, so an earlier start of any other
        // screen fails here.
        assertEquals(QgetBaseSlideMenuActivity.class.getName(), next[0].getComponent().getClassName());
        QgetBaseSlideMenuActivity main = Robolectric.buildActivity(QgetBaseSlideMenuActivity.class, next[0])
                .setup().get();
        // Runs the work the screen posted while it was created.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The stand-in as a user enters it: loopback, its port, admin / admin, password remembered. */
    public static QCL_Server boxServer(BoxStandIn box) {
        QCL_Server server = new QCL_Server();
        server.setName("Box");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(box.getPort()));
        server.setUsername("admin");
        server.setPassword("admin");
        server.setRememberPassword("1");
        return server;
    }

    /** The view id of the fragment on top of the main screen. */
    public static <T extends View> T onTop(QgetBaseSlideMenuActivity main, int id) {
        // Idling first commits pending fragment transactions, so the fragment found is the current
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment top = main.getVisibleFragmentFromMainContainer();
        assertNotNull(top);
        // Returns null when the top fragment has no view with this id; shownTexts reads that null
        // as another page still being on top.
        return top.getView().findViewById(id);
    }

    /** The texts (view textId) of the rows the list shows; none while the list is not on top. */
    public static List<String> shownTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        if (list == null) {
            // another page is still on top: nothing of this list shows yet
            return texts;
        }
        // A ListView has children only after a layout pass, so the rows must be measured and
        // placed first.
        layOut(list);
        // Only rows that fit the 1080 x 1920 area become children, so rows beyond it are not read.
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a textId view are skipped rather than failing.
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The row of the list whose view textId shows text. */
    public static View row(ListView list, int textId, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            // The first child showing the text wins, even if later rows repeat it.
            if (view != null && view.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no row " + text);
        return null;
    }

    private static void layOut(View view) {
        // Idling first applies pending adapter changes before the list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // Exact 1080 x 1920 specs give the same row count on every run.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Taps anchor (a row's "more" button) and then the item itemId of the menu it pops up. */
    public static void choosePopupItem(View anchor, int itemId) {
        anchor.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the last popup window the app showed; the click above must have
        // opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        // The menu entries sit in a ListView somewhere inside the popup's content view.
        ListView items = findList(popup.getContentView());
        assertNotNull(items);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The popup's adapter must hold MenuItems; any other item type ends the test with a
            // ClassCastException.
            MenuItem item = (MenuItem) items.getAdapter().getItem(i);
            if (item.getItemId() == itemId) {
                // A fresh row view from the adapter is passed, because the popup's list is never
                // laid out here.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no popup item " + itemId);
    }

    /**
     * Depth-first search that checks the view itself before its children. It returns the first
     * ListView found, or null when there is none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Taps the action-bar item id of the screen on top. */
    public static void tapAction(QgetBaseSlideMenuActivity main, int id) {
        // Robolectric invokes the activity's options-item handling for this id; idling runs what
        // that handling posts.
        shadowOf(main).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the slide-menu row of item id. */
    public static void openMenuItem(Activity main, int id) {
        ListView menu = main.findViewById(R.id.baseui_slide_menu_list);
        assertNotNull(menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Rows are matched by adapter item id, not by position, and that id is passed on as
            // the click id.
            if (menu.getAdapter().getItemId(i) == id) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, id);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu item " + id);
    }
}
