package com.tg.data.media;

import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes downloaded cloud-storage files in order on its own thread. A file is DES-decrypted
 * (ECB, no padding, key = first 8 bytes of the DES key; a trailing partial block stays as it is)
 * and then read as the device stream's frames: a 16-byte header (byte 0 codec, byte 1 the camera
 * index of a multi-camera device (subType), byte 2 flags, 8..11 payload size, 12..15 timestamp)
 * followed by the payload. The empty listener is told once each time the queue runs dry after a
 * file.
 */
public class CloudDecodeThread implements Runnable {
    private static final String TAG = "CloudDecodeThread";
    private static final int HEADER_SIZE = 16;
    private final LinkedBlockingQueue<byte[]> dataQueue = new LinkedBlockingQueue<>();
    private OnCloudDecodeListener listener;
    private OnCloudDecodeEmptyListener emptyListener;
    private String desKey = "";
    private volatile boolean running = false;
    private boolean emptyNotified = true;
    /**
     * Set to abandon the file being decoded; cleared when the next file starts.
     */
    public volatile boolean forceStopped = false;

    public void setListener(OnCloudDecodeListener listener) {
        this.listener = listener;
    }

    public void setEmptyListener(OnCloudDecodeEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    public void setDesKey(String desKey) {
        this.desKey = desKey;
    }

    public void resume() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void addData(byte[] data) {
        dataQueue.offer(data);
    }

    public void clearData() {
        dataQueue.clear();
    }

    @Override
    public void run() {
        while (running) {
            byte[] data;
            try {
                data = dataQueue.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (data == null) {
                if (!emptyNotified && emptyListener != null) {
                    emptyListener.onCloudDecodeEmpty();
                }
                emptyNotified = true;
                continue;
            }
            emptyNotified = false;
            forceStopped = false;
            decodeFile(data);
        }
        TGLog.i(TAG, "[run] exit");
    }

    private void decodeFile(byte[] file) {
        if (listener != null) {
            listener.onCloudDecodeFileStart();
        }
        try {
            byte[] data = decrypt(file);
            int offset = 0;
            while (running && !forceStopped && offset + HEADER_SIZE <= data.length) {
                int codec = data[offset] & 0xFF;
                int subType = data[offset + 1] & 0xFF;
                int flags = data[offset + 2] & 0xFF;
                int size = Packet.byteArrayToInt_Little(data, offset + 8);
                int timestamp = Packet.byteArrayToInt_Little(data, offset + 12);
                offset += HEADER_SIZE;
                if (size < 0 || offset + size > data.length) {
                    throw new IllegalStateException("bad frame size " + size + " at " + offset);
                }
                AVFrames frame = new AVFrames(flags, Arrays.copyOfRange(data, offset, offset + size), timestamp);
                frame.setMediaCodec(codec);
                frame.setSubType(subType);
                offset += size;
                if (listener == null) {
                    continue;
                }
                if (frame.isVideoMediaFormat()) {
                    listener.onCloudDecodeVideoData(frame);
                } else {
                    listener.onCloudDecodeAudioData(frame);
                }
            }
        } catch (Exception e) {
            TGLog.e(TAG, "[decodeFile] " + e.getMessage());
            if (listener != null) {
                listener.onCloudDecodeFileError();
            }
        }
    }

    private byte[] decrypt(byte[] data) throws Exception {
        byte[] key = Arrays.copyOf(desKey.getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        int blocks = data.length / 8 * 8;
        byte[] out = Arrays.copyOf(data, data.length);
        cipher.doFinal(data, 0, blocks, out, 0);
        return out;
    }
}
