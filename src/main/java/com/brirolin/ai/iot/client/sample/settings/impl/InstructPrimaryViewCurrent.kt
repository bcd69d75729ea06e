/*
 * Asks a multi-view device which view is currently primary through PrimaryViewInstruction.current.
 * On success it shows the returned channel, and on failure it shows the error code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity
import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.PrimaryViewInstruction

class InstructPrimaryViewCurrent(
    activity: Activity,
    deviceFacade: DeviceFacade,
) : AbsInstructStandard(
    activity = activity,
    deviceFacade = deviceFacade,
) {
    override fun name(): String {
        return "多目-查询-当前画面Id"
    }

    override fun instruct() {
        PrimaryViewInstruction(deviceFacade)
            .current { ret ->
                if (ret.success) {
                    // If ret.data is null, the string template prints the text null as the id.
                    showSuccess("画面id: ${ret.data?.channel}")
                } else {
                    showError(ret.code, ret.message)
                }
            }
    }
}
