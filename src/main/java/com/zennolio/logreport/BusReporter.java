/*
 * Connects the reporter lifecycle to ReportBus. onCreateReport initializes the bus with trace and
 * heartbeat URLs from BaseService, and only its success callback sets device parameters, the OAID
 * and the observer, then sends event "9" on the first launch or "10" otherwise. Later calls set
 * the user identity, tune session tracking, and forward other events unchanged. SDK_SESSION_WITHCH
 * is shared across onLoginReport, onReport and the session events; true means sessions are
 * skipped, and the default matches setSkipSession(true) in the builder.
 */
package com.zennolio.logreport;

import android.content.Context;
import android.os.Bundle;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.gamesdk.dialog.DialogManager;
import com.zennolio.gamesdk.net.model.HeartArrivedBean;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.gamesdk.net.service.BaseService;
import com.zennolio.gamesdk.net.status.XxBaseInfo;
import com.zennolio.gamesdk.utils.JsonUtils;
import com.zennolio.gamesdk.utils.LogUtil;
import com.zennolio.gamesdk.utils.SPUtils;
import com.zennolio.logreport.impl.AbstractReporter;
import com.zennolio.reportbus.BusDriver;
import com.zennolio.reportbus.ReportBus;
import com.zennolio.reportbus.async.observer.IReportObserver;
import com.zennolio.reportbus.util.Logger;
import com.zennolio.reportbus.util.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集成 ReportBus 监测 SDK
 */

public final class BusReporter extends AbstractReporter {

    private Context mContext;
    private String desData;

    private boolean SDK_SESSION_WITHCH = true;
    private long SDK_SESSION_TIME = 60000;


    @Override
    public void onCreateReport(final Context context, Bundle savedInstanceState) {
        mContext = context;
        BusDriver builder = new BusDriver.Builder()
                .setDebug(true)
                .skipMemoryCache(true)
                .setSkipSession(true)
                .setUrlConfig(UrlConfig.createUriConfig(BaseService.getInstance().EVENT_TRACE(), BaseService.getInstance().EVENT_HEART()))
                .build();
        ReportBus.init(context,
                /*配置 ReportBus 的信息、请勿随意修改*/
                builder,
                /*触发 ReportBus 初始化 成功或失败的回调、监听*/
                new ReportBus.Callback() {
                    @Override
                    public void onSuccess() {

                        /*设置设备参数，请勿修改，如果修改字段则会导致上报数据异常*/
                        ReportBus.setGameParam(new GameParam());

                        /*设置OAId*/
                        ReportBus.setOaid(XxBaseInfo.gOAId);

                        /*添加日志观察者*/
                        ReportBus.addBusObserver(iReportObserver);

                        // The "active_app" preference defaults to true and is cleared after the
                        // first "9" event, so each install sends it once, provided initialization
                        // succeeds.
                        if ((Boolean) SPUtils.get(context, "active_app", true)) {

                            /*首次启动：上报激活事件*/
                            ReportBus.onBus("9");
                            SPUtils.put(context, "active_app", false);
                        } else {

                            /*非首次启动：上报打开事件*/
                            ReportBus.onBus("10");
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        LogUtil.e(msg);
                    }
                });
    }

    @Override
    public void onLoginReport(LoginReturn loginReturn) {
        // Callers must pass a non-null loginReturn, since its uid and name become the ReportBus
        // user identity.
        LogUtil.i("ReportBus userid :" + loginReturn.getUid());
        ReportBus.setUserUniqueId(loginReturn.getUid(),
                loginReturn.getUname());

        if (loginReturn != null && loginReturn.getSm_s() != null) {
            // The login value from getSm_s() is converted to a string with + "" and attached under
            // "fcm" to later reports.
            ReportBus.setExtraParam("fcm", loginReturn.getSm_s().getLogin() + "");
        }

        // Online tracking starts at login only when sessions have been enabled through an earlier
        // SDK_SESSION_SWITCH event.
        if (!SDK_SESSION_WITHCH) {
            ReportBus.onLine();
        }
    }

    @Override
    public void onLogoutResult() {
        ReportBus.offLine();
    }

    @Override
    public void onReport(String event, JSONObject body) {

        switch (event) {
            case "SDK_SESSION_SWITCH":

                try {
                    // Both keys are required. If the switch key is missing, the time is already
                    // updated but the switch is not, and neither value reaches ReportBus.
                    SDK_SESSION_TIME = body.getLong("SDK_SESSION_TIME");
                    SDK_SESSION_WITHCH = body.getBoolean("SDK_SESSION_SWITCH");

                    // Intervals under five seconds force sessions off. For example, 3000 with
                    // switch false becomes skip=true, while 60000 with false enables sessions with
                    // a 60-second interval.
                    if (SDK_SESSION_TIME < 5 * 1000) {
                        SDK_SESSION_WITHCH = true;
                    }
                    ReportBus.skipSession(SDK_SESSION_WITHCH);
                    ReportBus.setSessionTime(SDK_SESSION_TIME);
                } catch (JSONException e) {
                    Logger.i("ReportBus :" + e.getMessage());
                }
                break;
            case "SDK_SESSION_START":

                // A session start marks the user online only when sessions are not skipped.
                if (!SDK_SESSION_WITHCH) {
                    ReportBus.onLine();
                }

                break;
            default:
                // Every other event name is passed to ReportBus with its body as is.
                ReportBus.onBus(event, body);
                break;
        }
    }

    @Override
    public void onIntervalReport(String event, JSONObject body) {

        ReportBus.onIntervalBus(event, body);

    }

    @Override
    public void onOrderReport(XXPayParams params) {

    }

    @Override
    public void onResumeReport() {

    }

    private IReportObserver iReportObserver = new IReportObserver() {
        @Override
        public void onDataArrived(String sRet) {
            LogUtil.i("onDataArrived :" + sRet);

        }

        @Override
        public void onHeartArrived(String sRet) {
            LogUtil.i("onHeartArrived :" + sRet);
            if (sRet != null) {

                try {
                    HeartArrivedBean bean = (HeartArrivedBean) JsonUtils.fromJson(sRet, HeartArrivedBean.class);

                    // A missing info object throws, and the catch swallows it. The use_heart value
                    // of 0 changes only ReportBus, and the SDK_SESSION_WITHCH field keeps its
                    // value.
                    if (bean.getInfo().getUse_heart() == 0) {
                        ReportBus.skipSession(true);
                    }
                    // An is_sm_pop value of 1 passes the whole heartbeat bean to the
                    // anti-indulgence tips dialog.
                    if (bean.getInfo().getIs_sm_pop() == 1) {
                        DialogManager.getDefault().showPreventIndulgenceTipsDialog(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
