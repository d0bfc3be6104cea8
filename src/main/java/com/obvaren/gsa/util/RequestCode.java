package com.obvaren.gsa.util;

/**
 * Request codes for startActivityForResult
 */
public class RequestCode {
    /**
     * The result handler matches on this value, so it must differ from other request codes.
     */
    public static final int SettingsActivityRequest = 1333;
}
