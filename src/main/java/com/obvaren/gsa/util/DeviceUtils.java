/*
 * Derives a device identifier by hashing the platform's ANDROID_ID setting with MD5 and writing
 * the digest as upper-case hexadecimal.
 */
package com.obvaren.gsa.util;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtils {
	/**
	 * Get device ID (upper-case MD5 of ANDROID_ID)
	 */
	public static String getCurrentDeviceId(Context mContext){
        String s = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return md5(s).toUpperCase();
    }
	/**
	 * Get MD5 from string
	 */
    private static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
 
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            // Each digest byte becomes two hex digits: masking with 0xFF turns the signed byte
            // into 0 to 255, and short results get padded, so byte 10 gives "a" then "0a" and byte
            // -1 gives "ff"; a 16-byte MD5 digest yields 32 characters.
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
 
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
