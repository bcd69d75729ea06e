/*
 * Two-level cache of GIF files keyed by string: an in-memory LruCache of File references in front
 * of a DiskLruCache that keeps a copy of each file's bytes. Lookups try memory first, and writes
 * go to both levels.
 */
package com.brirolin.core.media.source.impl.cloud.gif

import android.content.Context
import android.util.LruCache
import com.jakewharton.disklrucache.DiskLruCache
import java.io.File
import java.io.IOException

class GifCacheManager(
   private val context: Context
) {

    // 内存缓存容量 (最大内存的 1/10)
    private val cacheSize = (Runtime.getRuntime().maxMemory() / 10).toInt()

    // 内存缓存
    private val memoryCache = LruCache<String, File>(cacheSize)

    // 磁盘缓存配置
    private val diskCacheSize = 100 * 1024 * 1024L // 100MB
    /**
     * Opened lazily on first access, including through getDiskCachePath(). It prefers external
     * cache storage and falls back to the internal cache directory, with one value per entry.
     */
    private val diskCache: DiskLruCache by lazy {
        val cacheDir = context.externalCacheDir?.resolve("gif_cache")
            ?: context.cacheDir.resolve("gif_cache")
        DiskLruCache.open(cacheDir, 1, 1, diskCacheSize)
    }

    /**
     *  获取磁盘缓存路径
     */
    fun getDiskCachePath(): String{
        return diskCache.directory.absolutePath
    }

    /**
     * 获取缓存的GIF文件
     */
    fun get(key: String): File? {
        // 先查内存缓存
        memoryCache.get(key)?.let { return it }

        // 再查磁盘缓存
        return try {
            // The entry's value is the GIF itself, kept by DiskLruCache in the file "<key>.0".
            diskCache.get(key)?.use {
                File(getDiskCachePath(), "$key.0")
            }
        } catch (e: IOException) {
            // Disk read failures count as a cache miss.
            null
        }
    }

    /**
     * 缓存GIF文件
     */
    fun put(key: String, file: File) {
        // The memory entry is stored even if the disk write below fails.
        memoryCache.put(key, file)
        // 写入磁盘缓存
        try {
            val editor = diskCache.edit(key)
            try {
                editor.newOutputStream(0).use { out ->
                    file.inputStream().use { input ->
                        input.copyTo(out)
                    }
                }
                editor.commit()
            } catch (e: IOException) {
                // Discards the partial entry before the outer handler logs the error, so put never
                // throws IOException to callers.
                editor.abortUnlessCommitted()
                throw e
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 清空所有缓存
     */
    fun clear() {
        memoryCache.evictAll()
        try {
            // Keys are recovered from "<key>.0" file names, so journal and other files are
            // skipped.
            diskCache.directory.listFiles()?.forEach { f ->
                if (f.name.endsWith(".0")) diskCache.remove(f.name.removeSuffix(".0"))
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
