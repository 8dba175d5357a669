package com.zennolio.game.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * The SDK's application context, set by XXApplication, and the activity in front, set by XxAPI.
 */
public class XXSDKContext {

    private static Context context;
    private static Activity currentActivity;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        XXSDKContext.context = context.getApplicationContext();
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
