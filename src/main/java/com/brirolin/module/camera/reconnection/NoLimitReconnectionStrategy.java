/*
 * Permits reconnection without limit while enabled, always waiting a fixed three seconds between
 * attempts. It keeps no state beyond the enable flag, ignores any callback passed in and reports
 * none, so reset and destroy have nothing to do.
 */
package com.brirolin.module.camera.reconnection;

/**
 * 不受限制的重连
 */
public class NoLimitReconnectionStrategy implements ReconnectionStrategy {

    /**
     * 默认重试间隔
     */
    public static final int CONNECT_RETRY_DELAY = 3 * 1000;

    public boolean enableReconnection = true;

    @Override
    public void setCallback(Callback callback) {

    }

    @Override
    public boolean shouldReconnect() {
        return enableReconnection;
    }

    @Override
    public long delay() {
        return CONNECT_RETRY_DELAY;
    }

    @Override
    public void reset() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void setEnable(boolean enable) {
        this.enableReconnection = enable;
    }

    @Override
    public Callback callback() {
        return null;
    }
}
