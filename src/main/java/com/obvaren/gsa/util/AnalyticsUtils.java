/*
 * Sends named Firebase Analytics events for app actions: category picks, activity create or
 * recreate, pause and resume, search opening and closing, and context menu opening and closing.
 * Each static method builds a fresh Bundle of parameters and logs it through the FirebaseAnalytics
 * instance for the given context, and no state is kept between calls.
 */
package com.obvaren.gsa.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtils{
    /**
     * Logs the chosen category together with the locale of its data, under the keys data_locale
     * and category_name.
     */
    public static void logCategorySelect(Context context, String dataLocale, String categoryName){
        Bundle bundle = new Bundle();
        bundle.putString("data_locale", dataLocale);
        bundle.putString("category_name", categoryName);
        FirebaseAnalytics.getInstance(context).logEvent("category_select", bundle);
    }

    /**
     * The flag picks the event name, so a recreated activity counts as activity_recreate rather
     * than activity_create; the fully qualified class name goes under activity_name, while the
     * pause and resume events use the key activity.
     */
    public static void logActivityCreated(Context context, @NonNull Activity activity, boolean isrecreated){
        Bundle bundle = new Bundle();
        bundle.putString("activity_name", activity.getClass().getName());
        FirebaseAnalytics.getInstance(context).logEvent(isrecreated ? "activity_recreate" : "activity_create", bundle);
    }

    public static void logSearchStarted(Context context){
        // Events without parameters still pass an empty Bundle.
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent("search_started", bundle);
    }

    public static void logSearchClosed(Context context){
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent("search_closed", bundle);
    }

    public static void logActivityPaused(Context context, Activity activity){
        Bundle bundle = new Bundle();
        bundle.putString("activity", activity.getClass().getName());
        FirebaseAnalytics.getInstance(context).logEvent("activity_pause", bundle);
    }

    public static void logActivityResumed(Context context, Activity activity){
        Bundle bundle = new Bundle();
        bundle.putString("activity", activity.getClass().getName());
        FirebaseAnalytics.getInstance(context).logEvent("activity_resume", bundle);
    }

    public static void logContextMenuOpened(Context context){
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent("context_menu_opened", bundle);
    }

    public static void logContextMenuClosed(Context context){
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent("context_menu_closed", bundle);
    }
}
