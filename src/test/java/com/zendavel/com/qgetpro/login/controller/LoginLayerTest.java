/*
 * Calls the app's login and download-service classes directly, with no screens, against a fresh
 * BoxStandIn in each test. login() builds auth info holding one address entry for the server's
 * host and port, and returns the session that DownloadStationAPI gives. Any failure is reported
 * through a QBW_CommandResultController. The tests check the error codes that login sets, add,
 * pause, list and remove a URL task through DownloadStationWrapper, and read the domain list
 * through ListController. Each time they compare the app's view with what the box recorded.
 */
package com.zendavel.com.qgetpro.login.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zendavel.com.qgetpro.DownloadStationWrapper;
import com.zendavel.com.qgetpro.DownloadStationWrapperData;
import com.zendavel.qdk.qtshttp.downloadstation.DSTaskEntry;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import boxstandin.BoxStandIn;

/** The login layer and the download-service client through the app's own classes, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginLayerTest {

    private BoxStandIn box;
    /**
     * This is Robolectric's application, used by every API object the tests build.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBox() throws Exception {
        box = BoxStandIn.start(0);
    }

    @After
    public void stopBox() {
        box.stop();
    }

    @Test
    public void loginGivesASessionOrTheErrorTheAppMapsItTo() throws Exception {
        QBW_CommandResultController ctrl = new QBW_CommandResultController();
        QCL_Session session = login(server(box.getPort(), "admin"), ctrl);
        // Error code 0 with a non-empty sid means the login worked. The box's sid map must tie
        // that sid to the user name that was sent.
        assertEquals(0, ctrl.getErrorCode());
        assertFalse(session.getSid().isEmpty());
        synchronized (box) {
            assertEquals("admin", box.sids.get(session.getSid()));
        }
        // verify must accept the session that was just issued.
        assertTrue(new DownloadStationAPI(context, session.getServer()).verify(session, new QBW_CommandResultController()));

        // wrong password: authorization failure (256, read by the login handler as a wrong account)
        ctrl = new QBW_CommandResultController();
        // A failed login yields a session whose sid is empty rather than missing. The reason is
        // found only in the controller.
        assertTrue(login(server(box.getPort(), "nope"), ctrl).getSid().isEmpty());
        assertEquals(256, ctrl.getErrorCode());

        // nothing listening: connection failure
        int closedPort;
        // Opening a socket on port 0 and closing it at once gives a port that was free a moment
        // ago and now has no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ctrl = new QBW_CommandResultController();
        assertTrue(login(server(closedPort, "admin"), ctrl).getSid().isEmpty());
        // Code 2 for the refused connection is kept distinct from 256 for a refused password.
        assertEquals(2, ctrl.getErrorCode());
    }

    @Test
    public void wrapperAddsListsPausesAndRemovesAUrlTask() throws Exception {
        QCL_Server server = server(box.getPort(), "admin");
        // the app hands its authentication API to the session manager this way
        new QBW_NASLoginHandler.Builder(context).setQBW_AuthenticationAPI(new DownloadStationAPI(context, server)).create();
        DownloadStationWrapper ds = new DownloadStationWrapper(context, server);

        ds.addURLTask(new ArrayList<>(Collections.singletonList("http://files.example/a.iso")), "Download", "Download", "", "", "", null);
        DownloadStationWrapperData data = new DownloadStationWrapperData();
        // A return of 0 means success. The call asks for up to 50 entries from position 0 and
        // writes them into data.
        assertEquals(0, ds.getAllTaskList(data, 0, 50, null));
        assertEquals(1, data.getTaksInfo().getList().size());
        DSTaskEntry task = data.getTaksInfo().getList().get(0);
        // The app shows the source as the file name taken from the URL, while the box keeps the
        // full URL.
        assertEquals("a.iso", task.getSource());
        synchronized (box) {
            assertEquals("http://files.example/a.iso", box.tasks.get(0).url);
        }

        // pauseTask returns true here, and the box's record of the task must now read paused.
        assertTrue(ds.pauseTask(false, new ArrayList<>(Collections.singletonList(task)), 0, null));
        synchronized (box) {
            assertEquals("paused", box.tasks.get(0).status);
        }
        // The list is read again with the argument 2, and the same task ID must come back.
        assertEquals(0, ds.getTaskList(data, 0, 50, 2, null));
        assertEquals(task.getTaskID(), data.getTaksInfo().getList().get(0).getTaskID());

        assertTrue(ds.removeTask(false, new ArrayList<>(Collections.singletonList(task)), false, false, null));
        synchronized (box) {
            assertTrue(box.tasks.isEmpty());
        }
        // data is reused here, so the empty list also shows that getAllTaskList replaces its
        // contents rather than adding to them.
        assertEquals(0, ds.getAllTaskList(data, 0, 50, null));
        assertTrue(data.getTaksInfo().getList().isEmpty());
    }

    @Test
    public void listControllerReadsTheDomainListOfTheDownloadService() throws Exception {
        QBW_CommandResultController ctrl = new QBW_CommandResultController();
        QCL_Session session = login(server(box.getPort(), "admin"), ctrl);
        // Every address and port in the list must match the box, meaning loopback and the port it
        // listens on.
        QCL_DomainIPList domains = ListController.getDomainList(session, session.getServer(), context, ctrl);
        String port = String.valueOf(box.getPort());
        assertEquals(Arrays.asList("127.0.0.1"), domains.getLanIPs());
        assertEquals("127.0.0.1", domains.getExtIP());
        assertEquals(port, domains.getInnerPort());
        assertEquals(port, domains.getExternalPort());
        synchronized (box) {
            // The values must have come from the Misc/Env request to the box, not from the server
            // settings.
            assertTrue(box.requests.contains("GET /downloadstation/V4/Misc/Env"));
        }
    }

    private QCL_Session login(QCL_Server server, QBW_CommandResultController ctrl) {
        // One address entry for the server's host and port, with the remaining arguments passed as
        // fixed values.
        QCL_IPInfoItem address = new QCL_IPInfoItem(server.getHost(), server.getPort(), -1, 0, 1, true, false);
        return new DownloadStationAPI(context, server)
                .login(new QBW_AuthInfo(server, Collections.singletonList(address), null, true), ctrl);
    }

    /**
     * The host, user, remembered password and SSL flag are fixed, and only the port and password
     * vary. A random unique ID keeps every server built here distinct.
     */
    private static QCL_Server server(int port, String password) {
        QCL_Server server = new QCL_Server();
        server.setUniqueID(UUID.randomUUID().toString());
        server.setName("box");
        server.setHost("localhost");
        server.setPort(String.valueOf(port));
        server.setUsername("admin");
        server.setPassword(password);
        server.setRememberPassword("1");
        server.setSSL("0");
        return server;
    }
}
