package org.renreria.crash.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class CommonUtils {

    /**
     * Brand, model, Android version and Android id in one string.
     */
    public static String getDeviceParams(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return Build.BRAND + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE + "_" + androidId;
    }
}
