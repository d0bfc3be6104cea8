/*
 * Persists the data locale and the app language in the default shared preferences. Writes use
 * apply, so later reads see the new value at once.
 */
package com.obvaren.locale

import android.content.Context
import android.preference.PreferenceManager
import java.util.Locale

object LocaleStore {
    @JvmStatic
    fun setDataLocale(context: Context, dataLocale: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("data_locale", dataLocale).apply()
    }

    /**
     * Gives "en" when nothing is stored.
     */
    @JvmStatic
    fun getDataLocale(context: Context): String =
        PreferenceManager.getDefaultSharedPreferences(context).getString("data_locale", "en")!!

    fun setAppLanguage(context: Context, applang: String) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("applang", applang).apply()
    }

    @JvmStatic
    fun getAppLanguage(context: Context): String {
        // With no stored choice, the device's current language is returned.
        val defaultLang = Locale.getDefault().language
        return PreferenceManager.getDefaultSharedPreferences(context).getString("applang", defaultLang)!!
    }
}
