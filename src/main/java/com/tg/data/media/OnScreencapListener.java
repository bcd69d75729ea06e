package com.tg.data.media;

/**
 * Progress of a recording made by a VideoDecoder.
 */
public interface OnScreencapListener {

    void recordStart(boolean started);

    void recordEnd(boolean saved);

    void recordingUpdate(long duration);
}
