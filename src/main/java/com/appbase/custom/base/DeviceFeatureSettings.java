package com.appbase.custom.base;

import java.util.Map;

/**
 * The device's features and settings, as its JSON reply to the feature query carries them.
 */
public class DeviceFeatureSettings {

    public static class DeviceFeatureSettingsResp {

        /**
         * Feature name to value, e.g. "Resolutions"; "UDF" holds a JSON string.
         */
        public Map<String, String> feature;

        public Map<String, String> setting;
    }
}
