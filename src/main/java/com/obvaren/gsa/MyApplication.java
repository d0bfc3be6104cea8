package com.obvaren.gsa;

import android.app.Application;
import android.provider.Settings;

/**
 * The application named in the manifest. Devices of an automated test lab ask for test ads and
 * start with the banner hidden.
 */
public class MyApplication extends Application {

    private static boolean inTestLab = false;

    @Override
    public void onCreate() {
        super.onCreate();
        inTestLab = "true".equals(Settings.System.getString(getContentResolver(), "firebase.test.lab"));
    }

    public static boolean isTestMode() {
        return BuildConfig.DEBUG || inTestLab;
    }

    public static boolean shouldHideAds() {
        return inTestLab;
    }
}
