package com.tg.data.media;

/**
 * Used while audio is disabled: accepts every call and plays nothing, and reports ready so the
 * decoder keeps queueing frames (they are still recorded).
 */
public class AudioMockPlayStrategy implements AudioPlayStrategy {

    @Override
    public void init() {
    }

    @Override
    public void setAudioPlayInCommunicationMode(boolean audioPlayInCommunicationMode) {
    }

    @Override
    public void play(short[] pcm, long pts) {
    }

    @Override
    public boolean isAudioReady() {
        return true;
    }

    @Override
    public void initBySample(int mSamplingHz) {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void clear() {
    }

    @Override
    public void mute(boolean isMuteOn) {
    }
}
