/*
 * Reads and writes a boolean under "first_time" in the default shared preferences; it reads true
 * until setFirstRun stores a value, and commit writes synchronously.
 */
package com.obvaren.locale;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Helper class for typesafe storage of the "first launch" flag
 */
public class FirstRunPrefs {

    public static boolean isFirstRun(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("first_time", true);
    }

    public static void setFirstRun(Context context, boolean first) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit().putBoolean("first_time", first).commit();
    }
}
