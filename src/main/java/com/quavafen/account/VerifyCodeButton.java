/*
 * Button that runs a 60-second countdown once a code has been sent. A background thread wakes once
 * a second and posts tick or finish messages to a main-looper Handler, and only that handler
 * changes the text and enabled state. secondsLeft and running are volatile because the worker
 * thread reads them while the main thread writes them. startCountdown begins a run, reset stops it
 * and restores a given label, and release detaches the handler and listener so that any remaining
 * loop iterations post nothing.
 */
package com.quavafen.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.gardetor.loan.R;

public class VerifyCodeButton extends Button {

    private static final int MSG_TICK = 1;
    private static final int MSG_FINISH = 2;

    private static final int COUNTDOWN_SECONDS = 60;

    private TimeListener timeListener;

    private Thread countdownThread;

    /**
     * Decremented only by the main-thread tick handler. The worker thread only reads it to decide
     * between posting a tick and posting finish.
     */
    private volatile int secondsLeft = COUNTDOWN_SECONDS;

    private volatile boolean running;

    private boolean timedOut = false;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TICK:
                    // Shows the current value and then decrements it. The first tick shows 60 and
                    // the sixtieth shows 1, leaving 0, so the next loop pass posts MSG_FINISH
                    // about 60 seconds after the start.
                    setText(String.format(getContext().getString(
                            R.string.account_resend_verify_code_time),
                            secondsLeft--));
                    break;
                case MSG_FINISH:
                    // Finish marks the code as timed out, re-enables the button, restores the
                    // count for the next run and notifies the listener.
                    timedOut = true;
                    setEnabled(true);
                    setText(R.string.account_resend_verify_code);
                    secondsLeft = COUNTDOWN_SECONDS;
                    if (timeListener != null) {
                        timeListener.onTimeout();
                    }
                    break;
            }
        };
    };

    private Runnable ticker = new Runnable() {

        @Override
        public void run() {
            // running is checked once per pass, so reset or release ends the thread within about
            // one sleep of a second.
            while (running) {
                if (secondsLeft > 0) {
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_TICK);
                    }
                } else {
                    running = false;
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_FINISH);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public VerifyCodeButton(Context context) {
        super(context);
    }

    public VerifyCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountdown() {
        setEnabled(false);
        running = true;
        timedOut = false;
        secondsLeft = COUNTDOWN_SECONDS;
        // A thread that is still alive is reused: setting running back to true keeps its loop
        // going with the restored count, so there are never two threads posting ticks.
        if (countdownThread == null || !countdownThread.isAlive()) {
            countdownThread = new Thread(ticker);
            countdownThread.start();
        }
    }

    public boolean isTimeOut() {
        return timedOut;
    }

    public void setIsTimeOut(boolean timedOut) {
        this.timedOut = timedOut;
    }

    public TimeListener getTimeListener() {
        return timeListener;
    }

    public void setTimeListener(TimeListener timeListener) {
        this.timeListener = timeListener;
    }

    /**
     * Stops the worker loop and clears timedOut. Unlike MSG_FINISH, reset does not call the
     * listener.
     */
    public void reset(String text) {
        running = false;
        secondsLeft = COUNTDOWN_SECONDS;
        setEnabled(true);
        setText(text);
        timedOut = false;
    }

    public void release() {
        running = false;
        timeListener = null;
        // The ticker checks the handler for null before each post, so once this is cleared,
        // nothing more reaches the UI.
        handler = null;
    }

    public interface TimeListener {
        public void onTimeout();
    }
}
