package com.tg.data.media;

/**
 * UTC time, in seconds, of the next part of a device playback.
 */
public interface OnICameraPlaybackListener {

    void onUtcTimestampUpdate(long utcSeconds);
}
