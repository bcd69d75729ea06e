/*
 * Sits between a frame source and a renderer: enqueue either hands frames straight to onFrameReady
 * or queues them, and a dispatch thread started by launch drains the queue, sleeping for each
 * timestamp gap to pace output. Before releasing frames the thread waits until the queue holds
 * requiredBufferingSize frames, which is threshold divided by the measured frame interval, and
 * reports onFrameBuffering true and then false around that wait. In AUTO mode threshold rises
 * after the queue runs dry and falls when frames pile up. The caller's thread and the dispatch
 * thread both write frameInterval and requiredBufferingSize. launch must run before enqueue queues
 * anything, and destroy stops the thread and empties the queue.
 */
package com.brirolin.core.buffering

import androidx.core.util.Consumer
import com.brirolin.base.toolkit.address
import com.brirolin.core.camera.base.tookit.ConsoleEvents
import com.brirolin.iot.core.data.statistics.Statistics
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import java.util.concurrent.LinkedBlockingQueue

/**
 * @suppress
 */
internal class VideoBuffering(private val deviceId: String) {

    companion object {
        private const val TAG = "VideoBuffering_"
        private const val THREAD_NAME = "video_buffer_dispatch"
        private const val MAX_BUFFERING_STATISTICS_DURATION = 5_000L
        private const val ADAPTIVE_INCREASE_EVALUATION_INTERVAL = 100L
        private const val ADAPTIVE_DECREASE_EVALUATION_INTERVAL = 3_000L
    }

    /**
     * Read once at construction; when false, launch and destroy return at once and enqueue passes
     * every frame straight to onFrameReady.
     */
    var enable: Boolean = VideoBufferingConfigure.mode != BufferMode.OFF

    var onFrameReady: Consumer<AVFrames>? = null
    var onFrameBuffering: Consumer<Boolean>? = null

    /**
     * Timestamp gap between frames; -1 until measured, and while it is not positive
     * calculateBufferingSize changes nothing.
     */
    private var frameInterval: Long = -1

    @Volatile
    private var running: Boolean = false
    private var videoInitialTimestamp: Long = 0

    private val buffers = LinkedBlockingQueue<AVFrames>()
    /**
     * Target buffered span in timestamp units. FIXED keeps the configured value; other modes start
     * at the adaptive minimum, and AUTO then moves it between the minimum and the maximum.
     */
    private var threshold: Long = if (VideoBufferingConfigure.mode == BufferMode.FIXED) {
        VideoBufferingConfigure.threshold
    } else {
        VideoBufferingConfigure.minAdaptiveThreshold
    }
    @Volatile
    private var requiredBufferingSize: Long = 0
    private var bufferMode: BufferMode = VideoBufferingConfigure.mode

    /**
     * Together with the next field, tracks the pass-through window at start in enqueue.
     */
    private var lastVideoPts: Long = 0
    private var directlyDispatchedVideoDuration: Long = 0

    private var instanceIdentity: String = ""

    /**
     * Each loop compares itself against this field, so a thread made by a later launch makes an
     * older thread leave its loops.
     */
    @Volatile
    private var dispatchThread: Thread? = null

    /**
     * Milliseconds spent in each buffering wait, averaged into a report once more than 5000 ms
     * have passed.
     */
    private val bufferingCost = mutableListOf<Long>()
    private var lastBufferingStatisticsTime = 0L

    init {
        instanceIdentity = address()
        TGLog.i(TAG, "[$instanceIdentity][$instanceIdentity][init] ${VideoBufferingConfigure.mode} $threshold")
        ConsoleEvents.enqueue(ConsoleEvents.Level.DEBUG, "", "video-buffering-init", "${VideoBufferingConfigure.mode} $threshold")
        // The check comes after logging, so a FIXED configuration with threshold 0 logs the value
        // and then fails construction.
        if (threshold <= 0) throw IllegalArgumentException("threshold configure error with \"threshold\" = ${threshold}")
    }

    fun launch(channel: Int) {
        TGLog.i(TAG, "[$instanceIdentity][launch] $enable, $channel")
        if (!enable) return
        this.videoInitialTimestamp = 0
        this.directlyDispatchedVideoDuration = 0
        this.lastVideoPts = 0
        val thread = createDispatchThread()
        dispatchThread = thread
        // Set before start so that run's first loop check already sees true.
        running = true
        thread.start()
    }

    fun destroy() {
        TGLog.i(TAG, "[$instanceIdentity][destroy] $enable")
        if (!enable) return
        this.directlyDispatchedVideoDuration = 0
        this.lastVideoPts = 0
        this.videoInitialTimestamp = 0
        // Clearing running first means a thread woken by the interrupt below leaves its loop,
        // whether it was blocked in take or in sleep.
        running = false
        frameInterval = -1
        buffers.clear()
        this.dispatchThread?.also {
            kotlin.runCatching {
                if (!it.isInterrupted) it.interrupt()
            }
        }
    }

    fun enqueue(frame: AVFrames) {
        if (!this.enable) {
            onFrameReady?.accept(frame)
            return
        }
        // dispatch directly, without buffering, until offOnStartThreshold of video has passed
        if (VideoBufferingConfigure.offOnStartThreshold > 0 && directlyDispatchedVideoDuration <= VideoBufferingConfigure.offOnStartThreshold) {
            TGLog.i(TAG, "[$instanceIdentity][enqueue][off_on_start] offOnStartThreshold = ${VideoBufferingConfigure.offOnStartThreshold}")
            if (lastVideoPts == 0L) {
                lastVideoPts = frame.timestamp
                TGLog.i(TAG, "[$instanceIdentity][enqueue][off_on_start]     |__ initial frame, directly dispatch.")
                onFrameReady?.accept(frame)
                return
            } else {
                directlyDispatchedVideoDuration += (frame.timestamp - lastVideoPts)
                TGLog.i(TAG, "[$instanceIdentity][enqueue][off_on_start]     |__ dispatched duration = $directlyDispatchedVideoDuration")
                lastVideoPts = frame.timestamp
                if (directlyDispatchedVideoDuration <= VideoBufferingConfigure.offOnStartThreshold) {
                    onFrameReady?.accept(frame)
                    return
                }
            }
        }

        // Frames arriving before launch, after destroy or after the thread has stopped are dropped
        // here.
        if (!running) return

        // 计算视频帧间隔
        if (frameInterval <= 0) {
            if (videoInitialTimestamp != 0L) {
                this.frameInterval = frame.timestamp - videoInitialTimestamp
                TGLog.i(TAG, "[$instanceIdentity][enqueue] frameInterval = ${frameInterval}")
                calculateBufferingSize()
            } else {
                if (frame.sortNo > 0) { // 设备第一帧的 sortNo = 0
                    videoInitialTimestamp = frame.timestamp
                }
            }
        }

        buffers.put(frame)
    }

    /**
     * Integer division: threshold 500 with interval 40 gives 12 frames; interval 600 gives 0,
     * which is raised to 1.
     */
    private fun calculateBufferingSize() {
        if (this.frameInterval > 0) {
            requiredBufferingSize = this.threshold / this.frameInterval

            if (requiredBufferingSize <= 0) {
                // 至少保证一帧能缓冲下来
                requiredBufferingSize = 1
                TGLog.i(TAG, "[$instanceIdentity][calculateBufferingSize]     |__ fix to 1 frame.")
            } else {
                TGLog.i(TAG, "[$instanceIdentity][calculateBufferingSize]     |__ requiredBufferingSize = $requiredBufferingSize")
            }
        }
    }

    private fun createDispatchThread(): Thread {
        return object : Thread(THREAD_NAME) {
            /**
             * Starts true, so every new dispatch thread begins by filling the queue.
             */
            private var requireBuffering = true

            private var previousFrameTimestamp = 0L

            private var lastBufferingMoment: Long = 0
            private var bufferingOccurrence = 0

            private var lastBufferAdaptiveTime: Long = 0L
            private var lastframeRenderInterval : Long= 0L

            /**
             * Returns the gap to the previously dispatched frame, which run uses as its sleep; the
             * first frame returns 0. For a frame with syncTimeDetected whose gap is more than
             * twice the last one (e.g. 1000 after 40), it returns 0 and keeps the old gap, so a
             * timestamp jump does not stall output.
             */
            private fun dispatch(frame: AVFrames): Long {
                onFrameReady?.accept(frame)
                val interval =
                    if (previousFrameTimestamp == 0L) 0L else frame.timestamp - previousFrameTimestamp
                previousFrameTimestamp = frame.timestamp
                if (lastframeRenderInterval > 0 && frame.syncTimeDetected && interval > (lastframeRenderInterval *2)){
                    //判断出现非正常帧之后若有突然的时间戳变化
                    TGLog.i(
                        TAG,
                        "[$instanceIdentity][dispatch-thread][reset-sleep] frameRenderInterval:$interval reset to 0 , timestamp :${frame.timestamp} "
                    )
                    TGLog.e(
                        TAG,
                        "[1001003]视频帧间隔较长，${lastframeRenderInterval}s，请检查视频流时间戳，参考值：80-120ms"
                    )
                    return 0L
                }
                lastframeRenderInterval = interval
                return interval
            }

            override fun run() {
                TGLog.i(TAG, "[$instanceIdentity][dispatch-thread] started ...")

                // Starting the clock here means no increase happens within 100 ms of start and no
                // decrease within 3000 ms.
                lastBufferAdaptiveTime = System.currentTimeMillis()

                try {
                    while (running && dispatchThread === this) {
                        // 缓冲逻辑
                        val bufferStartMoment = System.currentTimeMillis()
                        if (requireBuffering) onFrameBuffering?.accept(true)
                        while (requireBuffering && running && dispatchThread === this) {
                            // Loops without waiting until enqueue has measured a frame interval.
                            if (requiredBufferingSize <= 0) continue
                            if (buffers.size >= requiredBufferingSize) {

                                val spent = System.currentTimeMillis() - bufferStartMoment
                                bufferingCost.add(spent)
                                val interval = if (lastBufferingMoment > 0) {
                                    System.currentTimeMillis() - lastBufferingMoment
                                } else 0
                                TGLog.i(
                                    TAG,
                                    "[$instanceIdentity][dispatch-thread][buffer-ready] size: ${buffers.size}, spent: $spent ms， occurrence: ${++bufferingOccurrence} times, interval-from-last: ${interval} ms"
                                )
                                lastBufferingMoment=System.currentTimeMillis()

                                requireBuffering = false

                                // The first completed wait only opens the statistics window; later
                                // completions report when more than 5000 ms have passed, then
                                // reset the window and the cost list.
                                if (lastBufferingStatisticsTime == 0L) {
                                    lastBufferingStatisticsTime = System.currentTimeMillis()
                                } else {
                                    val now = System.currentTimeMillis()
                                    val duration = now - lastBufferingStatisticsTime
                                    if (bufferingCost.size > 0 && (duration > MAX_BUFFERING_STATISTICS_DURATION)) { // 超过 5 秒才统计。
                                        val perSpent = bufferingCost.average().toInt()
                                        // 发生缓冲统计
                                        Statistics.create(
                                            "client_media_monitor",
                                            "发生视频缓冲"
                                        )
                                            .deviceId(deviceId)
                                            .ext("最近 ${duration / 1000} 秒，发生 ${bufferingCost.size} 次缓冲，平均耗时 $perSpent 毫秒")
                                            .enqueue()
                                        bufferingCost.clear()
                                        lastBufferingStatisticsTime = System.currentTimeMillis()

                                    }
                                }
                                // 通知缓冲 end
                                onFrameBuffering?.accept(false)
                                break
                            }

                            // Example with maxAdaptiveThreshold 500: 10 queued frames spanning
                            // 1000 give frameInterval 100 and, at threshold 500, a required size
                            // of 5, so the next pass ends buffering.
                            if (buffers.size <= 2) continue
                            // 缓冲期间自适应
                            val first = buffers.first()
                            val last = buffers.last()
                            val bufferTimeDuration = last.timestamp - first.timestamp
                            if (bufferTimeDuration > VideoBufferingConfigure.maxAdaptiveThreshold) {
                                frameInterval = bufferTimeDuration / buffers.size
                                TGLog.i(
                                    TAG,
                                    "[$instanceIdentity][dispatch-thread][buffer-adaptive] bufferTimeDuration = ${bufferTimeDuration} "
                                )
                                calculateBufferingSize()
                            }
                        }

                        if (!running || dispatchThread !== this) break
                        val blockTime = System.currentTimeMillis()
                        // Blocks until a frame arrives; an interrupt from destroy throws out of
                        // the loop to the outer catch.
                        val frames = buffers.take() ?: continue

                        // 检查阻塞时间
                        val interval = System.currentTimeMillis() - blockTime
                        var sleep : Long = dispatch(frames)
                        // A wait of more than 10 ms that leaves the queue empty counts as running
                        // dry: buffering starts again with no sleep, and AUTO raises threshold by
                        // one step, capped at the maximum and at most once per 100 ms.
                        if (interval > 10 && buffers.size < 1) {
                            requireBuffering = true
                            sleep = 0

                            // 自适应
                            if (bufferMode == BufferMode.AUTO) {
                                // 限频，100ms 最多调整一次
                                val timeNow = System.currentTimeMillis()
                                if (timeNow - lastBufferAdaptiveTime >= ADAPTIVE_INCREASE_EVALUATION_INTERVAL && threshold < VideoBufferingConfigure.maxAdaptiveThreshold) {
                                    // increase
                                    threshold += VideoBufferingConfigure.adaptiveIncreaseStep
                                    if (threshold > VideoBufferingConfigure.maxAdaptiveThreshold) threshold = VideoBufferingConfigure.maxAdaptiveThreshold
                                    lastBufferAdaptiveTime = timeNow
                                    calculateBufferingSize()
                                    TGLog.i(TAG, "[$instanceIdentity][dispatch-thread][auto-adaptive][+] $threshold $requiredBufferingSize")
                                }
                            }
                        }

                        // More frames than required skips the sleep so the queue drains; AUTO
                        // lowers threshold by one step, floored at the minimum, at most once per
                        // 3000 ms after the last change in either direction.
                        if (buffers.size > requiredBufferingSize) {
                            sleep = 0
                            if (bufferMode == BufferMode.AUTO) {
                                // 限频，3s 最多调整一次
                                val timeNow = System.currentTimeMillis()
                                if ((timeNow - lastBufferAdaptiveTime >= ADAPTIVE_DECREASE_EVALUATION_INTERVAL) && threshold > VideoBufferingConfigure.minAdaptiveThreshold) {
                                    // decrease
                                    threshold -= VideoBufferingConfigure.adaptiveDecreaseStep
                                    if (threshold < VideoBufferingConfigure.minAdaptiveThreshold) threshold = VideoBufferingConfigure.minAdaptiveThreshold
                                    lastBufferAdaptiveTime = timeNow
                                    calculateBufferingSize()
                                    TGLog.i(TAG, "[$instanceIdentity][dispatch-thread][auto-adaptive][-] $threshold $requiredBufferingSize")
                                }
                            }
                        }

                        if (sleep > 0) {
                            try {
                                // An interrupt here is swallowed; the loop condition then sees
                                // running cleared.
                                Thread.sleep(sleep)
                            } catch (ignored: Throwable) {
                            }
                        }

                    }
                } catch (e: Throwable) {
                    // Any Throwable, including the interrupt from take, ends the thread after this
                    // log.
                    TGLog.i(TAG, "[$instanceIdentity][dispatch-thread] caught error: ${e}")
                }

                // The current thread clears this on any exit, including errors, so later frames
                // are dropped until the next launch. A thread replaced by a later launch leaves it.
                if (dispatchThread === this) running = false
                TGLog.i(TAG, "[$instanceIdentity][dispatch-thread][run] STOP.")
            }
        }
    }
}
