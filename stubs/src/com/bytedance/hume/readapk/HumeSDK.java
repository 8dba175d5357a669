/*
 * Stand-in for the ad-attribution service's HumeSDK (ByteDance, not served here), which reads the
 * channel that the ad platform's packaging writes into the APK; no APK here carries one, so it
 * finds none.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    /**
     * The ad platform's channel in the installed APK; always null here.
     */
    public static String getChannel(Context context) {
        return null;
    }
}
