/*
 * Asks the user to join a device access point whose SSID arrives in the "ssid" intent extra, and
 * finishes with a cancel result when that extra is absent or empty. onCreate builds the views and
 * two loading dialogs, then creates a DeviceApConnect whose callback sends scan results to
 * onWiFiScanned, success to onWiFiConnected and errors to showError. The first start passes false
 * under the searching dialog. Pressing next hands over the typed password and starts again with
 * true under the connecting dialog. onResume asks the connector to check the connection again, and
 * onDestroy closes any dialog that was created and is still showing.
 */
package com.brirolin.feature.device.binding.wifi

import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.finishCancel
import com.brirolin.base.toolkit.finishOk
import com.brirolin.base.toolkit.onClicked
import com.brirolin.base.toolkit.paddingStatusBar
import com.brirolin.base.toolkit.StatusBarUtil
import com.brirolin.base.toolkit.StatusNavUtils
import com.brirolin.base.toolkit.ui
import com.brirolin.base.toolkit.visible
import com.brirolin.base.ui.design.BasicDialogLoading
import com.brirolin.feature.device.binding.R
import com.brirolin.feature.device.binding.databinding.ActivityBindingDeviceWifiJoinBinding
import com.brirolin.module.add.connect.DeviceApConnect
import com.brirolin.module.base.ui.architecture.LifecycleComponentsActivity
import com.tg.appcommon.android.TGLog
import androidx.core.content.ContextCompat

@Destination(
    url = "router://brirolin-ai/binding/wifi/join",
    description = "设备添加|加入指定WiFi"
)
class DeviceBindingWiFiJoinActivity : LifecycleComponentsActivity() {

    private companion object {
        private const val TAG = "_DeviceBinding_DeviceBindingWiFiJoinActivity_"
        private const val PARAM_SSID = "ssid"
    }

    private var targetWiFiSsid = ""
    private lateinit var binding: ActivityBindingDeviceWifiJoinBinding
    private lateinit var deviceApConnect: DeviceApConnect
    private lateinit var loadingDialog: BasicDialogLoading
    private lateinit var scanningDialog: BasicDialogLoading

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setLightStatusBar(activity = this, lightStatusBar = true)
        StatusNavUtils.setStatusBarColor(
            activity = this,
            _color = ContextCompat.getColor(this, R.color.basic_color_secondary_1),
        )
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A missing extra becomes an empty string, so the check below handles both null and empty
        // with a single test.
        targetWiFiSsid = intent.getStringExtra(PARAM_SSID) ?: ""

        binding = ActivityBindingDeviceWifiJoinBinding.inflate(layoutInflater).also {
            setContentView(it.root)
            supportActionBar?.hide()
            it.root.paddingStatusBar()
        }

        // Returning here comes before any listener, dialog or connector is created, so those
        // lateinit fields stay uninitialized on this path.
        if (TextUtils.isEmpty(targetWiFiSsid)) {
            TGLog.i(TAG, "[onCreate] param ssid is empty")
            finishCancel()
            return
        }

        // Next is enabled only while the password field holds text; clearing the field disables it
        // again.
        binding.wifiPassword.afterTextChanged {
            binding.next.isEnabled = !TextUtils.isEmpty(it)
        }
        binding.next.onClicked {
            connectToTargetWiFi()
        }

        binding.top.getLeft_2().onClicked {
            finishCancel()
        }

        // 初始化文字
        binding.desc.text = resources.getString(R.string.please_allow_join_wifi).format(targetWiFiSsid)
        binding.connectManual.text = resources.getString(R.string.join_wifi_fail_tips_6).format(targetWiFiSsid)
        binding.connectManual.onClicked {
            deviceApConnect.connectByManual()
        }

        binding.connectViaOtherWay.onClicked {
            finishCancel()
        }

        // 初始化弹窗
        loadingDialog = BasicDialogLoading(this).apply {
            setMessage(R.string.scan_qrcode_connecting)
        }
        scanningDialog = BasicDialogLoading(this).apply {
            setMessage(R.string.searching)
        }

        // The callback adds no logic of its own; each event goes straight to the matching private
        // method of this activity.
        deviceApConnect = DeviceApConnect.create(this, targetWiFiSsid, null, object : DeviceApConnect.Callback {
            override fun onConnected() {
                this@DeviceBindingWiFiJoinActivity.onWiFiConnected()
            }

            override fun onScanned(isApPasswordRequired: Boolean) {
                this@DeviceBindingWiFiJoinActivity.onWiFiScanned(isApPasswordRequired)
            }

            override fun onError(errorCode: Int) {
                this@DeviceBindingWiFiJoinActivity.showError()
            }
        })
        scanningDialog.show()
        // The first start passes false; connectToTargetWiFi later passes true, after a password
        // has been set.
        deviceApConnect.start(false)
    }

    private fun onWiFiScanned(isApPasswordRequired: Boolean) {
        // The searching dialog is closed only if it is still up, so a repeated scan callback does
        // nothing extra.
        if (scanningDialog.isShowing) {
            scanningDialog.dismiss()
        }
        if (isApPasswordRequired) {
            // When a password is required, next is disabled and the field is shown; the text
            // listener turns next back on once the user types.
            binding.next.isEnabled = false
            binding.wifiPassword.visible()
        }
    }

    private fun showError() {
        // UI work is skipped once the activity is leaving. Both dialogs are closed before the
        // error layout appears, so neither covers it.
        if (isFinishing || isDestroyed) return
        ui {
            if (scanningDialog.isShowing) {
                scanningDialog.dismiss()
            }
            if (loadingDialog.isShowing) {
                loadingDialog.dismiss()
            }
            binding.errorLayout.visible()
        }
    }

    private fun onWiFiConnected() {
        // A successful connection ends the screen with an ok result for the caller.
        ui { finishOk() }
    }

    private fun connectToTargetWiFi() {
        // Pressing next again while connecting does not show a second copy of the dialog.
        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }
        // The password is handed over before start(true), so the restarted attempt can use it.
        deviceApConnect.setApPassword(binding.wifiPassword.text)
        deviceApConnect.start(true)
    }

    override fun onResume() {
        super.onResume()
        // The connection is checked again each time the screen returns to the foreground, for
        // example after the manual connect path.
        deviceApConnect.checkApConnected()
    }

    override fun onDestroy() {
        super.onDestroy()
        // dialogs are not created when the activity finishes early for a missing ssid
        if (::scanningDialog.isInitialized && scanningDialog.isShowing) {
            scanningDialog.dismiss()
        }
        if (::loadingDialog.isInitialized && loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }
}
