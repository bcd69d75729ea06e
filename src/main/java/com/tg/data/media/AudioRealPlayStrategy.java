/*
 * Plays decoded PCM through an AVPlayerUtils instance, writing each buffer on a dedicated
 * HandlerThread so callers of play() do not block. start() passes the talkback flag to
 * AVPlayerUtils, and when that flag is set and no headset or Bluetooth output is found it also
 * switches the AudioManager to communication mode with speakerphone and ducking focus; it then
 * creates the writer thread. stop() undoes the mode change, releases the track and tears the
 * thread down. play() recreates the thread whenever trackHandler is null, so play() after stop()
 * still works.
 */
package com.tg.data.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.tg.appcommon.android.TGLog;

public class AudioRealPlayStrategy implements AudioPlayStrategy{

    private final static String TAG = "AudioRealPlayStrategy";
    /**
     * Read by both start() and stop(), so set it before start(); if it changes between them,
     * stop() may restore a mode that start() never switched.
     */
    private boolean audioPlayInCommunicationMode = false;

    private HandlerThread audioTrackThread;
    private Handler trackHandler;
    private AudioManager audioManager;
    /**
     * Mode restored by stop(); it stays MODE_NORMAL unless start() actually switched to
     * communication mode and saved the previous mode here.
     */
    private int originalAudioMode;
    /**
     * Kept so stop() can abandon the exact request object that start() passed to
     * requestAudioFocus; it stays null below API 26 or when no switch happened.
     */
    private AudioFocusRequest focusRequest;
    private AVPlayerUtils avPlayerUtils = new AVPlayerUtils();

    public AudioRealPlayStrategy() {
        originalAudioMode = AudioManager.MODE_NORMAL;
    }

    @Override
    public void init() {
        if(avPlayerUtils!= null){
            avPlayerUtils.initAudioTrack();
        }
    }

    /**
     * Replaces any existing writer thread with a new one and points trackHandler at its looper;
     * quitSafely lets messages already due on the old thread finish first.
     */
    private void initTrack(){

        if (audioTrackThread != null) {
            audioTrackThread.quitSafely();
            audioTrackThread = null;
        }
        audioTrackThread = new HandlerThread("media_audio_track_thread");
        audioTrackThread.start();
        trackHandler = new Handler(audioTrackThread.getLooper());
    }

    @Override
    public void setAudioPlayInCommunicationMode(boolean audioPlayInCommunicationMode) {
        this.audioPlayInCommunicationMode = audioPlayInCommunicationMode;
    }

    /**
     * Returns false when there is no AVPlayerUtils.
     */
    public boolean isAudioMinBufferFulled(){
        if(avPlayerUtils != null){
            return avPlayerUtils.isAudioMinBufferFulled();
        }
        return false;
    }

    @Override
    public void play(short[] pcm, long pts) {
        // 检查线程状态，实现线程保活机制
        if (trackHandler == null) {
            initTrack();
        }
        // 将任务提交到线程
        trackHandler.post(() -> {
            // Locking on the AVPlayerUtils class object serialises this write with any other code
            // that locks on the same class.
            synchronized (AVPlayerUtils.class) {
                if(avPlayerUtils != null){
                    avPlayerUtils.playAudioTrack(pcm, 0, pts);
                }

                Context context = GlobalApplicationContext.application();
                int currentVolume = AudioUtils.getCurrentVolume(context);
                int maxVolume = AudioUtils.getMaxVolume(context);
                float volumePercentage = AudioUtils.getVolumePercentage(context);
                AVPlayerUtils.AudioTrackStatus track_status = avPlayerUtils.getAudioTrackStatus();
                boolean valid = track_status.isValid;
            }
        });
    }

    @Override
    public boolean isAudioReady() {
        if(avPlayerUtils != null){
            return avPlayerUtils.isAudioReady();
        }
        return true;
    }

    @Override
    public void initBySample(int mSamplingHz) {
        avPlayerUtils.initAudioTrackBySampeRate(mSamplingHz);
    }

    @Override
    public void start() {
        avPlayerUtils.setEnableTalkback(audioPlayInCommunicationMode);
        TGLog.i(TAG, "[start] MODE_IN_COMMUNICATION enableTalkback = " + audioPlayInCommunicationMode);

        Context context = GlobalApplicationContext.application();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (!checkIsWired(audioManager) && audioPlayInCommunicationMode){
            originalAudioMode = audioManager.getMode();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
            // Below API 26 no audio focus is requested, and stop() skips abandoning it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                focusRequest = new AudioFocusRequest.Builder(
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                                .build())
                        .build();
                audioManager.requestAudioFocus(focusRequest);
            }
        }

        // Always starts a fresh writer thread, quitting any earlier one through initTrack.
        initTrack();

    }

    /**
     * Returns true as soon as one output is a wired headset or headphones, Bluetooth SCO or A2DP,
     * so Bluetooth counts as well; an empty device list gives false. Below API 23 it uses
     * AudioManager's per-route flags instead of the device list.
     */
    private boolean checkIsWired(AudioManager audioManager ){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for(AudioDeviceInfo device : devices){
                int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                        type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                ) {
                    return true;
                }
            }
            return false;

        } else {
            if (audioManager.isWiredHeadsetOn() ||
                    audioManager.isBluetoothScoOn() ||
                    audioManager.isBluetoothA2dpOn()) {
                return true;
            } else {
                return false;
            }
        }

    }

    @Override
    public void stop() {
        if(audioManager != null && audioPlayInCommunicationMode){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (focusRequest != null) {
                    audioManager.abandonAudioFocusRequest(focusRequest);
                    focusRequest = null;
                }
            }

            audioManager.setMode(originalAudioMode);
            audioManager.setSpeakerphoneOn(false);
        }

        if(avPlayerUtils!= null){
            avPlayerUtils.releaseAudioTrack();
        }

        if (trackHandler != null) {
            // Queued writes are dropped before the thread is stopped, and a later play() makes a
            // new thread.
            trackHandler.removeCallbacksAndMessages(null);
            trackHandler = null;
        }
        if (audioTrackThread != null) {
            audioTrackThread.quit();
            audioTrackThread.interrupt();
        }
        TGLog.i(TAG, "[stop] AudioPlayStrategy stopped");
    }

    @Override
    public void clear() {
        if(avPlayerUtils!= null){
            avPlayerUtils.clear();
        }
        TGLog.i(TAG, "[clear] AudioPlayStrategy cleared");

        if (trackHandler != null) {
            trackHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void mute(boolean isMuteOn) {
        if(avPlayerUtils!= null){
            avPlayerUtils.mute(isMuteOn);
        }
    }

}
