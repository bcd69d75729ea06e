package com.tg.data.media;

/**
 * How AudioDecoder outputs decoded PCM: AudioRealPlayStrategy plays it, AudioMockPlayStrategy
 * drops it.
 */
public interface AudioPlayStrategy {

    void init();

    void setAudioPlayInCommunicationMode(boolean audioPlayInCommunicationMode);

    void play(short[] pcm, long pts);

    boolean isAudioReady();

    void initBySample(int mSamplingHz);

    void start();

    void stop();

    void clear();

    void mute(boolean isMuteOn);
}
