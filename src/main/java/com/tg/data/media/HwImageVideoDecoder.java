/*
 * Reuses DefaultVideoDecoder's codec handling but has the codec return Images instead of drawing
 * to the Surface. Each decoded picture is converted to a Bitmap and drawn with a Canvas over the
 * display rectangle.
 */
package com.tg.data.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.view.Surface;

import com.brirolin.ai.iot.core.media.capture.video.utils.ImageUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;

/**
 * Decodes H.264 or HEVC with MediaCodec into Images rather than onto the Surface; each picture
 * becomes a Bitmap drawn over the whole display, as MjpegVideoDecoder draws its JPEG frames.
 */
public class HwImageVideoDecoder extends DefaultVideoDecoder {

    @Override
    public void setDispWidth(int dispWidth) {
        alignWidth = toEvenNumber(dispWidth);
    }

    @Override
    public void setDispHeight(int dispHeight) {
        alignHight = toEvenNumber(dispHeight);
    }

    @Override
    public String getTag() {
        return "HwImageVideoDecoder";
    }

    @Override
    protected Surface outputSurface() {
        // Null makes the codec produce Images instead of drawing onto a Surface.
        return null;
    }

    @Override
    protected void renderOutput(AVFrames avFrames, MediaCodec codec, int outputIndex) {
        Image image = codec.getOutputImage(outputIndex);
        if (image != null) {
            Bitmap bmp = ImageUtil.imageToBitmap(image, Integer.MAX_VALUE, Integer.MAX_VALUE);
            // The Image is closed as soon as it has been converted, before drawing.
            image.close();
            Canvas c = null;
            try {
                Rect rect = new Rect(0, 0, alignWidth, alignHight);
                c = mSurface.lockCanvas(rect);
                c.drawBitmap(bmp, null, rect, null);
            } catch (Exception e) {
                TGLog.e(getTag(), "[renderOutput] " + e.getMessage());
            } finally {
                if (c != null) mSurface.unlockCanvasAndPost(c);
            }
        }
        // Passed false because the picture has already been drawn through the Canvas; the buffer
        // is returned even when no Image came back.
        codec.releaseOutputBuffer(outputIndex, false);
    }
}
