/*
 * Shows the total device count from one paginated device-list response as a tip.
 */
package com.brirolin.ai.iot.client.sample.home

import com.brirolin.core.data.structure.Resp
import com.brirolin.core.device.manage.DeviceInfoPagination

internal class DeviceListCountCallback(
    private val resp: Resp<DeviceInfoPagination>,
    private val activity: HomeActivity
) : Function0<Unit> {

    override fun invoke() {
        // Skipped when the total is null or zero, or when the activity already holds devices.
        if ((resp.data?.total ?: 0) > 0 && activity.devices.size == 0) {
            com.brirolin.base.toolkit.Tips.show("共" + resp.data?.total + "台设备")
        }
    }
}
