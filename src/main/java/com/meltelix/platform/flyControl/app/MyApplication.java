/*
 * Application that stores itself in a static field, then starts crash reporting and calls
 * DisplayUtils.initScreenSize; Companion.getInstance reads that field.
 */
package com.meltelix.platform.flyControl.app;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

import app.util.DisplayUtils;

public final class MyApplication extends Application {
    /**
     * Null until onCreate runs; it is set before the other startup calls so code they reach can
     * read it.
     */
    public static Application instance;
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final Application getInstance() {
            return MyApplication.instance;
        }
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        DisplayUtils.initScreenSize(this);
    }
}
