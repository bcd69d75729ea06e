package com.brirolin.module.core.wifi.scan;

import android.text.TextUtils;

import com.brirolin.base.toolkit.GlobalApplicationContext;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.WifiAp;

public class WifiToolkit {

    /**
     * The SSID the phone is on, without quotes; null when there is none.
     */
    public static String getCurWifi() {
        WifiAp ap = NetworkUtil.getConnectWifiSSID(GlobalApplicationContext.application());
        if (ap == null || TextUtils.isEmpty(ap.ssid) || TextUtils.equals("<unknown ssid>", ap.ssid)) {
            return null;
        }
        return ap.ssid;
    }
}
