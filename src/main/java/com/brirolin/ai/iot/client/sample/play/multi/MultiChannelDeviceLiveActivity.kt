/*
 * Shows two live video streams from one device on one screen. One DeviceFacade connection feeds
 * two ChannelDeviceLiveMediaSource instances. Each source drives its own DeviceMediaRender, and
 * both renders share one AvSyncController. onCreate registers the connection-status observer,
 * builds both channels, reapplies a saved resolution and wires the buttons and the ping tool.
 * onResume and onPause start and stop production and playback on both channels together, and
 * onDestroy releases the sources, the connection and the observer. A display-mode toggle switches
 * between one render per container and a single container that shows either render.
 */
package com.brirolin.ai.iot.client.sample.play.multi

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import androidx.lifecycle.Lifecycle
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityDeviceLiveMultiChannelBinding
import com.brirolin.ai.iot.client.sample.settings.DeviceInstructActivity
import com.brirolin.ai.iot.client.sample.utils.SP
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.source.impl.live.ChannelDeviceLiveMediaSource
import com.brirolin.core.media.source.impl.live.DeviceLiveMediaSource
import com.brirolin.core.trouble.shooting.entry.DebuggingAssistant
import com.brirolin.core.universal.instructions.BatteryStrategyInstruction
import com.brirolin.core.universal.instructions.DevicePing
import com.brirolin.core.universal.instructions.PingCallback
import com.brirolin.core.universal.instructions.Time
import com.tg.appcommon.android.TGLog
import com.tg.data.media.AvSyncController

class MultiChannelDeviceLiveActivity : AppCompatActivity() {

    /**
     * Shared by both media sources, the ping tool and the retry button. It must exist before
     * configureVideoChannel_1 and configureVideoChannel_2 run, because both pass it to their
     * sources.
     */
    private lateinit var deviceFacade: DeviceFacade
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private lateinit var connectStatusObserver: Consumer<ConnectStatus>
    private lateinit var devicePing: DevicePing

    lateinit var binding: ActivityDeviceLiveMultiChannelBinding
    lateinit var deviceId: String

    /**
     * These four channel fields are assigned in onCreate, so onResume, onPause and the click
     * handlers can use them without null checks.
     */
    lateinit var deviceLiveMediaSource_1: DeviceLiveMediaSource
    lateinit var deviceMediaRender_1: DeviceMediaRender
    lateinit var deviceLiveMediaSource_2: DeviceLiveMediaSource
    lateinit var deviceMediaRender_2: DeviceMediaRender

    /**
     * Set when either channel renders its first frame. The SUCCESS branch of the connection
     * observer hides the loading view only once this is true, so the loading view stays up until
     * video is actually on screen.
     */
    var rendered = false
    var loading: BasicDialogLoading? = null

    /**
     * One controller is passed to both renders so their playback is synchronised against the same
     * clock.
     */
    private val avSyncController = AvSyncController()

    companion object {
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
        private const val TAG = "MultiChannelDeviceLiveActivity_"

        // The device id travels as an extra. onCreate reads it with !!, so starting this activity
        // without it throws.
        fun launch(context: Context, deviceId: String) {
            context.startActivity(Intent(context, MultiChannelDeviceLiveActivity::class.java).apply {
                putExtra(PARAM_DEVICE_ID, deviceId)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeviceLiveMultiChannelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        Utils.setDarkStatusBar(this, Color.TRANSPARENT)

        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!

        binding.instruction.onClicked {
            DeviceInstructActivity.launch(this, deviceId, 2)
        }
        binding.requireKeyFrame.onClicked {
            // Key frames are requested from both sources only when both renders report playing.
            // Otherwise only a tip is shown.
            if (deviceMediaRender_1.playing && deviceMediaRender_2.playing) {
                deviceLiveMediaSource_1.requireKeyFrame()
                deviceLiveMediaSource_2.requireKeyFrame()
                Tips.show("已发送请求")
            } else {
                Tips.show("当前未在播放！")
            }
        }

        val debugHelper = DebuggingAssistant
            .attach(this, binding.assistTool, true, true, binding.opButtons)
        debugHelper.deviceId = deviceId

        // Status callbacks are moved to the UI thread with ui. SUCCESS hides the loading view only
        // after a first frame. DISCONNECTED_BY_DEVICE closes the page after 3000 ms. FAILED hides
        // loading and shows the connect button as a retry. Any other status shows the loading
        // view.
        connectStatusObserver = Consumer {
            TGLog.i(TAG, "[connect-status] ${it.status}")
            ui {
                when {
                    it.status == Status.SUCCESS -> {
                        if (rendered) {
                            binding.loading.gone()
                        }
                    }
                    it.status == Status.DISCONNECTED_BY_DEVICE -> {
                        Tips.show("设备侧主动断开了连接，将在3秒后自动关闭页面")
                        // The delayed finish is posted on the loading view, so the tip stays
                        // visible for the 3 seconds before the page closes.
                        binding.loading.postDelayed({
                            finish()
                        }, 3000L)
                    }
                    it.status == Status.FAILED -> {
                        binding.loading.gone()
                        binding.connect.visible()
                        binding.connect.text = "重试"
                        Tips.show("连接失败：$it")
                    }
                    else -> {
                        binding.loading.visible()
                    }
                }
            }
        }
        // The observer is registered before either channel is configured, so no status change is
        // missed while the sources are being set up.
        deviceFacade = DeviceFacade(deviceId).apply { observeConnectStatus(connectStatusObserver) }

        configureVideoChannel_1()
        configureVideoChannel_2()
        // Reads the resolution value stored per device by queryResolutions. Only values greater
        // than 0 are applied, to both channels; otherwise the sources keep their own default.
        val qualityMode = SP.getInt(this, "quality_mode_${deviceId}")
        if (qualityMode > 0) {
            deviceLiveMediaSource_1.switchVideoResolution(qualityMode)
            deviceLiveMediaSource_2.switchVideoResolution(qualityMode)
        }

        loading = BasicDialogLoading(this)

        // This lambda reads devicePing only when clicked, which is after onCreate has assigned it
        // below.
        binding.pingDevice.onClicked {
            devicePing.startPinging()
        }
        // onPingStart pauses both channels and shows the loading dialog. onPingEnd only logs.
        // onPingComplete restores playback and shows the result text in a dialog.
        devicePing = DevicePing(deviceFacade, object : PingCallback {
            override fun onPingStart() {
                ui {
                    // While pinging, both channels stop producing and rendering. onPingComplete
                    // turns them back on if the page is resumed, and so does onResume.
                    deviceLiveMediaSource_1.enableProduce(false)
                    deviceMediaRender_1.play(false)
                    deviceLiveMediaSource_2.enableProduce(false)
                    deviceMediaRender_2.play(false)
                    // Dismissing first lets the same dialog instance be shown again with the new
                    // message.
                    loading?.dismiss()
                    loading?.setMessage("已经暂停音视频传输\n稍等片刻...")
                    loading?.show()
                }
            }

            override fun onPingEnd(result: String) {
                TGLog.i(TAG, "[onPingEnd] result = $result")
            }

            override fun onPingComplete(result: String) {
                ui {
                    // Skips all UI work if the activity is finishing or destroyed, so no dialog is
                    // shown on a page that is going away.
                    if (!isFinishing && !isDestroyed) {
                        // Playback restarts here only if the page is resumed. If it is paused,
                        // onResume restarts both channels later.
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            deviceLiveMediaSource_1.enableProduce(true)
                            deviceMediaRender_1.play(true)
                            deviceLiveMediaSource_2.enableProduce(true)
                            deviceMediaRender_2.play(true)
                        }
                        loading?.dismiss()
                        AlertDialog.Builder(this@MultiChannelDeviceLiveActivity)
                            .setTitle("客户端到设备端的 RTT 分析")
                            .setMessage(result)
                            .setPositiveButton("知道了") { dialog, _ ->
                                dialog.dismiss()
                            }
                            .show()
                    }
                }
            }
        })

        // Shown at start-up; it is hidden by the first rendered frame or by a FAILED status.
        binding.loading.visible()

        binding.audio.onClicked { switchAudio() }
        binding.back.onClicked { finish() }
        // The button hides itself before reconnecting, and the FAILED branch of the observer shows
        // it again.
        binding.connect.onClicked {
            binding.connect.gone()
            deviceFacade.connect()
        }
        binding.resolutions.visible()
        binding.resolutions.onClicked { queryResolutions() }
        binding.card.onClicked { MultiChannelDevicePlaybackActivity.launch(it.context, deviceId) }
        binding.cloud.onClicked { MultiChannelCloudPlaybackActivity.launch(it.context, deviceId, 2) }
        binding.switchDisplayMode.onClicked {
            onDisplayModeSwitch()
        }
        binding.switchCameraIndex.onClicked {
            onSwitchCameraIndex()
        }
    }

    /**
     * Reads the current battery strategy, adds 2 to the hour of the first plan's to time in place
     * (for example 20 becomes 22), then sends the whole plan data back with update and logs the
     * response.
     */
    private fun getBatteryStrategyInstruction() {
        val batteryStrategy = BatteryStrategyInstruction(deviceFacade)
        batteryStrategy.current {
            val time: Time? = it.data?.plans?.get(0)?.to
            val hour: Byte? = it.data?.plans?.get(0)?.to?.hour
            time?.hour = hour?.plus(2)?.toByte()!!
            it.data?.let { plans ->
                batteryStrategy.update(plans) {
                    TGLog.i(TAG, "BatteryPowerStrategyInstruction_ $it")
                }
            }
        }
    }

    /**
     * Starts false because onCreate attaches the renders to separate containers, which is the
     * dual-picture layout.
     */
    private var singeDisplayMode = false
    /**
     * In single mode, 0 means render 1 fills playerContainer1 and 1 means render 2 does.
     */
    private var currentDisplayCameraIndex = 0
    /**
     * Both renders are detached first, so only one render occupies playerContainer1 after the
     * switch. The index then toggles between 0 and 1.
     */
    private fun onSwitchCameraIndex() {
        deviceMediaRender_1.detach()
        deviceMediaRender_2.detach()
        if (currentDisplayCameraIndex == 0) {
            switchToCamera1()
        } else {
            switchToCamera0()
        }
    }

    private fun switchToCamera0() {
        currentDisplayCameraIndex = 0
        deviceMediaRender_1.attach(binding.playerContainer1, createCenterLayoutParams())
        // The tip appears once the re-attached render draws a frame, confirming the switch took
        // effect.
        deviceMediaRender_1.observeFirstFrameRendered {
            Tips.show("切换成功，当前为画面1")
        }
    }

    private fun switchToCamera1() {
        currentDisplayCameraIndex = 1
        deviceMediaRender_2.attach(binding.playerContainer1, createCenterLayoutParams())
        deviceMediaRender_2.observeFirstFrameRendered {
            Tips.show("切换成功，当前为画面2")
        }
    }

    /**
     * The branch is chosen by the current mode and the flag is flipped at the end. Starting from
     * false, the first click goes to single mode with render 1 in container 1, and the next click
     * restores both containers.
     */
    private fun onDisplayModeSwitch() {
        deviceMediaRender_1.detach()
        deviceMediaRender_2.detach()
        if (singeDisplayMode) {
            // 切换为双画面
            Tips.show("已切换为双画面模式")
            binding.switchDisplayMode.text = "切换为单画面模式"
            binding.switchCameraIndex.gone()
            deviceMediaRender_1.attach(binding.playerContainer1, createCenterLayoutParams())
            deviceMediaRender_2.attach(binding.playerContainer2, createCenterLayoutParams())
            deviceMediaRender_2.observeFirstFrameRendered {  }
            deviceMediaRender_1.observeFirstFrameRendered {  }
        } else {
            // 切换为单画面
            Tips.show("已切换为单画面模式")
            binding.switchDisplayMode.text = "切换为双画面模式"
            binding.switchCameraIndex.visible()
            currentDisplayCameraIndex = 0
            switchToCamera0()
        }
        singeDisplayMode = !singeDisplayMode
    }

    /**
     * Channel 1 keeps the source's default channel settings, logs every audio frame and keeps
     * audio enabled. Its first frame marks the page as rendered.
     */
    private fun configureVideoChannel_1() {
        deviceLiveMediaSource_1 = ChannelDeviceLiveMediaSource(deviceFacade).apply {
            observeAudioFrame {
                TGLog.i(TAG, "[configureVideoChannel_1_aa] ")
            }
        }
        deviceMediaRender_1 = DeviceMediaRender(this, deviceLiveMediaSource_1).apply {
            attach(binding.playerContainer1, createCenterLayoutParams())
            observeFirstFrameRendered {
                TGLog.i(TAG, "[first-rendered] ")
                rendered = true
                binding.loading.gone()
            }
            setAvSyncController(this@MultiChannelDeviceLiveActivity.avSyncController)
        }
    }

    private fun configureVideoChannel_2() {
        deviceLiveMediaSource_2 = ChannelDeviceLiveMediaSource(deviceFacade).apply {
            // Channel 2 sets its own transport channel and camera index. Its audio is disabled
            // below, so sound comes only from channel 1.
            videoTransportChannel = 6
            cameraIndex = 1
        }
        deviceMediaRender_2 = DeviceMediaRender(this, deviceLiveMediaSource_2).apply {
            attach(binding.playerContainer2, createCenterLayoutParams())
            observeFirstFrameRendered {
                TGLog.i(TAG, "[first-rendered] ")
                rendered = true
                binding.loading.gone()
            }
            enableAudio(false)
            setAvSyncController(this@MultiChannelDeviceLiveActivity.avSyncController)
        }
    }

    /**
     * Resolutions are queried from channel 1 only, and the choice is applied to both channels. The
     * loop keeps the last index whose value matches the current resolution. For example, with
     * values [1, 2, 3] and current 2, item 1 gets the current marker; with no match, item 0 is
     * marked.
     */
    private fun queryResolutions() {
        deviceLiveMediaSource_1.querySupportedResolutions { response ->
            ui {
                if (response.success){
                    var defaultResoIndex = 0
                    response.data!!.also {
                        val currResolution = deviceLiveMediaSource_1.currentVideoResolution()
                        it.forEachIndexed { idx, reso ->
                            if (reso.value == currResolution) {
                                defaultResoIndex = idx
                            }
                        }
                        val items = Array(it.size) { index ->
                            if (index == defaultResoIndex) {
                                "${it[index].label} [当前]"
                            } else {
                                it[index].label
                            }
                        }
                        AlertDialog.Builder(this@MultiChannelDeviceLiveActivity).setTitle("选择视频码流")
                            .setItems(items, { dialog, which ->
                                Tips.show("切换至 ${it[which].label} ...\n设置已经保存，下次进入页面仍会生效")
                                // Saved under a per-device key so that onCreate reapplies the
                                // choice on the next visit.
                                SP.saveInt(this@MultiChannelDeviceLiveActivity, "quality_mode_${deviceId}", it[which].value)
                                deviceLiveMediaSource_1.switchVideoResolution(it[which].value)
                                deviceLiveMediaSource_2.switchVideoResolution(it[which].value)
                            }).create().show()
                    }
                } else {
                    // On failure only a tip with the response message is shown; the current
                    // resolution is untouched.
                    Tips.show("查询码流设置失败 ${response.message}")
                }
            }
        }
    }

    /**
     * Both channels are restarted together, the counterpart of onPause and of onPingStart.
     */
    override fun onResume() {
        super.onResume()
        // 调用即开始媒体展示，不调用则暂停媒体展示
        TGLog.i(TAG, "[onResume] ")
        deviceLiveMediaSource_1.enableProduce(true)
        deviceMediaRender_1.play(true)
        deviceLiveMediaSource_2.enableProduce(true)
        deviceMediaRender_2.play(true)
    }

    override fun onPause() {
        super.onPause()
        TGLog.i(TAG, "[onPause] ")
        // 调用即暂停媒体展示
        try {
            deviceLiveMediaSource_1.enableProduce(false)
            deviceMediaRender_1.play(false)
            deviceLiveMediaSource_2.enableProduce(false)
            deviceMediaRender_2.play(false)
        } catch (e: Exception) {
            TGLog.e(TAG, "[onPause] Error pausing resources: ${e.message}")
        }
    }

    /**
     * Teardown order: stop pinging, dismiss the dialog, clean up both sources while the connection
     * still exists, disconnect, then remove the status observer.
     */
    override fun onDestroy() {
        super.onDestroy()
        devicePing.stopPinging()
        loading?.dismiss()
        deviceLiveMediaSource_1.cleanup()
        deviceLiveMediaSource_2.cleanup()
        deviceFacade.disconnect()
        deviceFacade.unObserveConnectStatus(connectStatusObserver)
    }

    /**
     * A fresh params object is built for each attach, filling the container with the view centred.
     */
    private fun createCenterLayoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
        }
    }

    /**
     * Only render 1 is muted or unmuted, because render 2 has audio disabled. The icon is set to
     * match the new state before the mute call.
     */
    private fun switchAudio() {
        if (!deviceMediaRender_1.muted) {
            binding.audio.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_baseline_volume_off_24
                )
            )
            deviceMediaRender_1.mute(true)
        } else {
            binding.audio.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_baseline_volume_on_24
                )
            )
            deviceMediaRender_1.mute(false)
        }
    }
}
