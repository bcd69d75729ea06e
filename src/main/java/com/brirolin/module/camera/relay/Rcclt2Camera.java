/*
 * Drives a camera session through RccltSdk to a single relay host, building on the Camera base
 * class for threads, listeners and connection state. startConnect opens the session on the UI
 * thread. On success it sets sessionID to 0, starts the command thread and sends the password.
 * startShow must come after that, because the video and audio loops exit at once while sessionID
 * is negative. Those loops and the command reader poll the SDK status and pass any negative result
 * to handleRet, which reports one state change even when several loops fail together.
 */
package com.brirolin.module.camera.relay;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.camera.Camera;
import com.tg.app.camera.IOCtrlMsg;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.AVFrames;
import com.tg.rcclt.RccltSdk;

public class Rcclt2Camera extends Camera {
    public static final String TAG = "CameraLog#Rcclt";

    private int buffsize = 100 * 1024;
    private String host;
    /**
     * Guards the check-and-set of connectionState in handleRet, because the video, audio and
     * command loops can all report a failure at about the same time.
     */
    private final Object retLock = new Object();

    public Rcclt2Camera(String uid, String p2pid, String deviceName, String checkPwd, String host) {
        super(uid, p2pid, deviceName, checkPwd);
        TGLog.i(TAG, "create instance : p2pid = " + p2pid + " ,  deviceName = " + deviceName + " ,  host = " + host);
        this.host = host;
    }

    @Override
    public void startShow() {
        // These are set before super.startShow so the base class sees them, and the runnables
        // below use the same numbers. isReadChannelRuning maps 2 to the video flag and 1 to the
        // audio flag, so changing one side without the other stops a loop.
        avChannel = 2;
        chIndexForRecvAudio = 1;
        super.startShow();
        TGLog.i(TAG, "avChannel :%d chIndexForRecvAudio:%d   ", avChannel, chIndexForRecvAudio);
        recvVideoHandler.post(new ThreadRccltVideo(avChannel));
        recvAudioHandler.post(new ThreadRccltAudio(chIndexForRecvAudio));

    }


    @Override
    public void startSpeaking() {
        chIndexForSendAudio = 5;
        super.startSpeaking();
    }

    @Override
    public void sendAudioData(byte[] audioData, int len, int line) {
        // Codec id 2 is also the only id the audio receive loop accepts.
        int nCodecId = 2;
        int timestamp = audioTimestamp();
        RccltSdk.sendFrame(sessionID, chIndexForSendAudio, nCodecId, audioData, len, timestamp, line);
    }

    @Override
    public boolean sendVideoFrame(byte[] bytes) {
        throw new RuntimeException("Not implement!");
    }

    @Override
    public void disconnectInternal() {
        TGLog.i(TAG, "[disconnectInternal]");
        // Threads are stopped first. The SDK close is queued to the UI thread, the same thread
        // startConnect uses, while sessionID is cleared immediately.
        quitThread(true);

        TGThreadPool.executeOnUiThread(() -> {
            RccltSdk.close();
        });

        sessionID = -1;
    }

    @Override
    public void sessionClose() {
        TGLog.i(TAG, "sessionClose");
        RccltSdk.close();
        sessionID = -1;
    }

    @Override
    public synchronized void quitThread(boolean sync) {
        // The sync argument is ignored: the base class is always asked to quit synchronously.
        super.quitThread(true);
        TGLog.trace(TAG);
        TGLog.i(TAG, "quitThread sessionID = " + sessionID);

        // 防止重复回调
        if (connectionState != 3) {
            // State 3 is reported only when it isn't already set, since handleRet may have set it
            // first.
            connectionState = 3;
            receiveUpdateConnectStates(3);
        }

    }

    @Override
    public void startConnect() {
        TGLog.i(TAG, "[startConnect] ...");
        // Without a host nothing happens and no state is reported, so the caller sees no failure.
        if (TextUtils.isEmpty(host)) {
            return;
        }
        String[] servers = new String[]{host};
        TGLog.i(TAG, "[startConnect] host = " + host);
        TGThreadPool.executeOnUiThread(() -> {
            int sessionid2 = RccltSdk.getSessionId();
            TGLog.i(TAG, "[startConnect] sessionId2 = " + sessionid2);
            // A session the SDK still holds open is closed before connecting again.
            if (sessionid2 != -1) {
                RccltSdk.close();
            }

            int ret;
            ret = RccltSdk.rcltConnect(servers, servers.length, uid, null, buffsize);
            TGLog.i(TAG, "[startConnect] ret = " + ret);
            if (ret == 0) {
                sessionID = 0;
                // The command thread is created only if it isn't already running, so a reconnect
                // reuses a live one.
                if (!isRunningRecvIOCtrlThread) {
                    TGLog.i(TAG, "[startConnect] createIOCtrlThread ...");
                    createIOCtrlThread();
                }
                sendPwd();
            } else {
                TGLog.i(TAG, "[startConnect] retry");
                // One immediate second attempt is made. If it also fails, state 8 is reported and
                // no further retry happens here.
                ret = RccltSdk.rcltConnect(servers, servers.length, uid, null, buffsize);
                TGLog.i("CameraLog#Rcclt", "  RccltSdk  Second Connect ret: %d", ret);
                TGLog.i(TAG, "[startConnect] ret2  = " + ret);
                if (ret == 0) {
                    TGLog.i(TAG, "[startConnect] re-try ok");
                    sessionID = 0;
                    if (!isRunningRecvIOCtrlThread) {
                        createIOCtrlThread();
                    }
                    sendPwd();
                } else {
                    TGLog.i(TAG, "[startConnect] still failed");
                    connectionState = 8;
                    receiveUpdateConnectStates(8);
                }
            }
        });
    }

    public final void handleRet(int ret) {
        TGLog.i(TAG, "[handleRet] ret = " + ret);
        // Status -6 is handled apart from every other value. It moves to state 13 and stops the
        // receive threads, and it closes the session only when no outside listener is registered.
        // Any other value moves to state 3 and leaves the session open.
        if (ret == -6) {
            synchronized (retLock) {
                // Checking and setting under the lock means only the first failing loop reports.
                // The state callback itself runs outside the lock.
                if (connectionState == 13) {
                    return;
                }
                connectionState = 13;
            }
            receiveUpdateConnectStates(13);
            super.quitThread(true);
            // 停止该客户端的线程
            if (!hasOutSideListener()) {
                // 未做重连处理事,停止线程
                sessionClose();
            }
        } else {
            synchronized (retLock) {
                if (connectionState == 3) {
                    return;
                }
                connectionState = 3;
            }
            receiveUpdateConnectStates(3);
        }
    }

    @Override
    public int sendIOCtrl(IOCtrlMsg ioCtrlMsg) {
        // Commands always go out on channel 0.
        int ret = RccltSdk.sendCmd(sessionID, 0, ioCtrlMsg.ioType, ioCtrlMsg.ioCtrlBuf, ioCtrlMsg.ioCtrlBufSize);
        return ret;
    }


    @Override
    public int getAvChannel() {
        // Each of these channel getters adds one to the base class value.
        return super.getAvChannel() + 1;
    }

    @Override
    public int getAvChannelMini() {
        return super.getAvChannelMini() + 1;
    }

    @Override
    public int getSendAudioChannel() {
        return super.getSendAudioChannel() + 1;
    }

    @Override
    public int getAudioChannel() {
        return super.getAudioChannel() + 1;
    }

    @Override
    public int recvIOCtrlFromDeviceHandle() {
        int ret = RccltSdk.rcltStauts();
        TGLog.i(TAG, "[recvIOCtrlFromDeviceHandle] ret = " + ret);
        TGLog.i(TAG, "[recvIOCtrlFromDeviceHandle] isRunningRecvIOCtrlThread = " + isRunningRecvIOCtrlThread);
        // A negative status is acted on only when the command thread is no longer flagged as
        // running. While the flag is still set, the read below is attempted anyway.
        if (ret < 0) {
            if (!isRunningRecvIOCtrlThread) {
                handleRet(ret);
                return -1;
            }
        }
        // A null packet or a stopped thread skips dispatch, and 0 is still returned.
        RccltSdk.RconnCmdPacket packet = RccltSdk.readCmd(1000);
        TGLog.d(TAG, "recvIOCtrlFromDeviceThread " + JSON.toJSONString(packet));

        // 接收 Ioctrl 命令
        if (packet != null && isRunningRecvIOCtrlThread) {

            int ioctrlType = packet.cmd;
            byte[] ioctrlBuf = packet.data;
            int ioctrlLen = packet.dataLen;
            // Commands with no payload are dropped before dispatch.
            if (ioctrlLen == 0) {
                return 0;
            }

            TGLog.d(TAG,
                    " recvIOCtrlFromDeviceThread ioctrlType: %s "
                            + "[%x] size:%d ",
                    getCmdInfo(ioctrlType),
                    ioctrlType,
                    ioctrlLen);

            recvIOCtrlFromDeviceContentHandle(ioctrlType, ioctrlBuf);
        }

        return 0;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void playBackRecvThread() {

    }

    public class ThreadRccltVideo implements Runnable {

        public int channel;

        public ThreadRccltVideo(int i) {
            this.channel = i;
        }

        @Override
        public void run() {

            // 接收视频帧
            if (sessionID < 0) {
                // Returning here means no video is read until startShow posts a new runnable.
                return;
            }

            int ret;
            // The loop runs while this channel's flag stays set. A negative SDK status ends it
            // through handleRet.
            while (isReadChannelRuning(channel)) {
                ret = RccltSdk.rcltStauts();
                if (ret < 0) {
                    handleRet(ret);
                    return;
                }
                RccltSdk.RconnFramePacket packet = RccltSdk.readFrameData(channel, 1000);
                if (packet == null) {
                    continue;

                }
                int nCodecId = packet.mt;
                int recvSize = packet.dataLen;
                int timestemp = packet.timestamp;
                int frameType = packet.flags;

                TGLog.d(TAG,
                        " ThreadCS2Video    " + "channel:%d ,nCodecId:%x ,  recvSize :%d timestamp :%s  frameType："
                                + "%d  %s",
                        channel, nCodecId, recvSize, timestemp, frameType,
                        Thread.currentThread().getName());
                AVFrames avFrame = null;

                // Only these codec ids become frames, and any other packet clears iFrameFirst.
                // Example: frames of types 1 and 0, then an unlisted codec, then types 0 and 1.
                // The first two are delivered, the next 0 is held back, and delivery resumes with
                // the type 1 frame.
                if (nCodecId == 12
                        || nCodecId == 10
                        || nCodecId == 13
                        || nCodecId == 1
                ) {
                    byte[] frmData = packet.data;
                    if (frmData != null) {
                        avFrame = new AVFrames(frameType, frmData, timestemp);
                        avFrame.setMediaCodec(nCodecId);
                    }
                } else {
                    iFrameFirst = false;
                }

                if (avFrame != null) {
                    if (frameType == 1) {
                        // I 帧
                        iFrameFirst = true;
                    }

                    // iFrameFirst is shared with the audio loop, which also waits for it.
                    if (iFrameFirst && cameraAVListener != null) {
                        cameraAVListener.receiveVideoData(avFrame);
                    }
                }
            }
        }
    }

    public class ThreadRccltAudio implements Runnable {

        public int channel;

        public ThreadRccltAudio(int i) {
            this.channel = i;
        }

        @Override
        public void run() {
            if (sessionID < 0) {
                return;
            }

            int ret;
            while (isReadChannelRuning(channel)) {
                ret = RccltSdk.rcltStauts();
                if (ret < 0) {
                    handleRet(ret);
                    return;
                }
                RccltSdk.RconnFramePacket packet = RccltSdk.readFrameData(channel, 1000);

                if (packet == null || packet.data == null) {
                    continue;
                }
                int nCodecId = packet.mt;
                int recvSize = packet.dataLen;
                int timestemp = packet.timestamp;

                TGLog.d(TAG, " nCodecId:%d  recvSize:%d timestamp:%d", nCodecId, recvSize, timestemp);
                // Audio packets of any codec other than 2 are read and discarded.
                if (nCodecId == 2) {

                    // Audio is passed on only while audio playing is enabled, playback isn't
                    // paused, and a type 1 video frame has arrived since iFrameFirst was last
                    // cleared.
                    if (Rcclt2Camera.this.cameraAVListener != null &&
                            isPlayAudio &&
                            iFrameFirst &&
                            !(isPlaybackPause)) {
                        AVFrames avFrame = new AVFrames(packet.flags, packet.data, packet.timestamp);
                        avFrame.setMediaCodec(nCodecId);
                        if (cameraAVListener != null) {
                            cameraAVListener.receiveAudioData(avFrame);
                        }
                    }
                }

            }
        }


    }


    /**
     * Channels 0, 1 and 2 map to the command, audio and video running flags. Any other channel
     * reads as stopped, so a loop started on it exits at once.
     */
    public boolean isReadChannelRuning(int channel) {
        if (channel == 0) {
            return isRunningRecvIOCtrlThread;
        }
        if (channel == 1) {
            return isRunningRecvAudioThread;
        }
        if (channel == 2) {
            return isRunningRecvVideoThread;
        }
        return false;
    }

}
