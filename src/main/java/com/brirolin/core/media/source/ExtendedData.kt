/*
 * Pairs a required raw data payload with an optional header.
 */
package com.brirolin.core.media.source

data class ExtendedData (
    val header: ByteArray? = null,
    val data: ByteArray,
)
