/*
 * Matches a name exactly when the default IoT device rule does not.
 */
package com.brirolin.feature.binding.search

class DefaultWiFiMatchingRule : MatchingRule {

    private val iotDeviceMatchingRule = DefaultIotDeviceMatchingRule()

    override fun match(source: String?): Boolean {
        return !iotDeviceMatchingRule.match(source)
    }
}
