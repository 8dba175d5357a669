/*
 * Holds one prompt's title, message, button mode and click listeners, and binds them to its
 * layout's views when BaseDialogFragment inflates it. setConfig and setRightText must be called
 * before the fragment's view is made, because initView reads the fields only once.
 */
package com.zennolio.gamesdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.zennolio.gamesdk.utils.XxUtils;

/**
 * A prompt with a title, a message and one or two buttons.
 */
public class XxCommomDialog extends BaseDialogFragment {

    private String title;
    private String message;
    private boolean oneButton;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    /**
     * Null keeps the right button's label from the layout.
     */
    private String rightText;

    public void setConfig(String title, String message, boolean oneButton,
                          View.OnClickListener leftListener, View.OnClickListener rightListener) {
        this.title = title;
        this.message = message;
        this.oneButton = oneButton;
        this.leftListener = leftListener;
        this.rightListener = rightListener;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    @Override
    public String getLayoutId() {
        return "xinxin_dialog_commom";
    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(XxUtils.addRInfo(mContext, "id", "xinxin_tv_title"))).setText(title);
        ((TextView) view.findViewById(XxUtils.addRInfo(mContext, "id", "xinxin_tv_message"))).setText(message);
        TextView left = (TextView) view.findViewById(XxUtils.addRInfo(mContext, "id", "xinxin_tv_left"));
        TextView right = (TextView) view.findViewById(XxUtils.addRInfo(mContext, "id", "xinxin_tv_right"));
        // In one-button mode the left button is GONE, taking no space, and never gets its
        // listener.
        if (oneButton) {
            left.setVisibility(View.GONE);
        } else {
            left.setOnClickListener(leftListener);
        }
        if (rightText != null) {
            right.setText(rightText);
        }
        // The right button gets its listener in both modes.
        right.setOnClickListener(rightListener);
    }
}
