package com.zendavel.login.servermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.zendavel.com.qgetpro.R;
import com.zendavel.com.qgetpro.database.QGProvider;
import com.zendavel.common.qtshttpapi.musicstation.ResultController;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

import boxstandin.BoxStandIn;

@RunWith(RobolectricTestRunner.class)
public class OlderLoginTest {

    @Test
    public void editServerSavesANewBox() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditServer.class);
        intent.putExtra("serverID", "");
        EditServer screen = Robolectric.buildActivity(EditServer.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.server_name_edit)).setText("Home box");
        ((EditText) screen.findViewById(R.id.server_host_edit)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.user_password_edit)).setText("admin");
        ((EditText) screen.findViewById(R.id.port_edit)).setText("8080");
        screen.findViewById(R.id.doneButton).performClick();
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        Cursor c = screen.getContentResolver().query(QGProvider.uriSettings, null, "Settings_NAS_Name=?",
                new String[] {"Home box"}, null);
        assertNotNull(c);
        assertTrue(c.moveToFirst());
        assertEquals("127.0.0.1", c.getString(c.getColumnIndex("Settings_IP")));
        assertEquals("8080", c.getString(c.getColumnIndex("Settings_PORT")));
        assertEquals("admin", c.getString(c.getColumnIndex("Settings_UserID")));
        c.close();
    }

    @Test
    public void resultControllerSignsInToTheBoxSystem() throws Exception {
        // the system login is probed on the box's default port
        BoxStandIn box;
        try {
            box = BoxStandIn.start(8080);
        } catch (IOException e) {
            Assume.assumeNoException("port 8080 is taken", e);
            return;
        }
        try {
            Context context = RuntimeEnvironment.getApplication();
            // the system-account calls take 127.0.0.1 as "no host", so the box is named localhost
            ResultController wrong = new ResultController(context, "localhost", 8080, "admin", "admin", false);
            assertFalse(wrong.checkIsSystemAdmin("admin", "wrong"));

            ResultController controller = new ResultController(context, "localhost", 8080, "admin", "admin", false);
            assertTrue(controller.checkIsSystemAdmin("admin", "admin"));
            String sid = controller.getSystemAuthSID();
            synchronized (box) {
                assertEquals("admin", box.sids.get(sid));
                assertTrue(box.requests.contains("GET /cgi-bin/authLogin.cgi"));
            }
        } finally {
            box.stop();
        }
    }
}
