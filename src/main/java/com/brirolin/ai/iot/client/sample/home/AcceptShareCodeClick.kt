/*
 * Click handler that sends the stored share code through DeviceSharing.acceptCode and reports the
 * outcome in a tip.
 */
package com.brirolin.ai.iot.client.sample.home

import android.view.View
import com.brirolin.core.sharing.DeviceSharing

internal class AcceptShareCodeClick(
    private val shareCode: String,
    private val activity: HomeActivity
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        DeviceSharing.acceptCode(shareCode) {
            if (it.success) {
                com.brirolin.base.toolkit.Tips.show("接收成功！")
                // The list is emptied before requireDeviceList runs, so the reload starts from an
                // empty collection.
                activity.devices.clear()
                activity.requireDeviceList()
            } else {
                com.brirolin.base.toolkit.Tips.show("接收失败 ${it.message}")
            }
        }
    }
}
