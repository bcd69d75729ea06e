/*
 * Records still-image video into the scaled MP4 path. begin creates an MjpegJid handle and then
 * lets the parent open the file. Each video frame becomes a YuvPic, through Android bitmap
 * decoding for codec 79 or 12 and through MjpegJid for any other codec, and is written with
 * scaleWriteVideo. Audio goes straight to scaleWriteAudio without the parent's buffering. end
 * closes the file first and then destroys the handle.
 */
package com.tg.data.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brirolin.core.video.YuvPic;
import com.brirolin.core.video.mjpeg.MjpegJid;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;

public class VideoFileScaleJpgRecorder extends VideoFileScaleRecorder {
    private long jidRecordIndex = 0;
    private String TAG = "VideoFileScaleJpgRecorder";

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public long begin(String saveFile, int fmt) {
        jidRecordIndex = MjpegJid.create();
        TGLog.i(getName(), " [begin] jidRecordIndex: " + jidRecordIndex);
        return super.begin(saveFile, fmt);
    }

    @Override
    public void writeVideo(AVFrames avFrames) {
        // Video is dropped when MjpegJid.create returned 0 or after end.
        if (jidRecordIndex != 0) {
            YuvPic yuvPic = null;
            int codes = avFrames.getMediaCodec();
            if (codes == 79 || codes == 12) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(avFrames.getData(), 0, avFrames.getData().length);
                yuvPic = YuvPic.bitmapToYuvPic(bitmap);
            } else {
                yuvPic = MjpegJid.decompressToYuv(jidRecordIndex, avFrames.getFlags(), avFrames.getData(), avFrames.getData().length);
            }
            // Frames that fail to decode are skipped rather than written.
            if (yuvPic != null) {
                scaleWriteVideo(yuvPic, avFrames.getTimestamp());
            }
        }
    }

    @Override
    public int writeAudio(AVFrames avFrames) {
        return scaleWriteAudio(avFrames.getData(), avFrames.getTimestamp());
    }

    @Override
    public void end() {
        super.end();
        if (jidRecordIndex != 0) MjpegJid.destroy(jidRecordIndex);
        jidRecordIndex = 0;
    }
}
