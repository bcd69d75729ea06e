/*
 * Queries device properties through BasicInstruction and shows the abilities field as the success
 * message, or the error code and message on failure.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.BasicInstruction

class InstructStandardWatchPointCurrent(activity: Activity, deviceFacade: DeviceFacade) :
    AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String = "设备能力集-查询"

    override fun instruct() {
        BasicInstruction(deviceFacade).queryProperties {
            if (it.success) {
                // If data or abilities is null, the elvis operator substitutes the literal text
                // null.
                showSuccess("${it.data?.abilities ?: "null"}")
            } else {
                showError(it.code, it.message)
            }
        }
    }
}
