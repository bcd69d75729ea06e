package com.tg.data.media;

/**
 * Told when the decoded video size is known or changes; read it from the decoder.
 */
public interface OnMediaFormatChangedListener {

    void onMediaFormatChanged();
}
