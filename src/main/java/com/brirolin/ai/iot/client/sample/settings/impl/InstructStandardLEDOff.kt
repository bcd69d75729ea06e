/*
 * Switches the status light off by calling LedInstruction.update with false; the callback reports
 * a fixed success text or forwards the failure's code and message to showError.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.LedInstruction

internal class InstructStandardLEDOff(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "状态灯-关闭"
    }

    override fun instruct() {
        LedInstruction(deviceFacade).update(false) {
            if (it.success) {
                showSuccess("关闭状态灯成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
