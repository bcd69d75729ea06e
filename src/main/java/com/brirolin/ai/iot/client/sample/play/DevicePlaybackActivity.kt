/*
 * Plays back recordings stored on one device. A DeviceFacade connects to the device, and
 * connection-status callbacks drive the loading and retry views. The first successful connection
 * triggers a query for today's recording segments, which fill a list. Picking a segment, either
 * the first one after a query or a tapped row, sets currentVideoStart and the seekbar range. It
 * then seeks the DeviceStorageMediaSource, which feeds a DeviceMediaRender in the player
 * container. Render timestamps move the seekbar relative to that start, and releasing the seekbar
 * seeks back to an absolute time. The control buttons and the lifecycle methods pause, resume or
 * stop the source and the render together.
 */
package com.brirolin.ai.iot.client.sample.play

import android.Manifest
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.core.util.Consumer
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityDevicePlaybackBinding
import com.brirolin.ai.iot.client.sample.utils.Utils
import com.brirolin.ai.iot.client.sample.view.CustomToast
import com.brirolin.base.toolkit.BitmapUtil
import com.brirolin.base.toolkit.DateUtil
import com.brirolin.base.toolkit.asTimeWithoutDate
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.base.ui.design.BasicMenuTextArrow
import com.brirolin.core.device.facade.ConnectionMode
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.source.impl.Speed
import com.brirolin.core.media.source.impl.local.DeviceStorageMediaSource
import com.brirolin.core.media.source.impl.local.DeviceStoragePlayback
import com.brirolin.core.trouble.shooting.entry.DebuggingAssistant
import com.brirolin.module.socket.SocketIoManager
import com.tg.appcommon.android.TGLog

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * Needs a device id in the launching intent under PARAM_DEVICE_ID, so start it through launch or
 * launchLanMode.
 */
class DevicePlaybackActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDevicePlaybackBinding
    private lateinit var deviceFacade: DeviceFacade
    /**
     * Set to SINGLE production mode in onCreate. onResume, onPause and the retry button switch its
     * production on and off.
     */
    private lateinit var deviceStorageMediaSource: DeviceStorageMediaSource
    private lateinit var deviceMediaRender: DeviceMediaRender
    /**
     * Lists the segments of the last queried date, and its item count decides whether onResume
     * restarts playback.
     */
    private lateinit var listAdapter: ListAdapter
    private lateinit var deviceId: String

    private val playbackIndexList = ArrayList<DeviceStoragePlayback.Index>()
    private var speedPlayEnabled = false
    /**
     * Read once from the intent and passed to deviceFacade.enableLanMode before connect is called.
     */
    private var lanMode = false
    /**
     * True while the user drags the seekbar, so timestamp updates do not overwrite the position
     * being chosen.
     */
    private var isSeeking = false
    private var isLandscape = false
    /**
     * Follows the pause/resume icon. A row tap resets it to false along with the icon.
     */
    private var paused = false
    /**
     * Set by the first rendered frame and never cleared. After that, any later SUCCESS status also
     * hides the loading view.
     */
    private var rendered = false
    private var indexRequested = false
    /**
     * Cleared after the first SUCCESS status, so later reconnects do not query today's records
     * again.
     */
    private var shouldAutoRequestToday = true
    /**
     * Folder where screenshots and screen recordings are written, each named TG-<current millis>
     * with a .jpg or .mp4 extension.
     */
    private var albumPath: String =
            Environment.getExternalStorageDirectory().toString() + File.separator +
                    Environment.DIRECTORY_DCIM
    /**
     * Created on first use by queryRecord or queryRecordDay and reused for every later query.
     */
    private var playbackQuery: DeviceStoragePlayback? = null

    companion object {
        private const val TAG = "DevicePlaybackActivity_"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"
        private const val PARAM_LAN_MODE = "PARAM_LAN_MODE"
        /**
         * Without the LAN extra, onCreate reads lanMode as false.
         */
        fun launch(context: Context, deviceId: String) {
            val intent = Intent(context, DevicePlaybackActivity::class.java);
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            context.startActivity(intent)
        }

        fun launchLanMode(context: Context, deviceId: String) {
            val intent = Intent(context, DevicePlaybackActivity::class.java);
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            intent.putExtra(PARAM_LAN_MODE, true)
            context.startActivity(intent)
        }
    }

    /**
     * Steps run in order: views and adapter, then the facade and its observers, then the source
     * and render, then the controls. connect is called last, so every observer is in place before
     * any status arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDevicePlaybackBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.hide()
        Utils.setDarkStatusBar(this, 0)
        listAdapter = ListAdapter()
        binding.list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.list.adapter = listAdapter
        binding.name.text = "本地录像"
        // The literal key has the same value as PARAM_DEVICE_ID. The !! throws if the extra is
        // missing.
        deviceId = intent.getStringExtra("PARAM_DEVICE_ID")!!
        lanMode = intent.getBooleanExtra(PARAM_LAN_MODE, false)
        deviceFacade = DeviceFacade(deviceId)
        deviceFacade.enableLanMode(lanMode)
        deviceFacade.observeConnectStatus { connectStatus ->

            TGLog.i(
                    "DevicePlaybackActivity_",
                    "[connect-status] ${connectStatus.status}"
            )
            ui {
                when {
                    // Loading stays visible until the first frame renders, even though the
                    // connection has succeeded.
                    connectStatus.status == Status.SUCCESS -> {
                        if (shouldAutoRequestToday) {
                            queryRecord(DateUtil.getTodayDate())
                            shouldAutoRequestToday = false
                        }
                        binding.connect.gone()
                        if (rendered) {
                            binding.loading.gone()
                        }
                    }
                    // The retry button shown here re-enables production on the media source rather
                    // than calling connect again.
                    connectStatus.status == Status.FAILED -> {
                        binding.loading.gone()
                        binding.connect.visible()
                        binding.connect.text = "重试"
                        CustomToast.show(this, "连接失败：${connectStatus}")
                    }
                    else -> {
                        binding.loading.visible()
                    }
                }
            }
        }

        // Acts only on a successful LAN request whose device reports LANRTC mode, starting the
        // local socket service at that device's IP. Any other result is ignored.
        deviceFacade.lanReqConsumer = Consumer {
            if (it.success) {
                it.data?.let { device ->
                    if (device.mode == ConnectionMode.LANRTC) {
                        SocketIoManager.launchLocalServiceByIp(this, device.ip)
                    }
                }
            }
        }
        deviceStorageMediaSource = DeviceStorageMediaSource(deviceFacade)
        deviceStorageMediaSource.productionMode = DeviceStorageMediaSource.ProductionMode.SINGLE
        // The callback receives the start timestamp of the part that just arrived and shows it as
        // a time in a toast.
        deviceStorageMediaSource.onReceiveNextPart = Consumer {
            CustomToast.show(
                    this,
                    "开始播放：${DateUtil.getStrToTime(it)}"
            )
        }

        deviceMediaRender = DeviceMediaRender(this, deviceStorageMediaSource)
        deviceMediaRender.attach(binding.playerContainer,
                createCenterLayoutParams())
        // The first frame marks playback as visible, so the retry and loading overlays are
        // removed.
        deviceMediaRender.observeFirstFrameRendered {
            Log.i(TAG, "[first-rendered] ")
            rendered = true
            binding.connect.gone()
            binding.loading.gone()
        }
        deviceMediaRender.renderStatusObserver =
                object : DeviceMediaRender.RenderStatusObserver {
                    override fun onStart() {
                    }

                    override fun onComplete() {
                        Log.i(TAG, "[RenderStatusObserver] complete.")
                    }
                }
        // The work is posted to a view so it runs on the main thread. Progress is the timestamp
        // minus currentVideoStart: a segment starting at 1,000,000 with timestamp 1,030,000 gives
        // progress 30,000. Updates are skipped while dragging, before any segment is chosen, or
        // when the difference is not positive.
        deviceMediaRender.onTimestampUpdate = Consumer {
            binding.playTimestamp.post {
                binding.playTimestamp.text = DateUtil.getStrToTime(it)
                if (currentVideoStart > 0 && !isSeeking) {
                    val process = it - currentVideoStart
                    if (process > 0) {
                        binding.seekbar.progress = process.toInt()
                    }
                }
            }
        }
        binding.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Shows the absolute time the seekbar points at. currentProgress is visible only
                // while a drag is in progress.
                val playPoint = currentVideoStart + binding.seekbar.progress
                binding.currentProgress.text = "松手以播放 ${playPoint.asTimeWithoutDate()}"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                binding.currentProgress.visible()
                isSeeking = true
            }

            // Converts the released position back to an absolute time: start 1,000,000 plus
            // progress 45,000 seeks to 1,045,000. Nothing happens before a segment is selected.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                binding.currentProgress.gone()
                isSeeking = false
                if (currentVideoStart > 0) {
                    val playPoint = currentVideoStart + binding.seekbar.progress
                    seekToTime(playPoint)
                }
            }

        })
        DebuggingAssistant.attach(this, binding.assistTool, true, true, binding.opButtons).apply {
            this.deviceId = this@DevicePlaybackActivity.deviceId
        }

        // The pause icon matches the initial paused = false.
        binding.pauseResume.setImageDrawable(
                ContextCompat.getDrawable(
                        this@DevicePlaybackActivity,
                        R.drawable.baseline_pause_circle_filled_24
                )
        )
        binding.pauseResume.onClicked {
            pauseOrResume()
        }
        binding.loading.visible()
        binding.audio.onClicked {
            switchAudio()
        }
        binding.screenShot.onClicked {
            screenshot()
        }
        binding.screenRecord.onClicked {
            screenRecord()
        }
        binding.fullScreen.onClicked {
            switchFullScreen()
        }
        binding.back.onClicked {
            finish()
        }
        // Retry turns production back on rather than opening a new connection.
        binding.connect.onClicked {
            deviceStorageMediaSource.enableProduce(true)
        }
        binding.speedPlay.onClicked {
            speedPlay()
        }
        configureDate()
        // Tints both the track and the thumb white.
        binding.seekbar.progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        binding.seekbar.thumb.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        deviceFacade.connect()
    }

    /**
     * Pauses or resumes the source and the render together. The icon shows the action the next tap
     * will take, and the flag flips only after the switch.
     */
    private fun pauseOrResume() {
        if (paused) {
            binding.pauseResume.setImageDrawable(
                    ContextCompat.getDrawable(
                            this@DevicePlaybackActivity,
                            R.drawable.baseline_pause_circle_filled_24
                    )
            )
            deviceStorageMediaSource.resume()
            deviceMediaRender.resume()
        } else {
            binding.pauseResume.setImageDrawable(
                    ContextCompat.getDrawable(
                            this@DevicePlaybackActivity, R.drawable.baseline_play_circle_filled_24
                    )
            )
            deviceStorageMediaSource.pause()
            deviceMediaRender.pause()
        }
        paused = !paused
    }

    /**
     * Switches the source between Speed.x4 and Speed.x1 and swaps the icon. The render is not
     * touched here.
     */
    private fun speedPlay() {
        if (!speedPlayEnabled) {
            binding.speedPlay.setImageDrawable(
                    ContextCompat.getDrawable(
                            this@DevicePlaybackActivity, R.drawable.baseline_fast_forward_24_enabled
                    )
            )
            deviceStorageMediaSource.setSpeed(Speed.x4)
            CustomToast.show(this, "已开启 4 倍数播放")
        } else {
            binding.speedPlay.setImageDrawable(
                    ContextCompat.getDrawable(
                            this@DevicePlaybackActivity, R.drawable.baseline_fast_forward_24
                    )
            )
            deviceStorageMediaSource.setSpeed(Speed.x1)
            CustomToast.show(this, "已恢复 1 倍数播放")
        }
        speedPlayEnabled = !speedPlayEnabled
    }

    /**
     * Every segment switch and every seekbar release passes through here. The source seeks first,
     * then the render is reset.
     */
    private fun seekToTime(playPoint: Long) {
        deviceStorageMediaSource.seek(playPoint)
        CustomToast.show(this, "切换到：${playPoint.asTimeWithoutDate()}")
        deviceMediaRender.reset()
    }

    /**
     * On success the list of recording days is only logged. A failure shows its message in a
     * toast. It runs after each successful day query.
     */
    private fun queryRecordDay() {
        if (playbackQuery == null) {
            playbackQuery = DeviceStoragePlayback(deviceFacade)
        }
        playbackQuery!!.queryRecordDays {
            if (it.success) {
                it.data?.let { days ->
                    TGLog.i(TAG, "查询录像日期：${days}")
                }
            } else {
                CustomToast.show(this, "查询录像日期失败：${it.message}")
            }
        }
    }

    /**
     * Start timestamp of the selected segment, in the same units as the index start and end. Zero
     * means no segment is selected, which turns off both seekbar seeking and timestamp-driven
     * progress.
     */
    private var currentVideoStart = 0L
    /**
     * Queries the segments for a date in yyyy-MM-dd form. On success it hides the empty view,
     * fills the list and starts the first segment. It then asks for the recording days and shows a
     * dialog with the count and the elapsed time.
     */
    private fun queryRecord(date: String) {
        ui {
            if (playbackQuery == null) {
                playbackQuery = DeviceStoragePlayback(deviceFacade)
            }
            // Taken before the request, so the dialog reports the full round-trip time in
            // milliseconds.
            val startTime = System.currentTimeMillis()
            playbackQuery?.query(date) {
                ui {
                    binding.loading.gone()
                    if (it.success) {
                        binding.emptyView.gone()
                        binding.list.scrollToPosition(0)
                        it.data?.let { apList ->
                            listAdapter.refresh(apList)

                            // The first returned segment starts playing right away, without a tap.
                            switchDataSource(apList[0])
                        }
                        queryRecordDay()
                        BasicDialogRequest(this).apply {
                            setMessage(
                                    "${it.data?.size ?: 0} 条，耗时 ${System.currentTimeMillis() - startTime} ms"
                            )
                            setPositiveText("知道了")
                            setPositiveOnClicked {
                                dismiss()
                            }
                            show()
                        }
                    } else {
                        // The previous date's records are cleared. Code -100 shows the empty view
                        // with its default text. Any other failure replaces that text with the
                        // code and message.
                        listAdapter.refresh(emptyList())
                        if (DeviceStoragePlayback.ERROR_NO_RECORD == it.code) {
                            binding.emptyView.visible()
                        } else {
                            binding.emptyView.visible()
                            binding.emptyView.text = "错误：${it.code}, ${it.message}"
                        }
                    }
                }
            }
        }
    }

    /**
     * The picker label starts at today's date, matching the automatic query on the first
     * connection.
     */
    private fun configureDate() {
        binding.dateSelectorContainer.visible()
        val currentDate = DateUtil.getTodayDate()

        binding.datePicker.text = currentDate
        binding.datePicker.tag = currentDate
        binding.datePicker.onClicked {
            showDatePickerDialog()
        }
    }

    /**
     * Preselects the date currently shown on the label. If parsing fails, the calendar stays at
     * the current time.
     */
    private fun showDatePickerDialog() {
        val calendar = Calendar.getInstance()
        val currentDateStr = binding.datePicker.text.toString()

        try {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = dateFormat.parse(currentDateStr)
            date?.let {
                calendar.time = it
            }
        } catch (e: Exception) {
            TGLog.e(TAG, "[showDatePickerDialog] parse date error: ${e.message}")
        }

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Calendar months count from zero, so one is added when formatting: a selected month of 2
        // becomes 03. The new date updates the label and runs a fresh query.
        DatePickerDialog(this, { _, selectedYear, selectedMonth, selectedDay ->
            val selectedDate =
                    String.format(Locale.getDefault(), "%04d-%02d-%02d", selectedYear, selectedMonth + 1, selectedDay)
            binding.datePicker.text = selectedDate
            binding.datePicker.tag = selectedDate

            queryRecord(selectedDate)
        }, year, month, day).show()
    }

    /**
     * Restarts production and playback only when the list has segments. On first launch the list
     * is empty, so playback waits for the query.
     */
    override fun onResume() {
        super.onResume()
        Log.i(TAG, "[onResume] ")
        if (listAdapter.itemCount > 0) {
            deviceStorageMediaSource.enableProduce(true)
            deviceMediaRender.play(true)
        }
    }

    /**
     * Always stops production and playback, whatever the current pause or speed state.
     */
    override fun onPause() {
        super.onPause()
        Log.i(TAG, "[onPause] ")
        deviceStorageMediaSource.enableProduce(false)
        deviceMediaRender.play(false)
    }

    private fun createCenterLayoutParams(): FrameLayout.LayoutParams {
        val layoutParams = FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.gravity = Gravity.CENTER
        return layoutParams
    }


    /**
     * Checks storage permission first. On API 33 and above it checks READ_MEDIA_IMAGES and
     * requests image and video access; below that it checks WRITE_EXTERNAL_STORAGE and requests it
     * only from M on. Without the permission the tap ends here and recording is not started.
     */
    private fun screenRecord() {
        // 检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                            this,
                            android.Manifest.permission.READ_MEDIA_IMAGES
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                        arrayOf(
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO
                        ), 100
                )
                CustomToast.show(this, "需要存储权限")
                return
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100
                    )
                }
                CustomToast.show(this, "需要存储权限")
                return
            }
        }


        // 录屏
        if (deviceMediaRender.screenRecord().isStarted) {
            val file = File(albumPath, "TG-${System.currentTimeMillis()}.mp4")
            deviceMediaRender.screenRecord().finish(file.absolutePath) {
                if (it) {
                    CustomToast.show(this, "录屏已保存到 ${file.absolutePath}")
                }
            }
            binding.screenRecord.setImageDrawable(
                    ContextCompat.getDrawable(
                            this, R.drawable.ic_baseline_videocam_24
                    )
            )
        } else {
            deviceMediaRender.screenRecord().start()
            binding.screenRecord.setImageDrawable(
                    ContextCompat.getDrawable(
                            this, R.drawable.ic_baseline_videocam_off_24
                    )
            )
            CustomToast.show(this, "开始录屏，再次点击结束录屏")
        }
    }

    /**
     * Reads muted from the render each time, so the icon follows the render's real state rather
     * than a local flag.
     */
    private fun switchAudio() {
        if (!deviceMediaRender.muted) {
            binding.audio.setImageDrawable(
                    ContextCompat.getDrawable(
                            this, R.drawable.ic_baseline_volume_off_24
                    )
            )
            deviceMediaRender.mute(true)
        } else {
            binding.audio.setImageDrawable(
                    ContextCompat.getDrawable(
                            this, R.drawable.ic_baseline_volume_on_24
                    )
            )
            deviceMediaRender.mute(false)
        }
    }

    /**
     * Uses the same permission gate as screenRecord. A null screenshot does nothing.
     */
    private fun screenshot() {
        // 检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                            this,
                            android.Manifest.permission.READ_MEDIA_IMAGES
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                        arrayOf(
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO
                        ), 100
                )
                CustomToast.show(this, "需要存储权限")
                return
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100
                    )
                }
                CustomToast.show(this, "需要存储权限")
                return
            }
        }
        val bitmap = deviceMediaRender.screenshot()
        bitmap?.let {
            val picFile = File(albumPath, "TG-${System.currentTimeMillis()}.jpg")
            // The bitmap is saved as a JPEG. Only when the file exists is a media-scanner
            // broadcast sent for its URI and the path shown.
            BitmapUtil.saveBitmapToFile(picFile, it, Bitmap.CompressFormat.JPEG)
            if (picFile.exists()) {
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val uri = Uri.fromFile(picFile)
                intent.data = uri
                sendBroadcast(intent)
                CustomToast.show(this, "截图已保存到 ${picFile.absolutePath}")
            }
        }
    }

    /**
     * Entering fullscreen hides the bottom layout, top bar and buttons and forces landscape.
     * Leaving restores them and returns the orientation to unspecified.
     */
    private fun switchFullScreen() {
        if (isLandscape) {
            binding.bottomLayout.visibility = View.VISIBLE
            binding.topBar.visibility = View.VISIBLE
            binding.opButtons.visibility = View.VISIBLE
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            isLandscape = false
        } else {
            binding.bottomLayout.visibility = View.GONE
            binding.topBar.visibility = View.GONE
            binding.opButtons.visibility = View.GONE
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            isLandscape = true
            // A hint about leaving fullscreen appears one second after entering it.
            binding.playerContainer.postDelayed(
                    { CustomToast.show(this, "使用物理返回键退出全屏") }, 1000
            )
        }
        // resize is posted to the container so it runs after the current work on the main thread,
        // once the visibility and orientation changes have been queued.
        binding.playerContainer.post {
            deviceMediaRender.resize()
        }
    }

    /**
     * A recording still running is finished into a new mp4 with an empty callback before the
     * device is disconnected.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (deviceMediaRender.screenRecord().isStarted) {
            val file = File(albumPath, "TG-${System.currentTimeMillis()}.mp4")
            deviceMediaRender.screenRecord().finish(file.absolutePath) { }
        }
        deviceFacade.disconnect()
    }

    /**
     * Back first leaves fullscreen and otherwise finishes the activity. Either way the key is
     * consumed; other keys go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (isLandscape) {
                switchFullScreen()
            } else {
                finish()
            }
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Keeps its own copy of the indexes. refresh replaces the whole list and redraws every row.
     */
    inner class ListAdapter : RecyclerView.Adapter<ViewHolder>() {
        private val apList = mutableListOf<DeviceStoragePlayback.Index>()

        fun refresh(list: List<DeviceStoragePlayback.Index>) {
            apList.clear()
            apList.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_device_list, viewGroup, false)
                    .apply {
                        // Each holder wraps a BasicMenuTextArrow built in code for the parent's
                        // context.
                        return ViewHolder(BasicMenuTextArrow(viewGroup.context))
                    }
        }

        /**
         * The title is the start time, followed by an event label when event is greater than zero.
         * The description shows the end time. A 50 px bottom margin is applied only when the
         * view's params are RecyclerView.LayoutParams.
         */
        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val item = apList[position]
            viewHolder.menu.setBackgroundResource(com.brirolin.base.ui.design.featured.R.drawable.basic_background_filled_round_neutral_10)
            if (item.event > 0) {
                viewHolder.menu.getName().text = DateUtil.getStrToTime(item.start) + " --  ${trsformEventName(item.event)}"
            } else {
                viewHolder.menu.getName().text = DateUtil.getStrToTime(item.start).toString()
            }
            viewHolder.menu.getDesc().text = "至 ${DateUtil.getStrToTime(item.end)}"
            viewHolder.menu.getDesc().visible()
            val lp = viewHolder.menu.layoutParams ?: RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            if (lp is RecyclerView.LayoutParams) {
                lp.bottomMargin = 50
                viewHolder.menu.layoutParams = lp
            }
            // A tap resets the pause icon and flag, then switches playback to this row's segment.
            viewHolder.itemView.setOnClickListener {
                binding.pauseResume.setImageDrawable(
                        ContextCompat.getDrawable(
                                it.context, R.drawable.baseline_pause_circle_filled_24
                        )
                )
                paused = false
                switchDataSource(item)
            }
        }

        override fun getItemCount(): Int {
            return apList.size
        }
    }

    class ViewHolder(val menu: BasicMenuTextArrow) : RecyclerView.ViewHolder(menu)

    /**
     * Codes 1 to 4 each map to a fixed label. Any other value maps to the fallback label.
     */
    fun trsformEventName(eventType: Int): String {
        return when (eventType) {
            1 -> "移动"
            2 -> "人形"
            3 -> "声音"
            4 -> "PIR"
            else -> "未知"
        }
    }

    /**
     * Makes the segment current: the seekbar max becomes its duration, and the source seeks to its
     * start. A segment from 1,000,000 to 1,600,000 gives a max of 600,000, which the timestamp
     * updates then fill in.
     */
    private fun switchDataSource(item: DeviceStoragePlayback.Index) {
        val startTime = item.start
        val endTime = item.end
        currentVideoStart = startTime
        binding.timelineSeekbar.visible()
        binding.seekbar.max = (endTime - startTime).toInt()
        binding.timelineStart.text = startTime.asTimeWithoutDate()
        binding.timelineEnd.text = endTime.asTimeWithoutDate()
        seekToTime(startTime)
    }
}
