/*
 * Joins a device hotspot through WifiManager and later undoes it. Both add methods build a
 * WifiConfiguration and hand it to join, which turns Wi-Fi on when it is off, adds the network and
 * keeps its id in cameraNetworkId. resetDeviceNetWork reads that id to remove the network, clears
 * any process network binding and asks Wi-Fi to reconnect, so it must run on the instance that
 * joined.
 */
package com.brirolin.module.core.wifi.scan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.tg.appcommon.android.TGLog;
import com.tg.network.socket.TGUDPSocket;

/**
 * WiFiScan through Android's WifiManager.
 */
public class AccessPointScanImpl implements WiFiScan {
    public static final String TAG = "AccessPointScanImpl";

    /**
     * Network id of the hotspot added last, -1 when none.
     */
    public int cameraNetworkId = -1;

    @Override
    public void addCameraWifi(String ssid, Context context) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration wants the SSID in double quotes; unquoted, it is read as hex.
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        // Open network, always enabled after it is added.
        join(context, config, true);
    }

    @Override
    public void addCameraWifiImpl(String ssid, String password, Context context, boolean enable, int cipher) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        // Any cipher other than WEP or WPA joins as an open network, and the password is unused.
        if (cipher == CIPHER_WEP) {
            // The quoted key goes into slot 0, the slot wepTxKeyIndex selects.
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (cipher == CIPHER_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        join(context, config, enable);
    }

    public final void join(Context context, WifiConfiguration config, boolean enable) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // addNetwork returns -1 on failure, and both the enable check below and resetDeviceNetWork
        // skip that value.
        cameraNetworkId = wifiManager.addNetwork(config);
        TGLog.i(TAG, "[join] " + config.SSID + " networkId = " + cameraNetworkId);
        if (cameraNetworkId != -1 && enable) {
            // true also disables the other configured networks, so the device moves onto this one.
            wifiManager.enableNetwork(cameraNetworkId, true);
        }
    }

    @Override
    public void setCameraUseWifiData(Context context) {
        TGUDPSocket.setCameraUseWifiData(context);
    }

    @Override
    public void resetDeviceNetWork(Context context) {
        TGLog.i(TAG, "[resetDeviceNetWork] networkId = " + cameraNetworkId);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null drops any process-wide network binding before the hotspot is removed.
        cm.bindProcessToNetwork(null);
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (cameraNetworkId != -1) {
            wifiManager.removeNetwork(cameraNetworkId);
            // Cleared so another reset does not remove this id again.
            cameraNetworkId = -1;
        }
        wifiManager.reconnect();
    }
}
