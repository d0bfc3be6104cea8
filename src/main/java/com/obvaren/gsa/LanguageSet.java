/*
 * Maps ISO 639 language codes to each language's name as written in that language, with the first
 * letter in upper case. Only the codes are stored, as a string set in the default shared
 * preferences. loadFromDisk rebuilds the names from them.
 */
package com.obvaren.gsa;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class LanguageSet implements Serializable {

    private HashMap<String, String> languages;

    public LanguageSet() {
        languages = new HashMap<>();
    }
    
    public void addLanguage(String iso639code) {
        // A code that is already present is skipped, so its name is not computed again.
        if (!languages.containsKey(iso639code)) {
            Locale locale = new Locale(iso639code);
            String language = locale.getDisplayName(locale);
            // For example "fr" gives "français", which becomes "Français".
            language = language.substring(0, 1).toUpperCase() + language.substring(1);
            languages.put(iso639code, language);
        }
    }

    /**
     * Adds the device's language and stores the set where Settings reads it.
     */
    public void addSystemDefault(Context context) {
        addLanguage(context.getResources().getConfiguration().locale.getLanguage());
        saveToDisk(context);
    }

    public static String displayNameOf(String iso639code) {
        Locale locale = new Locale(iso639code);
        String language = locale.getDisplayName(locale);
        language = language.substring(0, 1).toUpperCase() + language.substring(1);
        return language;
    }

    public HashMap<String, String> getLanguages() {
        return languages;
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveToDisk(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putStringSet("langs_on_disk", languages.keySet())
            .commit();
    }

    public static LanguageSet loadFromDisk(Context context) {
        LanguageSet ls = new LanguageSet();
        Set<String> langCodes = PreferenceManager.getDefaultSharedPreferences(context)
            .getStringSet("langs_on_disk", null);

        // With nothing saved yet, the returned set is empty.
        if (langCodes != null)
            for (String lc : langCodes)
                ls.addLanguage(lc);
        return ls;
    }
}
