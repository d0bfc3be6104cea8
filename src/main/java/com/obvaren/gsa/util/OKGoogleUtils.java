/*
 * Opens the Google app's voice assistant or its hotword settings. When the Google app can't take
 * the request, it shows an install prompt and sends the user to the app's store page. It also
 * keeps a persistent counter in default shared preferences under ok_google_count.
 */
package com.obvaren.gsa.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.obvaren.gsa.R;

public class OKGoogleUtils {
    private static final String KEY_OKGOOGLECOUNT = "ok_google_count";
    /**
     * Open Google recognition
     * @return true if success
     */
    public static boolean initiateVoiceSearch(Context context) {
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity; setting
            // the package limits the intent to the Google app, so if that app is absent,
            // ActivityNotFoundException is raised.
            Intent i = new Intent("android.intent.action.VOICE_ASSIST").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String packageGoogleSearch = "com.google.android.googlequicksearchbox";

            i.setPackage(packageGoogleSearch);

            context.startActivity(i);
            return true;
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(context, R.string.plsinstallgoogle, Toast.LENGTH_LONG).show();
            String packageGoogleSearch = "com.google.android.googlequicksearchbox";
            // Fallback order: the market scheme first, then the Play Store web page if nothing
            // handles it, and a second toast if both fail; the method still returns false because
            // voice search itself did not start.
            try {
                try {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageGoogleSearch)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException anfe2) {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageGoogleSearch)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }catch (Exception e){
                Toast.makeText(context, R.string.plsinstallgoogle, Toast.LENGTH_LONG).show();
            }
            return false;
        }
    }

    /**
     * Open settings of Google recognition
     */
    public static void openRecognitionSettings(Activity context) {
        // Takes an Activity, so these intents start without the new-task flag; any Exception, not
        // only a missing activity, leads to the same store-page fallback.
        try {
            Intent intent = new Intent("com.google.android.googlequicksearchbox.action.HOTWORD_DETECTION_SETTINGS");
            String packageGoogleSearch = "com.google.android.googlequicksearchbox";

            intent.setPackage(packageGoogleSearch);

            context.startActivity(intent);
        } catch (Exception anfe) {
            Toast.makeText(context.getApplicationContext(), R.string.plsinstallgoogle, Toast.LENGTH_LONG).show();
            String packageGoogleSearch = "com.google.android.googlequicksearchbox";
            try {
                try {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageGoogleSearch)));
                } catch (ActivityNotFoundException anfe2) {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageGoogleSearch)));
                }
            }catch (Exception e){
                Toast.makeText(context.getApplicationContext(), R.string.plsinstallgoogle, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Get the stored OK Google counter
     * @return counter value
     */
    public static int getOKGoogleCount (Context context){
        // Returns 0 until incrementOKGoogleCount has run at least once.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_OKGOOGLECOUNT, 0);
    }

    /**
     * Increment the stored OK Google counter
     */
    public static void incrementOKGoogleCount(Context context){
        int count = PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_OKGOOGLECOUNT, 0);
        // Reads the stored value (0 when absent) and writes it back plus one with a synchronous
        // commit, so a stored 3 becomes 4.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_OKGOOGLECOUNT, count+=1).commit();
    }
}
