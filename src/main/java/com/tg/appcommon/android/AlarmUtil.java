/*
 * Maps numeric audio format and codec ids to short names, and builds the little-endian RIFF/WAVE
 * header written at the front of a recorded audio file. setWaveFileHeader derives the lengths from
 * the file size and the codec, calls generateHeader and overwrites the file's first bytes in
 * place. generateHeader makes a 44-byte header, or a 58-byte one for G.711 A-law. The longer
 * header has an 18-byte format chunk, format tag 6 and an extra 12-byte chunk before the data
 * chunk. The file is expected to already hold 44 reserved header bytes followed by the audio data.
 */
package com.tg.appcommon.android;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AlarmUtil {

    public static final int TCMEDIA_INVALID = 0x00;
    public static final int TCMEDIA_VIDEO_H264 = 0x01;

    /**
     * Several constants below share a value (ALAW and G711A, ULAW and G711U, ADPCM and ADPCM_IMA),
     * so they are aliases, and a switch can only case on one name of each pair.
     */
    public static final int TCMEDIA_VIDEO_MPEG    = 0x0B;
    public static final int TCMEDIA_VIDEO_MJPEG   =   0x0C /* JPEG/MJPEG/JFIF/EXIF */;
    public static final int TCMEDIA_VIDEO_H265    = 0x0D;   ///< H265

    public static final int TCMEDIA_AUDIO_PCM        = 0x34; //52
    public static final int TCMEDIA_AUDIO_ALAW       =  0x02 /* G.711A-law */;
    public static final int TCMEDIA_AUDIO_G711A      =  0x02 /* G.711A-law */;
    public static final int TCMEDIA_AUDIO_ULAW       =  0x33 /* G.711U-law */;
    public static final int TCMEDIA_AUDIO_G711U      =  0x33 /* G.711U-law */;
    public static final int TCMEDIA_AUDIO_ADPCM      =  0x35 /* ADPCM */;
    public static final int TCMEDIA_AUDIO_ADPCM_IMA  =  0x35 /* ADPCM */;
    public static final int TCMEDIA_AUDIO_ADPCM_DVI4 =  0x36 /* ADPCM DVI4 */;
    public static final int TCMEDIA_AUDIO_G726_16    =  0x37 /* ADPCM - G726*16 (16kbps) 2bits/sample */;
    public static final int TCMEDIA_AUDIO_G726_24    =  0x38 /* ADPCM - G726*24 (24kbps) 3bits/sample */;
    public static final int TCMEDIA_AUDIO_G726_32    =  0x39 /* ADPCM - G726*32 (32kbps) 4bits/sample */;
    public static final int TCMEDIA_AUDIO_G726_40    =  0x3A /* ADPCM - G726*40 (40kbps) 5bits/sample */;
    public static final int TCMEDIA_AUDIO_AAC        =  0x3B /* AAC */;
    public static final int TCMEDIA_AUDIO_MP3        =  0x3C /* MP3 */;
    public static final int TCMEDIA_AUDIO_AMR        =  0x3D /* AMR */;

    public static final int AUDIO_FORMAT_WAV         = 0x00;
    public static final int AUDIO_FORMAT_AMR         = 0x01;
    public static final int AUDIO_FORMAT_MP3         = 0x02;
    public static final int AUDIO_FORMAT_M4A         = 0x03;

    /**
     * Returns the file extension for an AUDIO_FORMAT_* id, or an empty string for any other value.
     */
    public static String getFileFormat(int format) {
        String fm = "";
        switch (format) {
            case AUDIO_FORMAT_WAV:
                fm = "wav";
                break;
            case AUDIO_FORMAT_AMR:
                fm = "amr";
                break;
            case AUDIO_FORMAT_MP3:
                fm = "mp3";
                break;
            case AUDIO_FORMAT_M4A:
                fm = "m4a";
                break;
        }
        return fm;
    }

    /**
     * Only five codec ids have names. ALAW matches through its alias G711A, while any other id,
     * including the u-law ones, returns an empty string.
     */
    public static String getAudioCodecs(int audioCodecs) {
        String codecs = "";
        switch (audioCodecs) {
            case TCMEDIA_AUDIO_PCM:
                codecs = "pcm";
                break;
            case TCMEDIA_AUDIO_G711A:
                codecs = "g711";
                break;
            case TCMEDIA_AUDIO_AAC:
                codecs = "aac";
                break;
            case TCMEDIA_AUDIO_AMR:
                codecs = "amr";
                break;
            case TCMEDIA_AUDIO_MP3:
                codecs = "mp3";
                break;
        }
        return codecs;
    }

    /**
     * Every multi-byte field is written low byte first, and only the low 32 bits of each long are
     * kept. totalDataLen fills the RIFF size field and totalAudioLen fills the data size.
     * RECORDER_BPP fills bits per sample, and RECORDER_BPP / 8 * channels gives block align.
     */
    public static byte[] generateHeader(long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate, int RECORDER_BPP, int audioCodecs) {

        byte[] header = new byte[44];
        boolean isG711 = false;

        // Only A-law (0x02) takes the longer layout; any other codec, including u-law, gets the
        // plain 44-byte header.
        if (audioCodecs == AlarmUtil.TCMEDIA_AUDIO_G711A) {
            isG711 = true;
            // g711
            header = new byte[58];
        }

        int index = 0;
        header[index++] = 'R'; // RIFF/WAVE header
        header[index++] = 'I';
        header[index++] = 'F';
        header[index++] = 'F';
        header[index++] = (byte) (totalDataLen & 0xff);//data size
        header[index++] = (byte) ((totalDataLen >> 8) & 0xff);
        header[index++] = (byte) ((totalDataLen >> 16) & 0xff);
        header[index++] = (byte) ((totalDataLen >> 24) & 0xff);
        header[index++] = 'W';
        header[index++] = 'A';
        header[index++] = 'V';
        header[index++] = 'E';
        header[index++] = 'f'; // 'fmt ' chunk
        header[index++] = 'm';
        header[index++] = 't';
        header[index++] = ' ';
        // 4 bytes: size of 'fmt ' chunk
        header[index++] = 0x10;
        if (isG711) {
            // Raises the format chunk size from 16 to 18, which covers the two extra bytes written
            // after bits per sample.
            header[index - 1] += 2;
        }
        header[index++] = 0x00;
        header[index++] = 0x00;
        header[index++] = 0x00;
        // format = 1
        header[index++] = 0x01;
        if (isG711) {

            // Replaces format tag 1 with 6 for this layout.
            header[index - 1] = 0x06;
        }
        header[index++] = 0x00;
        // The channel count takes one byte with a zero high byte, so only values up to 255 fit.
        header[index++] = (byte) channels;
        header[index++] = 0x00;
        header[index++] = (byte) (longSampleRate & 0xff);
        header[index++] = (byte) ((longSampleRate >> 8) & 0xff);
        header[index++] = (byte) ((longSampleRate >> 16) & 0xff);
        header[index++] = (byte) ((longSampleRate >> 24) & 0xff);
        header[index++] = (byte) (byteRate & 0xff);
        header[index++] = (byte) ((byteRate >> 8) & 0xff);
        header[index++] = (byte) ((byteRate >> 16) & 0xff);
        header[index++] = (byte) ((byteRate >> 24) & 0xff);
        // E.g. 16 bits and 2 channels give 4, and 8 bits with 1 channel give 1.
        header[index++] = (byte) (RECORDER_BPP / 8 * channels); // block align
        header[index++] = 0x00;
        header[index++] = (byte) RECORDER_BPP; // bits per sample
        header[index++] = 0x00;

        if (isG711) {
            // Two zero bytes of extra format size come first. A separate chunk follows: a
            // four-byte tag, a length of 4, and the four-byte value computed below.
            header[index++] = 0x00;
            header[index++] = 0x00;
            header[index++] = 0x66;
            header[index++] = 0x61;
            header[index++] = 0x63;
            header[index++] = 0x74;
            header[index++] = 0x04;
            header[index++] = 0x00;
            header[index++] = 0x00;
            header[index++] = 0x00;

            // Data bytes per channel, e.g. 2000 bytes over 2 channels give 1000; a channel count
            // of 0 throws ArithmeticException here.
            int tmp = (int) (totalAudioLen / channels);
            header[index++] = (byte) (tmp & 0xFF);
            header[index++] = (byte) ((tmp >> 8) & 0xFF);//>>8是右移8位，&0xff保留最低8位
            header[index++] = (byte) ((tmp >> 16) & 0xFF);
            header[index++] = (byte) ((tmp >> 24) & 0xFF);//tmp是int型，4个字节。
        }

        // The data chunk closes both layouts, so audio starts right after byte 44 or byte 58.
        header[index++] = 'd';
        header[index++] = 'a';
        header[index++] = 't';
        header[index++] = 'a';

        header[index++] = (byte) (totalAudioLen & 0xFF);
        header[index++] = (byte) ((totalAudioLen >> 8) & 0xFF);//>>8是右移8位，&0xff保留最低8位
        header[index++] = (byte) ((totalAudioLen >> 16) & 0xFF);
        header[index++] = (byte) ((totalAudioLen >> 24) & 0xFF);
        return header;
    }

    /**
     * Lengths come from the current file size, so it belongs after the audio data is fully
     * written; the header overwrites bytes in place rather than being inserted.
     */
    public static void setWaveFileHeader(File file, int mBitsPerSample, int audioCodecs, int mSamplePerSecs, int mChannels) {
        // e.g. a 1044-byte file gives 1000 here and a RIFF size of 1036; G.711A leaves 14 bytes less data.
        long totalAudioLen = file.length() - 44;
        // The RIFF size counts everything after the first 8 bytes. It stays file length minus 8 in
        // both layouts because it is taken before the G.711 adjustment below.
        long totalDataLen = totalAudioLen + 36;
        int RECORDER_BPP = mBitsPerSample;
        // The 58-byte header overwrites 14 bytes beyond the reserved 44, so those bytes no longer
        // count as audio; bits per sample is also halved, e.g. 16 becomes 8.
        if (audioCodecs == AlarmUtil.TCMEDIA_AUDIO_G711A) {
            RECORDER_BPP = mBitsPerSample / 2;
            totalAudioLen -= 14;
        }

        long longSampleRate = mSamplePerSecs; // 录音的采样频率
        // E.g. 8000 Hz, mono and 16 bits give 16000 bytes per second; under G.711A the halved 8
        // bits give 8000.
        long byteRate = mSamplePerSecs * mChannels * (RECORDER_BPP / 8);
        TGLog.d("mBitsPerSample = " + mBitsPerSample + ", audioCodecs = " + audioCodecs + ", mSamplePerSecs = " + mSamplePerSecs + ", mChannels = " + mChannels);

        // Opened read-write so the content after the header stays. Any IOException is caught and
        // ignored, and the method returns normally whether or not the header was written.
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw")) {
            randomAccessFile.seek(0);// 到文件开始处
            randomAccessFile.write(generateHeader(totalAudioLen, totalDataLen, longSampleRate, mChannels, byteRate, RECORDER_BPP, audioCodecs));
            randomAccessFile.close();

        } catch (IOException e) {

        }
    }
}
