/*
 * Shows live video from one device in three or four panes that all read from a single shared live
 * media source. onCreate builds the DeviceFacade, then one SharedChannelDeviceLiveMediaSource for
 * camera indexes 0 to 2, plus 3 when channelNumber is at least 4. It then builds four
 * DeviceMediaRender views, each filtered to one camera index. Connection status, first-frame
 * rendering, pinging, lifecycle callbacks and the audio button each turn production on the shared
 * source and rendering on the renders on or off. Tapping a pane adds it to or removes it from the
 * recording list, and the record button toggles recording on each listed render.
 */
package com.brirolin.ai.iot.client.sample.play.multi

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.lifecycle.Lifecycle
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityDeviceLiveThreeChannelBinding
import com.brirolin.ai.iot.client.sample.settings.DeviceInstructActivity
import com.brirolin.ai.iot.client.sample.utils.SP
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.source.impl.live.LiveResolutions
import com.brirolin.core.media.source.impl.live.SharedChannelDeviceLiveMediaSource
import com.brirolin.core.trouble.shooting.entry.DebuggingAssistant
import com.brirolin.core.universal.instructions.DevicePing
import com.brirolin.core.universal.instructions.PingCallback
import com.tg.appcommon.android.TGLog
import com.tg.data.media.AvSyncController
import java.io.File

/**
 * Expects PARAM_DEVICE_ID in its intent, because onCreate reads it with a non-null assertion, so
 * it should be started through launch in the companion object.
 */
class SharedChannelDeviceLiveActivity : AppCompatActivity() {

    lateinit var binding: ActivityDeviceLiveThreeChannelBinding

    lateinit var deviceId: String
    /**
     * Render 0 is the only render whose audio is toggled by switchAudio and the only one whose
     * first frame hides the loading view.
     */
    lateinit var deviceMediaRender_0: DeviceMediaRender
    lateinit var deviceMediaRender_1: DeviceMediaRender
    lateinit var deviceMediaRender_2: DeviceMediaRender
    lateinit var deviceMediaRender_3: DeviceMediaRender
    /**
     * Created in configureVideoChannel_0 and read by every render, so it must be set before the
     * other three renders are built.
     */
    lateinit var deviceLiveMediaSource: SharedChannelDeviceLiveMediaSource
    var loading: BasicDialogLoading? = null
    private lateinit var connectStatusObserver: Consumer<ConnectStatus>
    private lateinit var deviceFacade: DeviceFacade
    private lateinit var devicePing: DevicePing
    /**
     * Set once render 0 draws its first frame. The status observer hides the loading view on
     * SUCCESS only after this is true.
     */
    var rendered = false
    /**
     * The DCIM folder under external storage. Every finished recording is written here as
     * TG-<current millis>.mp4.
     */
    private val albumPath = Environment.getExternalStorageDirectory()
        .toString() + File.separator + Environment.DIRECTORY_DCIM
    /**
     * Starts at 3 and is replaced by the intent extra. A value of 4 or more adds camera index 3 to
     * the source and makes the fourth pane visible.
     */
    private var channelNumber = 3
    /**
     * Filled by tapping panes. Each tap toggles membership, so a render appears here at most once.
     */
    private val screenRecordMediaRenders: ArrayList<DeviceMediaRender> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDeviceLiveThreeChannelBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.hide()
        Utils.setDarkStatusBar(this, 0)

        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        channelNumber = intent.getIntExtra(PARAM_CHANNEL_NUMBER, 3)

        binding.setting.onClicked {
            DeviceInstructActivity.launch(this, deviceId, channelNumber)
        }
        binding.requireKeyFrame.onClicked {
            // The key-frame request goes to the shared source, so one request covers every camera
            // in its index set. The check here looks only at renders 1 and 2.
            if (deviceMediaRender_1.playing && deviceMediaRender_2.playing) {
                deviceLiveMediaSource.requireKeyFrame()
                Tips.show("已发送请求")
            } else {
                Tips.show("当前未在播放！")
            }

        }

        val debuggingAssistant = DebuggingAssistant.attach(this, binding.assistTool, true, true, binding.opButtons)
        debuggingAssistant.deviceId = deviceId

        // Runs on the UI thread through ui. DISCONNECTED_BY_DEVICE closes the page after 3000 ms.
        // FAILED hides the loading view and shows the connect button as a retry. Any other
        // non-success status shows the loading view. On SUCCESS the loading view is hidden only if
        // a frame was already rendered; otherwise the first-frame callback hides it later.
        connectStatusObserver = Consumer { status ->
            TGLog.i(TAG, "[connect-status] ${status.status}")
            ui {
                if (status.status != Status.SUCCESS) {
                    if (status.status == Status.DISCONNECTED_BY_DEVICE) {
                        Tips.show("设备侧主动断开了连接，将在3秒后自动关闭页面")
                        binding.loading.postDelayed({
                            finish()
                        }, 3000L)
                    } else if (status.status == Status.FAILED) {
                        binding.loading.gone()
                        binding.connect.visible()
                        binding.connect.text = "重试"
                        Tips.show("连接失败：${status}")
                    } else {
                        binding.loading.visible()
                    }
                } else if (rendered) {
                    binding.loading.gone()
                }
            }
        }

        // Must be created before configureVideoChannel_0, which passes it to the media source. The
        // observer added here is removed in onDestroy.
        deviceFacade = DeviceFacade(deviceId).apply {
            observeConnectStatus(connectStatusObserver)
        }

        // The order matters: channel 0 creates deviceLiveMediaSource, and channels 1 to 3 build
        // their renders on it.
        configureVideoChannel_0()
        configureVideoChannel_1()
        configureVideoChannel_2()
        configureVideoChannel_3()

        // Must exist before any ping callback runs, because both ping callbacks use this dialog.
        loading = BasicDialogLoading(this)

        // This handler refers to devicePing, which is assigned just below. That works because a
        // click can only happen after onCreate returns.
        binding.pingDevice.onClicked {
            devicePing.startPinging()
        }
        // onPingStart stops video production and every render's audio and video so the ping can
        // run alone. onPingComplete turns only video back on. Audio production and the audio icon
        // are left as they were.
        devicePing = DevicePing(deviceFacade, object : PingCallback {
            override fun onPingStart() {
                ui {
                    deviceLiveMediaSource.enableVideoProduce(false)
                    deviceMediaRender_0.enableAudioRender(false)
                    deviceMediaRender_0.enableVideoRender(false)
                    deviceMediaRender_1.enableAudioRender(false)
                    deviceMediaRender_1.enableVideoRender(false)
                    deviceMediaRender_2.enableAudioRender(false)
                    deviceMediaRender_2.enableVideoRender(false)
                    deviceMediaRender_3.enableAudioRender(false)
                    deviceMediaRender_3.enableVideoRender(false)
                    loading?.dismiss()
                    loading?.setMessage("已经暂停音视频传输，\n稍等片刻...")
                    loading?.show()
                }
            }

            override fun onPingEnd(result: String) {

            }

            override fun onPingComplete(result: String) {
                ui {
                    // Skips the dialog once the activity is finishing or destroyed, since showing
                    // a dialog on a dead window throws.
                    if (!isFinishing && !isDestroyed) {
                        // A paused page is left paused; onResume turns video back on.
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            deviceLiveMediaSource.enableVideoProduce(true)
                            deviceMediaRender_0.enableVideoRender(true)
                            deviceMediaRender_1.enableVideoRender(true)
                            deviceMediaRender_2.enableVideoRender(true)
                            deviceMediaRender_3.enableVideoRender(true)
                        }
                        loading?.dismiss()
                        AlertDialog.Builder(this@SharedChannelDeviceLiveActivity)
                            .setTitle("客户端到设备端的 RTT 分析")
                            .setMessage(result)
                            .setPositiveButton("知道了") { dialog, _ -> dialog.dismiss() }
                            .show()
                    }
                }
            }
        })

        // Stays visible until render 0's first frame or a SUCCESS status that arrives after
        // rendering.
        binding.loading.visible()
        // The icon starts as muted, matching render 0 being created with mute(true).
        binding.audio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_volume_off_24))
        binding.audio.onClicked {
            switchAudio()
        }

        binding.back.onClicked {
            finish()
        }

        // Hides itself before reconnecting. The outcome comes back through connectStatusObserver,
        // which shows the button again only on FAILED.
        binding.connect.onClicked {
            binding.connect.gone()
            deviceFacade.connect()
        }

        binding.resolutions.visible()
        binding.resolutions.onClicked {
            queryResolutions()
        }
        binding.card.onClicked {
            ThreeChannelDevicePlaybackActivity.launch(it.context, deviceId)
        }
        binding.cloud.onClicked {
            MultiChannelCloudPlaybackActivity.launch(it.context, deviceId, channelNumber)
        }
        binding.screenRecord.onClicked {
            // Needs at least one pane selected. Each selected render is toggled on its own, so a
            // render already recording is stopped while a newly added one is started in the same
            // tap.
            if (screenRecordMediaRenders.size == 0) {
                Tips.show("请先点击需要录像的画面，再点击录像按钮,支持多路同时录像")
                return@onClicked
            }

            for (item in screenRecordMediaRenders) {
                screenRecord(item)
            }
        }
    }

    private fun configureVideoChannel_0(){
        // The index set decides which cameras the shared source carries. For example,
        // channelNumber 3 gives {0, 1, 2} and channelNumber 4 gives {0, 1, 2, 3}.
        deviceLiveMediaSource = SharedChannelDeviceLiveMediaSource(deviceFacade).also { params ->
            params.cameraIndexSet.add(0)
            params.cameraIndexSet.add(1)
            params.cameraIndexSet.add(2)
            if (channelNumber >= 4) {
                params.cameraIndexSet.add(3)
            }
        }
        // Reads the resolution saved per device by queryResolutions. Only values above 0 are
        // applied; otherwise the source keeps its own default.
        val mode = SP.getInt(this, "quality_mode_" + deviceId)
        if (mode > 0) {
            deviceLiveMediaSource.switchVideoResolution(mode)
        }
        deviceMediaRender_0 = DeviceMediaRender(this, deviceLiveMediaSource).also { newRender ->
            newRender.videoFrameFilter = DeviceMediaRender.MediaFrameFilterByCameraIndex(0)
            // Fills its container and is centered, through createCenterLayoutParams.
            newRender.attach(binding.playerContainer0,createCenterLayoutParams())
            // Only render 0 registers this callback, so the first frame from camera 0 is what
            // clears the loading view.
            newRender.observeFirstFrameRendered {
                TGLog.i(TAG, "[first-rendered] ")
                rendered = true
                binding.loading.gone()
            }
            // All four renders share one AvSyncController instance.
            newRender.setAvSyncController(avSyncController)
            newRender.mute(true)
        }

        // The first tap on a pane selects it for recording, and a second tap removes it again.
        binding.playerContainer0.onClicked {
            if (!screenRecordMediaRenders.contains(deviceMediaRender_0)){
                screenRecordMediaRenders.add(deviceMediaRender_0)
                Tips.show("添加录像序号为 0")
            }else{
                screenRecordMediaRenders.remove(deviceMediaRender_0)
                Tips.show("移除录像序号为 0")
            }

        }
    }

    private fun configureVideoChannel_1(){
        deviceMediaRender_1 = DeviceMediaRender(this, deviceLiveMediaSource).also { newRender ->
            newRender.videoFrameFilter = DeviceMediaRender.MediaFrameFilterByCameraIndex(1)
            newRender.attach(binding.playerContainer1, createCenterLayoutParams())
            newRender.setAvSyncController(avSyncController)
            // Audio is disabled on renders 1 to 3, so sound can only come through render 0.
            newRender.enableAudio(false)
        }
        binding.playerContainer1.onClicked {
            if (!screenRecordMediaRenders.contains(deviceMediaRender_1)){
                screenRecordMediaRenders.add(deviceMediaRender_1)
                Tips.show("添加录像序号为 1")
            }else{
                screenRecordMediaRenders.remove(deviceMediaRender_1)
                Tips.show("移除录像序号为 1")
            }
        }
    }

    private fun configureVideoChannel_2(){
        deviceMediaRender_2 = DeviceMediaRender(this, deviceLiveMediaSource).also { newRender ->
            newRender.videoFrameFilter = DeviceMediaRender.MediaFrameFilterByCameraIndex(2)
            newRender.attach(binding.playerContainer2, createCenterLayoutParams())
            newRender.setAvSyncController(avSyncController)
            newRender.enableAudio(false)
        }

        binding.playerContainer2.onClicked {
            if (!screenRecordMediaRenders.contains(deviceMediaRender_2)){
                screenRecordMediaRenders.add(deviceMediaRender_2)
                Tips.show("添加录像序号为 2")
            }else{
                screenRecordMediaRenders.remove(deviceMediaRender_2)
                Tips.show("移除录像序号为 2")
            }
        }
    }

    private fun configureVideoChannel_3(){
        // The fourth pane is shown only for four or more channels. Its render is still always
        // created, because onResume, onPause and onDestroy touch all four lateinit renders.
        if (channelNumber >= 4) {
            binding.playerContainer3.visible()
        }
        deviceMediaRender_3 = DeviceMediaRender(this, deviceLiveMediaSource).also { newRender ->
            newRender.videoFrameFilter = DeviceMediaRender.MediaFrameFilterByCameraIndex(3)
            newRender.attach(binding.playerContainer3, createCenterLayoutParams())
            newRender.setAvSyncController(avSyncController)
            newRender.enableAudio(false)
        }
        binding.playerContainer3.onClicked {
            if (!screenRecordMediaRenders.contains(deviceMediaRender_3)){
                screenRecordMediaRenders.add(deviceMediaRender_3)
                Tips.show("添加录像序号为 3")
            }else{
                screenRecordMediaRenders.remove(deviceMediaRender_3)
                Tips.show("移除录像序号为 3")
            }
        }
    }

    @SuppressLint("LongLogTag")
    private fun queryResolutions() {
        // Shows a tip and returns without querying when the facade reports it is not connected.
        if (!deviceFacade.connected()) {
            Tips.show("设备未连接！")
            return
        }
        deviceLiveMediaSource.querySupportedResolutions {resp ->
            Log.i(TAG, "[queryResolutions] $resp")
            ui {
                if (resp.success) {
                    // Assumes a successful response always carries data; a null list here would
                    // throw.
                    val items: List<LiveResolutions> = resp.data!!
                    val current = deviceLiveMediaSource.currentVideoResolution()

                    // 查找当前码流所在位置
                    var selectedIndex = 0
                    items.forEachIndexed { index, item ->
                        if (item.value == current) {
                            selectedIndex = index
                        }
                    }

                    // 修改列表项字符串
                    val itemStrings = Array(items.size) { index ->
                        if (index == selectedIndex) {
                            "${items[index].label} [当前]"
                        } else {
                            items[index].label
                        }
                    }

                    // 创建 AlertDialog
                    AlertDialog.Builder(this)
                        .setTitle("选择视频码流")
                        .setItems(itemStrings) { _, which ->
                            Tips.show("切换至 ${items[which].label} ...\n下次进入页面将继续使用该清晰度")
                            // Saved under the same per-device key that configureVideoChannel_0
                            // reads on the next launch.
                            SP.saveInt(this, "quality_mode_" + deviceId, items[which].value)
                            // Applies the chosen value to every camera in the index set, one call
                            // per index, using the two-argument form.
                            for (item in deviceLiveMediaSource.cameraIndexSet){
                                deviceLiveMediaSource.switchVideoResolution(item, items[which].value)
                            }
                        }
                        .create()
                        .show()
                } else {
                    Tips.show("查询码流设置失败 ${resp.message}")
                }
            }
        }
    }

    /**
     * Turns video back on after onPause or a finished ping. Audio stays off until the user presses
     * the audio button.
     */
    override fun onResume() {
        super.onResume()

        TGLog.i(TAG, "[onResume] ")
        deviceLiveMediaSource.enableVideoProduce(true)
        deviceMediaRender_0.enableVideoRender(true)
        deviceMediaRender_1.enableVideoRender(true)
        deviceMediaRender_2.enableVideoRender(true)
        deviceMediaRender_3.enableVideoRender(true)
    }

    /**
     * Stops audio and video on the source and on every render, and resets the audio icon to muted.
     * Any exception is only logged, so the pause always completes.
     */
    override fun onPause() {
        super.onPause()
        TGLog.i(TAG, "[onPause] ")
        try {
            deviceLiveMediaSource.enableVideoProduce(false)
            deviceLiveMediaSource.enableAudioProduce(false)

            deviceMediaRender_0.enableAudioRender(false)
            deviceMediaRender_0.enableVideoRender(false)

            deviceMediaRender_1.enableAudioRender(false)
            deviceMediaRender_1.enableVideoRender(false)

            deviceMediaRender_2.enableAudioRender(false)
            deviceMediaRender_2.enableVideoRender(false)

            deviceMediaRender_3.enableAudioRender(false)
            deviceMediaRender_3.enableVideoRender(false)

            binding.audio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_volume_off_24))
        } catch (e: Exception) {
            TGLog.e(TAG, "[onPause] Error pausing resources: ${e.message}")
        }
    }

    /**
     * Stops pinging and closes the loading dialog, then finishes any recording still running. Each
     * render gets a new timestamped file and an empty completion callback. After that it cleans up
     * the source and removes the status observer.
     */
    override fun onDestroy() {
        super.onDestroy()
        devicePing.stopPinging()
        loading?.dismiss()
        for (render in listOf(deviceMediaRender_0, deviceMediaRender_1, deviceMediaRender_2, deviceMediaRender_3)) {
            if (render.screenRecord().isStarted) {
                val file = File(albumPath, "TG-" + System.currentTimeMillis() + ".mp4")
                render.screenRecord().finish(file.absolutePath) { }
            }
        }
        deviceLiveMediaSource.cleanup()
        deviceFacade.unObserveConnectStatus(connectStatusObserver)
    }

    /**
     * Builds fresh params for each render so that no two attaches share one params object.
     */
    private fun createCenterLayoutParams(): FrameLayout.LayoutParams {
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER
        return params
    }

    /**
     * Property initializers run when the activity is constructed, before onCreate, so this is
     * ready when the configure methods use it.
     */
    private val avSyncController = AvSyncController()

    /**
     * The source's audio-production state decides the direction. Both the source and render 0 are
     * switched together, and the icon follows.
     */
    private fun switchAudio() {
        if (deviceLiveMediaSource.isAudioProduceEnabled()) {
            binding.audio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_volume_off_24))
            deviceLiveMediaSource.enableAudioProduce(false)
            deviceMediaRender_0.enableAudioRender(false)
        } else {
            binding.audio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_volume_on_24))
            deviceLiveMediaSource.enableAudioProduce(true)
            deviceMediaRender_0.enableAudioRender(true)
        }
    }

    @SuppressLint("LongLogTag")
    private fun screenRecord(deviceMediaRender: DeviceMediaRender) {
        // Recording needs frames, so a render that is not playing is skipped with a tip.
        if (!deviceMediaRender.playing){
            Tips.show("当前未在播放！")
            return
        }

        // On API 33 and up, media read permission is checked. Below that, write access to external
        // storage is checked. In both cases the request is asynchronous, so this call returns and
        // the user must tap record again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+（API 33+）
            val hasPermission = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED
            if (!hasPermission){
                val PERMISSIONS = arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
                )
                // 权限未授予，主动请求
                requestPermissions(PERMISSIONS, 100)// 异步方法
                Tips.show("需要存储权限")
                return
            }
        } else {
            // Android 12 及以下
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {

                // requestPermissions exists only from API 23, so on older versions only the tip is
                // shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val PERMISSIONS = arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    requestPermissions(PERMISSIONS, 100)// 异步方法
                }

                Tips.show("需要存储权限")
                return
            }
        }
        // Toggles recording: a started recording is finished into a new timestamped file,
        // otherwise recording starts. The saved-path tip appears only when finishing succeeds.
        if (deviceMediaRender.screenRecord().isStarted) {
            // 结束录屏
            val file = File(albumPath, "TG-" + System.currentTimeMillis() + ".mp4")
            deviceMediaRender.screenRecord().finish(file.absolutePath) { success ->
                if (success) {
                    Tips.show("录屏已保存到 ${file.absolutePath}")
                }
            }
            // The record button has one icon shared by all panes, so it shows the state of the
            // last render toggled.
            binding.screenRecord.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_video_record_normal))
        } else {
            // 开始录屏
            deviceMediaRender.screenRecord().start()
            binding.screenRecord.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_video_record_on))
            Tips.show("开始录屏，再次点击结束录屏")
        }
        Log.i(TAG, "[RecordStatusObserver][onClicked] ")
    }


    companion object {
        private const val TAG = "SharedChannelDeviceLiveActivity_"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
        private const val PARAM_CHANNEL_NUMBER = "PARAM_CHANNEL_NUMBER"


        /**
         * The only way the code supplies both extras that onCreate reads.
         */
        fun launch(context: Context, deviceId: String, channelNumber: Int) {
            Intent(context, SharedChannelDeviceLiveActivity::class.java).also { intent ->
                intent.putExtra(PARAM_DEVICE_ID, deviceId)
                intent.putExtra(PARAM_CHANNEL_NUMBER, channelNumber)
                context.startActivity(intent)
            }
        }
    }
}
