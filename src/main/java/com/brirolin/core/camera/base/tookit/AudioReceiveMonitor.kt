/*
 * Tracks the audio frames that arrive from one device and reports on their health. update() takes
 * every frame: it counts the frame for the rate timer, compares its media timestamp with its
 * arrival time to log late or out-of-order frames, and reports the first frame that has a nonzero
 * codec id once. launch() starts a main-thread timer that reschedules itself, turns the shared
 * counter into a rate, publishes that rate through ConsoleEvents, Statistics and
 * onMessageCodeCallback, and resets the counter. cancel() stops the timer and clears the rate and
 * first-frame state, so a later launch() starts fresh.
 */
package com.brirolin.core.camera.base.tookit

import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import com.brirolin.iot.core.data.statistics.MessageCode
import com.brirolin.iot.core.data.statistics.Statistics
import com.tg.appcommon.android.TGLog

class AudioReceiveMonitor(private val deviceId: String) {

    companion object {
        private const val TAG = "AudioReceiveMonitor_"
        private const val TAG_FPS = "${TAG}FPS"
        private const val TAG_FIRST_AUDIO_FRAME = "${TAG}FIRST_AUDIO_FRAME"
        private const val TAG_WRONG_TS = "${TAG}WRONG_TS"
        private const val TAG_TIMEOUT = "${TAG}TIMEOUT"

        /**
         * 判断音频丢包的最大超时时间，最大超时时间是基于接收到的音频的时间戳。
         */
        private const val FRAME_MAX_TIMEOUT = 200

        /**
         * 每多少秒计算一次帧率
         */
        private const val CAL_FPS_INTERNAL = 12

        /**
         * 多久打印一次时延数据
         */
        private const val DELAY_AVG_WINDOW_DURATION = 10
    }

    /**
     * 首帧音频是否已打印
     */
    private var firstFramePrinted: Boolean = false

    /**
     * Media timestamp of the previous frame; 0 or less means there is no baseline yet, so the next
     * frame only records itself.
     */
    private var lastVideoTimeStamp: Long = 0
    /**
     * Wall-clock time in ms when the previous frame reached printReceivingDelay.
     */
    private var lastReceivedTimeStamp = 0L

    /**
     * 统计帧率
     */
    private var receivedVideoFrame: Long = 0
    /**
     * Wall-clock start of the current rate window; 0 means the timer has not yet taken its
     * baseline.
     */
    private var lastFrameRateCalTimestamp: Long = 0

    /**
     * 统计时延
     */
    private var initialVideoTime: Int = 0
    private var delayedVideoDuration: Int = 0
    private var lastInitialTimeUpdateMoment: Long = 0

    /**
     * Bound to the main looper, so every rate tick and the callbacks it makes run on the main
     * thread.
     */
    private val fpsMonitorHandler = Handler(Looper.getMainLooper())

    /**
     * Receives MessageCode.ERROR_810001 from a rate tick whose rounded rate is 0; nothing else is
     * sent through it.
     */
    var onMessageCodeCallback: Consumer<MessageCode>? = null


    /**
     * Leaves lastVideoTimeStamp and lastReceivedTimeStamp as they are, so timestamp checks
     * continue from the frame before the cancel.
     */
    fun cancel() {
        fpsMonitorHandler.removeCallbacksAndMessages(null)
        firstFramePrinted = false
        lastFrameRateCalTimestamp = 0
        receivedVideoFrame = 0
    }

    //region 统计帧率
    private fun increaseReceivedVideoFrame() {
        receivedVideoFrame++
    }

    fun launch() {
        fpsMonitorHandler.removeCallbacksAndMessages(null)
        // Removing pending callbacks first means repeated launch() calls never stack timers. The
        // task reposts itself every CAL_FPS_INTERNAL seconds (12 s) on the main thread. The first
        // tick only sets the baseline and clears the frame count, so the first rate report comes
        // about 24 s after launch.
        fpsMonitorHandler.postDelayed({
            try {
                // Skipped on the first tick, whose only job is to set the baseline further down.
                if (lastFrameRateCalTimestamp > 0) {
                    val timepast =
                        (System.currentTimeMillis() - lastFrameRateCalTimestamp) * 1.0 / 1000

                    // A window shorter than one second is left open and keeps its count for the
                    // next tick.
                    if (timepast >= 1.0) {
                        // Example: 300 frames over 12.0 s gives 25.0, which rounds to 25 and is
                        // sent as an INFO event with no stutter note, since 25 is not below 12.
                        val tmpFPS = receivedVideoFrame * 1.0 / timepast
                        val roundedOffFPS = Math.round(tmpFPS)
                        val result = String.format("%.2f", tmpFPS)
                        TGLog.i(TAG_FPS, roundedOffFPS.toString())

                        // 埋点
                        if (receivedVideoFrame < 1) {
                            ConsoleEvents.broadcast(
                                ConsoleEvents.Level.NOTICE,
                                deviceId,
                                ConsoleEvents.EVENT_AUDIO_AVG_FPS,
                                "未收到任何音频帧"
                            )
                        } else {
                            ConsoleEvents.broadcast(
                                ConsoleEvents.Level.INFO,
                                deviceId,
                                ConsoleEvents.EVENT_AUDIO_AVG_FPS,
                                roundedOffFPS.toString()
                            )
                        }
                        // The counter and the window restart only after a report, so the next rate
                        // covers exactly the time since this one.
                        receivedVideoFrame = 0
                        lastFrameRateCalTimestamp = System.currentTimeMillis()
                        // A rate below CAL_FPS_INTERNAL, the same 12 that serves as the tick
                        // interval in seconds, gets the stutter note.
                        val detail = if(roundedOffFPS == 0L) {
                            "过去${timepast}秒，没收到音频数据！这会导致音频无法播放！"
                        } else {
                            "帧率$roundedOffFPS（参考值是25）${if (roundedOffFPS < CAL_FPS_INTERNAL) "，会导致音频播放卡顿。" else ""}"
                        }

                        onMessageCodeCallback?.run {
                            if (roundedOffFPS == 0L) {
                                onMessageCodeCallback?.accept(MessageCode.ERROR_810001)
                            }
                        }

                        Statistics.create("client_media_monitor", "音频数据统计")
                            .deviceId(deviceId)
                            .ext(detail)
                            .enqueue()
                    }
                }
            } catch (ignored: Throwable) {
            }
            // Runs whether or not the body threw, because the catch swallows everything, so the
            // baseline still gets set and the timer keeps rescheduling.
            if (lastFrameRateCalTimestamp == 0L) {
                lastFrameRateCalTimestamp = System.currentTimeMillis()
                receivedVideoFrame = 0
            }
            launch()
        }, CAL_FPS_INTERNAL * 1000L)
    }

    fun update(
        nCodecId: Int,
        timestampOfCurrentFrame: Int,
        dataSize: Int,
        frameType: Int
    ) {
        // Any exception in the per-frame work is swallowed, so a bad frame never reaches the
        // caller.
        try {
            // 统计帧率
            increaseReceivedVideoFrame()
            //计算时延
            printReceivingDelay(timestampOfCurrentFrame)

            // 打印首帧音频
            if (!firstFramePrinted && nCodecId != 0) {
                // A codec id of 0 never counts as the first frame, so the report waits for a frame
                // that carries an id; cancel() re-arms it.
                firstFramePrinted = true
                TGLog.i(TAG_FIRST_AUDIO_FRAME, "initial-frame: time = $timestampOfCurrentFrame")
                val hexedString = nCodecId.toString(16)
                var codecString = "Unknown Codec $hexedString"
                // Only the low 16 bits are compared, so an id of 0x1008A matches 138 just as 0x8A
                // does.
                if (138.toShort() == nCodecId.toShort()) {
                    codecString = "G711A"
                }
                if (136.toShort() == nCodecId.toShort()) {
                    codecString = "AAC"
                }

                // 日志
                ConsoleEvents.enqueue(
                    ConsoleEvents.Level.INFO,
                    deviceId,
                    ConsoleEvents.EVENT_AUDIO_INITIAL_FRAME,
                    "$dataSize 字节, $codecString"
                )

                // 数据统计
                Statistics.create("client_media_monitor", "收到首帧音频")
                    .deviceId(deviceId)
                    .ext("$codecString, $dataSize 字节, ${if (10 == frameType) "16K 采样率" else "8K 采样率"}")
                    .enqueue()
            }

            // 过10秒刷新基准时间戳
            if (System.currentTimeMillis() - lastInitialTimeUpdateMoment > 10000) {
                // The first frame always refreshes, since the last moment starts at 0; after that,
                // a refresh happens on the first frame that comes more than 10000 ms after the
                // previous refresh.
                lastInitialTimeUpdateMoment = System.currentTimeMillis()
                initialVideoTime = timestampOfCurrentFrame
                delayedVideoDuration = 0
            }

        } catch (ignored: Throwable) {
        }
    }

    /**
     * Only logs: it flags frames whose timestamp does not move forward, and frames that arrive
     * FRAME_MAX_TIMEOUT ms or more later than their timestamp gap allows.
     */
    private fun printReceivingDelay(timestampOfCurrentFrame: Int) {
        val nowTS = System.currentTimeMillis()
        if (lastVideoTimeStamp <= 0) {
            lastReceivedTimeStamp = nowTS
            lastVideoTimeStamp = timestampOfCurrentFrame.toLong()
            return
        }
        if (lastVideoTimeStamp > 0) {
            val intervalReceived = nowTS - lastReceivedTimeStamp
            val intervalTimeStamp: Long = timestampOfCurrentFrame - lastVideoTimeStamp
            if (intervalTimeStamp <= 0) {
                TGLog.i(
                    TAG_WRONG_TS,
                    "$timestampOfCurrentFrame,$lastVideoTimeStamp,$intervalTimeStamp"
                )
            }
            // Example: frames stamped 40 apart but received 260 ms apart give 260 - 40 = 220,
            // which is at least 200, so a timeout is logged; a timestamp that goes backwards makes
            // the media gap negative and enlarges this difference.
            if (intervalReceived - intervalTimeStamp >= FRAME_MAX_TIMEOUT) {
                TGLog.i(TAG_TIMEOUT, "$intervalReceived,$intervalTimeStamp")
            }
        }
        // Updated on every later frame, out-of-order ones included, so each check compares only
        // neighbouring frames.
        lastReceivedTimeStamp = nowTS
        lastVideoTimeStamp = timestampOfCurrentFrame.toLong()
    }
}
