package org.renreria.crash;

import android.util.Log;

/**
 * The crash library's log: DEBUG and TAG follow the CrashConfig that ZDCrash.init was given.
 */
public class Logger {

    public static boolean DEBUG = false;
    public static String TAG = "CrashReport";

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }
}
