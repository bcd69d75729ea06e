/*
 * Reads audio and video streams from a P2P camera session on handler threads and hands the parsed
 * frames to listeners. Each reader loop pulls a 16-byte header through the abstract readP2PData
 * and decodes its codec, size and timestamp fields as little-endian values. It then slices the
 * payload from the header array or reads it separately. Video frames go through a VideoBuffering
 * instance whose onFrameReady consumer delivers them to the per-channel listener map or to the
 * single cameraAVListener. The start methods set channel numbers and post fresh reader runnables;
 * loops end when running flags drop or quitThread marks the reader's thread id. The timeout
 * helpers share lastChannelTimeoutMoment and lagStartPts with the video loop to report session
 * timeouts and measure stalls for uploadVideoLog.
 */
package com.tg.app.camera;

import android.os.SystemClock;

import androidx.core.util.Consumer;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.base.toolkit.functions.Observer;
import com.brirolin.core.buffering.VideoBuffering;
import com.brirolin.core.buffering.VideoRenderDelayStatistic;
import com.brirolin.core.camera.base.tookit.AudioReceiveMonitor;
import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.brirolin.core.camera.base.tookit.MediaCaptureAssistant;
import com.brirolin.core.camera.base.tookit.VideoReceiveMonitor;
import com.brirolin.iot.core.data.statistics.Statistics;
import com.tg.app.util.BizLogWrapper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraListener;
import com.tg.data.media.OnICameraPlaybackListener;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public abstract class P2pCamera extends Camera {
    /**
     * Set when checkP2pSessionTimeOut reports state 1025, so that sessionTimeOutFixed reports 1030
     * only after a timeout was actually announced, and only once.
     */
    private boolean justNotifySessionTimeout = false;
    protected boolean isLPReconnect = false;
    /**
     * -1 (or any value not above 0) means no run of failed reads is being timed; the first
     * checkP2pSessionTimeOut call stores the current time, and notifying or sessionTimeOutFixed
     * resets it to -1.
     */
    private long lastChannelTimeoutMoment = -1;
    /**
     * 0 means no stall is open; setLagStartPts or checkP2pVideoTimeOut opens one, and the video
     * loop closes it at the next delivered frame, adding the elapsed time to its lag total.
     */
    private long lagStartPts = 0;

    public P2pCamera(String uid, String p2pid, String deviceName, String checkPwd) {
        super(uid, p2pid, deviceName, checkPwd);
    }

    @Override
    public synchronized void doStartThread() {
        super.doStartThread();
    }

    /**
     * After the base teardown, forces connectionState to 3 and notifies listeners unless the state
     * is already 3 or 1; for example state 2 becomes 3 with one receiveUpdateConnectStates(3)
     * call, while state 1 is left unchanged and nothing is sent.
     */
    @Override
    public synchronized void quitThread(boolean fromDisconnect) {
        super.quitThread(fromDisconnect);
        // Records the id of each showing channel's reader thread. isReadChannelRuning stops a read
        // loop only when a thread with that same id checks it, and then removes the entry, so each
        // mark ends at most one loop.
        for (Map.Entry<Integer, CameraHandlerThread> entry : videoThreadMap.entrySet()) {
            if (isChannelShowing(entry.getKey())) {
                threadId2ForceCloseMap.put(entry.getValue().getId(), true); //强制关闭线程
            }
        }

        this.isLPReconnect = false;
        TGLog.i(getTag(), "quitThread " + sessionID + " " + uid);
        if (connectionState != 3 &&
                connectionState != 1) {
            connectionState = 3;
            receiveUpdateConnectStates(3);
        }
    }

    /**
     * Decides whether a video loop on this channel keeps reading. For a showing channel it returns
     * true until the current thread's id appears in threadId2ForceCloseMap, and it consumes that
     * entry so the mark ends one loop. For other channels it returns the outer running flag chosen
     * by channel number (0, 1, 2, 3, 4 or 6); any other number returns false, so that loop never
     * runs.
     */
    boolean isReadChannelRuning(int channel) {
        if (isChannelShowing(channel)) {
            if (!threadId2ForceCloseMap.isEmpty()) {
                long threadId = Thread.currentThread().getId();
                if (threadId2ForceCloseMap.containsKey(threadId)) {
                    threadId2ForceCloseMap.remove(threadId);
                    // this thread was marked for forced close
                    TGLog.i(getTag(), "quitThread-by-forced, channel = " + channel);
                    return false;
                }
                return true;
            }
            return true;
        } else {
            //通道不同步了
            if (channel == 0) {
                return isRunningRecvIOCtrlThread;
            } else if (channel == 1) {
                return isRunningRecvAudioThread;
            } else if (channel == 4) {
                return isRunningRecvAudioThread_P;
            } else if (channel == 3) {
                return isRunningRecvVideoThread_P;
            } else if (channel == 2) {
                return isRunningRecvVideoThread;
            } else if (channel == 6) {
                return isRunningRecvVideoMiniThread;
            } else {
                return false;
            }
        }
    }

    /**
     * Runs the teardown on a pool thread, off the calling thread; quitThread(true) drops the
     * reader state before sessionForceClose closes the session.
     */
    @Override
    public void disconnectInternal() {
        TGLog.i(getTag(), "disconnect connect ppcsConnect bEnableLanSearch");
        TGLog.i(getTag(), " peerConnection close>>");
        TGThreadPool.execute(() -> {
            quitThread(true);
            sessionForceClose();
        });
    }

    /**
     * Returns bytes read from the given channel, or null when nothing was read. Both reader loops
     * treat null as no data and read again. They also accept a header array of exactly 16 plus
     * payload length as carrying the whole frame, so an implementation may return more than
     * readLength bytes.
     */
    public abstract byte[] readP2PData(byte channel, int readLength);

    /**
     * Audio reader posted for channel 1 in live view and channel 4 in playback; isRunning picks
     * the outer flag that ends the loop for each of those channels.
     */
    public class ThreadP2pAudio implements Runnable {
        /**
         * Time of the last audio_data_error event, used to send at most one such event per second.
         */
        public long dataErrorRemindTime = 0;
        public final int channel;
        public final AudioReceiveMonitor audioReceiveMonitor = new AudioReceiveMonitor(uid);

        public ThreadP2pAudio(int ch) {
            channel = ch;
        }

        public final boolean isRunning() {
            if (channel == 4) {
                return isRunningRecvAudioThread_P;
            } else {
                return isRunningRecvAudioThread;
            }
        }

        /**
         * Header layout read here: bytes 0-1 are the codec id as a little-endian short, byte 2 is
         * a flags value passed on as the frame's flags, bytes 8-11 are the payload size and bytes
         * 12-15 the timestamp.
         */
        @Override
        public void run() {
            TGLog.i("CameraLog", getTag() + " Audio (%s) Start ..... channel:%d  %s", deviceName, channel, Thread.currentThread().getName());

            Statistics.INSTANCE.create("client_device_connect", "数据线程状态").
                    deviceId(uid).ext("读取音频流的线程启动了, , 通道：" + channel + ", 线程：" + Thread.currentThread().getId()).enqueue();

            // With a negative sessionID the loop is skipped entirely, but the cleanup after it
            // still runs.
            if (sessionID >= 0) {
                audioReceiveMonitor.launch();
                audioReceiveMonitor.setOnMessageCodeCallback(onMessageCodeCallback);

                while (this.isRunning()) {
                    byte[] AVDataHeader = readP2PData((byte) channel, 16);

                    if (AVDataHeader != null) {
                        int serverType = AVDataHeader[2] & 0xFF;
                        int nCodecId = Packet.byteArrayToShort_Little(AVDataHeader, 0);
                        int recvSize = Packet.byteArrayToInt_Little(AVDataHeader, 8);
                        int timestamp = Packet.byteArrayToInt_Little(AVDataHeader, 12);
                        TGLog.d("CameraLog", "[received-audio] nCodecId:%d  recvSize:%d timestamp:%d %s", nCodecId, recvSize, timestamp, Thread.currentThread().getName());

                        // Only codec ids 138 or 134 with a payload of 0 to 1024 bytes are
                        // accepted; for example a header giving size 2000 skips the payload and
                        // reports an error event instead.
                        if ((nCodecId == 138 || nCodecId == 134) && recvSize >= 0 && recvSize <= 1024) {
                            byte[] data;

                            // When the header read already returned the whole frame, the payload
                            // is copied out of it; otherwise exactly recvSize more bytes are read
                            // from the channel.
                            if (AVDataHeader.length == 16 + recvSize) {
                                data = new byte[recvSize];
                                System.arraycopy(AVDataHeader, 16, data, 0, recvSize);
                            } else {
                                data = readP2PData((byte) channel, recvSize);
                            }

                            if (data != null) {
                                audioReceiveMonitor.update(nCodecId, timestamp, recvSize, serverType);

                                // Per-channel listeners receive every accepted audio frame,
                                // regardless of the play, pause or first-frame state checked
                                // below.
                                if (onICameraAVListenerMap.size() > 0) {
                                    AVFrames avFrames = new AVFrames(0, data, timestamp);
                                    avFrames.setMediaCodec(nCodecId);
                                    avFrames.setFlags(serverType);

                                    for (Map.Entry<Integer, OnICameraAVListener> stringOnICameraAVListenerEntry : onICameraAVListenerMap.entrySet()) {
                                        OnICameraAVListener item = stringOnICameraAVListenerEntry.getValue();
                                        item.receiveAudioData(avFrames);
                                    }
                                }

                                // The main listener gets audio only while audio playback is on,
                                // after the video reader has seen a type-1 frame, and while
                                // playback is not paused. The field is copied to a local before
                                // the null check, and listener exceptions are swallowed so the
                                // loop keeps reading.
                                if (cameraAVListener != null && isPlayAudio && iFrameFirst && !isPlaybackPause) {
                                    AVFrames avFrames = new AVFrames(0, data, timestamp);
                                    avFrames.setMediaCodec(nCodecId);
                                    avFrames.setFlags(serverType);

                                    try {
                                        OnICameraAVListener tempOnICameraAVListener = cameraAVListener;
                                        if (tempOnICameraAVListener != null) {
                                            tempOnICameraAVListener.receiveAudioData(avFrames);
                                        }
                                    } catch (Throwable e) {
                                    }
                                }
                            }
                        } else {
                            statisticsAudioError(nCodecId, recvSize);
                        }
                    }
                }
            }

            // Cleanup after the loop: the monitor is stopped, an exit statistic is queued and
            // clearBuffer runs for this channel.
            audioReceiveMonitor.cancel();
            TGLog.d("CameraLog", getTag() + " Audio (%s) Exit ..... %s", deviceName, Thread.currentThread().getName());
            Statistics.INSTANCE.create("client_device_connect", "数据线程状态").
                    deviceId(uid).ext("读取音频流的线程结束了, , 通道：" + channel + ", 线程：" + Thread.currentThread().getId()).enqueue();

            clearBuffer(channel);
        }

        /**
         * At most one event per 1000 ms; later checks overwrite earlier text, so an unknown codec
         * whose size is also over 1024 is reported with the size message, not the format one.
         */
        public final void statisticsAudioError(int nCodecId, int recvSize) {
            if (System.currentTimeMillis() - dataErrorRemindTime >= 1000) {
                String extra = "";
                if (!(nCodecId == 138 || nCodecId == 134)) {
                    extra = "未知格式: " + nCodecId;
                }

                if (recvSize < 0) {
                    extra = "空数据";
                }

                if (recvSize > 1024) {
                    extra = "数据过大";
                }

                ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, "", "audio_data_error", extra);
                dataErrorRemindTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Builds the send-side frame header with codec id 138, the given flags, the channel in
     * chIndexForSendAudio (set to 5 by startSpeaking), the payload size and the current
     * audioTimestamp().
     */
    public byte[] audioPacketG711aHeader(int realBufferSize, int audioFlag) {
        byte flags = (byte) audioFlag;
        int timestamp = audioTimestamp();
        byte[] AVDataHeader = AVIOCTRLDEFs.SFrameInfo.parseContent((short) 138, (byte) flags, (byte) chIndexForSendAudio, (byte) 0, (int) realBufferSize, (int) timestamp);
        return AVDataHeader;
    }

    /**
     * Concatenates header and payload into a buffer sized header plus realBufferSize. put writes
     * the whole encoudeBuffer array, so it must not be longer than realBufferSize or ByteBuffer
     * throws BufferOverflowException; if it is shorter, the tail stays zero.
     */
    public byte[] audioPacketG711aFrame(byte[] encoudeBuffer, int realBufferSize, int audioFlag) {
        byte[] AVDataHeader = audioPacketG711aHeader(realBufferSize, audioFlag);

        int bufferSize = AVDataHeader.length + realBufferSize;

        ByteBuffer byteBuffer = ByteBuffer.allocate(bufferSize);

        byteBuffer.put(AVDataHeader);
        byteBuffer.put(encoudeBuffer);

        return byteBuffer.array();
    }

    @Override
    public int recvIOCtrlFromDeviceHandle() {
        return 0;
    }

    /**
     * The command is the first four bytes of data read as a little-endian int, so data needs at
     * least four bytes. Command 0x10 starts playback display when the playback video reader is not
     * running and avIndex_P is 3; every other case is forwarded to internalCameraListener.
     */
    @Override
    public void playbackControl(final int type, final byte[] data) {
        int sType;

        sType = Packet.byteArrayToInt_Little(data, 0);

        TGLog.i("CameraLog", "recvTOCtrlThread avIndex_P " + avIndex_P + " isRunningRecvVideoThread_P: " + isRunningRecvVideoThread_P + ", ioCtrlType = " + type + " cmd = " + sType);
        if (!isRunningRecvVideoThread_P && avIndex_P == 3 && sType == 0x10) {
            playback_startShow();
        } else {
            OnICameraListener tempOnICameraListener = internalCameraListener;
            if (tempOnICameraListener != null) {
                tempOnICameraListener.receiveIOCtrlData(type, (byte[]) data);
            }
        }
    }

    @Override
    public void playback_GetRecordList(String date) {
        // Marks playback channel 3 as active; playbackControl requires this before it will start
        // playback on command 0x10.
        avIndex_P = 3;
        super.playback_GetRecordList(date);
    }

    @Override
    public void playback_PlayRecord(long timePosition) {
        TGLog.i("CameraLog", "playback_PlayRecord time: %s ", DateUtil.generateTime(timePosition));
        avIndex_P = 3;
        super.playback_PlayRecord(timePosition);
    }

    @Override
    public void playback_PlayRecord(long startPlayTimeStamp, boolean singlePlayMode, int channel) {
        TGLog.i("CameraLog", "playback_PlayRecord time: %s ", DateUtil.generateTime(startPlayTimeStamp));
        avIndex_P = 3;
        super.playback_PlayRecord(startPlayTimeStamp, singlePlayMode, channel);
    }

    @Override
    public void playback_clearBuffer() {
        // Playback uses video channel 3 and audio channel 4, while live_clearBuffer below clears
        // video 2 and audio 1.
        super.playback_clearBuffer();
        clearBuffer(3);
        clearBuffer(4);
    }

    @Override
    public void live_clearBuffer() {
        super.live_clearBuffer();
        clearBuffer(2);
        clearBuffer(1);
    }

    @Override
    public void playback_Pause() {
        avIndex_P = 3;
        super.playback_Pause();
    }

    @Override
    public void playback_stopShow() {
        super.playback_stopShow();
        // Reset after the base stop, so a later 0x10 reply is forwarded instead of restarting
        // playback display.
        avIndex_P = -1;
    }

    /**
     * Creates the playback handler threads only once, then drops any reader runnables still queued
     * before posting fresh readers for channels 3 and 4. removeCallbacksAndMessages does not stop
     * a reader that is already running; that reader ends only when its running flag drops.
     */
    @Override
    public synchronized void playBackRecvThread() {
        TGLog.i("CameraLog", "[playBackRecvThread]");
        if (null == playbackVideoHandler) {
            playbackVideoThread = new Camera.CameraHandlerThread("P2pVideo-Playback-thread-" + SystemClock.currentThreadTimeMillis());
            playbackVideoThread.start();
            playbackVideoHandler = new CameraHandler(playbackVideoThread.getLooper());
        }
        if (null == playbackAudioHandler) {
            playbackAudioThread = new Camera.CameraHandlerThread("P2pAudio-Playback-thread-" + SystemClock.currentThreadTimeMillis());
            playbackAudioThread.start();
            playbackAudioHandler = new CameraHandler(playbackAudioThread.getLooper());
        }
        playbackVideoHandler.removeCallbacksAndMessages(null);
        playbackAudioHandler.removeCallbacksAndMessages(null);
        playbackVideoHandler.post(new ThreadP2pVideo(3));
        playbackAudioHandler.post(new ThreadP2pAudio(4));
    }

    /**
     * Video reader for one channel: 2 in startShow, the requested channel in startLiveShow, 3 in
     * playback and 6 for the mini stream.
     */
    public class ThreadP2pVideo implements Runnable {
        public int channel;
        /**
         * Becomes true the first time a frame with a nonzero subtype arrives and is never reset
         * within this runnable; it steers frames to receiveSubVideoData.
         */
        public boolean hasSub;

        public ThreadP2pVideo(int ch) {
            this.channel = ch;
        }

        /**
         * Running sort number per subtype for channel-3 frames that are not routed to a
         * per-channel listener.
         */
        public final transient Map<Integer, Integer> multichannelsSortNo = new HashMap<>();
        /**
         * Per subtype, set to true after a timestamp-only control frame; the next media frame of
         * that subtype is flagged syncTimeDetected and clears the entry.
         */
        public final transient Map<Integer, Boolean> multichannelSyncTime = new HashMap<>();
        public final VideoReceiveMonitor videoReceiveMonitor = new VideoReceiveMonitor(uid);
        public final VideoBuffering videoBuffering = new VideoBuffering(uid);

        /**
         * Called by VideoBuffering when a frame is ready. A showing channel with a registered
         * listener gets the frame directly. Otherwise nonzero-subtype frames go to
         * receiveSubVideoData once hasSub is set, and all others go to receiveVideoData.
         */
        public final Consumer<AVFrames> onFrameReady = avFrames -> {
            if (isChannelShowing(channel) && onICameraAVListenerMap.containsKey(channel)) {
                if(onICameraAVListenerMap.containsKey(channel)) {
                    onICameraAVListenerMap.get(channel).receiveVideoData(avFrames);
                }
            } else {
                if (hasSub && avFrames.getSubType() != 0) {
                    OnICameraAVListener tempOnICameraAVListener = cameraAVListener;
                    if (tempOnICameraAVListener != null) {
                        tempOnICameraAVListener.receiveSubVideoData(avFrames);
                    }
                } else {
                    OnICameraAVListener tempOnICameraAVListener = cameraAVListener;
                    if (tempOnICameraAVListener != null) {
                        tempOnICameraAVListener.receiveVideoData(avFrames);
                    }
                }
            }
        };

        /**
         * Last device sort number seen on channel 3's main stream; used only in log output.
         */
        public int lastSortNo;

        /**
         * iFrameFirst, isPlaybackPause and the average fields belong to the outer camera. Starting
         * any video reader therefore resets them for the audio reader and the other channels too.
         */
        @Override
        public void run() {
            TGLog.i("CameraLog", getTag() + " Video (%s) Start ..... " + " channel:%d %s", deviceName, channel, Thread.currentThread().getName());

            Statistics.INSTANCE.create("client_device_connect", "数据线程状态").
                    deviceId(uid).ext("读取视频流的线程启动了, 通道：" + channel + ", 线程：" + Thread.currentThread().getId()).enqueue();

            iFrameFirst = false;
            isPlaybackPause = false;
            onAvgFpsReceived = 0;
            onAvgBitrateReceived = 0;

            // The mini stream on channel 6 is buffered but not fed to the receive monitor.
            if (channel != 6) {
                videoReceiveMonitor.launch();
                videoReceiveMonitor.setOnMessageCodeCallback(onMessageCodeCallback);
            }

            videoBuffering.setOnFrameReady(onFrameReady);
            videoBuffering.launch(channel);

            if (sessionID >= 0) {
                final long startPts = System.currentTimeMillis();
                lagStartPts = 0;
                long lagDurationTotal = 0;
                int jankTotal = 0;
                while (isReadChannelRuning(channel)) {
                    byte[] AVDataHeader = readP2PData((byte) channel, 16);

                    if (AVDataHeader != null) {

                        // Video header layout: byte 0 is the codec, byte 1 the subtype, byte 2 the
                        // frame type, byte 4 the record flag, bytes 5-7 a 24-bit little-endian
                        // sequence number, bytes 8-11 the size and bytes 12-15 the timestamp.
                        int nCodecId = AVDataHeader[0] & 0xFF;
                        int subtype = AVDataHeader[1] & 0xFF;
                        int frameType = AVDataHeader[2] & 0xFF;

                        int typeParam = 0;
                        // Only for codec 0, bytes 4-7 are also read as an int parameter; it
                        // overlaps the record-flag and sequence bytes decoded below.
                        if (nCodecId == 0) {
                            if (AVDataHeader.length >= 8) {
                                try {
                                    typeParam = Packet.byteArrayToInt_Little(AVDataHeader, 4);
                                } catch (Throwable ex) {
                                }
                            }
                        }

                        // Remaps the record flag: 0 becomes 1, 1 becomes 2, and any other value is
                        // passed through unchanged.
                        byte enable = AVDataHeader[4];
                        if (enable == 0) {
                            enable = 1;
                        } else if (enable == 1) {
                            enable = 2;
                        }
                        TGLog.d("CameraLog", "receiveIOCtrlData enable ==  " + enable);

                        int H = AVDataHeader[5] & 0xFF;
                        int M = AVDataHeader[6] & 0xFF;
                        int L = AVDataHeader[7] & 0xFF;
                        // Example: bytes 0x01, 0x02, 0x03 give 0x030201, which is 197121.
                        int seqno = (H | M << 8 | L << 16);

                        int recvSize = Packet.byteArrayToInt_Little(AVDataHeader, 8);
                        int timestamp = Packet.byteArrayToInt_Little(AVDataHeader, 12);


                        boolean syncTimeDetected = false;
                        // The check uses the subtype from the header, before channel 6 forces it
                        // to 1.
                        if (multichannelSyncTime.containsKey(subtype)) {
                            if (nCodecId > 0) {
                                boolean isSyncTime = multichannelSyncTime.get(subtype);
                                if (isSyncTime) {
                                    syncTimeDetected = true;
                                    multichannelSyncTime.put(subtype, false);
                                }
                            }

                        }

                        // Every channel-6 frame counts as subtype 1 from here on. hasSub is
                        // therefore set at the first such frame, and its frames take the sub-video
                        // route in onFrameReady.
                        if (channel == 6) {
                            subtype = 1;
                        }

                        TGLog.d("CameraLog", getTag() + " [received-video] sessionID:%d  channel:%d ,nCodecId:%x ,  recvSize :%d timestamp :%s  sortNum:%d Resolution frameType：%d  subType:%d lastSortNo:%d %s syncTimeDetected:%s", sessionID, channel, nCodecId, recvSize, timestamp, seqno, frameType, subtype, lastSortNo, Thread.currentThread().getName(), syncTimeDetected);
                        if (!hasSub) {
                            hasSub = subtype != 0;
                        }

                        // Recorded for every header read, control frames included.
                        VideoRenderDelayStatistic.setLastReceivedFrameTimestamp(timestamp);

                        // Codec 0 carries control frames with no media. With an empty payload the
                        // frame type selects the action; type 255 with a payload carries extended
                        // data.
                        if (nCodecId == 0) {
                            if (recvSize == 0) {
                                if (frameType == 5) {
                                    TGLog.i("CameraLog", "[FRAME_TYPE_DEVICE_UPDATE_CALL_STATE] " + typeParam);
                                    Consumer<Integer> onDeviceUpdateCallState = P2pCamera.this.onDeviceUpdateCallState;
                                    if (onDeviceUpdateCallState != null) {
                                        onDeviceUpdateCallState.accept(typeParam);
                                    }
                                } else if (frameType == 6) { //server control. control device to disconnect
                                    connectionState = 20;
                                    receiveUpdateConnectStates(connectionState);
                                    if (isChannelShowing(channel)) {
                                        stopLiveShow(channel);
                                    } else {
                                        stopShow();
                                    }
                                } else if (frameType == 7) {
                                    TGLog.i("CameraLog", "[FRAME_TYPE_END_OF_EVENT_VIDEO_PLAY] ");
                                    Observer onEventVideoPlaybackFinished = P2pCamera.this.onEventVideoPlaybackFinished;
                                    if (onEventVideoPlaybackFinished != null) {
                                        onEventVideoPlaybackFinished.onChanged();
                                    }
                                } else if (frameType == 3) {
                                    OnFrameType3ArriveCallback callback = onFrameType3ArriveCallback;
                                    if (callback != null) {
                                        callback.onArrive(timestamp);
                                    }
                                } else if (frameType == 1 && timestamp == 0) {
                                    AVFrames avFrames = new AVFrames();
                                    avFrames.setFlags(frameType);
                                    avFrames.setMediaCodec(nCodecId);
                                    avFrames.setRecordEnable(enable);
                                    OnICameraAVListener tempOnICameraAVListener = cameraAVListener;
                                    if (tempOnICameraAVListener != null) {
                                        tempOnICameraAVListener.receiveVideoData(avFrames);
                                    }
                                } else if (timestamp > 0) {
                                    if (channel == 3) {
                                        OnICameraPlaybackListener playbackListener = P2pCamera.this.playbackListener;
                                        if (playbackListener != null) {
                                            playbackListener.onUtcTimestampUpdate(timestamp);
                                        }
                                    } else {
                                        TGLog.i("CameraLog", "[onLiveUtcTimeReceived] " + timestamp);
                                        Consumer<Integer> callback = onLiveUtcTimeReceived;
                                        if (callback != null) {
                                            callback.accept(timestamp);
                                        }
                                    }
                                    // 标识设备正在同步时间
                                    multichannelSyncTime.put(subtype, true);
                                }
                            } else if (frameType == 255 && recvSize > 0) {
                                // Extended data below 0x100000 bytes is delivered together with
                                // the raw header; larger sizes are only logged.
                                if (recvSize < 0x100000) {
                                    byte[] videoBuffer;

                                    if (AVDataHeader.length == 16 + recvSize) {
                                        videoBuffer = new byte[recvSize];
                                        System.arraycopy(AVDataHeader, 16, videoBuffer, 0, recvSize);
                                    } else {
                                        videoBuffer = readP2PData((byte) channel, recvSize);
                                    }
                                    if (onCustomExtendedDataCallback != null && videoBuffer != null) {
                                        TGLog.i(getTag(), "[onCustomExtendedData] data length: " + videoBuffer.length);
                                        onCustomExtendedDataCallback.onFrameExtendedData(AVDataHeader, videoBuffer);
                                    }

                                } else {
                                    TGLog.i(getTag(), "[onCustomExtendedData] error: The buffer size  too big, recvSize :" + recvSize);
                                }
                            }
                        } else {
                            AVFrames avFrames = null;
                            // A media frame is accepted when isVideoCodec holds and its size is 0
                            // to 0x100000 bytes. Otherwise iFrameFirst is cleared and the
                            // findAVFrames hook runs, so delivery waits for the next type-1 frame.
                            if (isVideoCodec(nCodecId) && (recvSize >= 0 && recvSize <= 0x100000)) {

                                byte[] videoBuffer = null;

                                if (AVDataHeader.length == 16 + recvSize) {
                                    videoBuffer = new byte[recvSize];
                                    System.arraycopy(AVDataHeader, 16, videoBuffer, 0, recvSize);
                                } else {
                                    videoBuffer = readP2PData((byte) channel, recvSize);
                                }
                                if (videoBuffer != null) {
                                    // A payload shorter than recvSize is logged and dropped;
                                    // avFrames stays null, which opens a stall below.
                                    if (videoBuffer.length == recvSize) {
                                        avFrames = new AVFrames(frameType, videoBuffer, timestamp);
                                        avFrames.setMediaCodec(nCodecId);
                                        avFrames.setSortNo(seqno);
                                        avFrames.setSubType(subtype);
                                    } else {
                                        TGLog.i(getTag(), getTag() + " sessionID:%d,channel:%d,nCodecId:%x,recvSize:%d,timestamp :%d , videoBuffer:%d %s", sessionID, channel, nCodecId, recvSize, timestamp, videoBuffer.length, Thread.currentThread().getName());
                                    }
                                } else {
                                    TGLog.i(getTag(), getTag() + " sessionID:%d,channel:%d,nCodecId:%x,recvSize:%d,timestamp:%d,videoBuffer null %s", sessionID, channel, nCodecId, recvSize, timestamp, Thread.currentThread().getName());
                                }
                            } else {
                                iFrameFirst = false;
                                findAVFrames(channel);
                            }

                            if (avFrames != null) {
                                // A type-1 frame opens delivery. Until one arrives, and again
                                // after any rejected frame, frames are read but discarded.
                                if (frameType == 1) {
                                    iFrameFirst = true;
                                }

                                if (iFrameFirst) {
                                    avFrames.syncTimeDetected = syncTimeDetected;
                                    // Closes an open stall; for example a stall opened at 10,000
                                    // ms and closed by a frame at 10,750 ms adds 750 to the lag
                                    // total and 1 to the jank count.
                                    if (lagStartPts > 0) {
                                        lagDurationTotal += System.currentTimeMillis() - lagStartPts;
                                        lagStartPts = 0;
                                        jankTotal++;
                                        TGLog.d(getTag(), "[video_lag ]  jankTotal");
                                    }

                                    if (channel != 6) {
                                        // Uses the outer playback-reader flag, not this runnable's
                                        // channel, to tag the monitor update as playback.
                                        final boolean isPlayback = isRunningRecvVideoThread_P;
                                        videoReceiveMonitor.update(nCodecId, isPlayback ? 1 : 0, seqno, timestamp, subtype, avFrames, startLiveShowTime);
                                    }

                                    // The hash of this runnable identifies which reader produced
                                    // the captured frames.
                                    String tag = Integer.toHexString(hashCode());
                                    MediaCaptureAssistant assistant = MediaCaptureAssistant.INSTANCE;
                                    if (assistant.getEnabled())
                                        assistant.enqueueReceivedVideo(avFrames.getMediaCodec(), avFrames.isKeyFrame(), avFrames.getData(),
                                                subtype, tag);

                                    // While playback is paused, frames are still read and counted
                                    // but not buffered.
                                    if (!isPlaybackPause) {
                                        if (isChannelShowing(channel) && onICameraAVListenerMap.containsKey(channel)) {
                                            avFrames.setRecordEnable(enable);
                                            videoBuffering.enqueue(avFrames);
                                        } else {
                                            // For playback frames, sub streams are renumbered from
                                            // subtype times 10000 (subtype 2 gives 20000, 20001,
                                            // ...). The main stream keeps the device number only
                                            // on its first frame, and each later frame gets the
                                            // previous number plus one, whatever the device sent.
                                            if (channel == 3) {
                                                if (hasSub && subtype != 0) {
                                                    int sortno = avFrames.getSortNo();
                                                    if (!multichannelsSortNo.containsKey(subtype)) {
                                                        int srort = subtype * 10000;
                                                        multichannelsSortNo.put(subtype, srort);
                                                        avFrames.setSortNo(srort);
                                                    } else {
                                                        int srort = multichannelsSortNo.get(subtype) + 1;
                                                        avFrames.setSortNo(srort);
                                                        multichannelsSortNo.put(subtype, srort);

                                                        TGLog.d("CameraLog", getTag() + " [received-video] lastSortNo:%d,subtype:%d,sortNum:%d,nCodecId:%x,recvSize:%d,timestamp:%d   Resolution frameType：%d ", lastSortNo, subtype, srort, nCodecId, recvSize, timestamp, frameType);
                                                    }

                                                } else {
                                                    lastSortNo = avFrames.getSortNo();
                                                    if (!multichannelsSortNo.containsKey(0)) {
                                                        multichannelsSortNo.put(0, lastSortNo);
                                                    } else {
                                                        int srort = multichannelsSortNo.get(0) + 1;
                                                        avFrames.setSortNo(srort);
                                                        multichannelsSortNo.put(0, srort);

                                                        TGLog.d("CameraLog", getTag() + " [received-video] lastSortNo:%d,subtype:%d,sortNum:%d,nCodecId:%x recvSize:%d,timestamp:%d Resolution frameType：%d ", lastSortNo, subtype, srort, nCodecId, recvSize, timestamp, frameType);
                                                    }
                                                }

                                                avFrames.setPlayback(true);
                                            }

                                            avFrames.setSubType(subtype);
                                            // Frames are buffered only if cameraAVListener is set
                                            // at this moment; otherwise they are dropped.
                                            if (cameraAVListener != null) {
                                                avFrames.setRecordEnable(enable);

                                                videoBuffering.enqueue(avFrames);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // No usable frame was produced here, and a null header below does
                                // the same: both open a stall if none is open.
                                setLagStartPts();
                            }
                        }
                    } else {
                        setLagStartPts();
                    }
                }

                // Sent only when the loop actually ran, that is with a non-negative sessionID.
                uploadVideoLog(startPts, lagDurationTotal, jankTotal);
            }

            // The averages are copied into the outer fields before the monitor is cancelled. The
            // channel's entry is removed from videoThreadMap, so quitThread no longer marks this
            // reader's thread.
            videoBuffering.destroy();
            onAvgFpsReceived = videoReceiveMonitor.avgFps();
            onAvgBitrateReceived = videoReceiveMonitor.avgBitrate();
            videoReceiveMonitor.cancel();
            TGLog.i("CameraLog", getTag() + " Video (%s)  Exit ..... %s ", deviceName, Thread.currentThread().getName());

            Statistics.INSTANCE.create("client_device_connect", "数据线程状态").
                    deviceId(uid).ext("读取视频流的线程退出了, , 通道：" + channel + ", 线程：" + Thread.currentThread().getId()).enqueue();

            multichannelsSortNo.clear();
            multichannelSyncTime.clear();

            if (videoThreadMap.containsKey(channel)) {
                videoThreadMap.remove(channel);
            }

            clearBuffer(channel);
        }
    }

    /**
     * Hook that does nothing in this class; it is called with a channel number when a reader exits
     * and when buffers are cleared.
     */
    public void clearBuffer(int channel) {
        //noop
    }

    /**
     * Receives audio on channel 1 and clears the live buffers before the base start. It then posts
     * a video reader on the handler that videoHandlerMap holds for the requested channel; without
     * one, no video reader is started.
     */
    @Override
    public void startLiveShow(int expectVideoTransportChannel, int expectCameraIndex) {
        chIndexForRecvAudio = 1;
        live_clearBuffer();
        super.startLiveShow(expectVideoTransportChannel, expectCameraIndex);
        CameraHandler videoHandler = videoHandlerMap.get(expectVideoTransportChannel);
        if (videoHandler != null) {
            videoHandler.post(new ThreadP2pVideo(expectVideoTransportChannel));
        }

        if (recvAudioHandler != null) {
            recvAudioHandler.post(new ThreadP2pAudio(chIndexForRecvAudio));
        }
    }

    /**
     * Fixed channels: video 2 and audio 1. recvVideoHandler and recvAudioHandler must be set once
     * super.startShow() returns, or the posts throw.
     */
    @Override
    public void startShow() {
        avChannel = 2;
        chIndexForRecvAudio = 1;
        live_clearBuffer();
        super.startShow();

        recvVideoHandler.post(new ThreadP2pVideo(avChannel));
        recvAudioHandler.post(new ThreadP2pAudio(chIndexForRecvAudio));
    }

    /**
     * Returns at once while a mini reader is running. The mini handler thread is created only
     * once, and each call after that posts a new channel-6 reader on it.
     */
    @Override
    public void startShowMini() {
        if (isRunningRecvVideoMiniThread) {
            return;
        }

        avChannelMini = 6;
        clearBuffer(avChannelMini);

        super.startShowMini();
        if (null == recvVideoMiniThread) {
            recvVideoMiniThread = new Camera.CameraHandlerThread("P2pVideoMini-thread");
            recvVideoMiniThread.start();
            recvVideoMiniHandler = new CameraHandler(recvVideoMiniThread.getLooper());
        }
        recvVideoMiniHandler.post(new ThreadP2pVideo(avChannelMini));
    }

    /**
     * The send channel is set before the base start, so headers built by audioPacketG711aHeader
     * carry channel 5.
     */
    @Override
    public void startSpeaking() {
        chIndexForSendAudio = 5;
        super.startSpeaking();
        TGLog.i("CameraLog", "Speaking start");
    }

    /**
     * Keeps the earliest moment: once a stall is open, later calls do nothing until the video loop
     * closes it.
     */
    public final void setLagStartPts() {
        if (lagStartPts == 0) {
            TGLog.i("CameraLog", "[video_lag ]  setLagStartPts");
            lagStartPts = System.currentTimeMillis();
        }
    }

    /**
     * Example: a duration of 65,250 ms gives formatTimeHHmmss(65) followed by ".250" and
     * "65250ms". The average is added only when the jank count is above zero, so 1500 ms over 3
     * stalls gives "500ms" and no division by zero occurs.
     */
    public final void uploadVideoLog(long startPts, long lagDurationTotal, int jankTotal) {
        HashMap<String, String> logInfo = new HashMap<>();
        logInfo.put("video_start", DateUtil.generateTime(startPts));
        logInfo.put("uuid", uid);
        long duration = System.currentTimeMillis() - startPts;
        logInfo.put("video_duration", String.format("%s.%03d", DateUtil.formatTimeHHmmss((int) (duration / 1000)), duration % 1000));
        logInfo.put("video_duration_ms", String.format("%dms", duration));
        logInfo.put("video_lag_duration_total", String.format("%dms", lagDurationTotal));
        logInfo.put("video_jank_count", String.valueOf(jankTotal));
        if (jankTotal > 0) {
            long averageDuration = lagDurationTotal / jankTotal;
            logInfo.put("video_lag_duration_average", String.format("%dms", averageDuration));
        }
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "video-traffic-statistics", JSON.toJSONString(logInfo));
        BizLogWrapper.uploadEventEnd("p2p_video", logInfo);
    }

    /**
     * The first call starts the timer, and calls within 8000 ms of it do nothing. The first call
     * after more than 8000 ms sends state 1025 once and resets the timer, so the next call starts
     * timing again.
     */
    public void checkP2pSessionTimeOut() {
        long diff = System.currentTimeMillis() - lastChannelTimeoutMoment;
        if (lastChannelTimeoutMoment > 0 && diff > 8000) {
            TGLog.i("CameraLog", getTag() + " [readPPCS][data-timeout] NOTIFY ERROR_PPCS_TIME_OUT");
            receiveUpdateConnectStates(1025);
            justNotifySessionTimeout = true;

            lastChannelTimeoutMoment = -1;
        } else if (lastChannelTimeoutMoment <= 0) {
            lastChannelTimeoutMoment = System.currentTimeMillis();
        }
    }

    /**
     * Applies only to channel 2 and uses the timer started by checkP2pSessionTimeOut; this method
     * never starts it. After more than 1500 ms with no stall open, it backdates the stall start to
     * the timer start, so the lag is measured from the first failed read.
     */
    public void checkP2pVideoTimeOut(int channel) {
        long diff = System.currentTimeMillis() - lastChannelTimeoutMoment;
        if (channel == 2 && lastChannelTimeoutMoment > 0 && diff > 1500 && lagStartPts == 0) {
            TGLog.i("CameraLog", "[video_lag] [checkP2pVideoTimeOut] ");
            lagStartPts = lastChannelTimeoutMoment;
        }
    }

    /**
     * Sends state 1030 only if a 1025 was sent since the last recovery, and always clears the
     * timer so the next failure starts a new 8000 ms window.
     */
    public void sessionTimeOutFixed() {
        if (justNotifySessionTimeout) {
            TGLog.i("CameraLog", getTag() + " [readPPCS] receive non-timeout result!");
            receiveUpdateConnectStates(1030);
            justNotifySessionTimeout = false;
        }

        lastChannelTimeoutMoment = -1;
    }

    /**
     * Hook that does nothing in this class; the video loop calls it when a header carries a codec
     * or size it does not accept.
     */
    public void findAVFrames(int channel) {
        //noop
    }
}
