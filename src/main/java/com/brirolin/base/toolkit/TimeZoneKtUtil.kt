/*
 * Describes the JVM default time zone as "shortName,ID". forceUTC tries to rewrite a non-GMT short
 * name as a GMT offset computed from the zone's raw offset. Any input that does not fit, or any
 * exception, falls back to the unrewritten string.
 */
package com.brirolin.base.toolkit

import java.util.TimeZone
import kotlin.math.absoluteValue

internal object TimeZoneKtUtil {
    /**
     * 返回系统默认时区的简称与 ID，以逗号分隔，例如 CST,Asia/Shanghai
     */
    fun defaultTimezone(): String {
        return "${TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)}," +
                "${TimeZone.getDefault().id}"
    }

    /**
     * 返回强制转UTC时区 GMT+08:00, Asia/Shanghai
     */
    fun forceUTC(): String {
        // On failure, defaultTimezone() is called again for the fallback value.
        return runCatching {
            convertToGmtFormat(defaultTimezone())
        }.getOrDefault(defaultTimezone())
    }

    /**
     * Returns the input unchanged if it does not split into exactly two parts, if the ID is empty
     * or GMT, if the ID resolves to some other non-GMT zone, or if the short name already starts
     * with GMT.
     */
    private fun convertToGmtFormat(timeZoneString: String): String {
        val components = timeZoneString.split(",")
        if (components.size != 2) {
            return timeZoneString
        }
        val shortName = components[0].trim()
        val timeZoneID = components[1].trim()

        if (timeZoneID.isEmpty() || timeZoneID.equals("GMT", ignoreCase = true)) {
            return timeZoneString
        }
        val timeZone = TimeZone.getTimeZone(timeZoneID)
        if (!timeZone.id.equals(timeZoneID, ignoreCase = true) && timeZone.id != "GMT") {
            return timeZoneString
        }
        if (shortName.startsWith("GMT")) {
            return timeZoneString
        } else {
            // rawOffset ignores daylight saving. For example, -12600000 ms gives offsetHours -3
            // (truncated) and offsetMinutes |-210 % 60| = 30, which formats as "GMT-03:30".
            val offsetMillis = timeZone.rawOffset
            val offsetHours = offsetMillis / (1000 * 60 * 60)
            val offsetMinutes = (offsetMillis / (1000 * 60) % 60).absoluteValue

            val sign = if (offsetHours >= 0) "+" else "-"
            val formattedOffset = String.format(
                "GMT$sign%02d:%02d",
                offsetHours.absoluteValue,
                offsetMinutes
            )
            // Separates the parts with ", " (comma plus space), while the input used a bare comma.
            return "$formattedOffset, $timeZoneID"
        }
    }
}
