package com.zennolio.advert;

import android.util.Log;

/**
 * What an advert reports to the manager while it initialises and loads; each step is logged.
 */
public class XXAdvertCallback {

    private static final String TAG = "xinxin";

    public void onInit() {
        Log.i(TAG, "advert onInit");
    }

    public void onLoad() {
        Log.i(TAG, "advert onLoad");
    }

    public void onError(int type, String msg) {
        Log.e(TAG, "advert onError:" + type + "," + msg);
    }
}
