/*
 * Immutable per-request entry that Statistics appends to its records list.
 */
package com.brirolin.iot.core.data.statistics

data class StatisticsRecord(
    val deviceId: String,
    val time: Long,
    val content: String,
    val originId: String,
)
