package com.drarovo.utils;

/**
 * Countdown on the main thread, like android.os.CountDownTimer, that can also be restarted with a
 * different remaining time.
 */
public abstract class CountDownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private android.os.CountDownTimer timer;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Starts again from the duration given to the constructor.
     */
    public synchronized void start() {
        start(millisInFuture);
    }

    /**
     * Cancels a running countdown and starts a new one of the given length.
     */
    public synchronized void start(long millisInFuture) {
        cancel();
        timer = new android.os.CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                CountDownTimer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                CountDownTimer.this.onFinish();
            }
        }.start();
    }

    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
