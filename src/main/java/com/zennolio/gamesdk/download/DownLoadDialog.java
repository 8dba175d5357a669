/*
 * Shows the update download's hint, progress bar and percent. When its view is made it registers a
 * listener through XxDownLoadService's static setProgressListener, and it clears that listener
 * when the view goes, so updates only reach views that still exist.
 */
package com.zennolio.gamesdk.download;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolio.gamesdk.dialog.BaseDialogFragment;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.versionupdate.service.XxDownLoadService;

/**
 * Shows the update download's progress while XxDownLoadService runs; closes when the package is
 * in and the installer opens.
 */
public class DownLoadDialog extends BaseDialogFragment {

    /**
     * Read only in initView, so it must be set before the dialog is shown.
     */
    private String textHint;

    public void setTextHint(String textHint) {
        this.textHint = textHint;
    }

    @Override
    public String getLayoutId() {
        return "xinxin_dialog_download";
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(XxUtils.addRInfo(mContext, "id", "xinxin_tv_hint"))).setText(textHint);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(XxUtils.addRInfo(mContext, "id", "xinxin_progress"));
        final TextView percentText = (TextView) view.findViewById(XxUtils.addRInfo(mContext, "id", "xinxin_tv_percent"));
        // The listener holds this dialog's views; a progress of 42 sets the bar to 42 and the text
        // to "42%".
        XxDownLoadService.setProgressListener(new XxDownLoadService.ProgressListener() {
            @Override
            public void onProgress(int percent) {
                progressBar.setProgress(percent);
                percentText.setText(percent + "%");
            }

            @Override
            public void onDone(boolean success) {
                if (success) {
                    // dismissAllowingStateLoss lets the dialog close even if the activity has
                    // already saved its state.
                    dismissAllowingStateLoss();
                } else {
                    // A failure keeps the dialog open, with the failure text in place of the
                    // percent.
                    percentText.setText("下载失败");
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the listener stops the service from updating, or keeping, views that were
        // destroyed with this dialog.
        XxDownLoadService.setProgressListener(null);
    }
}
