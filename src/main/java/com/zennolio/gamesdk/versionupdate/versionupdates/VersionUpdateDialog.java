/*
 * Shows an app-update prompt and, on confirm, starts the update by one of three routes chosen from
 * its arguments and a boolean read through XXHttpUtils. The first route loads a named class by
 * reflection and calls its update(Activity) method. The second opens DOWNLOADPATH in a browser
 * when DOWNLOADTYPE is "1". Otherwise the third starts XxDownLoadService, adding a DownLoadDialog
 * first for update types "2" and "3". Update type "3" hides every close control, and
 * setCancelable(false) blocks the other ways to dismiss it.
 */
package com.zennolio.gamesdk.versionupdate.versionupdates;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolio.game.sdk.utils.XXHttpUtils;
import com.zennolio.gamesdk.callback.ClickCallback;
import com.zennolio.gamesdk.dialog.BaseDialogFragment;
import com.zennolio.gamesdk.dialog.DialogManager;
import com.zennolio.gamesdk.download.DownLoadDialog;
import com.zennolio.gamesdk.utils.LogUtil;
import com.zennolio.gamesdk.utils.XxUtils;
import com.zennolio.gamesdk.versionupdate.service.XxDownLoadService;

import java.lang.reflect.Method;

/**
 * Behaviour is driven only by the arguments Bundle, so the caller must set these keys before the
 * fragment is shown.
 */
public class VersionUpdateDialog extends BaseDialogFragment {
    public static final String UPDATETYPE = "UpdateType";
    public static final String UPDATETIP = "UpdateTip";
    public static final String DOWNLOADTYPE = "downloadType";
    public static final String DOWNLOADPATH = "downloadPath";
    public static final String VERSIONNAME = "versionName";
    private TextView xinxin_tv_cancel;
    private TextView xinxin_tv_confirm;
    private TextView xinxin_tv_version_note;
    private TextView xinxin_tv_version_upgrade;
    private ImageView xinxin_iv_close_dia;


    @Override
    public String getLayoutId() {
        return "xinxin_view_versionundate";
    }

    @Override
    public void initView(View view) {
        // Back presses and outside touches are ignored, so only the cancel, close and confirm
        // paths can dismiss the dialog.
        setCancelable(false);
        xinxin_tv_version_upgrade = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_version_upgrade"));
        xinxin_tv_version_note = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_version_note"));
        // The browser-link note is hidden by default and only made visible below when DOWNLOADTYPE
        // is not "1".
        xinxin_tv_version_note.setVisibility(View.GONE);
        xinxin_tv_version_upgrade.setText(getArguments().getString(UPDATETIP));
        try {
            // If DOWNLOADTYPE is absent, equals on null throws, the catch logs it, and the note
            // simply stays hidden.
            if (!getArguments().getString(DOWNLOADTYPE).equals("1")) {
                String clickString = "注意:部分机型如无法下载,请点击此链接到浏览器下载";
                SpannableString spannableString = new SpannableString(clickString);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getArguments().getString(DOWNLOADPATH)));
                        mContext.startActivity(intent);
                    }
                }, 16, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                xinxin_tv_version_note.setText(spannableString);
                // A ClickableSpan receives taps only when the TextView has LinkMovementMethod.
                xinxin_tv_version_note.setMovementMethod(LinkMovementMethod.getInstance());
                xinxin_tv_version_note.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
            e.printStackTrace();
        }

        xinxin_tv_confirm = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_confirm"));
        xinxin_tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When this flag is set, the argument-based routes below are skipped entirely.
                    if (XXHttpUtils.getBooleanFromMateData(getContext(), "taptap_update")) {//启动taptap更新
                        try {
                            Class<?> clazz = Class.forName("com.zennolio.taptap.TaptapUpdateManager");

                            Object tapManager = clazz.newInstance();

                            Method method = tapManager.getClass().getDeclaredMethod(
                                    "update", Activity.class);
                            method.setAccessible(true);
                            method.invoke(tapManager, getActivity());

                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else {
                        if (getArguments().getString(DOWNLOADTYPE).equals("1")) {
                            openBrowser();
                            // For type "3" the dialog remains on screen after the browser opens,
                            // so confirm can be tapped again.
                            if (!getArguments().getString(UPDATETYPE).equals("3")) {
                                dismissAllowingStateLoss();
                            }
                        } else {
                            // The in-app download path dismisses for every update type, including
                            // "3".
                            startDownload();
                            dismissAllowingStateLoss();
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        xinxin_tv_cancel = (TextView) view.findViewById(XxUtils.addRInfo("id", "xinxin_tv_cancel"));
        xinxin_tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        xinxin_iv_close_dia = (ImageView) view.findViewById(XxUtils.addRInfo("id", "xinxin_iv_close_dia"));
        xinxin_iv_close_dia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // UPDATETYPE must be present: this check is outside any try block, so a missing value
        // makes initView throw.
        if (getArguments().getString(UPDATETYPE).equals("3")) {
            xinxin_iv_close_dia.setVisibility(View.GONE);
            xinxin_tv_cancel.setVisibility(View.GONE);
        }
    }


    private void openBrowser() {
        try {
            Intent intent = new Intent();
            //指定动作
            intent.setAction(Intent.ACTION_VIEW);
            //设置意图的数据,一般进行网络资源定位符(URI),也可给内容提供者(content://)设置数据
            intent.setData(Uri.parse(getArguments().getString(DOWNLOADPATH)));
            // If no app can handle the URI, startActivity throws, and the catch prevents the tip
            // dialog from being shown.
            mContext.startActivity(intent);

            // The tip is shown only after the browser launch returned, and both callbacks do
            // nothing.
            DialogManager.getDefault().showCommonDialog(mContext, "温馨提示", "游戏更新包已为您安排下载中，可在手机浏览器的下载管理或顶部状态栏中查看下载进度。下载完成后，点击安装包即可。", true, false, false, new ClickCallback() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onRightClick() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startDownload() {
        String downloadTaskType = getArguments().getString(UPDATETYPE);
        // Types "2" and "3" get an on-screen progress dialog that carries the same tip text; any
        // other type starts the service without one.
        if (downloadTaskType != null
                && (downloadTaskType.equals("2") || downloadTaskType.equals("3"))) {
            DownLoadDialog downLoadDialog = new DownLoadDialog();
            downLoadDialog.setTextHint(getArguments().getString(UPDATETIP));
            if (!downLoadDialog.isAdded() && !downLoadDialog.isVisible() && !downLoadDialog.isRemoving()) {
                // commitAllowingStateLoss lets the progress dialog be added even after the host
                // state has been saved, at the cost of losing it on restore.
                getFragmentManager().beginTransaction()
                        .add(downLoadDialog, "downLoadDialog")
                        .commitAllowingStateLoss();
            }
        }
        Intent intent = new Intent(mContext, XxDownLoadService.class);
        // The service receives the download URL under the key "downloadTaskId", not as a separate
        // path extra.
        intent.putExtra("downloadTaskId", getArguments().getString(DOWNLOADPATH));
        intent.putExtra("downloadTaskType", getArguments().getString(UPDATETYPE));
        mContext.startService(intent);

    }


}
