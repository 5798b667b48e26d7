package ir.braderio.teentaak.Controller.Service.mediaplayer;

import android.os.Handler;
import android.os.Message;

/**
 * Reports the milliseconds elapsed since {@link #start()} once per second until {@link #stop()} is called.
 */
public class ElapsedTimer extends Handler {
    private boolean running = false;
    private ElapsedListener listener;
    private long startTime;

    private void markStart() {
        this.startTime = System.currentTimeMillis();
    }

    public void setListener(ElapsedListener l) {
        listener = l;
    }

    public void start() {
        markStart();
        this.running = true;
        // Calls the handler directly so the first tick arrives at once, with an elapsed time near
        // zero.
        handleMessage(new Message());
    }

    /**
     * Starts ticking again after {@link #stop()}, or for the first time; the elapsed time goes on
     * from the first start.
     */
    public void resume() {
        if (startTime == 0) {
            markStart();
        }
        this.running = true;
        handleMessage(new Message());
    }

    public void stop() {
        this.running = false;
    }

    @Override
    public void handleMessage(Message msg) {
        // Drops any queued tick so repeated start() calls never leave two tick chains running.
        removeMessages(0);
        if (running) {
            // Schedule the next tick before reporting the current one.
            sendMessageDelayed(obtainMessage(0), 1000);
            long elapsed = System.currentTimeMillis() - startTime;
            listener.onTick(elapsed);
        }
    }

    public interface ElapsedListener {
        void onTick(long elapsed);
    }

}
