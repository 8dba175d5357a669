package com.zennolio.gamesdk.utils;

import android.content.Context;

import com.zennolio.game.sdk.XXSDKContext;

public class XxUtils {

    /**
     * The id of the resource of this type and name in the app's package, 0 when there is none.
     */
    public static int addRInfo(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int addRInfo(String type, String name) {
        return addRInfo(XXSDKContext.getContext(), type, name);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
