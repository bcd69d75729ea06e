/*
 * Holds one process-wide WiFiScan in a static field; scanner returns the last one set, or null
 * before any set.
 */
package com.brirolin.module.core.wifi.scan;

public class WiFiScanManager {

    public static WiFiScan wiFiScan;

    public static void setWiFiScan(WiFiScan wiFiScan) {
        WiFiScanManager.wiFiScan = wiFiScan;
    }

    public static WiFiScan scanner() {
        return wiFiScan;
    }
}
