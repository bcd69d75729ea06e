/*
 * Decodes AAC audio frames into PCM with one of two backends chosen by useMediaCodec: an Android
 * MediaCodec configured for mono AAC-LC, or TGAudioDecoder. Call setSampleRate before start,
 * because prepare reads the rate when it builds the decoder and its two-byte codec config. decode
 * feeds one AVFrames to the backend, then overwrites that same object with the decoded bytes and
 * passes it to the listener, zero or more times per call. stop shuts the backend down and clears
 * the ready flag, so a later start prepares again. findAdtsHeader and printAdtsHeader only produce
 * log output during decode.
 */
package com.tg.data.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.brirolin.core.audio.TGAudioDecoder;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AacDecoder {
    private static final String TAG = "AacDecoder";
    private MediaCodec mDecoder;
    /**
     * Set by start and cleared by stop; it guards against preparing a second MediaCodec.
     */
    private boolean isDecoderReady = false;
    private onAacDecoderListener onAacDecoderListener;
    /**
     * Written into both KEY_SAMPLE_RATE and the frequency index of csd-0.
     */
    private int mSampleRate = 8000;
    /**
     * Read by start, decode and stop to pick the same backend in each.
     */
    private boolean useMediaCodec = true;
    private TGAudioDecoder audioDecoder;

    public void setSampleRate(int sampleRate) {
        this.mSampleRate = sampleRate;
    }

    public boolean isDecoderReady() {
        return isDecoderReady;
    }

    public void setOnAacDecoderListener(AacDecoder.onAacDecoderListener onAacDecoderListener) {
        this.onAacDecoderListener = onAacDecoderListener;
    }

    /**
     * On the MediaCodec path repeated calls are ignored while ready; the other path builds a new
     * TGAudioDecoder on every call.
     */
    public void start() {
        TGLog.i(TAG, "[start] mSampleRate:" + mSampleRate);
        if (useMediaCodec){
            if (!isDecoderReady) {
                isDecoderReady = prepare();
            }
        }else {
            audioDecoder = new TGAudioDecoder();
            isDecoderReady = true;
        }
    }

    /**
     * Only logs the name and supported MIME types of each encoder, then returns null.
     */
    private static MediaCodecInfo selectCodec(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            TGLog.d("selectCodec getName: " + codecInfo.getName());
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                TGLog.d("selectCodec  " + types[j]);
            }
        }
        return null;
    }

    public boolean prepare() {
        try {
            TGLog.i(TAG, "[prepare]");
            String mime = "audio/mp4a-latm";
            selectCodec(mime);
            mDecoder = MediaCodec.createDecoderByType(mime);
            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(MediaFormat.KEY_MIME, mime);
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, mSampleRate);
            // 0 declares raw AAC frames without ADTS headers; decode still queues the bytes
            // exactly as received.
            mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 0);
            int aacProfile = 2; //AAC LC
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, aacProfile);
            // Rates missing from the table below use index 11, so csd-0 then declares 8000 Hz.
            int freqIdx = frequencyIndex(mSampleRate);
            //0 96000Hz
            //1 88200Hz
            //2 64000Hz
            //3 48000Hz
            //4 44100Hz
            //5 32000Hz
            //6 24000Hz
            //7 22050Hz
            //8 16000Hz
            //9 12000Hz
            //10 11025Hz
            //11 8000Hz
            int chanCfg = 1;//单声道１

            // Packs a 5-bit object type, a 4-bit frequency index and a 4-bit channel config. For
            // 8000 Hz (index 11) h14 = 16|5 = 0x15 and the low byte of h15 = 0x80|0x08 = 0x88; for
            // 44100 Hz (index 4) the bytes are 0x12 and 0x08.
            int h14 = (aacProfile << 3) | (freqIdx >> 1);
            // The byte cast makes h15 negative when the index is odd, but only its low byte is
            // stored.
            int h15 = (byte) (((freqIdx & 0x01) << 7) & 0x80) | (chanCfg << 3);
            TGLog.i(TAG, "[prepare] csd0:%0x  csd1:%0x", h14, h15);
            // Absolute puts leave the position at 0, so the codec reads both bytes from the start.
            ByteBuffer c2dBuf = ByteBuffer.allocate(2);
            c2dBuf.put(0, (byte) h14);
            c2dBuf.put(1, (byte) h15);
            mediaFormat.setByteBuffer("csd-0", c2dBuf);

            // No surface, no crypto, flags 0: configured as a decoder that returns output in byte
            // buffers.
            mDecoder.configure(mediaFormat, null, null, 0);
        } catch (Exception e) {
            e.printStackTrace();
            TGLog.e(TAG, "[prepare] error:" + e.getMessage());
            // A failed setup releases any half-built codec, so start leaves isDecoderReady false.
            if (mDecoder != null) {
                mDecoder.release();
                mDecoder = null;
            }
            return false;
        }
        if (mDecoder == null) return false;
        mDecoder.start();
        TGLog.i(TAG, "[prepare]  start");

        return true;
    }

    /**
     * Exact match only: 44100 gives 4, and an unlisted rate such as 22000 falls back to 11.
     */
    private static int frequencyIndex(int sampleRate) {
        int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};
        for (int i = 0; i < rates.length; i++) {
            if (rates[i] == sampleRate) {
                return i;
            }
        }
        return 11;
    }

    public void decode(AVFrames aVFrames) {
        if (useMediaCodec) {
            try {
                if (mDecoder == null) {
                    return;
                }

                // Fetched anew on every call, so an output-buffer change reported in an earlier
                // call is picked up here.
                ByteBuffer[] codecInputBuffers  = mDecoder.getInputBuffers();
                ByteBuffer[] codecOutputBuffers = mDecoder.getOutputBuffers();

                // Zero timeout never blocks; if no input buffer is free the frame is simply not
                // queued.
                long kTimeOutUs    = 0;
                // Used only for logging; the whole array, header included, is queued unchanged.
                int headFirstIndex = findAdtsHeader(aVFrames.getData());
                TGLog.d(TAG, "[decode] findAdtsHeader  headFirstIndex " + headFirstIndex);
                printAdtsHeader(aVFrames.getData(), headFirstIndex);

                int inputBufIndex = 0;
                inputBufIndex = mDecoder.dequeueInputBuffer(kTimeOutUs);
                int length = aVFrames.getData().length;
                if (inputBufIndex >= 0) {
                    ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
                    ((Buffer) dstBuf).clear();

                    // An array larger than the input buffer throws BufferOverflowException, which
                    // the catch below logs.
                    dstBuf.put(aVFrames.getData(), 0, aVFrames.getData().length);
                    TGLog.d(TAG, "[decode]   InputBuffer >>> " + aVFrames.getTimestamp());
                    mDecoder.queueInputBuffer(inputBufIndex, 0, aVFrames.getData().length, aVFrames.getTimestamp(), 0);
                }
                MediaCodec.BufferInfo bufferInfo   = new MediaCodec.BufferInfo();
                // Drains every output ready right now; any negative result, including format or
                // buffer change notices, ends the loop.
                int outputBufferIndex = mDecoder.dequeueOutputBuffer(bufferInfo, kTimeOutUs);

                while (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = codecOutputBuffers[outputBufferIndex];
                    // Copies bufferInfo.size bytes from the buffer's current position, then clear
                    // resets it for reuse.
                    byte[] outData      = new byte[bufferInfo.size];
                    outputBuffer.get(outData);
                    ((Buffer) outputBuffer).clear();
                    // The same AVFrames instance is overwritten for each output, so a listener
                    // that keeps the reference sees later data.
                    aVFrames.setData(outData);
                    aVFrames.setTimestamp(bufferInfo.presentationTimeUs);
                    if (onAacDecoderListener != null) {
                        onAacDecoderListener.onDecoder(aVFrames);
                    }

                    // false returns the buffer without rendering, since nothing is attached to a
                    // surface.
                    mDecoder.releaseOutputBuffer(outputBufferIndex, false);
                    outputBufferIndex = mDecoder.dequeueOutputBuffer(bufferInfo, kTimeOutUs);
                }
            } catch (Exception e) {
                TGLog.e(TAG, "[decode] Exception: "+e.toString());
                e.printStackTrace();
            }
        }else {
            if (audioDecoder != null){
                // A null result is treated as failure; on success the timestamp is left as
                // received and the listener is called once.
                byte[] decodeData = audioDecoder.decode(aVFrames.getData());
                if (decodeData != null){
                    TGLog.d(TAG,"[decode] decode length:"+decodeData.length+" timestamp:"+aVFrames.getTimestamp());
                    aVFrames.setData(decodeData);
                    if (onAacDecoderListener != null) {
                        onAacDecoderListener.onDecoder(aVFrames);
                    }
                }else {
                    TGLog.d(TAG,"[decode] decode failed");
                }
            }
        }
    }

    /**
     * Scans forward from start, testing isHead at each position before end; isHead reads pos+3, so
     * the array must extend that far.
     */
    private int findHead(byte[] buffer, int start, int end) {
        int ret = start;
        while (ret < end && !isHead(buffer, ret)) {
            ret++;
        }
        if (ret == end - 1) {
            ret = -1;
        }
        return ret;
    }
    /**
     * 查找ADTS头部的位置
     *
     * @param data 输入的byte数组
     * @return ADTS头部的起始位置索引，若未找到则返回-1
     */
    public static int findAdtsHeader(byte[] data) {
        // Stops one byte early so data[i+1] stays in range; an empty or one-byte array returns -1.
        // FF F1 and FF F9 match, FF F0 does not, because its protection-absent bit is 0.
        for (int i = 0; i < data.length - 1; i++) {
            // 检测ADTS头部的同步字(0xFFF)
            // 同步字由前12个比特组成(1111 1111 1111)
            // data[i] 是第一个字节(8个比特)，data[i+1] 的前4个比特是同步字的后半部分
            if ((data[i] & 0xFF) == 0xFF &&
                    (data[i + 1] & 0xF0) == 0xF0 && // 同步字后半部分是1111
                    // 层(Layer)必须是0，即(data[i+1] & 0x06) >> 1) == 0
                    (data[i + 1] & 0x06) == 0x00 && // 层(Layer)位为0
                    // 保护位(Protection Absent)为1表示没有CRC校验
                    (data[i + 1] & 0x01) == 0x01) {
                return i; // 找到ADTS头部
            }
        }
        return -1; // 未找到ADTS头部
    }

    /**
     * 解析并打印ADTS头部信息
     *
     * @param data   输入的byte数组
     * @param offset ADTS头部的起始位置索引
     */
    public static void printAdtsHeader(byte[] data, int offset) {
        // Needs seven bytes from offset; the -1 returned by findAdtsHeader ends here.
        if (data == null || offset < 0 || data.length < offset + 7) {
            return;
        }

        byte[] adtsHeader = new byte[7];
        System.arraycopy(data, offset, adtsHeader, 0, 7);

        // 解析ADTS头部信息
        int syncword  = ((adtsHeader[0] & 0xFF) << 4) | ((adtsHeader[1] & 0xF0) >> 4);

        // A clear ID bit is labelled MPEG-4, a set one MPEG-2.
        boolean id = ((adtsHeader[1] & 0x08) == 0);
        int     layer = (adtsHeader[1] & 0x06) >> 1;
        boolean protectionAbsent =
            (adtsHeader[1] & 0x01) != 0;
        // The field holds the object type minus one, hence the +1 below; 01 prints as 2.
        int  profile               = (adtsHeader[2] & 0xC0) >> 6;
        int  samplingFrequencyIndex = (adtsHeader[2] & 0x3C) >> 2;
        // Three bits split across bytes 2 and 3: one low bit of byte 2 above the two top bits of
        // byte 3.
        int  channelConfig          = ((adtsHeader[2] & 0x01) << 2) | ((adtsHeader[3] & 0xC0) >> 6);
        // Thirteen bits: two from byte 3, eight from byte 4 and three from byte 5.
        int  frameLength =
            ((adtsHeader[3] & 0x03) << 11) | ((adtsHeader[4] & 0xFF) << 3) | ((adtsHeader[5] & 0xE0) >> 5);
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Syncword: " + Integer.toHexString(syncword));
        stringBuffer.append("\nID (MPEG Version): " + (id ? "MPEG-4" : "MPEG-2"));
        stringBuffer.append("\nLayer: " + layer);
        stringBuffer.append("\nProtection Absent: " + protectionAbsent);
        stringBuffer.append("\nProfile: " + (profile + 1));
        stringBuffer.append("\nSampling Frequency Index: " + samplingFrequencyIndex);
        stringBuffer.append("\nChannel Configuration: " + channelConfig);
        stringBuffer.append("\nFrame Length: " + frameLength);
        TGLog.d(TAG, "[printAdtsHeader] ADTS Header: \n " + stringBuffer.toString());
    }

    /**
     * Exact byte comparisons rather than masks, so any differing bit in bytes 0, 1 or 3 fails the
     * test.
     */
    private boolean isHead(byte[] buffer, int pos) {
        return (buffer[pos] == (byte) 0xFF) &&
            (buffer[pos + 1] == (byte) 0xF1) &&
            (buffer[pos + 3] == (byte) 0x80);
    }

    public void stop() {
        try {
            TGLog.i(TAG, "[stop]");
            if (useMediaCodec){
                if (mDecoder != null) {
                    try {
                        mDecoder.stop();
                    } finally {
                        mDecoder.release();
                    }
                }
            }else
                if (audioDecoder != null){
                    audioDecoder.release();
                }
            // The mDecoder reference is kept, but clearing the flag makes the next start call
            // prepare, which creates a new codec.
            isDecoderReady = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invoked on the thread that calls decode, once per output buffer on the MediaCodec path.
     */
    public interface onAacDecoderListener {
        void onDecoder(AVFrames aVFrames);
    }
}
