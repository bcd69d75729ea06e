/*
 * Downloads a clip of cloud-stored device video and remuxes it into one MP4 per channel. A caller
 * sets a data source, which is clamped to 30 seconds, and then calls download, which checks a
 * backend permission flag. Streaming starts only once both that check and the media source's init
 * have succeeded; whichever arrives last posts startVideoDownload. Video frames go to a
 * DeviceScreenRecord per subType, while decoded audio (AAC or G.711a, optionally noise-suppressed)
 * goes to every recorder. When the source completes or errors, a delayed finishRecord writes the
 * files, releases the audio state and reports the streamed bytes, and per-channel results are
 * batched before the observer and consumer hear of them.
 */
package com.brirolin.core.media.source.impl.cloud

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.util.Consumer

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.asTime
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.media.render.DeviceScreenRecord
import com.brirolin.core.media.source.MediaFrame
import com.tg.appcommon.android.TGLog
import com.tg.audio.MobileAEC
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.AacDecoder
import com.tg.data.media.AudioUtils
import com.tg.data.media.G711Code

import java.io.File
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

class CloudStorageDownloader(private val context: Context, private val _deviceId: String) {
    private val TAG = "CloudStorageDownloader"
    private var cloudStorageMediaSource = CloudStorageMediaSource(context, _deviceId)
    private var timeZone = TimeZone.getDefault()
    /**
     * Keyed by subType. renderVideo creates entries lazily, startVideoDownload and cancel empty
     * the map, and finishRecord and appendPcmAudio iterate it.
     */
    private val deviceScreenRecords: MutableMap<Int, DeviceScreenRecord> = ConcurrentHashMap()
    private var mobileAEC: MobileAEC? = null
    private var aacDecoder: AacDecoder? = null
    /**
     * Set when the backend permission check passes. Together with ossInitSuccess it forms a
     * two-sided start condition: whichever of download's callback and onInitSuccess finds the
     * other already true posts startVideoDownload.
     */
    private var downloadDeviceVideoPermittedCompleted = false
    private var ossInitSuccess = false
    /**
     * Tracks whether any segment succeeded since the last data source change. onComplete reports
     * failure while it is still false.
     */
    private var cloudStorageFileExits = false
    private var cloudStorageDownloadCompleted = false
    /**
     * Sum of raw video and audio payload sizes since startVideoDownload. destroy sends the
     * streaming report only when this is positive.
     */
    private var dataBytes: Long = 0
    /**
     * Start of the clamped window, used by startVideoDownload to seek.
     */
    private var dataSourceStartTime: Long = 0
    private var downloadStartTime: Long = 0
    var downloaderStatusObserver: DownloaderStatusObserver? = null
    var witdh: Int = 0; var height: Int = 0
    private var sdDirPath: String? = null
    /**
     * Per-channel outcomes gathered for the batched report in addOrUpdateDownloadResult, and
     * cleared after each report.
     */
    private var downloadResults = mutableListOf<DownloadResult>()
    /** The caller's consumer of the current download: told once it completes or fails. */
    private var downloadConsumer: Consumer<Ret>? = null

    /**
     * Frame callbacks from the media source. Both assert that the frame is non-null.
     */
    private val onVideoFrameReceived = Consumer<MediaFrame> { mediaFrame: MediaFrame? ->
        renderVideo(
            mediaFrame!!
        )
    }
    private val onAudioFrameReceived: Consumer<MediaFrame> = Consumer { mediaFrame: MediaFrame? ->
        this.renderAudio(
            mediaFrame!!
        )
    }
    private var albumPath: String = Environment.getExternalStorageDirectory().toString() +
            File.separator + Environment.DIRECTORY_DCIM
    /**
     * Guards startVideoDownload against running twice, since both the permission callback and
     * onInitSuccess can post it. download and cancel reset it.
     */
    private var startDownloader = false
    /**
     * Carries the delayed finishRecord and the start post. Clearing it in onStart or
     * stopRecordWaitTime drops whichever is pending.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * A separate handler for the result batching, so clearing it never cancels a scheduled
     * finishRecord, and the reverse.
     */
    private  var downloadHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Failures the media source reports while obtaining data go both to the status observer and to
     * the current download's consumer.
     */
    private val onSourceObtainStatus = Consumer { ret: Ret ->
        downloaderStatusObserver?.onError(
            ret.code,
            ret.message ?: ""
        )
        downloadConsumer?.accept(ret)
    }


    init {
        TGLog.i(TAG, "[CloudStorageDownloader] init")
        cloudStorageMediaSource.obtainStatusObserver = (object : CloudStorageMediaSource.ObtainStatusObserver {
            override fun onDataSourceChanged(dataSource: CloudStorageMediaSource.DataSource) {
                // A new window has no successful segment yet, so onComplete will treat it as
                // failed unless onSuccess follows.
                cloudStorageFileExits = false
                Log.i(
                    TAG, "[ObtainStatus-Observer][onDataSourceChanged] " +
                            dataSource.startTime?.let { it.asTime(timeZone) } + " ----> " +
                            dataSource.endTime?.let { it.asTime(timeZone) }
                )
            }

            override fun onStart(time: Long) {
                Log.i(
                    TAG,
                    "[ObtainStatus-Observer][onStart] time = " + time.asTime(timeZone)
                )
                // Data is flowing again, so a finishRecord queued by an earlier error or
                // completion is cancelled.
                handler!!.removeCallbacksAndMessages(null)
            }

            override fun onError(time: Long, code: Int, message: String) {
                Log.i(
                    TAG,
                    "[ObtainStatus-Observer][onError] time = " + time.asTime(
                        timeZone
                    ) + ", " +
                            "code = " + code + ", message = " + message + " "
                )
                // An error does not end the download at once. finishRecord runs after 2000 ms
                // unless onStart or another stop call resets the timer.
                stopRecordWaitTime(2000)
            }

            override fun onSuccess(time: Long) {
                cloudStorageFileExits = true
                Log.i(
                    TAG, "[ObtainStatus-Observer][onSuccess] time = " + time.asTime(
                        timeZone
                    )
                )
            }

            override fun onComplete() {
                Log.i(TAG, "[ObtainStatus-Observer][onComplete] ")
                cloudStorageDownloadCompleted = true
                // A completion with no successful segment fails the download without writing
                // files. Otherwise the recordings are finalised after 1000 ms, a delay that
                // onStart can still cancel.
                if (!cloudStorageFileExits) {
                    downloaderStatusObserver?.onError(-1, "download failed");
                    downloadConsumer?.accept(Ret.error(-1, "download failed"))
                } else {
                    TGLog.i(TAG, "[onComplete] finishRecord");
                    stopRecordWaitTime(1000)
                }
            }

            override fun onInitSuccess() {
                Log.i(TAG, "[ObtainStatus-Observer][onInitSuccess] ")
                ossInitSuccess = true
                // Permission was already granted, so this is the last of the two start conditions.
                if (downloadDeviceVideoPermittedCompleted) {
                    handler?.post { startVideoDownload() }
                }
            }
        })

        cloudStorageMediaSource.observeSourceObtainStatus(onSourceObtainStatus);

        cloudStorageMediaSource.observeVideoFrame(onVideoFrameReceived)
        cloudStorageMediaSource.observeAudioFrame(onAudioFrameReceived)
    }

    private fun stopRecordWaitTime(long: Long) {
        // Only one finish is ever pending, because each call restarts the countdown. For example,
        // an error at t=0 followed by a completion at t=500 finishes at t=1500.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ this.finishRecord() }, long)
    }

    private fun finishRecord() {
        TGLog.i(TAG, "[finishRecord] ");

        // Recordings are finalised only on API 24 and above; older devices go straight to destroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for ((index, deviceScreenRecord) in deviceScreenRecords) {
                TGLog.i(TAG, "[finishRecord] index = $index");
                // Default name when sdDirPath is a directory: channel 0 gets TG-<millis>.mp4 and
                // channel 2 gets TG-<millis>_2.mp4.
                var fileName = "TG-" + System.currentTimeMillis() + ".mp4"
                if (index >= 1) {
                    fileName = "TG-" + System.currentTimeMillis() + "_" + index + ".mp4"
                }

                TGLog.i(TAG, "[finishRecord] sdDirPath = $sdDirPath");
                // An sdDirPath ending in .mp4 is taken as the target file for channel 0, with
                // siblings for other channels; for example, /x/a.mp4 gives /x/a.mp4 and
                // /x/a_1.mp4. Any other non-empty path is treated as a directory.
                val file = if (!sdDirPath.isNullOrEmpty()) {
                    val originalFile = File(sdDirPath!!)
                    // 检查是否是以.mp4结尾的文件
                    if (originalFile.extension == "mp4") {
                        // 如果是多个通道，在原文件名基础上添加通道号
                        val baseFileName = originalFile.nameWithoutExtension
                        val newFileName = if (index >= 1) {
                            "${baseFileName}_${index}.mp4"
                        } else {
                            "${baseFileName}.mp4"
                        }
                        // 使用相同的目录，只改变文件名
                        val parentDir = originalFile.parent
                        File(parentDir, newFileName)
                    } else {
                        // 如果不是.mp4结尾文件，使用原来的目录+新文件名
                        File(originalFile, fileName)
                    }
                } else {
                    // With no path given, finish is called without a location.
                    null
                }

                if (file != null) {
                    // The completion callback adds this channel's result straight to
                    // downloadResults, using the map key as the channel.
                    deviceScreenRecord.finish(
                        file.absolutePath
                    ) { success ->
                        downloadResults.add(
                            DownloadResult(
                                index, success,
                                file.absolutePath
                            )
                        )
                        if (success) {
                            Log.i(
                                TAG, ("[ObtainStatus-Observer][onComplete] 录屏已保存到 "
                                        + file.absolutePath)
                            )
                        } else {
                            Log.i(TAG, "[ObtainStatus-Observer][onComplete] 录屏保存失败")
                        }
                    }
                } else {
                    TGLog.i(TAG, "[finishRecord] file = null");
                    deviceScreenRecord.finish { success ->
                        if (success) {
                            Log.i(
                                TAG,
                                "[ObtainStatus-Observer][onComplete] 录屏已保存在临时目录"
                            )
                        } else {
                            Log.i(TAG, "[ObtainStatus-Observer][onComplete] 录屏保存失败")
                        }
                    }
                }
            }
        }
        // Runs after every recorder has been asked to finish, whether or not a file path was
        // resolved.
        destroy();
    }

    private fun destroy() {
        TGLog.i(TAG, "[destroy] ");
        // The noise suppressor is discarded, so the next audio frame builds a fresh one. The AAC
        // decoder is only stopped, and addAccAudio restarts it when it is not ready.
        if (null != mobileAEC) {
            mobileAEC!!.close()
            mobileAEC = null
            TGLog.i(TAG, "[stop][mobileAEC] close")
        }
        if (null != aacDecoder) {
            aacDecoder!!.stop()
        }
        // If nothing was streamed, there is nothing to report. Otherwise the byte count and start
        // time go to the stats endpoint with an empty callback.
        if (dataBytes <= 0) {
            return
        }
        streamingRecord {
        }
    }

    private fun renderVideo(mediaFrame: MediaFrame) {
        // Bytes are counted before the codec check, so frames skipped below still add to the
        // reported total.
        dataBytes += mediaFrame.data.data?.let { it.size.toLong() } ?: 0L
        val type = mediaFrame.data.mediaCodec
        val subType = mediaFrame.data.subType
        // A mediaCodec of 0 gets no recorder.
        if (type == 0) {
            return
        }
        // Each subType gets its own recorder and so its own output file. That recorder's
        // completion feeds addOrUpdateDownloadResult under the same subType.
        var deviceScreenRecord = deviceScreenRecords.get(subType)
        if (deviceScreenRecord == null) {
            deviceScreenRecord = DeviceScreenRecord(context)
            deviceScreenRecord.setCodecId(type)
            deviceScreenRecord.recordStatusObserver = (object : DeviceScreenRecord.RecordStatusObserver {
                override fun onStart() {
                    downloaderStatusObserver?.onStart();
                }


                override fun onDurationUpdate(duration: Long) {
                }

                override fun onComplete(success: Boolean, path: String) {
                    TGLog.i(TAG, "[onComplete] success = $success,subType = $subType  path = $path");

                    addOrUpdateDownloadResult(subType, success, path)
                }
            })
            TGLog.i(
                TAG,
                "[renderVideo] create new DeviceScreenRecord subType = $subType"
            )
            deviceScreenRecords.put(subType, deviceScreenRecord)
        }
        // The codec id is reapplied on every frame, so a later frame with a different mediaCodec
        // updates the existing recorder.
        deviceScreenRecord.setCodecId(type)

        if (!deviceScreenRecord!!.isStarted) {
            deviceScreenRecord.start()
        }
        deviceScreenRecord.appendVideo(mediaFrame.data)
    }

    private fun renderAudio(mediaFrame: MediaFrame) {
        dataBytes += mediaFrame.data.data?.let { it.size.toLong() } ?: 0L

        if (null == mediaFrame || null == mediaFrame.data || null == mediaFrame.data.data) {
            return
        }
        val sampleRate = mediaFrame.data.audioSample
        // Called for every frame, but builds the suppressor only once, and only for 8 kHz audio.
        initMobileAEC(sampleRate)
        // AAC goes through a decoder whose output arrives through its listener at audioAcc; G.711a
        // is decoded inline.
        if (mediaFrame.data.isAudioAac) {
            addAccAudio(mediaFrame.data)
        } else {
            audioG711a(mediaFrame.data)
        }
    }

    private fun initMobileAEC(sampleRate: Int) {
        if (null == mobileAEC) {
            // Any other sample rate leaves mobileAEC null, so audioG711a skips noise suppression.
            if (sampleRate == MobileAEC.SamplingFrequency.FS_8000Hz.getFS()) {
                mobileAEC = MobileAEC(MobileAEC.SamplingFrequency.FS_8000Hz)
                TGLog.i(TAG, "[renderAudio] 【MobileAEC 】 init")
            }

            if (null != mobileAEC) {
                mobileAEC!!.prepare()
            }
        }
    }

    private fun addAccAudio(avFrames: AVFrames) {
        // The decoder is created once and reused across frames and downloads; it is started again
        // whenever it reports not ready.
        if (null == aacDecoder) {
            aacDecoder = AacDecoder()
            aacDecoder!!.setOnAacDecoderListener { data: AVFrames? ->
                if (data != null) {
                    audioAcc(data)
                }
            }
        }
        if (!aacDecoder!!.isDecoderReady) {
            aacDecoder!!.start()
        }
        if (null != avFrames.data) {
            aacDecoder!!.decode(avFrames)
        }
    }

    private fun audioG711a(avFrames: AVFrames) {
        val tempData = avFrames.data
        // G.711a maps each byte to one 16-bit sample, so the PCM array has one entry per input
        // byte.
        val pcmData = ShortArray(tempData.size)
        G711Code.G711aDecoder(pcmData, tempData, tempData.size)
        // Noise suppression is applied only to frames whose sample count is a multiple of 80. For
        // example, 160 bytes qualify and 100 do not.
        val isSupportWebRTC3A = (tempData.size % 80 == 0)
        if (null != mobileAEC && isSupportWebRTC3A) {
            val tempDataNs = ShortArray(tempData.size)
            mobileAEC!!.nsxProcess(pcmData, tempDataNs)
            appendPcmAudio(tempDataNs, avFrames)
        } else {
            appendPcmAudio(pcmData, avFrames)
        }
    }

    private fun audioAcc(avFrames: AVFrames) {
        val tempData = avFrames.data
        val pcmData = ShortArray(tempData.size)
        try {
            ByteBuffer.wrap(avFrames.data)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()[pcmData]
        } catch (e: BufferUnderflowException) {
            // Acc pcm数据的长度 和 ShortBuffer 的 最大长度读取不一致，需要缩小
            val newMaxReadLen = tempData.size / 2
            // The fallback reads as many little-endian samples as the bytes hold; for example,
            // 2048 bytes give 1024 samples.
            val splitData = ShortArray(newMaxReadLen)
            ByteBuffer.wrap(tempData)
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()[splitData]
            appendPcmAudio(splitData, avFrames)
            return
        }
        appendPcmAudio(pcmData, avFrames)
    }

    private fun appendPcmAudio(pcmData: ShortArray, avFrames: AVFrames) {
        // Empty decoder output is dropped rather than sending empty audio to the recorders.
        if (pcmData.size == 0) {
            return
        }

        // The new frame keeps the source's flags and timestamp but carries its own byte array.
        val pcmResult16k = AVFrames(avFrames.flags, null, avFrames.timestamp)

        //<原始数据>，由ShortBuffer 转换为 byte[]
        var audioData = ByteArray(pcmData.size * 2)
        // Each sample becomes two little-endian bytes, so 320 samples yield 640 bytes.
        ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcmData)
        pcmResult16k.data = audioData

        // 当前解码得到的 pcm 为 16K，需要进行8K重采样
        if (pcmResult16k.flags == 10) {
            audioData = AudioUtils.PcmResample16kTo8k(audioData)
            pcmResult16k.data = audioData
            pcmResult16k.flags = 2
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Audio has no channel key, so every recorder receives the same PCM. Audio that
            // arrives before the first video frame has no recorder to go to.
            for ((_, deviceScreenRecord) in deviceScreenRecords) {
                deviceScreenRecord.appendAudio(pcmResult16k)
            }
        }
    }

    fun setDataSource(dataSource: CloudStorageMediaSource.DataSource) {
        TGLog.i(TAG, "[setDataSource] dataSource = $dataSource")
        // Both ends are required; if either is missing, the previous data source stays in place.
        if (dataSource.endTime == null || dataSource.startTime == null) {
            TGLog.e(TAG, "[setDataSource] dataSource startTime or endTime is null")
            return
        }

        //30s 限制
        if (dataSource.startTime!! + (30 * 1000) < dataSource.endTime!!) {
            // The window is capped at 30 * 1000 after its start. For example, start 1,000,000 and
            // end 1,045,000 become end 1,030,000; a shorter window is left as it is.
            dataSource.endTime = dataSource.startTime!! + (30 * 1000)
            TGLog.i(
                TAG, "[setDataSource] dataSource endTime is too long, set to " + dataSource.endTime?.let {
                    it.asTime(timeZone)
                }
            )
        }

        cloudStorageMediaSource.setDataSource(dataSource)
        // Saved for startVideoDownload's seek, so setDataSource must be called before download.
        this.dataSourceStartTime = dataSource.startTime ?: 0L
    }

    /**
     * An empty path means the files are finished without a chosen location.
     */
    fun download(consumer: Consumer<Ret>) {
        download("", consumer)
    }

    fun download() {
        download("") {
        }
    }

    /**
     * Each call replaces the stored path and consumer and resets the start flags. ossInitSuccess
     * is not reset, so once init has happened, a granted permission starts streaming straight
     * away.
     */
    fun download(fileUrl: String, consumer: Consumer<Ret>) {
        this.sdDirPath = fileUrl
        this.downloadConsumer = consumer
        TGLog.i(
            TAG, "[download] observeVideoFrame fileUrl = $fileUrl "
        )

        cloudStorageDownloadCompleted = false
        downloadDeviceVideoPermittedCompleted = false
        startDownloader = false

        downloadDeviceVideoPermitted { ret ->
            if (ret.success) {
                downloadDeviceVideoPermittedCompleted = true
                TGLog.i(
                    TAG,
                    "[download] downloadDeviceVideoPermitted success ossInitStatus:$ossInitSuccess"
                )
                // The media source is not ready yet, so onInitSuccess will post the start later.
                if (!ossInitSuccess) {
                    return@downloadDeviceVideoPermitted
                }
                handler!!.post { startVideoDownload() }
            } else {
                downloaderStatusObserver?.onError(ret.code, ret.message ?: "")
                // A refused or failed check ends the download here, with no stream started.
                consumer.accept(ret)
                TGLog.i(
                    TAG,
                    "[download] downloadDeviceVideoPermitted error = " + ret.message
                )
            }
        }
    }

    private fun startVideoDownload() {
        // A second post of the start is ignored.
        if (startDownloader) {
            return
        }
        startDownloader = true
        // Recorders and the byte count are reset so that results and stats cover only this run.
        deviceScreenRecords.clear()
        dataBytes = 0
        downloadStartTime = System.currentTimeMillis()
        TGLog.i(TAG, "[startVideoDownload] ")
        // The seek comes before production is enabled, so the first frames come from the start of
        // the window.
        cloudStorageMediaSource.seek(dataSourceStartTime)
        cloudStorageMediaSource.enableProduce(true)
    }

    fun cancel() {
        TGLog.i(
            TAG,
            "[cancel] startDownloader: " + startDownloader + ", cloudStorageDownloadCompleted: " + cloudStorageDownloadCompleted + ", downloadDeviceVideoPermittedCompleted: " + downloadDeviceVideoPermittedCompleted
        )
        // Stops frame delivery and drops the recorders, so a later finishRecord never finishes
        // them. Clearing startDownloader lets a later download start again.
        cloudStorageMediaSource.enableProduce(false)
        deviceScreenRecords.clear()
        this.startDownloader = false
    }

    /**
     * Resolves exactly one Ret per response. The result is success only when
     * download_device_video_permitted is 1, an error for any other value, a parse error when parse
     * returns null, and the HTTP code (or -1) on a failed request.
     */
    private fun downloadDeviceVideoPermitted(consumer: Consumer<Ret>) {
        Http.build()
            .path("v2/config/detail")
            .get { response ->
                if (response.isSuccess) {
                    val resp =
                        response.parse(
                            ConfigDetail::class.java
                        )

                    val pass = resp?.let {
                        val downloadDeviceVideoPermitted = it.downloadDeviceVideoPermitted
                        if (downloadDeviceVideoPermitted == 1) {
                            consumer.accept(Ret.success())
                            true
                        } else {
                            consumer.accept(Ret.error(-1, "Downloading device videos is not allowed, please contact the platform."))
                            true
                        }
                    } ?: false

                    if (!pass) {
                        consumer.accept(Ret.error(-1, "error while parse from json"))
                    }

                } else {
                    consumer.accept(
                        Ret.error(
                            response.code?.toInt() ?: -1,
                            response.message ?: ""
                        )
                    )
                }
            }
    }

    /**
     * Reports the run's start time and byte total against the device id as a cloud download.
     */
    private fun streamingRecord(consumer: Consumer<Ret>) {
        Http.build()
            .path("v2/stats/report/streaming-record")
            .param("uuid", _deviceId)
            .param("start_time", downloadStartTime)
            .param("p2p_mode", "download")
            .param("data_bytes", dataBytes)
            .param("type", "cloud")
            .post { response ->
                if (response.isSuccess) {
                    consumer.accept(Ret.success())
                } else {
                    consumer.accept(
                        Ret.error(
                            response.code?.toInt() ?: -1,
                            response.message ?: ""
                        )
                    )
                }
            }
    }

    /**
     * Gson-mapped config response; only downloadDeviceVideoPermitted is read here.
     */
    data class ConfigDetail
        (
        @SerializedName("create_at")
        var createAt: Long? = 0,

        @SerializedName("update_at")
        var updateAt: Long? = 0,

        @SerializedName("download_device_video_permitted")
        var downloadDeviceVideoPermitted: Int? = 0,

        @SerializedName("app_id")
        var appId: String?
    )

    /**
     * Callbacks to the download's owner. onStart fires whenever a channel's recorder starts, and
     * onError fires for permission or source failures. The list form of onComplete, the only one
     * this class calls, fires once per batch of channel results.
     */
    interface DownloaderStatusObserver {
        fun onStart()
        fun onError(code: Int, message: String)
        @Deprecated("Use onComplete(results: List<DownloadResult>) instead. New method uses a unified result object for better type safety.")
        fun onComplete(channel: Int, success: Boolean, path: String)
        fun onComplete(results: List<DownloadResult>)
    }


    private fun addOrUpdateDownloadResult(channel: Int, success: Boolean, path: String) {
        // The first result for a channel wins. Later ones for the same channel are logged and
        // ignored until the list is cleared.
        val existingResult = downloadResults.find { it.channel == channel }
        if (existingResult == null) {
            downloadResults.add(DownloadResult(channel, success, path))
        } else {
            TGLog.i(
                TAG,
                "[addOrUpdateDownloadResult] Channel $channel already exists in downloadResults"
            )
        }

        // Report all results collected within the debounce window, then start over
        downloadHandler.removeCallbacksAndMessages(null)
        // Each new result restarts a 200 ms countdown; for example, channels finishing at t=0 and
        // t=150 are reported once, at t=350. The consumer gets success only if every collected
        // result succeeded.
        downloadHandler.postDelayed({
            downloaderStatusObserver?.onComplete(downloadResults.toList())
            downloadConsumer?.accept(
                if (downloadResults.all { it.success }) Ret.success()
                else Ret.error(-1, "download failed")
            )
            downloadResults.clear()
        }, 200)
    }

    /**
     * One channel's outcome, where channel is the video subType. path may be null.
     */
    data class DownloadResult(
        val channel: Int,
        val success: Boolean,
        val path: String? = null
    )
}
