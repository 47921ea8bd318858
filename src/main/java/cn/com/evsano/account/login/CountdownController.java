package cn.com.evsano.account.login;

import android.os.SystemClock;

import cn.com.evsano.account.model.SelfHandler;

/**
 * Drives the "resend code" countdown of the verification-code buttons. Each tick is an empty
 * Message whose what is the seconds left, so the handlers show "60s", "59s", ... and treat 0 as
 * the end.
 */
public class CountdownController {

    /**
     * Seconds before a new SMS code may be requested.
     */
    private static final int COUNTDOWN_SECONDS = 60;
    private static final long TICK_MILLIS = 1000;
    /**
     * Marks the tick Runnables posted by this class, so a new countdown can cancel an old one.
     */
    private static final Object TOKEN = new Object();

    /**
     * Sends what = 60 at once, then one message a second down to what = 0. Everything is posted
     * on the handler itself, so the ticks run on its looper. The countdown stops without sending
     * anything more once h.isAlive() is false. Starting again on the same handler replaces a
     * countdown that is still running.
     */
    public static void startCountdown(SelfHandler h) {
        if (h == null) {
            return;
        }
        h.removeCallbacksAndMessages(TOKEN);
        new Tick(h, SystemClock.uptimeMillis()).run();
    }

    private static class Tick implements Runnable {
        private final SelfHandler handler;
        private final long startTime;
        private int secondsLeft = COUNTDOWN_SECONDS;

        Tick(SelfHandler handler, long startTime) {
            this.handler = handler;
            this.startTime = startTime;
        }

        @Override
        public void run() {
            if (!handler.isAlive()) {
                return;
            }
            handler.sendEmptyMessage(secondsLeft);
            if (secondsLeft > 0) {
                secondsLeft--;
                // Times are counted from the start, so late ticks do not add up to a drift.
                long next = startTime + (COUNTDOWN_SECONDS - secondsLeft) * TICK_MILLIS;
                handler.postAtTime(this, TOKEN, next);
            }
        }
    }
}
