/*
 * Checks where the app goes when it starts. Splash is built, and its delayed hand-off runs when
 * launch() advances the main looper. On the first launch the intent goes to the tutorial, and
 * paging through the tutorial with its Next button must clear the first-launch flag. A second
 * launch() in the same application then goes straight to LoginActivity.
 */
package com.zendavel.com.qgetpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.zendavel.com.qgetpro.about.TutorialFragment;
import com.zendavel.com.qgetpro.about.TutorialWithCommActivity;
import com.zendavel.com.qgetpro.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsTheTutorialThenTheLoginScreenAndLaterLaunchesTheLoginScreen() {
        Intent next = launch();
        assertEquals(TutorialWithCommActivity.class.getName(), next.getComponent().getClassName());

        // leaving the tutorial from its last page opens the login screen
        TutorialWithCommActivity tutorial = Robolectric.buildActivity(TutorialWithCommActivity.class, next).setup().get();
        Button button = tutorial.findViewById(com.lanmetro.base.ui.R.id.baseui_tutorial_next);
        // The loop stops after four clicks, so a tutorial that never finishes fails the assertTrue
        // below instead of looping forever. It stops sooner once the activity is finishing.
        for (int page = 0; page < 4 && !tutorial.isFinishing(); page++) {
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(tutorial.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertFalse(TutorialFragment.isFirstLaunchApp(tutorial));

        // This second Splash runs in the same application, so it reads the flag the tutorial just
        // cleared.
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    private static Intent launch() {
        Robolectric.buildActivity(Splash.class).setup();
        // Five seconds of looper time lets Splash's posted work run. Without it, no activity would
        // be recorded yet and assertNotNull would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }
}
