/*
 * Builds a context whose resources resolve in a chosen language by copying the current
 * configuration, setting its locale and wrapping the configuration context derived from it.
 */
package com.obvaren.gsa.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleWrapper {

    /**
     * Gives a context whose resources and configuration use the given language.
     */
    public static ContextWrapper wrap(Context context, String language) {
        // Working on a copy leaves the caller's own configuration unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
