/*
 * Tests where the main screen's catalog is loaded from, how the navigation drawer is filled, and
 * how choosing a category changes the title and command list on phone and tablet layouts. The
 * static helpers logged and drawerItem are also used by the other test classes in this package to
 * check log output and to find drawer entries by title.
 */
package com.obvaren.gsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.obvaren.gsa.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        // Cleared after every test because servicesOutOfReachLoadTheEmbeddedCatalog sets this
        // JVM-wide property.
        System.clearProperty("gsa.stubs.data");
    }

    static boolean logged(String tag, String text) {
        // Matches a substring of any message logged under the tag so far in the test, so a shorter
        // text such as Error purchasing also matches a longer message.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * Searches top-level items and one level of submenus, in menu order, and returns the first
     * item whose title matches exactly, or null.
     */
    static MenuItem drawerItem(MainActivity activity, String title) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) return menu.getItem(i);
            if (menu.getItem(i).hasSubMenu())
                for (int j = 0; j < menu.getItem(i).getSubMenu().size(); j++)
                    if (menu.getItem(i).getSubMenu().getItem(j).getTitle().toString().equals(title))
                        return menu.getItem(i).getSubMenu().getItem(j);
        }
        return null;
    }

    @Test
    public void remoteCatalogFillsDrawerAndShowsAll() {
        MainActivity activity = AppRunner.launch().get();

        assertTrue(logged("FirebaseActivity", "Loaded data from Firebase"));
        assertEquals("All commands", activity.getSupportActionBar().getTitle().toString());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Popular", menu.getItem(0).getTitle().toString());
        // The first 7 characters are exactly the word Popular, so this checks that the whole title
        // carries a StyleSpan.
        assertTrue(((Spanned) menu.getItem(0).getTitle()).getSpans(0, 7, StyleSpan.class).length > 0);
        assertEquals("Categories", menu.getItem(1).getTitle().toString());
        assertEquals("Home", menu.getItem(1).getSubMenu().getItem(0).getTitle().toString());
        // "All" holds every command of the regular categories, headers left out.
        assertEquals(8, AppRunner.fragment(activity).adapter.getCount());
    }

    @Test
    public void servicesOutOfReachLoadTheEmbeddedCatalog() {
        // A data folder that does not exist makes the app log a load from embedded JSON. That
        // catalog has Travel but no Home category, and 6 commands in All.
        System.setProperty("gsa.stubs.data", "no-such-folder");
        MainActivity activity = AppRunner.launch().get();

        assertTrue(logged("FirebaseActivity", "Loaded data from embedded JSON"));
        assertNull(drawerItem(activity, "Home"));
        assertNotNull(drawerItem(activity, "Travel"));
        assertEquals(6, AppRunner.fragment(activity).adapter.getCount());
    }

    @Test
    public void drawerChoiceOnPhoneAppliesOnceTheDrawerHasClosed() {
        MainActivity activity = AppRunner.launch().get();
        // On the phone layout the choice goes through AppRunner.choose, and only afterwards are
        // the title, row count and checked state read.
        AppRunner.choose(activity, "Music");

        assertEquals("Music", activity.getSupportActionBar().getTitle().toString());
        assertEquals(3, AppRunner.fragment(activity).adapter.getCount());
        assertTrue(drawerItem(activity, "Music").isChecked());
        // Either order of the two parameters is accepted, so the test does not depend on the order
        // in which they are written to the log.
        assertTrue(logged("FirebaseAnalytics", "category_select data_locale=en category_name=Music")
                || logged("FirebaseAnalytics", "category_select category_name=Music data_locale=en"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void drawerChoiceOnTabletAppliesAtOnceBesideShownNavigation() {
        MainActivity activity = AppRunner.launch().get();
        // With the sw600dp qualifier the navigation view is already visible and its loading view
        // gone, and onNavigationItemSelected is called directly.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nav_loading).getVisibility());

        activity.onNavigationItemSelected(drawerItem(activity, "Popular"));

        assertEquals("Popular", activity.getSupportActionBar().getTitle().toString());
        assertEquals(4, AppRunner.fragment(activity).adapter.getCount());
        // The All-commands button returns the list to the full 8 rows and unchecks Popular in the
        // drawer.
        activity.findViewById(R.id.allCommandsButton).performClick();
        assertEquals(8, AppRunner.fragment(activity).adapter.getCount());
        assertFalse(drawerItem(activity, "Popular").isChecked());
    }
}
