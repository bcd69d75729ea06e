/*
 * Adds a list entry labelled as a device call status query, using the base class for loading and
 * dialogs.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade

class InstructCallDeviceStatus(activity: Activity, deviceFacade: DeviceFacade) : AbsInstructStandard(activity, deviceFacade) {

    companion object {
        private const val TAG = "InstructCallDeviceStatus"
    }

    override fun name(): String {
        return "查询-设备呼叫状态"
    }

    override fun instruct() {
    }


}
