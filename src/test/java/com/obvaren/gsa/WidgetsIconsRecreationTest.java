/*
 * Robolectric tests for three app paths. Tapping each home-screen widget sends a click broadcast,
 * and WidgetReceiver turns that broadcast into a new-task voice-assist activity start. After
 * launch, two drawer categories carry an icon, one carries none, and an icon file exists in the
 * app's files folder. Recreating MainActivity after choosing a category and long-pressing a row
 * keeps the title, row count, checked row and contextual bar, logs a recreate event, and
 * afterwards logs the interstitial ad id when the mic button is clicked.
 */
package com.obvaren.gsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.FrameLayout;

import com.obvaren.gsa.activity.MainActivity;
import com.obvaren.gsa.widget.OvalWidgetProvider;
import com.obvaren.gsa.widget.RectWidgetProvider;
import com.obvaren.gsa.widget.WidgetReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WidgetsIconsRecreationTest {

    @Test
    public void widgetClickBroadcastsAndTheReceiverStartsTheAssistant() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(AppRunner.context());
        ShadowAppWidgetManager shadow = shadowOf(manager);
        for (Class<?> provider : new Class<?>[] {OvalWidgetProvider.class, RectWidgetProvider.class}) {
            // Each provider gets its own layout, and the view found by the id is cast to
            // FrameLayout at the next line, so a layout whose root is another type would fail
            // there.
            int id = shadow.createWidget((Class) provider, provider == OvalWidgetProvider.class ? R.layout.widget_oval : R.layout.widget_rect);
            FrameLayout wrapper = (FrameLayout) shadow.getViewFor(id);
            wrapper.performClick();
            // Taking index 0 depends on the clear at the end of each pass; without it, the second
            // provider's pass would read the first provider's broadcast.
            Intent broadcast = shadowOf(AppRunner.context()).getBroadcastIntents().get(0);
            assertEquals("com.obvaren.gsa.WIDGET_CLICK", broadcast.getAction());
            shadowOf(AppRunner.context()).clearBroadcastIntents();

            // The receiver is called directly with the recorded intent, so this part checks its
            // handling of that intent alone.
            new WidgetReceiver().onReceive(AppRunner.context(), broadcast);
            Intent assistant = shadowOf(AppRunner.context()).getNextStartedActivity();
            assertEquals("android.intent.action.VOICE_ASSIST", assistant.getAction());
            assertTrue((assistant.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void categoryIconsComeBundledOrFromStorageAndAreKept() {
        MainActivity activity = AppRunner.launch().get();
        AppRunner.run(1000);
        assertNotNull(MainScreenTest.drawerItem(activity, "Popular").getIcon());
        assertNotNull(MainScreenTest.drawerItem(activity, "Travel").getIcon());
        assertNull(MainScreenTest.drawerItem(activity, "Music").getIcon());
        assertTrue(new File(activity.getFilesDir(), "ic_cat_web.png").exists());
    }

    @Test
    public void rotationKeepsDataCategoryCheckedRowBarAndAdIds() {
        ActivityController<MainActivity> controller = AppRunner.launch();
        AppRunner.choose(controller.get(), "Music");
        AppRunner.fragment(controller.get()).commandList.getChildAt(1).performLongClick();

        // Reads after this go through controller.get() again, because recreate replaces the
        // instance held in activity-free form before it.
        controller.recreate();
        AppRunner.run(1000);
        MainActivity activity = controller.get();

        assertEquals("Music", activity.getSupportActionBar().getTitle().toString());
        assertEquals(3, AppRunner.fragment(activity).adapter.getCount());
        // Position 1 matches the child long-pressed before the recreate, so a restored check lands
        // on the same row.
        assertEquals(1, AppRunner.fragment(activity).getCheckedPosition());
        assertTrue(activity.getCabHelper().isActive());
        assertTrue(MainScreenTest.logged("FirebaseAnalytics", "activity_recreate activity_name=" + MainActivity.class.getName()));
        // Clearing the log means the check after the click sees only lines written from here on.
        ShadowLog.clear();
        activity.findViewById(R.id.fab_mic).performClick();
        assertTrue(MainScreenTest.logged("MainActivity", "Interstitial id: interstitial-remote"));
    }
}
