/*
 * Runs a 60-second countdown that ticks once per second and passes start, tick and finish events
 * to three abstract callbacks. Alongside the milliseconds it keeps its own seconds counter.
 */
package com.galvafen.sdk.ui.view.widget;

import android.os.CountDownTimer;

public abstract class CodeCountDownTimer extends CountDownTimer {
    private static final int TOTAL_SECONDS = 60;

    private int remainingSeconds = TOTAL_SECONDS;

    public CodeCountDownTimer() {
        super(TOTAL_SECONDS * 1000L, 1000);
    }

    /**
     * Cancels any running countdown and resets the counter to 60, so later ticks count down from
     * the full total. It calls onCountdownStart but does not call start().
     */
    public void restart() {
        cancel();
        remainingSeconds = TOTAL_SECONDS;
        onCountdownStart();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The counter drops by one on each delivered tick and is not derived from
        // millisUntilFinished, so it reflects how many ticks arrived since the last reset.
        remainingSeconds--;
        onCountdownTick(millisUntilFinished, remainingSeconds);
    }

    @Override
    public void onFinish() {
        onCountdownFinish();
    }

    public abstract void onCountdownStart();

    public abstract void onCountdownTick(long millisUntilFinished, int secondsRemain);

    public abstract void onCountdownFinish();
}
