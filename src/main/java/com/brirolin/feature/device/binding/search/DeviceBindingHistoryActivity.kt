/*
 * Lists devices from two sources: live access point scan results and the binding history posted
 * back by the server. Each source rebuilds only its own list and then calls `refresh(merge())`.
 * Whichever source answers later therefore redraws the combined list without dropping the other's
 * entries. A scanner error or a search timeout opens an input dialog, and the typed text is passed
 * to `onDeviceSelect` as the device id.
 */
package com.brirolin.feature.device.binding.search

import android.net.wifi.ScanResult
import android.os.Bundle
import com.google.gson.reflect.TypeToken
import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.ui.design.BasicDialogInput
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.feature.device.binding.R
import com.brirolin.module.add.ap.DefaultApMatchRule
import com.brirolin.module.add.ap.DeviceApScanner
import com.brirolin.module.core.wifi.scan.ApScanConfiguration

@Destination(
    description = "设备添加|AP设备搜索与历史设备展示",
    url = "router://brirolin-ai/binding/search/history"
)
internal class DeviceBindingHistoryActivity : DeviceBindingSearchActivity() {

    private var scanner: DeviceApScanner? = null
    /**
     * Kept separate from `scanList` so a new scan does not erase the history entries, and the
     * reverse.
     */
    private val historyList = mutableListOf<SearchedDevice>()
    private val scanList = mutableListOf<SearchedDevice>()

    companion object {
        @Deprecated("")
        private const val REMOTE_API_QUERY_BINDING_HISTORY = "/app/device/get_bind_history"

        @Deprecated("")
        private const val UUID_LENGTH = 12
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the not-found text with a prompt to enter a UUID, which matches the input
        // dialog shown on timeout.
        binding.deviceNotFound.text = getString(R.string.txt_input_uuid)
    }

    /**
     * Builds a new list on each call, with scan results first and then history entries. A device
     * found by both sources appears twice.
     */
    private fun merge(): ArrayList<SearchedDevice> {
        return arrayListOf<SearchedDevice>().apply {
            addAll(scanList)
            addAll(historyList)
        }
    }

    override fun search() {
        super.search()
        // Used as the display name for scanned devices, since an SSID carries only an id.
        val unknown = getString(R.string.device_type_unknown)
        val ssidPrefix = ApScanConfiguration.apNamePrefix()
        scanner =
            DeviceApScanner.create(
                this,
                DefaultApMatchRule(ssidPrefix),
                object : DeviceApScanner.Callback {
                    override fun onWiFiRefresh(wifiList: List<ScanResult>?) {
                    }

                    override fun onDeviceApRefresh(apList: List<ScanResult>?) {
                        scanList.clear()
                        apList?.forEach {
                            // The `replace` call removes every occurrence of the prefix, not only
                            // a leading one. For example, with a prefix of `AP_`, the SSID
                            // `AP_1234` becomes `1234`.
                            val uuid = it.SSID.replace(ApScanConfiguration.apNamePrefix(), "")
                            scanList.add(SearchedDevice(unknown, uuid))
                        }
                        refresh(merge())
                    }

                    override fun onError(code: Int) {
                        onSearchTimeout()
                    }

                    override fun onFinish() {
                    }
                }
            )

        scanner?.setMaxScanCount(Int.MAX_VALUE)
        scanner?.startScan()
        // The history request runs alongside the scan. A response that failed or has no data is
        // dropped without any message.
        Http.build()
            .path(REMOTE_API_QUERY_BINDING_HISTORY)
            .post()
            .filter { isSearchResultValid(it) }
            .subscribe { handleHistoryResponse(it) }
    }

    private fun isSearchResultValid(response: HttpResponse) =
        response.isSuccess && response.data != null

    private fun handleHistoryResponse(
        response: HttpResponse
    ) {
        // The `TypeToken` keeps the generic element type so Gson can build a list of
        // `DeviceBindingHistory`.
        val type = object : TypeToken<List<DeviceBindingHistory>?>() {}.type
        val history = response.parse<List<DeviceBindingHistory>>(type)
        historyList.clear()
        history?.forEach {
            // An entry with a null uuid is skipped, because `return@forEach` moves on to the next
            // entry. The name may still be null.
            historyList.add(SearchedDevice(it.name, it.uuid ?: return@forEach))
        }
        refresh(merge())
    }

    override fun onDestroy() {
        super.onDestroy()
        scanner?.stopScan()
    }

    override fun onSearchTimeout() {
        val dialog = BasicDialogInput(this)
        dialog.setEditHint(R.string.scan_qrcode_uuid_title)
        // Sets the minimum input length to `UUID_LENGTH`, which is 12.
        dialog.setMininalTextLength(UUID_LENGTH)
        dialog.setPositiveText(R.string.message_delete_sure)
        dialog.setNegativeText(R.string.dialog_cancel)
        dialog.setPositiveOnClicked {
            // The typed text goes straight to `onDeviceSelect` as the device id.
            onDeviceSelect(it)
        }
        dialog.show()
    }
}
