/*
 * Allows a fixed number of reconnect attempts, each spaced by a configurable delay, and reports
 * each decision to an optional callback. Every enabled shouldReconnect call uses up one attempt.
 * The counter returns to zero only through reset or destroy, so a caller must reset after a
 * successful connection to get the full budget back.
 */
package com.brirolin.module.camera.reconnection;

/**
 * 限制次数的重连
 */
public class LimitCountReconnectionStrategy implements ReconnectionStrategy {

    /**
     * 默认重试间隔
     */
    public static final int CONNECT_RETRY_DELAY = 3 * 1000;
    public static final int MAX_CONNECT_RETRY_COUNT = 10;

    public Callback callback;
    public int connectRetryDelay;
    public int connectRetryMaxCount;
    public int currentConnectRetryCount;
    public boolean enableReconnection;

    public LimitCountReconnectionStrategy() {
        connectRetryDelay = CONNECT_RETRY_DELAY;
        connectRetryMaxCount = MAX_CONNECT_RETRY_COUNT;
        currentConnectRetryCount = 0;
        enableReconnection = true;
    }
    
    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setConnectRetryDelay(int connectRetryDelay) {
        this.connectRetryDelay = connectRetryDelay;
    }

    public void setConnectRetryMaxCount(int connectRetryMaxCount) {
        this.connectRetryMaxCount = connectRetryMaxCount;
    }

    @Override
    public void setEnable(boolean enable) {
        enableReconnection = enable;
    }

    @Override
    public boolean shouldReconnect() {
        // When disabled, the callback is told that no more retries follow, and the counter is left
        // unchanged.
        if (!enableReconnection) {
            if (callback != null) {
                callback.onNoMoreRetry();
            }
            return false;
        }

        currentConnectRetryCount++;

        // The count is raised before the comparison. With the default maximum of 10, calls one to
        // nine return true and the tenth returns false. A maximum of 0 or 1 refuses the very first
        // call.
        boolean shouldRetry = currentConnectRetryCount < connectRetryMaxCount;

        if (callback != null) {
            if (shouldRetry) {
                callback.onRetry();
            } else {
                callback.onNoMoreRetry();
            }
        }

        return shouldRetry;
    }

    @Override
    public long delay() {
        return connectRetryDelay;
    }

    @Override
    public void reset() {
        currentConnectRetryCount = 0;
    }

    @Override
    public void destroy() {
        currentConnectRetryCount = 0;
    }

    @Override
    public Callback callback() {
        return callback;
    }
}
