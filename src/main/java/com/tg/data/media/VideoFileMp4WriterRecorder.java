/*
 * Passes recorded frames to Mp4Writer as they arrive, with no decoding. begin opens a writer for
 * the path and keeps its handle and format. Video is written with that format and each frame's
 * key-frame flag. Audio is written with the fixed code 52 and no key flag. end closes the handle
 * only when begin returned nonzero.
 */
package com.tg.data.media;

import com.ecomer.mp4.Mp4Writer;
import com.tg.data.http.entity.AVFrames;

public class VideoFileMp4WriterRecorder extends VideoFileBaseRecorder {
    private String TAG = "VideoFileMp4WriterRecorder";
    @Override
    public long begin(String saveFile, int fmt) {
        recordIndex = Mp4Writer.begin(saveFile);
        this.fmt = fmt;
        return recordIndex;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public int writeAudio(AVFrames avFrames) {
        // Returns 0 whatever the write call does, so callers cannot see a failed audio write.
        Mp4Writer.write(recordIndex, 52, avFrames.getData(), avFrames.getData().length, (int) avFrames.getTimestamp(), false);
        return 0;
    }

    @Override
    public void writeVideo(AVFrames avFrames) {
        Mp4Writer.write(recordIndex, fmt, avFrames.getData(), avFrames.getData().length, (int) avFrames.getTimestamp(), avFrames.isKeyFrame());
    }

    @Override
    public void end() {
        if (recordIndex != 0)
            Mp4Writer.end(recordIndex);
    }
}
