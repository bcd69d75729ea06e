package com.brirolin.core.sim

/**
 * Carrier of a SIM card; value is the server's "carrier" text.
 */
enum class Operator(val value: String) {
    CHINA_MOBILE("chinamobile"),
    CHINA_UNICOM("chinaunicom"),
    CHINA_TELECOM("chinatelecom"),
}
