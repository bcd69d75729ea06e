/*
 * Streams one device's cloud recording by downloading successive 5-second segments and passing
 * their bytes to a decode thread, which emits video and audio frames. A caller first sets a
 * DataSource (a time window plus a storage id) and then calls seek, which aligns the time and goes
 * through seekInternal: a main-thread post offers the time into a blocking queue. The download
 * thread takes each time from that queue, checks it against the window and hands it to
 * ObjectStorageService. That service's observer callbacks feed downloaded bytes to the
 * CloudDecodeThread and call seekNext to queue the following segment, until the window end
 * triggers onComplete. State such as currentDownloadTime, ossInitSuccess and the success and
 * not-found counters is shared by the download thread, the storage callbacks and the main-thread
 * handlers; stop and restartThread reset it.
 */
package com.brirolin.core.media.source.impl.cloud

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.asTime
import com.brirolin.core.camera.base.tookit.ConsoleEvents
import com.brirolin.core.camera.base.tookit.MediaCaptureAssistant
import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.MediaSource
import com.brirolin.core.media.source.impl.Speed
import com.brirolin.iot.core.cloud.storage.ObjectStorageService
import com.brirolin.iot.core.cloud.storage.Observer
import com.brirolin.iot.core.data.statistics.Statistics
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.CloudDecodeThread
import com.tg.data.media.OnCloudDecodeEmptyListener
import com.tg.data.media.OnCloudDecodeListener

import java.util.LinkedList
import java.util.TimeZone
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

/**
 * The context is only used to build the ObjectStorageService, and the constructor's device id is
 * copied into the inherited deviceId in init.
 */
class CloudStorageMediaSource(
    private val context: Context,
    _deviceId: String
) : MediaSource() {

    companion object {
        const val TAG = "_MediaSource_Cloud_"

        /**
         * Milliseconds per second; every time value here (DataSource, queue entries,
         * currentDownloadTime) is in milliseconds.
         */
        private const val UNIT_SECOND = 1000L

        /**
         * 5-Seconds
         */
        private const val NEXT_INTERVAL_SECOND = 5

        /**
         * 5-Seconds (Millis)
         */
        private const val NEXT_INTERVAL = NEXT_INTERVAL_SECOND * 1000L

        /**
         * 2-Seconds
         */
        private const val NEXT_PENDING = 2 * 1000L

        /**
         * 最后一帧等待时间
         */
        private const val END_FRAME_PENDING = 500L

        /**
         * FILE NOT FOUND 触发 Alert 的阈值
         *  (次)
         */
        private const val FILE_NOT_FOUND_THRESHOLD = 1

        /**
         * FILE NOT FOUND 触发的监控阈值 (秒)
         */
        private const val FETCH_ERROR_FAILED_MONITOR_SECOND = 5

        /**
         * Only a failure carrying this code goes through the not-found counting and throttled
         * statistics path; any other code is reported at once as ERROR_CODE_DOWNLOAD_ERROR.
         */
        private const val CODE_FILE_NOT_FOUND = 404

        /**
         * 连续 ok 的阈值
         */
        private const val CONTINUOUS_SUCCESS_THRESHOLD = 5

        /**************  ErrorCode **/

        const val ERROR_CODE_DOWNLOAD_ERROR = 1281 // 下载失败
        /**
         * Sent to the observer from onCloudDecodeFileError; unlike a download failure, this does
         * not advance to the next segment.
         */
        const val ERROR_CODE_DECODE_ERROR = 1282 // 解码失败

        /**
         * Default pre-roll used by seek, and also the value that replaces a seekReservedSecond of
         * 0 at the next seek.
         */
        private const val SEEK_RESERVED_SECOND = 5

        /**
         * Delay applied to seekNext once CONTINUOUS_SUCCESS_THRESHOLD successes in a row are
         * reached; stop cancels it through seekNextHandler.
         */
        private const val SEEK_NEXT_DELAY = 3000L
    }


    /**
     * Most callbacks are posted through statusHandler onto the main looper. onInitSuccess from the
     * key query and onError from onConfiguredFailure are called directly from whichever thread
     * runs those callbacks.
     */
    interface ObtainStatusObserver {

        /**
         * Called once the decryption key arrives, and again after each setDataSource while a key
         * is already held.
         */
        fun onInitSuccess() {}

        /**
         * The argument is read from currentDownloadTime when the posted block runs, not taken from
         * the time passed to onDownloadStart.
         */
        fun onStart(time: Long)


        /**
         * @param time 开始的时间
         */
        fun onSuccess(time: Long)


        /**
         * 错误回调
         * @param time 开始的时间
         */
        fun onError(time: Long, code: Int, message: String)


        /**
         * 完成
         */
        fun onComplete()



        /**
         * 存储系统通知，DataSource 已经改变
         */
        fun onDataSourceChanged(dataSource: DataSource)

    }

    /**
     * Times are in milliseconds, and a null start or end counts as 0 in every comparison.
     * setDataSource stores a field-by-field copy rather than the caller's instance.
     */
    data class DataSource(

        /**
         * 开始时间
         */
        @SerializedName("start_time")
        var startTime: Long? = 0,


        /**
         * 结束时间
         */
        @SerializedName("end_time")
        var endTime: Long? = 0,


        @SerializedName("ossid")
        var ossId: String? = ""
    )

    // 文件不存在的记录
    private val errorQueue by lazy {
        /**
         * Holds "code:time" strings for 404 failures that arrived since the last statistics
         * report; the list is emptied every time a report is sent.
         */
        LinkedList<String>()
    }

    /**
     * Wall-clock time of the last not-found report; starting at 0 means the first 404 is reported
     * immediately.
     */
    private var lastErrorMonitorTime: Long = 0


    /**
     * Created lazily by the download loop and destroyed and nulled by stop, so every restart gets
     * a fresh service.
     */
    private var objectStorageService: ObjectStorageService? = null // OSS 管理类
    /**
     * Set false when a service is created and by stop; set true by onConfiguredSuccess or by a
     * true result from enqueue. seekNext and onDownloadFailure do nothing while it is false.
     */
    private var ossInitSuccess: Boolean = false // OSS 初始化标记位

    private var meetOssOtherError: Boolean = false

    /**
     * 放大因子（空文件出现几次以后 alert)
     */
    var fileNotFoundThreshold: Int = FILE_NOT_FOUND_THRESHOLD

    /**
     * Replaced on each restartThread; stopDownloadThread clears the previous instance's running
     * flag.
     */
    private var downloadRunnable: GetCloudFileRunnable? = null
    private var downloadThread: Thread? = null


    /**
     * 连续成功后延迟 seekNext
     */
    private val seekNextHandler by lazy {
        // Carries only the delayed seekNext posts; stop clears it so a delayed advance does not
        // fire into a restarted session.
        Handler(Looper.getMainLooper())
    }


    /**
     * 下载时间投递
     */
    private val mainHandler by lazy {
        // Carries the queue offers from seekInternal, which removes pending ones first so rapid
        // seeks leave only the latest time queued.
        Handler(Looper.getMainLooper())
    }


    /**
     * 状态回调处理
     */
    private val statusHandler by lazy {
        // Main-looper handler through which observer notifications are posted.
        Handler(Looper.getMainLooper())
    }


    /**
     * 最后一帧处理
     */
    private val endHandler: Handler by lazy {
        // Holds the delayed END frame; each accepted download clears it, so the END frame is
        // emitted only if the decoder stays empty for END_FRAME_PENDING ms with no new data.
        Handler(Looper.getMainLooper())
    }

    /**
     * Data Source
     */
    private var dataSource: DataSource? = null


    var obtainStatusObserver: ObtainStatusObserver? = null


    /**
     * 获取数据处理
     */
    inner class GetCloudFileRunnable : Runnable {


        /**
         * Loop condition. stopDownloadThread sets it false and interrupts the thread, so a blocked
         * take() throws and the loop exits on its next check.
         */
        var running: Boolean = false

        override fun run() {
            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][Obtain-Looping] STARTED ..."
            )

            while (running) {
                try {

                    TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][Obtain-Looping]  ...")

                    // Blocks until seekInternal's post offers a time. The shared
                    // currentDownloadTime is assigned before any validation, so a time that is
                    // later skipped still replaces it.
                    currentDownloadTime = timeQueue.take()


                    val dataSource = this@CloudStorageMediaSource.dataSource
                    if (null == dataSource) {
                        TGLog.i(
                            TAG,
                            "[${instanceIdentity}][${deviceId}][Obtain-Looping] no Data-source found !"
                        )

                        // A time taken without a data source is dropped and is not retried.
                        continue
                    }


                    // 校验 Storage ID 是否存在
                    if (TextUtils.isEmpty(dataSource.ossId)) {
                        TGLog.i(
                            TAG,
                            "[${instanceIdentity}][${deviceId}][Obtain-Looping] empty oss id"
                        )
                        continue
                    }


                    // The accepted range runs from startTime minus 10 s minus the reserve up to
                    // endTime plus 5 s, exclusive. Example: startTime 100000 and reserve 5 give a
                    // lower bound of 85000; endTime 160000 gives an upper bound of 165000.
                    val pendingInterval = seekReservedSecond * UNIT_SECOND


                    // 校验时间有效性
                    if (currentDownloadTime < (dataSource.startTime ?: 0) - UNIT_SECOND * 10 - pendingInterval
                        || currentDownloadTime >= (dataSource.endTime ?: 0) + UNIT_SECOND * NEXT_INTERVAL_SECOND
                    ) {

                        TGLog.i(
                            TAG,
                            "[${instanceIdentity}][${deviceId}][Obtain-Looping] seek time not valid"
                        )

                        // Out-of-range times are dropped without calling seekNext, so nothing
                        // further is queued from here.
                        continue
                    }

                    // 创建并初始化 Object Storage 管理类
                    if (objectStorageService == null) {
                        // Every storage callback goes to the shared observer, which compares
                        // result times against currentDownloadTime to ignore stale segments.
                        objectStorageService = ObjectStorageService(context, deviceId, observer)
                        ossInitSuccess = false

                        TGLog.i(
                            TAG,
                            "[${instanceIdentity}][${deviceId}][Obtain-Looping] create service."
                        )


                    }



                    // 设置 timezone
                    timeZone?.let { tZone ->
                        objectStorageService?.timeZone = tZone
                    }


                    // Storage ID
                    val storageId = dataSource.ossId ?: ""


                    // 开始缓存
                    ossInitSuccess = objectStorageService?.enqueue(
                        storageId,
                        currentDownloadTime
                    ) == true


                    // When enqueue does not return true, this time is dropped. onConfiguredSuccess
                    // later calls seekInternal(currentDownloadTime), which offers the last taken
                    // time again.
                    if (!ossInitSuccess) {
                        TGLog.i(
                            TAG,
                            "[${instanceIdentity}][${deviceId}][Obtain-Looping] oss not init success"
                        )
                        continue
                    }


                    TGLog.i(
                        TAG,
                        "[${instanceIdentity}][${deviceId}][ObtainStatusObserver] onStart, ${
                            currentDownloadTime.asTime(
                                timeZone
                            )
                        }"
                    )


                } catch (e: InterruptedException) {
                    // An interrupt from stopDownloadThread ends up here; the loop then checks
                    // running again.
                    e.printStackTrace()
                    TGLog.i(
                        TAG,
                        "[${instanceIdentity}][${deviceId}][Obtain-Looping] InterruptedException $e"
                    )
                }
            }
            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][Obtain-Looping] STOPPED."
            )


        }
    }

    /**
     * Counts accepted downloads in a row. A failure or stop resets it to 0, and while it stays at
     * 5 or more, every further success delays seekNext by 3 s.
     */
    private var continuousSuccessCount = 0

    private val observer = object : Observer {
        override fun onConfiguredSuccess() {

            TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][onConfiguredSuccess] ")

            // Configuration resets the not-found run, marks the service ready and re-requests the
            // segment the loop last took.
            fileNotFoundCount = 0
            ossInitSuccess = true

            seekInternal(currentDownloadTime)
        }

        override fun onConfiguredFailure(code: Int, message: String) {

            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][onConfiguredFailure] $code, $message"
            )

            // Reported with time -1 and called directly, not through statusHandler.
            obtainStatusObserver?.onError(-1, code, message)
        }

        override fun onDownloadStart(time: Long) {

            TGLog.i(TAG, "[${instanceIdentity}][${deviceId}][onDownloadStart]")

            // 通知开始下载
            statusHandler.post {
                obtainStatusObserver?.onStart(currentDownloadTime)
            }
        }

        override fun onDownloadFailure(code: Int, message: String, time: Long) {


            // Failures arriving before the service is marked ready are ignored, and nothing
            // advances.
            if (!ossInitSuccess) {
                TGLog.i(
                    TAG,
                    "[${instanceIdentity}][${deviceId}][onDownloadFailure] not init."
                )
                return
            }


            // Results for a time other than the one last taken are stale and are dropped without
            // advancing.
            if (time != currentDownloadTime) {
                TGLog.i(
                    TAG,
                    "[${instanceIdentity}][${deviceId}][onDownloadFailure]  NOTICE: NOT-THE-SAME-WE-WANT: ${
                        time.asTime(
                            timeZone
                        )
                    }, expect ${currentDownloadTime.asTime(timeZone)}"
                )

                return
            }


            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][onDownloadFailure] $code, $message, ${
                    time.asTime(
                        timeZone
                    )
                }"
            )

            // [*]
            continuousSuccessCount = 0
            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][onDownloadFailure] reset continuousSuccessCount"
            )


            // Only 404 failures are counted. Any other code skips the threshold and is reported to
            // the observer straight away.
            if (CODE_FILE_NOT_FOUND == code) {


                errorQueue.addLast("$code:${time.asTime(timeZone)}")


                // Reports are throttled to one per 5 s. Example: 404s at t0 (report of 1,
                // cleared), t0+2 s and t0+4 s are held, and a 404 at t0+6 s sends a report of 3.
                if (System.currentTimeMillis() - lastErrorMonitorTime > UNIT_SECOND * FETCH_ERROR_FAILED_MONITOR_SECOND) {
                    lastErrorMonitorTime = System.currentTimeMillis()

                    Statistics.create("client_media_control", "云录下载失败")
                        .ext("有${errorQueue.size}个文件不存在，最近一个为${time.asTime(timeZone)}")
                        .enqueue()

                    errorQueue.clear()
                }

                // With the default threshold of 1, every 404 reaches the notify branch; the count
                // returns to 0 on trigger, on success and on configuration.
                fileNotFoundCount++

                if (fileNotFoundCount >= fileNotFoundThreshold) {
                    fileNotFoundCount = 0

                    TGLog.i(
                        TAG,
                        "[${instanceIdentity}][${deviceId}][onDownloadFailure] onError: File not found for $fileNotFoundThreshold times, ${
                            currentDownloadTime.asTime(
                                timeZone
                            )
                        }"
                    )


                    // Times in the pre-roll before startTime, which seek's alignment produces,
                    // fail quietly and playback just moves on to the next segment.
                    if (currentDownloadTime >= (dataSource?.startTime ?: 0)) {

                        TGLog.i(
                            TAG,
                            "[${instanceIdentity}][${deviceId}][onDownloadFailure] onError:     notify to observer"
                        )


                        statusHandler.post {
                            obtainStatusObserver?.onError(
                                currentDownloadTime, 404, "File not found"
                            )
                        }

                        ConsoleEvents.enqueue(
                            ConsoleEvents.Level.NOTICE,
                            deviceId,
                            "cloud-file-download-not-found",
                            currentDownloadTime.asTime(timeZone).toString()
                        )
                    } else {
                        TGLog.i(
                            TAG,
                            "[${instanceIdentity}][${deviceId}][onDownloadFailure] onError:     NOT notify because not under data-source"
                        )
                    }
                }
            } else {
                // Falls back to a generic message that includes the code when the service gives an
                // empty message.
                var msg = if (TextUtils.isEmpty(message)) "下载失败 ($code)" else "$code, $message"


                ConsoleEvents.enqueue(
                    ConsoleEvents.Level.NOTICE,
                    deviceId,
                    "cloud-file-download-error",
                    "Error: $msg"
                )


                TGLog.i(
                    TAG,
                    "[${instanceIdentity}][${deviceId}][onDownloadFailure] $msg, ${
                        currentDownloadTime.asTime(
                            timeZone
                        )
                    }"
                )

                statusHandler.post {
                    obtainStatusObserver?.onError(
                        currentDownloadTime, ERROR_CODE_DOWNLOAD_ERROR, msg
                    )
                }
            }


            // Each accepted failure advances by one segment, so a missing or broken segment is
            // skipped; seekNext also detects the end of the window.
            seekNext()

        }


        override fun onDownloadSuccess(
            data: ByteArray, time: Long
        ) {


            // The accepted window here runs from startTime minus 10 s up to endTime, exclusive.
            // Example: start 100000 and end 160000 accept times from 90000 to 159999.
            if (!isTimeWithinCurrentDataSource(time)) {
                TGLog.i(
                    TAG,
                    "[${instanceIdentity}][${deviceId}][onDownloadSuccess] ignore \"${
                        time.asTime(
                            timeZone
                        )
                    }\", not-within-data-source"
                )

                return
            }


            // Stale success for an earlier request; its data is not decoded.
            if (time != currentDownloadTime) {
                TGLog.i(
                    TAG,
                    "[${instanceIdentity}][${deviceId}][onDownloadSuccess] NOTICE: NOT-THE-SAME-WE-WANT: ${
                        time.asTime(
                            timeZone
                        )
                    }, expect ${currentDownloadTime.asTime(timeZone)}"
                )

                return
            }





            ConsoleEvents.enqueue(
                ConsoleEvents.Level.INFO,
                deviceId,
                "cloud-file-download-success",
                currentDownloadTime.asTime(timeZone)
            )


            // A success ends any run of not-found failures.
            fileNotFoundCount = 0

            // New data is arriving, so any pending END frame from an earlier empty decoder is
            // cancelled.
            endHandler.removeCallbacksAndMessages(null)


            // 送到解码线程中解码
            decodeRunnable?.addData(data)

            meetOssOtherError = false


            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][onDownloadSuccess] time: ${
                    time.asTime()
                } , size = ${data.size}"
            )


            statusHandler.post {
                obtainStatusObserver?.onSuccess(currentDownloadTime)
            }


            // [*] 累加连续成功计数
            continuousSuccessCount++

            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][onDownloadSuccess] continuousSuccessCount: $continuousSuccessCount"
            )


            // [*] 是否达到阈值
            if (continuousSuccessCount >= CONTINUOUS_SUCCESS_THRESHOLD) {

                // The count keeps rising past the threshold, so every later success also waits
                // SEEK_NEXT_DELAY until a failure or stop resets it.
                TGLog.i(
                    TAG,
                    "[${instanceIdentity}][${deviceId}][onDownloadSuccess] reached threshold, delay seekNext by 3000ms"
                )

                seekNextHandler.postDelayed({
                    seekNext()
                }, SEEK_NEXT_DELAY)
            } else {
                // Below the threshold, the next segment is queued at once.
                seekNext()
            }
        }
    }



    /**
     * 最后一帧处理回调
     */
    private val onDecodeEmptyListener = OnCloudDecodeEmptyListener {
        // Fired when the decoder runs out of data; the END frame goes out only if no download
        // success clears endHandler within 500 ms.
        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][OnCloudDecodeEmpty] "
        )

        // 最后一帧生成
        endHandler.postDelayed({

            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][End-Frame-Handler] invoke ..."
            )

            // 回调最后一帧的 END-FRAME
            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][ObtainStatusObserver] create END-FRAME"
            )


            // 回调空数据
            notifyVideoFrame(MediaFrame.End())

        }, END_FRAME_PENDING)
    }

    // CloudDecode Callback
    private val onDecodeListener = object : OnCloudDecodeListener {

        // 获取视频数据
        override fun onCloudDecodeVideoData(avFrames: AVFrames?) {

            // Frames are dropped while production is disabled; enableProduce(false) also stops the
            // source.
            if (!produceEnabled) return


            avFrames?.let {

                notifyVideoFrame(
                    MediaFrame(avFrames)
                )

                // Each non-null video frame is also handed to MediaCaptureAssistant under this
                // instance's recorderName.
                MediaCaptureAssistant.enqueueReceivedVideo(
                    avFrames.mediaCodec,
                    avFrames.isKeyFrame,
                    avFrames.data,
                    avFrames.subType,
                    recorderName
                )
            }
        }

        // 获取音频数据
        override fun onCloudDecodeAudioData(avFrames: AVFrames?) {

            if (!produceEnabled) return

            avFrames?.let {

                notifyAudioFrame(
                    MediaFrame(avFrames)
                )

            }
        }

        override fun onCloudDecodeFileStart() {

            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][onCloudDecodeFileStart] "
            )
        }


        /**
         * 解码失败的回调
         */
        override fun onCloudDecodeFileError() {

            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][onCloudDecodeFileError] "
            )


            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][ObtainStatusObserver] onError: Decode failed"
            )


            // Reported against currentDownloadTime, which may already point past the segment that
            // failed to decode.
            statusHandler.post {
                obtainStatusObserver?.onError(
                    currentDownloadTime, ERROR_CODE_DECODE_ERROR,
                    "Decode failed"
                )
            }


            ConsoleEvents.broadcast(
                ConsoleEvents.Level.NOTICE,
                deviceId,
                "cloud-file-download-error",
                "Decode Error."
            )
        }
    }


    // 当前的下载时间
    private var currentDownloadTime = 0L
    /**
     * Unbounded queue fed by mainHandler posts and drained by the download thread; stop clears
     * times that have not been taken yet.
     */
    private val timeQueue: BlockingQueue<Long> by lazy {
        LinkedBlockingQueue<Long>()
    }

    /**
     * The hex identity hash of this instance, used as the recorder name for captured video.
     */
    private var recorderName: String = Integer.toHexString(this.hashCode())


    // 视频解密密钥
    private var decryptKey = ""

    // 设备时区
    var timeZone = TimeZone.getDefault()


    /**
     * Both queries run when the object is built. The key gates startDecodeThread, and the timezone
     * replaces the default used for formatting and given to the storage service.
     */
    init {
        deviceId = _deviceId

        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][init] "
        )

        // 获取密钥
        DeviceInfoQuery.requireVideoDecryptionKey(deviceId) {
            if (it.success) {
                // A null key becomes empty, and startDecodeThread then refuses to start.
                decryptKey = it.data ?: ""

                TGLog.i(
                    TAG,
                    "[${instanceIdentity}][${deviceId}][requireVideoDecryptionKey] success"
                )
                obtainStatusObserver?.onInitSuccess()
            } else {
                TGLog.i(
                    TAG,
                    "[${instanceIdentity}][${deviceId}][requireVideoDecryptionKey] failed : ${it.code}, ${it.message}"
                )
            }
        }

        // requireTimezone
        DeviceInfoQuery.requireTimezone(deviceId) {
            if (it.success) {
                it.data?.let { deviceTimezone ->
                    TGLog.i(
                        TAG,
                        "[${instanceIdentity}][${deviceId}][requireTimezone] success:  $it"
                    )

                    // When format() yields null, the previous timeZone is kept.
                    deviceTimezone.format()?.let { tZone ->
                        timeZone = tZone

                        TGLog.i(
                            TAG,
                            "[${instanceIdentity}][${deviceId}][requireTimezone] set as:  $timeZone"
                        )
                    }
                }

            } else {
                TGLog.i(
                    TAG,
                    "[${instanceIdentity}][${deviceId}][requireTimezone] failed: ${it.code}, ${it.message}"
                )
            }
        }
    }

    /**
     * Disabling stops everything. Enabling restarts only after a stop, so before the first seek or
     * setDataSource it starts nothing.
     */
    override fun enableProduce(enable: Boolean) {
        super.enableProduce(enable)

        if (!produceEnabled) {
            stop()
        } else if (stopped) {
            restartThread()
        }
    }

    /**
     * 停止拉流以及列表
     */
    @Synchronized
    private fun stop() {

        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][stop] "
        )

        // Marks the source stopped, so enableProduce(true) will restart it.
        stopped = true

        paused = false
        // A seek held during pause is discarded, so resume after stop does nothing.
        pauseSeekTime = -1

        // 重置连续成功计数
        continuousSuccessCount = 0




        // Cancels a delayed seekNext so it cannot queue a time into the next session.
        seekNextHandler.removeCallbacksAndMessages(null)

        stopDownloadThread()
        stopDecodeThread()

        ossInitSuccess = false


        // Buffered encrypted data is dropped, so old segments are not decoded after a restart.
        decodeRunnable?.clearData()


        // Force stop decoding
        decodeRunnable?.forceStopped = true

        // Destroy DOWNLOAD Service
        objectStorageService?.destroy()
        // Nulled so the download loop builds and configures a new service on the next valid time.
        objectStorageService = null



        timeQueue.clear()
    }


    /**
     * 设置 DataSource
     */
    fun setDataSource(dataSource: DataSource) {


        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][setDataSource] source = $dataSource"
        )



        val eventStart = dataSource.startTime?.asTime(timeZone)
        val eventEnd = dataSource.endTime?.asTime(timeZone)



        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][setDataSource]     timezone = ${timeZone.id}"
        )


        // A copy is stored, so later changes to the caller's object do not affect the window
        // checks.
        this.dataSource = DataSource(
            dataSource.startTime,
            dataSource.endTime,
            dataSource.ossId
        )


        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][setDataSource]     eventStart = $eventStart"
        )
        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][setDataSource]     eventEnd = $eventEnd"
        )


        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][ObtainStatusObserver] onDataSourceChanged."
        )

        // The observer gets the caller's instance; onInitSuccess is repeated here when the key is
        // already known.
        statusHandler.post {
            obtainStatusObserver?.onDataSourceChanged(dataSource)

            if (decryptKey.isNotEmpty()) {
                obtainStatusObserver?.onInitSuccess()
            }

        }

        // Stops all work, so nothing downloads until the next seek or enableProduce(true).
        stop()
    }


    // 重置拉流
    private fun restartThread() {

        // Full reset then start. The decode start may be refused when no key is held, yet stopped
        // still becomes false and downloads still run.
        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][restartThread]"
        )
        // 重置当前状态
        stop()


        startDecodeThread()
        startDownloadThread()

        stopped = false
    }


    // [*] 停止状态
    private var stopped = false


    /**
     * 跳转到指定时间
     */
    fun seek(time: Long) {


        val formatDeviceTime = time.asTime(timeZone)
        ConsoleEvents.enqueue(
            ConsoleEvents.Level.NOTICE,
            deviceId,
            "cloud-file-download-start",
            "${formatDeviceTime}至${dataSource?.endTime?.asTime(timeZone) ?: ""}"
        )


        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][seek] time = $time"
        )

        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][seek] time.format = ${formatDeviceTime}"
        )

        // Failures are reported through sourceObtainStatusListener, not the ObtainStatusObserver,
        // and nothing is restarted.
        if (null == dataSource) {
            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][seek] make sure call \"setCloudIndex()\" first"
            )

            sourceObtainStatusListener?.accept(
                Ret.error(
                    -1,
                    "make sure you call \"setDataSource()\" first"
                )
            )
            return
        }


        // The seek target must satisfy startTime <= time < endTime, which is stricter than the
        // download loop's range.
        if (time < (dataSource?.startTime ?: 0) || time >= (dataSource?.endTime ?: 0)) {

            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][seek] time not valid"
            )

            sourceObtainStatusListener?.accept(
                Ret.error(
                    -1,
                    "time not valid within data source"
                )
            )
            return
        }

        Statistics.create("client_media_control", "云端录像跳转").ext(formatDeviceTime).enqueue()

        firstReceived = false
        // Restarting before queuing clears state and the queue, so no segments from the previous
        // position remain.
        restartThread()


        // 对齐到 5 秒的整数倍
        val modSecond = (time / UNIT_SECOND) % NEXT_INTERVAL_SECOND

        // A reserve of 0 is not kept; it reverts to the 5 s default.
        if (seekReservedSecond == 0) {
            seekReservedSecond = SEEK_RESERVED_SECOND
        }

        // 向前预留 seekReservedSecond 秒
        val fixTime = ((time / UNIT_SECOND) - modSecond - seekReservedSecond) * UNIT_SECOND

        // Example: time 1000012345 ms is 1000012 s; 1000012 mod 5 is 2, so with a 5 s reserve
        // fixTime is (1000012 - 2 - 5) * 1000 = 1000005000 ms.
        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][seek] fixTime.format = ${
                fixTime.asTime(
                    timeZone
                )
            } (${seekReservedSecond}s reserved)"
        )


        seekInternal(fixTime)
    }


    /**
     * Pre-roll seconds subtracted at seek, which also widen the download loop's lower bound.
     */
    private var seekReservedSecond: Int = SEEK_RESERVED_SECOND
    /**
     * The value is taken as given; 0 is replaced with the default at the next seek.
     */
    fun setSeekReservedSecond(time: Int) {
        seekReservedSecond = time
    }


    /**
     * Used only by onDownloadSuccess. Unlike seek, it allows 10 s before startTime for pre-roll.
     */
    private fun isTimeWithinCurrentDataSource(time: Long): Boolean {
        val pendingInterval = 10 * UNIT_SECOND
        val startTime = (dataSource?.startTime ?: 0) - pendingInterval
        val endTime = dataSource?.endTime ?: 0
        return startTime <= time && time < endTime
    }


    /**
     * 内部使用，直接 seek 到指定时间
     */
    private fun seekInternal(time: Long) {

        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][seekInternal] ${DateUtil.getStrToTime(time)}"
        )

        // Cancels offers not yet run, so only the most recent request reaches the queue.
        mainHandler.removeCallbacksAndMessages(null)


        if (paused) {
            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][seekInternal]     PAUSE"
            )

            // While paused, the request is only remembered, and resume replays it.
            pauseSeekTime = time
        } else {
            pauseSeekTime = -1

            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][seekInternal]     offer to queue"
            )




            // 下载文件
            mainHandler.post {
                // The offer runs on the main looper, so stop's timeQueue.clear cannot remove an
                // offer that is still pending on mainHandler.
                timeQueue.offer(time)
            }
        }
    }


    /**
     * seekNext
     */
    private fun seekNext(): Boolean {

        // Returns true only when the next segment was requested; it is a no-op until the storage
        // service is marked ready.
        if (!ossInitSuccess) {
            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][seekNext] skip, oss not ready"
            )
            return false
        }


        if (null == dataSource) return false

        // Example: current 150000 and end 160000 queue 155000; from 155000 the next would be
        // 160000 >= end, so onComplete fires instead.
        val nextTime = currentDownloadTime + NEXT_INTERVAL
        if (nextTime >= (dataSource?.endTime ?: 0)) {

            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][seekNext] reach the end of data-source."
            )

            // 已经播到最后了
            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][ObtainStatusObserver] onComplete"
            )
            statusHandler.post {
                obtainStatusObserver?.onComplete()
            }

            return false
        }


        seekInternal(currentDownloadTime + NEXT_INTERVAL)
        return true
    }

    // 开始解码线程
    private fun startDecodeThread() {

        // Guard against a second decoder; stopDecodeThread clears the flag.
        if (decodeThreadStarted) {
            return
        }

        // Without a key, decoding is refused and reported, but downloads can still be queued.
        if (TextUtils.isEmpty(decryptKey)) {

            TGLog.i(
                TAG,
                "[${instanceIdentity}][${deviceId}][startDecodeThread] failed, decryptKey empty"
            )

            sourceObtainStatusListener?.accept(
                Ret.error(
                    -1,
                    "empty decryption key"
                )
            )
            return
        }

        // Both listeners and the key are set before the thread starts.
        decodeRunnable = CloudDecodeThread().apply {
            setListener(onDecodeListener)
            setEmptyListener(onDecodeEmptyListener)

            // 加密 Key
            setDesKey(this@CloudStorageMediaSource.decryptKey)
            resume()
        }
        decodeThread = Thread(decodeRunnable!!)

        decodeThread!!.start()


        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][startDecodeThread] "
        )

        // Set only after the thread has started, so a refused start leaves it false and a later
        // restart tries again.
        decodeThreadStarted = true
    }

    // 停止解码线程
    private fun stopDecodeThread() {

        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][stopDecodeThread] "
        )


        // Buffered data is cleared and the runnable is stopped before its thread is interrupted.
        decodeRunnable?.run {
            clearData()
            stop()
        }

        decodeThread?.run {
            try {
                if (!isInterrupted) {
                    interrupt()
                }
            } catch (e: Throwable) {
                // ignore
            }
        }

        decodeThreadStarted = false

    }

    // 标记 SOURCE Decode Thread 是否运行 - false 后销毁
    private var decodeThreadStarted = false


    // 云端播放数据的解码线程
    private var decodeRunnable: CloudDecodeThread? = null
    /**
     * Recreated on each start; the previous instance is only interrupted.
     */
    private var decodeThread: Thread? = null

    /**
     * 开始更新下载
     */
    private fun startDownloadThread() {
        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][startDownloadThread] "
        )

        // running must be true before start, or run() exits at once.
        downloadRunnable = GetCloudFileRunnable().apply {
            running = true
        }
        downloadThread = Thread(downloadRunnable)
        downloadThread!!.start()
    }

    private fun stopDownloadThread() {

        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][stopDownloadThread] "
        )

        // Clearing running alone would leave the thread blocked in take(); the interrupt wakes it.
        downloadRunnable?.running = false
        downloadThread?.run {
            try {
                if (!isInterrupted) {
                    interrupt()
                }
            } catch (e: Throwable) {
                // ignore
            }
        }
    }

    // ------------------------------------------------------------------------
    override fun playType(): Int {
        return 1
    }


    /**
     * A Speed marker frame is pushed into the video stream so consumers see the change in order
     * with the frames.
     */
    override fun setSpeed(speed: Speed) {
        super.setSpeed(speed)

        TGLog.i(
            TAG,
            "[setSpeed] notify speed changed."
        )

        // 通知速度更新
        notifyVideoFrame(
            MediaFrame.Speed()
        )
    }

    // ------------------------------------------------------------------------
    // 获取当前状态值

    // [*] 暂停标记
    private var paused: Boolean = false
    fun paused(): Boolean {
        return paused
    }

    // [*] 标记暂停前的时间指向
    private var pauseSeekTime: Long = -1

    /**
     * Only sets the flag. Segments already queued or downloading continue, and the next
     * seekInternal is held in pauseSeekTime.
     */
    fun pause() {
        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][pause] "
        )

        paused = true

    }

    /**
     * Clears the flag and replays a held seek, if any.
     */
    fun resume() {
        TGLog.i(
            TAG,
            "[${instanceIdentity}][${deviceId}][resume] pauseSeekTime = $pauseSeekTime"
        )

        paused = false
        // -1 means nothing is held; any positive time is sent through seekInternal.
        if (pauseSeekTime > 0) {
            seekInternal(pauseSeekTime)
        }
    }


    // 连续文件不存在的数量
    private var fileNotFoundCount = 0
}
