/*
 * Loads drawables by resource name or by resource id through one shared instance. Each result is
 * kept in a map for its kind of key, so repeated requests return the same Drawable object without
 * going back to resources. The context passed to the first getInstance call is the one used for
 * every later lookup.
 */
package com.obvaren.gsa.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

public class DrawableFactory {
    private static DrawableFactory instance;
    private HashMap<CharSequence, Drawable> cachedNames;
    private HashMap<Integer, Drawable> cachedIds;
    private Context mContext;

    private DrawableFactory (Context mContext){
        this.mContext = mContext;
        cachedNames = new HashMap<>();
        cachedIds = new HashMap<>();
    }

    public static DrawableFactory getInstance(Context mContext){
        if (instance == null)
            instance = new DrawableFactory(mContext);
        return instance;
    }
    @Nullable
    public Drawable getDrawable (CharSequence resourceName){
        // A name that resolves to nothing is cached as null too, so later calls return null
        // straight from the map; an unknown name gets identifier 0, and the failed load is caught
        // here.
        if (resourceName == null) return null;
        if (cachedNames.containsKey(resourceName)){
            return cachedNames.get(resourceName);
        }else {
            Resources resources = mContext.getResources();
            int iconId = resources.getIdentifier(resourceName.toString(), "drawable", mContext.getPackageName());
            Drawable result = null;
            try {result = ContextCompat.getDrawable(mContext, iconId);}catch (Exception e){}
            cachedNames.put(resourceName, result);
            return result;
        }
    }

    public Drawable getDrawable(@DrawableRes int resourceId){
        // Id 0 is never a valid resource, so it returns null without being cached.
        if (resourceId == 0) return null;
        if (cachedIds.containsKey(resourceId)){
            return cachedIds.get(resourceId);
        }else {
            Drawable result = ContextCompat.getDrawable(mContext, resourceId);
            cachedIds.put(resourceId, result);
            return result;
        }
    }
}
