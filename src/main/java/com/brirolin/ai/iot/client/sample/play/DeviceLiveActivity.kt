/*
 * Shows a live audio/video stream from one device, whose ID and optional LAN-mode flag arrive as
 * intent extras, and lets the user talk back, video-chat, take screenshots, record the screen,
 * ping the device and open playback screens. onCreate builds a chain where DeviceFacade owns the
 * connection, DeviceLiveMediaSource pulls media from it, and DeviceMediaRender draws into
 * playerContainer; onResume and onPause switch that chain on and off, and onDestroy tears it down.
 * A MediaCaptor for talkback and video chat is created only after a device ability query. That
 * query first sets deviceSupportAec and mSampleRate, which creatMediaCaptor reads when it builds
 * the captor. Callbacks from the device and media libraries either go through ui(...) task objects
 * that receive this activity, or reach views through View.post.
 */
package com.brirolin.ai.iot.client.sample.play

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer

import com.bumptech.glide.Glide
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityDeviceLiveBinding
import com.brirolin.ai.iot.client.sample.settings.DeviceInstructActivity
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.ai.iot.client.sample.view.CustomToast
import com.brirolin.ai.iot.core.media.capture.video.CameraId
import com.brirolin.ai.iot.core.media.capture.video.CaptureObserver
import com.brirolin.ai.iot.core.media.capture.video.CodecType
import com.brirolin.ai.iot.core.media.capture.video.VideoCaptureConfigure
import com.brirolin.ai.iot.core.media.capture.video.VideoFrame
import com.brirolin.base.toolkit.BitmapUtil
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.ConnectionMode
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.brirolin.core.media.captor.MediaCaptor
import com.brirolin.core.media.render.AudioMode
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.render.DeviceScreenRecord
import com.brirolin.core.media.source.impl.live.DeviceLiveMediaSource
import com.brirolin.core.trouble.shooting.entry.DebuggingAssistant
import com.brirolin.core.universal.instructions.BasicInstruction
import com.brirolin.core.universal.instructions.DevicePing
import com.brirolin.core.universal.instructions.FeederInstruction
import com.brirolin.core.universal.instructions.PingCallback
import com.brirolin.module.socket.SocketIoManager
import com.tg.appcommon.android.Packet
import com.tg.appcommon.android.TGLog
import com.tg.data.media.AudioRecorder

import java.io.File
import java.text.DecimalFormat
import java.util.Locale
import java.util.TimeZone

class DeviceLiveActivity : AppCompatActivity() {

    private val TAG = "DeviceLiveActivity_"

    /**
     * Starts as the phone's zone and is replaced by the device's zone when requireTimezone
     * answers, which happens only outside LAN mode.
     */
    private var timeZone = TimeZone.getDefault()
    /**
     * Internal rather than private, so other classes in the module, such as the task objects
     * handed this activity, can reach the binding and the device ID.
     */
    internal lateinit var binding: ActivityDeviceLiveBinding
    internal lateinit var deviceId: String
    /**
     * True only when the activity was started through launchLanMode; it changes how the facade
     * connects and which playback and instruction screens open.
     */
    private var lanMode = false

    private lateinit var deviceFacade: DeviceFacade
    private lateinit var connectStatusObserver: Consumer<ConnectStatus>
    internal lateinit var deviceLiveMediaSource: DeviceLiveMediaSource
    internal lateinit var deviceMediaRender: DeviceMediaRender
    /**
     * Stays null until creatMediaCaptor runs from the ability query, so every use goes through ?.
     * or a !! placed right after a creation.
     */
    internal var mediaCaptor: MediaCaptor? = null
    /**
     * Records whether the user turned talkback on, so the camera-switch handler can restart audio
     * capture on the new captor.
     */
    private var audioCapturing = false
    /**
     * Holds the camera facing and size for video chat; the camera-switch handler replaces it with
     * a new object instead of changing it in place.
     */
    private var videoCaptureConfigure: VideoCaptureConfigure? = null
    private lateinit var devicePing: DevicePing
    internal var loading: BasicDialogLoading? = null
    /**
     * Set once the first frame is drawn.
     */
    internal var rendered = false
    /**
     * Wall-clock milliseconds of the last buffer-length label update, used to limit updates to
     * about once per second.
     */
    private var lastDelayUpdate = 0L

    /**
     * Clamps negative input to zero and does not wrap at an hour, so 125 gives "02:05", 3725 gives
     * "62:05" and -3 gives "00:00"; String.format uses the default locale.
     */
    fun formatDurationToMinutesAndSeconds(durationInSeconds: Long): String {
        val safeDuration = if (durationInSeconds < 0) 0L else durationInSeconds
        val minutes = safeDuration / 60
        val seconds = safeDuration % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * Fires three feeder requests one after another without waiting, so their callbacks may arrive
     * in any order.
     */
    private fun queryFeeder() {
        val instruction = FeederInstruction(deviceFacade)

        instruction.current {
            if (it.success) {
                TGLog.i(TAG, "[queryFeeder] [current] maxTimers = ${it.data?.maxTimers ?: 0}, maxServings = ${it.data?.maxServings ?: 0}")
            } else {
                TGLog.i(TAG, "[queryFeeder] [current] error = ${it.message}")
            }
        }

        instruction.currentPlans {
            if (it.success) {
                TGLog.i(TAG, "[queryFeeder] [currentPlans] plans = ${it.data}")
                val plans = it.data
                if (plans != null) {
                    val plan = plans[0]
                    if (plan != null) {
                        TGLog.i(TAG, "[queryFeeder] plan = ${plan}")
                        // Changes the hour of the first plan in place and then sends the whole
                        // list back, so every other plan goes back to the device as it was read.
                        plan.time.hour = 12.toByte()
                        instruction.updatePlans(plans) {
                            if (it.success) {
                                TGLog.i(TAG, "[queryFeeder] [updatePlans] success")
                            } else {
                                TGLog.i(TAG, "[queryFeeder] [updatePlans] error = ${it.message}")
                            }
                        }
                    }
                }
            } else {
                TGLog.i(TAG, "[queryFeeder] [currentPlans] error = ${it.message}")
            }
        }


        // Asks the feeder for a single feed; the result is only logged.
        instruction.feed(1) {
            if (it.success) {
                TGLog.i(TAG, "[queryFeeder][feed]  success")
            } else {
                TGLog.i(TAG, "[queryFeeder][feed] error = ${it.message}")
            }
        }
    }

    /**
     * Sends the device-info instruction and treats the little-endian int in bytes 40 to 43 of the
     * reply as a total size. Any positive value marks an SD card as present and shows the local
     * playback button. On failure or a null payload hasSdCard stays false, and launchLocalPlayback
     * then refuses to open.
     */
    fun queryStorageConfigure() {
        deviceFacade.instruct.create(INSTRUCTION_DEV_INFO_REQ).send {
            if (it.success) {
                val data = it.data
                if (data != null) {
                    val totalSize = Packet.byteArrayToInt_Little(data, 40)
                    hasSdCard = totalSize > 0
                    if (hasSdCard) {
                        // Changes the button through post, so the update runs on the view's UI
                        // thread whatever thread delivers the reply.
                        binding.localPlayback.post {
                            binding.localPlayback.visible()
                        }
                    }
                }
            } else {
                CustomToast.show(this, "查询设备信息失败")
            }
        }
    }

    /**
     * Reads the device's ability map and derives three things from it: AEC support from the
     * Microphone entry, the talkback sample rate from AudioFmt, and the video-chat codec and size
     * from Screen. Microphone and AudioFmt are handled before Screen because creatMediaCaptor,
     * reached at the end, reads deviceSupportAec and mSampleRate. If the map is null nothing
     * happens and mediaCaptor stays null.
     */
    fun queryDeviceAbilities() {
        BasicInstruction(deviceFacade).queryProperties {
            val abilities = it.data?.abilities
            if (abilities != null) {
                // An entry counts only if it is present and non-empty; a missing key and an empty
                // value are treated the same way.
                if (abilities.containsKey("Microphone") && (abilities["Microphone"] ?: "").isNotEmpty()) {
                    val configure = abilities["Microphone"] ?: ""
                    // Case-insensitive substring match, so a value such as "Mic-AEC" turns AEC on.
                    deviceSupportAec = configure.lowercase(Locale.getDefault()).contains("aec")
                    TGLog.i(TAG, "[queryScreenConfigure] Microphone.configure = ${configure}")
                }

                if (abilities.containsKey("AudioFmt") && (abilities["AudioFmt"] ?: "").isNotEmpty()) {
                    val configure = abilities["AudioFmt"] ?: ""
                    // Expects exactly four colon-separated fields; for example "G711A:16000:16:1"
                    // becomes ["g711a","16000","16","1"], and any other field count leaves the
                    // sample rate unchanged.
                    val elements = configure.lowercase(Locale.getDefault()).split(":")
                    if (elements.size == 4) {
                        val codecType = elements[0]
                        val sampleRate = elements[1].toIntOrNull() ?: 0
                        val bitRate = elements[2].toIntOrNull() ?: 0
                        val channelCount = elements[3].toIntOrNull() ?: 0
                        // Only these two exact combinations change the rate, to 16000 or 8000; any
                        // other value keeps the previous one, which starts at 8000.
                        if (codecType == "g711a" && sampleRate == 16000 && bitRate == 16 && channelCount == 1) {
                            mSampleRate = 16000
                        } else if (codecType == "g711u" && sampleRate == 8000 && bitRate == 16 && channelCount == 1) {
                            mSampleRate = 8000
                        }
                    }

                    TGLog.i(TAG, "[queryScreenConfigure] Audio.configure = ${configure}")
                }


                if (abilities.containsKey("Screen") && (abilities["Screen"] ?: "").isNotEmpty()) {
                    val configure = abilities["Screen"] ?: ""
                    TGLog.i(TAG, "[queryScreenConfigure] configure = ${configure}")
                    // Parses "format:WxH"; for example "h264:640x480" gives AVC at 640x480, while
                    // "h264:640x" keeps width 640 and falls back to height 240.
                    val segments = configure.split(":")
                    val encodingFormat = if (segments.size > 0) segments[0] else "h264"
                    val resolution = if (segments.size > 1) segments[1] else "320x240"
                    val rs = resolution.split("x")
                    val width = rs.getOrNull(0)?.toIntOrNull() ?: 320
                    val height = rs.getOrNull(1)?.toIntOrNull() ?: 240
                    // Compares without lowercasing, so only the exact text "h264" selects AVC, and
                    // values such as "H264" or "mjpeg" select MJPEG.
                    val codecType = if (encodingFormat == "h264") CodecType.AVC else CodecType.MJPEG

                    TGLog.i(TAG, "[queryScreenConfigure] width = ${width}")
                    TGLog.i(TAG, "[queryScreenConfigure] height = ${height}")
                    TGLog.i(TAG, "[queryScreenConfigure] codecType = ${codecType}")

                    // The raw resolution text, not the parsed width and height, goes to the
                    // abilities task.
                    ui(
                        DeviceLiveActivityAbilitiesTask(
                            this,
                            codecType,
                            resolution,
                        )
                    )
                    // Creates the captor only once, so a repeated ability query does not replace a
                    // captor that is already capturing.
                    if (null == mediaCaptor) {
                        TGLog.i(TAG, "[queryScreenConfigure] create mediaCaptor")
                        videoChatPreviewConfigure(codecType, width, height)
                    }
                } else {
                    TGLog.i(TAG, "[queryScreenConfigure] not configured.")
                    if (null == mediaCaptor) {
                        // Without a Screen ability the captor is still built at 320x240 so
                        // talkback works, but the video-chat buttons are never wired.
                        videoChatPreviewConfigure(null, 320, 240)
                    }
                }
            }
        }
    }

    private var hasSdCard = false

    private var isLandscape = false


    /**
     * Set when the captor reports its first encoded frame.
     */
    private var fileName: String = ""

    /**
     * Bound to the main looper; it holds only the delayed recording tip, which is cleared on each
     * record tap and in onDestroy.
     */
    private val recordingTipsHandler = Handler(Looper.getMainLooper())

    /**
     * Full-size, centred layout params shared by the live player and the local camera preview.
     */
    private fun createCenterLayoutParams() = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT,
    ).apply {
        gravity = Gravity.CENTER
    }

    /**
     * Builds a back-camera configuration at the requested size. When a codec is known it also
     * shows the video-chat button and wires the camera-switch and video-chat toggles. In both
     * cases it ends by creating the captor.
     */
    private fun videoChatPreviewConfigure(codecType: CodecType?, specifyWidth: Int, specifyHeight: Int) {
        videoCaptureConfigure = VideoCaptureConfigure(
            CameraId.FACING_BACK
        ).apply {
            width = specifyWidth
            height = specifyHeight
        }

        if (codecType != null) {
            binding.videoChatBtn.visible()
            // Works only while video is being captured: it stops video and audio, flips the camera
            // facing at the same size, then builds a fresh captor and restarts video, and audio
            // too if talkback was on.
            binding.videoChatCamera.onClicked {
                mediaCaptor?.let {
                    if (!it.videoCapturing) {
                        return@let
                    }
                    binding.videoChatPreviewContainer.gone()
                    binding.videoChatCover.gone()
                    it.stopCaptureVideo()
                    it.stopCaptureAudio()
                    if (videoCaptureConfigure!!.cameraId == CameraId.FACING_FRONT) {
                        videoCaptureConfigure =
                            VideoCaptureConfigure(CameraId.FACING_BACK).apply {
                                width = specifyWidth
                                height = specifyHeight
                            }
                    } else {
                        videoCaptureConfigure =
                            VideoCaptureConfigure(CameraId.FACING_FRONT).apply {
                                width = specifyWidth
                                height = specifyHeight
                            }
                    }
                    // The facing has already been flipped by this point, so when the device is
                    // disconnected the preview stays hidden and the next switch starts from the
                    // new facing.
                    if (!deviceFacade.connected()) {
                        CustomToast.show(this, "设备未连接！")
                        return@let
                    }
                    videoCaptureConfigure?.run {
                        binding.videoChatPreviewContainer.visible()
                        binding.videoChatCover.visible()
                        // Replaces mediaCaptor with a new instance bound to the same preview
                        // container; the previous one was only stopped above.
                        creatMediaCaptor(codecType)
                        mediaCaptor!!.startCaptureVideo(this)
                        if (audioCapturing) {
                            mediaCaptor!!.startCaptureAudio()
                        }
                    }
                }
            }

            binding.videoChat.onClicked {
                if (!deviceFacade.connected()) {
                    CustomToast.show(this, "设备未连接！")
                    return@onClicked
                }
                videoCaptureInternal()
            }
        }
        // Runs whether or not a codec is known, so talkback has a captor even when video chat is
        // unavailable.
        creatMediaCaptor(codecType)
    }

    /**
     * Creates a captor with the application context, falling back to AVC when no codec is given,
     * and attaches the camera preview to its container. It routes talkback state and capture
     * errors to ui tasks and applies the audio mode and sample rate taken from the ability fields.
     * It publishes the captor to mediaCaptor only at the end, so other code never sees a
     * half-configured captor.
     */
    private fun creatMediaCaptor(codecType: CodecType?) {
        MediaCaptor(
            deviceFacade,
            applicationContext,
            codecType ?: CodecType.AVC
        ).also { captor ->

            captor.videoCaptor
                .attachPreview(
                    binding.videoChatPreviewContainer,
                    createCenterLayoutParams()
                )

            // Talkback state changes are handed to a ui task together with this captor instance.
            captor.onTalkbackState = Consumer {
                ui(DeviceLiveActivityTalkbackTask(it, this, captor))
            }
            val videoCaptureListener = object : CaptureObserver {
                override fun onPrepared(videoFrame: VideoFrame) {
                    TGLog.d(TAG, "[videoChatPreviewConfigure] VideoFrame " +
                            "codecType:${videoFrame.codecType} " +
                            "keyFrame: ${videoFrame.keyFrame} " +
                            "timestampMs: ${videoFrame.timestampMs} "
                    )
                }

                // Names the file from the current time once the captor reports its first encoded
                // frame.
                override fun onInitialFramePrepared(videoFormat: Pair<Int, Int>) {
                    fileName = DateUtil.getCurrentTime() + ".h254"
                    TGLog.d(TAG, "[videoChatPreviewConfigure] VideoFrame onInitialFramePrepared ")

                }

                override fun onError(code: Int, message: String) {
                    ui(DeviceLiveActivityCaptureErrorTask(this@DeviceLiveActivity, code, message))
                }
            }
            captor.videoCaptor.videoCaptureListener = videoCaptureListener

            // AEC-capable devices get communication mode for capture and normal mode otherwise.
            val audioMode = if (deviceSupportAec) AudioMode.MODE_IN_COMMUNICATION else AudioMode.MODE_NORMAL
            TGLog.i(TAG, "[videoChatPreviewConfigure] audioMode = ${audioMode}")

            // Playback output is switched to communication mode too, so capture and playback use
            // the same audio mode when AEC is on.
            if (deviceSupportAec) {
                deviceMediaRender.audioOutputChannel = AudioMode.MODE_IN_COMMUNICATION
                TGLog.i(TAG, "[videoChatPreviewConfigure] SET RENDER AEC")
            }

            captor.audioCaptor.apply {
                mode = audioMode
                sampleRate = mSampleRate
                observeStatus {}
            }

            mediaCaptor = captor
        }
    }

    /**
     * Written by queryDeviceAbilities and read by creatMediaCaptor; it stays false unless the
     * Microphone ability mentions aec.
     */
    internal var deviceSupportAec = false

    private var mSampleRate = 8000

    /**
     * Without camera permission it asks for it (request code 100), shows a hint and returns, so
     * the user must tap again after granting. Otherwise it toggles on the captor's own
     * videoCapturing flag, showing the camera-switch button only while capturing.
     */
    private fun videoCaptureInternal() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            // 进行授权
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // requestPermissions exists on Activity only from API 23, hence the version check.
                requestPermissions(arrayOf("android.permission.CAMERA"), 100)
            }
            CustomToast.show(this, "赋予摄像头权限后重试")
            return
        }

        if (mediaCaptor?.videoCapturing == true) {
            stopVideoCapture()
            binding.videoChatCameraBtn.gone()
        } else {
            startVideoCapture()
            binding.videoChatCameraBtn.visible()
        }
    }

    /**
     * Updates the UI before starting; if the configuration or the captor is null, the views change
     * but nothing is captured.
     */
    private fun startVideoCapture() {
        binding.videoChat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_video_chat_on))
        binding.videoChatPreviewContainer.visible()
        binding.screenAbility.visible()
        binding.videoChatCover.visible()
        videoCaptureConfigure?.let { configure ->
            mediaCaptor?.let { captor ->
                captor.startCaptureVideo(configure)
            }
        }
    }

    /**
     * Stops only video capture, so talkback audio keeps running.
     */
    fun stopVideoCapture() {
        binding.videoChat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_video_chat_off))
        binding.videoChatPreviewContainer.gone()
        binding.screenAbility.gone()
        binding.videoChatCover.gone()

        mediaCaptor?.let { captor ->
            captor.stopCaptureVideo()
        }
    }

    @SuppressLint("SetTextI18n")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        binding = ActivityDeviceLiveBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        Utils.setDarkStatusBar(this, 0)

        // Throws if the device ID extra is missing; both launch helpers always supply it.
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        lanMode = intent.getBooleanExtra(PARAM_LAN_MODE, false)
        binding.debuggingAssistantBtn.onClicked {
            if (lanMode) {
                CustomToast.show(this, "本地直连模式下使用")
                DeviceInstructActivity.launchLanMode(this, deviceId, 0)
                return@onClicked
            }
            DeviceInstructActivity.launch(this, deviceId, 0)
        }

        // Only works while playing; it asks the source for a new key frame.
        binding.requireKeyFrame.onClicked {
            if (!deviceMediaRender.playing) {
                CustomToast.show(this, "当前未在播放！")
                return@onClicked
            }
            deviceLiveMediaSource.requireKeyFrame()
            CustomToast.show(this, "已发送请求")
        }

        // launch stores an empty string by default and launchLanMode stores no cover at all, so in
        // both cases the value is empty and Glide is skipped.
        val videoCover = if (intent.hasExtra(PARAM_VIDEO_COVER)) {
            intent.getStringExtra(PARAM_VIDEO_COVER)
        } else {
            ""
        }

        if (!TextUtils.isEmpty(videoCover)) {
            binding.cover.visible()
            Glide.with(this).load(videoCover).into(binding.cover)
        }

        // A long press on the name only shows a hint pointing to the diagnostic tool.
        binding.name.setOnLongClickListener {
            CustomToast.show(this@DeviceLiveActivity, "请用右边的\"诊断工具\"")
            true
        }

        DebuggingAssistant.attach(this, binding.assistTool, true, true, binding.opButtons).apply {
            deviceId = this@DeviceLiveActivity.deviceId
        }

        // Kept in a field so that onDestroy can unregister this exact instance.
        connectStatusObserver = Consumer {
            TGLog.i(TAG, "[connect-status] ${it.status}")
            ui(DeviceLiveActivityConnectStatusTask(it, this))
        }

        // The facade has to exist before the media source and the ping, both of which are built
        // from it below.
        deviceFacade = DeviceFacade(deviceId).apply {
            enableLanMode(lanMode)
            observeConnectStatus(connectStatusObserver)

            lanReqConsumer = Consumer {
                if (it.success) {
                    val lanReq = it.data
                    TGLog.i(TAG, "[lanReqConsumer] lanReq  $lanReq")
                    // Only a LANRTC answer starts the local socket service, using the IP the
                    // device reported.
                    if (lanReq != null && lanReq.mode == ConnectionMode.LANRTC) {
                        SocketIoManager.launchLocalServiceByIp(this@DeviceLiveActivity, lanReq.ip)
                    }
                }
            }
        }

        // "#.00" always prints two decimals but no leading zero, so 12.5 shows as "12.50" and 0.5
        // as ".50".
        deviceLiveMediaSource = DeviceLiveMediaSource(deviceFacade).apply {
            onFrameRate = Consumer {
                val frameRate = it.toDouble()
                val df = DecimalFormat("#.00")
                binding.frameRateLabel.text = "帧率 ${df.format(frameRate)}"
            }

            onBitrate = Consumer {
                val bitrate = it.toDouble()
                val df = DecimalFormat("#.00")
                binding.bitrateLabel.text = "比特率 ${df.format(bitrate)} kB/s"
            }

            onMessageCode = Consumer {
                TGLog.i(TAG, "[MessageCode] 错误 code = ${it.code},详细信息 description = ${it.description}")
            }
        }

        // The render is built from the media source, so that source must already exist; it starts
        // unmuted and draws into playerContainer.
        deviceMediaRender = DeviceMediaRender(this, deviceLiveMediaSource).apply {
            // A global flag in AudioRecorder can force communication-mode output even when the
            // device lacks AEC.
            if (AudioRecorder.FORCE_MODE_IN_COMMUNICATION) {
                TGLog.i(TAG, "[onCreate] FORCE_MODE_IN_COMMUNICATION")
                audioOutputChannel = AudioMode.MODE_IN_COMMUNICATION
            }
            mute(false)
            attach(binding.playerContainer, createCenterLayoutParams())

            // The first drawn frame sets rendered and hides the loading spinner shown further
            // down.
            observeFirstFrameRendered {
                TGLog.i(TAG, "[first-rendered] ")
                rendered = true
                binding.loading.gone()
            }

            // Video-chat controls are visible only between the render's start and completion.
            renderStatusObserver = object : DeviceMediaRender.RenderStatusObserver {
                override fun onStart() {
                    binding.videoChatControl.post { binding.videoChatControl.visible() }
                }

                override fun onComplete() {
                    binding.videoChatControl.post { binding.videoChatControl.gone() }
                }
            }

            // The timestamp row stays hidden until the first timestamp arrives and is then kept
            // visible.
            onTimestampUpdate = Consumer { timestamp ->
                binding.playTimestamp.post {
                    if (binding.playTimestampLayout.visibility != View.VISIBLE) {
                        binding.playTimestampLayout.visible()
                    }
                    binding.playTimestamp.text = "Device UTC Time: ${DateUtil.getStrToTime(timestamp)}"
                }
            }
        }

        deviceMediaRender.onVideoSizeChanged = Consumer {
            TGLog.i(TAG, "[onVideoSizeChanged] size = $it " + "视频分辨率: ${it.first} x ${it.second}")
        }

        // Updates the label at most once per second and drops values in between; for example,
        // updates at 0, 400 and 1200 ms show only the values from 0 and 1200 ms.
        deviceMediaRender.onVideoDelayUpdate = Consumer { it ->
            val delay = it.toDouble()
            if (System.currentTimeMillis() - lastDelayUpdate > 1000) {
                lastDelayUpdate = System.currentTimeMillis()
                binding.videoDelayLabel.post {
                    binding.videoDelayLabel.text = "视频缓冲长度: $delay 秒"
                }
            }
        }

        loading = BasicDialogLoading(this)

        // Pausing production and playback first keeps the stream out of the way of the ping; they
        // restart on the next onResume. devicePing is assigned below, before any click can reach
        // this lambda.
        binding.pingDevice.onClicked {
            deviceLiveMediaSource.enableProduce(false)
            deviceMediaRender.play(false)

            devicePing.startPinging()
        }

        // Only the start and the final result are shown; onPingEnd is ignored.
        devicePing = DevicePing(deviceFacade, object : PingCallback {
            override fun onPingStart() {
                ui(DeviceLiveActivityPingStartTask(this@DeviceLiveActivity))
            }

            override fun onPingEnd(result: String) {
            }

            override fun onPingComplete(result: String) {
                ui(DeviceLiveActivityPingCompleteTask(this@DeviceLiveActivity, result,))
            }
        })

        binding.recordingLayout.gone()

        // Recording duration and completion are both handed to ui tasks; the start event is
        // ignored.
        deviceMediaRender.screenRecord().recordStatusObserver = object : DeviceScreenRecord.RecordStatusObserver {
            override fun onStart() {

            }

            override fun onDurationUpdate(duration: Long) {
                ui(DeviceLiveActivityDurationTask(this@DeviceLiveActivity, duration))
            }

            override fun onComplete(success: Boolean, path: String) {
                ui(DeviceLiveActivityRecordCompleteTask(this@DeviceLiveActivity))
            }
        }
        // Stays visible until the first-frame callback hides it.
        binding.loading.visible()

        binding.run {
            audio.setImageDrawable(ContextCompat.getDrawable(this@DeviceLiveActivity, R.drawable.ic_baseline_volume_on_24))
            audio.onClicked { switchAudio() }
            screenShot.onClicked { screenshot() }
            screenRecord.onClicked { screenRecord() }
            talkBack.onClicked { talkback() }
            fullScreen.onClicked { switchFullScreen() }
            back.onClicked { finish() }
            // The connect button hides itself, then asks the facade to connect.
            connect.onClicked {
                binding.connect.gone()
                deviceFacade.connect()
            }
            localPlayback.onClicked { launchLocalPlayback() }
            cloudPlayback.onClicked { launchCloudPlayback() }
        }

        binding.resolutions.visible()
        binding.resolutions.onClicked { queryResolutions() }
        // The device time zone is only requested in cloud mode; a null or unparseable answer
        // leaves the phone's zone in place.
        if (!lanMode) {
            DeviceInfoQuery.requireTimezone(deviceId){resp ->
                resp.data?.format()?.let {
                    timeZone = it
                }
            }
        }
    }

    /**
     * Screenshots and recordings go into DCIM on shared storage as "TG-<millis>" files.
     */
    private var albumPath = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM

    /**
     * Needs both active playback and a connected device before asking the source for supported
     * resolutions; the answer is handed to a ui task.
     */
    private fun queryResolutions() {
        if (!deviceMediaRender.playing) {
            CustomToast.show(this, "当前未在播放！")
            return
        }
        if (!deviceFacade.connected()) {
            CustomToast.show(this, "设备未连接！")
            return
        }
        deviceLiveMediaSource.querySupportedResolutions {
            Log.i(TAG, "[queryResolutions] $it")
            ui(DeviceLiveActivityResolutionsTask(it, this))
        }
    }

    /**
     * The SD-card flag set by queryStorageConfigure gates this screen; after that, LAN mode
     * decides which playback launcher is used.
     */
    private fun launchLocalPlayback() {
        if (!hasSdCard) {
            CustomToast.show(this, "设备没有插入SD卡")
            return
        }

        if (lanMode) {
            CustomToast.show(this, "本地直连模式下使用SD卡录像功能")
            DevicePlaybackActivity.launchLanMode(this, deviceId)
            return
        }

        if (lanMode) {
            CustomToast.show(this, "本地直连模式下使用SD卡录像功能")
            DevicePlaybackActivity.launchLanMode(this, deviceId)
            return
        }

        DevicePlaybackActivity.launch(this, deviceId)
    }

    /**
     * Cloud playback is refused in LAN mode with a toast.
     */
    private fun launchCloudPlayback() {
        if (lanMode) {
            CustomToast.show(this, "本地直连模式下不可用")
            return
        }
        CloudPlaybackActivity.launch(this, deviceId)
    }

    /**
     * Paired with onPause: each time the activity comes to the front, production and playback
     * restart.
     */
    override fun onResume() {
        super.onResume()
        TGLog.i(TAG, "[onResume] ")
        deviceLiveMediaSource.enableProduce(true)
        deviceMediaRender.play(true)
    }

    /**
     * Stops the stream and all capture and resets the mic and video-chat icons. Errors are only
     * logged, so the pause still completes. audioCapturing keeps its value.
     */
    override fun onPause() {
        super.onPause()
        TGLog.i(TAG, "[onPause] ")
        
        try {
            deviceLiveMediaSource.enableProduce(false)
            deviceMediaRender.play(false)
            // 暂停所有资源
            mediaCaptor?.let { captor ->
                captor.stopCaptureVideo()
                captor.stopCaptureAudio()
            }
            binding.videoChatPreviewContainer.gone()
            binding.talkBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_mic_off_24))
            binding.videoChat.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_video_chat_off))
        } catch (e: Exception) {
            TGLog.e(TAG, "[onPause] Error pausing resources: ${e.message}")
        }
    }

    /**
     * Clears the pending tip, stops the ping and dismisses the dialog. It then saves any recording
     * still running and detaches the rate callbacks before cleanup. Disconnecting comes before
     * removing the status observer.
     */
    override fun onDestroy() {
        super.onDestroy()
        
        try {
            // 清理所有Handler引用
            recordingTipsHandler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            TGLog.e(TAG, "[onDestroy] Error clearing handlers: ${e.message}")
        }
        
        devicePing.stopPinging()
        loading?.dismiss()
        // A recording still running at teardown is saved to the album without any toast.
        if (deviceMediaRender.screenRecord().isStarted) {
            val file = File(albumPath, "TG-${System.currentTimeMillis()}.mp4")
            deviceMediaRender.screenRecord().finish(file.absolutePath) { }
        }
        // Clearing these callbacks first stops the source from writing to labels of a destroyed
        // activity.
        deviceLiveMediaSource.onBitrate = null
        deviceLiveMediaSource.onFrameRate = null
        deviceLiveMediaSource.cleanup()
        deviceFacade.disconnect()
        deviceFacade.unObserveConnectStatus(connectStatusObserver)
    }

    /**
     * Requires a connection, active playback and microphone permission, then toggles on the
     * captor's own audioCapturing flag. The local audioCapturing field remembers the choice for
     * camera switches. If mediaCaptor is null, only the icon and that field change.
     */
    private fun talkback() {
        if (!deviceFacade.connected()) {
            CustomToast.show(this, "等设备连接成功后，再使用对讲")
            return
        }
        if (!deviceMediaRender.playing) {
            CustomToast.show(this, "当前未在播放！")
            return
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            // 进行授权
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf("android.permission.RECORD_AUDIO"), 100)
            }
            CustomToast.show(this, "需要录音权限")
            return
        }

        if (mediaCaptor?.audioCapturing == true) {
            audioCapturing = false
            mediaCaptor?.stopCaptureAudio()
            binding.talkBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_mic_off_24))

        } else {
            audioCapturing = true
            mediaCaptor?.startCaptureAudio()
            binding.talkBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_mic_on_24))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun screenRecord() {
        // Clearing the delayed tip first means fast repeated taps leave at most one tip pending.
        recordingTipsHandler.removeCallbacksAndMessages(null)
        if (!deviceMediaRender.playing) {
            CustomToast.show(this, "当前未在播放！")
            return
        }
        // From API 33 the check uses the media read permissions; below that it uses legacy
        // write-storage permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED) {
                // 进行授权
                requestPermissions(arrayOf("android.permission.READ_MEDIA_IMAGES" , "android.permission.READ_MEDIA_VIDEO"), 100)
                CustomToast.show(this, "需要存储权限")
                return
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // 进行授权
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), 100)
                }
                CustomToast.show(this, "需要存储权限")
                return
            }
        }

        // A second tap finishes the recording into the album and shows a toast only if saving
        // succeeded.
        if (deviceMediaRender.screenRecord().isStarted) {
            val file = File(albumPath, "TG-${System.currentTimeMillis()}.mp4")
            deviceMediaRender.screenRecord().finish(file.absolutePath) {
                if (it) {
                    CustomToast.show(this, "录屏已保存到 ${file.absolutePath}")
                }
            }

            binding.screenRecord.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_video_record_normal))
        } else {
            ui {
                binding.recordingLayout.visible()
                binding.screenRecordingTimeTv.text = "录屏准备中..."
            }
            deviceMediaRender.screenRecord().apply {
                start()
            }
            // Requests a key frame right after the recording starts, so the recording does not
            // have to wait for the device's next one.
            deviceLiveMediaSource.requireKeyFrame()
            binding.screenRecord.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_video_record_on))
            // The hint about tapping again to stop appears 4 seconds after recording starts.
            recordingTipsHandler.postDelayed({ CustomToast.show(this, "提示：再次点击'录屏'按钮可结束录屏") }, 4000)
        }

        Log.i(TAG, "[RecordStatusObserver][onClicked] ")
    }

    /**
     * Toggles on the render's own muted state; muting goes through muteAudio so the icon and the
     * render stay in step.
     */
    private fun switchAudio() {
        if (deviceMediaRender.muted) {
            binding.audio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_volume_on_24))
            deviceMediaRender.mute(false)
        } else {
            muteAudio()
        }
    }

    fun muteAudio() {
        binding.audio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_volume_off_24))
        deviceMediaRender.mute(true)
    }

    /**
     * Saves the current frame as a JPEG in the album and broadcasts a media scan so gallery apps
     * list it; the toast appears only if the file was written. A null screenshot saves nothing.
     */
    private fun screenshot() {
        if (!deviceMediaRender.playing) {
            CustomToast.show(this, "当前未在播放！")
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED) {
                // 进行授权
                requestPermissions(arrayOf("android.permission.READ_MEDIA_IMAGES" , "android.permission.READ_MEDIA_VIDEO"), 100)
                CustomToast.show(this, "需要存储权限")
                return
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // 进行授权
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), 100)
                }
                CustomToast.show(this, "需要存储权限")
                return
            }
        }
        deviceMediaRender.screenshot()?.let {
            val file = File(albumPath, "TG-${System.currentTimeMillis()}.jpg")
            BitmapUtil.saveBitmapToFile(file, it, Bitmap.CompressFormat.JPEG)
            if (file.exists()) {
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val uri = Uri.fromFile(file)
                intent.data = uri
                sendBroadcast(intent)
                CustomToast.show(this, "截图已保存到 ${file.absolutePath}")
            }
        }

        // This instruction is sent on every tap that passes the checks, whether or not a
        // screenshot was taken; its reply is only printed.
        deviceFacade.instruct.create(0x9000).data(byteArrayOf(0x01, 0x02, 0x03, 0x04)).send {
            println("[screenshot ][onInstructionRet] $it")
        }
    }

    /**
     * Entering full screen hides the bars and buttons, forces landscape and shows a tip a second
     * later; leaving restores the views and an unspecified orientation. The resize is posted so it
     * runs after the new layout is applied.
     */
    private fun switchFullScreen() {
        if (this.isLandscape) {
            binding.bottomLayout.visibility = View.VISIBLE
            binding.topBar.visibility = View.VISIBLE
            binding.opButtons.visibility = View.VISIBLE
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            this.isLandscape = false
        } else {
            binding.bottomLayout.visibility = View.GONE
            binding.topBar.visibility = View.GONE
            binding.opButtons.visibility = View.GONE
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            this.isLandscape = true
            binding.playerContainer.postDelayed(
                {
                    CustomToast.show(this, "使用物理返回键退出全屏")

                }, 1000
            )
        }
        binding.playerContainer.post {
            deviceMediaRender.resize()
        }
    }

    /**
     * 按键事件监听
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back first leaves full screen and only finishes the activity from portrait; the key is
        // consumed in both cases.
        return if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (this.isLandscape) {
                switchFullScreen()
            } else {
                finish()
            }
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    companion object {

        private const val CUSTOMIZE_DEVICE = false
        private const val ROTATE_90_ON_CAPTURE = false
        /**
         * Instruction code used by queryStorageConfigure.
         */
        private const val INSTRUCTION_DEV_INFO_REQ = 0x330
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
        private const val PARAM_VIDEO_COVER = "PARAM_VIDEO_COVER"
        private const val PARAM_LAN_MODE = "PARAM_LAN_MODE"
        /**
         * Starts the activity in cloud mode with an optional cover URL, which defaults to an empty
         * string.
         */
        fun launch(context: Context, deviceId: String, videoCoverUrl: String = "") {
            context.startActivity(Intent(context, DeviceLiveActivity::class.java).run {
                putExtra(PARAM_DEVICE_ID, deviceId)
                putExtra(PARAM_VIDEO_COVER, videoCoverUrl)
            })
        }

        /**
         * Starts the activity in LAN mode; no cover extra is stored, so no cover image is loaded.
         */
        fun launchLanMode(context: Context, deviceId: String) {
            context.startActivity(Intent(context, DeviceLiveActivity::class.java).apply {
                putExtra(PARAM_DEVICE_ID, deviceId)
                putExtra(PARAM_LAN_MODE, true)
            })
        }
    }
}
