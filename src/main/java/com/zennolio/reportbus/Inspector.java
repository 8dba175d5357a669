/*
 * Process-wide holder of the Application: ReportBus.init stores it through the package-private
 * setter, and other code reads it from the single eagerly built instance; it is null before init.
 */
package com.zennolio.reportbus;

import android.app.Application;

/**
 * Holds the Application that ReportBus.init was given.
 */
public class Inspector {

    private static final Inspector INSPECTOR = new Inspector();

    private Application application;

    public static Inspector getInspector() {
        return INSPECTOR;
    }

    public Application getApplication() {
        return application;
    }

    void setApplication(Application application) {
        this.application = application;
    }
}
