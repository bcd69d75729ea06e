package com.tg.app.camera;

/**
 * Result of the talk request (818): allowed, or refused by the device.
 */
public interface OnSpeakCommandCallback {
    void onSuccess();

    void onNotAllowed();
}
