package com.obvaren.gsa.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class LikeUtils {
    private static final String like_clicked = "like_clicked";

    /**
     * Set Like clicked state
     */
    public static void setClickedLike(Context context){
        // commit() writes synchronously, so the flag is stored before this returns. Nothing here
        // ever clears it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(like_clicked, true).commit();
    }

    /**
     * Test whether button was liked
     * @return true if was liked
     */
    public static boolean wasLikeClicked(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(like_clicked, false);
    }
}
