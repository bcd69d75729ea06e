/*
 * Plays back a device's cloud-stored recordings in up to four video panes that share one timeline.
 * A single CloudStorageMediaSource feeds four DeviceMediaRender instances, and each one keeps only
 * the frames whose camera index is 0 to 3. Render 1 alone carries audio, the timestamp display,
 * the completion status and screen recording. Picking a date queries CloudVideoIndex, and the
 * response goes to CloudPlaybackQueryCallback. Tapping a record sets the data source, sizes the
 * seekbar through switchDataSource, seeks to the record's start and resets all four renders.
 * Seekbar progress is a millisecond offset from currentVideoStart, and releasing the bar seeks the
 * source to that point.
 */
package com.brirolin.ai.iot.client.sample.play.multi

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.util.Consumer
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityDevicePlaybackMultiChannelBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.asTimeWithoutDate
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.source.impl.cloud.CloudStorageDownloader
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource
import com.brirolin.core.media.source.impl.cloud.CloudVideoIndex
import com.tg.appcommon.android.TGLog
import com.tg.data.media.AvSyncController

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class MultiChannelCloudPlaybackActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "MultiChannelCloudPlaybackActivity_"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
        private const val PARAM_CHANNEL_NUMBER = "PARAM_CHANNEL_NUMBER"

        /**
         * Passes the device id and channel count as extras. onCreate needs the device id, and the
         * channel count decides whether panes 3 and 4 are shown.
         */
        fun launch(context: Context, deviceId: String, channelNumber: Int) {
            val intent = Intent(context, MultiChannelCloudPlaybackActivity::class.java).apply {
                putExtra(PARAM_DEVICE_ID, deviceId)
                putExtra(PARAM_CHANNEL_NUMBER, channelNumber)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var deviceId: String
    /**
     * Stays 2 when the extra is missing. A value of 3 or more shows pane 3, and 4 or more shows
     * pane 4. All four renders are built either way.
     */
    private var channelNumber: Int = 2
    internal lateinit var binding: ActivityDevicePlaybackMultiChannelBinding
    /**
     * The only render that keeps audio enabled and that has timestamp, completion and
     * screen-record handling attached.
     */
    internal lateinit var deviceMediaRender_1: DeviceMediaRender
    internal lateinit var deviceMediaRender_2: DeviceMediaRender
    internal lateinit var deviceMediaRender_3: DeviceMediaRender
    internal lateinit var deviceMediaRender_4: DeviceMediaRender
    /**
     * Set true when a seekbar touch starts and false when it ends.
     */
    private var isSeeking = false
    /**
     * Set true by the first rendered frame of whichever render draws first.
     */
    private var rendered = false
    internal lateinit var listAdapter: ListAdapter
    internal lateinit var cloudStorageMediaSource: CloudStorageMediaSource
    private var isLandscape = false
    private var speedPlayEnabled = false
    /**
     * Start time in milliseconds of the selected record, taken from switchDataSource. It stays 0
     * until a record is chosen, and while it is 0 releasing the seekbar does not seek.
     */
    private var currentVideoStart = 0L
    /**
     * Folder for finished screen recordings, the DCIM directory of external storage.
     */
    private var albumPath = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM
    /**
     * Set back to false when a record is selected and when render 1 reports completion.
     */
    private var paused = false
    private lateinit var downloader: CloudStorageDownloader
    /**
     * The same instance is handed to all four renders through setAvSyncController.
     */
    private var avSyncController = AvSyncController()
    /**
     * Default zone of the device, used for the date picker and the time labels.
     */
    private var timeZone: TimeZone = TimeZone.getDefault()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDevicePlaybackMultiChannelBinding.inflate(layoutInflater).also {
            setContentView(it.root)
            supportActionBar?.hide()
            Utils.setDarkStatusBar(this, 0)
            listAdapter = ListAdapter()
            it.list.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
            it.list.setAdapter(listAdapter)
            it.name.text = "云端录像"
        }

        // Throws if the activity was started without a device id extra, so it should be opened
        // through launch().
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        channelNumber = intent.getIntExtra(PARAM_CHANNEL_NUMBER, 2)
        // 云端录像数据源
        configureMediaSource()
        // 云端录像渲染
        configureRender_1()
        // Renders are built only after configureMediaSource, because each constructor reads the
        // lateinit cloudStorageMediaSource. Construction order 1 to 4 does not matter beyond that.
        configureRender_2()
        configureRender_3()
        configureRender_4()

        // Stays visible until any render's first frame or the source's onSuccess hides it.
        binding.loading.visible()
        binding.audio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_volume_on_24))
        binding.audio.onClicked { switchAudio() }
        binding.back.onClicked { finish() }
        binding.connect.onClicked { }
        binding.screenRecord.onClicked { screenRecord() }
        configureDateFilter() // 日期筛选器
        val todayDate = DateUtil.getTodayDate()
        // Loads today's record list straight away, so the list fills without the user picking a
        // date.
        queryCloudPlayback(todayDate)

        // Output size is set when the downloader is created. All list rows share this one
        // downloader, and CloudDownloadObserver receives its status.
        downloader = CloudStorageDownloader(this, deviceId).apply {
            witdh = 1920
            height = 1080
        }
        downloader.downloaderStatusObserver = CloudDownloadObserver()

        binding.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Example: with currentVideoStart at 10:00:00 and progress 90000, the label reads
                // 10:01:30. The label updates on every change, but nothing seeks until the finger
                // is lifted.
                val playPoint = currentVideoStart + binding.seekbar.progress
                binding.playTimestamp.text = "松手以播放 ${playPoint.asTimeWithoutDate(timeZone)}"
                seekBar?.let {
                    // This runs for every progress change and opens a dialog when the user moves
                    // progress to max.
                    if (fromUser && it.max == it.progress) {
                        val dialog = BasicDialogRequest(this@MultiChannelCloudPlaybackActivity)
                        dialog.setMessage("这段录像播完了")
                        dialog.setPositiveText("知道了")
                        dialog.setPositiveOnClicked {
                            dialog.dismiss()
                        }
                        dialog.show()
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isSeeking = false

                // Only seeks once a record has set currentVideoStart. Dragging before any
                // selection changes nothing.
                if (currentVideoStart > 0) {
                    val playPoint = currentVideoStart + binding.seekbar.progress
                    seekToTime(playPoint)
                }
            }
        })
    }

    /**
     * Seeks the shared source to an absolute millisecond time, then calls reset on each of the
     * four renders. The list-item click handler does the same in the same order.
     */
    private fun seekToTime(playPoint: Long) {
        cloudStorageMediaSource.seek(playPoint)
        Tips.show("切换到：${playPoint.asTimeWithoutDate(timeZone)}")
        TGLog.i(TAG, "[OnSelected] seek to ${playPoint.asTime(timeZone)}")
        deviceMediaRender_1.reset()
        deviceMediaRender_2.reset()
        deviceMediaRender_3.reset()
        deviceMediaRender_4.reset()
    }

    /**
     * Toggles recording of render 1 only, and isStarted picks the branch. When stopping, the file
     * is named with the current milliseconds, and the saved toast appears only if the finish
     * callback reports true.
     */
    private fun screenRecord() {
        if (deviceMediaRender_1.screenRecord().isStarted) {
            val file = File(albumPath, "TG-${System.currentTimeMillis()}.mp4")
            deviceMediaRender_1.screenRecord().finish(file.absolutePath) {
                // 录屏保存到手机相册后触发
                if (it) {
                    Tips.show("录屏已保存到 ${file.absolutePath}")
                }
            }
            binding.screenRecord.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_videocam_24))
        } else {
            // 开始录屏
            deviceMediaRender_1.screenRecord().start()
            // 设置录屏状态监听
            deviceMediaRender_1.screenRecord().recordStatusObserver = ScreenRecordObserver()
            // 切换按钮状态
            binding.screenRecord.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_videocam_off_24))
            Tips.show("开始录屏，再次点击结束录屏")
        }
    }

    /**
     * The text and the tag both hold the date as yyyy-MM-dd. showDatePickerDialog reads the text
     * back to preselect that day.
     */
    private fun configureDateFilter() {
        binding.dateSelectorContainer.visible()
        
        // 初始化显示当前日期
        val currentDate = DateUtil.getTodayDate(timeZone)
        binding.datePicker.text = currentDate
        binding.datePicker.tag = currentDate
        
        binding.datePicker.onClicked {
            showDatePickerDialog()
        }
    }

    /**
     * Parses the shown date with the same pattern and zone. If parsing fails, the error is logged
     * and the calendar keeps the current day.
     */
    private fun showDatePickerDialog() {
        val calendar = Calendar.getInstance(timeZone)
        val currentDateStr = binding.datePicker.text.toString()
        
        // 尝试解析当前选中的日期
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
                this.timeZone = this@MultiChannelCloudPlaybackActivity.timeZone
            }
            val date = sdf.parse(currentDateStr)
            if (date != null) {
                calendar.time = date
            }
        } catch (e: Exception) {
            TGLog.e(TAG, "[showDatePickerDialog] parse date error: ${e.message}")
        }
        
        DatePickerDialog(
            this,
            { _, year, month, dayOfMonth ->
                val selectedDate = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month + 1, dayOfMonth)
                binding.datePicker.text = selectedDate
                binding.datePicker.tag = selectedDate
                queryCloudPlayback(selectedDate)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /**
     * The render is always created and attached, but its pane is only made visible when
     * channelNumber is 4 or more. It keeps frames of camera index 3, both audio switches are off,
     * and its first frame also hides the loading view.
     */
    private fun configureRender_4() {
        if (channelNumber >= 4) {
            binding.playerContainer4.visible()
        }
        
        val deviceMediaRender = DeviceMediaRender(this, cloudStorageMediaSource)
        deviceMediaRender.videoFrameFilter = DeviceMediaRender.MediaFrameFilterByCameraIndex(3)
        deviceMediaRender.attach(binding.playerContainer4, createCenterLayoutParams())
        deviceMediaRender.observeFirstFrameRendered {
            TGLog.i(TAG, "[first-rendered] ")
            rendered = true
            binding.loading.gone()
        }
        deviceMediaRender.enableAudioRender(false)
        deviceMediaRender.enableAudio(false)
        deviceMediaRender.setAvSyncController(avSyncController)
        this.deviceMediaRender_4 = deviceMediaRender
    }

    /**
     * Same setup as render 4, but for camera index 3 and pane 3, which is visible only when
     * channelNumber is at least 3.
     */
    private fun configureRender_3() {
        if (channelNumber >= 3) {
            binding.playerContainer3.visible()
        }
        
        val deviceMediaRender = DeviceMediaRender(this, cloudStorageMediaSource)
        deviceMediaRender.videoFrameFilter = DeviceMediaRender.MediaFrameFilterByCameraIndex(2)
        deviceMediaRender.attach(binding.playerContainer3, createCenterLayoutParams())
        deviceMediaRender.observeFirstFrameRendered {
            TGLog.i(TAG, "[first-rendered] ")
            rendered = true
            binding.loading.gone()
        }
        deviceMediaRender.enableAudioRender(false)
        deviceMediaRender.enableAudio(false)
        deviceMediaRender.setAvSyncController(avSyncController)
        this.deviceMediaRender_3 = deviceMediaRender
    }

    /**
     * Pane 2 has no channelNumber check and keeps its layout visibility. This render keeps camera
     * index 1, with audio off.
     */
    private fun configureRender_2() {
        val deviceMediaRender = DeviceMediaRender(this, cloudStorageMediaSource)
        deviceMediaRender.videoFrameFilter = DeviceMediaRender.MediaFrameFilterByCameraIndex(1)
        deviceMediaRender.attach(binding.playerContainer2, createCenterLayoutParams())
        deviceMediaRender.observeFirstFrameRendered {
            TGLog.i(TAG, "[first-rendered] ")
            rendered = true
            binding.loading.gone()
        }
        deviceMediaRender.enableAudioRender(false)
        deviceMediaRender.enableAudio(false)
        deviceMediaRender.setAvSyncController(avSyncController)
        this.deviceMediaRender_2 = deviceMediaRender
    }

    /**
     * Keeps camera index 0 and leaves audio at the render's default. It drives the timestamp label
     * and the completion text, and uses post so that text changes run on the view's UI thread.
     */
    private fun configureRender_1() {
        val deviceMediaRender = DeviceMediaRender(this, cloudStorageMediaSource)
        deviceMediaRender.videoFrameFilter = DeviceMediaRender.MediaFrameFilterByCameraIndex(0)
        deviceMediaRender.attach(binding.playerContainer1, createCenterLayoutParams())
        deviceMediaRender.observeFirstFrameRendered {
            TGLog.i(TAG, "[first-rendered] ")
            rendered = true
            binding.loading.gone()
        }
        deviceMediaRender.setAvSyncController(avSyncController)
        this.deviceMediaRender_1 = deviceMediaRender
        deviceMediaRender.onTimestampUpdate = Consumer {
            // 音视频时间戳
            binding.playTimestamp.post {
                binding.playTimestamp.text = DateUtil.getStrToTime(it)
            }
        }
        deviceMediaRender.renderStatusObserver = object : DeviceMediaRender.RenderStatusObserver {
            override fun onStart() {
            }

            override fun onComplete() {
                binding.playTimestamp.post {
                    binding.playTimestamp.text = "播放完成"
                    paused = false
                }
            }
        }
    }

    /**
     * Creates the one source that all renders read from, with video and audio production on. The
     * observer mostly logs. onError writes the lost time into the timestamp label, and onSuccess
     * hides the loading view.
     */
    private fun configureMediaSource() {
        val cloudStorageMediaSource = CloudStorageMediaSource(this, deviceId)
        cloudStorageMediaSource.observeFirstFrameReceived {
            TGLog.i(TAG, "[first-received] ")
        }
        cloudStorageMediaSource.enableVideoProduce(true)
        cloudStorageMediaSource.enableAudioProduce(true)
        this.cloudStorageMediaSource = cloudStorageMediaSource

        cloudStorageMediaSource.obtainStatusObserver = object :
            CloudStorageMediaSource.ObtainStatusObserver {
            override fun onInitSuccess() {
                super.onInitSuccess()
            }

            override fun onDataSourceChanged(dataSource: CloudStorageMediaSource.DataSource) {
                TGLog.i(TAG, "[ObtainStatus-Observer][onDataSourceChanged] ${dataSource.startTime?.asTime()} ----> ${dataSource.endTime?.asTime()}")
            }

            override fun onStart(time: Long) {
                TGLog.i(TAG, "[ObtainStatus-Observer][onStart] time = ${time.asTime()}")
            }

            override fun onError(time: Long, code: Int, message: String) {
                TGLog.i(TAG, "[ObtainStatus-Observer][onError] time = ${time.asTime()}, code = $code, message = $message ")
                binding.playTimestamp.text = "${time.asTime()} 的云录像丢失"
            }

            override fun onSuccess(time: Long) {
                TGLog.i(TAG, "[ObtainStatus-Observer][onSuccess] time = ${time.asTime()}")
                binding.loading.gone()
            }
            override fun onComplete() {
                TGLog.i(TAG, "[ObtainStatus-Observer][onComplete] ")
            }
        }
    }

    /**
     * Builds a new CloudVideoIndex for each query. Each response is wrapped in
     * CloudPlaybackQueryCallback together with this activity and the requested date, and is run
     * through ui.
     */
    private fun queryCloudPlayback(date: String) {
        TGLog.i(TAG, "[queryCloudPlayback] $date ...")
        val cloud = CloudVideoIndex(deviceId)
        cloud.query(date) { resp ->
            ui(CloudPlaybackQueryCallback(resp, this, date))
        }
    }

    /**
     * A null start or end becomes 0. The seekbar max is the span in milliseconds. Example: start
     * 1000 and end 61000 give max 60000 and currentVideoStart 1000, so progress 30000 later means
     * time 31000.
     */
    internal fun switchDataSource(data: CloudStorageMediaSource.DataSource) {
        val min = data.startTime ?: 0L
        currentVideoStart = min
        val max = data.endTime ?: 0L
        binding.seekbar.visible()
        binding.seekbar.max = (max - min).toInt()
        binding.timelineStart.text = min.asTimeWithoutDate(timeZone)
        binding.timelineEnd.text = max.asTimeWithoutDate(timeZone)
    }

    /**
     * Shows one row per record. Each row can start or cancel a download, and tapping a row
     * switches playback to that record.
     */
    inner class ListAdapter : RecyclerView.Adapter<ViewHolder>() {
        private val apList = ArrayList<CloudVideoIndex.Record>()

        /**
         * Copies the given records into the adapter's own list, replacing the old ones, and
         * redraws every row.
         */
        fun refresh(list: List<CloudVideoIndex.Record>) {
            apList.clear()
            apList.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_cloud_record_list, viewGroup, false))
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val item = apList[position]
            // Times are in milliseconds, so duration / 1000 gives whole seconds with the remainder
            // dropped. A missing start or end counts as 0.
            val duration = (item.endTime ?: 0L) - (item.startTime ?: 0L)
            viewHolder.start.text = "${DateUtil.getStrToTime(item.startTime ?: 0L)}  -   ${(item.endTime ?: 0L).asTimeWithoutDate(timeZone)}   ${duration / 1000}s"
            viewHolder.download.visibility = View.VISIBLE
            viewHolder.downloadCancel.visibility = View.VISIBLE
            // Points the shared downloader at this record. Files are named to the second, so two
            // downloads started within the same second get the same path.
            viewHolder.download.setOnClickListener {
                Tips.show("开始下载，请求稍等一会...")
                downloader.setDataSource(item.toDataSource())
                // 设置要保存的文件路径
                val picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath
                val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                val file = File(picturesPath, "TG-${timestamp}.mp4")
                
                downloader.download(file.absolutePath) { result ->
                    if (result.success) {
                        Tips.show("下载成功")
                    } else {
                        Tips.show("下载失败: ${result.message}")
                    }
                }
            }
            // Cancels whatever the shared downloader is doing, whichever row started it.
            viewHolder.downloadCancel.setOnClickListener {
                Tips.show("停止下载")
                downloader.cancel()
            }
            // Order matters here. The data source is set first, then the seekbar is sized, then
            // the source seeks to the record start, and only then are all renders reset.
            viewHolder.itemView.setOnClickListener {
                Toast.makeText(this@MultiChannelCloudPlaybackActivity, "切换到：${DateUtil.getStrToTime(item.startTime ?: 0L)} ...", Toast.LENGTH_LONG).show()

                paused = false

                // 设置数据源
                cloudStorageMediaSource.setDataSource(item.toDataSource())
                switchDataSource(item.toDataSource())

                // 播放跳转
                cloudStorageMediaSource.seek(item.startTime ?: 0L)
                TGLog.i(TAG, "[OnSelected] seek to ${(item.startTime ?: 0L).asTime()}")
                deviceMediaRender_1.reset()
                deviceMediaRender_2.reset()
                deviceMediaRender_3.reset()
                deviceMediaRender_4.reset()
            }
        }

        override fun getItemCount(): Int {
            return apList.size
        }
    }

    /**
     * Holds the row's time label and its download and stop-download buttons.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val start = view.findViewById<TextView>(R.id.start)
        var download = view.findViewById<TextView>(R.id.download)
        var downloadCancel = view.findViewById<TextView>(R.id.download_stop)
    }

    /**
     * Turns video back on for every render and keeps audio rendering off for renders 2 to 4. Audio
     * production is not restored here, so sound stays off after a pause until switchAudio turns it
     * on.
     */
    override fun onResume() {
        super.onResume()
        TGLog.i(TAG, "[onResume] ")
        deviceMediaRender_1.enableVideoRender(true)
        deviceMediaRender_2.enableVideoRender(true)
        deviceMediaRender_2.enableAudioRender(false)
        deviceMediaRender_3.enableVideoRender(true)
        deviceMediaRender_3.enableAudioRender(false)
        deviceMediaRender_4.enableVideoRender(true)
        deviceMediaRender_4.enableAudioRender(false)
        cloudStorageMediaSource.enableVideoProduce(true)
    }

    /**
     * Stops frame production from the source, turns render 1's audio off and shows the muted icon,
     * so the icon matches the state that onResume leaves.
     */
    override fun onPause() {
        super.onPause()
        TGLog.i(TAG, "[onPause] ")
        deviceMediaRender_1.enableAudioRender(false)
        cloudStorageMediaSource.enableVideoProduce(false)
        cloudStorageMediaSource.enableAudioProduce(false)
        binding.audio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_volume_off_24))
    }

    /**
     * Finishes a running screen recording with an empty callback, so no saved toast is shown while
     * the activity is closing.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (deviceMediaRender_1.screenRecord().isStarted) {
            val file = File(albumPath, "TG-${System.currentTimeMillis()}.mp4")
            deviceMediaRender_1.screenRecord().finish(file.absolutePath) { }
        }
    }

    /**
     * Returns a new full-size, centred params object on each call, so each render gets its own.
     */
    private fun createCenterLayoutParams() = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    ).apply {
        gravity = Gravity.CENTER
    }

    /**
     * Decides from the source's audio production state rather than from the icon. It switches that
     * production and render 1's audio rendering together.
     */
    private fun switchAudio() {
        if (cloudStorageMediaSource.isAudioProduceEnabled()) {
            // 切换按钮
            binding.audio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_volume_off_24))
            // 关闭音频数据生产
            cloudStorageMediaSource.enableAudioProduce(false)
            // 禁用音频渲染
            deviceMediaRender_1.enableAudioRender(false)
        } else {
            // 切换按钮
            binding.audio.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_baseline_volume_on_24))
            // 开始设备音频数据生产
            cloudStorageMediaSource.enableAudioProduce(true)
            // 启用音频渲染
            deviceMediaRender_1.enableAudioRender(true)
        }
    }
}
