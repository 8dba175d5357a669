package com.zennolio.gamesdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.zennolio.game.sdk.XXSDKContext;
import com.zennolio.gamesdk.net.model.HeartArrivedBean;

/**
 * The SDK's prompts, shown over the activity in front.
 */
public class DialogManager {

    private static DialogManager instance;

    public static DialogManager getDefault() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * The anti-indulgence prompt with the heartbeat's text.
     */
    public void showPreventIndulgenceTipsDialog(final HeartArrivedBean bean) {
        final Activity activity = XXSDKContext.getCurrentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("防沉迷提示")
                        .setMessage(bean.getInfo().getSm_tip())
                        .setCancelable(false)
                        .setPositiveButton("确定", null)
                        .show();
            }
        });
    }
}
