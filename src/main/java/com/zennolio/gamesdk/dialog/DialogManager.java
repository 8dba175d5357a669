package com.zennolio.gamesdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.zennolio.game.sdk.XXSDKContext;
import com.zennolio.gamesdk.net.model.HeartArrivedBean;
import android.app.FragmentManager;
import android.content.Context;
import android.view.View;

import com.zennolio.gamesdk.callback.ClickCallback;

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

    /**
     * Shows an XxCommomDialog over context (an Activity): oneButton keeps only the right button,
     * cancelable lets back close it, cancelOnTouchOutside lets an outside tap close it too.
     * Either button closes it, then tells callback.
     */
    public void showCommonDialog(Context context, String title, String message, boolean oneButton,
                                 boolean cancelable, boolean cancelOnTouchOutside, final ClickCallback callback) {
        final XxCommomDialog dialog = new XxCommomDialog();
        dialog.setConfig(title, message, oneButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
                callback.onLeftClick();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
                callback.onRightClick();
            }
        });
        dialog.setCancelable(cancelable);
        FragmentManager manager = ((Activity) context).getFragmentManager();
        manager.beginTransaction().add(dialog, "commonDialog").commitAllowingStateLoss();
        manager.executePendingTransactions();
        dialog.getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
    }
}
