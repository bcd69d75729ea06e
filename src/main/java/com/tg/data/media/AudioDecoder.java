/*
 * Decodes and paces incoming camera audio frames. addAudio checks each frame's timing and queues
 * it: G.711a frames go straight into audioQueue, and AAC frames pass through an AacDecoder whose
 * listener adds its output to the same queue. start() picks a play strategy and launches a
 * HandlerThread that runs audioSyncThread. That loop waits until enough audio is buffered, lines
 * each frame up against the video position from setVideoSyncPts by sleeping or dropping, converts
 * it to PCM (with optional MobileAEC noise suppression), and hands it to the play strategy and to
 * the recording sinks. audioQueue, isStart, isVideoPause and videoSyncPts are shared between the
 * caller threads and that loop, and queued frames are only consumed after start() has posted the
 * loop.
 */
package com.tg.data.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import androidx.core.util.Consumer;

import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.brirolin.core.camera.base.tookit.MediaCaptureAssistant;
import com.brirolin.iot.core.data.statistics.MessageCode;
import com.tg.appcommon.android.TGLog;
import com.tg.audio.MobileAEC;
import com.tg.data.http.entity.AVFrames;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

public class AudioDecoder {
    public static final int BUFFER_DURATION_MS = 150;
    private static final String TAG = "AudioDecoder";
    /**
     * When true, the loop holds every frame until videoSyncPts is non-zero, waits while the head
     * frame leads video by more than 500, and uses the sleep-or-drop branch for each taken frame.
     */
    public static boolean ENABLE_MEDIA_SYNC_BY_ASSISTANT = true; // 是否由Assistant管理音视频同步
    // 是否启用播放进度同步管理
    // 如果通过 ENABLE_MEDIA_SYNC_BY_ASSISTANT 把同步功能移动到 Assistant之后
    // 这里 ENABLE_MEDIA_SYNC 再设为false更好
    private static boolean ENABLE_MEDIA_SYNC = true;
    /**
     * Gates shouldWaitForVideo; when false that method always returns false.
     */
    private static boolean ENABLE_AUDIO_WAITING = true;
    /**
     * 是否开启 噪音抑制算法
     */
    public static boolean ENABLE_AUDIO_NOISE_REDUCTION = false;

    /**
     * Written from the addAudio caller thread and the AAC decoder listener, and drained by the
     * playback loop with take(), which blocks while the queue is empty.
     */
    private final LinkedBlockingDeque<AVFrames> audioQueue = new LinkedBlockingDeque<>();

    private boolean isStart = false;
    /**
     * Set by setSpeed for any speed other than 1; while true, addAudio discards every incoming
     * frame.
     */
    private boolean isSpeed = false;
    /**
     * Video playback position compared with frames.getTimes(); 0 means unknown, and audioClear
     * resets it to that.
     */
    private long videoSyncPts = 0;
    /**
     * Set by pause and cleared by resume; while true the playback loop ends and each timed sleep
     * stops early.
     */
    private boolean isVideoPause = false;
    private boolean isReset = false;
    private ArrayList<Long> timeList = new ArrayList<>();
    private int TIME_COUNT_MAX = 9;
    private long frameControlMiddTime = 20;
    /**
     * Set by audioClear and cleared by the next addAudio, so AAC decoder output arriving in
     * between is thrown away instead of queued.
     */
    private boolean isAudioClear = false;
    /**
     * Only at 1 are taken frames decoded and played; at other values the loop consumes each frame
     * without output.
     */
    private int playSpeed = 1;

    private int sampleRate;
    private AacDecoder aacDecoder;
    private MobileAEC mobileAEC;
    private boolean supportTalkBack;
    // 视频播放器 AVSyncControl
    private AvSyncController avSyncController;
    /**
     * Passed to the play strategy inside start(), so it must be set before start() to take effect.
     */
    private boolean audioPlayInCommunicationMode = false;

    /**
     * While true, AGC runs only when MediaDecoderConfig asks for it.
     */
    private boolean audioAgcDisable = true;

    public void setAvSyncController(AvSyncController avSyncController) {
        this.avSyncController = avSyncController;
    }

    public void setEnableAudio(boolean enableAudio) {
        this.enableAudio = enableAudio;
    }

    public void setAudioAgcDisable(boolean audioAgcDisable) {
    }
    // 音频缓存时长(ms)
    private static final int CACHE_AUDIO_TIME = 1000;
    // 是否需要缓存
    private boolean isUseCache = false;

    public void setUseCache(boolean useCache) {
        isUseCache = useCache;
    }

    public void setAudioPlayInCommunicationMode(boolean useCommunicationMode) {
        this.audioPlayInCommunicationMode = useCommunicationMode;
    }

    public boolean isInCommunicationMode() {
        return audioPlayInCommunicationMode;
    }

    /**
     * audioClear runs before the isStart check, so a repeated start() only flushes queued audio.
     * The real strategy is chosen only when enableAudio is true; otherwise the mock strategy from
     * the field initializer stays in use.
     */
    public void start() {
        TGLog.i(TAG, "[" + getAddress() + "][start] isStart = " + isStart);
        audioClear();
        if (isStart) {
            return;
        }
        isStart = true;

        if(enableAudio) {
            playStrategy = new AudioRealPlayStrategy();
            TGLog.i(TAG, "[" + getAddress() + "][start] [AudioPlay] ");
        }
        // The communication-mode setting must reach the strategy before its start().
        playStrategy.setAudioPlayInCommunicationMode(audioPlayInCommunicationMode);
        playStrategy.start();

        // Each start creates a fresh thread and looper, and the loop runnable is posted to it
        // once.
        audioThread = new HandlerThread("media_sync_audio_thread_" + SystemClock.currentThreadTimeMillis());
        audioThread.start();
        TGLog.d(TAG, "[audioSyncThread] 启动了新的 线程 Thread=[" + audioThread.getId() + "]");
        if (audioThread != null) {
            audioHandler = new Handler(audioThread.getLooper());
            audioHandler.post(audioSyncThread);
        }

        TGLog.i(TAG, "[" + getAddress() + "][start] success");
    }

    public void setPlaySpeed(int speed) {
        TGLog.i(TAG, "[" + getAddress() + "][setPlaySpeed] ");
        playSpeed = speed;
    }

    /**
     * Identity hash in hex, used to tell instances apart in log lines.
     */
    private String getAddress() {
        int hashCode = System.identityHashCode(this);
        String address = Integer.toHexString(hashCode);
        return address;
    }

    private boolean isMuteOn = false;

    /**
     * The flag is kept so that initAudioTrack can apply it again after the strategy is
     * re-initialised.
     */
    public void setMuteOn(boolean muteOn) {
        TGLog.i(TAG, "[" + getAddress() + "][setMuteOn] " + muteOn);
        this.isMuteOn = muteOn;
        if (playStrategy != null) {
            playStrategy.mute(muteOn);
        }
    }

    /**
     * isStart is cleared first so the loop leaves at its next check. Then the AEC, decoder and
     * strategy are shut down. Interrupting the thread wakes a loop blocked in take() or sleep(),
     * which catches InterruptedException and breaks out.
     */
    public void stop() {
        TGLog.i(TAG, "[" + getAddress() + "][stop] isStart = " + isStart);
        if (!isStart) {
            return;
        }
        isStart = false;
        audioClear();
        if (mobileAEC != null) {
            mobileAEC.close();
            TGLog.i(TAG, "[stop][mobileAEC] close");
        }
        if (aacDecoder != null) {
            aacDecoder.stop();
        }
        if (playStrategy != null) {
            playStrategy.stop();
        }
        if (audioThread != null) {
            TGLog.d(TAG, "[audioSyncThread] 停止线程 Thread=[" + audioThread.getId() + "]");
            if (audioHandler != null) {
                audioHandler.removeCallbacksAndMessages(null);
            }
            audioThread.interrupt();
            audioThread.quit();
        }

        TGLog.i(TAG, "[" + getAddress() + "][stop] done");
    }

    /**
     * Called from addAudio while the strategy reports it is not ready. A MobileAEC is created only
     * when sampleRate equals the 8 kHz or 16 kHz value and the config supports noise suppression
     * at that rate; any other rate leaves mobileAEC as it was.
     */
    public void initAudioTrack() {
        TGLog.i(TAG, "[" + getAddress() + "][initAudioTrack] sampleRate = " + sampleRate);
        if (playStrategy != null) {
            playStrategy.init();
        }
        // Mute is applied again because init may have rebuilt the output.
        playStrategy.mute(isMuteOn);
        boolean isSupportNs8K = MediaDecoderConfig.getInstance().isSupportNoiseSuppression8K();
        boolean isSupportNs16K = MediaDecoderConfig.getInstance().isSupportNoiseSuppression16K();
        if (sampleRate == MobileAEC.SamplingFrequency.FS_8000Hz.getFS() && isSupportNs8K) {
            mobileAEC = new MobileAEC(MobileAEC.SamplingFrequency.FS_8000Hz);
            TGLog.i(TAG, "[initAudioTrack] 【MobileAEC 】 init FS_8000Hz");
        } else if (sampleRate == MobileAEC.SamplingFrequency.FS_16000Hz.getFS() && isSupportNs16K) {
            TGLog.i(TAG, "[initAudioTrack] 【MobileAEC 】 init FS_16000Hz");
            mobileAEC = new MobileAEC(MobileAEC.SamplingFrequency.FS_16000Hz);
        }
        if (mobileAEC != null) {
            mobileAEC.prepare();
        }
    }

    /**
     * Flushes the audio and, if the loop was stopped by pause(), restarts it through resume().
     */
    public void clear() {
        TGLog.i(TAG, "[" + getAddress() + "][clear] ");
        audioClear();
        if (isVideoPause) {
            resume();
        }
        TGLog.d(TAG, " [clear] audioQueue " + audioQueue.size());
    }
    /**
     * Resets the sync point, the previous-frame timestamp and the cache window, empties the queue
     * and the strategy buffer, and drops any runnables still waiting on the audio handler.
     */
    private void audioClear() {
        TGLog.i(TAG, "[audioClear] ");
        videoSyncPts = 0;
        lastVideoFrameTimestamp = 0;
        cacheAudioTimestamp = 0;
        isAudioClear = true;
        audioQueue.clear();
        if (playStrategy != null) {
            playStrategy.clear();
        }
        if (audioHandler != null) {
            audioHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The decoder is created lazily, and its listener feeds decoded frames into audioQueue unless
     * a clear happened since the last addAudio. The readiness check runs on every call, so even a
     * frame with null data makes sure the decoder is started.
     */
    private void addAccAudio(AVFrames frames) {
        TGLog.i(TAG, "[addAccAudio] ");
        if (aacDecoder == null) {
            aacDecoder = new AacDecoder();
            aacDecoder.setOnAacDecoderListener(frames1 -> {
                TGLog.i(TAG, "[addAccAudio] aacDecoder" + isAudioClear);
                if (isAudioClear) {
                    return;
                }
                audioQueue.add(frames1);
            });
        }
        if (aacDecoder != null && !aacDecoder.isDecoderReady()) {
            aacDecoder.start();
        }
        if (frames == null || frames.getData() == null) {
            return;
        }
        aacDecoder.decode(frames);
    }

    private HandlerThread audioThread;
    private Handler audioHandler;
    private boolean enableAudio = true;

    /**
     * Steps run in this order: drop while speeding, record the sample rate, hand it to the
     * strategy, check timing, then either initialise the track or queue the frame. For example,
     * the first frame that arrives while the strategy is not ready triggers initAudioTrack and is
     * not queued.
     */
    public void addAudio(AVFrames frames) {
        if (isSpeed) {
            return;
        }
        if (frames == null) {
            return;
        }
        isAudioClear = false;
        sampleRate = frames.getAudioSample();

        if (playStrategy != null) {
            playStrategy.initBySample(sampleRate);
        }
        frameIntervalObserver(frames);

        if (playStrategy != null && !playStrategy.isAudioReady()) {
            initAudioTrack(); // 播放器未就绪时先初始化，本帧不入队
        } else {
            if (frames.isAudioAac()) {
                addAccAudio(frames);
            } else {
                audioQueue.add(frames);
            }
        }
    }

    private boolean playWhenReady = false;
    private long cacheAudioTimestamp = 0;
    private long lastAdjustAudioTimestamp = 0;

    private long lastVideoFrameTimestamp = 0;
    private long lastVideoFrameNo = 0;

    /**
     * Compares each frame's timestamp with the previous one. A gap over 200, or one of zero or
     * less, is logged and sent as a console notice: 1000 then 1250 gives 250, "too large"; 1000
     * then 1000 gives 0, "same". A zero timestamp, or flags other than 10 or 2, also reports
     * ERROR_810003.
     */
    private void frameIntervalObserver(AVFrames frames) {
        // Skipped for the first frame after audioClear, because the stored timestamp is then 0.
        if(lastVideoFrameTimestamp != 0) {
            long diff = (frames.getTimestamp() - lastVideoFrameTimestamp);
            if(diff > 200 || diff <= 0) {
                String note = "";
                if(diff > 200) {
                    note = "毫秒（相差过大）";
                    TGLog.d(TAG, "[1002001]音频帧间隔" + note);
                } else if(diff < 0) {
                    note = "毫秒（后比前小）";
                    TGLog.d(TAG, "[1002002]音频帧时间戳" + note);
                } else if(diff == 0) {
                    note = "毫秒（相同）";
                    TGLog.d(TAG, "[1002002]音频帧时间戳" + note);
                }

                String msg = " 差值=" + diff + note
                        + ",前帧序号:" + lastVideoFrameNo
                        + ",当前序号:" + frames.getSortNo();
                TGLog.i(TAG, "[audio-frame-interval-observer][error] " +msg);
                ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, "", "audio-frame-interval-error", msg);
            }
        }
        if(frames.getTimestamp() == 0) {
            TGLog.e(TAG, "[1002003]音频帧时间戳为0");
            if (onMessageCode != null) {
                onMessageCode.accept(MessageCode.ERROR_810003);
            }
            ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, "", "audio-frame-interval-error", "音频帧时间戳为0");
        }
        if (frames.getFlags() != 10 && frames.getFlags() != 2) {
            TGLog.e(TAG, "[1002004]音频帧格式错误");
            if (onMessageCode != null) {
                onMessageCode.accept(MessageCode.ERROR_810003);
            }
            ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, "", "audio-frame-interval-error", "音频帧格式错误");
        }

        lastVideoFrameTimestamp = frames.getTimestamp();
        lastVideoFrameNo = frames.getSortNo();
    }

    /**
     * Once playWhenReady turns true it returns true at once until the loop exits. count is the
     * buffer length from AVPlayerUtils divided by the head frame's size; for example, if that
     * length were 4800 and frames were 320 bytes, 15 frames would have to be queued.
     */
    private boolean isCacheChecked() {
        if (playWhenReady)
            return true;

        int count = 0;
        int audioCacheBeginQueueSize = audioQueue.size();
        if (audioCacheBeginQueueSize == 0)
            return false;

        AVFrames testFrame = audioQueue.peek();
        if (testFrame == null)
            return false;

        count = AVPlayerUtils.bufferDurationLength(sampleRate) / testFrame.getData().length;

        boolean isEnoughTime = false;
        if (!isUseCache) {
            isEnoughTime = true;
        } else if (cacheAudioTimestamp == 0) {
            cacheAudioTimestamp = testFrame.getTimestamp();
        } else if (testFrame.getTimestamp() - cacheAudioTimestamp > CACHE_AUDIO_TIME) { // 按时间戳的缓存了
            isEnoughTime = true;
        }
        if (audioQueue.size() >= count && isEnoughTime) {
            playWhenReady = true;
            return true;
        } else {
            return false;
        }

    }

    public void setVideoSyncPts(long videoSyncPts) {
        this.videoSyncPts = videoSyncPts;
    }

    private long laskPeekFrameTimestamp = 0;
    private long laskPeekFrameDiff = 0;

    /**
     * Returns true while the head frame's time leads videoSyncPts by more than 500, without
     * removing the frame. The log line is written only when the head timestamp or the lead
     * changes, so a stalled head does not repeat it. Any exception counts as no wait.
     */
    private boolean shouldWaitForVideo() {
        if (!ENABLE_AUDIO_WAITING)
            return false;
        try {

            if (audioQueue.size() > 0) {
                AVFrames peekFrames = audioQueue.peek();
                if (peekFrames != null) {
                    final long timeDiffUs = peekFrames.getTimes() - videoSyncPts;
                    if (timeDiffUs > 500) {
                        if (laskPeekFrameTimestamp != peekFrames.getTimestamp() || laskPeekFrameDiff != timeDiffUs) {
                            TGLog.d(TAG, "[audioSyncThread] audio-wait-for-video, timeDiffUs = " + timeDiffUs);
                            laskPeekFrameTimestamp = peekFrames.getTimestamp();
                            laskPeekFrameDiff = timeDiffUs;
                        }
                        return true;
                    }
                }
            }
        } catch (Throwable t) {

        }
        return false;
    }

    private long audioDecodeTime=0;

    private AudioPlayStrategy playStrategy = new AudioMockPlayStrategy();

    /*
     * 音频播放线程
     */
    public volatile boolean paused = false;
    /**
     * Each pass must clear these gates: enough buffered audio, a known sync point, not paused, and
     * the head frame not too far ahead. The taken frame is compared again: a lead over 100 sleeps
     * lead minus 120 (a lead of 300 sleeps 180) and then plays; a lag beyond 100 (e.g. -150) is
     * dropped and reported; -50 plays at once.
     */
    private final Runnable audioSyncThread = () -> {
        TGLog.d(TAG, "[audioSyncThread] start. Thread=[" + Thread.currentThread().getId() + "]");
        long audoSyncThread = 0;
        long dt;
        long ts;
        long lastDecodeTime = 0;
        AVFrames frames = null;
        // Leaves on stop() or pause(); resume() posts a new run on the same handler.
        while (isStart && !isVideoPause) {
            try {
                if (isCacheChecked()) {
                    if (ENABLE_MEDIA_SYNC_BY_ASSISTANT && videoSyncPts == 0) {
                        continue;
                    }
                } else {
                    continue;
                }
                while (paused) {
                    TGLog.d(TAG, "[audioSyncThread] paused Thread=[" + Thread.currentThread().getId() + "]");
                }

                ts = System.currentTimeMillis();

                // 如果需要从管理器获取时间作为音频同步点
                if (ENABLE_MEDIA_SYNC_BY_ASSISTANT && shouldWaitForVideo()) {
                    continue;
                }

                // Blocks while the queue is empty; the interrupt from stop() ends the wait.
                frames = audioQueue.take();
                if (ENABLE_MEDIA_SYNC_BY_ASSISTANT) {
                    if (lastDecodeTime != 0) {
                        dt = frames.getTimestamp() - lastDecodeTime;
                    }
                    lastDecodeTime = frames.getTimestamp();
                }

                long showTime = 0;
                if (frames != null) {
                    final long syncTime = frames.getTimestamp();
                    // Gap from the previously handled frame's timestamp, used only by the unsynced
                    // pacing branch.
                    if (audoSyncThread != 0) showTime = syncTime - audoSyncThread;
                    if (ENABLE_MEDIA_SYNC) {
                        if (videoSyncPts != 0) {
                            final long timeDiffUs = frames.getTimes() - videoSyncPts;
                            if (ENABLE_MEDIA_SYNC_BY_ASSISTANT) {
                                // 音频帧超前视频超过100ms，等待视频
                                if (timeDiffUs > 100) {
                                    long sleep2Time = timeDiffUs - 100 - 20;
                                    TGLog.d(TAG, "[audioSyncThread] SLEEP-Frame at " + frames.getTimes()
                                            + " , sleep = " + sleep2Time + ", videoSyncPts= " + videoSyncPts
                                            + " Thread=[" + Thread.currentThread().getId() + "]");

                                    // 分段睡眠，每次最多500ms
                                    while (sleep2Time > 0 && isStart && !isVideoPause) {
                                        // Slices of at most 500 let stop() or pause() cut a long
                                        // wait short.
                                        long sleep = Math.min(sleep2Time, 500);
                                        Thread.sleep(sleep);
                                        sleep2Time -= sleep;
                                    }
                                    if (sleep2Time >= 5000L) {
                                        // 超前过多时仅记录日志
                                        TGLog.e(TAG, "[1003001]音频帧比视频帧过于超前，早于视频帧"
                                                + (frames.getTimes() - videoSyncPts)
                                                + "ms，丢弃音频帧");
                                    }
                                } else {
                                    // 当前帧视频播放时间小于视频播放进度直接丢弃 100ms 以外的帧
                                    if (timeDiffUs < 0 && timeDiffUs < -100) {
                                        TGLog.d(TAG, "[audioSyncThread] DROP-Frame at " + frames.getTimes()
                                                + " , timeDiffUs = " + timeDiffUs + ", videoSyncPts= " + videoSyncPts
                                                + " Thread=[" + Thread.currentThread().getId() + "]");
                                        ConsoleEvents.broadcast(ConsoleEvents.Level.NOTICE, "", "audio_data_dropped", "音频时间晚于视频" + (frames.getTimes() - videoSyncPts) + "ms");
                                        // The callback runs on the audio thread.
                                        if (this.onAudioDataDropped != null) {
                                            this.onAudioDataDropped.accept(true);
                                        }
                                        continue;
                                    }
                                }
                            }
                        }
                    }

                    // AAC frames here hold decoder output and are read as 16-bit samples; all
                    // other frames are treated as G.711a.
                    if (playSpeed == 1) {
                        if (frames.isAudioAac()) {
                            audioAcc(frames);
                        } else {
                            audioG711a(frames);
                        }
                    }
                    long sleepytime = 0;
                    // Pacing without a video sync point: sleep for about the timestamp gap, e.g. a
                    // gap of 40 with no latency gives 36, in slices of up to 120 each divided by
                    // playSpeed.
                    if (!ENABLE_MEDIA_SYNC) {
                        long mLatencyUs = (System.currentTimeMillis() - ts) / 1000;
                        sleepytime = showTime - mLatencyUs - 4;

                        if (playStrategy != null
                                && playStrategy instanceof AudioRealPlayStrategy
                                && ((AudioRealPlayStrategy) playStrategy).isAudioMinBufferFulled()
                                && playSpeed != 1) {
                            // A full AudioTrack buffer at non-normal speed skips the sleep so the
                            // backlog drains.
                            sleepytime = 0; // 当缓冲区满了时，可能是后端一下刷了过来，需要追帧, 抛到AudioTrack里面消费
                        }

                        if (avSyncController != null) {
                            avSyncController.setHasAudioSync(true);
                            avSyncController.setAudioSyncTimeUs(audoSyncThread);
                        }

                        // A negative value means audio is behind, so the frame is played without
                        // waiting.
                        if (sleepytime < 0) { // 此时追帧
                            sleepytime = 0;
                        }
                        long s = System.currentTimeMillis();
                        if (sleepytime > 0) {
                            while (sleepytime > 0 && isStart && !isVideoPause) {
                                long sleep = Math.min(sleepytime, 120);
                                Thread.sleep(sleep / playSpeed);
                                sleepytime -= sleep;
                            }
                        }
                    }
                    TGLog.d(TAG, "[audioG711a] " + "[audioSyncThread] getAudioSyncTimeUs "
                            + "audoSyncThread size: " + audioQueue.size()
                            + " AvSyncControl durationUs:" + sleepytime
                            + " ts:" + syncTime
                            + " lastPTUs:" + audoSyncThread);

                    // Stored so the next frame's showTime is measured from this one.
                    audoSyncThread = syncTime;
                }
            } catch (InterruptedException e) {
                TGLog.d(TAG, "[audioSyncThread] interrupt ! Thread=[" + Thread.currentThread().getId() + "]");
                break;
            }
        }
        // Reset so the next run of the loop waits for buffering again.
        playWhenReady = false;
        TGLog.d(TAG, "[audioSyncThread] finish. Thread=[" + Thread.currentThread().getId() + "]");
    };

    /**
     * Any speed other than 1 flushes queued audio and blocks new frames; 1 lets frames in again.
     * playSpeed is set separately through setPlaySpeed.
     */
    public void setSpeed(int speed) {
        if (speed == 1) {
            isSpeed = false;
        } else {
            isSpeed = true;
            clear();
        }
    }

    /**
     * Reinterprets the bytes as little-endian 16-bit samples. The catch branch sizes the array at
     * one short per two bytes, so 640 bytes give 320 samples and an odd trailing byte is left out.
     */
    private void audioAcc(AVFrames frames) {
        int length = frames.getData().length;
        short[] pcm1 = new short[length];
        try {
            ByteBuffer.wrap(frames.getData())
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer()
                    .get(pcm1);
        } catch (BufferUnderflowException e) {
            int newLen = frames.getData().length / 2;
            pcm1 = new short[newLen];
            ByteBuffer.wrap(frames.getData())
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer()
                    .get(pcm1);
        }
        playAudioTrack(pcm1, frames);
    }

    /**
     * The raw bytes go to the capture assistant before decoding, and G.711a decoding gives one
     * sample per byte. Noise suppression runs only when a MobileAEC exists and the length is a
     * multiple of 80, e.g. 160 or 320 bytes but not 100.
     */
    private void audioG711a(AVFrames frames) {
        byte[] bytes = frames.getData();
        try {
            MediaCaptureAssistant mediaCaptureAssistant = MediaCaptureAssistant.INSTANCE;
            if(mediaCaptureAssistant.getEnabled() && enableAudio) {
                mediaCaptureAssistant.enqueueReceivedStreamAudio(frames.getData());
            }
        } catch (Throwable e) {

        }
        int length2 = bytes.length;
        short[] pcm2 = new short[length2];
        G711Code.G711aDecoder(pcm2, bytes, length2);
        boolean isMutiple = length2 % 80 == 0;

        if (mobileAEC != null && isMutiple) {
            short[] pcm3 = new short[length2];
            short[] pcm4 = null;
            mobileAEC.nsxProcess(pcm2, pcm3);

            // AGC runs if the config asks for it or if audioAgcDisable has been cleared.
            boolean useAgc = MediaDecoderConfig.getInstance().isUseAudioAgc() || !audioAgcDisable;
            if (!useAgc) {
                pcm4 = pcm3;
            } else {
                pcm4 = mobileAEC.agcProcess(pcm3);
            }

            // If AGC returns no buffer, the noise-suppressed samples are used.
            if (pcm4 == null) {
                pcm4 = pcm3;
            }
            playAudioTrack(pcm4, frames);
        } else {
            playAudioTrack(pcm2, frames);
        }
    }

    /**
     * The capture tap sees the samples even after stop(). Playback needs isStart and enableAudio,
     * while writePcm is called whenever isStart holds.
     */
    private void playAudioTrack(short[] pcm, AVFrames frames) {
        try {
            MediaCaptureAssistant mediaCaptureAssistant = MediaCaptureAssistant.INSTANCE;
            if(mediaCaptureAssistant.getEnabled() && enableAudio) {
                mediaCaptureAssistant.enqueueReceivedAudio(pcm);
            }
        } catch (Throwable e) {

        }
        if (pcm == null || !isStart) {
            return;
        }
        if (playStrategy != null && enableAudio) {
            playStrategy.play(pcm, frames.getTimestamp());
        }
        writePcm(pcm, frames);
    }

    /**
     * Runs only when the recorder was started by the decoder or onRecordFile is set. It packs the
     * samples back into little-endian bytes, adjusts duplicate timestamps, and hands the frame to
     * both sinks.
     */
    private void writePcm(short[] pcm, AVFrames frames) {
        if (pcm == null)
            return;
        if (!VideoFileRecorder.getInstance().isStartedByDecoder() && onRecordFile == null) {
            return;
        }

        AVFrames pcmFrames = new AVFrames(frames.getFlags(), null, frames.getTimestamp());
        byte[] bytes = new byte[pcm.length * 2];
        ByteBuffer.wrap(bytes)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .put(pcm);
        pcmFrames.setData(bytes);

        // At 16-bit mono, 16 bytes make 1 ms at 8 kHz and 32 bytes at 16 kHz (flag 10), so the
        // step is the frame length in ms. A frame stamped the same as the last written one is
        // pushed past it: two 640-byte 8 kHz frames stamped 1000 become 1000 and 1040.
        if (lastAdjustAudioTimestamp == pcmFrames.getTimestamp()) {
            lastAdjustAudioTimestamp = lastAdjustAudioTimestamp + (bytes.length / (pcmFrames.getFlags() == 10 ? 32 : 16));
        } else {
            lastAdjustAudioTimestamp = pcmFrames.getTimestamp();
        }
        pcmFrames.setTimestamp(lastAdjustAudioTimestamp);

        // 16k 数据要重采样为 8k
        if (pcmFrames.getFlags() == 10) {
            byte[] data2 = AudioUtils.PcmResample16kTo8k(bytes);
            pcmFrames.setData(data2);
            // After resampling the frame is relabelled with the 8 kHz flag, so every recorded
            // frame carries flag 2.
            pcmFrames.setFlags(2);
        }

        if (onRecordFile != null) {
            onRecordFile.accept(pcmFrames);
        }

        if (VideoFileRecorder.getInstance().isStartedByDecoder()) {
            VideoFileRecorder.getInstance().writeAudio(pcmFrames);
        }
    }

    /**
     * Ends the loop and empties the strategy buffer, but keeps audioQueue, so resume continues
     * from the frames already buffered.
     */
    public void pause() {
        TGLog.i(TAG, "[pause] ");
        isVideoPause = true;
        if (audioHandler != null) {
            audioHandler.removeCallbacksAndMessages(null);
        }
        if (playStrategy != null) {
            playStrategy.clear();
        }
    }

    /**
     * Does nothing before start(), because audioHandler is still null; otherwise it reposts the
     * loop once.
     */
    public void resume() {
        TGLog.i(TAG, "[resume] ");
        isVideoPause = false;

        if (audioHandler != null) {
            audioHandler.removeCallbacksAndMessages(null);
            audioHandler.post(audioSyncThread);
            TGLog.d(TAG, "[audioSyncThread] 被resume Thread=[" + Thread.currentThread().getId() + "]");
        }

    }

    /**
     * Called on the audio thread with true each time a late frame is dropped.
     */
    public Consumer<Boolean> onAudioDataDropped;

    /**
     * Called on the addAudio caller thread when a frame has a zero timestamp or unexpected flags.
     */
    public Consumer<MessageCode> onMessageCode;

    /**
     * Receives little-endian PCM frames on the audio thread, with 16 kHz input already resampled
     * to 8 kHz.
     */
    public Consumer<AVFrames> onRecordFile;
}
