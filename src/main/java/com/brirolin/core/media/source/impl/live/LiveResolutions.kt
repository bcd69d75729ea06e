/*
 * Pairs a display label with the stream-control value sent for it.
 */
package com.brirolin.core.media.source.impl.live

data class LiveResolutions(
    val label: String,
    val value: Int
)
