package com.zennolio.gamesdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * XxCommonWebActivity's page in a dialog-styled window (the manifest gives it a dialog theme).
 */
public class XxDialogWebActivity extends XxCommonWebActivity {

    public static void startAct(Context context, String url) {
        Intent intent = new Intent(context, XxDialogWebActivity.class).putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
