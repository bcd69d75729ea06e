/*
 * Writes media frames into one file or folder in the external storage root, then names it by codec
 * and duration. start() builds the base name from the device id and current time and deletes any
 * file already there. enqueue() ignores frames until then, decodes G711A audio to PCM, writes
 * MJPEG frames as separate JPEGs and appends anything else raw. finish() stops capture and renames
 * the output using the codec of the last frame seen.
 */
package com.brirolin.core.media.source.impl.toolkit

import android.content.Context
import android.os.Environment

import com.brirolin.core.media.source.MediaFrame
import com.tg.appcommon.android.TGLog
import com.tg.data.media.G711Code

import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Date

/**
 * MediaSource 数据本地数据写入者
 */
class MediaSourceCapture(
    private val context: Context,
    private val deviceId: String
) {

    private companion object {
        private const val TAG = "MediaSourceDataWriter_"
    }

    private var started = false

    /**
     * Timestamps of the first and latest enqueued frames; zero means none yet, so a frame stamped
     * 0 leaves start unset for the next one.
     */
    private var start = 0L
    private var end = 0L
    private var localFileName = ""
    private var localFile: File? = null
    private var codec = 0

    fun start() {
        started = true
        val sdf = SimpleDateFormat("yyyyMMddHHmmss")
        val fileName = sdf.format(Date())
        localFileName = "${deviceId}_$fileName"
        val localFolderPath = Environment.getExternalStorageDirectory().path
        localFile = File(localFolderPath, localFileName)
        TGLog.i(TAG, "start: ...")
        TGLog.i(TAG, "start: localFile = $localFile")
        if (localFile?.exists() == true) {
            TGLog.i(TAG, "start: remove existing file")
            localFile?.delete()
        }
    }

    fun finish(): File? {
        started = false
        TGLog.i(TAG, "finish: ......")
        TGLog.i(TAG, "finish: codec = 0x" + codec.toString(16))
        // Integer seconds from the timestamp difference: start 5000 and end 17500 give 12.
        val duration = (end - start) / 1000 // 秒
        start = 0L
        end = 0L
        var newFileName = localFileName
        if (localFile?.exists() == true) {
            // Codecs are matched on their low 16 bits only, so 0x1004F counts as 79.
            if (codec.toShort() == 78.toShort() || codec.toShort() == 80.toShort()) {
                // 视频流数据
                newFileName = "${localFileName}_${duration}s.h264"
            } else if (codec.toShort() == 79.toShort()) {
                // MJPEG 数据
                newFileName = "${localFileName}_${duration}s_MJPEG"
            } else if (codec.toShort() == 138.toShort()) {
                // G711A 数据
                newFileName = "${localFileName}_${duration}s.pcm"
            } else {
                // 未知数据
                newFileName = "${localFileName}_${duration}s.data"
            }
        }
        // When nothing was written, the name stays the base name, so the rename targets the same
        // path.
        val newFile = File(localFile?.parentFile, newFileName)
        localFile?.renameTo(newFile)
        TGLog.i(TAG, "finish: localFile = $newFile")
        return newFile
    }

    fun enqueue(mediaFrame: MediaFrame) {
        if (!started) {
            return
        }
        if (start == 0L) {
            start = mediaFrame.data?.timestamp!!
        }
        end = mediaFrame.data?.timestamp!!
        try {
            codec = mediaFrame.data?.mediaCodec!!
            when (codec.toShort()) {
                138.toShort() -> {
                    // G711A 音频数据处理
                    val g711aData = mediaFrame.data?.data!!
                    // Each A-law byte decodes to one 16-bit sample written little-endian, so a
                    // 320-byte frame becomes 640 bytes of PCM.
                    val size = g711aData.size
                    val shortData = ShortArray(size)
                    G711Code.G711aDecoder(shortData, g711aData, size)
                    val byteData = ByteArray(2 * shortData.size)
                    ByteBuffer.wrap(byteData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shortData)
                    FileOutputStream(localFile, true).use { os ->
                        os.write(byteData)
                    }
                }
                79.toShort() -> {
                    // MJPEG 数据处理
                    if (localFile?.exists() != true) {
                        // For MJPEG, the base path becomes a folder holding one JPEG per frame,
                        // named by its timestamp; a repeated timestamp overwrites the earlier
                        // image.
                        localFile?.mkdir()
                    }
                    val jpgData = File(localFile, end.toString() + ".jpg")
                    FileOutputStream(jpgData, false).use { os ->
                        os.write(mediaFrame.data?.data)
                    }
                }
                else -> {
                    // 其他数据原样写入
                    FileOutputStream(localFile, true).use { os ->
                        os.write(mediaFrame.data?.data)
                    }
                }
            }
        } catch (ex: Throwable) {
            // Write failures are logged and the frame is skipped; capture continues with later
            // frames.
            ex.printStackTrace()
            TGLog.i(TAG, "write: ERROR $ex")
        }
    }
}
