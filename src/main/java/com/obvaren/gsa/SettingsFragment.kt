/*
 * Builds the settings screen from three preference resources and fills two language lists. One is
 * the data language, offered from LanguageSet; the other is the interface language, limited to
 * locales whose strings are actually translated. onAttach must run first, because the context it
 * stores is needed by the language setup and by the change handler. Language picks are saved
 * through LocaleStore. Any real change ends the hosting activity with a "restart" flag in its
 * result, while help ends it with a "show_help" flag.
 */
package com.obvaren.gsa

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.obvaren.gsa.helpers.AssistantLauncher
import com.obvaren.locale.LocaleStore
import java.util.Locale

@Suppress("NAME_SHADOWING")
class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener {
    /**
     * Set in onAttach; while it is null, language setup is skipped and every change is rejected.
     */
    private var mContext: Context? = null

    private lateinit var mLngSelect: ListPreference
    private lateinit var appLangSelect: ListPreference
    private var voiceSettingsPref: Preference? = null

    /**
     * Returns sorted language codes that have their own translation, plus "en", for the
     * interface-language list; gives an empty array without an activity or context.
     */
    private fun getTranslatedLanguages(): Array<String> {
        val activity = activity ?: return emptyArray()
        val context = mContext ?: return emptyArray()

        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)

        val languages = ArrayList<String>()

        val locales = context.resources.assets.locales
        val configuration = Configuration(context.resources.configuration)

        // Each asset locale resolves R.string.all once in that locale and once with an empty
        // locale; equal strings mean no translation, so that language is hidden. A language
        // already added is not added again.
        for (locale in locales) {
            configuration.locale = Locale(locale)

            // Test, if there is a custom translation for the application
            // This is needed to hide texts, that are not translated
            val testLang = Resources(context.assets, metrics, configuration).getString(R.string.all)
            configuration.locale = Locale("")
            val testEn = Resources(context.assets, metrics, configuration).getString(R.string.all)

            val lang = Locale(locale).language
            if (testLang == testEn || languages.contains(lang)) {
                continue
            }
            languages.add(lang)
        }
        // The test resources share the context's asset manager, so its own configuration is put back.
        context.resources.updateConfiguration(context.resources.configuration, context.resources.displayMetrics)

        // The base strings count as English, so "en" is added without the translation test.
        languages.add("en")
        languages.sort()

        return languages.toTypedArray()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.settings)
        addPreferencesFromResource(R.xml.assistant_settings)
        addPreferencesFromResource(R.xml.other_settings)

        // The casts throw if either key is missing from the merged resources or is not a list
        // preference; both must be assigned before setupLanguagePreferences runs.
        this.mLngSelect = findPreference<Preference>("lang") as ListPreference
        this.appLangSelect = findPreference<Preference>("app_language") as ListPreference
        this.voiceSettingsPref = findPreference("okgooglevoicesettings")

        setupLanguagePreferences()
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        // Handled keys return true so the click is consumed; any other key goes to the default
        // handling.
        when (preference?.key) {
            "feedback" -> {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "message/rfc822"
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                intent.putExtra(Intent.EXTRA_SUBJECT, "OK Google Commands Feedback")
                this.activity?.startActivity(Intent.createChooser(intent, "Select Gmail or other email app!"))

                return true
            }
            "help" -> {
                // The show_help flag tells this result apart from the restart result set in
                // restartActivity.
                val intent = Intent()
                intent.putExtra("show_help", true)
                this.activity?.setResult(Activity.RESULT_OK, intent)
                this.activity?.finish()

                return true
            }
            "privacy_policy" -> {
                val i = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.privacy_policy_url))
                )
                this.activity?.startActivity(i)

                return true
            }
            "okgooglevoicesettings" -> {
                AssistantLauncher.openAssistantSettings(this.activity as Activity?)

                return true
            }
        }

        return super.onPreferenceTreeClick(preference)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        this.mContext = context
    }

    fun setupLanguagePreferences() {
        val context = this.mContext ?: return

        val languageSet = LanguageSet.loadFromDisk(context)
        val langs = languageSet.getLanguages()
        // Keys and values are filled in the same pass over the map, so index i pairs a code with
        // its name.
        val keys = arrayOfNulls<CharSequence>(langs.size)
        val values = arrayOfNulls<CharSequence>(langs.size)
        var i = 0
        for (key in langs.keys) {
            keys[i] = key
            values[i] = langs[key]
            i++
        }
        // Preselects the stored data locale only if LanguageSet offers it, otherwise "en"; a
        // stored "xx" missing from the set gives "en".
        var defaultValue = if (langs.containsKey(LocaleStore.getDataLocale(context))) LocaleStore.getDataLocale(context) else "en"
        val defaultValueString = langs[defaultValue]
        this.mLngSelect.entries = values
        this.mLngSelect.entryValues = keys
        this.mLngSelect.value = defaultValue
        this.mLngSelect.summary = defaultValueString
        this.mLngSelect.onPreferenceChangeListener = this

        val appLanguages = getTranslatedLanguages()
        this.appLangSelect.entries = toDisplayNames(appLanguages)
        this.appLangSelect.entryValues = appLanguages
        // The stored app language defaults to the device language, so it may not match any listed
        // entry.
        defaultValue = LocaleStore.getAppLanguage(context)
        this.appLangSelect.value = defaultValue
        // The summary names the language in itself, so "de" shows "Deutsch".
        val summaryLocale = Locale(LocaleStore.getAppLanguage(context))
        this.appLangSelect.summary = capitalize(summaryLocale.getDisplayLanguage(summaryLocale))
        this.appLangSelect.onPreferenceChangeListener = this
    }

    /**
     * Finishes the hosting activity with RESULT_OK and a restart flag in the result; does nothing
     * if the fragment has no activity.
     */
    fun restartActivity() {
        val intent = Intent()
        intent.putExtra("restart", true)
        this.activity?.setResult(Activity.RESULT_OK, intent)
        this.activity?.finish()
    }

    /**
     * Maps each code to its language name written in that language and capitalized, so "fr" gives
     * "Français".
     */
    private fun toDisplayNames(langCodes: Array<String>): Array<String> {
        return Array(langCodes.size) { i ->
            val current = Locale(langCodes[i])
            capitalize(current.getDisplayLanguage(current))
        }
    }

    /**
     * Only the first character is upper-cased, using the default locale; null or empty input gives
     * "".
     */
    private fun capitalize(str: String?): String {
        if (str == null || str.isEmpty()) {
            return ""
        }
        return str.substring(0, 1).uppercase(Locale.getDefault()) + str.substring(1)
    }

    /**
     * Returning true lets the list store the picked value; returning false leaves the list
     * unchanged.
     */
    override fun onPreferenceChange(pref: Preference, newValue: Any): Boolean {
        val context = this.mContext ?: return false
        if (pref === mLngSelect) {
            val newLanguage = newValue as String
            // Saving and restarting happen only when the pick differs from the stored value, so
            // picking the current language only refreshes the summary.
            if (newLanguage != LocaleStore.getDataLocale(context)) {
                LocaleStore.setDataLocale(context, newLanguage)

                //Data language changed -> Force restart
                restartActivity()
            }

            this.mLngSelect.summary = capitalize(LanguageSet.displayNameOf(newLanguage))
            return true
        } else if (pref === appLangSelect) {
            // This branch ends in false, so the list does not store the value itself; LocaleStore
            // holds it under its own key.
            val newLanguage = newValue as String
            if (newLanguage != LocaleStore.getAppLanguage(context)) {
                LocaleStore.setAppLanguage(context, newLanguage)

                //Language changed -> Force restart
                restartActivity()
            }

            // Unlike toDisplayNames, this names the language in the default locale.
            this.appLangSelect.summary = capitalize(Locale(newLanguage).displayLanguage)
        }
        return false
    }
}
