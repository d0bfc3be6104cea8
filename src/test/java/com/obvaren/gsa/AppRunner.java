package com.obvaren.gsa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Looper;

import com.obvaren.gsa.activity.MainActivity;
import com.obvaren.gsa.helpers.ThemeManager;
import com.obvaren.locale.FirstRunPrefs;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

/** Starts the app as Android does and runs its main looper; shared by the tests. */
public final class AppRunner {

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper for ms of clock time, giving background threads time too, and draws
     * the resumed activities' windows as a display would (drawer slides move on drawing).
     */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Activity resumed : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
                resumed.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    /** The launcher intent's activity, run until its catalog has loaded (5 s at most). */
    public static ActivityController<MainActivity> start() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        for (int i = 0; i < 50 && controller.get().getData() == null; i++) run(100);
        run(300);
        return controller;
    }

    /** A later start: no first-run guide, day mode already chosen. */
    public static ActivityController<MainActivity> launch() {
        FirstRunPrefs.setFirstRun(context(), false);
        ThemeManager.INSTANCE.setMode(context(), ThemeManager.DisplayMode.DayMode.INSTANCE);
        return start();
    }

    /** Opens the drawer, chooses the category and lets the drawer close. */
    public static void choose(MainActivity activity, String title) {
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        run(1000);
        activity.onNavigationItemSelected(MainScreenTest.drawerItem(activity, title));
        run(1000);
    }

    public static CategoryFragment fragment(MainActivity activity) {
        return (CategoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
