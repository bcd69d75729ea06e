/*
 * A process-wide singleton that runs one recording at a time and hands frames to a backend it
 * picks per recording. Callers set the size, scale and path, then call init, which builds a
 * default path if none is set, maps the media type to a format, picks the backend and opens it.
 * start must follow before writeVideo and writeAudio accept frames. end clears the handle, then
 * closes the backend on a pool thread and keeps, moves or deletes the file. The writers and end
 * share a lock, so a write that takes the lock after end cleared the handle returns without
 * writing.
 */
package com.tg.data.media;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.brirolin.base.toolkit.FileUtil;
import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.video.Mp4Core;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoFileRecorder {
    /**
     * Guards recordIndex, recordDuration and each backend write call.
     */
    private Lock lock = new ReentrantLock();
    private static String TAG = "VideoFileRecorder";
    private int fmt;
    /**
     * Timestamp of the first video frame written since init; audio is dropped while it is 0.
     */
    private long recordStartTimestamp = 0;
    /**
     * Handle returned by the backend's begin; 0 means no recording is open.
     */
    private long recordIndex;
    /**
     * Set by start and cleared by init and end; both writers drop frames while it is false.
     */
    private boolean mRecordStarted;
    private int width;
    private int height;
    private long recordDuration = 0;
    private static volatile VideoFileRecorder recorder;
    private VideoFileRecorderListener listener;
    private boolean isScaleVideo = false;
    private int scaleWitdh;
    private int scaleHeight;
    /**
     * Cleared by init and set after each audio frame passes to the backend.
     */
    private boolean isWriteEmptyAudio = false;

    private VideoFileRecorder() {

    }

    /**
     * The argument decides whether initRecorder picks one of the scaling backends.
     */
    public void setScaleVideo(boolean audioSync) {
        this.isScaleVideo = audioSync;
    }

    public boolean isStartedByDecoder() {
        return isStartedByDecoder;
    }

    public void setStartedByDecoder(boolean startedByDecoder) {
        isStartedByDecoder = startedByDecoder;
    }

    /**
     * Defaults to true and is only changed and read through its accessors here.
     */
    private boolean isStartedByDecoder = true;

    /**
     * The first nonzero height wins until end resets it to 0; for example, setHeight(720) then
     * setHeight(1080) keeps 720.
     */
    public void setHeight(int height) {
        if (this.height != 0) return;
        this.height = height;
    }

    public void setScaleHeight(int scaleHeight) {
        this.scaleHeight = scaleHeight;
    }

    public void setScaleWitdh(int scaleWitdh) {
        this.scaleWitdh = scaleWitdh;
    }

    /**
     * Same rule as setHeight: a nonzero width is kept until end clears it.
     */
    public void setWidth(int width) {
        if (this.width != 0) return;
        this.width = width;
    }

    public void setSaveFile(String saveFile) {
        this.saveFile = saveFile;
    }

    public long getRecordIndex() {
        return recordIndex;
    }

    /**
     * Double-checked locking on the volatile field, so at most one instance is built even when
     * threads race here.
     */
    public static VideoFileRecorder getInstance() {
        if (recorder == null) {
            synchronized (VideoFileRecorder.class) {
                if (recorder == null) {
                    recorder = new VideoFileRecorder();
                }
            }
        }
        return recorder;
    }

    public String getSaveFile() {
        return saveFile;
    }

    private String saveFile;
    private String sdpath;

    public void start() {
        this.mRecordStarted = true;
    }

    private boolean isScale() {
        return isScaleVideo;
    }


    /**
     * Returns true only when the chosen backend's begin gave a nonzero handle. A path set through
     * setSaveFile is used as given. end clears the path, so each later init builds a name from the
     * current time to the millisecond.
     */
    public boolean init(int mediatype) {
        //开启录像的时候必须要初始化
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        // The DCIM folder on shared storage is used only when the app's external files directory
        // is unavailable.
        sdpath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;
        File file = GlobalApplicationContext.application().getExternalFilesDir(null);
        if (file != null) {
            sdpath = file.getAbsolutePath();
        }
        if (TextUtils.isEmpty(saveFile))
            saveFile = String.format("%s/icam365Record%s.mp4", sdpath, str);
        Mp4Core.init();
        // Maps the media type to a format. For example, 80 gives 13, which makes
        // VideoFileScaleRecorder start a decoder and YuvDecoder pick HEVC.
        fmt = videoType(mediatype);

        initRecorder(mediatype);

        // Has to come after initRecorder, which replaces the listener with a backend built for
        // this recording.
        recordIndex = listener.begin(saveFile, fmt);

        TGLog.i(TAG, "name:" + listener.getName() + " recordIndex:" + recordIndex + " saveFile:" + saveFile);

        // A fresh recording waits for another start call, and audio waits for the next first video
        // frame.
        mRecordStarted = false;
        isWriteEmptyAudio = false;
        recordStartTimestamp = 0;
        boolean isSuss = false;
        if (recordIndex != 0) {
            lock.lock();
            recordDuration = 0;
            lock.unlock();
            isSuss = true;
        }
        return isSuss;
    }


    /**
     * With scaling on, media type 78 or 80 gets the decoding scale backend and any other type gets
     * the JPEG one. The scale size replaces the recorded size only when both scale values are
     * nonzero. Without scaling, a known width and height give the base backend, and otherwise
     * Mp4Writer is used.
     */
    private void initRecorder(int mediatype) {
        if (isScale()) {
            VideoFileScaleRecorder videoFileScaleRecorder = null;
            if (mediatype == 78 || mediatype == 80) {
                videoFileScaleRecorder = new VideoFileScaleRecorder();
            } else {
                videoFileScaleRecorder = new VideoFileScaleJpgRecorder();
            }
            int witdh = this.width;
            int height = this.height;
            if (scaleWitdh != 0 && scaleHeight != 0) {
                witdh = scaleWitdh;
                height = scaleHeight;
            }
            videoFileScaleRecorder.setHeight(height);
            videoFileScaleRecorder.setWidth(witdh);
            TGLog.i(TAG, "[initRecorder]  " + videoFileScaleRecorder.getName() + " witdh:" + witdh + " height:" + height);
            listener = videoFileScaleRecorder;
            return;

        } else if (width != 0 && height != 0) {
            TGLog.i(TAG, "[initRecorder] BaseRecorder, fmt:" + fmt);
            TGLog.i(TAG, "[initRecorder]  BaseRecorder witdh:" + width + " height:" + height);
            VideoFileBaseRecorder videoFileBaseRecorder = new VideoFileBaseRecorder();
            videoFileBaseRecorder.setHeight(height);
            videoFileBaseRecorder.setWidth(width);
            listener = videoFileBaseRecorder;
        } else {
            listener = new VideoFileMp4WriterRecorder();
            TGLog.i(TAG, "[initRecorder]  Mp4WriterRecorder witdh:" + width + " height:" + height);
        }
    }

    /**
     * Uses the app's external files directory when shared storage is mounted or not removable, and
     * otherwise the internal files directory, then appends uniqueName.
     */
    public static File getDiskFileDir(Context context, String uniqueName) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalFilesDir(null).getPath();
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Finalizes only a started recording with a path and a live index; one with a live index that
     * was never started only has its backend closed. The size and path are cleared on every call,
     * so a later init builds a fresh default name.
     */
    public boolean end(long duration, boolean autoSaveToDCIM) {
        boolean isSuss = false;

        if (mRecordStarted && !TextUtils.isEmpty(saveFile) && recordIndex != 0) {
            mRecordStarted = false;

            // Cleared under the lock before the backend is closed so that writeVideo and writeAudio
            // return early from now on.
            lock.lock();
            recordIndex = 0;
            lock.unlock();

            // The backend is closed on a pool thread. The move or delete below runs there after it.
            VideoFileRecorderListener endListener = listener;
            String endFile = saveFile;
            // A positive duration keeps the file, and it is moved to DCIM only on request. A zero
            // or negative duration deletes it. True is returned when the move is requested.
            TGThreadPool.execute(() -> {
                endListener.end();
                if (duration > 0) {
                    if (autoSaveToDCIM) {
                        TGLog.i(TAG, "[end] autoSaveToDCIM saveFile");
                        File destF = new File(endFile);
                        String destSaveFile = destF.getName();
                        VideoFileRecorderUtil.moveVideoFile2DCIM(endFile, destSaveFile);
                    }
                } else {
                    FileUtil.delete(endFile);
                }
            });
            isSuss = duration > 0 && autoSaveToDCIM;
        } else if (recordIndex != 0) {
            recordIndex = 0;
            VideoFileRecorderListener endListener = listener;
            TGThreadPool.execute(() -> {
                endListener.end();
            });
        }
        // Zeroing the size lets setWidth and setHeight accept new values for the next recording.
        width = 0;
        height = 0;
        saveFile = "";
        return isSuss;
    }

    /**
     * Only 80, 78 and 79 change (to 13, 1 and 12). Any other value, 10 included, is returned as
     * is.
     */
    private int videoType(int mediacodec) {
        if (mediacodec == 80)
            return 13;
        else if (mediacodec == 78)
            return 1;
        else if (mediacodec == 79)
            return 12;
        else if (mediacodec == 10)
            return 10;
        return mediacodec;
    }


    /**
     * Frames with codec 0 are dropped. The first check avoids the lock in the common idle case,
     * and recordIndex is checked again under the lock because end may clear it in between. The
     * first frame written sets recordStartTimestamp, which lets audio through.
     */
    public void writeVideo(AVFrames avFrames) {
        int fmt = avFrames.getMediaCodec();
        if (recordIndex == 0 || fmt == 0 || !mRecordStarted)
            return;
        lock.lock();
        if (recordIndex == 0) {
            lock.unlock();
            return;
        }
        if (recordStartTimestamp == 0) {
            recordStartTimestamp = avFrames.getTimestamp();
        }
        TGLog.d(TAG, listener.getName() + " writeVideo mp4core getTimestamp:" + avFrames.getTimestamp() + " size :" + avFrames.getData().length + " Flags " + avFrames.getFlags());
        listener.writeVideo(avFrames);
        lock.unlock();
    }

    public void writeAudio(AVFrames avFrames) {
        // Audio before the first video frame is dropped, so the file starts with video.
        if (avFrames == null || recordIndex == 0 || !mRecordStarted || recordStartTimestamp == 0) return;
        lock.lock();
        if (recordIndex == 0) {
            lock.unlock();
            return;
        }
        int audioType = avFrames.getFlags();
        byte[] data = avFrames.getData();
        // setData below replaces the frame's payload, so the backend and the log see the 8 kHz
        // data.
        if (audioType == 10) {
            //PCM 由 16k 重采样为 8k
            data = AudioUtils.PcmResample16kTo8k(data);
            avFrames.setData(data);
        }
        int relative = (int) (avFrames.getTimestamp() - recordStartTimestamp);
        TGLog.d(TAG, listener.getName() + " writeAudio mp4core getTimestamp:" + avFrames.getTimestamp() + " size :" + avFrames.getData().length + " Flags " + avFrames.getFlags());
        listener.writeAudio(avFrames);
        // Set only after the backend accepted the call, while the lock is still held.
        isWriteEmptyAudio = true;
        lock.unlock();
    }
}
