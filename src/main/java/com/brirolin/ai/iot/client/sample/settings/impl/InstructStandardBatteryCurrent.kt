/*
 * Reads the battery state through BatteryLevelInstruction.current and, on success, shows its mode,
 * level and low fields in one line; failures go to showError.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.BatteryLevelInstruction

internal class InstructStandardBatteryCurrent(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "电量-查询-状态"
    }

    override fun instruct() {
        BatteryLevelInstruction(deviceFacade).current {
            if (it.success) {
                // The ?. calls make a null data print each field as null rather than throw.
                showSuccess("mode=${it.data?.mode}, level=${it.data?.level}, low=${it.data?.low}")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
