/*
 * Decides whether and after what delay to reconnect, reporting through the Callback set on it.
 */
package com.brirolin.module.camera.reconnection;

/**
 * 重连策略
 */
public interface ReconnectionStrategy {

    void setCallback(Callback callback);

    void setEnable(boolean enable);

    boolean shouldReconnect();

    long delay();

    void reset();

    void destroy();

    Callback callback();
}
