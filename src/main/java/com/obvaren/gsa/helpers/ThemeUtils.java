/*
 * Resolves a theme attribute against the context's current theme. It returns either a resolved
 * color or a drawable resource id, and falls back to a fixed resource when the attribute yields no
 * resource reference.
 */
package com.obvaren.gsa.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

import com.obvaren.gsa.R;

public class ThemeUtils {

    public static int getThemeColor(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[]{attr});
        // If the attribute is unset or holds an inline color instead of a resource reference,
        // colorPrimary is used.
        int color = ta.getResourceId(0, R.color.colorPrimary);
        ta.recycle();

        return ContextCompat.getColor(context, color);
    }

    public static int getThemeDrawableId(Context context, int attr) {
        Resources.Theme theme = context.getTheme();
        TypedArray ta = theme.obtainStyledAttributes(new int[]{attr});
        // Falls back to parambg when the attribute has no resource reference.
        int backgroundResId = ta.getResourceId(0, R.drawable.parambg);
        ta.recycle();

        return backgroundResId;
    }

}
