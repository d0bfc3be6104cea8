package com.google.firebase.remoteconfig;

/**
 * Stand-in for Remote Config's fetch information (small working replacement).
 */
public class FirebaseRemoteConfigInfo {

    int lastFetchStatus = 0;

    public int getLastFetchStatus() {
        return lastFetchStatus;
    }
}
