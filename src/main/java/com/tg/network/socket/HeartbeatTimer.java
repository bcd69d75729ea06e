/*
 * Runs a listener callback repeatedly on a background java.util.Timer thread. startTimer schedules
 * a fixed-period task after an initial delay, and exit cancels both the timer and the task; a
 * cancelled Timer cannot schedule again, so an instance serves one run.
 */
package com.tg.network.socket;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatTimer {

    public Timer timer;
    public TimerTask task;
    public OnScheduleListener mListener;

    public HeartbeatTimer() {
        timer = new Timer();
    }

    public void startTimer(long delay, long period) {
        task = new TimerTask() {

            @Override
            public void run() {
                // The listener is read on every tick, so setting it before or after startTimer
                // both take effect from the next tick.
                if (mListener != null) {
                    mListener.onSchedule();
                }
            }

        };

        timer.schedule(task, delay, period);
    }

    public interface OnScheduleListener {

        void onSchedule();

    }

    public void setOnScheduleListener(OnScheduleListener listener) {
        mListener = listener;
    }

    public void exit() {
        if (timer != null)
            timer.cancel();
        if (task != null)
            task.cancel();
    }

}
