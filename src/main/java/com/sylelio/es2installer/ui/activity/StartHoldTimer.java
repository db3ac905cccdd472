/*
 * Timer that EngineTouchListener runs while the finger holds the control in start mode. If the
 * press lasts until it finishes, it sends the Start command and shows the sent message. A release
 * before then cancels it, and onFinish does not run.
 */
package com.sylelio.es2installer.ui.activity;

import android.os.CountDownTimer;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.request.CarCommandRequest;

import timber.log.Timber;

class StartHoldTimer extends CountDownTimer {

    final EngineTouchListener touchListener;

    StartHoldTimer(
            EngineTouchListener engineTouchListener,
            long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        touchListener = engineTouchListener;
    }

    /**
     * Only completion matters; ticks are ignored.
     */
    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        Timber.i("TickOnFinish");
        // Set first, so a release after this point leaves the sweep running until
        // StartCommandCallback resets it.
        touchListener.commandSent = true;
        touchListener.activity.refreshEngineState();
        touchListener.activity.dispatchCommand(CarCommandRequest.CarCommandType.Start, new StartCommandCallback(this));
        touchListener.activity.mTextViewMessage.setText(R.string.message_engine_on_sent);
    }
}
