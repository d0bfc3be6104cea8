/*
 * Sends named events to Firebase Analytics for activity lifecycle changes, search and context menu
 * opening and closing, and category selection. Each static method builds a fresh Bundle of string
 * parameters, gets the FirebaseAnalytics instance for the given context and logs one event. No
 * state is kept between calls.
 */
package com.obvaren.gsa.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {

    /**
     * The event name depends on recreated: true logs "activity_recreate" and false logs
     * "activity_create". Both carry the activity's fully qualified class name under
     * "activity_name", so one activity class shows up under both event names.
     */
    public static void logActivityCreate(Context context, Activity createdActivity, boolean recreated) {
        Bundle params = new Bundle();
        params.putString("activity_name", createdActivity.getClass().getName());
        FirebaseAnalytics.getInstance(context).logEvent(recreated ? "activity_recreate" : "activity_create", params);
    }

    /**
     * Events that have no parameters still pass an empty Bundle rather than null.
     */
    public static void logSearchStarted(Context context) {
        Bundle params = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent("search_started", params);
    }

    public static void logSearchClosed(Context context) {
        Bundle params = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent("search_closed", params);
    }

    /**
     * Pause and resume store the class name under the key "activity", not the "activity_name" key
     * used by create events, so reports must query each key separately.
     */
    public static void logActivityPause(Context context, Activity activity) {
        Bundle params = new Bundle();
        params.putString("activity", activity.getClass().getName());
        FirebaseAnalytics.getInstance(context).logEvent("activity_pause", params);
    }

    public static void logActivityResume(Context context, Activity activity) {
        Bundle params = new Bundle();
        params.putString("activity", activity.getClass().getName());
        FirebaseAnalytics.getInstance(context).logEvent("activity_resume", params);
    }

    public static void logContextMenuOpened(Context context) {
        Bundle params = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent("context_menu_opened", params);
    }

    public static void logContextMenuClosed(Context context) {
        Bundle params = new Bundle();
        FirebaseAnalytics.getInstance(context).logEvent("context_menu_closed", params);
    }

    /**
     * Both values are stored as given, so a null locale or category name becomes a null string
     * entry.
     */
    public static void logCategorySelect(Context context, String dataLocale, String categoryName) {
        Bundle params = new Bundle();
        params.putString("data_locale", dataLocale);
        params.putString("category_name", categoryName);
        FirebaseAnalytics.getInstance(context).logEvent("category_select", params);
    }

}
