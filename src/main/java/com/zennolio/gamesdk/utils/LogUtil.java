/*
 * Logs info and error lines under one tag; a null message logs as "null" through String.valueOf.
 */
package com.zennolio.gamesdk.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "xinxin";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
