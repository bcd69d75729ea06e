package com.tg.data.media;

/**
 * Told when CloudDecodeThread has decoded everything it was given.
 */
public interface OnCloudDecodeEmptyListener {

    void onCloudDecodeEmpty();
}
