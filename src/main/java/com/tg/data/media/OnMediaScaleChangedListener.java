package com.tg.data.media;

/**
 * Scale-change listener handed to a VideoDecoder. No caller invokes any member of it.
 */
public interface OnMediaScaleChangedListener {
}
