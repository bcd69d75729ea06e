package com.brirolin.module.core.wifi.scan;

public class ApScanConfiguration {

    /**
     * Hotspot names of devices waiting to be bound start with this, e.g. AICAM_ABC123.
     */
    public static String apNamePrefix() {
        return "AICAM_";
    }
}
