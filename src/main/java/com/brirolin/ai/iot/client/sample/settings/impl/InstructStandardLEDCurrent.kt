/*
 * Queries the status light through LedInstruction.current and shows the returned data on success,
 * or the error code and message on failure.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.LedInstruction

internal class InstructStandardLEDCurrent(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "状态灯-查询状态"
    }

    override fun instruct() {
        LedInstruction(deviceFacade).current {
            if (it.success) {
                // String templating prints a missing data as the text null.
                showSuccess("${it.data}")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
