package com.zennolio.gamesdk.utils.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zennolio.game.sdk.XXSDKContext;

public class PermissionUtil {

    /**
     * True while the app, on Android 6 or later, lacks WRITE_EXTERNAL_STORAGE, or before the SDK
     * knows its context.
     */
    public static boolean checkNeedStoragePermission() {
        Context context = XXSDKContext.getContext();
        if (context == null) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }
}
