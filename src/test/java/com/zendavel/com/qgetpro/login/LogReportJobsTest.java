/*
 * A Robolectric test that goes from the login screen to its settings page and turns on debug
 * logging with the developer switch. It then writes a marker line with DebugLog and checks that
 * the marker reaches both the files under files/Log and the zip that the send-log button shares.
 * The marker does not appear in the files at once, so the test polls them with real sleeps. At the
 * end it switches logging off again and checks the setting follows.
 */
package com.zendavel.com.qgetpro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.widget.SwitchCompat;

import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;
import com.zendavel.com.qgetpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class LogReportJobsTest {

    /**
     * Joins every file in the directory as UTF-8 text, in listFiles order. A missing directory
     * makes listFiles return null and gives an empty string, so polling can start before the
     * directory exists.
     */
    private static String logFiles(File dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }

    @Test
    public void loggingOnRecordsDebugLinesAndTheReportCollectsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The log writer checks the free space of external storage; give the emulated device some.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The developer section shows once the log report was offered (as the help desk does).
        LogReporter.showLogReportUI(app);

        // setup takes the activity through create, start and resume.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.setting).performClick();
        Intent settings = shadowOf(login).getNextStartedActivity();
        // getNextStartedActivity removes one intent per call, so each pass discards one until the
        // settings page comes up; if none matches, settings becomes null and the loop throws.
        while (!LoginSettingActivity.class.getName().equals(settings.getComponent().getClassName())) {
            settings = shadowOf(login).getNextStartedActivity();
        }
        // Built from the captured intent, so the page gets the extras the login screen sent.
        LoginSettingActivity settingPage = Robolectric.buildActivity(LoginSettingActivity.class, settings).setup().get();
        settingPage.findViewById(R.id.tv_DEVELOPER_SECTION).performClick();
        // Runs the queued main-looper work so the developer section has finished showing before
        // its switch is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SwitchCompat debugLog = settingPage.findViewById(com.lanmetro.base.ui.R.id.baseui_develop_debug_log);
        // The switch may start checked; turning it off first means the next click always turns
        // logging on.
        if (debugLog.isChecked()) {
            debugLog.performClick();
        }
        debugLog.performClick();
        assertTrue(LogReporter.getLogReporterEnabled(app));

        DebugLog.log("log report marker 42");
        File logDir = new File(app.getFilesDir(), "Log");
        // Polls up to 100 times with 100 ms sleeps, about ten seconds, and stops once any log file
        // holds the marker.
        for (int i = 0; i < 100 && !logFiles(logDir).contains("log report marker 42"); i++) {
            Thread.sleep(100);
        }
        assertTrue(logFiles(logDir).contains("log report marker 42"));

        // Sending starts a chooser, and the real ACTION_SEND intent sits inside it under
        // EXTRA_INTENT.
        settingPage.findViewById(com.lanmetro.base.ui.R.id.baseui_develop_send_log).performClick();
        Intent chooser = shadowOf(settingPage).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream's path is opened directly as a file below.
        Uri report = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String zipped = "";
        // Joins each entry's name and content into one string, so the marker is found whichever
        // entry holds it.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(report.getPath()))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                zipped += entry.getName() + "\n" + readAll(zip);
            }
        }
        assertTrue(zipped.contains("log report marker 42"));

        // Another click turns logging off, and the stored setting follows.
        debugLog.performClick();
        assertTrue(!LogReporter.getLogReporterEnabled(app));
    }

    /**
     * Reads the current zip entry to its end in 4096-byte chunks; read returns -1 at the end of
     * the entry, which stops the loop.
     */
    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
