/*
 * Helpers the tests share: starting MainActivity with no network so it shows its bundled page at
 * once, reading what the WebView last loaded, reaching the page's JavaScript interface, a loopback
 * HTTP server over a live map, and a poll that keeps the main looper running while background work
 * finishes.
 */
package com.minelor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.minelor.client.BaseActivity.WebAppInterface;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;

/** The started page, a local HTTP server and a wait that keeps the main looper going. */
final class TestSupport {
    /**
     * Seeing this as the last loaded URL is how tests know the shell got past its version check.
     */
    static final String PAGE = "file:///android_asset/www/Index.html";

    /** Starts MainActivity with no network, so that it skips the version check and shows the page. */
    static MainActivity startPage() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the connectivity service report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fails at once if the page was not loaded during setup.
        assertEquals(PAGE, loadedUrl(activity));
        return activity;
    }

    static String loadedUrl(BaseActivity activity) {
        // Null while the activity has no WebView yet, so waits can poll this before the page
        // exists.
        return activity.myWebView == null ? null : shadowOf(activity.myWebView).getLastLoadedUrl();
    }

    /** What the page calls as {@code myInterfaceName}. */
    static WebAppInterface page(BaseActivity activity) {
        return (WebAppInterface) shadowOf(activity.myWebView).getJavascriptInterface("myInterfaceName");
    }

    /** Serves what {@code files} holds at the time of each request; other paths answer 404. */
    static HttpServer serve(final Map<String, byte[]> files) throws Exception {
        // Port 0 binds a free port, read back in url(); backlog 0 asks for the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // Length -1 sends headers with no body, so a path missing from files, such as
            // /missing.png, gets an empty 404.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Ends the exchange in both branches, also when no body stream was opened.
            exchange.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until {@code done} holds, for 10 s at most. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is wall time, and the condition is checked before it, so one that holds on
        // the last pass still passes; the 20 ms sleep lets server and download threads run.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
