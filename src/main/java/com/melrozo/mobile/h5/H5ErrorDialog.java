/*
 * Shows a fixed-size, non-cancelable retry dialog after a page fails to load, with a static field
 * keeping the last instance so callers reuse it. Pressing retry dismisses the dialog and then
 * notifies the listener given when that instance was made. The layout and the button id are both
 * obtained through XxUtils.addRInfo.
 */
package com.melrozo.mobile.h5;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.zennolio.gamesdk.utils.XxUtils;

public class H5ErrorDialog extends Dialog {

    private static H5ErrorDialog dialog;


    private onRetryButtonClickListener listener;

    public H5ErrorDialog(Context context , onRetryButtonClickListener listener) {
        super(context);
        this.listener = listener;
        init(context);
    }

    /**
     * One instance per activity: a call from another activity makes a new dialog bound to that
     * activity and its listener; later calls from the same activity ignore theirs.
     */
    public static H5ErrorDialog getInstance(Context context , onRetryButtonClickListener listener){
        if (dialog == null || dialog.getOwnerActivity() != context)
            dialog = new H5ErrorDialog(context , listener);
        return dialog;
    }

    private void init(Context context) {
        setContentView(XxUtils.addRInfo(getContext(), "layout", "xinxin_h5_error_dialog"));

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sized from the screen: a 1080x1920 display gives an 864x768 window, 80% of the width and
        // 40% of the height.
        params.width = (int)(width * 0.8);
        params.height = (int)(height * 0.4);
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Neither back nor an outside touch closes it, so the user's only way out is the retry
        // button, and that works only when a listener was given.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        findViewById(XxUtils.addRInfo(getContext(), "id", "xinxin_h5_retry_button")).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    dismiss();
                    listener.onRetryButtonClick();
                }
            }
        });
    }

    /**
     * Called after the dialog has been dismissed.
     */
    interface onRetryButtonClickListener{
        void onRetryButtonClick();
    }
}
