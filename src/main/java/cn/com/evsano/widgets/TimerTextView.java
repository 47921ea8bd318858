/*
 * A text view that counts down whole days, hours and minutes and shows them as two-digit fields
 * with Chinese unit characters. setTimes splits a millisecond span into those fields. start ticks
 * once at once, then run reschedules itself on the view's handler, first after the leftover
 * milliseconds of the current minute and then every minute, until tick reaches zero and calls the
 * stop listener. The running flag links start, stop and run.
 */
package cn.com.evsano.widgets;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;

import cn.com.evsano.helper.DisplayHelper;
import cn.com.evsano.helper.Logger;
import cn.com.evsano.widgets.fonts.LightTextView;

public class TimerTextView extends LightTextView implements Runnable {

    private static final String TAG = "TimerTextView";
    private boolean running = false;
    private int days;
    private int hours;
    private int minutes;
    /**
     * Holds milliseconds, not seconds: the remainder under one minute, used as the first post
     * delay.
     */
    private int seconds;
    private int daySizeSp = -1;
    private int unitSizeSp = -1;
    public OnStopListener stopListener;
    public boolean firstTick = true;
    public TimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public TimerTextView(Context context) {
        this(context, null);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTimes(long timeInMillis) {
        // Example: 90,500 ms gives seconds 30,500 and total 1 + 2 = 3 minutes; start shows 2 at
        // once, 1 after 30.5 s, and ends at 0 a minute later.
        seconds = (int) (timeInMillis%(60*1000));
        // The whole minutes left plus two: start() takes one off at once, and the display rounds
        // up. They are split into days, hours and minutes after adding, so minutes stay below 60.
        long total = timeInMillis / (1000 * 60) + 2;
        minutes = (int) (total % 60);
        Logger.log(TAG,"倒计时yl setTimes: 首次计算的分钟数minite="+minutes+"second="+seconds);
        hours = (int) ((total / 60) % 24);
        days = (int) (total / (60 * 24));
        // A new countdown waits only for the leftover of its first minute.
        firstTick = true;
    }

    public void setTextSizes(int unit, int size) {
        // The first argument sizes the digits and the second the unit characters, both converted
        // with dpToPx; until this is called, plain text is shown.
        daySizeSp = DisplayHelper.getInstance().dpToPx(unit);
        unitSizeSp = DisplayHelper.getInstance().dpToPx(size);
    }

    public void updateText() {
        StringBuilder stringBuilder = new StringBuilder();
        if (days < 10) {
            stringBuilder.append(0);
        }
        stringBuilder.append(days).append("天");
        if (hours < 10) {
            stringBuilder.append(0);
        }
        stringBuilder.append(hours).append("小时");
        if (minutes < 10) {
            stringBuilder.append(0);
        }
        stringBuilder.append(minutes).append("分");

        if (daySizeSp != -1 && unitSizeSp != -1){
            SpannableString spannableString = new SpannableString(stringBuilder);
            // Offsets assume two-digit fields: digits at 0-2, 3-5 and 7-9, with 天 at 2, 小时 at 5-7
            // and 分 at 9.
            spannableString.setSpan(new AbsoluteSizeSpan(daySizeSp), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(unitSizeSp), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(daySizeSp), 3,5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(unitSizeSp), 5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(daySizeSp), 7, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(unitSizeSp), 9, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannableString);
            setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            setText(stringBuilder);
        }

    }

    /**
     * Counts down one minute. A minute value of 0 borrows from the hours or days, so 1d 0h 0m
     * becomes 0d 23h 59m.
     */
    private void tick() {
        if (minutes == 0) {
            if (hours == 0) {
                days--;
                hours = 23;
            } else {
                hours--;
            }
            minutes = 60;
        }

        minutes--;
        Logger.log(TAG,"倒计时yl countdown: 实时调用计时器,现在分钟数"+minutes);
        if (days == 0 && hours == 0 && minutes == 0) {
            // 0d 0h 0m is the last step. The display stops at 0 minutes and no further tick is
            // scheduled.
            running = false;
            updateText();
            Logger.log(TAG,"倒计时yl countdown: 倒计时结束");
            if (stopListener != null) {
                stopListener.onCountdownFinished();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Sets running before run so the first call ticks and schedules rather than cancelling.
     */
    public void start() {
        running = true;
        run();
    }

    public void stop() {
        running = false;
        // Calling run with the flag cleared removes any pending tick.
        run();
    }

    @Override
    public void run() {
        // When tick ends the countdown it clears running, yet this pass still posts once more;
        // that later pass finds running false and only removes pending callbacks.
        if (running) {
            tick();
            updateText();
            if (firstTick){
                postDelayed(this, seconds);
                firstTick=false;
            }else {
                postDelayed(this, 60 * 1000);
            }

        } else {
            removeCallbacks(this);
        }
    }

    public void setStopListener(OnStopListener stopListener) {
        this.stopListener = stopListener;
    }

    public interface OnStopListener {
        void onCountdownFinished();
    }
}
