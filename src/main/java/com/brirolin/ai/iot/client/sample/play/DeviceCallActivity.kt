/*
 * Runs the call screen for one device. DeviceFacade connects to the device, DeviceLiveMediaSource
 * produces its live audio and video, and DeviceMediaRender plays them in the player container; the
 * user answers, rejects or hangs up through DeviceCallInstruction. When the connect-status
 * observer sees a connection, it queries SD-card storage and device abilities. The abilities reply
 * sets the capture codec, size, AEC flag and sample rate, then builds the single MediaCaptor used
 * for talkback and video chat. Playback and capture follow onResume and onPause. Ring broadcasts,
 * call-state callbacks and custom command data can each close the page after a 3-second delay.
 */
package com.brirolin.ai.iot.client.sample.play

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityDeviceCallBinding
import com.brirolin.ai.iot.client.sample.settings.DeviceInstructActivity
import com.brirolin.ai.iot.client.sample.utils.SP
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.ai.iot.core.media.capture.video.CameraId
import com.brirolin.ai.iot.core.media.capture.video.CaptureObserver
import com.brirolin.ai.iot.core.media.capture.video.CodecType
import com.brirolin.ai.iot.core.media.capture.video.VideoCaptureConfigure
import com.brirolin.ai.iot.core.media.capture.video.VideoFrame
import com.brirolin.base.toolkit.BitmapUtil
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.TGThreadPool
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.ConnectionMode
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.manage.DeviceCallStateReport
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.brirolin.core.media.captor.MediaCaptor
import com.brirolin.core.media.render.AudioMode
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.render.DeviceScreenRecord
import com.brirolin.core.media.source.impl.live.DeviceLiveMediaSource
import com.brirolin.core.trouble.shooting.entry.DebuggingAssistant
import com.brirolin.core.universal.instructions.BasicInstruction
import com.brirolin.core.universal.instructions.DeviceCallInstruction
import com.brirolin.core.universal.instructions.DevicePing
import com.brirolin.core.universal.instructions.FeederInstruction
import com.brirolin.core.universal.instructions.PingCallback
import com.brirolin.module.socket.SocketIoManager
import com.tg.app.camera.OnCustomExtendedDataCallback
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog
import com.tg.data.media.AudioRecorder

import java.io.File
import java.text.DecimalFormat
import java.util.Locale
import java.util.TimeZone

/**
 * All call state lives in these fields. The lateinit ones are assigned in onCreate before any
 * listener that reads them is registered, so callbacks can use them directly.
 */
class DeviceCallActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "DeviceCallActivity_"
        private const val TAG2 = "DeviceCallActivityTAG"
        /**
         * Intent extra keys read back in onCreate; launch and launchLanMode are the only writers
         * shown.
         */
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
        private const val PARAM_VIDEO_COVER = "PARAM_VIDEO_COVER"
        private const val PARAM_LAN_MODE = "PARAM_LAN_MODE"
        private const val CUSTOMIZE_DEVICE = false
        /**
         * Instruction code sent by queryStorageConfigure; its reply is read as a raw byte array.
         */
        private const val INSTRUCTION_DEV_INFO_REQ = 0x330

        /**
         * 采集时是否旋转90度
         */
        private const val ROTATE_90_ON_CAPTURE = false

        /**
         * Opens the page in normal mode. An empty videoCoverUrl leaves the cover view hidden,
         * because onCreate only loads a non-empty URL.
         */
        fun launch(context: Context, deviceId: String, videoCoverUrl: String = "") {
            val intent = Intent(context, DeviceCallActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            intent.putExtra(PARAM_VIDEO_COVER, videoCoverUrl)
            context.startActivity(intent)
        }

        /**
         * 本地直连功能使用此方式启动
         */
        fun launchLanMode(context: Context, deviceId: String) {
            // No cover extra is put here, so onCreate falls back to an empty cover URL.
            // PARAM_LAN_MODE true makes onCreate enable LAN mode on the facade and skip the
            // timezone query.
            val intent = Intent(context, DeviceCallActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            intent.putExtra(PARAM_LAN_MODE, true)
            context.startActivity(intent)
        }
    }

    /**
     * 设备 ID
     */
    internal lateinit var deviceId: String

    /**
     * 界面
     */
    lateinit var binding: ActivityDeviceCallBinding

    /**
     * 音视频源，设备作为视频源
     */
    lateinit var deviceLiveMediaSource: DeviceLiveMediaSource

    /**
     * 音视频播放器，SDK提供的默认实现
     */
    lateinit var deviceMediaRender: DeviceMediaRender

    /**
     * Loading框
     */
    var loading: BasicDialogLoading? = null

    /**
     * 是否是全屏状态
     */
    private var isLandscape = false

    /**
     * 是否已经开始渲染画面，用以判断是否隐藏loading
     */
    var rendered = false

    /**
     * 设备连接能力
     */
    private lateinit var deviceFacade: DeviceFacade

    /**
     * 连接状态感知
     */
    private lateinit var connectStatusObserver: Consumer<ConnectStatus>

    /**
     * Built in onCreate with a callback that shows the loading dialog when a ping starts and
     * dismisses it with the result text when the ping completes.
     */
    private var devicePing: DevicePing? = null

    /**
     * 视频录制功能，设备视频预览时使用
     */
    internal var mediaCaptor: MediaCaptor? = null

    /**
     * 视频录制配置项，镜头、帧率、分辨率等
     */
    private var videoCaptureConfigure: VideoCaptureConfigure? = null

    /**
     * 视频保存路径
     */
    private var albumPath = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM

    /**
     * 音频录制、预览状态
     */
    private var audioCapturing = false

    /**
     * 本地直连模式
     */
    private var lanMode = false

    /**
     * 录屏提示
     */
    private val recordingTipsHandler = Handler(Looper.getMainLooper())

    /**
     * 设备是否支持AEC（回音消除）
     */
    var deviceSupportAec = false

    /**
     * 设备时区
     */
    private var timeZone: TimeZone = TimeZone.getDefault()

    /**
     * 音频采样率
     */
    private var mSampleRate = 8000

    /**
     * 设备是否带有SD卡
     */
    private var hasSdCard = false

    /**
     * Reset to the current time string each time the video captor reports its first prepared
     * frame.
     */
    private var fileName = ""

    /**
     * Setup order matters. The binding must exist before any listener touches views, deviceId must
     * be read before the facade is built, and the connect-status observer must be created before
     * it is registered on the facade.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display awake for the whole call, because no input is expected while only
        // watching.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding = ActivityDeviceCallBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        supportActionBar?.hide()
        Utils.setDarkStatusBar(this, 0)
        // The !! throws if the extra is absent; both launch helpers always put it.
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        lanMode = intent.getBooleanExtra(PARAM_LAN_MODE, false)

        binding.debuggingAssistantBtn.onClicked {
            if (lanMode) {
                Tips.show("本地直连模式下使用")
                DeviceInstructActivity.launchLanMode(this, deviceId, 0)
            } else {
                DeviceInstructActivity.launch(this, deviceId, 0)
            }
        }

        // Missing extra and empty string end the same way: no cover is loaded.
        val videoCoverUrl = if (intent.hasExtra(PARAM_VIDEO_COVER)) {
            intent.getStringExtra(PARAM_VIDEO_COVER)
        } else {
            ""
        }

        if (!videoCoverUrl.isNullOrEmpty()) {
            binding.cover.visible()
            Glide.with(this).load(videoCoverUrl).apply {
                into(binding.cover)
            }
        }

        binding.name.setOnLongClickListener {
            Tips.show("请用右边的\"诊断工具\"")
            true
        }

        DebuggingAssistant.attach(
            this, binding.assistTool,
            true,
            true,
            binding.opButtons
        ).deviceId = deviceId

        // Listens for local "ring_request" broadcasts. The receiver is unregistered on back, on
        // successful reject, on the delayed finish after a device hangup, and again in onDestroy.
        LocalBroadcastManager.getInstance(this@DeviceCallActivity).registerReceiver(ringReceiver, IntentFilter("ring_request"))

        // Called for every status change, and its work runs on the UI thread. Each time a
        // connection is seen, it hides the connect button and re-runs both queries. Before the
        // first frame is rendered, a disconnect brings the connect button back so the user can
        // retry. After rendering, the button stays hidden.
        connectStatusObserver = Consumer<ConnectStatus> {
            TGLog.i(TAG, "[connect-status] ${it.status}")
            ui {
                if (deviceFacade.connected()) {
                    binding.connect.gone()
                    queryStorageConfigure()
                    queryDeviceAbilities()
                } else if (!rendered) {
                    binding.connect.visible()
                }
            }
        }

        // LAN mode is set before the observer is attached, so every connection attempt uses the
        // chosen mode.
        deviceFacade = DeviceFacade(deviceId)
        deviceFacade.enableLanMode(lanMode)
        deviceFacade.observeConnectStatus(connectStatusObserver)
        // When a LAN request succeeds and the device reports LANRTC mode, a local socket service
        // is launched against the device's IP. Any other mode or a failure is ignored.
        deviceFacade.lanReqConsumer = Consumer {
            if (it.success) {
                it.data?.let { device ->
                    if (device.mode == ConnectionMode.LANRTC) {
                        SocketIoManager.launchLocalServiceByIp(this, device.ip)
                    }
                }
            }
        }

        // Both callbacks only log. "#.00" keeps two decimals and drops a leading zero, so 14.5
        // prints as "14.50" and 0.5 prints as ".50".
        deviceLiveMediaSource = DeviceLiveMediaSource(deviceFacade).apply {
            onFrameRate = Consumer { frameRate ->
                val df = DecimalFormat("#.00") // 保留两位小数
                val message = "帧率 ${df.format(frameRate)}"
                TGLog.i(TAG, "[onFrameRate] $message")
            }
            onBitrate = Consumer {
                val df = DecimalFormat("#.00") // 保留两位小数
                val message = "比特率 ${df.format(it)} kB/s"
                TGLog.i(TAG, "[onFrameRate] $message")
            }
        }

        // The quality choice is stored per device under "quality_mode_<id>". Only a positive
        // stored value switches the resolution; zero or less keeps the source's default.
        SP.getInt(this, "quality_mode_$deviceId").let {
            if (it > 0) {
                deviceLiveMediaSource.switchVideoResolution(it)
            }
        }

        // The render plays the source's stream unmuted inside the player container, filling it and
        // centred.
        deviceMediaRender = DeviceMediaRender(this, deviceLiveMediaSource).apply {

            // This global flag forces the communication audio route even before the device's AEC
            // support is known.
            if (AudioRecorder.FORCE_MODE_IN_COMMUNICATION) {
                TGLog.i(TAG, "[onCreate] FORCE_MODE_IN_COMMUNICATION")
                audioOutputChannel = AudioMode.MODE_IN_COMMUNICATION
            }

            mute(false)
            attach(/* @NonNull container = */ binding.playerContainer, /* @Nullable layoutParams = */ createCenterLayoutParams())
            // Setting rendered stops later disconnects from showing the connect button again.
            // Hiding the loading view ends the spinner shown since onCreate.
            observeFirstFrameRendered {
                TGLog.i(TAG, "[first-rendered] ")
                this@DeviceCallActivity.rendered = true
                binding.loading.gone()
            }
            // These callbacks go through post on the view, so the visibility changes run on the UI
            // thread whichever thread calls them.
            renderStatusObserver = object : DeviceMediaRender.RenderStatusObserver{
                override fun onStart() {
                    binding.videoChatControl.post {
                        binding.videoChatControl.visible()
                    }
                }

                override fun onComplete() {
                    binding.videoChatControl.post {
                        binding.videoChatControl.gone()
                    }
                }

            }
        }

        deviceMediaRender.onTimestampUpdate = Consumer {
            TGLog.i(TAG, "[onTimestampUpdate] timestamp = $it")
        }

        deviceMediaRender.onVideoSizeChanged = Consumer { pair ->
            TGLog.i(TAG, "[onVideoSizeChanged] size = $pair 视频分辨率: ${pair.first.toInt()} x ${pair.second.toInt()}")
        }

        // Throttles logging to at most once per second. lastDelayUpdate starts at 0, so the first
        // update always logs; updates at 0 ms, 400 ms and 1200 ms log at 0 and 1200 only.
        deviceMediaRender.onVideoDelayUpdate = Consumer { delay ->
            if (System.currentTimeMillis() - lastDelayUpdate > 1000) {
                lastDelayUpdate = System.currentTimeMillis()
                TGLog.i(TAG, "[onVideoDelayUpdate] delay = $delay ms")
            }
        }

        // One dialog is shared by the ping callbacks and dismissed in onDestroy.
        loading = BasicDialogLoading(this)

        binding.talkBack.onClicked {
            talkback()
        }

        val pingCallback = object : PingCallback {
            override fun onPingStart() {
                ui {
                    loading?.show()
                }
            }

            override fun onPingEnd(result: String) {
            }

            override fun onPingComplete(result: String) {
                ui {
                    loading?.dismiss()
                    Tips.show(result)
                }
            }
        }
        devicePing = DevicePing(deviceFacade, pingCallback)

        binding.recordingLayout.gone()

        // Duration updates are shown as mm:ss. Completion hides the recording bar whether or not
        // saving succeeded.
        deviceMediaRender.screenRecord().recordStatusObserver = object : DeviceScreenRecord.RecordStatusObserver{
            override fun onStart() {

            }

            override fun onDurationUpdate(duration: Long) {
                ui {
                    binding.screenRecordingTimeTv.text = formatDurationToMinutesAndSeconds(duration)
                }
            }

            override fun onComplete(success: Boolean, path: String) {
                ui {
                    binding.recordingLayout.gone()
                }
            }

        }

        // Stays visible until observeFirstFrameRendered hides it.
        binding.loading.visible()

        // Unregisters before finishing; onDestroy unregisters again inside a try.
        binding.back.onClicked {
            LocalBroadcastManager.getInstance(this@DeviceCallActivity).unregisterReceiver(ringReceiver)
            finish()
        }

        // Hides itself and starts a manual connect. If the connection still fails before the first
        // frame, the status observer shows the button again.
        binding.connect.onClicked {
            it.gone()
            deviceFacade.connect()
        }

        // Queried only outside LAN mode. If the reply carries no usable zone, the default timezone
        // set at field initialisation is kept.
        if (!lanMode) {
            DeviceInfoQuery.requireTimezone(deviceId) {
                it.data?.format()?.let { timeZone ->
                    this@DeviceCallActivity.timeZone = timeZone
                }
            }

        }
        // Answering goes through startRingCmd, which also installs the device call-state
        // listeners.
        binding.answered.onClicked {
            // 接听
            startRingCmd()
        }

        // Rejecting goes through stopRingCmd, which closes the page only when the device confirms.
        binding.rejected.onClicked {
            // 拒绝
            stopRingCmd()
        }

    }

    /**
     * Negative input is clamped to 0. Minutes are not wrapped into hours: 125 gives "02:05", 3725
     * gives "62:05", and -3 gives "00:00".
     */
    internal fun formatDurationToMinutesAndSeconds(durationInSeconds: Long): String {
        val adjustDurationInSeconds = if (durationInSeconds >= 0) {
            durationInSeconds
        } else {
            0
        }
        val minutes = adjustDurationInSeconds / 60
        val seconds = adjustDurationInSeconds % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * Sends three feeder requests back to back without waiting on one another, so their callbacks
     * may arrive in any order. Each result is only logged.
     */
    private fun queryFeeder() {
        val feeder = FeederInstruction(deviceFacade)
        feeder.current {
            if (it.success) {
                TGLog.i(TAG, "[queryFeeder] [current] maxTimers = ${it.data?.maxTimers ?: 0}, maxServings = ${it.data?.maxServings ?: 0}")
            } else {
                TGLog.i(TAG, "[queryFeeder] [current] error = ${it.message}")
            }
        }

        // On success, sets the first plan's hour to 12 and sends the whole list back through
        // updatePlans.
        feeder.currentPlans {
            if (it.success) {
                val plans = it.data
                TGLog.i(TAG, "[queryFeeder] [currentPlans] plans = $plans")
                plans?.get(0)?.let { plan ->
                    TGLog.i(TAG, "[queryFeeder] plan = $plan")
                    plan.time.hour = 12
                    feeder.updatePlans(plans) { ret ->
                        if (ret.success) {
                            TGLog.i(TAG, "[queryFeeder] [updatePlans] success")
                        } else {
                            TGLog.i(TAG, "[queryFeeder] [updatePlans] error = ${ret.message}")
                        }
                    }
                }
            } else {
                TGLog.i(TAG, "[queryFeeder] [currentPlans] error = ${it.message}")
            }
        }
        feeder.feed(1) {
            if (it.success) {
                TGLog.i(TAG, "[queryFeeder][feed]  success")
            } else {
                TGLog.i(TAG, "[queryFeeder][feed] error = ${it.message}")
            }
        }
    }

    /**
     * Reads a little-endian int at byte offset 40 of the reply as the total storage size. A value
     * greater than zero sets hasSdCard, which launchLocalPlayback checks. On failure only a tip is
     * shown and hasSdCard keeps its last value.
     */
    internal fun queryStorageConfigure() {
        deviceFacade.instruct.create(INSTRUCTION_DEV_INFO_REQ).send { result ->
            if (result.success) {
                result.data?.let {

                    // 总大小(如不大于零则表示未配置SD卡)
                    val totalSize = Packet.byteArrayToInt_Little(it, 40)
                    hasSdCard = totalSize > 0
                }
            } else {
                Tips.show("查询设备信息失败")
            }
        }
    }

    /**
     * Reads the device's ability map. Microphone and AudioFmt are parsed before the Screen branch
     * builds the captor, so creatMediaCaptor sees the final AEC flag and sample rate. The
     * mediaCaptor null checks mean a reconnect re-parses the map but never rebuilds an existing
     * captor. If abilities is null, nothing is configured.
     */
    internal fun queryDeviceAbilities() {
        BasicInstruction(deviceFacade).queryProperties { ret ->
            ret.data?.abilities?.let {
                // AEC support is a case-insensitive substring match: "Mic:AEC" and "aec" both set
                // deviceSupportAec to true.
                if (it.containsKey("Microphone") && it["Microphone"].orEmpty().isNotEmpty()) {
                    val configure = it["Microphone"].orEmpty()
                    deviceSupportAec = configure.lowercase(Locale.getDefault()).contains("aec")
                    TGLog.i(TAG, "[queryScreenConfigure] Microphone.configure = $configure")
                }

                if (it.containsKey("AudioFmt") && it["AudioFmt"].orEmpty().isNotEmpty()) {
                    val configure = it["AudioFmt"].orEmpty()
                    // 获取 AudioFmt 数据
                    val configString = configure.lowercase(Locale.getDefault())
                    // Expects "codec:rate:bits:channels". For example, "G711A:16000:16:1"
                    // lowercases to g711a, 16000, 16, 1 and selects 16000 Hz. Any other
                    // combination, or a part count other than four, leaves mSampleRate at its
                    // earlier value, 8000 at start.
                    val parts = configString.split(":")
                    if (parts.size == 4) {
                        val codec = parts[0]
                        val sampleRate = parts[1].toIntOrNull() ?: 0
                        val bitDepth = parts[2].toIntOrNull() ?: 0
                        val channels = parts[3].toIntOrNull() ?: 0

                        // 判断并设置采样率
                        when {
                            codec == "g711a" && sampleRate == 16000 && bitDepth == 16 && channels == 1 -> {
                                mSampleRate = 16000
                            }
                            codec == "g711u" && sampleRate == 8000 && bitDepth == 16 && channels == 1 -> {
                                mSampleRate = 8000
                            }
                        }
                    }

                    TGLog.i(TAG, "[queryScreenConfigure] Audio.configure = $configure")
                }

                if (it.containsKey("Screen") && it["Screen"].orEmpty().isNotEmpty()) {
                    val configure = it["Screen"].orEmpty()
                    TGLog.i(TAG, "[queryScreenConfigure] configure = $configure")
                    // 格式：编码:宽x高
                    val parts = configure.split(":")
                    val encodingFormat = parts.getOrNull(0) ?: "h264"
                    val resolution = parts.getOrNull(1) ?: "320x240"
                    val (w, h) = resolution.split("x").let { widthAndHeight ->
                        (widthAndHeight.getOrNull(0)?.toIntOrNull() ?: 320) to (widthAndHeight.getOrNull(1)?.toIntOrNull() ?: 240)
                    }
                    val codecType = if (encodingFormat == "h264") {
                        CodecType.AVC
                    } else {
                        CodecType.MJPEG
                    }


                    TGLog.i(TAG, "[queryScreenConfigure] width = $w")
                    TGLog.i(TAG, "[queryScreenConfigure] height = $h")
                    TGLog.i(TAG, "[queryScreenConfigure] codecType = $codecType")

                    if (mediaCaptor == null) {
                        TGLog.i(TAG, "[queryScreenConfigure] create mediaCaptor")
                        videoChatPreviewConfigure(codecType, w, h)
                    }

                    // Returning here skips the fallback below; that fallback runs only when no
                    // non-empty Screen ability exists.
                    return@queryProperties
                }
                TGLog.i(TAG, "[queryScreenConfigure] not configured.")
                if (mediaCaptor == null) {
                    // A null codec hides nothing and shows no video chat controls, but still
                    // builds an AVC captor so talkback works.
                    videoChatPreviewConfigure(null, 320, 240)
                }
            }
        }
    }

    /**
     * Always stores a back-camera configuration at the given size and always ends by creating a
     * captor. Only a non-null codec shows the video chat button and wires the camera-switch and
     * video-chat clicks.
     */
    private fun videoChatPreviewConfigure(codecType: CodecType?, specifyWidth: Int, specifyHeight: Int) {
        videoCaptureConfigure = VideoCaptureConfigure(CameraId.FACING_BACK).apply {
            width = specifyWidth
            height = specifyHeight
        }
        if (codecType != null) {
            // 可以进行视频对讲 这里操作了下`设备视频预览`小按钮的可见性
            binding.videoChatBtn.visible()
            // Acts only while video is being captured. It stops video and audio, flips between
            // front and back camera at the same size, and, if the device is still connected,
            // builds a new captor and restarts video. Audio restarts too when the user had
            // talkback on. If the device has disconnected, the previews stay hidden and capture
            // stays stopped.
            binding.videoChatCamera.onClicked {
                if (null != mediaCaptor && mediaCaptor?.videoCapturing == true) {
                    binding.videoChatPreviewContainer.gone()
                    binding.videoChatCover.gone()
                    mediaCaptor?.stopCaptureVideo()
                    mediaCaptor?.stopCaptureAudio()

                    // 切换前后摄像头
                    if (videoCaptureConfigure?.cameraId == CameraId.FACING_FRONT) {
                        videoCaptureConfigure = VideoCaptureConfigure(CameraId.FACING_BACK).apply {
                            this.width = specifyWidth
                            this.height = specifyHeight
                        }
                    } else {
                        videoCaptureConfigure = VideoCaptureConfigure(CameraId.FACING_FRONT).apply {
                            this.width = specifyWidth
                            this.height = specifyHeight
                        }
                    }


                    if (!deviceFacade.connected()) {
                        Tips.show("设备未连接！")
                        return@onClicked
                    }

                    videoCaptureConfigure?.let { configure ->
                        binding.videoChatPreviewContainer.visible()
                        binding.videoChatCover.visible()
                        // A fresh captor replaces the old one, so its preview, listeners and audio
                        // settings are rebuilt for the new camera.
                        creatMediaCaptor(codecType)
                        mediaCaptor?.startCaptureVideo(configure)
                        if (audioCapturing) {
                            mediaCaptor?.startCaptureAudio()
                        }
                    }
                }
            }
            // Video chat needs a live connection; videoCaptureInternal then toggles capture on or
            // off.
            binding.videoChat.onClicked {
                if (!deviceFacade.connected()) {
                    Tips.show("设备未连接！")
                    return@onClicked
                }
                videoCaptureInternal()
            }
        }
        creatMediaCaptor(codecType)
    }

    /**
     * A null codec becomes AVC. All listeners and audio settings are set on the local captor
     * before it is stored in mediaCaptor, so other methods never see a half-configured instance.
     * mSampleRate and deviceSupportAec are read at this point, so they must be set before this
     * call.
     */
    private fun creatMediaCaptor(codecType: CodecType?) {
        val format = codecType ?: CodecType.AVC
        // 将要进行视频对讲，则创建`录制器`
        val captor = MediaCaptor(deviceFacade, this@DeviceCallActivity.applicationContext, format)

        // 视频预览相关
        captor.videoCaptor.attachPreview(
            /* @NonNull container = */ binding.videoChatPreviewContainer,
            /* @Nullable layoutParams = */ createCenterLayoutParams()
        )

        // After any talkback state change, the mic icon is reset to off if the captor is not
        // capturing audio. This keeps the icon right when capture stops on its own.
        captor.onTalkbackState = Consumer { state ->
            ui {
                TGLog.i(TAG, "[talkback-state] $state")
                if (!captor.audioCapturing) {
                    binding.talkBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_mic_off_24))
                }
            }
        }

        // The first prepared frame resets fileName. Errors are shown as "[code] message" on the UI
        // thread.
        captor.videoCaptor.videoCaptureListener = object : CaptureObserver {
            override fun onInitialFramePrepared(size: Pair<Int, Int>) {
                fileName = DateUtil.getCurrentTime() + ".h254"
                TGLog.d(TAG, "[videoChatPreviewConfigure] VideoFrame onInitialFramePrepared ")
            }

            override fun onPrepared(frame: VideoFrame) {
                TGLog.d(TAG, "[videoChatPreviewConfigure] VideoFrame codecType:${frame.codecType}" +
                        " keyFrame: ${frame.keyFrame} timestampMs: ${frame.timestampMs} ")
            }

            override fun onError(code: Int, message: String) {
                ui {
                    Tips.show("[$code] $message")
                }
            }

        }

        // 音频预览相关
        val audioMode = if (deviceSupportAec) {
            AudioMode.MODE_IN_COMMUNICATION
        } else {
            AudioMode.MODE_NORMAL
        }
        // With device AEC, both capture and the render's output channel switch to communication
        // mode, so playback and microphone use the same audio route. Without AEC, capture uses
        // normal mode and the render keeps its current channel.
        TGLog.i(TAG, "[videoChatPreviewConfigure] audioMode = $audioMode")

        if (deviceSupportAec) {
            deviceMediaRender.audioOutputChannel = AudioMode.MODE_IN_COMMUNICATION
            TGLog.i(TAG, "[videoChatPreviewConfigure] SET RENDER AEC")
        }

        // Capture uses the sample rate parsed from AudioFmt, 8000 or 16000 Hz.
        captor.audioCaptor.also {
            it.mode = audioMode
            it.sampleRate = mSampleRate
            it.observeStatus {

            }
        }
        mediaCaptor = captor
    }

    /**
     * Without camera permission, it asks for it and returns; the user must tap again after
     * granting. Otherwise it toggles on the captor's real capture state, not on a local flag.
     */
    private fun videoCaptureInternal() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 100)
            }
            Tips.show("赋予摄像头权限后重试")
            return
        }
        if (null != mediaCaptor && mediaCaptor?.videoCapturing == true) {
            stopVideoCapture()
            binding.videoChatCameraBtn.gone()
        } else {
            startVideoCapture()
            binding.videoChatCameraBtn.visible()
        }
    }

    /**
     * Shows the preview views, then starts capture with the current configuration. If
     * videoCaptureConfigure or mediaCaptor is null, only the views change.
     */
    private fun startVideoCapture() {
        binding.videoChat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_video_chat_on))
        binding.videoChatPreviewContainer.visible()
        binding.screenAbility.visible()
        binding.videoChatCover.visible()
        videoCaptureConfigure?.let { it1 ->
            mediaCaptor?.startCaptureVideo(it1)
        }
    }

    /**
     * Mirrors startVideoCapture. Audio capture is left running, so talkback continues without
     * video.
     */
    internal fun stopVideoCapture() {
        binding.videoChat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_video_chat_off))
        binding.videoChatPreviewContainer.gone()
        binding.screenAbility.gone()
        binding.videoChatCover.gone()
        mediaCaptor?.stopCaptureVideo()
    }

    /**
     * Resolutions are asked for only while the render is playing and the device is connected; each
     * failed check gives its own tip.
     */
    private fun queryResolutions() {
        if (deviceMediaRender.playing) {
            if (deviceFacade.connected()) {
                deviceLiveMediaSource.querySupportedResolutions {
                    Log.i(TAG, "[queryResolutions] $it")
                    ui {
                        if (!isFinishing) {
                            Tips.show("$it")
                        }
                    }
                }
            }else {
                Tips.show("设备未连接！")
            }
        } else {
            Tips.show("当前未在播放！")
        }
    }

    /**
     * SD-card playback depends on hasSdCard from queryStorageConfigure, so before that reply
     * arrives it reports no card. In LAN mode the LAN playback page opens; otherwise the normal
     * one does.
     */
    private fun launchLocalPlayback() {
        if (hasSdCard) {
            if (lanMode) {
                Tips.show("本地直连模式下使用SD卡录像功能")
                DevicePlaybackActivity.launchLanMode(this, deviceId)
            } else {
                if (lanMode) {
                    Tips.show("本地直连模式下使用SD卡录像功能")
                    DevicePlaybackActivity.launchLanMode(this, deviceId)
                } else {
                    DevicePlaybackActivity.launch(this, deviceId)
                }
            }
        } else {
            Tips.show("设备没有插入SD卡")
        }

    }

    /**
     * Cloud playback needs the non-LAN path, so LAN mode only shows a tip.
     */
    private fun launchCloudPlayback() {
        if (lanMode) {
            Tips.show("本地直连模式下不可用")
        } else {
            CloudPlaybackActivity.launch(this, deviceId)
        }
    }

    /**
     * Production is re-enabled before play, so the render has a live source when it resumes.
     */
    override fun onResume() {
        super.onResume()
        TGLog.i(TAG, "[onResume] ")
        deviceLiveMediaSource.enableProduce(true)
        deviceMediaRender.play(true)
    }

    /**
     * Stops production, playback and both captures in one try, so a failure in any step is logged
     * instead of crashing the pause. The audioCapturing flag is kept, so the talkback intent
     * survives the pause.
     */
    override fun onPause() {
        super.onPause()
        TGLog.i(TAG, "[onPause] ")
        try {
            deviceLiveMediaSource.enableProduce(false)
            deviceMediaRender.play(false)
            mediaCaptor?.stopCaptureVideo()
            mediaCaptor?.stopCaptureAudio()
        } catch (e: Exception) {
            TGLog.e(TAG, "[onPause] Error pausing resources: ${e.message}")
        }
    }

    /**
     * Order of release: pending tips are cleared, the dialog is dismissed, any unfinished
     * recording is saved, the source's callbacks are dropped before cleanup, the facade is
     * disconnected and then unobserved, and finally the receiver is unregistered inside a try.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 清理所有未执行的handler消息，避免内存泄漏
        try {
            recordingTipsHandler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            TGLog.e(TAG, "[onDestroy] Error clearing handlers: ${e.message}")
        }

        loading?.dismiss()
        if (deviceMediaRender.screenRecord().isStarted) {
            // An unfinished recording is saved under DCIM as "TG-<millis>.mp4" with no completion
            // tip, because the page is going away.
            val mp4File = File(albumPath, "TG-${System.currentTimeMillis()}.mp4")
            deviceMediaRender.screenRecord().finish(mp4File.absolutePath) { }
        }
        // 释放音视频源并断开设备连接
        deviceLiveMediaSource.onBitrate = null
        deviceLiveMediaSource.onFrameRate = null
        deviceLiveMediaSource.cleanup()
        deviceFacade.disconnect()
        deviceFacade.unObserveConnectStatus(connectStatusObserver)

        // 清理广播接收器
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(ringReceiver)
        } catch (e: Exception) {
            TGLog.e(TAG, "[onDestroy] Error unregistering receiver: ${e.message}")
        }
    }

    /**
     * Time of the last logged video delay, used for the one-second throttle in onCreate.
     */
    private var lastDelayUpdate = 0L

    /**
     * Builds new match-parent, centred params on each call; used for both the player and the
     * capture preview.
     */
    private fun createCenterLayoutParams(): FrameLayout.LayoutParams {
        val buildLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        buildLayoutParams.gravity = Gravity.CENTER
        return buildLayoutParams
    }

    /**
     * Checks run in order: connection, playback, then microphone permission; the first one that
     * fails shows a tip and returns. The toggle follows the captor's real audio state.
     * audioCapturing records what the user chose so a camera switch can restore audio.
     */
    private fun talkback() {
        if (!deviceFacade.connected()) {
            Tips.show("等设备连接成功后，再使用对讲")
            return
        }

        if (!deviceMediaRender.playing) {
            Tips.show("当前未在播放！")
            return
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 100)
            }
            Tips.show("需要录音权限")
            return
        }

        if (null != mediaCaptor && mediaCaptor?.audioCapturing == true) {
            audioCapturing = false
            mediaCaptor?.stopCaptureAudio()
            binding.talkBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_mic_off_24))
        } else {
            audioCapturing = true
            mediaCaptor?.startCaptureAudio()
            binding.talkBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_mic_on_24))
        }
    }

    /**
     * Toggles recording. Removing queued messages first stops the four-second hint from an earlier
     * start appearing after a stop.
     */
    private fun screenRecord() {
        // 清除上一次录制的相关消息，避免意外情况
        recordingTipsHandler.removeCallbacksAndMessages(null)

        if (!deviceMediaRender.playing) {
            Tips.show("当前未在播放！")
            return
        }

        // On API 33 and later, media read permissions are checked; on older versions, write
        // external storage is checked. A missing permission is requested and the call returns, so
        // the user must tap again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO), 100)
                Tips.show("需要存储权限")
                return
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                }
                Tips.show("需要存储权限")
                return
            }
        }

        // A recording in progress is finished into DCIM as "TG-<millis>.mp4", with a tip only when
        // saving succeeds.
        if (deviceMediaRender.screenRecord().isStarted) {
            val mp4File = File(albumPath, "TG-${System.currentTimeMillis()}.mp4")
            deviceMediaRender.screenRecord().finish(mp4File.absolutePath) {
                if (it) {
                    Tips.show("录屏已保存到 ${mp4File.absolutePath}")
                }
            }
        } else {
            ui{
                binding.recordingLayout.visible()
                binding.screenRecordingTimeTv.text = "录屏准备中..."
            }

            // Right after starting, a key frame is asked for from the source. The stop hint is
            // posted 4 s later through recordingTipsHandler so the next call or onDestroy can
            // cancel it.
            deviceMediaRender.screenRecord().start()
            deviceLiveMediaSource.requireKeyFrame()
            // 告诉用户停止方法
            // 使用handler确保这个消息能被清除
            recordingTipsHandler.postDelayed({
                Tips.show("提示：再次点击'录屏'按钮可结束录屏")
            }, 4000)
        }
        Log.i(TAG, "[RecordStatusObserver][onClicked] ")
    }

    /**
     * Toggles the render's mute state.
     */
    private fun switchAudio() {
        if (deviceMediaRender.muted) {
            deviceMediaRender.mute(false)
        } else {
            muteAudio()
        }
    }

    internal fun muteAudio() {
        deviceMediaRender.mute(true)
    }

    /**
     * Needs playback and storage permission, with the same API-level split as screenRecord. A
     * non-null frame is saved as "TG-<millis>.jpg" under DCIM and announced to the media scanner
     * so it shows in the gallery.
     */
    private fun screenshot() {

        if (!deviceMediaRender.playing) {
            Tips.show("当前未在播放！")
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO), 100)
                Tips.show("需要存储权限")
                return
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                }
                Tips.show("需要存储权限")
                return
            }
        }

        deviceMediaRender.screenshot()?.also {
            val jpgFile = File(albumPath, "TG-${System.currentTimeMillis()}.jpg")
            BitmapUtil.saveBitmapToFile(jpgFile, it, Bitmap.CompressFormat.JPEG)

            if (jpgFile.exists()) {
                //存储到本地相册
                val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val contentUri = Uri.fromFile(jpgFile)
                scanIntent.data = contentUri
                sendBroadcast(scanIntent)
                Tips.show("截图已保存到 ${jpgFile.absolutePath}")
            }
        }

        // Runs whether or not a screenshot was taken. It sends instruction 0x9000 with a four-byte
        // payload and prints the result.
        val command = 0x9000
        val data = byteArrayOf(1, 2, 3, 4) // Example data
        deviceFacade.instruct.create(command)
            .data(data)
            .send { result ->
                println("[screenshot ][onInstructionRet] $result")
            }
    }

    /**
     * Entering full screen hides the top bar and buttons and locks landscape; leaving restores
     * them and releases the orientation lock. The resize is posted so it runs after the new layout
     * pass, once the container has its new size.
     */
    private fun switchFullScreen() {
        if (isLandscape) {
            binding.topBar.setVisibility(View.VISIBLE)
            binding.opButtons.setVisibility(View.VISIBLE)

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            isLandscape = false
        } else {
            binding.topBar.setVisibility(View.GONE)
            binding.opButtons.setVisibility(View.GONE)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            isLandscape = true
            binding.playerContainer.postDelayed({
                Tips.show("使用物理返回键退出全屏")
            }, 1000)
        }
        // 布局变化后重新调整渲染尺寸
        binding.playerContainer.post {
            deviceMediaRender.resize()
        }
    }

    /**
     * Back first leaves full screen, and only closes the page when already in portrait. The key is
     * consumed in both cases.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (android.view.KeyEvent.KEYCODE_BACK == keyCode) {
            if (isLandscape) {
                switchFullScreen()
            } else {
                finish()
            }
            true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * 接听时调用
     */
    private fun startRingCmd() {
        // The call-state listeners are installed before answering, so a device hangup that arrives
        // during the answer request is handled. They are installed again once the answer succeeds.
        receiveIOCtrlData()
        DeviceCallInstruction(deviceFacade).answered {
            if (it.success) {
                ui {
                    binding.answered.gone()
                    binding.rejected.gone()
                    // On success, the answer and reject buttons are hidden and ShowHangupAction is
                    // run for this activity.
                    ShowHangupAction(this)()
                }
                receiveIOCtrlData()
                TGLog.i(TAG2, "[startRing] 接听成功")
            } else {
                TGLog.i(TAG2, "接听失败：${it.message}")
            }
        }

        // "answered" is reported right away, before the instruction's result is known.
        DeviceCallStateReport.report(deviceFacade.deviceId, "answered", System.currentTimeMillis()) {
            TGLog.i(TAG, "[DeviceCallStateReport] ${it.success} ${it.message}")
        }
    }

    /**
     * Whatever the hangup result, video and audio capture stop and playback is muted on the UI
     * thread. HangupDelayedAction runs only on success. "hangup" is reported right away.
     */
    internal fun hangupCmd() {
        DeviceCallInstruction(deviceFacade).hangup { ret ->
            TGLog.i(TAG2, "[hangupCmd] ${ret.success} ${ret.message}")
            if (ret.success) {
                TGLog.i(TAG2, "挂断通话")
                ui(HangupDelayedAction(this))
            } else {
                TGLog.i(TAG2, "挂断失败：${ret.message}")
            }
            ui {
                stopVideoCapture()
                mediaCaptor?.stopCaptureAudio()
                muteAudio()
            }
        }
        DeviceCallStateReport.report(deviceFacade.deviceId, "hangup", System.currentTimeMillis()) {
            TGLog.i(TAG2, "[DeviceCallStateReport] ${it.success} ${it.message}")
        }
    }

    /**
     * 拒绝
     */
    private fun stopRingCmd() {
        // The page closes, after unregistering the receiver, only when the device confirms the
        // rejection. "rejected" is reported either way.
        TGLog.i(TAG2, "[stopRingCmd] ")
        DeviceCallInstruction(deviceFacade).rejected { ret ->
            if (ret.success) {
                ui {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(ringReceiver)
                    finish()
                }
                TGLog.i(TAG2, "挂断通话")
            } else {
                TGLog.i(TAG2, "挂断失败：${ret.message}")
            }
        }
        DeviceCallStateReport.report(deviceFacade.deviceId, "rejected", System.currentTimeMillis()) {
            TGLog.i(TAG2, "[DeviceCallStateReport] ${it.success} ${it.message}")
        }
    }

    /**
     * 收到设备端挂断消息，则执行挂断并关闭门铃呼叫页面
     */
    private fun receiveIOCtrlData() {
        // Call state 3 triggers hangupCmd, a tip, and a finish 3 s later posted on the loading
        // view. Hangup handling depends only on these device callbacks, not on user input.
        deviceFacade.setOnDeviceUpdateCallState { status ->
            TGLog.i(TAG2, "[onDeviceUpdateCallState] state = $status")
            if (status == 3) {
                hangupCmd()
                TGLog.i(TAG2, "设备已挂断 [setOnDeviceUpdateCallState] status = $status")
                TGThreadPool.executeOnUiThread {
                    Tips.show("设备已挂断，[setOnDeviceUpdateCallState] status = $status")
                }
                binding.loading.postDelayed({
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(ringReceiver)
                    finish()
                }, 3000)
            }
        }

        deviceFacade.setOnCustomExtendedDataCallback(object : OnCustomExtendedDataCallback {
            /**
             * 帧附加数据回调
             */
            override fun onFrameExtendedData(header: ByteArray?, body: ByteArray?) {
                TGLog.i(TAG2, "[onFrameExtendedData] header.size = ${header?.size ?: 0}, body.size = ${body?.size ?: 0}")
            }

            /**
             * 用户自定义命令数据回调
             *
             * @param type 自定义数据类型
             * @param body 业务扩展数据
             */
            override fun onCommandExtendedData(type: Int, body: ByteArray?) {
                // Only type 2 bodies of at least 8 bytes are inspected. The first four bytes are
                // read little-endian, so a body starting 06 00 00 00 gives status 6, which runs
                // the same hangup and delayed close as call state 3.
                TGLog.i(TAG2, "[onCommandExtendedData] type = $type, body.size = ${body?.size ?: 0}")

                // 检查数据类型和body长度是否足够
                if (type == 2 && body != null && body.size >= 8) {
                    // 取出前4个字节并转换为整型状态值
                    val status = com.tg.appcommon.android.Packet.byteArrayToInt_Little(body, 0)

                    TGLog.i(TAG2, "设备已挂断 [onCommandExtendedData] status = $status")

                    if (status == 6) {
                        hangupCmd()
                        TGThreadPool.executeOnUiThread {
                            Tips.show("设备已挂断，将在3秒后自动关闭页面")
                        }
                        binding.loading.postDelayed({
                            LocalBroadcastManager.getInstance(this@DeviceCallActivity).unregisterReceiver(ringReceiver)
                            finish()
                        }, 3000)
                    }
                } else {
                    TGLog.i(TAG2, "[onCommandExtendedData] unexpected type or body size type = $type, body.size = ${body?.size ?: 0}")
                }

            }

        })

    }

    // 创建 BroadcastReceiver 实例
    internal val ringReceiver = LocalBroadcastReceiver()

    /**
     * Only "ring_request" intents are handled. The message is checked for "doorbell", then
     * "cancelled", then "missed", and the first match wins: "doorbell cancelled" only reports
     * "notified". Cancelled and missed close the page after 3 s without unregistering; onDestroy
     * unregisters then.
     */
    inner class LocalBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "ring_request") {
                val message = intent.getStringExtra("message_ring")
                TGLog.i(TAG2, "[LocalBroadcastReceiver] onReceive action = ${intent.action}, message = $message")

                if (!StringUtils.isEmpty(message) && message != null && message.contains("doorbell")) {
                    DeviceCallStateReport.report(deviceFacade.deviceId, "notified", System.currentTimeMillis()) {
                        TGLog.i(TAG2, "[DeviceCallStateReport] ${it.success} ${it.message}")
                    }

                } else if (!StringUtils.isEmpty(message) && message != null && message.contains("cancelled")) {
                    TGLog.i(TAG2, "[设备侧取消呼叫，将在3秒后自动关闭页面]")
                    Tips.show("设备侧取消呼叫，将在3秒后自动关闭页面")
                    binding.loading.postDelayed({
                        finish()
                    }, 3000)
                } else if (!StringUtils.isEmpty(message) && message != null && message.contains("missed")) {
                    TGLog.i(TAG2, "[呼叫后无人接听，发送missed消息，将在3秒后自动关闭页面]")
                    Tips.show("呼叫后无人接听，发送missed消息，将在3秒后自动关闭页面")
                    binding.loading.postDelayed({
                        finish()
                    }, 3000)

                }
            }
        }
    }

}
