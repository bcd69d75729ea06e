package com.tg.data.media;

/**
 * Connection state changes and command replies of a camera.
 */
public interface OnICameraListener {

    void receiveUpdateConnectStates(int state);

    void receiveIOCtrlData(int type, byte[] data);
}
