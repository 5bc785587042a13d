package com.zendavel.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.customerportallibrary.dataStruct.QCP_CaseData;
import com.lanmetro.customerportallibrary.qid.QCP_QidLoginFragment;
import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.about.AboutQgetWithCommActivity;
import com.zendavel.com.qgetpro.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class HelpdeskJobsTest {

    @After
    public void signOut() {
        QCP_QidLoginFragment.sSignedInQid = null;
    }

    private static String textsOf(View view) {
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("timed out");
    }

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

    private static void clickRow(View root, String text) {
        View row = waitFor(() -> find(root, text));
        while (!row.isClickable() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void helpRequestNeedsSignInAndASignedInUserWritesAndSeesATicket() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onOptionsItemSelected(new RoboMenuItem(R.id.IDACTION_INFO));
        AboutQgetWithCommActivity about = Robolectric.buildActivity(AboutQgetWithCommActivity.class,
                started(login, AboutQgetWithCommActivity.class)).setup().get();
        clickRow(about.getWindow().getDecorView(), "Help request");
        Intent signInIntent = started(about, QHL_QidLogin.class);

        // The sign-in stand-in answers "not signed in": the sign-in page shows and cannot go on.
        QHL_QidLogin signIn = Robolectric.buildActivity(QHL_QidLogin.class, signInIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = signIn.getWindow().getDecorView();
        assertTrue(textsOf(page).contains("not available"));
        assertFalse(page.findViewById(com.lanmetro.customerportallibrary.R.id.baseui_qcp_continue).isEnabled());

        // Signed in (test-only state), the page goes on to the help desk.
        QCP_QidLoginFragment.sSignedInQid = "tester@example.com";
        signIn = Robolectric.buildActivity(QHL_QidLogin.class, signInIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = signIn.getWindow().getDecorView();
        assertTrue(textsOf(page).contains("Signed in as tester@example.com"));
        page.findViewById(com.lanmetro.customerportallibrary.R.id.baseui_qcp_continue).performClick();
        Intent helpdeskIntent = started(signIn, QHL_HelpdeskActivity.class);

        QHL_HelpdeskActivity helpdesk = Robolectric.buildActivity(QHL_HelpdeskActivity.class, helpdeskIntent).setup().get();
        View root = helpdesk.getWindow().getDecorView();
        clickRow(root, "Provide feedback");
        // First ticket: the environment page comes first; confirm it.
        waitFor(() -> helpdesk.getVisibleFragmentFromMainContainer() instanceof com.zendavel.helpdesk.base.QHL_EnvironmentFrag ? true : null);
        shadowOf(helpdesk).clickMenuItem(R.id.qhl_helpdesk_confirm);
        shadowOf(Looper.getMainLooper()).idle();

        EditText description = waitFor(() -> (EditText) root.findViewById(R.id.qhl_helpdesk_submit_description));
        ((EditText) root.findViewById(R.id.qhl_helpdesk_submit_subject)).setText("Downloads stop");
        description.setText("Every download stops after a minute.");
        int before = QCP_CaseData.getSubmittedCases().size();
        root.findViewById(R.id.qhl_helpdesk_submit_send).performClick();
        waitFor(() -> QCP_CaseData.getSubmittedCases().size() > before ? true : null);
        List<QCP_CaseData> cases = QCP_CaseData.getSubmittedCases();
        assertEquals("Every download stops after a minute.", cases.get(cases.size() - 1).getDescription());
        assertEquals(QCP_CaseData.TYPE_FEEDBACK, cases.get(cases.size() - 1).getType());

        // Back on the ticket list, the new ticket is listed.
        waitFor(() -> helpdesk.getVisibleFragmentFromMainContainer() instanceof com.zendavel.helpdesk.base.QHL_EnvironmentFrag ? true : null);
        helpdesk.onBackPressed();
        waitFor(() -> find(root, "Downloads stop"));
    }
}
