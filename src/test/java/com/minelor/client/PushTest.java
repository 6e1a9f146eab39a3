/*
 * Tests the push side of the app under Robolectric. setUp saves a session cookie, starts a
 * loopback HTTP server over the files map and starts MainActivity with no network. The first test
 * replays the service start the activity recorded against a socket bound at the push port, reads
 * the service's JSON registration line and writes back one message line that must become a
 * notification. The splash tests skip the socket, hand messages straight to the activity's
 * dispatcher, and read the outcome from PrefUtil and the app's files directory.
 */
package com.minelor.client;

import static com.minelor.client.TestSupport.serve;
import static com.minelor.client.TestSupport.startPage;
import static com.minelor.client.TestSupport.url;
import static com.minelor.client.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.minelor.image.Md5Util;
import com.minelor.push.EdzService;
import com.minelor.util.PrefUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/** The push channel, a pushed notification and a pushed splash image. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Paths the image server answers; tests fill it after setUp, which works because the server
     * looks each path up at request time.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer images;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        images = serve(files);
        // Saved before the activity starts, since the first test checks that the registration sent
        // by the service it started carries this value.
        PrefUtil.putString("Cookie_PHP", "abc123", app);
        activity = startPage();
    }

    @After
    public void tearDown() {
        images.stop(0);
    }

    @Test
    public void serviceRegistersWithTheCookieAndAPushedNoticeBecomesANotification() throws Exception {
        Intent start = null;
        // Drains every recorded service start and keeps the last, so an earlier start is not the
        // one replayed.
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            start = next;
        }
        assertEquals(new ComponentName(app, EdzService.class), start.getComponent());
        // Bound on loopback at the port the service dials, and before the service is built, so
        // that accept() below gets its connection; a backlog of 1 is enough for one device.
        try (ServerSocket server = new ServerSocket(EdzConfig.SERVER_PORT, 1, InetAddress.getLoopbackAddress())) {
            ServiceController<EdzService> service = Robolectric.buildService(EdzService.class, start).create().startCommand(0, 1);
            try (Socket device = server.accept()) {
                // The registration is one JSON line; readLine blocks until the service ends it
                // with a newline.
                String registration = new BufferedReader(new InputStreamReader(device.getInputStream())).readLine();
                assertEquals("abc123", new JSONObject(registration).getString("cookie"));
                assertEquals("com.minelor.client", new JSONObject(registration).getString("packageName"));

                new PrintWriter(device.getOutputStream(), true).println("{\"op\":4,\"val\":{\"message\":\"hello\"}}");
                NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                // The service handles the line on its own schedule, so this polls, idling the main
                // looper, for up to 10 s.
                waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
                Notification notification = shadowOf(nm).getAllNotifications().get(0);
                assertEquals("hello", notification.tickerText.toString());
                Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
                assertEquals(new ComponentName(app, MainActivity.class), opens.getComponent());
            }
            service.destroy();
        }
    }

    private static String splashUpdate(int lastUpdate, String img) {
        return "{\"op\":7,\"val\":{\"lastUpdate\":" + lastUpdate + ",\"img\":\"" + img + "\"}}";
    }

    @Test
    public void newerSplashImageIsDownloadedAndSaved() throws Exception {
        // Real PNG bytes, read relative to the working directory, which must be the module root.
        files.put("/splash.png", Files.readAllBytes(Paths.get("src/main/res/drawable/screen.png")));
        String img = url(images, "/splash.png");
        activity.mDispatcher.onPushMessage(splashUpdate(5, img));
        // lastUpdate turning 5 is the sign that the download finished and was stored.
        waitFor(() -> PrefUtil.getInt("lastUpdate", app) == 5);
        // The saved name is the MD5 hex of the image URL, not of its bytes.
        assertEquals(Md5Util.md5Hex(img), PrefUtil.getString("screen_file_name", app));
        assertTrue(new File(app.getFilesDir(), Md5Util.md5Hex(img)).isFile());
    }

    @Test
    public void olderOrFailedSplashImageSavesNothing() throws Exception {
        PrefUtil.putInt("lastUpdate", 5, app);
        files.put("/splash.png", Files.readAllBytes(Paths.get("src/main/res/drawable/screen.png")));
        // Version 4 is older than the stored 5, so this valid image is expected to be skipped.
        activity.mDispatcher.onPushMessage(splashUpdate(4, url(images, "/splash.png")));

        // Version 6 is newer, but its path is not in files, so the server answers 404.
        activity.mDispatcher.onPushMessage(splashUpdate(6, url(images, "/missing.png")));
        // Success here means nothing changes, so there is no condition to poll; the test waits a
        // fixed half second for the downloads, then runs what they posted to the main looper.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, PrefUtil.getInt("lastUpdate", app));
        assertEquals("", PrefUtil.getString("screen_file_name", app));
    }
}
