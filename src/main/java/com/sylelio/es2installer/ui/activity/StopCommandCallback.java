/*
 * Handles the answer to the Stop command. A normal response refreshes engine state and runs the
 * same onEngineStopped path as an expired countdown.
 */
package com.sylelio.es2installer.ui.activity;

import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.api2.Response;

class StopCommandCallback implements ResponseListener {

    final StopHoldTimer stopHoldTimer;

    StopCommandCallback(StopHoldTimer stopHoldTimer) {
        this.stopHoldTimer = stopHoldTimer;
    }

    @Override
    public void onResponse(Response response) {
        stopHoldTimer.touchListener.activity.refreshEngineState();
        stopHoldTimer.touchListener.activity.onEngineStopped();
    }

    /**
     * Error codes are ignored: no toast or message appears, and the grey sweep is not reset here.
     */
    @Override
    public void onCode(int responseCode) {
    }
}
