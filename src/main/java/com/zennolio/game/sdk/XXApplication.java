package com.zennolio.game.sdk;

import android.app.Application;

import com.zennolio.logreport.LogReportUtils;

/**
 * The SDK's Application, named in the manifest: resources and preferences are reachable before any
 * SDK call.
 */
public class XXApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        XXSDKContext.setContext(this);
        LogReportUtils.getDefault().initDataReport(this);
    }
}
