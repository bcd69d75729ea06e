/*
 * Callbacks for a decoder's first-frame timestamp, its start or stop, and ongoing live and cloud
 * playback timestamps.
 */
package com.tg.data.media;

/**
 * Playback progress of a VideoDecoder.
 */
public interface OnMediaPlayListener {

    void onMediaPlayFirstTimestamp(long firstFrameIpcTimestamp);

    void onMediaPlayChanged(boolean isStart);

    void onMediaPlayUpdated(long syncTimestamp);

    void onMediaCloudPlayUpdated(long cloudPlayTimeStamp);
}
