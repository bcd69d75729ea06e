/*
 * Sets recording quality to SD in a read-then-write: the current mode is read and sent back with
 * Quality.SD, so the mode is left as it was.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.RecordingInstruction

class InstructStandardRecordQualitySD(activity: Activity, deviceFacade: DeviceFacade) : AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String = "录像-设置-清晰度标清"

    override fun instruct() {
        RecordingInstruction(deviceFacade).current {
            if (it.success) {
                // If the query returns no data or no mode, the !! throws instead of calling
                // showError.
                RecordingInstruction(deviceFacade).update(
                    it.data?.mode!!, RecordingInstruction.Quality.SD
                ) {
                    if (it.success) {
                        showSuccess("设置成功")
                    } else {
                        showError(it.code, "设置录像模式失败：${it.message}")
                    }
                }
            } else {
                // Query failure: the update is skipped and the error is shown.
                showError(it.code, "查询录像模式失败：${it.message}")
            }
        }
    }
}
