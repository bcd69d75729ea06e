package com.tg.app.camera;

/**
 * Receives the device's custom extended data: frames with codec 0 and frame type 255 (the 16-byte
 * header and the body) and IOCtrl replies of type 2.
 */
public interface OnCustomExtendedDataCallback {
    void onFrameExtendedData(byte[] header, byte[] body);

    void onCommandExtendedData(int type, byte[] body);
}
