package com.zennolio.reportbus.async.observer;

/**
 * Gets the server's answers on the main thread; null when a request got no answer.
 */
public interface IReportObserver {

    void onDataArrived(String sRet);

    void onHeartArrived(String sRet);
}
