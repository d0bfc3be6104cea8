/*
 * Tests SettingsActivity: its two language lists, the items that open mail, help, privacy and
 * voice settings, and how the app language and display mode reach each screen. Changing the data
 * language finishes settings with a restart extra. Handing that result back to MainActivity makes
 * it finish and start a new instance, which the test builds from the started intent to check the
 * German catalog.
 */
package com.obvaren.gsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.obvaren.gsa.activity.MainActivity;
import com.obvaren.gsa.activity.SettingsActivity;
import com.obvaren.gsa.activity.ShareCommandActivity;
import com.obvaren.gsa.helpers.ThemeManager;
import com.obvaren.gsa.view.ThemedListPreference;
import com.obvaren.locale.LocaleStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndLanguageTest {

    private static SettingsFragment settings(SettingsActivity activity) {
        // The preference fragment is looked up in content_frame and cast to SettingsFragment.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void languageChangesRestartTheMainScreenInTheNewLanguage() {
        MainActivity main = AppRunner.launch().get();
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.settings));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Settings is built from the intent MainActivity started for a result, so that its result
        // can later be fed back to the same request.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        SettingsFragment fragment = settings(activity);

        // lang is the data language list, showing English with 2 values; app_language offers de
        // and en in that order.
        ListPreference data = fragment.findPreference("lang");
        assertEquals("English", data.getSummary());
        assertEquals(2, data.getEntryValues().length);
        ListPreference app = fragment.findPreference("app_language");
        assertArrayEquals(new CharSequence[] {"de", "en"}, app.getEntryValues());

        // Accepting de stores it as the data locale and finishes settings with restart set to true
        // in the result.
        assertTrue(data.callChangeListener("de"));
        assertEquals("de", LocaleStore.getDataLocale(activity));
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("restart", false));

        // Both languages are German before the result is fed back, and the restarted screen shows
        // the German title and a German category name in the drawer.
        app.callChangeListener("de");
        assertEquals("de", LocaleStore.getAppLanguage(activity));
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        AppRunner.run(1000);
        assertEquals("Alle Befehle", restarted.getSupportActionBar().getTitle().toString());
        assertTrue(MainScreenTest.drawerItem(restarted, "Reisen") != null);
    }

    @Test
    public void settingsItemsOpenMailHelpPrivacyAndVoiceSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment fragment = settings(activity);

        fragment.onPreferenceTreeClick(fragment.findPreference("feedback"));
        // Feedback starts a chooser whose wrapped intent has the message/rfc822 type.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        fragment.onPreferenceTreeClick(fragment.findPreference("privacy_policy"));
        assertEquals("https://obvaren.example/privacy", shadowOf(activity).getNextStartedActivity().getDataString());
        fragment.onPreferenceTreeClick(fragment.findPreference("okgooglevoicesettings"));
        assertEquals("com.google.android.googlequicksearchbox.action.HOTWORD_DETECTION_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
        // Help sets show_help in the result intent. The first-run test feeds such a result back to
        // MainActivity to show the guide again.
        fragment.onPreferenceTreeClick(fragment.findPreference("help"));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("show_help", false));
    }

    @Test
    public void everyScreenTakesTheAppLanguageAndTheThemeFollowsTheMode() {
        // The app language is set before any activity is created. The share screen's title string,
        // the settings toolbar title and the all string are then German.
        LocaleStore.INSTANCE.setAppLanguage(AppRunner.context(), "de");
        ShareCommandActivity share = Robolectric.buildActivity(ShareCommandActivity.class).create().get();
        assertEquals("Befehl teilen", share.getString(R.string.title_activity_commandshare));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Einstellungen", settings.getSupportActionBar().getTitle().toString());
        assertEquals("Alle Befehle", settings.getString(R.string.all)); // after the language scan

        ThemeManager.INSTANCE.setMode(AppRunner.context(), ThemeManager.DisplayMode.NightMode.INSTANCE);
        // Each mode maps to its own theme resource. isLightTheme resolves to 0 in night mode and
        // to a non-zero value in day mode, checked through a ThemedListPreference's context.
        assertEquals(R.style.AppTheme_Dark, ThemeManager.INSTANCE.getThemeResId(AppRunner.context()));
        TypedValue value = new TypedValue();
        new ThemedListPreference(AppRunner.context()).getContext().getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        assertEquals(0, value.data);
        ThemeManager.INSTANCE.setMode(AppRunner.context(), ThemeManager.DisplayMode.DayMode.INSTANCE);
        assertEquals(R.style.AppTheme, ThemeManager.INSTANCE.getThemeResId(AppRunner.context()));
        new ThemedListPreference(AppRunner.context()).getContext().getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        assertTrue(value.data != 0);
    }
}
