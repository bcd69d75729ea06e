/*
 * Produces a GIF for one device recording, reusing a cached file when one exists. Setters store
 * request parameters on this mutable builder and return it for chaining. build() derives an MD5
 * cache key from those parameters and asks GifCacheManager for a hit. On a miss it configures a
 * CloudStorageGifDownloader to write into the disk cache directory and caches the result on
 * success. Parameters persist between build() calls, so a reused builder keeps earlier values that
 * were not reset.
 */
package com.brirolin.core.media.source.impl.cloud.gif

import android.content.Context
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource
import com.tg.appcommon.android.TGLog
import java.io.File
import java.security.MessageDigest

class GifBuilderManager(
    private val context: Context,
    private val cacheManager: GifCacheManager = GifCacheManager(context),
) : GifBuilder {

    private val TAG = "GifBuilderManager"

    // 当前请求的参数
    private var deviceId: String = ""
    private var dataSource: CloudStorageMediaSource.DataSource? = null
    private var frameDelay: Int = 2
    /**
     * gifDelay goes to the downloader but not into the cache key, so requests that differ only in
     * it share one cached GIF.
     */
    private var gifDelay: Int = 500
    private var maxWidth: Int = 0
    private var maxHeight: Int = 0
    private var callback: GifCallback? = null
    private lateinit var cloudStorageGifDownloader: CloudStorageGifDownloader


    override fun deviceId(deviceId: String): GifBuilder {
        this.deviceId = deviceId
        return this
    }

    override fun callback(callback: GifCallback): GifBuilder {
        this.callback = callback
        return this
    }


    override fun frameDelay(delay: Int): GifBuilder {
        this.frameDelay = delay
        return this
    }

    override fun gifDelay(delay: Int): GifBuilder {
        this.gifDelay = delay
        return this
    }

    override fun maxWidth(width: Int): GifBuilder {
        this.maxWidth = width
        return this
    }

    override fun maxHeight(height: Int): GifBuilder {
        this.maxHeight = height
        return this
    }

    override fun dataSource(dataSource: CloudStorageMediaSource.DataSource): GifBuilder {
        this.dataSource = dataSource
        return this
    }

    /**
     * 先查缓存，命中则直接回调；否则下载生成GIF并写入缓存
     */
    override fun build() {
        TGLog.i(TAG, "[into ] start")

        val cacheKey = generateKey()
        val lastFile = cacheManager.get(cacheKey)

        // A hit calls onSuccess on the calling thread and starts no download.
        if (lastFile != null) {
            TGLog.i(TAG, "[into ] Gif cached ")
            callback?.onSuccess(lastFile)
            return
        } else {
            TGLog.i(TAG, "[into ] Gif download... ")
        }

        // 创建CloudStorageGifDownloader，传递上下文和deviceId
        val cloudStorageGifDownloader = CloudStorageGifDownloader(context, deviceId)
        // dataSource must be set before build(); a cache miss with it still null throws here.
        cloudStorageGifDownloader.setDataSource(dataSource!!)
        cloudStorageGifDownloader.frameDelay = frameDelay
        cloudStorageGifDownloader.gifDelay = gifDelay
        cloudStorageGifDownloader.maxWidth = maxWidth
        cloudStorageGifDownloader.maxHeight = maxHeight

        // 创建GIF文件，使用磁盘缓存目录
        val gifFilePath = cacheManager.getDiskCachePath() + "/" + cacheKey
        // Captured so this request's result reaches the callback registered at build time, even if
        // callback() is called again before the download finishes.
        val requestCallback = callback

        cloudStorageGifDownloader.createGif(gifFilePath, object : GifCallback {
            override fun onSuccess(file: File) {
                // Only successful results are cached, so after an error the next build() with the
                // same parameters downloads again.
                cacheManager.put(cacheKey, file)
                requestCallback?.onSuccess(file)
            }

            override fun onError(e: Exception) {
                requestCallback?.onError(e)
            }
        })
    }

    /**
     * Returns the same path build() passes to the downloader for the current parameters, without
     * checking that the file exists.
     */
    override fun getGifPath(): String {
        // GIF文件位于磁盘缓存目录
        return cacheManager.getDiskCachePath() + "/" + generateKey()
    }

    /**
     * 生成缓存key
     */
    private fun generateKey(): String {
        // Without a data source the start time counts as 0.
        return generateCacheKey(
            deviceId = deviceId,
            startTime = dataSource?.startTime ?: 0L,
            frameDelay = frameDelay,
            maxWidth = maxWidth,
            maxHeight = maxHeight
        )
    }

    /**
     * 生成缓存key
     */
    private fun generateCacheKey(
        deviceId: String,
        startTime: Long,
        frameDelay: Int,
        maxWidth: Int,
        maxHeight: Int
    ): String {
        // Example: deviceId "cam1", startTime 1000, frameDelay 2 and size 0x0 give
        // "cam1_1000_2_0x0", whose hash gets "_gif" appended.
        val timeKey = "_$startTime"
        val frameKey = "_$frameDelay"
        val sizeKey = "_${maxWidth}x${maxHeight}"

        return "${(deviceId + timeKey + frameKey + sizeKey).md5Native()}_gif".apply {
            TGLog.d(TAG, "[generateCacheKey] $this")
        }
    }

    /**
     * 计算MD5，返回小写十六进制字符串
     */
    fun String.md5Native(): String {
        val bytes = MessageDigest.getInstance("MD5").digest(this.toByteArray(Charsets.UTF_8))
        // Each byte becomes exactly two lowercase hex digits, negative bytes included, so the
        // 16-byte digest yields 32 characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
