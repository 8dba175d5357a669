/*
 * Runs the SDK's flow for the game activity. initSDK stores the activity and the game's callback,
 * reads the app id, key and channel from the manifest, and posts init. login shows an account
 * dialog; on success the session is stored in XxBaseInfo.gSessionObj, the game is told, and the
 * login config loads before the float ball appears. pay posts an order, then asks once for its
 * status, and turns the outcome into code 10 or 11 through XXSDK.onResult. initSDK must run first,
 * because it sets the callback, the app id and mActivity that the other calls read.
 */
package com.zennolio.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.xx.sdk.BuildConfig;
import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXSDK;
import com.zennolio.game.sdk.XXSDKContext;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.game.sdk.verify.XxUser;
import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.floatView.FloatView;
import com.zennolio.gamesdk.net.http.Callback;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.ConfigBean;
import com.zennolio.gamesdk.net.model.LoginConfigBean;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.model.OrderBean;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.statistics.util.ToastUtils;
import com.zennolio.gamesdk.utils.DataUtil;
import com.zennolio.gamesdk.utils.LogUtil;
import com.zennolio.gamesdk.utils.SPUtils;
import com.zennolio.gamesdk.utils.ServicesUtil;
import com.zennolio.logreport.LogReportUtils;
import com.zennolio.skin.redpacket.bean.UserData;

import org.json.JSONException;
import org.json.JSONObject;
import com.zennolio.gamesdk.versionupdate.versionupdates.VersionUpdateDialog;
import com.zennolio.gamesdk.utils.XxUtils;

/**
 * The SDK's entry for the game: init, login, pay, role data, exit, and the activity's lifecycle.
 */
public class XxAPI {

    private static XxAPI instance;
    /**
     * Set only by initSDK, and put back as XXSDKContext's current activity by onStart and
     * onResume, so it stays null until init.
     */
    private Activity mActivity;
    /**
     * The last login dialog built; login checks it to keep only one on screen, and onLoginSuccess
     * dismisses it.
     */
    private AlertDialog loginDialog;

    public static XxAPI getInstance() {
        if (instance == null) {
            instance = new XxAPI();
        }
        return instance;
    }

    /**
     * Posts init; the answer goes to DataUtil and the game hears 1 (after the update prompt when the
     * answer carries an update), or 2 when there is no answer or an error answer.
     */
    public void initSDK(final Activity activity, Bundle savedInstanceState, XxSDKCallBack callBack) {
        mActivity = activity;
        // Recorded before the request, so readers of the current activity, such as
        // XinxinUser.logout, have one while init is still pending.
        XXSDKContext.setCurrentActivity(activity);
        // Registered before posting, because XXSDK.onResult drops every result while no callback
        // is set, and init's answer would be lost.
        XXSDK.getInstance().setSDKCallBack(callBack);
        // The app id is sent again with the login, register and order requests, so those calls
        // depend on init having run.
        XxBaseInfo.gAppId = CommonFunctionUtils.getMetaData(activity, "XINXIN_APPID");
        XxBaseInfo.gAppKey = CommonFunctionUtils.getMetaData(activity, "XINXIN_APPKEY");
        XxBaseInfo.gChannelId = CommonFunctionUtils.getCid(activity);
        // The build flavor name, the same value XxConnectSDK compares with "xinxin".
        XxBaseInfo.gXinxinLogo = BuildConfig.FLAVOR_NAME;
        LogReportUtils.getDefault().onCreateReport(activity, savedInstanceState);
        XxHttpUtils.getInstance().post()
                .url(BaseService.getInstance().INIT())
                .addParams("appid", XxBaseInfo.gAppId)
                .addParams("agent_id", CommonFunctionUtils.getAgentId(activity))
                .addParams("site_id", CommonFunctionUtils.getSiteId(activity))
                .build()
                .execute(new Callback<ConfigBean>(ConfigBean.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        // The request's failure path ends init with code 2 and passes on the
                        // failure message.
                        XXSDK.getInstance().onResult(2, msg);
                    }

                    @Override
                    protected void onNext(ConfigBean data) {
                        // The server's ret field decides the outcome: any value but 1 is an init
                        // failure, e.g. ret 0 reports code 2 with the server's msg.
                        if (data.getRet() != 1) {
                            XXSDK.getInstance().onResult(2, data.getMsg());
                            return;
                        }
                        // Stored before the update check, so later readers of the init config,
                        // such as Util.getUrl's game address, find it whichever path follows.
                        DataUtil.getInstance().setInitConfig(data);
                        // The session report only logs a JSONException, and init goes on.
                        try {
                            LogReportUtils.getDefault().onReport("SDK_SESSION_SWITCH", new JSONObject()
                                    .put("SDK_SESSION_TIME", data.getSessionTime())
                                    .put("SDK_SESSION_SWITCH", data.getSessionSwitch()));
                        } catch (JSONException e) {
                            LogUtil.e(e.getMessage());
                        }
                        // A null or empty update type skips the prompt, and success is reported at
                        // once at the end.
                        if (!TextUtils.isEmpty(data.getUpdateType())) {
                            // An update: a forced one ("3") holds init; closing any other goes on.
                            Bundle args = new Bundle();
                            args.putString(VersionUpdateDialog.UPDATETYPE, data.getUpdateType());
                            args.putString(VersionUpdateDialog.UPDATETIP, data.getUpdateTip());
                            args.putString(VersionUpdateDialog.DOWNLOADTYPE, data.getDownloadType());
                            args.putString(VersionUpdateDialog.DOWNLOADPATH, data.getDownloadPath());
                            args.putString(VersionUpdateDialog.VERSIONNAME, data.getVersionName());
                            VersionUpdateDialog dialog = new VersionUpdateDialog();
                            dialog.setArguments(args);
                            // Only prompts that are not forced get a dismiss listener, so code 1
                            // reaches the game when the user closes the dialog, not when it
                            // appears.
                            if (!"3".equals(data.getUpdateType())) {
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface d) {
                                        XXSDK.getInstance().onResult(1, "init success");
                                    }
                                });
                            }
                            // commitAllowingStateLoss lets the dialog be added even if the
                            // activity has already saved its state by the time the answer arrives.
                            activity.getFragmentManager().beginTransaction()
                                    .add(dialog, "versionUpdateDialog").commitAllowingStateLoss();
                            // Returns here so success is not reported twice; for the dialog path
                            // the dismiss listener carries the result.
                            return;
                        }
                        XXSDK.getInstance().onResult(1, "init success");
                    }
                });
    }

    /**
     * Shows the login dialog (one at a time): account and password, then login or register.
     */
    public void login(final Activity activity) {
        // A second login call while the dialog is visible does nothing; once the dialog has been
        // dismissed, a new one is built.
        if (loginDialog != null && loginDialog.isShowing()) {
            return;
        }
        // The layout and view ids are looked up by name through XxUtils.addRInfo rather than R
        // constants, so those names must resolve at run time.
        View view = LayoutInflater.from(activity).inflate(XxUtils.addRInfo(activity, "layout", "xinxin_login_account"), null);
        final EditText account = (EditText) view.findViewById(XxUtils.addRInfo(activity, "id", "xinxin_account_login_account"));
        final EditText password = (EditText) view.findViewById(XxUtils.addRInfo(activity, "id", "xinxin_account_login_password"));
        // Both buttons share postAccount; only the register flag differs, and it picks the
        // endpoint and the register reports.
        view.findViewById(XxUtils.addRInfo(activity, "id", "xinxin_account_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postAccount(activity, false, account, password);
            }
        });
        view.findViewById(XxUtils.addRInfo(activity, "id", "xinxin_account_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postAccount(activity, true, account, password);
            }
        });
        // Not cancelable, so the back key and outside taps cannot close it; in this class only
        // onLoginSuccess dismisses it.
        loginDialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
        loginDialog.show();
    }

    /**
     * Posts the account to login or register; an error answer is shown and the dialog stays.
     */
    private void postAccount(final Activity activity, final boolean register, EditText account, EditText password) {
        // The account name is trimmed but the password is sent as typed, so spaces in the password
        // count.
        String userName = account.getText().toString().trim();
        String pwd = password.getText().toString();
        // If either field is empty, a toast is shown and nothing is posted.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
            ToastUtils.toastShow(activity, "请输入账号和密码");
            return;
        }
        XxHttpUtils.getInstance().post()
                .url(register ? BaseService.getInstance().REGISTER() : BaseService.getInstance().LOGIN())
                .addParams("user_name", userName)
                .addParams("password", pwd)
                .addParams("appid", XxBaseInfo.gAppId)
                .build()
                .execute(new Callback<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        // A failure only toasts the message; the dialog stays open for another
                        // try.
                        ToastUtils.toastShow(activity, msg);
                        if (register) {
                            LogReportUtils.getDefault().onRegisterErrorReport(code, msg);
                        }
                    }

                    @Override
                    protected void onNext(LoginReturn data) {
                        if (data.getRet() != 1) {
                            // A ret other than 1 goes through onError with ret as the code, so a
                            // server refusal toasts the same way and, for register, is reported as
                            // a register error.
                            onError(data.getRet(), data.getMsg());
                            return;
                        }
                        // A successful register also counts as a login: both reports fire, and the
                        // same onLoginSuccess path runs.
                        if (register) {
                            LogReportUtils.getDefault().onRegisterSuccReport(data);
                        }
                        LogReportUtils.getDefault().onLoginReport(data);
                        onLoginSuccess(activity, data);
                    }
                });
    }

    /**
     * Login succeeded: the session is kept, the dialog closes, the game hears the user, then the
     * login config and the float ball follow.
     */
    private void onLoginSuccess(Activity activity, LoginReturn data) {
        // The session is stored first, because pay reads its uid and onResume shows the float ball
        // only when the session is not null.
        XxBaseInfo.gSessionObj = data;
        loginDialog.dismiss();
        // The user is built from the answer's uid, uname and token; the game hears it before the
        // login config request is even posted.
        XXSDK.getInstance().getSDKCallBack().onLoginResult(new XxUser(data.getUid(), data.getUname(), data.getToken()));
        loadLoginConfig(activity);
    }

    /**
     * What follows a successful login: the login config is fetched into DataUtil, then the float
     * ball shows over the game (also when the config can't be had).
     */
    private void loadLoginConfig(final Activity activity) {
        // A signed post through ServicesUtil, unlike the plain XxHttpUtils posts used elsewhere in
        // this class.
        ServicesUtil.postSigned(BaseService.getInstance().LOGIN_CONFIG())
                .execute(new Callback<LoginConfigBean>(LoginConfigBean.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        LogUtil.e("login config: " + msg);
                        // A failure still creates the float ball, so the ball does not depend on
                        // this config.
                        FloatView.getInstance().createFloat(activity);
                    }

                    @Override
                    protected void onNext(LoginConfigBean data) {
                        // ret 1 stores the config data; any other ret only logs, and the ball is
                        // created either way.
                        if (data.getRet() == 1) {
                            DataUtil.getInstance().setLoginConfig(data.getData());
                        } else {
                            LogUtil.e("login config: " + data.getMsg());
                        }
                        FloatView.getInstance().createFloat(activity);
                    }
                });
    }

    /**
     * The exit prompt; confirming tells the game onExitResult(true), cancelling onExitResult(false).
     */
    public void exit(Activity activity) {
        // Only the two buttons report a choice; closing the dialog another way, e.g. with the back
        // key, sends the game no exit result.
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XXSDK.getInstance().getSDKCallBack().onExitResult(false);
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XXSDK.getInstance().getSDKCallBack().onExitResult(true);
                    }
                })
                .show();
    }

    /**
     * Posts the order; its id goes on params and to the order report, then the pay status gives 10
     * (paid) or 11, each with its pay report. An error answer to the order gives 11.
     */
    public void pay(Activity activity, final XXPayParams params) {
        // The order carries the session's uid, or an empty string when nobody has logged in; the
        // price goes through String.valueOf(float), so 6 is sent as "6.0".
        XxHttpUtils.getInstance().post()
                .url(BaseService.getInstance().ORDER())
                .addParams("appid", XxBaseInfo.gAppId)
                .addParams("uid", XxBaseInfo.gSessionObj == null ? "" : XxBaseInfo.gSessionObj.getUid())
                .addParams("product_id", params.getProductId())
                .addParams("product_name", params.getProductName())
                .addParams("price", String.valueOf(params.getPrice()))
                .addParams("num", String.valueOf(params.getBuyNum()))
                .build()
                .execute(new Callback<OrderBean>(OrderBean.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        // A failed order request gives code 11, with neither an order report nor a
                        // pay report.
                        XXSDK.getInstance().onResult(11, msg);
                    }

                    @Override
                    protected void onNext(OrderBean data) {
                        // A refused order also gives 11, with the server's msg, before any report.
                        if (data.getRet() != 1) {
                            XXSDK.getInstance().onResult(11, data.getMsg());
                            return;
                        }
                        // The order id is written onto the caller's params object, so the order
                        // report, the status request and the pay report all see it.
                        params.setOrderID(data.getOrder_id());
                        LogReportUtils.getDefault().onOrderReport(params);
                        payStatus(params);
                    }
                });
    }

    /**
     * Asks once for the order's status; it counts as paid only when ret and status are both 1,
     * e.g. ret 1 with status 0 is reported as 11.
     */
    private void payStatus(final XXPayParams params) {
        XxHttpUtils.getInstance().post()
                .url(BaseService.getInstance().PAY_STATUS())
                .addParams("order_id", params.getOrderID())
                .build()
                .execute(new Callback<OrderBean>(OrderBean.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        // A failed status request counts as unpaid and still sends the pay report
                        // with paid false.
                        payResult(params, false, msg);
                    }

                    @Override
                    protected void onNext(OrderBean data) {
                        payResult(params, data.getRet() == 1 && data.getStatus() == 1, data.getMsg());
                    }
                });
    }

    /**
     * Both outcomes end here, so the pay report always comes before the game's callback.
     */
    private void payResult(XXPayParams params, boolean paid, String msg) {
        LogReportUtils.getDefault().onPayReport(params, paid);
        XXSDK.getInstance().onResult(paid ? 10 : 11, msg);
    }

    /**
     * Reports the role data and keeps the role for the float menu's red packet.
     */
    public void submitExtraData(XXUserExtraData data) {
        // The whole data goes into the report, but only the role id is kept, stored with the
        // application context under XINXIN_REDPACKET_USERDATA.
        LogReportUtils.getDefault().onSubmitExtendDataReport(data);
        SPUtils.putObj(XXSDKContext.getContext(), "XINXIN_REDPACKET_USERDATA", new UserData(data.getRoleID()));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Removes the float ball when the activity is destroyed.
     */
    public void onDestroy() {
        FloatView.getInstance().destroyFloat();
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
        // Hides the ball rather than destroying it, so onResume can show it again.
        FloatView.getInstance().hideFloat();
        LogReportUtils.getDefault().onPauseReport();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestart() {
    }

    public void onResume() {
        // Restores mActivity as the current activity, replacing any activity recorded in the
        // meantime; before initSDK this sets null.
        XXSDKContext.setCurrentActivity(mActivity);
        // Shown only once a session exists, so the ball stays hidden before login.
        if (XxBaseInfo.gSessionObj != null) {
            FloatView.getInstance().showFloat();
        }
        LogReportUtils.getDefault().onResumeReport();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
        // The same reset as onResume, so the current activity is right from the moment the
        // activity starts.
        XXSDKContext.setCurrentActivity(mActivity);
    }

    public void onStop() {
    }
}
