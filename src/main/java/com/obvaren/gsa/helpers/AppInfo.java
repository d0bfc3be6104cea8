package com.obvaren.gsa.helpers;

import android.content.Context;

import com.obvaren.gsa.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppInfo {

    /**
     * The id that the ads SDK asks for to serve test ads on this device.
     */
    public static String getTestDeviceId(Context context) {
        return DeviceUtils.getCurrentDeviceId(context);
    }

    /**
     * The current time, used in the feedback file's name and its "Date:" line.
     */
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
    }
}
