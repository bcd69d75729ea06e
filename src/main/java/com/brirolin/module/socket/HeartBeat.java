/*
 * Runs a repeating callback on the main looper: start schedules the first beat one interval out,
 * and each beat reposts itself after calling the listener.
 */
package com.brirolin.module.socket;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls the listener every interval ms on the main thread, from start() until stop().
 */
public class HeartBeat {

    public interface HeartBeatListener {
        void onHeartBeat();
    }

    public long interval = 30 * 1000L;
    public final HeartBeatListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable beat = new Runnable() {
        @Override
        public void run() {
            listener.onHeartBeat();
            // interval is read at each repost, so a change applies from the next beat on.
            handler.postDelayed(this, interval);
        }
    };

    public HeartBeat(HeartBeatListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Removing first means a second start restarts the countdown instead of running two chains
        // of beats.
        handler.removeCallbacks(beat);
        handler.postDelayed(beat, interval);
    }

    public void stop() {
        handler.removeCallbacks(beat);
    }
}
