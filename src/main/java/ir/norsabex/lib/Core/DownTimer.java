package ir.norsabex.lib.Core;

import android.os.CountDownTimer;
import android.os.SystemClock;

/**
 * Counts down totalTime milliseconds on the main thread, reporting the time left every
 * intervalTime milliseconds, then reports the finish. pause() keeps the time left and start()
 * goes on from it; cancel() stops and rewinds to totalTime. Both times are read at start().
 */
public class DownTimer {

    /** Hears the ticks (with the milliseconds left) and the end of the count. */
    public interface TimeListener {
        void onInterval(long millisLeft);

        void onFinish();
    }

    private long totalTime;
    private long intervalTime = 1000;
    private Long timeLeft;
    private TimeListener listener;
    private CountDownTimer running;
    private long endsAt;

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public long getIntervalTime() {
        return intervalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setTimerLiener(TimeListener listener) {
        this.listener = listener;
    }

    public void start() {
        stop();
        long duration = timeLeft != null ? timeLeft : totalTime;
        endsAt = SystemClock.elapsedRealtime() + duration;
        running = new CountDownTimer(duration, intervalTime) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onInterval(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                running = null;
                timeLeft = null;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }.start();
    }

    public void pause() {
        if (running != null) {
            timeLeft = Math.max(0, endsAt - SystemClock.elapsedRealtime());
        }
        stop();
    }

    public void cancel() {
        stop();
        timeLeft = null;
    }

    private void stop() {
        if (running != null) {
            running.cancel();
            running = null;
        }
    }
}
