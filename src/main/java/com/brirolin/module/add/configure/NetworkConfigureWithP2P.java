/*
 * Adds a camera to a home Wi-Fi network. The phone first joins the camera's own access point, then
 * finds the device with a UDP search. It then opens a peer connection (Cs2Camera, or WebrtcCamera
 * when the device advertises it), sends the home network credentials with a bind token, and
 * reports through Callback. Progress is kept in mState, which moves from ST_CONNECT to
 * ST_UDP_SEARCH, ST_CONNECT_P2P, ST_CONFIG_NETWORK and then ST_SUCCESS or ST_FAIL; each delayed
 * timeout fails only if mState is still the state it guarded. Callers use the single instance:
 * setInfo and setTGDeviceListener, then connectWifi, and destroy to reset.
 */
package com.brirolin.module.add.configure;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.add.wifi.DeviceWiFiConfiguration;
import com.brirolin.module.camera.webrtc.WebrtcCamera;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.brirolin.module.socket.PersistentConnection;
import com.brirolin.module.socket.SocketIoManager;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGWifiUtil;
import com.tg.appcommon.android.WifiBroadcastReceiver;
import com.tg.appcommon.android.WifiBroadcastReceiverHelper;
import com.tg.data.media.OnICameraListener;
import com.tg.network.socket.TGUDPSocket;
import com.tg.network.socket.UDPWifiSocket;

public class NetworkConfigureWithP2P {
    public static final String TAG = "AddWifiDeviceHelper";

    // 配置wifi超时时间40s
    public static final long TIMEOUT = 40000;

    // 最大配置超时时间
    public static final long MAX_TIMEOUT = 200000;

    /**
     * Peer id used for the Cs2Camera connection; setInfo and destroy restore this default, and a
     * UDP search reply overwrites it with the device's own id.
     */
    public String p2pid = "BRIROLIN-000500-CYEEJ";
    /**
     * SSID of the camera's access point; wifiConnected starts the search only when the phone joins
     * this network.
     */
    public String mDeviceWifi;
    /**
     * Token sent with the network settings; if still empty when the peer link comes up, one is
     * created there.
     */
    public String bindToken;

    /**
     * Values of mState; the delayed checks in connectWifi, search and the listener compare against
     * these to tell whether a step has stalled.
     */
    public static final int ST_CONNECT = 0;
    public static final int ST_UDP_SEARCH = 1;
    public static final int ST_CONNECT_P2P = 2;
    public static final int ST_CONFIG_NETWORK = 3;
    public static final int ST_SUCCESS = 4;
    public static final int ST_FAIL = -1;

    /**
     * Codes passed to Callback.onFailed, one for each step that can time out or give up.
     */
    public static final int ERROR_CONNECT_WIFI_FAIL = 4;
    public static final int ERROR_CONNECT_P2P_FAIL = 5;
    public static final int ERROR_CFG_NETWORK_FAIL = 6;

    public int mState = ST_CONNECT;
    public String mWifi;
    public String mPwd;
    public String mIp;
    public OnICameraListener mOnICameraListener;
    public Camera camera;

    /**
     * Retry flags for peer connection failures; see receiveUpdateConnectStates for how they step
     * through the retries.
     */
    public boolean isReConnect = false;
    public boolean isReConnectWifi = false;
    public long mUseTime = 0;
    public final WifiBroadcastReceiverHelper mWifiBroadcastReceiverHelper = new WifiBroadcastReceiverHelper();
    public Callback callback;

    /**
     * Kept so a retry can rejoin the camera network with the same password and cipher.
     */
    public String wifiPwd;//Wifi密码
    public String wifiCapabilities;//wifi认证方式

    /**
     * Set when the UDP reply advertises "tgwebrtc"; selects WebrtcCamera and the local socket
     * service, and tells destroy to stop that service.
     */
    public boolean rtcSetWifi = false;

    /**
     * Same sequence a caller must follow: set info and listener first, because connectWifi may
     * start the search at once.
     */
    @Deprecated
    public static void addWifiDevice(int userId, String deviceWifi, String deviceWiFiPwd, String DeviceWifiCapabilities, String wifi, String pwd, String customP2PId, Callback addWifiDeviceListener) {
        NetworkConfigureWithP2P.getInstance().setInfo(wifi, pwd, customP2PId, userId);
        NetworkConfigureWithP2P.getInstance().setTGDeviceListener(addWifiDeviceListener);
        // 连接wifi
        NetworkConfigureWithP2P.getInstance().connectWifi(deviceWifi, deviceWiFiPwd, DeviceWifiCapabilities);
    }

    /**
     * User id packed into the settings sent to the device and into the success result.
     */
    public int userId;

    public void setBindToken(String token) {
        this.bindToken = token;
    }

    /**
     * The holder class is loaded on first call, so the first getInstance also runs the
     * constructor, which registers the Wi-Fi receiver.
     */
    public static NetworkConfigureWithP2P getInstance() {
        return NetworkConfigureWithP2P.SingletonHolder.sInstance;
    }

    public void setOnICameraListener(OnICameraListener onICameraListener) {
        NetworkConfigureWithP2P.this.mOnICameraListener = onICameraListener;
    }

    public void setTGDeviceListener(Callback callback) {
        this.callback = callback;
    }

    /**
     * Resets the instance for the next add. Because callback is cleared, a timeout still queued
     * from this run can change mState but reports nothing.
     */
    public void destroy() {
        if (mOnICameraListener != null && camera != null) {
            camera.unregisterICameraListener(mOnICameraListener);
        }
        isReConnect = false;
        isReConnectWifi = false;
        // Back to the first state, so a pending search fallback finds no search running.
        mState = ST_CONNECT;
        mWifi = null;
        mDeviceWifi = null;
        mPwd = null;
        camera = null;
        bindToken = null;
        mUseTime = 0;
        p2pid = "BRIROLIN-000500-CYEEJ";
        mOnICameraListener = null;
        callback = null;
        // The local socket service is launched only on the WebRTC path, so it is torn down only
        // then.
        if (rtcSetWifi) {
            SocketIoManager.destroyLocalService(GlobalApplicationContext.application());
        }
        // Errors while stopping the socket or the receiver are swallowed so teardown always completes.
        try {
            udpSocketStop();
            mWifiBroadcastReceiverHelper.unregisterReceiver(GlobalApplicationContext.application());
        } catch (Throwable e) {
        }
    }

    /**
     * initialize data.
     *
     * @param wifi various wifi.
     * @param pwd  various wifi password.
     */
    public void setInfo(String wifi, String pwd, String customP2PID, int userId) {
        // Must run before getWifiListFormP2p: it installs onICameraListener as mOnICameraListener,
        // which is the listener later registered on the camera.
        mWifi = wifi;
        mPwd = pwd;
        this.userId = userId;
        // An empty custom id falls back to the default peer id.
        if (!TextUtils.isEmpty(customP2PID)) {
            p2pid = customP2PID;
        } else {
            p2pid = "BRIROLIN-000500-CYEEJ";
        }

        setOnICameraListener(onICameraListener);
    }

    private NetworkConfigureWithP2P() {
        registerWifiReceiver();
    }

    public static class SingletonHolder {
        public static final NetworkConfigureWithP2P sInstance = new NetworkConfigureWithP2P();
    }

    /**
     * Runs from the constructor and again from every connectWifi; only the connected event drives
     * the flow.
     */
    public final void registerWifiReceiver() {
        mWifiBroadcastReceiverHelper.registerReceiver(GlobalApplicationContext.application());
        mWifiBroadcastReceiverHelper.setReceiverListener(new WifiBroadcastReceiver.WifiBroadcastReceiverListener() {
            @Override
            public void onWifiListChanged() {
                TGLog.i(TAG, "onWifiListChanged");
            }

            @Override
            public void onWifiConnected() {
                TGLog.i(TAG, "onWifiConnected");
                wifiConnected();
            }

            @Override
            public void onUnavailable() {
                TGLog.i(TAG, "onUnavailable");
            }
        });
    }

    /**
     * Drives the last two steps: sends the network settings once the peer link is up, retries or
     * fails on link errors, and reports success on the device's reply.
     */
    public final OnICameraListener onICameraListener = new OnICameraListener() {
        @Override
        public void receiveUpdateConnectStates(int state) {
            TGLog.i(TAG, "receiveUpdateConnectStates state = " + state);
            if (state == 2) {
                // 连接成功，下发配网信息
                mState = ST_CONFIG_NETWORK;
                // A token set with setBindToken is kept; otherwise a new one is created here, and
                // the same value is reused in the success result.
                if (TextUtils.isEmpty(bindToken)) {
                    bindToken = DeviceWiFiConfiguration.createBindToken();
                }
                TGLog.i(TAG, "bindToken ready, userid = " + userId);
                if (null != camera) {
                    // Sends the home network name, password, user id and bind token, packed by
                    // EcpQrcodeContent.
                    camera.sendIOCtrl(32774, AVIOCTRLDEFs.EcpQrcodeContent.parseContent(mWifi, mPwd, userId, bindToken));
                }
                // Gives the device 3 s to answer; if no reply has moved mState to ST_SUCCESS by
                // then, the add fails with ERROR_CFG_NETWORK_FAIL.
                TGThreadPool.getMainHandler().postDelayed(() -> {
                    if (ST_CONFIG_NETWORK == mState) {
                        mState = ST_FAIL;
                        if (null != callback) {
                            mWifiBroadcastReceiverHelper.unregisterReceiver(GlobalApplicationContext.application());
                            callback.onFailed(ERROR_CFG_NETWORK_FAIL, "config device network fail");
                        }
                    }
                }, 3 * 1000L);
            } else if (state == 8 || state == 3) {
                // 热点连接失败或者未连接，重新连接一次后，如果还是失败则执行失败回调
                TGLog.i(TAG, "receiveUpdateConnectStates   === " + state + ", isReConnect = " + isReConnect);
                // Retry ladder: 1st failure reconnects the camera; 2nd rejoins the camera Wi-Fi
                // and clears isReConnect; 3rd reconnects again; 4th reports
                // ERROR_CONNECT_P2P_FAIL.
                if (!isReConnect) {
                    if (null != camera) {
                        camera.connect();
                        isReConnect = true;
                    }
                } else {
                    if (!isReConnectWifi) {
                        connectWifi(mDeviceWifi, wifiPwd, wifiCapabilities);
                        isReConnectWifi = true;
                        isReConnect = false;
                    } else {
                        if (null != callback) {
                            mWifiBroadcastReceiverHelper.unregisterReceiver(GlobalApplicationContext.application());
                            callback.onFailed(ERROR_CONNECT_P2P_FAIL, "connect p2p fail");
                        }
                    }
                }
            }

        }

        @Override
        public void receiveIOCtrlData(final int type, byte[] data) {
            TGLog.i(TAG, "receiveIOCtrlData: type = " + type);
            // The log names this type as the reply to the Wi-Fi settings; it is handled on the UI
            // thread like the timeouts.
            if (type == 32775) {
                TGLog.i(TAG, "receiveIOCtrlData: IOTYPE_USEREX_IPCAM_APLINK_SETWIFI_RESP");
                TGThreadPool.executeOnUiThread(() -> {
                    if (camera instanceof Cs2Camera) {
                        ((Cs2Camera) camera).disableLanSearch("123456");
                    }
                    // Reports only while still in ST_CONFIG_NETWORK, so a reply after the 3 s
                    // timeout set ST_FAIL is ignored, and a repeated reply after ST_SUCCESS is not
                    // reported twice.
                    if (null != callback && mState == ST_CONFIG_NETWORK) {
                        TGLog.i(TAG, "receiveIOCtrlData: IOTYPE_USEREX_IPCAM_APLINK_SETWIFI_RESP notify success");
                        mState = ST_SUCCESS;
                        mWifiBroadcastReceiverHelper.unregisterReceiver(GlobalApplicationContext.application());

                        // The success result is built from the same network, password, user id and
                        // token that were sent to the device.
                        String content = DeviceWiFiConfiguration.createWiFiConfig(mWifi, mPwd, String.valueOf(userId), bindToken);
                        callback.onSuccess(content);
                    }
                });

            }
        }
    };


    /**
     * Broadcast entry point. It strips the quotes Android puts around SSIDs, so "\"AICAM_1\""
     * becomes AICAM_1; a bare pair of quotes is left as it is.
     */
    public final void wifiConnected() {
        WifiManager wifiManager = (WifiManager) GlobalApplicationContext.application().getApplicationContext().getSystemService("wifi");
        WifiInfo stawifiInfo = wifiManager.getConnectionInfo();

        String curWifi = stawifiInfo.getSSID();
        if (curWifi.length() > 2 && curWifi.startsWith("\"") && curWifi.endsWith("\"")) {
            curWifi = curWifi.substring(1, curWifi.length() - 1);
        }
        TGLog.i(TAG, "wifiConnected wifi = " + curWifi);
        if (!TextUtils.isEmpty(curWifi) && curWifi.equals(mDeviceWifi)) {
            initSearch();
        }
    }


    /**
     * connect camera's wifi.
     *
     * @param wifi  camera's wifi.
     * @param pawd  camera's wifi password.
     * @param cagps camera's wifi capabilities.
     */
    public void connectWifi(String wifi, String pawd, String cagps) {
        // Saves the password and cipher for a later retry. If the phone is already on the camera
        // network, it searches at once and no wifi timeout is set.
        wifiCapabilities = cagps;
        wifiPwd = pawd;
        registerWifiReceiver();
        WifiManager wifiManager = (WifiManager) GlobalApplicationContext.application().getApplicationContext().getSystemService("wifi");
        WifiInfo stawifiInfo = wifiManager.getConnectionInfo();

        String curWifi = stawifiInfo.getSSID();
        if (curWifi.length() > 2 && curWifi.startsWith("\"") && curWifi.endsWith("\"")) {
            curWifi = curWifi.substring(1, curWifi.length() - 1);
        }

        TGLog.i(TAG, "connectWifi: curWifi = " + curWifi + ", wifi = " + wifi);
        mDeviceWifi = wifi;

        // Compared after stripping quotes, the same way wifiConnected does.
        if (!TextUtils.isEmpty(curWifi) && TextUtils.equals(curWifi, wifi)) {
            TGLog.i(TAG, "initSearch");
            initSearch();
            return;
        }
        TGLog.i(TAG, "connectWifi: should add wifi");
        mState = ST_CONNECT;
        // A secured join needs both a password and capabilities; if either is missing, the network
        // is added without them.
        if (!TextUtils.isEmpty(pawd) && !TextUtils.isEmpty(cagps)) {
            WiFiScanManager.scanner().addCameraWifiImpl(wifi, pawd, GlobalApplicationContext.application(), true, TGWifiUtil.getWifiCipher(cagps));
        } else {
            WiFiScanManager.scanner().addCameraWifi(wifi, GlobalApplicationContext.application());
        }
        // After TIMEOUT (40 s), the add fails if no search has started, because initSearch moves
        // mState out of ST_CONNECT.
        TGThreadPool.executeOnUiThreadDelayed(() -> {
            if (mState == ST_CONNECT) {
                mState = ST_FAIL;
                if (null != callback) {
                    mWifiBroadcastReceiverHelper.unregisterReceiver(GlobalApplicationContext.application());
                    callback.onFailed(ERROR_CONNECT_WIFI_FAIL, "connect wifi fail");
                }
            }
        }, TIMEOUT);
    }


    /**
     * The state check keeps a second call, from the broadcast and connectWifi both firing, from
     * starting the socket twice.
     */
    public final void search() {
        TGLog.i(TAG, "search: " + mState);
        if (mState != ST_UDP_SEARCH) {
            mState = ST_UDP_SEARCH;
            udpSocket.startUDPSocket();
            udpSocket.startSearchDevice();


            // If no device answers within 3 s, it connects anyway with the current p2pid.
            TGThreadPool.executeOnUiThreadDelayed(() -> {
                if (mState == ST_UDP_SEARCH) {
                    TGLog.i(TAG, "search getWifiListFormP2p mState = " + mState);
                    getWifiListFormP2p();
                }
            }, 3 * 1000L);
        }
    }

    /**
     * mDeviceWifi must be set; on the WebRTC path the device id is the SSID without "AICAM_", e.g.
     * AICAM_123 gives 123.
     */
    public final void getWifiListFormP2p() {
        mState = ST_CONNECT_P2P;

        if (rtcSetWifi) {
            camera = new WebrtcCamera(mDeviceWifi, mDeviceWifi.replace("AICAM_", ""), "icam365", "12345", "");
            // If the UDP reply gave no address, the fixed access-point address is used.
            if (TextUtils.isEmpty(mIp)) {
                mIp = "192.168.200.1";
            }
            PersistentConnection.setLocalDeviceIp(mIp);
            SocketIoManager.launchLocalService(GlobalApplicationContext.application());
            TGLog.i(TAG, "WebrtcCamera getWifiListFormP2p " + mDeviceWifi + "  ->>> :" + p2pid);
        } else {
            camera = new Cs2Camera(mDeviceWifi, p2pid, "icam365", "12345");
            TGLog.i(TAG, "Cs2Camera getWifiListFormP2p " + mDeviceWifi + "  ->>> :" + p2pid);
        }
        camera.registerICameraListener(mOnICameraListener);
        camera.enableLanSearch();



        camera.connect();
    }

    /**
     * Created once by initSearch and reused for later searches; only stopped, never replaced.
     */
    public TGUDPSocket udpSocket;

    /**
     * Also clears rtcSetWifi, so it must not run between reading a UDP reply and building the
     * camera.
     */
    public final void udpSocketStop() {
        rtcSetWifi = false;
        if (udpSocket != null) {
            udpSocket.stopUDPSocket();
        }
    }

    /**
     * Creates the socket and its reply handler on first use, then starts a search.
     */
    public final void initSearch() {
        TGLog.i(TAG, "initSearch udpSocket = " + udpSocket);
        if (udpSocket == null) {
            udpSocket = new UDPWifiSocket(GlobalApplicationContext.application());
            udpSocket.setClientPort(7997);
            // The reply handler takes the device's p2pid and decides the camera type; a setwifi
            // field containing "tgwebrtc" selects WebRTC and keeps the device IP.
            udpSocket.setOnReceiveUDPSocketLister(device -> {
                rtcSetWifi = false;
                p2pid = device.p2pid;

                if (!TextUtils.isEmpty(device.setwifi) && device.setwifi.contains("tgwebrtc")) {
                    rtcSetWifi = true;
                    mIp = device.ip;
                } else {
                    mIp = "";
                }

                TGLog.i(TAG, "OnReceiveUDPSocketLister p2pid = " + p2pid);
                TGLog.i(TAG, "OnReceiveUDPSocketLister device = " + JSON.toJSONString(device));
                TGLog.i(TAG, "OnReceiveUDPSocketLister mState = " + mState);
                // Stops the socket only: udpSocketStop would also clear the rtcSetWifi just read.
                udpSocket.stopUDPSocket();

                if (null != camera) {
                    camera.p2pid = device.p2pid;
                }
                // Both this post and the 3 s fallback run on the UI thread; whichever runs first
                // leaves ST_UDP_SEARCH, so the camera is built only once.
                TGThreadPool.executeOnUiThread(() -> {
                    if (mState == ST_UDP_SEARCH) {
                        getWifiListFormP2p();
                    }
                });
            });
        }
        search();
    }


    /**
     * To notify the callback function of adding devices.
     */
    public interface Callback {
        void onFailed(int code, String msg);

        void onSuccess(String msg);
    }

}
