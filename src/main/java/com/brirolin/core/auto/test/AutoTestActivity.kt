/*
 * Runs a manual device test screen. It loads the device list, then dialogs pick a device and a
 * test type, and each test appends its progress to an on-screen console. TestManager runs the
 * first-frame test as repeated attempts. Each attempt polls the online status until the device
 * qualifies, builds a facade, live source and renderer, and connects. It then waits for the first
 * frame plus a fixed viewing period, saves a TestRecord, tears down and schedules the next
 * attempt; after the last attempt it prints summary statistics. A timeout runnable races the
 * success path, and clearing it marks the attempt finished. The ping test uses the activity's own
 * pingDeviceFacade and devicePing; onPause terminates everything, and onResume resets and reloads
 * the device list once a device had been chosen.
 */
package com.brirolin.core.auto.test

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.Connection
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.device.facade.Status
import com.brirolin.core.device.manage.DeviceDormantStatus
import com.brirolin.core.device.manage.DeviceInfoBasic
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.brirolin.core.device.manage.DeviceOnlineStatus
import com.brirolin.core.media.render.DeviceMediaRender
import com.brirolin.core.media.source.impl.live.DeviceLiveMediaSource
import com.brirolin.core.universal.instructions.AwakeInstruction
import com.brirolin.core.universal.instructions.DevicePing
import com.brirolin.core.universal.instructions.PingCallback
import com.tg.app.camera.Camera
import com.tg.appcommon.android.TGLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 自动化测试界面Activity
 * 负责设备选择、测试控制和状态展示
 */
class AutoTestActivity : AppCompatActivity() {

    // UI组件
    private lateinit var videoPlayerContainer: FrameLayout
    /**
     * Resized to a 16:9 height in setupVideoContainer, while the renderer attaches to
     * videoPlayerContainer instead.
     */
    private lateinit var videoContainer: FrameLayout
    private lateinit var consoleContainer: ScrollView
    private lateinit var consoleText: TextView
    /**
     * A TextView used as a button; clicking it copies the whole console text to the clipboard.
     */
    private lateinit var copyButton: TextView

    // 状态变量
    private var selectedDeviceId: String? = null
    /**
     * Passed to switchVideoResolution when each attempt's media source is built; the quality
     * dialog sets it to 1 or 5, and resetAndRestart restores 1.
     */
    private var selectedVideoQuality = 1  // 1=高清，5=标清，默认高清
    /**
     * Rewritten by every readiness check in TestManager and read by the connection observer to
     * decide whether a wake-up duration is recorded.
     */
    private var isLowPowerDevice = false
    private var keepWakeUp = false

    // Ping测试相关
    private var pingDeviceFacade: DeviceFacade? = null
    /**
     * Created by executePingTest before the facade connects, so it exists by the time the SUCCESS
     * status starts pinging.
     */
    private var devicePing: DevicePing? = null

    /**
     * Filled one record per finished attempt by finishCurrentTest, summarised by finishAllTests,
     * and cleared when a run starts or the screen resets.
     */
    private val testRecords = mutableListOf<TestRecord>()
    /**
     * Shared by both tests for status posts, retries and delays; terminateAndCleanup drops
     * everything pending on it, which cancels scheduled retries, next attempts and record steps.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // 测试管理器 - 接受所有权，所有逻辑内聚
    private val testManager = TestManager()

    companion object {
        // Worked timing for a full run of 10 successful attempts: 10 × (10 s viewing + 1 s record
        // delay) plus 9 gaps of 60 s, since the last attempt goes straight to the summary, gives
        // at least 650 s before connection and retry times.
        private const val TEST_COUNT = 10
        // Gap measured from when a record is added, not from when the previous attempt started.
        private const val TEST_INTERVAL_MS = 60000L  // 60秒
        // Counted from executeTest, so it covers the connection query, the connect and the first
        // frame, but not the wait for the device to become ready.
        private const val TEST_TIMEOUT_MS = 60000L   // 60秒超时
        // Used as the page size of the single device-list query, so only the first page of up to
        // 100 devices is offered.
        const val PAGE_LIMIT = 100
        // Seconds of playback after the first frame before an attempt counts as a success.
        private const val RUNNING_DURATION = 10
        const val TAG = "AutoTestActivity_"
        // Retry delay used whenever the status query fails or the device is not ready.
        private const val ONLINE_CHECK_INTERVAL_MS = 30000L  // 30秒在线检查间隔
    }

    /**
     * 测试管理器类 - 接受所有权，所有逻辑内聚
     */
    inner class TestManager {
        // 接口引用
        private var deviceFacade: DeviceFacade? = null
        /**
         * Like the facade and renderer beside it, built fresh for each attempt by
         * createTestComponents and set back to null by destroyTestComponents.
         */
        private var deviceLiveMediaSource: DeviceLiveMediaSource? = null
        private var deviceMediaRender: DeviceMediaRender? = null

        // 测试状态
        private var isTestingInProgress = false
        /**
         * Incremented before each attempt, so it runs 1..TEST_COUNT; it becomes the record's index
         * and decides whether another attempt is scheduled.
         */
        private var currentTestIndex = 0
        /**
         * Replaced through copy as the attempt progresses, first with the start timestamp and then
         * with the wake-up duration.
         */
        private var currentTestRecord: TestRecord? = null
        private val timeoutHandler = Handler(Looper.getMainLooper())
        /**
         * Non-null only while an attempt is running and not yet finished; the delayed success step
         * in onFirstFrameRendered checks it to avoid finishing twice.
         */
        private var timeoutRunnable: Runnable? = null


        /**
         * 开始测试
         */
        fun startTesting() {
            // A second start while a run is active is ignored; only finishAllTests or
            // terminateAndCleanup reset the flag.
            if (isTestingInProgress) return

            // Returns before the flag is set, so a later start can still proceed once a device is
            // chosen.
            selectedDeviceId ?: run {
                logToConsole("错误: 未选择设备")
                return
            }

            isTestingInProgress = true
            currentTestIndex = 0
            // Records from an earlier run are dropped so the summary covers only this run.
            testRecords.clear()

            logToConsole("=== 开始出图测试 ===")
            logToConsole("设备ID: $selectedDeviceId")
            logToConsole("测试次数: $TEST_COUNT")
            logToConsole("测试间隔: ${TEST_INTERVAL_MS}ms")

            startNextTest()
        }

        /**
         * 开始下一次测试
         */
        private fun startNextTest() {
            // After the 10th attempt the index is already 10, so the next call ends the run here
            // instead of starting an 11th attempt.
            if (currentTestIndex >= TEST_COUNT) {
                finishAllTests()
                return
            }

            currentTestIndex++
            logToConsole("--- 第 $currentTestIndex/$TEST_COUNT 次测试 ---")

            // 检查设备在线状态
            checkDeviceOnlineStatus()
        }

        /**
         * 检查设备在线状态
         */
        private fun checkDeviceOnlineStatus() {
            // Assumes selectedDeviceId is non-null, which startTesting checked before the first
            // call.
            logToConsole("检查设备在线状态...")

            // The reply may arrive off the main thread, so handling is posted to mainHandler; that
            // also lets terminateAndCleanup cancel the retries it schedules.
            DeviceInfoQuery.requireOnlineStatus(listOf(selectedDeviceId!!)) { response ->
                mainHandler.post {
                    if (response.success) {
                        // The response maps device id to status; a missing entry is treated like
                        // an unreadable status and retried.
                        val onlineStatus = response.data?.get(selectedDeviceId!!)
                        if (onlineStatus != null) {
                            // No timeout is armed yet, so this check keeps repeating every 30 s
                            // until the device qualifies or the run is terminated.
                            val canStartTest = checkDeviceReadyForTest(onlineStatus)
                            if (canStartTest) {
                                // 符合测试条件，开始测试
                                executeTest()
                            } else {
                                // 不符合条件，等待30秒重新检查
                                logToConsole("设备状态不满足测试条件，等待${ONLINE_CHECK_INTERVAL_MS / 1000}秒后重新检查...")
                                mainHandler.postDelayed({
                                    checkDeviceOnlineStatus()
                                }, ONLINE_CHECK_INTERVAL_MS)
                            }
                        } else {
                            logToConsole("无法获取设备在线状态，等待${ONLINE_CHECK_INTERVAL_MS / 1000}秒后重新检查...")
                            mainHandler.postDelayed({
                                checkDeviceOnlineStatus()
                            }, ONLINE_CHECK_INTERVAL_MS)
                        }
                    } else {
                        logToConsole("检查在线状态失败: ${response.message}")
                        // 失败时也等待30秒重新检查
                        mainHandler.postDelayed({
                            checkDeviceOnlineStatus()
                        }, ONLINE_CHECK_INTERVAL_MS)
                    }
                }
            }
        }

        /**
         * 检查设备是否符合测试条件
         */
        private fun checkDeviceReadyForTest(onlineStatus: DeviceOnlineStatus): Boolean {
            // A null isOnline counts as offline, the same as false.
            val isOnline: Boolean? = onlineStatus.isOnline
            if (isOnline != true) {
                logToConsole("设备离线")
                return false
            }

            // Whether dormantStatus is present is what classifies the device as mains-powered or
            // low-power here.
            val dormantStatus: DeviceDormantStatus? = onlineStatus.dormantStatus
            if (dormantStatus == null) {
                // dormantStatus 为 null，表示常电设备，已经在线
                this@AutoTestActivity.isLowPowerDevice = false
                logToConsole("此设备为常电设备，已经在线")
                return true
            }

            // dormantStatus 不为 null，表示低功耗设备
            this@AutoTestActivity.isLowPowerDevice = true
            // Only an explicit true qualifies; false or null returns not ready and leads to
            // another check after 30 s.
            val isAlive: Boolean? = dormantStatus.isAlive
            if (isAlive == true) {
                logToConsole("此设备为低功耗设备，当前已经处于在线且休眠状态")
                return true
            } else {
                logToConsole("此设备为低功耗设备，当前不在休眠状态，不满足测试条件")
                return false
            }
        }

        /**
         * 执行测试
         */
        private fun executeTest() {
            // Starts with only the attempt index. The components are created before connecting so
            // the status observer and first-frame callback are in place, and the timeout is armed
            // before the connection query so it covers it.
            currentTestRecord = TestRecord(currentTestIndex)

            // 创建接口和组件
            createTestComponents()

            // 设置超时处理
            setupTimeoutHandler()

            // 获取连接信息并开始测试
            connectAndStartTest()
        }

        /**
         * 创建测试组件
         */
        private fun createTestComponents() {
            logToConsole("创建测试组件...")

            // 创建设备接口
            deviceFacade = DeviceFacade(selectedDeviceId!!).apply {
                // Registered before connect() is called and removed again in
                // destroyTestComponents.
                observeConnectStatus(connectStatusObserver)
            }

            // 创建媒体源
            deviceLiveMediaSource = DeviceLiveMediaSource(deviceFacade!!).apply {
                // Resolution comes from the quality dialog, 1 for high and 5 for standard.
                switchVideoResolution(selectedVideoQuality)
            }

            // 创建渲染器
            deviceMediaRender = DeviceMediaRender(this@AutoTestActivity, deviceLiveMediaSource!!).apply {
                // Fills videoPlayerContainer through match-parent, centred parameters from
                // createCenterLayoutParams.
                attach(videoPlayerContainer, createCenterLayoutParams())
                // Wired on each renderer instance, and a new renderer is built for every attempt.
                observeFirstFrameRendered {
                    this@TestManager.onFirstFrameRendered()
                }
            }

            logToConsole("测试组件创建完成")
        }

        /**
         * 连接并开始测试
         */
        private fun connectAndStartTest() {
            val deviceId = selectedDeviceId!!

            // The reply is posted to mainHandler, so connection handling runs on the main thread.
            Connection.query(deviceId) { response ->
                mainHandler.post {
                    if (response.success && response.data != null) {
                        // The double-bang is backed by the data != null test just above.
                        val connectionInfo = response.data!!
                        // 任意一种连接信息都可以进行连接
                        val hasValidConnection = !connectionInfo.p2pId.isNullOrEmpty() ||
                            !connectionInfo.iceServers.isNullOrEmpty() ||
                            !connectionInfo.tgwebrtc2.isNullOrEmpty()
                        // Any one non-empty source is enough; for example a null p2pId and empty
                        // iceServers still pass if tgwebrtc2 has content.
                        if (!hasValidConnection) {
                            logToConsole("连接信息不完整，无法进行测试")
                            finishCurrentTest(false, "连接信息不完整")
                            return@post
                        }

                        logToConsole("开始连接设备 - ${getCurrentTimeWithMs()}")
                        // Stamped immediately before connect(), while the end stamp is the
                        // first-frame time passed to finishCurrentTest.
                        val startTime = System.currentTimeMillis()

                        // 记录开始时间，但实际时间以首帧渲染为准
                        currentTestRecord = currentTestRecord?.copy(startTimestamp = startTime)

                        // Results arrive only through connectStatusObserver, not as a return
                        // value.
                        deviceFacade?.connect()
                    } else {
                        logToConsole("获取连接信息失败: ${response.message}")
                        finishCurrentTest(false, "获取连接信息失败: ${response.message}")
                    }
                }
            }
        }

        /**
         * 连接状态回调
         */
        private val connectStatusObserver = Consumer<ConnectStatus> { status ->
            mainHandler.post {
                // Every status change is posted to the main thread and logged before being acted
                // on.
                logToConsole("连接状态: ${status.status}")

                when (status.status) {
                    Status.SUCCESS -> {
                        // 如果是低功耗设备，记录唤醒耗时
                        if (isLowPowerDevice && Camera.lastWakeUpDuration > 0) {
                            logToConsole("唤醒耗时： ${Camera.lastWakeUpDuration}ms")
                            currentTestRecord = currentTestRecord?.copy(
                                wakeUpDuration = Camera.lastWakeUpDuration
                            )
                        }
                        logToConsole("设备连接成功，开始播放")
                        // Playback starts only after a SUCCESS status, never on intermediate
                        // states.
                        startPlayback()
                    }
                    // Both statuses end the attempt as a failure, with the status message saved in
                    // the record.
                    Status.FAILED, Status.TOKEN_UNAVAILABLE -> {
                        logToConsole("连接失败: ${status.message}")
                        finishCurrentTest(false, "连接失败: ${status.message}")
                    }
                    // These states neither finish nor extend the attempt; the timeout keeps
                    // running while they repeat.
                    Status.CONNECTING, Status.RETRYING -> {
                        // 连接中或重连中，继续等待
                    }
                    // A disconnect from the device side also ends the attempt as a failure.
                    Status.DISCONNECTED_BY_DEVICE -> {
                        logToConsole("设备主动断开连接")
                        finishCurrentTest(false, "设备主动断开连接")
                    }
                    else -> {
                        // Catches any other Status value and also fails the attempt, so no status
                        // leaves an attempt waiting except the two pending ones above.
                        logToConsole("未知连接状态: ${status.status}")
                        finishCurrentTest(false, "未知连接状态: ${status.status}")
                    }
                }
            }
        }

        /**
         * 开始播放
         */
        private fun startPlayback() {
            logToConsole("开始播放媒体流 - ${getCurrentTimeWithMs()}")

            // The source is told to produce before the renderer plays, and destroyTestComponents
            // undoes both in the reverse order.
            deviceLiveMediaSource?.enableProduce(true)
            deviceMediaRender?.play(true)

            // 首帧回调已在createTestComponents中设置
        }

        /**
         * 首帧渲染完成回调
         */
        private fun onFirstFrameRendered() {
            // Captured at the first frame and passed on as the end time, so the 10 s viewing
            // period is not part of the recorded span.
            val endTime = System.currentTimeMillis()
            logToConsole("收到首帧渲染回调 - ${getCurrentTimeWithMs()}")
            logToConsole("视频画面已显示，等待${RUNNING_DURATION}秒后结束测试...")

            // 等待运行10秒后再结束测试
            mainHandler.postDelayed({
                // The attempt has already been finished by the timeout or a connection change.
                if (timeoutRunnable == null) return@postDelayed
                logToConsole("${RUNNING_DURATION}秒观看时间结束，完成测试")
                finishCurrentTest(true, "", endTime)
            }, (RUNNING_DURATION * 1000).toLong())
        }

        /**
         * 设置超时处理
         */
        private fun setupTimeoutHandler() {
            // Worked case: if the first frame arrives 55 s after executeTest, this fires at 60 s
            // and records a timeout. The viewing step then finds timeoutRunnable null at 65 s and
            // does nothing.
            timeoutRunnable = Runnable {
                logToConsole("测试超时(${TEST_TIMEOUT_MS / 1000}秒)")
                finishCurrentTest(false, "超时")
            }
            // Uses its own Handler on the main looper, separate from mainHandler.
            timeoutHandler.postDelayed(timeoutRunnable!!, TEST_TIMEOUT_MS)
        }

        /**
         * 清除超时处理
         */
        fun clearTimeoutHandler() {
            // Setting the field to null also marks the current attempt as finished for the success
            // check in onFirstFrameRendered.
            timeoutRunnable?.let {
                timeoutHandler.removeCallbacks(it)
                timeoutRunnable = null
            }
        }

        /**
         * 立即终止测试并清理所有资源 - 由Activity调用
         */
        fun terminateAndCleanup() {
            // Called from onPause and onDestroy, and can run when no attempt is active.
            TGLog.i(AutoTestActivity.TAG, "[TestManager.terminateAndCleanup] 立即终止测试并清理所有资源")

            // 立即停止所有测试相关的操作
            isTestingInProgress = false

            // 清除超时处理
            clearTimeoutHandler()

            // 清除所有Handler的待执行任务
            mainHandler.removeCallbacksAndMessages(null)
            // Pending logToConsole posts go through separate Handler objects, so lines already
            // queued still reach the console. Any in-flight attempt's record step is cancelled
            // here, so that attempt never reaches testRecords.
            timeoutHandler.removeCallbacksAndMessages(null)

            // 销毁测试组件
            destroyTestComponents()

            //清理ping相关的东西
            devicePing?.stopPinging()
            // The ping objects are only stopped here; resetAndRestart and onDestroy clear the
            // references.
            pingDeviceFacade?.disconnect()

            TGLog.i(AutoTestActivity.TAG, "[TestManager.terminateAndCleanup] 资源清理完成")
        }

        /**
         * 完成当前测试
         */
        private fun finishCurrentTest(success: Boolean, errorMessage: String = "", endTime: Long = System.currentTimeMillis()) {
            // Runs first so the timeout cannot fire later and finish this attempt a second time.
            clearTimeoutHandler()

            // Falls back to a bare record with the current index when no record exists, without a
            // start or end timestamp.
            val finalRecord = currentTestRecord?.copy(
                endTimestamp = endTime,
                success = success,
                errorMessage = errorMessage
            ) ?: TestRecord(
                currentTestIndex,
                success = success,
                errorMessage = errorMessage
            )

            // 先获取帧率和码率数据，因为销毁组件后可能无法获取
            val tempCam = deviceFacade?.cameraDoNotUseMe

            // 销毁组件
            destroyTestComponents()

            // 延迟一下再添加记录和检查结果，确保数据已经更新
            mainHandler.postDelayed({
                // 使用之前获取的tempCam数据
                tempCam?.let {
                    // Set directly on the record object, after it was built through copy.
                    finalRecord.avgFps = it.onAvgFpsReceived
                    finalRecord.avgBitrate = it.onAvgBitrateReceived
                }
                // A record is added only if this delayed step runs; terminateAndCleanup removes it
                // along with other mainHandler tasks.
                testRecords.add(finalRecord)

                if (success) {
                    logToConsole(
                        "测试成功! 连接至出图耗时: ${finalRecord.durationMs}ms，平均FPS: ${finalRecord.avgFps}" +
                            ", 平均码率: ${finalRecord.avgBitrate} KB/s"
                    )
                } else {
                    logToConsole("测试失败: $errorMessage")
                }

                // 检查是否继续下一次测试
                if (currentTestIndex < TEST_COUNT) {
                    logToConsole("等待${TEST_INTERVAL_MS / 1000}s后进行下一次测试...")
                    mainHandler.postDelayed({
                        startNextTest()
                    }, TEST_INTERVAL_MS)
                } else {
                    finishAllTests()
                }
            }, 1000) // 延迟1秒确保数据完整
        }

        /**
         * 销毁测试组件
         */
        private fun destroyTestComponents() {
            // Tolerates components that are already null, so it can run after an earlier teardown
            // or with no attempt active.
            logToConsole("销毁测试组件...")

            // 停止渲染
            deviceMediaRender?.let {
                // The renderer stops and detaches from the container before the source stops
                // producing and the facade disconnects.
                it.play(false)
                it.detach()
            }

            // 停止媒体源
            deviceLiveMediaSource?.enableProduce(false)

            // 断开设备连接
            deviceFacade?.let {
                // The observer is unregistered before disconnecting, so statuses raised by this
                // teardown are not handled as part of the attempt.
                it.unObserveConnectStatus(connectStatusObserver)
                it.disconnect()
            }

            // 清空引用
            deviceFacade = null
            // Clearing the references makes the next attempt start from new objects.
            deviceLiveMediaSource = null
            deviceMediaRender = null

            logToConsole("测试组件销毁完成")
        }

        /**
         * 完成所有测试
         */
        private fun finishAllTests() {
            // Clearing the flag lets startTesting begin a new run.
            isTestingInProgress = false

            logToConsole("=== 测试完成 ===")
            logToConsole("总测试次数: ${testRecords.size}")

            // Failures are everything that is not a success, whatever their error message.
            val successCount = testRecords.count { it.success }
            val failureCount = testRecords.size - successCount

            logToConsole("成功: ${successCount} 次")
            logToConsole("失败: ${failureCount} 次")

            // The statistics run only with at least one success, because minOf and maxOf throw on
            // an empty list.
            if (successCount > 0) {
                val successfulTests = testRecords.filter { it.success }
                // For durations 1200, 1500 and 2100 ms the average is 1600.0, printed below as
                // 1600 after toLong.
                val avgDuration = successfulTests.map { it.durationMs }.average()
                val minDuration = successfulTests.minOf { it.durationMs }
                val maxDuration = successfulTests.maxOf { it.durationMs }

                logToConsole("成功测试统计（整体出图耗时）:")
                logToConsole("  平均耗时: ${avgDuration.toLong()}ms")
                logToConsole("  最短耗时: ${minDuration}ms")
                logToConsole("  最长耗时: ${maxDuration}ms")

                // 计算平均帧率统计
                val fpsValues = successfulTests.map { it.avgFps }.filter { it > 0 }
                // Only positive values count, so attempts without FPS data do not pull the average
                // down; 15, 0 and 20 give 17.5, printed as 17 by toInt.
                if (fpsValues.isNotEmpty()) {
                    val avgFps = fpsValues.average()
                    val minFps = fpsValues.minOf { it }
                    val maxFps = fpsValues.maxOf { it }

                    logToConsole("成功测试统计（平均帧率）:")
                    logToConsole("  平均FPS: ${avgFps.toInt()}")
                    logToConsole("  最低FPS: $minFps")
                    logToConsole("  最高FPS: $maxFps")
                }

                // 计算平均码率统计
                val bitrateValues = successfulTests.map { it.avgBitrate }.filter { it > 0 }
                // Same filtering as for FPS: zero or negative bitrates are left out before the
                // average, minimum and maximum are taken.
                if (bitrateValues.isNotEmpty()) {
                    val avgBitrate = bitrateValues.average()
                    val minBitrate = bitrateValues.minOf { it }
                    val maxBitrate = bitrateValues.maxOf { it }

                    logToConsole("成功测试统计（平均码率）:")
                    logToConsole("  平均码率: ${avgBitrate.toInt()} KB/s")
                    logToConsole("  最低码率: $minBitrate KB/s")
                    logToConsole("  最高码率: $maxBitrate KB/s")
                }
            }

            logToConsole("=== 详细结果 ===")
            // One line per stored record, numbered by its position in testRecords.
            testRecords.forEachIndexed { index, record ->
                val status = if (record.success) "成功" else "失败"
                // A failed attempt shows its error message in place of a duration.
                val duration = if (record.success) "${record.durationMs}ms" else record.errorMessage
                // The wake-up part is empty unless a positive duration was recorded, for both
                // success and failure.
                val wakeMsg = if (record.wakeUpDuration > 0) "唤醒: ${record.wakeUpDuration}ms" else ""

                val detailInfo = StringBuilder()

                if (record.success) {
                    val fpsMsg = if (record.avgFps > 0) "FPS: ${record.avgFps}" else ""
                    val bitrateMsg = if (record.avgBitrate > 0) "码率: ${record.avgBitrate} KB/s" else ""

                    // With FPS 20, bitrate 0 and wake-up 800 ms, the detail becomes "| 唤醒: 800ms |
                    // FPS: 20".
                    val validDetails = listOf(fpsMsg, bitrateMsg).filter { it.isNotEmpty() }
                    val metricsStr = validDetails.joinToString(", ")

                    val allDetails = listOf(wakeMsg, metricsStr).filter { it.isNotEmpty() }
                    val detailsStr = allDetails.joinToString(" | ")

                    if (detailsStr.isNotEmpty()) {
                        detailInfo.append("| $detailsStr")
                    }
                } else {
                    // Failures get the wake-up text alone, without the leading separator.
                    detailInfo.append(wakeMsg)
                }

                logToConsole("第${index + 1}次: $status ($duration) ${detailInfo}")
            }
        }

        /**
         * 创建居中布局参数
         */
        private fun createCenterLayoutParams(): FrameLayout.LayoutParams {
            // Makes the renderer fill videoPlayerContainer, centred.
            return FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER
            }
        }
    }

    /**
     * The views must be bound before setupVideoContainer and loadDeviceList run, because both
     * touch views and logToConsole writes to consoleText.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_test)

        // 设置ActionBar
        setupActionBar()

        // 设置状态栏颜色，与ActionBar保持一致
        setupStatusBar()

        initViews()
        setupVideoContainer()

        loadDeviceList()
    }

    /**
     * 设置ActionBar
     */
    private fun setupActionBar() {
        // The up arrow shown here is handled by onOptionsItemSelected, which closes the screen.
        supportActionBar?.apply {
            title = "设备测试"
            setDisplayHomeAsUpEnabled(true)  // 显示返回按钮
        }
    }

    /**
     * 设置状态栏颜色，与ActionBar保持一致
     */
    private fun setupStatusBar() {
        // Any exception while styling the bars is only logged, and the screen keeps its default
        // status bar.
        try {
            val actionBarColor = getActionBarColor()

            // 设置状态栏颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // API 30 and above uses WindowInsetsController; older versions fall back to the
                // decor view's systemUiVisibility flags.
                window.insetsController?.let { controller ->
                    if (isLightColor(actionBarColor)) {
                        // The mask limits the change to the light-status-bar flag, while a value
                        // of 0 in the else branch clears it.
                        controller.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        )
                    } else {
                        controller.setSystemBarsAppearance(
                            0,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        )
                    }
                }
            } else {
                if (isLightColor(actionBarColor)) {
                    // Assigning the field replaces all other visibility flags on the decor view as
                    // well.
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    window.decorView.systemUiVisibility = 0
                }
            }

            // 设置状态栏背景色
            window.statusBarColor = actionBarColor

        } catch (e: Exception) {
            TGLog.e(TAG, "[setupStatusBar] failed: ${e.message}")
        }
    }

    /**
     * 获取ActionBar颜色
     */
    private fun getActionBarColor(): Int {
        return try {
            val typedValue = TypedValue()
            // colorPrimary is resolved through the theme with references followed, so data holds
            // the colour value itself.
            theme.resolveAttribute(android.R.attr.colorPrimary, typedValue, true)
            val color = typedValue.data
            // A result of 0 is treated as unresolved and replaced by the platform's
            // holo_blue_dark.
            if (color != 0) color else ContextCompat.getColor(this, android.R.color.holo_blue_dark)
        } catch (e: Exception) {
            ContextCompat.getColor(this, android.R.color.holo_blue_dark)
        }
    }

    /**
     * 判断颜色是否为浅色
     */
    private fun isLightColor(color: Int): Boolean {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        // The weights add up to 1, so brightness ranges over 0..255; white gives 255 (light), pure
        // red 76.2 (dark) and yellow 225.9 (light).
        val brightness = (red * 0.299 + green * 0.587 + blue * 0.114)
        return brightness > 128
    }

    /**
     * 处理返回按钮点击
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home arrow is handled here; every other item goes to the superclass.
        return when (item.itemId) {
            android.R.id.home -> {
                finish()  // 关闭当前Activity
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        // These must match the ids in activity_auto_test, or findViewById returns null and the
        // lateinit fields fail on first use.
        videoPlayerContainer = findViewById(R.id.video_player_container)
        videoContainer = findViewById(R.id.video_container)
        consoleContainer = findViewById(R.id.console_container)
        consoleText = findViewById(R.id.console_text)
        copyButton = findViewById(R.id.copy_button)

        // 设置复制按钮点击事件
        copyButton.setOnClickListener {
            copyConsoleContent()
        }
    }

    /**
     * 设置视频容器
     */
    private fun setupVideoContainer() {
        // 设置16:9宽高比
        videoContainer.post {
            // For a measured width of 1080 px this gives 1060 and a height of 596 (1060 × 9 / 16 =
            // 596.25, truncated).
            val width = videoContainer.width - 20  // 减去padding
            val height = (width * 9.0 / 16.0).toInt()

            // Runs inside post, so width is read after the first layout pass instead of as 0.
            val layoutParams = videoContainer.layoutParams
            layoutParams.height = height
            videoContainer.layoutParams = layoutParams

            // 设置背景色
            videoContainer.setBackgroundColor(Color.BLACK)
        }
    }

    /**
     * 加载设备列表
     */
    private fun loadDeviceList() {
        // Called from onCreate and again from resetAndRestart; each call opens a fresh selection
        // dialog.
        logToConsole("正在加载设备列表...")

        // Asks for the first page, offset 0 and at most PAGE_LIMIT entries.
        DeviceInfoQuery.requireBasic(0, PAGE_LIMIT, "") { response ->
            Handler(Looper.getMainLooper()).post {
                // A failed call, a null list or an empty list all end here with a toast and no
                // dialog, so no test can start until the screen resets.
                if (response.success && !response.data?.list.isNullOrEmpty()) {
                    showDeviceSelectionDialog(response.data!!.list!!)
                } else {
                    Toast.makeText(this, "加载设备列表失败: ${response.message}", Toast.LENGTH_SHORT)
                        .show()
                    logToConsole("加载设备列表失败: ${response.message}")
                }
            }
        }
    }

    /**
     * 显示设备选择弹窗
     */
    private fun showDeviceSelectionDialog(devices: List<DeviceInfoBasic>) {
        // Each entry reads "deviceId | name", with a fixed label when the name is null.
        val deviceNames = devices.map { "${it.deviceId} | ${it.deviceName ?: "未命名设备"}" }.toTypedArray()

        // Not cancelable, so the user must pick a device before anything else happens.
        AlertDialog.Builder(this)
            .setTitle("选择测试设备")
            .setItems(deviceNames) { _, which ->
                val selectedDevice = devices[which]
                // The chosen id is shared by both tests and is what onResume checks to decide
                // whether to reset.
                selectedDeviceId = selectedDevice.deviceId
                logToConsole("已选择设备: $selectedDeviceId")

                // 显示测试类型选择弹窗
                showTestTypeSelectionDialog()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * 显示测试类型选择弹窗
     */
    private fun showTestTypeSelectionDialog() {
        // Index 0 leads to the quality dialog and the first-frame test; index 1 starts the ping
        // test directly.
        val testTypes = arrayOf("设备出图测试", "客户端到设备端的 RTT 分析")

        AlertDialog.Builder(this)
            .setTitle("选择测试类型")
            .setItems(testTypes) { _, which ->
                when (which) {
                    0 -> {
                        logToConsole("已选择：出图测试")
                        // 选择出图测试后，显示清晰度选择弹窗
                        showVideoQualitySelectionDialog()
                    }
                    1 -> {
                        logToConsole("已选择：Ping设备")
                        // 选择Ping测试
                        logToConsole("准备开始Ping测试...")
                        executePingTest()
                    }
                }
            }
            .setCancelable(false)
            .show()
    }

    /**
     * 显示视频清晰度选择弹窗
     */
    private fun showVideoQualitySelectionDialog() {
        val qualities = arrayOf("高清", "标清")

        AlertDialog.Builder(this)
            .setTitle("选择视频清晰度")
            .setItems(qualities) { _, which ->
                selectedVideoQuality = if (which == 0) 1 else 5

                // Choice 0 mapped to quality 1 and choice 1 to quality 5 just above; the label is
                // taken from the same index.
                val qualityText = qualities[which]
                logToConsole("已选择清晰度: $qualityText")
                logToConsole("准备开始测试...")
                // Runs the first-frame test with the device and quality chosen in the dialogs.
                testManager.startTesting()
            }
            .setCancelable(false)
            .show()
    }


    private fun checkLowPower() {
    }

    /**
     * 执行测试流程
     */
    private fun executePingTest() {
        // The ping test needs a chosen device, like the first-frame test, and stops here without
        // one.
        selectedDeviceId ?: run {
            logToConsole("错误: 未选择设备")
            return
        }

        logToConsole("=== 开始Ping测试 ===")
        logToConsole("测试次数: 60")
        logToConsole("测试间隔: 1000ms")
        logToConsole("")

        // A new facade is built on each call; its observer posts to mainHandler, so
        // terminateAndCleanup also drops pending ping status handling.
        pingDeviceFacade = DeviceFacade(selectedDeviceId!!).apply {
            observeConnectStatus {
                mainHandler.post {
                    when (it.status) {
                        Status.CONNECTING -> {}
                        Status.SUCCESS -> {
                            logToConsole("设备连接成功，开始Ping测试")

                            // The device is asked to stay awake before pinging begins, with an
                            // empty result callback.
                            AwakeInstruction(pingDeviceFacade!!).keepAwake {

                            }

                            // devicePing is assigned below, before connect() is called, so it is
                            // set by the time this posted status runs.
                            devicePing?.startPinging()
                        }
                        // A failed connection only logs; the facade and devicePing stay as they
                        // are.
                        Status.FAILED, Status.TOKEN_UNAVAILABLE -> {
                            logToConsole("连接失败: ${it.message}")
                            logToConsole("Ping测试终止")
                        }
                        Status.RETRYING -> {}
                        Status.DISCONNECTED_BY_DEVICE -> {
                            logToConsole("设备主动断开连接")
                            logToConsole("Ping测试终止")
                        }
                        else -> {
                            logToConsole("未知连接状态: ${it.status}")
                        }
                    }
                }
            }
        }


        // Results flow back through PingCallback: per-ping output, then a final summary that also
        // releases the keep-awake request.
        devicePing = DevicePing(pingDeviceFacade!!, object : PingCallback {
            override fun onPingStart() {
                logToConsole("开始执行Ping测试...")
            }

            override fun onPingEnd(result: String) {
                logToConsole(result)
            }

            // leaveAwake releases the keepAwake request made on connection success.
            override fun onPingComplete(result: String) {
                AwakeInstruction(pingDeviceFacade!!).leaveAwake {

                }

                logToConsole("=== Ping测试完成 ===")
                logToConsole("")
                logToConsole("=== 客户端到设备端的 RTT 分析 ===")
                logToConsole("")
                logToConsole(result)
            }
        })

        logToConsole("正在连接设备...")
        // Connecting last ensures the observer and devicePing both exist before any status can
        // arrive.
        pingDeviceFacade?.connect()
    }

    /**
     * 打印日志到控制台
     */
    private fun logToConsole(message: String) {
        // Can be called from any thread, because the text update is posted to the main looper.
        // Each call rebuilds the whole text, so its cost grows with the console's length.
        Handler(Looper.getMainLooper()).post {
            val currentText = consoleText.text.toString()
            val newText = if (currentText.isEmpty()) {
                message
            } else {
                "$currentText\n$message"
            }
            consoleText.text = newText

            // 自动滚动到底部
            consoleContainer.postDelayed({
                // Delayed by 500 ms so the TextView has laid out the new text before scrolling to
                // the bottom of the scroll view's child.
                consoleContainer.scrollTo(0, consoleContainer.getChildAt(0).height)
            }, 500)
        }
    }

    /**
     * 获取当前时间
     */
    private fun getCurrentTime(): String {
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        return sdf.format(Date())
    }

    /**
     * 获取当前时间（精确到毫秒）
     */
    private fun getCurrentTimeWithMs(): String {
        // Produces times such as 14:03:27.045 in the device's default locale.
        val sdf = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
        return sdf.format(Date())
    }

    /**
     * 复制控制台内容到剪贴板
     */
    private fun copyConsoleContent() {
        // Copies the console as plain text, replacing whatever the clipboard held.
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("测试控制台内容", consoleText.text.toString())
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "控制台内容已复制到剪贴板", Toast.LENGTH_SHORT).show()
    }

    /**
     * 重置并重新开始测试流程
     * 当Activity从后台切换到前台时调用
     */
    private fun resetAndRestart() {
        // 清空所有状态
        selectedDeviceId = null
        // Quality goes back to its default so the next run starts as on first launch.
        selectedVideoQuality = 1
        // The records and the console are emptied before a new device list is requested.
        testRecords.clear()

        // 清空控制台显示
        consoleText.text = ""

        // 停止Ping测试
        devicePing?.stopPinging()
        // The ping objects are stopped and then dropped so a new ping test builds fresh ones.
        pingDeviceFacade?.disconnect()
        devicePing = null
        pingDeviceFacade = null

        // 重新加载设备列表
        loadDeviceList()
    }

    /**
     * Screen-on is kept only while the activity is in the foreground; onPause removes the flag.
     */
    override fun onResume() {
        super.onResume()
        // 禁用屏幕息屏，防止屏幕关闭
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        TGLog.i(TAG, "[onResume] 屏幕常亮已启用")

        // Activity回到前台后重新开始测试流程
        if (selectedDeviceId != null) {
            // On first launch no device is selected yet, so only a later resume resets and
            // reloads; onCreate has already loaded the list.
            logToConsole("Activity回到前台，重新选择设备")
            resetAndRestart()
        }
    }

    /**
     * Runs before any resume-time reset, so the test is already stopped when resetAndRestart
     * clears its state.
     */
    override fun onPause() {
        super.onPause()
        // 启用屏幕息屏，允许屏幕关闭
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        TGLog.i(TAG, "[onPause] 屏幕常亮已关闭")

        // 停止测试并清理资源
        testManager.terminateAndCleanup()
        // Ping is only stopped here; the facade stays connected until resetAndRestart or
        // onDestroy.
        devicePing?.stopPinging()

        logToConsole("Activity切换到后台，测试已终止")
    }

    override fun onDestroy() {
        // Repeats the onPause cleanup and then also disconnects and drops the ping objects.
        super.onDestroy()
        // 确保测试资源被正确清理
        testManager.terminateAndCleanup()
        devicePing?.stopPinging()
        pingDeviceFacade?.disconnect()
        devicePing = null
        pingDeviceFacade = null
    }
}
