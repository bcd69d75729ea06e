/*
 * Static audio helpers: a 2:1 downsampler for 16-bit little-endian PCM, and readers of the
 * music-stream volume through AudioManager.
 */
package com.tg.data.media;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtils {

    /**
     * 抽样率从16k到8k
     */
    public static byte[] PcmResample16kTo8k(byte[] pcm){
        if (pcm.length < 2){
            return new byte[0];
        }
        // 16位PCM，每个采样点占2字节
        int sampleCount16k = pcm.length / 2;
        int sampleCount8k = sampleCount16k / 2;

        byte[] result8k = new byte[sampleCount8k * 2]; // 转成8k采样率的pcm数据

        // 将16位数据转为短整型数组
        short[] samples16k = new short[sampleCount16k];
        for (int i = 0; i < sampleCount16k; i++) {
            // Low byte comes first, and masking with 0xFF stops the low byte from sign-extending
            // into the high byte.
            samples16k[i] = (short) ((pcm[i * 2] & 0xFF) | (pcm[i * 2 + 1] & 0xFF) << 8);
        }
        // 初始化 PCM16 数据
        short[] pcm16 = samples16k;
        // 步骤 1: 使用平均值重采样
        short[] resampledPcm16 = new short[pcm16.length / 2];
        for (int i = 0; i < resampledPcm16.length; i++) {
            if(2*i+1 < pcm16.length) {
                // The two shorts are summed as ints, so the sum cannot overflow before halving.
                resampledPcm16[i] = (short)((pcm16[2*i] + pcm16[2*i+1]) / 2);
            } else {
                resampledPcm16[i] = pcm16[2*i];
            }
        }

        // 步骤 2: 转换回 byte 数组 (16-bit 小端)
        for (int i = 0; i < resampledPcm16.length; i++) {
            result8k[2 * i] = (byte)(resampledPcm16[i] & 0xFF);  // 低字节
            result8k[2 * i + 1] = (byte)((resampledPcm16[i] >> 8) & 0xFF);  // 高字节
        }
        return result8k;
    }


    /**
     * Returns 0 when no AudioManager is available.
     */
    public static int getCurrentVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;
    }


    public static int getMaxVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;
    }


    /**
     * For example, volume 5 of a maximum of 15 gives about 33.3; a maximum of 0 returns 0, which
     * avoids dividing by zero.
     */
    public static float getVolumePercentage(Context context) {
        int currentVolume = getCurrentVolume(context);
        int maxVolume = getMaxVolume(context);

        if (maxVolume > 0) {
            return ((float) currentVolume / maxVolume) * 100;
        }
        return 0;
    }

}
