package com.minelor.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start: does Android's part and no more. It launches the app from its launcher entry, runs
 * the services and activities that the app starts, keeps the main looper going in real time,
 * prints what a person would see and takes touches from the file named by -Dtouches= (README).
 * Run with: mvn test -Dtest=Launcher -Dtouches=FILE [-Dupdate.url=URL]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final String END = "\u0000end";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final Map<Activity, ShadowActivity.IntentForResult> askedBy = new HashMap<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final BlockingQueue<String> touches = new LinkedBlockingQueue<>();
    private long clock = System.currentTimeMillis();
    private Activity resumed;
    private Object front;
    private String lastUrl;
    private int toasts;
    private int notifications;
    private int progress = -1;
    private final List<Dialog> dialogs = new ArrayList<>();

    @Test
    public void run() throws Exception {
        if (System.getProperty("update.url") != null) {
            MainActivity.GET_SERVER_APK_INFO_URL = System.getProperty("update.url");
        }
        readTouches(System.getProperty("touches"));
        launch();
        while (true) {
            String touch = touches.poll(50, TimeUnit.MILLISECONDS);
            if (END.equals(touch)) {
                break;
            }
            if (touch != null) {
                touch(touch.trim());
            }
            tick();
        }
        say("touches ended: the app is closed");
        while (!activities.isEmpty()) {
            activities.pop().pause().stop().destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        say("the next start from the launcher:");
        launch();
    }

    private void launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        show();
    }

    private void readTouches(final String file) {
        Thread reader = new Thread(() -> {
            if (file != null) {
                try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        touches.add(line);
                    }
                } catch (Exception e) {
                    say("touches: " + e);
                }
            }
            touches.add(END);
        });
        reader.setDaemon(true);
        reader.start();
    }

    private void touch(String touch) throws Exception {
        if (touch.isEmpty()) {
            return;
        }
        say("touch: " + touch);
        String[] parts = touch.split(" ", 2);
        Activity activity = top();
        if (parts[0].equals("wait")) {
            long end = System.currentTimeMillis() + (long) (Double.parseDouble(parts[1]) * 1000);
            while (System.currentTimeMillis() < end) {
                tick();
                Thread.sleep(20);
            }
        } else if (parts[0].equals("back") && activity != null) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else if ((parts[0].equals("yes") || parts[0].equals("no"))
                && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(parts[0].equals("yes")
                    ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        } else if (activity instanceof BaseActivity && ((BaseActivity) activity).myWebView != null) {
            Object page = TestSupport.page((BaseActivity) activity);
            for (Method method : page.getClass().getMethods()) {
                if (method.getName().equals(parts[0])) {
                    if (method.getParameterCount() == 0) {
                        method.invoke(page);
                    } else {
                        method.invoke(page, parts.length > 1 ? parts[1] : "");
                    }
                    return;
                }
            }
            say("the page has no " + parts[0]);
        } else {
            say("nothing here takes that touch");
        }
    }

    /** Lets the time that has passed pass on the main looper too, then shows what changed. */
    private void tick() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
        clock = now;
        show();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            runService(intent);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            Activity requester = top();
            ShadowActivity.IntentForResult forResult = requester == null ? null
                    : shadowOf(requester).getNextStartedActivityForResult();
            start(intent, forResult);
        }
        for (Iterator<ActivityController<? extends Activity>> it = activities.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> done = it.next();
            if (done.get().isFinishing()) {
                it.remove();
                done.pause().stop().destroy();
                ShadowActivity.IntentForResult asked = askedBy.remove(done.get());
                if (asked != null && !activities.isEmpty()) {
                    shadowOf(activities.peek().get()).receiveResult(asked.intent,
                            shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                }
            }
        }
        if (!activities.isEmpty() && activities.peek().get() != resumed) {
            resumed = activities.peek().get();
            activities.peek().resume();
        }
        show();
    }

    private void runService(Intent intent) {
        ServiceController<? extends Service> service = services.get(classOf(intent));
        if (service == null) {
            say("service started: " + intent.getComponent().getShortClassName());
            service = Robolectric.buildService(classOf(intent).asSubclass(Service.class), intent).create();
            services.put(classOf(intent), service);
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    private void start(Intent intent, ShadowActivity.IntentForResult forResult) {
        Class<?> cls = classOf(intent);
        if (cls == null) {
            say("no app here handles " + intent + describeExtras(intent)
                    + (intent.getData() == null ? "" : " data=" + intent.getData()));
            return;
        }
        if (!activities.isEmpty()) {
            activities.peek().pause();
        }
        ActivityController<? extends Activity> started =
                Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
        resumed = started.get();
        if (forResult != null) {
            askedBy.put(started.get(), forResult);
        }
        activities.push(started);
    }

    private Activity top() {
        return activities.isEmpty() ? null : activities.peek().get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static String describeExtras(Intent intent) {
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return inner == null ? "" : ": " + inner + " text=" + inner.getStringExtra(Intent.EXTRA_TEXT);
    }

    private void show() {
        Activity activity = top();
        Object shown = activity instanceof BaseActivity && ((BaseActivity) activity).myWebView != null
                ? ((BaseActivity) activity).myWebView : activity;
        if (shown != front) {
            front = shown;
            say("in front: " + (activity == null ? "nothing" : activity.getClass().getSimpleName()
                    + describeImage(activity)));
        }
        if (shown instanceof android.webkit.WebView) {
            String url = TestSupport.loadedUrl((BaseActivity) activity);
            if (url != null && !url.equals(lastUrl)) {
                lastUrl = url;
                say("the WebView loads " + url);
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialogs.contains(dialog)) {
                dialogs.add(dialog);
                say("dialog: " + (dialog instanceof AlertDialog
                        ? shadowOf((AlertDialog) dialog).getTitle() + " " + shadowOf((AlertDialog) dialog).getMessage()
                        : dialog));
            }
            if (dialog instanceof ProgressDialog && ((ProgressDialog) dialog).getProgress() != progress) {
                progress = ((ProgressDialog) dialog).getProgress();
                say("download " + progress + "%");
            }
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        if (all.size() != notifications) {
            notifications = all.size();
            if (!all.isEmpty()) {
                Notification latest = all.get(all.size() - 1);
                say("notification: " + latest.tickerText + ", opens "
                        + shadowOf(latest.contentIntent).getSavedIntent().getComponent().getShortClassName());
            }
        }
    }

    private static String describeImage(Activity activity) {
        View image = activity.findViewById(activity instanceof ScreenActivity
                ? R.id.img_screen : R.id.editconent_userheader_pic);
        if (image == null || image.getBackground() == null) {
            return "";
        }
        return shadowOf(image.getBackground()).getCreatedFromResId() == R.drawable.screen
                ? " showing the bundled splash image" : " showing the saved splash image";
    }

    private static void say(String what) {
        System.out.println("[app] " + what);
    }
}
