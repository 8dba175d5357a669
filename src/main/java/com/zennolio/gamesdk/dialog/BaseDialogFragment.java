package com.zennolio.gamesdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.zennolio.gamesdk.utils.XxUtils;

/**
 * A dialog with its own layout, named by getLayoutId(); initView binds its views.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected Context mContext;
    private DialogInterface.OnDismissListener onDismissListener;
    private ViewGroup.LayoutParams rootParams;

    public abstract String getLayoutId();

    public abstract void initView(View view);

    /**
     * Told when the dialog closes, however it closes.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A dialog has no container, so a parent is lent for the layout root's own width and height.
        View view = inflater.inflate(XxUtils.addRInfo(getActivity(), "layout", getLayoutId()), new FrameLayout(getActivity()), false);
        rootParams = view.getLayoutParams();
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        // The dialog's window takes the layout root's size; otherwise it wraps the widest fixed child.
        getDialog().getWindow().setLayout(rootParams.width, rootParams.height);
        super.onStart();
    }
}
