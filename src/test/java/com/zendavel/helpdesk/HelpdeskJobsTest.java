/*
 * Drives the help desk end to end under Robolectric, from the app's own screens through cloud
 * sign-in to a submitted ticket. Each screen is reached by catching the intent the previous one
 * started and building that activity from it with Robolectric. Work finishing on other threads is
 * awaited with waitFor, which polls while advancing the main looper. The first test sends feedback
 * from the About screen and checks the newest case in QCP_CaseData. The second logs in to a
 * BoxStandIn box, reports a problem from the slide menu, reopens the ticket from the list, replies
 * to it, and reads both messages from the web views that show it.
 */
package com.zendavel.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmetro.customerportallibrary.dataStruct.QCP_CaseData;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.about.AboutQgetWithCommActivity;
import com.zendavel.com.qgetpro.about.AboutJobsTest;
import com.zendavel.com.qgetpro.content.BtRssTestSupport;
import com.zendavel.com.qgetpro.content.QgetBaseSlideMenuActivity;
import com.zendavel.com.qgetpro.login.LoginActivity;
import com.zendavel.helpdesk.base.QHL_EnvironmentFrag;
import com.zendavel.helpdesk.base.QHL_HelpdeskFrag;
import com.zendavel.helpdesk.base.QHL_TicketDetailFrag;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import boxstandin.BoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class HelpdeskJobsTest {

    /**
     * Depth-first search of the view tree for the first TextView whose text equals text exactly.
     * It returns null when nothing matches, which waitFor treats as not there yet.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls up to 100 times, with 100 ms of real sleep and 100 ms of main-looper time between
     * tries, so about ten seconds pass before it fails. Any non-null value ends the wait, so the
     * conditions passed in below return true or null instead of false.
     */
    private static <T> T waitFor(Supplier<T> value) {
        for (int i = 0; i < 100; i++) {
            T v = value.get();
            if (v != null) {
                return v;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // This runs tasks posted to the main thread in the next 100 ms, such as fragment
            // changes or UI updates posted from a worker thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("timed out");
    }

    /**
     * Pops this activity's started intents until one names cls. Intents for other classes are
     * taken off the queue on the way and are gone afterwards.
     */
    private static Intent started(Activity from, Class<?> cls) {
        return waitFor(() -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (cls.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            return null;
        });
    }

    /**
     * Climbs from the matching label to its nearest clickable ancestor, because the text may sit
     * inside a clickable row that takes the click.
     */
    private static void clickRow(View root, String text) {
        View row = waitFor(() -> find(root, text));
        while (!row.isClickable() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Idling here runs the click's posted effects before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the cloud ID and password on the help desk's sign-in page and taps Continue. */
    private static void signIn(Activity signIn, String qid, String password) {
        // Looks the fields up through the decor view, so it works whatever the sign-in page's
        // layout nests them in.
        View page = signIn.getWindow().getDecorView();
        ((EditText) page.findViewById(com.lanmetro.customerportallibrary.R.id.baseui_qcp_qid)).setText(qid);
        ((EditText) page.findViewById(com.lanmetro.customerportallibrary.R.id.baseui_qcp_password)).setText(password);
        page.findViewById(com.lanmetro.customerportallibrary.R.id.baseui_qcp_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in on the sign-in page that from opened; returns the help desk it goes on to. */
    private static QHL_HelpdeskActivity signInToHelpdesk(Activity from) {
        // Building the activity from the started intent passes any extras the caller put on it.
        QHL_QidLogin signIn = Robolectric.buildActivity(QHL_QidLogin.class, started(from, QHL_QidLogin.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The empty loop body is intended; getNextStartedActivity pops one intent per call, so
        // this clears the queue before the sign-in checks below.
        while (shadowOf(signIn).getNextStartedActivity() != null) {
            // the screens opened on the way are done with
        }
        // an empty password is refused with a message; a typed ID and password go on
        signIn(signIn, "tester@example.com", "");
        // The refused attempt must show the message and start nothing, so the next intent found
        // really comes from the second attempt.
        assertTrue(AboutJobsTest.textsOf(signIn.getWindow().getDecorView()).contains("Enter your cloud ID and password."));
        assertEquals(null, shadowOf(signIn).getNextStartedActivity());
        signIn(signIn, "tester@example.com", "secret");
        return Robolectric.buildActivity(QHL_HelpdeskActivity.class, started(signIn, QHL_HelpdeskActivity.class)).setup().get();
    }

    private static void writeTicket(View root, String subject, String text) {
        // Waits on the description field because the form's fragment may appear only after an
        // earlier step finishes. The subject field is then read directly.
        EditText description = waitFor(() -> (EditText) root.findViewById(R.id.qhl_helpdesk_submit_description));
        ((EditText) root.findViewById(R.id.qhl_helpdesk_submit_subject)).setText(subject);
        description.setText(text);
        root.findViewById(R.id.qhl_helpdesk_submit_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects every WebView under view into found and returns that same list, so callers pass a
     * fresh list.
     */
    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * The ticket detail page shows its messages as HTML loaded with loadDataWithBaseURL. Joining
     * the last such data of each web view lets the test search the page's text.
     */
    private static String records(View root) {
        StringBuilder sb = new StringBuilder();
        for (WebView web : webViews(root, new ArrayList<>())) {
            if (shadowOf(web).getLastLoadDataWithBaseURL() != null) {
                sb.append(shadowOf(web).getLastLoadDataWithBaseURL().data).append('\n');
            }
        }
        return sb.toString();
    }

    @Test
    public void aboutFeedbackSignsInAndSendsFeedback() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The info action on the login screen is what opens the About screen.
        login.onOptionsItemSelected(new RoboMenuItem(R.id.IDACTION_INFO));
        AboutQgetWithCommActivity about = Robolectric.buildActivity(AboutQgetWithCommActivity.class,
                started(login, AboutQgetWithCommActivity.class)).setup().get();
        clickRow(about.getWindow().getDecorView(), "Feedback");
        QHL_HelpdeskActivity helpdesk = signInToHelpdesk(about);
        View root = helpdesk.getWindow().getDecorView();
        clickRow(root, "Provide feedback");
        // First ticket: the environment page comes first; confirm it.
        waitFor(() -> helpdesk.getVisibleFragmentFromMainContainer() instanceof QHL_EnvironmentFrag ? true : null);
        shadowOf(helpdesk).clickMenuItem(R.id.qhl_helpdesk_confirm);
        shadowOf(Looper.getMainLooper()).idle();

        // The case count is taken before sending, so the wait sees this ticket even when earlier
        // tests in the same process already submitted cases.
        int before = QCP_CaseData.getSubmittedCases().size();
        writeTicket(root, "Idea", "Please add a dark theme.");
        waitFor(() -> QCP_CaseData.getSubmittedCases().size() > before ? true : null);
        List<QCP_CaseData> cases = QCP_CaseData.getSubmittedCases();
        assertEquals("Please add a dark theme.", cases.get(cases.size() - 1).getDescription());
        assertEquals(QCP_CaseData.TYPE_FEEDBACK, cases.get(cases.size() - 1).getType());
    }

    @Test
    public void helpRequestFromTheMenuSignsInReportsAProblemAndRepliesToIt() throws Exception {
        // The finally block below stops the box even when an assertion fails.
        BoxStandIn box = BoxStandIn.start(0);
        try {
            QgetBaseSlideMenuActivity main = BtRssTestSupport.logIn(box);
            ListView menu = main.findViewById(com.lanmetro.base.ui.R.id.baseui_slide_menu_list);
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                // Checks every menu row and clicks any whose item id is -1102, so the help desk is
                // opened from the slide menu.
                if (((SlideMenuItem) menu.getAdapter().getItem(i)).mId == -1102) {
                    shadowOf(menu).performItemClick(i);
                }
            }
            QHL_HelpdeskActivity helpdesk = signInToHelpdesk(main);
            View root = helpdesk.getWindow().getDecorView();
            clickRow(root, "Report a problem");
            // the first ticket shows the environment first: this device and the box it is for
            waitFor(() -> helpdesk.getVisibleFragmentFromMainContainer() instanceof QHL_EnvironmentFrag ? true : null);
            shadowOf(Looper.getMainLooper()).idle();
            // The model and OS version expected here are the values BoxStandIn reports for the
            // logged-in box.
            assertEquals("BX-400", ((TextView) root.findViewById(R.id.qbu_tv_environment_product_model)).getText().toString());
            assertEquals("5.1.0", ((TextView) root.findViewById(R.id.qbu_tv_environment_nas_os)).getText().toString());
            shadowOf(helpdesk).clickMenuItem(R.id.qhl_helpdesk_confirm);
            shadowOf(Looper.getMainLooper()).idle();
            // then the reminder about usage logs, then the form
            waitFor(() -> (View) root.findViewById(R.id.continueButton)).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            writeTicket(root, "Downloads stop", "Every download stops after a minute.");

            // the ticket is listed; opening it shows its description, and a reply is added to it
            while (!(helpdesk.getVisibleFragmentFromMainContainer() instanceof QHL_HelpdeskFrag)) {
                helpdesk.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
            }
            clickRow(root, "Downloads stop");
            waitFor(() -> records(root).contains("Every download stops after a minute.") ? true : null);
            clickRow(root, "Response");
            EditText reply = waitFor(() -> (EditText) root.findViewById(R.id.qhl_helpdesk_submit_description));
            reply.setText("It happens on every box.");
            root.findViewById(R.id.qhl_helpdesk_submit_send).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Sending the reply must come back to the ticket's detail page. The next wait then
            // checks that the reply shows next to the original description.
            waitFor(() -> helpdesk.getVisibleFragmentFromMainContainer() instanceof QHL_TicketDetailFrag ? true : null);
            waitFor(() -> records(root).contains("It happens on every box.") ? true : null);
            assertTrue(records(root).contains("Every download stops after a minute."));
        } finally {
            box.stop();
        }
    }
}
