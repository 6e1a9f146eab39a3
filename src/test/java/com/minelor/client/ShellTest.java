/*
 * Tests the splash screen and the web shell around MainActivity's page. Most tests start the page
 * with no network through startPage, call the page's JavaScript interface or the WebView's clients
 * directly, and read the answer from the last URL the WebView loaded, as results reach the page
 * through javascript: calls. Location fixes are fed into Robolectric's shadow LocationManager and
 * reach listeners only when the main looper is idled, which is why fix() idles after simulating.
 */
package com.minelor.client;

import static com.minelor.client.TestSupport.loadedUrl;
import static com.minelor.client.TestSupport.page;
import static com.minelor.client.TestSupport.startPage;
import static com.minelor.client.TestSupport.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.minelor.push.EdzService;
import com.minelor.push.PushAppInfo;
import com.minelor.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Splash, web shell, cookie, location, share and Back. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same LocationManager the app gets, so fixes simulated on it reach the app's listeners.
     */
    private final LocationManager locationManager =
            (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers one GPS fix, its elapsed time set to the current clock so the fix is as new as the
     * moment it is sent.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    @Test
    public void splashShowsTheBundledImageThenOpensMainActivityAfterItsFade() {
        long start = SystemClock.uptimeMillis();
        ScreenActivity splash = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        ImageView image = splash.findViewById(R.id.img_screen);
        // With no saved file name, the background must come from the bundled R.drawable.screen.
        assertEquals(R.drawable.screen, shadowOf(image.getBackground()).getCreatedFromResId());
        // Robolectric draws the frames of the fade on its own clock as the activity shows
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(new ComponentName(app, MainActivity.class), next.getComponent());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashShowsTheSavedImage() throws Exception {
        try (OutputStream out = app.openFileOutput("saved.png", Context.MODE_PRIVATE)) {
            // A blank 30 by 40 PNG, so a height of 40 below shows the saved file was used, not the
            // bundled image.
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PrefUtil.putString("screen_file_name", "saved.png", app);
        ScreenActivity splash = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        ImageView image = splash.findViewById(R.id.img_screen);
        assertEquals(40, ((BitmapDrawable) image.getBackground()).getBitmap().getHeight());
    }

    @Test
    public void locationAnswersTheLastFixAndCachesIt() {
        MainActivity activity = startPage();
        // 30.5 and 114.25 are exact in binary, so Double.toString gives these same digits and the
        // URL below can be compared as a string; the page gets them quoted as JSON strings.
        fix(30.5, 114.25);
        page(activity).getLocationFromNativeForAndroid();
        idle();
        assertEquals("javascript:onReceiveLocation('{\"latitude\":\"30.5\",\"longitude\":\"114.25\"}')",
                loadedUrl(activity));
        // The fix is also kept in preferences, as the same strings.
        assertEquals("30.5", PrefUtil.getString("latitude", activity));
        assertEquals("114.25", PrefUtil.getString("longitude", activity));
    }

    @Test
    public void baiduLocationHelperAnswersTheSameWay() {
        MainActivity activity = startPage();
        // The helper is driven by hand: initialised, started, then given a fix and a handler
        // message, with an idle to run them.
        BaiduLocation helper = new BaiduLocation(activity, activity.myWebView);
        helper.initLocationClient();
        helper.start();
        fix(31.25, 121.5);
        helper.mHandler.sendEmptyMessage(1);
        idle();
        assertEquals("javascript:onReceiveLocation('{\"latitude\":\"31.25\",\"longitude\":\"121.5\"}')",
                loadedUrl(activity));
        // south and west of zero is a real place too, one scan later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Negative values check that the sign survives into the string, as -33.5 and -70.25.
        fix(-33.5, -70.25);
        helper.mHandler.sendEmptyMessage(1);
        idle();
        assertEquals("javascript:onReceiveLocation('{\"latitude\":\"-33.5\",\"longitude\":\"-70.25\"}')",
                loadedUrl(activity));
    }

    @Test
    public void pageGetsTheGpsOnlyWhenTheUserAllowsIt() {
        MainActivity activity = startPage();
        List<Boolean> answers = new ArrayList<>();
        // Refuses first, then allows, each on a fresh prompt whose callback records the allow flag
        // passed back.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            shadowOf(activity.myWebView).getWebChromeClient().onGeolocationPermissionsShowPrompt(
                    "http://x.example", (origin, allow, retain) -> answers.add(allow));
            // Before each click the list holds only earlier answers: nothing on the first pass and
            // [false] on the second, so no answer is given before the user chooses.
            assertEquals(answers.size() == 1 ? List.of(false) : List.of(), answers);
            // ShadowAlertDialog keeps the latest dialog, which is the one this prompt opened.
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            idle();
        }
        assertEquals(List.of(false, true), answers);
    }

    @Test
    public void zeroFixIsNotKeptAndTheClientStartsAgain8sLater() throws Exception {
        startPage();
        // A fix at 0, 0 is expected to be dropped: no latitude is stored and the GPS listener is
        // removed at once.
        fix(0, 0);
        assertEquals("", PrefUtil.getString("latitude", app));
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        long stopped = System.nanoTime();
        // waitFor polls in wall time, so the restart must come between the 7 s checked next and
        // waitFor's 10 s limit.
        waitFor(() -> !shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertTrue(System.nanoTime() - stopped > 7_000_000_000L);
    }

    @Test
    public void newSessionCookieIsSavedAndThePushServiceRestartedWithIt() {
        MainActivity activity = startPage();
        // Drains the service starts from the page's own start, so the next read sees only one
        // caused by the cookie.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        String url = "http://wap.appserver.example/index.php";
        CookieManager.getInstance().setCookie(url, "lang=cn");
        // Two cookies on the URL; only the PHPSESSID value, abc123, is expected in Cookie_PHP.
        CookieManager.getInstance().setCookie(url, "PHPSESSID=abc123");
        shadowOf(activity.myWebView).getWebViewClient().onPageFinished(activity.myWebView, url);

        assertEquals("abc123", PrefUtil.getString("Cookie_PHP", activity));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, EdzService.class), service.getComponent());
        // The restarted service gets the cookie inside its PushAppInfo extra.
        assertEquals("abc123", ((PushAppInfo) service.getSerializableExtra("PushAppInfo")).cookie);

        // A second finish with an unchanged cookie is expected to start no service.
        shadowOf(activity.myWebView).getWebViewClient().onPageFinished(activity.myWebView, url);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void shareStartsAChooserWithTheText() {
        MainActivity activity = startPage();
        page(activity).oneKeyShare("{\"title\":\"T\",\"text\":\"hello\",\"url\":\"http://x.example/\"}");
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("hello http://x.example/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backGoesBackInTheHistoryElseASecondPressWithin2sFinishes() throws Exception {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A listener that never accepts: the version check connects and then waits, so the
        // activity stays without a page; port 0 lets the system pick a free port.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // while the version check waits there is no page yet
            MainActivity.GET_SERVER_APK_INFO_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/info";
            // Back with no WebView still gives the exit toast.
            Robolectric.buildActivity(MainActivity.class).setup().get().dispatchKeyEvent(back);
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        }
        MainActivity activity = startPage();
        // With history, Back goes back once.
        shadowOf(activity.myWebView).setCanGoBack(true);
        activity.dispatchKeyEvent(back);
        assertEquals(1, shadowOf(activity.myWebView).getGoBackInvocations());

        shadowOf(activity.myWebView).setCanGoBack(false);
        activity.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Just over 2 s, so the earlier press is stale and the next one only shows the toast
        // again; the press after that, within 2 s, finishes.
        Thread.sleep(2100);
        activity.dispatchKeyEvent(back);
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());
    }
}
