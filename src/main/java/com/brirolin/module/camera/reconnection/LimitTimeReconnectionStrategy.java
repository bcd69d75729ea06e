/*
 * Allows reconnect attempts for a fixed window that starts at the first attempt, timed by a
 * handler on the main looper. Until that timer fires, every enabled shouldReconnect call reports
 * onRetry and returns true. Once it fires, calls return false with no further callbacks until
 * reset restores the flag and cancels any pending timer.
 */
package com.brirolin.module.camera.reconnection;

import android.os.Handler;
import android.os.Looper;

/**
 * 限制总时长的重连策略
 */
public class LimitTimeReconnectionStrategy implements ReconnectionStrategy {

    /**
     * 单次重连的间隔 （ms）
     */
    public static final int CONNECT_RETRY_DELAY = 2 * 1000;

    /**
     * 允许重连的总时长 （ms）
     */
    public static final long TIME_OUT = 30 * 1000;

    public Callback callback;
    public boolean isCountDowning = false;
    public boolean shouldReconnect = true;
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public final long timeout;
    public boolean enableReconnection = true;

    public LimitTimeReconnectionStrategy(long timeout) {
        // 默认30秒
        this.timeout = timeout <= 0 ? TIME_OUT : timeout;
    }

    public LimitTimeReconnectionStrategy() {
        this(TIME_OUT);
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setEnable(boolean enable) {
        enableReconnection = enable;
        if (!enable) {
            // 取消所有计时器
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean shouldReconnect() {
        if (!enableReconnection) {
            return false;
        }

        if (shouldReconnect) {
            if (callback != null) callback.onRetry();

            // Only the first attempt of a window arms the timer, so later attempts don't extend
            // it. With the default timeout, attempts stop 30 seconds after the first one, however
            // many were made in between.
            if (!isCountDowning) {
                isCountDowning = true;
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler.postDelayed(() -> {
                    // Clearing shouldReconnect here is what makes later calls return false.
                    // onNoMoreRetry is reported only from this point, once per window.
                    shouldReconnect = false;
                    isCountDowning = false;
                    if (callback != null) {
                        callback.onNoMoreRetry();
                    }
                }, timeout);
            }
        }
        return shouldReconnect;
    }

    @Override
    public long delay() {
        return CONNECT_RETRY_DELAY;
    }

    @Override
    public void reset() {
        shouldReconnect = true;
        isCountDowning = false;
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void destroy() {
        reset();
    }

    @Override
    public Callback callback() {
        return callback;
    }
}
