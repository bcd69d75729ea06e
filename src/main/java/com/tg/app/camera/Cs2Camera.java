/*
 * Manages a camera connection over the PPCS peer-to-peer API: one-time library setup, opening a
 * session, sending control messages and talk-back audio/video, and reading raw channel data.
 * startConnect picks a connect-mode byte from the device attributes or type, may first wake a
 * low-power device through TCP state servers, opens the session, and for low-power devices races a
 * second session against the first. The session handle sessionID and the spare handle secondSID
 * are shared between the connect path, the wake-up threads and the readers. readPPCS is the common
 * read primitive; it also turns read errors into connection-state updates and session teardown.
 */
package com.tg.app.camera;

import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_NetInfo;
import com.p2p.pppp_api.st_PPCS_Session;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.FileUtil;
import com.brirolin.base.toolkit.NotProguard;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.camera.base.tookit.ConsoleEvents;
import com.brirolin.core.camera.base.tookit.PeerServerLogging;
import com.brirolin.core.camera.base.tookit.PpcsStatusMapping;
import com.brirolin.core.camera.base.tookit.PpcsStatusMappingCN;
import com.brirolin.iot.core.data.statistics.Statistics;
import com.tg.app.util.BizLogWrapper;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGLog;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.AVFrames;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera whose transport is the PPCS library; sessionID below 0 means no open session, and a
 * negative value may also hold the last connect error code.
 */
@NotProguard
public class Cs2Camera extends P2pCamera implements Serializable {

    /**
     * Doubles as the tag from getTag, so logs from this class and its parent share it.
     */
    private static final String TAG = "CameraLog#Cs2";
    private static final String P2pCs2InitStr = "EEGDFHBIKAJNGBJNEMGNFPECHPNFHGNMGCFEBOCGAAJHLNKJDJAPCEPMGHLGJBLNAJMOKCDKONMDBJCCJHMD";
    /**
     * Shared by all instances, so the library is initialised by the first constructor to succeed
     * and skipped by later ones.
     */
    private static boolean initOK = false;
    /**
     * Passed to the library as SessAliveSec and MaxNumSess in the init JSON.
     */
    static final int DEFAULT_SESSALIVESEC = 8;
    static final int DEFAULT_MAXNUMSESS = 128;
    /**
     * Comma-separated list of server URIs with host and port; used for PeerServerLogging and as
     * the targets in listenOnLowPowerSimDeviceWakeUp.
     */
    private String p2p_state_server;
    private PeerServerLogging peerServerLogging;

    /**
     * Uses fixed p2p id, name and check password values, then initialises the library only if no
     * earlier attempt succeeded.
     */
    public Cs2Camera(String uid) {
        super(uid, "BRIROLIN-000500-CYEEJ", "icam365", "12345");
        if (!initOK) {
            initIOTC();
        }
    }

    public Cs2Camera(String uid, String p2pid, String deviceName, String checkPwd) {
        super(uid, p2pid, deviceName, checkPwd);
        if (!initOK) {
            initIOTC();
        }
    }

    public void setP2pStateServer(String p2p_state_server) {
        this.p2p_state_server = p2p_state_server;
    }

    /**
     * Builds the JSON init config and hands it to PPCS_Initialize; if building the JSON fails, the
     * trimmed raw init string is passed instead.
     */
    public static void initIOTC() {
        String initString = P2pCs2InitStr.trim();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("InitString", P2pCs2InitStr);
            jsonObject.put("SessAliveSec", DEFAULT_SESSALIVESEC);
            jsonObject.put("MaxNumSess", DEFAULT_MAXNUMSESS);
            String logFile = FileUtil.getExternalCacheFilePath("ppcs_" + DateUtil.getTodayDate() + ".log");
            // The API log file is added only when debug logging and PPCSLogEnable are both on and
            // a cache path was found.
            boolean logEnable = TGLog.isDebug() && PPCSLogEnable;
            if (!TextUtils.isEmpty(logFile) && logEnable) {
                jsonObject.put("APILogFile", logFile);
            }
            // Serialising the path can escape slashes as "\/", so they are turned back into plain
            // "/" before the string reaches the library.
            initString = jsonObject.toString().trim().replace("\\/", "/");
        } catch (JSONException e) {
            TGLog.e(TAG, "initIOTC JSONException ");
        }
        try {
            int ret = PPCS_APIs.PPCS_Initialize(initString.getBytes());
            // A return of -2 is accepted as well as 0, so a repeated initialise still sets initOK.
            if (0 == ret || -2 == ret) {
                initOK = true;
                TGLog.i(TAG, "initIOTC success ");
            } else {
                TGLog.e(TAG, "initIOTC failed ret = " + ret);
            }
        } catch (Exception e) {
            TGLog.e(TAG, "initIOTC JSONException ");
        }
    }

    public static void uninitIOTC() {
        PPCS_APIs.PPCS_DeInitialize();
    }


    /**
     * Connect-mode bytes passed as bEnableLanSearch to PPCS_Connect; several share a value
     * (SERVER_RELAY, WIFI_DOORBELL and LPSIM are all 0x5e; CH_CMD and LPWIFI are both 0x7b).
     */
    private byte CH_CMD = 0x7b;
    private byte CH_CMD_LP = 0x7d;
    private byte CH_CMD_LanSearch = 0x3f;
    private byte CH_CMD_SERVER_RELAY = 0x5e;
    /**
     * Smallest chunk readPPCS asks for per PPCS_Read call, unless fewer bytes are still needed.
     */
    private int recvBaseSize = 2048;
    private byte CH_CMD_WIFI_DOORBELL = 0x5e;
    private byte CH_CMD_LPSIM = 0x5e;
    private byte CH_CMD_LPWIFI = 0x7b;
    private byte CH_CMD_LP_WAKE_UP = 0x7f;

    /**
     * Set in readPPCS when a session closes while connectionState is 1; the next startConnect then
     * begins with CH_CMD_SERVER_RELAY.
     */
    private boolean isServiceRelay = false;
    private int lastState = 1;
    private int timeoutStateCount = 0;
    private static final int TIME_OUT_MAX = 5;
    /**
     * Time of the last read-error statistic, so readPPCS reports at most one per second.
     */
    private long lastNotifyReadErrorTime = 0L;

    /**
     * Clears the low-power reconnect flag and reports state 3 only when the state is not already
     * 3, so repeated calls send no duplicate updates.
     */
    @Override
    public synchronized void quitThread(boolean fromDisconnect) {
        super.quitThread(fromDisconnect);
        TGLog.trace(TAG);
        isLPReconnect = false;
        TGLog.i(TAG, "quitThread " + sessionID);
        if (connectionState != 3) {
            connectionState = 3;//设置连接失败了
            this.receiveUpdateConnectStates(3);
        }

    }

    /**
     * Tries a normal close first and only force-closes when PPCS_Close returns non-zero; sessionID
     * is reset to -1 even when no session was open.
     */
    @Override
    public void sessionForceClose() {
        if (sessionID >= 0) {
            String log = String.format("uuid:%s CS2 Connect P2p: %s  disconnect sessionID:%d %s connect " +
                    "ppcsConnect bEnableLanSearch", uid, p2pid, sessionID, Thread.currentThread().getName());
            TGLog.i(TAG, log);
            // Any non-zero result, not only a specific error, leads to the force close.
            int result = PPCS_APIs.PPCS_Close(sessionID);
            if (result != 0) {
                PPCS_APIs.PPCS_ForceClose(sessionID);
            }
        }
        TGLog.i(getTag(), "[sessionForceClose]");
        sessionID = -1;
    }

    /**
     * The handle is copied before sessionID is reset, so the background thread still closes the
     * right session while callers already see -1 and are not blocked by PPCS_Close.
     */
    @Override
    public synchronized void sessionClose() {
        TGLog.d(TAG, uid + " sessionClose sessionID = " + sessionID);
        if (sessionID >= 0) {
            final int closeSession = sessionID;
            new Thread(() -> {
                TGLog.d(TAG, uid + " sessionClose sessionID = " + closeSession);
                PPCS_APIs.PPCS_Close(closeSession);
            }).start();
        }
        sessionID = -1;
        TGLog.i(TAG, uid + " [sessionClose] sessionID end = " + sessionID);
    }

    /**
     * Opens one PPCS session and returns its handle, or a negative error code; isLast marks the
     * final attempt and only changes how a failure is reported.
     */
    private int ppcsConnect(byte bEnableLanSearch, boolean isLast) {
        TGLog.i(TAG, "Camera-log uuid:%s connect  ppcsConnect bEnableLanSearch:%d  %s  sessionID = %d",
                uid, bEnableLanSearch, Thread.currentThread().getName(), sessionID);
        String serverStr = null;
        // The chosen mode is stored before connecting so later code reading getEnableLanSearch
        // sees the mode of this attempt.
        setEnableLanSearch(bEnableLanSearch);
        int sessID = -1;
        TGLog.i(TAG, "Camera-log p2pPlatform = " + p2pPlatform);
        HashMap<String, String> connectMap = new HashMap<>();
        connectMap.put("uid", uid);
        connectMap.put("bEnableLanSearch", String.valueOf(bEnableLanSearch));
        // 在控制台上报对象 connect-status-start
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "connect-status-start", JSON.toJSONString(connectMap));
        // An empty platform uses the default servers; a "ppcs:" prefix connects through the server
        // string after it; any other platform makes no call and returns -1.
        if (TextUtils.isEmpty(p2pPlatform)) {
            sessID = PPCS_APIs.PPCS_Connect(p2pid, bEnableLanSearch, 0);
        } else if (p2pPlatform.startsWith("ppcs:")) {
            serverStr = p2pPlatform.replace("ppcs:", "");
            sessID = PPCS_APIs.PPCS_ConnectByServer(p2pid, bEnableLanSearch, 0, serverStr);
        }
        TGLog.i(TAG, "Camera-log sessionID = %d", sessID);

        // Failures are reported from a pool thread so the network detection and the optional check
        // connect do not delay the caller.
        if (sessID < 0) {
            int finalSessID = sessID;
            String finalServerStr = serverStr;
            TGThreadPool.execute(() -> {
                st_PPCS_NetInfo netInfo = new st_PPCS_NetInfo();
                PPCS_APIs.PPCS_NetworkDetect(netInfo, 0);
                HashMap<String, String> map = new HashMap<>();
                // Only on the last attempt, after a -3 result with an explicit server, a further
                // ConnectByServer with mode 0x79 is made and its return is reported as checkRet.
                if (finalSessID == -3 && !TextUtils.isEmpty(finalServerStr) && isLast) {
                    map.put("checkRet", String.valueOf(PPCS_APIs.PPCS_ConnectByServer(p2pid, (byte) 0x79, 0, finalServerStr)));
                }
                map.put("bEnableLanSearch", String.valueOf(bEnableLanSearch));
                map.put("MyWanIP", netInfo.getMyWanIP());
                map.put("error", getP2pStatus(finalSessID));
                // Earlier attempts report as "p2p_connect" and the last as "p2p_error"; e.g.
                // connectByTimeout passes isLast true, so its failures report "p2p_error".
                String event = isLast ? "p2p_error" : "p2p_connect";
                map.put("p2pType", "ppcs");
                uploadP2pFailed(event, map);
            });
        }
        return sessID;
    }

    /**
     * Order: start state-server logging, return at once if a session exists, choose the mode byte,
     * wake low-power devices, connect, retry on timeout, then run the success or failure branch.
     */
    @Override
    public void startConnect() {
        TGLog.i(TAG, uid + " startConnect device_type " + device_type);
        TGLog.i(TAG, uid + " startConnect enableLanSearch " + enableLanSearch);
        // A logger from an earlier call is stopped before a new one replaces it, so at most one
        // runs per camera.
        if (!TextUtils.isEmpty(p2p_state_server)) {
            if (peerServerLogging != null) {
                peerServerLogging.stop();
            }
            peerServerLogging = new PeerServerLogging(uid, p2p_state_server, p2pid);
            peerServerLogging.start();
        }
        if (sessionID >= 0) {
            return;
        }
        // Starts at CH_CMD, or at the relay byte after a session closed in readPPCS; device
        // attributes and then LAN search can override it.
        byte bEnableLanSearch = CH_CMD;
        if (isServiceRelay) {
            bEnableLanSearch = CH_CMD_SERVER_RELAY;
        }
        // When deviceAttrs is present it alone decides the mode and device_type is ignored; e.g.
        // {"wakeup":"x","network":"sim"} gives CH_CMD_LPSIM and marks the device low-power.
        if (!TextUtils.isEmpty(deviceAttrs)) {
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "device-attrs", deviceAttrs);
            // 直接通过 设备属性来判断
            Statistics.INSTANCE.create("client_device_connect", "设备连接细节")
                    .deviceId(uid)
                    .ext("设备属性：" + deviceAttrs)
                    .enqueue();
            TGLog.i(TAG, "[startConnect]  \"device_type\", user attrs:");
            TGLog.i(TAG, "[startConnect]     deviceAttrs = " + deviceAttrs);
            try {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(deviceAttrs);
                String wakeup = jsonObject.containsKey("wakeup") ? jsonObject.getString("wakeup") : "";
                String network = jsonObject.containsKey("network") ? jsonObject.getString("network") : "";
                String category = jsonObject.containsKey("category") ? jsonObject.getString("category") : "";
                String power = jsonObject.containsKey("power") ? jsonObject.getString("power") : "";

                TGLog.i(TAG, "[startConnect]     wakeup = " + wakeup);
                TGLog.i(TAG, "[startConnect]     network = " + network);
                TGLog.i(TAG, "[startConnect]     category = " + category);
                // Any non-empty wakeup value counts; SIM wins over Wi-Fi, and a Wi-Fi doorbell
                // only applies when neither low-power case matched.
                boolean lpsim = !TextUtils.isEmpty(wakeup) && "sim".equals(network);
                boolean lpwifi = !TextUtils.isEmpty(wakeup) && "wifi".equals(network);
                boolean doorbellwifi = "doorbell".equals(category) && "wifi".equals(network);
                boolean solar = !TextUtils.isEmpty(power) && "solar".equals(power);
                // solar is computed but does not affect the mode.
                if (lpsim) {
                    bEnableLanSearch = CH_CMD_LPSIM;
                    lowPowerDevice = true;
                } else if (lpwifi) {
                    bEnableLanSearch = CH_CMD_LPWIFI;
                    lowPowerDevice = true;
                } else if (doorbellwifi) {
                    bEnableLanSearch = CH_CMD_WIFI_DOORBELL;
                }
            } catch (Exception ex) {
                TGLog.e(TAG, "[startConnect]     error = " + ex);
            }
        } else if (!TextUtils.isEmpty(device_type)) {
            // Fallback using the device type; unlike the attributes branch, the doorbell check is
            // a separate if, so a passive doorbell overrides a battery mode while lowPowerDevice
            // stays true.
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "device-attrs", device_type);
            Statistics.INSTANCE.create("client_device_connect", "设备连接细节")
                    .deviceId(uid).ext("设备属性：" + deviceAttrs).enqueue();
            if (DeviceTypeHelper.isBattery4GDevice(device_type)) {
                bEnableLanSearch = CH_CMD_LPSIM;
                lowPowerDevice = true;
            } else if (DeviceTypeHelper.isBatteryWifiDevice(device_type)) {
                bEnableLanSearch = CH_CMD_LPWIFI;
                lowPowerDevice = true;
            }
            if (DeviceTypeHelper.isPassiveDoorBellDevice(device_type)) {
                bEnableLanSearch = CH_CMD_WIFI_DOORBELL;
            }
        }
        // Cleared so the second-session logic below starts without a spare handle from an earlier
        // attempt.
        secondSID = -1;
        // LAN search overrides every other mode; it also makes the wake-up step below skipped.
        if (enableLanSearch) {
            bEnableLanSearch = CH_CMD_LanSearch;
        }
        setEnableLanSearch(bEnableLanSearch);
        // lowPowerDeviceWakeUp already runs multiConnect in parallel with the wake listener, so
        // sessionID may be set before the next check.
        if (lowPowerDevice && !isEnableLanSearch()) {
            lowPowerDeviceWakeUp(true);
        }
        // multiConnect is called only if the wake-up path did not produce a session.
        if (sessionID < 0) {
            multiConnect();
        }
        // On a timeout code (-3 or -24) one more attempt is made with isLast true, whose result
        // replaces sessionID.
        if (PPCS_TimeOut()) {
            connectByTimeout();
        }
        TGLog.i(TAG, "[startConnect] sessionID = " + sessionID + " secondSID:" + secondSID);
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "framework-connect-session-id", PpcsStatusMapping.readable(sessionID));
        Statistics.INSTANCE.create("client_device_connect", "设备连接细节")
                .deviceId(uid)
                .ext("P2P 连接返回：" + PpcsStatusMappingCN.readable(sessionID))
                .enqueue();

        if (sessionID >= 0) {
            // 如果这里返回了会话成功，说明本次不再第二次登录了
            isLPReconnect = false;
            // PPCS_Check must succeed before the session is used; it also fills the info used by
            // uploadP2pConnectedInfo.
            st_PPCS_Session SInfo = new st_PPCS_Session();
            int rc = PPCS_APIs.PPCS_Check(sessionID, SInfo);
            if (rc != 0) {
                disconnect();
                return;
            }
            uploadP2pConnectedInfo(SInfo);
            if (!isRunningRecvIOCtrlThread) {
                createIOCtrlThread();
            }
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "core-connect-success", mode + ", " + "PPCS");
            if (peerServerLogging != null) {
                peerServerLogging.stop();
            }
            sendPwd();
            if (lowPowerDevice) { // 如果是低功耗设备 则会二次连接看 哪个先回来 用哪个
                TGLog.i(TAG, "[startConnect] lowPowerDevice  two  ppcsConnect  start cur" +
                        "sessionID: " + sessionID);
                // Waits one second so another connect path can update connectionState before
                // deciding whether a second session is worth opening.
                SystemClock.sleep(1000);
                // 2次连接 返回前有一个 connectionState 状态被更新为成功连接，就走连接成功的流程。另外一个就会被关掉
                if (connectionState == 2) {
                    TGLog.i(TAG, "[startConnect] lowPowerDevice  two  ppcsConnect  exit");
                    if (secondSID >= 0) {
                        PPCS_APIs.PPCS_Close(secondSID);
                        secondSID = -1;
                    }
                    return;
                }
                // The wake-up path may already have stored a handle in secondSID; a new connect is
                // made only if it did not.
                if (secondSID < 0) {
                    secondSID = ppcsConnect(bEnableLanSearch, false);
                    TGLog.i(TAG, "[startConnect] lowPowerDevice  two  ppcsConnect sessionID:" + secondSID);
                }
                if (secondSID < 0) {
                    return;
                }
                // The spare handle is dropped without closing when its check fails.
                if (PPCS_APIs.PPCS_Check(secondSID, SInfo) != 0) {
                    secondSID = -1;
                    return;
                }
                // If the state is no longer 1 the spare session is closed; otherwise the camera
                // switches to it, re-sends the password and closes the old session after a
                // 3-second delay.
                if (connectionState != 1) {
                    PPCS_APIs.PPCS_Close(secondSID);
                } else {
                    // The old handle is captured so the delayed close targets it and not the new
                    // sessionID.
                    int oldSessionID = sessionID;
                    sessionID = secondSID;
                    sendPwd();
                    uploadP2pConnectedInfo(SInfo);
                    TGThreadPool.executeDelay(() -> {
                        TGLog.i(getTag(), "[startConnect] lowPowerDevice  two  ppcsConnect  end " +
                                "oldSessionID: " + oldSessionID);
                        PPCS_APIs.PPCS_Close(oldSessionID);
                    }, 3000);
                }
                secondSID = -1;
            }
        } else {
            // -17 maps to state 14 and ends the threads; timeout codes or session-closed codes
            // (-11 to -14) just end them.
            if (sessionID == -17) {
                connectionState = 14;
                receiveUpdateConnectStates(14);
                quitThread(false);
            } else if (PPCS_TimeOut() || PPCS_SessionClosed(sessionID)) {
                // 如果连接错误 进入这个判断
                quitThread(false);
            } else {
                // Only the first offline result sets isLPReconnect and state 13, and the parent's
                // quitThread is used so this class's override does not clear that flag or report
                // state 3.
                if (islowPowerDeviceOffline() && !isLPReconnect) { //此处判段低功耗设备 休眠离线了，这个时候应该发唤醒指令了
                    isLPReconnect = true;
                    connectionState = 13;
                    receiveUpdateConnectStates(13);
                    super.quitThread(false);
                } else {
                    // Any other connect failure ends here as state 8 with the threads left
                    // running.
                    connectionState = 8;
                    receiveUpdateConnectStates(8);
                }
            }
        }
    }

    /**
     * Retry mode after a timeout: LAN search if enabled, the current mode for low-power devices,
     * otherwise server relay.
     */
    private void connectByTimeout() {
        if (enableLanSearch) {
            sessionID = ppcsConnect(CH_CMD_LanSearch, true);
        } else if (lowPowerDevice) {
            sessionID = ppcsConnect(getEnableLanSearch(), true);
        } else {
            sessionID = ppcsConnect(CH_CMD_SERVER_RELAY, true);
        }
    }

    /**
     * Copies the addresses and port from PPCS_Check into the camera; mode is "P2P" when the
     * session mode is 0, else "RLY".
     */
    private void uploadP2pConnectedInfo(st_PPCS_Session SInfo) {
        myWanIP = SInfo.getMyWanIP();
        remoteIp = SInfo.getRemoteIP();
        remotePort = SInfo.getRemotePort();
        mode = SInfo.getMode() == 0 ? "P2P" : "RLY";
        HashMap<String, String> sessionMap = new HashMap<>();
        sessionMap.put("bEnableLanSearch", String.valueOf(getEnableLanSearch()));
        sessionMap.put("p2pType", "ppcs");
        uploadP2pConnected(sessionMap);
    }

    /**
     * The parent's password-sending flow is told to enable live streaming only for low-power
     * devices.
     */
    @Override
    public boolean sendPasswordWithLiveStreamingEnabled() {
        return lowPowerDevice;
    }

    /**
     * Stops the state-server logger after the parent disconnect work.
     */
    @Override
    public void disconnectInternal() {
        super.disconnectInternal();
        if (peerServerLogging != null) {
            peerServerLogging.stop();
        }
    }

    /**
     * Asks the server to wake the device: 0 means already online and returns true; -6 means not
     * online and returns the result of listening on the state servers for up to 5000 ms; any other
     * code returns false.
     */
    private boolean lowPowerSimDeviceWakeUp() {
        String serverStr = p2pPlatform.replace("ppcs:", "");
        TGLog.i(TAG, "[lowPowerSimDeviceWakeUp]  start");
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "wake-by-server-start");
        int ret = PPCS_APIs.PPCS_ConnectByServer(p2pid, CH_CMD_LP_WAKE_UP, 0, serverStr);
        TGLog.i(TAG, "[lowPowerDeviceWakeUp] ret:" + ret);
        // 0, 表示在线，不需要唤醒
        if (ret == 0) {
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "wake-by-server-command-sent", "已在线，无需唤醒");
        } else if (ret == -6) {
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "wake-by-server-command-sent", "NOT online, wake up ...");
        } else {
            ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "wake-by-server-command-sent", "other error: " + ret);
        }
        if (ret == 0) {
            return true;
        }
        if (ret == -6) { // 设备不在线，需要唤醒
            return listenOnLowPowerSimDeviceWakeUp(5000);
        }
        return false;
    }

    /**
     * Written by both wake-up tasks and read by the waiting loop in lowPowerDeviceWakeUp.
     */
    private boolean isServerWakeupOnline = false;

    /**
     * Runs the state-server listener and a normal connect at the same time and returns as soon as
     * either reports success, or when both have finished.
     */
    private void lowPowerDeviceWakeUp(boolean checkOnline) {
        isServerWakeupOnline = false;

        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "wake-by-server-start");
        Statistics.INSTANCE.create("client_device_connect", "发送唤醒请求")
                .deviceId(uid)
                .ext("服务器是 " + p2p_state_server)
                .enqueue();

        // Two threads, so the 7000 ms listen and the connect run fully in parallel.
        ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r);
            t.setName("lowPowerDeviceWakeUp");
            return t;
        });

        Future<?> futureWakeup = executor.submit(() -> {
            TGLog.d(TAG, "[lowPowerDeviceWakeUp]  futureWakeup");
            isServerWakeupOnline = listenOnLowPowerSimDeviceWakeUp(7000);
            TGLog.d(TAG, "[lowPowerDeviceWakeUp] futureWakeup end");
        });

        // multiConnect stores its handle in sessionID, or in secondSID if a session already
        // exists, so startConnect can use it after this returns.
        Future<?> futureDeviceStatus = executor.submit(() -> {
            int ret = multiConnect();
            isServerWakeupOnline = ret >= 0;
            TGLog.d(TAG, "[lowPowerDeviceWakeUp] ppcs end ret:" + sessionID + " secondSID:" + secondSID);
        });

        // Loops without sleeping until the flag is set or both futures are done; e.g. if the
        // listener gets a reply after 2 s, the loop ends then even if the connect is still
        // running.
        while (true) {
            if (isServerWakeupOnline) {
                break;
            }
            if (futureWakeup.isDone() && futureDeviceStatus.isDone()) {
                break;
            }
        }
        // Interrupts any task still running once the wait ends.
        executor.shutdownNow();
    }

    /**
     * Connects in the current mode and stores the handle under the lock: in sessionID if none is
     * open, otherwise in secondSID.
     */
    private int multiConnect() {
        // 快速建立一个模式
        int ret = ppcsConnect(getEnableLanSearch(), false);
        synchronized (this) {
            if (sessionID < 0) {
                sessionID = ret;
            } else {
                secondSID = ret;
            }
        }
        return ret;
    }

    /**
     * The two session codes this class handles as connect timeouts.
     */
    private boolean PPCS_TimeOut() {
        return sessionID == -3 || sessionID == -24;
    }

    /**
     * Accepts the four codes -14, -13, -12 and -11.
     */
    private boolean PPCS_SessionClosed(int sess) {
        return sess <= -11 && sess >= -14;
    }

    /**
     * 低功耗设备离线了
     */
    private boolean islowPowerDeviceOffline() {
        // sessionID 连接成功后会返回了会话ID，小于0则表示错误， PPCS_DEVICE_NOT_ON_LINE 表示离线了
        return lowPowerDevice && sessionID == -6;
    }

    /**
     * Returns the negative PPCS_Check_Buffer result without writing when the buffer check on
     * channel 0 fails; otherwise returns PPCS_Write's result.
     */
    @Override
    public int sendIOCtrl(IOCtrlMsg ioCtrlMsg) {
        // 发送给 p2p
        int[] writeBuffSize = new int[1];

        int checkRet = PPCS_APIs.PPCS_Check_Buffer(sessionID, (byte) 0x00, writeBuffSize,
                null);

        if (checkRet < 0) {
            return checkRet;
        }

        byte[] data = sendIOCtrlPaket(ioCtrlMsg);
        return PPCS_APIs.PPCS_Write(sessionID, (byte) 0, data, data.length);
    }

    /**
     * Reads one control message: an 8-byte little-endian header of type and size, then the body,
     * which is passed to recvIOCtrlFromDeviceContentHandle.
     */
    @Override
    public int recvIOCtrlFromDeviceHandle() {
        //读取头字段的长度：数据类型(4字节) + 数据大小(4字节) + 内容(不定长)
        byte[] headBuffers = readPPCS((byte) 0, 8);
        // Checked after the read because readPPCS can return early when the reader is stopped.
        if (!isRunningRecvIOCtrlThread) {
            return -1;
        }
        if (headBuffers != null) {
            int ioCtrlType = Packet.byteArrayToInt_Little(headBuffers, 0);
            int size = Packet.byteArrayToInt_Little(headBuffers, 4);
            TGLog.d(TAG, getTag() + " recvIOCtrlFromDeviceThread ioctrlType: %s [%x] size:%d ",
                    getCmdInfo(ioCtrlType), ioCtrlType, size);
            // A zero or negative size ends the message without reading a body, so nothing more is
            // taken from the channel.
            if (size <= 0) {
                return 0;
            }
            byte[] readBuffers = readPPCS((byte) 0, size);
            recvIOCtrlFromDeviceContentHandle(ioCtrlType, readBuffers);
        }
        return 0;
    }

    /**
     * Handle of a second concurrent session for low-power devices; volatile because the wake-up
     * threads and startConnect both write it.
     */
    public volatile int secondSID = -1;

    /**
     * Connects to every state server at once, sends the device id line, and returns true on the
     * first server that sends back any data before the timeout in milliseconds runs out.
     */
    public boolean listenOnLowPowerSimDeviceWakeUp(int timeout) {
        boolean bGot = false;
        long start = SystemClock.uptimeMillis();
        TGLog.i(TAG, "lowPowerDeviceWakeUp p2p_state_server: " + p2p_state_server);
        // Returns false at once when no state server with a ":" is configured or no p2p id is
        // known.
        if (TextUtils.isEmpty(p2p_state_server)
                || !p2p_state_server.contains(":")
                || TextUtils.isEmpty(p2pid)) {
            return bGot;
        }
        // Only the part of p2pid before the first comma is sent; e.g. "ABC,DEF" sends "ABC\n".
        String pattern = p2pid + "\n";

        String[] servers = p2p_state_server.split(",");

        Selector selector = null;
        SocketChannel[] scs = null;
        String successedServer = "";
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid, "wake-by-server-and-listen", p2p_state_server);
        try {
            selector = SelectorProvider.provider().openSelector();
            scs = new SocketChannel[servers.length];
            for (int i = 0; i < servers.length; i++) {
                Uri uri = Uri.parse(servers[i]);
                SocketChannel sc = SocketChannel.open();
                scs[i] = sc;
                // Non-blocking so all servers connect in parallel and one selector can wait on all
                // of them.
                sc.configureBlocking(false);
                String host = uri.getHost();
                int port = uri.getPort();
                InetSocketAddress addr = new InetSocketAddress(host, port);
                sc.connect(addr);
                sc.register(selector, SelectionKey.OP_CONNECT);
                scs[i] = sc;
            }

            String[] p2pStr = p2pid.split(",");
            if (p2pStr != null && p2pStr.length > 0) {
                pattern = p2pStr[0] + "\n";
            }
            TGLog.i(TAG, "lowPowerDeviceWakeUp " + pattern);
            while (true) {
                // select(0) would block forever, so the loop ends before calling it with no time
                // left.
                if (timeout <= 0) {
                    break;
                }
                long tick1 = System.currentTimeMillis();
                if (selector.select(timeout) > 0) {                    // 任意某个通道准备好了
                    Set<SelectionKey> sks = selector.selectedKeys();
                    Iterator<SelectionKey> ii = sks.iterator();
                    while (ii.hasNext()) {
                        SelectionKey sk = ii.next();
                        SocketChannel sc = (SocketChannel) sk.channel();
                        if ((sk.interestOps() & SelectionKey.OP_CONNECT) != 0) { // 是否已连接
                            // When the connect finishes the id line is written at once;
                            // registering again with the same selector replaces the key's interest
                            // set, so its next readiness goes to the read branch.
                            if (sc.finishConnect()) {
                                sc.write(ByteBuffer.wrap(pattern.getBytes()));
                                sc.register(selector, SelectionKey.OP_READ);
                            }
                        } else {
                            // Any positive read counts as success; the reply text is only logged.
                            ByteBuffer bb = ByteBuffer.allocate(1024);
                            int rlen = sc.read(bb);
                            String str;
                            if (rlen > 0) { // 拿到服务器
                                byte[] bs = bb.array();
                                str = new String(bs, 0, rlen);
                                // getRemoteAddress needs API level 24, so on older systems success
                                // is still recorded but the server name stays empty.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    successedServer = sc.getRemoteAddress().toString();
                                    TGLog.i(TAG, "[listenOnLowPowerSimDeviceWakeUp][Receive-Response] " +
                                            " " + successedServer);
                                    TGLog.i(TAG, "[listenOnLowPowerSimDeviceWakeUp][Receive-Response]     ｜______ " + str);
                                }
                                bGot = true;
                                break;
                            }
                        }
                    }
                }
                long tick2 = System.currentTimeMillis();
                // The wait left shrinks by the time spent in this pass; e.g. 7000 ms with a 3000
                // ms select leaves 4000 ms.
                timeout -= (tick2 - tick1);
                if (bGot) {
                    break;
                }
            }

            for (int i = 0; i < scs.length; i++) {
                scs[i].close();
            }
        } catch (Exception e) {
            // On an exception the message replaces the server name in the result event.
            successedServer = e.getMessage();
            TGLog.e(TAG, "lowPowerDeviceWakeUp " + e);
            e.printStackTrace();
        } finally {
            closeWakeUpChannels(selector, scs);
        }
        TGLog.i(TAG, "[listenOnLowPowerSimDeviceWakeUp][Result] success="+bGot+" time="+(SystemClock.uptimeMillis() - start));
        ConsoleEvents.enqueue(ConsoleEvents.Level.INFO, uid,
                bGot ? "wake-by-server-command-success" : "wake-by-server-command-timeout",
                String.valueOf(SystemClock.uptimeMillis() - start) + "毫秒" + " " + successedServer);

        String tips = "";
        if (bGot) {
            tips = tips + "唤醒成功，服务器=" + successedServer + "，耗时 " + (SystemClock.uptimeMillis
                    () - start) + " 毫秒";
        } else {
            tips = tips + "唤醒失败，等了 " + (SystemClock.uptimeMillis() - start) + " 毫秒，未收到唤醒成功的响应";
        }

        // Stored on Camera so the wait time of the latest wake-up is shared across instances.
        Camera.lastWakeUpDuration = SystemClock.uptimeMillis() - start;

        Statistics.INSTANCE.create("client_device_connect", bGot ? "远程唤醒成功" : "远程唤醒超时")
                .deviceId(uid)
                .ext(tips)
                .enqueue();

        return bGot;
    }

    /**
     * Closes every channel and the selector, ignoring errors, so cleanup runs the same after
     * success, timeout or exception.
     */
    private static void closeWakeUpChannels(Selector selector, SocketChannel[] scs) {
        if (scs != null) {
            for (SocketChannel sc : scs) {
                if (sc != null) {
                    try {
                        sc.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        if (selector != null) {
            try {
                selector.close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Writes a G711a-packed audio frame on the send channel unless 262144 bytes (256 KiB) or more
     * are already queued, in which case the frame is dropped and logged.
     */
    @Override
    public void sendAudioData(byte[] encoudeBuffer, int realBufferSize, int audioFlag) {
        // 使用g711A进一步压缩
        int[] wsize = new int[1];

        PPCS_APIs.PPCS_Check_Buffer(sessionID, (byte) chIndexForSendAudio,
                wsize, null);

        if (wsize[0] < 262144) { // 预算不超过 256K
            byte[] frameInfo = audioPacketG711aFrame(encoudeBuffer, realBufferSize, audioFlag);
            PPCS_APIs.PPCS_Write(sessionID, (byte) chIndexForSendAudio, frameInfo, frameInfo.length);
        } else {
            TGLog.i(getTag(), "[sendAudioData] throw speak audio size:" + realBufferSize);
        }
    }


    /**
     * Returns false and drops the frame when more than 307200 bytes are queued on the send
     * channel; otherwise writes it and returns true.
     */
    @Override
    public boolean sendVideoFrame(byte[] frame) {
        if (channelBusy(chIndexForSendAudio, 307200)) {
            TGLog.i(TAG, "[sendVideoFrame] CHANNEL BUSY， drop package: " + frame.length);
            return false;
        }
        PPCS_APIs.PPCS_Write(sessionID, (byte) chIndexForSendAudio, frame, frame.length);
        return true;
    }

    /**
     * The write-side queue size comes from PPCS_Check_Buffer; the result of that call is not
     * checked.
     */
    private boolean channelBusy(int channel, int threshold) {
        int[] wsize = new int[1];
        PPCS_APIs.PPCS_Check_Buffer(sessionID, (byte) channel, wsize, null);
        int writeSize = wsize[0];
        return writeSize > threshold;
    }

    /**
     * Prints the PPCS network detection result to standard output: internet, server resolution,
     * server hello, NAT type 0 to 3, and WAN and LAN IPs.
     */
    public void networkDetect() {
        st_PPCS_NetInfo NetInfo = new st_PPCS_NetInfo();

        System.out.println("--------------------------NetInfo----------------------------------");
        PPCS_APIs.PPCS_NetworkDetect(NetInfo, 0);

        String netInfo = String.format("Internet Reachable      : %s\n",
                NetInfo.getbFlagInternet() == 1 ? "YES" : "NO");
        System.out.println(netInfo);

        netInfo = String.format("P2P Server IP resolved : %s\n",
                NetInfo.getbFlagHostResolved() == 1 ? "YES" : "NO");
        System.out.println(netInfo);

        netInfo = String.format("P2P Server Hello Ack    : %s\n",
                NetInfo.getbFlagServerHello() == 1 ? "YES" : "NO");
        System.out.println(netInfo);

        switch (NetInfo.getNAT_Type()) {
            case 0:
                netInfo = "Local NAT Type            : UnKnow";
                break;
            case 1:
                netInfo = "Local NAT Type  : IP-Restricted Cone";
                break;
            case 2:
                netInfo = "Local NAT Type  : Port-Restricted Cone";
                break;
            case 3:
                netInfo = "Local NAT Type            : Symmetric";
                break;
        }
        System.out.println(netInfo);

        System.out.println(NetInfo.getMyWanIP());

        System.out.println(NetInfo.getMyLanIP());
        System.out.println("--------------------------------------------------------------");
    }

    /**
     * Drains pending data on a channel until a read fails or a read returns fewer than 5120 bytes;
     * nothing is done without a session or for low-power devices.
     */
    @Override
    public void clearBuffer(int channel) {
        if (sessionID < 0) {
            return;
        }
        if (lowPowerDevice) {
            return;
        }
        while (true) {
            int readSize = 5 * 1024;
            byte[] recvBuffer = new byte[readSize];
            int[] frmInfoBufSize = {readSize};
            // Each read waits up to 50 ms, so an idle channel ends the drain after about one
            // timeout.
            int ret = PPCS_APIs.PPCS_Read(sessionID, (byte) channel, recvBuffer, frmInfoBufSize,
                    500 / 10);
            TGLog.d(TAG, "ThreadCS2Video channel:%d clearBuffer  ret :%d %d", channel, ret,
                    frmInfoBufSize[0]);
            if (ret < 0) {
                return;
            }
            int bufSize = frmInfoBufSize[0];
            TGLog.d(TAG, "ThreadCS2Video channel:%d clearBuffer :%d", channel, bufSize);
            // A full 5120-byte read means more may be queued, so the loop reads again.
            if (bufSize >= readSize) {
                continue;
            }
            break;
        }
    }

    /**
     * Decodes a 16-byte frame header: byte 0 codec, byte 1 sub type, byte 2 frame type, bytes 5 to
     * 7 the sequence number, bytes 12 to 15 the timestamp.
     */
    private AVFrames parseAVFrames(byte[] frmInfoBuf) {
        int nCodecId = (frmInfoBuf[0] & 0xff);
        int subType = (frmInfoBuf[1] & 0xff);
        int frameType = (frmInfoBuf[2] & 0xff);
        int reserve0 = (frmInfoBuf[5] & 0xff);
        int reserve1 = (frmInfoBuf[6] & 0xff);
        int reserve2 = (frmInfoBuf[7] & 0xff);

        // 24-bit little-endian sequence number; e.g. bytes 0x01, 0x02, 0x03 give 0x030201 =
        // 197121.
        int seqno = reserve1 << 8 | reserve0 | (reserve2) << 16;

        int timestamp = Packet.byteArrayToInt_Little(frmInfoBuf, 12);

        AVFrames avFrames = new AVFrames(frameType, null, timestamp);
        avFrames.setMediaCodec(nCodecId);
        avFrames.setSortNo(seqno);
        avFrames.setSubType(subType);
        return avFrames;
    }

    /**
     * Frame payload size from header bytes 8 to 11, little-endian.
     */
    private int parseRecvSize(byte[] frmInfoBuf) {
        return Packet.byteArrayToInt_Little(frmInfoBuf, 8);
    }

    /**
     * Reads 256 bytes, finds the first 00 00 00 01 start code, reads the 16-byte header right
     * before it, and reads and drops the frame data, following any further frames in the leftover
     * bytes.
     */
    @Override
    public void findAVFrames(int channel) {
        // 先读256个字节
        TGLog.d(getTag(), getTag() + " Video 1 [findAVFrames]  ");
        byte[] recvBuffer = readPPCS((byte) channel, 256);
        if (recvBuffer == null) {
            TGLog.d(getTag(), getTag() + " Video 1 [findAVFrames] sessionID:%d  channel:%d ,recvBuffer is null %s", sessionID, channel, Thread.currentThread().getName());
            return;
        }

        // start code
        byte[] startCode = {0x00, 0x00, 0x00, 0x01};
        int recvSize = 0;
        AVFrames avFrames = null;
        int startCodePosition = -1;

        // 查找起始码
        for (int n = 0; n <= recvBuffer.length - startCode.length; n++) {
            boolean isStartCode = true;
            for (int m = 0; m < startCode.length; m++) {
                if (recvBuffer[n + m] != startCode[m]) {
                    isStartCode = false;
                    break;
                }
            }
            if (isStartCode) {
                startCodePosition = n;
                break;
            }
        }

        // A start code in the first 16 bytes has no room for a header before it, so the chunk is
        // dropped.
        if (startCodePosition != -1 && startCodePosition >= 16) {
            int start = startCodePosition - 16;
            byte[] frameInfoBuff = new byte[16];
            System.arraycopy(recvBuffer, start, frameInfoBuff, 0, frameInfoBuff.length);

            recvSize = parseRecvSize(frameInfoBuff);
            avFrames = parseAVFrames(frameInfoBuff);
            // Stops on a header that is not a video format or whose size is outside 0 to 1048576
            // bytes.
            if (!isValidFrame(avFrames, recvSize)) {
                TGLog.d(getTag(), getTag() + " Video 1 [findAVFrames] sessionID:%d  channel:%d" +
                                " ,nCodecId:%x ,  recvSize :%d timestamp :%s  frameType：%d  %s",
                        sessionID, channel, avFrames.getMediaCodec(), recvSize, avFrames.getTimestamp(),
                        avFrames.getFlags(), Thread.currentThread().getName());
                return;
            }
            TGLog.d(TAG, getTag() + " [received-video]2 sessionID:%d  channel:%d ,nCodecId:%x ,  recvSize :%d timestamp :%s  frameType：%d  start:%d %s", sessionID, channel, avFrames.getMediaCodec(), recvSize, avFrames.getTimestamp(), avFrames.getFlags(), start, Thread.currentThread().getName());

            // The size is counted from the start code; e.g. start code at 40 with size 1000 gives
            // 256 - 40 - 1000 = -784, so 784 more bytes are read and dropped; with size 100 it
            // gives 116 leftover bytes.
            int remainingLength = recvBuffer.length - startCodePosition - recvSize;
            if (remainingLength <= 0) {
                readPPCS((byte) channel, Math.abs(remainingLength));
                return;
            }
            TGLog.d(getTag(), getTag() + " [received-video]2 sessionID:%d  channel:%d ,recvBuffer:%d ,  startCodePosition :%d remainingLength :%s  %s", sessionID, channel, recvBuffer.length, startCodePosition, remainingLength, Thread.currentThread().getName());
            byte[] remainingData = new byte[remainingLength];
            System.arraycopy(recvBuffer, startCodePosition + recvSize, remainingData, 0, remainingLength);

            processRemainingData(remainingData, (byte) channel);
        }
    }

    private boolean isValidFrame(AVFrames avFrames, int recvSize) {
        return avFrames.isVideoMediaFormat() && recvSize >= 0 && recvSize <= 1048576;
    }

    private void processRemainingData(byte[] remainingData, byte channel) {
        // Walks frames in the leftover bytes: each needs a 16-byte header followed by its payload.
        int remainingLength = remainingData != null ? remainingData.length : 0;

        while (remainingLength > 0) {
            // Tops up a short header with exactly the missing bytes from the channel, returning if
            // the read gives nothing.
            while (remainingData.length < 16) {
                TGLog.i(TAG, getTag() + " Video 3 [processRemainingData] %s ", Thread.currentThread().getName());
                byte[] additionalData = readPPCS(channel, 16 - remainingData.length);
                if (additionalData == null || additionalData.length == 0) {
                    return;
                }
                byte[] newRemainingData = new byte[remainingData.length + additionalData.length];
                System.arraycopy(remainingData, 0, newRemainingData, 0, remainingData.length);
                System.arraycopy(additionalData, 0, newRemainingData, remainingData.length, additionalData.length);
                remainingData = newRemainingData;
            }

            // Always true after the top-up loop.
            if (remainingData.length >= 16) {
                byte[] frameInfoBuff = new byte[16];
                System.arraycopy(remainingData, 0, frameInfoBuff, 0, 16);
                int recvSize = parseRecvSize(frameInfoBuff);
                AVFrames avFrames = parseAVFrames(frameInfoBuff);
                if (!isValidFrame(avFrames, recvSize)) {
                    return;
                }

                TGLog.d(TAG, getTag() + " Video 3 sessionID:%d  channel:%d ,nCodecId:%x ,  recvSize :%d timestamp :%s  frameType：%d  %s", sessionID, channel, avFrames.getMediaCodec(), recvSize, avFrames.getTimestamp(), avFrames.getFlags(), Thread.currentThread().getName());

                // e.g. 116 bytes with size 50 leave 116 - 16 - 50 = 50 bytes for the next header;
                // a negative result is the part of the payload still on the channel.
                remainingLength = remainingData.length - 16 - recvSize;
                if (remainingLength <= 0) {
                    TGLog.i(TAG, getTag() + " Video 2 [processRemainingData] %s ", Thread.currentThread().getName());
                    readPPCS(channel, Math.abs(remainingLength));
                    return;
                }

                // The consumed header and payload are cut off and the loop continues with what
                // follows.
                byte[] newRemainingData = new byte[remainingLength];
                System.arraycopy(remainingData, recvSize + 16, newRemainingData, 0, remainingLength);
                remainingData = newRemainingData;
            }
        }
    }

    /**
     * Exposes readPPCS to the parent class as the generic read.
     */
    @Override
    public byte[] readP2PData(byte chn, int len) {
        return readPPCS(chn, len);
    }

    /**
     * Hands a frame to the listener only while its channel reader runs; sub type 0 goes to the
     * main stream and 1 to the sub stream, and a frame with flags 1 sets iFrameFirst.
     */
    private void receiveData(AVFrames avFrames, byte[] recvBuffer, int channel) {
        if (avFrames != null) {
            if (isReadChannelRuning(channel)) {
                avFrames.setData(recvBuffer);
                if (avFrames.getFlags() == 1) {
                    iFrameFirst = true;
                }
                if (cameraAVListener != null) {
                    if (avFrames.getSubType() == 0) {
                        cameraAVListener.receiveVideoData(avFrames);
                    } else if (avFrames.getSubType() == 1) {
                        cameraAVListener.receiveSubVideoData(avFrames);
                    }
                }
            }
        }
    }

    // 读取指定大小的字节。
    public byte[] readPPCS(byte bChannelID, int size) {
        // Reads exactly size bytes from a channel, looping over PPCS_Read; returns null on a
        // non-timeout error or out of memory, and pads the result with zeros to size if the reader
        // is stopped first.
        try {
            final int total = size;
            // Capacity is capped at 2048 bytes so a large request does not allocate all of it up
            // front.
            ByteArrayOutputStream f_buff = new ByteArrayOutputStream(Math.min(size, recvBaseSize));
            while (size > 0) {
                // 判断线程是否在运行，如果不运行，则退出读取数据。
                if (!isReadChannelRuning(bChannelID)) {
                    break;
                }
                int[] recvBufSize = new int[1];
                // The chunk grows with the data already read; e.g. size 10000: 2048, 2048, then
                // 4096 once 4096 bytes are buffered, capped by the bytes still needed.
                byte[] recvBuffer = new byte[Math.min(size, Math.max(recvBaseSize, f_buff.size()))];
                recvBufSize[0] = recvBuffer.length;
                // Blocks up to timeout_ms; -3 (timeout) is not an error here and the loop tries
                // again.
                int ret = PPCS_APIs.PPCS_Read(sessionID, bChannelID, recvBuffer, recvBufSize, timeout_ms);
                int recvDataSize = recvBufSize[0];
                if (ret < 0 && ret != -3) {
                    // 这里要注意， ret == -3为超时错误，超时错误的时候，要验证下状态
                    if (System.currentTimeMillis() - lastNotifyReadErrorTime > 1000L) {
                        // Rate-limited to one statistic per 1000 ms so a failing session does not
                        // flood the report.
                        Statistics.INSTANCE.create("client_device_connect", "设备连接细节")
                                .deviceId(uid)
                                .ext("P2P 读取数据失败，" + PpcsStatusMappingCN.readable(ret) + ", 通道：" + bChannelID)
                                .enqueue();
                        lastNotifyReadErrorTime = System.currentTimeMillis();
                    }
                    // A session-closed code tears down the connection; -12 also reports state 15
                    // first.
                    if (PPCS_SessionClosed(ret)) {
                        // P2P 会话被关闭
                        if (ret == -12) {
                            receiveUpdateConnectStates(15);
                        }
                        // A close while the state is 1 makes the next startConnect use relay mode.
                        if (connectionState == 1) {
                            isServiceRelay = true;
                            String log = String.format("PPCS_SESSION_CLOSED_TIMEOUT：SID[%d] p2p:%s uuid:%s",
                                    sessionID, p2pid, uid, mode);
                            BizLogWrapper.uploadLogN("p2p_transport", log);
                        }
                        //读取错误,关闭连接
                        connectionState = 13;
                        // Uses the parent's quitThread so this class's override does not turn
                        // state 13 into 3.
                        receiveUpdateConnectStates(13);
                        super.quitThread(false);
                        // The session is closed here only when no outside listener is attached.
                        if (!hasOutSideListener()) {
                            //如果没有外部listener,就需要关闭当前session
                            sessionClose();
                        }
                    } else if (ret != -14) { // 报错了，但是会话还是开着的
                        // Other errors leave the session open and only report state 3.
                        TGLog.i(TAG, "sessionID ：%d readPPCS channel:%d  ret = %d  %s", sessionID, bChannelID, ret, Thread.currentThread().getName());
                        connectionState = 3;
                        receiveUpdateConnectStates(3);
                    }
                    return null;
                }

                // Timeouts drive the session and video timeout checks, then the loop continues
                // without consuming data.
                if (ret == -3) { // ret == -3 超时
                    checkP2pSessionTimeOut();
                    checkP2pVideoTimeOut(bChannelID);
                }

                lastState = ret;

                // Any non-timeout read, even one with no data, resets the timeout tracking.
                if (ret != -3) {
                    sessionTimeOutFixed();
                }
                if (recvDataSize != 0) {
                    if (recvDataSize > 0) {
                        f_buff.write(recvBuffer, 0, recvDataSize);
                        size -= recvDataSize;
                    }
                }
            }
            byte[] data = f_buff.toByteArray();
            return data.length == total ? data : Arrays.copyOf(data, total);
        } catch (OutOfMemoryError e) {
            // An out-of-memory error while growing the buffer is logged and returns null like a
            // read error.
            TGLog.i(TAG, "readPPCS: outOfMemoryError = " + e);
            return null;
        }
    }
}
