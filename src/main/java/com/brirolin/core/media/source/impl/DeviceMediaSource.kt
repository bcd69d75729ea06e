/*
 * Converts data from a DeviceFacade into MediaFrame and ExtendedData notifications, and starts or
 * stops the video and audio transport that subclasses define. enableProduce is the entry point:
 * enabling attaches frame and extended-data listeners, runs checkPermission, and then either
 * connects or starts media directly. When the device is not yet connected, the connect-status
 * listener registered in init resumes media once the status is SUCCESS. Each video frame feeds the
 * bitrate and frame-rate statistics and restarts a 5-second no-video timer on the main looper.
 * cleanup detaches the listeners set here, but it does not stop video or audio.
 */
package com.brirolin.core.media.source.impl

import android.os.Handler
import android.os.Looper

import androidx.core.util.Consumer

import com.brirolin.core.data.structure.Ret
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.media.source.ExtendedData
import com.brirolin.core.media.source.MediaFrame
import com.brirolin.core.media.source.MediaSource
import com.brirolin.iot.core.data.statistics.MessageCode
import com.tg.app.camera.OnCustomExtendedDataCallback
import com.tg.appcommon.android.TGLog
import com.tg.data.http.entity.AVFrames
import com.tg.data.media.OnICameraAVListener

import java.text.DecimalFormat

import kotlin.DeprecationLevel

/**
 * 设备媒体资源类, 提供设备数据转 [MediaFrame]
 *
 * @param deviceFacade 设备接口
 */
abstract class DeviceMediaSource(val deviceFacade: DeviceFacade) : MediaSource() {

    companion object {
        const val TAG = "_MediaSource__Device"

        /**
         * Statistics are logged only when the elapsed whole seconds are a multiple of this value.
         */
        const val BITRATE_PRINT_INTERNAL = 10

    }

    /**
     * This is written onto every video AVFrames before it is wrapped, so it stays 0 until a caller
     * sets it.
     */
    var starterUtcTimestamp: Long = 0L

    // region 定制处理数据逻辑

    // 是否需要自动订阅 Frames 数据
    open fun autoObserverFrames(): Boolean {
        // Subclasses can return false to skip registering and unregistering
        // internalDeprecatedFramesCallback in enableProduce, the connect listener and cleanup.
        return true
    }

    /**
     * These pass frames straight through, with no produceEnabled check and no statistics or timer
     * update, because they are attached only while producing.
     */
    private val customizedVideoFrameListener = Consumer<MediaFrame> { frame ->
        notifyVideoFrame(frame)
    }

    private val customizedAudioFrameListener = Consumer<MediaFrame> { frame ->
        notifyAudioFrame(frame)
    }

    // endregion

    // region 字段

    // 设备连接状态监听器
    private val connectStatusListener: Consumer<ConnectStatus> = Consumer { connectStatus ->
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][connect-status] status = ${connectStatus.status}")
        // Only a SUCCESS status while producing resumes media, so a reconnect re-registers the
        // frame callback and restarts both streams.
        if (connectStatus.status != Status.SUCCESS) return@Consumer
        if (!produceEnabled) return@Consumer
        TGLog.i(TAG, "[$instanceIdentity][$deviceId][connect-status] resume media transport ...")
        if (autoObserverFrames()) deviceFacade.cameraDoNotUseMe?.registerCameraAVListener(internalDeprecatedFramesCallback)
        startVideo()
        startAudio()
        updateNoVideoFrame()
    }

    /**
     * Device message codes are forwarded to onMessageCode only when it is set.
     */
    private val messageCodeListener = Consumer<MessageCode> { onMessageCode?.accept(it) }

    /**
     * A value of 0 forces updateReceivedBitrate to start a new measuring window, and disabling
     * produce resets it for that purpose.
     */
    private var videoReceivedStartTime: Long = 0      // 开始接收数据时间
    private var totalVideoBytesReceived: Long = 0     // 累计接收字节数
    private var receivedFrameCount: Long = 0          // 累计帧数
    private var lastVideoReceivedTime: Long = 0       // 上次接收数据时间
    /**
     * Formats the logged rates with two fraction digits.
     */
    private val df = DecimalFormat("#.00")

    // 主线程 handler, 用于更新 回调 给 业务方
    private val mainHandler = Handler(Looper.getMainLooper())

    // 开始 handler,用于检测是否有视频数据
    private val videoFrameHandler = Handler(Looper.getMainLooper())

    // endregion

    // region @Override 方法

    override fun enableProduce(enable: Boolean) {
        // The super call comes first so that produceEnabled already reflects the new value below.
        super.enableProduce(enable)
        if (produceEnabled) {

            // 定制设备通过该接口返回音视频帧
            deviceFacade.customizedIoTDevice?.setOnVideoFrameListener(customizedVideoFrameListener)
            deviceFacade.customizedIoTDevice?.setOnAudioFrameListener(customizedAudioFrameListener)

            deviceFacade.cameraDoNotUseMe?.setOnCustomExtendedDataCallback(onCustomExtendedDataCallback)
            TGLog.i(TAG, "[$instanceIdentity][$deviceId][enableVideoTransport] onCustomExtendedDataCallback")

            // checkPermission calls back synchronously with success, so this branch finishes
            // before enableProduce returns.
            checkPermission { ret ->
                TGLog.i(TAG, "[$instanceIdentity][$deviceId][enableVideoTransport] permission $ret")
                if (ret.success) {
                    if (autoObserverFrames()) deviceFacade.cameraDoNotUseMe?.registerCameraAVListener(internalDeprecatedFramesCallback)
                    // When not connected, media is not started here; it starts later through
                    // connectStatusListener on SUCCESS.
                    if (!deviceFacade.connected()) {
                        TGLog.i(TAG, "[$instanceIdentity][$deviceId][enableVideoTransport] connect")
                        deviceFacade.connect()
                    } else {
                        TGLog.i(TAG, "[$instanceIdentity][$deviceId][enableVideoTransport] start video")
                        startVideo()
                        startAudio()
                        updateNoVideoFrame()
                    }
                } else {
                    TGLog.i(TAG, "[$instanceIdentity][$deviceId] stop video")
                    stopVideo()
                    stopAudio()
                    resetNoVideoFrame()
                }
            }
        } else {
            // 定制设备通过该接口返回音视频帧
            deviceFacade.customizedIoTDevice?.setOnVideoFrameListener(null)
            deviceFacade.customizedIoTDevice?.setOnAudioFrameListener(null)

            TGLog.i(TAG, "[$instanceIdentity][$deviceId] stop video")

            videoReceivedStartTime = 0
            if (autoObserverFrames()) deviceFacade.cameraDoNotUseMe?.unregisterCameraAVListener(internalDeprecatedFramesCallback)
            stopVideo()
            stopAudio()
            resetNoVideoFrame()
        }
    }

    /**
     * 接收设备扩展数据的回调
     */
    val onCustomExtendedDataCallback: OnCustomExtendedDataCallback = object : OnCustomExtendedDataCallback {
        // A null header or body becomes an empty array, so frame extended data always carries both
        // arrays.
        override fun onFrameExtendedData(header: ByteArray?, body: ByteArray?) {
            val extendedData = ExtendedData(
                header = header ?: byteArrayOf(),
                data = body ?: byteArrayOf()
            )
            notifyExtendedData(extendedData)
        }

        // The type is not used, and command data is sent with a null header.
        override fun onCommandExtendedData(type: Int, body: ByteArray?) {
            val extendedData = ExtendedData(header = null, data = body ?: byteArrayOf())
            notifyExtendedData(extendedData)
        }
    }

    @Deprecated("Would be removed.", level = DeprecationLevel.WARNING)
    val internalDeprecatedFramesCallback: OnICameraAVListener = object : OnICameraAVListener {
        override fun receiveVideoData(avFrame: AVFrames?) {
            // Frames that arrive while producing is disabled are dropped.
            if (!produceEnabled) return
            if(avFrame != null){
                val data = avFrame.data
                // The statistics count the payload size of video frames only, and audio frames do
                // not affect them.
                updateReceivedBitrate(data)
                updateNoVideoFrame()
                TGLog.i("_MediaSource__Device", "[internalDeprecatedFramesCallback] onUtcTimestampUpdate: ${starterUtcTimestamp}")
                avFrame.starterUtcTimestamp = starterUtcTimestamp
                notifyVideoFrame(MediaFrame(avFrame))
            }
        }

        override fun receiveAudioData(avFrame: AVFrames?) {
            if (!produceEnabled) return
            if(avFrame != null){
                notifyAudioFrame(MediaFrame(avFrame))
            }
        }

        // Sub-stream frames are sent out as video, without updating the statistics or the no-video
        // timer.
        @Deprecated("Deprecated in Java", level = DeprecationLevel.ERROR)
        override fun receiveSubVideoData(avFrame: AVFrames?) {
            if (!produceEnabled) return
            if(avFrame != null){
                notifyVideoFrame(MediaFrame(avFrame))
            }
        }

    }

    /**
     * init runs after the listener properties declared above it, so they are already non-null when
     * registered; the two registrations stay until cleanup.
     */
    init {
        deviceId = deviceFacade.deviceId

        deviceFacade.observeConnectStatus(connectStatusListener)

        // 监听设备 code
        deviceFacade.observeMessageCode(messageCodeListener)
    }

    public fun updateNoVideoFrame() {
        // Removing pending callbacks keeps a single timer, so onNoVideoFrame fires once, 5000 ms
        // after the last call, unless another frame arrives first.
        videoFrameHandler.removeCallbacksAndMessages(null)
        videoFrameHandler.postDelayed({
            TGLog.i(TAG, "[updateNoVideoFrame] ...")
             onNoVideoFrame?.accept(true)
        }, 5000)
    }

    /**
     * Cancels the pending no-video callback without firing it.
     */
    public fun resetNoVideoFrame() {
        videoFrameHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 更新接收的比特率信息
     *
     * @param buffer 新接收到的视频数据
     */
    private fun updateReceivedBitrate(buffer: ByteArray) {
        // A new window starts on the first frame after a reset or once more than 54000 frames have
        // been counted.
        if (videoReceivedStartTime == 0L || receivedFrameCount > 3600 * 15) {
            TGLog.i(TAG, "[updateReceivedBitrate] ...")
            TGLog.i(TAG, "[updateReceivedBitrate]   |__reset")
            videoReceivedStartTime = System.currentTimeMillis()
            totalVideoBytesReceived = 0
            receivedFrameCount = 0
        }

        totalVideoBytesReceived += buffer.size
        receivedFrameCount += 1

        // 计算总时间
        // 避免频繁刷新, 每1000ms返回一次
        if (System.currentTimeMillis() - lastVideoReceivedTime > 1000) {
            val totalTime = (System.currentTimeMillis() - videoReceivedStartTime) / 1000.0
            // Windows shorter than 1 s emit nothing, yet lastVideoReceivedTime is still updated,
            // so the next report waits another second.
            if (totalTime >= 1) {
                // Bytes are divided by 1024 in Long arithmetic first, e.g. 2,048,000 bytes over
                // 4.0 s gives 2000 / 4.0 = 500.0 KB/s, and 60 frames gives 15.0 FPS.
                val bitrateInKBps = totalVideoBytesReceived / 1024 / totalTime
                val frameRate = receivedFrameCount * 1.0 / totalTime
                // The callbacks are posted to the main looper, so consumers receive them on the
                // main thread.
                mainHandler.post {
                    onBitrate?.accept(bitrateInKBps)
                    onFrameRate?.accept(frameRate)
                    // For example, 20.4 s truncates to 20 and is logged, while 21.3 s is not.
                    if (totalTime.toInt() % BITRATE_PRINT_INTERNAL == 0) {
                        TGLog.i(TAG, "[updateReceivedBitrate] ...")
                        TGLog.i(TAG, "[updateReceivedBitrate]   |__${df.format(bitrateInKBps)} KB/s")
                        TGLog.i(TAG, "[updateReceivedBitrate]   |__${df.format(frameRate)} FPS" )
                    }
                }
            }
            lastVideoReceivedTime = System.currentTimeMillis()
        }
    }

    // 码率、帧率及无视频帧回调
    var onBitrate: Consumer<Double>? = null
    /**
     * Values are in KB/s and frames per second and are averaged over the current window.
     */
    var onFrameRate: Consumer<Double>? = null
    /**
     * This is only ever given true, from the no-video timer.
     */
    var onNoVideoFrame: Consumer<Boolean>? = null

    // endregion

    // region 抽象方法

    /**
     * 开始接收视频
     */
    abstract fun startVideo()

    /**
     * 开始接收音频
     */
    abstract fun startAudio()

    /**
     * 结束接收视频
     */
    abstract fun stopVideo()

    /**
     * 结束接收音频
     */
    abstract fun stopAudio()

    // endregion

    // region 非抽象方法

    private fun checkPermission(consumer: Consumer<Ret>) {
        // 示例权限检查，始终返回成功
        consumer.accept(Ret.success())
    }

    /**
     * This is synchronized on the instance, and any exception from the facade is logged rather
     * than rethrown, so the remaining unregistrations after a failing call are skipped.
     */
    @Synchronized
    fun cleanup() {
        resetNoVideoFrame()
        try {
            // 清理 deviceFacade 相关资源
            deviceFacade.cameraDoNotUseMe?.setOnCustomExtendedDataCallback(null)

            deviceFacade.customizedIoTDevice?.setOnVideoFrameListener(null)
            deviceFacade.customizedIoTDevice?.setOnAudioFrameListener(null)

            // 清理 camera 监听
            if (autoObserverFrames()) deviceFacade.cameraDoNotUseMe?.unregisterCameraAVListener(internalDeprecatedFramesCallback)

            // 注销设备连接状态和 code 监听
            deviceFacade.unObserveConnectStatus(connectStatusListener)
            deviceFacade.unObserveMessageCode(messageCodeListener)
        } catch (e: Exception) {
            // 记录日志或处理异常
            TGLog.e(TAG, "[cleanup] Error cleaning up resources: ${e.message}")
        }
    }
    // endregion
}
