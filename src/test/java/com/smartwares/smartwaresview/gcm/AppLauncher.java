/*
 * Launches one of the app's activities under Robolectric, follows the activities it starts in
 * turn, and prints the visible views of the one left on top. launch first copies space-separated
 * key=value settings into system properties. It then builds the intent from app.activity, or from
 * the package's launch intent, and grants permissions. After that it alternates idling the main
 * looper with picking up the next started activity. start turns each intent into a fully set-up
 * activity, dump walks the decor view recursively, and main runs launch through JUnitCore so the
 * exit code reports the outcome.
 */
package com.smartwares.smartwaresview.gcm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Not a test (name does not match Surefire's patterns): the host's part of starting the app.
 * Launches the manifest's launcher activity (or -Dapp.activity=...), lets its handler run, follows
 * the activity it starts, and prints the visible views of the activity now on top.
 * Run with: mvn -q test-compile exec:exec@run-app [-Dapp.activity=com.velvalia.main.ActivityMain]
 * [-Dapp.settings="pppp.host=127.0.0.1:32100 camera.address=127.0.0.1:8080"] [-Dapp.tree=1]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        // Each token is split at its first '=', so "a=b=c" sets a to "b=c"; tokens without '=' are
        // skipped, including the single empty token an unset property gives.
        for (String setting : System.getProperty("app.settings", "").trim().split("\\s+")) {
            if (setting.contains("=")) {
                System.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
            }
        }
        String name = System.getProperty("app.activity");
        Intent intent;
        // An explicit class name wins; an empty value falls back to the manifest's launcher
        // intent.
        if (name != null && !name.isEmpty()) {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        } else {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        // Granted before the first activity exists, so permission checks made while it is created
        // already pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.CAMERA",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        Activity activity = start(intent);
        // At most five hops: each round idles the looper for up to 5 seconds so the current
        // activity's posted handlers run, then follows the intent it started, stopping early when
        // there is none.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = start(next);
        }
        // One last idle lets the top activity's own posted work settle before its views are
        // printed.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("== on top: " + activity.getClass().getName() + "; title=" + activity.getTitle());
        dump(activity.getWindow().getDecorView(), "");
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component whose class loads and extends Activity, or forName or
        // asSubclass throws.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== started " + cls.getName());
        // setup takes the activity through create, start, resume and making it visible, so its
        // views are laid out for dump.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void dump(View v, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        } else if (!System.getProperty("app.tree", "").isEmpty()) {
            System.out.println(indent + v.getClass().getSimpleName());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    public static void main(String[] args) {
        // Exits with 0 only when launch passed; failure traces go to stderr first.
        Result r = JUnitCore.runClasses(AppLauncher.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
