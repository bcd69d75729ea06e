/*
 * Repeatedly scans for Wi-Fi networks and splits each result set into device access points
 * accepted by an ApMatchRule and all other networks, then reports both lists through a Callback.
 * startScan triggers a scan, registers a broadcast listener that calls refreshResult when the list
 * changes, and refreshes once at once. It then schedules itself on a main-thread handler every
 * three seconds until currentScanCount reaches maxScanCount. At that point it reports onFinish,
 * preceded by ERROR_DEVICE_AP_NOT_FOUND when no access point matched. stopScan cancels pending
 * rescans and unregisters the listener.
 */
package com.brirolin.module.add.ap;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGWifiUtil;
import com.tg.appcommon.android.WifiBroadcastReceiver;
import com.tg.appcommon.android.WifiBroadcastReceiverHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class DeviceApScanner {

    public static String TAG = DeviceApScanner.class.getSimpleName();

    public static final int ERROR_DEVICE_AP_NOT_FOUND = 1;
    public static final int ERROR_PHONE_WIFI_NOT_ENABLED = 2;
    public static final int ERROR_PERMISSION_NOT_GRANTED = 3;

    public final static int MSG_GET_WIFI_LIST            = 0x01;
    /**
     * Milliseconds between passes. With the default of 15 passes, the last pass runs 14 × 3000 =
     * 42000 ms after the first one.
     */
    public static final int DELAY_GET_WIFI_LIST          = 3000;
    public static final int MAX_SCAN_COUNT               = 15;
    public final ApScanHandler        apScanHandler;
    public int maxScanCount = MAX_SCAN_COUNT;
    /**
     * Counts completed startScan passes. Only restartScan resets it, so calling startScan again
     * after a finish runs one more pass and then finishes again.
     */
    public int currentScanCount = 0;

    public final ApMatchRule apMatchRule;
    public final Context context;

    public final List<ScanResult>      apScanResults;
    public final List<ScanResult>      wifiScanResults;
    public final Callback callback;
    public WifiBroadcastReceiverHelper wifiBroadcastReceiverHelper = new WifiBroadcastReceiverHelper();

    @Deprecated
    public static DeviceApScanner create(Context context, ApMatchRule apMatchRule, Callback callback) {
        return new DeviceApScanner(context, apMatchRule, callback);
    }

    public DeviceApScanner(Context context, ApMatchRule apMatchRule, Callback callback) {
        this.context = context;
        this.apMatchRule = apMatchRule;
        this.callback = callback;
        apScanHandler = new ApScanHandler(this);
        apScanResults = new ArrayList<>();
        wifiScanResults = new ArrayList<>();
    }

    @Deprecated
    public void setMaxScanCount(int maxScanCount) {
        this.maxScanCount = maxScanCount;
    }

    @Deprecated
    public void restartScan() {
        // Resets the count before scanning so that a scanner that has already finished can go
        // through a full round of passes again.
        currentScanCount = 0;
        startScan();
    }

    @Deprecated
    public void startScan() {
        // Clears any pending rescan and the old receiver first, so repeated calls never stack
        // timers or listeners.
        stopScan();
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        TGLog.i(TAG, "startScan: isWifiEnabled() = " + mWifiManager.isWifiEnabled());
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.startScan();
            // The receiver stays registered between passes and after onFinish, so
            // onWifiListChanged can still refresh the lists until stopScan is called.
            wifiBroadcastReceiverHelper.registerReceiver(context);
            wifiBroadcastReceiverHelper.setReceiverListener(new WifiBroadcastReceiver.WifiBroadcastReceiverListener() {
                @Override
                public void onWifiConnected() {

                }

                @Override
                public void onUnavailable() {

                }

                @Override
                public void onWifiListChanged() {
                    TGLog.i(TAG, "startScan: onWifiListChanged");
                    refreshResult();
                }
            });
            // Reports the results the system already has straight away, without waiting for the
            // broadcast from the new scan.
            refreshResult();
            currentScanCount++;
            TGLog.i(TAG, "startScan: currentScanCount = " + currentScanCount);
            TGLog.i(TAG, "startScan: apScanResults.size = " + apScanResults.size());
            // With maxScanCount set to 1, the first pass raises the count to 1 and 1 < 1 is false,
            // so it finishes at once without scheduling another pass.
            if (currentScanCount < maxScanCount) {
                mWifiManager.startScan();
                apScanHandler.sendEmptyMessageDelayed(MSG_GET_WIFI_LIST, DELAY_GET_WIFI_LIST);
            } else {
                // A missing access point is reported only on the last pass, and it is decided by
                // the most recent refresh alone.
                if (apScanResults.size() < 1) {
                    callback.onError(ERROR_DEVICE_AP_NOT_FOUND);
                }
                callback.onFinish();
            }
        } else {
            // When Wi-Fi is off, no scan is started, no listener is registered and no onFinish is
            // sent.
            callback.onError(ERROR_PHONE_WIFI_NOT_ENABLED);
        }
    }

    /**
     * Rebuilds both lists from the latest scan results each time it is called, then sorts them and
     * reports them. The callback receives this scanner's own list objects, which are cleared and
     * refilled on the next refresh, so a receiver must copy them if it needs a stable snapshot.
     */
    public final void refreshResult() {
        List<ScanResult> scanResults = TGWifiUtil.noSameName(TGWifiUtil.getWifiScanResult(context));
        TGLog.i(TAG, "refreshResult: scanResults.size = " + scanResults.size());
        apScanResults.clear();
        wifiScanResults.clear();
        for (ScanResult scanResult : scanResults) {
            TGLog.i(TAG, "refreshResult: filtering SSID = " + scanResult.SSID);
            // The access point list only takes entries with a non-empty SSID that the rule
            // accepts. The contains check skips any entry that is already present.
            if (!TextUtils.isEmpty(scanResult.SSID) && apMatchRule.match(scanResult.SSID) && !apScanResults.contains(scanResult)) {
                apScanResults.add(scanResult);
            }
            // Everything the rule rejects goes into the general Wi-Fi list, so the two lists never
            // share an entry.
            if (!apMatchRule.match(scanResult.SSID) && !wifiScanResults.contains(scanResult)) {
                wifiScanResults.add(scanResult);
            }
        }

        // Both lists are ordered by the natural string order of SSID, so uppercase names sort
        // before lowercase ones.
        Collections.sort(wifiScanResults, (o1, o2) -> o1.SSID.compareTo(o2.SSID));
        Collections.sort(apScanResults, (o1, o2) -> o1.SSID.compareTo(o2.SSID));
        callback.onDeviceApRefresh(apScanResults);
        callback.onWiFiRefresh(wifiScanResults);
        TGLog.i(TAG, "refreshResult: apScanResults.size = " + apScanResults.size());
        TGLog.i(TAG, "refreshResult: wifiScanResults.size = " + wifiScanResults.size());
    }

    @Deprecated
    public void stopScan() {
        TGLog.i(TAG, "stopScan: ");
        // Passing null removes every pending message and callback, which stops the rescan loop.
        apScanHandler.removeCallbacksAndMessages(null);
        wifiBroadcastReceiverHelper.unregisterReceiver(context);
    }

    public static class ApScanHandler extends Handler {

        public WeakReference<DeviceApScanner> reference;

        public ApScanHandler(DeviceApScanner deviceApScanner) {
            // Bound to the main looper, so rescans and the callbacks they trigger run on the UI
            // thread whatever thread created the scanner.
            super(Looper.getMainLooper());
            this.reference = new WeakReference<>(deviceApScanner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GET_WIFI_LIST) {
                // Holds the scanner only weakly, so a pending message does not keep a discarded
                // scanner alive. It also checks the count again before it starts the next pass.
                if (reference != null && reference.get() != null && reference.get().currentScanCount < reference.get().maxScanCount) {
                    reference.get().startScan();
                }
            }
        }
    }

    @Deprecated
    public interface Callback {
        void onFinish(); // scan count >= max scan count

        void onError(int errorCode);

        void onDeviceApRefresh(List<ScanResult> apList);

        void onWiFiRefresh(List<ScanResult> wifiList);
    }
}
