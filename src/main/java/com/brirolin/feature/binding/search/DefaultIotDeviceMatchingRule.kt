package com.brirolin.feature.binding.search

import com.brirolin.module.core.wifi.scan.ApScanConfiguration

/**
 * Matches names that start with the device access point prefix.
 */
class DefaultIotDeviceMatchingRule : MatchingRule {

    override fun match(source: String?): Boolean {
        return source != null && source.startsWith(ApScanConfiguration.apNamePrefix())
    }
}
