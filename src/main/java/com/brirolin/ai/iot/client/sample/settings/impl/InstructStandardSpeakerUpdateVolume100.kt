/*
 * Sets the speaker volume to 100, the top of the 0 to 100 range, and reports success or the device
 * error code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.SpeakerInstruction

class InstructStandardSpeakerUpdateVolume100(activity: Activity, deviceFacade: DeviceFacade) : AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String = "喇叭-设置-音量-100"

    override fun instruct() {
        // A direct value like this applies when the device range is known, not when it reports -1.
        SpeakerInstruction(deviceFacade).updateVolume(100) {
            if (it.success) {
                showSuccess("设置音量成功")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
