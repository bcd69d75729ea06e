package com.brirolin.module.core.wifi.scan;

import android.content.Context;

/**
 * Joins the device's hotspot and hands the network back afterwards.
 */
public interface WiFiScan {

    /**
     * Cipher values of addCameraWifiImpl (TGWifiUtil.getWifiCipher(capabilities)).
     */
    int CIPHER_NONE = 0;
    int CIPHER_WEP = 1;
    int CIPHER_WPA = 2;

    /**
     * Joins an open hotspot.
     */
    void addCameraWifi(String ssid, Context context);

    /**
     * Joins a hotspot with a password; enable connects to it at once.
     */
    void addCameraWifiImpl(String ssid, String password, Context context, boolean enable, int cipher);

    /**
     * Sends this process's traffic over Wi-Fi (the device hotspot has no internet).
     */
    void setCameraUseWifiData(Context context);

    /**
     * Leaves the device hotspot and lets the phone return to its usual network.
     */
    void resetDeviceNetWork(Context context);
}
