package com.zennolio.game.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The manifest's meta-data values.
 */
public class XXHttpUtils {

    /**
     * The meta-data value, 0 when absent.
     */
    public static int getIntFromMateData(Context context, String name) {
        Bundle metaData = metaData(context);
        return metaData == null ? 0 : metaData.getInt(name);
    }

    /**
     * The meta-data value, false when absent.
     */
    public static boolean getBooleanFromMateData(Context context, String name) {
        Bundle metaData = metaData(context);
        return metaData != null && metaData.getBoolean(name);
    }

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
