/*
 * Shows one cloud message for a device and can play its recording. The device and message ids come
 * from the launching intent. The device time zone is fetched first, then the message, which fills
 * the screen with image, category, text, time and device id. For video messages, a
 * CloudStorageMediaSource feeds a DeviceMediaRender attached to the player container. play()
 * points the source at the message and seeks to its start. The flags fastForwardEnabled, paused
 * and lastAudioIcon keep button icons in step with playback. onPause stops rendering and onResume
 * calls play() again, so returning to the screen replays from the message start.
 */
package com.brirolin.ai.iot.client.sample.message

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import androidx.core.util.Consumer
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityMessageDetailBinding
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.cloud.message.CloudMessage
import com.brirolin.core.cloud.message.Message
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.source.impl.Speed
import com.brirolin.core.media.source.impl.cloud.CloudStorageDownloader
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource
import com.brirolin.core.trouble.shooting.entry.DebuggingAssistant
import com.tg.appcommon.android.TGLog
import java.util.TimeZone

/**
 * Needs both id extras, which launch() supplies; several views and players are lateinit and become
 * usable only after onCreate has run.
 */
class MessageDetailActivity : AppCompatActivity() {

    /**
     * This is true while 4x playback is on. It is cleared through the toggle in
     * fastForward() or when playback completes.
     */
    private var fastForwardEnabled = false
    /**
     * True after the user pauses through pauseOrResume(); play() and the render's onComplete set
     * it back to false so the next tap pauses again.
     */
    private var paused = false
    /**
     * Cleared on every data source change and set on any successful fetch; the source's onComplete
     * reads it to tell whether every recording for the message was missing.
     */
    private var cloudStorageFileExits = false

    private lateinit var messageId: String
    private lateinit var deviceId: String

    /**
     * Starts as the phone's zone and stays so if the device reports none. The message query starts
     * only inside the time-zone callback, so refresh() formats with whatever zone is settled by
     * then.
     */
    var timeZone = TimeZone.getDefault()
    /**
     * Last string written to playTimestamp, kept so repeated updates that format to the same text
     * skip touching the view.
     */
    var lastTimeStamp = ""
    private var message: Message? = null
    lateinit var cloudStorageMediaSource: CloudStorageMediaSource
    private lateinit var deviceMediaRender: DeviceMediaRender
    private lateinit var cloudStorageDownloader: CloudStorageDownloader

    lateinit var binding: ActivityMessageDetailBinding

    /**
     * Icon to restore when 4x mode ends, since 4x greys out the audio button; controlAudio() and
     * play() keep it matching the mute state.
     */
    private var lastAudioIcon = R.drawable.ic_baseline_volume_on_24

    companion object {
        private const val TAG = "MessageDetailActivity_"
        private const val PARAM_MESSAGE_ID = "PARAM_MESSAGE_ID"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
        /**
         * Being true, refresh() starts playback at once for any message with video.
         */
        private const val AUTO_PLAY_AUDIO = true

        fun launch(context: Context, deviceId: String, messageId: String) {
            val intent = Intent(context, MessageDetailActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            intent.putExtra(PARAM_MESSAGE_ID, messageId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.app_background))
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The !! makes onCreate throw if the activity is started without these extras.
        messageId = intent.getStringExtra(PARAM_MESSAGE_ID)!!
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!

        binding = ActivityMessageDetailBinding.inflate(layoutInflater)

        setContentView(binding.root)
        supportActionBar?.hide()
        binding.root.paddingStatusBar()

        binding.top.getLeft_2().onClicked { _ ->
            finish()
        }

        binding.audio.onClicked {
            controlAudio()
        }

        binding.speed.onClicked {
            fastForward()
        }

        // Must run before the spinner listener and download button can fire, because both use
        // cloudStorageMediaSource.
        initMediaRender()

        // 将开发者工具添加到内容页面
        val debuggingAssistant = DebuggingAssistant.attach(this, binding.devTools, true)
        debuggingAssistant.deviceId = deviceId

        // 首先获取设备时区，再查询消息详情并刷新界面
        DeviceInfoQuery.requireTimezone(deviceId) { timeZone ->
            this.timeZone = timeZone.data?.format() ?: this.timeZone
            CloudMessage.queryMessageById(messageId) { resp ->
                if (resp.success) {
                    if (resp.data != null) {
                        // 消息详情
                        refresh(resp.data!!)
                    }
                } else {
                    Tips.show("请求消息失败： ${resp.code}, ${resp.message}")
                }
            }

        }
        // 初始化下载管理
        this.cloudStorageDownloader = CloudStorageDownloader(this, deviceId)

        // Values are seconds handed to setSeekReservedSecond; the tip says they take effect on the
        // next replay or download.
        val timeOptions = listOf("5", "10")
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, timeOptions)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerTime.adapter = adapter

        binding.spinnerTime.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes timeOptions directly, e.g. position 1 gives 10.
                val selectedTime = timeOptions[position].toInt()
                cloudStorageMediaSource.setSeekReservedSecond(selectedTime)
                Tips.show("已设置提前下载时长为：$selectedTime 秒，点击重播放或下载 mp4即可")
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }


        binding.btnDownload.onClicked {
            // Does nothing until refresh() has stored a message and it yields a data source.
            this.message?.toDataSource()?.let {
                cloudStorageDownloader.setDataSource(it)
                // Output size is fixed at 1920 high by 1080 wide.
                cloudStorageDownloader.height = 1920
                cloudStorageDownloader.witdh = 1080
                // The observer only shows the loading view; hiding it and reporting the outcome
                // are left to the download callback below.
                cloudStorageDownloader.downloaderStatusObserver = object :
                    CloudStorageDownloader.DownloaderStatusObserver {
                    override fun onStart() {
                        binding.loading.visible()
                    }

                    override fun onComplete(channel: Int, success: Boolean, path: String) {
                    }

                    override fun onComplete(results: List<CloudStorageDownloader.DownloadResult>) {
                    }

                    override fun onError(code: Int, message: String) {
                    }
                }
                cloudStorageDownloader.download {
                    // Hides loading through ui before showing the result tip.
                    ui { binding.loading.gone() }
                    if (it.success) {
                        Tips.show("下载成功")
                    } else {
                        Tips.show("下载失败： ${it.code}, ${it.message}")
                    }
                }
            }
        }
    }

    /**
     * Toggles between 1x and 4x. Enabling 4x also disables the audio button and shows its disabled
     * icon. Disabling goes through resetSpeed(), which restores the icon saved in lastAudioIcon.
     */
    private fun fastForward() {
        if (fastForwardEnabled) {
            resetSpeed()
            Tips.show("已恢复正常速度")
        } else {
            this.cloudStorageMediaSource.setSpeed(Speed.x4)
            binding.speed.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.baseline_fast_forward_detail_enabled
                )
            )
            binding.audio.isEnabled = false
            binding.audio.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_baseline_volume_off_disable_24
                )
            )
            Tips.show("已启用4倍速")
        }

        // Flipped after the branch, so the branch above reads the state from before the tap.
        fastForwardEnabled = !fastForwardEnabled
    }

    /**
     * Shared by fastForward() and the render's onComplete. It restores normal speed and re-enables
     * the audio button without changing the renderer's mute state.
     */
    private fun resetSpeed() {
        this.cloudStorageMediaSource.setSpeed(Speed.x1)
        binding.speed.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.baseline_fast_forward_detail_disable
            )
        )
        binding.audio.isEnabled = true
        binding.audio.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                lastAudioIcon
            )
        )
    }

    private fun controlAudio() {
        // Reads muted from the renderer rather than a local flag, so it stays correct after play()
        // unmutes.
        if (!deviceMediaRender.muted) {
            deviceMediaRender.mute(true)
            binding.audio.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_baseline_volume_off_24
                )
            )
            lastAudioIcon = R.drawable.ic_baseline_volume_off_24
        } else {
            deviceMediaRender.mute(false)
            binding.audio.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_baseline_volume_on_24
                )
            )
            lastAudioIcon = R.drawable.ic_baseline_volume_on_24
        }
    }

    private var containsVideo = false

    private fun refresh(message: Message) {
        // The queries can finish after the screen has closed; Glide.with throws on a destroyed activity.
        if (isDestroyed) {
            return
        }
        // Stored so play() and the download button use the same message.
        this.message = message
        binding.cover.visible()
        // Each field is applied only when present; a null field leaves the layout's current
        // content.
        message.image?.let {
            Glide.with(this)
                .load(it)
                .error(R.drawable.light_gray_rounded_bg)
                .into(binding.cover)
        }

        message.event?.categoryName?.let {
            binding.msgCategoryName.text = it
        }


        message.event?.categoryLabel?.let {
            binding.msgCategoryLabel.text = it
        }

        message.event?.msg?.let {
            binding.msgDetail.text = it
        }

        message.startTime?.let {
            binding.msgTime.text = "${it.asTime(timeZone)}（设备所处时区）"
        }

        message.deviceId?.let {
            binding.msgDeviceId.text = "${it}"
        }

        // The == true check treats a null containsVideo as no video.
        if (message.containsVideo == true) {
            containsVideo = true
            binding.play.visible()
            // Replays go through play(), which restarts from the message start time.
            binding.play.onClicked {
                play()
            }
            binding.playStatus.visible()
            if (AUTO_PLAY_AUDIO) {
                play()
            }
        } else {
            // 不包含视频时隐藏播放按钮
            binding.play.gone()
        }
    }

    /**
     * Does nothing before a message arrives. It unmutes, clears paused, re-enables production,
     * shows loading and hides the play button. It then loads the message's data source and seeks
     * to its start.
     */
    private fun play() {
        message?.also { message ->
            deviceMediaRender.play(true)
            deviceMediaRender.mute(false)
            binding.audio.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_baseline_volume_on_24
                )
            )
            lastAudioIcon = R.drawable.ic_baseline_volume_on_24


            cloudStorageMediaSource.enableProduce(true)
            binding.loading.visible()
            binding.play.gone()

            paused = false

            // 消息播放
            cloudStorageMediaSource.setDataSource(message.toDataSource())
            // A missing start time seeks to 0.
            cloudStorageMediaSource.seek(message.startTime ?: 0L)
        }

    }

    private fun initMediaRender() {
        // The renderer created below reads from this source, so the source has to exist first.
        cloudStorageMediaSource = CloudStorageMediaSource(this, deviceId)
        cloudStorageMediaSource.obtainStatusObserver = object :
                CloudStorageMediaSource.ObtainStatusObserver {
                override fun onDataSourceChanged(dataSource: CloudStorageMediaSource.DataSource) {
                    // Resetting here makes onComplete judge only the current data source.
                    cloudStorageFileExits = false
                    Log.i(
                        TAG,
                        "[ObtainStatus-Observer][onDataSourceChanged] ${dataSource.startTime?.asTime(timeZone)} ----> ${dataSource.endTime?.asTime(timeZone)}"
                    )
                }

                override fun onStart(time: Long) {
                    Log.i(TAG, "[ObtainStatus-Observer][onStart] time = ${time.asTime(timeZone)}")
                }

                override fun onError(time: Long, code: Int, message: String) {
                    Log.i(
                        TAG,
                        "[ObtainStatus-Observer][onError] time = ${time.asTime(timeZone)}, code = $code, message = $message "
                    )
                    // Marks the gap in red with the time whose recording is missing; the next
                    // timestamp update turns the text white again.
                    binding.playTimestamp.text = "云录像丢失（${time.asTime(timeZone)}）"
                    binding.playTimestamp.setTextColor(Color.RED)
                }

                override fun onSuccess(time: Long) {
                    cloudStorageFileExits = true
                    Log.i(
                        TAG,
                        "[ObtainStatus-Observer][onSuccess] time = ${time.asTime(timeZone)}"
                    )
                    binding.loading.gone()
                }

                override fun onInitSuccess() {
                    Log.i(TAG, "[ObtainStatus-Observer][onInitSuccess] ")
                }

                override fun onComplete() {
                    Log.i(TAG, "[ObtainStatus-Observer][onComplete] ")
                    // Only when no fetch succeeded for this data source does a dialog appear;
                    // confirming it closes the activity.
                    if (!cloudStorageFileExits) {
                        val basicDialogRequest = BasicDialogRequest(this@MessageDetailActivity)
                        basicDialogRequest.setMessage("对应的云录像全部丢失了，或者设备没有完成上传")
                        basicDialogRequest.setPositiveText("知道了")
                        basicDialogRequest.setPositiveOnClicked {
                            finish()
                            basicDialogRequest.dismiss()
                        }
                        basicDialogRequest.show()
                    }
                }
            }

        // The renderer pulls from cloudStorageMediaSource and fills playerContainer through the
        // centered MATCH_PARENT params.
        deviceMediaRender = DeviceMediaRender(this, cloudStorageMediaSource).apply {

            mute(false)
            // Only frames from camera index 0 are rendered.
            videoFrameFilter = DeviceMediaRender.MediaFrameFilterByCameraIndex(0)
            attach(binding.playerContainer, createCenterLayoutParams())
            // The cover image stays up until real video is drawn, then it and the loading view are
            // hidden.
            observeFirstFrameRendered {
                binding.loading.gone()
                binding.cover.gone()
                binding.playStatus.visible()
            }
            renderStatusObserver = object : DeviceMediaRender.RenderStatusObserver {
                override fun onStart() {
                }

                // When playback ends it shows the play button again and returns to 1x. Clearing
                // fastForwardEnabled means the next speed tap enables 4x.
                override fun onComplete() {
                    Tips.show("播放完成")
                    paused = false
                    binding.play.visible()
                    resetSpeed()
                    fastForwardEnabled = false
                }
            }
        }
        binding.pauseResume.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.baseline_pause_circle_filled_24
            )
        )
        binding.pauseResume.onClicked {
            pauseOrResume()
        }
        // Each renderer timestamp is formatted in timeZone on the UI thread and written only when
        // the text changes. Setting white undoes the red set by the source's onError.
        deviceMediaRender.onTimestampUpdate = Consumer {
            ui {
                // 转换为本地时间
                val timestamp = DateUtil.getStrToTime(it, timeZone)

                if (lastTimeStamp == timestamp) {
                    return@ui
                }
                lastTimeStamp = timestamp
                TGLog.i(TAG, "[onTimestampUpdate] $timestamp")
                binding.playTimestamp.text = timestamp
                binding.playTimestamp.setTextColor(Color.WHITE)
            }
        }
    }

    /**
     * The icon shows the action now available: the pause icon while playing, the play icon while
     * paused. The source and renderer are paused or resumed together.
     */
    private fun pauseOrResume() {
        if (paused) {
            binding.pauseResume.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.baseline_pause_circle_filled_24
                )
            )
            cloudStorageMediaSource.resume()
            deviceMediaRender.resume()
        } else {
            binding.pauseResume.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.baseline_play_circle_filled_24
                )
            )
            cloudStorageMediaSource.pause()
            deviceMediaRender.pause()
        }
        paused = !paused
    }

    /**
     * On the first resume no message has loaded yet and containsVideo is false, so that first
     * playback comes from refresh() instead.
     */
    override fun onResume() {
        super.onResume()
        if (containsVideo) {
            play()
        }
    }

    /**
     * Resets and stops the renderer and stops the source producing. The pause icon is set back
     * because play() restarts playback on resume, and play() also clears paused.
     */
    override fun onPause() {
        super.onPause()
        if (containsVideo) {
            deviceMediaRender.reset()
            deviceMediaRender.play(false)
            cloudStorageMediaSource.enableProduce(false)
            binding.pauseResume.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.baseline_pause_circle_filled_24
                )
            )
        }
    }

    private fun createCenterLayoutParams(): FrameLayout.LayoutParams {
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        return layoutParams
    }
}
