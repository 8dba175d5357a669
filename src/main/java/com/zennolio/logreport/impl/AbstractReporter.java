/*
 * Defines every report hook as an empty method, so a subclass overrides only the hooks it acts on
 * and the rest do nothing. LogReportUtils extends it too and passes each hook it overrides on to
 * its own reporters; a hook it leaves alone does nothing there.
 */
package com.zennolio.logreport.impl;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zennolio.game.sdk.XXPayParams;
import com.zennolio.game.sdk.XXUserExtraData;
import com.zennolio.gamesdk.net.model.LoginReturn;

import org.json.JSONObject;

/**
 * The SDK's report hooks; a reporter overrides the ones it acts on.
 */
public abstract class AbstractReporter {

    public void initDataReport(Application context) {
    }

    public void onCreateReport(Context context, Bundle savedInstanceState) {
    }

    public void onLoginReport(LoginReturn loginReturn) {
    }

    public void onRegisterSuccReport(LoginReturn loginReturn) {
    }

    public void onRegisterErrorReport(int code, String msg) {
    }

    public void onLogoutResult() {
    }

    public void onResumeReport() {
    }

    public void onPauseReport() {
    }

    public void onReport(String event, JSONObject body) {
    }

    public void onIntervalReport(String event, JSONObject body) {
    }

    public void onOrderReport(XXPayParams params) {
    }

    public void onPayReport(XXPayParams params, boolean isSuc) {
    }

    /**
     * LogReportUtils does not pass this hook on, so calls through it reach no reporter.
     */
    public void onSimulatePayReport(String deviceId, boolean isSuc) {
    }

    public void onSubmitExtendDataReport(XXUserExtraData userExtraData) {
    }
}
