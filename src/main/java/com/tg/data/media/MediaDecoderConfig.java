/*
 * Holds process-wide media settings in a lazily created singleton: decoder and recorder switches,
 * picture brightness, contrast and saturation, the noise-suppression mode and speaker AGC values.
 * Only creation of the instance is synchronized; every setter and getter is a plain unsynchronized
 * field access. initNativeLog is static and routes native player log lines into TGLog under tags
 * prefixed with "VideoCore_".
 */
package com.tg.data.media;

import com.brirolin.core.video.TGPlayer;
import com.tg.appcommon.android.TGLog;

public class MediaDecoderConfig {

    /**
     * Noise-suppression codes: BOTH answers true to both the 8k and the 16k query, and DISABLE
     * answers false to both.
     */
    public static final int USE_NOISE_SUPPRESSION_DISABLE = 0;
    public static final int USE_NOISE_SUPPRESSION_8k = 1;
    public static final int USE_NOISE_SUPPRESSION_16K = 2;
    public static final int USE_NOISE_SUPPRESSION_BOTH = 3;

    private static volatile MediaDecoderConfig instance;
    private boolean useSoftDecoder;
    private boolean useAudioAIDecoder;
    private boolean useFFmpegRecorder;
    /**
     * Defaults are brightness 0, contrast 1 and saturation 1.
     */
    private float brightnessValue = 0F;
    private float contrastValue = 1F;
    private float saturationValue = 1F;
    /**
     * 8k noise suppression is on by default.
     */
    private int useNoiseSuppression = USE_NOISE_SUPPRESSION_8k;
    private boolean useAudioAgc;
    /**
     * Zero until setSpeakerAgcCompressionGaindB is called.
     */
    private short speakerAgcCompressionGaindB;

    private MediaDecoderConfig() {
        useSoftDecoder = false;
        useAudioAIDecoder = false;
        useFFmpegRecorder = false;
    }

    public void setUseAudioAgc(boolean useAudioAgc) {
        this.useAudioAgc = useAudioAgc;
    }

    public boolean isUseAudioAgc() {
        return useAudioAgc;
    }

    public void setSpeakerAgcCompressionGaindB(short db) {
        this.speakerAgcCompressionGaindB = db;
    }

    public short getSpeakerAgcCompressionGaindB() {
        return speakerAgcCompressionGaindB;
    }

    /**
     * Any int is stored; a value outside 0 to 3 makes both isSupport queries return false, the
     * same as DISABLE.
     */
    public void setUseNoiseSuppression(int useNoiseSuppression) {
        this.useNoiseSuppression = useNoiseSuppression;
    }

    /**
     * True for codes 1 and 3.
     */
    public boolean isSupportNoiseSuppression8K() {
        return this.useNoiseSuppression == USE_NOISE_SUPPRESSION_8k || this.useNoiseSuppression == USE_NOISE_SUPPRESSION_BOTH;
    }

    /**
     * True for codes 2 and 3.
     */
    public boolean isSupportNoiseSuppression16K() {
        return this.useNoiseSuppression == USE_NOISE_SUPPRESSION_16K || this.useNoiseSuppression == USE_NOISE_SUPPRESSION_BOTH;
    }

    public int getUseNoiseSuppression() {
        return this.useNoiseSuppression;
    }

    public float getSaturationValue() {
        return saturationValue;
    }

    public void setSaturationValue(float saturationValue) {
        this.saturationValue = saturationValue;
    }

    public static void initNativeLog() {
        // Each native log line arrives as a tag and message pair and is logged at info level, with
        // the tag prefixed.
        TGPlayer.setLogListener((tag, msg) -> TGLog.i("VideoCore_" + tag, msg));
    }

    public void setContrastValue(float contrastValue) {
        this.contrastValue = contrastValue;
    }

    public float getContrastValue() {
        return contrastValue;
    }


    public float getBrightnessValue() {
        return brightnessValue;
    }

    public void setBrightnessValue(float brightnessValue) {
        this.brightnessValue = brightnessValue;
    }

    public void setUseSoftDecoder(boolean useSoftDecoder) {
        this.useSoftDecoder = useSoftDecoder;
    }

    public void setUseAudioAIDecoder(boolean useAudioAIDecoder) {
        this.useAudioAIDecoder = useAudioAIDecoder;
    }

    public void setUseFFmpegRecorder(boolean useFFmpegRecorder) {
        this.useFFmpegRecorder = useFFmpegRecorder;
    }

    public boolean isUseFFmpegRecorder() {
        return useFFmpegRecorder;
    }

    public boolean isUseAudioAIDecoder() {
        return useAudioAIDecoder;
    }

    public boolean isUseSoftDecoder() {
        return useSoftDecoder;
    }



    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static MediaDecoderConfig getInstance() {
        if (instance == null) {
            synchronized (MediaDecoderConfig.class) {
                if (instance == null) {
                    instance = new MediaDecoderConfig();
                }
            }
        }
        return instance;
    }
}
