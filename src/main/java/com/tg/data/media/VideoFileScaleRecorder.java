/*
 * Re-encodes frames into a scaled MP4 through Mp4Core. begin opens a scaled writer at the stored
 * width and height, and for format 13 or 1 it starts a YuvDecoder whose callback writes each
 * decoded picture. Audio that arrives before the decoder's first callback is buffered and then
 * flushed, in order, ahead of the next audio frame. Without a decoder, video is ignored and audio
 * returns -1. end releases the decoder, closes the writer and clears the buffer and handle.
 */
package com.tg.data.media;

import com.brirolin.core.video.Mp4Core;
import com.brirolin.core.video.YuvPic;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;

import java.util.ArrayList;
import java.util.List;

public class VideoFileScaleRecorder extends VideoFileBaseRecorder {
    private YuvDecoder yuvDecoder;
    private String TAG = "VideoFileScaleRecorder";
    /**
     * Becomes true on the first decoder callback, even one with a null picture, and lets audio
     * through.
     */
    private boolean isYuvVideoCallback = false;
    /**
     * Audio held back until video has been decoded; end clears it.
     */
    private List<AVFrames> framesList = new ArrayList<>();

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public long begin(String saveFile, int fmt) {
        this.fmt = fmt;
        recordIndex = create(saveFile);
        if (fmt == 13 || fmt == 1) {
            initYuvDecoder();
        }
        TGLog.i(getName(), " [begin] recordIndex: " + recordIndex);
        TGLog.i(getName(), " [begin] fmt: " + fmt);
        return recordIndex;
    }


    private void initYuvDecoder() {
        //然后解码 编码保存
        isYuvVideoCallback = false;
        yuvDecoder = new YuvDecoder();
        TGLog.i(getName(), " [initYuvDecoder]");
        // Runs inside YuvDecoder.decode, on the thread that passes in the video frame. Each
        // picture is stamped with this recorder's format before it is written.
        yuvDecoder.setListener((yuvPic, timestamp) -> {
            isYuvVideoCallback = true;
            if (yuvPic != null) {
                yuvPic.fmt = fmt;
                TGLog.d(getName(), " VideoFileRecorder  getTimestamp:" + timestamp);
                Mp4Core.scaleWriteVideo(recordIndex, yuvPic, timestamp);
            }
        });
        yuvDecoder.setMediatype(fmt);
        // Width and height must be set before begin, because the codec is configured with them
        // here and create reads them too.
        yuvDecoder.setWidth(width);
        yuvDecoder.setHeight(height);
        yuvDecoder.initCodec();
    }

    @Override
    public void writeVideo(AVFrames avFrames) {
        if (yuvDecoder != null) {
            yuvDecoder.decode(avFrames);
        }
    }

    @Override
    public int writeAudio(AVFrames avFrames) {
        if (yuvDecoder != null) {
            if (!isYuvVideoCallback) {
                framesList.add(avFrames);
                // -1 tells the caller the frame was queued, not written.
                return -1;
            }
            //等待解码出视频帧之后写入音频
            if (framesList.size() > 0) {
                for (AVFrames frames : framesList) {
                    int send = scaleWriteAudio(frames.getData(), frames.getTimestamp());
                    TGLog.d(getName(), "VideoFileRecorder  scaleWriteAudio  getTimestamp:" + frames.getTimestamp() + " ret:" + send);
                }
                framesList.clear();
            }
            return scaleWriteAudio(avFrames.getData(), avFrames.getTimestamp());
        }
        return -1;
    }

    /**
     * Returns the handle from Mp4Core.scaleBegin; begin stores it as recordIndex.
     */
    public long create(String saveFile) {
        return Mp4Core.scaleBegin(saveFile, width, height);
    }

    public void scaleWriteVideo(YuvPic yuvPic, long timestamp) {
        TGLog.d(getName(), " scaleWriteVideo  getTimestamp:" + timestamp);
        Mp4Core.scaleWriteVideo(recordIndex, yuvPic, timestamp);
    }

    public int scaleWriteAudio(byte[] data, long timestamp) {
        int send = Mp4Core.scaleWriteAudio(recordIndex, data, timestamp);
        TGLog.d(getName(), " scaleWriteAudio  getTimestamp:" + timestamp + " size " + data.length + " ret:" + send);
        return send;
    }

    /**
     * Releases the decoder before closing the writer, so no callback can write to a closed handle.
     */
    @Override
    public void end() {
        if (yuvDecoder != null) {
            yuvDecoder.release();
            yuvDecoder = null;
        }
        Mp4Core.scaleEnd(recordIndex);
        isYuvVideoCallback = false;
        framesList.clear();
        recordIndex = 0;
        TGLog.i(getName(), " [end]");
    }
}
