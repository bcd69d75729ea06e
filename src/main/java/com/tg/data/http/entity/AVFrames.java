/*
 * Mutable holder for one audio or video frame: codec id, flags, payload bytes, timestamp, order
 * number, sub-channel and record setting, plus playback, end and speed markers. For video, flags
 * value 1 marks a key frame. For audio, flags carries one of the format codes below, and
 * getAudioSample maps only 0x0a to 16 kHz. Several query methods return fixed values whatever the
 * fields hold.
 */
package com.tg.data.http.entity;

public class AVFrames {
    // data[0]:[0-1]:数据位数(8,16),[2]:(0:单声道,1:立体声,[3-4]采样率("0":8k,"1":11k,"2":16k,"3":22k,"4":24k,"5":32k,"6":44k,"7":48k),[5-7]音频格式("0":PCM,"1":ADPCM)   :FLAGS
    public static final short MEDIA_CODEC_VIDEO_H264 = 0x4E;
    public static final short MEDIA_CODEC_VIDEO_MJPEG = 0x4F;
    public static final short MEDIA_CODEC_VIDEO_HEVC = 0x50;
    public static final short MEDIA_CODEC_VIDEO_IJPG = 0x0A;
    public static final int AUDIO_CHANNEL_MONO = 0; // 单通道 mono
    public static final int AUDIO_CHANNEL_STERO = 1; // 双通道 left and right
    public static final int AUDIO_DATABITS_X = 0; // 位数不自定义
    public static final int AUDIO_DATABITS_16 = 1; // 16位
    public static final int AUDIO_SAMPLE_8K = 0; // 采样率8K
    public static final int AUDIO_SAMPLE_11K = 1; // 采样率11K
    public static final int AUDIO_SAMPLE_16K = 2; // 采样率16K
    public static final int AUDIO_SAMPLE_22K = 3; // 采样率22K
    public static final int AUDIO_SAMPLE_24K = 4; // 采样率24K
    public static final int AUDIO_SAMPLE_32K = 5; // 采样率32K
    public static final int AUDIO_SAMPLE_44K = 6; // 采样率44K
    public static final int AUDIO_SAMPLE_48K = 7; // 采样率48K

    /**
     * 音频SPEEX/模拟音频以此数据,数据位数(x bit),单声道,8K,ADPCM:1000:80
     * 音频SPEEX/模拟音频以此数据,数据位数(16bit),单声道,8K,   PCM:1001:90
     * 视频SPEEX/模拟音频以此数据,数据位数(16bit),单声道,16K,   PCM:1010:A0
     * 视频SPEEX/模拟音频以此数据,数据位数(16bit),双声道,16K,   PCM:1011:B0
     */
    // Audio FLAGS(PCM)
    public static final int AUDIO_16K_16BITS_NONO_X = 0x08; // 音频数据以此数据，单声道
    /**
     * Of these flag values, getAudioSample reports 16000 only for AUDIO_16K_16BITS_NONO; every
     * other value, 0x0b included, gives 8000.
     */
    public static final int AUDIO_8K_16BITS_NONO = 0x02; // 音频数据以此数据，单声道，8K
    public static final int AUDIO_16K_16BITS_NONO = 0x0a; // 音频数据以此数据，单声道，16KHz
    public static final int AUDIO_16K_16BITS_STERO = 0x0b; // 音频数据以此数据，双声,16KHz
    private boolean isPlayback;
    private int mediaCodec;
    private int flags;
    private byte[] data;
    private int sortNo;
    private long timestamp;
    private int subType;
    /// @brief // 0:录像不使能 1:报警录像使能2:时间表录像使能3:报警和时间表同时开启
    private byte recordEnable = 0;
    /**
     * Public and starts at -1; nothing in this class reads or sets it.
     */
    public long starterUtcTimestamp = -1;
    public boolean syncTimeDetected = false;

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    /**
     * Declared after its accessors; a new frame starts with end false.
     */
    private boolean end = false;

    public boolean isSpeed() {
        return speed;
    }

    public void setSpeed(boolean speed) {
        this.speed = speed;
    }

    private boolean speed = false;

    public AVFrames() {
    }

    public AVFrames(int flags, byte[] data, long timestamp) {
        this.flags = flags;
        // Stores the caller's array reference as is; later changes to that array show through
        // getData.
        this.data = data;
        this.timestamp = timestamp;
    }

    public void setPlayback(boolean playback) {
        isPlayback = playback;
    }

    public void setRecordEnable(byte enable) {
        this.recordEnable = enable;
    }

    public byte getRecordEnable() {
        return recordEnable;
    }

    public boolean isPlayback() {
        return isPlayback;
    }

    /**
     * Returns true for every frame, whatever its fields hold; the next two queries are likewise
     * fixed.
     */
    public boolean isPlayerReset() {
        return true;
    }

    public boolean isUpdatedIfNoKeyFrame() {
        return false;
    }

    public boolean isCloudPlayUpdateFromCloudData() {
        return true;
    }

    /**
     * getTimes and setTimes are aliases for the timestamp field.
     */
    public long getTimes() {
        return this.getTimestamp();
    }

    public void setTimes(long times) {
        this.setTimestamp(times);
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public int getSortNo() {
        return this.sortNo;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getMediaCodec() {
        return mediaCodec;
    }

    public void setMediaCodec(int mediaCodec) {
        this.mediaCodec = mediaCodec;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isKeyFrame() {
        // Compares the whole flags value with 1, so it only has meaning for video frames; audio
        // frames use flags for format codes.
        return flags == 1;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getSubType() {
        return subType;
    }

    public boolean isMainChannel() {
        // Sub-type 0 is the main channel; any other value is a secondary one.
        return subType == 0;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public boolean isVideoMediaFormat() {
        // The literals are the four MEDIA_CODEC_VIDEO_* constants: H264, HEVC, MJPEG and IJPG.
        return this.mediaCodec == 0x4E || this.mediaCodec == 0x50 || this.mediaCodec == 0x4f || this.mediaCodec == 0x0A;
    }

    public boolean isAudioAac() {
        // Codec 0x3b (59) or 134 counts as AAC; neither has a named constant here.
        return mediaCodec == 0x3b || mediaCodec == 134;
    }

    public int getAudioSample() {
        // Example: flags 0x0a gives 16000, flags 0x02 gives 8000.
        if (flags == AUDIO_16K_16BITS_NONO) {
            return 16000;
        }
        return 8000;
    }
}
