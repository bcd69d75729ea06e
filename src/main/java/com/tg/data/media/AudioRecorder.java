/*
 * Captures microphone PCM through one shared AudioRecord and hands each full buffer to an
 * OnICameraRecordListener on a separate reader thread. createDefaultAudio() must run first: it
 * sizes the buffer, picks the input source, creates the AudioRecord and, for talkback, attaches
 * echo cancellation and noise suppression and puts the system in communication mode. startRecord()
 * starts recording with retries, then launches a reader whose loop runs only while status is
 * STATUS_START, so pauseRecord() or release() end it by changing status. Buffers pass through
 * MobileAEC gain processing when that was set up, and release() frees the recorder and effects and
 * resets status.
 */
package com.tg.data.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.NoiseSuppressor;
import android.os.Process;
import android.os.SystemClock;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.audio.MobileAEC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 采集音频
 */

public class AudioRecorder {

    public static boolean FORCE_MODE_IN_COMMUNICATION = false;

    private static final String TAG = "AudioRecorder";

    /**
     * Static, and only ever changed to VOICE_COMMUNICATION; nothing in this class sets it back to
     * MIC, so later recorders keep that source.
     */
    private static int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;// 音频输入-麦克风 VOICE_COMMUNICATION
    private static final int AUDIO_SAMPLE_RATE = 8000;//音频采样率
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;//音频编码格式

    /**
     * From getMinBufferSize; every read asks for exactly this many bytes, and only full reads are
     * delivered. A 640-byte buffer, for example, holds 320 mono samples, which is 40 ms at 8000
     * Hz.
     */
    private int bufferSizeInBytes = 0;//数据大小

    /**
     * Used at the next createDefaultAudio(); the setter ignores negative values but accepts zero.
     */
    private int mAudioSampleRate = AUDIO_SAMPLE_RATE;
    private int mAudioChannel = AudioFormat.CHANNEL_IN_MONO; // 采集通道模式

    /**
     * Non-null only when a positive AGC gain is configured and the rate is 8000 or 16000 Hz.
     */
    private MobileAEC mobileAEC;

    //录音对象
    private AudioRecord audioRecord;

    //录制状态
    private volatile AudioRecorder.Status status = Status.STATUS_NO_READY;

    private AcousticEchoCanceler aecEnable;
    private NoiseSuppressor nsEnable;

    /**
     * Set in startRecord() before the reader thread exists, and cleared when the reader loop exits
     * or on release(), so a second start is refused in between.
     */
    private boolean isAudioRecording = false;

    //自定义 录音状态
    public enum Status {
        //未开始
        STATUS_NO_READY,
        //预备
        STATUS_READY,
        //录音
        STATUS_START,
        //暂停
        STATUS_PAUSE,
        //停止
        STATUS_STOP
    }


    /**
     * The single instance is created when this holder class is first initialised, which happens on
     * the first getInstance() call.
     */
    public static class AudioRecorderHolder {
        private static AudioRecorder instance = new AudioRecorder();

        private AudioRecorderHolder() {
        }
    }

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        TGLog.d(TAG + " ===getInstance===");

        return AudioRecorderHolder.instance;
    }

    /**
     * Even without the talkback argument, echo cancellation is still used when the talk_back_2_way
     * preference is set.
     */
    public void createDefaultAudio() {
        createDefaultAudio(false);
    }

    public int getAudioSampleRate() {
        return mAudioSampleRate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        if(audioSampleRate < 0) return;
        this.mAudioSampleRate = audioSampleRate;
    }

    /**
     * Only the value 2 selects stereo; any other value, such as 0 or 1, selects mono.
     */
    public void setAudioChannel(int channel) {
        if(channel == 2){
            mAudioChannel = AudioFormat.CHANNEL_IN_STEREO;
        }else{
            mAudioChannel = AudioFormat.CHANNEL_IN_MONO;
        }
    }

    /**
     * 创建默认的录音对象
     *
     * @param enableTalkBack 是否开启双向对讲
     */
    public void createDefaultAudio(boolean enableTalkBack) {
        //获得缓冲区字节大小
        bufferSizeInBytes = AudioRecord.getMinBufferSize(mAudioSampleRate, mAudioChannel, AUDIO_ENCODING);
        boolean supportTalkBack = PreferenceUtil.getBoolean(com.brirolin.base.toolkit.GlobalApplicationContext.application(), "talk_back_2_way", false);
        // Echo cancellation needs device support plus either the stored preference or the caller's
        // request.
        boolean isEchoCanceler = AcousticEchoCanceler.isAvailable() && (supportTalkBack || enableTalkBack);
        if(isEchoCanceler){
            // Changes the global audio mode and speakerphone; nothing in this class restores them.
            AUDIO_INPUT = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            Context context = com.brirolin.base.toolkit.GlobalApplicationContext.application();
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
        }
        TGLog.i(TAG, "[createDefaultAudio] AcousticEchoCanceler.isAvailable() " + AcousticEchoCanceler.isAvailable()
                + " enableTalkBack：" + enableTalkBack + " supportTalkBack:" + supportTalkBack);
        TGLog.d(TAG, "[createDefaultAudio] " + AUDIO_INPUT + " mAudioSampleRate：" + mAudioSampleRate);
        //创建AudioRecorder对象
        if (audioRecord != null){
            // This must come before the effects and MobileAEC below are created, since release()
            // nulls aecEnable, nsEnable and mobileAEC and resets status to STATUS_NO_READY.
            release();
        }

        audioRecord = new AudioRecord(AUDIO_INPUT,
                mAudioSampleRate, mAudioChannel, AUDIO_ENCODING, bufferSizeInBytes);
        // On failure, for example when record permission is denied, status normally stays
        // STATUS_NO_READY, so startRecord() returns early.
        if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED){
            status = Status.STATUS_READY;
        } else {
            TGLog.i(TAG, "[createDefaultAudio]  录音尚未初始化,请检查是否禁止了录音权限~");
        }

        // Both effects attach to this record's session id; a failure is only logged, and recording
        // continues without that effect.
        if (isEchoCanceler) {
            boolean aecAvailable = false;
            boolean noiseSuppressorAvailable = false;
            aecEnable = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
            if (aecEnable != null) {
                int ret = aecEnable.setEnabled(true);
                if (ret == AudioEffect.SUCCESS) {
                    TGLog.d(TAG, "[createDefaultAudio] AcousticEchoCanceler AudioEffect.SUCCESS");
                    aecAvailable = true;
                }
            } else {
                TGLog.i(TAG, "[createDefaultAudio] AcousticEchoCanceler.create failed");
            }

            if (NoiseSuppressor.isAvailable()) {
                TGLog.d(TAG, "[createDefaultAudio] NoiseSuppressor isAvailable.");
                nsEnable = NoiseSuppressor.create(audioRecord.getAudioSessionId());
                if (nsEnable != null) {
                    int ret = nsEnable.setEnabled(true);
                    if (ret == AudioEffect.SUCCESS) {
                        TGLog.d(TAG, "[createDefaultAudio] NoiseSuppressor AudioEffect.SUCCESS");
                        noiseSuppressorAvailable = true;
                    }
                } else {
                    TGLog.d(TAG, "[createDefaultAudio] NoiseSuppressor create failed.");
                }
            }

            if (!aecAvailable) {
                TGLog.d(TAG, "[createDefaultAudio] AcousticEchoCanceler is not available.");
            }

            if (!noiseSuppressorAvailable) {
                TGLog.d(TAG, "[createDefaultAudio] NoiseSuppressor is not available.");
            }
        }

        // At any other rate, for example 44100 Hz with a gain of 9, mobileAEC stays null and
        // buffers are delivered unchanged.
        short speakerAgcCompressionGaindB = MediaDecoderConfig.getInstance().getSpeakerAgcCompressionGaindB();
        if(speakerAgcCompressionGaindB > 0){
            if(mAudioSampleRate == MobileAEC.SamplingFrequency.FS_8000Hz.getFS()){
                mobileAEC = new MobileAEC(MobileAEC.SamplingFrequency.FS_8000Hz,speakerAgcCompressionGaindB);
                TGLog.i(TAG, "[initAudioTrack] 【MobileAEC 】 init");
            }else if(mAudioSampleRate == MobileAEC.SamplingFrequency.FS_16000Hz.getFS()){
                mobileAEC = new MobileAEC(MobileAEC.SamplingFrequency.FS_16000Hz,speakerAgcCompressionGaindB);
            }
            if(mobileAEC != null){
                mobileAEC.prepare();
            }
        }
    }

    /**
     * 开始录音方法
     *
     * @param listener 数据回调
     */
    public void startRecord(OnICameraRecordListener listener) {
        // Refuses to start when the record is not ready, is already recording, or a previous
        // reader thread has not finished.
        TGLog.d(TAG, "startRecord");

        if (status == Status.STATUS_NO_READY) {
            TGLog.i(TAG , "AudioRecorder 录音尚未初始化,请检查是否禁止了录音权限~");

            return;
        }

        if (status == Status.STATUS_START) {
            TGLog.i(TAG , "AudioRecorder 正在录音");
            return;
        }
        if (isAudioRecording) {
            TGLog.d(TAG , "AudioRecorder isAudioRecording 正在录音");

            return;
        }

        TGLog.i(TAG, "AudioRecorder ===startRecord===" + audioRecord.getState());
        if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            // Set before startRecording because status turns to STATUS_START only later, inside
            // the reader thread; this flag closes that gap.
            isAudioRecording = true;
            audioRecord.startRecording();
            int state = audioRecord.getRecordingState();
            // If recording does not start, it is stopped and retried up to 4 times with 100 ms
            // pauses, about 400 ms at worst before giving up.
            int cnt  = 4, sleepTime = 100;
            while (state != AudioRecord.RECORDSTATE_RECORDING) {
                if (cnt <= 0) {
                    break;
                }
                --cnt;
                audioRecord.stop();
                SystemClock.sleep(sleepTime);
                audioRecord.startRecording();
                state = audioRecord.getRecordingState();
            }
            if (state == AudioRecord.RECORDSTATE_RECORDING) {
                // The reader runs at urgent-audio priority so reads keep pace with the hardware
                // buffer.
                Thread recordThread = new Thread(() -> {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                    readAudioData(listener);
                });
                recordThread.setName("Audio_Record_thread");
                recordThread.start();
            } else {
                // release() also clears isAudioRecording, so a later create and start can proceed.
                release();
            }
        } else {
            release();
        }
    }

    /**
     * 暂停录音
     */
    public void pauseRecord() {
        // Setting STATUS_PAUSE ends the reader loop; startRecord() can start again once that loop
        // has exited and cleared isAudioRecording.
        TGLog.i(TAG , " ===pauseRecord===");

        if (status != Status.STATUS_START) {
            TGLog.i(TAG , " 没有在录音");
        } else {
            audioRecord.stop();
            status = Status.STATUS_PAUSE;
        }
    }

    /**
     * 停止录音
     */
    private void stopRecord() {
        // STATUS_STOP is set only briefly, because release() immediately overwrites it with
        // STATUS_NO_READY.
        TGLog.i(TAG , " ===stopRecord===");

        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
            TGLog.d("AudioRecorder 录音尚未开始");
        } else {
            audioRecord.stop();
            status = Status.STATUS_STOP;
            release();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // The record is released only when it is initialised, but the reference is always dropped;
        // the status change ends the reader loop after its current read.
        TGLog.i(TAG , "===release===");

        if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            TGLog.i(TAG, "===release=== ok");
            audioRecord.release();//释放资源
        }
        audioRecord = null;
        status = Status.STATUS_NO_READY;
        isAudioRecording = false;
        if (mobileAEC != null) {
            mobileAEC.close();
            mobileAEC = null;
        }
        if (aecEnable != null) {
            aecEnable.release();
            aecEnable = null;
        }
        if (nsEnable != null) {
            nsEnable.release();
            nsEnable = null;
        }
    }

    private void readAudioData(OnICameraRecordListener listener) {
        // The reader itself marks recording as started, so status becomes STATUS_START only once
        // this thread runs.
        status = Status.STATUS_START;

        while (status == Status.STATUS_START) {
            // 读取前取一次引用，避免其他线程 release 后置空
            AudioRecord record = audioRecord;
            if (record == null) {
                break;
            }
            int bufferSize = bufferSizeInBytes;
            // A new array is used for each read because, without MobileAEC, agcProcess returns
            // this same array to the listener, and reusing it would overwrite data the listener
            // still holds.
            byte[] audiodata = new byte[bufferSize];

            int readsize = record.read(audiodata, 0, bufferSize);
            // Short reads (e.g. 320 bytes when 640 were requested) and negative error codes are
            // dropped, and status is checked again so nothing is delivered after a pause or
            // release during the read.
            if (bufferSizeInBytes == readsize && listener != null && status == Status.STATUS_START) {
                byte[] data = agcProcess(audiodata);
                listener.onRecordData(data);
            }
        }
        // Clearing this lets startRecord() launch a new reader.
        isAudioRecording = false;
    }


    /**
     * Converts little-endian bytes to 16-bit samples, runs MobileAEC gain control and converts
     * back; an odd trailing byte is lost (641 bytes give 320 samples, then 640 bytes). A null or
     * empty input is returned as it is, and so is the input array itself when mobileAEC is null.
     */
    private byte[] agcProcess(byte[] audioData){
        byte[] output = audioData;
        if(audioData == null || audioData.length == 0){
            return audioData;
        }
        if(mobileAEC != null){
            short[] shortData = new short[audioData.length / 2];
            ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer().get(shortData);
            short[] shortAudio = mobileAEC.agcProcess(shortData);
            output = new byte[shortAudio.length * 2];
            ByteBuffer.wrap(output)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer().put(shortAudio);
        }
        return output;
    }


    // 计算峰值振幅的方法
    public static short calculateVolume(byte[] audioData) {
        // Checks only every 60th sample from index 0, and only positive values; 640 bytes give 320
        // samples, of which indices 0, 60 and up to 300 (six samples) are checked. An all-negative
        // or empty buffer returns 0.
        short[] shortData = new short[audioData.length / 2];
        ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer().get(shortData);

        short maxAmplitude = 0;
        for(int i=0; i < shortData.length; i=i+60){
            if(maxAmplitude < shortData[i]){
                maxAmplitude = shortData[i];
            }
        }
        return maxAmplitude;
    }

    public Status getStatus() {
        return this.status;
    }

}
