package com.tg.data.media;

/**
 * Scale-change listener handed to a VideoDecoder (setOnMediaScaleChangedListener); it declares no methods.
 */
public interface OnMediaScaleChangedListener {
}
