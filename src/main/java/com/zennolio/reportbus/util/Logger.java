package com.zennolio.reportbus.util;

import android.util.Log;

/**
 * The event library's log; DEBUG follows BusDriver's debug setting.
 */
public class Logger {

    public static boolean DEBUG = false;
    public static final String TAG = "ReportBus";

    public static void i(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }
}
