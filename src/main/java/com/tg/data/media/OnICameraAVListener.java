package com.tg.data.media;

import com.tg.data.http.entity.AVFrames;

/**
 * Audio and video frames received from a camera.
 */
public interface OnICameraAVListener {

    void receiveVideoData(AVFrames avFrame);

    void receiveAudioData(AVFrames avFrame);

    @Deprecated
    void receiveSubVideoData(AVFrames avFrame);
}
