/*
 * Starts the assistant app or its settings screen through intents whose action, package and class
 * come from string resources, and keeps a usage count in the default shared preferences. Both
 * launch methods expand a class name that starts with a dot against the package and set an
 * explicit component only when a class is given. When the start fails, they show a toast and call
 * PlayStoreOpener.openAppPage.
 */
package com.obvaren.gsa.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.obvaren.gsa.R;
import com.obvaren.locale.PlayStoreOpener;

public class AssistantLauncher {

    public static void launchAssistant(Context context) {
        String packageName = context.getString(R.string.assistant_package_name);
        String action = context.getString(R.string.assistant_intent_action_name);

        // A class name starting with "." is relative to the assistant package
        String className = context.getString(R.string.assistant_class_name);
        if (className.startsWith(".")) {
            className = packageName + className;
        }

        // NEW_TASK is needed because the caller may pass a non-activity context, such as the
        // application context, which cannot start an activity without it.
        Intent intent = new Intent(action).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);

        // An empty class name leaves only the package set, so the action is resolved among that
        // package's activities. For example, package "a.b" with class ".Main" becomes the
        // component a.b/a.b.Main.
        if (!className.isEmpty()) {
            intent.setClassName(packageName, className);
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.pls_install_assistant, Toast.LENGTH_LONG)
                    .show();
            // This fallback passes the assistant_play_store_package resource, which can differ
            // from the package the intent targets.
            PlayStoreOpener.openAppPage(context, context.getString(R.string.assistant_play_store_package));
        }
    }

    public static void openAssistantSettings(Activity activity) {
        String action = activity.getString(R.string.assistant_settings_action);
        String assistantPackageName = activity.getString(R.string.assistant_package_name);
        String assistantSettingsClass = activity.getString(R.string.assistant_settings_class);
        if (assistantSettingsClass.startsWith(".")) {
            assistantSettingsClass = assistantPackageName + assistantSettingsClass;
        }

        Intent intent = new Intent(action);
        intent.setPackage(assistantPackageName);
        if (!assistantSettingsClass.isEmpty()) {
            intent.setClassName(assistantPackageName, assistantSettingsClass);
        }

        // Here any exception, not only ActivityNotFoundException, leads to the install prompt, and
        // openAppPage gets assistant_package_name.
        try {
            activity.startActivity(intent);
        } catch (Exception nfe) {
            Toast.makeText(activity.getApplicationContext(), R.string.pls_install_assistant,
                    Toast.LENGTH_LONG).show();

            PlayStoreOpener.openAppPage(activity, assistantPackageName);
        }
    }

    /**
     * Settings count as available whenever the action resource is non-empty. No check is made that
     * any activity handles that action.
     */
    public static boolean hasAssistantSettings(Context context) {
        String action = context.getString(R.string.assistant_settings_action);
        return !action.isEmpty();
    }

    public static int getOkGoogleCount(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c)
                .getInt("ok_google_count", 0);
    }

    /**
     * The count starts from 0 when the key is absent. Because apply() updates the in-memory
     * preferences at once, a getOkGoogleCount call right after sees the new value even before the
     * write reaches disk.
     */
    public static void incrementOkGoogleCount(Context c) {
        int count = PreferenceManager.getDefaultSharedPreferences(c)
                .getInt("ok_google_count", 0);

        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putInt("ok_google_count", count + 1).apply();
    }
}
