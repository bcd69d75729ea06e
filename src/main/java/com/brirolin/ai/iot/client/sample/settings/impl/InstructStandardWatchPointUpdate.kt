/*
 * Runs the same properties query and display as InstructStandardWatchPointCurrent: on success it
 * shows the abilities field, or the text null when data or abilities is missing, and on failure
 * the code and message.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.BasicInstruction

class InstructStandardWatchPointUpdate(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String = "设备能力集-查询"

    override fun instruct() {
        BasicInstruction(deviceFacade).queryProperties {
            if (it.success) {
                showSuccess("${it.data?.abilities ?: "null"}")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
