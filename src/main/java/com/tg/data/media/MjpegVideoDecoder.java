/*
 * Renders MJPEG frames. It decodes each frame's bytes into a Bitmap with BitmapFactory and draws
 * it onto a Surface made from the TextureView's SurfaceTexture, scaled into a rectangle chosen by
 * displayMode. initMediaSync builds the surface and even-sized display bounds, then starts the
 * parent's thread and video. videoSync handles one frame at a time: decode, draw, then record. The
 * first drawn bitmap fixes videoWidth, videoHeight and the align sizes and fires
 * formatChangedListener once. The latest decoded size sets the recorder size in recordStart.
 */
package com.tg.data.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.Surface;
import android.view.TextureView;

import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;

public class MjpegVideoDecoder extends VideoDecoder {
    public static final int SIZE_STANDARD = 1;
    public static final int SIZE_BEST_FIT = 4;
    public static final int SIZE_FULLSCREEN = 8;
    public static final int POSITION_UPPER_LEFT = 9;
    public static final int POSITION_UPPER_RIGHT = 3;
    public static final int POSITION_LOWER_LEFT = 12;
    public static final int POSITION_LOWER_RIGHT = 6;
    private static final String TAG = "MjpegVideoDecoder_";
    private static final int UPSCALE_FACTOR = 2;
    /**
     * SIZE_STANDARD and SIZE_FULLSCREEN both fill the whole display area; only SIZE_BEST_FIT keeps
     * the aspect ratio.
     */
    private int displayMode = SIZE_STANDARD;
    protected int dispWidth;
    protected int dispHeight;
    /**
     * Zero means no frame has been drawn yet; drawBitmap sets these values once.
     */
    protected int videoWidth = 0;
    protected int videoHeight = 0;
    public int IMG_WIDTH = 640;
    public int IMG_HEIGHT = 480;
    private PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    private Bitmap bmp = null;
    /**
     * Updated on every successful decode and read by recordStart.
     */
    protected int originalWidth = 0;
    protected int originalHeight = 0;
    private Surface mSurface;


    @Override
    public synchronized void initMediaSync(TextureView textureView, int nCodeId) {
        super.initMediaSync(textureView, nCodeId);
        TGLog.i(getTag(), "nCodeId " + nCodeId);
        // The old surface is released only after mSurface points at the new one. A freshly built
        // Surface always differs from the previous one, so any earlier surface is released here.
        Surface previous = mSurface;
        initSurface(new Surface(textureView.getSurfaceTexture()), textureView.getWidth(), textureView.getHeight(), nCodeId);
        if (previous != null && previous != mSurface) {
            previous.release();
        }
    }

    /**
     * Both display sizes pass through toEvenNumber, and isInit and isStart are set before
     * startVideo is called.
     */
    public void initSurface(Surface surface, int width, int height, int nCodeId) {
        mSurface = surface;
        dispWidth = toEvenNumber(width);
        dispHeight = toEvenNumber(height);

        TGLog.i(TAG, "initSurface: dispWidth = " + dispWidth);
        TGLog.i(TAG, "initSurface: dispHeight = " + dispHeight);
        initThread();

        isInit = true;
        isStart = true;
        startVideo();
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void setDispWidth(int dispWidth) {
        this.dispWidth = toEvenNumber(dispWidth);
    }

    @Override
    public void setDispHeight(int dispHeight) {
        this.dispHeight = toEvenNumber(dispHeight);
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
        return "MjpegMedia";
    }

    @Override
    public void videoSync(AVFrames avFrames) {
        Bitmap bmp = decodeByteArray(avFrames);
        drawBitmap(avFrames, bmp);

    }

    /**
     * The canvas is unlocked and posted in finally, even if drawing throws. A bitmap with zero
     * width or height is only logged and is still drawn.
     */
    public void drawBitmap(AVFrames avFrames, Bitmap bmp) {
        Canvas c = null;
        try {
            Paint p = new Paint();
            if (bmp != null) {
                if (bmp.getWidth() <= 0) {
                    TGLog.i(getTag(), "videoSync: bitmap width <= 0 !");
                }
                if (bmp.getHeight() <= 0) {
                    TGLog.i(getTag(), "videoSync: bitmap height <= 0 !");
                }
                Rect rect = destRect(bmp.getWidth(), bmp.getHeight());

                // Only the first bitmap sets the video size and notifies the listener; later size
                // changes neither update it nor notify again.
                if (videoWidth == 0) {
                    videoWidth = bmp.getWidth();
                    videoHeight = bmp.getHeight();
                    ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, "", "video-size-changed", videoWidth + "x" + videoHeight);
                    if (formatChangedListener != null)
                        formatChangedListener.onMediaFormatChanged();
                }

                // alignHight and alignWidth, inherited from the parent, are taken from the first
                // bitmap only.
                if (alignHight == 0) {
                    alignHight = bmp.getHeight();
                    alignWidth = bmp.getWidth();
                }

                TGLog.d(getTag(), getTag() + " alignHight:" + alignHight + " alignWidth:" + alignWidth);
                c = mSurface.lockCanvas(rect);
                // Drawing is synchronized on the surface object.
                synchronized (mSurface) {
                    c.drawBitmap(bmp, null, rect, p);
                }
                // Records the original frame, not the decoded bitmap, and only after a bitmap was
                // drawn.
                this.recordJpegFile(avFrames);
            } else {
                TGLog.i(getTag(), "videoSync: bitmap empty !");
            }
        } finally {
            if (c != null) mSurface.unlockCanvasAndPost(c);
        }

    }


    public void recordJpegFile(AVFrames frame) {
        recordFile(frame);
    }

    @Override
    public void recordStart() {
        // Applies only once a frame has decoded; the recorder then gets the decoded image size
        // with scaling turned on.
        if (originalHeight != 0) {
            VideoFileRecorder recorder = VideoFileRecorder.getInstance();
            recorder.setScaleVideo(true);
            recorder.setWidth(originalWidth);
            recorder.setHeight(originalHeight);
        }
        super.recordStart();
    }

    @Override
    public boolean isIFrame(AVFrames avFrames) {
        return true;
    }

    public Bitmap decodeByteArray(AVFrames avFrames) {
        // Returns null when the bytes are not a decodable image, and the recorded sizes then stay
        // unchanged.
        Bitmap bitmap = BitmapFactory.decodeByteArray(avFrames.getData(), 0, avFrames.getData().length);
        if (bitmap != null) {
            originalWidth = bitmap.getWidth();
            originalHeight = bitmap.getHeight();
        }
        return bitmap;
    }


    /**
     * Best-fit example: a 1080x1920 display with a 640x480 bitmap gives aspect 1.333 and height
     * 810, which fits, so the result is Rect(0, 555, 1080, 1365). Any other displayMode value
     * gives null.
     */
    private Rect destRect(int bmw, int bmh) {
        Rect rect = null;
        if (displayMode == SIZE_STANDARD) {
            rect = new Rect(0, 0, dispWidth, dispHeight);
        } else if (displayMode == SIZE_BEST_FIT) {
            float bmasp = (float) bmw / (float) bmh;
            int tempw = dispWidth;
            int temph = (int) (dispWidth / bmasp);
            if (temph > dispHeight) {
                temph = dispHeight;
                tempw = (int) (dispHeight * bmasp);
            }
            int tempx = (dispWidth / 2) - (tempw / 2);
            int tempy = (dispHeight / 2) - (temph / 2);
            rect = new Rect(tempx,
                    tempy,
                    tempw + tempx,
                    temph + tempy);
        } else if (displayMode == SIZE_FULLSCREEN) {
            rect = new Rect(0, 0, dispWidth, dispHeight);
        }
        return rect;
    }

}
