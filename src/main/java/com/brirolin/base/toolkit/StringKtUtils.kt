/*
 * Turns Long values into display strings through DateUtil, and can also give an object's identity
 * in hex. Each asTime variant returns an empty string for zero or negative input, or when DateUtil
 * throws. The WithoutDate variants reuse those results and strip the part before the first space.
 */
package com.brirolin.base.toolkit

import java.util.TimeZone

inline fun Long.asTime(): String {
    // Non-positive values return before DateUtil is called. runCatching turns any exception into
    // the same empty result.
    return if (this <= 0) ""
    else {
        runCatching {
            DateUtil.getStrToTime(this)
        }.getOrNull() ?: ""
    }
}

inline fun Long.asTime(timeZone: TimeZone): String {
    return if (this <= 0) ""
    else {
        runCatching {
            DateUtil.getStrToTime(this, timeZone)
        }.getOrNull() ?: ""
    }
}

fun Long.asTimeWithoutDate(timeZone: TimeZone): String {
    val timeStr: String = asTime(timeZone)
    // Keeps only the text after the first space, so "A B" becomes "B". A string with no space is
    // returned whole.
    return timeStr.substringAfter(' ', timeStr)
}

fun Long.asTimeWithoutDate(): String {
    val timeStr: String = asTime()
    return timeStr.substringAfter(' ', timeStr)
}

fun Long.asTimeMsWithoutDate(): String {
    val timeStr: String = asTimeWithMs()
    return timeStr.substringAfter(' ', timeStr)
}

inline fun Long.asTimeWithMs(): String {
    return if (this <= 0) ""
    else {
        runCatching {
            DateUtil.getStrToTimeWithMs(this)
        }.getOrNull() ?: ""
    }
}

/**
 * Uses the identity hash, not hashCode(), so an overridden hashCode does not change the result.
 */
fun Any.address(): String = "0x" + System.identityHashCode(this).toString(16)
