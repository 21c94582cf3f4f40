package com.valvavio.patientfacingapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for tests and the launcher: starts the backend stand-in, launches
 * activities, follows the ones that the app starts, and idles the main looper (letting its clock
 * follow real time) while the stand-in's answers arrive.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Starts the backend stand-in (or brings it back to its seed data, so that each test begins as
     * on a fresh start), and grants the manifest's permissions as a user would.
     */
    public static void start() {
        backend.BackendServer server = backend.BackendServer.ensureStarted();
        settle(server);
        server.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
                "android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.RECEIVE_SMS");
    }

    /**
     * Lets the answers to an earlier test's requests arrive and run the handlers of its screens
     * (which may sign the user out or set the app's statics) before this test begins, then clears
     * what they showed and the session statics, as on a fresh start.
     */
    private static void settle(backend.BackendServer server) {
        long end = System.currentTimeMillis() + 5000;
        boolean quiet = false;
        while (!quiet && System.currentTimeMillis() < end) {
            try {
                quiet = idleUntil(() -> server.quietFor(200), Math.max(0, end - System.currentTimeMillis()));
            } catch (RuntimeException oldScreen) {
                // a handler of an earlier test's screen, failing in its torn-down host
            }
        }
        ShadowToast.reset();
        ShadowDialog.reset();
        ShadowAlertDialog.reset();
        AppConfigClass.loginToken = "";
        AppConfigClass.patientId = 0;
        AppConfigClass.doctorId = 0;
        AppConfigClass.chatId = "";
    }

    /**
     * Plays the system's part in getRunningTasks, which on a device always holds the caller's task:
     * one task of {@code activities} activities with {@code top} on top.
     */
    public static void runningTask(Class<? extends Activity> top, int activities) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), top);
        task.numActivities = activities;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Idles the main looper until the condition holds; false when {@code millis} run out first. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static void idleFor(long millis) {
        idleUntil(() -> false, millis);
    }

    /** Launches the activity that the intent names, created, started and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        if (intent.getComponent() == null) {
            throw new IllegalArgumentException("not an explicit activity intent: " + intent);
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return launch(intent);
    }

    /** The next activity that the app asked to start, within {@code millis}; null if none. */
    public static Intent nextStarted(long millis) {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, millis);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launches the next activity that the app started; fails when it started none. */
    public static Activity followNext(long millis) {
        Intent next = nextStarted(millis);
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        return launch(next);
    }

    /** The texts of the shown TextViews (buttons included) under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
