/*
 * Stop-mode counterpart of StartHoldTimer. It is created on press with an 1100 ms period and
 * cancelled on early release. On completion it marks the command sent and dispatches Stop with a
 * StopCommandCallback.
 */
package com.sylelio.es2installer.ui.activity;

import android.os.CountDownTimer;

import com.sylelio.es2installer.request.CarCommandRequest;

import timber.log.Timber;

class StopHoldTimer extends CountDownTimer {

    final EngineTouchListener touchListener;

    StopHoldTimer(
            EngineTouchListener engineTouchListener,
            long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        touchListener = engineTouchListener;
    }

    /**
     * Ticks arrive every 100 ms and are ignored.
     */
    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        Timber.i("TickOnFinish");
        touchListener.commandSent = true;
        touchListener.activity.refreshEngineState();
        // Unlike the start path, no status message is set while the stop is pending.
        touchListener.activity.dispatchCommand(CarCommandRequest.CarCommandType.Stop, new StopCommandCallback(this));
    }
}
