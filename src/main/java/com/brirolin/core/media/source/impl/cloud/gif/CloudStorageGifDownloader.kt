/*
 * Turns a span of cloud-stored video into an animated GIF file. setDataSource passes a time range
 * to a CloudStorageMediaSource, and createGif seeks to the stored start time and enables frame
 * production after one second. Each incoming frame reaches renderVideo, which feeds key frames to
 * a lazily created MediaCodecDecoder and collects the decoded images as scaled bitmaps. After the
 * source reports completion, each later frame restarts a one-second main-thread timer. When the
 * timer fires, exportGif encodes a sample of the bitmaps, reports to the GifCallback and releases
 * the decoder and bitmaps. setDataSource must be called before createGif, because the seek uses
 * the start time that setDataSource stores.
 */
package com.brirolin.core.media.source.impl.cloud.gif

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.util.Consumer

import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import com.brirolin.ai.iot.core.media.capture.video.utils.ImageUtil
import com.tg.data.media.MediaCodecDecoder

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.TimeZone

class CloudStorageGifDownloader(private val context: Context, private val _deviceId: String) {

    private val cloudStorageMediaSource: CloudStorageMediaSource = CloudStorageMediaSource(context, _deviceId)
    private val TAG = CloudStorageGifDownloader::class.java.simpleName
    private var timeZone: TimeZone = TimeZone.getDefault()
    private var startTime: Long = 0
    /**
     * Reused for every dequeueOutputBuffer call; each call overwrites its contents.
     */
    private var bufferInfo = MediaCodec.BufferInfo()
    private var mediaCodecDecoder: MediaCodecDecoder? = null
    private val DEFAULT_TIMEOUT_US = 1000L
    /**
     * Decoded bitmaps in decode order. mediaCodecDecode fills the list, exportGif reads it and
     * release empties it.
     */
    private var vBitmapQueue = mutableListOf<Bitmap>()
    /**
     * Sampling stride for exportGif: a value of 2 keeps every second bitmap. The value is used as
     * a modulus, so zero would throw.
     */
    var frameDelay = 2
    /**
     * Passed unchanged to GifEncoder.setDelay as the per-frame delay.
     */
    var gifDelay = 1000
    private var fileName = ""
    private lateinit var consumer : GifCallback
    private val onVideoFrameReceived = Consumer { frame: MediaFrame -> renderVideo(frame) }
    /**
     * Bounds passed to ImageUtil.imageToBitmap for each decoded image, together with maxHeight.
     */
    var maxWidth = 640
    var maxHeight = 360
    /**
     * Set by onComplete and cleared by createGif. While it is true, every rendered frame
     * reschedules the export.
     */
    private var cloudStorageDownloadCompleted = false
    private var cloudStorageFileExits = false
    /**
     * Bound to the main looper, so the export timer, exportGif itself and the callbacks all run on
     * the main thread.
     */
    private var handler = Handler(Looper.getMainLooper())

    init {
        cloudStorageMediaSource.obtainStatusObserver = (object :
            CloudStorageMediaSource.ObtainStatusObserver {
            override fun onInitSuccess() {
            }

            override fun onDataSourceChanged(dataSource: CloudStorageMediaSource.DataSource) {
                cloudStorageFileExits = false
                Log.i(
                    TAG, "[ObtainStatus-Observer][onDataSourceChanged] ${
                        dataSource.startTime?.let { it.asTime(timeZone) }
                    } ----> ${
                        dataSource.endTime?.let { it.asTime(timeZone) }
                    }"
                )
            }

            override fun onStart(time: Long) {
                Log.i(TAG, "[ObtainStatus-Observer][onStart] time = ${time.asTime(timeZone)}")
            }

            override fun onError(time: Long, code: Int, message: String) {
                Log.i(
                    TAG,
                    "[ObtainStatus-Observer][onError] time = ${
                        time.asTime(
                            timeZone
                        )
                    }, code = $code, message = $message "
                )
            }

            override fun onSuccess(time: Long) {
                cloudStorageFileExits = true
                Log.i(
                    TAG,
                    "[ObtainStatus-Observer][onSuccess] time = ${
                        time.asTime(
                            timeZone
                        )
                    }"
                )
            }

            override fun onComplete() {
                Log.i(TAG, "[ObtainStatus-Observer][onComplete] ")
                // From here on, each frame passed to renderVideo pushes the export back by one
                // second.
                cloudStorageDownloadCompleted = true
            }

        })
        // Every frame produced by the source is handed to renderVideo.
        cloudStorageMediaSource.observeVideoFrame(onVideoFrameReceived)
    }

    fun setDataSource(dataSource: CloudStorageMediaSource.DataSource) {
        // A null start time becomes 0. createGif later seeks to this stored value.
        this.startTime = dataSource.startTime ?: 0
        TGLog.i(TAG, "[setDataSource] ${startTime.asTime(timeZone)} ----> ${
            dataSource.endTime?.let { it.asTime(timeZone) }
        }")
        cloudStorageMediaSource.setDataSource(dataSource)
    }

    private fun initCodecOnce(nCodeId: Int) {
        try {
            // The decoder is created at most once per cycle, using the codec id of the first key
            // frame. Later ids are ignored until release sets the field back to null.
            if (null == mediaCodecDecoder) {
                mediaCodecDecoder = MediaCodecDecoder()
                mediaCodecDecoder?.setVideoDecoderMode(1)
                mediaCodecDecoder?.initMediaCodec(null, 640, 360, nCodeId)
            }
        } catch (e: IOException) {
            TGLog.e(TAG, " initCodec IOException" + e.message)
        }
    }

    private fun release() {
        mediaCodecDecoder?.release()
        mediaCodecDecoder = null
        vBitmapQueue.clear()
    }

    private fun mediaCodecDecode(avFrames: AVFrames) {
        // Without a decoder the frame is dropped without any log.
        val mCodec = mediaCodecDecoder?.mediaCodec ?: return
        try {
            // Waits up to 1 ms for a free input buffer. If none is free, this frame's data is
            // lost, but the output drain below still runs.
            val inputBufferIndex: Int = mCodec.dequeueInputBuffer(DEFAULT_TIMEOUT_US)
            if (inputBufferIndex >= 0) {
                val inputBuffer = mCodec.getInputBuffer(inputBufferIndex)
                if (inputBuffer != null) {
                    inputBuffer.clear()
                    val bytes: ByteArray = avFrames.data
                    inputBuffer.put(bytes, /*byteOffset=*/0, bytes.size)
                    // The frame's own timestamp becomes the presentation time, and no flags are
                    // set.
                    mCodec.queueInputBuffer(
                        inputBufferIndex,  /*offset=*/
                        0,
                        bytes.size,  /*pts=*/
                        avFrames.timestamp,  /*flags=*/
                        0
                    )
                }
            } else {
                TGLog.e(TAG, "[mediaCodecDecode]inputBufferIndex index:$inputBufferIndex")
            }
            // Drains every output that becomes ready within 1 ms per attempt. Output can lag
            // input, so images for earlier frames may be collected during later calls.
            while (true) {
                val outputIndex = mCodec.dequeueOutputBuffer(bufferInfo, /*timeoutUs=*/1000)
                if (outputIndex >= 0) {
                    val image = mCodec.getOutputImage(outputIndex)
                    if (image != null) {
                        // A null bitmap from the conversion is skipped, so the list can be shorter
                        // than the number of decoded images.
                        ImageUtil.imageToBitmap(image, maxWidth, maxHeight)?.let { vBitmapQueue.add(it) }
                        TGLog.i(TAG, "[mediaCodecDecode] [add image]:" + vBitmapQueue.size)
                        image.close()
                    }
                    // Once we are done with the output buffer, release it back to the codec.
                    mCodec.releaseOutputBuffer(outputIndex,  /*render=*/true)
                } else {
                    TGLog.i(TAG, "[mediaCodecDecode]MediaFormat outputIndex:$outputIndex")
                    // A format change is only logged here, and the computed size is not used for
                    // decoding.
                    if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        val outputFormat = mCodec.outputFormat
                        var width: Int
                        var height: Int
                        if (outputFormat.containsKey(MediaFormat.KEY_CROP_LEFT) && outputFormat.containsKey(
                                MediaFormat.KEY_CROP_RIGHT
                            ) && outputFormat.containsKey(
                                MediaFormat.KEY_CROP_BOTTOM
                            ) && outputFormat.containsKey(
                                MediaFormat.KEY_CROP_TOP
                            )
                        ) {
                            // Crop bounds are inclusive, so a left of 0 and a right of 639 give a
                            // width of 640. The height is derived the same way.
                            width = outputFormat.getInteger(MediaFormat.KEY_CROP_RIGHT) + 1 -
                                    outputFormat.getInteger(MediaFormat.KEY_CROP_LEFT)
                            height = outputFormat.getInteger(MediaFormat.KEY_CROP_BOTTOM) + 1 -
                                    outputFormat.getInteger(MediaFormat.KEY_CROP_TOP)
                        } else {
                            width = outputFormat.getInteger(MediaFormat.KEY_WIDTH)
                            height = outputFormat.getInteger(MediaFormat.KEY_HEIGHT)
                        }
                        TGLog.i(
                            TAG,
                            "[mediaCodecDecode]MediaFormat Width:$width Height:$height"
                        )
                    }
                    // Any negative index ends the drain, including a format change. Output that
                    // becomes ready afterwards is picked up on the next call.
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            TGLog.e(TAG, "[mediaCodecDecode][decodeByteArray error ]: " + e.message)
        }
    }

    private fun renderVideo(mediaFrame: MediaFrame) {
        val data = mediaFrame.data
        // Non-key frames are never given to the decoder, so bitmaps come only from key frames.
        if (data != null && data.isKeyFrame) {
            initCodecOnce(data.mediaCodec)
            mediaCodecDecode(data)
            TGLog.d(
                TAG,
                "[renderVideo] mediaFrame " + data.timestamp
            )
        }
        // This is a debounce: each frame cancels every pending handler message and schedules
        // exportGif one second later, so the export runs one second after the last frame that
        // arrives after completion.
        if (cloudStorageDownloadCompleted) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                exportGif()
            }, 1000)
        }
    }

    /**
     * Stores the output path and the callback, and resets the completion flag before production
     * restarts on the thread pool.
     */
    fun createGif(fileName: String, consumer: GifCallback) {
        this.fileName = fileName
        this.consumer = consumer
        TGLog.i(TAG, "[setDataSource] fileName $fileName")
        cloudStorageDownloadCompleted = false
        TGThreadPool.executeDelay({
            cloudStorageMediaSource.seek(startTime)
            cloudStorageMediaSource.enableProduce(true)
        }, 1000)

    }

    private fun exportGif() {
        // With no bitmaps, no file is written and neither callback is called; only release runs.
        if (vBitmapQueue.size > 0) {
            TGLog.i(TAG, "[exportGif] vBitmapQueue size ${vBitmapQueue.size}")
            val file = File(fileName)
            // Any existing file at the path is replaced.
            if (file.exists()) {
                file.delete()
            }
            val bos: OutputStream = FileOutputStream(file)
            try {
                val encoder = GifEncoder()
                encoder.setDelay(gifDelay)
                encoder.setRepeat(0)
                encoder.start(bos)
                TGLog.i(TAG, "[exportGif] frameDelay $frameDelay ")

                // With 7 bitmaps and frameDelay 2, the range is 0 until 5, so indexes 0, 2 and 4
                // are added. If the size is at most frameDelay, the range is empty.
                for (index in 0 until vBitmapQueue.size-frameDelay) {
                    TGLog.i(TAG, "[exportGif] index $index ", index%frameDelay)
                    if (index % frameDelay == 0) {
                        encoder.addFrame(vBitmapQueue[index])
                    }
                }
                // The final bitmap is always added, so the GIF ends on the last decoded image. In
                // the example above it is index 6, giving four frames in total.
                encoder.addFrame(vBitmapQueue[vBitmapQueue.size -1])
                encoder.finish()
                TGLog.i(TAG, "[exportGif] success $fileName")
                // The success callback is posted to the main thread after finish has completed.
                handler.post {
                    consumer.onSuccess(file)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                handler.post {
                    consumer.onError(e)
                }
            } finally {
                try {
                    bos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // The decoder and bitmaps are released after success or failure, so the next createGif
            // starts with a new decoder and an empty list.
            release()
        }else {
            TGLog.i(TAG, "[exportGif] vBitmapQueue is empty")
            release()
        }
    }
}
