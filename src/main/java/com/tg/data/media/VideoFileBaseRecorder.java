/*
 * Writes video and audio frames to a file through the native Mp4Core library, using the handle
 * that begin returns. Width and height must be set before begin, because they are passed to
 * Mp4Core.begin at that point. end resets the handle to 0, so writes made after it pass handle 0.
 */
package com.tg.data.media;

import com.brirolin.core.video.Mp4Core;
import com.tg.data.http.entity.AVFrames;

public class VideoFileBaseRecorder implements VideoFileRecorderListener {
    private String TAG = "VideoFileBaseRecorder";
    protected int width;
    protected int height;
    protected int fmt;
    protected long recordIndex;

    @Override
    public String getName() {
        return TAG;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void end() {
        Mp4Core.end(recordIndex);
        recordIndex = 0;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public long begin(String filename, int fmt) {
        // Every later write uses the returned handle.
        recordIndex = Mp4Core.begin(filename, fmt, width, height);
        return recordIndex;
    }

    @Override
    public void writeVideo(AVFrames frame) {
        // The frame timestamp is narrowed to int, so values above Integer.MAX_VALUE wrap around.
        Mp4Core.writeVideo(recordIndex,
                frame.getData(),
                frame.getData().length,
                (int) frame.getTimestamp(),
                frame.getFlags());

    }

    @Override
    public int writeAudio(AVFrames avFrames) {
        // Audio frames keep their full long timestamp and return Mp4Core's result.
        return Mp4Core.writeAudio(recordIndex, avFrames.getData(), avFrames.getTimestamp());
    }
}
