/*
 * Runs the browser side of the app under Robolectric: home page tiles and search, browser tabs and
 * back navigation, bookmarks, routing of the links a page opens, and a magnet link that becomes a
 * task on the box. Each test starts its own BoxStandIn, logs in through logIn() and works on the
 * main screen that login starts. After each tap, a helper idles the main looper so that fragments
 * and dialogs settle. Web views never really load anything: ShadowWebView records the last
 * requested URL, and pageFinished() replays the callbacks of a finished load.
 */
package com.zendavel.com.qgetpro.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import boxstandin.BoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    /**
     * Created for each test; its tasks list shows what the app has sent for download.
     */
    private BoxStandIn mBox;
    /**
     * Set by logIn(). If a test leaves it set, tearDown takes it through pause, stop and destroy,
     * so a test that destroys it itself must clear it first.
     */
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

        // Each tile opens its own page, and the home page is reopened from the menu before the
        // next tile is tried.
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
        // Search words become a search URL with the space encoded as a plus, and the bar then
        // shows that URL instead of the words.
        search(activity, "ubuntu iso");
        assertTrue(visible(activity) instanceof BrowserFragment);
        assertEquals("https://www.google.com/search?hl=en&q=ubuntu+iso", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("https://www.google.com/search?hl=en&q=ubuntu+iso",
                ((EditText) activity.findViewById(R.id.simpleSearchBar)).getText().toString());

        openMenu(activity, QgetBaseSlideMenuActivity.QGET_SLIDE_HOME_PAGE);
        // An empty search falls back to the start page.
        search(activity, "");
        assertEquals("https://www.google.com/?hl=en", shadowOf(webView(activity)).getLastLoadedUrl());
    }


    @Test
    public void browserAddressTabsAndBack() {
        QgetBaseSlideMenuActivity activity = logIn();
        openMenu(activity, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_BROWSER);
        WebView first = webView(activity);
        assertEquals("https://www.google.com/?hl=en", shadowOf(first).getLastLoadedUrl());
        // Each pageFinished adds a history entry, which gives the back step further down pages to
        // return to.
        pageFinished(first);

        typeAddress(activity, "http://example.org/a");
        assertEquals("http://example.org/a", shadowOf(first).getLastLoadedUrl());
        pageFinished(first);
        // A bare host name without a scheme is searched for instead of being opened.
        typeAddress(activity, "example.com");
        assertEquals("https://www.google.com/search?hl=en&q=example.com", shadowOf(first).getLastLoadedUrl());
        pageFinished(first);

        // A new tab gets its own web view showing the start page, and the tab counter reads 2.
        click(activity, R.id.add_tab_button);
        WebView second = webView(activity);
        assertTrue(second != first);
        assertEquals("https://www.google.com/?hl=en", shadowOf(second).getLastLoadedUrl());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tabCount)).getText().toString());

        // Switching back to the first tab restores its URL in the bar.
        switchTab(activity, first);
        assertEquals("https://www.google.com/search?hl=en&q=example.com", urlBar(activity));

        click(activity, R.id.tab_button);
        ((View) tabImage(activity, second).getParent().getParent()).findViewById(R.id.deleteTabBtn).performClick();
        idle(300);
        activity.onBackPressed();
        idle(300);
        assertEquals("1", ((TextView) activity.findViewById(R.id.tabCount)).getText().toString());
        assertTrue(webView(activity) == first);

        // With the overview closed, back goes one step back in the web view's history, from the
        // search page to example.org/a.
        activity.onBackPressed();
        idle(300);
        assertEquals(1, shadowOf(first).getGoBackInvocations());
        assertEquals("http://example.org/a", first.getUrl());

        // a tab opened after an earlier one was closed is switched to as a tab of its own
        click(activity, R.id.add_tab_button);
        WebView third = webView(activity);
        click(activity, R.id.tab_button);
        ((View) tabImage(activity, first).getParent().getParent()).findViewById(R.id.deleteTabBtn).performClick();
        idle(300);
        activity.onBackPressed();
        idle(300);
        // Only the third tab is left when the fourth is added, and both switches must land on the
        // matching web view.
        click(activity, R.id.add_tab_button);
        WebView fourth = webView(activity);
        switchTab(activity, third);
        switchTab(activity, fourth);
    }

    @Test
    public void magnetLinkInPageBecomesTaskOnTheBox() {
        QgetBaseSlideMenuActivity activity = logIn();
        openMenu(activity, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_BROWSER);
        WebView page = webView(activity);
        pageFinished(page);

        String magnet = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=debian.iso";
        // The client takes over the magnet link by returning true, and asks in a dialog, whose
        // message is the link, whether to download it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, magnet));
        idle(300);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(magnet, shadowOf(dialog).getMessage().toString());
        // Confirming opens the folder page with the link as the file name, and Done sends it to
        // the box.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);

        assertTrue(visible(activity) instanceof SelectFolderFragment);
        assertEquals(magnet, ((TextView) activity.findViewById(R.id.tv_bt_set_file_name)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.IDACTION_DONE);
        // Polls up to 200 times, with 100 ms of real time and 100 ms of looper time per round,
        // until the box has a task.
        for (int i = 0; i < 200 && taskCount() == 0; i++) {
            waitShortly();
        }
        synchronized (mBox) {
            assertEquals(1, mBox.tasks.size());
            assertEquals(magnet, mBox.tasks.get(0).url);
        }
        assertTrue(visible(activity) instanceof BrowserFragment);
    }

    /** Native graphics: the browser's bookmark button draws the page into its thumbnail. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bookmarksAddOpenRenameDeleteAndKeepThem() {
        QgetBaseSlideMenuActivity activity = logIn();
        // A fresh login lists only the one default bookmark.
        assertEquals(Arrays.asList("Google"), bookmarkNames(activity));

        openMenu(activity, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_BROWSER);
        typeAddress(activity, "https://example.org/docs/");
        pageFinished(webView(activity));
        // The bookmark button adds the current page, confirms with a toast and stays selected.
        click(activity, R.id.feedButton);
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.feedButton).isSelected());

        openMenu(activity, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_BOOKMARK);
        assertTrue(visible(activity) instanceof BookmarksFragment);
        // The new bookmark is named after its URL, trailing slash included.
        assertEquals(Arrays.asList("Google", "https://example.org/docs/"), bookmarkNames(activity));

        GridView grid = activity.findViewById(R.id.guide_bookmark_gridview);
        // Opening it loads the URL without the trailing slash, which is also the form the edit
        // dialog shows.
        grid.performItemClick(bookmarkView(activity, 1), 1, grid.getAdapter().getItemId(1));
        idle(300);
        assertTrue(visible(activity) instanceof BrowserFragment);
        assertEquals("https://example.org/docs", shadowOf(webView(activity)).getLastLoadedUrl());

        openMenu(activity, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_BOOKMARK);
        bookmarkMenu(activity, 1, R.id.bookmark_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        // The dialog's fields are collected depth first; the first is the name and the second is
        // the URL.
        findEditTexts(edit.getWindow().getDecorView(), fields);
        assertEquals("https://example.org/docs", fields.get(1).getText().toString());
        fields.get(0).setText("Docs");
        ((androidx.appcompat.app.AlertDialog) edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(Arrays.asList("Google", "Docs"), bookmarkNames(activity));

        bookmarkMenu(activity, 0, R.id.bookmark_delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the first bookmark removes the default one, and the grid is polled because it
        // does not shrink right away.
        for (int i = 0; i < 200 && grid.getAdapter().getCount() != 1; i++) {
            waitShortly();
        }
        assertEquals(Arrays.asList("Docs"), bookmarkNames(activity));

        // Destroying the main screen and logging in again shows that the bookmarks were stored,
        // not just held by the screen.
        mMain.pause().stop().destroy();
        mMain = null;
        activity = logIn();
        assertTrue(visible(activity) instanceof HomePageFragment);
        assertEquals(Arrays.asList("Docs"), bookmarkNames(activity));
    }

    @Test
    public void pageLinksAreRoutedByTheirKind() {
        QgetBaseSlideMenuActivity activity = logIn();
        openMenu(activity, QgetBaseSlideMenuActivity.QGET_SLIDE_MENU_BROWSER);
        WebView page = webView(activity);
        pageFinished(page);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // a download the page starts is offered to the box
        String file = "https://example.org/files/debian.iso";
        // A download started by the page is offered in a dialog showing its URL, and declining it
        // leaves the browser shown.
        shadowOf(page).getDownloadListener().onDownloadStart(file, "", "", "application/octet-stream", 1000);
        idle(300);
        android.app.AlertDialog offer = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(file, shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(300);
        assertTrue(visible(activity) instanceof BrowserFragment);

        // document exports are refused
        shadowOf(page).getDownloadListener().onDownloadStart("https://doc-0k-docs.googleusercontent.com/docs/securesc/abc/def",
                "", "", "application/pdf", 1000);
        idle(300);
        // A separate dialog with the not-supported message is shown instead of an offer.
        android.app.AlertDialog refusal = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal != offer);
        assertEquals("This URL is not supported.", shadowOf(refusal).getMessage().toString());

        // other schemes are handed to other apps
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:someone@example.org"));
        // The scheme is handed to another app through an ACTION_VIEW intent carrying the link.
        Intent handOff = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handOff.getAction());
        assertEquals("mailto:someone@example.org", handOff.getDataString());

        // web links load in the page, except the one right after an ad pop-up
        assertTrue(client.shouldOverrideUrlLoading(page, "https://example.org/next"));
        assertEquals("https://example.org/next", shadowOf(page).getLastLoadedUrl());
        // Right after the pop-up URL, the next link is swallowed and the last loaded URL stays
        // example.org/next. The link after that loads as usual and also fills the address bar.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://p.qiyou.com/popup.php?id=1"));
        assertTrue(client.shouldOverrideUrlLoading(page, "https://ads.example.org/"));
        assertEquals("https://example.org/next", shadowOf(page).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(page, "https://example.org/after"));
        assertEquals("https://example.org/after", shadowOf(page).getLastLoadedUrl());
        assertEquals("https://example.org/after", urlBar(activity));
    }

    // ---------------------------------------------------------------- helpers

    /** The names the bookmark grid of the shown page lists. */
    private static List<String> bookmarkNames(Activity activity) {
        // Idles first so pending grid updates are in place, then builds every item's view from the
        // adapter, so names are read whether or not an item is laid out.
        idle(300);
        GridView grid = activity.findViewById(R.id.guide_bookmark_gridview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            names.add(((TextView) item.findViewById(R.id.bookmark_text)).getText().toString());
        }
        return names;
    }

    private static View bookmarkView(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.guide_bookmark_gridview);
        // Only a laid-out child can be returned, so the item must be on screen; the position is
        // made relative to the first visible item.
        View view = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertNotNull(view);
        return view;
    }

    /** Long-presses the bookmark and picks this item of the menu that pops up. */
    private static void bookmarkMenu(Activity activity, int position, int itemId) {
        GridView grid = activity.findViewById(R.id.guide_bookmark_gridview);
        // The long-press listener is called directly with the item's view and id. The popup that
        // follows lists MenuItems, found through BtRssTestSupport.findList, and unknown ids fail.
        grid.getOnItemLongClickListener().onItemLongClick(grid, bookmarkView(activity, position), position, grid.getAdapter().getItemId(position));
        idle(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView list = BtRssTestSupport.findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle(300);
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    private static void findEditTexts(View view, List<EditText> found) {
        // Collects EditTexts depth first, in child order, without searching inside an EditText.
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findEditTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private int taskCount() {
        // Read under the box's lock, like every other access to the box.
        synchronized (mBox) {
            return mBox.tasks.size();
        }
    }


    /** Saves the box as a server, logs in through the app's login layer and opens the main screen it starts. */
    private QgetBaseSlideMenuActivity logIn() {
        // A bare Activity hosts the login, and one main-looper Handler serves as both LoginNas
        // handlers; the intent for the main screen is later taken from this host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Handler handler = new Handler(Looper.getMainLooper());
        LoginNas loginNas = new LoginNas(host, null, handler, handler);
        QBW_ServerController controller = CommonResource.getServerController(host);
        QCL_Server server = BtRssTestSupport.boxServer(mBox);
        controller.newServer(server);
        // The server is read back by the latest unique ID, so the login works on the record as the
        // controller stored it.
        server = controller.getServerByUniqueID(controller.getLatestServerUniqueID());
        loginNas.login(server, true);
        Intent main = null;
        // Polls up to 200 rounds, about 20 s of real time, for the intent the login starts.
        for (int i = 0; i < 200 && main == null; i++) {
            waitShortly();
            main = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull(main);
        assertEquals(QgetBaseSlideMenuActivity.class.getName(), main.getComponent().getClassName());
        mMain = Robolectric.buildActivity(QgetBaseSlideMenuActivity.class, main).setup();
        // Extra looper time lets the main screen's first page settle before the test inspects it.
        idle(500);
        return mMain.get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets background work (requests to the box, the database) go on for a while: 100 ms, also on the main looper. */
    private static void waitShortly() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(100);
    }

    private static Fragment visible(QgetBaseSlideMenuActivity activity) {
        // Idles 100 ms first, so a fragment change caused by the previous action has taken effect.
        idle(100);
        return activity.getVisibleFragmentFromMainContainer();
    }

    private static void click(Activity activity, int id) {
        // Fails at once if the view is not on the current screen, then gives the click 300 ms of
        // looper time.
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle(300);
    }

    /** Taps the slide-menu row with this item id. */
    private static void openMenu(Activity activity, int itemId) {
        ListView menu = activity.findViewById(R.id.baseui_slide_menu_list);
        // Rows are matched by adapter item id, not by position, and are clicked with that id.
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
        // Only a key-down Enter is dispatched, and that alone submits the bar.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(300);
    }

    private static void typeAddress(Activity activity, String address) {
        EditText bar = activity.findViewById(R.id.simpleSearchBar);
        // Uses the same key path as search(); the app decides from the text whether to open it as
        // an address or search for it.
        bar.setText(address);
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(300);
    }

    private static String urlBar(Activity activity) {
        return ((EditText) activity.findViewById(R.id.simpleSearchBar)).getText().toString();
    }

    /** What the web view reports when the page it was asked to load has finished loading. */
    private static void pageFinished(WebView webView) {
        // Replays a finished load of the last requested URL. It records the URL in the shadow's
        // history so that goBack has entries, then calls the client's visited-history and
        // page-finished callbacks the way a real load would.
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        shadow.pushEntryToHistory(url);
        shadow.getWebViewClient().doUpdateVisitedHistory(webView, url, false);
        shadow.getWebViewClient().onPageFinished(webView, url);
        idle(100);
    }

    /** Opens the tab overview and taps this web view's tab; the browser then shows it. */
    private static void switchTab(Activity activity, WebView webView) {
        click(activity, R.id.tab_button);
        tabImage(activity, webView).performClick();
        idle(300);
        assertTrue(webView(activity) == webView);
    }

    /** The thumbnail of this web view's tab in the tab overview. */
    private static View tabImage(Activity activity, WebView webView) {
        // The tab overview holds one child per tab, each tagged with a TabView.ImageViewTag that
        // links the tab's web view to its thumbnail; web views are matched by identity.
        ViewGroup pager = activity.findViewById(R.id.listview);
        assertNotNull(pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getTag() instanceof TabView.ImageViewTag && ((TabView.ImageViewTag) page.getTag()).webView == webView) {
                return ((TabView.ImageViewTag) page.getTag()).imageView;
            }
        }
        throw new AssertionError("no tab for " + webView);
    }

    /** The web view the browser shows now. */
    private static WebView webView(Activity activity) {
        ViewGroup webLayout = activity.findViewById(R.id.web_layout);
        assertNotNull(webLayout);
        // The first WebView child of the web layout is taken as the one shown.
        for (int i = 0; i < webLayout.getChildCount(); i++) {
            if (webLayout.getChildAt(i) instanceof WebView) {
                return (WebView) webLayout.getChildAt(i);
            }
        }
        throw new AssertionError("no web view shown");
    }
}
