/*
 * Keeps a set of application ids in default shared preferences under localSuggestions, with
 * operations to add, read and remove ids.
 */
package com.obvaren.gsa.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;
import java.util.TreeSet;

public class SuggestionUtil {
    private static String localSuggestionSetKey = "localSuggestions";
    public static void rememberSuggestionId(Context context, String applicationId){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The set returned by getStringSet must not be modified, so it is copied into a new
        // TreeSet first; adding an id that is already present leaves the set unchanged.
        Set<String> ss = new TreeSet<String>(preferences.getStringSet(localSuggestionSetKey, new TreeSet<String>()));
        ss.add(applicationId);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(localSuggestionSetKey, ss).commit();
    }

    public static Set<String> getLocalSuggestions(Context context){
        // Returns the stored set itself, which callers must not modify, or a new empty set when
        // nothing has been saved yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet(localSuggestionSetKey, new TreeSet<String>());
    }

    public static void forgetSuggestionId(Context context, String applicationId){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> ss = new TreeSet<String>(preferences.getStringSet(localSuggestionSetKey, new TreeSet<String>()));
        // Removing an absent id still writes the unchanged set back.
        if (ss.contains(applicationId))
            ss.remove(applicationId);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(localSuggestionSetKey, ss).commit();
    }
}
