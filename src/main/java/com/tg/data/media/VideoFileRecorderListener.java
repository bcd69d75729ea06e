package com.tg.data.media;

import com.tg.data.http.entity.AVFrames;

/**
 * A recorder backend: begin returns the handle (0 on failure) used until end.
 */
public interface VideoFileRecorderListener {

    String getName();

    long begin(String saveFile, int fmt);

    void writeVideo(AVFrames avFrames);

    int writeAudio(AVFrames avFrames);

    void end();
}
