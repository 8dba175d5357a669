/*
 * Keeps at most one loading dialog in a static field: showing while one is visible does nothing,
 * and cancelling dismisses it and forgets it.
 */
package com.zennolio.gamesdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.zennolio.gamesdk.utils.XxUtils;

/**
 * The one loading dialog shown while something is on its way.
 */
public class XxLoadingDialog {

    private static Dialog loadingDialog;

    public static void showDialogForLoading(Activity activity) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = new Dialog(activity);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(XxUtils.addRInfo(activity, "layout", "xinxin_dialog_loading"));
        // Not cancelable, so back does not close it; only cancelDialogForLoading does.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void cancelDialogForLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field lets the next show build a new dialog on whatever activity it is
            // given.
            loadingDialog = null;
        }
    }
}
