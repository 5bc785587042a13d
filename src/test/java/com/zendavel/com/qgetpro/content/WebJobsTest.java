package com.zendavel.com.qgetpro.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.login.LoginNas;
import com.zendavel.com.qgetpro.webview.TabView;
import com.zendavel.com.qgetpro.login.servermanager.CommonResource;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import boxstandin.BoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    private BoxStandIn mBox;
    private ActivityController<QgetBaseSlideMenuActivity> mMain;

    @Before
    public void setUp() throws Exception {
        mBox = BoxStandIn.start(0);
    }

    @After
    public void tearDown() {
        if (mMain != null) {
            mMain.pause().stop().destroy();
        }
        mBox.stop();
    }

    @Test
    public void homePageTilesAndSearch() {
        QgetBaseSlideMenuActivity activity = logIn();
        assertTrue(visible(activity) instanceof HomePageFragment);

        click(activity, R.id.download_task_link_layout);
        assertTrue(visible(activity) instanceof DownloadsFragment);
        openMenu(activity, QgetBaseSlideMenuActivity.QGET_SLIDE_HOME_PAGE);
        click(activity, R.id.input_url_link_layout);
        assertTrue(visible(activity) instanceof InputURLFragment);
        openMenu(activity, QgetBaseSlideMenuActivity.QGET_SLIDE_HOME_PAGE);
        click(activity, R.id.bt_search_link_layout);
        assertTrue(visible(activity) instanceof BTSearchFragment);
        openMenu(activity, QgetBaseSlideMenuActivity.QGET_SLIDE_HOME_PAGE);
        click(activity, R.id.browser_link_layout);
        assertTrue(visible(activity) instanceof BrowserFragment);
        assertEquals("https://www.google.com/?hl=en", shadowOf(webView(activity)).getLastLoadedUrl());

        openMenu(activity, QgetBaseSlideMenuActivity.QGET_SLIDE_HOME_PAGE);
        search(activity, "ubuntu iso");
        assertTrue(visible(activity) instanceof BrowserFragment);
        assertEquals("https://www.google.com/search?hl=en&q=ubuntu+iso", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("https://www.google.com/search?hl=en&q=ubuntu+iso",
                ((EditText) activity.findViewById(R.id.simpleSearchBar)).getText().toString());

        openMenu(activity, QgetBaseSlideMenuActivity.QGET_SLIDE_HOME_PAGE);
        search(activity, "");
        assertEquals("https://www.google.com/?hl=en", shadowOf(webView(activity)).getLastLoadedUrl());
    }


    @Test
    public void browserAddressTabsAndBack() {
        QgetBaseSlideMenuActivity activity = logIn();
        openMenu(activity, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_BROWSER);
        WebView first = webView(activity);
        assertEquals("https://www.google.com/?hl=en", shadowOf(first).getLastLoadedUrl());
        pageFinished(first);

        typeAddress(activity, "http://example.org/a");
        assertEquals("http://example.org/a", shadowOf(first).getLastLoadedUrl());
        pageFinished(first);
        typeAddress(activity, "example.com");
        assertEquals("https://www.google.com/search?hl=en&q=example.com", shadowOf(first).getLastLoadedUrl());
        pageFinished(first);

        click(activity, R.id.add_tab_button);
        WebView second = webView(activity);
        assertTrue(second != first);
        assertEquals("https://www.google.com/?hl=en", shadowOf(second).getLastLoadedUrl());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tabCount)).getText().toString());

        click(activity, R.id.tab_button);
        tabImage(activity, 0).performClick();
        idle(300);
        assertTrue(webView(activity) == first);
        assertEquals("https://www.google.com/search?hl=en&q=example.com", urlBar(activity));

        click(activity, R.id.tab_button);
        ((View) tabImage(activity, 1).getParent().getParent()).findViewById(R.id.deleteTabBtn).performClick();
        idle(300);
        activity.onBackPressed();
        idle(300);
        assertEquals("1", ((TextView) activity.findViewById(R.id.tabCount)).getText().toString());
        assertTrue(webView(activity) == first);

        activity.onBackPressed();
        idle(300);
        assertEquals(1, shadowOf(first).getGoBackInvocations());
        assertEquals("http://example.org/a", first.getUrl());
    }

    // ---------------------------------------------------------------- helpers

    /** Saves the box as a server, logs in through the app's login layer and opens the main screen it starts. */
    private QgetBaseSlideMenuActivity logIn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Handler handler = new Handler(Looper.getMainLooper());
        LoginNas loginNas = new LoginNas(host, null, handler, handler);
        QBW_ServerController controller = CommonResource.getServerController(host);
        QCL_Server server = new QCL_Server();
        server.setName("Box");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(mBox.getPort()));
        server.setUsername("admin");
        server.setPassword("admin");
        server.setRememberPassword("1");
        controller.newServer(server);
        server = controller.getServerByUniqueID(controller.getLatestServerUniqueID());
        loginNas.login(server, true);
        Intent main = null;
        for (int i = 0; i < 200 && main == null; i++) {
            idle(100);
            main = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull(main);
        assertEquals(QgetBaseSlideMenuActivity.class.getName(), main.getComponent().getClassName());
        mMain = Robolectric.buildActivity(QgetBaseSlideMenuActivity.class, main).setup();
        idle(500);
        return mMain.get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Fragment visible(QgetBaseSlideMenuActivity activity) {
        idle(100);
        return activity.getVisibleFragmentFromMainContainer();
    }

    private static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle(300);
    }

    /** Taps the slide-menu row with this item id. */
    private static void openMenu(Activity activity, int itemId) {
        ListView menu = activity.findViewById(R.id.baseui_slide_menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItemId(i) == itemId) {
                menu.performItemClick(null, i, itemId);
                idle(300);
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    private static void search(Activity activity, String words) {
        EditText bar = activity.findViewById(R.id.simpleSearchBar);
        bar.setText(words);
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(300);
    }

    private static void typeAddress(Activity activity, String address) {
        EditText bar = activity.findViewById(R.id.simpleSearchBar);
        bar.setText(address);
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(300);
    }

    private static String urlBar(Activity activity) {
        return ((EditText) activity.findViewById(R.id.simpleSearchBar)).getText().toString();
    }

    /** What the web view reports when the page it was asked to load has finished loading. */
    private static void pageFinished(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        shadow.pushEntryToHistory(url);
        shadow.getWebViewClient().doUpdateVisitedHistory(webView, url, false);
        shadow.getWebViewClient().onPageFinished(webView, url);
        idle(100);
    }

    /** The thumbnail of the tab at this position in the tab overview. */
    private static View tabImage(Activity activity, int position) {
        ViewGroup pager = activity.findViewById(R.id.listview);
        assertNotNull(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getTag() instanceof TabView.ImageViewTag && ((TabView.ImageViewTag) page.getTag()).id == position) {
                return ((TabView.ImageViewTag) page.getTag()).imageView;
            }
        }
        throw new AssertionError("no tab " + position);
    }

    /** The web view the browser shows now. */
    private static WebView webView(Activity activity) {
        ViewGroup webLayout = activity.findViewById(R.id.web_layout);
        assertNotNull(webLayout);
        for (int i = 0; i < webLayout.getChildCount(); i++) {
            if (webLayout.getChildAt(i) instanceof WebView) {
                return (WebView) webLayout.getChildAt(i);
            }
        }
        throw new AssertionError("no web view shown");
    }
}
