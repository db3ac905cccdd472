package com.sylelio.es2installer.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Logging tree which reports warnings, errors and assertions to Crashlytics
 */
public class CrashReportingTree extends timber.log.Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Verbose, debug and info entries are dropped; warnings and above reach Crashlytics.
        if(priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
            return;
        }

        Crashlytics.setInt("priority", priority);
        Crashlytics.setString("tag", tag);
        Crashlytics.setString("message", message);

        if (t == null) {
            // Without a throwable, the message is wrapped in an Exception so a report is still
            // recorded.
            Crashlytics.logException(new Exception(message));
        } else {
            Crashlytics.logException(t);
        }
    }
}
