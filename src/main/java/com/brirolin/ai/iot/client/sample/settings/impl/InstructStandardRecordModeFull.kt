/*
 * Sets full-time recording (FULL_TIME) while keeping the current quality: the current settings are
 * queried and, if that succeeds, an update carries FULL_TIME plus the quality that was read.
 */
package com.brirolin.ai.iot.client.sample.settings.impl

import android.app.Activity

import com.brirolin.core.device.facade.DeviceFacade
import com.brirolin.core.universal.instructions.RecordingInstruction

class InstructStandardRecordModeFull(activity: Activity, deviceFacade: DeviceFacade) : AbsInstructStandard(activity, deviceFacade) {
    override fun name(): String = "录像-设置-全天录像"

    override fun instruct() {
        RecordingInstruction(deviceFacade).current {
            if (it.success) {
                // A null data or quality in a successful query throws a NullPointerException at
                // the !!.
                RecordingInstruction(deviceFacade).update(
                    RecordingInstruction.Mode.FULL_TIME, it.data?.quality!!
                ) {
                    if (it.success) {
                        showSuccess("设置成功")
                    } else {
                        showError(it.code, "设置录像模式失败：${it.message}")
                    }
                }
            } else {
                // The query failed, so no update is sent and only the query error is shown.
                showError(it.code, "查询录像模式失败：${it.message}")
            }
        }
    }
}
