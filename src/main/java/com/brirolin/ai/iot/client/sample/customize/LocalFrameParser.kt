/*
 * Replays a video file frame by frame and an audio file in 320-byte chunks on one background
 * thread. start() reads the whole audio file into memory, then submits a loop that calls readFile
 * repeatedly. Each pass opens the video with MediaExtractor and emits samples until the end of the
 * stream, so the video repeats for as long as the loop runs. Two audio chunks follow every video
 * frame. isRunning is the only state shared with callers; the audio offset is read and written
 * only by the worker.
 */
package com.brirolin.ai.iot.client.sample.customize

import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import com.tg.appcommon.android.TGLog
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class LocalFrameParser(
    private val videoFile: File,
    private val audioFile: File,
    private val videoFrameListener: ((ByteArray, Boolean) -> Unit)? = null,
    private val audioFrameListener: ((ByteArray) -> Unit)? = null
) {
    private val isRunning = AtomicBoolean(false)
    /**
     * Assigned in start() before the worker is submitted, so deliverAudioFrames never sees it
     * uninitialized.
     */
    private lateinit var audioData: ByteArray
    private var audioDataOffset = 0
    /**
     * Declared var because shutdownNow leaves an executor unusable, so start() replaces it.
     */
    private var executor = Executors.newSingleThreadExecutor()

    fun start() {
        if (isRunning.get()) return
        if (!audioFile.exists()) {
            throw IllegalStateException("Audio file not found")
        }
        audioData = audioFile.readBytes()
        audioDataOffset = 0
        isRunning.set(true)
        if (executor.isShutdown) executor = Executors.newSingleThreadExecutor()
        // The loop checks the executor it actually runs on, even if a later start() replaces the
        // field.
        val worker = executor
        worker.submit {
            while (isRunning.get() && !worker.isShutdown) {
                readFile()
            }
        }
    }

    private fun readFile() {
        val extractor = MediaExtractor()
        try {
            if (!videoFile.exists()) {
                Log.e("LocalFrameParser", "Video file not found")
                return
            }

            // Each pass uses a new extractor, which the finally block releases even when the pass
            // fails.
            extractor.setDataSource(videoFile.absolutePath)
            val trackIndex = selectVideoTrack(extractor)
            if (trackIndex >= 0) {
                extractor.selectTrack(trackIndex)
                val inputBuffer = ByteBuffer.allocate(1024 * 1024) // 分配缓冲区

                // 循环读取帧数据
                while (isRunning.get()) {
                    inputBuffer.clear()
                    val sampleSize = extractor.readSampleData(inputBuffer, 0)

                    // A negative size means no samples remain. The pass ends and the outer loop
                    // reopens the file from the start.
                    if (sampleSize < 0) {
                        break // 文件结束
                    }

                    // 将帧数据转换为 ByteArray，并进行回调
                    val frameData = ByteArray(sampleSize)
                    inputBuffer.get(frameData, 0, sampleSize)

                    // 判断是否为关键帧
                    val isKey = isKeyFrame(frameData)

                    videoFrameListener?.invoke(frameData, isKey)

                    // Two chunks per frame at 12 frames per second gives 12 × 2 × 320 = 7680 audio
                    // bytes per second.
                    deliverAudioFrames(2)

                    extractor.advance() // 前进到下一帧

                    val frameRate = 12 // 请根据实际情况设置帧率
                    // Integer division makes the pause 1000 / 12 = 83 ms. shutdownNow interrupts
                    // this sleep, and the catch below ends the pass.
                    Thread.sleep((1000 / frameRate).toFloat().toLong())
                }
            }
        } catch (e: Exception) {
            // Any failure, such as an interrupted sleep or a bad sample, ends only this pass; the
            // outer loop decides whether to continue.
            e.printStackTrace()
        } finally {
            extractor.release()
        }
    }

    private fun deliverAudioFrames(count: Int) {
        for (i in 0 until count) {
            // The offset wraps to 0 when fewer than 320 bytes remain. For a 1000-byte file, chunks
            // start at 0, 320 and 640; then 960 + 320 > 1000, so the offset resets and the last 40
            // bytes are never sent.
            if (audioDataOffset + 320 > audioData.size) {
                audioDataOffset = 0
            }

            val frameData = audioData.copyOfRange(
                audioDataOffset,
                audioDataOffset + 320
            )
            audioFrameListener?.invoke(frameData)
            audioDataOffset += 320
        }
    }

    fun stop() {
        // The flag is cleared before the interrupt so that both the inner and outer loops exit
        // instead of starting another pass.
        isRunning.set(false)
        executor.shutdownNow()
    }

    /**
     * 判断帧数据是否为关键帧
     * @param frameData 帧数据
     * @return 是否为关键帧
     */
    private fun isKeyFrame(frameData: ByteArray): Boolean {
        // H.264视频的NAL单元类型
        // 关键帧通常是IDR帧或用于表示关键帧的帧
        val nalType = frameData[4].toInt() and 0x1F

        // Byte 4 follows a 4-byte start code, and its low five bits hold the NAL type. For
        // example, 0x65 & 0x1F = 5. A sample shorter than five bytes throws here and ends the pass
        // through readFile's catch.
        val prefix = frameData.take(5).joinToString(" ") { "%02X".format(it) }
        TGLog.i("LocalFakeIoTDevice_KEY", "Frame prefix: $prefix， NAL type: $nalType")
        // IDR帧的 nalType 为 5，SPS 为 7
        return (nalType == 5 || nalType == 7 || frameData[4].toInt() == 0x67 || frameData[4].toInt() == 0x65)
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1, in which
     * case readFile emits nothing for that pass.
     */
    private fun selectVideoTrack(extractor: MediaExtractor): Int {
        for (i in 0 until extractor.trackCount) {
            val format = extractor.getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime?.startsWith("video/") == true) {
                return i
            }
        }
        return -1
    }
}
