/*
 * Checks under Robolectric that screen events reach the analytics log tag during a short session
 * on MainActivity. It also checks that several small helper and data classes behave as expected
 * when called directly.
 */
package com.obvaren.gsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import androidx.appcompat.widget.Toolbar;

import com.obvaren.gsa.activity.MainActivity;
import com.obvaren.gsa.data.DataSet;
import com.obvaren.gsa.data.EditSuggestion;
import com.obvaren.gsa.data.Link;
import com.obvaren.gsa.data.ListItemFactory;
import com.obvaren.gsa.util.DeviceUtils;
import com.obvaren.gsa.util.LikeUtils;
import com.obvaren.gsa.util.Profiler;
import com.obvaren.gsa.util.RequestCode;
import com.obvaren.gsa.util.SuggestionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpersAndAnalyticsTest {

    @Test
    public void screenEventsGoToAnalytics() {
        // The sequence opens search from the toolbar, closes it with back, long-presses the first
        // command row to open the contextual action bar, finishes that bar, and pauses and
        // resumes. category_select must also appear, even though no drawer item is picked.
        ActivityController<MainActivity> controller = AppRunner.launch();
        MainActivity activity = controller.get();
        ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(R.id.search_action, 0);
        activity.onBackPressed();
        AppRunner.fragment(activity).commandList.getChildAt(0).performLongClick();
        activity.getCabHelper().finish();
        controller.pause().resume();

        // Each event is matched as a substring of any message under the FirebaseAnalytics tag, so
        // neither the order of events nor any parameters after the name are checked.
        for (String event : new String[] {"activity_create", "search_started", "search_closed", "context_menu_opened",
                "context_menu_closed", "activity_pause", "activity_resume", "category_select"})
            assertTrue(event, MainScreenTest.logged("FirebaseAnalytics", event));
    }

    @Test
    public void helpersWithoutCallersStayCallable() {
        assertFalse(LikeUtils.wasLikeClicked(AppRunner.context()));
        LikeUtils.setClickedLike(AppRunner.context());
        assertTrue(LikeUtils.wasLikeClicked(AppRunner.context()));

        SuggestionUtil.rememberSuggestionId(AppRunner.context(), "a");
        assertTrue(SuggestionUtil.getLocalSuggestions(AppRunner.context()).contains("a"));
        SuggestionUtil.forgetSuggestionId(AppRunner.context(), "a");
        assertTrue(SuggestionUtil.getLocalSuggestions(AppRunner.context()).isEmpty());

        Settings.Secure.putString(AppRunner.context().getContentResolver(), Settings.Secure.ANDROID_ID, "x");
        // Only the shape is checked: an ANDROID_ID of x must yield 32 upper-case hexadecimal
        // characters.
        assertTrue(DeviceUtils.getCurrentDeviceId(AppRunner.context()).matches("[0-9A-F]{32}"));
        // Profiler has no observable result here; the call only has to complete without throwing.
        new Profiler("t").log("step");
        assertEquals(1333, RequestCode.SettingsActivityRequest);
        assertEquals("c", new EditSuggestion("en", "c", "r", "o", "e", "m").category);

        // Text wrapped in @ signs with a parenthesised address becomes a Link item.
        assertTrue(ListItemFactory.create(AppRunner.context(), "@A (http://a)@") instanceof Link);
        DataSet dataSet = new DataSet();
        dataSet.categories.add(com.obvaren.gsa.data.Category.createFromObject(AppRunner.context(), "C",
                new java.util.ArrayList<>(java.util.Arrays.asList("", "Say hi", "@L (http://l)@"))));
        // Of the three raw entries in category C, only one reaches the default category, and the
        // second populateDefaultCategory call must not add it again.
        dataSet.populateDefaultCategory("All");
        dataSet.populateDefaultCategory("All");
        assertEquals(1, dataSet.getDefaultCategory().getItems().size());
        assertEquals(0, AvailableLanguages.getFromDisk(AppRunner.context()).getLangCount()); // nothing saved yet
    }
}
