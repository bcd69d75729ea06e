/*
 * Plays 16-bit mono PCM through one streaming AudioTrack that is rebuilt by initAudioTrack, which
 * reads the sample rate and talkback settings stored beforehand and reapplies the remembered mute
 * state. playAudioTrack passes each chunk through getAudioBuffer, writes each batch that comes
 * back, and also hands every raw chunk to MediaCaptureAssistant when capture is enabled.
 * rawPlaybackHeadSize counts every sample handed in. isAudioMinBufferFulled and
 * getAudioTrackStatus compare that count with the track's playback head. initAudioTrack,
 * releaseAudioTrack and clear reset it to zero, because a new or flushed track restarts its head.
 */
package com.tg.data.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.camera.base.tookit.MediaCaptureAssistant;
import com.tg.appcommon.android.TGLog;

/**
 * Plays 16-bit mono PCM through a streaming AudioTrack. Incoming chunks are batched until they
 * exceed gatherSize, and every sample handed over is counted so the backlog left in the track can
 * be estimated.
 */
public class AVPlayerUtils {
    private static final String TAG = "AVPlayerUtils_AudioRecorder";
    public static final int AUDIO_FORMAT_ENCODING = 2;//音频格式 默认PCM16BIT
    public static final int CHANNEL_OUT_CONFIG = 4;  //单声道
    /**
     * Preference key read in initAudioTrack; when true, or when enableTalkback is set, the
     * communication-mode branch is taken.
     */
    public static final String TALK_BACK_2_WAY = "talk_back_2_way";
    /**
     * Sample rate in Hz, read by initAudioTrack and by the millisecond math in
     * getAudioTrackStatus; a zero there makes the division throw, which that method catches.
     */
    private int mFrequency = 8000;
    /**
     * Remembered so initAudioTrack can reapply it to each newly created track.
     */
    private boolean isMute = false;
    private boolean enableTalkback=false;
    public void setEnableTalkback(boolean full){
        enableTalkback = full;
    }

    private AudioTrack mAudioTrack;
    /**
     * Samples gathered but not yet written; null means nothing is pending.
     */
    private short[] audioBuffer;
    /**
     * Size in bytes once initAudioTrack has run; halved to get frames where getBufferSizeInFrames
     * is unavailable.
     */
    private int minBufSize;
    /**
     * Threshold in samples that a gathered total must exceed before getAudioBuffer releases it.
     */
    private int gatherSize;
    private boolean isInit = false;

    private boolean mStopped = true;

    /**
     * Only stores the rate; it takes effect at the next initAudioTrack call.
     */
    public void initAudioTrackBySampeRate(int sampe) {
        mFrequency = sampe;
    }

    public void initAudioTrack() {
        if (mAudioTrack != null) {
            releaseAudioTrack();
        }
        // At 8000 Hz bufferLength is 1200 samples, so gatherSize becomes at least 1200 and the
        // track buffer at least 2400 bytes; a negative error code from getMinBufferSize loses to
        // these maxima.
        minBufSize = getMinBufferSize();
        // 保证150ms缓存能播放音频
        int bufferLength = bufferDurationLength(mFrequency);
        // getAudioBuffer() compares its gathered sample count against the larger of the two.
        gatherSize = Math.max(minBufSize, bufferLength);
        // The AudioTrack buffer size is in bytes, two per 16-bit sample.
        minBufSize = Math.max(minBufSize, bufferLength * 2/*16bit每采样字节数*/);
        TGLog.i(TAG, "[createDefaultAudio]AudioRecorder minBuffersize = " + minBufSize + " bufferLength:" + bufferLength);
        rawPlaybackHeadSize = 0; // 重置已写入帧计数
        // Samples gathered for the previous track are dropped so they are never written to the new
        // one.
        audioBuffer = null;
        TGLog.i(TAG, "[createDefaultAudio] initAudioTrack success");
        boolean supportTalkBack = PreferenceUtil.getBoolean(GlobalApplicationContext.application(), TALK_BACK_2_WAY, false);
        if (!supportTalkBack && !enableTalkback) {
            TGLog.i(TAG, "[createDefaultAudio] initAudioTrack no supportTalkBack");
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mFrequency, CHANNEL_OUT_CONFIG, AUDIO_FORMAT_ENCODING, minBufSize, AudioTrack.MODE_STREAM);
        }else {
            TGLog.i(TAG, "[createDefaultAudio] initAudioTrack supportTalkBack");
            AudioFormat audioFormat = new AudioFormat.Builder()
                    .setChannelMask(CHANNEL_OUT_CONFIG)
                    .setEncoding(AUDIO_FORMAT_ENCODING)
                    .setSampleRate(mFrequency)
                    .build();
            AudioManager audioManager = (AudioManager)GlobalApplicationContext.application().getSystemService(Context.AUDIO_SERVICE);
            // This changes the device-wide audio mode and raises the music stream to its maximum;
            // flag 0 shows no volume UI.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,maxVolume,0);

            int sessionId = audioManager.generateAudioSessionId();

            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mFrequency, CHANNEL_OUT_CONFIG, AUDIO_FORMAT_ENCODING, minBufSize, AudioTrack.MODE_STREAM);
        }

        mute(isMute);
    }

    /**
     * Samples for 150 ms of mono audio; multiplying before dividing keeps precision: 8000 gives
     * 1200, 16000 gives 2400, 44100 gives 6615.
     */
    public static int bufferDurationLength(int sampleRate) {
        return 1/*通道*/ * 1/*一个采样*/ * sampleRate * 150/*缓存时长ms*/ / 1000;
    }

    /**
     * With no track it reports full; a thrown exception reports not full.
     */
    public synchronized boolean isAudioMinBufferFulled() {
        if (mAudioTrack == null) {
            return true;
        }
        boolean fulled = true;
        try {
            // 获取硬件已播放的帧数
            long numFramesPlayed = mAudioTrack.getPlaybackHeadPosition();
            // 计算硬件缓存中剩余的帧数
            long framesRemaining = rawPlaybackHeadSize - numFramesPlayed;
            // 获取AudioTrack缓冲区的总大小(帧)
            int bufferSizeInFrames = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? mAudioTrack.getBufferSizeInFrames() : minBufSize / 2;

            TGLog.d(TAG, "getAudioTimeUs numFramesPlayed = " + numFramesPlayed + " bufferSizeInFrames:" + bufferSizeInFrames + " framesRemaining:" + framesRemaining);
            // A backlog equal to the buffer size still counts as not full.
            if (framesRemaining <= bufferSizeInFrames) fulled = false;
        } catch (Exception e) {
            TGLog.e(TAG, "getAudioTimeUs error:" + e.getMessage());
            fulled = false;
        }
        return fulled;
    }
    /**
     * An uninitialized track, such as one built with unsupported parameters, is left silent.
     */
    public void startAudioTrack() {
        if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.play();
        }
    }

    /**
     * Flush before stop discards queued audio instead of letting it drain; the counter and the
     * reference are reset even when no usable track existed.
     */
    public void releaseAudioTrack() {
        if (isAudioReady()) {
            mAudioTrack.flush();
            mAudioTrack.stop();
            mAudioTrack.release();
        }
        TGLog.i(TAG, "[releaseAudioTrack] releaseAudioTrack success");

        rawPlaybackHeadSize = 0; // 重置已写入帧计数
        mAudioTrack = null;
    }

    public boolean isAudioReady() {
        return mAudioTrack != null &&
                mAudioTrack.getState() != AudioTrack.STATE_UNINITIALIZED;
    }

    /**
     * Includes samples still held in audioBuffer, so it can run ahead of what the track has
     * actually received.
     */
    private long rawPlaybackHeadSize = 0; // 用于记录已写入 AudioTrack 的原始 PCM short 数据帧数

    public void playAudioTrack(short[] data, int offsetInShort, long pts) {
        if (data == null || data.length == 0) {
            return;
        }
        if (!isAudioReady()){
            return;
        }
        try {
            // Counted before gathering, so a chunk held back by getAudioBuffer is already
            // included.
            rawPlaybackHeadSize += data.length; // 累加已尝试写入的帧数

            short[] audioBuffter = getAudioBuffer(data);
            if (audioBuffter != null) {
                int write = mAudioTrack.write(audioBuffter, offsetInShort, audioBuffter.length);
                // Calling play after every write restarts a track that clear has stopped.
                mAudioTrack.play();
            }

            // 获取录制音频
            MediaCaptureAssistant captureAssistant = MediaCaptureAssistant.INSTANCE;
            if (captureAssistant.getEnabled()) {
                captureAssistant.enqueuePlayedAudio(data);
            }
        } catch (Exception e) {
            TGLog.e(TAG, "AudioSync play error:" + e.getMessage());
        }
    }

    /**
     * 是否静音
     *
     * @param mute
     */
    public void mute(boolean mute) {
        TGLog.i(TAG, "AudioDecoder [mute] " + mute);
        isMute = mute;
        if (mAudioTrack != null) {
            try {
                if (mute) {
                    // 0 silences and 1 is unity gain; catching Throwable also covers errors, not
                    // only exceptions.
                    mAudioTrack.setVolume(0);
                } else {
                    mAudioTrack.setVolume(1);
                }
            } catch (Throwable throwable) {
                TGLog.i(TAG, "[mute] ERROR " + Log.getStackTraceString(throwable));
            }

        } else {
            TGLog.i(TAG, "AudioDecoder [mute] mAudioTrack is null");
        }
    }

    /**
     * Gathers chunks and returns them as one array once the total exceeds gatherSize; otherwise
     * returns null. With gatherSize 1200 and 320-sample chunks, totals of 320, 640 and 960 are
     * held, and the fourth call returns 1280 samples and empties the buffer. A lone first chunk is
     * kept as the caller's own array until the next call copies it.
     */
    private short[] getAudioBuffer(short[] audio) {
        short[] tmp;
        if (audioBuffer != null) {
            tmp = new short[audioBuffer.length + audio.length];
            System.arraycopy(audioBuffer, 0, tmp, 0, audioBuffer.length);
            System.arraycopy(audio, 0, tmp, audioBuffer.length, audio.length);
            // Cleared first so a returned batch is not gathered again; only a total under the
            // threshold is put back.
            audioBuffer = null;
            // Strictly greater: a total exactly equal to gatherSize is still held.
            if (tmp.length > gatherSize) {
                return tmp;
            } else {
                audioBuffer = tmp;
            }
        } else {
            // Stored by reference, so a caller that reuses the array before the next call changes
            // the held samples.
            tmp = audio;
            audioBuffer = tmp;
        }
        return null;
    }

    /**
     * Result is in bytes; AudioTrack returns a negative code for unsupported parameters.
     */
    private int getMinBufferSize() {
        return AudioTrack.getMinBufferSize(mFrequency, CHANNEL_OUT_CONFIG, AUDIO_FORMAT_ENCODING);
    }

    /**
     * The counter is reset even without a ready track, but gathered samples are dropped only when
     * the track is ready.
     */
    public void clear() {
        rawPlaybackHeadSize = 0; // 重置已写入帧计数
        if (!isAudioReady()) return;
        mAudioTrack.pause();
        mAudioTrack.flush();
        mAudioTrack.stop();
        audioBuffer = null;
        TGLog.i(TAG, "AudioSync clear");
    }

    /**
     * 内部类：用于封装 AudioTrack 的详细状态信息
     */
    public static class AudioTrackStatus {
        public final boolean isValid;
        public final long playedFrames;         // 硬件已播放的帧数
        public final long totalWrittenFrames;   // 总共写入的帧数
        public final long bufferedFrames;       // 缓冲区剩余帧数
        public final long playedDurationMs;     // 已播放时长(ms)
        public final long bufferedDurationMs;   // 缓冲区时长(ms)

        public AudioTrackStatus(boolean isValid, long playedFrames, long totalWrittenFrames,
                                long bufferedFrames, long playedDurationMs, long bufferedDurationMs) {
            this.isValid = isValid;
            this.playedFrames = playedFrames;
            this.totalWrittenFrames = totalWrittenFrames;
            this.bufferedFrames = bufferedFrames;
            this.playedDurationMs = playedDurationMs;
            this.bufferedDurationMs = bufferedDurationMs;
        }

        @Override
        public String toString() {
            // Durations are shown in seconds with two decimals, so 1500 ms prints as 1.50s, using
            // the default locale's separator.
            return String.format(
                    "AudioTrackStatus{played: %d frames (%.2fs), buffered: %d frames (%.2fs), total written: %d frames}",
                    playedFrames, (double) playedDurationMs / 1000,
                    bufferedFrames, (double) bufferedDurationMs / 1000,
                    totalWrittenFrames
            );
        }
    }

    /**
     * 获取 AudioTrack 当前的详细播放和缓冲状态
     *
     * @return 包含状态信息的 AudioTrackStatus 对象
     */
    public AudioTrackStatus getAudioTrackStatus() {
        if (mAudioTrack == null) {
            return new AudioTrackStatus(false, 0, 0, 0, 0, 0);
        }
        try {
            long numFramesPlayed = mAudioTrack.getPlaybackHeadPosition();
            int bufferSizeInFrames = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    mAudioTrack.getBufferSizeInFrames() : minBufSize / 2;

            long framesRemaining = rawPlaybackHeadSize - numFramesPlayed;

            // Integer division truncates: 12000 frames at 8000 Hz gives 1500 ms, and 7 frames give
            // 0.
            long playedDurationMs = (numFramesPlayed * 1000) / mFrequency;
            long bufferedDurationMs = (framesRemaining * 1000) / mFrequency;

            return new AudioTrackStatus(
                    true,
                    numFramesPlayed,
                    rawPlaybackHeadSize,
                    framesRemaining,
                    playedDurationMs,
                    bufferedDurationMs
            );
        } catch (Exception e) {
            TGLog.e(TAG, "getAudioTrackStatus error: " + e.getMessage());
            return new AudioTrackStatus(false, 0, 0, 0, 0, 0);
        }
    }
}
