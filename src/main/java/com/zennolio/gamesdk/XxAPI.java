package com.zennolio.gamesdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.xx.sdk.BuildConfig;
import com.zennolio.game.sdk.XXSDK;
import com.zennolio.game.sdk.XXSDKContext;
import com.zennolio.game.sdk.XxSDKCallBack;
import com.zennolio.gamesdk.base.CommonFunctionUtils;
import com.zennolio.gamesdk.floatView.FloatView;
import com.zennolio.gamesdk.net.http.Callback;
import com.zennolio.gamesdk.net.http.XxHttpUtils;
import com.zennolio.gamesdk.net.model.ConfigBean;
import com.zennolio.gamesdk.net.model.LoginConfigBean;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.utils.DataUtil;
import com.zennolio.gamesdk.utils.LogUtil;
import com.zennolio.logreport.LogReportUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry for the game: init, login, exit, and the activity's lifecycle.
 */
public class XxAPI {

    private static XxAPI instance;
    private Activity mActivity;

    public static XxAPI getInstance() {
        if (instance == null) {
            instance = new XxAPI();
        }
        return instance;
    }

    /**
     * Posts init; the answer goes to DataUtil and the game hears 1, or 2 when there is no answer or
     * an error answer.
     */
    public void initSDK(final Activity activity, Bundle savedInstanceState, XxSDKCallBack callBack) {
        mActivity = activity;
        XXSDKContext.setCurrentActivity(activity);
        XXSDK.getInstance().setSDKCallBack(callBack);
        XxBaseInfo.gAppId = CommonFunctionUtils.getMetaData(activity, "XINXIN_APPID");
        XxBaseInfo.gAppKey = CommonFunctionUtils.getMetaData(activity, "XINXIN_APPKEY");
        XxBaseInfo.gChannelId = CommonFunctionUtils.getCid(activity);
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
                        XXSDK.getInstance().onResult(2, msg);
                    }

                    @Override
                    protected void onNext(ConfigBean data) {
                        if (data.getRet() != 1) {
                            XXSDK.getInstance().onResult(2, data.getMsg());
                            return;
                        }
                        DataUtil.getInstance().setInitConfig(data);
                        try {
                            LogReportUtils.getDefault().onReport("SDK_SESSION_SWITCH", new JSONObject()
                                    .put("SDK_SESSION_TIME", data.getSessionTime())
                                    .put("SDK_SESSION_SWITCH", data.getSessionSwitch()));
                        } catch (JSONException e) {
                            LogUtil.e(e.getMessage());
                        }
                        XXSDK.getInstance().onResult(1, "init success");
                    }
                });
    }

    public void login(Activity activity) {
    }

    /**
     * What follows a successful login: the login config is fetched into DataUtil, then the float
     * ball shows over the game (also when the config can't be had).
     */
    public void onLoginSuccess(final Activity activity) {
        LoginReturn session = XxBaseInfo.gSessionObj;
        XxHttpUtils.getInstance().post()
                .url(BaseService.getInstance().LOGIN_CONFIG())
                .addParams("appid", XxBaseInfo.gAppId)
                .addParams("uid", session == null ? "" : session.getUid())
                .addParams("token", session == null ? "" : session.getToken())
                .build()
                .execute(new Callback<LoginConfigBean>(LoginConfigBean.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        LogUtil.e("login config: " + msg);
                        FloatView.getInstance().createFloat(activity);
                    }

                    @Override
                    protected void onNext(LoginConfigBean data) {
                        if (data.getRet() == 1) {
                            DataUtil.getInstance().setLoginConfig(data.getData());
                        } else {
                            LogUtil.e("login config: " + data.getMsg());
                        }
                        FloatView.getInstance().createFloat(activity);
                    }
                });
    }

    public void exit(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
        FloatView.getInstance().destroyFloat();
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
        FloatView.getInstance().hideFloat();
        LogReportUtils.getDefault().onPauseReport();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestart() {
    }

    public void onResume() {
        XXSDKContext.setCurrentActivity(mActivity);
        if (XxBaseInfo.gSessionObj != null) {
            FloatView.getInstance().showFloat();
        }
        LogReportUtils.getDefault().onResumeReport();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
        XXSDKContext.setCurrentActivity(mActivity);
    }

    public void onStop() {
    }
}
