package com.brirolin.module.add.ap;

/**
 * Tells a device hotspot from an ordinary Wi-Fi by its SSID.
 */
public interface ApMatchRule {
    boolean match(String wifiSSID);
}
