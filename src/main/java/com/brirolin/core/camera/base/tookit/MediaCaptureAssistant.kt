/*
 * Copies the audio and video data passing through the app into files under a chosen root
 * directory, so the data can be inspected later. start sets the root and resets the per-session
 * state, and stop turns capture off. Each public enqueue method returns at once while capture is
 * off or no root is set. Otherwise it picks its target file lazily, creates the file if it is
 * missing, and appends the bytes through the private enqueue helper. Video is tracked per recorder
 * name and camera index, and it is held back until that stream's first key frame.
 */
package com.brirolin.core.camera.base.tookit

import com.tg.appcommon.android.TGLog
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.HashMap

/**
 * This is a tools for quick capture audio and video flow for debugging.
 */
object MediaCaptureAssistant {

    private const val TAG = "MediaCaptureAssistant_"

    private const val SENT_AUDIO_PREFIX = "sent_audio"
    private const val RECEIVED_VIDEO_PREFIX = "received_video"
    private const val RECEIVED_AUDIO_PREFIX = "received_audio_origin"
    private const val RECEIVED_AUDIO_PLAY_PREFIX = "received_audio_play"

    // Codec ids of the received video frames
    private const val VIDEO_CODEC_H264: Short = 78
    private const val VIDEO_CODEC_MJPEG: Short = 79
    private const val VIDEO_CODEC_H265: Short = 80

    /**
     * Read from outside but changed only by start and stop; every public enqueue method checks it
     * first and drops data while it is false.
     */
    var enabled = false
        private set

    /**
     * Set by start and not cleared by stop, so nothing can be written before the first start call.
     */
    private var captureRoot: File? = null

    private var sentAudioFile: File? = null
    private var receivedAudioG711AFile: File? = null
    private var receivedAudioFile: File? = null
    private var receivedAudioAecFile: File? = null
    private var receivedAudioNsFile: File? = null
    private var playedAudioFile: File? = null
    /**
     * Keyed by "recorderName_cameraIndex", for example "default_0". An entry is added only after
     * its file or directory has been confirmed to exist.
     */
    private val receivedVideoFileMap = HashMap<String, File>()
    /**
     * Numbers the MJPEG frame files. It is one counter shared by every MJPEG stream and is reset
     * only by start, so two interleaved streams get alternating numbers, such as 0.jpg in one
     * directory and 1.jpg in the other.
     */
    private var mjpegIndex = 0L
    /**
     * Per stream key, true once a frame has passed the key-frame gate; a missing entry counts as
     * false.
     */
    private val meetKeyFramMap = HashMap<String, Boolean>()

    /**
     * Nulls the file references so the next write builds its path under the new root. Files
     * already on disk at those paths are appended to, not truncated, because enqueue opens them in
     * append mode.
     */
    fun start(root: File) {
        TGLog.i(TAG, "[start] start media capture at ${root.absolutePath}")
        enabled = true
        captureRoot = root
        sentAudioFile = null
        receivedAudioFile = null
        receivedAudioAecFile = null
        receivedAudioG711AFile = null
        receivedAudioNsFile = null
        playedAudioFile = null
        receivedVideoFileMap.clear()
        meetKeyFramMap.clear()
        mjpegIndex = 0
    }

    /**
     * Clears only the video state, so the next session after start creates new timestamped video
     * files; the audio references stay set, but the enabled flag blocks writes.
     */
    fun stop() {
        TGLog.i(TAG, "[stop] stop media capture")
        enabled = false
        receivedVideoFileMap.clear()
        meetKeyFramMap.clear()
    }

    /**
     * Writes the bytes unchanged to sent_audio.pcm. If creating the missing file fails, the chunk
     * is dropped, and any exception is logged and not rethrown.
     */
    fun enqueueSentAudio(pcmData: ByteArray) {
        if (!enabled) return
        val root = captureRoot ?: return
        try {
            if (sentAudioFile == null) {
                sentAudioFile = File(root, "$SENT_AUDIO_PREFIX.pcm")
            }
            if(sentAudioFile?.exists() != true ){
                TGLog.i(TAG,"[enqueueSentAudio] enqueue, but not exist.")
                sentAudioFile?.createNewFile()
                TGLog.i(TAG,"[enqueueSentAudio] enqueue, but not exist. fix: ${sentAudioFile?.exists()}")
            }
            // This second check makes sure enqueue gets an existing regular file; a missing path
            // would fail isFile there and be treated as an MJPEG directory.
            if(sentAudioFile?.exists() != true ){
                TGLog.i(TAG,"[enqueueSentAudio] enqueue, but file still not exist.")
                return
            }
            sentAudioFile?.let { file ->
                enqueue(file, pcmData)
            }
        } catch (e: Throwable) {
            TGLog.i(TAG, "[enqueueSentAudio] ERROR $e")
        }
    }

    /**
     * Writes played samples to received_audio_play.pcm after converting them to bytes.
     */
    fun enqueuePlayedAudio(pcmData: ShortArray) {
        if (!enabled) return
        val root = captureRoot ?: return
        try {
            if (playedAudioFile == null) {
                playedAudioFile = File(root, "$RECEIVED_AUDIO_PLAY_PREFIX.pcm")
            }
            if(playedAudioFile?.exists() != true ){
                TGLog.i(TAG,"[enqueuePlayedAudio] enqueue, but not exist.")
                playedAudioFile?.createNewFile()
                TGLog.i(TAG,"[enqueuePlayedAudio] enqueue, but not exist. fix: ${sentAudioFile?.exists()}")
            }
            if(playedAudioFile?.exists() != true ){
                TGLog.i(TAG,"[enqueuePlayedAudio] enqueue, but file still not exist.")
                return
            }
            playedAudioFile?.let { file ->
                enqueue(file, pcmData.let {
                    // Each 16-bit sample becomes two bytes, low byte first: 0x1234 is written as
                    // 0x34, 0x12, so 160 samples give 320 bytes.
                    val bytes = ByteArray(it.size * 2)
                    ByteBuffer.wrap(bytes)
                        .order(ByteOrder.LITTLE_ENDIAN)  // 设置字节序
                        .asShortBuffer()
                        .put(it)
                    bytes
                })
            }
        } catch (e: Throwable) {
            TGLog.i(TAG, "[enqueuePlayedAudio] ERROR $e")
        }
    }

    /**
     * Writes the stream bytes unchanged to received_audio_origin.g711a. This file shares its
     * prefix with the decoded PCM capture but has a separate extension.
     */
    fun enqueueReceivedStreamAudio(data: ByteArray) {
        if (!enabled) return

        val root = captureRoot ?: return
        try {
            if (receivedAudioG711AFile == null) {
                receivedAudioG711AFile = File(root, "$RECEIVED_AUDIO_PREFIX.g711a")
            }
            if(receivedAudioG711AFile?.exists() != true ){
                TGLog.i(TAG,"[enqueueReceivedStreamAudio] enqueue, but not exist.")
                receivedAudioG711AFile?.createNewFile()
                TGLog.i(TAG,"[enqueueReceivedStreamAudio] enqueue, but not exist. fix: ${sentAudioFile?.exists()}")
            }
            if(receivedAudioG711AFile?.exists() != true ){
                TGLog.i(TAG,"[enqueueReceivedStreamAudio] enqueue, but file still not exist.")
                return
            }

            receivedAudioG711AFile?.let { file ->
                if(file?.exists() != true ){
                    TGLog.i(TAG,"[enqueueReceivedStreamAudio] enqueue, but not exist.")
                    file?.createNewFile()
                    TGLog.i(TAG,"[enqueueReceivedStreamAudio] enqueue, but not exist. fix: ${file?.exists()}")
                }
                enqueue(file, data)
            }
        } catch (e: Throwable) {
            TGLog.i(TAG, "[enqueueReceivedStreamAudio] ERROR $e")
        }
    }

    /**
     * Same path as enqueuePlayedAudio, with the same little-endian conversion, but the target is
     * received_audio_origin.pcm.
     */
    fun enqueueReceivedAudio(pcmData: ShortArray) {
        if (!enabled) return
        val root = captureRoot ?: return
        try {
            if (receivedAudioFile == null) {
                receivedAudioFile = File(root, "$RECEIVED_AUDIO_PREFIX.pcm")
            }
            if(receivedAudioFile?.exists() != true ){
                TGLog.i(TAG,"[enqueueReceivedAudio] enqueue, but not exist.")
                receivedAudioFile?.createNewFile()
                TGLog.i(TAG,"[enqueueReceivedAudio] enqueue, but not exist. fix: ${sentAudioFile?.exists()}")
            }
            if(receivedAudioFile?.exists() != true ){
                TGLog.i(TAG,"[enqueueReceivedAudio] enqueue, but file still not exist.")
                return
            }
            receivedAudioFile?.let { file ->
                if(file?.exists() != true ){
                    TGLog.i(TAG,"[enqueueReceivedAudio] enqueue, but not exist.")
                    file?.createNewFile()
                    TGLog.i(TAG,"[enqueueReceivedAudio] enqueue, but not exist. fix: ${file?.exists()}")
                }
                val data = pcmData.let {
                    val bytes = ByteArray(it.size * 2)
                    ByteBuffer.wrap(bytes)
                        .order(ByteOrder.LITTLE_ENDIAN)  // 设置字节序
                        .asShortBuffer()
                        .put(it)
                    bytes
                }
                enqueue(file, data)
            }
        } catch (e: Throwable) {
            TGLog.i(TAG, "[enqueueReceivedAudio] ERROR $e")
        }
    }

    /**
     * The codec Int is truncated to a Short and compared with the three ids. Any other value gets
     * the ".unknown" extension, and its file is created, but no frame can pass the key-frame gate,
     * so nothing is appended.
     */
    fun enqueueReceivedVideo(
        codec: Int, keyFrame: Boolean, data: ByteArray,
        cameraIndex: Int = 0,
        recorderName: String = "default"
    ) {
        if (!enabled) return
        val root = captureRoot ?: return
        val videoCodec = codec.toShort()
        val receivedVideoFileName = "${recorderName}_${cameraIndex}"
        try {
            // Only the first frame for a key picks the extension and file. Later frames reuse that
            // file even if their codec differs.
            if (!receivedVideoFileMap.containsKey(receivedVideoFileName)) {
                val format = when (videoCodec) {
                    VIDEO_CODEC_H264 -> ".h264"
                    VIDEO_CODEC_H265 -> ".h265"
                    VIDEO_CODEC_MJPEG -> ".mjpeg"
                    else -> ".unknown"
                }

                val current = LocalDateTime.now()
                val formatter = DateTimeFormatter.ofPattern("HH_mm_ss")
                val currentFormatter = current.format(formatter)
                // A camera 1 H264 stream first seen at 14:05:09 writes to
                // received_video_14_05_09_1.h264. The recorder name is not part of the file name,
                // so two recorders with the same camera index first seen in the same second share
                // one path.
                val suffix = "_${currentFormatter}_${cameraIndex}"
                val receivedVideoFile = File(root, "$RECEIVED_VIDEO_PREFIX$suffix$format")
                if(receivedVideoFile?.exists() != true ){
                    TGLog.i(TAG,"[enqueueReceivedVideo] enqueue, but not exist.")
                    // MJPEG frames are stored as single images inside a directory
                    if (format == ".mjpeg") {
                        receivedVideoFile?.mkdirs()
                    } else {
                        receivedVideoFile?.createNewFile()
                    }
                    TGLog.i(TAG,"[enqueueReceivedVideo] enqueue, but not exist. fix: ${sentAudioFile?.exists()}")
                }
                if(receivedVideoFile?.exists() != true ){
                    TGLog.i(TAG,"[enqueueReceivedVideo] enqueue, but file still not exist.")
                    return
                }

                // When the path already exists, these calls return false, and the log shows that
                // value as ret.
                if (receivedVideoFile!!.name.endsWith(".mjpeg")) {
                    val ret = receivedVideoFile.mkdirs()
                    TGLog.i(
                        TAG,
                        "[enqueueReceivedVideo] craete dir ret = $ret, ${receivedVideoFile.absolutePath}"
                    )
                } else {
                    val ret = receivedVideoFile.createNewFile()
                    TGLog.i(
                        TAG,
                        "[enqueueReceivedVideo] craete file ret = $ret, ${receivedVideoFile.absolutePath}"
                    )
                }
                receivedVideoFileMap[receivedVideoFileName] = receivedVideoFile
            }
            // Covers the case where the early return above skipped adding the map entry.
            if (!receivedVideoFileMap.containsKey(receivedVideoFileName)) {
                return
            }

            // H264 and H265 frames are dropped until one arrives with keyFrame true. From then on
            // every frame for that key is written, key frame or not. MJPEG passes on its first
            // frame.
            var meetKeyFrame =  meetKeyFramMap[receivedVideoFileName]?:false
            if (!meetKeyFrame) {
                if(keyFrame &&  (videoCodec == VIDEO_CODEC_H264 || videoCodec == VIDEO_CODEC_H265)){
                    meetKeyFrame = true
                    meetKeyFramMap.put(receivedVideoFileName,meetKeyFrame)
                }
                if (videoCodec == VIDEO_CODEC_MJPEG) {
                    meetKeyFrame = true
                    meetKeyFramMap.put(receivedVideoFileName,meetKeyFrame)
                }
            }
            if (meetKeyFrame) {
                receivedVideoFileMap[receivedVideoFileName]?.let {

                    // Recreates the file or directory if it was removed after it was registered.
                    if(it?.exists() != true ){
                        TGLog.i(TAG,"[enqueueReceivedVideo] enqueue, but not exist.")

                        if (videoCodec == VIDEO_CODEC_MJPEG) {
                            it?.mkdirs()
                        }else{
                            it?.createNewFile()
                        }
                        TGLog.i(TAG,"[enqueueReceivedVideo] enqueue, but not exist. fix: ${it?.exists()}")
                    }else{
                        // 检查文件是否超过指定大小（20 MB），然后删除并重新创建
                        val maxFileSizeInBytes = 1024 * 1024 * 20L // 20 MB
                        // The check applies to files past 20,971,520 bytes. The file is deleted
                        // and recreated empty before this frame is appended, so it keeps only data
                        // since the last reset. The gate flag is not reset, so the first frame
                        // after a reset need not be a key frame.
                        if (it.length() > maxFileSizeInBytes) {
                            val ret = it.delete() // 删除文件
                            it.createNewFile() // 重新创建文件
                            TGLog.i(TAG, "[enqueueReceivedVideo] file exceeded size, delete ret = $ret, ${it.absolutePath}")
                        }
                    }
                    enqueue(it, data)
                }
            }
        } catch (e: Throwable) {
            TGLog.d(TAG, "[enqueueReceivedVideo] ERROR $e")
        }
    }

    /**
     * A regular file gets the data appended. Any other path is treated as an MJPEG directory, and
     * each call writes a new file named from mjpegIndex before incrementing it, so the first is
     * 0.jpg. The stream is opened and closed on every call, and errors are logged and swallowed.
     */
    private fun enqueue(file: File, data: ByteArray) {
        try {
            if (file.isFile) {
                FileOutputStream(file, true).use { it.write(data) }
            } else {
                val mjpegFile = File(file, "${mjpegIndex++}.jpg")
                FileOutputStream(mjpegFile, true).use { it.write(data) }
            }
        } catch (ex: Throwable) {
            TGLog.i(TAG, "[enqueue] ERROR $ex")
        }
    }
}
