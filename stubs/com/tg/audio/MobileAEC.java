// Stand-in for the native echo/noise/gain processor com.tg.audio.MobileAEC: a pass-through.
package com.tg.audio;

public class MobileAEC {
    public enum SamplingFrequency {
        FS_8000Hz(8000), FS_16000Hz(16000);

        private final int fs;

        SamplingFrequency(int fs) {
            this.fs = fs;
        }

        public int getFS() {
            return fs;
        }
    }

    public MobileAEC(SamplingFrequency fs) {
    }

    public MobileAEC(SamplingFrequency fs, short agcCompressionGaindB) {
    }

    public void prepare() {
    }

    public void close() {
    }

    /** Noise suppression: copies in to out unchanged. */
    public void nsxProcess(short[] in, short[] out) {
        System.arraycopy(in, 0, out, 0, Math.min(in.length, out.length));
    }

    /** Gain control: answers the samples unchanged. */
    public short[] agcProcess(short[] in) {
        return in;
    }
}
