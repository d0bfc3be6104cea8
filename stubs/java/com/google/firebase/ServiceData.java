package com.google.firebase;

import java.io.File;

/**
 * Stand-in support: the folder that plays the Firebase servers on this machine. The system
 * property "gsa.stubs.data" names it (default stubs/data). When it is missing, the services are
 * out of reach.
 */
public final class ServiceData {

    public static File folder() {
        return new File(System.getProperty("gsa.stubs.data", "stubs/data"));
    }

    public static boolean reachable() {
        return folder().isDirectory();
    }
}
