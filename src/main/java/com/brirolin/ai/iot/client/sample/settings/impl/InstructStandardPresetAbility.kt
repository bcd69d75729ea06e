/*
 * Queries the preset capability through PresetInstruction.ability and shows the returned data as
 * text; errors go to showError with the code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PresetInstruction

class InstructStandardPresetAbility(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "预置位-查询能力"
    }

    override fun instruct() {
        PresetInstruction(deviceFacade).ability {
            if (it.success) {
                // The string template turns a null data into the text "null" instead of failing.
                showSuccess("${it.data}")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
