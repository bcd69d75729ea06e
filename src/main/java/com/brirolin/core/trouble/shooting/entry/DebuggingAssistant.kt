/*
 * Builds a debug overlay for an Activity: a panel of diagnostic actions and toggles, a console
 * that lists statistics records, an optional message bubble, and a blinking stop button used while
 * media capture runs. Everything is inflated once into a root view, which is only added to the
 * activity's decor view the first time it is shown, or once the entry view has posted if the
 * bubble is enabled. Toggles write straight into shared global settings such as the decoder, audio
 * and buffering configuration, and the panel reads those settings back each time it is shown.
 * While the console is open it holds the single Statistics.onUpdated slot. It rebuilds its
 * newest-first event list from Statistics.records whenever that callback fires or a filter
 * changes. Media capture is driven by an exporter, with a main-thread handler that ticks every
 * second and stops the capture after six minutes.
 */
package com.brirolin.core.trouble.shooting.entry

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer

import com.brirolin.base.toolkit.ClipboardUtils
import com.brirolin.base.toolkit.KitVersions
import com.brirolin.base.toolkit.asTimeMsWithoutDate
import com.brirolin.base.toolkit.asTimeWithoutDate
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.buffering.BufferMode
import com.brirolin.core.buffering.VideoBufferingConfigure
import com.brirolin.core.trouble.shooting.R
import com.brirolin.core.trouble.shooting.http.DebuggingHttpListActivity
import com.brirolin.core.trouble.shooting.logging.DeviceLogs
import com.brirolin.core.trouble.shooting.logging.RuntimeLogging
import com.brirolin.core.trouble.shooting.qrcode.DebuggingQrcode
import com.brirolin.iot.core.data.statistics.StatisticEvents
import com.brirolin.iot.core.data.statistics.Statistics
import com.tg.appcommon.android.TGLog
import com.tg.data.media.AudioDecoder
import com.tg.data.media.AudioRecorder
import com.tg.data.media.MediaDecoderConfig

/**
 * Can only be created through attach, because the constructor is private. All wiring happens in
 * the init block, so creating an instance is enough to hook the click entry, and nothing needs to
 * be called afterwards to activate it.
 */
@Suppress("unused")
class DebuggingAssistant private constructor(
    private val activity: Activity,
    clickEntry: View,
    private val singleClickMode: Boolean,
    private val enableBubble: Boolean = false,
    private val anchorView: View? = null
) {

    /**
     * Holds the log tag, the event prefixes, the factory and a launcher that other screens can
     * call without an instance.
     */
    companion object {
        const val TAG = "DebuggingAssistant_"
        /**
         * Prefixes that the console adapter removes from entries before display: NOTICE on
         * highlighted lines and INFO on the rest.
         */
        private const val PREFIX_EVENT_NOTICE = "[NOTICE] "
        private const val PREFIX_EVENT_INFO = "[INFO] "
        private const val PREFIX_EVENT_DEBUG = "[DEBUG] "

        /**
         * Attach a debugging assistant to the given activity.
         * @param activity The activity to which the debugging assistant will be attached.
         * @param clickEntry The view that will be used to show the debugging assistant, such as a log button.
         * @param singleClickMode A boolean value indicating whether the debugging assistant should be shown on a single click or a long click. Default is false.
         * @param enableBubble A boolean value indicating whether to enable the message bubble. Default is false.
         * @param anchorView The view used to anchor the message bubble.
         * @return The DebuggingAssistant instance.
         */
        @JvmStatic
        fun attach(
            activity: Activity,
            clickEntry: View,
            singleClickMode: Boolean = false,
            enableBubble: Boolean = false,
            anchorView: View? = null
        ) = DebuggingAssistant(
            activity,
            clickEntry,
            singleClickMode,
            enableBubble,
            anchorView
        )

        /**
         * 启动推送诊断页面
         * @param activity 当前Activity
         */
        @JvmStatic
        fun launchPushDiagnosis(activity: Activity) {
            TGLog.i(TAG, "[launchPushDiagnosis] ")
            try {
                val intent = Intent()
                // The target is named by a class-name string, so this module compiles without it.
                // If the activity is not part of the app, startActivity throws and the catch shows
                // a non-cancelable error dialog instead of crashing.
                intent.setClassName(activity, "com.brirolin.core.auto.test.PushNotificationTestActivity")
                activity.startActivity(intent)
            } catch (e: Throwable) {
                TGLog.e(TAG, "[launchPushDiagnosis] failed to start PushNotificationTestActivity: ${e.message}")
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("错误")
                builder.setMessage("无法启动推送诊断功能，请确认相关模块已正确集成")
                builder.setCancelable(false)
                builder.setPositiveButton("确定") { _, _ -> }
                val dialog = builder.create()
                dialog.show()
            }
        }
    }

    /**
     * Inflated with no parent, so it stays detached until attachToActivityDecorViewIfNeeded adds
     * it. The cast requires the layout root to be AttachObservableFrameLayout, whose attachment
     * listener the init block sets.
     */
    private val debuggingAssistantRoot =
        LayoutInflater.from(activity).inflate(R.layout.view_debugging_assistant, null) as AttachObservableFrameLayout
    private val loggingUpload = debuggingAssistantRoot.findViewById<View>(R.id.logging_upload)
    private val pushDiagnosis = debuggingAssistantRoot.findViewById<View>(R.id.push_diagnosis)
    private val title = debuggingAssistantRoot.findViewById<View>(R.id.title)
    private val debuggingQrcode = debuggingAssistantRoot.findViewById<View>(R.id.debugging_qrcode)
    private val mediaCapture = debuggingAssistantRoot.findViewById<TextView>(R.id.media_capture)
    private val autoTest = debuggingAssistantRoot.findViewById<TextView>(R.id.auto_test)
    private val deviceIdLabel = debuggingAssistantRoot.findViewById<TextView>(R.id.device_id_label)
    private val mediaCaptureDuration = debuggingAssistantRoot.findViewById<TextView>(R.id.capture_duration)
    private val versionLabel = debuggingAssistantRoot.findViewById<TextView>(R.id.version)
    private val mediaCaptureStop = debuggingAssistantRoot.findViewById<View>(R.id.stop_capture_media)
    private val copyToken = debuggingAssistantRoot.findViewById<View>(R.id.copy_token)
    private val mediaCaptureStopBg = debuggingAssistantRoot.findViewById<View>(R.id.stop_capture_media_bg)
    private val mediaCaptureStopTips = debuggingAssistantRoot.findViewById<View>(R.id.stop_capture_media_tips)
    private val softwareDecode = debuggingAssistantRoot.findViewById<CheckBox>(R.id.force_software_decoding_check_box)
    private val audioNoiseReduction = debuggingAssistantRoot.findViewById<CheckBox>(R.id.audio_noise_reduction_check_box)
    private val bufferingOffOnStart = debuggingAssistantRoot.findViewById<CheckBox>(R.id.buffer_off_on_start)
    private val forceAecCheckBox = debuggingAssistantRoot.findViewById<CheckBox>(R.id.force_aec_check_box)
    private val consoleEventIv = debuggingAssistantRoot.findViewById<ImageView>(R.id.console_event)
    private val videoBuffering = debuggingAssistantRoot.findViewById<CheckBox>(R.id.video_buffering_check_box)
    private val videoBufferingAdaptive = debuggingAssistantRoot.findViewById<CheckBox>(R.id.video_buffering_adaptive_check_box)
    private val consoleListView: ListView = debuggingAssistantRoot.findViewById(R.id.console_list_view)
    private val consoleFocusPlayIv: ImageView = debuggingAssistantRoot.findViewById(R.id.console_focus_view_icon)
    private val consoleFocusPlay: View = debuggingAssistantRoot.findViewById(R.id.console_focus_view)
    private val consoleFocusStatsIv: ImageView = debuggingAssistantRoot.findViewById(R.id.console_stats_view_icon)
    private val consoleFocusStats: View = debuggingAssistantRoot.findViewById(R.id.console_stats_view)
    private val consoleScrollToEndIv: ImageView = debuggingAssistantRoot.findViewById(R.id.console_scroll_to_end)
    private val consoleScrollToEndView: View = debuggingAssistantRoot.findViewById(R.id.console_scroll_to_end_view)
    private val consoleWindowPositionView: View = debuggingAssistantRoot.findViewById(R.id.window_position_view)
    private val consoleCloseView: View = debuggingAssistantRoot.findViewById(R.id.console_close_view)
    private val consoleWindowPositionIv: ImageView = debuggingAssistantRoot.findViewById(R.id.window_position)
    private val consoleCloseIv: ImageView = debuggingAssistantRoot.findViewById(R.id.console_close)
    private val increaseVideoBufferingThreshold: ImageView = debuggingAssistantRoot.findViewById(R.id.increase_buffering_threshold)
    private val decreaseVideoBufferingThreshold: ImageView = debuggingAssistantRoot.findViewById(R.id.decrease_buffering_threshold)
    private val bufferingThresholdTv: TextView = debuggingAssistantRoot.findViewById(R.id.video_buffering_threshold)
    private val bufferingThresholdView: View = debuggingAssistantRoot.findViewById(R.id.buffering_threshold_view)
    private val bufferingThresholdAdjustView: View = debuggingAssistantRoot.findViewById(R.id.fixed_threshold_adjust_view)
    private val container = debuggingAssistantRoot.findViewById<View>(R.id.container)
    private val consoleView = debuggingAssistantRoot.findViewById<View>(R.id.console_view)
    private val messageBubble = debuggingAssistantRoot.findViewById<DraggableMessageBubble>(R.id.message_bubble)
    /**
     * Backing list shared by reference with the console adapter. It is ordered newest first, so
     * index 0 is always the latest record, and it is mutated in place and then followed by
     * notifyDataSetChanged.
     */
    private val consoleEvents = arrayListOf<String>()
    /**
     * When true, every console refresh jumps to position 0, which is the newest entry.
     */
    private var consoleScrollToEnd = false
    /**
     * Tracks the console icon's toggle state; the close button resets it to false.
     */
    private var showConsole = false
    /**
     * Chooses TOP or BOTTOM gravity for the console in refreshConsolePosition.
     */
    private var consoleOnTop = false
    private var showDebugEvent = false
    /**
     * Filter: keep only records whose originId is in StatisticEvents.playKeyEvents, and trim them
     * to the latest connection attempt.
     */
    private var focusPlay = false
    /**
     * When non-empty, the console shows only records for this device or records with no device,
     * and the label shows and copies this value.
     */
    var deviceId: String = ""
    /**
     * Filter: keep only records whose originId is in StatisticEvents.statsKeyEvents; it combines
     * with focusPlay as a logical AND.
     */
    private var focusStats = false
    /**
     * Red with zero alpha, so the stop button's blink interpolates from invisible to solid red.
     */
    private val semiTransparentColor = Color.argb(0, 255, 0, 0)
    /**
     * The adaptive box switches between AUTO when checked and FIXED when unchecked, then
     * re-derives which threshold views are visible.
     */
    private val onAdaptiveCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        VideoBufferingConfigure.mode = if (isChecked) BufferMode.AUTO else BufferMode.FIXED
        refreshBufferingConfigureUI()
    }
    /**
     * The enable box switches between AUTO when checked and OFF when unchecked, so re-enabling
     * buffering always starts in adaptive mode.
     */
    private val onEnableCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        VideoBufferingConfigure.mode = if (isChecked) BufferMode.AUTO else BufferMode.OFF
        refreshBufferingConfigureUI()
    }
    private var blinkingAnimation: ObjectAnimator? = null
    /**
     * Bound to the main looper, so the duration runnable can update views directly. It is cleared
     * with removeCallbacksAndMessages(null), which drops every pending post on it.
     */
    private val captureDurationUpdateHandler = Handler(Looper.getMainLooper())
    /**
     * Wall-clock millis when the current capture started; the runnable subtracts it to get elapsed
     * time.
     */
    private var captureStartTime: Long = 0

    /**
     * 更新采集时间的 Runnable
     */
    private val captureDurationRunnable = object : Runnable {
        // Re-posts itself every second until the limit, so exactly one chain runs while capturing.
        // Stopping relies on onMediaCapture clearing the handler.
        override fun run() {
            val duration = System.currentTimeMillis() - captureStartTime
            // The limit is 360000 ms. Past it, onMediaCapture is called, which toggles the running
            // capture off and does not re-post.
            if (duration > 1000 * 60 * 6) { // 超过6分钟
                Toast.makeText(activity, "采集时间超过6分钟，自动停止采集", Toast.LENGTH_SHORT).show()
                // Example of the display value: 125000 ms elapsed gives 125 s, which is shown as
                // 02:05.
                onMediaCapture();
            } else {
                // 显示采集时间,以分钟和秒为单位
                mediaCaptureDuration.text = formatDurationToMinutesAndSeconds(duration / 1000)
                // 每隔一秒更新一次
                captureDurationUpdateHandler.postDelayed(this, 1000)
            }
        }
    }

    private var progressDialog: ProgressDialog? = null

    /**
     * Colors console lines by content. Because it keeps the same items list that it passes to
     * ArrayAdapter, changes to consoleEvents show after notifyDataSetChanged.
     */
    class ColorAlternatingArrayAdapter(
        context: Context,
        private val resource: Int,
        private val textViewResourceId: Int,
        private val items: List<String>,
        private val fixedTextColor: Boolean = false
    ) : ArrayAdapter<String>(context, resource, textViewResourceId, items) {
        private val infoColor = android.graphics.Color.parseColor("#02EA0D")
        private val noticeColor = android.graphics.Color.parseColor("#F9A825")
        private val debugColor = android.graphics.Color.parseColor("#DAD5CE")
        private val serverColor = android.graphics.Color.parseColor("#00DDF1")

        /**
         * Lets ArrayAdapter inflate or recycle the row, then rewrites the text view's text and
         * color from the raw item at that position.
         */
        override fun getView(position: Int, convertView: View?, parent: android.view.ViewGroup): View {
            val view: View = super.getView(position, convertView, parent)
            val textView: TextView = view.findViewById(textViewResourceId)
            val item = items[position]
            // In fixed mode the item is shown as-is and no color is set here.
            if (fixedTextColor) {
                textView.text = item
            } else {
                when {
                    // Any of these connection or first-frame keywords marks a line as a notice.
                    // Notices lose the NOTICE prefix and take the amber color; every other line
                    // loses the INFO prefix and is white.
                    item.contains("连接状态更新") || item.contains("远程唤醒成功") || item.contains("远程唤醒超时") ||
                            item.contains("连接成功建立") || item.contains("收到首帧视频") || item.contains("发生视频缓冲") ||
                            item.contains("启动实时传输") || item.contains("首帧画面出现") || item.contains("查询连接信息") -> {
                        textView.text = item.replace(PREFIX_EVENT_NOTICE, "")
                        textView.setTextColor(noticeColor)
                    }
                    else -> {
                        textView.text = item.replace(PREFIX_EVENT_INFO, "")
                        textView.setTextColor(android.graphics.Color.WHITE)
                    }
                }
                // Checked after the branch above, so a server-log line takes the cyan color even
                // if it also matched a notice keyword.
                if (item.contains("服务端日志")) {
                    textView.setTextColor(serverColor)
                }
            }
            return view
        }
    }

    /**
     * Installed into Statistics.onUpdated only while the console is visible. It rebuilds the list,
     * then scrolls on a later frame if following is enabled.
     */
    private val onStatisticsUpdate: () -> Unit = {
        refreshStatistics()
        consoleListView.post {
            scrollToEndIfNeeded()
        }
    }

    /**
     * The list is newest first, so position 0 is the latest event. Posting defers the selection
     * until after the adapter change has been laid out.
     */
    private fun scrollToEndIfNeeded() {
        if (consoleScrollToEnd) {
            consoleListView.post {
                consoleListView.setSelection(0)
            }
        }
    }

    /**
     * Notifies the adapter about changes to consoleEvents without rebuilding it from Statistics.
     */
    private fun refreshConsoleEventToDisplay() {
        consoleAdapter?.notifyDataSetChanged()
        scrollToEndIfNeeded();
    }

    /**
     * Releases the global update callback so hidden console views stop refreshing. If the bubble
     * is enabled, it takes over again with auto update.
     */
    private fun hideConsole() {
        TGLog.i(TAG, "[hideConsole] ")
        consoleView.visibility = View.GONE
        Statistics.onUpdated = null;
        if (enableBubble) {
            messageBubble.setAutoUpdateEnabled(true)
            messageBubble.visibility = View.VISIBLE
        }
    }

    /**
     * Order matters: the list is filled first and then the update hook is installed, so later
     * records also arrive. The bubble is hidden so it does not duplicate the console.
     */
    private fun showConsole() {
        TGLog.i(TAG, "[showConsole] ")
        consoleView.visibility = View.VISIBLE
        if (enableBubble) {
            messageBubble.setAutoUpdateEnabled(false)
            messageBubble.visibility = View.GONE
        }
        refreshStatistics();
        Statistics.onUpdated = onStatisticsUpdate
        refreshConsolePosition()
        // The device label is set when the console opens, so changes to deviceId made after attach
        // appear on the next open. The click copies the raw deviceId, which may be empty.
        deviceIdLabel.post {
            deviceIdLabel.text = if (TextUtils.isEmpty(deviceId)) "设备ID：未设置" else "设备ID：$deviceId"
            deviceIdLabel.setOnClickListener {
                ClipboardUtils.copyToClipboard(activity, deviceId)
                Toast.makeText(activity, "已复制设备ID到剪贴板", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private var consoleAdapter: ArrayAdapter<String>? = null;

    /**
     * Runs on the list's UI queue. It clears and rebuilds consoleEvents from all of
     * Statistics.records, so repeated calls never duplicate entries.
     */
    private fun refreshStatistics() {
        consoleListView.post {
            consoleEvents.clear()
            // Walks the records from the last to the first, which puts the newest at index 0. An
            // empty records list gives an empty console.
            for (i in Statistics.records.size - 1 downTo 0) {
                val it = Statistics.records[i]
                if ((!focusPlay || StatisticEvents.playKeyEvents.contains(it.originId)) &&
                    (!focusStats || StatisticEvents.statsKeyEvents.contains(it.originId))
                ) {
                    // With a deviceId set, records from other devices are dropped and the
                    // millisecond formatter is used. Without one, every record passing the focus
                    // filters is kept and the other formatter is used.
                    if (!TextUtils.isEmpty(deviceId)) {
                        if (deviceId == it.deviceId || TextUtils.isEmpty(it.deviceId)) {
                            consoleEvents.add("[${it.time.asTimeMsWithoutDate()}] ${it.content}")
                        }
                    } else {
                        consoleEvents.add("[${it.time.asTimeWithoutDate()}] ${it.content}")
                    }
                }
            }
            // Keeps only events up to the newest connection start. Example: with 5 entries and the
            // marker at index 2, entries 3 and 4 are cleared and 3 remain. A marker that is
            // missing or already last leaves the list unchanged.
            if (focusPlay) {
                val index = consoleEvents.indexOfFirst { it.contains("开始连接设备") }
                if (index >= 0 && index < consoleEvents.size - 1) {
                    consoleEvents.subList(index + 1, consoleEvents.size).clear()
                }
            }
            consoleAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Requires the console's layout params to be FrameLayout.LayoutParams. At the top it adds a
     * top margin equal to the system status bar height so the console isn't drawn under it.
     */
    private fun refreshConsolePosition() {
        val lp: FrameLayout.LayoutParams = consoleView.layoutParams as FrameLayout.LayoutParams
        if (consoleOnTop) {
            lp.gravity = Gravity.TOP
        } else {
            lp.gravity = Gravity.BOTTOM
        }
        // getIdentifier returns 0 when the system dimension isn't found, and the height then falls
        // back to 0.
        val result = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight =
            if (result > 0) activity.resources.getDimensionPixelSize(result) else 0
        lp.topMargin = if (consoleOnTop) statusBarHeight else 0
        consoleView.layoutParams = lp
    }

    /**
     * Maps raw event ids to display labels; any id it does not know is returned unchanged.
     */
    @Suppress("unused")
    @Deprecated("Already replaced by the Statistics.")
    private fun translateEventLabel(origin: String): String {
        return when (origin) {
            "p2p_server_logging" -> "服务端日志"
            "framework-connect-session-id" -> "底层连接状态"
            "core-connect-success" -> "底层连接已建立"
            "talk-back-start" -> "开始语音对讲"
            "webrtc_connect_step" -> "WebRTC连接细节"
            "connect" -> "==== 开始建立连接 ===="
            "device-attrs" -> "设备属性"
            "oss-token-info" -> "云存储鉴权信息"
            "video-size-changed" -> "视频首帧解码完成"
            "video-decoder-create" -> "创建解码器"
            "audio-avg-fps" -> "音频平均帧率"
            "video-codec_type" -> "视频编码类型"
            "video-buffering-init" -> "视频缓冲配置"
            "video-buffering-finished" -> "视频缓冲完成"
            "video-frame-dropped" -> "视频发生丢帧"
            "audio-initial-frame" -> "音频-首帧抵达"
            "audio-frame-interval-error" -> "时间戳异常-->音频帧"
            "video-initial-frame" -> "视频-首帧抵达"
            "video-frame-interval-error" -> "时间戳异常-视频帧"
            "instruction-sent" -> "指令发出"
            "instruction-received" -> "指令响应"
            "cloud-file-download-start" -> "开始下载云录像"
            "cloud-file-download-success" -> "分片文件下载成功"
            "cloud-file-download-error" -> "分片文件下载失败"
            "cloud-file-download-not-found" -> "分片文件不存在"
            "cloud_video_decode_error" -> "云录像解码失败"
            "oss-cdn-download" -> "使用CDN下载云文件"
            "wake-by-server-and-listen" -> "监听唤醒状态"
            "wake-by-server-command-sent" -> "已发送唤醒指令"
            "wake-by-server-command-success" -> "远程唤醒成功"
            "wake-by-server-command-timeout" -> "远程唤醒超时"
            "wake-by-server-start" -> "准备发送唤醒指令"
            "connect-status-ing" -> "连接中..."
            "connect-status-success" -> "连接建立成功"
            "connect-status-failed" -> "连接失败"
            "connect-status-disconnected" -> "连接断开"
            "connect-status-other" -> "连接异常"
            "pwd-pass" -> "密码校验通过"
            "audio_data_error" -> "音频数据非法"
            "audio_data_dropped" -> "主动丢弃音频数据"
            "pwd-sent" -> "已发送密码"
            "pwd-error" -> "密码错误"
            "query-device-setting" -> "设备属性配置"
            "query-device-feature" -> "设备能力配置"
            "video-avg-fps" -> "视频平均帧率"
            "video-avg-bitrate" -> "视频平均码率"
            "video-initial-utc-frame" -> "视频UTC帧抵达"
            "video-render-queue-empty" -> "视频播放队列无数据"
            "start-show" -> "发送音视频出图指令"
            else -> origin
        }
    }

    /**
     * Sets up every click and check listener once, syncs the check boxes from the global settings,
     * and binds the console adapter.
     */
    init {

        TGLog.i(TAG, "[init] ")

        // In single-click mode a tap opens the panel; otherwise a long press does, and the true
        // return consumes the press.
        if (singleClickMode) {
            clickEntry.setOnClickListener {
                show()
            }
        } else {
            clickEntry.setOnLongClickListener {
                show()
                true
            }
        }
        // Both focus toggles swap their icons and rebuild the list immediately. Both use the same
        // drawable pair for the on and off states.
        consoleFocusPlay.setOnClickListener {
            focusPlay = !focusPlay
            consoleFocusPlayIv.setImageDrawable(
                if (focusPlay) {
                    ContextCompat.getDrawable(activity, R.drawable.assistant_icon_focus_on_play_actived)
                } else {
                    ContextCompat.getDrawable(activity, R.drawable.assistant_icon_focus_on_play_disabled)
                }
            )
            refreshStatistics()
        }
        consoleFocusStats.setOnClickListener {
            focusStats = !focusStats
            consoleFocusStatsIv.setImageDrawable(
                if (focusStats) {
                    ContextCompat.getDrawable(activity, R.drawable.assistant_icon_focus_on_play_actived)
                } else {
                    ContextCompat.getDrawable(activity, R.drawable.assistant_icon_focus_on_play_disabled)
                }
            )
            refreshStatistics()
        }
        // Copies the console exactly as filtered and ordered on screen, newest first, one entry
        // per line.
        consoleFocusPlay.setOnLongClickListener {
            var msg = "";
            for (i in consoleEvents) {
                msg += "$i\n"
            }
            ClipboardUtils.copyToClipboard(activity, msg);
            T.show("已复制到剪贴板")
            true
        }
        copyToken.setOnClickListener {
            ClipboardUtils.copyToClipboard(activity, HttpConfigurations.getInstance().userToken)
            T.show("已复制到剪贴板")
        }
        // Opens the HTTP log list and closes the panel behind it.
        debuggingAssistantRoot.findViewById<View>(R.id.http_logging).setOnClickListener {
            this.activity.startActivity(
                Intent(
                    this.activity,
                    DebuggingHttpListActivity::class.java
                )
            )
            hide()
        }
        // The result callback only reports success or the error code and message; nothing else in
        // this class changes.
        debuggingAssistantRoot.findViewById<View>(R.id.device_logging).setOnClickListener {
            DeviceLogs.getLogs { result ->
                if (result.success) {
                    T.show("拉取日志成功，请及时上报")
                } else {
                    TGLog.i(TAG, "[DeviceLogs] 代码：${result.code} 错误：${result.message}")
                    T.show("拉取日志失败，代码：${result.code} 错误：${result.message}")
                }
            }
        }

        // When the root leaves the window, the global Statistics callback is cleared so it no
        // longer drives this detached console.
        debuggingAssistantRoot.attachmentListener = Consumer { isAttached ->
            TGLog.i(TAG, "[attach-event] $isAttached")
            if (!isAttached) {
                Statistics.onUpdated = null;
            }
        }
        // A tap on the container closes the panel.
        container.setOnClickListener {
            hide()
        }
        mediaCaptureStop.setOnClickListener {
            onMediaCapture()
        }
        debuggingQrcode.setOnClickListener { onDebuggingQrCode() }
        loggingUpload.setOnClickListener { onLoggingUpload() }
        pushDiagnosis.setOnClickListener { onPushDiagnosis() }
        mediaCapture.setOnClickListener { onMediaCapture() }
        autoTest.setOnClickListener { onAutoTest() }
        // Each box is set from the current global value before its listener is added, so this
        // initial sync writes nothing back.
        softwareDecode.isChecked = MediaDecoderConfig.getInstance().isUseSoftDecoder
        softwareDecode.setOnCheckedChangeListener { _, isChecked ->
            MediaDecoderConfig.getInstance().setUseSoftDecoder(isChecked)
            T.show("下一次进入视频播放时才会生效")
        }
        versionLabel.text = KitVersions.detail()
        audioNoiseReduction.isChecked = AudioDecoder.ENABLE_MEDIA_SYNC_BY_ASSISTANT
        audioNoiseReduction.setOnCheckedChangeListener { _, isChecked ->
            AudioDecoder.ENABLE_MEDIA_SYNC_BY_ASSISTANT = isChecked
            T.show("已实时生效")
        }
        forceAecCheckBox.isChecked = AudioRecorder.FORCE_MODE_IN_COMMUNICATION
        forceAecCheckBox.setOnCheckedChangeListener { _, isChecked ->
            AudioRecorder.FORCE_MODE_IN_COMMUNICATION = isChecked
            hide()
        }
        // The box is shown as checked whenever the threshold is positive. Checking it sets 2000
        // ms; unchecking sets -1, which reads as off.
        bufferingOffOnStart.isChecked = VideoBufferingConfigure.offOnStartThreshold > 0
        bufferingOffOnStart.setOnCheckedChangeListener { _, isChecked ->
            VideoBufferingConfigure.offOnStartThreshold = if (isChecked) {
                2000
            } else {
                -1
            }
            if (VideoBufferingConfigure.offOnStartThreshold > 0) {
                T.show("阈值调整为${VideoBufferingConfigure.offOnStartThreshold}毫秒\n下一次进入视频播放时才会生效")
            } else {
                T.show("出图后再缓冲的功能已经关闭！\n下一次进入视频播放时才会生效")
            }
        }
        consoleWindowPositionView.setOnClickListener {
            consoleOnTop = !consoleOnTop
            refreshConsolePosition()
        }
        // Both branches call hide(), so toggling the console also closes the panel; only the
        // console's visibility and the icon differ.
        consoleEventIv.setOnClickListener {
            showConsole = !showConsole
            if (showConsole) {
                showConsole()
                consoleEventIv.setImageDrawable(
                    ContextCompat.getDrawable(
                        activity,
                        R.drawable.baseline_event_note_24_activated
                    )
                )
                hide()
            } else {
                hideConsole()
                hide()
                consoleEventIv.setImageDrawable(
                    ContextCompat.getDrawable(
                        activity,
                        R.drawable.baseline_event_note_24
                    )
                )
            }
        }
        // Switching follow mode on jumps to the newest entry at once when the list is not empty;
        // switching it off leaves the scroll position alone.
        consoleScrollToEndView.setOnClickListener {
            consoleScrollToEnd = !consoleScrollToEnd
            if (consoleScrollToEnd) {
                consoleScrollToEndIv.setImageDrawable(
                    ContextCompat.getDrawable(
                        activity,
                        R.drawable.assistent_scroll_to_end_activated
                    )
                )
            } else {
                consoleScrollToEndIv.setImageDrawable(
                    ContextCompat.getDrawable(
                        activity,
                        R.drawable.assistent_scroll_to_end_disabled
                    )
                )
            }
            if (consoleScrollToEnd && consoleEvents.size > 0) {
                consoleListView.post {
                    consoleListView.setSelection(0) // 滚动到最新的项目
                }
            }
        }
        // Resets the toggle flags and the icon so the next tap on the console icon reopens the
        // console rather than closing it again.
        consoleCloseView.setOnClickListener {
            showDebugEvent = false
            showConsole = false
            consoleEventIv.setImageDrawable(
                ContextCompat.getDrawable(
                    activity,
                    R.drawable.baseline_event_note_24
                )
            )
            hideConsole()
        }
        // Steps the shared threshold up by 100 ms with no upper bound.
        increaseVideoBufferingThreshold.setOnClickListener {
            VideoBufferingConfigure.threshold = VideoBufferingConfigure.threshold + 100
            bufferingThresholdTv.text = VideoBufferingConfigure.threshold.toString()
            T.show("调整为 ${VideoBufferingConfigure.threshold} 毫秒\n下一次进入视频播放时才会生效")
        }
        // Steps the threshold down by 50 ms with a floor of 50. Example: 120 becomes 70, while 90
        // becomes 40 and is raised back to 50.
        decreaseVideoBufferingThreshold.setOnClickListener {
            VideoBufferingConfigure.threshold = VideoBufferingConfigure.threshold - 50;
            if (VideoBufferingConfigure.threshold <= 50) {
                VideoBufferingConfigure.threshold = 50
            }
            bufferingThresholdTv.text = VideoBufferingConfigure.threshold.toString()
            T.show("调整为 ${VideoBufferingConfigure.threshold} 毫秒\n下一次进入视频播放时才会生效")
        }

        // Created after consoleEvents exists and colors lines by keyword, because fixedTextColor
        // keeps its default of false.
        consoleAdapter = ColorAlternatingArrayAdapter(
            context = activity,
            resource = R.layout.view_assistant_console_item,
            textViewResourceId = R.id.text_view_item,
            items = consoleEvents
        )
        consoleListView.adapter = consoleAdapter

        // With the bubble enabled, the root has to be in the window before any show(). Posting on
        // the entry view delays the attach until that view has been processed by its window.
        if (enableBubble) {
            messageBubble.setVisibility(View.VISIBLE)
            messageBubble.setAutoUpdateEnabled(true)
            messageBubble.setOnClickListener {
                showConsole()
            }
            clickEntry.post {
                attachToActivityDecorViewIfNeeded()
            }
        }
    }

    /**
     * Negative inputs clamp to 0; minutes are not capped at 59. Example: 125 s gives 2 minutes and
     * 5 seconds, shown as 02:05.
     */
    private fun formatDurationToMinutesAndSeconds(durationInSeconds: Long): String {
        val validDuration = if (durationInSeconds >= 0) durationInSeconds else 0
        val minutes = validDuration / 60
        val seconds = validDuration % 60
        // 使用两位数格式化输出，确保分钟和秒都是两位数字
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * Drives one progress dialog through the export: created on start, given a percentage on each
     * update, dismissed on finish with a result dialog.
     */
    private val mediaCaptureProcessListener = object : MediaCaptureExporter.ProgressListener {
        override fun onStart() {
            showProgressDialog("正在导出...")
        }

        override fun onUpdate(progress: Int, message: String) {
            progressDialog?.setMessage("正在导出：$progress%")
        }

        override fun onFinish(success: Boolean, message: String) {
            progressDialog?.dismiss()
            if (success) {
                showNotifyDialog("采集结束", "\n成功\n\n$message \n\n截图此页面，发给开发人员")
            } else {
                showNotifyDialog("采集结束", "\n失败 \n\n $message")
            }
        }
    }

    /**
     * Declared after the listener, because property initializers run in order and the listener
     * must already exist when apply assigns it.
     */
    private val mediaCaptureExporter = MediaCaptureExporter(activity).apply {
        progressListener = mediaCaptureProcessListener
    }

    private fun onDebuggingQrCode() {
        TGLog.i(TAG, "[onDebuggingQrCode] ")
        DebuggingQrcode.create(activity)
        hide()
    }

    /**
     * The panel is closed first, then the exporter toggles between starting and finishing. Its
     * mediaCapturing flag after the call decides whether the stop button and timer appear or are
     * torn down.
     */
    private fun onMediaCapture() {
        TGLog.i(TAG, "[onMediaCapture] ")
        hide()
        mediaCaptureExporter.startOrFinish()
        if (mediaCaptureExporter.mediaCapturing) {
            mediaCaptureStop.visibility = View.VISIBLE
            mediaCaptureStopBg.visibility = View.VISIBLE
            mediaCaptureStopTips.visibility = View.VISIBLE
            startBlinkingAnimation()
            // 重置 Handler，防止存在多个 Runnable 在队列中
            captureDurationUpdateHandler.removeCallbacksAndMessages(null)
            // The timer is restarted from now, with the first tick one second later. The display
            // therefore starts counting at 00:01.
            captureStartTime = System.currentTimeMillis()
            captureDurationUpdateHandler.postDelayed(captureDurationRunnable, 1000)
        } else {
            mediaCaptureStop.visibility = View.GONE
            mediaCaptureStopBg.visibility = View.GONE
            mediaCaptureStopTips.visibility = View.GONE
            captureDurationUpdateHandler.removeCallbacksAndMessages(null) // 停止更新
            stopBlinkingAnimation()
        }
    }

    /**
     * The callback dismisses whatever progress dialog is current and reports the log number or the
     * error. The spinner is shown right after the upload has been requested.
     */
    private fun onLoggingUpload() {
        TGLog.i(TAG, "[onLoggingUpload] ")
        RuntimeLogging.upload { result ->
            progressDialog?.dismiss()
            val msg: String = if (result.success) {
                "成功！\n\n日志编号：${result.data}\n\n截图此页面，发给开发人员"
            } else {
                "失败！\n\n${result.code}, ${result.message}"
            }
            showNotifyDialog("上传日志", msg)
        }
        showProgressDialog("上传中，请稍候...");
        hide()
    }

    /**
     * Launches by class name like the push diagnosis. The panel closes only when the launch
     * succeeds, so on failure the error dialog appears over it.
     */
    private fun onAutoTest() {
        TGLog.i(TAG, "[onAutoTest] ")
        try {
            val intent = Intent()
            intent.setClassName(activity, "com.brirolin.core.auto.test.AutoTestActivity")
            activity.startActivity(intent)
            hide()
        } catch (e: Throwable) {
            TGLog.e(TAG, "[onAutoTest] failed to start AutoTestActivity: ${e.message}")
            showNotifyDialog("错误", "无法启动出图测试功能，请确认相关模块已正确集成")
        }
    }

    private fun onPushDiagnosis() {
        launchPushDiagnosis(activity)
        hide()
    }

    /**
     * Adds the root at most once. A second addView of a view that already has a parent would
     * throw, so the parent check guards it.
     */
    private fun attachToActivityDecorViewIfNeeded() {
        if (debuggingAssistantRoot.parent == null) {
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            val decorView = activity.window.decorView as FrameLayout
            decorView.addView(debuggingAssistantRoot, params)
            // The stop button starts hidden on first attach, since no capture can be known to be
            // running yet.
            mediaCaptureStop.visibility = View.GONE
            mediaCaptureStopBg.visibility = View.GONE
            mediaCaptureStopTips.visibility = View.GONE
        }
        // 调整消息气泡位置（如果需要）
        if (enableBubble && anchorView != null) {
            debuggingAssistantRoot.post {
                adjustMessageBubblePosition()
            }
        }
    }

    /**
     * Puts the bubble's bottom margin 50 dp above the anchor's top. Example: root height 2000 px,
     * anchor top 1700 px and density 3 give 300 + 150, a bottom margin of 450 px.
     */
    private fun adjustMessageBubblePosition() {
        anchorView?.let { anchor ->
            // 获取锚点视图在窗口中的 Y 坐标（窗口顶部向下为正）
            val anchorLocationInWindow = IntArray(2)
            anchor.getLocationInWindow(anchorLocationInWindow)
            val anchorTopInWindow = anchorLocationInWindow[1]

            // 获取窗口高度
            val displayMetrics = activity.resources.displayMetrics
            val windowHeight = debuggingAssistantRoot.height

            // 计算气泡底部应该定位到的距离底部的距离
            // 气泡底部应该在锚点上方 50dp 处
            // 窗口底部到气泡底部的距离 = 窗口高度 - 锚点顶部Y + 50dp
            val distanceToWindowBottom = windowHeight - anchorTopInWindow
            val marginFromAnchor = (50 * displayMetrics.density).toInt()
            val targetBottomMargin = distanceToWindowBottom + marginFromAnchor

            // 调整消息气泡的布局参数
            val layoutParams = messageBubble.layoutParams as FrameLayout.LayoutParams
            layoutParams.bottomMargin = targetBottomMargin
            messageBubble.layoutParams = layoutParams

            TGLog.i(TAG, "[adjustMessageBubblePosition] anchorTopInWindow: $anchorTopInWindow, windowHeight: $windowHeight")
            TGLog.i(TAG, "[adjustMessageBubblePosition] distanceToWindowBottom: $distanceToWindowBottom, marginBottom: $targetBottomMargin")
        }
    }

    /**
     * 显示调试助手
     */
    fun show() {
        // Re-reads every global setting into the check boxes each time, so values changed
        // elsewhere show correctly. It also hides the stop button and stops the blink while the
        // panel is open.
        TGLog.i(TAG, "[show] ")
        attachToActivityDecorViewIfNeeded()
        container.visibility = View.VISIBLE
        mediaCaptureStop.visibility = View.GONE
        mediaCaptureStopBg.visibility = View.GONE
        mediaCaptureStopTips.visibility = View.GONE
        forceAecCheckBox.isChecked = AudioRecorder.FORCE_MODE_IN_COMMUNICATION
        softwareDecode.isChecked = MediaDecoderConfig.getInstance().isUseSoftDecoder
        audioNoiseReduction.isChecked = AudioDecoder.ENABLE_MEDIA_SYNC_BY_ASSISTANT

        // The buffering listeners are removed before the boxes are set from the current mode.
        // Otherwise setting isChecked would fire them and overwrite VideoBufferingConfigure.mode.
        videoBuffering.setOnCheckedChangeListener(null)
        videoBufferingAdaptive.setOnCheckedChangeListener(null)
        videoBuffering.isChecked = VideoBufferingConfigure.mode != BufferMode.OFF
        videoBufferingAdaptive.isChecked = VideoBufferingConfigure.mode == BufferMode.AUTO
        refreshBufferingConfigureUI()
        stopBlinkingAnimation()

        // The listeners come back after 500 ms, so the state changes just made do not trigger
        // them.
        videoBuffering.postDelayed({
            videoBuffering.setOnCheckedChangeListener(onEnableCheckedChangeListener)
            videoBufferingAdaptive.setOnCheckedChangeListener(onAdaptiveCheckedChangeListener)
        }, 500)
    }

    /**
     * The threshold text is always updated. On the next frame AUTO shows the value without the
     * adjust buttons, FIXED shows both, and any other mode hides both.
     */
    private fun refreshBufferingConfigureUI() {
        bufferingThresholdTv.text = VideoBufferingConfigure.threshold.toString()
        bufferingThresholdView.post {
            when (VideoBufferingConfigure.mode) {
                BufferMode.AUTO -> {
                    bufferingThresholdAdjustView.visibility = View.GONE
                    bufferingThresholdView.visibility = View.VISIBLE
                }
                BufferMode.FIXED -> {
                    bufferingThresholdAdjustView.visibility = View.VISIBLE
                    bufferingThresholdView.visibility = View.VISIBLE
                }
                else -> {
                    bufferingThresholdAdjustView.visibility = View.GONE
                    bufferingThresholdView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Closes the panel. If a capture is running, the blinking stop button comes back so it can
     * still be stopped.
     */
    private fun hide() {
        TGLog.i(TAG, "[hide] ")
        container.visibility = View.GONE
        if (mediaCaptureExporter.mediaCapturing) {
            mediaCaptureStop.visibility = View.VISIBLE
            mediaCaptureStopBg.visibility = View.VISIBLE
            mediaCaptureStopTips.visibility = View.VISIBLE
            startBlinkingAnimation()
        } else {
            mediaCaptureStop.visibility = View.GONE
            mediaCaptureStopBg.visibility = View.GONE
            mediaCaptureStopTips.visibility = View.GONE
            stopBlinkingAnimation()
        }
    }

    /**
     * Non-cancelable result dialog whose only button just closes it.
     */
    private fun showNotifyDialog(title: String, message: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false) // Prevents the dialog from being closed by pressing the back button
        builder.setPositiveButton("确定") { _, _ ->
            // Optionally handle the OK button click
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Dismisses any earlier spinner before creating a new one, so only the latest dialog is kept
     * in progressDialog and dismissed by callbacks.
     */
    private fun showProgressDialog(message: String) {
        progressDialog?.dismiss()
        progressDialog = ProgressDialog(activity).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
        }
        progressDialog?.setMessage(message)
        progressDialog?.isIndeterminate = true
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }

    /**
     * Cancels any previous animator so two never compete. ArgbEvaluator blends each color channel
     * separately, and the animation repeats forever, reversing every 500 ms.
     */
    private fun startBlinkingAnimation() {
        blinkingAnimation?.cancel()
        val animator = ObjectAnimator.ofInt(mediaCaptureStop, "backgroundColor", semiTransparentColor, Color.RED)
        animator.duration = 500
        animator.setEvaluator(ArgbEvaluator())
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.REVERSE
        animator.start()
        blinkingAnimation = animator
    }

    /**
     * Cancels the animator and sets the background to 0, which is fully transparent, so the stop
     * button does not stay partly red.
     */
    private fun stopBlinkingAnimation() {
        blinkingAnimation?.cancel()
        mediaCaptureStop.setBackgroundColor(0) // 设置为透明
        blinkingAnimation = null
    }

    /**
     * 显示一条常规提示消息。
     */
    fun showInfoMessage(message: String) {
        // These public methods pass straight through to the bubble view; they act on it whether or
        // not enableBubble was set.
        messageBubble.showInfo(message)
    }

    /**
     * 显示一条错误提示消息。
     */
    fun showErrorMessage(message: String) {
        messageBubble.showError(message)
    }

    /**
     * 手动隐藏消息气泡。
     */
    fun hideMessage() {
        messageBubble.hide()
    }

    /**
     * 设置消息气泡是否可拖动
     */
    fun setMessageDragEnabled(enabled: Boolean) {
        messageBubble.setDragEnabled(enabled)
    }

    /**
     * 设置消息气泡是否自动更新
     */
    fun setMessageAutoUpdateEnabled(enabled: Boolean) {
        messageBubble.setAutoUpdateEnabled(enabled)
    }

}
