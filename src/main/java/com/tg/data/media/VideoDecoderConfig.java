/*
 * A deprecated singleton that keeps no state of its own and forwards the soft-decoder flag to
 * MediaDecoderConfig, so both classes read and write the same value.
 */
package com.tg.data.media;

/**
 * 切换解码器
 */
@Deprecated
public class VideoDecoderConfig {

    private static volatile VideoDecoderConfig instance;

    @Deprecated
    public void setUseSoftDecoder(boolean useSoftDecoder) {
        MediaDecoderConfig.getInstance().setUseSoftDecoder(useSoftDecoder);
    }

    @Deprecated
    public boolean isUseSoftDecoder() {
        return MediaDecoderConfig.getInstance().isUseSoftDecoder();
    }

    /**
     * Lazily created with double-checked locking on the volatile field.
     */
    public static VideoDecoderConfig getInstance() {
        if (instance == null) {
            synchronized (VideoDecoderConfig.class) {
                if (instance == null) {
                    instance = new VideoDecoderConfig();
                }
            }
        }
        return instance;
    }

    private VideoDecoderConfig() {

    }
}
