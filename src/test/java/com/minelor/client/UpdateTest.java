/*
 * Tests the version check MainActivity makes on start. setUp points
 * MainActivity.GET_SERVER_APK_INFO_URL at a loopback server that serves the APK bytes; each test
 * puts its /info answer and builds the activity with the default network, unlike startPage, so the
 * check really runs. A dialog means a newer version was offered; the bundled page loading means
 * the check ended without an update.
 */
package com.minelor.client;

import static com.minelor.client.TestSupport.PAGE;
import static com.minelor.client.TestSupport.loadedUrl;
import static com.minelor.client.TestSupport.serve;
import static com.minelor.client.TestSupport.startPage;
import static com.minelor.client.TestSupport.url;
import static com.minelor.client.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.minelor.util.PrefUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The version check, the update and "ignore this version". */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Any bytes do: the test only compares the downloaded file with them.
     */
    private static final byte[] APK = "the bytes of a new version".getBytes();

    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = serve(files);
        // The URL is static, so it is set before any activity is built.
        MainActivity.GET_SERVER_APK_INFO_URL = url(server, "/info");
        files.put("/MobileClient.apk", APK);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private MainActivity startWithInfo(String json) {
        // Put before the build, so the answer is there whenever the check asks.
        files.put("/info", json.getBytes());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The installed version is 1 (the manifest's). */
    private MainActivity startWithServerVersion(int code) {
        return startWithInfo("{\"versionCode\":" + code + ",\"versionName\":\"2.0\",\"url\":\""
                + url(server, "/MobileClient.apk") + "\"}");
    }

    private static void waitForPage(MainActivity activity) throws Exception {
        waitFor(() -> PAGE.equals(loadedUrl(activity)));
    }

    private static AlertDialog waitForDialog() throws Exception {
        // The latest dialog is kept across activities, hence the reset in the ignore test.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionOpensTheDialogAndConfirmDownloadsAndAsksToInstall() throws Exception {
        MainActivity activity = startWithServerVersion(2);
        waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The page has not been loaded while the download runs.
        assertNull(activity.myWebView);
        // peek leaves the intent in place for the read below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download is saved as MobileClient.apk at the root of external storage and handed to
        // the installer as a file URI.
        File apk = new File(Environment.getExternalStorageDirectory(), "MobileClient.apk");
        assertEquals(Uri.fromFile(apk), install.getData());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // Progress reaches 100 once all bytes have arrived.
        assertEquals(100, activity.mProgressDialog.getProgress());
    }

    @Test
    public void ignoreSavesTheVersionAndTheNextCheckShowsNoDialog() throws Exception {
        MainActivity activity = startWithServerVersion(2);
        waitForDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForPage(activity);
        // Ignoring stores the offered versionCode, 2.
        assertEquals(2, PrefUtil.getInt(MainActivity.IGNORE_VERSION, activity));

        // Clears the first dialog, so only one from the second start would count.
        ShadowAlertDialog.reset();
        waitForPage(startWithServerVersion(2));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sameVersionLoadsThePage() throws Exception {
        // Server code 1 equals the installed 1, so no dialog is expected.
        waitForPage(startWithServerVersion(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void notFoundOrUnreadableAnswerLoadsThePage() throws Exception {
        // Nothing is at /info in the map, so the check gets a 404.
        waitForPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        // A body that is not JSON.
        waitForPage(startWithInfo("<html>not the version</html>"));
    }

    @Test
    public void noNetworkLoadsThePageAtOnce() {
        assertEquals(PAGE, loadedUrl(startPage()));
    }

    @Test
    public void failedDownloadLoadsThePage() throws Exception {
        // No versionName here, and /gone.apk answers 404, so the confirmed download fails and the
        // page loads instead.
        MainActivity activity = startWithInfo("{\"versionCode\":2,\"url\":\"" + url(server, "/gone.apk") + "\"}");
        waitForDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForPage(activity);
    }
}
