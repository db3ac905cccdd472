package com.sylelio.es2installer.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Logging tree which reports entries with a non-standard priority to Crashlytics
 */
public class CrashReportingTree extends timber.log.Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Every standard Log priority is dropped, so only non-standard priority values reach
        // Crashlytics.
        if(priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO || priority == Log.WARN || priority == Log.ERROR || priority == Log.ASSERT) {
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
