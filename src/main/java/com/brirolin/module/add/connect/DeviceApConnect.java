/*
 * Finds a device's Wi-Fi hotspot by exact SSID in the phone's scan results and joins it, reporting
 * progress through Callback. start resets both retry counters and calls updateApExistStatus. That
 * method rescans every AP_SCAN_DELAY ms until the name appears or its budget runs out. When found,
 * it either reports onScanned or calls connectAp, which re-adds the network and starts retrying
 * checkApConnected polls. A Wi-Fi broadcast receiver registered in the constructor also runs a
 * one-shot check whenever Wi-Fi connects. destroy cancels all pending posts and unregisters that
 * receiver.
 */
package com.brirolin.module.add.connect;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGWifiUtil;
import com.tg.appcommon.android.WifiBroadcastReceiver;
import com.tg.appcommon.android.WifiBroadcastReceiverHelper;

import java.util.List;

/**
 * 设备热点相关
 * <ul>
 *     <li>轮询检查设备热点是否存在</li>
 *     <li>连接设备热点</li>
 * </ul>
 */
@Deprecated
public class DeviceApConnect {
    public static final String TAG = "DeviceApConnect";


    /**
     * Error codes passed to Callback.onError: the first when scanning gives up, the second when
     * connection polling gives up.
     */
    public static final int ERROR_AP_NOT_EXIST = 1;
    public static final int ERROR_AP_CONNECT_FAILED = 2;

    /**
     * The first check runs at once and then up to 10 delayed rescans follow, so a missing hotspot
     * is reported on the 11th check, about 10 × 5000 ms = 50 s after start.
     */
    public static final int AP_SCAN_COUNT = 10;
    public static final int AP_SCAN_DELAY = 5000;

    public final Context context;
    public final String targetApName;
    public String targetApPassword;
    public final Callback callback;
    /**
     * Reset and refilled on each scan pass; isWifiSecurity and deviceWifiCapabilities come from
     * the matching ScanResult and decide how connectAp adds the network.
     */
    public boolean deviceApExist = false;
    /**
     * Counts delayed rescans; compared against AP_SCAN_COUNT and reset by start.
     */
    public int apScanCount = 0;
    /**
     * Counts delayed connection checks; compared against WIFI_CONNECTION_CHECK_COUNT and reset
     * only by start(boolean).
     */
    public int apConnectCount = 0;
    public boolean isWifiSecurity = false;
    public String deviceWifiCapabilities;
    /**
     * The connect poll checks at once, then retries 5 times 3000 ms apart; the 6th check, about 15
     * s after connectAp, reports ERROR_AP_CONNECT_FAILED.
     */
    public static final int WIFI_CONNECTION_CHECK_DELAY = 3000;

    public static final int WIFI_CONNECTION_CHECK_COUNT = 5;
    public final WifiBroadcastReceiverHelper mWifiBroadcastReceiverHelper = new WifiBroadcastReceiverHelper();
    /**
     * All three post to the main looper; scanning and connecting use separate Handlers so each
     * loop can clear its own pending post without cancelling the other's.
     */
    public final Handler mainHandler;
    public final Handler scanHandler;
    public final Handler connectHandler  ;

    /**
     * 接口回调函数
     */
    @Deprecated
    public interface Callback {

        void onScanned(boolean isWifiSecurity);


        void onConnected();

        /**
         * 错误回调，包括
         * ERROR_AP_NOT_EXIST: 没有扫描到热点
         * ERROR_AP_CONNECT_FAILED: 连接热点失败
         *
         * @param code 错误码
         */
        void onError(int code);
    }

    /**
     * 创建实例
     */
    @Deprecated
    public static DeviceApConnect create(Context context, String targetApName, String targetApPassword, Callback callback) {
        return new DeviceApConnect(context, targetApName, targetApPassword, callback);
    }

    /**
     * 构造函数
     *
     * @param context 上下文环境
     * @param targetApName 目标热点名称
     * @param targetApPassword 热点密码
     * @param callback 回调
     */
    public DeviceApConnect(Context context, String targetApName, String targetApPassword, Callback callback) {
        this.context = context;
        this.targetApName = targetApName;
        this.targetApPassword = targetApPassword;
        this.callback = callback;
        mainHandler = new Handler(Looper.getMainLooper());
        scanHandler = new Handler(Looper.getMainLooper());
        connectHandler = new Handler(Looper.getMainLooper());
        // The receiver lives as long as the instance, so destroy must be called to unregister it.
        mWifiBroadcastReceiverHelper.registerReceiver(context);
        mWifiBroadcastReceiverHelper.setReceiverListener(new WifiBroadcastReceiver.WifiBroadcastReceiverListener(){
            @Override
            public void onWifiListChanged() {

            }

            @Override
            public void onWifiConnected() {
                TGLog.i(TAG, "[WifiBroadcastReceiver][onWifiConnected]");
                // The false flag makes this a one-shot check: it can report onConnected but never
                // schedules retries or reports failure.
                checkApConnected(false);
            }

            @Override
            public void onUnavailable() {

            }
        });
        TGLog.i(TAG, "new instance : targetApName = " + targetApName);
        TGLog.i(TAG, "new instance : targetApPassword is empty = " + TextUtils.isEmpty(targetApPassword));
    }

    /**
     * 开始扫描连接设备热点，默认接入热点
     */
    @Deprecated
    public void start() {
        TGLog.i(TAG, "connect: ...");
        apScanCount = 0;
        // The no-arg form always connects automatically once the hotspot is found.
        start(true);
    }

    /**
     * 启动，开始
     * @param autoConnect 是否自动连接
     */
    @Deprecated
    public void start(boolean autoConnect) {
        TGLog.i(TAG, "connect: ...");
        // Resetting both counters gives a restarted run its full budget of rescans and connection
        // checks.
        apScanCount = 0;
        apConnectCount = 0;
        updateApExistStatus(autoConnect);
    }

    /**
     * 设置热点密码
     *
     * @param targetApPassword 目标热点密码
     */
    @Deprecated
    public void setApPassword(String targetApPassword) {
        this.targetApPassword = targetApPassword;
    }

    /**
     * 手动去连接
     */
    @Deprecated
    public void connectByManual() {
        // Sends the user to the system Wi-Fi settings to join by hand; the broadcast receiver or
        // checkApConnected() can then confirm the connection.
        context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }


    /**
     * 检查热点连接情况
     */
    @Deprecated
    public void checkApConnected() {
        // Checks once, with no retry and no error callback.
        checkApConnected(false);
    }

    /**
     * 销毁，释放资源
     */
    @Deprecated
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        scanHandler.removeCallbacksAndMessages(null);
        connectHandler.removeCallbacksAndMessages(null);
        // Any throwable from unregistering is ignored so destroy always finishes after the
        // Handlers are cleared.
        try {
            mWifiBroadcastReceiverHelper.unregisterReceiver(context);
        }catch (Throwable ignore){

        }
    }


    /**
     * 轮训是否存在设备的热点
     *
     * @param isConnect 是否去连接
     *                  如果存在是否需要马上去连接
     */
    public final void updateApExistStatus(boolean isConnect) {
        TGLog.i(TAG, "updateApExistStatus: ... connectAfterScan = " + isConnect);
        // Results are passed through TGWifiUtil.noSameName and then searched for an exact SSID
        // match; the first match supplies the security flag and capabilities.
        List<ScanResult> tmpList = TGWifiUtil.noSameName(TGWifiUtil.getWifiScanResult(context));
        // Cleared on each pass so a hotspot that has vanished is not treated as still present.
        deviceApExist = false;
        for(ScanResult result : tmpList) {
            if (!TextUtils.isEmpty(result.SSID) && result.SSID.equals(targetApName)) {
                deviceApExist = true;
                isWifiSecurity = TGWifiUtil.isWiFiSecurity(result);
                deviceWifiCapabilities = result.capabilities;
                break;
            }
        }
        if (deviceApExist) {// 找到设备热点
            TGLog.i(TAG, "updateApExistStatus: found !    isWifiSecurity = " + isWifiSecurity);
            TGLog.i(TAG, "updateApExistStatus: found !    deviceWifiCapabilities = " + deviceWifiCapabilities);
            if(isConnect) {
                connectAp();
            } else {
                callback.onScanned(isWifiSecurity);
            }
        } else {// 没找到设备热点
            TGLog.i(TAG, "updateApExistStatus: ap not exist ! ");
            if (apScanCount < AP_SCAN_COUNT) {// 没查到，在一定次数内就接着查询
                final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // A new scan is requested only while Wi-Fi is on; the next pass, 5 s later, reads
                // whatever results exist then.
                if (wifiManager.isWifiEnabled()) {
                    //noinspection deprecation
                    wifiManager.startScan();
                }
                TGLog.i(TAG, "updateApExistStatus: scan later , apScanCount = " + apScanCount);
                // Clearing before posting keeps at most one rescan pending, even if this method is
                // re-entered through start.
                scanHandler.removeCallbacksAndMessages(null);
                scanHandler.postDelayed(() -> updateApExistStatus(isConnect), AP_SCAN_DELAY);
                apScanCount ++ ;
            } else {// 已出错
                TGLog.i(TAG, "updateApExistStatus: ERROR_AP_NOT_EXIST");
                // No rescan is posted on this branch, so scanning stops here.
                callback.onError(ERROR_AP_NOT_EXIST);
            }
        }
    }

    /**
     * 连接设备热点
     */
    public final void connectAp() {
        TGLog.i(TAG, "connectAp ...");
        // Any saved configuration under the target name is removed before the network is added
        // again.
        TGWifiUtil.removeWifi(targetApName, context);
        // A secured hotspot is added with the password and a cipher derived from its capabilities
        // string; an open one is added by name only.
        if (isWifiSecurity) {
            WiFiScanManager.scanner().addCameraWifiImpl(targetApName, targetApPassword, context, true, TGWifiUtil.getWifiCipher(deviceWifiCapabilities));
        } else {
            WiFiScanManager.scanner().addCameraWifi(targetApName, context);
        }
        // deepCheck=true starts the retrying poll that ends in onConnected or
        // ERROR_AP_CONNECT_FAILED.
        checkApConnected(true);
    }

    /**
     * 无线连接后的轮询
     * 轮询是否已连接设备热点
     * 轮询判定是否真的连接上了设备热点
     *
     * @param deepCheck 深度检查，如果不是目标热点，是否需要反复多次查询
     */
    public final void checkApConnected(boolean deepCheck) {
        TGLog.i(TAG, "checkApConnected ... withRetry = " + deepCheck);
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return;
        }
        WifiInfo info = manager.getConnectionInfo();
        if (info == null) {
            return;
        }
        // WifiInfo.getSSID wraps UTF-8 names in double quotes, so "\"abc\"" becomes abc before
        // comparing with targetApName.
        String ssid = info.getSSID().replace("\"", "");
        if (ssid == null) {
            return;
        }
        // 取出已连上的热点名
        TGLog.i(TAG, "checkApConnected: connected wifi = " + ssid);
        TGLog.i(TAG, "checkApConnected: WIFI connection state: " + info.getSupplicantState());
        // 判定是否连接已经完成
        if (ssid.equals(targetApName) && info.getSupplicantState() == SupplicantState.COMPLETED) {
            TGLog.i(TAG, "checkApConnected: all complete.");
            // Drops any pending retry so onConnected fires at most once per poll.
            connectHandler.removeCallbacksAndMessages(null);
            callback.onConnected();
        } else if (deepCheck) {
            // Only the deepCheck path retries; a non-deep check that misses simply returns.
            if (apConnectCount < WIFI_CONNECTION_CHECK_COUNT) { // 不在一定次数错误那么就需要delay好一些时间，一次不要查询太多次
                TGLog.i(TAG, "checkApConnected: not target wifi , check after " + WIFI_CONNECTION_CHECK_DELAY);
                connectHandler.removeCallbacksAndMessages(null);
                connectHandler.postDelayed(() -> checkApConnected(deepCheck), WIFI_CONNECTION_CHECK_DELAY);
                apConnectCount ++;
            } else {// 出错了
                TGLog.i(TAG, "checkApConnected: ERROR_AP_CONNECT_FAILED");
                connectHandler.removeCallbacksAndMessages(null);
                callback.onError(ERROR_AP_CONNECT_FAILED);
            }
        }
    }

}
