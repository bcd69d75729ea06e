/*
 * Searches the LAN for wired devices. search() creates a DeviceLanSearch whose callback wraps each
 * reported UUID in a SearchedDevice for refresh, and forwards the scanner's timeout to this
 * activity. The not-found button is hidden, and the scanner is stopped in onDestroy.
 */
package com.brirolin.feature.device.binding.search

import com.brirolin.ai.core.router.annotations.Destination
import com.brirolin.base.toolkit.valid
import com.brirolin.base.toolkit.Tips
import com.brirolin.module.add.lan.DeviceLanSearch

@Destination(
    description = "设备添加|有线设备搜索",
    url = "router://brirolin-ai/binding/search/wired"
)
class DeviceBindingWiredSearchActivity : DeviceBindingSearchActivity() {

    private var scanner: DeviceLanSearch? = null

    override fun shouldShowDeviceNotFound(): Boolean {
        return false
    }

    override fun search() {
        super.search()

        scanner = DeviceLanSearch.create(this, object : DeviceLanSearch.Callback {
            override fun onRefresh(deviceUuidList: List<String>?) {
                // Ignores the callback when valid() is false.
                if (!valid()) return

                // A null list gives an empty result, which leaves the timers running.
                val result = arrayListOf<SearchedDevice>()
                deviceUuidList?.forEach { uuid ->
                    result.add(SearchedDevice(
                        identity = uuid))
                }

                refresh(result)
            }

            override fun onSearchTimeout() {
                if (!valid()) return

                this@DeviceBindingWiredSearchActivity.onSearchTimeout()
            }
        })

        scanner?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        scanner?.stop()
    }

    /**
     * Only this toast appears; the base dialog asking to override is not shown.
     */
    override fun onSearchTimeout() {
        Tips.show("没搜到！！！")
    }
}
