/*
 * Ranks five stream quality levels and maps each to the integer sent in stream-control commands,
 * from 1 for MAX to 5 for MIN.
 */
package com.brirolin.core.media.source.impl.live

import kotlin.DeprecationLevel

@Deprecated("Will be deleted", level = DeprecationLevel.WARNING)
enum class LiveQuality {

    MAX,
    HIGH,
    MIDDLE,
    LOW,
    MIN;

    fun asInstructionValue(): Int {
        return when (this) {
            MAX -> 1
            HIGH -> 2
            MIDDLE -> 3
            LOW -> 4
            MIN -> 5
        }
    }
}
