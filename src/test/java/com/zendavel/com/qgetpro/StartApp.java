/*
 * Resolves the launcher activity from the package's intent filters, then follows the started
 * activities one at a time. It builds and sets up each one, lets the main looper run for three
 * seconds, prints the visible texts, and takes the next activity that screen started. The loop
 * ends at LoginActivity, after four screens, or when no activity is started. Finally it renders
 * the last screen's decor view into a bitmap and saves it as a PNG.
 */
package com.zendavel.com.qgetpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import boxstandin.BoxStandIn;

/**
 * The start command (README): runs the program from the manifest's launcher, with the box stand-in on a
 * loopback port, through the first-launch tutorial to the login screen (where the first launch goes on to
 * the box search, which this stops short of); prints each screen's texts and
 * writes a PNG of the last one to target/start-screen.png. Not part of the suite: run it with
 * mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BoxStandIn box = BoxStandIn.start(0);
        System.out.println("Box stand-in on 127.0.0.1:" + box.getPort() + " (account admin / admin)");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // The first match is taken, and the intent is then given that component explicitly so its
        // class can be loaded by name.
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity activity = null;
        // At most four screens are opened, so screens that keep starting each other cannot loop
        // forever.
        for (int step = 0; step < 4 && launch != null; step++) {
            // Each activity is built with the intent that started it, so the extras it was given
            // reach it.
            activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Three seconds of main-looper time let delayed posts run before the texts are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("== " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            if (activity instanceof com.zendavel.com.qgetpro.login.LoginActivity) {
                break;
            }
            // Takes the activity this screen started, if any; a null ends the outer loop unless
            // the tutorial clicks below produce one.
            launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // the tutorial is left as a user leaves it: its button to the end
            int next = activity.getResources().getIdentifier("baseui_tutorial_next", "id", activity.getPackageName());
            // Clicks the tutorial's next button at most ten times, found by resource name, where
            // an id of 0 means the screen has none. It stops as soon as an activity is started or
            // the button is gone.
            for (int page = 0; launch == null && next != 0 && activity.findViewById(next) != null && page < 10; page++) {
                activity.findViewById(next).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        // The decor view must have been laid out by setup so its width and height are nonzero; the
        // NATIVE graphics mode makes draw produce real pixels.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        box.stop();
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped along with all its
     * children, and every non-empty TextView, including buttons and edit fields, is printed
     * indented by two spaces.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
