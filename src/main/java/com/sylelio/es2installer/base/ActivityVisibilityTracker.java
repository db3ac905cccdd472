/*
 * Tracks whether any of the app's activities is started by counting lifecycle callbacks, and tells
 * a VisibilityListener when the app becomes visible or hidden. The counters only grow; visibility
 * is judged by comparing started with stopped.
 */
package com.sylelio.es2installer.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import timber.log.Timber;

public class ActivityVisibilityTracker implements Application.ActivityLifecycleCallbacks{

    public VisibilityListener listener;
    private int resumedCount;
    private int pausedCount;
    private int startedCount;
    private int stoppedCount;

    public void setListener(VisibilityListener listener){
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedCount++;
        // The resumed and paused counts feed only these log lines, written at error level.
        Timber.e("application is in foreground: " + (resumedCount > pausedCount));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
        Timber.e("application is visible: " + (startedCount > stoppedCount));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        Timber.e("application is visible: " + (startedCount > stoppedCount));

        // Fires only on the start that unbalances the counts, so starting a second activity
        // before the first stops does not call onVisible() again.
        if (startedCount == stoppedCount + 1){
            if (listener != null) {
                listener.onVisible();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;
        Timber.e("application is visible: " + (startedCount > stoppedCount));

        // Example: starting A (1,0) calls onVisible; starting B before A stops (2,0) does not;
        // stopping A (2,1) does not; stopping B (2,2) calls onHidden.
        if (startedCount <= stoppedCount){
            if (listener != null) {
                listener.onHidden();
            }
        }

    }
}
