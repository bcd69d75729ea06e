/*
 * Downloads audio by url into a cache file named from the url's MD5 hash, reusing that file when
 * it already exists, and plays it with one reused MediaPlayer. download does its work through
 * bgCatching and hands the file to a callback; play supplies a callback that resets, prepares and
 * starts the player. The destroyed flag set by destroy is checked before a download starts, after
 * it ends and before playback starts.
 */
package com.brirolin.base.toolkit

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import java.io.File
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink

class OnlineAudio(private val context: Context) {

    private var destroyed = false

    private var mediaPlayer: MediaPlayer? = null

    @Synchronized
    fun download(url: String, onDownloadFinished: ((File) -> Unit)?) {
        // An empty url or a destroyed instance returns without calling the callback.
        if (url.empty() || destroyed) return
        bgCatching {
            val cacheDir = File(context.cacheDir, CACHE_DIR)
            if (!cacheDir.exists()) cacheDir.mkdirs()

            // cached file name is the hex MD5 of the url
            val digest = MessageDigest.getInstance("MD5")
            val md5Hash = digest.digest(url.toByteArray(Charset.forName("UTF-8")))
            // Signum 1 keeps the hash positive; toString(16) drops leading zeros, so a name can be
            // shorter than 32 characters.
            val fileNameHash = BigInteger(1, md5Hash).toString(16)

            val fileTarget = File(cacheDir, fileNameHash)
            if (fileTarget.exists()) {
                // A cached file is handed over at once, with no network request.
                onDownloadFinished?.invoke(fileTarget)
                return@bgCatching
            }
            val client = OkHttpClient()
            val request = Request.Builder().url(url).build()
            val response = client.newCall(request).execute()
            response.use {
            // A failed HTTP status ends the task with no callback.
            if (!response.isSuccessful) return@bgCatching
            response.body?.run {
                val length = contentLength()
                val input = source()
                // The body is written to a temporary file that replaces the cached file only once complete.
                val partFile = File.createTempFile(fileNameHash, null, cacheDir)
                try {
                    val output = partFile.sink().buffer()
                    output.use {
                        output.writeAll(input)
                        output.flush()
                    }
                    // After a successful rename the temp file no longer exists, so the delete in
                    // finally only removes it when writing or renaming failed.
                    partFile.renameTo(fileTarget)
                } finally {
                    partFile.delete()
                }
            }
            }

            if (destroyed) return@bgCatching
            // A missing or empty file is never passed to the callback.
            if (fileTarget.exists() && fileTarget.length() > 0)
                onDownloadFinished?.invoke(fileTarget)
        }
    }

    fun play(url: String) {
        download(url) {
            if (it.exists() && it.length() > 0) {
                if (mediaPlayer == null) {
                    mediaPlayer = MediaPlayer()
                }
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.pause()
                }
                // reset returns a reused player to the idle state, where setDataSource is allowed.
                mediaPlayer?.reset()
                mediaPlayer?.run {
                    setDataSource(it.absolutePath)
                    setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                    prepareAsync()
                    // Playback starts only when preparation completes before destroy is called.
                    setOnPreparedListener { player -> if (!destroyed) player.start() }
                }
            }
        }
    }

    fun clearCache() {
    }

    @Synchronized
    fun destroy() {
        destroyed = true
        releaseMediaPlayer()
    }

    private fun releaseMediaPlayer() {
        // runCatching ignores any error the player throws from its current state.
        runCatching {
            if (mediaPlayer?.isPlaying == true) mediaPlayer?.pause()
            mediaPlayer?.release()
        }
    }

    private companion object {
        const val CACHE_DIR = "online_sound_cache"

        const val TAG = "OnlineAudio_"
    }
}
