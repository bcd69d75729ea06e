/*
 * Stores microsecond audio and video sync timestamps and a flag saying whether audio sync is
 * active; it only holds values and does no timing of its own.
 */
package com.tg.data.media;

public class AvSyncController {
    private static final String TAG= "AvSyncControl";

    private long audioSyncTimeUs; //播放到扬声器上的音频时间戳，
    private long videoSyncTimeUs; //当前播放的视频帧对用的音频时间戳
    /**
     * Starts false until a caller sets it.
     */
    private boolean hasAudioSync = false;

    public AvSyncController() {
        audioSyncTimeUs =  0;
        videoSyncTimeUs =  0;
    }

    public long getAudioSyncTimeUs() {
        return audioSyncTimeUs;
    }

    public boolean isHasAudioSync() {
        return hasAudioSync;
    }

    public void setHasAudioSync(boolean hasAudioSync) {
        this.hasAudioSync = hasAudioSync;
    }

    public void setVideoSyncTimeUs(long videoSyncTimeUs) {
        this.videoSyncTimeUs = videoSyncTimeUs;
    }

    public long getVideoSyncTimeUs() {
        return videoSyncTimeUs;
    }

    public void setAudioSyncTimeUs(long audioSyncTimeUs) {
        this.audioSyncTimeUs = audioSyncTimeUs;
    }
}
