package com.tg.data.media;

/**
 * Microphone PCM (16-bit little-endian) read by AudioRecorder.
 */
public interface OnICameraRecordListener {

    void onRecordData(byte[] data);
}
