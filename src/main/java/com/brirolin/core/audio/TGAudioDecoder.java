/*
 * Wraps a native library with two AAC decode paths. The default path uses a decoder handle created
 * in the constructor. The FDK path has no handle: it is initialized on the first decode after
 * isFdkDecoder is set. decode trims native output into a new array, and release frees both paths.
 */
package com.brirolin.core.audio;

import android.util.Log;

import java.util.Arrays;

public class TGAudioDecoder {
    public int sampleRate = 8000;
    public boolean isFdkDecoder = false;
    private boolean fdkInitialized = false;
    public long decoderHandle ;


    static {
        // Runs once at class load, before any native method here can be called. If the library
        // cannot be loaded, the class fails to initialize.
        System.loadLibrary("TGVideoCore");
    }

    public TGAudioDecoder() {
        // The handle is created even if the FDK path is chosen later. release treats 0 as "no
        // decoder to close".
        decoderHandle = initDecoder();

        Log.d("mp4core", "TGAudioDecoder: " +decoderHandle);
    }


    public byte[] decode(byte[] input) {
        if (input == null || input.length == 0) {
            return null;
        }

        // Each native call writes into this fixed 4096-byte buffer. Only the reported prefix is
        // returned; a size of 2048, for example, gives a 2048-byte array. A size of zero or less
        // becomes null.
        byte[] output = new byte[4096];
        if (isFdkDecoder) {
            // fdkInitialized keeps initFdkDecoder to one call per instance until release clears
            // the flag.
            if (!fdkInitialized) {
                initFdkDecoder();
                fdkInitialized = true;
            }
            int decodedSize = decodeFdkAAC(input, input.length, output, output.length);
            return decodedSize <= 0 ? null : Arrays.copyOf(output, decodedSize);
        } else {
            int decodedSize = decodeAAC(decoderHandle, input, output);
            return decodedSize <= 0 ? null : Arrays.copyOf(output, decodedSize);
        }
    }

    /**
     * 释放解码器
     */
    public void release() {
        if (decoderHandle != 0) {
            closeDecoder(decoderHandle);
            // Zeroing the handle makes a second release skip closeDecoder.
            decoderHandle = 0;
        }
        // This branch follows isFdkDecoder, not fdkInitialized. Clearing the flag lets a later
        // decode initialize the FDK path again.
        if (isFdkDecoder) {
            closeFdkDecoder();
            fdkInitialized = false;
        }
    }

    private native void initFdkDecoder();





    private static native long initDecoder();
    private static native int decodeAAC(long decoderHandle, byte[] inputBytes, byte[] outputBytes);
    private native void closeDecoder(long helixDecoderHandle);

    //fdk 用
    private static native int decodeFdkAAC(byte[] input, int length, byte[] output, int maxLength);
    private native void closeFdkDecoder();
}
