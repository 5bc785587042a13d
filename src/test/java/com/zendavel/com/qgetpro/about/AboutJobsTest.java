/*
 * Drives the About and Feedback screens under Robolectric. The About screen is reached as a user
 * would reach it, from the login screen's info menu item. Its rows are found by their visible text
 * with textsOf and rowWithText, and the licence, update and requirements rows are clicked in turn
 * on the same activity. The feedback test starts FeedbackActivity with box details as intent
 * extras and checks what is added to QCP_CaseData's list of submitted cases.
 */
package com.zendavel.com.qgetpro.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.com.qgetpro.R;
import com.lanmetro.customerportallibrary.dataStruct.QCP_CaseData;
import com.zendavel.com.qgetpro.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest {

    /**
     * Walks the tree depth-first and joins the text of every TextView, each followed by a newline.
     * Other leaves add nothing, so a row holding one TextView with "Tutorial" yields "Tutorial\n".
     */
    public static String textsOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(textsOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Depth-first search that returns the first WebView in the tree, or null when there is none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Compares only direct children, and a child's whole trimmed text must equal text. A row with
     * two labeled TextViews joins them with a newline and so never matches a single label. On no
     * match, the failure message lists every text in the list.
     */
    private static View rowWithText(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textsOf(list.getChildAt(i)).trim().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + textsOf(list));
    }

    @Test
    public void aboutShowsVersionAndEntriesLicencesAndTheNewestVersion() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onOptionsItemSelected(new RoboMenuItem(R.id.IDACTION_INFO));
        Intent aboutIntent = shadowOf(login).getNextStartedActivity();
        // The login screen may have recorded other started activities first. Those are drained
        // until the intent for AboutQgetWithCommActivity turns up.
        while (aboutIntent != null && !AboutQgetWithCommActivity.class.getName().equals(aboutIntent.getComponent().getClassName())) {
            aboutIntent = shadowOf(login).getNextStartedActivity();
        }
        AboutQgetWithCommActivity about = Robolectric.buildActivity(AboutQgetWithCommActivity.class, aboutIntent).setup().get();
        // Lets posted work finish so the version label and the rows are filled in before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The version comes from the manifest (versionName 1.0).
        assertEquals("Version 1.0", ((TextView) about.findViewById(com.lanmetro.base.ui.R.id.qbu_IDTV_Version)).getText().toString());
        LinearLayout items = about.findViewById(com.lanmetro.base.ui.R.id.baseui_about_items);
        String entries = textsOf(items);
        for (String entry : new String[] {"Software update", "Feedback", "Help request", "Tutorial", "Requirements",
                "Open source licenses", "Disclaimer"}) {
            assertTrue(entries, entries.contains(entry));
        }

        // Robolectric only records the started intent, so LicenseDeclareActivity is built from
        // that intent by hand.
        rowWithText(items, "Open source licenses").performClick();
        Intent licenceIntent = shadowOf(about).getNextStartedActivity();
        LicenseDeclareActivity licences = Robolectric.buildActivity(LicenseDeclareActivity.class, licenceIntent).setup().get();
        String licenceText = textsOf(licences.getWindow().getDecorView());
        assertTrue(licenceText, licenceText.contains("Module 3032"));
        assertTrue(licenceText, licenceText.contains("Module 1002"));

        // The update result is expected in the about screen's own view tree, so its decor view is
        // searched rather than a new activity.
        rowWithText(items, "Software update").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String update = textsOf(about.getWindow().getDecorView());
        assertTrue(update, update.contains("You have the latest version."));

        // the requirements page is the app's own
        rowWithText(items, "Requirements").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The requirements page opens in an AlertDialog. The WebView inside it must have loaded
        // the page bundled in the app's assets.
        View requirements = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertEquals("file:///android_asset/requirement.html", shadowOf(webView(requirements)).getLastLoadedUrl());
    }

    @Test
    public void feedbackSendsTheTextWithTheBoxDetailsAndRefusesAnEmptyText() {
        // Box details passed in as extras. The sent case must carry the firmware, model and
        // station name unchanged.
        Intent intent = new Intent().putExtra("firmware", "5.1.0").putExtra("nasModel", "BX-400")
                .putExtra("stationName", "Download Station").putExtra("stationVersion", "5.1.0");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View send = feedback.findViewById(com.lanmetro.base.ui.R.id.baseui_feedback_send);
        EditText description = feedback.findViewById(com.lanmetro.base.ui.R.id.baseui_feedback_description);
        // The sizes below are measured against the count taken before this test, not against zero,
        // so cases added earlier do not disturb them.
        int before = QCP_CaseData.getSubmittedCases().size();

        // At this point both the subject and the description are empty. The refusal is checked
        // through the description's error, the unchanged case count and the screen staying open.
        send.performClick();
        assertEquals(before, QCP_CaseData.getSubmittedCases().size());
        assertTrue(description.getError() != null);
        assertTrue(!feedback.isFinishing());

        ((EditText) feedback.findViewById(com.lanmetro.base.ui.R.id.baseui_feedback_subject)).setText("Idea");
        description.setText("Please add a dark theme.");
        send.performClick();
        List<QCP_CaseData> cases = QCP_CaseData.getSubmittedCases();
        assertEquals(before + 1, cases.size());
        // The newest case is the last element of the list.
        QCP_CaseData sent = cases.get(cases.size() - 1);
        assertEquals("Please add a dark theme.", sent.getDescription());
        assertEquals("5.1.0", sent.getFirmware());
        assertEquals("BX-400", sent.getNasModel());
        assertEquals("Download Station", sent.getStationName());
        assertTrue(feedback.isFinishing());
    }
}
