/*
 * Controls a device's live stream through DeviceFacade: starting and stopping video and audio,
 * switching resolution, requesting key frames and querying which resolutions the device offers.
 * Start and stop calls first report an IoT control event, then act on the camera only when it
 * exists and is connected. startVideo also installs realTimestampListener so that UTC times
 * reported by the device reach onReceiveRealTimestamp, and stopVideo clears it. The resolution
 * field holds the last requested value and is resent with each stream-control command on camera
 * index 0. querySupportedResolutions sends an instruction and turns the Resolutions feature in the
 * JSON reply into labelled LiveResolutions values.
 */
package com.brirolin.core.media.source.impl.live

import android.text.TextUtils
import androidx.core.util.Consumer
import com.alibaba.fastjson.JSON
import com.appbase.custom.base.DeviceFeatureSettings
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.asTime
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.IoTControlEvent
import com.brirolin.core.media.source.impl.DeviceMediaSource
import com.brirolin.core.media.source.impl.Speed
import com.tg.app.camera.CameraCMDHelper
import com.tg.appcommon.android.TGLog

open class DeviceLiveMediaSource(deviceFacade: DeviceFacade) :
    DeviceMediaSource(deviceFacade) {

    companion object {
        const val TAG = "_MediaSource__Device_Live"

        private const val RESOLUTIONS_KEY = "Resolutions"

        private const val RESOLUTIONS_AUTO = "auto"

        private const val RESOLUTIONS_HD = "HD"

        private const val RESOLUTIONS_SD = "SD"
    }

    /**
     * Instruction value of the requested stream quality; the default 5 is the value
     * LiveQuality.MIN maps to. It is kept even while disconnected and is sent on the next
     * startVideo.
     */
    var resolution = 5

    var onReceiveRealTimestamp: Consumer<Long>? = null

    /**
     * Converts to Long before multiplying, so large second counts cannot overflow Int; for example
     * 12 becomes 12000. The consumer is notified before the value is stored in
     * starterUtcTimestamp.
     */
    private val realTimestampListener = Consumer<Int> {
        // 设备上报的是秒，转换为毫秒
        val timestamp = it.toLong() * 1000
        TGLog.i(
            TAG,
            "[$instanceIdentity][$deviceId][Receive-UTC] " +
                "format = ${timestamp.asTime()}   ($timestamp)"
        )
        onReceiveRealTimestamp?.accept(timestamp)

        starterUtcTimestamp = timestamp
    }

    init {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][init] created.")
    }

    override fun startVideo() {
        deviceFacade.customizedIoTDevice?.onControlEvent(IoTControlEvent.ON_LIVE_VIDEO_START)

        val camera = deviceFacade.cameraDoNotUseMe
        if (null == camera) {
            return
        }
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][startVideo] resolution = $resolution")

        // Returns when disconnected or already running, so repeated calls do not restart the
        // stream; the control event above has still been sent.
        if (!camera.isConnected || camera.isRunningLiveVideo) {
            TGLog.i(
                TAG,
                "[$instanceIdentity][$deviceId][startVideo]     |__ connected = ${camera.isConnected} , internalRunning = ${camera.isRunningLiveVideo}"
            )
            return
        }

        // Set before startShow, so the listener is in place before the stream begins.
        camera.onLiveUtcTimeReceived = realTimestampListener
        camera.startShow()
        CameraCMDHelper(camera).setStreamCtrlCMD(0, resolution)
    }

    override fun setSpeed(speed: Speed) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][setSpeed] ignored.")
    }

    override fun stopVideo() {
        deviceFacade.customizedIoTDevice?.onControlEvent(IoTControlEvent.ON_LIVE_VIDEO_END)

        TGLog.i(TAG, "[$instanceIdentity][$deviceId][stopVideo] ")
        // When not connected, stopShow is skipped and the UTC listener stays attached.
        if (deviceFacade.connected()) {
            deviceFacade.cameraDoNotUseMe?.stopShow()
            deviceFacade.cameraDoNotUseMe?.onLiveUtcTimeReceived = null
        } else {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][stopVideo]   |__ Not connected.")
        }
    }

    override fun startAudio() {
        deviceFacade.customizedIoTDevice?.onControlEvent(IoTControlEvent.ON_LIVE_AUDIO_START)

        val camera = deviceFacade.cameraDoNotUseMe
        if (null == camera) {
            return
        }
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][startAudio] ")
        if (camera.isConnected) {
            camera.startAudio()
        } else {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][startAudio]   |__ Not connected.")
        }
    }

    override fun stopAudio() {
        deviceFacade.customizedIoTDevice?.onControlEvent(IoTControlEvent.ON_LIVE_AUDIO_END)

        TGLog.i(TAG, "[$instanceIdentity][$deviceId][stopAudio] ")
        if (deviceFacade.connected()) {
            deviceFacade.cameraDoNotUseMe?.stopAudio()
        } else {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][stopAudio]   |__ Not connected.")
        }
    }

    /**
     * 设置清晰度
     *
     * @param quality
     */
    @Deprecated("Use setVideoResolution() instead", level = DeprecationLevel.WARNING)
    fun setQuality(quality: LiveQuality) {
        //nothing to do.
    }

    fun switchVideoResolution(liveResolutions: LiveResolutions) {
        switchVideoResolution(liveResolutions.value)
    }

    fun currentVideoResolution() = resolution

    /**
     * Stores the value even when the camera is missing or disconnected, so it applies on the next
     * startVideo; when connected it is sent at once.
     */
    open fun switchVideoResolution(resolutions: Int) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][setVideoResolution] resolutions = $resolutions")
        resolution = resolutions
        val camera = deviceFacade.cameraDoNotUseMe
        if (camera != null && camera.isConnected) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][setVideoResolution] resolution = $resolution")
            CameraCMDHelper(camera).setStreamCtrlCMD(0, resolution)
        }
    }

    /**
     * Asks for a key frame by resending the stream-control command with the current resolution.
     */
    open fun requireKeyFrame() {
        val camera = deviceFacade.cameraDoNotUseMe

        if (camera != null && camera.isConnected) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][requireKeyFrame] resolution = $resolution")
            CameraCMDHelper(camera).setStreamCtrlCMD(0, resolution)
        }
    }

    override fun playType(): Int {
        return 2
    }

    /**
     * When not connected, the consumer gets error -1 at once; otherwise the result arrives later
     * from the send callback through parseResolutionsConfiguration.
     */
    fun querySupportedResolutions(
        consumer: Consumer<Resp<List<LiveResolutions>>>
    ) {
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][querySupportedResolutions] ...")
        if (deviceFacade.connected()) {
            deviceFacade
                .instruct
                .create(32804)
                .send {
                    parseResolutionsConfiguration(it, consumer)
                }
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][querySupportedResolutions] sent")
        } else {
            val error = "device not connected"
            consumer.accept(Resp.error(-1, error))
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][querySupportedResolutions] $error")
        }
    }

    /**
     * Each path calls resultListener exactly once. A failed query or an unparsable reply gives
     * error -1. A missing or empty Resolutions feature gives the default list, HD with value 1 and
     * SD with value 5.
     */
    private fun parseResolutionsConfiguration(
        response: Resp<ByteArray>,
        resultListener: Consumer<Resp<List<LiveResolutions>>>
    ) {
        if (!response.success) {
            val error = "query failed (${response.code} ${response.message})"
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][parseResolutionsConfiguration] $error")
            resultListener.accept(Resp.error(-1, error))
            return
        }

        val defaultResolutions: MutableList<LiveResolutions> = ArrayList()
        defaultResolutions.add(LiveResolutions(RESOLUTIONS_HD, LiveQuality.MAX.asInstructionValue()))
        defaultResolutions.add(LiveResolutions(RESOLUTIONS_SD, LiveQuality.MIN.asInstructionValue()))

        var resolutionsConfig = ""
        try {
            // A null response.data throws at the !! operator, is caught below, and is reported as
            // a parse failure.
            val resp: DeviceFeatureSettings.DeviceFeatureSettingsResp? =
                JSON.parseObject(response.data!!, DeviceFeatureSettings.DeviceFeatureSettingsResp::class.java)
            resp?.feature?.let {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][parseResolutionsConfiguration] Features : $it")
            }
            resp?.setting?.let {
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][parseResolutionsConfiguration] Settings : $it")
            }
            resolutionsConfig = resp?.feature?.get(RESOLUTIONS_KEY) ?: ""
        } catch (t: Throwable) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][parseResolutionsConfiguration] error parse : ${t.message}")
            resultListener.accept(Resp.error(-1, "parse as json failed : ${t.message}"))
            return
        }

        if (TextUtils.isEmpty(resolutionsConfig)) {
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][parseResolutionsConfiguration] no configuration, use default: $defaultResolutions")
            resultListener.accept(Resp.success(defaultResolutions))
            return
        }

        TGLog.i(TAG, "[$instanceIdentity][$deviceId][parseResolutionsConfiguration] resolutionsConfig = $resolutionsConfig")

        // 只取出-定义的名称
        val values = resolutionsConfig.filter {
            !it.isDigit()
        }

        // 按 + 拆分出各个名称
        val names = values.split("+")

        TGLog.i(TAG, "[$instanceIdentity][$deviceId][parseResolutionsConfiguration] values = $values")
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][parseResolutionsConfiguration] names = $names")

        if (names.isEmpty()) {
            resultListener.accept(Resp.success(defaultResolutions))
            return
        }

        // Trace for "auto+HD+SD": names are [auto, HD, SD], so n becomes 2. auto gets 0, HD gets
        // i=0 and value 1, and SD gets i=1=n-1 and value 5.
        val result: MutableList<LiveResolutions> = ArrayList<LiveResolutions>()
        var hasAutoResolutions = false
        var n = names.size
        if (names.contains(RESOLUTIONS_AUTO)) {
            hasAutoResolutions = true
            n -= 1
        }

        for ((index, name) in names.withIndex()) {
            // An empty name, such as one produced by "++", is skipped, but it still takes up its
            // index.
            if (name.isEmpty()) {
                continue
            }
            var i = index
            if (hasAutoResolutions) {
                i -= 1
            }
            if (StringUtils.equalsIgnoreCase(name, RESOLUTIONS_AUTO)) {
                result.add(LiveResolutions(name, 0))
                continue
            }
            result.add(LiveResolutions(
                label = name,
                value = parseQualityValue(n, i)
            ))
        }

        TGLog.i(TAG, "[$instanceIdentity][$deviceId][parseResolutionsConfiguration] resolutions = $result")
        resultListener.accept(Resp.success(result))
    }

    /**
     * Maps a position among the size non-auto names to an instruction value. The checks run in
     * order, so the first and last positions win over the middle one. With size 5, indexes 0 to 4
     * give 1, 2, 3, 4, 5. With size 3, index 1 equals size/2 and gets 3.
     */
    private fun parseQualityValue(size: Int, index: Int): Int {
        if (index == 0) {
            return LiveQuality.MAX.asInstructionValue()
        }
        if (index == size - 1) {
            return LiveQuality.MIN.asInstructionValue()
        }
        if (index == size / 2) {
            return LiveQuality.MIDDLE.asInstructionValue()
        }
        if (index == 1) {
            return LiveQuality.HIGH.asInstructionValue()
        }
        if (index == 3) {
            return LiveQuality.LOW.asInstructionValue()
        }
        return LiveQuality.MIN.asInstructionValue()
    }
}
