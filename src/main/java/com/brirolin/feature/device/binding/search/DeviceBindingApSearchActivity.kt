/*
 * Searches for device access points whose SSID matches the configured AP name prefix and lists
 * each one by its full SSID through the base class `refresh`. A scanner error or a search timeout
 * opens a dialog that can send the user to the system Wi-Fi settings; the positive button also
 * sets `selectDeviceViaSystem`. When the activity resumes after that, the current Wi-Fi is checked
 * and selected as the device if it carries the prefix. The scanner is created and started in
 * `search` and stopped in `onDestroy`.
 */
package com.brirolin.feature.device.binding.search

import android.content.Intent
import android.net.wifi.ScanResult
import android.provider.Settings
import androidx.core.text.HtmlCompat
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.ui.design.BasicDialogRequest
import com.brirolin.feature.device.binding.R
import com.brirolin.module.add.ap.DefaultApMatchRule
import com.brirolin.module.add.ap.DeviceApScanner
import com.brirolin.module.core.wifi.scan.ApScanConfiguration
import com.brirolin.module.core.wifi.scan.WifiToolkit

@Destination(
    description = "设备添加|AP设备搜索",
    url = "router://brirolin-ai/binding/search/ap"
)
internal class DeviceBindingApSearchActivity : DeviceBindingSearchActivity() {

    /**
     * Stays null until `search` runs, so `onDestroy` must stop it through a safe call.
     */
    private var scanner: DeviceApScanner? = null
    /**
     * Set only by the dialog's positive button. `onResume` reads it once and then clears it.
     */
    private var selectDeviceViaSystem: Boolean = false

    override fun search() {
        super.search()
        val ssidPrefix = ApScanConfiguration.apNamePrefix()
        scanner = DeviceApScanner.create(
            this,
            DefaultApMatchRule(ssidPrefix),
            object : DeviceApScanner.Callback {
                override fun onWiFiRefresh(wifiList: List<ScanResult>?) {
                }

                override fun onDeviceApRefresh(apList: List<ScanResult>?) {
                    val list = mutableListOf<SearchedDevice>()
                    apList?.forEach {
                        // The full SSID, prefix included, is used as the identity. The history
                        // activity strips the prefix instead.
                        val uuid = it.SSID
                        list.add(SearchedDevice(identity = uuid))
                    }
                    refresh(list)
                }

                override fun onError(code: Int) {
                    onSearchTimeout()
                }

                override fun onFinish() {
                }
            },
        )
        // The scan count limit is raised to `Int.MAX_VALUE` before the scan starts.
        scanner?.setMaxScanCount(Int.MAX_VALUE)
        scanner?.startScan()
    }

    override fun onResume() {
        super.onResume()
        // Returning from the system Wi-Fi settings: use the device AP the user connected to, if any
        if (selectDeviceViaSystem) {
            val curWifi = WifiToolkit.getCurWifi()
            // Only a network whose name starts with the AP prefix counts as a device. No network,
            // or any other network, leaves the screen unchanged.
            if (curWifi != null && curWifi.startsWith(ApScanConfiguration.apNamePrefix())) {
                onDeviceSelect(curWifi)
            }
        }
        // Cleared on every resume, so a later resume for another reason does not select the device
        // again.
        selectDeviceViaSystem = false
    }

    override fun onDestroy() {
        super.onDestroy()
        scanner?.stopScan()
    }

    override fun onSearchTimeout() {
        val apName = ApScanConfiguration.apNamePrefix()
        // The prefix is formatted into the string resource, and the result is rendered as HTML in
        // legacy mode for the dialog message.
        val html = HtmlCompat.fromHtml(
            String.format(
                resources.getString(R.string.deivce_settings_title_mark),
                apName
            ),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        val request =
            BasicDialogRequest(this)
        request.setTitle(R.string.deivce_settings_title)
        request.setMessage(html)
        request.setPositiveText(R.string.dialog_search_settings)
        request.setNegativeText(R.string.dialog_search_settings_reseach)
        // Going to the system settings arms the check in `onResume` for when the user comes back.
        request.setPositiveOnClicked {
            selectDeviceViaSystem = true
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
        request.show()
    }
}
