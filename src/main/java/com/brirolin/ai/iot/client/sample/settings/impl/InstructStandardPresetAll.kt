/*
 * Fetches all presets with PresetInstruction.all and shows the whole data object as a single
 * string, with no formatting per item.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PresetInstruction

class InstructStandardPresetAll(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "预置位-所有预置位"
    }

    override fun instruct() {
        PresetInstruction(deviceFacade).all {
            if (it.success) {
                // The entire result goes into one message, so a long preset list gives one long
                // message.
                showSuccess("${it.data}")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
