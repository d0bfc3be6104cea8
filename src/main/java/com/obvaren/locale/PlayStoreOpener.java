/*
 * Opens the store listing for this app or another package, trying the market: scheme first and
 * falling back to the https page when no activity handles it.
 */
package com.obvaren.locale;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlayStoreOpener {

    public static void open(Context context) {
        openAppPage(context, context.getPackageName());
    }

    /**
     * The market: page needs a store app; without one the https page opens.
     */
    public static void openAppPage(Context context, String packageName) {
        // NEW_TASK lets a non-activity context, such as the application, start the page.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
