/*
 * Acts as one reporter that passes each hook on, unchanged and in order, to a fixed pair: a
 * BusReporter first and a LogReportSDK second. Callers get the lazily made shared instance and
 * call hooks on it as if it were a single reporter. The simulated-pay hook is not overridden, so
 * it keeps AbstractReporter's empty body and reaches neither reporter.
 */
package com.zennolio.logreport;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.gamesdk.net.model.LoginReturn;
import com.zennolio.logreport.impl.AbstractReporter;

import org.json.JSONObject;

/**
 * Hands every report hook to both reporters: ReportBus and the ad-attribution one.
 */
public class LogReportUtils extends AbstractReporter {

    private static LogReportUtils instance;
    /**
     * The order holds for every hook: the bus reporter hears it before the attribution one, and an
     * exception from the first keeps the second from hearing that hook.
     */
    private final AbstractReporter[] reporters = {new BusReporter(), new LogReportSDK()};

    /**
     * Not synchronized; racing first calls could build two instances, each with its own pair of
     * reporters.
     */
    public static LogReportUtils getDefault() {
        if (instance == null) {
            instance = new LogReportUtils();
        }
        return instance;
    }

    @Override
    public void initDataReport(Application context) {
        for (AbstractReporter reporter : reporters) {
            reporter.initDataReport(context);
        }
    }

    @Override
    public void onCreateReport(Context context, Bundle savedInstanceState) {
        for (AbstractReporter reporter : reporters) {
            reporter.onCreateReport(context, savedInstanceState);
        }
    }

    @Override
    public void onLoginReport(LoginReturn loginReturn) {
        for (AbstractReporter reporter : reporters) {
            reporter.onLoginReport(loginReturn);
        }
    }

    @Override
    public void onRegisterSuccReport(LoginReturn loginReturn) {
        for (AbstractReporter reporter : reporters) {
            reporter.onRegisterSuccReport(loginReturn);
        }
    }

    @Override
    public void onRegisterErrorReport(int code, String msg) {
        for (AbstractReporter reporter : reporters) {
            reporter.onRegisterErrorReport(code, msg);
        }
    }

    @Override
    public void onLogoutResult() {
        for (AbstractReporter reporter : reporters) {
            reporter.onLogoutResult();
        }
    }

    @Override
    public void onResumeReport() {
        for (AbstractReporter reporter : reporters) {
            reporter.onResumeReport();
        }
    }

    @Override
    public void onPauseReport() {
        for (AbstractReporter reporter : reporters) {
            reporter.onPauseReport();
        }
    }

    @Override
    public void onReport(String event, JSONObject body) {
        // Both reporters get the same JSONObject, so a change one makes to body is seen by the
        // next.
        for (AbstractReporter reporter : reporters) {
            reporter.onReport(event, body);
        }
    }

    @Override
    public void onIntervalReport(String event, JSONObject body) {
        for (AbstractReporter reporter : reporters) {
            reporter.onIntervalReport(event, body);
        }
    }

    /**
     * The event without a body.
     */
    public void onIntervalReport(String event) {
        // Builds a new empty JSONObject on each call, so separate events never share a body.
        onIntervalReport(event, new JSONObject());
    }

    @Override
    public void onOrderReport(XXPayParams params) {
        for (AbstractReporter reporter : reporters) {
            reporter.onOrderReport(params);
        }
    }

    @Override
    public void onPayReport(XXPayParams params, boolean isSuc) {
        for (AbstractReporter reporter : reporters) {
            reporter.onPayReport(params, isSuc);
        }
    }

    @Override
    public void onSubmitExtendDataReport(XXUserExtraData userExtraData) {
        for (AbstractReporter reporter : reporters) {
            reporter.onSubmitExtendDataReport(userExtraData);
        }
    }
}
