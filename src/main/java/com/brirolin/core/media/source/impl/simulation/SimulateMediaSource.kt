/*
 * Simulates a live source by replaying a local file as audio and one still bitmap as video.
 * start() launches a reader thread that advances a shared timestamp every 10 ms. On each tick it
 * emits the bitmap as a JPEG video frame and the next fixed-size audio packet from the file, each
 * only while produceEnabled is true. The loop ends when stop() clears started, the audio file runs
 * out or fails, or another thread becomes readThread.
 */
package com.brirolin.core.media.source.impl.simulation

import android.graphics.Bitmap
import android.util.Log

import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.MediaSource
import com.tg.data.http.entity.AVFrames

import java.io.ByteArrayOutputStream
import java.io.RandomAccessFile

/**
 * 模拟 MediaSource
 */
class SimulateMediaSource(private val path: String, private val bitmap: Bitmap) : MediaSource() {

    /**
     * Bytes per audio packet; a trailing remainder shorter than this is never sent.
     */
    private val packageSize = 320
    /**
     * Added to the timestamp on each tick, so a fresh instance's first three ticks carry 40, 80
     * and 120; start() does not reset it.
     */
    private val step = 40
    private var bitmapByteArray: ByteArray? = null
    private var timestamp = 0L
    @Volatile
    private var readThread: Thread? = null
    private var readRunnable: Runnable? = null
    /**
     * File offset of the next audio packet; -1 marks end of data or a read error and ends the
     * loop.
     */
    private var location = 0L
    @Volatile
    private var started = false

    fun start() {
        if (started) return
        started = true
        location = 0L
        // Set before the thread starts, as the reader runs only while it is the current readThread.
        Thread(ReadDataRunnable()).also { readThread = it }.start()
    }

    fun stop() {
        started = false
        location = 0
    }

    private fun readLocalVideo(timestamp: Long): MediaFrame {
        // The JPEG is encoded once at full quality, and the same bytes back every video frame.
        if (bitmapByteArray == null) {
            bitmapByteArray = ByteArrayOutputStream().let {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                it.toByteArray()
            }
        }
        val newFrame = AVFrames(1, bitmapByteArray!!, timestamp)
        newFrame.mediaCodec = 79
        return MediaFrame(newFrame)
    }

    private fun readLocalAudio(timestamp: Long): MediaFrame? {
        try {
            RandomAccessFile(path, "rw").use { raf ->
                val buffer = ByteArray(packageSize)
                // Reads only whole packets: for a 1000-byte file, packets start at 0, 320 and 640,
                // then 960 + 320 exceeds the length and reading stops.
                val len = if (location + packageSize <= raf.length()) {
                    raf.seek(location)
                    raf.read(buffer, 0, packageSize)
                } else {
                    -1
                }
                return if (len != -1) {
                    location += packageSize.toLong()
                    AVFrames(2, buffer, timestamp).let {
                        it.mediaCodec = 138
                        MediaFrame(it)
                    }
                } else {
                    location = -1
                    null
                }
            }
        } catch (ignore: Throwable) {
            Log.e("SimulateMediaSource", "read audio failed: $path", ignore)
            location = -1
        }
        return null
    }

    inner class ReadDataRunnable : Runnable {
        override fun run() {
            while (started && location != -1L && readThread === Thread.currentThread()) {
                Thread.sleep(10)
                if (readThread !== Thread.currentThread()) break
                timestamp += step
                if (produceEnabled) {
                    val frame = readLocalVideo(timestamp)
                    Log.i("asdasdasfdxx", "======run: ${frame.data.timestamp} ${frame.data.data.size}")
                    notifyVideoFrame(frame)
                }
                if (produceEnabled) {
                    val audioFrame = readLocalAudio(timestamp)
                    if (audioFrame != null) {
                        Log.i("asdasdasfdxx", "run: ${audioFrame.data.timestamp} ${audioFrame.data.data.size}")
                        notifyAudioFrame(audioFrame)
                    }
                }
            }
            // Only the thread still registered clears started, so a replaced thread cannot stop a
            // newer run, while a run that ended lets start() launch again.
            if (readThread === Thread.currentThread()) started = false
        }
    }
}
