package com.brirolin.core.media.source.impl.cloud.gif

import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource

/**
 * Describes the GIF to make from a cloud-storage event; build() makes it and tells the callback.
 */
interface GifBuilder {
    fun deviceId(deviceId: String): GifBuilder

    fun callback(callback: GifCallback): GifBuilder

    fun frameDelay(delay: Int): GifBuilder

    fun gifDelay(delay: Int): GifBuilder

    fun maxWidth(width: Int): GifBuilder

    fun maxHeight(height: Int): GifBuilder

    fun dataSource(dataSource: CloudStorageMediaSource.DataSource): GifBuilder

    fun build()

    fun getGifPath(): String
}
