/*
 * Receives a reconnection strategy's decisions: retry again, or give up.
 */
package com.brirolin.module.camera.reconnection;

/**
 * 重连策略的回调
 */
public interface Callback {

    void onRetry();

    void onNoMoreRetry();
}
