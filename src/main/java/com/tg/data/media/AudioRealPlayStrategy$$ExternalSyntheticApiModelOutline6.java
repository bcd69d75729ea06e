/*
 * Provides one static helper that returns a new AudioFocusRequest.Builder for the given focus-gain
 * value; AudioFocusRequest needs API 26 or later.
 */
package com.tg.data.media;

import android.media.AudioFocusRequest;

public final /* synthetic */ class AudioRealPlayStrategy$$ExternalSyntheticApiModelOutline6 {
    public static /* synthetic */ AudioFocusRequest.Builder m(int gainEnter) {
        return new AudioFocusRequest.Builder(gainEnter);
    }
}
