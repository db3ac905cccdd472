/*
 * Runnable that writes the remaining countdown, totalSeconds minus tickCount, as mm:ss into the
 * activity's countdown text view.
 */
package com.sylelio.es2installer.ui.activity;

class CountdownUpdater implements Runnable {

    final CountdownTicker ticker;

    CountdownUpdater(CountdownTicker ticker) {
        this.ticker = ticker;
    }

    @Override
    public void run() {
        ticker.activity.textViewCountdown.setText(ticker.formatTime(ticker.totalSeconds - ticker.tickCount));
    }
}
