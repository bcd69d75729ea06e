/*
 * Plays recordings from a device's local storage in two players at once, both fed by one
 * DeviceStorageMediaSource and split by camera index 0 and 1. The DeviceFacade connection is set
 * up first. Its first SUCCESS status queries today's record index, fills the list and seeks to the
 * first entry. Picking a list row, a new date or a seekbar position ends in seekToTime, which
 * seeks the shared source and resets both renders. Only render 1 reports timestamps, plays audio
 * and records the screen. The seekbar progress is always a timestamp minus currentVideoStart.
 */
package com.brirolin.ai.iot.client.sample.play.multi

import android.Manifest
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.util.Consumer
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityDevicePlaybackMultiChannelBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.ai.iot.client.sample.view.CustomToast
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.asTimeWithoutDate
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.render.DeviceScreenRecord
import com.brirolin.core.media.source.impl.local.DeviceStorageMediaSource
import com.brirolin.core.media.source.impl.local.DeviceStoragePlayback
import com.tg.appcommon.android.TGLog
import com.tg.data.media.AvSyncController
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 双点回放示例
 */
class MultiChannelDevicePlaybackActivity : AppCompatActivity() {

    companion object {

        private const val TAG = "MultiChannelDevicePlaybackActivity_"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"

        /**
         * Puts deviceId under PARAM_DEVICE_ID; onCreate reads that extra back with !!, so an
         * intent without it throws on creation.
         */
        fun launch(context: Context, deviceId: String) {
            val intent = Intent(context, MultiChannelDevicePlaybackActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            context.startActivity(intent)
        }
    }

    private lateinit var deviceId: String
    /**
     * Render for camera index 0; it alone drives the timestamp label and seekbar, owns audio
     * rendering and does screen recording.
     */
    private lateinit var deviceMediaRender_1: DeviceMediaRender
    /**
     * Render for camera index 1; its audio rendering and audio are switched off in
     * configureVideoChannel_2.
     */
    private lateinit var deviceMediaRender_2: DeviceMediaRender

    private lateinit var deviceFacade: DeviceFacade
    private lateinit var deviceStorageMediaSource: DeviceStorageMediaSource
    internal lateinit var binding: ActivityDevicePlaybackMultiChannelBinding

    //播放状态
    internal var rendered = false
    /**
     * Set after the first query, so a later SUCCESS status on reconnect does not query today again
     * and overwrite a date the user picked.
     */
    internal var indexRequested = false
    /**
     * True during a seekbar drag, so timestamp updates do not move the thumb while the user holds
     * it.
     */
    private var isSeeking = false

    private var speedPlayEnabled = false
    /**
     * Read by onKeyDown to choose between leaving full screen and finishing the activity.
     */
    private var isLandscape = false
    /**
     * The same instance is passed to both renders through setAvSyncController.
     */
    private var avSyncController = AvSyncController()
    /**
     * Start timestamp of the selected index entry; 0 means nothing is selected, and both the drag
     * handler and timestamp updates skip seekbar math while it is 0.
     */
    private var currentVideoStart = 0L
    /**
     * Screen recordings are written here as TG-<current millis>.mp4.
     */
    private var albumPath = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM

    /**
     * Created on first use by queryRecord or queryRecordDay and reused afterwards.
     */
    private var playbackQuery: DeviceStoragePlayback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDevicePlaybackMultiChannelBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide() //隐藏标题栏
        Utils.setDarkStatusBar(this, Color.TRANSPARENT)

        // listAdapter is lateinit and must exist before queryRecord's callback calls refresh on
        // it.
        listAdapter = ListAdapter()
        binding.list.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        binding.list.adapter = listAdapter

        binding.name.text = "本地录像"

        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        // Order matters: configureMediaSource reads deviceFacade, and both channel setups read
        // deviceStorageMediaSource.
        configureConnection()
        configureMediaSource()
        configureVideoChannel_1()
        configureVideoChannel_2()

        //一些控制按钮
        binding.loading.visible()
        binding.audio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_volume_on_24))
        binding.audio.onClicked {
            switchAudio()
        }

        binding.back.onClicked {
            finish()
        }

        binding.connect.onClicked {
            // The retry button only re-enables video production; the connection observer hides it
            // again on SUCCESS.
            deviceStorageMediaSource.enableVideoProduce(true)
        }

        configureDate()

        binding.screenRecord.onClicked {
            screenRecord()
        }

        binding.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val progress = currentVideoStart + binding.seekbar.progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSeeking = true
            }

            // Seeks only when the drag ends, to currentVideoStart + progress; with start 1000 and
            // progress 250 it seeks to 1250.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isSeeking = false
                if (currentVideoStart > 0) {
                    val playPoint = currentVideoStart + binding.seekbar.progress
                    seekToTime(playPoint)
                }

            }
        })
    }

    /**
     * Each storage-permission branch returns after asking, so the user must tap again once access
     * is granted. API 33+ checks READ_MEDIA_IMAGES and asks for images and video. Older versions
     * check WRITE_EXTERNAL_STORAGE and ask only from M, where runtime requests exist.
     */
    private fun screenRecord() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO), 100)
                Tips.show("需要存储权限")
                return
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                }
                Tips.show("需要存储权限")
                return
            }
        }

        // The icon goes back to the camera at once; the saved-path toast appears only if finish
        // reports success.
        if (deviceMediaRender_1.screenRecord().isStarted) {
            val recordFile = File(albumPath, "TG-" + System.currentTimeMillis() + ".mp4")
            deviceMediaRender_1.screenRecord().finish(recordFile.absolutePath) { success ->
                if (success) {
                    Tips.show("录屏已保存到 ${recordFile.absolutePath}")
                }
            }
            binding.screenRecord.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_videocam_24))
        } else {
            deviceMediaRender_1.screenRecord().start()
            // The observer only shows a toast on start and logs the duration.
            deviceMediaRender_1.screenRecord().recordStatusObserver = object : DeviceScreenRecord.RecordStatusObserver{
                override fun onStart() {
                    Tips.show("开始录屏")
                }

                override fun onDurationUpdate(duration: Long) {
                    TGLog.i(TAG, "[录屏时长] $duration s")
                }

                override fun onComplete(e: Boolean, path: String) {

                }
            }

            binding.screenRecord.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_videocam_off_24))
            Tips.show("开始录屏，再次点击结束录屏")
        }
    }

    /**
     * A first frame on either render clears the connect button and loading view and marks the
     * stream as rendered.
     */
    private fun configureVideoChannel_2() {
        val render = DeviceMediaRender(this, deviceStorageMediaSource)
        render.videoFrameFilter = DeviceMediaRender.MediaFrameFilterByCameraIndex(1)
        render.attach(binding.playerContainer2, createCenterLayoutParams())
        render.observeFirstFrameRendered {
            TGLog.i(TAG, "[first-rendered] ")
            rendered = true
            binding.connect.gone()
            binding.loading.gone()

        }
        render.enableAudioRender(false)
        render.enableAudio(false)
        render.setAvSyncController(avSyncController)
        deviceMediaRender_2 = render
    }

    private fun configureVideoChannel_1() {
        val render = DeviceMediaRender(this, deviceStorageMediaSource)
        render.videoFrameFilter = DeviceMediaRender.MediaFrameFilterByCameraIndex(0)
        render.attach(binding.playerContainer1, createCenterLayoutParams())
        render.observeFirstFrameRendered {
            TGLog.i(TAG, "[first-rendered] ")
            rendered = true
            binding.connect.gone()
            binding.loading.gone()
        }
        render.setAvSyncController(avSyncController)
        deviceMediaRender_1 = render

        // The update is posted to playTimestamp, so the view changes run on the UI thread.
        // Progress is ts minus currentVideoStart: ts 1500 with start 1000 gives 500. Differences
        // of zero or less are ignored, and toInt truncates.
        render.onTimestampUpdate = Consumer { ts ->
            binding.playTimestamp.post {
                binding.playTimestamp.text = DateUtil.getStrToTime(ts)
                if (currentVideoStart > 0 && !isSeeking) {
                    val progress = ts - currentVideoStart
                    if (progress > 0) {
                        binding.seekbar.progress = progress.toInt()
                    }

                }
            }
        }
    }

    private fun configureMediaSource() {
        deviceStorageMediaSource = DeviceStorageMediaSource(deviceFacade)
        // Only logs when the source moves to its next part.
        deviceStorageMediaSource.onReceiveNextPart = Consumer {
            TGLog.i(TAG, "开始播放：${DateUtil.getStrToTime(it)}")
        }
    }

    private fun configureConnection() {
        deviceFacade = DeviceFacade(deviceId)
        // Statuses other than SUCCESS and FAILED show the loading view. SUCCESS hides loading only
        // once a frame has rendered, because before that playback has not started.
        deviceFacade.observeConnectStatus {
            TGLog.i(TAG, "[connect-status] ${it.status}")
            ui {
                when (it.status) {
                    Status.SUCCESS -> {
                        //连接成功，发起获取索引
                        if (!indexRequested){
                            this@MultiChannelDevicePlaybackActivity.queryRecord(DateUtil.getTodayDate())
                            indexRequested = true
                        }

                        binding.connect.gone()
                        if (rendered) {
                            binding.loading.gone()
                        }
                    }

                    Status.FAILED -> {
                        binding.loading.gone()
                        binding.connect.visible()
                        // On failure the connect button becomes a retry that re-enables video
                        // production.
                        binding.connect.text = "重试"
                        Tips.show("连接失败：$it")
                    }

                    else -> {
                        binding.loading.visible()
                    }
                }
            }
        }
    }

    private fun configureDate() {
        val dateSelectorContainer = binding.dateSelectorContainer
        dateSelectorContainer.visible()
        
        // 初始化日期选择器
        val today = DateUtil.getTodayDate()
        binding.datePicker.text = today
        // The date is kept in both text and tag; showDatePickerDialog reads the text.
        binding.datePicker.tag = today

        binding.datePicker.onClicked {
            showDatePickerDialog()
        }
    }

    /**
     * The dialog opens on the date in the button text, parsed as yyyy-MM-dd. If parsing fails, the
     * error is logged and the calendar keeps the current date. The picker's month is zero-based,
     * so month 2 is written as "03" before the new date is queried.
     */
    private fun showDatePickerDialog() {
        val calendar = Calendar.getInstance()
        val currentDateStr = binding.datePicker.text.toString()

        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val d: Date? = sdf.parse(currentDateStr)
            if (d != null) {
                calendar.time = d
            }
        } catch (e: Exception) {
            TGLog.e(TAG, "[showDatePickerDialog] parse date error: ${e.message}")
        }

        val dialog = DatePickerDialog(
            this,
            { _, year, month, dayOfMonth ->
                val selectedDate = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month + 1, dayOfMonth)
                binding.datePicker.text = selectedDate
                binding.datePicker.tag = selectedDate
                this@MultiChannelDevicePlaybackActivity.queryRecord(selectedDate)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        dialog.show()
    }

    /**
     * Only logs the record days on success or shows the failure message; the result is not used
     * otherwise.
     */
    internal fun queryRecordDay() {
        if (playbackQuery == null) {
            playbackQuery = DeviceStoragePlayback(deviceFacade)
        }

        playbackQuery!!.queryRecordDays {
            if (it.success) {
                if (it.data != null) {
                    TGLog.i(TAG, "查询录像日期：${it.data}")
                }
            } else {
                Tips.show("查询录像日期失败：${it.message}")
            }
        }

    }

    /**
     * Posting with a zero delay runs the query on a later pass of the main loop. The result
     * callback also queries record days, hides loading, fills the list and seeks to the first
     * entry. On failure the empty view is shown. Its text is replaced with the code and message
     * unless the code is ERROR_NO_RECORD.
     */
    internal fun queryRecord(date: String) {
        if (playbackQuery == null) {
            playbackQuery = DeviceStoragePlayback(deviceFacade)
        }

        binding.root.postDelayed(Runnable {
            playbackQuery!!.query(date) {
                ui {
                    queryRecordDay()

                    binding.loading.gone()
                    if (it.success) {
                        binding.emptyView.gone()
                        if (it.data != null) {
                            listAdapter.refresh(it.data!!)
                            if (it.data!!.isNotEmpty()) {
                                switchDataSource(it.data!!.get(0))
                            }
                        }
                        Tips.show("点击下方列表项")
                    } else {
                        if (it.code != null && DeviceStoragePlayback.ERROR_NO_RECORD == it.code) {
                            binding.emptyView.visible()
                        } else {
                            binding.emptyView.visible()
                            binding.emptyView.text = "错误：${it.code}, ${it.message}"
                        }
                    }
                }
            }
        }, 0)
    }

    override fun onResume() {
        super.onResume()
        TGLog.i(TAG, "[onResume] ")
        deviceStorageMediaSource.enableVideoProduce(true)
    }

    /**
     * Audio production is turned off here and the icon set to muted, but onResume turns only video
     * back on. switchAudio reads the source state, so the next tap enables audio again.
     */
    override fun onPause() {
        super.onPause()
        TGLog.i(TAG, "[onPause] ")
        deviceStorageMediaSource.enableVideoProduce(false)
        deviceStorageMediaSource.enableAudioProduce(false)
        binding.audio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_volume_off_24))
    }

    /**
     * 创建居中的布局参数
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
     * Reads the state from the source, not from a local flag, so it matches what onPause left;
     * only render 1's audio rendering is toggled.
     */
    private fun switchAudio() {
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
     * Hides the bottom, top and button bars and forces landscape, or shows them and releases the
     * orientation. The resize of both renders is posted so it runs after the layout change.
     */
    private fun switchFullScreen() {
        if (isLandscape) {
            binding.bottomLayout.visibility = View.VISIBLE
            binding.topBar.visibility = View.VISIBLE
            binding.opButtons.visibility = View.VISIBLE

            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            isLandscape = !isLandscape
        } else {
            binding.bottomLayout.visibility = View.GONE
            binding.topBar.visibility = View.GONE
            binding.opButtons.visibility = View.GONE
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            isLandscape = !isLandscape
            // show a toast
            binding.playerContainer1.postDelayed(Runnable {
                Tips.show("使用物理返回键退出全屏")
            }, 1000)
        }

        binding.playerContainer1.post {
            deviceMediaRender_1.resize()
            deviceMediaRender_2.resize()
        }
    }

    /**
     * A recording still running is finished into a new file and its result is ignored; the device
     * is then disconnected.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (deviceMediaRender_1.screenRecord().isStarted) {
            val recordFile = File(albumPath, "TG-" + System.currentTimeMillis() + ".mp4")
            deviceMediaRender_1.screenRecord().finish(recordFile.absolutePath) { }
        }
        deviceFacade.disconnect()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back leaves full screen first when landscape is on; otherwise it finishes. The key is
        // consumed either way.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (isLandscape) {
                switchFullScreen()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }




    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val start: TextView

        init {
            start = view.findViewById(R.id.start)
        }
    }

    /**
     * Keeps its own copy of the index entries; refresh replaces them all and redraws every row.
     * Tapping a row switches playback to that entry.
     */
    inner class ListAdapter : RecyclerView.Adapter<ViewHolder>() {

        private val apList = ArrayList<DeviceStoragePlayback.Index>()

        fun refresh(list: List<DeviceStoragePlayback.Index>) {
            apList.clear()
            apList.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_cloud_record_list, viewGroup, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val item = apList[position]
            // Entries with a positive event code get the event label after the start time.
            if (item.event > 0) {
                viewHolder.start.text =
                    DateUtil.getStrToTime(item.start) + " --  " + trsformEventName(item.event)
            } else {
                viewHolder.start.text = DateUtil.getStrToTime(item.start).toString()
            }

            viewHolder.itemView.setOnClickListener {
                switchDataSource(item)
            }
        }

        override fun getItemCount(): Int {
            return apList.size
        }
    }

    internal lateinit var listAdapter: ListAdapter

    /**
     * Codes 1 to 3 map to fixed labels; any other code, including 0, maps to the unknown-event
     * label.
     */
    fun trsformEventName(eventType: Int): String {
        return when (eventType) {
            1 -> "有人移动"
            2 -> "发现人形"
            3 -> "发现声音"
            else -> "未知事件"
        }
    }

    /**
     * With start 1000 and end 61000, the seekbar max becomes 60000 and playback seeks to 1000.
     * Setting currentVideoStart turns on the seekbar updates in the timestamp callback.
     */
    internal fun switchDataSource(item: DeviceStoragePlayback.Index) {
        val start = item.start
        val end = item.end

        currentVideoStart = start

        // 显示进度条组件
        binding.timelineSeekbar.visible()

        // 绑定基本信息
        binding.seekbar.max = (end - start).toInt()
        binding.timelineStart.text = start.asTimeWithoutDate()
        binding.timelineEnd.text = end.asTimeWithoutDate()

        seekToTime(start)

    }

    /**
     * Both renders are reset after every seek of the shared source, including the first seek done
     * for a newly selected entry.
     */
    private fun seekToTime(playPoint: Long) {
        deviceStorageMediaSource.seek(playPoint)
        CustomToast.show(this@MultiChannelDevicePlaybackActivity, "切换到：${playPoint.asTimeWithoutDate()}")
        deviceMediaRender_1.reset()
        deviceMediaRender_2.reset()
    }
}
