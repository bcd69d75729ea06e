/*
 * Sends no device command itself: instruct() only launches BindingIPConfigActivity with the
 * hosting activity and deviceFacade.deviceId, so the work is handed to that activity.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.ai.iot.client.sample.binding.BindingIPConfigActivity
import com.brirolin.core.device.facade.DeviceFacade

internal class InstructStandardIpConfig(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "网络IP配置-查询-设置"
    }

    override fun instruct() {
        BindingIPConfigActivity.launch(activity, deviceFacade.deviceId)
    }
}
