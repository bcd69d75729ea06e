/*
 * Watches the video frames arriving for one device and reports frame rate, bitrate, frame loss,
 * timing gaps, key-frame spacing and first-frame latency through TGLog, ConsoleEvents and
 * Statistics. The caller passes every received frame to update, which counts frames and bytes and
 * runs the per-frame checks. launch starts a self-repeating 10-second tick on the main looper that
 * turns the window counters into fps and KB/s reports and then resets them. Both paths share those
 * counters and timestamps. cancel stops the tick and clears the overall totals that avgFps and
 * avgBitrate read.
 */
package com.brirolin.core.camera.base.tookit

import android.os.Handler
import android.os.Looper

import androidx.core.util.Consumer

import com.brirolin.base.toolkit.asTime
import com.brirolin.iot.core.data.statistics.MessageCode
import com.brirolin.iot.core.data.statistics.Statistics
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames

/**
 * Keeps per-device counters for two kinds of measurement: a short window that the tick reports and
 * resets, and overall totals that run from the first counted frame until cancel.
 */
internal class VideoReceiveMonitor (private val deviceId: String) {
    private val fpsMonitorHandler = Handler(Looper.getMainLooper())
    /**
     * Receives ERROR_810000 when a reported window rounds to 0 fps, and WARNING_910009 when the
     * first key frame arrives 1 s or more after startLiveShowTime.
     */
    var onMessageCodeCallback: Consumer<MessageCode>? = null
    private var receivedVideoFrame: Long = 0
    private var initialVideoTime = 0
    private var delayedVideoDuration = 0
    private var lastInitialTimeUpdateMoment: Long = 0
    private var lastFrameSeqNo: Long = 0
    private var frameLostCount = 0
    private var lastFrameRateCalTimestamp: Long = 0
    private var lastKeyFrameTs = 0
    private var firstIFramePrinted = false
    private var overallReceivedVideoFrame: Long = 0
    private var overallReceivedVideoBytes: Long = 0
    private var overallStatisticsStartTime: Long = 0
    private var receivedVideoBytes: Long = 0
    private var lastBitrateCalTimestamp: Long = 0
    private var receivedVideoBytesForAvg: Long = 0
    private var lastBitrateCalTimestampForAvg: Long = 0

    /**
     * Stops the tick and clears the overall totals, the first-key-frame flag and the rate windows,
     * so the next launch measures only frames and bytes received after it.
     */
    fun cancel() {
        // Dropping the pending tick first means no report fires with the cleared counters.
        fpsMonitorHandler.removeCallbacksAndMessages(null)
        firstIFramePrinted = false
        overallReceivedVideoFrame = 0
        overallReceivedVideoBytes = 0
        overallStatisticsStartTime = 0
        lastFrameRateCalTimestamp = 0
        receivedVideoFrame = 0
        lastBitrateCalTimestampForAvg = 0
        receivedVideoBytesForAvg = 0
    }

    private fun increaseReceivedVideoFrame() {
        receivedVideoFrame++
    }

    /**
     * Each tick re-arms itself 10 s later on the main looper. Removing pending callbacks first
     * keeps repeated launch calls to a single pending tick. The first tick only stamps
     * lastFrameRateCalTimestamp and clears the frame count, so the first measurement happens on
     * the second tick.
     */
    fun launch() {
        fpsMonitorHandler.removeCallbacksAndMessages(null)
        fpsMonitorHandler.postDelayed({
            try {
                if (lastFrameRateCalTimestamp > 0) {
                    val frameRateCalTimePast =
                            (System.currentTimeMillis() - lastFrameRateCalTimestamp) * 1.0 / 1000
                    if (frameRateCalTimePast >= 1) {
                        // Example: 120 frames over 10.0 s gives 12, and 120 frames over 10.5 s
                        // gives 11.43, which rounds to 11; frameRate is a Long.
                        val frameRate = Math.round(receivedVideoFrame * 1.0 / frameRateCalTimePast)
                        val frameRateAvg = String.format(
                                "%.2f",
                                receivedVideoFrame * 1.0 / frameRateCalTimePast
                        )
                        TGLog.i(TAG_FPS, frameRate.toString())
                        val broadCastValue: Any
                        // With no frames in the window, a text notice is broadcast at NOTICE level
                        // instead of the number.
                        if (receivedVideoFrame < 1) {
                            broadCastValue = "未收到任何视频帧"
                        } else {
                            broadCastValue = frameRate
                        }
                        ConsoleEvents.broadcast(
                                if (receivedVideoFrame < 1) ConsoleEvents.Level.NOTICE else ConsoleEvents.Level.INFO,
                                deviceId,
                                "video-avg-fps",
                                broadCastValue.toString()
                        )

                        // bitrate
                        var bitRateStringWithUnit = ""
                        val bitrateCalTimePastForAvg =
                                (System.currentTimeMillis() - lastBitrateCalTimestampForAvg) * 1.0 / 1000
                        // The bitrate window starts at the first frame after a reset, so it can be
                        // shorter than 10 s at a tick and is then reported at a later tick.
                        // Example: 640000 bytes over 10 s is 62.5 KB/s, which rounds to 63.
                        if (lastBitrateCalTimestampForAvg > 0 && bitrateCalTimePastForAvg >= CAL_BITRATE_INTERNAL) {
                            val bitRateAvg =
                                    (receivedVideoBytesForAvg * 1.0) / bitrateCalTimePastForAvg / 1024
                            val bitRate = Math.round(bitRateAvg)
                            lastBitrateCalTimestampForAvg = System.currentTimeMillis()
                            receivedVideoBytesForAvg = 0
                            bitRateStringWithUnit = "，码率 $bitRate KB/s"
                        }

                        // statistics and :fps
                        var fpsExTips = ""
                        // A zero rate produces a message with the window length in whole seconds;
                        // otherwise the message carries the rate, an optional bitrate and an
                        // optional low-rate suffix.
                        val enqueueString = if (frameRate == 0L) {
                            (frameRateCalTimePast.toInt().toString()) + " 秒没收到视频数据！"
                        } else {
                            // Rates of 1 to 5 add a suffix saying that a low frame rate makes
                            // playback stutter.
                            if (frameRate < 6) {
                                fpsExTips = "，帧率太低会导致播放卡"
                            }
                            "帧率 $frameRate（参考值是12）  $bitRateStringWithUnit$fpsExTips"
                        }
                        onMessageCodeCallback?.let {
                            if (frameRate == 0L) {
                                it.accept(MessageCode.ERROR_810000)
                            }
                        }
                        Statistics.create("client_media_monitor", "视频数据统计")
                                .deviceId(deviceId)
                                .ext(
                                        enqueueString
                                )
                                .enqueue()
                        // Frame counting restarts when the first window starts or after a window
                        // has been reported. The bitrate window resets separately.
                        receivedVideoFrame = 0
                        lastFrameRateCalTimestamp = System.currentTimeMillis()
                    }
                }
            } catch (ex: Throwable) {
                TGLog.e(TAG_FPS, ex)
            }
            if (lastFrameRateCalTimestamp == 0L) {
                lastFrameRateCalTimestamp = System.currentTimeMillis()
                receivedVideoFrame = 0
            }
            // The catch sits before this call, so the tick re-arms even when a report throws.
            launch()
        }, 10000)
    }

    fun update(
        nCodecId: Int, isPlayback: Int, seqno: Int,
        timestampOfCurrentFrame: Int, subType: Int, avFrames: AVFrames,
        startLiveShowTime: Long
    ) {
        try {
            // Only frames with subType 0 feed the counters and per-frame checks; every other
            // subType skips this block.
            if (subType == 0) {
                increaseReceivedVideoFrame()
                printFrameDropped(seqno)
                printReceivingDelay(seqno, timestampOfCurrentFrame)
                printVideoBitrate(subType, avFrames)
                if (overallStatisticsStartTime == 0L) {
                    overallStatisticsStartTime = System.currentTimeMillis()
                }
                ++overallReceivedVideoFrame
                overallReceivedVideoBytes += avFrames.data.size
            }
        } catch (ex: Throwable) {
            // A failure here skips the key-frame and first-frame checks for this frame.
            return
        }
        try {
            // 关键帧间隔 警告
            if (subType == 0 && avFrames.isKeyFrame && (avFrames.mediaCodec == 78 || avFrames.mediaCodec == 80)) {
                if (lastKeyFrameTs != 0) {
                    val interval = timestampOfCurrentFrame - lastKeyFrameTs
                    if (interval > 8000) {
                        val msg = "关键帧间隔较长：" + interval / 1000 + " 秒 （参考值2～4秒）"
                        Statistics.create("client_media_monitor", "关键帧的间隔")
                                .deviceId(deviceId)
                                .ext("关键帧间隔较长：" + interval / 1000 + " 秒 （参考值2～4秒）")
                                .enqueue()
                        TGLog.e(TAG, "[1001001] " + msg)
                    }
                }
                lastKeyFrameTs = timestampOfCurrentFrame
            }

            // frame type
            if (!firstIFramePrinted) {
                // The flag is set only here, so the first-frame report is sent once per cancel
                // cycle.
                if (nCodecId != 0 && avFrames.isKeyFrame) {
                    firstIFramePrinted = true
                    TGLog.i(
                        TAG_FIRST_I_FRAME,
                        "initial-key-frame: seqno = $seqno, size = " + avFrames.data.size + ", time = " + timestampOfCurrentFrame
                    )
                    ConsoleEvents.enqueue(
                        ConsoleEvents.Level.INFO,
                        deviceId,
                        "video-initial-frame",
                        "$subType,$isPlayback" + "," + avFrames.data.size + " 字节, " + translateCodecName(
                            nCodeId = nCodecId
                        )
                    )
                    // startLiveShowTime is compared with wall-clock milliseconds. Example: 1500 ms
                    // is 1000 or more, so the slow-first-frame text is appended and the warning
                    // code is sent.
                    val receiveFirstFrameTime = System.currentTimeMillis() - startLiveShowTime
                    var exTips = ""
                    if (receiveFirstFrameTime >= 1000L) {
                        exTips =
                            ", 收到首帧时间过长！一般要求1秒内，请关注设备是否出及时响应了request_iframe_ex回调、或确认是否网络因素！"
                        onMessageCodeCallback?.let {
                            it.accept(MessageCode.WARNING_910009)
                        }
                    }
                    Statistics.create("client_media_monitor", "收到首帧视频")
                        .deviceId(deviceId)
                        .ext(
                            translateCodecName(nCodeId = nCodecId) + ", " + avFrames.data.size / 1024 + " KB，发送出图指令后至收到首帧耗时 "
                                    + receiveFirstFrameTime + " 毫秒" + exTips
                        )
                        .enqueue()
                } else if (nCodecId == 0 && timestampOfCurrentFrame > 0) {
                    // The flag is not set on this branch, so a UTC-time event is enqueued for each
                    // such frame until a key frame with a nonzero codec arrives. The timestamp is
                    // multiplied by 1000 before formatting.
                    ConsoleEvents.enqueue(
                        ConsoleEvents.Level.INFO,
                        deviceId,
                        "video-initial-utc-frame",
                        (timestampOfCurrentFrame * 1000L).asTime()
                    ) // ms
                }
            }
            // Every 10 s of wall time, the current frame's timestamp becomes the new baseline and
            // the accumulated delay is cleared.
            if (System.currentTimeMillis() - lastInitialTimeUpdateMoment > 10000L) {
                lastInitialTimeUpdateMoment = System.currentTimeMillis()
                initialVideoTime = timestampOfCurrentFrame
                delayedVideoDuration = 0
            }
        } catch (e: Throwable) {}
    }

    /**
     * Maps the codec ids seen in this class to names; any other id is shown as Unknown with its
     * number.
     */
    private fun translateCodecName(nCodeId: Int): String {
        return when (nCodeId) {
            79 -> "MJPEG"
            78 -> "AVC"
            80 -> "HEVC"
            10 -> "IJPEG"
            else -> "Unknown ($nCodeId)"
        }
    }

    /**
     * Compares each sequence number with the previous one. Larger gaps go to Statistics at most
     * about once per second, while every gap, including a negative one for reordered frames, is
     * logged and broadcast. The first frame only records its number.
     */
    private fun printFrameDropped(seqno: Int) {
        if (lastFrameSeqNo != 0L) {
            // 间隔统计
            if (System.currentTimeMillis() - lastSeqNoCheckTimeStamp > 1000) {
                // lastSeqNoCheckTimeStamp starts at 0 and is only updated after a report, so the
                // first gap is always reported.
                if (seqno > lastFrameSeqNo + 1) {
                    val lost = (seqno - (lastFrameSeqNo + 1))
                    Statistics.create("client_media_monitor", "视频发生丢帧")
                        .deviceId(deviceId)
                        .ext(
                            "丢失了 $lost 个视频帧。" +
                                    "当前帧号 $seqno，上一帧号 $lastFrameSeqNo"
                        )
                        .enqueue()
                    lastSeqNoCheckTimeStamp = System.currentTimeMillis()
                }
            }

            // recent one
            val expectSeqno = lastFrameSeqNo + 1
            // Example: a previous number of 100 and a current number of 104 give 3 lost; 99 after
            // 100 gives -2.
            val lostFrameCount = seqno - expectSeqno
            if (lostFrameCount != 0L) {
                TGLog.i(TAG_DROP, lostFrameCount.toString())
                ConsoleEvents.broadcast(
                        level = ConsoleEvents.Level.NOTICE,
                        deviceId,
                        "video-frame-dropped",
                        lostFrameCount.toString()
                )
            }
        }
        // The latest number is stored even when it went backwards, so the next comparison uses it.
        lastFrameSeqNo = seqno.toLong()
    }

    /**
     * Adds the frame's bytes to the bitrate window and stamps the window start on its first frame;
     * the launch tick computes the rate and resets both.
     */
    private fun printVideoBitrate(subType: Int, avFrames: AVFrames) {
        receivedVideoBytesForAvg += avFrames.data.size.toLong()
        if (lastBitrateCalTimestampForAvg == 0L) {
            lastBitrateCalTimestampForAvg = System.currentTimeMillis() // 首次更新
        }
    }

    private var lastReceivedTimeStamp: Long = 0
    private var lastVideoTimeStamp: Long = 0
    /**
     * Time of the last frame-loss statistic, used to throttle those reports to one per second.
     */
    private var lastSeqNoCheckTimeStamp: Long = 0
    /**
     * Compares the wall-clock gap between two frames with the gap between their timestamps. A
     * non-increasing timestamp is logged under TAG_WRONG_TS. An arrival gap that exceeds the
     * timestamp gap by FRAME_MAX_TIMEOUT or more is logged under TAG_TIMEOUT. Example: a timestamp
     * gap of 40 and an arrival gap of 400 ms leave 360, which is at least 300.
     */
    private fun printReceivingDelay(seqno: Int, timestampOfCurrentFrame: Int) {
        val currentTimestamp = System.currentTimeMillis()
        if (lastVideoTimeStamp > 0 && lastVideoTimeStamp > 0) {
            val receivedDuration = currentTimestamp - lastReceivedTimeStamp
            val tsDuration = timestampOfCurrentFrame - lastVideoTimeStamp
            if (tsDuration <= 0) {
                TGLog.i(
                    TAG_WRONG_TS,
                    "$timestampOfCurrentFrame,$lastVideoTimeStamp,$tsDuration"
                )
            }
            if (receivedDuration - tsDuration >= FRAME_MAX_TIMEOUT) {
                TGLog.i(TAG_TIMEOUT, "$receivedDuration,$tsDuration")
            }
        }
        lastReceivedTimeStamp = currentTimestamp
        lastVideoTimeStamp = timestampOfCurrentFrame.toLong()
    }

    /**
     * Whole frames per second since the first counted frame. Example: 300 frames over 25 s gives
     * 12. It returns 0 before any frame or right after cancel.
     */
    fun avgFps(): Int {
        if (overallStatisticsStartTime == 0L || overallReceivedVideoFrame == 0L) {
            return 0
        }
        val past = (System.currentTimeMillis() - overallStatisticsStartTime) / 1000.0
        if (past <= 0.0) {
            return 0
        }
        return if (past > 0) (overallReceivedVideoFrame.toDouble() / past).toInt() else 0
    }

    /**
     * Whole KB/s since the first counted frame. Example: 2560000 bytes over 10 s gives 250. It
     * returns 0 before any bytes or right after cancel.
     */
    fun avgBitrate(): Int {
        if (overallStatisticsStartTime == 0L || overallReceivedVideoBytes == 0L) {
            return 0
        }
        val past = (System.currentTimeMillis() - overallStatisticsStartTime) / 1000.0
        if (past <= 0.0) {
            return 0
        }
        return if (past > 0) {
            // KB
            (overallReceivedVideoBytes / past / 1024.0).toInt()
        } else
            0
    }

    /**
     * FRAME_MAX_TIMEOUT is the 300 ms arrival-gap threshold. CAL_BITRATE_INTERNAL is the minimum
     * bitrate window length in seconds.
     */
    private companion object {
        private const val TAG_FPS = "VideoMonitor_FPS"
        private const val TAG_TIMEOUT = "VideoMonitor_TIMEOUT"
        private const val TAG_BITRATE = "VideoMonitor_BITRATE"
        private const val TAG_DROP = "VideoMonitor_DROP"
        private const val TAG_WRONG_TS = "VideoMonitor_WRONG_TS"
        private const val TAG_FIRST_I_FRAME = "VideoMonitor_FIRST_I_FRAME"
        private const val TAG = "VideoMonitor_"
        private const val CAL_FPS_INTERNAL = 10
        private const val CAL_BITRATE_INTERNAL = 10
        private const val FRAME_MAX_TIMEOUT = 300
        private const val DELAY_AVG_WINDOW_DURATION = 10
    }
}
