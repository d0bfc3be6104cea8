/*
 * Caches Drawables looked up by resource name or by resource id in two maps held by a lazily
 * created, process-wide singleton. Name lookups go through Resources.getIdentifier in the app's
 * own package and remember a failed lookup as null. Id lookups load the drawable directly. Entries
 * are never removed.
 */
package com.obvaren.gsa.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

public class DrawableCache {

    private static DrawableCache instance;

    private Context context;
    private HashMap<CharSequence, Drawable> drawablesByName;
    private HashMap<Integer, Drawable> drawablesById;

    /**
     * The context from the first call is kept for every later lookup, and context arguments on
     * later calls are ignored.
     */
    public static DrawableCache getInstance(Context context) {
        if (instance == null) {
            instance = new DrawableCache(context);
        }
        return instance;
    }

    private DrawableCache(Context context) {
        this.context = context;
        this.drawablesByName = new HashMap();
        this.drawablesById = new HashMap();
    }

    public Drawable getDrawable(CharSequence iconName) {
        if (iconName == null) {
            return null;
        }
        // The code uses containsKey rather than a null check, so a name already cached as null
        // returns null without repeating the lookup.
        if (this.drawablesByName.containsKey(iconName)) {
            return this.drawablesByName.get(iconName);
        }

        int drawableId = this.context.getResources().getIdentifier(iconName.toString(), "drawable", this.context.getPackageName());

        Drawable drawable = null;
        // An unknown name yields id 0, which makes getDrawable throw. The catch leaves drawable as
        // null, and that null is then cached.
        try {
            drawable = ContextCompat.getDrawable(this.context, drawableId);
        } catch (Exception e) {

        }
        this.drawablesByName.put(iconName, drawable);

        return drawable;
    }

    public Drawable getDrawableById(int drawableId) {
        // Id 0 is never a valid resource, so it returns null without touching the cache.
        if (drawableId == 0) {
            return null;
        }
        if (this.drawablesById.containsKey(drawableId)) {
            return this.drawablesById.get(drawableId);
        }

        Drawable drawable = ContextCompat.getDrawable(this.context, drawableId);
        this.drawablesById.put(drawableId, drawable);

        return drawable;
    }
}
