package com.tg.data.media;

/**
 * Told when a VideoDecoder resets its player for a channel.
 */
public interface OnMediaPlayerResetListener {

    void onMediaPlayerReset(int channel);
}
