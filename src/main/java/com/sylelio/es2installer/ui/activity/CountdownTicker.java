/*
 * Counts down until the engine stops. Each tick posts a CountdownUpdater to the UI thread to show
 * the remaining time, and when the timer runs out it calls MainActivity.onEngineStopped. tickCount
 * and totalSeconds are shared with the updater, which subtracts one from the other.
 */
package com.sylelio.es2installer.ui.activity;

import android.os.CountDownTimer;

class CountdownTicker extends CountDownTimer {

    final MainActivity activity;
    int tickCount = 0;
    final int totalSeconds;

    CountdownTicker(MainActivity activity, long millisInFuture, long countDownInterval, int totalSeconds) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.totalSeconds = totalSeconds;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.runOnUiThread(new CountdownUpdater(this));
        // tickCount is what CountdownUpdater subtracts from totalSeconds to get the seconds it
        // shows.
        tickCount++;
    }

    @Override
    public void onFinish() {
        activity.onEngineStopped();
    }

    /**
     * Pads each part to at least two digits: 125 gives minutes 2 and leftSeconds 5, so "02:05",
     * while 6000 gives "100:00".
     */
    final String formatTime(int seconds) {
        int minutes = seconds / 60;
        int leftSeconds = seconds % 60;
        StringBuilder time = new StringBuilder();

        String minutesString = String.valueOf(minutes);
        time.append(minutes < 10 ? "0" + minutesString : minutesString);
        String secondsString = String.valueOf(leftSeconds);
        time.append(":").append(leftSeconds < 10 ? "0" + secondsString : secondsString);
        return time.toString();
    }
}
