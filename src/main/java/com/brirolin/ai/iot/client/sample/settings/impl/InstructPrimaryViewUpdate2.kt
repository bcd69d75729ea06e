/*
 * Makes view 2 the primary view by passing channel 1 to PrimaryViewInstruction.update. It then
 * shows a success message or the returned error code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PrimaryViewInstruction

class InstructPrimaryViewUpdate2(
    activity: Activity,
    deviceFacade: DeviceFacade,
) : AbsInstructStandard(
    activity = activity,
    deviceFacade = deviceFacade,
) {
    override fun name(): String {
        return "多目-设置画面2"
    }

    override fun instruct() {
        PrimaryViewInstruction(deviceFacade)
            .update(1) { ret ->
                if (ret.success) {
                    showSuccess("设置画面2-成功")
                } else {
                    showError(ret.code, ret.message)
                }
            }
    }
}
