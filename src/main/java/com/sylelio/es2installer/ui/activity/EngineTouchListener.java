/*
 * Turns a press and hold on the engine control into a start or stop command, with
 * activity.countdownActive selecting stop mode. A press starts the matching circle sweep and a
 * hold timer, stored in activity.timer. An early release cancels that timer and resets the sweep,
 * while a timer that finishes sets commandSent and sends the command. A release without a network
 * connection shows a toast instead.
 */
package com.sylelio.es2installer.ui.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.util.NetworkUtils;

import timber.log.Timber;

class EngineTouchListener implements View.OnTouchListener {

    final MainActivity activity;
    /**
     * Set by StartHoldTimer or StopHoldTimer when the hold completes and cleared on each new
     * press. On release it decides whether the sweep animation still needs resetting.
     */
    boolean commandSent;

    EngineTouchListener(MainActivity activity) {
        this.activity = activity;
        commandSent = false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // hold to send the start command
        if (!activity.countdownActive) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                Timber.i("ACTION_DOWN");
                if (!NetworkUtils.isConnected(activity)) {
                    return false;
                }
                activity.redCircle.startSweep(1, 0);
                commandSent = false;
                // One 1000 ms period with a 1000 ms interval, so the start command goes out only
                // after the finger stays down a full second.
                activity.timer = new StartHoldTimer(EngineTouchListener.this, 1000, 1000);
                activity.timer.start();
                return false;
            }
            // Moves and other actions pass through untouched; only down and up matter.
            if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            Timber.i("ACTION_UP");
            // Only a connected release cancels the hold timer; the disconnected case falls through
            // to the toast below.
            if (NetworkUtils.isConnected(activity)) {
                if (activity.timer != null)
                    activity.timer.cancel();
                if (!commandSent) {
                    activity.redCircle.resetAnimation();
                }
                return false;
            }
        } else {
            // hold to send the stop command
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                Timber.i("ACTION_DOWN");
                if (!NetworkUtils.isConnected(activity)) {
                    return false;
                }
                activity.greyCircle.startSweep(1, 0);
                commandSent = false;
                // Stop needs a 1100 ms hold, ticking every 100 ms, and StopHoldTimer ignores those
                // ticks.
                activity.timer = new StopHoldTimer(EngineTouchListener.this, 1100, 100);
                activity.timer.start();
                return false;
            }
            if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            Timber.i("ACTION_UP");
            if (NetworkUtils.isConnected(activity)) {
                if (activity.timer != null)
                    activity.timer.cancel();
                if (!commandSent) {
                    activity.greyCircle.resetAnimation();
                }
                return false;
            }
        }
        // released without a network connection
        activity.mTextViewMessage.setText("");
        Toast.makeText(activity, R.string.no_network_connection, Toast.LENGTH_SHORT).show();
        return false;
    }
}
