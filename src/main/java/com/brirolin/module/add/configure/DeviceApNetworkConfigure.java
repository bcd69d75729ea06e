/*
 * Configures a device over its own Wi-Fi access point. Once the phone is joined to the device AP,
 * send pushes the target Wi-Fi name and password to it over HTTP and over P2P at the same time.
 * Both paths retry on main-thread handlers every five seconds until one reports success, which
 * sets bindToken and cancels the pending retries of both. Success goes through
 * onSendWifiInfoSuccess and switchWifi, which reset the phone's network, call destroy and hand the
 * token to the callback. isDestroyed is the shared stop flag that each callback path checks, and
 * 31 HTTP failures in a row call destroy and report ERROR_WIFI_INFO_SEND_FAILED.
 */
package com.brirolin.module.add.configure;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.brirolin.module.core.wifi.scan.WifiToolkit;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGWifiUtil;

import java.util.List;

/**
 * 设备AP热点模式的配网方式:
 * 支持 HTTP方式 和 P2P 方式发送
 * 使用的话，参考下面的代码:
 * <p>
 * DeviceApNetworkConfigure apConfigure = DeviceApNetworkConfigure.create(
 * context, userId, deviceApName, devicePassword, targetWifiSSID, targetWifiPassword,
 * callback);
 * apConfigure.send();
 * </p>
 * 不管成功失败，都请调用 destroy
 */
@Deprecated
public class DeviceApNetworkConfigure {
    public static final String TAG = "DeviceApNetworkConfigure";
    public final Context context;
    public final Callback callback;

    public final String deviceApName;
    public final String deviceApPassword;
    public final int userId;
    public final String targetWifiName;
    public final String targetWifiPassword;

    /**
     * Token from the device, empty until a send succeeds; shouldResendWifiInfo relies on that
     * emptiness to keep retrying.
     */
    public String bindToken;

    /**
     * Capabilities of the device AP as found in the scan in send; it is passed on to the P2P path
     * and stays null if the AP is not in the scan results.
     */
    public String deviceWifiCapabilities;
    public String idForP2P;

    /**
     * All three handlers use the main looper, so posted retries run on the main thread and destroy
     * can cancel every pending one with a single call per handler.
     */
    public final Handler p2pRetryHandler = new Handler(Looper.getMainLooper());
    public final Handler httpRetryHandler = new Handler(Looper.getMainLooper());
    public final Handler switchWifiHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by destroy and cleared by send; answers that arrive after a run has ended are dropped
     * when they reach this check.
     */
    public boolean isDestroyed = false;
    public int switchWiFiTryCount = 0;
    public static final int MAX_SWITCH_TRY_COUNT = 10;
    public static final int SWITCH_WIFI_RETRY_DELAY_MS = 2000;

    public int sendWifiByHttpTryCount = 0;
    public int sendWifiByP2pTryCount = 0;
    /**
     * HTTP gives up after this many retries. Counting the first send, that is 31 attempts, each at
     * least SEND_WIFI_INFO_RETRY_DELAY_MS apart, so about 150 s plus request time.
     */
    public static final int MAX_SEND_WIFI_COUNT = 30;
    public static final int SEND_WIFI_INFO_RETRY_DELAY_MS = 5000;
    public boolean isWifiSecurity = false;

    /**
     * Token given to both paths; when it is empty, the HTTP path creates its own.
     */
    public String presetBindToken = "";

    @Deprecated
    public void setPresetBindToken(String presetBindToken) {
        this.presetBindToken = presetBindToken;
    }

    public DeviceApNetworkConfigure(
            Context context,
            int userId,
            String deviceApName,
            String deviceApPassword,
            String targetWifiName,
            String targetWifiPassword,
            Callback callback
    ) {
        this.context = context;
        this.userId = userId;
        this.deviceApName = deviceApName;
        this.deviceApPassword = deviceApPassword;
        this.targetWifiName = targetWifiName;
        this.targetWifiPassword = targetWifiPassword;
        this.callback = callback;
    }

    @Deprecated
    public static DeviceApNetworkConfigure create(
            Context context,
            int userId,
            String deviceApName,
            String deviceApPassword,
            String targetWifiName,
            String targetWifiPassword,
            Callback callback
    ) {
        return new DeviceApNetworkConfigure(
                context,
                userId,
                deviceApName,
                deviceApPassword,
                targetWifiName,
                targetWifiPassword,
                callback
        );
    }

    /**
     * 设备ID, 用于P2P发送
     */
    @Deprecated
    public void setIdForP2P(String idForP2P) {
        this.idForP2P = idForP2P;
    }

    /**
     * 设备配网
     */
    @Deprecated
    public void send() {
        String currentConnectedWifi = WifiToolkit.getCurWifi();
        // Sending only works while the phone is joined to the device AP, so any other current
        // Wi-Fi, or none, fails at once with ERROR_AP_NOT_CONNECTED.
        if (!this.deviceApName.equals(currentConnectedWifi)) {
            TGLog.i(TAG, "[send] not connected to ap, current wifi = " + currentConnectedWifi);
            this.callback.onFailed(ERROR_AP_NOT_CONNECTED);
            return;
        }
        // 过滤掉相同名字的SSID
        List<ScanResult> resultList = TGWifiUtil.noSameName(TGWifiUtil.getWifiScanResult(this.context));
        // Takes the security flag and capabilities from the first scan entry with the device AP's
        // SSID; if none matches, both fields keep their earlier values.
        for (ScanResult info : resultList) {
            String SSID = info.SSID;
            if (!TextUtils.isEmpty(SSID) && SSID.equals(this.deviceApName)) {
                isWifiSecurity = TGWifiUtil.isWiFiSecurity(info);
                deviceWifiCapabilities = info.capabilities;
                break;
            }
        }
        TGLog.i(TAG, "[send] isWifiSecurity = " + isWifiSecurity);
        TGLog.i(TAG, "[send] deviceWifiCapabilities = " + deviceWifiCapabilities);

        // Resetting the flag and counters lets the same instance run send again after a destroy.
        this.isDestroyed = false;
        this.sendWifiByHttpTryCount = 0;
        this.sendWifiByP2pTryCount = 0;
        this.switchWiFiTryCount = 0;

        // sendByHttp returns at once because its work runs on a pool thread, so both paths start
        // together.
        this.sendByHttp();
        this.sendByP2P();
    }

    @Deprecated
    public void destroy() {
        // Marks the run as ended and cancels all pending retries. NetworkConfigureWithP2P is a
        // shared instance, so its destroy ends the P2P path too.
        this.isDestroyed = true;
        this.p2pRetryHandler.removeCallbacksAndMessages(null);
        this.httpRetryHandler.removeCallbacksAndMessages(null);
        this.switchWifiHandler.removeCallbacksAndMessages(null);
        NetworkConfigureWithP2P.getInstance().destroy();
    }

    public final void onSendWifiInfoSuccess(String resultInfo) {
        TGLog.i(TAG, "onSendWifiInfoSuccess");
        if (this.isDestroyed) {
            TGLog.i(TAG, "onSendWifiInfoSuccess: destroyed call, ignore");
            return;
        }
        // The first path to succeed cancels both retry queues; the other path's later answer stops
        // at shouldResendWifiInfo or at the destroyed check.
        this.p2pRetryHandler.removeCallbacksAndMessages(null);
        this.httpRetryHandler.removeCallbacksAndMessages(null);
        this.bindToken = resultInfo;
        // 四段式结果时，第一段为 bindToken
        String[] array = resultInfo.split("\n");
        if (array.length == 4) {
            this.bindToken = array[0];
        }
        TGLog.i(TAG, "onSendWifiInfoSuccess: final bindToken = " + this.bindToken);
        this.switchWifi();
    }

    /**
     * Resets the device network through WiFiScanManager, starts a scan if Wi-Fi is on, then calls
     * destroy before onSuccess so that nothing still posted can fire after the caller has been
     * told.
     */
    public final void switchWifi() {
        TGLog.i(TAG, "[switchWifi] ... ");
        String wifiName = WifiToolkit.getCurWifi();
        TGLog.i(TAG, "[switchWifi] current wifi = " + wifiName);

        TGLog.i(TAG, "[switchWifi] already reset to normal wifi");
        WiFiScanManager.scanner().resetDeviceNetWork(this.context);
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.startScan();
        }
        TGLog.i(TAG, "[switchWifi] wifi configure success !");
        this.destroy();
        this.callback.onSuccess(this.bindToken);
    }

    /**
     * True while no token has arrived and the run is live; both retry paths check it before
     * posting a resend.
     */
    public final boolean shouldResendWifiInfo() {
        return TextUtils.isEmpty(this.bindToken) && !this.isDestroyed;
    }

    public final void sendByHttp() {
        TGLog.i(TAG, "[sendByHttp] sendWifiByHttpTryCount = " + sendWifiByHttpTryCount);
        NetworkConfigureWithHTTP.send(
                this.context,
                this.deviceApName,
                this.targetWifiName,
                this.targetWifiPassword,
                String.valueOf(this.userId),
                this.presetBindToken,
                new NetworkConfigureWithHTTP.Callback() {
                    @Override
                    public void onSuccess(String receiveMsg) {
                        TGLog.i(TAG, "[sendByHttp][onSuccess]");
                        if (DeviceApNetworkConfigure.this.isDestroyed) {
                            TGLog.i(TAG, "[sendByHttp][onSuccess] destroyed call, ignore");
                            return;
                        }
                        // The HTTP answer comes on a worker thread; the caller gets it on the main thread, as the P2P one.
                        TGThreadPool.executeOnUiThread(() -> DeviceApNetworkConfigure.this.onSendWifiInfoSuccess(receiveMsg));
                    }

                    @Override
                    public void onFailed(String msg) {
                        TGLog.i(TAG, "[sendByHttp][onFailed] msg = " + msg);
                        if (DeviceApNetworkConfigure.this.isDestroyed) {
                            TGLog.i(TAG, "[sendByHttp][onFailed] destroyed call, ignore");
                            return;
                        }

                        // The first failure raises the count from 0 to 1 and posts a retry; the
                        // 31st failure finds the count at 30 and ends the run with
                        // ERROR_WIFI_INFO_SEND_FAILED.
                        if (DeviceApNetworkConfigure.this.sendWifiByHttpTryCount < MAX_SEND_WIFI_COUNT) {
                            DeviceApNetworkConfigure.this.sendWifiByHttpTryCount++;
                            if (DeviceApNetworkConfigure.this.shouldResendWifiInfo()) {
                                // Clearing before posting keeps at most one HTTP retry pending;
                                // setCameraUseWifiData is called again before each resend.
                                DeviceApNetworkConfigure.this.httpRetryHandler.removeCallbacksAndMessages(null);
                                WiFiScanManager.scanner().setCameraUseWifiData(DeviceApNetworkConfigure.this.context);
                                DeviceApNetworkConfigure.this.httpRetryHandler.postDelayed(
                                        () -> DeviceApNetworkConfigure.this.sendByHttp(),
                                        SEND_WIFI_INFO_RETRY_DELAY_MS
                                );
                                TGLog.i(TAG, "[sendByHttp][onFailed] retry in " + SEND_WIFI_INFO_RETRY_DELAY_MS);
                            } else {
                                TGLog.i(TAG, "[sendByHttp][onFailed] should not retry.");
                            }
                        } else {
                            TGLog.i(TAG, "[sendByHttp][onFailed] reach max retry");
                            DeviceApNetworkConfigure.this.destroy();
                            DeviceApNetworkConfigure.this.callback.onFailed(ERROR_WIFI_INFO_SEND_FAILED);
                        }
                    }
                }
        );
    }

    public final void sendByP2P() {
        TGLog.i(TAG, "[sendByP2P] start ...");
        // The preset token is handed to the P2P instance before every attempt, retries included.
        NetworkConfigureWithP2P.getInstance().setBindToken(presetBindToken);
        NetworkConfigureWithP2P.addWifiDevice(
                this.userId,
                this.deviceApName,
                this.deviceApPassword,
                this.deviceWifiCapabilities,
                this.targetWifiName,
                this.targetWifiPassword,
                this.idForP2P,
                new NetworkConfigureWithP2P.Callback() {
                    @Override
                    public void onSuccess(String receiveMsg) {
                        TGLog.i(TAG, "[sendByP2P][onSuccess]");
                        DeviceApNetworkConfigure.this.onSendWifiInfoSuccess(receiveMsg);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        TGLog.i(TAG, "[sendByP2P][onFailed] errorCode = " + errorCode + " ， errorMsg = " + errorMsg);
                        // P2P keeps no try count: it retries every five seconds while no token is
                        // set and the run is live, so only the HTTP path can end a run with a
                        // failure.
                        if (DeviceApNetworkConfigure.this.shouldResendWifiInfo()) {
                            DeviceApNetworkConfigure.this.p2pRetryHandler.removeCallbacksAndMessages(null);
                            DeviceApNetworkConfigure.this.p2pRetryHandler.postDelayed(
                                    () -> DeviceApNetworkConfigure.this.sendByP2P(),
                                    SEND_WIFI_INFO_RETRY_DELAY_MS
                            );
                            TGLog.i(TAG, "[sendWifiInfoToDeviceWithP2P][onFailed] retry in 5s ...");
                        } else {
                            TGLog.i(TAG, "[sendWifiInfoToDeviceWithP2P][onFailed] should not retry.");
                        }
                    }
                }
        );
    }

    public static final int ERROR_AP_NOT_CONNECTED = 1;
    public static final int ERROR_WIFI_INFO_SEND_FAILED = 2;
    public static final int ERROR_FAILED_TO_SWITCH_WIFI = 3;

    @Deprecated
    public interface Callback {
        void onSuccess(String bindToken);

        void onFailed(int errorCode);
    }
}
