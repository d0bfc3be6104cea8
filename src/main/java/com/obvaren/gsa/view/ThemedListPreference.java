/*
 * A ListPreference whose context is replaced by one themed to match the app's day or night mode,
 * so callers asking the preference for its context get that theme.
 */
package com.obvaren.gsa.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import androidx.preference.ListPreference;

import com.obvaren.gsa.R;
import com.obvaren.gsa.helpers.ThemeManager;

public class ThemedListPreference extends ListPreference
{
    private static int[] themeAttrs = new int[] {
                    android.R.attr.theme
    };

    /**
     * Built once in the constructor, so this instance keeps the theme chosen at creation even if
     * the mode changes later.
     */
    private ContextThemeWrapper themeWrapper;

    public ThemedListPreference(Context context)
    {
        this(context,
                        null);
    }

    public ThemedListPreference(Context context,
                    AttributeSet attrs)
    {
        super(context,
                        attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                        themeAttrs);

        // The dark theme is chosen only when ThemeManager reports night mode; any other mode gets
        // the light BaseTheme.
        boolean isDark = ThemeManager.INSTANCE.getMode(context) == ThemeManager.DisplayMode.NightMode.INSTANCE;

        themeWrapper = new ContextThemeWrapper(context,
                        isDark ? R.style.BaseTheme_Dark : R.style.BaseTheme);

        typedArray.recycle();
    }

    // Hands out the context wrapped in the app's current theme.
    @Override
    public Context getContext()
    {
        return themeWrapper;
    }
}
