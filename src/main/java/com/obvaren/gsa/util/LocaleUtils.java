/*
 * Switches the app's language: the code is handed to LocaleStore, made the JVM default locale, and
 * applied to the context's Resources so later lookups through them use it.
 */
package com.obvaren.gsa.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.obvaren.locale.LocaleStore;

import java.util.Locale;

public class LocaleUtils {

    public static void setLocale(Context context, String language) {
        LocaleStore.INSTANCE.setAppLanguage(context, language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
