/*
 * Runs a four-step push-notification check against one device the user picks from a dialog, and
 * shows each step's progress in four fixed rows. onCreate sets up the views, then loads the device
 * list; picking a device starts PushTestManager, which runs the steps in a fixed order. Every step
 * ends in onTestComplete, which saves a record, repaints that step's row and posts the next step
 * on the main handler after TEST_STEP_DELAY_MS. Network responses are reposted to the main thread
 * and dropped if testRunId changed after the request was sent, so a run cancelled by the retest
 * button cannot write into the new run. After the last step the header turns green only if every
 * recorded step succeeded.
 */
package com.brirolin.core.auto.test

import android.app.AlertDialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.brirolin.core.cloud.message.CloudMessage
import com.brirolin.core.cloud.message.MessageByPagination
import com.brirolin.core.cloud.message.RemotePushConfigure
import com.brirolin.core.device.manage.DeviceInfoBasic
import com.brirolin.core.device.manage.DeviceInfoQuery
import com.brirolin.core.message.distribution.MessagePush
import com.tg.appcommon.android.TGLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PushNotificationTestActivity : AppCompatActivity() {

    /**
     * Shared by every step callback and by the delayed next-step posts; resetAndRestart removes
     * all its pending messages, which is what stops the old chain of delayed steps.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        const val TAG = "PushNotificationTest_"
        // Passed as the second argument of the single device-list query in loadDeviceList; no
        // further requests are made for more devices.
        const val PAGE_LIMIT = 100
        // Pause between one step reporting and the next step starting, applied in onTestComplete.
        private const val TEST_STEP_DELAY_MS = 800L
    }

    /**
     * Set by the dialog before startTesting; steps 1 and 2 dereference it with !!, so it must be
     * non-null whenever a step runs. Reset to null on retest.
     */
    private var selectedDeviceId: String? = null
    /**
     * One record per finished step, in completion order; finishAllTests counts successes here, so
     * it is cleared at the start of each run to keep old results from counting.
     */
    private val testRecords = ArrayList<PushTestRecord>()
    /**
     * Run generation: bumped only by resetAndRestart; async callbacks capture it when the request
     * is sent and ignore the response if it has changed since.
     */
    private var testRunId = 0

    // UI控件
    private lateinit var headerContainer: View
    private lateinit var statusText: TextView
    private lateinit var deviceIdText: TextView
    private lateinit var systemInfoText: TextView
    private lateinit var closeButton: TextView
    private lateinit var retestButton: TextView
    /**
     * Each row has a container, icon, status and details view; row N is step index N-1 in
     * initTestItemsState and updateTestItemState.
     */
    private lateinit var test1Container: LinearLayout
    private lateinit var test1Icon: ImageView
    private lateinit var test1Status: TextView
    private lateinit var test1Details: TextView
    private lateinit var test2Container: LinearLayout
    private lateinit var test2Icon: ImageView
    private lateinit var test2Status: TextView
    private lateinit var test2Details: TextView
    private lateinit var test3Container: LinearLayout
    private lateinit var test3Icon: ImageView
    private lateinit var test3Status: TextView
    private lateinit var test3Details: TextView
    private lateinit var test4Container: LinearLayout
    private lateinit var test4Icon: ImageView
    private lateinit var test4Status: TextView
    private lateinit var test4Details: TextView

    // 测试项状态
    enum class TestItemState {
        WAITING,    // 等待中 - 灰色小圆圈
        RUNNING,    // 进行中 - 蓝色小圆圈
        SUCCESS,    // 成功 - 实心绿色小圆圈
        FAILED      // 失败 - 实心红色小圆圈
    }

    // 测试管理器
    private val testManager = PushTestManager()

    /**
     * Inner class so it can read the activity's views, selectedDeviceId, testRecords and
     * testRunId. Steps run strictly one after another; currentTestIndex only moves forward in
     * onTestComplete, so a step that never reports stops the sequence there.
     */
    inner class PushTestManager {
        private var currentTestIndex = 0
        // This order fixes the step index used by executeNextTest and the record name written in
        // onTestComplete; the row labels shown on screen come from the separate list in
        // initTestItemsState.
        private val testSteps = listOf(
            "服务器推送开关",
            "历史消息检查",
            "推送通道绑定",
            "APP推送权限"
        )

        // Resets the index and the records but not testRunId, which only resetAndRestart changes.
        fun startTesting() {
            currentTestIndex = 0
            testRecords.clear()
            statusText.text = "正在测试推送通知功能..."
            executeNextTest()
        }

        private fun executeNextTest() {
            // An index past the last step means all four have reported, so the summary runs
            // instead of another step.
            if (currentTestIndex >= testSteps.size) {
                finishAllTests()
                return
            }

            val testName = testSteps[currentTestIndex]
            // The row turns blue before the step begins; the step's onTestComplete later repaints
            // it as success or failure.
            updateTestItemState(currentTestIndex, TestItemState.RUNNING)

            when (currentTestIndex) {
                0 -> executeTest1_ServerSwitch()
                1 -> executeTest2_HistoryMessages()
                2 -> executeTest3_PushBinding()
                3 -> executeTest4_AppPermissions()
            }
        }

        private fun executeTest1_ServerSwitch() {
            // Snapshot of the run generation, so a response that arrives after a retest is thrown
            // away instead of being recorded against the new run.
            val runId = testRunId
            CloudMessage.queryPushingSwitch(selectedDeviceId!!) { resp ->
                mainHandler.post {
                    // Returning here also skips onTestComplete, so the cancelled run's chain of
                    // steps ends at this point.
                    if (runId != testRunId) return@post
                    if (resp.success && resp.data != null) {
                        val config = resp.data as RemotePushConfigure
                        val result = checkPushConfiguration(config)
                        // On success the error text is blanked; the per-switch details are shown
                        // in the row either way.
                        onTestComplete(0, result.success, if (result.success) "" else result.errorMessage, result.details)
                    } else {
                        // A failed query counts as a failed step: the server message goes into the
                        // record and a short label into the row.
                        onTestComplete(0, false, "query failed: ${resp.message}", "查询失败")
                    }
                }
            }
        }

        // Passes only when all three hold: global switch on, at least one sub-switch on, and
        // do-not-disturb not covering the whole day. Example: enable=true, one switcher enabled,
        // do-not-disturb on from 22:00 to 07:00 gives success with an empty error; with
        // 00:00-23:59 it fails with "勿扰时间覆盖全天". A null enable counts as off, and a null switcher
        // list counts as empty, which fails.
        private fun checkPushConfiguration(config: RemotePushConfigure): PushConfigResult {
            // 检查总开关
            val globalEnabled = config.enable ?: false

            // 检查子开关
            val switcherList = config.switcher ?: emptyList()
            val hasEnabledSwitcher = switcherList.any { it.enable == true }

            // 检查勿扰设置
            val undisturbed = config.undisturbed
            val undisturbedEnabled = undisturbed?.enable == true
            val undisturbedTimeValid = if (undisturbedEnabled) {
                // Only these two exact start/end string pairs count as full day; any other range,
                // including one that wraps past midnight, is accepted.
                val isFullDay = (undisturbed?.start == "00:00" && undisturbed?.end == "23:59") ||
                        (undisturbed?.start == "0:00" && undisturbed?.end == "24:00")
                !isFullDay
            } else {
                true
            }

            // 检查所有条件是否满足
            val success = globalEnabled && hasEnabledSwitcher && undisturbedTimeValid

            // 构建详细信息
            val globalStatus = "总开关: ${if (globalEnabled) "开启" else "关闭"}"

            val switcherDetails = if (switcherList.isEmpty()) {
                "事件类型推送开关: 无配置"
            } else {
                val details = switcherList.joinToString("\n") { item ->
                    val name = if (item.categoryName.isNullOrEmpty()) "未知开关" else item.categoryName
                    val status = if (item.enable == true) "开启" else "关闭"
                    " |__ $name: $status"
                }
                "事件类型推送开关:\n$details"
            }

            val undisturbedDetails = if (undisturbedEnabled) {
                "勿扰设置: ${undisturbed?.start}-${undisturbed?.end}"
            } else {
                "勿扰设置: 未启用"
            }

            val details = globalStatus + "\n" + switcherDetails + "\n" + undisturbedDetails

            // 构建错误信息
            val errors = mutableListOf<String>()
            if (!globalEnabled) errors.add("总开关已关闭")
            if (!hasEnabledSwitcher) errors.add("所有子开关都已关闭")
            if (!undisturbedTimeValid) errors.add("勿扰时间覆盖全天")

            // Several failed conditions are joined into one message, e.g. "总开关已关闭, 所有子开关都已关闭".
            val errorMessage = if (errors.isNotEmpty()) errors.joinToString(", ") else ""

            return PushConfigResult(success, errorMessage, details)
        }

        // Sends both date queries at once and completes the step only after both callbacks have
        // run; the step passes if either day has any message.
        private fun executeTest2_HistoryMessages() {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

            // 检查今天和昨天的消息
            val currentTime = System.currentTimeMillis()
            val todayTime = currentTime
            // 86400000 ms is 24 hours, so "yesterday" is the current clock time minus one day,
            // formatted in the default time zone as yyyy-MM-dd.
            val yesterdayTime = currentTime - 86400000

            val todayDate = sdf.format(Date(todayTime))
            val yesterdayDate = sdf.format(Date(yesterdayTime))

            val dates = listOf(
                Pair("今天", todayDate),
                Pair("昨天", yesterdayDate)
            )

            val messageResults = mutableMapOf<String, Boolean>()
            // The counter and the map are captured by the local function and the callbacks; every
            // callback updates them inside mainHandler.post, so all updates happen on the main
            // thread.
            var completedQueries = 0
            val totalQueries = dates.size

            // Called once per response, whether it succeeded or failed, so the step completes
            // after exactly totalQueries responses. Stale responses return before reaching it, so
            // a cancelled run never completes this step.
            fun checkComplete() {
                completedQueries++
                if (completedQueries == totalQueries) {
                    // 所有查询完成，统计结果
                    val result = checkMessageHistory(messageResults, dates)
                    onTestComplete(1, result.success, if (result.success) "" else result.errorMessage, result.details)
                }
            }

            // 同时查询今天和昨天的消息
            dates.forEach { (dayName, date) ->
                val runId = testRunId
                // Each date query captures the run generation separately, just before it is sent.
                CloudMessage.queryMessageByDate(selectedDeviceId!!, date) { resp ->
                    mainHandler.post {
                        if (runId != testRunId) return@post
                        if (resp.success && resp.data != null) {
                            val msgData = resp.data as MessageByPagination
                            // A null or empty message list counts as no messages; a failed query
                            // also records false on the next branch.
                            val hasMessages = !msgData.messages.isNullOrEmpty()
                            messageResults[dayName] = hasMessages
                        } else {
                            messageResults[dayName] = false
                        }
                        checkComplete()
                    }
                }
            }
        }

        // Details follow the order of dates, not the map's order, and a day missing from results
        // is shown as having no messages. Example: {今天=false, 昨天=true} passes with "今天: 无消息\n昨天:
        // 有消息".
        fun checkMessageHistory(results: Map<String, Boolean>, dates: List<Pair<String, String>>): PushConfigResult {
            val details = dates.joinToString("\n") { (dayName, _) ->
                val hasMessages = results[dayName] ?: false
                "$dayName: ${if (hasMessages) "有消息" else "无消息"}"
            }

            val success = results.any { it.value }
            val errorMessage = if (!success) {
                "过去2天都无消息记录"
            } else {
                ""
            }

            return PushConfigResult(success, errorMessage, details)
        }

        // Reads the binding state synchronously from MessagePush; passes only if the binding flag
        // is set and both the channel and the id are non-empty.
        private fun executeTest3_PushBinding() {
            try {
                // 检查推送绑定信息

                // 检查是否绑定成功
                val bindingSuccess = MessagePush.bindingSuccess
                val bindingChannel = MessagePush.bindingChannel
                val bindingId = MessagePush.bindingId

                val success = bindingSuccess &&
                        bindingChannel.isNotEmpty() &&
                        bindingId.isNotEmpty()

                if (success) {
                    val details = "推送通道: $bindingChannel\n" +
                            "PushID: $bindingId"
                    onTestComplete(2, true, "", details)
                } else {
                    // Uses the recorded binding error when there is one, otherwise a generic
                    // message; the same text is used as both the error and the row details.
                    val errorMsg = if (MessagePush.bindingError.isNotEmpty()) {
                        MessagePush.bindingError
                    } else {
                        "未完成推送绑定或绑定失败"
                    }
                    onTestComplete(2, false, errorMsg, errorMsg)
                }
            } catch (e: Exception) {
                // An exception still goes through onTestComplete, so the sequence moves on instead
                // of stalling on this step.
                val errorMsg = "exception: ${e.message}"
                onTestComplete(2, false, errorMsg, errorMsg)
            }
        }

        private fun executeTest4_AppPermissions() {
            try {
                // Checks the app-level notification setting for this activity's app.
                val permissionEnabled = NotificationManagerCompat.from(this@PushNotificationTestActivity).areNotificationsEnabled()

                val details = if (permissionEnabled) {
                    "权限已开启"
                } else {
                    "权限未开启"
                }

                onTestComplete(3, permissionEnabled,
                    if (permissionEnabled) "" else "notification permission disabled",
                    details)

            } catch (e: Exception) {
                onTestComplete(3, false, "exception: ${e.message}", "权限检查异常")
            }
        }

        // Shared end of every step: saves a record, paints the row, advances the index and posts
        // the next step after the delay. It must run exactly once per step; a second call would
        // advance the index again and skip a step.
        fun onTestComplete(testIndex: Int, success: Boolean, errorMessage: String = "", details: String = "") {
            val testName = testSteps[testIndex]
            val record = PushTestRecord(testIndex, testName, success, errorMessage, details)
            testRecords.add(record)

            // 更新UI状态
            updateTestItemState(testIndex, if (success) TestItemState.SUCCESS else TestItemState.FAILED, details)

            // The index moves before the delayed post so executeNextTest picks up the following
            // step; resetAndRestart removes this pending post.
            currentTestIndex++
            mainHandler.postDelayed({
                executeNextTest()
            }, TEST_STEP_DELAY_MS)
        }

        // 完成所有测试
        private fun finishAllTests() {
            // All steps must have passed; in a normal run there is one record per step, so one
            // failed record turns the header red.
            val successCount = testRecords.count { it.success }
            val allSuccess = successCount == testSteps.size

            statusText.text = if (allSuccess) {
                "推送通知功能正常"
            } else {
                "推送通知存在问题"
            }

            // 更新头部背景颜色
            val backgroundColor = if (allSuccess) {
                ContextCompat.getColor(this@PushNotificationTestActivity, android.R.color.holo_green_light)
            } else {
                ContextCompat.getColor(this@PushNotificationTestActivity, android.R.color.holo_red_dark)
            }
            headerContainer.setBackgroundColor(backgroundColor)
        }
    }

    /**
     * initViews must run before loadDeviceList, which writes to statusText and later starts tests
     * that use the row views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_test)

        setupFullScreen()
        initViews()
        loadDeviceList()
    }

    /**
     * Any failure here is logged and ignored, so the screen still opens with the default window
     * look.
     */
    private fun setupFullScreen() {
        try {
            // 隐藏ActionBar
            supportActionBar?.hide()

            // 设置状态栏背景色为透明
            window.statusBarColor = Color.TRANSPARENT

            // 在Android 11+（API 30+）上使用新的窗口插入API
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // 设置窗口不适应系统窗口，让内容延伸到系统栏区域
                window.setDecorFitsSystemWindows(false)

                // 清除状态栏亮色模式，使图标和文字显示为浅色
                window.insetsController?.setSystemBarsAppearance(
                    0,
                    android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            } else {
                // Android 10及以下版本让布局延伸到状态栏下方
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        } catch (e: Exception) {
            TGLog.e(TAG, "[setupFullScreen] failed: ${e.message}")
        }
    }

    /**
     * Every lateinit view is assigned here; the setup calls at the end and every later step depend
     * on these assignments.
     */
    private fun initViews() {
        headerContainer = findViewById(R.id.header_container)
        statusText = findViewById(R.id.status_text)
        deviceIdText = findViewById(R.id.device_id_text)
        systemInfoText = findViewById(R.id.system_info_text)
        closeButton = findViewById(R.id.close_button)
        retestButton = findViewById(R.id.retest_button)
        test1Container = findViewById(R.id.test1_container)
        test1Icon = findViewById(R.id.test1_icon)
        test1Status = findViewById(R.id.test1_status)
        test1Details = findViewById(R.id.test1_details)
        test2Container = findViewById(R.id.test2_container)
        test2Icon = findViewById(R.id.test2_icon)
        test2Status = findViewById(R.id.test2_status)
        test2Details = findViewById(R.id.test2_details)
        test3Container = findViewById(R.id.test3_container)
        test3Icon = findViewById(R.id.test3_icon)
        test3Status = findViewById(R.id.test3_status)
        test3Details = findViewById(R.id.test3_details)
        test4Container = findViewById(R.id.test4_container)
        test4Icon = findViewById(R.id.test4_icon)
        test4Status = findViewById(R.id.test4_status)
        test4Details = findViewById(R.id.test4_details)

        closeButton.setOnClickListener { finish() }
        retestButton.setOnClickListener { resetAndRestart() }

        setupSystemInfo()
        setupStatusBarPadding()
        initTestItemsState()
    }

    private fun setupSystemInfo() {
        val systemInfo = "${android.os.Build.BRAND} ${android.os.Build.MODEL} | Android ${android.os.Build.VERSION.RELEASE}"
        systemInfoText.text = "系统信息: $systemInfo"
    }

    private fun setupStatusBarPadding() {
        try {
            val statusBarPadding = findViewById<View>(R.id.status_bar_padding)
            // Looks up the platform's status_bar_height dimen by name; a result of 0 means it was
            // not found, and the code falls back to 24dp, e.g. 72px at density 3.0.
            val statusBarHeight = resources.getIdentifier("status_bar_height", "dimen", "android")
            val height = if (statusBarHeight > 0) {
                resources.getDimensionPixelSize(statusBarHeight)
            } else {
                // 默认高度（24dp）
                (24 * resources.displayMetrics.density).toInt()
            }
            // The params are assigned back so the view takes the new height.
            val layoutParams = statusBarPadding.layoutParams
            layoutParams.height = height
            statusBarPadding.layoutParams = layoutParams
        } catch (e: Exception) {
            TGLog.e(TAG, "[setupStatusBarPadding] failed: ${e.message}")
        }
    }

    /**
     * Resets all four rows to the grey waiting look; used at startup and again on retest.
     */
    private fun initTestItemsState() {
        // 初始化所有测试项为等待状态
        val testItems = listOf(
            Triple(test1Icon, test1Status, test1Details),
            Triple(test2Icon, test2Status, test2Details),
            Triple(test3Icon, test3Status, test3Details),
            Triple(test4Icon, test4Status, test4Details)
        )

        val testNames = listOf(
            "设备事件推送开关",
            "历史消息检查",
            "推送通道绑定",
            "APP推送权限"
        )

        testItems.forEachIndexed { index, (icon, status, details) ->
            // 小圆圈 - 空心灰色，表示等待状态
            icon.setImageResource(android.R.drawable.presence_offline)
            icon.setColorFilter(ContextCompat.getColor(this, android.R.color.darker_gray))
            status.text = testNames[index]
            details.text = "等待中..."
            details.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray))
        }
    }

    private fun loadDeviceList() {
        statusText.text = "正在加载设备列表..."
        // The response is reposted to the main thread before touching the dialog or toast. A
        // failed query or an empty list only shows a toast, and no test starts.
        DeviceInfoQuery.requireBasic(0, PAGE_LIMIT, "") { resp ->
            Handler(Looper.getMainLooper()).post {
                if (resp.success && resp.data?.list?.isNotEmpty() == true) {
                    resp.data!!.list?.let { showDeviceSelectionDialog(it) }
                } else {
                    Toast.makeText(this, "加载设备列表失败: ${resp.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun showDeviceSelectionDialog(devices: List<DeviceInfoBasic>) {
        // Each entry shows the id and the name, with a placeholder when the name is null; which
        // indexes back into devices in the same order.
        val deviceNames = devices.map { "${it.deviceId} | ${it.deviceName ?: "未命名设备"}" }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("选择测试设备")
            .setItems(deviceNames) { _, which ->
                selectedDeviceId = devices[which].deviceId
                deviceIdText.text = "当前设备: $selectedDeviceId"
                // Picking a device is the only way a run starts; the dialog cannot be cancelled.
                testManager.startTesting()
            }
            .setCancelable(false)
            .show()
    }

    // 格式化时间
    private fun getCurrentTimeWithMs(): String {
        val format = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
        return format.format(Date())
    }

    /**
     * Bumps testRunId and clears pending handler messages first, so in-flight responses and the
     * old run's scheduled next step are ignored. It then resets the rows and reloads the device
     * list; a new run starts only after a device is picked again.
     */
    private fun resetAndRestart() {
        testRunId++
        mainHandler.removeCallbacksAndMessages(null)
        selectedDeviceId = null
        testRecords.clear()
        statusText.text = "推送通知功能正常"
        deviceIdText.text = "当前设备: 未选择"

        // 重置头部背景颜色
        headerContainer.setBackgroundColor(
            ContextCompat.getColor(this, android.R.color.holo_green_light)
        )

        initTestItemsState()
        loadDeviceList()
    }

    // 更新测试项状态
    private fun updateTestItemState(testIndex: Int, state: TestItemState, details: String = "") {
        val testItems = listOf(
            Triple(test1Icon, test1Status, test1Details),
            Triple(test2Icon, test2Status, test2Details),
            Triple(test3Icon, test3Status, test3Details),
            Triple(test4Icon, test4Status, test4Details)
        )

        // An index beyond the four rows is ignored.
        if (testIndex >= testItems.size) return

        val (icon, status, detailsView) = testItems[testIndex]

        when (state) {
            TestItemState.WAITING -> {
                icon.setImageResource(android.R.drawable.presence_offline)
                icon.setColorFilter(ContextCompat.getColor(this, android.R.color.darker_gray))
                detailsView.text = "等待中..."
                detailsView.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray))
            }
            TestItemState.RUNNING -> {
                icon.setImageResource(android.R.drawable.presence_busy)
                icon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
                detailsView.text = "正在检查..."
                detailsView.setTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
            }
            TestItemState.SUCCESS -> {
                icon.setImageResource(android.R.drawable.presence_online)
                icon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark))
                // Empty details fall back to a generic label. The failure state uses the same
                // filled icon as success, tinted red.
                detailsView.text = if (details.isNotEmpty()) details else "正常"
                detailsView.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_dark))
            }
            TestItemState.FAILED -> {
                icon.setImageResource(android.R.drawable.presence_online)
                icon.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark))
                detailsView.text = if (details.isNotEmpty()) details else "异常"
                detailsView.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark))
            }
        }
    }

}
