/*
 * Tests the voice-search button with its tip and interstitial, the behaviour without an assistant
 * app, the options menu items, and the cycle of ShowInPreference. Other packages are registered
 * with Robolectric's package manager through install, and checkActivities(true) makes starting an
 * intent that no registered activity handles throw. Each voice search is a mic click followed by
 * cycling the activity through pause, stop, restart, start and resume.
 */
package com.obvaren.gsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obvaren.gsa.activity.MainActivity;
import com.obvaren.gsa.activity.SettingsActivity;
import com.obvaren.gsa.helpers.ShowInPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

@RunWith(RobolectricTestRunner.class)
public class VoiceAndMenuTest {

    private static final String ASSISTANT = "com.google.android.googlequicksearchbox";

    /**
     * Registers one activity named after the package plus .Main, with a filter for the action in
     * the default category and, when scheme is not null, that data scheme, so intents of that
     * shape resolve to it.
     */
    static void install(String packageName, String action, String scheme) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(AppRunner.context().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        shadowOf(AppRunner.context().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Returns the first showcase among the direct children of the decor view, or null.
     */
    private static MaterialShowcaseView shownTip(MainActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) return (MaterialShowcaseView) decor.getChildAt(i);
        return null;
    }

    private static void voiceSearchAndReturn(ActivityController<MainActivity> controller) {
        controller.get().findViewById(R.id.fab_mic).performClick();
        controller.pause().stop().restart().start().resume();
        AppRunner.run(200);
    }

    @Test
    public void micStartsAssistantCountsAndShowsTipAndInterstitial() {
        install(ASSISTANT, "android.intent.action.VOICE_ASSIST", null);
        shadowOf(AppRunner.context()).checkActivities(true);
        ActivityController<MainActivity> controller = AppRunner.launch();
        MainActivity activity = controller.get();

        voiceSearchAndReturn(controller);
        // The first voice search sends a VOICE_ASSIST intent addressed to the assistant package.
        Intent assistant = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.VOICE_ASSIST", assistant.getAction());
        assertEquals(ASSISTANT, assistant.getPackage());
        voiceSearchAndReturn(controller);
        // There is no tip after the second voice search, and there is one after the third.
        assertNull(shownTip(activity));
        voiceSearchAndReturn(controller);
        assertNotNull(shownTip(activity));
        // Activity checks are turned off before back, so the intents it starts need not resolve.
        // Back hides the tip, and one of the started intents must open the hotword detection
        // settings; the loop skips any earlier ones.
        shadowOf(AppRunner.context()).checkActivities(false);
        activity.onBackPressed();
        assertNull(shownTip(activity));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        while (settings != null && !"com.google.android.googlequicksearchbox.action.HOTWORD_DETECTION_SETTINGS".equals(settings.getAction()))
            settings = shadowOf(activity).getNextStartedActivity();
        assertNotNull(settings);

        voiceSearchAndReturn(controller);
        // After a fourth voice search show_in is set to 0. The fifth then shows the interstitial
        // and a dialog whose positive button leads to the purchase error.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("show_in", 0).commit();
        voiceSearchAndReturn(controller);
        assertTrue(MainScreenTest.logged("Ads", "Interstitial interstitial-remote shown"));
        AlertDialog maybeBuy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(maybeBuy.isShowing());
        maybeBuy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.run(100);
        assertTrue(MainScreenTest.logged("MainActivity", "Error purchasing"));
    }

    @Test
    public void withoutAssistantToastAndStorePage() {
        // Only a browser for https links is installed, so the run_ok_google item shows a toast and
        // opens the assistant's store page over https.
        install("com.example.browser", Intent.ACTION_VIEW, "https");
        shadowOf(AppRunner.context()).checkActivities(true);
        MainActivity activity = AppRunner.launch().get();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.run_ok_google));

        assertEquals("Please install the assistant app", ShadowToast.getTextOfLatestToast());
        assertEquals("https://play.google.com/store/apps/details?id=" + ASSISTANT,
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void optionsMenuSharesRatesOpensSettingsAndDrawer() {
        // The property is set only while this first activity is built. Selecting settings while
        // its catalog is still pending is expected to open a market details URI.
        System.setProperty("gsa.stubs.data", "no-such-folder"); // the embedded catalog comes 1 s later
        ActivityController<MainActivity> early = Robolectric.buildActivity(MainActivity.class).setup();
        System.clearProperty("gsa.stubs.data");
        early.get().onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        assertEquals("market://details?id=com.obvaren.gsa", shadowOf(early.get()).getNextStartedActivity().getDataString());

        MainActivity activity = AppRunner.launch().get();
        // Intents queued by earlier steps are cleared before share and rate, so each check reads
        // the intent its own click started.
        shadowOf(AppRunner.context()).clearNextStartedActivities();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("id=com.obvaren.gsa"));

        shadowOf(AppRunner.context()).clearNextStartedActivities();
        // Rating opens the market details page and shows a thank-you toast.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.rate_app));
        assertEquals("market://details?id=com.obvaren.gsa", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("Thanks for rating the app!", ShadowToast.getTextOfLatestToast());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The home item opens the navigation drawer, which is checked after AppRunner.run(1000).
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppRunner.run(1000);
        View drawer = activity.findViewById(R.id.nav_view);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
    }

    @Test
    public void maybeBuyShowsOnEveryThirdClose() {
        MainActivity activity = AppRunner.launch().get();
        ShowInPreference counter = new ShowInPreference(activity);
        // On a fresh preference, cycle returns 2, 1 and 0, then wraps back to 2, a period of three
        // calls.
        assertEquals(2, counter.cycle());
        assertEquals(1, counter.cycle());
        assertEquals(0, counter.cycle());
        assertEquals(2, counter.cycle());
    }
}
