/*
 * Paces decoded video playback on a dedicated HandlerThread and records frames to a file. addVideo
 * appends frames to videoQueue and calls startVideo, which posts the videoSyncThread runnable once
 * isStart and isInit are both true. Each run polls one frame and drops it until key-frame
 * continuity holds (hasKeyFrame). It then passes the frame to the subclass's videoSync and reposts
 * itself after a delay, which comes from timestamp gaps, median smoothing, fast-forward and the
 * optional AvSyncController, divided by speed. A 3-second EVENT_COUNT_TIMER message acts as a
 * watchdog on that loop. Recording runs separately: recordFile merges small fragments and writes
 * to the VideoFileRecorder singleton after the first I-frame.
 */
package com.tg.data.media;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;
import android.view.TextureView;

import androidx.core.util.Consumer;

import com.brirolin.core.buffering.VideoBufferingConfigure;
import com.brirolin.core.buffering.VideoRenderDelayStatistic;
import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.brirolin.iot.core.data.statistics.MessageCode;
import com.brirolin.iot.core.data.statistics.Statistics;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class VideoDecoder {

    /**
     * Play-type values: CLOUD (1) fixes defaultTs at TIMESTAMP_MAX in nextFrames, LIVE (2) enables
     * fast-forward in diffTime, and isDevice accepts LIVE and SDCARD (3).
     */
    public static final int MEDIA_PLAY_TYPE_CLOUD = 1;
    public static final int MEDIA_PLAY_TYPE_LIVE = 2;
    public static final int MEDIA_PLAY_TYPE_SDCARD = 3;
    private static final String TAG = "VideoDecoder";
    /**
     * Span of frame timestamps, in ms, that checkCache waits for before playback may start while
     * caching is enabled.
     */
    private static final int CACHE_DURATION_TIME = 1000;
    /**
     * Gap between adjacent frame timestamps above which frameIntervalObserver counts an interval
     * as abnormal.
     */
    private static final int MIN_TIMESTAMP_SAMPLE_INTERVAL_MS = 200;
    public String deviceId = "";
    protected int alignWidth;
    protected int alignHight;
    /**
     * diffTime only switches fast-forward on or off when the computed wait exceeds this many ms.
     */
    protected int frameControltime = 10;
    /**
     * Median of the last batch of nine waits; 0 means no batch has completed yet, which disables
     * the median clamp in diffTime.
     */
    protected long frameControlMiddTime = 0;
    //------------------视频--------------------
    protected Handler videoHandler;
    protected HandlerThread videoThread;
    /**
     * addVideo appends at the tail, the run loop polls from the head, and nextFrames peeks at the
     * head as the next frame.
     */
    protected LinkedBlockingDeque<AVFrames> videoQueue = new LinkedBlockingDeque<>();
    /**
     * startVideo needs the queue to hold strictly more frames than this; with 0, a single queued
     * frame is enough.
     */
    protected int frameBufferMin = 0;
    /**
     * Wait in ms before the next run; the loop divides it by speed when it reposts itself.
     */
    protected long videoTimedifference = 0;
    /**
     * Last final, non-negative wait; nextFrames uses it to reject defaultTs values more than twice
     * as large.
     */
    private long lastvideoTimedifference = 0;
    protected volatile boolean isInit = false;
    protected volatile boolean isStart = false;
    protected volatile boolean isVideoStart = false;
    protected boolean isVideoPause = false;
    protected boolean isFastForward = false;
    /**
     * Frames are handed to videoSync only while this is true; a frame with flag 1 sets it, and
     * sort-number or timestamp gaps clear it.
     */
    protected volatile boolean hasKeyFrame = false;
    protected volatile boolean mRecordStarted = false;
    //---------视频播放数据-----------
    protected int speed = 1;
    protected int playType = 0;
    protected long recordDuration = 0;
    protected boolean recordIFrame = false;
    /**
     * Timestamp and sort number of the last rendered frame; clear sets lastSortNo to -1, so the
     * first frame afterwards never counts as consecutive.
     */
    protected long lastTimestamp = 0;
    protected long lastSortNo = 0;
    /**
     * Fallback wait per frame, recomputed in findKeyFrame and nextFrames from timestamp gaps.
     */
    protected long defaultTs = 120;
    /**
     * Timestamp gaps outside 0..TIMESTAMP_MAX ms count as discontinuities.
     */
    protected int TIMESTAMP_MAX = 300;
    /**
     * Fast-forward starts at five or more queued frames and stops at three or fewer;
     * FRAME_FAST_SIZE_MIN is also the divisor in getFastForwardTime.
     */
    protected int FRAME_FAST_SIZE_MAX = 5;
    protected int FRAME_FAST_SIZE_MIN = 3;
    protected OnMediaPlayerResetListener resetListener;
    protected OnMediaScaleChangedListener onMediaScaleChangedListener;
    protected OnMediaPlayListener playListener;
    protected OnScreencapListener screencapListener;
    protected OnMediaFormatChangedListener formatChangedListener;
    protected boolean isOverScaleFrame;
    protected static final int EVENT_COUNT_TIMER = 0;
    public Consumer<MessageCode> onMessageCode;
    public Consumer<AVFrames> onRecordFile;
    /**
     * Collects waits in live mode until TIME_COUNT_MAX samples are present, then yields their
     * median.
     */
    private List<Long> timeList = new ArrayList<>();
    private int TIME_COUNT_MAX = 9;
    /**
     * 时间戳更新回调，在主线程中执行
     */
    public Consumer<Long> onTimestampUpdate;

    /**
     * utc时间戳字段 相关回调
     */
    public Consumer<Long> onUtcTimestampUpdate;

    public Consumer<Double> onVideoPlayDelay;
    private static final int VIDEO_TIME_EMPTY_NUM = 10;
    /**
     * Number of 200 ms empty-queue retries before the loop stops; three retries give about 600 ms.
     */
    private final int VIDEO_EMPTY_MAX = 3;
    private int videoEmptyCount = 0;
    protected int nCodeId = 0;
    /**
     * Last value reported through onUtcTimestampUpdate, so a repeated value is not reported again.
     */
    public long lastStarterUtcTimestamp = 0;

    /**
     * AV 同步控制器
     */
    private AvSyncController avSyncController;

    /**
     * When this is never set, avSyncTime returns at once and the waits depend only on frame
     * timestamps.
     */
    public void setAvSyncController(AvSyncController avSyncController) {
        this.avSyncController = avSyncController;
    }

    /**
     * 监控视频时间戳相邻帧间隔，帧间隔过大将导致视频出现卡顿
     */
    private long lastVideoTimestampMonitorMoment = 0;
    /**
     * Both are reset after each report in frameIntervalObserver.
     */
    private long videoIntervalErrorCount = 0;
    private long maxInterval = 0;
    private long mLastTimestampSampleTimeMs;

    /**
     * Bound to the main looper, so onTimestampUpdate runs on the main thread rather than on the
     * video thread.
     */
    private final Handler timestampUpdateHandler = new Handler(Looper.getMainLooper());

    public void setResetListener(OnMediaPlayerResetListener resetListener) {
        this.resetListener = resetListener;
    }

    /**
     * When enabled, addVideo starts playback only once checkCache passes.
     */
    public void setUseCache(boolean useCache) {
        TGLog.i(getTag(), "[setUseCache] " + useCache);
        this.isUseCache = useCache;
    }

    private boolean isUseCache = false;
    private long cacheAudioTimestamp = 0;
    private int videoTimeEmptyCount = 0;

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void setOnMediaScaleChangedListener(OnMediaScaleChangedListener onMediaScaleChangedListener) {
        this.onMediaScaleChangedListener = onMediaScaleChangedListener;
    }

    public void setPlayListener(OnMediaPlayListener playListener) {
        this.playListener = playListener;
    }

    public void setPlayType(int playType) {
        this.playType = playType;

        TGLog.i(getTag(), "[setPlayType] playType: " + playType);
    }

    public void setDispWidth(int dispWidth) {

    }

    public void setDispHeight(int dispHeight) {

    }

    public void setOnScreencapListener(OnScreencapListener screencapListener) {
        this.screencapListener = screencapListener;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setFrameBufferMin(int frameBufferMin) {

    }

    /**
     * Counts queued frames that have not yet been polled by the run loop.
     */
    public int getVideoBufferSize() {
        return videoQueue.size();
    }


    public void setFormatChangedListener(OnMediaFormatChangedListener formatChangedListener) {
        this.formatChangedListener = formatChangedListener;
    }

    /**
     * Synchronized with startVideo, so an enqueue and the start check do not interleave. Calling
     * startVideo for every frame does little work, because it returns early once isVideoStart is
     * true.
     */
    public synchronized void addVideo(AVFrames avFrames) {
        TGLog.d(getTag(), "addVideo ==== " + avFrames.getTimes() + "  " + avFrames.getSortNo() + " " + avFrames.getTimestamp() + " getFlags: " + avFrames.getFlags() + ", size = " + videoQueue.size());
        videoQueue.offer(avFrames);

        if (checkCache(avFrames)) {
            startVideo();
        }

        frameIntervalObserver(avFrames);
    }

    /**
     * Example with caching on and no start threshold: the first frame, ts 5000, is stored and
     * returns false; later frames return false until one has ts above 6000. The stored value is
     * reset by stop and clear.
     */
    private boolean checkCache(AVFrames avFrames) {
        if (!isUseCache) return true;

        // A positive threshold from VideoBufferingConfigure bypasses the timestamp-span check
        // entirely.
        if (VideoBufferingConfigure.getOffOnStartThreshold() > 0) {
            return true;
        }

        if (cacheAudioTimestamp == 0) {
            cacheAudioTimestamp = avFrames.getTimestamp();
            return false;
        } else {
            long timestamp = avFrames.getTimestamp();
            if (timestamp - cacheAudioTimestamp > CACHE_DURATION_TIME) {
                return true;
            }
        }
        return false;
    }

    /**
     * The running loop sees this flag at its next run and calls onMediaPlayStop.
     */
    public void pause() {
        this.isVideoPause = true;
    }

    /**
     * Returns early unless the decoder is started and initialized, not paused, and not already
     * running.
     */
    public synchronized void startVideo() {
        if (!isStart || !isInit || isVideoPause || isVideoStart) {
            return;
        }

        TGLog.d(getTag() + " videoSyncThread start " + videoQueue.size());
        if (videoQueue.size() > frameBufferMin) {
            if (playListener != null && videoQueue != null && !videoQueue.isEmpty()) {
                AVFrames firstAV = null;
                try {
                    firstAV = videoQueue.getFirst();
                    // Continuity is checked against the last rendered frame: with lastSortNo 41
                    // and first 42, hasKeyFrame becomes true. After clear, lastSortNo is -1, so
                    // playback waits for a flag-1 frame.
                    if (firstAV.getSortNo() > 0) {
                        hasKeyFrame = firstAV.getSortNo() - lastSortNo == 1;
                        TGLog.d(getTag(), "[startVideo] " + hasKeyFrame);
                    }

                } catch (Throwable e) {
                }

                if (firstAV != null) {
                    playListener.onMediaPlayFirstTimestamp(firstAV.getTimes());
                }
            }
            // Clearing the handler first drops any stale runnable posts and the watchdog message,
            // so only one loop runs. In the initThread branch isVideoStart stays false and nothing
            // is posted; the next addVideo call then starts the loop on the new thread.
            if (videoHandler != null && videoThread != null && videoThread.isAlive()) {
                TGLog.d(getTag(), " videoSyncThread  startVideo isVideoStart");
                isVideoStart = true;
                videoHandler.removeCallbacksAndMessages(null);
                videoHandler.post(videoSyncThread);
            } else {
                initThread();
            }

            if (playListener != null) {
                playListener.onMediaPlayChanged(true);
            }
        }
    }


    /**
     * Both overloads only store the codec id, later passed to VideoFileRecorder.init, and turn off
     * video scaling in the recorder.
     */
    public synchronized void initMediaSync(TextureView textureView, int nCodecId) {
        nCodeId = nCodecId;
        VideoFileRecorder.getInstance().setScaleVideo(false);
    }

    public synchronized void initMediaSync(Surface videoSurface, int encodeWith, int encodeHigh, int nCodecId) {
        nCodeId = nCodecId;
        VideoFileRecorder.getInstance().setScaleVideo(false);
    }

    public int getAlignWidth() {
        return alignWidth;
    }

    public String getTag() {
        return "VideoDecoder";
    }

    public int getAlignHight() {
        return alignHight;
    }

    //初始化线程
    public void initThread() {
        // SystemClock.currentThreadTimeMillis is the calling thread's CPU time, used here only to
        // vary the thread name.
        videoThread = new HandlerThread("media_sync_video_thread" + SystemClock.currentThreadTimeMillis());
        videoThread.start();
        // Bound to the new looper, so videoSyncThread and the EVENT_COUNT_TIMER message both run
        // on this thread.
        videoHandler = new MediaSyncHandler(videoThread.getLooper());
        TGLog.d(getTag(), " videoSyncThread  initThread videoHandler:" + videoHandler + " videoThread:" + videoThread.getName());
    }

    /**
     * While this is true, a run that already has a queued frame spins at the check before polling.
     */
    public volatile boolean paused = false;
    /**
     * Restarts the loop only if the guards and the queue-size check in startVideo pass.
     */
    public void resume() {
        isVideoPause = false;
        startVideo();
    }

    /**
     * Rounds an odd value down: 1081 gives 1080.
     */
    public int toEvenNumber(int w) {
        return w % 2 == 0 ? w : w - 1;
    }

    /**
     * Arms playback without posting anything; the loop begins on the next startVideo that finds
     * the queue large enough.
     */
    public void start() {
        isStart = true;
        isVideoStart = false;
        isFastForward = false;
        TGLog.i(getTag(), " videoSyncThread  start");
    }

    public boolean isVideoPause() {
        return isVideoPause;
    }

    /**
     * Unlike clear, this keeps hasKeyFrame and lastSortNo, and it ends the thread with quitSafely;
     * startVideo then takes the initThread branch.
     */
    public void stop() {
        isVideoStart = false;
        mRecordStarted = false;
        isStart = false;
        isFastForward = false;
        videoQueue.clear();
        videoTimeEmptyCount = 0;
        cacheAudioTimestamp = 0;

        TGLog.d(getTag(), " videoSyncThread  stop");

        if (videoHandler != null) {
            videoHandler.removeCallbacksAndMessages(null);
        }

        if (videoThread != null) {
            videoThread.quitSafely();
        }


    }

    /**
     * Resets continuity and timing state but keeps the thread alive; start must be called again
     * because isStart becomes false.
     */
    public void clear() {
        isVideoPause = false;
        videoQueue.clear();
        lastStarterUtcTimestamp = 0;
        cacheAudioTimestamp = 0;
        TGLog.d(getTag(), " videoSyncThread  clear");
        if (videoHandler != null) {
            videoHandler.removeCallbacksAndMessages(null);
        }
        if (playListener != null & isVideoStart) {
            playListener.onMediaPlayChanged(false);
        }
        lastVideoFrameTimestamp = 0;
        isStart = false;
        lastSortNo = -1;
        isVideoStart = false;
        hasKeyFrame = false;
        isFastForward = false;
        sentToDecoderTime = 0;
        TGLog.i(getTag(), " videoSyncThread  clear");
    }

    /**
     * Divides the wait by size/3 (integer division): a wait of 120 with 7 queued frames gives k=2
     * and 60 ms. With fewer than 3 frames, k is 0 and the result is 0.
     */
    public long getFastForwardTime(long videoTime) {
        int k = videoQueue.size() / FRAME_FAST_SIZE_MIN;
        long time = 0;
        if (k != 0) {
            time = videoTime / k;
        }
        return time;
    }

    //------------------------------------------------------------

    /**
     * 统计视频帧时间戳的间隔，间隔过大，会导致出现视频卡顿
     */
    private void frameIntervalObserver(AVFrames avFrames) {

        // The reporting window starts at the first frame observed.
        if (lastVideoTimestampMonitorMoment == 0) {
            lastVideoTimestampMonitorMoment = System.currentTimeMillis();
        }

        // The first frame after clear only records a baseline, because lastVideoFrameTimestamp is
        // then 0.
        if (lastVideoFrameTimestamp != 0) {
            long interval = avFrames.getTimestamp() - lastVideoFrameTimestamp;
            // Example: timestamps 100 then 450 give 350, which is counted.
            if (interval > MIN_TIMESTAMP_SAMPLE_INTERVAL_MS) {
                if (interval > maxInterval) {
                    maxInterval = interval;
                }
                videoIntervalErrorCount++;

                // Reports at most once per window longer than 3 s, and only when a large gap
                // arrives; counts accumulate between reports.
                if (System.currentTimeMillis() - lastVideoTimestampMonitorMoment > 3000) {
                    long past = System.currentTimeMillis() - lastVideoTimestampMonitorMoment;
                    String duration = lastVideoTimestampMonitorMoment > 0
                            ? (past / 1000 + " 秒内") : "";
                    String info = duration + "出现 " + videoIntervalErrorCount + " 次视频帧相邻间隔太大（阈值=" + MIN_TIMESTAMP_SAMPLE_INTERVAL_MS + "毫秒），最大差值为 " + maxInterval + " 毫秒。";
                    if (videoIntervalErrorCount > 5) {
                        info += "注意！若频繁发生，会导致播放卡顿。";
                    }
                    Statistics.INSTANCE.create("client_media_monitor", "视频时间异常")
                            .deviceId(deviceId)
                            .ext(info)
                            .enqueue();

                    lastVideoTimestampMonitorMoment = System.currentTimeMillis();
                    videoIntervalErrorCount = 0;
                    maxInterval = 0;

                }
            }
        }
        lastVideoFrameTimestamp = avFrames.getTimestamp();
        lastVideoFrameNo = avFrames.getSortNo();
    }

    private long lastVideoFrameTimestamp = 0;
    private long lastVideoFrameNo = 0;

    /**
     * Runs after videoSync and replaces the wait set by diffTime whenever a non-zero sync time is
     * present.
     */
    private void avSyncTime(AVFrames avFrames) {
        if (avSyncController == null) {
            return;
        }
        long avSyncTimeMs = avSyncController.getVideoSyncTimeUs();
        // video base
        if (avFrames.getSubType() == 0) {
            avSyncController.setVideoSyncTimeUs(avFrames.getTimestamp());
            avSyncController.setHasAudioSync(false);
            avSyncTimeMs = 0;
        }

        if (avSyncTimeMs != 0) {
            // Frame ts 10500: with sync 10350 the wait is 150; with sync 10000 it is clamped to
            // 300; with sync 10800, 10700 < 10800, so the wait is 0 to catch up.
            if (avFrames.getTimestamp() + 200 < avSyncTimeMs) {
                videoTimedifference = 0;
            } else {
                long timeDiff = avFrames.getTimestamp() - avSyncTimeMs;
                timeDiff = Math.max(0, timeDiff);
                timeDiff = Math.min(300, timeDiff);
                videoTimedifference = timeDiff;
            }
        }

        TGLog.d(getTag() + " videoSyncThread  " + (videoTimedifference / speed) + " size :" + videoQueue.size() + " ts: " + avFrames.getTimestamp() + " getSubType: " + avFrames.getSubType() + " sortNo: " + avFrames.getSortNo() + " sortNo: " + avFrames.getTimestamp() + " aSyncTimeMs: " + avSyncTimeMs + " " + Thread.currentThread().getName());

    }


    private long lastAudioSyncTimeMs = 0;

    /**
     * Notifies listeners only if the loop was running. Clearing hasKeyFrame makes the next start
     * wait for continuity or a key frame.
     */
    private void onMediaPlayStop() {
        TGLog.i(getTag(), "onMediaPlayStop isVideoPause = " + isVideoPause);
        if (playListener != null && isVideoStart) {
            playListener.onMediaPlayChanged(false);
        }
        isVideoStart = false;
        isFastForward = false;
        hasKeyFrame = false;
        videoTimeEmptyCount = 0;
        videoEmptyCount = 0;
    }

    //------------------------------------------------------------

    //重复队列为空，重新请求
    private void videoSyncEmpty() {
        // The counter is reset only when a frame is rendered or by onMediaPlayStop. After three
        // empty retries the loop ends, and the next addVideo restarts it through startVideo.
        if (videoEmptyCount < VIDEO_EMPTY_MAX) {
            if (videoHandler != null && isStart) {
                videoEmptyCount++;
                videoHandler.postDelayed(videoSyncThread, 200);  // 200ms 轮询
            }
        } else {
            onMediaPlayStop();
        }
    }

    /**
     * Body of the playback loop; each run handles at most one frame and, while started, reposts
     * itself.
     */
    protected Runnable videoSyncThread = new Runnable() {
        @Override
        public void run() {
            synchronized (this) {
                if (!isStart || isVideoPause) {
                    onMediaPlayStop();
                    return;
                }

                // The loop is alive, so the watchdog is removed here and re-armed at the end of
                // the run.
                if (videoHandler != null) {
                    videoHandler.removeMessages(EVENT_COUNT_TIMER);
                }

                // isVideoStart is false here after the watchdog has fired.
                if (!isVideoStart || videoQueue.isEmpty()) {
                    TGLog.i(getTag(), " videoSyncThread videoQueue size:" + (videoQueue.isEmpty() ? " empty" : videoQueue.size()) + " " + Thread.currentThread().getName());
                    ConsoleEvents.enqueue(ConsoleEvents.Level.DEBUG, "", "video-render-queue-empty", "");
                    videoSyncEmpty();
                    return;
                }

                while (paused) {
                }

                // poll returns null only if the queue was emptied after the check above; the else
                // branch then retries in 80 ms.
                AVFrames avFrames = videoQueue.poll();
                // Posted for every polled frame, including frames later dropped for lacking a key
                // frame.
                if(onTimestampUpdate != null && avFrames != null)
                    timestampUpdateHandler.post(() -> {
                        if (onTimestampUpdate != null) {
                            onTimestampUpdate.accept(avFrames.getTimestamp());
                        }
                    });
                if (avFrames != null) {
                    TGLog.d(getTag(), "[videoSyncThread-run] === " + avFrames.getTimes() + ", " + avFrames.isUpdatedIfNoKeyFrame() + "," + avFrames.getMediaCodec());
                    // Codec id 0 marks frames that are not decoded: null data with flag 1 sets
                    // isOverScaleFrame, and non-null data carries cloud progress (a little-endian
                    // int when isCloudPlayUpdateFromCloudData is true).
                    if (avFrames.getMediaCodec() == 0) {    // media codec id
                        if (avFrames.getData() == null && avFrames.getFlags() == 1) {
                            TGLog.d(getTag(), "[run] analogZoom Index isOverScaleFrame");
                            isOverScaleFrame = true;
                        } else if (avFrames.getData() != null) {
                            videoTimedifference = 0;
                            TGLog.d(getTag(), "[run] videoTimedifference = 0");
                            if (playListener != null) {
                                if (avFrames.isCloudPlayUpdateFromCloudData()) {
                                    int pts = Packet.byteArrayToInt_Little(avFrames.getData());
                                    playListener.onMediaCloudPlayUpdated(pts);
                                } else {
                                    playListener.onMediaCloudPlayUpdated(avFrames.getTimes());
                                }
                            }
                        }
                    } else {
                        // Start time used to subtract the processing time of this frame from the
                        // next wait.
                        long systemMs = System.currentTimeMillis();
                        findKeyFrame(avFrames);
                        // Without a key frame the frame is skipped without reaching videoSync, and
                        // a wait of 0 moves straight to the next frame.
                        if (!hasKeyFrame) {
                            videoTimedifference = 0;
                            if (avFrames.isUpdatedIfNoKeyFrame() && playListener != null) {
                                // 更新进度
                                playListener.onMediaPlayUpdated(avFrames.getTimes());
                            }
                        } else {
                            // Runs on the video thread, unlike onTimestampUpdate, and only when
                            // the value changes.
                            if (onUtcTimestampUpdate != null && avFrames.starterUtcTimestamp > 0 && lastStarterUtcTimestamp != avFrames.starterUtcTimestamp) {
                                onUtcTimestampUpdate.accept(avFrames.starterUtcTimestamp);
                                lastStarterUtcTimestamp = avFrames.starterUtcTimestamp;
                                TGLog.i(getTag(), "onUtcTimestampUpdate: " + avFrames.starterUtcTimestamp);
                            }
                            videoEmptyCount = 0;
                            // Order matters: nextFrames may sleep and updates defaultTs, the wait
                            // starts from defaultTs, and diffTime may then toggle fast-forward and
                            // clamp the wait to the median.
                            nextFrames(avFrames); // 基于视频帧间隔
                            videoTimedifference = defaultTs;
                            TGLog.d(getTag(), "videoTimedifference == defaultTs:" + defaultTs);
                            diffTime();
                            VideoRenderDelayStatistic.setLastRenderedFrameTimestamp(avFrames.getTimestamp());
                            if (onVideoPlayDelay != null) {
                                double delay = VideoRenderDelayStatistic.calculate();
                                onVideoPlayDelay.accept(delay);
                            }

                            // The subclass decodes and renders; it is reached only for frames that
                            // hold a key frame.
                            videoSync(avFrames);

                            avSyncTime(avFrames); // 基于音视频同步
                            if (playListener != null) {
                                playListener.onMediaPlayUpdated(avFrames.getTimes());
                            }

                            if (isStart) {
                                // Example: a wait of 120 in fast-forward with 9 queued frames
                                // gives k=3 and 40 ms; 15 ms of processing leaves 25 ms. A
                                // negative result is clamped to 0.
                                long endCodecMS = System.currentTimeMillis();
                                long timeLost = endCodecMS - systemMs;
                                if (isFastForward) {
                                    videoTimedifference = getFastForwardTime(videoTimedifference);
                                }
                                videoTimedifference = videoTimedifference - timeLost;
                                if (TGLog.isDebug()) {
                                    TGLog.d(getTag(), "videoTimedifference: " + videoTimedifference + " timeLost: " + timeLost + " endCodecMS: " + endCodecMS + " systemMs: " + systemMs);
                                }

                                if (videoTimedifference < 0) {
                                    videoTimedifference = 0;
                                }

                                lastvideoTimedifference = videoTimedifference;
                                TGLog.d(getTag(), " Resolution videoSyncThread  isVideoStart: " + isVideoStart + " isFastForward: " + isFastForward + " videoTimedifference:" + videoTimedifference + " speed:" + speed + " video: " + (videoTimedifference / speed) + " size :" + videoQueue.size() + " ts: " + avFrames.getTimestamp() + " " + playType + " sortNo: " + avFrames.getSortNo() + " speed:" + speed + " Flag:" + avFrames.getFlags() + " nCodecId:" + avFrames.getMediaCodec() + " recvSize:" + (avFrames.getData() != null ? avFrames.getData().length : 0) + " subType:" + avFrames.getSubType() + " " + Thread.currentThread().getName());
                            }
                            // Updated only for rendered frames; sentToDecoderTime feeds the sleep
                            // compensation in nextFrames.
                            lastSortNo = avFrames.getSortNo();
                            lastTimestamp = avFrames.getTimestamp();
                            sentToDecoderTime = System.currentTimeMillis();
                        }
                    }
                } else {
                    TGLog.d(getTag(), "avFrames is null");
                    videoTimedifference = 80;
                }

                // The wait of 120 at speed 2 gives a post of 60 ms. Each run removes the watchdog
                // at its start, so the watchdog is handled only if no run begins within 3 s;
                // handleMessage then clears isVideoStart, and the next run takes the empty path.
                if (videoHandler != null && isStart) {
                    TGLog.d(getTag(), "Resolution videoSyncThread  videoTimedifference " + videoTimedifference / speed);
                    // 视频时间间隔异常情况
                    if (videoTimedifference > 119 || videoTimedifference < 40) {
                        TGLog.d(getTag(), "videoSyncThread videoTimedifference 大于119或小于40 videoTimedifference:"+videoTimedifference);
                    }
                    videoHandler.postDelayed(videoSyncThread, (videoTimedifference / speed));
                    //3秒超时
                    videoHandler.sendEmptyMessageDelayed(EVENT_COUNT_TIMER, 3000);
                }
            }
        }
    };

    //------------------------------------------------------------
    public void diffTime() {
        // Skipped for cloud play. With at least 5 queued frames in live mode fast-forward turns
        // on; at 3 or fewer it turns off; at 4 it keeps its state.
        if (videoQueue.size() != 0 && playType != 1 && videoQueue.size() >= 2 && videoTimedifference > frameControltime) {
            if (videoQueue.size() >= FRAME_FAST_SIZE_MAX && playType == 2) {
                isFastForward = true;
            } else if (videoQueue.size() <= FRAME_FAST_SIZE_MIN) {
                isFastForward = false;
            }
        }

        // 取最近 9 个帧间隔的中位值，帧间隔超过其 1.5 倍时以中位值为帧间隔
        if (playType == 2) {
            // Every ninth sample sorts the batch and takes index 4 as the median. With a median of
            // 100, a wait of 160 exceeds 150 and becomes 100, while 150 is kept.
            timeList.add(videoTimedifference);
            if (timeList.size() == TIME_COUNT_MAX) {
                Collections.sort(timeList);
                frameControlMiddTime = timeList.get(TIME_COUNT_MAX / 2);
                timeList.clear();
            }
            if (frameControlMiddTime != 0 && videoTimedifference > frameControlMiddTime * 1.5) {
                videoTimedifference = this.frameControlMiddTime;
            }
        }
    }

    /**
     * Codec-specific key-frame test, used by the recording path.
     */
    public abstract boolean isIFrame(AVFrames avFrames);

    /**
     * A frame with flag 1 starts continuity. A frame with sortNo above 0 keeps continuity only
     * when consecutive, and then sets defaultTs from the timestamp gap: sortNo 40 to 41 with ts
     * 1000 to 1100 gives 100. sortNo 0 leaves hasKeyFrame unchanged.
     */
    private void findKeyFrame(AVFrames avFrames) {
        // 关键帧操作,重点参数hasKeyFrame
        if (avFrames.getFlags() == 1) {
            hasKeyFrame = true;
        } else {
            if (avFrames.getSortNo() > 0) {
                TGLog.i(getTag(), "avFramesSortNo " + avFrames.getSortNo() + " lastSortNo:" + lastSortNo + " hasKeyFrame:" + hasKeyFrame);
                if (avFrames.getSortNo() - lastSortNo == 1) {
                    defaultTs = avFrames.getTimestamp() - lastTimestamp;
                    if (defaultTs <= 0) {
                        TGLog.e(getTag(), "[910007]视频帧时间戳出现异常，请检查视频流时间戳，参考值：80-120ms");
                        if (onMessageCode != null) {
                            onMessageCode.accept(MessageCode.WARNING_910007);
                        }
                    } else if (defaultTs > 1000) {
                        TGLog.e(getTag(), "[910001]视频帧间隔较长，" + defaultTs + "s，请检查视频流时间戳，参考值：80-120ms");
                        if (onMessageCode != null) {
                            onMessageCode.accept(MessageCode.WARNING_910001);
                        }
                    }
                } else {
                    // A skipped sort number drops the following frames until the next frame with
                    // flag 1.
                    hasKeyFrame = false;
                }
            }
        }
    }

    /**
     * Compares the current frame with the queue head. This runs after the render decision, so
     * clearing hasKeyFrame drops only the following frames. A next sortNo of 1 is treated as a
     * restart and is not compared.
     */
    private void nextFrames(AVFrames avFrames) {
        if (!videoQueue.isEmpty()) {
            boolean isOrder = false;
            AVFrames pFrames = videoQueue.peek();
            long ts = 0;
            if(pFrames != null){
                ts = pFrames.getTimestamp();
                if (avFrames.getSortNo() == 0) { //  比较时间戳
                    ts = pFrames.getTimestamp();
                    if (isPassTimestampThreshold(ts - avFrames.getTimestamp())) {
                        hasKeyFrame = false;

                        if(playListener != null&& isDevice())
                        playListener.onMediaPlayFirstTimestamp(pFrames.getTimes());
                    }
                } else if (avFrames.getSortNo() != 0xFFFFFF && pFrames.getSortNo() != 1) { // 比较sortId
                    // Example: current 10 and next 13 leave frames between them missing, so later
                    // frames are dropped; next 11 counts as in order.
                    if (pFrames.getSortNo() - avFrames.getSortNo() > 1) {
                        //nSortNo不匹配的情况，两帧之间有新的视频帧加入，需要丢帧处理
                        hasKeyFrame = false;
                        if(playListener != null&& isDevice())
                        playListener.onMediaPlayFirstTimestamp(pFrames.getTimes());
                    } else {
                        isOrder = true;
                    }
                }
            }

            // Cloud starts from 300, then takes diffMs when it is within 0..300. SD card takes
            // diffMs only for in-order sort numbers. Example for cloud: a next-frame gap of 80
            // gives 80; a gap of 500 keeps 300.
            if (playType == MEDIA_PLAY_TYPE_CLOUD) {// 云存直接按照设置超值
                defaultTs = TIMESTAMP_MAX;
            }
            //diffMs = 下一帧的时间戳-当前帧的时间戳
            long diffMs = ts - avFrames.getTimestamp();
            if (isOrder || (!isPassTimestampThreshold(diffMs) && playType != MEDIA_PLAY_TYPE_SDCARD)) {
                defaultTs = diffMs;
            }
            if (lastvideoTimedifference > 0 && avFrames.syncTimeDetected) {
                TGLog.d(getTag(), "[nextFrames] diffMs,defaultTs：" + defaultTs);
                // With a last wait of 100, a defaultTs of 250 is rejected and becomes 0.
                if (defaultTs > lastvideoTimedifference * 2) {
                    defaultTs = 0;
                }
            }
        }

        // 按帧时间戳间隔与实际送解码间隔的差值补足等待时间
        boolean addTimestampFlag = avFrames.getSortNo() - lastSortNo == 1;
        // Applies only to consecutive frames at speed 1 after a frame has been rendered. Example:
        // a timestamp gap of 400 with 100 ms elapsed since the last send gives 300, above 150, so
        // the thread sleeps 180 ms.
        if (addTimestampFlag && speed == 1 && lastTimestamp != 0) {
            long adjustVideoTime = avFrames.getTimestamp() - lastTimestamp;
            long adjustSendTime = System.currentTimeMillis() - sentToDecoderTime;
            long adjustSleepTime = adjustVideoTime - adjustSendTime;
            if (avFrames.syncTimeDetected) {
                // For syncTimeDetected frames, a gap larger than twice the previous computed sleep
                // skips the compensation entirely.
                if (adjustVideoTime > lastAdjustSleepTime * 2) {
                    return;
                }
            }
            lastAdjustSleepTime = adjustSleepTime;
            if (adjustSleepTime > 150) {
                adjustSleepTime -= 120; // 正常视频时间戳120ms左右，减少调整因子对延时的影响，降低调整力度
                TGLog.d(getTag(), "[nextFrames] adjustVideoTime: " + adjustVideoTime + " adjustSleepTime: " + adjustSleepTime);
                if (adjustSleepTime > 1000) {
                    TGLog.e(getTag(), "[910001]视频帧间隔较长，" + adjustSleepTime + "s，请检查视频流时间戳，参考值：80-120ms");
                    if (onMessageCode != null) {
                        onMessageCode.accept(MessageCode.WARNING_910001);
                    }
                }
                // Sleeps in chunks of at most 500 ms so that stop or pause ends the wait within
                // 500 ms; the video thread is blocked meanwhile.
                while (adjustSleepTime > 0 && isStart && !isVideoPause) {
                    long sleepNeeded = Math.min(adjustSleepTime, 500);
                    SystemClock.sleep(sleepNeeded);
                    adjustSleepTime -= sleepNeeded;
                }
            }
        }
    }

    private long lastAdjustSleepTime = 0;

    private long sentToDecoderTime = 0;
    /**
     * -5 returns true, 0 and 300 return false, and 301 returns true.
     */
    public boolean isPassTimestampThreshold(long diffMs) {
        return diffMs < 0 || diffMs > TIMESTAMP_MAX;
    }

    /**
     * Called on the video thread, once for each frame that passes the key-frame check.
     */
    public abstract void videoSync(AVFrames avFrames);

    //------------------------------------------------------------

    private boolean isDevice() {
        // Gates the onMediaPlayFirstTimestamp calls made in nextFrames.
        return playType == MEDIA_PLAY_TYPE_LIVE || playType == MEDIA_PLAY_TYPE_SDCARD;
    }

    public void recordStart() {
        recorderInit();
    }

    /**
     * Has no effect while recording or paused. The result of the recorder's init becomes
     * mRecordStarted, and writing waits for the next I-frame because recordIFrame is reset.
     */
    public void recorderInit() {
        TGLog.i(getTag(), "[recordStart] VideoFileRecorder mRecordStarted:" + mRecordStarted + " isVideoPause:" + isVideoPause);
        if(mRecordStarted || isVideoPause){
            return;
        }

        mRecordStarted = VideoFileRecorder.getInstance().init(nCodeId);
        recordDuration = 0;
        recordIFrame = false;

        if (screencapListener != null) {
            screencapListener.recordStart(mRecordStarted);
        }

    }

    /**
     * Passes the accumulated duration, and resets state whatever the recorder returns.
     */
    public void recordEnd(Context context) {
        boolean ret = VideoFileRecorder.getInstance().end(recordDuration, true);
        mRecordStarted = false;
        recordDuration = 0;
        if (screencapListener != null) {
            screencapListener.recordEnd(ret);
        }
    }
    /**
     * Holds small fragments until a frame of at least 200 bytes completes them.
     */
    private List<AVFrames> videoIFrames = new ArrayList<>();
    /**
     * Merged frames reach onRecordFile even when no recording is active. Duration grows by the
     * frame timestamp minus lastTimestamp, the last frame rendered by the playback loop.
     */
    public void recordFile(AVFrames avFrames) {
        //当拿到的是特征片段的时候,需要特殊处理:
        AVFrames avFrames1 = recordIFrameBuild(avFrames);
        if(avFrames1 == null){
            return;
        }

        if (onRecordFile != null) {
            onRecordFile.accept(avFrames1);
        }

        if (!mRecordStarted) {
            return;
        }
        if (!recordIFrame && isIFrame(avFrames1)) {
            recordIFrame = true;
            VideoFileRecorder.getInstance().start();
        }

        if (recordIFrame) {
            VideoFileRecorder.getInstance().writeVideo(avFrames1);
            long duration = avFrames1.getTimestamp() - lastTimestamp;
            recordDuration += duration;
            if (screencapListener != null) {
                screencapListener.recordingUpdate(recordDuration);
            }
        }
    }
    // 小于200字节的片段先缓存，遇到不小于200字节的帧时合并为一帧
    private AVFrames recordIFrameBuild(AVFrames avFrames) {
        // Buffering starts only with an I-frame under 200 bytes; small non-I frames arriving while
        // the buffer is empty pass through. Example: a 40-byte I-frame, then 60 bytes, then 500
        // bytes give one 600-byte frame that carries the timestamp and flags of the first
        // fragment.
        int frameSize = 200;
        long lengthTmp = avFrames.getData().length;
        if(videoIFrames.isEmpty() && isIFrame(avFrames) && lengthTmp < frameSize){
            videoIFrames.add(avFrames);
            return null;
        }else if(!videoIFrames.isEmpty() && lengthTmp < frameSize){
            videoIFrames.add(avFrames);
            return null;
        }else if(!videoIFrames.isEmpty() && lengthTmp >= frameSize){
            byte [] temp = new byte[0];
            videoIFrames.add(avFrames);
            for (AVFrames avFrames1 : videoIFrames) {
                ByteBuffer byteBuffer = ByteBuffer.allocate(temp.length + avFrames1.getData().length);
                if(temp.length > 0){
                    byteBuffer.put(temp);
                }else{
                    avFrames.setTimestamp(avFrames1.getTimestamp());
                    avFrames.setFlags(avFrames1.getFlags());
                }
                byteBuffer.put(avFrames1.getData());
                temp = byteBuffer.array();
            }
            avFrames.setData(temp);
            videoIFrames.clear();
        }
        return avFrames;
    }


    /**
     * Runs on the video looper. Runnable posts bypass handleMessage, so only EVENT_COUNT_TIMER
     * reaches the switch.
     */
    public class MediaSyncHandler extends Handler {
        public MediaSyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_COUNT_TIMER:
                    isVideoStart = false;
                    break;
                default:
                    break;
            }
        }
    }

}
