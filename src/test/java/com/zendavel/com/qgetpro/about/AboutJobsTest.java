package com.zendavel.com.qgetpro.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest {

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
        while (aboutIntent != null && !AboutQgetWithCommActivity.class.getName().equals(aboutIntent.getComponent().getClassName())) {
            aboutIntent = shadowOf(login).getNextStartedActivity();
        }
        AboutQgetWithCommActivity about = Robolectric.buildActivity(AboutQgetWithCommActivity.class, aboutIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The version comes from the manifest (versionName 1.0).
        assertEquals("Version 1.0", ((TextView) about.findViewById(com.lanmetro.base.ui.R.id.qbu_IDTV_Version)).getText().toString());
        LinearLayout items = about.findViewById(com.lanmetro.base.ui.R.id.baseui_about_items);
        String entries = textsOf(items);
        for (String entry : new String[] {"Software update", "Feedback", "Help request", "Tutorial", "Requirements",
                "Open source licenses", "Disclaimer"}) {
            assertTrue(entries, entries.contains(entry));
        }

        rowWithText(items, "Open source licenses").performClick();
        Intent licenceIntent = shadowOf(about).getNextStartedActivity();
        LicenseDeclareActivity licences = Robolectric.buildActivity(LicenseDeclareActivity.class, licenceIntent).setup().get();
        String licenceText = textsOf(licences.getWindow().getDecorView());
        assertTrue(licenceText, licenceText.contains("Module 3032"));
        assertTrue(licenceText, licenceText.contains("Module 1002"));

        rowWithText(items, "Software update").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String update = textsOf(about.getWindow().getDecorView());
        assertTrue(update, update.contains("You have the latest version."));
    }
}
