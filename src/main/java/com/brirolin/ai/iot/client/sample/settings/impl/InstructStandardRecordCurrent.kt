/*
 * Settings entry that asks RecordingInstruction for the device's current recording mode and
 * quality. It shows them in a success message, or shows the error code and message on failure.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.RecordingInstruction

class InstructStandardRecordCurrent(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {

    override fun name(): String {
        return "录像-查询-模式与清晰度"
    }

    override fun instruct() {
        RecordingInstruction(deviceFacade).current {
            if (it.success) {
                // Because of the safe calls, a null data prints as "null" in both fields.
                showSuccess("录像模式: ${it.data?.mode}, 清晰度: ${it.data?.quality}")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
