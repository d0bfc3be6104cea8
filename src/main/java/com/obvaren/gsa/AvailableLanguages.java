/*
 * Keeps language codes mapped to each language's name written in that language, with its first
 * letter capitalised. Only the codes are persisted, in the default shared preferences, and the
 * names are rebuilt from the codes when loaded back.
 */
package com.obvaren.gsa;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AvailableLanguages implements Serializable
{
	private static final String LANGS_KEY = "langs_on_disk";

	/**
	 * Keyed by language code; the value is the display name, e.g. "fr" gives "français", stored as
	 * "Français".
	 */
	private HashMap<String, String> langs = new HashMap<>();

	public void clear()
	{
		langs.clear();
	}

	public void addLanguageCode(String langCode)
	{
		// Duplicates are skipped, so an existing name is never recomputed.
		if(!langs.containsKey(langCode))
		{
			Locale l = new Locale(langCode);
			String name = l.getDisplayName(l);
			name = name.substring(0, 1).toUpperCase() + name.substring(1);

			langs.put(langCode, name);
		}
	}

	public int getLangCount()
	{
		return langs.size();
	}

	public static String getDisplayName(String langCode)
	{
		Locale l = new Locale(langCode);
		String name = l.getDisplayName(l);
		name = name.substring(0, 1).toUpperCase() + name.substring(1);

		return name;
	}

	public HashMap<String, String> getCodes()
	{
		return langs;
	}

	public void saveToDisk(Context context)
	{
		// Only the keys are written; commit() writes synchronously before returning.
		PreferenceManager.getDefaultSharedPreferences(context)
						 .edit()
						 .putStringSet(LANGS_KEY, langs.keySet())
						 .commit();
	}

	public static AvailableLanguages getFromDisk(Context context)
	{
		AvailableLanguages loaded = new AvailableLanguages();

		Set<String> codes = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(LANGS_KEY, new HashSet<String>());
		for(String code : codes)
		{
			loaded.addLanguageCode(code);
		}

		return loaded;
	}

	public boolean contains(String langCode)
	{
		return langs.containsKey(langCode);
	}
}
