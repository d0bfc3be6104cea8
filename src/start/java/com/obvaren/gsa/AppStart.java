/*
 * Runs the app once under Robolectric and reports what it shows. It resolves the launcher activity
 * from the launch intent and drives it through setup. It then advances the main looper until
 * MainActivity.instance has data, and runs longer so posted work settles. It prints the catalog
 * source, judged from a FirebaseActivity log message, the action bar title, the drawer menu and
 * the content fragment's rows, and finally draws the decor view into a PNG.
 */
package com.obvaren.gsa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.obvaren.gsa.activity.MainActivity;
import com.obvaren.gsa.command.Command;
import com.obvaren.gsa.command.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, not a test: Robolectric plays Android. It creates MyApplication, launches the
 * launcher intent's activity, runs the main looper until the catalog has loaded, prints what the
 * screen shows and writes target/screenshot.png. Run: mvn -q test -Dtest=AppStart
 * (-Dgsa.stubs.data=FOLDER points the stand-ins at other service data).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Unchecked because the class name comes from the manifest at run time.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // At most 100 rounds of 100 ms of looper clock, 10 s in all; the real sleep gives
        // background loading threads time to post their results.
        for (int i = 0; i < 100 && MainActivity.instance.getData() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Twenty more rounds, 2 s of clock, let work posted after loading, such as filling the
        // list, run before anything is printed.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // Counts as remote only when that exact message was logged; any other outcome is reported
        // as the embedded file.
        boolean remote = ShadowLog.getLogsForTag("FirebaseActivity").stream()
                .anyMatch(log -> log.msg.equals("Loaded data from Firebase"));
        System.out.println("Catalog source: " + (remote ? "remote database (stand-in)" : "embedded res/raw/categories.json"));
        System.out.println("Title: " + ((MainActivity) activity).getSupportActionBar().getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        System.out.println("Drawer:");
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  " + menu.getItem(i).getTitle());
            // Submenu entries are indented further, and " [icon]" marks those that have an icon.
            if (menu.getItem(i).hasSubMenu())
                for (int j = 0; j < menu.getItem(i).getSubMenu().size(); j++)
                    System.out.println("    " + menu.getItem(i).getSubMenu().getItem(j).getTitle()
                            + (menu.getItem(i).getSubMenu().getItem(j).getIcon() != null ? " [icon]" : ""));
        }
        System.out.println("Rows:");
        CategoryFragment fragment = (CategoryFragment) ((MainActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            ListItem item = fragment.adapter.getItem(i);
            // Commands with parts print their composed text with the chosen values; other items,
            // and commands without parts, print their raw string.
            boolean shown = item instanceof Command && !((Command) item).parts.isEmpty();
            System.out.println("  " + (shown ? ((Command) item).getComposedText() : item.getRawString()));
        }

        View root = activity.getWindow().getDecorView();
        // Sized from the decor view after layout; NATIVE graphics mode makes the draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
    }
}
