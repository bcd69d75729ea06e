/*
 * Asks the device speaker to lower its volume by passing -1 to updateVolume, then shows the
 * callback result through the base class's success or error display.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.SpeakerInstruction

class InstructStandardSpeakerUpdateVolumeDecrease(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String = "喇叭-设置-音量-减（调节范围不可知时用）"

    override fun instruct() {
        SpeakerInstruction(deviceFacade).updateVolume(-1) {
            if (it.success) {
                showSuccess("降低音量成功")
            } else {
                // On failure the result's code and message are shown unchanged.
                showError(it.code, it.message)
            }
        }
    }
}
