/*
 * Counterpart of the LED-off instruction: calls LedInstruction.update with true to switch the
 * status light on, and reports the callback result through showSuccess or showError.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.LedInstruction

internal class InstructStandardLEDOn(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "状态灯-开启"
    }

    override fun instruct() {
        LedInstruction(deviceFacade).update(true) {
            if (it.success) {
                showSuccess("开启状态灯成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
