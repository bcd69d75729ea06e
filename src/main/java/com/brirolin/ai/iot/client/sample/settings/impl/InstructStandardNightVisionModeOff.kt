/*
 * Sets night vision to stay off by passing NightVisionMode.OFF, then shows the shared success text
 * or the returned error code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.NightVisionInstruction

class InstructStandardNightVisionModeOff(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String {
        return "夜视-设置-一直关闭"
    }

    override fun instruct() {
        // The success text is the same generic one used by the other mode setters, so it does not
        // say which mode was applied.
        NightVisionInstruction(deviceFacade).updateMode(
            NightVisionInstruction.NightVisionMode.OFF
        ) {
            if (it.success) {
                showSuccess("设置成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
