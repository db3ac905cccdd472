/*
 * Handles the server's answer to the Start command sent by StartHoldTimer, reaching the activity
 * through the timer's touch listener. A normal response refreshes engine state, resets the red
 * sweep and shows the engine-on message.
 */
package com.sylelio.es2installer.ui.activity;

import android.widget.Toast;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.api2.Response;

class StartCommandCallback implements ResponseListener {

    final StartHoldTimer startHoldTimer;

    StartCommandCallback(StartHoldTimer startHoldTimer) {
        this.startHoldTimer = startHoldTimer;
    }

    @Override
    public void onResponse(Response response) {
        startHoldTimer.touchListener.activity.refreshEngineState();
        startHoldTimer.touchListener.activity.redCircle.resetAnimation();
        startHoldTimer.touchListener.activity.mTextViewMessage.setText(R.string.message_engine_on);
    }

    @Override
    public void onCode(int responseCode) {
        // Any response code reaching here shows the same service-not-found toast, and the red
        // sweep and sent message are left as they are.
        Toast.makeText(startHoldTimer.touchListener.activity, R.string.service_not_found_error, Toast.LENGTH_SHORT).show();
    }
}
