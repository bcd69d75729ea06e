/*
 * Plays a device's cloud recordings: it looks up the device's time zone, queries the recording
 * index for that zone's current day, and feeds the chosen record into a cloud media source that a
 * renderer draws into the player container. The source reports its fetch progress through an
 * observer that sets cloudStorageObtaining and cloudStorageFileExits, and the renderer's
 * completion callback reads those flags to tell a finished record from one still waiting for data.
 * The seek bar counts milliseconds from currentVideoStart, so timestamp updates move it and
 * releasing it seeks the source. onPause stops rendering and production, and onResume seeks back
 * to the bar position before restarting both. Each list row can also download its record to a file
 * through one shared downloader.
 */
package com.brirolin.ai.iot.client.sample.play

import android.Manifest
import android.annotation.SuppressLint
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
import android.widget.SeekBar
import android.widget.TextView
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
import com.brirolin.base.toolkit.asTime
import com.brirolin.base.toolkit.asTimeWithoutDate
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.source.impl.Speed
import com.brirolin.core.media.source.impl.cloud.CloudStorageDownloader
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource
import com.brirolin.core.media.source.impl.cloud.CloudVideoIndex
import com.tg.appcommon.android.TGLog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Screen state lives in plain fields touched from view listeners and from source and renderer
 * callbacks; toggles such as paused and speedPlayEnabled mirror the icon on their button and are
 * flipped together with it.
 */
class CloudPlaybackActivity : AppCompatActivity() {

    /**
     * Built in onCreate right after the media source, because its constructor takes that source;
     * every lifecycle method after onCreate assumes it is assigned.
     */
    private lateinit var deviceMediaRender: DeviceMediaRender
    private lateinit var cloudStorageMediaSource: CloudStorageMediaSource
    /**
     * A single instance serves every list row, so each download click replaces its status observer
     * and data source before starting.
     */
    private lateinit var downloader: CloudStorageDownloader
    lateinit var binding: ActivityDevicePlaybackBinding

    /** 是否正在获取云录像数据 */
    private var cloudStorageObtaining = false

    /** 当前选择的云录像是否真实存在 */
    private var cloudStorageFileExits = false
    private var rendered = false
    /**
     * Last formatted timestamp written to the label, used to skip updates whose text would not
     * change.
     */
    private var lastTimeStamp = ""

    /** 是否已暂停 */
    private var paused = false

    /** 是否开启倍数播放（4 倍） */
    private var speedPlayEnabled = false

    /**
     * Start time in milliseconds of the selected record; 0 means no record has been selected yet,
     * and the seek bar and onResume only seek when it is above 0.
     */
    private var currentVideoStart = 0L
    /**
     * Comes from the launch intent; the !! in onCreate throws if the extra is missing, so start
     * this screen through launch.
     */
    private lateinit var deviceId: String

    /** 是否横屏 */
    private var isLandscape = false
    /**
     * Screenshots and screen recordings are written to this DCIM folder as TG-<millis> files.
     */
    private var albumPath = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM

    /** 设备时区（默认为本地时区） */
    private var timeZone: TimeZone = TimeZone.getDefault()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDevicePlaybackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        Utils.setDarkStatusBar(this, Color.TRANSPARENT)

        // The adapter is created before the source and renderer exist; its row click handlers only
        // reach them when tapped, after onCreate has finished.
        listAdapter = ListAdapter()
        binding.list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.list.adapter = listAdapter

        binding.name.text = "云端录像"

        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!

        // 【步骤 1】初始化资源
        cloudStorageMediaSource = CloudStorageMediaSource(this, deviceId).apply {
            // 收到第一帧编码数据的回调
            observeFirstFrameReceived {
                // 此回调会在非主线程内执行
                TGLog.i(TAG, "[first-received] ")
            }
            // 当前源的队列数据状态通知
            obtainStatusObserver = object : CloudStorageMediaSource.ObtainStatusObserver {

                // 播放的源更换了，确定播放的范围
                override fun onDataSourceChanged(dataSource: CloudStorageMediaSource.DataSource) {
                    // Both flags are reset for the new source, so the all-missing check in
                    // onComplete covers only segments of this source.
                    cloudStorageObtaining = true
                    cloudStorageFileExits = false
                    Log.i(
                        TAG,
                        "[ObtainStatus-Observer][onDataSourceChanged] " + dataSource.startTime?.asTime(timeZone) + " ----> " + dataSource.endTime?.asTime(timeZone)
                    )
                }

                override fun onStart(startTime: Long) {
                    Log.i(
                        TAG,
                        "[ObtainStatus-Observer][onStart] time = " + startTime.asTime(timeZone)
                    )
                }

                override fun onError(startTime: Long, code: Int, message: String) {
                    Log.i(
                        TAG,
                        "[ObtainStatus-Observer][onError] time = " + startTime.asTime(timeZone) + ", code = " + code + ", message = " + message + " "
                    )

                    // The label turns red here; the next timestamp update sets it back to white
                    // with the current time.
                    binding.playTimestamp.text = "云录像丢失（${startTime.asTime(timeZone)}）"
                    binding.playTimestamp.setTextColor(Color.RED)
                }

                override fun onSuccess(startTime: Long) {
                    // A single successful segment is enough to mark the record as present, which
                    // suppresses the all-missing dialog in onComplete.
                    cloudStorageFileExits = true
                    Log.i(
                        TAG,
                        "[ObtainStatus-Observer][onSuccess] time = ${startTime.asTime(timeZone)}"
                    )
                }

                override fun onComplete() {
                    // 当前数据源的获取全部结束
                    cloudStorageObtaining = false

                    Log.i(TAG, "[ObtainStatus-Observer][onComplete] ")
                    // Shown only when no onSuccess arrived between onDataSourceChanged and this
                    // call, so every segment of the record failed or was absent.
                    if (!cloudStorageFileExits) {
                        val dialog = BasicDialogRequest(this@CloudPlaybackActivity)
                        dialog.setMessage("这段云录像全部丢失了，或者设备没有完成上传")
                        dialog.setPositiveText("知道了")
                        dialog.setPositiveOnClicked { dialog.hide() }
                        dialog.show()
                    }
                }
            }
        }

        // 创建渲染器
        deviceMediaRender = DeviceMediaRender(this, cloudStorageMediaSource).apply {
            // The render view fills the player container and is centred in it.
            this.attach(binding.playerContainer, createCenterLayoutParams())
            this.observeFirstFrameRendered {
                Log.i(TAG, "[first-rendered] ")
                // The first drawn frame hides the loading indicator that was made visible during
                // setup.
                rendered = true
                binding.loading.gone()
            }
        }

        // 图标
        binding.seekbar.progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        binding.seekbar.thumb.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        binding.pauseResume.setImageDrawable(
            ContextCompat.getDrawable(
                this@CloudPlaybackActivity,
                com.brirolin.ai.iot.client.sample.R.drawable.baseline_pause_circle_filled_24
            )
        )
        binding.pauseResume.onClicked { pauseOrResume() }
        binding.loading.visible()
        binding.audio.setImageDrawable(
            ContextCompat.getDrawable(
                this@CloudPlaybackActivity,
                com.brirolin.ai.iot.client.sample.R.drawable.ic_baseline_volume_on_24
            )
        )
        binding.audio.onClicked { switchAudio() }
        binding.screenShot.onClicked { screenshot() }
        binding.screenRecord.onClicked { screenRecord() }
        binding.fullScreen.onClicked { switchFullScreen() }
        binding.back.onClicked { finish() }

        binding.connect.onClicked { }
        binding.speedPlay.onClicked { speedPlay() }

        // The consumer gets the frame timestamp in milliseconds and moves the work onto the
        // label's UI thread with post. For example, with currentVideoStart at 10:00:00 and a frame
        // at 10:01:30, playPoint is 90000 and the bar is set to 90000.
        deviceMediaRender.onTimestampUpdate = Consumer {
            binding.playTimestamp.post {
                val strTime = DateUtil.getStrToTime(it, timeZone)
                // Repeated frames that format to the same text return early, so neither the label
                // nor the bar is touched.
                if (lastTimeStamp == strTime) {
                    return@post
                }
                lastTimeStamp = strTime
                TGLog.i(TAG, "[onTimestampUpdate] $strTime")
                binding.playTimestamp.text = strTime + " " + timeZone.id
                binding.playTimestamp.setTextColor(Color.WHITE)
                // While the user is dragging, the bar is left alone so the thumb does not jump
                // back to the playing position.
                if (currentVideoStart > 0 && !isSeeking) {
                    val playPoint = it - currentVideoStart
                    // Frames stamped at or before the record start give a playPoint of 0 or less
                    // and leave the bar where it is.
                    if (playPoint > 0) {
                        binding.seekbar.progress = playPoint.toInt()
                    }
                }
            }
        }

        deviceMediaRender.renderStatusObserver = object : DeviceMediaRender.RenderStatusObserver {
            override fun onStart() {
                TGLog.i(
                    TAG,
                    "[Page-RenderStatusObserver][onStart] 有视频开始播放（可以隐藏加载动画）"
                )
                ui { binding.loading.gone() }
            }

            // Called when the renderer runs out of queued data. cloudStorageObtaining tells
            // whether the source has finished fetching (the record really ended) or is still
            // fetching (waiting for more data).
            override fun onComplete() {
                paused = false
                if (!cloudStorageObtaining) {
                    TGLog.i(
                        TAG,
                        "[Page-RenderStatusObserver][onComplete] 这段录像完成了下载与播放"
                    )
                    binding.playTimestamp.post { binding.playTimestamp.text = "这段录像完成了播放" }
                } else {
                    TGLog.i(
                        TAG,
                        "[Page-RenderStatusObserver][onComplete] 队列无视频数据（应显示加载动画）"
                    )
                    binding.playTimestamp.post {
                        binding.playTimestamp.text = "队列无视频数据（应显示加载动画）"
                        binding.loading.visible()
                    }
                }
            }
        }

        binding.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label shows the absolute time the thumb points at, start plus offset, in the
                // device time zone.
                val playPoint = currentVideoStart + binding.seekbar.progress
                binding.currentProgress.text = "松手以播放 ${playPoint.asTimeWithoutDate(timeZone)}"
                // fromUser is not checked, so a timestamp update that sets progress to max also
                // shows this dialog, as a drag to the end does.
                if (seekBar != null && seekBar.progress == seekBar.max) {
                    val dialog = BasicDialogRequest(this@CloudPlaybackActivity)
                    dialog.setMessage("这段录像播完了")
                    dialog.setPositiveText("知道了")
                    dialog.setPositiveOnClicked { dialog.hide() }
                    dialog.show()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                binding.currentProgress.visible()
                // isSeeking stops the timestamp consumer from writing progress until the finger is
                // lifted.
                isSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                binding.currentProgress.gone()
                isSeeking = false
                // Without a selected record there is no base time, so releasing the bar then does
                // nothing.
                if (currentVideoStart > 0) {
                    val playPoint = currentVideoStart + binding.seekbar.progress
                    seekToTime(playPoint)
                }
            }
        })

        /*
         * 时区
         * 第一步，需要获取设备的时区，获取不到时使用本地时区
         */
        DeviceInfoQuery.requireTimezone(deviceId) {
            // With no zone data, the default local zone set at field initialisation is kept.
            val zone = it.data?.format()
            if (zone != null) {
                timeZone = zone
            }
            // configureDate writes to views, so it runs inside ui.
            ui {
                configureDate()
            }
            // Today is computed in the device's zone. A device whose zone has already passed
            // midnight gets the next calendar day, even when the phone's zone has not.
            val date = DateUtil.getTodayDate(timeZone)
            queryCloudPlayback(date) // 查询当前时区的今天，而不是用户时间
        }

        downloader = CloudStorageDownloader(this, deviceId)
        // The downloader's output size is set once here, before any row can start a download.
        downloader.witdh = 1920
        downloader.height = 1080
    }

    /**
     * Shows the date selector with today in the device zone; the tag holds the same string as the
     * text, and a tap opens the picker seeded from that text.
     */
    fun configureDate() {
        binding.dateSelectorContainer.visible()
        val currentDate = DateUtil.getTodayDate(timeZone)
        binding.datePicker.text = currentDate
        binding.datePicker.tag = currentDate

        binding.datePicker.onClicked {
            showDatePickerDialog()
        }
    }

    /**
     * The picker opens at the date parsed from the label in the device zone; if parsing fails the
     * error is logged and the calendar keeps the current day in that zone.
     */
    private fun showDatePickerDialog() {
        val calendar = Calendar.getInstance(timeZone)
        val currentDateStr = binding.datePicker.text.toString()
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
                this.timeZone = this@CloudPlaybackActivity.timeZone
            }
            val date = sdf.parse(currentDateStr)
            date?.let { calendar.time = it }
        } catch (e: Exception) {
            TGLog.e(TAG, "[showDatePickerDialog] parse date error: ${e.message}")
        }

        val datePickerDialog = DatePickerDialog(
            this,
            { _, year, month, dayOfMonth ->
                val selectedDate = String.format(
                    Locale.getDefault(),
                    "%04d-%02d-%02d",
                    year, month + 1, dayOfMonth
                )
                binding.datePicker.text = selectedDate
                binding.datePicker.tag = selectedDate
                queryCloudPlayback(selectedDate)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.show()
    }



    /**
     * The index query runs with this device's id; its response, this activity and the date are
     * wrapped in CloudPlaybackQueryCallback and run through ui.
     */
    private fun queryCloudPlayback(date: String) {
        /*
         * 云录像
         * 第二步，查询指定日期的云录像
         */
        Log.i(TAG, "[queryCloudPlayback] ${date} ...")
        CloudVideoIndex(deviceId).query(date) { resp ->
            ui(CloudPlaybackQueryCallback(resp, this, date))
        }
    }

    /**
     * The source and then the renderer are paused or resumed together. The icon shows the action
     * the next tap will take, and the flag flips only after both calls.
     */
    private fun pauseOrResume() {
        if (paused) {
            binding.pauseResume.setImageDrawable(
                ContextCompat.getDrawable(
                    this@CloudPlaybackActivity,
                    com.brirolin.ai.iot.client.sample.R.drawable.baseline_pause_circle_filled_24
                )
            )
            cloudStorageMediaSource.resume() // 数据源恢复
            deviceMediaRender.resume() // 渲染恢复
        } else {
            binding.pauseResume.setImageDrawable(
                ContextCompat.getDrawable(
                    this@CloudPlaybackActivity,
                    com.brirolin.ai.iot.client.sample.R.drawable.baseline_play_circle_filled_24
                )
            )
            cloudStorageMediaSource.pause() // 数据源暂停
            deviceMediaRender.pause() // 渲染暂停
        }
        paused = !paused
    }

    /**
     * Only the source's speed changes, between Speed.x4 and Speed.x1; the renderer is not told.
     * The flag flips after the icon and toast are updated.
     */
    private fun speedPlay() {
        if (!speedPlayEnabled) {
            binding.speedPlay.setImageDrawable(
                ContextCompat.getDrawable(
                    this@CloudPlaybackActivity,
                    com.brirolin.ai.iot.client.sample.R.drawable.baseline_fast_forward_24_enabled
                )
            )
            cloudStorageMediaSource.setSpeed(Speed.x4)
            CustomToast.show(this@CloudPlaybackActivity, "已开启 4 倍数播放")
        } else {
            binding.speedPlay.setImageDrawable(
                ContextCompat.getDrawable(
                    this@CloudPlaybackActivity,
                    com.brirolin.ai.iot.client.sample.R.drawable.baseline_fast_forward_24
                )
            )
            cloudStorageMediaSource.setSpeed(Speed.x1)
            CustomToast.show(this@CloudPlaybackActivity, "已恢复 1 倍数播放")
        }
        speedPlayEnabled = !speedPlayEnabled
    }

    /**
     * Production was stopped in onPause, so a selected record is first re-sought to the bar's
     * position. On the first resume currentVideoStart is 0, and only play and enableProduce run.
     */
    override fun onResume() {
        super.onResume()
        TGLog.i(TAG, "[onResume] ")
        if (currentVideoStart > 0) {
            val playPoint = currentVideoStart + binding.seekbar.progress
            seekToTime(playPoint)
        }
        deviceMediaRender.play(true)
        cloudStorageMediaSource.enableProduce(true)
    }

    /**
     * Stops rendering and data production while keeping the selected record and the bar position,
     * which onResume uses to seek back.
     */
    override fun onPause() {
        super.onPause()
        TGLog.i(TAG, "[onPause] ")
        deviceMediaRender.play(false)
        cloudStorageMediaSource.enableProduce(false)
    }

    /**
     * A recording still running when the screen is destroyed is finished into the album folder;
     * the empty callback means no toast is shown.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (deviceMediaRender.screenRecord().isStarted) {
            val f = File(albumPath, "TG-" + System.currentTimeMillis() + ".mp4")
            deviceMediaRender.screenRecord().finish(f.absolutePath) { }
        }
    }

    /**
     * Row taps call this. It sets the source, which triggers onDataSourceChanged, then rescales
     * the seek bar to the record and seeks to its start.
     */
    fun switchDataSource(dataSource: CloudStorageMediaSource.DataSource) {
        /*
         * 云录像
         * 第三步，切换云录像
         */
        cloudStorageMediaSource.setDataSource(dataSource)

        // 设定 Seekbar
        val start = dataSource.startTime ?: 0L
        currentVideoStart = start
        val end = dataSource.endTime ?: 0L
        binding.timelineSeekbar.visible()
        // Max is the record length in milliseconds. For example, 10:00:00 to 10:05:00 gives
        // 300000. Progress is reset first, so a smaller max does not clamp it onto the end.
        binding.seekbar.progress = 0
        binding.seekbar.max = (end - start).toInt()
        binding.timelineStart.text = start.asTimeWithoutDate(timeZone)
        binding.timelineEnd.text = end.asTimeWithoutDate(timeZone)
        // Seeking to the start also resets the renderer and shows the switch toast, just as a drag
        // does.
        seekToTime(start)
    }

    private fun createCenterLayoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
        }
    }

    /**
     * The permission checked depends on the API level: READ_MEDIA_IMAGES from Tiramisu,
     * WRITE_EXTERNAL_STORAGE before it, requested at runtime only from M. When it is missing the
     * method requests it and returns, and the user must tap again. With the permission granted,
     * each tap toggles recording between start and finish.
     */
    private fun screenRecord() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ((ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_MEDIA_IMAGES
                ) != PackageManager.PERMISSION_GRANTED)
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
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                }
                CustomToast.show(this, "需要存储权限")
                return
            }
        }
        if (deviceMediaRender.screenRecord().isStarted) {
            val f = File(albumPath, "TG-" + System.currentTimeMillis() + ".mp4")
            // The saved path is shown only when the finish callback reports true; the icon is
            // switched back at once, without waiting for the callback.
            deviceMediaRender.screenRecord().finish(f.absolutePath) {
                if (it) {
                    CustomToast.show(
                        this@CloudPlaybackActivity,
                        "录屏已保存到 " + f.absolutePath
                    )
                }
            }
            binding.screenRecord.setImageDrawable(
                ContextCompat.getDrawable(
                    this@CloudPlaybackActivity,
                    com.brirolin.ai.iot.client.sample.R.drawable.ic_baseline_videocam_24
                )
            )
        } else {
            deviceMediaRender.screenRecord().start()
            binding.screenRecord.setImageDrawable(
                ContextCompat.getDrawable(
                    this@CloudPlaybackActivity,
                    com.brirolin.ai.iot.client.sample.R.drawable.ic_baseline_videocam_off_24
                )
            )
            CustomToast.show(this@CloudPlaybackActivity, "开始录屏，再次点击结束录屏")
        }
    }

    /**
     * The branch follows the renderer's own muted state, so the icon always matches the renderer
     * even if it was muted elsewhere.
     */
    private fun switchAudio() {
        if (!deviceMediaRender.muted) {
            binding.audio.setImageDrawable(
                ContextCompat.getDrawable(
                    this@CloudPlaybackActivity,
                    com.brirolin.ai.iot.client.sample.R.drawable.ic_baseline_volume_off_24
                )
            )
            deviceMediaRender.mute(true)
        } else {
            binding.audio.setImageDrawable(
                ContextCompat.getDrawable(
                    this@CloudPlaybackActivity,
                    com.brirolin.ai.iot.client.sample.R.drawable.ic_baseline_volume_on_24
                )
            )
            deviceMediaRender.mute(false)
        }
    }

    /**
     * Uses the same permission gate as screenRecord. A null bitmap from the renderer, such as when
     * no frame is available, saves nothing and shows no toast.
     */
    private fun screenshot() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ((ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_MEDIA_IMAGES
                ) != PackageManager.PERMISSION_GRANTED)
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
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                }
                CustomToast.show(this, "需要存储权限")
                return
            }
        }
        val bitmap = deviceMediaRender.screenshot()
        if (bitmap != null) {
            val f = File(albumPath, "TG-" + System.currentTimeMillis() + ".jpg")
            // The apply block runs whatever saveBitmapToFile returns. Only an existing file is
            // broadcast to the media scanner, so the picture appears in the gallery, and only then
            // is the toast shown.
            BitmapUtil.saveBitmapToFile(f, bitmap, Bitmap.CompressFormat.JPEG).apply {
                if (!f.exists()) return@apply
                val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val fileUri: Uri = Uri.fromFile(f)
                mediaScanIntent.data = fileUri
                sendBroadcast(mediaScanIntent)
                CustomToast.show(
                    this@CloudPlaybackActivity,
                    "截图已保存到 " + f.absolutePath
                )
            }
        }
    }

    /**
     * Entering full screen hides the top bar, bottom layout and buttons and forces landscape.
     * Leaving shows them again and returns orientation to UNSPECIFIED. isLandscape is the flag
     * onKeyDown reads.
     */
    private fun switchFullScreen() {
        if (isLandscape) {
            // 当前是横屏，准备退出全屏
            binding.bottomLayout.setVisibility(View.VISIBLE);
            binding.topBar.setVisibility(View.VISIBLE);
            binding.opButtons.setVisibility(View.VISIBLE)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED; // 恢复默认方向
            isLandscape = false; // 更新标志位
        } else {
            // 当前是竖屏，准备切换到横屏
            binding.bottomLayout.setVisibility(View.GONE);
            binding.topBar.setVisibility(View.GONE);
            binding.opButtons.setVisibility(View.GONE)
            requestedOrientation =ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; // 设置为横屏
            isLandscape = true; // 更新标志位

            // The hint is delayed by one second, after the orientation change has been requested.
            binding.playerContainer.postDelayed({
                CustomToast.show(this@CloudPlaybackActivity, "使用物理返回键退出全屏")
            }, 1000)
        }

        // Posted rather than called inline, so the resize runs after the visibility changes made
        // above.
        binding.playerContainer.post {
            deviceMediaRender.resize()
        }
    }

    /**
     * True from the first touch on the seek bar until it is released.
     */
    private var isSeeking = false

    /**
     * Every seek goes through here, whether from a record switch, a drag release or onResume, so
     * each shows the switch toast. The source is moved before the renderer is reset.
     */
    private fun seekToTime(playPoint: Long) {
        // 切换
        cloudStorageMediaSource.seek(playPoint)
        CustomToast.show(
            this@CloudPlaybackActivity,
            "切换到：" + playPoint.asTimeWithoutDate(timeZone)
        )
        Log.i(TAG, "[OnSelected] seek to ${playPoint.asTime(timeZone)}")
        deviceMediaRender.reset()
    }

    /**
     * In full screen, Back leaves full screen instead of closing the screen. Both branches return
     * true, so the event is not passed on.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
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

    lateinit var listAdapter: ListAdapter

    /**
     * The row's three text views are looked up once, when the row is inflated.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val start: TextView
        val download: TextView
        var downloadCancel: TextView

        init {
            start = view.findViewById(R.id.start)
            download = view.findViewById(R.id.download)
            downloadCancel = view.findViewById(R.id.download_stop)
        }
    }

    /**
     * An inner class, so row handlers can reach binding, timeZone, downloader and switchDataSource
     * on the activity.
     */
    inner class ListAdapter() :
        RecyclerView.Adapter<ViewHolder>() {

        private val apList = ArrayList<CloudVideoIndex.Record>()

        /**
         * Copies the given records into the adapter's own list, so later changes to the caller's
         * list are not shown. Every row is redrawn.
         */
        fun refresh(list: List<CloudVideoIndex.Record>) {
            apList.clear()
            apList.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_cloud_record_list, viewGroup, false)
            )
        }

        /**
         * Missing times become 0. Duration is whole seconds, with integer division truncating:
         * 10:00:00 to 10:05:30.900 is 330900 ms, shown as "330秒".
         */
        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            val item = apList[position]
            // 开始结束时间与时长
            val start = item.startTime ?: 0L
            val end = item.endTime ?: 0L
            val duration = end - start
            viewHolder.start.text =
                start.asTimeWithoutDate(timeZone) + "  -  " + end.asTimeWithoutDate(timeZone) + "   " + duration / 1000 + "秒"

            viewHolder.download.visible()
            viewHolder.downloadCancel.visible()

            // Selecting a row resets the pause icon and flag before switching, so the button
            // matches the new record.
            viewHolder.itemView.setOnClickListener {
                // 切换云录像时暂停按钮状态需要先复原
                binding.pauseResume.setImageDrawable(
                    ContextCompat.getDrawable(
                        it.context,
                        R.drawable.baseline_pause_circle_filled_24
                    )
                )
                paused = false
                switchDataSource(item.toDataSource())
            }
            // The file goes to the public Pictures folder, named with the phone's local time, not
            // the device zone. The observer and data source are set on the shared downloader
            // before download starts, and the completion callback reports success or the message.
            viewHolder.download.setOnClickListener {
                CustomToast.show(
                    this@CloudPlaybackActivity,
                    "开始下载，请求稍等一会..."
                )
                val picturesPath =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath
                val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                val timestamp = sdf.format(Date())
                val f = File(picturesPath, "TG-$timestamp.mp4")
                downloader.downloaderStatusObserver = CloudDownloadObserver(this@CloudPlaybackActivity)
                downloader.setDataSource(item.toDataSource())
                downloader.download(f.absolutePath) {
                        if (it.success) {
                            CustomToast.show(this@CloudPlaybackActivity, "下载成功")
                        } else {
                            CustomToast.show(this@CloudPlaybackActivity, "下载失败: " + it.message)
                        }
                }
            }
            // Cancels the shared downloader, whichever row started the download.
            viewHolder.downloadCancel.setOnClickListener {
                downloader.cancel()
                CustomToast.show(
                    this@CloudPlaybackActivity,
                    "取消下载"
                )
            }
        }

        override fun getItemCount(): Int {
            return apList.size
        }
    }

    companion object {
        private const val TAG = "CloudPlaybackActivity_"
        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"

        /**
         * Puts the device id under PARAM_DEVICE_ID, the extra onCreate requires.
         */
        fun launch(context: Context, deviceId: String) {
            val intent = Intent(context, CloudPlaybackActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            context.startActivity(intent)
        }
    }
}
