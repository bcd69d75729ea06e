/*
 * Decodes MJPEG frames by first passing each frame through a native MjpegJid handle and then
 * giving the returned bytes to the parent's BitmapFactory decode. If there is no handle, the
 * conversion throws, or it yields no data, the raw frame is decoded directly instead. The handle
 * is created in start and destroyed in stop. Frames are never dropped by timestamp, and only flags
 * equal to 1 mark a key frame.
 */
package com.tg.data.media;

import android.graphics.Bitmap;
import android.view.TextureView;

import com.brirolin.core.video.mjpeg.BmpPic;
import com.brirolin.core.video.mjpeg.MjpegJid;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;

public class MjpegJidVideoDecoder extends MjpegVideoDecoder {
    /**
     * -1 means there is no handle; create also treats -1 from MjpegJid.create as failure and
     * leaves isInit false.
     */
    private long mJid = -1;
    private boolean isInit = false;

    @Override
    public synchronized void initMediaSync(TextureView textureView, int nCodeId) {
        super.initMediaSync(textureView, nCodeId);
    }

    @Override
    public void start() {
        super.start();
        create();
    }

    @Override
    public boolean isPassTimestampThreshold(long nTimestamp) {
        // 这里不要丢帧
        return false;
    }

    @Override
    public Bitmap decodeByteArray(AVFrames avFrames) {
        if (isInit) {
            try {
                byte[] data = avFrames.getData();
                BmpPic pic = MjpegJid.decompressToBmp(mJid, avFrames.getFlags(), data, data.length);
                if (pic != null && pic.data != null) {
                    // Builds a new frame that keeps the original flags and timestamp but carries
                    // the converted payload; the parent records the decoded size from it.
                    return super.decodeByteArray(new AVFrames(avFrames.getFlags(), pic.data, avFrames.getTimestamp()));
                }
            } catch (Exception e) {
                TGLog.e(getTag(), "decodeByteArray: " + e.getMessage());
                e.printStackTrace();
            }

        }
        // Also reached when the conversion returned null or empty data.
        return super.decodeByteArray(avFrames);
    }

    @Override
    public void stop() {
        super.stop();
        TGLog.i(getTag(), "stop: mJid = " + mJid);
        if (isInit) {
            // Runs after the parent's stop, and resets both fields so a later start can create a
            // fresh handle.
            MjpegJid.destroy(mJid);
            isInit = false;
            mJid = -1;
        }
    }

    private void create() {
        // Guards against repeated start calls creating a second handle while one is held.
        if (mJid == -1) {
            mJid = MjpegJid.create();
            TGLog.i(getTag(), "create: mJid = " + mJid);

            if (mJid != -1) {
                isInit = true;
            }
        }
    }

    @Override
    public boolean isIFrame(AVFrames avFrames) {
        return avFrames.getFlags() == 1;
    }

    @Override
    public String getTag() {
        return "MjpegJid";
    }
}
