/*
 * Feeds one encoded H.264 or HEVC frame per videoSync call into a MediaCodec obtained from
 * MediaCodecDecoder, then drains and renders every ready output buffer. Both initMediaSync
 * overloads end in initSurface. It drops any earlier codec and self-made Surface, records the
 * even-rounded display size and starts the base class's thread. The codec is built lazily at the
 * next key frame after any release. outputSurface and renderOutput are the hooks a subclass
 * overrides to take pictures some other way. codecLock keeps decoding apart from the release
 * paths.
 */
package com.tg.data.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.TextureView;

import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;

import java.nio.ByteBuffer;

/**
 * Decodes H.264 or HEVC with MediaCodec (through MediaCodecDecoder) straight onto the Surface.
 * The codec is created at the first key frame and released on stop; a codec error releases it,
 * moves MediaCodecDecoder to software decoding, and the next key frame creates it again.
 */
public class DefaultVideoDecoder extends VideoDecoder {
    /**
     * Dequeue timeout in microseconds, so that one videoSync call never waits long for an input
     * buffer or for output.
     */
    private static final long DEFAULT_TIMEOUT_US = 1000;
    protected final MediaCodecDecoder mediaCodecDecoder = new MediaCodecDecoder();
    protected final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    protected final Object codecLock = new Object();
    protected MediaCodec mCodec;
    protected Surface mSurface;
    /**
     * Set only when this class made the Surface from a TextureView; only that Surface is released
     * here, and a caller's Surface is left to the caller.
     */
    private Surface ownedSurface;
    protected int videoWidth = 0;
    protected int videoHeight = 0;

    @Override
    public synchronized void initMediaSync(TextureView textureView, int nCodecId) {
        super.initMediaSync(textureView, nCodecId);
        Surface surface = new Surface(textureView.getSurfaceTexture());
        initSurface(surface, textureView.getWidth(), textureView.getHeight());
        // Assigned after initSurface, because initSurface releases the previous owned Surface and
        // would otherwise release this new one.
        ownedSurface = surface;
    }

    @Override
    public synchronized void initMediaSync(Surface videoSurface, int encodeWith, int encodeHigh, int nCodecId) {
        super.initMediaSync(videoSurface, encodeWith, encodeHigh, nCodecId);
        initSurface(videoSurface, encodeWith, encodeHigh);
    }

    private void initSurface(Surface surface, int width, int height) {
        // The old codec goes first because a codec stays configured for the Surface it was created
        // with.
        releaseCodec();
        releaseOwnedSurface();
        mSurface = surface;
        alignWidth = toEvenNumber(width);
        alignHight = toEvenNumber(height);
        TGLog.i(getTag(), "initSurface: " + alignWidth + "x" + alignHight + " nCodeId = " + nCodeId);
        initThread();
        isInit = true;
        isStart = true;
        startVideo();
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public String getTag() {
        return "DefaultVideoDecoder";
    }

    @Override
    public boolean isIFrame(AVFrames avFrames) {
        return avFrames.isKeyFrame();
    }

    @Override
    public void videoSync(AVFrames avFrames) {
        synchronized (codecLock) {
            // With no codec, frames up to the next key frame are dropped, and they are not
            // recorded, because decoding can only start from a key frame.
            if (mCodec == null) {
                if (!isIFrame(avFrames)) {
                    return;
                }
                try {
                    // Falls back to 1280x720 while no display size is known; if creation fails,
                    // this frame is dropped and later key frames try again.
                    mediaCodecDecoder.initMediaCodec(outputSurface(), alignWidth > 0 ? alignWidth : 1280, alignHight > 0 ? alignHight : 720, nCodeId);
                    mCodec = mediaCodecDecoder.getMediaCodec();
                } catch (Exception e) {
                    TGLog.e(getTag(), "[videoSync] initMediaCodec " + e.getMessage());
                    return;
                }
            }
            try {
                int inputIndex = mCodec.dequeueInputBuffer(DEFAULT_TIMEOUT_US);
                // If no input buffer frees up within the timeout, this frame never reaches the
                // codec, but pending output is still drained and the frame is still recorded.
                if (inputIndex >= 0) {
                    ByteBuffer inputBuffer = mCodec.getInputBuffer(inputIndex);
                    if (inputBuffer != null) {
                        byte[] data = avFrames.getData();
                        inputBuffer.clear();
                        inputBuffer.put(data, 0, data.length);
                        mCodec.queueInputBuffer(inputIndex, 0, data.length, avFrames.getTimestamp(), 0);
                    }
                }
                int outputIndex = mCodec.dequeueOutputBuffer(bufferInfo, DEFAULT_TIMEOUT_US);
                // Loops while output keeps coming; it stops at the first other negative code, such
                // as INFO_TRY_AGAIN_LATER.
                while (outputIndex >= 0 || outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        onOutputFormatChanged(mCodec.getOutputFormat());
                    } else {
                        renderOutput(avFrames, mCodec, outputIndex);
                    }
                    outputIndex = mCodec.dequeueOutputBuffer(bufferInfo, DEFAULT_TIMEOUT_US);
                }
            } catch (Exception e) {
                TGLog.e(getTag(), "[videoSync] decode " + e.getMessage());
                // The error leaves mCodec null, so decoding resumes only at the next key frame,
                // and this frame is not recorded.
                mediaCodecDecoder.resetVideoDecoderMode();
                releaseCodec();
                return;
            }
        }
        recordFile(avFrames);
    }

    /**
     * Where the codec draws; null makes it return Images instead.
     */
    protected Surface outputSurface() {
        return mSurface;
    }

    protected void renderOutput(AVFrames avFrames, MediaCodec codec, int outputIndex) {
        codec.releaseOutputBuffer(outputIndex, true);
    }

    /**
     * Reports the visible size; crop bounds are inclusive, so a 1920x1088 buffer with crop-top 0
     * and crop-bottom 1079 gives height 1080.
     */
    private void onOutputFormatChanged(MediaFormat format) {
        int width = format.getInteger(MediaFormat.KEY_WIDTH);
        int height = format.getInteger(MediaFormat.KEY_HEIGHT);
        if (format.containsKey("crop-right") && format.containsKey("crop-left")) {
            width = format.getInteger("crop-right") - format.getInteger("crop-left") + 1;
        }
        if (format.containsKey("crop-bottom") && format.containsKey("crop-top")) {
            height = format.getInteger("crop-bottom") - format.getInteger("crop-top") + 1;
        }
        TGLog.i(getTag(), "[onOutputFormatChanged] " + width + "x" + height);
        // Fires only on a real change; the first known size always fires, since both values start
        // at 0.
        if (width != videoWidth || height != videoHeight) {
            videoWidth = width;
            videoHeight = height;
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, "", "video-size-changed", videoWidth + "x" + videoHeight);
            if (formatChangedListener != null) {
                formatChangedListener.onMediaFormatChanged();
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        releaseCodec();
        releaseOwnedSurface();
    }

    private void releaseOwnedSurface() {
        synchronized (codecLock) {
            if (ownedSurface != null) {
                ownedSurface.release();
                ownedSurface = null;
            }
        }
    }

    private void releaseCodec() {
        synchronized (codecLock) {
            if (mCodec != null) {
                mediaCodecDecoder.release();
                mCodec = null;
            }
        }
    }
}
