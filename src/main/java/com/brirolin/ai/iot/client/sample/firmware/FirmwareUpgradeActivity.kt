/*
 * Shows a device's current and available firmware and lets the user start an upgrade, then polls
 * until it finishes or times out. onCreate wires the upgrade button and calls
 * queryCurrentFirmware, which fills the two rows and caches the result in firmwareVersion. A click
 * reads that cached available version and calls performUpgrade. When the trigger succeeds, a
 * three-minute timeout is posted on timeoutHandler and queryInterval polls every five seconds on
 * intervalHandler. The two paths share targetVersion and the stopped flag, and the timeout and
 * onDestroy both set stopped to end the polling loop.
 */
package com.brirolin.ai.iot.client.sample.firmware

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.brirolin.ai.iot.client.sample.R
import com.brirolin.ai.iot.client.sample.databinding.ActivityFirmwareUpgradeBinding
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.Tips
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.core.device.manage.version.DeviceFirmware
import com.brirolin.core.device.manage.version.FirmwareVersion
import com.tg.appcommon.android.TGLog

/**
 *《固件升级界面》：可以查询固件版本，触发固件升级操作。
 */
class FirmwareUpgradeActivity : AppCompatActivity() {

    companion object {

        private const val TAG = "FirmwareUpgradeActivity_"

        private const val PARAM_DEVICE_ID = "PARAM_DEVICE_ID"

        /**
         * Callers must pass a non-null deviceId, because onCreate reads the extra with !! and
         * throws without it.
         */
        fun launch(context: Context, deviceId: String) {
            val intent = Intent(context, FirmwareUpgradeActivity::class.java)
            intent.putExtra(PARAM_DEVICE_ID, deviceId)
            context.startActivity(intent)
        }
    }

    private lateinit var deviceId: String
    private lateinit var binding: ActivityFirmwareUpgradeBinding
    private var loading: BasicDialogLoading? = null
    /**
     * The timeout and the polling each get their own main-thread handler, so
     * removeCallbacksAndMessages(null) can clear one without touching the other.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val intervalHandler = Handler(Looper.getMainLooper())
    /**
     * This stays null until the first successful query, so a click before then falls through to
     * the "no update" tip.
     */
    private var firmwareVersion: FirmwareVersion? = null
    /**
     * This is compared with the currentVersion that polling reports, to decide whether the upgrade
     * has landed.
     */
    private var targetVersion = ""
    /**
     * Set by the timeout and by onDestroy so that a poll callback arriving afterwards does not
     * schedule another poll.
     */
    private var stopped = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusNavUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.app_background)
        )
        // requestWindowFeature has to run before setContentView, which is why it comes ahead of
        // the inflate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        deviceId = intent.getStringExtra(PARAM_DEVICE_ID)!!
        binding = ActivityFirmwareUpgradeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()
        binding.root.paddingStatusBar()

        // 顶部导航栏
        binding.top.getLeft_2().onClicked { finish() }

        // 升级加载
        loading = BasicDialogLoading(this).apply {
            setMessage("升级中，请稍候...")
        }

        // 点击升级
        binding.available.onClicked {
            // If available is null, the elvis shows the tip. If available exists but its version
            // is empty, the if yields Unit, so nothing happens and no tip appears.
            firmwareVersion?.available?.let {
                if (!it.version.isNullOrEmpty()) {
                    loading?.show()
                    targetVersion = it.version!!
                    // Resetting the flag lets polling run again after an earlier attempt timed
                    // out.
                    stopped = false
                    DeviceFirmware.performUpgrade(
                        deviceId,
                        targetVersion,
                        true
                    ) { result ->
                        TGLog.i(TAG, "[onCreate][performUpgrade] $result")
                        if (result.success) {
                            // 升级触发成功，查询升级进度
                            Tips.show("触发成功")

                            // 启动升级超时判断器
                            timeoutHandler.removeCallbacksAndMessages(null)
                            // The timeout fires after 3 * 60 * 1000 = 180000 ms. The
                            // finishing/destroyed check keeps it from touching the dialog on a
                            // closing screen, and it cancels any queued poll as it sets stopped.
                            timeoutHandler.postDelayed({
                                if (!isFinishing && !isDestroyed) {
                                    intervalHandler.removeCallbacksAndMessages(null)
                                    loading?.dismiss()
                                    Tips.show("升级超时！")
                                    stopped = true
                                }
                            }, 3 * 60 * 1000) // 超时时间三分钟

                            // 升级查询定时器
                            queryInterval()
                        } else {
                            loading?.dismiss()
                            // A failed trigger shows the result code and message, and confirming
                            // the dialog closes the whole screen.
                            BasicDialogRequest(this).run {
                                setMessage("升级失败： ${result.code}, ${result.message}")
                                setPositiveText("知道了")
                                setPositiveOnClicked {
                                    dismiss()
                                    finish()
                                }
                                show()
                            }
                        }
                    }
                }
            } ?: Tips.show("无可用更新！")
        }

        // 查询当前固件
        queryCurrentFirmware()
    }

    private fun queryCurrentFirmware() {
        DeviceFirmware.queryVersion(deviceId) {
            TGLog.i(TAG, "[onCreate][queryVersion] $it")
            if (it.success) {
                it.data?.current?.let { current ->
                    binding.current.getName().text = "当前版本：${current.version}"
                    binding.current.getArrow().gone()
                }
                // The let runs even when data is null, because it is not called with ?.. It
                // returns true only when both data and available exist, so `== false` sends the
                // "no available entry" case to the fallback block. For example, data with
                // available = null yields false and shows "latest".
                if (it.data?.available.let { available ->
                        if (it.data != null && available != null) {
                            if (!available.version.isNullOrEmpty()) {
                                binding.available.getName().text = "有新版本：${available.version}"
                                binding.available.getName().setTextColor(0xFFFF0000.toInt())
                                binding.available.getDesc().visible()
                                binding.available.getDesc().text =
                                    "更新说明：${available.description}"
                                binding.available.getArrow().visible()
                                binding.available.isEnabled = true
                            } else {
                                binding.available.getArrow().gone()
                                binding.available.getName().setTextColor(
                                    ContextCompat.getColor(
                                        this,
                                        R.color.green
                                    )
                                )
                                binding.available.getName().text = "已是最新版本！"
                                binding.available.isEnabled = false
                            }
                            true
                        } else {
                            false
                        }
                    } == false
                ) {
                    binding.available.getArrow().gone()
                    binding.available.getName().setTextColor(ContextCompat.getColor(this, R.color.green))
                    binding.available.getName().text = "已是最新版本！"
                    binding.available.isEnabled = false
                }
                // The result is cached even when it is null, which disables upgrading through the
                // null check in the click handler.
                firmwareVersion = it.data
            } else {
                Tips.show("查询固件信息失败：${it.code}, ${it.message}")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A query callback may still arrive after destruction, and stopped prevents it from
        // rescheduling.
        stopped = true
        intervalHandler.removeCallbacksAndMessages(null)
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    private fun queryInterval() {
        intervalHandler.removeCallbacksAndMessages(null)
        intervalHandler.postDelayed({
            DeviceFirmware.queryStatus(deviceId) {
                TGLog.i(TAG, "[onCreate][queryStatus] $it")
                // Success needs status 2 and a reported version equal to targetVersion. Missing
                // data maps to -1 and "", which never match because targetVersion was checked
                // non-empty. For example, status 2 with the old version keeps polling.
                if ((it.data?.status ?: -1) == 2 && targetVersion == (it.data?.currentVersion ?: "")) {
                    // 升级成功
                    timeoutHandler.removeCallbacksAndMessages(null)
                    loading?.dismiss()
                    Tips.show("升级成功！")
                    // Re-querying refreshes both rows and replaces firmwareVersion with the new
                    // state.
                    queryCurrentFirmware()
                } else if (!stopped) {
                    loading?.setMessage("升级中：${it.data?.description}")
                    // Each cycle clears pending callbacks before posting again, so at most one
                    // poll waits at a time, five seconds after the previous response.
                    queryInterval()
                }
            }
        }, 5000)
    }
}
