/*
 * Playback speed multiplier; fromValue returns null for any value other than 1, 2 or 4.
 */
package com.brirolin.core.media.source.impl

enum class Speed {
    x1,
    x2,
    x4;

    fun toValue(): Int {
        return when (this) {
            x1 -> 1
            x2 -> 2
            x4 -> 4
        }
    }

    companion object {
        fun fromValue(value: Int): Speed? {
            return values().firstOrNull { it.toValue() == value }
        }
    }
}
