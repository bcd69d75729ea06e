/*
 * Plays back recordings stored on one device, showing them in three video views at once. A
 * DeviceFacade built from the intent's device id reports connection status. On success it queries
 * the recording index for today, or for a date picked later, into a list whose rows seek the
 * shared DeviceStorageMediaSource. That single source feeds three DeviceMediaRender instances,
 * which differ only in the MediaFrameFilterByCameraIndex value (0, 1 or 2) and their container.
 * onCreate must build the facade first, then the source that takes it, then the renders that take
 * the source, and the lifecycle methods turn video and audio production on and off.
 */
package com.brirolin.ai.iot.client.sample.play.multi

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.util.Consumer
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityDevicePlaybackThreeChannelBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.source.impl.local.DeviceStorageMediaSource
import com.brirolin.core.media.source.impl.local.DeviceStoragePlayback
import com.brirolin.core.media.source.impl.local.DeviceStoragePlayback.Index
import com.tg.appcommon.android.TGLog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ThreeChannelDevicePlaybackActivity : AppCompatActivity() {
    private lateinit var deviceId: String
    private lateinit var binding: ActivityDevicePlaybackThreeChannelBinding
    private lateinit var deviceFacade: DeviceFacade
    private lateinit var deviceStorageMediaSource: DeviceStorageMediaSource
    private lateinit var deviceMediaRender_1: DeviceMediaRender
    private lateinit var deviceMediaRender_2: DeviceMediaRender
    private lateinit var deviceMediaRender_3: DeviceMediaRender

    /**
     * Any of the three renders sets this on its first frame. Connection success hides the loading
     * view only once it is true, so loading stays up until a picture exists.
     */
    var rendered = false
    /**
     * Set as soon as today's index query is posted, so a later SUCCESS status (for example after a
     * retry) does not query today's index again.
     */
    private var indexRequested = false
    private var isLandscape = false

    /**
     * Screen recordings are written here as TG-<current millis>.mp4, both when the user stops
     * recording and in onDestroy.
     */
    private var albumPath: String = "${Environment.getExternalStorageDirectory()}${File.separator}${Environment.DIRECTORY_DCIM}"

    private val playbackIndexList = ArrayList<Index>()

    lateinit var listAdapter: ListAdapter

    private var playbackCameraIndex = 1

    companion object {
        private const val TAG = "ThreeChannelDevicePlaybackActivity_"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
        /**
         * onCreate reads this extra with !!, so the activity has to be started with it, as this
         * helper does.
         */
        fun launch(context: Context, deviceId: String) {
            val intent =
                Intent(context, ThreeChannelDevicePlaybackActivity::class.java).apply {
                    putExtra(PARAM_DEVICE_ID, deviceId)
                }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflate = ActivityDevicePlaybackThreeChannelBinding.inflate(layoutInflater)
        binding = inflate
        setContentView(inflate.root)
        supportActionBar?.hide()
        Utils.setDarkStatusBar(this, 0)

        listAdapter = ListAdapter()
        inflate.list.layoutManager =
            LinearLayoutManager(
                this@ThreeChannelDevicePlaybackActivity,
                LinearLayoutManager.VERTICAL,
                false
            )

        inflate.list.adapter = listAdapter

        binding.name.text = "本地录像"

        // Read before configureConnection, which builds the facade from it.
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!

        // Order matters: configureMediaSource passes deviceFacade to the source, and each
        // configureVideoChannel_N passes deviceStorageMediaSource to its render, so both lateinit
        // fields must be set first.
        configureConnection()
        configureMediaSource()
        configureVideoChannel_1()
        configureVideoChannel_2()
        configureVideoChannel_3()

        // Stays visible until a first frame renders, or until the connection reports SUCCESS after
        // a frame or FAILED.
        binding.loading.visible()

        // Only the icon starts muted. switchAudio decides its next state from the media source's
        // isAudioProduceEnabled, not from this icon.
        binding.audio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_volume_off_24))

        binding.audio.onClicked {
            switchAudio()
        }

        binding.back.onClicked {
            finish()
        }

        // The retry button shown after a failure re-enables video production on the media source;
        // it does not call the facade itself.
        binding.connect.onClicked {
            deviceStorageMediaSource.enableVideoProduce(true)
        }

        binding.screenRecord.onClicked {
            screenRecord()
        }

        configureDate()
    }

    private fun configureVideoChannel_2() {
        // 创建 DeviceMediaRender
        val deviceMediaRender = DeviceMediaRender(this, deviceStorageMediaSource)
        // Container 2 gets filter index 1 but its click passes 2 to switchPlaybackCamera.
        // Container N always pairs filter N-1 with camera number N.
        deviceMediaRender.videoFrameFilter = DeviceMediaRender.MediaFrameFilterByCameraIndex(1)

        deviceMediaRender.attach(binding.playerContainer2, createCenterLayoutParams())

        deviceMediaRender.observeFirstFrameRendered {
            TGLog.i(TAG, "[first-rendered] ")
            rendered = true
            binding.connect.gone()
            binding.loading.gone()
        }

        // Channels 2 and 3 have audio off. Channel 1 is never given this call, and switchAudio
        // toggles audio rendering on channel 1 only.
        deviceMediaRender.enableAudio(false)

        this.deviceMediaRender_2 = deviceMediaRender

        binding.playerContainer2.onClicked {
            switchPlaybackCamera(2)
        }
    }

    private fun configureVideoChannel_3() {
        // 创建 DeviceMediaRender
        val deviceMediaRender = DeviceMediaRender(this, deviceStorageMediaSource)
        deviceMediaRender.videoFrameFilter = DeviceMediaRender.MediaFrameFilterByCameraIndex(2)

        deviceMediaRender.attach(binding.playerContainer3, createCenterLayoutParams())

        deviceMediaRender.observeFirstFrameRendered {
            TGLog.i(TAG, "[first-rendered] ")
            rendered = true
            binding.connect.gone()
            binding.loading.gone()
        }

        deviceMediaRender.enableAudio(false)
        this.deviceMediaRender_3 = deviceMediaRender

        binding.playerContainer3.onClicked {
            switchPlaybackCamera(3)
        }
    }

    private fun configureVideoChannel_1() {
        // 创建 DeviceMediaRender
        val deviceMediaRender = DeviceMediaRender(this, deviceStorageMediaSource)
        deviceMediaRender.videoFrameFilter = DeviceMediaRender.MediaFrameFilterByCameraIndex(0)

        deviceMediaRender.attach(binding.playerContainer1, createCenterLayoutParams())

        deviceMediaRender.observeFirstFrameRendered {
            TGLog.i(TAG, "[first-rendered] ")
            rendered = true
            binding.connect.gone()
            binding.loading.gone()
        }

        this.deviceMediaRender_1 = deviceMediaRender

        binding.playerContainer1.onClicked {
            switchPlaybackCamera(1)
        }

        // Only channel 1 drives the on-screen timestamp, posted to the view's thread.
        // switchPlaybackCamera parses this text back into millis, so the DateUtil format used here
        // must round-trip through get2MillisYMDHHMMSS.
        deviceMediaRender_1.onTimestampUpdate = Consumer {
            binding.playTimestamp.post { binding.playTimestamp.text = DateUtil.getStrToTime(it.toLong()) }
        }
    }

    /**
     * 切换录像回放的通道
     */
    private fun switchPlaybackCamera(cameraIndex: Int) {
        // The current index is read only for the tip. The new channel is sought to the moment now
        // shown on screen, so playback continues at the same time on the other camera.
        val originCameraIndex = deviceStorageMediaSource.cameraIndex
        Tips.show("回放从：$originCameraIndex" + " 切换到：$cameraIndex")
        val time = DateUtil.get2MillisYMDHHMMSS(binding.playTimestamp.text.toString())
        deviceStorageMediaSource.seekNewChannel(time, cameraIndex)
    }

    private fun configureMediaSource() {
        // 创建 DeviceStorageMediaSource
        val deviceStorageMediaSource = DeviceStorageMediaSource(deviceFacade)
        // Starts at 1, the same numbering the container clicks pass to seekNewChannel (1 to 3),
        // while the render filters use 0 to 2.
        deviceStorageMediaSource.cameraIndex = 1
        deviceStorageMediaSource.onReceiveNextPart = Consumer {
            TGLog.i(TAG, "开始播放：" + DateUtil.getStrToTime(it))
        }

        // Logs the subtype of each video frame the source produces.
        deviceStorageMediaSource.observeVideoFrame { 
            TGLog.i(TAG, "[configureMediaSourcessss] ------ ${it.data.subType}")
        }

        this.deviceStorageMediaSource = deviceStorageMediaSource
    }

    private fun configureConnection() {
        // 创建 DeviceFacade
        val deviceFacade = DeviceFacade(deviceId)
        deviceFacade.observeConnectStatus {
            TGLog.i(TAG, "[connect-status] ${it.status}")
            // Every status change updates views, so the whole branch runs inside ui { }.
            ui {
                when(it.status) {
                    Status.SUCCESS -> {
                        // 设备连接成功
                        queryRecord()
                        binding.connect.gone()
                        // If no frame has rendered yet, the first-frame callbacks hide loading
                        // later instead.
                        if (rendered) {
                            binding.loading.gone()
                        }
                    }
                    // Failure swaps the spinner for the connect button relabelled as retry and
                    // shows the status object in a tip.
                    Status.FAILED -> {
                        binding.loading.gone()
                        binding.connect.visible()
                        binding.connect.text = "重试"
                        Tips.show("连接失败：$it")
                        // 设备连接失败
                    }
                    else -> {
                        // Any status other than SUCCESS or FAILED counts as still connecting and
                        // shows the spinner again.
                        binding.loading.visible()
                        // 正在连接
                    }
                }
            }
        }

        this.deviceFacade = deviceFacade
    }

    private fun configureDate() {
        binding.dateSelectorContainer.visible()
        // The tag holds the same string as the text, but showDatePickerDialog reads the text.
        val currentDate = DateUtil.getTodayDate()
        binding.datePicker.text = currentDate
        binding.datePicker.tag = currentDate
        
        binding.datePicker.onClicked {
            showDatePickerDialog()
        }
    }

    private fun showDatePickerDialog() {
        val calendar = Calendar.getInstance()
        val currentDateStr = binding.datePicker.text.toString()
        
        // If the text does not parse as yyyy-MM-dd, the error is logged and the dialog opens on
        // the current date.
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = sdf.parse(currentDateStr)
            if (date != null) {
                calendar.time = date
            }
        } catch (e: Exception) {
            TGLog.e(TAG, "[showDatePickerDialog] parse date error: ${e.message}")
        }

        // DatePickerDialog months are zero-based, so the callback adds 1: month index 2 becomes
        // "03". A picked date always queries again because of picked = true.
        DatePickerDialog(
            this,
            { _, year, month, dayOfMonth ->
                val selectedDate = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month + 1, dayOfMonth)
                binding.datePicker.text = selectedDate
                binding.datePicker.tag = selectedDate
                queryRecord(selectedDate, picked = true)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    private fun queryRecord(date: String = DateUtil.getTodayDate(), picked: Boolean = false) {
        // The guard only applies to today's query on connect. Any date picked in the dialog,
        // today included, is always queried again.
        if (!picked && indexRequested && date == DateUtil.getTodayDate()) {
            return
        }
        // A zero delay still posts the query to the message queue, so it starts after the current
        // callback returns rather than inside it.
        binding.root.postDelayed({
            DeviceStoragePlayback(deviceFacade).query(date) { resp ->
                ui {
                    binding.loading.gone()
                    if (resp.success) {
                        binding.emptyView.gone()
                        // A successful response with null data leaves the list as it was. Any
                        // success hides the empty view and loading.
                        resp.data?.apply { listAdapter.refresh(this) }
                        Tips.show("点击下方列表项")
                    } else {
                        // The previous date's recordings are cleared. -100 is shown as "no
                        // recordings that day". Every other failure code is shown with its message.
                        listAdapter.refresh(emptyList())
                        if (resp.code == DeviceStoragePlayback.ERROR_NO_RECORD) {
                            binding.emptyView.visible()
                            binding.emptyView.text = "当日无录像"
                        } else {
                            binding.emptyView.visible()
                            binding.emptyView.text = "错误：${resp.code}, ${resp.message}"
                        }
                    }
                }
            }
        }, 0)

        // Marked when the query is posted, not when it succeeds. A failed today query is therefore
        // not repeated on the next connect success, only by picking a date.
        if (date == DateUtil.getTodayDate()) {
            indexRequested = true
        }
    }

    /**
     * Toggles recording on channel 1's render. Stopping writes the file to albumPath and shows the
     * path only when the callback reports true; the icon flips back either way.
     */
    private fun screenRecord() {
        if (deviceMediaRender_1.screenRecord().isStarted) {
            val file = File(albumPath, "TG-${System.currentTimeMillis()}.mp4")
            deviceMediaRender_1.screenRecord().finish(file.absolutePath) {
                if (it) {
                    Tips.show("录屏已保存到 ${file.absolutePath}")
                }
            }
            binding.screenRecord.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_videocam_24))
        } else {
            deviceMediaRender_1.screenRecord().start()
            binding.screenRecord.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_videocam_off_24))
            Tips.show("开始录屏，再次点击结束录屏")
        }
    }

    override fun onResume() {
        super.onResume()
        TGLog.i(TAG, "[onResume] ")
        // Runs after onCreate as well as on return to the foreground, so video production first
        // starts here.
        deviceStorageMediaSource.enableVideoProduce(true)
    }

    override fun onPause() {
        super.onPause()
        TGLog.i(TAG, "[onPause] ")
        // Video and audio production both stop. The audio icon is reset to muted so the next
        // switchAudio call, which reads the source's flag, turns sound on.
        deviceStorageMediaSource.enableVideoProduce(false)
        deviceStorageMediaSource.enableAudioProduce(false)
        binding.audio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_volume_off_24))
    }

    /**
     * Each render fills its container and is centered in it.
     */
    private fun createCenterLayoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
        }
    }

    private fun switchAudio() {
        // The source's audio flag is the state: when enabled, production and channel 1's audio
        // render are both turned off, otherwise both turned on.
        if (deviceStorageMediaSource.isAudioProduceEnabled()) {
            binding.audio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_volume_off_24))
            deviceStorageMediaSource.enableAudioProduce(false)
            deviceMediaRender_1.enableAudioRender(false)
        } else {
            binding.audio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_volume_on_24))
            deviceStorageMediaSource.enableAudioProduce(true)
            deviceMediaRender_1.enableAudioRender(true)
        }
    }

    /**
     * Leaving fullscreen restores the bars and unlocks orientation. Entering hides them, locks
     * landscape and shows a back-key hint after one second.
     */
    private fun switchFullScreen() {
        if (isLandscape) {
            binding.bottomLayout.visibility = View.VISIBLE
            binding.topBar.visibility = View.VISIBLE
            binding.opButtons.visibility = View.VISIBLE
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            isLandscape = false
        } else {
            binding.bottomLayout.visibility = View.GONE
            binding.topBar.visibility = View.GONE
            binding.opButtons.visibility = View.GONE
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            isLandscape = true

            binding.playerContainer1.postDelayed({
                Tips.show("使用物理返回键退出全屏")
            }, 1_000)
        }

        // resize runs in a posted task, after the visibility and orientation changes are queued.
        binding.playerContainer1.post {
            deviceMediaRender_1.resize()
            deviceMediaRender_2.resize()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A recording still running when the activity is destroyed is saved to albumPath, and its
        // result is ignored.
        if (deviceMediaRender_1.screenRecord().isStarted) {
            val file = File(albumPath, "TG-${System.currentTimeMillis()}.mp4")
            deviceMediaRender_1.screenRecord().finish(file.absolutePath) { }
        }
        // The connection is closed last, after any recording is finished.
        deviceFacade.disconnect()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed: in fullscreen it leaves fullscreen, otherwise it closes the
        // activity. Other keys go to the default handling.
        return if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (isLandscape) {
                switchFullScreen()
            } else {
                finish()
            }

            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val start: TextView = itemView.findViewById(R.id.start)
    }

    /**
     * Inner so that row clicks can reach the activity's media source and renders.
     */
    inner class ListAdapter() : RecyclerView.Adapter<ViewHolder>() {
        private val apList = ArrayList<Index>()

        /**
         * Replaces the whole content with a copy of the given list and redraws everything. An
         * empty list clears the rows.
         */
        fun refresh(list: List<Index>) {
            apList.clear()
            apList.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(R.layout.item_cloud_record_list, viewGroup, false)
            )
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val index = apList[position]
            // Rows with event 1, 2 or 3 get that event's label appended, other positive values get
            // the unknown-event label, and 0 or below shows only the start time.
            if (index.event > 0) {
                viewHolder.start.text = DateUtil.getStrToTime(index.start) + " --  ${trsformEventName(index.event)}"
            } else {
                viewHolder.start.text = DateUtil.getStrToTime(index.start).toString()
            }

            viewHolder.itemView.setOnClickListener {
                Toast.makeText(this@ThreeChannelDevicePlaybackActivity, "切换到：" + DateUtil.getStrToTime(index.start) + "，请稍候...", Toast.LENGTH_LONG).show()
                // Seeks the shared source to the row's start time, then resets renders 1 and 2.
                deviceStorageMediaSource.seek(index.start)
                deviceMediaRender_1.reset()
                deviceMediaRender_2.reset()
            }
        }

        override fun getItemCount(): Int = apList.size
    }

    /**
     * Maps event code 1, 2 or 3 to its label. Any other code returns the default unknown-event
     * label.
     */
    fun trsformEventName(event:Int):String {
        var eventName = "未知事件"
        when (event) {
            1-> {
                eventName = "有人移动"
            }
            2-> {
                eventName = "发现人形"
            }
            3-> {
                eventName = "发现声音"
            }
        }
        return eventName
    }
}
