/*
 * Reads typed values from the app's manifest meta-data, and falls back to an empty Bundle so a
 * lookup gives the type's default instead of failing.
 */
package com.zennolio.game.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's manifest meta-data.
 */
public class XXHttpUtils {

    /**
     * The meta-data value, 0 when absent.
     */
    public static int getIntFromMateData(Context context, String name) {
        return metaData(context).getInt(name);
    }

    /**
     * The meta-data value, false when absent.
     */
    public static boolean getBooleanFromMateData(Context context, String name) {
        return metaData(context).getBoolean(name);
    }

    /**
     * A manifest with no meta-data element and a NameNotFoundException both give a new empty
     * Bundle, so getInt then gives 0 and getBoolean gives false.
     */
    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }
}
