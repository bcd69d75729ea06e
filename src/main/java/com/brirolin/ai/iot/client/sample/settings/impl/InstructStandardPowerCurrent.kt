/*
 * Queries the current power-line frequency through PowerFrequencyInstruction and shows it; unlike
 * the picture and OSD calls, current takes no index argument.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PowerFrequencyInstruction

class InstructStandardPowerCurrent(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "电源频率-查询"
    }

    override fun instruct() {
        PowerFrequencyInstruction(deviceFacade).current { r ->
            if (r.success) {
                // If data is null, toString() gives the text "null" rather than throwing, so a
                // success with no data still shows a message.
                showSuccess("当前电源频率为${r.data.toString()}")
            } else {
                showError(r.code, r.message)
            }
        }
    }
}
