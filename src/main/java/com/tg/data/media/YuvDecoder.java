/*
 * Wraps an Android MediaCodec decoder that turns H.264 frames, or HEVC frames when the media type
 * is 13, into YuvPic copies for a listener. The type, size and listener setters must come before
 * initCodec, which tries a named software decoder first and falls back to any decoder for the MIME
 * type. decode runs synchronously: it queues one frame, then drains every output ready within the
 * timeout, copies each YUV_420_888 image and hands it on. After release or a failed init, decode
 * does nothing.
 */
package com.tg.data.media;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.brirolin.core.video.YuvPic;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;

import java.nio.ByteBuffer;

public class YuvDecoder {
    private String TAG = "YuvDecoder";
    private int width;
    private int height;
    private int mediatype;
    /**
     * In microseconds, so each dequeue call waits at most 1 ms.
     */
    private static final long DEFAULT_TIMEOUT_US = 1000;
    private String mimeType;
    private MediaCodec mCodec;
    private YuvDecoderListener listener;
    /**
     * Reused by every dequeueOutputBuffer call; only the image is read from each output.
     */
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public void setMediatype(int mediatype) {
        this.mediatype = mediatype;
    }

    public void setListener(YuvDecoder.YuvDecoderListener listener) {
        this.listener = listener;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void initCodec() {
        try {
            String codesName = "OMX.google.h264.decoder";
            mimeType = "video/avc";
            if (mediatype == 13) {
                codesName = "OMX.google.hevc.decoder";
                mimeType = "video/hevc";
            }
            mCodec = MediaCodec.createByCodecName(codesName);
            TGLog.i(TAG, "mediatype " + mimeType + " codesName " + codesName);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, width, height);
            mCodec.configure(mediaFormat, null, null, 0);
            mCodec.start();
        } catch (Exception e) {
            TGLog.e(TAG, "IllegalArgumentException ======[1] " + e.getMessage());
            if (mCodec != null) {
                mCodec.release();
                mCodec = null;
            }
            try {
                mCodec = MediaCodec.createDecoderByType(mimeType);
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(mimeType, width, height);
                mCodec.configure(mediaFormat, null, null, 0);
                mCodec.start();
            } catch (Exception exception) {
                TGLog.e(TAG, "IllegalArgumentException ======[1] " + exception.getMessage());
            }

        }


    }

    public void release() {
        if (this.mCodec != null) {
            // The finally block releases the codec even when stop throws.
            try {
                mCodec.stop();
            } finally {
                mCodec.release();
            }
            this.mCodec = null;
        }

    }

    /**
     * When no input buffer frees up within 1 ms, the frame is dropped, but ready output is still
     * drained. The frame timestamp goes in as the presentation time in microseconds.
     */
    public void decode(AVFrames avFrames) {
        if (this.mCodec == null) return;
        try {
            int inputBufferId = mCodec.dequeueInputBuffer(DEFAULT_TIMEOUT_US);
            if (inputBufferId >= 0) {
                ByteBuffer inputBuffer = mCodec.getInputBuffer(inputBufferId);
                if (inputBuffer != null) {
                    inputBuffer.clear();
                    byte[] data = avFrames.getData();
                    inputBuffer.put(data, 0, data.length);
                    mCodec.queueInputBuffer(inputBufferId, 0, data.length, avFrames.getTimestamp(), 0);
                }
            }
            int outputBufferId = mCodec.dequeueOutputBuffer(bufferInfo, DEFAULT_TIMEOUT_US);
            // Negative ids, such as try-again or format-changed, end the loop until the next
            // decode call.
            while (outputBufferId >= 0) {
                Image image = mCodec.getOutputImage(outputBufferId);
                if (image != null)
                    getYuvImge(image);
                mCodec.releaseOutputBuffer(outputBufferId, false);
                outputBufferId = mCodec.dequeueOutputBuffer(bufferInfo, DEFAULT_TIMEOUT_US);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getYuvImge(Image image) {
        // Images in other formats are logged and skipped, so the listener gets nothing for them.
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            TGLog.e(TAG, "Format not support! only support YUV_420_888");
            return;
        }
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        TGLog.d(TAG, "yuvData>>>> imageWidth:" + imageWidth + " imageHeight:" + imageHeight + " getFormat:" + image.getFormat() +
                " Timestamp:" + image.getTimestamp());

        // Each plane is copied whole, row padding included, so the strides below describe the
        // layout of the copies.
        ByteBuffer yBuffer = image.getPlanes()[0].getBuffer();
        ByteBuffer uBuffer = image.getPlanes()[1].getBuffer();
        ByteBuffer vBuffer = image.getPlanes()[2].getBuffer();
        int ySize = yBuffer.remaining();
        int uSize = uBuffer.remaining();
        int vSize = vBuffer.remaining();

        int yRowStride = image.getPlanes()[0].getRowStride();
        int yPixelStride = image.getPlanes()[0].getPixelStride();

        int uvRowStride = image.getPlanes()[1].getRowStride();
        int uvPixelStride = image.getPlanes()[1].getPixelStride();
        YuvPic yuvPic = new YuvPic();
        yuvPic.pY = new byte[ySize];
        yuvPic.pU = new byte[uSize];
        yuvPic.pV = new byte[vSize];
        yBuffer.get(yuvPic.pY);
        uBuffer.get(yuvPic.pU);
        vBuffer.get(yuvPic.pV);
        yuvPic.height = imageHeight;
        yuvPic.width = imageWidth;
        // The luma sample count; for example, 1280 by 720 gives 921600.
        yuvPic.bufferSize = imageWidth * imageHeight;
        // The chroma stride in samples. For example, interleaved planes with a row stride of 1280
        // and a pixel stride of 2 give 640.
        yuvPic.uUVStride = (short) (uvRowStride / uvPixelStride);
        yuvPic.uYStride = (short) (yRowStride);
        if (listener != null)
            this.listener.decode(yuvPic, image.getTimestamp() / 1000);
    }


    /**
     * Called once for each decoded picture, on the thread that called decode.
     */
    public interface YuvDecoderListener {
        void decode(YuvPic yuvPic, long timestamp);
    }
}
