/*
 * Manages one camera device session over a peer-to-peer link and leaves the transport to
 * subclasses through abstract hooks such as startConnect, sendIOCtrl(IOCtrlMsg),
 * recvIOCtrlFromDeviceHandle and disconnectInternal. connect() empties the outgoing queue and has
 * doStartThread hand a task to a single-threaded executor; that task moves connectionState to
 * CONNECTING and calls startConnect. Password checking follows through sendPwd, and the 32771
 * reply handled in recvIOCtrlFromDeviceContentHandle sets CONNECTED or WRONG_PASSWORD. Every
 * command passes through sendIOCtrl(int, byte[]) into ioCtrlQueue, which one sender thread drains
 * while a receiver thread polls the device; both idle while sessionID is negative. Live, mini,
 * multi-channel and playback streams are driven by commands plus HandlerThreads, and state changes
 * and replies fan out through internalCameraListener to every registered OnICameraListener.
 */
package com.tg.app.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Consumer;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.MACCrypto;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.base.toolkit.functions.Observer;
import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.brirolin.core.camera.base.tookit.InstructionsStatistic;
import com.brirolin.core.camera.base.tookit.MediaCaptureAssistant;
import com.brirolin.iot.core.data.statistics.MessageCode;
import com.brirolin.iot.core.data.statistics.Statistics;
import com.tg.app.util.BizLogWrapper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.data.media.G711A;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnICameraListener;
import com.tg.data.media.OnICameraPlaybackListener;
import com.tg.data.media.OnICameraRecordListener;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Subclasses must implement getTag, which the constructor already calls before their own
 * constructor body runs, so getTag must not depend on subclass fields. Listeners, callbacks and
 * per-channel maps are transient, so they are not carried across serialization.
 */
@Deprecated
public abstract class Camera implements Serializable {

    protected static final String TAG = "CameraLog";

    /**
     * Default for dataReceiveTimeOut, in milliseconds; setDataReceiveTimeOut replaces it per
     * instance.
     */
    public static final long TIME_OUT_WHEN_NOT_RECEIVE_DATA = 8000L;

    public static final String P2p_Name = "icam365";

    //openCS2的秘钥
    public static final String P2p_PWD = "YOUR_P2P_PWD";

    public static final String CS2_P2pID = "YOUR_CS2_P2P_ID";
    public static final String CS2_P2pID_LSP = "YOUR_CS2_P2P_ID_LSP";

    /******************************* Channel Mode *******************************/
    public static final byte ChannelModeCMD = 0;
    public static final int ChannelModeAudio = 1;
    public static final int ChannelModeVideo = 2;
    public static final int ChannelModePlayBackVideo = 3;
    public static final int ChannelModePlayBackAudio = 4;
    public static final int ChannelModeSpeak = 5;
    /**
     * startShow and stopShow compare avChannel against this value, 6, to raise or lower
     * isRunningRecvVideoMiniThread, and sendStartShowByPwd uses channel 6 for its extra streams.
     */
    public static final int ChannelModeVideoMini = 6;

    /**
     * These two values, like CONNECTION_STATE_REQUIRE_DOWNGRADE, are states that
     * notifyConnectStatusToConsoleEvent never reports.
     */
    public static final int SESSION_TIME_OUT = 1025;
    public static final int SESSION_TIME_OUT_FIXED = 1030;

    /******************************* Connection State *******************************/
    public static final int CONNECTION_STATE_NONE = 0;
    public static final int CONNECTION_STATE_CONNECTING = 1;
    /**
     * CONNECTED is set only once the device accepts the password (result 0 in the 32771 reply),
     * not when the transport session opens; isConnected tests for this value alone.
     */
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_DISCONNECTED = 3;
    public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
    public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
    public static final int CONNECTION_STATE_TIMEOUT = 6;
    public static final int CONNECTION_STATE_UNSUPPORTED = 7;
    /**
     * isNotConnected counts NONE, CONNECT_FAILED, DISCONNECTED and SESSION_CLOSED_TIMEOUT as not
     * connected, so CONNECTING and WRONG_PASSWORD fall in neither that group nor isConnected.
     */
    public static final int CONNECTION_STATE_CONNECT_FAILED = 8;
    public static final int CONNECTION_STATE_SESSION_TIMEOUT = 9;
    public static final int CONNECTION_STATE_SESSION_CONNECTED = 10;
    public static final int CONNECTION_STATE_SESSION_CLOSED_TIMEOUT = 13;
    public static final int CONNECTION_STATE_REACH_MAX_CONNECTIONS = 14;
    public static final int CONNECTION_STATE_SESSION_CLOSED_REMOTE = 15;
    public static final int CONNECTION_STATE_REQUIRE_DOWNGRADE = -100; // 通知peersdk降级重连 (注: 仅作于自定义数值)
    public static final int CONNECTION_STATE_DEVICE_REQUEST_DISCONNECT = 20; // 设备发起断开连接 (注: 仅作于自定义数值)

    /******************************* Frame Type Definition *******************************/
    public static final int FRAME_TYPE_DEVICE_UPDATE_CALL_STATE = 0x05;
    public static final int FRAME_TYPE_DEVICE_REQUEST_DISCONNECT = 0x06;
    public static final int FRAME_TYPE_END_OF_EVENT_VIDEO_PLAY = 0x07;

    @Deprecated
    public String desKey;
    @Deprecated
    public long deviceId;
    @Deprecated
    public int is_online;
    public String device_type;

    public String p2pPlatform;

    public static final String EXT_UUID = "camera_ext_uuid";

    public boolean isShared;

    public static final int VIDEO_BUF_SIZE = (1000000);
    public static final int BUF_MSG_MAX_SIZE = 1024;
    public static final int FRAME_INFO_SIZE = 16;

    /**
     * Device identifier attached to every log, statistic and console event, and an input to the
     * low-power password digest in sendPwd.
     */
    public String uid;
    public String deviceName = "";
    public String p2pid;
    public String viewAccount = "admin";
    public String viewPwd = "YOUR_VIEW_PWD";
    public int avIndex;
    /**
     * Camera index placed in the single-stream start and stop payloads; it changes only through
     * setCameraIndex.
     */
    private int cameraIndex = 0;

    /**
     * -1 means no override. Any other value is copied into avChannel by startShow and stopShow
     * before the stream commands are built.
     */
    public int specifyVideoChannel = -1;

    protected long dataReceiveTimeOut = TIME_OUT_WHEN_NOT_RECEIVE_DATA;
    /**
     * 1 marks a pre-connection (isPreConnect). Together with lowPowerDevice it turns on the
     * enter-setup and leave-setup commands.
     */
    public int preConnect = 0;
    /**
     * Channel placed in the live video start and stop payloads. It stays -1 until something
     * assigns it; sendStartShowByPwd forces it to 2 and specifyVideoChannel can override it.
     */
    public int avChannel = -1;
    /**
     * Channel used for the secondary stream by startShowMini, stopShowMini and the '-2ch' part of
     * the merged packet.
     */
    public int avChannelMini = -1;
    // [南北分控(LSP)] 语音收听通道号
    public int chIndexForRecvAudio = -1;
    // [南北分控(LSP)] 语音对讲通道号
    public int chIndexForSendAudio = -1;
    /**
     * Non-negative while a transport session is open; both IO threads sleep in one-second steps
     * while it is negative. After a failed connect it can carry a negative error code, which
     * buildMessageCode reads (-3, -24, -6).
     */
    public volatile int sessionID = -1;

    /**
     * Index placed first in every playback control payload (type 794).
     */
    public int avIndex_P = -1;

    //多网络状态标识
    public String myWanIP;//本机广域网IP
    public String remoteIp;// 对端Ip
    public int remotePort = 0;// 对端Port
    public String mode;//p2p模式
    public int onAvgFpsReceived;//对端回调平流fps
    public int onAvgBitrateReceived;//对端回调平均码率kbps
    /**
     * 日志上报使用
     */
    protected static final String EVENT_P2P_CONNECT = "p2p_connect";

    /**
     * 线程名：连接P2P
     */
    protected static final String THREAD_P2P_CONN = "thread_p2p_connect";

    protected Lock lock = new ReentrantLock();

    /**
     * Sender and receiver threads started by createIOCtrlThread; quitThread interrupts them and
     * drops the references.
     */
    protected CameraThread sendTOCtrlThread;
    protected CameraThread recvTOCtrlThread;

    // 视频流线程
    protected CameraHandlerThread recvVideoThread;
    // 视频扩展流线程(双镜头）
    protected CameraHandlerThread recvVideoMiniThread;
    // 音频流线程
    protected CameraHandlerThread recvAudioThread;
    //回放视频流线程
    protected CameraHandlerThread playbackVideoThread;

    //回放音频流线程
    protected CameraHandlerThread playbackAudioThread;

    /**
     * These handlers are bound to the loopers of the HandlerThreads above. The start and stop
     * methods call removeCallbacksAndMessages(null) on them to drop everything pending for that
     * stream.
     */
    protected CameraHandler recvVideoHandler;
    protected CameraHandler recvVideoMiniHandler;

    protected CameraHandler recvAudioHandler;
    protected CameraHandler playbackVideoHandler;
    protected CameraHandler playbackAudioHandler;

    /**
     * Loop conditions for the worker threads. quitThread clears them all before quitting threads
     * so each loop exits on its next check, and volatile makes a change made on one thread visible
     * to loops running on others.
     */
    protected volatile boolean isRunningSendIOCtrlThread = false;//发送Ctrl信令线程标识
    protected volatile boolean isRunningRecvIOCtrlThread = false;//接收Ctrl信令线程标识
    protected volatile boolean isRunningRecvVideoThread = false;//接收视频流线程标识
    protected volatile boolean isRunningRecvAudioThread = false;//接收音频流线程标识
    protected volatile boolean isRunningSendAudioThread = false;//发送音频流线程标识

    // 正在接收回放音频
    protected volatile boolean isRunningRecvAudioThread_P = false;

    // 正在接收回放视频
    protected volatile boolean isRunningRecvVideoThread_P = false;

    //扩展线程
    protected volatile boolean isRunningRecvVideoMiniThread = false;//接收扩展视频流线程标识

    /**
     * Holds one of the CONNECTION_STATE_* values. It is written from the executor task, the
     * receive thread and doStartThread, hence volatile.
     */
    public volatile int connectionState;//camera连接状态

    protected boolean isPlayAudio = false;//是否播放音频

    /**
     * Set only by playback_Pause and cleared by playback_PlayRecord and startShow; no pause
     * command is sent from this class.
     */
    protected boolean isPlaybackPause = false;
    // 停止回放
    protected boolean isPlaybackStop = false;

    /**
     * True once a password reply has arrived, whatever its result. sendPwd clears it, and
     * doStartThread re-announces CONNECTED only while it is set.
     */
    protected boolean isRecvPwd;

    protected transient OnICameraAVListener cameraAVListener;

    /**
     * Unbounded FIFO of outgoing commands: sendIOCtrl offers, the sender thread takes in order.
     * connect, cleanIOCtrl and quitThread discard anything not yet sent.
     */
    protected LinkedBlockingQueue<IOCtrlMsg> ioCtrlQueue = new LinkedBlockingQueue<>();//发送队列

    /**
     * The copy-on-write list lets dispatch iterate a snapshot while listeners are added or
     * removed. Its size also decides whether disconnect goes ahead.
     */
    protected final transient CopyOnWriteArrayList<OnICameraListener> onICameraListenerList = new CopyOnWriteArrayList<>();

    protected transient OnICameraPlaybackListener playbackListener;

    protected transient OnICameraRecordListener recordListener;

    public Consumer<Integer> onLiveUtcTimeReceived = null;
    public Consumer<Integer> onDeviceUpdateCallState = null;
    public Observer onEventVideoPlaybackFinished;
    private OnSpeakCommandCallback onSpeakCommandCallback;

    /**
     * Millisecond timestamps used only to compute elapsed times for statistics, such as connect
     * start to CONNECTED and password send to reply.
     */
    protected long connectStartTime = 0;
    protected long passwordSendTime = 0;
    protected long startLiveShowTime = 0;

    public final transient Map<Integer, OnICameraAVListener> onICameraAVListenerMap = new ConcurrentHashMap<Integer, OnICameraAVListener>();

    /**
     * Per-channel HandlerThreads and Handlers created lazily by startLiveShow and keyed by
     * transport channel. channelShowing records whether each channel was last started (true) or
     * stopped (false).
     */
    protected final transient Map<Integer, CameraHandlerThread> videoThreadMap = new ConcurrentHashMap<Integer, CameraHandlerThread>();
    protected final transient Map<Integer, CameraHandler> videoHandlerMap = new ConcurrentHashMap<>();
    protected final transient Map<Integer, Boolean> channelShowing = new ConcurrentHashMap<Integer, Boolean>();

    /**
     * Records the camera index each channel was started with, so stopLiveShow can send a matching
     * stop payload; a channel missing here falls back to index 0.
     */
    protected final transient Map<Integer, Integer> channelToCameraIndexMap = new ConcurrentHashMap<Integer, Integer>();
    protected final transient Map<Long, Boolean> threadId2ForceCloseMap = new ConcurrentHashMap<Long, Boolean>();
    /**
     * One-shot markers set by sendStartShowByPwd for streams already requested inside the merged
     * packet. The next startLiveShow for that camera index, or sendStreamCtrlReq for that index,
     * removes the marker instead of sending its command again.
     */
    protected final transient Map<Integer, Boolean> channelMergeCameraIndexMap = new ConcurrentHashMap<Integer, Boolean>();
    protected final transient Map<Integer, Boolean> streamMergeCameraIndexMap = new ConcurrentHashMap<Integer, Boolean>();
    public static final HashMap<String, Long> connectStartTimeMap = new HashMap<String, Long>();
    public static long lastWakeUpDuration = 0L;

    protected int timeout_ms = 1000;
    protected boolean iFrameFirst = false;

    protected boolean reConnected = false;
    public String deviceAttrs = "";
    public String multiChannels = "";
    protected boolean enableLanSearch = false;
    /**
     * Whether reSendPwd() has already resent the password since the last doStartThread; if so, the
     * next request disconnects instead.
     */
    private boolean reSendPwd = false;
    protected float maxAmplitude = 0;
    protected ExecutorService executorService = null;
    public static boolean PPCSLogEnable = false;
    /**
     * True from the moment sendStartShowByPwd queues the merged packet until startShow,
     * startLiveShow or stopShow clears it. While it is true, startShow does not queue its start
     * commands again.
     */
    protected boolean isSendPwdWithLiveShow = false;
    /**
     * Keeps startLiveShow from queueing the audio start (768) more than once across channels;
     * stopLiveShow resets it.
     */
    private boolean hasSendAudioCommand = false;
    public Consumer<MessageCode> onMessageCodeCallback = null;
    /**
     * When true, sendPwd reports lan search as 0 even if enableLanSearch is set.
     */
    private boolean deviceBind = false;
    private long mClickTime = 0;
    private byte mEnableLanSearch;
    // 低功耗设备
    protected boolean lowPowerDevice;
    protected OnCustomExtendedDataCallback onCustomExtendedDataCallback;

    protected OnFrameType3ArriveCallback onFrameType3ArriveCallback;
    /**
     * Queues leave-setup if nothing cancels it first; setLowPowDevicePreconnect schedules it 60 s
     * after enter-setup. It is kept in a field so removeCallbacks can match the same instance.
     */
    private Runnable lowPowDeviceLeavfEnterRunnable = () -> setLeaveSetupCMD();
    // 合并发送的密码与出图指令仍未完成时, 停止出图
    private Runnable sendPwdWithLiveShow = () -> {
        // Runs 2 s after the merged password-and-start packet. If startShow, startLiveShow or
        // stopShow has not cleared the flag by then, and merging is still enabled, the pending
        // stream is stopped through stopShow.
        if (isSendPwdWithLiveShow) {
            boolean sendPasswordWithLiveStreaming = sendPasswordWithLiveStreamingEnabled();
            if (sendPasswordWithLiveStreaming) {
                stopShow();
            }
        }
    };

    /**
     * Stores identity and password, resets every running flag and the state to NONE, creates the
     * connection executor, then builds internalCameraListener. Only whether the password is empty
     * is logged, never its value.
     */
    public Camera(String uid, String p2pid, String deviceName, String checkPwd) {
        this.uid = uid;
        this.p2pid = p2pid;
        this.deviceName = deviceName;
        this.checkPwd = checkPwd;
        isRunningRecvAudioThread = false;
        isRunningRecvVideoThread = false;
        isRunningRecvIOCtrlThread = false;
        isRunningSendIOCtrlThread = false;
        isRunningSendAudioThread = false;
        isRunningRecvAudioThread_P = false;
        isRunningRecvVideoThread_P = false;
        this.connectionState = CONNECTION_STATE_NONE;
        isPlayAudio = false;
        TGLog.i(getTag(), "[init] uid = " + uid);
        TGLog.i(getTag(), "[init] p2pid = " + p2pid);
        TGLog.i(getTag(), "[init] deviceName = " + deviceName);
        TGLog.i(getTag(), "[init] checkPwd = " + (TextUtils.isEmpty(checkPwd) ? "empty" : "***"));
        initPoolExecutor();

        // Every notification passes through this listener. A throwable from a listener is caught
        // around the whole loop, so it ends delivery to the remaining listeners for that event and
        // is not passed to the caller.
        internalCameraListener = new OnICameraListener() {
            @Override
            public void receiveUpdateConnectStates(int state) {
                TGLog.i(getTag(), uid + " Internal][receiveUpdateConnectStates] state = " + state);
                if (Camera.this.hasOutSideListener()) {
                    try {
                        for (OnICameraListener i : onICameraListenerList) {
                            TGLog.i(getTag(), uid + " [Internal][receiveUpdateConnectStates] callback for : " + i);
                            i.receiveUpdateConnectStates(state);
                        }
                    } catch (Throwable throwable) {
                        TGLog.i(getTag(), uid + " [Internal][receiveUpdateConnectStates] throwable = " + throwable);
                    }
                } else {
                    TGLog.i(getTag(), uid + " [Internal][receiveUpdateConnectStates] registerICameraListener hasOutSideListener  null");
                }
            }

            @Override
            public void receiveIOCtrlData(int type, byte[] data) {
                TGLog.i(getTag(), uid + " [Internal][receiveIOCtrlData] type = %x", type);
                // Each device reply is recorded as a statistic even when no listener is
                // registered.
                Statistics.INSTANCE.create("client_command", "设备指令响应")
                        .deviceId(uid)
                        .ext(InstructionsStatistic.translateResponseId(uid, type, data))
                        .enqueue();
                if (Camera.this.hasOutSideListener()) {
                    try {
                        for (OnICameraListener i : onICameraListenerList) {
                            TGLog.i(getTag(), uid + " [Internal][receiveIOCtrlData] callback for : " + i);
                            i.receiveIOCtrlData(type, data);
                        }
                    } catch (Throwable throwable) {
                        TGLog.i(getTag(), uid + " [Internal][receiveIOCtrlData] throwable = " + throwable);
                    }
                }
            }
        };
    }

    public void setDataReceiveTimeOut(long dataReceiveTimeOut) {
        this.dataReceiveTimeOut = dataReceiveTimeOut;
    }

    public int getPreConnect() {
        return preConnect;
    }

    public boolean isPreConnect() {
        return preConnect == 1;
    }

    public void setPreConnect(int preConnect) {
        this.preConnect = preConnect;
    }

    public void setOnDeviceUpdateCallState(Consumer<Integer> onDeviceUpdateCallState) {
        this.onDeviceUpdateCallState = onDeviceUpdateCallState;
    }

    public void setOnFrameType3ArriveCallback(OnFrameType3ArriveCallback onFrameType3ArriveCallback) {
        this.onFrameType3ArriveCallback = onFrameType3ArriveCallback;
    }


    public void setOnSpeakCommandCallback(OnSpeakCommandCallback onSpeakCommandCallback) {
        this.onSpeakCommandCallback = onSpeakCommandCallback;
    }

    public void setOnCustomExtendedDataCallback(OnCustomExtendedDataCallback onCustomExtendedDataCallback) {
        this.onCustomExtendedDataCallback = onCustomExtendedDataCallback;
    }

    public boolean isEnableLanSearch() {
        return enableLanSearch;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public byte getEnableLanSearch() {
        return mEnableLanSearch;
    }

    public void setEnableLanSearch(byte mEnableLanSearch) {
        this.mEnableLanSearch = mEnableLanSearch;
    }

    public void setDeviceBind(boolean deviceBind) {
        this.deviceBind = deviceBind;
    }

    public long getClickTime() {
        return mClickTime;
    }

    public void setClickTime(long mClickTime) {
        this.mClickTime = mClickTime;
    }

    public void setLowPowerDevice(boolean lowPowerDevice) {
        this.lowPowerDevice = lowPowerDevice;
    }

    public abstract String getTag();

    /**
     * Receives the G711A-encoded bytes and their count from sendAudioData(byte[], int).
     */
    public abstract void sendAudioData(byte[] data, int datasize, int audioFlag);

    public abstract boolean sendVideoFrame(byte[] data);

    /**
     * Called by doStartThread to close a session whose sessionID is still non-negative before a
     * new connect.
     */
    public abstract void sessionClose();

    /**
     * registerICameraListener ignores null and duplicates. A connection is started whenever the
     * state is not exactly CONNECTED; a CONNECTING session reaches doStartThread, which leaves it
     * alone.
     */
    public void registerICameraListenerAndConnect(OnICameraListener onICameraListener) {
        registerICameraListener(onICameraListener);
        if (!isConnected()) {
            connect();
        }
    }

    /**
     * One worker thread named THREAD_P2P_CONN, so connection attempts queued by doStartThread run
     * one at a time in submission order.
     */
    public final void initPoolExecutor() {
        executorService = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r);
            thread.setName(THREAD_P2P_CONN);
            return thread;
        });
    }

    /**
     * Assigned once in the constructor. Every state change and forwarded reply passes through it
     * before reaching onICameraListenerList.
     */
    protected final transient OnICameraListener internalCameraListener;

    /**
     * Example: WRONG_PASSWORD (5) returns false here and also fails isConnected.
     */
    public boolean isNotConnected() {
        return connectionState == Camera.CONNECTION_STATE_NONE
                || connectionState == Camera.CONNECTION_STATE_CONNECT_FAILED
                || connectionState == Camera.CONNECTION_STATE_DISCONNECTED
                || connectionState == Camera.CONNECTION_STATE_SESSION_CLOSED_TIMEOUT;
    }

    /**
     * Narrower check: only CONNECT_FAILED and DISCONNECTED count, so NONE and
     * SESSION_CLOSED_TIMEOUT return false.
     */
    public boolean isNotConnected2() {
        return connectionState == Camera.CONNECTION_STATE_CONNECT_FAILED
                || connectionState == Camera.CONNECTION_STATE_DISCONNECTED;
    }

    public boolean isRunningLiveVideo() {
        return isRunningRecvVideoThread;
    }

    /**
     * Turns a state into a MessageCode for onMessageCodeCallback, and uses sessionID as the
     * failure reason for CONNECT_FAILED and DISCONNECTED. Example: state 8 with sessionID -6 gives
     * ERROR_800002, with sessionID -3 gives ERROR_800007, and with -1 gives no code at all.
     * Nothing is computed when no callback is set.
     */
    public final void buildMessageCode(int state) {
        if (onMessageCodeCallback != null) {
            MessageCode messageCode = null;
            if (state == CONNECTION_STATE_WRONG_PASSWORD) {
                messageCode = MessageCode.ERROR_800001;
            } else if (state == CONNECTION_STATE_SESSION_CLOSED_TIMEOUT) {
                messageCode = MessageCode.ERROR_800003;
            } else if (state == CONNECTION_STATE_REACH_MAX_CONNECTIONS) {
                messageCode = MessageCode.ERROR_800005;
            }

            // session close
            if (state == CONNECTION_STATE_SESSION_CLOSED_REMOTE) {
                messageCode = MessageCode.ERROR_800004;
            } else if (state == CONNECTION_STATE_CONNECT_FAILED ||
                    state == CONNECTION_STATE_DISCONNECTED) {
                // sessionID 为连接错误码: -3 超时, -24 / -6 设备不在线
                if (this.sessionID == -3
                        || this.sessionID == -24) {
                    messageCode = MessageCode.ERROR_800007;
                } else if (this.sessionID == -6) {
                    messageCode = MessageCode.ERROR_800002;
                }
            }

            // States with no mapping, such as CONNECTED or CONNECTING, leave messageCode null and
            // produce no callback.
            if (messageCode != null) {
                this.onMessageCodeCallback.accept(messageCode);
            }
        }
    }

    /**
     * Queued commands are dropped even when the session is already connected and doStartThread
     * ends up doing nothing, so anything queued before this call is lost.
     */
    public void connect() {
        TGLog.d(getTag(), "connectionState === " + connectionState + " devicename = " + deviceName);
        // 开始重连之前, 清空发送队列
        cleanIOCtrl();
        doStartThread();
    }

    // 实现类需要定制版本
    public void createIOCtrlThread() {
        // Both flags must be true before the threads start, or their while loops would exit
        // immediately.
        isRunningSendIOCtrlThread = true;
        isRunningRecvIOCtrlThread = true;
        //发送IOTYPE数据线程
        sendIOCtrlFromMsgThread();
        //接收IOTYPE数据线程
        recvIOCtrlFromDeviceThread();
    }

    // 实现类需要定制版本
    public void closeConnectThread() {
    }

    /**
     * Stops all stream and IO workers. Flags go false first so loops end on their next check,
     * HandlerThreads quit with quitSafely, and references are nulled so the next start creates
     * fresh threads. The queue is cleared before the sender is interrupted; a sender blocked in
     * take() then wakes with no message, sees its flag false and exits. Threads in videoThreadMap
     * and the playback threads are not touched here.
     */
    public synchronized void quitThread(boolean fromDisconnect) {
        TGLog.i(getTag(), "[quitThread] fromDisconnect = " + fromDisconnect);
        isRunningRecvIOCtrlThread = false;
        isRunningSendIOCtrlThread = false;
        isRunningRecvAudioThread = false;
        isRunningRecvVideoThread = false;
        isRunningRecvVideoMiniThread = false;
        isRunningRecvAudioThread_P = false;
        isRunningRecvVideoThread_P = false;
        // closeConnectThread is a hook, empty in this class, and runs only on the disconnect path.
        if (fromDisconnect) {
            closeConnectThread();
        }
        // 安全地关闭视频流线程
        if (recvVideoThread != null) {
            try {
                recvVideoThread.quitSafely();
            } catch (Exception e) {
                TGLog.e(getTag(), "[quitThread] Error closing recvVideoThread: " + e.getMessage());
            } finally {
                recvVideoThread = null;  // 确保引用被移除
            }
        }

        // 安全地关闭音频流线程
        if (recvAudioThread != null) {
            try {
                recvAudioThread.quitSafely();
            } catch (Exception e) {
                TGLog.e(getTag(), "[quitThread] Error closing recvAudioThread: " + e.getMessage());
            } finally {
                recvAudioThread = null;  // 确保引用被移除
            }
        }

        // 安全地关闭扩展视频流线程
        if (recvVideoMiniThread != null) {
            try {
                recvVideoMiniThread.quitSafely();
            } catch (Exception e) {
                TGLog.e(getTag(), "[quitThread] Error closing recvVideoMiniThread: " + e.getMessage());
            } finally {
                recvVideoMiniThread = null;  // 确保引用被移除
            }
        }
        TGLog.i(getTag(), "[quitThread] ioCtrlQueue.size() = " + ioCtrlQueue.size());
        ioCtrlQueue.clear();
        // 停止IO控制接收线程
        if (recvTOCtrlThread != null && recvTOCtrlThread.isAlive()) {
            try {
                recvTOCtrlThread.interrupt();
                TGLog.d(getTag(), "recvTOCtrlThread interrupted");
            } catch (Exception e) {
                TGLog.e(getTag(), "[quitThread] Error interrupting recvTOCtrlThread: " + e.getMessage());
            } finally {
                recvTOCtrlThread = null;
            }
        }

        // 停止IO控制发送线程
        if (sendTOCtrlThread != null) {
            try {
                if (sendTOCtrlThread.isAlive()) {
                    sendTOCtrlThread.interrupt();
                    TGLog.d(getTag(), "sendIOCtrlFromMsgThread interrupted");
                }
            } catch (Exception e) {
                TGLog.e(getTag(), "[quitThread] Error interrupting sendTOCtrlThread: " + e.getMessage());
            } finally {
                sendTOCtrlThread = null;
            }
        }
    }

    public boolean hasOutSideListener() {
        return onICameraListenerList.size() > 0;
    }

    /**
     * While any OnICameraListener remains registered, the call only logs and returns, so the
     * session stays up for the other users. Once the list is empty it delegates to
     * disconnectInternal, and any exception from that is logged rather than thrown.
     */
    public final void disconnect() {
        TGLog.i(getTag(), getTag() + " [disconnect-camera] ");

        try {
            if (hasOutSideListener()) {
                TGLog.i(getTag(), uid + " [disconnect-camera] still has listener, not disconnect, size = " + onICameraListenerList.size());
                for (OnICameraListener l : onICameraListenerList) {
                    TGLog.i(getTag(), uid + " [disconnect-camera]     |___ " + l);
                }
                return;
            } else {
                TGLog.i(getTag(), uid + " [disconnect-camera] no listener , call real disconnect ...");
            }

            disconnectInternal();
        } catch (Exception e) {
            TGLog.e(getTag(), "[disconnect] Error during disconnect: " + e.getMessage());
        }
    }

    /**
     * Reached from disconnect when no listeners remain, and from reSendPwd when a resend has
     * already been tried.
     */
    public abstract void disconnectInternal();

    /**
     * Called in a loop by the receive thread; a negative return ends that thread.
     */
    public abstract int recvIOCtrlFromDeviceHandle();

    /**
     * Drops every listener and callback, quits the per-channel threads and forgets the thread and
     * handler maps. Afterwards disconnect will reach disconnectInternal.
     */
    public synchronized void clearListener() {
        try {
            onICameraListenerList.clear();
            onICameraAVListenerMap.clear();
            for (CameraHandlerThread thread : videoThreadMap.values()) {
                thread.quitSafely();
            }
            videoThreadMap.clear();
            videoHandlerMap.clear();

            recordListener = null;
            cameraAVListener = null;
            playbackListener = null;
            onCustomExtendedDataCallback = null;
            TGLog.i(Camera.TAG, getTag() + uid + " [registerICameraListener] clear " + uid);
        } catch (Exception e) {
            TGLog.e(getTag(), "[clearListener] Error clearing listeners: " + e.getMessage());
        }
    }


    /**
     * Only toggles isPlayAudio; no command is sent to the device.
     */
    public void startAudio() {
        isPlayAudio = true;
    }

    public void stopAudio() {
        isPlayAudio = false;
    }

    /**
     * Takes effect at the next startShow or stopShow, which copy it into avChannel.
     */
    public void setVideoChannel(int _specifyVideoChannel) {
        TGLog.i(getTag(), "[setVideoChannel] " + _specifyVideoChannel);
        specifyVideoChannel = _specifyVideoChannel;
    }

    public void setCameraIndex(int _cameraIndex) {
        TGLog.i(getTag(), "[setVideoChannel] " + cameraIndex);
        cameraIndex = _cameraIndex;
    }

    /**
     * 多路出图分控(LKSDK)
     *
     * @param expectVideoTransportChannel 期望出图通道号
     * @param expectCameraIndex           期望摄像头序号
     */
    public void startLiveShow(int expectVideoTransportChannel, int expectCameraIndex) {
        // Multi-channel start. It records the channel's camera index and queues the 511 start
        // unless a merge marker exists for that index. Example: after a merged send with
        // multiChannels "3", startLiveShow(ch, 1) consumes marker 1 and sends nothing, while a
        // second identical call queues 511. It then cancels the merge timeout, creates per-channel
        // and shared audio HandlerThreads if missing, and clears their queues.
        TGLog.i(TAG, "[startLiveShow] expectVideoTransportChannel = " + expectVideoTransportChannel + " , expectCameraIndex = " + expectCameraIndex);
        // For a pre-connected low-power device this queues leave-setup and cancels the pending 60
        // s runnable before streaming starts.
        startShowLeaveSetup();
        channelToCameraIndexMap.put(expectVideoTransportChannel, expectCameraIndex);

        if (!channelMergeCameraIndexMap.containsKey(expectCameraIndex)) {
            sendIOCtrl(511, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(expectVideoTransportChannel, expectCameraIndex));
        } else {
            channelMergeCameraIndexMap.remove(expectCameraIndex);
        }
        startLiveShowTime = System.currentTimeMillis();
        Statistics.INSTANCE.create("client_media_control", "启动实时传输")
                .deviceId(uid)
                .ext("摄像头序号=" + cameraIndex + ", 出图指令已发 , 通道号 = " + expectVideoTransportChannel)
                .enqueue();

        TGThreadPool.getMainHandler().removeCallbacks(sendPwdWithLiveShow);
        isSendPwdWithLiveShow = false;
        //每个通道开一个Thread处理
        if (!videoThreadMap.containsKey(expectVideoTransportChannel)) {
            // The name carries the channel, the camera index and the calling thread's CPU time, so
            // threads from repeated starts can be told apart in logs.
            CameraHandlerThread thread = new CameraHandlerThread("CS2Video-MultiChannel-" + expectVideoTransportChannel
                    + "-" + expectCameraIndex + "-"
                    + SystemClock.currentThreadTimeMillis());
            thread.start();
            // getLooper blocks until the new thread has prepared its looper, so the handler is
            // bound before anything is posted to it.
            CameraHandler videoHandler = new CameraHandler(thread.getLooper());
            videoThreadMap.put(expectVideoTransportChannel, thread);
            videoHandlerMap.put(expectVideoTransportChannel, videoHandler);
        }
        CameraHandler videoHandler = videoHandlerMap.get(expectVideoTransportChannel);
        if (videoHandler != null) {
            // Drops work still queued from a previous run of this channel.
            videoHandler.removeCallbacksAndMessages(null);
        }
        channelShowing.put(expectVideoTransportChannel, true);

        isRunningRecvAudioThread = true;
        if (!hasSendAudioCommand) {
            sendIOCtrl(768, getStartShowAudioContent());
            hasSendAudioCommand = true;
        }
        if (recvAudioThread == null) {
            recvAudioThread = new CameraHandlerThread("CS2Audio-thread");
            recvAudioThread.start();
            recvAudioHandler = new CameraHandler(recvAudioThread.getLooper());
        }

        recvAudioHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 多路出图分控(LKSDK)
     *
     * @param expectAvChannel 期望停止出图通道号
     */
    public void stopLiveShow(int expectAvChannel) {
        // Marks the channel stopped and queues a video stop with the camera index recorded at
        // start (0 if none) plus an audio stop. It also re-arms the one-time audio start, clears
        // pending handler work and quits the channel's HandlerThread.
        TGLog.i(getTag(), "[stopLiveShow] expectAvChannel = " + expectAvChannel);
        int cameraIndex = 0;
        if (channelToCameraIndexMap.containsKey(expectAvChannel)) {
            cameraIndex = channelToCameraIndexMap.get(expectAvChannel);
        }
        channelShowing.put(expectAvChannel, false);
        sendIOCtrl(767, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(expectAvChannel, cameraIndex));
        sendIOCtrl(769, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(getAudioChannel(), 0));
        this.hasSendAudioCommand = false;
        if (videoHandlerMap.containsKey(expectAvChannel)) {
            CameraHandler videoHandler = videoHandlerMap.remove(expectAvChannel);
            videoHandler.removeCallbacksAndMessages(null);
        }
        if (videoThreadMap.containsKey(expectAvChannel)) {
            final CameraHandlerThread thread = videoThreadMap.remove(expectAvChannel);
            if (thread != null) {
                TGLog.i(getTag(), "[stopLiveShow] thread.quitSafely()");
                try {
                    thread.quitSafely();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        isRunningRecvAudioThread = false;
        if (this.recvAudioHandler != null) {
            this.recvAudioHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A channel that was never started, or was last stopped, returns false.
     */
    public boolean isChannelShowing(int videoP2PChannel) {
        return channelShowing.containsKey(videoP2PChannel) && Boolean.TRUE.equals(channelShowing.get(videoP2PChannel));
    }

    /**
     * 开始接收视频
     */
    public void startShow() {
        // Single-stream start. It raises the receive flags, sends leave-setup for a pre-connected
        // low-power device, applies specifyVideoChannel, then queues video start (511) and audio
        // start (768) unless the merged packet already carried them. The merge timeout is
        // cancelled either way, and the video and audio HandlerThreads are created if missing and
        // emptied of old work.
        TGLog.i(getTag(), "startShow");
        TGLog.d(getTag(), "ThreadCS2Video startShow");
        String log = String.format("P2P_LIVE_SHOW_START  p2p:%s uuid:%s recTime:%s", p2pid, uid, DateUtil.getHmss());
        BizLogWrapper.uploadLogN("P2p_live", log);
        TGLog.d(getTag(), log);
        isRunningRecvVideoThread = true;
        isRunningRecvAudioThread = true;


        startShowLeaveSetup();

        // Example: specifyVideoChannel 6 sets avChannel to 6 and also marks the mini-stream loop
        // as running.
        if (specifyVideoChannel != -1) {
            avChannel = specifyVideoChannel;
            if (avChannel == 6) {
                isRunningRecvVideoMiniThread = true;
            }
        }

        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "start-show", avChannel + ", " + cameraIndex);
        TGLog.i(getTag(), "[startShow] avChannel = " + avChannel + " isSendPwdWithLiveShow:" + isSendPwdWithLiveShow);
        TGLog.i(getTag(), "[startShow] cameraIndex = " + cameraIndex);
        // After a merged send the start commands already travelled inside the binary packet, so
        // they are not queued a second time.
        if (!isSendPwdWithLiveShow) {
            sendIOCtrl(511, getStartShowContent());
            sendIOCtrl(768, getStartShowAudioContent());
            startLiveShowTime = System.currentTimeMillis();
            Statistics.INSTANCE.create("client_media_control", "启动实时传输")
                    .deviceId(uid)
                    .ext("摄像头序号=" + cameraIndex + ", 出图指令已发 , 通道号 = " + avChannel)
                    .enqueue();
        }

        TGThreadPool.getMainHandler().removeCallbacks(sendPwdWithLiveShow);
        isSendPwdWithLiveShow = false;

        isPlaybackPause = false;
        // These threads survive stopShow and are nulled only by quitThread, so they are created on
        // the first start after construction or after quitThread.
        if (recvVideoThread == null) {
            recvVideoThread = new CameraHandlerThread("CS2Video-thread");
            recvVideoThread.start();
            recvVideoHandler = new CameraHandler(recvVideoThread.getLooper());
        }

        if (recvAudioThread == null) {
            recvAudioThread = new CameraHandlerThread("CS2Audio-thread");
            recvAudioThread.start();
            recvAudioHandler = new CameraHandler(recvAudioThread.getLooper());
        }
        recvVideoHandler.removeCallbacksAndMessages(null);
        recvAudioHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts another camera index on the current avChannel by queueing only the start command. No
     * thread, flag or handler is touched, so receiving relies on whatever stream threads are
     * already running.
     */
    public void startShowOnSharedChannel(int cameraIndex) {
        sendIOCtrl(511, getStartShowContent(cameraIndex));
        startLiveShowTime = System.currentTimeMillis();
        Statistics.INSTANCE.create("client_media_control", "启动实时传输")
                .deviceId(uid)
                .ext("摄像头序号=" + cameraIndex + ", 出图指令已发 , 通道号 = " + getAvChannel())
                .enqueue();
    }

    /**
     * Reuses the start payload (current avChannel plus the given camera index) with the stop type
     * 767.
     */
    public void stopShowOnSharedChannel(int cameraIndex) {
        sendIOCtrl(767, getStartShowContent(cameraIndex));
        Statistics.INSTANCE.create("client_media_control", "停止实时传输")
                .deviceId(uid)
                .ext("摄像头序号=" + cameraIndex)
                .enqueue();
    }

    /**
     * Payload for single-stream start and stop: the current avChannel with the stored cameraIndex.
     */
    public byte[] getStartShowContent() {
        return AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(this.getAvChannel(), cameraIndex);
    }

    public byte[] getStartShowContent(int cameraIndex) {
        return AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(this.getAvChannel(), cameraIndex);
    }

    /**
     * Audio payloads always pair the receive-audio channel with camera index 0.
     */
    public byte[] getStartShowAudioContent() {
        return AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(this.getAudioChannel(), 0);
    }

    public int getAvChannel() {
        return avChannel;
    }

    /**
     * [南北分控(LSP)] 返回语音对讲收听通道
     */
    public int getAudioChannel() {
        // Stays -1 until assigned; sendStartShowByPwd sets it to 1.
        return chIndexForRecvAudio;
    }

    /**
     * Mirror of startShow. It cancels any merge timeout and its flag, queues video stop (767) and
     * audio stop (769), lowers the receive flags and drops pending handler work, but leaves the
     * HandlerThreads alive for the next startShow.
     */
    public void stopShow() {
        TGLog.i(getTag(), "stopShow");
        isSendPwdWithLiveShow = false;
        if (specifyVideoChannel != -1) {
            avChannel = specifyVideoChannel;
            if (avChannel == 6) {
                isRunningRecvVideoMiniThread = false;
            }
        }
        sendIOCtrl(767, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(getAvChannel(), cameraIndex));
        sendIOCtrl(769, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(getAudioChannel(), 0));
        Statistics.INSTANCE.create("client_media_control", "停止实时传输")
                .ext("摄像头序号=" + cameraIndex)
                .deviceId(uid)
                .enqueue();
        TGThreadPool.getMainHandler().removeCallbacks(sendPwdWithLiveShow);
        isRunningRecvVideoThread = false;
        isRunningRecvAudioThread = false;
        if (recvVideoHandler != null) {
            recvVideoHandler.removeCallbacksAndMessages(null);
        }
        if (recvAudioHandler != null) {
            recvAudioHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Only raises the flag and queues a start for camera index 1 on avChannelMini; unlike
     * startShow it creates no HandlerThread.
     */
    public void startShowMini() {
        TGLog.i(getTag(), "ThreadCS2Video startShowMini");
        isRunningRecvVideoMiniThread = true;
        sendIOCtrl(511, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(getAvChannelMini(), 1));
        startLiveShowTime = System.currentTimeMillis();
        Statistics.INSTANCE.create("client_media_control", "启动实时传输")
                .ext("摄像头序号=" + cameraIndex + ", 出图指令已发 , 通道号 = " + getAvChannelMini())
                .deviceId(uid)
                .enqueue();
    }

    public int getAvChannelMini() {
        return avChannelMini;
    }

    /**
     * The stop is queued before the flag drops. recvVideoMiniHandler is checked because this class
     * never creates it.
     */
    public void stopShowMini() {
        sendIOCtrl(767, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(getAvChannelMini(), 1));
        isRunningRecvVideoMiniThread = false;
        if (recvVideoMiniHandler != null) {
            recvVideoMiniHandler.removeCallbacksAndMessages(null);
        }
    }

    //发送语音
    public int getSendAudioChannel() {
        return chIndexForSendAudio;
    }

    /**
     * 南北分控(LSP)
     */
    public void startSpeaking() {
        // Queues 818, which getCmdInfo names TCI_CMD_START_TALK, on the send-audio channel. The
        // device's error reply for it goes to handleSpeakCmdResultIfNeeded, which may fall back to
        // startSpeakingOld.
        TGLog.i(getTag(), "[startSpeaking] ");
        isRunningSendAudioThread = true;
        sendIOCtrl(818, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(getSendAudioChannel(), 0));
    }

    /**
     * 上一个通道音频调用这里
     */
    public void startSpeakingOld() {
        // Older talk request (848) with the same payload; it is also called automatically when the
        // 818 reply reports error 3.
        TGLog.i(getTag(), "[startSpeakingOld] ");
        isRunningSendAudioThread = true;
        sendIOCtrl(848, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(getSendAudioChannel(), 0));
    }

    /**
     * Copies the raw buffer to the capture assistant when enabled, ignoring any failure there. It
     * then encodes with G711A to half the byte length and hands the result to the abstract sender.
     * Example: 640 input bytes give 320 encoded bytes and datasize 320. A negative send-audio
     * channel is only logged; the data is still passed on.
     */
    public void sendAudioData(byte[] data, int audioFlag) {
        try {
            final MediaCaptureAssistant assistant = MediaCaptureAssistant.INSTANCE;
            if (assistant.getEnabled()) {
                assistant.enqueueSentAudio(data);
            }
        } catch (Throwable ignored) {
        }

        if (getSendAudioChannel() < 0) {
            TGLog.d(getTag(), "sendAudioThread  %d", getSendAudioChannel());
        }

        // Null data stops here, before encoding.
        if (data == null) {
            return;
        }
        int realBufferSize = (data.length / 2);
        byte[] encoudeBuffer = audioPacketG711a(data);
        sendAudioData(encoudeBuffer, realBufferSize, audioFlag);
    }

    public int audioFlag() {
        return 2;
    }

    /**
     * Folds the millisecond clock into an int: the remainder modulo 100,000,000 always fits below
     * Integer.MAX_VALUE and restarts from 0 about every 27.8 hours (100,000 s).
     */
    public int audioTimestamp() {
        return (int) (System.currentTimeMillis() % 100000000);
    }

    public void stopSpeaking() {
        // Queues the speaker stop (849 per getCmdInfo) with an 8-byte zero payload.
        sendIOCtrl(849, new byte[8]);
    }

    /**
     * True only for codec ids 78, 79, 80 and 10; every other id, including 0, counts as not video.
     */
    public boolean isVideoCodec(int codecId) {
        return codecId == 78 || codecId == 80
                || codecId == 79 || codecId == 10;
    }

    /**
     * A session that is CONNECTING, or open but still waiting for the password reply, returns
     * false.
     */
    public boolean isConnected() {
        return connectionState == CONNECTION_STATE_CONNECTED;
    }

    public int connectionState() {
        return connectionState;
    }

    // 从发送队列中取出指令并发送给设备
    public final void sendIOCtrlFromMsgThread() {
        // Sender loop. While its flag is set it sleeps in one-second steps until sessionID is
        // non-negative, then blocks on take and passes each message to the abstract
        // sendIOCtrl(IOCtrlMsg). A negative return is only reported as a statistic and the message
        // is not requeued. Thread start and exit are both reported so thread lifetimes can be
        // traced.
        sendTOCtrlThread = new CameraThread(new Runnable() {
            @Override
            public void run() {
                TGLog.i(getTag(), getTag() + " sendIOCtrlFromMsgThread start ......%s", deviceName);
                Statistics.INSTANCE.create("client_device_connect", "数据线程状态")
                        .deviceId(uid)
                        .ext("发送指令的线程启动了, 线程：" + Thread.currentThread().getId())
                        .enqueue();
                while (isRunningSendIOCtrlThread) {
                    if (sessionID < 0) {
                        SystemClock.sleep(1000L);
                        continue;
                    }
                    synchronized (this) {
                        IOCtrlMsg ioCtrlMsg = null;
                        TGLog.i(getTag(), getTag() + " " + uid + " sendIOCtrlFromMsgThread wait for msg ... " + ioCtrlQueue.size());
                        try {
                            // take() blocks while the queue is empty. An interrupt from quitThread
                            // leaves ioCtrlMsg null, so the loop skips sending and re-tests its
                            // flag.
                            ioCtrlMsg = ioCtrlQueue.take();
                        } catch (InterruptedException e) {
                            try {
                                TGLog.i(getTag(), getTag() + " " + uid + " sendIOCtrlFromMsgThread interrupt ! ioCtrlQueue.size = " + ioCtrlQueue.size());
                            } catch (Throwable e2) {
                                TGLog.i(getTag(), getTag() + " " + uid + " sendIOCtrlFromMsgThread interrupt error 2: " + e2);
                            }
                            e.printStackTrace();
                        }
                        // Messages with a null payload are removed from the queue without being
                        // sent.
                        if (ioCtrlMsg != null && ioCtrlMsg.ioCtrlBuf != null) {
                            try {
                                InstructionsStatistic.sent(uid, ioCtrlMsg.ioType, ioCtrlMsg.ioCtrlBuf);
                            } catch (Throwable ignored) {
                            }
                            int nRet = sendIOCtrl(ioCtrlMsg);
                            if (nRet < 0) {
                                Statistics.INSTANCE.create("client_command", "指令发送异常")
                                        .ext(String.format("0x%04X", ioCtrlMsg.ioType))
                                        .deviceId(uid)
                                        .enqueue();
                            }
                            TGLog.i(getTag(), getTag() + " " + uid + " sendIOCtrlFromMsgThread ioctrlType: %s [%x]  rect:%d SID[%d] size:%d ",
                                    getCmdInfo(ioCtrlMsg), ioCtrlMsg.ioType, nRet, sessionID, ioCtrlMsg.ioCtrlBuf.length);
                            TGLog.i(getTag(), getTag() + " " + uid + " sendIOCtrlFromMsgThread after send: ioCtrlQueue.size = " + ioCtrlQueue.size());
                        }
                    }
                }
                TGLog.i(getTag(), getTag() + " sendIOCtrlFromMsgThread finish ......%s", deviceName);
                Statistics.INSTANCE.create("client_device_connect", "数据线程状态")
                        .deviceId(uid)
                        .ext("发送指令的线程退出了, 线程：" + Thread.currentThread().getId())
                        .enqueue();
            }
        });
        sendTOCtrlThread.setName("sendIOCtrlFromMsgThread");
        CameraThread thread = sendTOCtrlThread;
        if (thread != null) {
            thread.start();
        }
    }

    // 循环接收设备返回的指令
    public final void recvIOCtrlFromDeviceThread() {
        // Receiver loop. It idles while sessionID is negative, otherwise calls
        // recvIOCtrlFromDeviceHandle repeatedly. A negative return ends the thread for good, and
        // only createIOCtrlThread starts another.
        recvTOCtrlThread = new CameraThread(() -> {
            TGLog.i(getTag(), getTag() + " recvIOCtrlFromDeviceThread start ......%s(%s)", deviceName, uid);
            Statistics.INSTANCE.create("client_device_connect", "数据线程状态")
                    .deviceId(uid)
                    .ext("接收指令的线程启动了, 线程：" + Thread.currentThread().getId())
                    .enqueue();
            String tag = getTag() + " " + uid;
            while (isRunningRecvIOCtrlThread) {
                if (sessionID < 0) {
                    TGLog.i(getTag(), tag + " recvIOCtrlFromDeviceThread sleep ......%s(%s)", deviceName, uid);
                    SystemClock.sleep(1000L);
                    continue;
                }
                int ret = recvIOCtrlFromDeviceHandle();
                TGLog.i(getTag(), tag + " recvIOCtrlFromDeviceThread recvIOCtrlFromDeviceHandle ret = " + ret);
                if (ret < 0) {
                    break;
                }
            }
            TGLog.i(getTag(), tag + " recvIOCtrlFromDeviceThread exit ......%s(%s)", deviceName, uid);
            Statistics.INSTANCE.create("client_device_connect", "数据线程状态")
                    .deviceId(uid)
                    .ext("接收指令的线程退出了, 线程：" + Thread.currentThread().getId())
                    .enqueue();
        });
        recvTOCtrlThread.setName("recvIOCtrlFromDeviceThread");
        recvTOCtrlThread.start();
    }


    /**
     * Transport send used by the sender thread; a negative return is recorded as a failed command.
     */
    public abstract int sendIOCtrl(IOCtrlMsg ioCtrlMsg);

    /**
     * Both playback flags go up before the subclass receive method runs, so its loops see them
     * set.
     */
    public void playback_startShow() {
        isRunningRecvAudioThread_P = true;
        isRunningRecvVideoThread_P = true;
        playBackRecvThread();
    }

    public abstract void playBackRecvThread();

    /**
     * 清空p2p缓存
     */
    public void playback_clearBuffer() {
    }

    /**
     * 清空p2p缓存
     */
    public void live_clearBuffer() {
    }

    //结束回放
    public void playback_stopShow(int chIndex) {
        TGLog.d(getTag(), "MediaSync2 playback_stopShow");
        // Only channel 0 lowers the playback flags. Stopping any other chIndex queues its stop and
        // leaves the receive loops running.
        if (chIndex == 0) {
            isRunningRecvAudioThread_P = false;
            isRunningRecvVideoThread_P = false;
        }

        // The second argument, 1, is the value getCmdInfo reads at offset 4 of a 794 payload and
        // labels RECORD_PLAY_STOP.
        byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(avIndex_P,
                1, 0, 0L, chIndex);
        sendIOCtrl(794, ioCtrlBuf);

        Statistics.INSTANCE.create("client_media_control", "停止本地回放")
                .deviceId(uid)
                .enqueue();
        if (playbackVideoHandler != null) {
            playbackVideoHandler.removeCallbacksAndMessages(null);
        }

        if (playbackAudioHandler != null) {
            playbackAudioHandler.removeCallbacksAndMessages(null);
        }
    }

    //结束回放
    public void playback_stopShow() {
        playback_stopShow(0);
    }

    //调节回放倍速
    public void playback_speed(int speed, int chIndex) {
        // Halves the requested speed with a right shift and sends it as the value for action 4,
        // which getCmdInfo labels PLAY_FORWARD. Example: 4 becomes 2, 8 becomes 4, 1 becomes 0,
        // and -4 keeps its sign as -2.
        final int rateFixed = speed >> 1;
        TGLog.i(TAG, "[playback_speed] rate (fixed) = " + rateFixed);
        byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(avIndex_P,
                4, rateFixed, 0L, chIndex);
        sendIOCtrl(794, ioCtrlBuf);
    }

    public void playback_speed(int speed) {
        TGLog.i(TAG, "[playback_speed] rate (fixed) = " + speed);
        playback_speed(speed, 0);
    }

    /**
     * Hook run by the connect task just before startConnect; empty in this class.
     */
    public void sessionForceClose() {
    }

    //获取设备录像列表
    public void playback_GetRecordList(String date) {
        // Expects date in yyyy-MM-dd form so that, with the appended time, it matches the parse
        // pattern. The request then covers that whole day, from 00:00:00 to 23:59:59.
        String strStartTime = String.format("%s 00:00:00", date);
        String strEndTime = String.format("%s 23:59:59", date);
        long startTime = DateUtil.string2Millis(strStartTime, "yyyy-MM-dd HH:mm:ss");
        long endTime = DateUtil.string2Millis(strEndTime, "yyyy-MM-dd HH:mm:ss");
        TGLog.d(getTag(), "playback_GetRecordList " + date);
        byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlExListEventReq.parseContent(startTime,
                endTime, 0, (byte) 0);
        sendIOCtrl(32768, ioCtrlBuf);
    }

    //播放录像
    public void playback_PlayRecord(long time) {
        playback_PlayRecord(time, false, 0);
    }

    /**
     * Clears both the pause and stop guards, then queues action 16 (RECORD_PLAY_START) at the
     * given time. The extend word is read little-endian from four bytes, so singleChannel gives
     * iExtend 2 and otherwise 0.
     */
    public void playback_PlayRecord(long time, boolean singleChannel, int chIndex) {
        isPlaybackPause = false;
        isPlaybackStop = false;
        Log.i(getTag(), "playback_PlayRecord time: " + DateUtil.getStrToTime(time) + " channel:" + chIndex);
        Statistics.INSTANCE.create("client_media_control", "开始本地回放")
                .deviceId(uid)
                .ext("跳转到时间点: " + DateUtil.getStrToTime(time))
                .enqueue();
        byte[] extend = new byte[4];
        extend[3] = 0x00;
        extend[2] = 0x00;
        extend[1] = 0x00;
        if (singleChannel) {
            extend[0] = 0x02;
        } else {
            extend[0] = 0x00;
        }
        int iExtend = Packet.byteArrayToInt_Little(extend);
        byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(avIndex_P,
                16, iExtend, time, chIndex);
        sendIOCtrl(794, ioCtrlBuf);
    }

    //暂停播放录像
    public void playback_Pause() {
        // Flag-only pause: repeated calls return early, and playback_PlayRecord or startShow
        // clears the flag.
        if (isPlaybackPause) {
            return;
        }

        isPlaybackPause = true;
    }

    //停止播放录像
    public void playback_Stop() {
        // The guard makes repeated calls queue only one stop until playback_PlayRecord resets
        // isPlaybackStop; the int overload has no such guard.
        if (isPlaybackStop) {
            return;
        }

        isPlaybackStop = true;
        TGLog.d(getTag(), "playback_Stop");
        playback_Stop(0);
    }

    //停止播放录像
    public void playback_Stop(int chIndex) {
        TGLog.d(getTag(), "playback_Stop channel:" + chIndex);
        byte[] ioCtrlBuf = AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(avIndex_P,
                1, 0, 0L, chIndex);
        sendIOCtrl(794, ioCtrlBuf);
    }

    /**
     * Entry point for every outgoing command: it records a statistic and appends to the unbounded
     * queue, so the offer always succeeds and the call never blocks. Nothing goes out right away.
     * Delivery waits for the sender thread and a non-negative sessionID, and connect, cleanIOCtrl
     * or quitThread may discard the command first.
     */
    public void sendIOCtrl(int ioType, byte[] ioCtrlBuf) {
        TGLog.i(getTag(), "[sendIOCtrl] ioType =  %x", ioType);

        String hex = String.format("0x%04X", ioType);

        Statistics.INSTANCE.create("client_command", "设备指令发送")
                .deviceId(uid)
                .ext(InstructionsStatistic.INSTANCE.translateId(ioType))
                .enqueue();

        synchronized (this) {
            ioCtrlQueue.offer(new IOCtrlMsg(ioType, ioCtrlBuf));
        }
    }

    /**
     * Empties the queue while holding the Camera monitor, the same monitor sendIOCtrl holds while
     * offering.
     */
    public void cleanIOCtrl() {
        TGLog.i(getTag(), "[cleanIOCtrl] ...");
        synchronized (this) {
            if (!ioCtrlQueue.isEmpty()) {
                TGLog.i(getTag(), "[cleanIOCtrl] clear");
                ioCtrlQueue.clear();
            }
        }
    }

    /**
     * Called on the executor thread after the state has become CONNECTING.
     */
    public abstract void startConnect();

    /**
     * Enables lan search and uses the class constant P2p_PWD as the check password; the overload
     * below takes the password as a parameter.
     */
    public void enableLanSearch() {
        enableLanSearch = true;
        checkPwd = Camera.P2p_PWD;
    }

    public void enableLanSearch(final String pwd) {
        enableLanSearch = true;
        checkPwd = pwd;
    }

    /**
     * Also clears deviceBind, so a later enableLanSearch is reported to the device as 1 in
     * sendPwd.
     */
    public void disableLanSearch(final String pwd) {
        enableLanSearch = false;
        checkPwd = pwd;
        setDeviceBind(false);
    }

    //开启Camera线程
    public synchronized void doStartThread() {
        TGLog.i(getTag(), uid + " Cs2Camera sessionID " + sessionID + " connectionState " + connectionState);
        TGLog.i(getTag(), uid + " connectionState = " + connectionState + ", enableLanSearch = " + enableLanSearch);
        // When neither CONNECTING nor CONNECTED, any open session is closed, the resend guard and
        // IO flags are reset, and the connect is handed to the executor. The task checks the state
        // again because an earlier queued task may already have set CONNECTING. If the state is
        // already CONNECTED and a password reply was seen, CONNECTED is only re-announced to
        // listeners; a CONNECTING session is left alone.
        boolean isConnectedOrConnecting = connectionState == Camera.CONNECTION_STATE_CONNECTING
                || connectionState == Camera.CONNECTION_STATE_CONNECTED;
        if (!isConnectedOrConnecting) {
            if (sessionID >= 0) {
                sessionClose();
            }
            reSendPwd = false;
            // Lowering these flags makes running IO threads exit on their next check; nothing here
            // starts them again.
            isRunningSendIOCtrlThread = false;
            isRunningRecvIOCtrlThread = false;
            // A missing or shut-down executor reports DISCONNECTED instead of connecting;
            // initPoolExecutor creates a new executor.
            if (executorService == null || executorService.isShutdown()) {
                // 连接线程池不可用
                TGLog.d(getTag(), "connectionState = CONNECTION_STATE_DISCONNECTED");
                connectionState = CONNECTION_STATE_DISCONNECTED;
                receiveUpdateConnectStates(connectionState);

            } else {
                TGLog.i(getTag(), uid + " [executorService] execute doStartThread");
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "connect", this.getClass().getSimpleName());
                executorService.execute(() -> {

                    boolean state = connectionState == Camera.CONNECTION_STATE_CONNECTING
                            || connectionState == Camera.CONNECTION_STATE_CONNECTED;
                    TGLog.i(getTag(), "[executorService] connectionState = " + connectionState);
                    if (!state) {
                        //开启连接状态
                        connectionState = Camera.CONNECTION_STATE_CONNECTING;
                        receiveUpdateConnectStates(connectionState);
                        sessionForceClose();
                        BizLogWrapper.uploadEventStart(Camera.EVENT_P2P_CONNECT);
                        // Start time used by notifyConnectStatusToConsoleEvent to report how long
                        // the connection took once CONNECTED arrives.
                        connectStartTime = System.currentTimeMillis();
                        startConnect();
                    }
                });
            }


        } else if (connectionState == Camera.CONNECTION_STATE_CONNECTED && isRecvPwd) {
            connectionState = Camera.CONNECTION_STATE_CONNECTED;
            receiveUpdateConnectStates(connectionState);
        }
    }

    /**
     * Single path for state changes: listeners first, then console and statistics reporting, then
     * the MessageCode mapping.
     */
    public void receiveUpdateConnectStates(int state) {
        TGLog.d(getTag(), uid + " receiveUpdateConnectStates state = " + state + ", name = " + deviceName);
        if (internalCameraListener != null) {
            internalCameraListener.receiveUpdateConnectStates(state);
        }
        this.notifyConnectStatusToConsoleEvent(state);
        buildMessageCode(state);
    }

    /**
     * Example: CONNECTED arriving 1,850 ms after connectStartTime is reported as 1850 ms, with an
     * extra prefix for low-power devices. SESSION_TIME_OUT, SESSION_TIME_OUT_FIXED and
     * REQUIRE_DOWNGRADE produce no report, while any other unlisted state, including NONE, is
     * reported with its number.
     */
    public final void notifyConnectStatusToConsoleEvent(int state) {
        if (state == Camera.CONNECTION_STATE_CONNECTED) {
            String low = "";
            if (this.lowPowerDevice) {
                low = "唤醒+";
            }
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "connect-status-success");

            Statistics.INSTANCE.create("client_device_connect", "连接成功建立")
                    .deviceId(uid)
                    .ext(low + "连接+密码校验，耗时 " + (System.currentTimeMillis() - connectStartTime) + " 毫秒")
                    .enqueue();
        } else if (state == Camera.CONNECTION_STATE_CONNECTING) {
            Statistics.INSTANCE.create("client_device_connect", "连接状态更新")
                    .deviceId(uid)
                    .ext("连接中")
                    .enqueue();
        } else if (state == Camera.CONNECTION_STATE_DISCONNECTED) {
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "connect-status-disconnected");
            Statistics.INSTANCE.create("client_device_connect", "连接状态更新")
                    .deviceId(uid)
                    .ext("连接断开")
                    .enqueue();
        } else if (state == Camera.CONNECTION_STATE_CONNECT_FAILED) {
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "connect-status-failed");
            Statistics.INSTANCE.create("client_device_connect", "连接状态更新")
                    .deviceId(uid)
                    .ext("连接失败")
                    .enqueue();

        } else if (state == Camera.CONNECTION_STATE_WRONG_PASSWORD) {

            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "connect-status-other", "密码错误");
            Statistics.INSTANCE.create("client_device_connect", "连接状态更新")
                    .deviceId(uid)
                    .ext("密码错误")
                    .enqueue();

        } else if (state == Camera.CONNECTION_STATE_SESSION_CLOSED_TIMEOUT) {

            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "connect-status-other", "会话超时关闭");
            Statistics.INSTANCE.create("client_device_connect", "连接状态更新")
                    .deviceId(uid)
                    .ext("连接超时")
                    .enqueue();

        } else if (state != Camera.SESSION_TIME_OUT
                && state != CONNECTION_STATE_REQUIRE_DOWNGRADE
                && state != Camera.SESSION_TIME_OUT_FIXED) {

            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "connect-status-other", "" + state);
            Statistics.INSTANCE.create("client_device_connect", "连接状态更新")
                    .deviceId(uid)
                    .ext("其他状态 " + state)
                    .enqueue();
        }
    }

    /**
     * Forwards straight to the listeners, without the per-type handling in
     * recvIOCtrlFromDeviceContentHandle.
     */
    public void receiveIOCtrlData(int type, byte[] data) {
        TGLog.d(getTag(), "receiveUpdateConnectStates type = " + type);

        if (internalCameraListener != null) {
            internalCameraListener.receiveIOCtrlData(type, data);
        }
    }

    /**
     * Adds status, uid, session and address fields to the caller's map, which is modified in
     * place. The same JSON then goes to the log, the console and the end of the connect event that
     * doStartThread started.
     */
    public void uploadP2pConnected(final HashMap<String, String> map) {
        map.put("status", "success");
        map.put("uid", uid);
        map.put("sessionId", String.valueOf(sessionID));
        map.put("myWanIp", myWanIP);
        map.put("remoteIp", remoteIp);
        map.put("p2pMode", mode);
        TGLog.i(getTag(), getTag() + " " + JSON.toJSONString(map));
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "connect-status-success-info", JSON.toJSONString(map));
        BizLogWrapper.uploadEventEnd(EVENT_P2P_CONNECT, JSON.toJSONString(map));
    }

    /**
     * eventId lets the caller close whichever event it started.
     */
    public void uploadP2pFailed(final String eventId, final HashMap<String, String> map) {
        map.put("status", "failed");
        map.put("uid", uid);

        TGLog.i(getTag(), getTag() + " " + JSON.toJSONString(map));
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "connect-status-failed-info", JSON.toJSONString(map));
        BizLogWrapper.uploadEventEnd(eventId, JSON.toJSONString(map));
    }

    /**
     * The first call after doStartThread resends the password. A second call with no reset in
     * between calls disconnectInternal instead.
     */
    public void reSendPwd() {
        if (reSendPwd) {
            disconnectInternal();
        } else {
            sendPwd();
            reSendPwd = true;
        }
    }


    /**
     * Password that sendPwd sends; it must be non-null by then. For low-power devices sendPwd
     * overwrites it with the timestamped digest, so the earlier value is no longer held after the
     * first send.
     */
    public String checkPwd;

    /**
     * Clears isRecvPwd, builds the password request, and either merges it with the stream start or
     * queues it alone as 32770. The device's 32771 answer is handled in
     * recvIOCtrlFromDeviceContentHandle.
     */
    public void sendPwd() {
        String logPwd = String.format("P2P_LIVE_PWD_START  p2p:%s uuid:%s revTime:%s", p2pid, uid, DateUtil.getHmss());
        BizLogWrapper.uploadLogN("P2p_live", logPwd);
        BizLogWrapper.uploadEventStart("p2p_send_pwd");

        isRecvPwd = false;
        int enableLanSearch = 0;
        // Lan search is reported as 1 only when it is enabled and the device is not bound.
        if (this.enableLanSearch && !deviceBind) {
            enableLanSearch = 1;
        }
        byte[] authPsw = checkPwd.getBytes();
        if (lowPowerDevice) {
            // Seconds since the epoch, as text, are joined by a space to the digest
            // MACCrypto.encodeMD5 computes from that text and uid. If the digest throws, checkPwd
            // and authPsw keep their previous values.
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
            try {
                checkPwd = String.format("%s %s", timeStamp, MACCrypto.encodeMD5(timeStamp, uid));
                authPsw = checkPwd.getBytes();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
        }
        // Only the length is logged, never the password.
        TGLog.d(getTag(), " password len %d  lp:%s", checkPwd.length(), JSON.toJSONString(lowPowerDevice));
        byte[] pwd = AVIOCTRLDEFs.SMsgAVIoctrlExPassWordReq.parseContent(authPsw, enableLanSearch);
        // sendPwd
        if (sendPasswordWithLiveStreamingEnabled()) {
            sendStartShowByPwd(pwd);
        } else {
            sendIOCtrl(32770, pwd);
        }

        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "pwd-sent");
        passwordSendTime = System.currentTimeMillis();
        Statistics.INSTANCE.create("client_device_connect", "发送设备密码")
                .deviceId(uid)
                .ext("密码长度：" + checkPwd.length())
                .enqueue();
    }

    /**
     * 启用秒开
     * 密码+实时流(发一个命令，发送实时流ID&&出图)  一起发
     */
    public boolean sendPasswordWithLiveStreamingEnabled() {
        return false;
    }

    /**
     * 发送秒开密码.
     */
    public final void sendStartShowByPwd(byte[] aesPassword) {
        // Builds one binary message of several framed commands, each an 8-byte header plus
        // content, so the password check and stream starts go out as a single send. Streams
        // included are marked in the merge maps so later individual calls for them are skipped
        // once. A 2 s check stops the stream if no startShow follows.
        byte[] passwordMsg;
        byte[] startShowMsg;
        byte[] startShowAudioMsg;
        byte[] streamCtrlReq;
        byte[] channelMsg = null;

        // Forces channel 2 and receive-audio channel 1 so that the framed start payloads below use
        // them.
        this.avChannel = 2; // main stream
        this.chIndexForRecvAudio = 1;
        passwordMsg = sendIOCtrlPaket(new IOCtrlMsg(32770, aesPassword));
        startShowMsg = sendIOCtrlPaket(new IOCtrlMsg(511, getStartShowContent()));
        startLiveShowTime = System.currentTimeMillis();
        passwordSendTime = System.currentTimeMillis();
        channelMergeCameraIndexMap.put(0, true);
        streamMergeCameraIndexMap.put(0, true);
        List<Integer> sendInfo = new ArrayList<>();
        sendInfo.add(getAvChannel());
        // multiChannels selects the extra streams: text containing '-2ch' adds the mini channel,
        // and otherwise the text minus '-composed' must be a channel count.
        if (!TextUtils.isEmpty(multiChannels)) {
            if (multiChannels.contains("-2ch")) {
                byte[] channel = sendIOCtrlPaket(new IOCtrlMsg(511, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(getAvChannelMini(), 1)));
                // Requires the framed start to fit in 16 bytes. A longer packet throws
                // BufferOverflowException, and a shorter one leaves trailing zero bytes in
                // channelMsg.
                channelMsg = ByteBuffer.allocate(16).put(channel).array();
                channelMergeCameraIndexMap.put(6, true);
                sendInfo.add(6);
            } else {
                String channelNum = multiChannels.replace("-composed", "");
                ByteBuffer channelBuffer = null;
                try {
                    // Example: '3-composed' gives 3, and a 64-byte buffer then holds, for camera
                    // indexes 1 and 2, a start on channel 6 plus a stream-control request, 32
                    // bytes per pair. '1' gives an empty buffer, '0' or less leaves channelMsg
                    // null, and a non-numeric count is caught with the same result.
                    int channels = Integer.parseInt(channelNum);
                    if (channels > 0) {
                        channelBuffer = ByteBuffer.allocate(32 * (channels - 1));
                        for (int i = 1; i < channels; i++) {
                            byte[] channel = sendIOCtrlPaket(new IOCtrlMsg(511,
                                    AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(6, i)));
                            streamCtrlReq = setStreamCtrlReqPacket(i);
                            channelBuffer.put(channel);
                            channelBuffer.put(streamCtrlReq);
                            sendInfo.add(i);
                            channelMergeCameraIndexMap.put(i, true);
                            streamMergeCameraIndexMap.put(i, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (channelBuffer != null) {
                    channelMsg = channelBuffer.array();
                }
            }

        }
        Statistics.INSTANCE.create("client_media_control", "启动实时传输")
                .deviceId(uid)
                .ext("摄像头序号=" + cameraIndex + ", 密码校验与出图指令，已合并发出 , 通道号 = " + JSON.toJSONString(sendInfo))
                .enqueue();
        streamCtrlReq = setStreamCtrlReqPacket(0);
        startShowAudioMsg = sendIOCtrlPaket(new IOCtrlMsg(768, getStartShowAudioContent()));
        // The total is summed over the non-null parts so the buffer is sized exactly. The put
        // order below is password, video start, stream control for index 0, extra channels, then
        // audio start.
        int streamLength = 0;
        if (passwordMsg != null) {
            streamLength += passwordMsg.length;
        }
        if (startShowMsg != null) {
            streamLength += startShowMsg.length;
        }
        if (startShowAudioMsg != null) {
            streamLength += startShowAudioMsg.length;
        }
        if (streamCtrlReq != null) {
            streamLength += streamCtrlReq.length;
        }
        if (channelMsg != null) {
            streamLength += channelMsg.length;
        }

        ByteBuffer buffer = ByteBuffer.allocate(streamLength);

        if (passwordMsg != null) {
            buffer.put(passwordMsg);
        }

        if (startShowMsg != null) {
            buffer.put(startShowMsg);
        }
        if (streamCtrlReq != null) {
            buffer.put(streamCtrlReq);
        }
        if (channelMsg != null) {
            buffer.put(channelMsg);
        }
        if (startShowAudioMsg != null) {
            buffer.put(startShowAudioMsg);
        }

        if (buffer != null) {
            sendIOCtrl(IOCtrlMsg.MSG_TYPE_BINARY, buffer.array());
        }
        // The flag and the delayed check are armed after queueing, and the earlier removeCallbacks
        // keeps a single pending check on the main handler.
        isSendPwdWithLiveShow = true;
        TGThreadPool.getMainHandler().removeCallbacks(sendPwdWithLiveShow);
        TGThreadPool.executeDelay(sendPwdWithLiveShow, 2000L);
    }

    /**
     * Frames one command for merging. A binary message passes through unchanged; any other gets
     * the 8-byte header from IOCtrlHeaderMsg followed by its payload. The buffer is sized from
     * ioCtrlBufSize, so ioCtrlBuf must be exactly that long. Example: a 12-byte payload becomes a
     * 20-byte array.
     */
    public byte[] sendIOCtrlPaket(IOCtrlMsg msg) {
        if (msg.ioType == IOCtrlMsg.MSG_TYPE_BINARY) {
            return msg.ioCtrlBuf;
        }
        // 8 字节指令头 + 内容
        ByteBuffer sendBuffer = ByteBuffer.allocate(msg.ioCtrlBufSize + 8);
        byte[] cmd = IOCtrlHeaderMsg.parseContent(msg.ioType, msg.ioCtrlBufSize);
        sendBuffer.put(cmd);
        sendBuffer.put(msg.ioCtrlBuf);
        return sendBuffer.array();
    }

    /**
     * Queues stream control 800 unless the merged packet already sent it for this index. In that
     * case the marker is consumed, so the next call for the same index sends normally.
     */
    public void sendStreamCtrlReq(int streamCtrlIndex, int mode) {
        if (!streamMergeCameraIndexMap.containsKey(streamCtrlIndex)) {
            sendIOCtrl(800, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(streamCtrlIndex,
                    (byte) mode));
        } else {
            streamMergeCameraIndexMap.remove(streamCtrlIndex);
        }
    }

    /**
     * Stream control for the merged packet, always with mode 1.
     */
    public final byte[] setStreamCtrlReqPacket(int streamCtrlIndex) {
        return sendIOCtrlPaket(new IOCtrlMsg(800, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(streamCtrlIndex,
                (byte) (0x0001))));
    }

    @Deprecated
    public void sendPTZCMDShort(int contorl, int channel) {
        // Direction codes become x/y steps of ±5 and ±10, and z stays 0. Example: 4 gives x=-5 and
        // y=10, while 0 or any code above 8 sends all zeros.
        int x = 0;
        int y = 0;
        int z = 0;
        switch (contorl) {
            case 1: {
                y = 10;
            }
            break;
            case 2: {
                y = -10;
            }
            break;
            case 3: {
                x = -5;
            }
            break;
            case 4: {
                y = 10;
                x = -5;
            }
            break;
            case 5: {
                y = -10;
                x = -5;
            }
            break;
            case 6: {
                x = 5;
            }
            break;
            case 7: {
                y = 10;
                x = 5;
            }
            break;
            case 8: {
                y = -10;
                x = 5;
            }
            break;
        }

        TGLog.i(getTag(), "[sendPTZCMDShort] x = " + x + ", y = " + y);
        sendPTZCMDShort(x, y, z, channel);
    }

    @Deprecated
    public void sendPTZCMDShort(int x, int y, int z, int channel) {

        byte[] ptzCmdBuf = AVIOCTRLDEFs.SMsgAVIoctrlPtzShortCmd.parseContent(x, y, z, channel);
        sendIOCtrl(4096, ptzCmdBuf);
    }

    @Deprecated
    public void sendPTZCMD(int control, int ch, byte point) {
        // control and ch are cut to a byte, so values above 127 wrap negative (200 becomes -56);
        // speed, limit and aux are always 0.
        byte contr = (byte) control;
        byte speed = 0x00;
        byte limit = 0x00;
        byte aux = 0x00;
        byte channel = (byte) ch;
        byte[] ptzCmdBuf = AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(contr, speed, point, limit, aux, channel);
        sendIOCtrl(4097, ptzCmdBuf);
    }

    @Deprecated
    public void sendPTZCMD(int control, int ch) {
        byte contr = (byte) control;
        byte speed = 0x00;
        byte point = 0x00;
        byte limit = 0x00;
        byte aux = 0x00;
        byte channel = (byte) ch;
        byte[] ptzCmdBuf = AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(contr, speed, point, limit, aux, channel);
        sendIOCtrl(4097, ptzCmdBuf);
    }

    @Deprecated
    public void get2LensesCapZoomCMD() {
        byte[] endBuffer = new byte[8];
        sendIOCtrl(1106, endBuffer);
    }

    @Deprecated
    public void getWatchPosCMD() {
        byte[] endBuffer = new byte[8];
        sendIOCtrl(1112, endBuffer);
    }

    @Deprecated
    public void getZoomOr2LensesCMD() {
        getZoomOr2LensesCMD(0);
    }

    @Deprecated
    public void getZoomOr2LensesCMD(int mode) {
        byte[] sByte = Packet.intToByteArray_Little(mode);
        byte[] endBuffer = new byte[4];
        System.arraycopy(sByte, 0, endBuffer, 0, 4);
        sendIOCtrl(1034, endBuffer);
    }

    @Deprecated
    public void set2LensesCmd(float value) {
        byte[] endBuffer = AVIOCTRLDEFs.Tcis_SetPtzPosReq.parseContent(-1.0F, -1.0F,
                value, 0, 1);
        sendIOCtrl(1032, endBuffer);
    }

    @Deprecated
    public void getPrimaryViewCmd() {
        byte[] endBuffer = new byte[1];
        sendIOCtrl(1088, endBuffer);
    }

    @Deprecated
    public void setPrimaryViewCmd(int mode) {
        byte[] endBuffer = AVIOCTRLDEFs.Tcis_SetPrimaryView.parseContent(mode);
        sendIOCtrl(1086, endBuffer);
    }

    @Deprecated
    public void setCloseCMD(int status) {
        byte[] cmdBuff = AVIOCTRLDEFs.Tcis_SetCameraStatus.parseContent(status);
        sendIOCtrl(1044, cmdBuff);
    }


    /**
     * 获取电池电量
     */
    @Deprecated
    public void getBatteryStatusCMD() {
        byte[] endBuffer = new byte[1];
        sendIOCtrl(1062, endBuffer);
    }

    /**
     * 获取信号强度
     */
    @Deprecated
    public void getSignalLevelCMD() {
        byte[] endBuffer = new byte[1];
        sendIOCtrl(1064, endBuffer);
    }

    /**
     * 设置指示灯状态
     */
    @Deprecated
    public void setLedStatusCMD(int status) {
        byte[] cmdBuff = AVIOCTRLDEFs.Tcis_SetCameraStatus.parseContent(status);
        sendIOCtrl(1058, cmdBuff);
    }

    @Deprecated
    public void setAlarmLightStateCMD(int status) {
        byte[] cmdBuff = AVIOCTRLDEFs.Tcis_AlarmLightState.parseContent(status);
        sendIOCtrl(1090, cmdBuff);
    }

    @Deprecated
    public void setMicrophoneCMD(int status) {
        byte[] cmdBuff = AVIOCTRLDEFs.Tcis_SetMicroPhoneReq.parseContent(status);
        sendIOCtrl(32820, cmdBuff);
    }

    @Deprecated
    public void setDoorBellCallAnswer(int status) {
        TGLog.i(getTag(), "[setDoorBellCallAnswer] " + status);
        byte[] cmdBuff = AVIOCTRLDEFs.Tcis_AnswerToCall.parseContent(status);
        sendIOCtrl(1104, cmdBuff);
    }

    @Deprecated
    public void setLeaveSetupCMD() {
        // Payload is a single zero byte. Queueing leave-setup also cancels the pending automatic
        // leave-setup, so it is not sent twice.
        byte[] cmdBuff = new byte[1];
        sendIOCtrl(822, cmdBuff);
        removeDeviceLeavfEnterRunnable();
    }

    @Deprecated
    public void setEnterSetupCMD() {
        byte[] cmdBuff = new byte[1];
        sendIOCtrl(824, cmdBuff);
        removeDeviceLeavfEnterRunnable();
    }

    /**
     * removeCallbacks matches only the runnable instance held in lowPowDeviceLeavfEnterRunnable.
     */
    public final void removeDeviceLeavfEnterRunnable() {
        TGThreadPool.getMainHandler().removeCallbacks(lowPowDeviceLeavfEnterRunnable);
    }

    /**
     * Does nothing unless the device is low-power and pre-connected.
     */
    public void startShowLeaveSetup() {
        boolean sendPacket = lowPowerDevice && isPreConnect();
        if (sendPacket) {
            setLeaveSetupCMD();
        }
    }

    /**
     * After a password pass on a pre-connected low-power device, queues enter-setup and schedules
     * leave-setup 60,000 ms later on the main handler. A stream start before then sends
     * leave-setup at once and cancels the timer.
     */
    public void setLowPowDevicePreconnect() {
        boolean sendPacket = lowPowerDevice && isPreConnect();
        if (sendPacket) {
            TGLog.i(getTag(), getTag() + " lowPower Device preconnect send ENTER_SETUP  ");
            sendIOCtrl(824, new byte[1]);
            removeDeviceLeavfEnterRunnable();
            TGThreadPool.getMainHandler().postDelayed(lowPowDeviceLeavfEnterRunnable, 60 * 1000L);
        }
    }

    /**
     * 接收netCmd命令，并处理
     */
    public void recvIOCtrlFromDeviceContentHandle(int ioCtrlType, byte[] readBuffers) {
        TGLog.i(getTag(), getTag() + " uuid:%s [recvIOCtrlFromDeviceContentHandle] ioCtrlType = %x isRunningRecvIOCtrlThread:" + isRunningRecvIOCtrlThread, uid, ioCtrlType);
        InstructionsStatistic.INSTANCE.receive(uid, ioCtrlType, readBuffers);
        // Replies are dropped when the buffer is null or the receive flag is down, so nothing is
        // dispatched after quitThread.
        boolean isContinue = (readBuffers != null && isRunningRecvIOCtrlThread);
        if (!isContinue) {
            TGLog.i(getTag(), getTag() + " [recvIOCtrlFromDeviceContentHandle] ioCtrlType = %x  buffer null", ioCtrlType);
            return;
        }
        // Type 1 replies pass through the talk handler first and then also reach the listeners
        // through the final else.
        handleSpeakCmdResultIfNeeded(ioCtrlType, readBuffers);
        if (ioCtrlType == 32771) {
            HashMap<String, String> map = new HashMap<>();
            map.put("uuid", uid);
            BizLogWrapper.uploadEventEnd("p2p_send_pwd", map);
            isRecvPwd = true;
            // The result is read with Packet.byteArrayToInt_Little from offset 0. 0 means
            // accepted; any other value is treated as a wrong password.
            int result = Packet.byteArrayToInt_Little(readBuffers, 0);
            TGLog.i(getTag(), uid + " [recvIOCtrlFromDeviceContentHandle] IOTYPE_USEREX_IPCAM_PASSWORD_RESP result = " + result);
            if (result == 0) {
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "pwd-pass");
                Statistics.INSTANCE.create("client_device_connect", "设备密码响应")
                        .deviceId(uid)
                        .ext("通过，密码校验耗时：" + (System.currentTimeMillis() - passwordSendTime) + "毫秒")
                        .enqueue();
                TGLog.i(getTag(), getTag() + " PASSWORD Check Pass " + uid);
                //设置连接状态
                connectionState = CONNECTION_STATE_CONNECTED;
                receiveUpdateConnectStates(connectionState);
                // Runs after CONNECTED is announced, so listeners see the connection before
                // enter-setup is queued.
                setLowPowDevicePreconnect();
            } else {
                ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "pwd-error");
                Statistics.INSTANCE.create("client_device_connect", "设备密码响应")
                        .deviceId(uid)
                        .ext("错误，密码校验耗时：" + (System.currentTimeMillis() - passwordSendTime) + "毫秒")
                        .enqueue();
                TGLog.i(getTag(), getTag() + " CONNECTION_STATE_WRONG_PASSWORD ");
                String logWrongPwd = String.format("uuid: %s Cs2Camera CONNECTION_STATE_WRONG_PASSWORD ", uid);
                BizLogWrapper.uploadLogN("p2p_connect", logWrongPwd);
                //设置连接状态
                connectionState = CONNECTION_STATE_WRONG_PASSWORD;
                receiveUpdateConnectStates(connectionState);
                TGLog.d(getTag(), String.format("打开设备：%s p2p:%s CONNECTION_STATE_WRONG_PASSWORD", deviceName, p2pid));
            }
        } else if (ioCtrlType == 795) {
            // playbackControl is empty in this class, so 795 replies do nothing unless it is
            // overridden.
            playbackControl(ioCtrlType, readBuffers);
        } else if (ioCtrlType == 2) {
            TGLog.i(getTag(), "[onCustomExtendedData cmd ] data length: " + readBuffers.length);
            if (onCustomExtendedDataCallback != null) {
                // Type 2 bypasses the listeners entirely; when no callback is set the data is
                // dropped.
                onCustomExtendedDataCallback.onCommandExtendedData(ioCtrlType, readBuffers);
            } else {
                TGLog.i(getTag(), "[onCustomExtendedData cmd ] onCustomExtendedDataCallback is null");
            }
        } else {
            if (internalCameraListener != null) {
                internalCameraListener.receiveIOCtrlData(ioCtrlType, readBuffers);
            }

        }
    }

    /**
     * Decodes a type-1 error reply and reacts only when it concerns command 818. err 0 reports
     * success; err 3 retries with the older 848 request and reports success without waiting for
     * its reply; err 7 reports not allowed. Any other error produces no callback.
     */
    public final void handleSpeakCmdResultIfNeeded(int ioCtrlType, final byte[] readBuffers) {
        if (ioCtrlType != 1) return;

        AVIOCTRLDEFs.Tcis_ErrorResp re = new AVIOCTRLDEFs.Tcis_ErrorResp(readBuffers);
        TGLog.i(getTag(), "[handleSpeakCmdResultIfNeeded] TCI_CMD_ERROR_RESP cmd = %x", re.cmd);
        TGLog.i(getTag(), "[handleSpeakCmdResultIfNeeded] TCI_CMD_ERROR_RESP error = %d", re.err);

        if (re.cmd != 818) {
            return;
        }

        if (re.err == 0) {
            if (onSpeakCommandCallback != null) {
                onSpeakCommandCallback.onSuccess();
            }
        }

        if (re.err == 3) {
            // 兼容旧版本通道
            startSpeakingOld();
            if (onSpeakCommandCallback != null) {
                onSpeakCommandCallback.onSuccess();
            }
        }

        if (re.err == 7) {
            if (onSpeakCommandCallback != null) {
                onSpeakCommandCallback.onNotAllowed();
            }
        }
    }


    public void playbackControl(int ioCtrlType, byte[] readBuffers) {

    }


    /**
     * A null listener is ignored and a stack trace is logged to show the caller. A listener
     * already present is not added again, so one unregister removes it.
     */
    public void registerICameraListener(OnICameraListener onICameraListener) {
        final String info = "[" + deviceName + "|" + uid + "]";
        if (onICameraListener == null) {
            TGLog.i(getTag(), info + "[registerICameraListener] ignore null value " + Log.getStackTraceString(new Throwable()));
            return;
        }

        if (!onICameraListenerList.contains(onICameraListener)) {
            onICameraListenerList.add(onICameraListener);
            TGLog.i(getTag(), info + "[registerICameraListener] add listener = " + onICameraListener);
        } else {
            TGLog.i(getTag(), info + "[registerICameraListener]  listener is exists " + onICameraListener);
        }
    }

    /**
     * Removing the last listener does not disconnect; the next disconnect call does.
     */
    public void unregisterICameraListener(OnICameraListener onICameraListener) {
        final String info = "[" + deviceName + "|" + uid + "]";
        if (onICameraListener == null) {
            TGLog.i(getTag(), info + "[un-registerICameraListener] ignore null value " + Log.getStackTraceString(new Throwable()));
            return;
        }

        if (onICameraListenerList.contains(onICameraListener)) {
            TGLog.i(getTag(), info + "[un-registerICameraListener] remove listener = " + onICameraListener);
            onICameraListenerList.remove(onICameraListener);
            if (onICameraListenerList.size() == 0) {
                TGLog.i(getTag(), info + "[un-registerICameraListener] all clean, no more listener !");
            } else {
                TGLog.i(getTag(), info + "[un-registerICameraListener] still has listener:");
                for (OnICameraListener l : onICameraListenerList) {
                    TGLog.i(getTag(), info + "[un-registerICameraListener]       |___ " + l);
                }
            }

        } else {
            TGLog.i(getTag(), info + "[un-registerICameraListener] listener not exists " + onICameraListener);
        }
    }

    public void registerCameraAVListener(OnICameraAVListener cameraAVListener) {
        this.cameraAVListener = cameraAVListener;
        TGLog.i(getTag(), getTag() + " registerCameraAVListener");
    }

    /**
     * Clears the current listener whatever argument is passed.
     */
    public void unregisterCameraAVListener(OnICameraAVListener cameraAVListener) {
        this.cameraAVListener = null;
        TGLog.i(getTag(), getTag() + " unregisterCameraAVListener");
    }

    public void setPlaybackListener(OnICameraPlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void setRecordListener(OnICameraRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public float getMaxAmplitude() {
        return this.maxAmplitude;
    }

    /**
     * The output is half the input length, so with an odd length the last byte is not encoded. A
     * new G711A instance is created on every call.
     */
    public byte[] audioPacketG711a(byte[] recordData) {
        int REAL_BUFFER_SIZE = (recordData.length / 2);
        byte[] encoudeBuffer = new byte[REAL_BUFFER_SIZE];
        G711A mG711 = new G711A();
        mG711.encode(recordData, 0, REAL_BUFFER_SIZE * 2, encoudeBuffer);

        return encoudeBuffer;
    }

    /**
     * Non-negative values come back as plain numbers, negatives as name[code]. Example: -6 gives
     * the device-not-online name followed by [-6], while an unlisted negative such as -14 gives
     * just '[-14]'.
     */
    public String getP2pStatus(int status) {
        if (status >= 0) {
            return String.valueOf(status);
        } else {
            String name = "";
            switch (status) {
                case -20:
                    name = "ERROR_PPCS_SESSION_CLOSED_INSUFFICIENT_MEMORY";
                    break;
                case -19:
                    name = "ERROR_PPCS_USER_CONNECT_BREAK";
                    break;
                case -17:
                    name = "ERROR_PPCS_MAX_SESSION";
                    break;
                case -16:
                    name = "ERROR_PPCS_USER_LISTEN_BREAK";
                    break;
                case -15:
                    name = "ERROR_PPCS_REMOTE_SITE_BUFFER_FULL";
                    break;
                case -13:
                    name = "ERROR_PPCS_SESSION_CLOSED_TIMEOUT";
                    break;
                case -12:
                    name = "ERROR_PPCS_SESSION_CLOSED_REMOTE";
                    break;
                case -11:
                    name = "ERROR_PPCS_INVALID_SESSION_HANDLE";
                    break;
                case -10:
                    name = "ERROR_PPCS_NO_RELAY_SERVER_AVAILABLE";
                    break;
                case -9:
                    name = "ERROR_PPCS_ID_OUT_OF_DATE";
                    break;
                case -8:
                    name = "ERROR_PPCS_INVALID_PREFIX";
                    break;
                case -7:
                    name = "ERROR_PPCS_FAIL_TO_RESOLVE_NAME";
                    break;
                case -6:
                    name = "ERROR_PPCS_DEVICE_NOT_ONLINE";
                    break;
                case -5:
                    name = "ERROR_PPCS_INVALID_PARAMETER";
                    break;
                case -4:
                    name = "ERROR_PPCS_INVALID_ID";
                    break;
                case -3:
                    name = "ERROR_PPCS_TIME_OUT";
                    break;
                case -2:
                    name = "ERROR_PPCS_ALREADY_INITIALIZED";
                    break;
                case -1:
                    name = "ERROR_PPCS_NOT_INITIALIZED";
                    break;
            }

            return String.format("%s[%d]", name, status);
        }

    }

    /**
     * For playback control (794), reads an int at byte offset 4 of the payload and appends the
     * matching action name; an unlisted value appends an empty tag.
     */
    public String getCmdInfo(IOCtrlMsg model) {
        String info = getCmdInfo(model.ioType);
        if (model.ioType == 794) {
            byte[] buffer = model.ioCtrlBuf;
            if (buffer != null && buffer.length > 0) {
                int id = Packet.byteArrayToInt_Little(buffer, 4);
                String tag = "";
                if (id == 16) {
                    tag = "RECORD_PLAY_START";
                } else if (id == 1) {
                    tag = "RECORD_PLAY_STOP";
                } else if (id == 0) {
                    tag = "RECORD_PLAY_PAUSE";
                } else if (id == 8) {
                    tag = "PLAY_RESUME";
                } else if (id == 4) {
                    tag = "PLAY_FORWARD";
                }

                info = String.format("%s %s ", info, tag);
            }
        }

        return info;
    }

    /**
     * Log-only lookup from command code to name; unknown codes return 'Unknow!'. Some names carry
     * a leading or trailing space, which shows up in log lines.
     */
    public String getCmdInfo(int code) {
        switch (code) {
            case 255:
                return "IOTYPE_INNER_SND_DATA_DELAY";
            case 511:
                return "IOTYPE_USER_IPCAM_START";
            case 512:
                return "IOTYPE_USER_IPCAM_SEND_META_START";
            case 513:
                return "IOTYPE_USER_IPCAM_SEND_META_STOP";
            case 528:
                return "IOTYPE_USER_IPCAM_PUSH_STREAMING_START";
            case 529:
                return "IOTYPE_USER_IPCAM_PUSH_STREAMING_START_RESP";
            case 530:
                return "IOTYPE_USER_IPCAM_PUSH_STREAMING_FINISH";
            case 531:
                return "IOTYPE_USER_IPCAM_PUSH_STREAMING_FINISH_RESP";
            case 532:
                return "IOTYPE_USER_IPCAM_PUSH_STREAMING_CLOSE";
            case 767:
                return "IOTYPE_USER_IPCAM_STOP";
            case 768:
                return "IOTYPE_USER_IPCAM_AUDIOSTART";
            case 769:
                return "IOTYPE_USER_IPCAM_AUDIOSTOP";
            case 784:
                return "IOTYPE_USER_IPCAM_SETRECORD_REQ";
            case 785:
                return "IOTYPE_USER_IPCAM_SETRECORD_RESP";
            case 786:
                return "IOTYPE_USER_IPCAM_GETRECORD_REQ";
            case 787:
                return "IOTYPE_USER_IPCAM_GETRECORD_RESP";
            case 788:
                return "IOTYPE_USER_IPCAM_SETRCD_DURATION_REQ";
            case 789:
                return "IOTYPE_USER_IPCAM_SETRCD_DURATION_RESP";
            case 790:
                return "IOTYPE_USER_IPCAM_GETRCD_DURATION_REQ";
            case 791:
                return "IOTYPE_USER_IPCAM_GETRCD_DURATION_RESP";
            case 792:
                return "IOTYPE_USER_IPCAM_LISTEVENT_REQ";
            case 793:
                return "IOTYPE_USER_IPCAM_LISTEVENT_RESP";
            case 794:
                return "IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL";
            case 795:
                return "IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP";
            case 800:
                return "IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ";
            case 801:
                return "IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP";
            case 802:
                return "IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ";
            case 803:
                return "IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP";
            case 804:
                return "IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ";
            case 805:
                return "IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP";
            case 806:
                return "IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ";
            case 807:
                return "IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP";
            case 808:
                return "TCI_CMD_SET_DEFENCE_REQ";
            case 809:
                return "TCI_CMD_SET_DEFENCE_RESP";
            case 810:
                return "TCI_CMD_GET_DEFENCE_REQ";
            case 811:
                return "TCI_CMD_GET_DEFENCE_REQ";
            case 815:
                return "TCI_CMD_GET_AI_RESP";
            case 816:
                return "IOTYPE_USER_IPCAM_DEVINFO_REQ";
            case 817:
                return "IOTYPE_USER_IPCAM_DEVINFO_RESP";
            case 818:
                return "TCI_CMD_START_TALK";
            case 819:
                return "IOTYPE_USER_IPCAM_SETPASSWORD_RESP";
            case 822:
                return "TCI_CMD_LEAVE_SETUP";
            case 824:
                return "TCI_CMD_ENTER_SETUP";
            case 826:
                return "TCI_CMD_SET_MDAREA_STATE";
            case 828:
                return "TCI_CMD_GET_MDAREA_STATE";
            case 832:
                return "IOTYPE_USER_IPCAM_LISTWIFIAP_REQ";
            case 833:
                return "IOTYPE_USER_IPCAM_LISTWIFIAP_RESP";
            case 834:
                return "IOTYPE_USER_IPCAM_SETWIFI_REQ";
            case 835:
                return "IOTYPE_USER_IPCAM_SETWIFI_RESP";
            case 836:
                return "IOTYPE_USER_IPCAM_GETWIFI_REQ";
            case 837:
                return "IOTYPE_USER_IPCAM_GETWIFI_RESP";
            case 838:
                return "IOTYPE_USER_IPCAM_SETWIFI_REQ_2";
            case 839:
                return "IOTYPE_USER_IPCAM_GETWIFI_RESP_2";
            case 848:
                return "IOTYPE_USER_IPCAM_SPEAKERSTART";
            case 849:
                return "IOTYPE_USER_IPCAM_SPEAKERSTOP";
            case 864:
                return "IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ";
            case 865:
                return "IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP";
            case 866:
                return "IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ";
            case 867:
                return "IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP";
            case 880:
                return "IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ";
            case 881:
                return "IOTYPE_USER_IPCAM_SET_VIDEOMODE_RESP";
            case 882:
                return "IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ";
            case 883:
                return "IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP";
            case 896:
                return "IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ";
            case 897:
                return "IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP";
            case 912:
                return "IOTYPE_USER_IPCAM_GET_FLOWINFO_REQ";
            case 913:
                return "IOTYPE_USER_IPCAM_GET_FLOWINFO_RESP";
            case 914:
                return "IOTYPE_USER_IPCAM_CURRENT_FLOWINFO";
            case 928:
                return "IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ";
            case 929:
                return "IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP";
            case 944:
                return "IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ";
            case 945:
                return "IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP";
            case 1024:
                return "IOTYPE_USER_IPCAM_GET_EVENTCONFIG_REQ";
            case 1025:
                return "IOTYPE_USER_IPCAM_GET_EVENTCONFIG_RESP";
            case 1026:
                return "IOTYPE_USER_IPCAM_SET_EVENTCONFIG_REQ";
            case 1027:
                return "IOTYPE_USER_IPCAM_SET_EVENTCONFIG_RESP";
            case 1061:
                return "TCI_CMD_GET_LED_STATUS_RESP";
            case 1062:
                return "TCI_CMD_GET_BATTERY_STATUS_RESP";
            case 1063:
                return "TCI_CMD_GET_BATTERY_STATUS_REQ";
            case 1068:
                return "TCI_CMD_GET_MAX_AWAKE_TIME_REQ";
            case 1069:
                return "TCI_CMD_GET_MAX_AWAKE_TIME_RESP";
            case 4096:
                return "IOTYPE_USER_IPCAM_PTZ_SHORT_COMMAND";
            case 4097:
                return "IOTYPE_USER_IPCAM_PTZ_COMMAND";
            case 4098:
                return "IOTYPE_USER_IPCAM_RECEIVE_FIRST_IFRAME";
            case 8191:
                return "IOTYPE_USER_IPCAM_EVENT_REPORT";
            case 32768:
                return "IOTYPE_USEREX_IPCAM_LISTEVENT_REQ";
            case 32769:
                return "IOTYPE_USEREX_IPCAM_LISTEVENT_RESP";
            case 32770:
                return "IOTYPE_USEREX_IPCAM_CHECK_PASSWORD_REQ";
            case 32771:
                return "IOTYPE_USEREX_IPCAM_CHECK_PASSWORD_RESP";
            case 32784:
                return "IOTYPE_USEREX_IPCAM_DEV_REBOOT_REQ ";
            case 32785:
                return "IOTYPE_USEREX_IPCAM_DEV_REBOOT_RESP";
            case 32786:
                return "IOTYPE_USEREX_IPCAM_GET_DOUBLELIGHT_REQ";
            case 32787:
                return "IOTYPE_USEREX_IPCAM_GET_DOUBLELIGHT_RESP";
            case 32788:
                return "IOTYPE_USEREX_IPCAM_SET_DOUBLELIGHT_REQ";
            case 32789:
                return "IOTYPE_USEREX_IPCAM_SET_DOUBLELIGHT_RESP ";
            case 32790:
                return "IOTYPE_USEREX_IPCAM_GET_DAYNIGHT_REQ ";
            case 32791:
                return "IOTYPE_USEREX_IPCAM_GET_DAYNIGHT_RESP";
            case 32792:
                return " IOTYPE_USEREX_IPCAM_SET_DAYNIGHT_REQ";
            case 32793:
                return " IOTYPE_USEREX_IPCAM_SET_DAYNIGHT_RESP";
            case 32800:
                return " IOTYPE_USEREX_IPCAM_GET_MOTION_TRACKER_REQ";
            case 32801:
                return " IOTYPE_USEREX_IPCAM_GET_MOTION_TRACKER_RESP";
            case 32802:
                return " IOTYPE_USEREX_IPCAM_SET_MOTION_TRACKER_REQ";
            case 32803:
                return " IOTYPE_USEREX_IPCAM_SET_MOTION_TRACKER_RESP";
            case 32804:
                return " IOTYPE_USEREX_IPCAM_GET_FEATURE_REQ";
            case 32805:
                return " IOTYPE_USEREX_IPCAM_GET_FEATURE_RESP";

        }

        return "Unknow!";
    }

    /**
     * Callback type that this class only stores, through setOnFrameType3ArriveCallback.
     */
    public interface OnFrameType3ArriveCallback {
        void onArrive(int frameType);
    }

    //===========================Class===========================
    public class CameraThread extends Thread implements Serializable {

        /**
         * Being a non-static inner class, each instance keeps a reference to its Camera.
         */
        public CameraThread(Runnable target) {
            super(target);
        }
    }

    /**
     * HandlerThread used for every stream worker; as an inner class it also references its owning
     * Camera.
     */
    public class CameraHandlerThread extends HandlerThread implements Serializable {

        public CameraHandlerThread(String name) {
            super(name);
        }

        public CameraHandlerThread(String name, int priority) {
            super(name, priority);
        }
    }

    /**
     * Handler bound to a CameraHandlerThread's looper. This class posts nothing to it and only
     * clears its queue on start and stop.
     */
    public class CameraHandler extends Handler implements Serializable {

        public CameraHandler(Looper looper) {
            super(looper);
        }
    }


}
